// Stand-in for the TakePhoto library's TakePhotoFragmentActivity (org.devio.takephoto, not to be
// had here): a FragmentActivity whose TakePhoto lets the user pick images with the system picker
// (ACTION_GET_CONTENT, image/*) and hands their file paths to takeSuccess.
package org.devio.takephoto.app;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system image picker through the lazily created TakePhoto, then in onActivityResult
 * turns the returned URIs, up to the limit, into file paths, copying the content into a cache
 * folder when no file path exists. It reports takeSuccess, or takeFail at the first unreadable
 * image, or takeCancel when nothing was picked. The three callbacks have empty bodies here, so
 * subclasses override them.
 */
public class TakePhotoFragmentActivity extends FragmentActivity {

    private static final int REQUEST_PICK_MULTIPLE = 0x4501;

    private TakePhoto takePhoto;
    private int limit = 1;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto() {
                @Override
                public void onPickMultiple(int limit) {
                    TakePhotoFragmentActivity.this.limit = Math.max(limit, 1);
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
                    startActivityForResult(intent, REQUEST_PICK_MULTIPLE);
                }
            };
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_MULTIPLE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            takeCancel();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<TImage> images = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(limit, uris.size()))) {
            String path = toPath(uri);
            if (path == null) {
                takeFail(new TResult(images), "cannot read " + uri);
                return;
            }
            images.add(new TImage(path));
        }
        if (images.isEmpty()) {
            takeCancel();
        } else {
            takeSuccess(new TResult(images));
        }
    }

    /**
     * The picked image's file: the file URI's path, MediaStore's DATA path, or else a copy of its
     * content in the cache folder; null when none can be had.
     */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // no DATA column: copy the content below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File dir = new File(getCacheDir(), "takephoto");
        File file = new File(dir, Math.abs(uri.toString().hashCode()) + ".jpg");
        try {
            dir.mkdirs();
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    public void takeSuccess(TResult result) {
    }

    public void takeFail(TResult result, String msg) {
    }

    public void takeCancel() {
    }
}
