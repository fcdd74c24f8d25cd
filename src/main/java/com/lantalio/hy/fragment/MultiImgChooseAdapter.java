/*
 * Shows local image files as square grid thumbnails and tracks which ones are checked, capped at a
 * maximum count. newView builds each cell and routes every tap, including taps on the checkbox, to
 * the adapter's own onClick. bindView sets each cell's check state from the selection list, loads
 * the file through Fresco and stores the path in the checkbox tag. onClick reads that tag to add
 * or remove the path and tells the count listener whenever the selection size changes.
 */
package com.lantalio.hy.fragment;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lantalio.hy.base.R;

import java.util.ArrayList;

public class MultiImgChooseAdapter extends QSimpleAdapter<String> implements
        View.OnClickListener
{

    /**
     * Same list object the constructor received, so adds and removes show up in the caller's list;
     * it may be null until the first selection, when onClick creates a new one.
     */
    private ArrayList<String> selectedList;
    public ArrayList<String> photos;

    /**
     * The default of 9 is always replaced by the constructor's imageNum.
     */
    private int maxImageNum = 9;

    /**
     * Side in pixels of each square cell, used both for layout and as the decode resize target.
     */
    private final int width;
    /**
     * May be null; onClick checks it before notifying.
     */
    private final ImageCountChangeListener mCountChangeListener;

    public MultiImgChooseAdapter(Context context,
            ArrayList<String> photos, int itemViewWidth,
            ArrayList<String> selectedList, int imageNum,
            ImageCountChangeListener countChangeListener) {
        super(context, photos);
        this.photos = photos;
        this.width = itemViewWidth;
        this.selectedList = selectedList;
        this.mCountChangeListener = countChangeListener;
        this.maxImageNum = imageNum;
    }

    @Override
    protected View newView(Context context, ViewGroup parent) {
        // Both child views are registered with setIdToTag here and fetched later with
        // getViewFromTag in bindView and onClick.
        View view = inflate(R.layout.pub_hy_item_multi_photo, parent);
        final View checkBox = setIdToTag(view, R.id.atom_browser_checkBox1);
        setIdToTag(view, R.id.atom_browser_imageView)
                .setLayoutParams(new FrameLayout.LayoutParams(width, width));
        view.setOnClickListener(this);
        checkBox.setOnClickListener(emptyListener);
        return view;
    }

    // Reverts the checkbox's own toggle and hands the click to the item view
    final View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            // Without this undo, onClick would read the already-flipped state and reverse its
            // decision, for example removing a path it should have added.
            checkBox.setChecked(!checkBox.isChecked());
            ((View) v.getParent()).performClick();
        }
    };

    @Override
    protected void bindView(View view, Context context, String imageUrl, int position) {

        SimpleDraweeView imageView = (SimpleDraweeView) getViewFromTag(view, R.id.atom_browser_imageView);
        CheckBox checkBox = (CheckBox) getViewFromTag(view, R.id.atom_browser_checkBox1);
        // Recomputed on every bind because recycled cells keep the previous item's state.
        checkBox.setChecked(selectedList != null && selectedList.contains(imageUrl));

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + imageUrl))
                                                  .setResizeOptions(new ResizeOptions(width, width))
                                                  .build();

        AbstractDraweeController controller = ((PipelineDraweeControllerBuilder)
                Fresco.newDraweeControllerBuilder().setOldController(imageView.getController())).setImageRequest(request).build();

        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, width));

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setFadeDuration(300).setPlaceholderImage(context.getResources().getDrawable(R.drawable.pub_hy_placeholder_click))
                    .build();

        imageView.setHierarchy(hierarchy);
        imageView.setController(controller);
        // Set on every bind so a recycled cell reports its current item's path to onClick.
        checkBox.setTag(imageUrl);
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) getViewFromTag(v, R.id.atom_browser_checkBox1);
        String imgPath = (String) checkBox.getTag();
        // Comparing sizes before and after means no callback on a refused tap: with limit 9 and 9
        // selected, tapping an unchecked cell shows the toast, both sizes are 9, and the listener
        // is not called.
        int oldSize = this.selectedList == null
                ? 0 : this.selectedList.size();
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            selectedList.remove(imgPath);
        } else if (oldSize < maxImageNum) {
            checkBox.setChecked(true);
            if (this.selectedList == null) {
                this.selectedList = new ArrayList<String>();
            }
            selectedList.add(imgPath);
        } else {
            Toast.makeText(mContext, "最多只能选择" + maxImageNum + "张图片", Toast.LENGTH_SHORT).show();
        }
        int newSize = this.selectedList == null
                ? 0 : this.selectedList.size();
        if (this.mCountChangeListener != null && oldSize != newSize) {
            mCountChangeListener.onCountChange(newSize);
        }
    }

    /**
     * Returns the live list, which is null if nothing was passed in and nothing has been selected.
     */
    public ArrayList<String> getSelectedList() {
        return selectedList;
    }

    public interface ImageCountChangeListener {
        void onCountChange(int count);
    }

}
