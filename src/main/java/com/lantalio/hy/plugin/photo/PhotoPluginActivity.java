/*
 * Picks photos through the TakePhoto library. openPhotoAlbum puts the already selected paths and a
 * maximum count into extras and starts this activity for a result from the web view's Activity.
 * onCreate reads those extras and opens multi-select at once. takeSuccess appends the picked
 * images' original paths to the incoming list and returns it with RESULT_OK. Failure and cancel
 * finish without setting a result.
 */
package com.lantalio.hy.plugin.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.JSResponse;

import java.util.ArrayList;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoFragmentActivity;
import org.devio.takephoto.model.TResult;

public class PhotoPluginActivity extends TakePhotoFragmentActivity {
    private int maxImageNum = 1;
    private ArrayList<String> selectedList;
    /**
     * Static, so it holds the instance from the most recent onCreate.
     */
    public static TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        takePhoto = getTakePhoto();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Falls back to 1 when the extra is absent; this is the limit passed to onPickMultiple.
        maxImageNum = bundle.getInt("maxImageNum", 1);
        selectedList = bundle.getStringArrayList("selectedList");

        takePhoto.onPickMultiple(maxImageNum);

    }

    /**
     * Does nothing when webView is null. Otherwise the result reaches the web view's Activity
     * under requestCode.
     */
    public static void openPhotoAlbum(IHyWebView webView, ArrayList<String> selectedList, int maxImageNum, final int requestCode, final JSResponse jsResponse) {
        if (webView == null) {
            return;
        }
        startPhotoAlbum(webView, selectedList, maxImageNum, requestCode);
    }

    private static void startPhotoAlbum(IHyWebView webView, ArrayList<String> selectedList, int maxImageNum, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectedList", selectedList);
        bundle.putInt("maxImageNum", maxImageNum);
        if (webView != null) {
            // webView.getContext() must be an Activity, because startActivityForResult is called
            // on it after the cast.
            Intent intent = new Intent(webView.getContext(), PhotoPluginActivity.class);
            intent.putExtras(bundle);
            ((Activity) webView.getContext()).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // New paths are appended after those passed in: 2 preselected paths plus 1 picked image
        // returns 3 paths.
        for (int i = 0; i < result.getImages().size(); i++) {
            selectedList.add(result.getImages().get(i).getOriginalPath());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectedList", selectedList);
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // RESULT_OK with the full list goes back to the Activity that started this one, under its
        // request code.
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        this.finish();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
        this.finish();
    }
}
