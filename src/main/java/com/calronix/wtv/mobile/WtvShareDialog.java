/*
 * Dialog that sends a share URL through SMS, email, a Facebook share dialog or the system share
 * chooser, with a close button that dismisses it. The context passed to any constructor must be an
 * Activity, because init casts it and later launches every share intent from it. Callers set the
 * URL through setShareUrl before the dialog is shown, since each share branch reads the field when
 * its button is tapped. The view setup and Facebook SDK initialisation happen in onCreate, which a
 * Dialog runs when it is first shown.
 */
package com.calronix.wtv.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.calronix.wtv.R;

/**
 * Wtv AppCode分享Dialog
 */

public class WtvShareDialog extends Dialog {

    private  Activity activity;
    private String shareUrl;

    public WtvShareDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public WtvShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected WtvShareDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        // Throws ClassCastException when the context is not an Activity, for example an
        // application context.
        this.activity = (Activity)context;
    }

    /**
     * 为了分享URL
     * @param shareUrl
     */
    public void setShareUrl(String shareUrl){
        this.shareUrl = shareUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the dialog does not close it, but the back key still cancels it.
        setCanceledOnTouchOutside(false);
        // requestWindowFeature must come before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_chbox_share);

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own drawn shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton chbox_share_close_btn = (ImageButton) findViewById(R.id.chbox_share_close_btn);
        ImageButton chbox_share_message_btn = (ImageButton) findViewById(R.id.chbox_share_message_btn);
        ImageButton chbox_share_email_btn = (ImageButton) findViewById(R.id.chbox_share_email_btn);
        ImageButton chbox_share_facebook_btn = (ImageButton) findViewById(R.id.chbox_share_facebook_btn);
        ImageButton chbox_share_more_btn = (ImageButton) findViewById(R.id.chbox_share_more_btn);

        View.OnClickListener clickListener = new ShareClickListener();
        chbox_share_close_btn.setOnClickListener(clickListener);
        chbox_share_message_btn.setOnClickListener(clickListener);
        chbox_share_email_btn.setOnClickListener(clickListener);
        chbox_share_facebook_btn.setOnClickListener(clickListener);
        chbox_share_more_btn.setOnClickListener(clickListener);

        // Runs when onCreate runs, which is once per dialog instance, so the SDK is initialised
        // before the Facebook button can be tapped.
        FacebookSdk.sdkInitialize(activity);
    }

    /**
     * Share Click Listener
     */
    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.chbox_share_close_btn:
                    dismiss();
                    break;
                case R.id.chbox_share_message_btn: // 分享到短信
                    // An smsto URI with no number leaves the recipient for the user to pick. The
                    // "sms_body" extra pre-fills the message with the URL.
                    Intent message = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    message.putExtra("sms_body", shareUrl);
                    activity.startActivity(Intent.createChooser(message, "Send SMS..."));
                    break;
                case R.id.chbox_share_email_btn: // 分享到邮箱
                    // A mailto URI with an empty address and ACTION_SENDTO limit the chooser to
                    // email apps. The subject is empty and the body holds the URL.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

                    activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    break;
                case R.id.chbox_share_facebook_btn: // 分享到脸书
                    ShareDialog shareDialog = new ShareDialog(activity);

                    ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(shareUrl))
                            .build();

                    // AUTOMATIC mode leaves it to the Facebook SDK to choose how the link share is
                    // presented.
                    shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
                    break;
                case R.id.chbox_share_more_btn: // 分享Button onClickListener
                    // ACTION_SEND with text/plain offers every app that accepts plain text,
                    // carrying the URL as the shared text.
                    Intent intent= new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    activity. startActivity(Intent.createChooser(intent, "choose one"));
                    break;
                default:
                    break;
            }
        }
    }
}
