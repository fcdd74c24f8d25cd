/*
 * Opens the album activity for a page that already has one image selected and a count of 2, then
 * feeds back a three-item pick from the system picker. The activity is expected to finish with
 * RESULT_OK and a selectedList that keeps the existing path first and adds the picks in order, but
 * only as many as the count allows.
 */
package com.lantalio.hy.plugin.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.lantalio.hy.HyPageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPluginActivityTest {

    @Test
    public void thePickedImagesAreAddedToTheSelectedListUpToTheCount() {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        // Starts the album from the page. The activity it asks for is recorded by Robolectric
        // rather than run, and is captured on the next line.
        PhotoPluginActivity.openPhotoAlbum(page.hyWebView, new ArrayList<>(Arrays.asList("/sdcard/a.jpg")), 2, 78, null);
        Intent open = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // Builds the album from the captured intent, so it sees the same extras the plugin set.
        Activity album = Robolectric.buildActivity(PhotoPluginActivity.class, open).setup().get();

        ShadowActivity shadow = shadowOf(album);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The three picks arrive as ClipData, the multi-select form, and their file URIs are
        // expected back as plain paths.
        ClipData picked = ClipData.newRawUri("", Uri.parse("file:///sdcard/b.jpg"));
        picked.addItem(new ClipData.Item(Uri.parse("file:///sdcard/c.jpg")));
        picked.addItem(new ClipData.Item(Uri.parse("file:///sdcard/d.jpg")));
        Intent data = new Intent();
        data.setClipData(picked);
        shadow.receiveResult(pick, Activity.RESULT_OK, data);

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // a.jpg stays first, b.jpg and c.jpg use up the count of 2, and d.jpg is dropped.
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"),
                shadow.getResultIntent().getStringArrayListExtra("selectedList"));
    }
}
