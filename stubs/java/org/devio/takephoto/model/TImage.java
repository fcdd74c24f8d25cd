// Stand-in for the TakePhoto library's TImage (org.devio.takephoto, not to be had here): a picked
// image's file path.
package org.devio.takephoto.model;

public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
