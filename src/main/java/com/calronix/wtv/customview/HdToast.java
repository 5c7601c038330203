package com.calronix.wtv.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * A toast that stays up for a given number of seconds: it is shown again until the time is over.
 * It may be called from any thread.
 */
public class HdToast {
    private static final long TOAST_LONG_MS = 3500L;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;

    public HdToast(Context context) {
        this.context = context;
    }

    public void setToast(String message) {
        setToast(message, TOAST_LONG_MS / 1000F);
    }

    public void setToast(final String message, float seconds) {
        final long until = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) toast.cancel();
                toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.show();
                if (until - SystemClock.uptimeMillis() > TOAST_LONG_MS) {
                    handler.postDelayed(this, TOAST_LONG_MS);
                }
            }
        });
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        if (toast != null) toast.cancel();
    }
}
