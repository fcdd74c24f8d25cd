// Stand-in for the TakePhoto library's TakePhoto (org.devio.takephoto, not to be had here): only
// the multiple-image pick that PhotoPluginActivity calls.
package org.devio.takephoto.app;

/**
 * Picks images for a TakePhotoFragmentActivity; the result comes back to its takeSuccess,
 * takeFail or takeCancel.
 */
public interface TakePhoto {

    /**
     * Lets the user pick up to limit images with the system picker.
     */
    void onPickMultiple(int limit);
}
