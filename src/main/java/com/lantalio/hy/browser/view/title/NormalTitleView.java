/*
 * Builds a title bar in code from three parts, a left button, a center that stretches and holds
 * the title, and a right button, then fills them from the title data through refresh. setParam
 * must run first, since refresh does nothing while the bar does not exist. Each button keeps its
 * click data as its view tag, and a click hands that tag to the listener.
 */
package com.lantalio.hy.browser.view.title;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.browser.util.BitmapHelper;

/**
 * A title bar with a back button, a title text and an optional right button. Title data:
 * {title: "text" or {text}, left: {text, tag}, right: {text, tag}}. A button with data tells the
 * listener {button: tag}; the back button without data goes back.
 */
public class NormalTitleView implements ITitleView {

    protected HyWebBaseActivity activity;
    protected LinearLayout titleView;
    protected TextView leftButton;
    protected LinearLayout center;
    protected TextView rightButton;
    protected TitleListener titleListener;

    @Override
    public View getTitleView() {
        return titleView;
    }

    @Override
    public void setTitleListener(TitleListener listener) {
        this.titleListener = listener;
    }

    @Override
    public void setParam(HyWebBaseActivity activity, JSONObject param, Typeface iconFont) {
        this.activity = activity;
        // The 50 dip is both the bar's height and the left button's square size; at density 3.0
        // that is 150 px.
        int height = BitmapHelper.dip2px(activity, 50);
        titleView = new LinearLayout(activity);
        titleView.setOrientation(LinearLayout.HORIZONTAL);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setBackgroundColor(activity.getResources().getColor(getBackgroundColor()));

        leftButton = newButton(activity);
        // The back button starts as a glyph of the given icon font; refresh swaps in the default
        // typeface once left data brings plain text.
        leftButton.setTypeface(iconFont);
        leftButton.setText("\uf07d");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // Only refresh with left data sets a tag, so a button without one acts as the
                // activity's back key.
                if (tag == null) {
                    NormalTitleView.this.activity.onBackPressed();
                } else {
                    click((JSONObject) tag);
                }
            }
        });
        titleView.addView(leftButton, new LinearLayout.LayoutParams(height, height));

        center = new LinearLayout(activity);
        center.setGravity(Gravity.CENTER);
        // Zero width with weight 1 gives the center all the width the two buttons leave.
        titleView.addView(center, new LinearLayout.LayoutParams(0, height, 1));

        rightButton = newButton(activity);
        // INVISIBLE rather than GONE, so the empty right button still takes its width in the bar.
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click((JSONObject) v.getTag());
            }
        });
        titleView.addView(rightButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        // A null param becomes an empty object, so the bar is built and refresh finds no title or
        // buttons to set.
        refresh(param == null ? new JSONObject() : param);
    }

    protected int getBackgroundColor() {
        return R.color.atom_browser_titlebar_background_color;
    }

    @Override
    public void refresh(JSONObject data) {
        // Calls that come before setParam are ignored.
        if (titleView == null || data == null) {
            return;
        }
        // {"data":{"title":"A"}} is read from the inner object and {"title":"A"} from the top
        // level; a null "data" value leaves everything as it was.
        JSONObject body = data.containsKey("data") ? data.getJSONObject("data") : data;
        if (body == null) {
            return;
        }
        // A title that is not an object is shown as its text: 5 becomes "5".
        Object title = body.get("title");
        if (title instanceof JSONObject) {
            setTitle((JSONObject) title);
        } else if (title != null) {
            JSONObject text = new JSONObject();
            text.put("text", title.toString());
            setTitle(text);
        }
        JSONObject left = body.getJSONObject("left");
        if (left != null) {
            leftButton.setTypeface(Typeface.DEFAULT);
            leftButton.setText(left.getString("text"));
            leftButton.setTag(button(left, "left"));
        }
        JSONObject right = body.getJSONObject("right");
        if (right != null) {
            rightButton.setText(right.getString("text"));
            rightButton.setTag(button(right, "right"));
            // Right data makes the button visible, and nothing in this class hides it again.
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    protected void setTitle(JSONObject title) {
        // The old title view is removed, so each refresh with a title shows only the newest one.
        center.removeAllViews();
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setText(title.getString("text"));
        center.addView(text);
    }

    /**
     * The click data of a button: its own data and {button: its tag, or the given name}.
     */
    protected JSONObject button(JSONObject data, String name) {
        // The button's own fields come first, then "button" is set over them: {text:"Save"} from
        // the right gives button "right", and tag "save" gives button "save".
        JSONObject click = new JSONObject();
        click.putAll(data);
        String tag = data.getString("tag");
        click.put("button", TextUtils.isEmpty(tag) ? name : tag);
        return click;
    }

    protected void click(JSONObject data) {
        // A click with no listener or no data, such as the right button before any right data, is
        // dropped.
        if (titleListener != null && data != null) {
            titleListener.onClick(data);
        }
    }

    protected TextView newButton(HyWebBaseActivity activity) {
        TextView button = new TextView(activity);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // 10 dip of padding on each side also gives an empty button some width.
        int padding = BitmapHelper.dip2px(activity, 10);
        button.setPadding(padding, 0, padding, 0);
        return button;
    }
}
