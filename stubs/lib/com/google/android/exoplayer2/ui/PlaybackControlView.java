/* Stand-in for the customised ExoPlayer 2.x library this app was built on (not served by any registry): only the members the app calls. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The controller: its children are the app's own controls. It shows and hides itself (hiding
 * after the show timeout), tells its listener, keeps the exo_progress bar on the player's position
 * and seeks when the user drags it. Channel keys go to the listener.
 */
public class PlaybackControlView extends FrameLayout {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);

        void onChannelUp();

        void onChannelDown();
    }

    private final Runnable hideAction = this::hide;
    private VisibilityListener visibilityListener;
    private SimpleExoPlayer player;
    private SeekBar progressBar;
    private int showTimeoutMs = 5000;

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = findViewById(getResources().getIdentifier("exo_progress", "id", getContext().getPackageName()));
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && player != null) player.seekTo(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Progress is set only here, so while shown the bar keeps the value from the last show;
     * ExoPlayer's controller keeps updating it while visible.
     */
    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) visibilityListener.onVisibilityChange(VISIBLE);
        }
        if (progressBar != null && player != null && player.getDuration() != C.TIME_UNSET) {
            progressBar.setMax((int) player.getDuration());
            progressBar.setProgress((int) player.getCurrentPosition());
        }
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) postDelayed(hideAction, showTimeoutMs);
    }

    public void hide() {
        removeCallbacks(hideAction);
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) visibilityListener.onVisibilityChange(GONE);
        }
    }

    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        if (player == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (event.getKeyCode()) {
            // Play, pause, next and previous keys are not handled here, though ExoPlayer's
            // controller handles them.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                player.setPlayWhenReady(!player.getPlayWhenReady());
                return true;
            // Offsets are not clamped to zero or the duration, unlike ExoPlayer's controller,
            // which keeps the seek target inside the media.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                player.seekTo(player.getCurrentPosition() + 15000);
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                player.seekTo(player.getCurrentPosition() - 5000);
                return true;
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if (visibilityListener != null) visibilityListener.onChannelUp();
                return true;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (visibilityListener != null) visibilityListener.onChannelDown();
                return true;
            default:
                return false;
        }
    }
}
