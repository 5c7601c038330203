/*
 * Shows a QR code for the application's share URL, sized to fit its container, and offers back,
 * save, share and confirm buttons. A global-layout listener reads the container size and draws the
 * code into the ImageView. Saving copies the ImageView's rendered bitmap to a fixed PNG in the
 * public DCIM folder on a background task. A confirmation dialog built once in onCreate is shown
 * after each successful save and can open that file in a viewer through a FileProvider URI.
 * Sharing reuses WtvShareDialog with the same URL, and the layout listener is detached in
 * onDestroy.
 */
package com.calronix.wtv.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calronix.wtv.R;
import com.calronix.wtv.VisionApplication;
import com.calronix.wtv.customview.HdToast;
import com.calronix.wtv.net.TransparentProgressDialog;
import com.calronix.wtv.utils.DisplayUtils;
import com.calronix.wtv.utils.Logger;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Activity_chbox_qr_code 画面
 */

public class WtvQrcodeActiviy extends AppCompatActivity {

    /** 返回Button */
    private ImageButton chbox_qr_code_back_btn;
    /** QrCode Container */
    private RelativeLayout chbox_qr_code_content_rl;
    /** QrCode */
    private ImageView chbox_qr_code_iv;
    /** QrCode下载Button */
    private Button chbox_qr_code_download_btn;
    /** QrCode分享Button */
    private Button chbox_qr_code_share_btn;
    /** QrCode确认Button */
    private Button chbox_qr_code_confirm_btn;

    private WtvShareDialog dialog;

    /**
     * Both paths are set in onCreate. The save task and the "open" dialog button read them, so
     * every save writes to the same file name and replaces the previous image.
     */
    private String downloadFileDirectoryPath;
    private String downloadFilePath;
    private AlertDialog downloadCompletedialog;

    private ViewTreeObserver observer; // 布局视图观察者
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener; // 布局改变监听者

    private HdToast hdToast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chbox_qr_code);

        downloadFileDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        downloadFilePath = downloadFileDirectoryPath + File.separator + "wtv_qrcode.png";

        hdToast = new HdToast(this);

        chbox_qr_code_back_btn = (ImageButton) findViewById(R.id.chbox_qr_code_back_btn);
        chbox_qr_code_content_rl = (RelativeLayout) findViewById(R.id.chbox_qr_code_content_rl);
        chbox_qr_code_iv = (ImageView) findViewById(R.id.chbox_qr_code_iv);
        chbox_qr_code_download_btn = (Button) findViewById(R.id.chbox_qr_code_download_btn);
        chbox_qr_code_share_btn = (Button) findViewById(R.id.chbox_qr_code_share_btn);
        chbox_qr_code_confirm_btn = (Button) findViewById(R.id.chbox_qr_code_confirm_btn);

        View.OnClickListener onClickListener = new QrcodeChboxClickListener();
        chbox_qr_code_back_btn.setOnClickListener(onClickListener);
        chbox_qr_code_download_btn.setOnClickListener(onClickListener);
        chbox_qr_code_share_btn.setOnClickListener(onClickListener);
        chbox_qr_code_confirm_btn.setOnClickListener(onClickListener);

        observer = chbox_qr_code_content_rl.getViewTreeObserver(); // Get the view tree observer
        // This listener stays registered, so it runs on every layout pass and not just the first.
        // Each pass encodes the QR code again at the current size.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int contentWidth = chbox_qr_code_content_rl.getWidth();
                int contentHeight = chbox_qr_code_content_rl.getHeight();

                int minValue;

                // Takes the smaller side so a square code always fits. For example, width 1080 and
                // height 1500 give a minValue of 1080, and 1080 * 0.7 truncates to 756 px.
                if (contentHeight > contentWidth) {
                    minValue = contentWidth;
                } else {
                    minValue = contentHeight;
                }

                int qrcodeSize;

                // Before the container has been measured, both sides are 0. In that case a fixed
                // 200 dp, converted to pixels, is used instead of a zero-size code.
                if (minValue == 0) {
                    qrcodeSize = DisplayUtils.dpToPx(200);
                } else {
                    qrcodeSize = (int) (minValue * 0.7);
                }

                Logger.d(getClass(), "contentHeight:" + contentHeight);
                Logger.d(getClass(), "contentWidth:" + contentWidth);
                Logger.d(getClass(), "minValue:" + minValue);
                Logger.d(getClass(), "qrcodeSize:" + qrcodeSize);

                createQrcode(((VisionApplication) getApplication()).getShareUrl(), qrcodeSize);
            }
        };

        observer.addOnGlobalLayoutListener(layoutListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.qr_code)).setMessage(getString(R.string.qrcode_save_open_folder))
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared for the app, or getUriForFile throws
                // IllegalArgumentException.
                Uri outputFileUri = FileProvider.getUriForFile(
                        WtvQrcodeActiviy.this,
                        getPackageName() + ".provider",
                        new File(downloadFilePath));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The grant flag lets the receiving viewer read the content URI, since the file is
                // exposed only through the provider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(outputFileUri, "image/*");
                startActivity(intent);
            }
        });

        downloadCompletedialog = builder.create();

        dialog = new WtvShareDialog(WtvQrcodeActiviy.this);
        dialog.setShareUrl(((VisionApplication) getApplication()).getShareUrl());
    }

    /**
     * 生成QrCode并显示
     *
     * @param content 字符串内容
     * @param size    QrCode的尺寸
     */
    public void createQrcode(String content, int size) {

        MultiFormatWriter writer = new MultiFormatWriter();

        try {
            // The matrix is size by size pixels. On a WriterException, the trace is printed and
            // the ImageView keeps whatever bitmap it showed before.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size);
            BarcodeEncoder encoder = new BarcodeEncoder();
            Bitmap bitmap = encoder.createBitmap(matrix);
            chbox_qr_code_iv.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chbox Qr Code 画面监听者
     */
    private class QrcodeChboxClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chbox_qr_code_back_btn: // 返回Button onClickListener
                    onBackPressed();
                    break;
                case R.id.chbox_qr_code_download_btn: // Qr Code下载Button onClickListener
                    // The drawing cache holds the ImageView as it is currently drawn on screen.
                    // The saved PNG is therefore that rendering at the view's size, not a fresh
                    // encode of the matrix.
                    chbox_qr_code_iv.buildDrawingCache();
                    Bitmap bm = chbox_qr_code_iv.getDrawingCache();

                    // THREAD_POOL_EXECUTOR lets tasks run in parallel. The progress dialog opened
                    // in the task's constructor is not cancelable, which keeps the user from
                    // starting a second save while one is running.
                    new QrDownLoadTask(bm, WtvQrcodeActiviy.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.chbox_qr_code_share_btn: // 分享Qr CodeButton onClickListener
                    dialog.show();
                    break;
                case R.id.chbox_qr_code_confirm_btn: // 确认Button onClickListener
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Qr Code下载Async
     */
    public class QrDownLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Created and shown in the constructor on the UI thread, before the task is executed, and
         * dismissed in onPostExecute.
         */
        private TransparentProgressDialog progressDialog;
        private Bitmap bm;
        /**
         * Set only in doInBackground's catch and read in onPostExecute. It decides whether the
         * completion dialog appears.
         */
        private boolean failed;

        public QrDownLoadTask(Bitmap bm, Context mContext) {
            this.bm = bm;
            progressDialog = new TransparentProgressDialog(mContext, R.drawable.loading);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                File directory = new File(downloadFileDirectoryPath);

                if (!directory.exists()) {
                    // mkdir creates only the last directory level. If a parent is missing, the
                    // directory is not created and the stream below fails.
                    directory.mkdir();
                }

                File file = new File(downloadFilePath);
                OutputStream outputStream = new FileOutputStream(file);

                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                outputStream.flush();
                outputStream.close();

                // Registers the new file with the media scanner so gallery apps can list it. The
                // callback only logs the scanned path and URI.
                MediaScannerConnection.scanFile(WtvQrcodeActiviy.this, new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Logger.d("ExternalStorage", "Scanned " + path + ":");
                                Logger.d("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            } catch (Exception e) {
                // Any exception here, including a FileNotFoundException when the folder is not
                // writable, marks the task as failed so the completion dialog is skipped.
                failed = true;
                hdToast.setToast(getString(R.string.try_again_later));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The progress dialog is closed whether the save succeeded or not.
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if (!failed) {
                downloadCompletedialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The observer captured in onCreate can be replaced when the view tree changes. Removing a
        // listener from a dead observer throws IllegalStateException, hence the isAlive check.
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDestroy();
    }
}
