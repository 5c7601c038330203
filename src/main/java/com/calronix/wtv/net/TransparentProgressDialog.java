/*
 * Shows a title-less dialog with a see-through background, a centred image and a white text line
 * under it. The constructor builds this layout in code, setText shows or hides the line, and show
 * starts the image spinning endlessly.
 */
package com.calronix.wtv.net;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A borderless dialog with a turning image and an optional line of text under it.
 */
public class TransparentProgressDialog extends Dialog {
    private final ImageView imageView;
    private final TextView textView;

    public TransparentProgressDialog(Context context, int imageRes) {
        this(context, imageRes, null);
    }

    public TransparentProgressDialog(Context context, int imageRes, String text) {
        super(context);
        // The no-title feature must be requested before setContentView, so this call has to stay
        // ahead of the layout code.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        imageView.setImageResource(imageRes);
        layout.addView(imageView);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        layout.addView(textView);
        setContentView(layout);
        // This runs only after the text view exists. A null text, as the two-argument constructor
        // passes, hides the line.
        setText(text);
    }

    public void setText(String text) {
        textView.setText(text);
        // GONE rather than INVISIBLE, so an absent text takes up no room and the image is centred
        // on its own.
        textView.setVisibility(text == null ? TextView.GONE : TextView.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        // The pivot is at half the image's own width and height, so it spins about its centre. It
        // makes one full turn every 1000 ms at a steady speed, forever.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(1000);
        imageView.startAnimation(rotation);
    }
}
