/*
 * Registers a MediaStore provider that returns a fixed cursor, opens the photo chooser from a
 * page, and checks the grid, the selection limit and the returned paths. A second test denies the
 * storage permission and reads the error answer sent over the bridge. The chooser activity is
 * built from the intent the page started for a result, so openPhotoAlbum must be called first.
 */
package com.lantalio.hy.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lantalio.hy.base.R;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.FakeProvider;
import com.lantalio.hy.HyPageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiPhotoChooserActivityTest {

    /** MediaStore: three images, of which one is no longer on disk. */
    public static class Media extends FakeProvider {
        /**
         * Static, and the same cursor is returned for every query. Rows a test adds stay in it for
         * the rest of the run.
         */
        static final MatrixCursor ROWS = new MatrixCursor(new String[]{"_data", "_id"});

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return ROWS;
        }
    }

    @Test
    public void theGridShowsMediaStoreImagesAndReturnsAtMostTheGivenCount() throws Exception {
        String[] paths = new String[3];
        for (int i = 0; i < paths.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + i + ".jpg");
            file.createNewFile();
            paths[i] = file.getAbsolutePath();
            Media.ROWS.addRow(new Object[]{paths[i], i});
        }
        // A fourth row whose file does not exist. The grid count of 3 checked below shows that the
        // chooser drops paths that are missing on disk.
        Media.ROWS.addRow(new Object[]{"/sdcard/gone.jpg", 9});
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Granted up front so that openPhotoAlbum starts the chooser without asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");

        // Allows at most 2 images. The 77 is passed through as given.
        MultiPhotoChooserActivity.openPhotoAlbum(page.hyWebView, null, 2, 77, null);
        Intent open = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        Activity chooser = Robolectric.buildActivity(MultiPhotoChooserActivity.class, open).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.atom_browser_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // The third click comes after two images are already selected, so the limit refuses it
            // and shows the toast checked next.
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.atom_browser_btn_sure).performClick();

        // Only the first two clicked paths come back, in click order, under the selectedList
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(new ArrayList<>(Arrays.asList(paths[0], paths[1])),
                shadowOf(chooser).getResultIntent().getStringArrayListExtra("selectedList"));
    }

    @Test
    public void aRefusedStoragePermissionAnswers10006() {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        ContextParam param = new ContextParam();
        param.id = "album";
        param.hyView = page.hyWebView;
        param.bridge = page.hyWebView.getProject().getBridge();

        // No permission was granted in this test, so openPhotoAlbum asks for it and waits for the
        // result delivered below.
        MultiPhotoChooserActivity.openPhotoAlbum(page.hyWebView, null, 2, 77, new JSResponse(param));
        page.activity.onRequestPermissionsResult(shadowOf(page.activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal is answered on the JS side under the param id "album" with errcode 10006.
        assertEquals(10006, page.answer("album").getIntValue("errcode"));
    }
}
