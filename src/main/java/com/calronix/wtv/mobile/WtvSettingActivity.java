/*
 * Settings screen that shows the user's recommendation code and a version label. It has a back
 * button, an entry that opens the share dialog, and an entry that opens the QR code screen. The
 * share URL is read from VisionApplication once in onCreate and passed to the dialog, so the
 * dialog keeps that value for the life of this screen. A single listener serves all three
 * clickable views and tells them apart by view ID.
 */
package com.calronix.wtv.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calronix.wtv.R;
import com.calronix.wtv.VisionApplication;

/**
 * Wtv Setting界面
 */

public class WtvSettingActivity extends AppCompatActivity {

    /** 推荐码 TextView */
    private TextView chbox_setting_suggested_code_tv;
    /** 返回Button */
    private ImageButton chbox_setting_back_btn;
    /** 分享Channel Box Container */
    private LinearLayout chbox_setting_share_channel_box_ll;
    /** QrCode Container */
    private LinearLayout chbox_setting_qr_code_ll;
    /** App版本 TextView */
    private TextView chbox_setting_app_version_tv;
    /** 分享Dialog */
    private WtvShareDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chbox_setting);

        chbox_setting_suggested_code_tv = (TextView) findViewById(R.id.chbox_setting_suggested_code_tv);
        chbox_setting_back_btn = (ImageButton) findViewById(R.id.chbox_setting_back_btn);
        chbox_setting_share_channel_box_ll = (LinearLayout) findViewById(R.id.chbox_setting_share_channel_box_ll);
        chbox_setting_qr_code_ll = (LinearLayout) findViewById(R.id.chbox_setting_qr_code_ll);
        chbox_setting_app_version_tv = (TextView) findViewById(R.id.chbox_setting_app_version_tv);

        View.OnClickListener onClickListener = new SettingChboxClickListener();
        chbox_setting_back_btn.setOnClickListener(onClickListener);
        chbox_setting_share_channel_box_ll.setOnClickListener(onClickListener);
        chbox_setting_qr_code_ll.setOnClickListener(onClickListener);

        // The code is appended after the localized label with two spaces between them. It is read
        // once, so the text does not change while the screen stays open.
        chbox_setting_suggested_code_tv.setText(getString(R.string.suggested_code_you_have) + "  " + ((VisionApplication) getApplication()).getRecommendCode());

        chbox_setting_app_version_tv.setText("1.0.0.4(" + getString(R.string.latest_version) + ")");

        // The dialog is created once and reused for every share tap. Its layout is inflated on the
        // first show.
        dialog = new WtvShareDialog(WtvSettingActivity.this);
        dialog.setShareUrl(((VisionApplication) getApplication()).getShareUrl());
    }

    /**
     * The app version TextView has no listener, so tapping it does nothing. Any ID not listed here
     * also falls through to the default branch with no effect.
     */
    private class SettingChboxClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chbox_setting_back_btn: // 返回Button onClickListener
                    onBackPressed();
                    break;
                case R.id.chbox_setting_share_channel_box_ll: // 分享Button onClickListener
                    dialog.show();
                    break;
                case R.id.chbox_setting_qr_code_ll: // Qr CodeButton onClickListener
                    // Opens the QR code screen on top of this one, so its back and confirm buttons
                    // return here.
                    startActivity(new Intent(WtvSettingActivity.this, WtvQrcodeActiviy.class));
                    break;
                default:
                    break;
            }
        }
    }


}
