/*
 * Shows the title as a row of tappable text buttons built from the "segments" array, and falls
 * back to NormalTitleView's plain title when that array is absent. Each button's click listener
 * first repaints the whole row through select, then passes the data that button builds from the
 * segment, with the segment's position added as "index", to click. select reads the children of
 * center, so it only works once the row has been rebuilt.
 */
package com.lantalio.hy.browser.view.title;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.browser.util.BitmapHelper;

/**
 * A title bar whose title is a row of segments: {title: {style: "segment", segments: [{text, tag}],
 * selected}}. Tapping a segment selects it and tells the listener {button: its tag, index}.
 */
public class SegmentTitleView extends NormalTitleView {

    @Override
    protected void setTitle(JSONObject title) {
        // No "segments" array (missing or not an array) means a plain title, so nothing below
        // runs.
        JSONArray segments = title.getJSONArray("segments");
        if (segments == null) {
            super.setTitle(title);
            return;
        }
        // Clears the previous row so that setting the title again replaces the buttons instead of
        // appending to them.
        center.removeAllViews();
        int padding = BitmapHelper.dip2px(activity, 12);
        for (int i = 0; i < segments.size(); i++) {
            final JSONObject segment = segments.getJSONObject(i);
            // Copies the loop counter into a final local so each listener keeps its own position.
            final int index = i;
            TextView item = newButton(activity);
            item.setText(segment.getString("text"));
            item.setPadding(padding, 0, padding, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    JSONObject data = button(segment, "segment");
                    data.put("index", index);
                    click(data);
                }
            });
            center.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // A missing "selected" reads as 0, so the first segment is highlighted; an index outside
        // the row matches no child and leaves all of them unselected.
        select(title.getIntValue("selected"));
    }

    private void select(int index) {
        for (int i = 0; i < center.getChildCount(); i++) {
            TextView item = (TextView) center.getChildAt(i);
            // The chosen segment is inverted (white background, text in the bar's background
            // colour) and the rest get white text on a transparent background; with three segments
            // and index 1, only child 1 turns white.
            item.setBackgroundColor(i == index ? Color.WHITE : Color.TRANSPARENT);
            item.setTextColor(i == index ? activity.getResources().getColor(getBackgroundColor()) : Color.WHITE);
        }
    }
}
