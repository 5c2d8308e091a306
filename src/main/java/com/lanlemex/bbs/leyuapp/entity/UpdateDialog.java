/*
 * A dialog showing a title, a scrollable message and one button that calls a listener. The setters
 * only store strings in fields, and onCreate copies them onto the views, so they must be called
 * before the dialog is first shown; later calls do not reach views that already exist. Touching
 * outside the dialog does not dismiss it.
 */
package com.lanlemex.bbs.leyuapp.entity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlemex.bbs.leyuapp.R;

/**
 * 说明：自定义带有回调接口的对话框
 */
public class UpdateDialog extends Dialog {

    private TextView titleTv;
    private TextView messageTv;
    private String updateStr;
    private String titleStr;
    private String messageStr;
    private Button update;
    /**
     * May be null, in which case clicking the button does nothing.
     */
    private UpdateDialog.onYesOnclickListener yesOnclickListener;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    /**
     * A null buttonText keeps the previous button text, or the layout's default if none was set. A null
     * listener makes the button do nothing.
     */
    public void setYesOnclickListener(String buttonText, onYesOnclickListener onYesOnclickListener) {
        if (buttonText != null) {
            updateStr = buttonText;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public UpdateDialog(Context context) {
        // Applies the R.style.BaseDialog theme to the dialog.
        super(context, R.style.BaseDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_layout);
        // Only touches outside are blocked; this call leaves the back key as it is.
        this.setCanceledOnTouchOutside(false);
        // initView must run first, because initData and initEvent use the view fields it sets.
        initView();
        initData();
        initEvent();

    }

    private void initEvent() {
        //确定按钮点击事件
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not dismiss the dialog; the listener has to do so if that is
                // wanted.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });

    }

    private void initData() {
        //如果用户自定了title和message
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }

        //如果设置按钮的文字
        if (updateStr != null) {
            update.setText(updateStr);
        }

    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        update = (Button) findViewById(R.id.update);
        titleTv = (TextView) findViewById(R.id.tv_title);
        messageTv = (TextView) findViewById(R.id.tv_msg);
        // Lets a message longer than the TextView scroll inside it.
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * An overload taking String, not an override of Dialog.setTitle(CharSequence): a String
     * argument lands here and fills tv_title rather than the window title.
     */
    public void setTitle(String title) {
        this.titleStr = title;
    }

    public void setMessage(String message) {
        this.messageStr = message;

    }

}
