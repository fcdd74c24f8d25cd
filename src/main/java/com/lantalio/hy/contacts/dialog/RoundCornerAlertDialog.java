/*
 * A dialog with a title, a content text and up to three buttons (left, right and single) that is
 * configured through a Builder filling one AlertController. The dialog keeps that same controller,
 * reads it in onCreate, and every setter writes into it and then re-applies it through
 * resetDialogState. Setters may run before or after the dialog is shown: before onCreate the views
 * are still null, so values are only stored and are applied once onCreate runs. Each button's
 * click is routed by the ButtonType in its view tag to the listener stored for that type.
 */
package com.lantalio.hy.contacts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantalio.hy.base.R;

import java.util.HashMap;

/**
 * Desc: 多一个按钮的多功能dialog
 */
public class RoundCornerAlertDialog extends Dialog implements View.OnClickListener {
    TextView tvTitle;
    TextView tvContent;
    Button btnLeftBtn;
    Button btnRightBtn;
    View vSepLine;
    Button btnSingleBtn;
    /**
     * The Builder hands over its own controller object, so dialogs created from one Builder share
     * this state.
     */
    AlertController mController;

    /**
     * Private, so instances come only from Builder.create.
     */
    private RoundCornerAlertDialog(AlertController controller){
        super(controller.mContext, controller.mTheme);
        this.mController = controller;
    }

    public enum ButtonType{
        LeftBtnType,
        RightBtnType,
        SingleBtnType
    }

    /**
     * Per-button settings; mVisibility is passed straight to View.setVisibility, so it should be
     * one of View.VISIBLE, INVISIBLE or GONE.
     */
    private static class ButtonConfig{
        String mBtnText;
        OnDialogBtnClickListener mListener;
        int mVisibility;

        public ButtonConfig(String btnText, OnDialogBtnClickListener listener, int visibility) {
            this.mBtnText = btnText;
            this.mListener = listener;
            this.mVisibility = visibility;
        }
    }

    private static class AlertController{
        private Context mContext;
        /**
         * The -1 default is always overwritten, because both Builder constructors set the theme.
         */
        private int mTheme = -1;//样式
        /**
         * Keyed by ButtonType, so it holds at most one config per button; a button with no entry
         * keeps the GONE state set in onCreate.
         */
        private HashMap<ButtonType,ButtonConfig> configHashMap = new HashMap<>(0);
        private String mTitle = "";
        private String mContent = "";
        private  boolean mCancelable = true;

    }

    public interface OnDialogBtnClickListener{
        void onClick(Dialog dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every button starts hidden so that only buttons with a config in the map become visible
        // through resetDialogState.
        setContentView(R.layout.atom_nbmphome_spider_upgrader_dialog);
        btnLeftBtn = (Button) findViewById(R.id.dialog_cancel);
        btnRightBtn = (Button) findViewById(R.id.dialog_confirm);
        btnSingleBtn = (Button) findViewById(R.id.dialog_btn_single);
        btnLeftBtn.setVisibility(View.GONE);
        btnRightBtn.setVisibility(View.GONE);
        btnSingleBtn.setVisibility(View.GONE);

        tvTitle = (TextView) findViewById(R.id.spider_upgrader_dialog_title);
        tvContent = (TextView) findViewById(R.id.spider_upgrader_dialog_content);
        vSepLine = findViewById(R.id.spider_round_dialog_sepline);
        // The separator is shown only along with the left button, taking that button's visibility.
        vSepLine.setVisibility(View.GONE);
        // Applies everything stored before show, since setter calls made before onCreate found
        // null views and skipped them.
        resetDialogState();
        setCancelable(mController.mCancelable);
    }

    /**
     * Works before or after show; before onCreate the text is only stored.
     */
    public RoundCornerAlertDialog setContent(String content){
        mController.mContent = content;
        resetDialogState();
        return this;
    }

    public RoundCornerAlertDialog setTitle(String title){
        this.mController.mTitle = title;
        resetDialogState();
        return this;
    }

    /**
     * 如果已存在就重写重写
     */
    public RoundCornerAlertDialog setBtnState(ButtonType btnType, String btnText, OnDialogBtnClickListener listener, int btnVisibility){
        // Merges into an existing config: an empty text or a null listener keeps the old value,
        // while visibility is always replaced. Example: an existing ("OK", l, VISIBLE) updated
        // with ("", null, GONE) becomes ("OK", l, GONE). A new entry is stored exactly as given,
        // including a null listener.
        ButtonConfig buttonConfig = mController.configHashMap.get(btnType);
        if(buttonConfig == null){
            this.mController.configHashMap.put(btnType,new ButtonConfig(btnText,listener,btnVisibility));
        }else{
            if(!TextUtils.isEmpty(btnText)){
                buttonConfig.mBtnText = btnText;
            }
            if(listener != null){
                buttonConfig.mListener = listener;
            }
            buttonConfig.mVisibility = btnVisibility;
        }
        resetDialogState();
        return this;
    }

    /**
     * The null checks on the views let this run from setters called before onCreate has inflated
     * the layout.
     */
    private void resetDialogState(){
        if(btnLeftBtn != null && this.mController.configHashMap.get(ButtonType.LeftBtnType) != null){
            btnLeftBtn.setText(this.mController.configHashMap.get(ButtonType.LeftBtnType).mBtnText);
            // onClick reads this tag to find which config the clicked view belongs to.
            btnLeftBtn.setTag(ButtonType.LeftBtnType);
            btnLeftBtn.setOnClickListener(this);
            btnLeftBtn.setVisibility( this.mController.configHashMap.get(ButtonType.LeftBtnType).mVisibility);
            vSepLine.setVisibility( this.mController.configHashMap.get(ButtonType.LeftBtnType).mVisibility);
        }
        if(btnRightBtn != null && this.mController.configHashMap.get(ButtonType.RightBtnType) != null){
            btnRightBtn.setTag(ButtonType.RightBtnType);
            btnRightBtn.setText(this.mController.configHashMap.get(ButtonType.RightBtnType).mBtnText);
            btnRightBtn.setOnClickListener(this);
            btnRightBtn.setVisibility(this.mController.configHashMap.get(ButtonType.RightBtnType).mVisibility);
        }
        if(btnSingleBtn!= null && this.mController.configHashMap.get(ButtonType.SingleBtnType) != null){
            btnSingleBtn.setTag(ButtonType.SingleBtnType);
            btnSingleBtn.setText(this.mController.configHashMap.get(ButtonType.SingleBtnType).mBtnText);
            btnSingleBtn.setOnClickListener(this);
            btnSingleBtn.setVisibility(this.mController.configHashMap.get(ButtonType.SingleBtnType).mVisibility);
        }
        if(tvTitle != null){
            tvTitle.setText(this.mController.mTitle);
        }
        if(tvContent != null){
            tvContent.setText(this.mController.mContent);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in resetDialogState maps the view back to its ButtonType, and the map then
        // gives the listener, which receives this dialog.
        ButtonType btnType = (ButtonType) v.getTag();
        this.mController.configHashMap.get(btnType).mListener.onClick(this);
    }

    public static class Builder{
        AlertController controller = new AlertController();

        public Builder(Context context){
            // Uses the library's no-title dialog style as the default theme.
            this(context, R.style.atom_nbmphome_NoTitleDialog);
        }
        public Builder(Context context, int style){
            this.controller.mTheme = style;
            this.controller.mContext = context;
        }

        public Builder setTitle(String title){
            this.controller.mTitle = title;
            return this;
        }

        /**
         * Replaces any existing config for the type outright, unlike setBtnState, which merges.
         */
        public Builder setBtn(ButtonType btnType , String btnText,OnDialogBtnClickListener listener, int btnVisibility){
            this.controller.configHashMap.put(btnType,new ButtonConfig(btnText, listener, btnVisibility));
            return this;
        }
        public Builder setContent(String content){
            this.controller.mContent = content;
            return this;
        }
        public Builder setCancelable(boolean cancelable){
            this.controller.mCancelable = cancelable;
            return this;
        }
        /**
         * The dialog keeps this Builder's controller, so Builder calls made after create change
         * that dialog's stored state as well.
         */
        public RoundCornerAlertDialog create(){
            return new RoundCornerAlertDialog(this.controller);
        }

    }
}
