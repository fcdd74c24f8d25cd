/*
 * Lets a web page pick several local photos. openPhotoAlbum checks read-storage permission and
 * either launches the activity at once or requests permission. In the second case it registers a
 * one-shot page status that launches on grant or reports an error to the JavaScript side. Once
 * launched, the activity reads the preselected paths and the limit from its extras. It queries the
 * media store newest first, keeps existing jpg and png files and shows them in a four-column grid
 * through MultiImgChooseAdapter. The adapter reports count changes to onCountChange, which
 * relabels the confirm button; confirm returns the selection under "selectedList", while back
 * closes without a result.
 */
package com.lantalio.hy.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.base.R;
import com.lantalio.hy.context.AbstractHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.platform.HyBaseActivity;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.util.DensityUtils;
import com.lantalio.hy.util.PermissionUtil;
import com.lantalio.hy.util.TypefacesFactory;

import java.io.File;
import java.util.ArrayList;

public class MultiPhotoChooserActivity extends
        HyBaseActivity implements MultiImgChooseAdapter.ImageCountChangeListener, View.OnClickListener
{

    /**
     * Shown by the grid when no images were found.
     */
    private View empty;
    private GridView gridview;

    private Button sureBtn;
    private TextView backBtn;

    /**
     * Taken from the extras and handed to the adapter, which changes it in place; replaced by the
     * adapter's list on confirm.
     */
    private ArrayList<String> selectedList;
    private int maxImageNum = 9;
    private MultiImgChooseAdapter mAdapter;
    private ArrayList<String> imageUrls;

    private static final int PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE = 0xdc;

    /**
     * The result is delivered to the web view's activity under requestCodes; jsResponse is only
     * used to report a denied permission.
     */
    public static void openPhotoAlbum(final IHyWebView qWebView, final ArrayList<String> selectedList,
            final int maxImageNum, final int requestCodes, final JSResponse jsResponse) {
        if (qWebView == null) return;


        // The web view's context must be an Activity, since both the permission request and
        // startActivityForResult run on it.
        final Activity activity = (Activity) qWebView.getContext();
        if(PermissionUtil.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            startPhotoAlbum(qWebView, selectedList, maxImageNum, requestCodes);
        }else{
            // The explanatory toast appears only when the system asks for a rationale; the request
            // is made either way.
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)){
                String str = "读取相册需要读取SD卡的权限";
                Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE);
            // The callback ignores other request codes and removes itself after handling this one,
            // whatever the outcome, so a later result cannot relaunch the picker.
            qWebView.addHyPageStatus(new AbstractHyPageStatus() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    if(requestCode == PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE){
                        // An empty grantResults array is treated as a denial.
                        if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            startPhotoAlbum(qWebView, selectedList, maxImageNum, requestCodes);
                        }else{
                            Toast.makeText(activity, "请您开启读取SD卡的权限，否则无法查看相册。", Toast.LENGTH_LONG).show();
                            if(jsResponse != null){
                                jsResponse.error(10006, "请您开启读取SD卡的权限，否则无法查看相册", null);
                            }
                        }
                        qWebView.removePageStatus(this);
                    }
                }
            });
        }
    }

    /**
     * The extras keys must match the ones read in onCreate.
     */
    private static void startPhotoAlbum(IHyWebView qWebView, ArrayList<String> selectedList, int maxImageNum, int requestCodes){
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectedList", selectedList);
        bundle.putInt("maxImageNum", maxImageNum);
        if (qWebView != null) {
            Intent intent = new Intent(qWebView.getContext(),
                    MultiPhotoChooserActivity.class);
            intent.putExtras(bundle);
            ((Activity) qWebView.getContext()).startActivityForResult(
                    intent, requestCodes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_hy_multi_photo_chooser_page);
        gridview = (GridView) findViewById(R.id.atom_browser_gridview);

        sureBtn = (Button) findViewById(R.id.atom_browser_btn_sure);
        empty = findViewById(android.R.id.empty);
        backBtn = (TextView) findViewById(R.id.atom_browser_btnBack);
        backBtn.setTypeface(TypefacesFactory.getHyTtf(this));
        backBtn.setText("\uf07d");
        backBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

        // Without extras, an empty bundle gives a null selection and the default limit of 9.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        this.selectedList = bundle
                .getStringArrayList("selectedList");
        int selectedCount = this.selectedList == null
                ? 0 : this.selectedList.size();
        this.maxImageNum = bundle.getInt("maxImageNum", 9);

        backBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        // Labels the button before any tap, so preselected paths are already counted.
        this.onCountChange(selectedCount);

        String[] columns = new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};
        imageUrls = new ArrayList<>();
        // The "datetaken" column is sorted descending, so the newest photos come first.
        getImageUrls(columns, "datetaken");

        // Four columns share the width left after padding and three 2dp gaps; for example, 1080px
        // wide with no padding and 2dp = 6px gives (1080 - 18) / 4 = 265 after integer division.
        int itemWidth = (getResources().getDisplayMetrics().widthPixels -  gridview.getPaddingLeft() - gridview.getPaddingRight()
                - DensityUtils.dip2px(ProjectManager.getInstance().getContext(), 2) * 3)/4;
        gridview.setColumnWidth(itemWidth);
        gridview.setEmptyView(empty);
        mAdapter = new MultiImgChooseAdapter(this, imageUrls,
                itemWidth, selectedList, maxImageNum, this);
        gridview.setAdapter(mAdapter);
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void getImageUrls(String[] columns, String sortField) {
        Cursor cursor = this.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, sortField + " DESC");
        if (cursor != null) {
            String url;
            // Each row has its own try block, so a failing row is skipped instead of ending the
            // scan.
            for (int i = 0; i < cursor.getCount(); i++) {
                try {
                    cursor.moveToPosition(i);
                    url = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (!TextUtils.isEmpty(url)) {

                        File file = new File(url);

                        // Only existing regular files with these exact suffixes are kept; other
                        // formats and mixed-case suffixes such as ".Jpg" are dropped.
                        if (file.exists() && file.isFile() && (url.endsWith(".jpg") || url.endsWith(".JPG")
                                || url.endsWith(".jpeg") || url.endsWith(".JPEG")
                                || url.endsWith(".png") || url.endsWith(".PNG"))) {
                            imageUrls.add(url);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.equals(sureBtn)) {
            // Read back from the adapter because it may have created a new list when none was
            // passed in.
            this.selectedList = mAdapter.getSelectedList();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("selectedList", this.selectedList);
            Intent data = new Intent();
            if (bundle != null) {
                data.putExtras(bundle);
            }
            setResult(RESULT_OK, data);
            finish();
        } else {
            // The back button and any other click finish without setResult, so the caller receives
            // a cancelled result.
            finish();
        }
    }

    @Override
    public void onCountChange(int count) {
        String title = getString(R.string.pub_hy_sure);
        if (count > 0) {
            // With a count of 3 the label becomes the base text plus "(3)"; at zero the plain
            // label is used, and the selected state is cleared.
            title = String.format(title + "(%s)", count);
        }
        sureBtn.setText(title);
        sureBtn.setSelected(count>0);
    }

}
