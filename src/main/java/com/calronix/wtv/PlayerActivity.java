/*
 * Plays live channels and video-on-demand programmes as HLS streams through ExoPlayer, and runs
 * the on-screen controls around the player: language, channel strip and channel grid popups, mute,
 * lock, resize and remote-control keys. Every start goes through startPlay, which releases the old
 * player, reads the intent and the shared VisionApplication state (channel list,
 * CURRENT_CHANNEL_POSITION, resolution, saved VOD resume data) and passes the chosen URL to
 * initializePlayer. onResume starts playback and a once-a-second stall checker, onPause saves VOD
 * resume data and releases the player, and onDestroy stops a periodic keep-alive call that also
 * counts toward an idle-exit prompt. Channel position 0 is handled apart throughout: it shows
 * guide images that the channel keys page through before moving on to real channels.
 */
package com.calronix.wtv;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.calronix.wtv.customview.HdToast;
import com.calronix.wtv.json.JsonManager;
import com.calronix.wtv.mobile.WtvSettingActivity;
import com.calronix.wtv.net.AsyncResponse;
import com.calronix.wtv.net.DownloadBinaryToInternal;
import com.calronix.wtv.net.GetChannelInfos;
import com.calronix.wtv.net.GetLiveMetaInfo;
import com.calronix.wtv.net.HttpManager;
import com.calronix.wtv.net.MakePlaybackUrl;
import com.calronix.wtv.net.SetMaintainAuth;
import com.calronix.wtv.utils.DisplayUtils;
import com.calronix.wtv.utils.Logger;
import com.calronix.wtv.utils.RemoteController;
import com.calronix.wtv.utils.SystemUIUtil;
import com.calronix.wtv.vos.ChannelInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity
        implements View.OnClickListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, VideoRendererEventListener {

    /**
     * Intent extra keys that initializePlayer reads when it builds a new player: a DRM scheme UUID
     * string, a license server URL, a flat name/value array of license request headers, and a flag
     * that puts extension decoders first.
     */
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    /**
     * Action set on the intents this activity sends to itself when it relaunches for VOD playback
     * or for the current channel's SD stream.
     */
    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String ACTION_VIEW_LIST =
            "com.google.android.exoplayer.demo.action.VIEW_LIST";
    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";
    public static final String EXTENSION_EXTRA = "extension";

    /**
     * One cookie store for the whole process. onCreate installs it as the default CookieHandler,
     * and ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
     * them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private SimpleExoPlayerView simpleExoPlayerView;// -------------------------------플레이어 처리 ------------------
    private SimpleExoPlayer player;
    /**
     * True when a player exists but has not yet been prepared with a media source. It is set when
     * a player is created for a non-empty URL or after any playback error, and cleared right after
     * prepare.
     */
    private boolean playerNeedsSource;
    /**
     * Play-when-ready value for the next player. releasePlayer copies it from the old player, but
     * startPlay and onNewIntent set it back to true before the next start.
     */
    private boolean shouldAutoPlay;

    private DefaultTrackSelector trackSelector;//-------------------------------플레이어 설정 부분 ------------------
    private TrackSelectionHelper trackSelectionHelper;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Shared by the data source factory and the adaptive video track selection, so bitrate choices
     * follow the bandwidth measured while segments download.
     */
    private final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private Handler mainHandler;
    private EventLogger eventLogger;

    private ArrayList<ChannelInfo> channelInfos;
    /**
     * Window index and position saved by releasePlayer and restored by initializePlayer.
     * C.INDEX_UNSET in resumeWindow means initializePlayer does not seek.
     */
    private int resumeWindow;//-------------------------------시작 윈도우 및 위치 ----------------------
    private long resumePosition;
    private TextView channelNumText;
    private TextView programNameTxt;
    private ImageView typeButton;
    private TextView langText;
    private TextView channelInputText;
    private ImageView resolutionSelectBtn;
    /**
     * True for two seconds after the first back press during live playback; a second press inside
     * that window exits the process.
     */
    private boolean mPressFirstBackKey;
    private Timer timer;
    private TextView whichServerText;
    private LinearLayout controllerContainer;
    private LinearLayout channelContainer;
    private PopupWindow languagePopupWindow;
    private PopupWindow channelPopupWindow;
    private HdToast hdToast;
    /**
     * URL passed to the latest initializePlayer call. onPause stores it for VOD resume, and
     * onRenderedFirstFrame derives the server label from it.
     */
    private String playingUrl;
    private boolean isVod = false;
    private Handler channelKeyPadHandler = null;
    /**
     * Set when the user leaves VOD on purpose (type button or relay dialog) so onPause does not
     * record a resume point; startPlay clears it again on its normal path.
     */
    private boolean userClickTypeButton = false;
    private PopupWindow resolutionPopupWindow;
    private PopupWindow resolutionVodPopupWindow;
    private ImageView volumeControlImg;
    private PopupWindow allChannelPopupWindow;
    private ImageView imgviewAllChannel;
    private Handler maintainAuthHandler = new Handler();
    /**
     * Keep-alive period in milliseconds: 240000 ms is 4 minutes. Together with the check at 45 runs,
     * the idle prompt comes after 45 × 4 min = 180 min, which is the 3 hours named in the
     * auto-finish dialog text.
     */
    private int maintainTime = 240000;
    /**
     * Number of keep-alive runs since the last reset. onVisibilityChange sets it back to 0
     * whenever the controller shows or hides, so only time without controller activity counts
     * toward the 45 runs.
     */
    private int maintainCheckCnt = 0;
    private HttpManager httpManager = null;
    /**
     * While locked, the controller is disabled and onBackPressed ignores the back key.
     */
    private boolean isLock = false;
    private Toast belowToast;
    /**
     * Tracks whether the status bar is shown, read from the fullscreen flag in system UI
     * visibility changes.
     */
    private boolean isShowSystemUI = false;

    /**
     * Handler that drives progressChecker; startProgressChecker creates it and stopProgressChecker
     * sets it to null.
     */
    private Handler repeaterHandler = null;
    /**
     * Positions in milliseconds from the previous and the latest stall-check tick.
     */
    private long beforeCurrentPosition = 0;
    private long currentPosition = 0;

    /**
     * Periodic keep-alive call. Only a result code of 1 schedules the next run, and only while the
     * activity is not finishing, so a single failed call ends the cycle and leaves only the toast.
     * The counter rises on every run, whatever the result.
     */
    Runnable maintainAuth = new Runnable() {
        @Override
        public void run() {
            // Counted before the call is sent, so the 45th run reaches the check below even when
            // that call fails.
            ++maintainCheckCnt;
            Logger.d(getClass(), "maintain check count : " + maintainCheckCnt);
            // Runs on the shared thread pool instead of the default serial AsyncTask queue, so it
            // does not wait behind tasks started with execute().
            new SetMaintainAuth(new AsyncResponse() {
                @Override
                public void processFinish(int resultCode, String message, String data) {

                    if (resultCode != 1) {
                        hdToast.setToast(message, 15);
                    } else if (!isFinishing()) {
                        maintainAuthHandler.postDelayed(maintainAuth, maintainTime);
                    }

                }
            }, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            // Every 45th run resets the counter and, when auto-finish is enabled, opens the prompt
            // that finishes the activity after 30 seconds without an answer.
            if (maintainCheckCnt == 45) {
                maintainCheckCnt = 0;

                if (VisionApplication.AUTO_FINISH)
                    showCheckWatchDialog();
            }

        }
    };

    /**
     * Receives callbacks from the EventLogger attached in initializePlayer; loaded times are
     * ignored and only auth errors act.
     */
    CheckListener timeCheckListener = new CheckListener() {
        boolean hasAuthError = false;

        @Override
        public void loadedTime(final long takenTime) {
        }

        @Override
        public void gotAuthError() {
            // The flag lives in this listener field, so the warning dialog opens at most once per
            // activity instance even when auth errors repeat.
            if (!hasAuthError) {
                hasAuthError = true;
                showAuthWarningDialog();
            }
        }
    };

    protected Handler finishHandler = null;

    /**
     * Stall watchdog that runs every second while the activity is resumed; it compares the
     * playback position with the one seen on the previous tick.
     */
    Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (player != null) {
                    beforeCurrentPosition = currentPosition;
                    currentPosition = player.getCurrentPosition();
                    long bp = player.getBufferedPosition();
                    // Milliseconds buffered ahead of the playhead. Example: a current position of
                    // 5000 on two ticks in a row with the buffer at 8000 gives 3000, so the check
                    // below seeks to 6000. The first tick after startProgressChecker never seeks,
                    // because the previous position is still 0.
                    long rt = bp - currentPosition;
                    // Playback is stuck although data is buffered ahead: skip forward a second
                    if (player.getPlayWhenReady() && beforeCurrentPosition != 0 && rt > 1000 && bp > currentPosition && beforeCurrentPosition == currentPosition) {
                        player.seekTo(currentPosition + 1000L);
                    }
                    Logger.d(getClass(), "BCP : " + beforeCurrentPosition + " / CP : " + currentPosition + " / BP : " + bp);
                }
            } finally {
                // Rescheduled in finally so an exception from a player call does not end the loop;
                // only stopProgressChecker removes the pending tick.
                repeaterHandler.postDelayed(progressChecker, 1000L);
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Starting state for the first player: autoplay on and no saved resume point.
        shouldAutoPlay = true;
        clearResumePosition();
        // The factory reports transfers to BANDWIDTH_METER, which the adaptive track selection
        // built in initializePlayer reads.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // Installs the shared cookie store process-wide, only when a different handler is the
        // current default.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        setContentView(R.layout.activity_player);
        View rootView = findViewById(R.id.root);
        rootView.setOnClickListener(this);

        channelNumText = (TextView) findViewById(R.id.willfon_channel_txt);
        channelIconButton = (ImageView) findViewById(R.id.willfon_channel_icon_imgbtn);
        programNameTxt = (TextView) findViewById(R.id.willfon_channel_program_name_txt);
        // TextView marquee scrolling runs only while the view is selected, so this lets a long
        // program name scroll if the layout enables marquee.
        programNameTxt.setSelected(true);

        resolutionSelectBtn = (ImageView) findViewById(R.id.resolution_select_btn);

        resolutionSelectBtn.setImageResource(R.drawable.icon_360p_n);

        typeButton = (ImageView) findViewById(R.id.willfon_type_btn);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Marks this as a deliberate exit from VOD so onPause skips saving a resume point.
                userClickTypeButton = true;
                PlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        simpleExoPlayerView.hideController();
                    }
                });
                // Three outcomes: on position 0 the button acts like channel up; during VOD it
                // relaunches this activity with the current channel's SD URL as data and no isVod
                // extra, so startPlay treats the new start as live; otherwise it opens the EPG
                // screen and finishes this one.
                if (VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
                    channelControl(KeyEvent.KEYCODE_PAGE_UP);
                } else if (isVod) {
                    Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse(channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getUrlSd()));
                    Logger.d(getClass(), "setData:" + channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION));
                    intent.setAction(ACTION_VIEW);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(getApplicationContext(), EpgActivity_ver2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    PlayerActivity.this.finish();
                }


            }
        });

        channelInputText = (TextView) findViewById(R.id.input_channel_textview);

        whichServerText = (TextView) findViewById(R.id.which_server_txt);
        whichServerText.setText("");

        controllerContainer = (LinearLayout) findViewById(R.id.controller_container);
        langText = (TextView) findViewById(R.id.user_language_select_textview);

        // Maps the stored language code to the label: KR to KOR, PH to PHI, CN to CHN, and any
        // other value to JPN.
        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            langText.setText("KOR");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("PH")) {
            langText.setText("PHI");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            langText.setText("CHN");
        } else {
            langText.setText("JPN");
        }

        /* 언어선택 팝업 */
        langText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The language popup opens only when both the Japanese and the Korean services are
                // available; otherwise the click does nothing.
                if (VisionApplication.PlayUrlInfos.hasService_Jp && VisionApplication.PlayUrlInfos.hasService_Kr) {

                    // A click while any popup is open closes all of them instead of opening
                    // another one.
                    if (isOpenedOneofPopup()) {
                        collapseAllPopup();
                    } else {
                        languagePopupWindow = displayLanguagePopupWindow(view);
                        // Made focusable after it is already shown; update() applies that change,
                        // except on API 24 where this path skips it.
                        languagePopupWindow.setFocusable(true);

                        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                            languagePopupWindow.update();
                        }
                        // The anchor's background is cleared while the popup is open and is
                        // restored to focus_bg here when it closes.
                        languagePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                langText.setBackgroundResource(R.drawable.focus_bg);
                            }
                        });
                    }
                }
            }
        });
        channelContainer = (LinearLayout) findViewById(R.id.custom_control_channel);
        channelContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isOpenedOneofPopup()) {
                    collapseAllPopup();
                } else {
                    channelPopupWindow = displayChannelPopupWindow(view);
                    channelPopupWindow.setFocusable(true);

                    // On API 24 the system bars are shown instead of calling update().
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                        SystemUIUtil.showDefaultControls(PlayerActivity.this);
                    } else {
                        channelPopupWindow.update();
                    }

                    channelPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            channelContainer.setBackgroundResource(R.drawable.focus_bg);
                        }
                    });

                    // Scrolls the strip so the current channel sits near the left edge, treating
                    // all items as equal width. With 10 channels in a 2000 px row each item is 200
                    // px, and position 4 gives 200 × 3 = 600, leaving the previous channel at the
                    // left edge. Position 0 gives a negative offset. The work runs in a posted
                    // task, so the row width is read after the popup has been shown rather than
                    // during this click.
                    if (channelPopupWindow.getContentView() instanceof HorizontalScrollView) {
                        final HorizontalScrollView container = (HorizontalScrollView) channelPopupWindow.getContentView();
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                int scrollWidth = container.getChildAt(0).getWidth();
                                int eachItemWidth = scrollWidth / channelInfos.size();
                                int moveX = eachItemWidth * (VisionApplication.CURRENT_CHANNEL_POSITION - 1);
                                container.smoothScrollTo(moveX, 0);

                            }
                        });
                    }
                }
            }
        });


        imgviewAllChannel = (ImageView) findViewById(R.id.imageView_allChannel);

        imgviewAllChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (isOpenedOneofPopup()) {
                    collapseAllPopup();
                } else {
                    allChannelPopupWindow = displayChannelPopupWindowAll(view);
                    allChannelPopupWindow.setFocusable(true);

                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                        allChannelPopupWindow.update();
                    }
                    allChannelPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            imgviewAllChannel.setBackgroundResource(R.drawable.focus_bg);
                        }
                    });
                }

            }
        });

        resolutionSelectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Toggles between fitting the whole frame and filling the width; the icon changes
                // with the mode, collapse while FIXED_WIDTH and expansion while FIT.
                if (simpleExoPlayerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    resolutionSelectBtn.setImageResource(R.drawable.collapse);
                } else {
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    resolutionSelectBtn.setImageResource(R.drawable.expansion);
                }

            }
        });

        volumeControlImg = (ImageView) findViewById(R.id.custom_control_volum);
        volumeControlImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (player != null) {

                    // The volume from before the toggle is stored in CURRENT_VOLUME, so a nonzero
                    // value there means the last toggle muted. initializePlayer reads it the same
                    // way, which carries the mute state over to new players and channel changes.
                    VisionApplication.CURRENT_VOLUME = player.getVolume();

                    if (VisionApplication.CURRENT_VOLUME != 0) {
                        player.setVolume(0);
                        volumeControlImg.setImageResource(R.drawable.mute_n);
                    } else {
                        player.setVolume(1);
                        volumeControlImg.setImageResource(R.drawable.volume_n);
                    }
                }
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Icon size for the channel popups and the channel badge is one thirteenth of the screen
        // in each direction; a 1920 × 1080 display gives 147 × 83 pixels after integer division.
        VisionApplication.CHANNEL_ICON_SIZE_WIDTH = width / 13;
        VisionApplication.CHANNEL_ICON_SIZE_HEIGHT = height / 13;

        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        simpleExoPlayerView.setControllerVisibilityListener(this);
        // The controller hides itself after 5000 ms without interaction.
        simpleExoPlayerView.getController().setShowTimeoutMs(5000);

        // The first keep-alive run comes one period (four minutes) after creation; each successful
        // run schedules the next one.
        maintainAuthHandler.postDelayed(maintainAuth, maintainTime);
        try {
            // If the manager cannot be created, the exception is only printed and httpManager
            // stays null.
            httpManager = HttpManager.getManager(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        SeekBar seek = (SeekBar) findViewById(R.id.exo_progress);
        // Returning true consumes the touch, so the seek bar cannot be dragged during live
        // playback; during VOD the touch reaches the bar.
        seek.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return !isVod;
            }
        });

        hdToast = new HdToast(this);

        channelInfos = VisionApplication.channelInfos;
        // Guide image URLs come from the last channel entry, and the counter starts at their last
        // index. showChannelGuide shows guideUrls at that index, and each channel step lowers it.
        // The channel list must be non-empty here. With no guide URLs the counter is -1, and the
        // single guide of channel 0 is used instead.
        guideUrls = channelInfos.get(channelInfos.size() - 1).getGuideUrls();
        guidesReadGuideCnt = guideUrls.size() - 1;
        resolutionSelectBtn.setImageResource(R.drawable.expansion);

        updateWideviewButton();
        channelInfos = VisionApplication.channelInfos;

        findViewById(R.id.unlock_imgbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlock turns the controller back on and shows it at once; lock below turns it
                // off, so taps no longer bring up the controls.
                if (!simpleExoPlayerView.getUseController()) {
                    simpleExoPlayerView.setUseController(true);
                    findViewById(R.id.lock_imgbtn).setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                    isLock = false;
                    simpleExoPlayerView.showController();
                }
            }
        });
        findViewById(R.id.lock_imgbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simpleExoPlayerView.getUseController()) {
                    simpleExoPlayerView.setUseController(false);
                    findViewById(R.id.unlock_imgbtn).setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                    isLock = true;
                }
            }
        });

        findViewById(R.id.setting_imgbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PlayerActivity.this, WtvSettingActivity.class));
            }
        });

        findViewById(R.id.exo_centerContentWrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleExoPlayerView.hideController();
            }
        });

        final View decorView = getWindow().getDecorView();
        // getSystemUiVisibility returns 0, the value of View.VISIBLE, when no system UI flags are
        // set, and that is taken to mean the bars are shown.
        if (decorView.getSystemUiVisibility() == View.VISIBLE) {
            isShowSystemUI = true;
        } else {
            isShowSystemUI = false;
        }

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared fullscreen flag means the status bar is visible.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    isShowSystemUI = true;
                } else {
                    isShowSystemUI = false;
                }
            }
        });
    }

    /**
     * Shows the resize button only on screens that DisplayUtils reports as wide.
     */
    private void updateWideviewButton() {
        if (DisplayUtils.isSupportWideScreen(this)) {
            resolutionSelectBtn.setVisibility(View.VISIBLE);
        } else {
            resolutionSelectBtn.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PopupWindow displayLanguagePopupWindow(final View anchorView) {

        final PopupWindow popup = new PopupWindow(PlayerActivity.this);

        View layout = getLayoutInflater().inflate(R.layout.popup_content_language, null);
        popup.setContentView(layout);
        // Set content width and height
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(anchorView.getWidth());

        popup.setBackgroundDrawable(new BitmapDrawable());
        // Placed from the bottom-left of the window at the anchor's x, raised by the anchor height
        // plus 10 px; getNavigationBarHeight adds 0.
        popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.START, anchorView.getLeft(), anchorView.getHeight() + 10 + getNavigationBarHeight());
        TextView tvKor = (TextView) layout.findViewById(R.id.user_language_select_popup_kor);
        if (!VisionApplication.PlayUrlInfos.hasService_Kr) {
            tvKor.setVisibility(View.GONE);
        }
        tvKor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();

                ((TextView) anchorView).setText("KOR");
                ((VisionApplication) getApplication()).setUserLanguage("KR");


                // channelInfos is the same list object as VisionApplication.channelInfos once it
                // has been assigned from it, so clear() also empties the shared list until the
                // reload replaces it.
                if (channelInfos != null) {
                    channelInfos.clear();
                    VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    releasePlayer();
                }
                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.ZM;

                // The reload is asynchronous; playback restarts only if the new list is non-empty
                // and the icon download succeeds.
                getLiveChannelInfos();
                anchorView.requestFocus();
            }

        });

        TextView tvJpn = (TextView) layout.findViewById(R.id.user_language_select_popup_jpn);
        if (!VisionApplication.PlayUrlInfos.hasService_Jp) {
            tvJpn.setVisibility(View.GONE);
        }
        tvJpn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                ((TextView) anchorView).setText("JPN");
                ((VisionApplication) getApplication()).setUserLanguage("JP");

                if (channelInfos != null) {
                    channelInfos.clear();
                    VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    releasePlayer();
                }
                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.ZM;

                getLiveChannelInfos();
                anchorView.requestFocus();
            }

        });

        TextView tvPhi = (TextView) layout.findViewById(R.id.user_language_select_popup_phi);
        if (!VisionApplication.PlayUrlInfos.hasService_ph) {
            tvPhi.setVisibility(View.GONE);
        }
        tvPhi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                ((TextView) anchorView).setText("PHI");
                ((VisionApplication) getApplication()).setUserLanguage("PH");

                if (channelInfos != null) {
                    channelInfos.clear();
                    VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    releasePlayer();
                }
                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.ZM;
                getLiveChannelInfos();

                anchorView.requestFocus();

            }

        });

        TextView tvChn = (TextView) layout.findViewById(R.id.user_language_select_popup_chn);
        if (!VisionApplication.PlayUrlInfos.hasService_cn) {
            tvChn.setVisibility(View.GONE);
        }
        tvChn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                ((TextView) anchorView).setText("CHN");
                ((VisionApplication) getApplication()).setUserLanguage("CN");

                if (channelInfos != null) {
                    channelInfos.clear();
                    VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    releasePlayer();
                }
                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.ZM;
                getLiveChannelInfos();

                anchorView.requestFocus();

            }

        });

        // The background is cleared while the menu is open; each entry restores focus_bg on the
        // anchor when chosen, and the dismiss listener does so on every other close.
        anchorView.setBackgroundColor(Color.TRANSPARENT);

        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            tvJpn.requestFocus();
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            tvKor.requestFocus();
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("PH")) {
            tvPhi.requestFocus();
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            tvChn.requestFocus();
        }

        return popup;

    }

    /*채널팝업 */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PopupWindow displayChannelPopupWindow(final View anchorView) {
        final PopupWindow popup = new PopupWindow(PlayerActivity.this);
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        HorizontalScrollView scrollView = new HorizontalScrollView(PlayerActivity.this);
        scrollView.setLayoutParams(containerParam);
        scrollView.setBackgroundResource(android.R.color.transparent);

        LinearLayout chContainer = new LinearLayout(PlayerActivity.this);
        chContainer.setGravity(Gravity.CENTER_VERTICAL);
        chContainer.setLayoutParams(containerParam);
        chContainer.setBackgroundResource(R.color.mainBack);

        int chSize = channelInfos.size();
        ImageView[] channels = new ImageView[chSize];

        for (int i = 0; i < chSize; i++) {
            channels[i] = new ImageView(PlayerActivity.this);
            channels[i].setLayoutParams(childParam);
            // Icons load from local files named by the channel number, a '|' and the last path
            // segment of the icon URL. With no placeholder, the view shows nothing until that file
            // has loaded.
            Picasso.with(getApplicationContext())
                    .load(new File(getFilesDir() + File.separator + channelInfos.get(i).getChannelNumber() + "|" + Uri.parse(channelInfos.get(i).getIconUrl()).getLastPathSegment()))
                    .noPlaceholder()
                    .resize(VisionApplication.CHANNEL_ICON_SIZE_WIDTH, VisionApplication.CHANNEL_ICON_SIZE_HEIGHT)
                    .centerInside().into(channels[i]);
            channels[i].setFocusable(true);
            channels[i].setBackgroundResource(R.drawable.focus_bg);

            final int finalI = i;
            channels[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    VisionApplication.CURRENT_CHANNEL_POSITION = finalI;
                    startPlay();
                    anchorView.requestFocus();
                }
            });

            chContainer.addView(channels[i]);
        }

        scrollView.addView(chContainer);

        popup.setContentView(scrollView);
        // Height matches the controller strip, and the popup sits one anchor height above the
        // bottom of the window.
        popup.setHeight(controllerContainer.getHeight());
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.START, 0,
                anchorView.getHeight() + getNavigationBarHeight());

        channels[VisionApplication.CURRENT_CHANNEL_POSITION].requestFocus();
        anchorView.setBackgroundColor(Color.TRANSPARENT);
        return popup;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PopupWindow displayChannelPopupWindowAll(final View anchorView) {
        final PopupWindow popup = new PopupWindow(PlayerActivity.this);
        // Shared by the scroll view, the column and every row: full width and half the height of
        // the controller strip.
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, controllerContainer.getHeight() / 2);
        LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ScrollView scrollView = new ScrollView(PlayerActivity.this);
        scrollView.setLayoutParams(containerParam);
        scrollView.setBackgroundResource(android.R.color.transparent);

        final LinearLayout pView = new LinearLayout(PlayerActivity.this);
        pView.setLayoutParams(containerParam);
        pView.setBackgroundResource(android.R.color.transparent);

        pView.setOrientation(LinearLayout.VERTICAL);

        // ArrayList.clone copies the list structure, so removing entry 0 from the copy leaves
        // channelInfos unchanged.
        ArrayList<ChannelInfo> temp = (ArrayList<ChannelInfo>) channelInfos.clone();
        temp.remove(0);

        int chSize = temp.size();
        ImageView[] channels = new ImageView[chSize];

        LinearLayout chContainer = null;
        for (int i = 0; i < chSize; i++) {
            // A new row every ten channels
            if (i % 10 == 0) {
                chContainer = new LinearLayout(PlayerActivity.this);
                chContainer.setGravity(Gravity.CENTER_VERTICAL);
                chContainer.setLayoutParams(containerParam);
                chContainer.setBackgroundResource(R.color.mainBack);
            }

            channels[i] = new ImageView(PlayerActivity.this);
            channels[i].setLayoutParams(childParam);
            Picasso.with(getApplicationContext())
                    .load(new File(getFilesDir() + File.separator + temp.get(i).getChannelNumber() + "|" + Uri.parse(temp.get(i).getIconUrl()).getLastPathSegment()))
                    .noPlaceholder()
                    .resize(VisionApplication.CHANNEL_ICON_SIZE_WIDTH, VisionApplication.CHANNEL_ICON_SIZE_HEIGHT)
                    .centerInside().into(channels[i]);
            channels[i].setFocusable(true);
            channels[i].setBackgroundResource(R.drawable.focus_bg);

            final int finalI = i;
            channels[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    VisionApplication.CURRENT_CHANNEL_POSITION = finalI + 1;
                    startPlay();
                    anchorView.requestFocus();
                }
            });
            // Each row is added to the column in the same step that creates it (i % 10 == 0), and
            // the following icons join that row, which is already attached. Example: 23 channels
            // after removing entry 0 give rows of 10, 10 and 3.
            if (chContainer != null) {
                chContainer.addView(channels[i]);
            }
            if (i % 10 == 0) {
                pView.addView(chContainer);
            }
        }
        scrollView.addView(pView);
        popup.setContentView(scrollView);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.showAtLocation(anchorView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                anchorView.getHeight() + 10 + getNavigationBarHeight());

        // The current position is mapped back to a grid index by subtracting one; position 0
        // (the guide) is not in the grid, so the first icon takes the focus then.
        channels[Math.max(VisionApplication.CURRENT_CHANNEL_POSITION - 1, 0)].requestFocus();
        anchorView.setBackgroundColor(Color.TRANSPARENT);
        return popup;
    }


    /**
     * Always returns 0, so popup offsets include no navigation bar height.
     */
    private int getNavigationBarHeight() {
        return 0;
    }

    /**
     * Reads the platform boolean config_showNavigationBar; getIdentifier returns 0 when that
     * resource does not exist, which yields false.
     */
    private boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);

    }

    private void getLiveChannelInfos() {

        getChannelInfos();
    }

    /**
     * Fetches the channel list for the current language. On result code 1 it parses the data and,
     * only if at least one channel comes back, replaces both the shared and the local list,
     * recomputes the guide counter from the new last entry and downloads icons. An empty result or
     * a JSON error leaves the lists as they were and starts no playback.
     */
    private void getChannelInfos() {

        new GetChannelInfos(new AsyncResponse() {
            @Override
            public void processFinish(int resultCode, String message, String data) {
                if (resultCode == 1) {
                    try {
                        JsonManager.getManager();
                        ArrayList<ChannelInfo> temp = JsonManager.parseChannelInfos(data, ((VisionApplication) getApplication()).getUserLanguage(), PlayerActivity.this);
                        if (temp.size() > 0) {


                            VisionApplication.channelInfos = temp;
                            channelInfos = temp;
                            guideUrls = channelInfos.get(channelInfos.size() - 1).getGuideUrls();
                            guidesReadGuideCnt = guideUrls.size() - 1;
                            downloadIconImage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, this).execute();
    }

    /**
     * Icons are downloaded before playback starts, since the popups and the channel badge load
     * them from local files; a failure shows a toast and finishes the activity.
     */
    private void downloadIconImage() {
        new DownloadBinaryToInternal(new AsyncResponse() {
            @Override
            public void processFinish(int resultCode, String message, String data) {
                if (resultCode == 1) {
                    startPlay();
                } else {
                    hdToast.setToast("Fail to resource download.");
                    finish();
                }
            }
        }, this).execute();
    }

    /**
     * Resets every part to the live defaults first, then applies the mode. VOD disables the
     * language and channel pickers, shows the D-pad and VOD containers and switches the type
     * button to the live icon. Live enables the pickers and hides the D-pad; the type button shows
     * the EPG icon except on position 0.
     */
    private void changeViewByVod(boolean isVod) {
        LinearLayout dpadcontainer = (LinearLayout) findViewById(R.id.dpad_container);

        LinearLayout containerVod = (LinearLayout) findViewById(R.id.container_vod);
        containerVod.setVisibility(View.INVISIBLE);
        LinearLayout containerLive = (LinearLayout) findViewById(R.id.container_live);
        containerLive.setVisibility(View.GONE);
        programNameTxt.setVisibility(View.GONE);
        typeButton.setImageResource(R.drawable.icon_epg_n);
        if (isVod) {
            langText.setClickable(false);
            channelContainer.setEnabled(false);
            dpadcontainer.setVisibility(View.VISIBLE);
            containerVod.setVisibility(View.VISIBLE);
            containerLive.setVisibility(View.VISIBLE);
            programNameTxt.setVisibility(View.VISIBLE);
            typeButton.setImageResource(R.drawable.bt_live_n);
        } else {
            langText.setClickable(true);
            channelContainer.setEnabled(true);
            dpadcontainer.setVisibility(View.GONE);
            containerVod.setVisibility(View.INVISIBLE);
            containerLive.setVisibility(View.VISIBLE);
            programNameTxt.setVisibility(View.VISIBLE);
            if (VisionApplication.CURRENT_CHANNEL_POSITION != 0)
                typeButton.setImageResource(R.drawable.icon_epg_n);
            else {
                typeButton.setImageResource(R.drawable.bt_live_n);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Releases the current player and stores the new intent; Android calls onResume after
        // onNewIntent, and the startPlay there reads the new extras.
        releasePlayer();
        shouldAutoPlay = true;
        clearResumePosition();
        setIntent(intent);
    }

    private void startPlay() {
        // Releasing saves a resume point, but the clear right after it discards that point, so
        // every start here plays from the stream's default position with autoplay on.
        releasePlayer();

        shouldAutoPlay = true;
        clearResumePosition();

        isVod = getIntent().getBooleanExtra("isVod", false);
        changeViewByVod(isVod);

        // A VOD that was left without the type button (recorded by onPause) sends this start
        // through the resume dialog, which then starts playback itself.
        boolean exitPlayingVod = ((VisionApplication) getApplication()).getExitPlayingVod();

        if (exitPlayingVod) {
            showResumeVodDialog();
        } else {
            userClickTypeButton = false;
            if (isVod) {
                // The streamUrl extra must be present for VOD. The base URL is picked from the
                // ccode value in it, Japan by default, and &r=zm is appended; a subUrl containing
                // ccode=PH becomes playUrl_ph_vod_zm + subUrl + &r=zm.
                String subUrl = getIntent().getStringExtra("streamUrl");
                String inputUrl;
                if (subUrl.contains("ccode=KR")) {
                    inputUrl = VisionApplication.PlayUrlInfos.playUrl_kr_vod_zm + subUrl + "&r=zm";
                } else if (subUrl.contains("ccode=PH")) {
                    inputUrl = VisionApplication.PlayUrlInfos.playUrl_ph_vod_zm + subUrl + "&r=zm";
                } else if (subUrl.contains("ccode=CN")) {
                    inputUrl = VisionApplication.PlayUrlInfos.playUrl_cn_vod_zm + subUrl + "&r=zm";
                } else {
                    inputUrl = VisionApplication.PlayUrlInfos.playUrl_jp_vod_zm + subUrl + "&r=zm";
                }
                initializePlayer(inputUrl, false, 0L);

                String programName = getIntent().getStringExtra("title");

                if (programName != null && programName.length() > 0) {
                    programNameTxt.setText(programName);

                }
                PlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The channel number is zero-padded to three digits, so 7 becomes 007; the
                        // badge icon loads from the same local file as the popup icons, with a
                        // placeholder.
                        channelNumText.setText(String.format("%03d", channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber()));
                        Picasso.with(getApplicationContext())
                                .load(new File(getFilesDir() + File.separator + channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber() + "|" + Uri.parse(channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getIconUrl()).getLastPathSegment()))
                                .placeholder(R.drawable.ch_place_holder)
                                .resize(VisionApplication.CHANNEL_ICON_SIZE_WIDTH, VisionApplication.CHANNEL_ICON_SIZE_HEIGHT)
                                .centerInside().into(channelIconButton);
                    }
                });
            } else if (channelInfos != null && !channelInfos.isEmpty()) {
                Logger.d(getClass(), "VisionApplication.currentUserSelectResolution.ordinal() : " + VisionApplication.currentUserSelectResolution.ordinal());
                PlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        channelNumText.setText(String.format("%03d", channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber()));
                        Picasso.with(getApplicationContext())
                                .load(new File(getFilesDir() + File.separator + channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber() + "|" + Uri.parse(channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getIconUrl()).getLastPathSegment()))
                                .placeholder(R.drawable.ch_place_holder)
                                .resize(VisionApplication.CHANNEL_ICON_SIZE_WIDTH, VisionApplication.CHANNEL_ICON_SIZE_HEIGHT)
                                .centerInside().into(channelIconButton);
                        programNameTxt.setText("");
                    }
                });
                // The URL follows the selected resolution; if it is none of ZM, SD, HD or FHD, no
                // player is created.
                int lcp = VisionApplication.CURRENT_CHANNEL_POSITION;
                if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.ZM.ordinal()) {
                    initializePlayer(channelInfos.get(lcp).getUrlZm(), false, 0L);
                } else if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.SD.ordinal()) {
                    initializePlayer(channelInfos.get(lcp).getUrlSd(), false, 0L);
                } else if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.HD.ordinal()) {
                    initializePlayer(channelInfos.get(lcp).getUrlHd(), false, 0L);
                } else if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.FHD.ordinal()) {
                    initializePlayer(channelInfos.get(lcp).getUrlFhd(), false, 0L);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback starts on every resume, so coming back from settings or another screen restarts
        // the stream.
        startPlay();
        startProgressChecker();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(getClass(), "isVod : " + isVod);
        // A VOD left any way other than through the type button records its URL and position so
        // the next startPlay offers to resume. This must run before releasePlayer, which drops the
        // player.
        if (isVod && player != null && !userClickTypeButton) {
            ((VisionApplication) getApplication()).setExitPlayingVod(true);
            ((VisionApplication) getApplication()).setResumeTime(player.getCurrentPosition());
            ((VisionApplication) getApplication()).setResumeVodUrl(playingUrl);
        }

        releasePlayer();
        initToasts();

        stopProgressChecker();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing again does nothing once player is null, so the call here and in onPause can
        // both run.
        releasePlayer();
        initToasts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; a denial shows a toast and closes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPlay();
        } else {
            showToast(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts as true, so events taken by the branches below, and live fast-forward, rewind and
        // play/pause presses, are reported as consumed.
        boolean handled = true;

        int keyCode = event.getKeyCode();
        int action = event.getAction();

        Logger.d(getClass(), "dispatchKeyEvent : keyCode " + keyCode + " / action " + action);

        // While watching live, fast forward, rewind and play/pause presses are swallowed
        if (isVod || (keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || action != KeyEvent.ACTION_DOWN) {
            // Channel keys act on key down only.
            if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                if (action == KeyEvent.ACTION_DOWN) {
                    channelControl(keyCode);
                }
            } else if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)) {
                // Digits act on key up and are appended to the on-screen entry. The three-second
                // timer starts with the first digit and is not restarted, so all digits typed
                // within that time form one number: pressing 1 then 2 switches to channel 12 three
                // seconds after the 1.
                if (action == KeyEvent.ACTION_UP) {
                    channelInputText.setVisibility(View.VISIBLE);
                    channelInputText.requestFocus();

                    String channel = RemoteController.converToString(keyCode);
                    channel = channelInputText.getText().toString() + channel;
                    channelInputText.setText(channel);

                    if (channelKeyPadHandler == null) {
                        channelKeyPadHandler = new Handler();
                        channelKeyPadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelKeyPadHandler = null;
                                channelControl(channelInputText.getText().toString());
                                channelInputText.setVisibility(View.GONE);
                                channelInputText.setText("");
                            }
                        }, 3000);
                    }
                }
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
                // On position 0, the confirm key acts as channel up, on key up.
                if (action == KeyEvent.ACTION_UP) {
                    channelControl(KeyEvent.KEYCODE_PAGE_UP);
                }
            } else {

                // Other keys first bring up the controller, except on position 0, then go through
                // normal dispatch and, if still unhandled, through the player view's media key
                // handling.
                if (VisionApplication.CURRENT_CHANNEL_POSITION != 0) {
                    simpleExoPlayerView.showController();
                }

                handled = super.dispatchKeyEvent(event);

                if (handled || simpleExoPlayerView.dispatchMediaKeyEvent(event)) {
                    handled = true;

                } else {
                    handled = false;
                }
            }
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // While locked, the back key does nothing.
        if (!isLock) {
            // From VOD, back returns to the EPG screen instead of exiting.
            if (isVod) {
                isVod = false;
                Intent intent = new Intent(getApplicationContext(), EpgActivity_ver2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR"))
                    showToast("뒤로 버튼을 한번 더 누르면 종료합니다.");
                else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP"))
                    showToast("終了する場合は、もう一度 戻るボタンを押してください。");
                else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN"))
                    showToast("在按一次返回键 退出应用");
                else
                    showToast("Press the Back button again to exit.");

                // The first press arms a two-second window on a Timer thread that clears the flag;
                // a second press within it releases the player and ends the process with
                // System.exit(1). The toast appears on every press.
                if (!mPressFirstBackKey) {
                    mPressFirstBackKey = true;
                    TimerTask second = new TimerTask() {
                        @Override
                        public void run() {

                            timer.cancel();

                            timer = null;

                            mPressFirstBackKey = false;
                        }
                    };

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    timer = new Timer();
                    timer.schedule(second, 2 * 1000);
                } else {
                    releasePlayer();
                    System.exit(1);
                    super.onBackPressed();
                }
            }
        }

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
    }

    // PlaybackControlView.VisibilityListener
    @Override
    public void onVisibilityChange(int visibility) {

        // Any controller show or hide counts as activity and restarts the idle count toward the
        // 45-run prompt.
        maintainCheckCnt = 0;
        Logger.d(getClass(), "maintain check onVisibilityChange : " + visibility);

        // A hidden controller also hides the system bars and closes the popups; a shown controller
        // shows the bars and, on a live channel other than position 0, refreshes the program
        // metadata.
        if (visibility == View.GONE) {
            SystemUIUtil.hideDefaultControls(this);
            collapseAllPopup();
        } else if (visibility == View.VISIBLE) {
            SystemUIUtil.showDefaultControls(this);
            if (!isVod && VisionApplication.CURRENT_CHANNEL_POSITION != 0) {
                getMetaData();
            }
        }
    }


    /**
     * Channel up and down callbacks map to the same page-key handling as the remote.
     */
    @Override
    public void onChannelUp() {
        channelControl(KeyEvent.KEYCODE_PAGE_UP);
    }

    @Override
    public void onChannelDown() {
        channelControl(KeyEvent.KEYCODE_PAGE_DOWN);
    }


    /**
     * Dismisses every popup that has been created; their dismiss listeners restore the anchor
     * backgrounds.
     */
    private void collapseAllPopup() {
        if (languagePopupWindow != null)
            languagePopupWindow.dismiss();
        if (resolutionPopupWindow != null)
            resolutionPopupWindow.dismiss();
        if (resolutionVodPopupWindow != null)
            resolutionVodPopupWindow.dismiss();
        if (channelPopupWindow != null)
            channelPopupWindow.dismiss();
        if (allChannelPopupWindow != null)
            allChannelPopupWindow.dismiss();
    }

    /**
     * True when any popup exists and is showing; the click handlers use it so a second click
     * closes instead of opening.
     */
    private boolean isOpenedOneofPopup() {
        return ((languagePopupWindow != null && languagePopupWindow.isShowing()) ||
                (resolutionPopupWindow != null && resolutionPopupWindow.isShowing()) ||
                (resolutionVodPopupWindow != null && resolutionVodPopupWindow.isShowing()) ||
                (channelPopupWindow != null && channelPopupWindow.isShowing()) ||
                (allChannelPopupWindow != null && allChannelPopupWindow.isShowing()));
    }

    /**
     * Requests metadata for the current channel id and the resolution name. Result 1 sets the
     * program name and, when both notice fields are present, passes the notice flag and URL to
     * showChannelGuide; any other result clears the program name, and a JSON error is only
     * printed.
     */
    private void getMetaData() {
        new GetLiveMetaInfo(new AsyncResponse() {
            @Override
            public void processFinish(int resultCode, String message, String data) {

                if (resultCode == 1) {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.has("meta_info")) {
                            JSONObject meta_info = object.getJSONObject("meta_info");

                            if (meta_info.has("program_name")) {
                                programNameTxt.setText(meta_info.getString("program_name"));
                            }
                            // notice info
                            if (meta_info.has("has_notice") && meta_info.has("notice_url")) {
                                showChannelGuide(true, meta_info.getBoolean("has_notice"), meta_info.getString("notice_url"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    programNameTxt.setText("");

                }
            }
        }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelId(), VisionApplication.currentUserSelectResolution.name());
    }


    // Internal methods

    private void initializePlayer(String streamUrl, boolean continuePlay, long resumeTime) {
        // Creates a player only when none exists and prepares it only when playerNeedsSource is
        // set; on a player that is already prepared it only refreshes playingUrl, the guide
        // overlay and the notices. With continuePlay, it seeks to resumeTime inside the current
        // window before prepare.
        Logger.d(getClass(), "initializePlayer : url " + streamUrl + " / continuePlay " + continuePlay + " / resumeTime " + resumeTime);
        playingUrl = streamUrl;

        // When VisionApplication.hasZeroChannel is false, the guide overlay is refreshed on every
        // start; showChannelGuide hides it unless the position is 0.
        if (!VisionApplication.hasZeroChannel)
            showChannelGuide(true, false, null);

        showSpecialVodComment();
        // A stream URL containing "unavailable" still goes on to the player; it only adds a notice
        // toast.
        if (streamUrl.contains("unavailable"))
            hdToast.setToast("service is not available.", 15);

        Intent intent = getIntent();
        if (player == null) {
            boolean preferExtensionDecoders =
                    intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false);
            UUID drmSchemeUuid =
                    intent.hasExtra(DRM_SCHEME_UUID_EXTRA)
                            ? UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA)) : null;
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
                String[] keyRequestPropertiesArray =
                        intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                Map<String, String> keyRequestProperties;
                // Properties arrive as a flat name, value array: {a, 1, b, 2} gives a=1 and b=2. A
                // trailing unpaired entry is dropped, and fewer than two entries means no extra
                // headers.
                if (keyRequestPropertiesArray == null || keyRequestPropertiesArray.length < 2) {
                    keyRequestProperties = null;
                } else {
                    keyRequestProperties = new HashMap<>();
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i],keyRequestPropertiesArray[i + 1]);
                    }
                }
                try {
                    drmSessionManager =
                            buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    // The message depends on the SDK level and the exception reason; returning
                    // here leaves player null, so nothing plays.
                    showToast(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                            : e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                            ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
                    return;
                }
            }
            @SimpleExoPlayer.ExtensionRendererMode int extensionRendererMode;
            // Extension renderers are used only when the application allows them; the intent flag
            // then decides whether they come before the platform decoders.
            if (((VisionApplication) getApplication()).useExtensionRenderers()) {
                extensionRendererMode = preferExtensionDecoders ? SimpleExoPlayer.EXTENSION_RENDERER_MODE_PREFER
                                        : SimpleExoPlayer.EXTENSION_RENDERER_MODE_ON;
            } else {
                extensionRendererMode = SimpleExoPlayer.EXTENSION_RENDERER_MODE_OFF;
            }

            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);

            // Load control: an allocator with trimming on, the application's minimum and maximum
            // buffer durations, the library default before playback starts, and 5000 ms buffered
            // before playback resumes after a rebuffer.
            player = ExoPlayerFactory.newSimpleInstance(PlayerActivity.this, trackSelector,
                    new DefaultLoadControl(
                            new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
                            VisionApplication.MIN_BUFFER_TIME,
                            VisionApplication.MAX_BUFFER_TIME,
                            DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                            5000, null)
                    , drmSessionManager, extensionRendererMode);

            player.addListener(this);

            // The logger receives timeCheckListener, so auth errors it reports open the warning
            // dialog.
            eventLogger = new EventLogger(trackSelector, timeCheckListener);
            player.addListener(eventLogger);

            player.setVideoDebugListener(this);

            simpleExoPlayerView.setPlayer(player);
            player.setPlayWhenReady(shouldAutoPlay);
            // A null or empty URL creates the player without a source.
            if (streamUrl != null && !streamUrl.isEmpty()) {
                playerNeedsSource = true;
            }
        }
        if (playerNeedsSource) {
            MediaSource mediaSource = new HlsMediaSource(Uri.parse(httpManager.addTagToM3u8(streamUrl)), mediaDataSourceFactory,
                    mainHandler, eventLogger);
            // A saved window restores that window and position; continuePlay then seeks to
            // resumeTime in the current window, which overrides the restored position.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            if (continuePlay) {
                player.seekTo(resumeTime);
            }
            // Only for PH does prepare reset the position, and only when neither a resume window
            // nor a resume time was given. All other languages keep the position set by the seeks
            // above.
            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("PH")) {
                player.prepare(mediaSource, !haveResumePosition && !continuePlay, false);
            } else {
                player.prepare(mediaSource, false, false);
            }

            playerNeedsSource = false;
            updateButtonVisibilities();

            // A nonzero CURRENT_VOLUME means the user muted, so the new player starts silent; see
            // the volume button in onCreate.
            if (VisionApplication.CURRENT_VOLUME != 0) {
                player.setVolume(0f);
                volumeControlImg.setImageResource(R.drawable.mute_n);
            } else {
                player.setVolume(1f);
                volumeControlImg.setImageResource(R.drawable.volume_n);
            }
        }
    }

    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
                                                                           String licenseUrl, Map<String, String> keyRequestProperties) throws UnsupportedDrmException {
        // Below API 18 no session manager is built, and playback goes ahead without DRM.
        if (Util.SDK_INT < 18) {
            return null;
        }
        // License requests use an HTTP source without the bandwidth meter, so they do not affect
        // bitrate estimates.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(false), keyRequestProperties);
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback,
                null, mainHandler, eventLogger);
    }

    private void releasePlayer() {
        if (player != null) {
            // Play-when-ready and the position are read before release, because the reference is
            // dropped right after.
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;


        }
    }

    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // A window that is not seekable stores C.TIME_UNSET; a negative position is stored as 0.
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
        Logger.d(getClass(), "updateResumePosition : resumeWindow " + resumeWindow + " / resumePosition " + resumePosition);
    }

    private void clearResumePosition() {
        // INDEX_UNSET makes initializePlayer skip the resume seek.
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *                          DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((VisionApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Returns a new HttpDataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *                          DataSource factory.
     * @return A new HttpDataSource factory.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((VisionApplication) getApplication())
                .buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    // ExoPlayer.EventListener implementation

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.d(getClass(), "onLoadingChanged : " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // At the end of a stream the controller is shown. VOD then picks between the relay dialog
        // and leaving; live playback on position 0 loops by seeking to 0, and other live channels
        // stay ended.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            simpleExoPlayerView.showController();

            if (isVod) {
                // The entry before CURRENT_TIME_POSITION decides between the relay dialog and
                // leaving; the newest programme (position 0) has none, so it leaves.
                if (VisionApplication.CURRENT_TIME_POSITION > 0 && VisionApplication.programs.get(VisionApplication.CURRENT_TIME_POSITION - 1).getStatus() == 3) {
                    showRelayWatchDialog();
                } else
                    this.onBackPressed();
            } else {
                if (VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
                    player.seekTo(0);
                }
            }
        }
        updateButtonVisibilities();
    }

    @Override
    public void onPositionDiscontinuity() {
        Logger.d(getClass(), "onPositionDiscontinuity is called");

        if (playerNeedsSource) {
            // Keep the resume position current while the player waits for a new source.
            updateResumePosition();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Logger.d(getClass(), "onTimelineChanged : " + manifest.toString());
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Logger.d(getClass(), "onPlayerError : " + e.getStackTrace());
        String errorString = null;
        // Only renderer errors caused by decoder initialization get a specific message: failure to
        // query decoders, no secure decoder, no decoder for the MIME type, or a named decoder that
        // failed to start.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(
                                    R.string.error_instantiating_decoder, decoderInitializationException
                                            .decoderName);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        // Every error marks the source as needed. Behind-live-window and all other source errors
        // restart through startPlay, which also clears the resume point; other errors keep the
        // resume point and show the controller.
        playerNeedsSource = true;
        if (isBehindLiveWindow(e)||e.type == ExoPlaybackException.TYPE_SOURCE) {
            startPlay();
        } else {
            updateResumePosition();
            updateButtonVisibilities();
            simpleExoPlayerView.showController();

        }

        // A cause message containing "Input does not start" shows a no-media toast in the user's
        // language and releases the player.
        String mesg = e.getCause().getMessage();
        if (mesg != null && mesg.contains("Input does not start")) {
            String comment = "";
            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR"))
                comment = "영상정보가 없습니다.";
            else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP"))
                comment = "映像情報がありません。";
            else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN"))
                comment = "没有 播放清单";
            else
                comment = "There are no media sources.";
            showToast(comment);
            releasePlayer();

        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
    }

    private void updateButtonVisibilities() {
        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                Button button = new Button(this);
                int label;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = R.string.audio;
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        label = R.string.video;
                        break;
                    case C.TRACK_TYPE_TEXT:
                        label = R.string.text;
                        break;
                    default:
                        continue;
                }
                button.setText(label);
                button.setTag(i);
                button.setOnClickListener(this);
            }
        }
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    /**
     * Posts to the UI thread so it can be called from any thread; the latest toast is kept in
     * belowToast so initToasts can cancel it.
     */
    private void showToast(final String message) {
        PlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                belowToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                belowToast.show();

            }
        });
    }

    /**
     * Walks the whole cause chain of a source error looking for BehindLiveWindowException;
     * non-source errors return false at once.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private ImageView channelIconButton;

    /**
     * While guide pages remain (counter above 0), any channel key only steps to the next guide
     * image. After that, the first call only sets watchedGuide and restarts the current channel;
     * later calls move the position with wrap-around. Example with 5 channels: up from 4 goes to
     * 0, and down from 0 goes to 4.
     */
    private void channelControl(int keyCode) {
        if (guidesReadGuideCnt <= 0) {
            if (!watchedGuide) {
                watchedGuide = true;
            } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                VisionApplication.CURRENT_CHANNEL_POSITION++;
                if (VisionApplication.CURRENT_CHANNEL_POSITION > channelInfos.size() - 1)
                    VisionApplication.CURRENT_CHANNEL_POSITION = 0;
            } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                VisionApplication.CURRENT_CHANNEL_POSITION--;
                if (VisionApplication.CURRENT_CHANNEL_POSITION < 0)
                    VisionApplication.CURRENT_CHANNEL_POSITION = channelInfos.size() - 1;
            }
            startPlay();
            // Focus returns to the channel control so D-pad input carries on from there.
            channelContainer.requestFocus();

        } else {
            guidesReadGuideCnt--;
            showChannelGuide(true, false, null);
        }
    }

    /**
     * Direct number entry skips the guide sequence by setting watchedGuide; an unknown number
     * leaves the channel unchanged.
     */
    private void channelControl(String channelNumber) {
        int channel = findChannelAddress(channelNumber);
        if (channel != -1) {
            VisionApplication.CURRENT_CHANNEL_POSITION = channel;
            watchedGuide = true;
            startPlay();
            channelContainer.requestFocus();
        }
    }


    /**
     * Returns the list index of the first channel whose number equals the parsed input, or -1.
     * Leading zeros are accepted, so "007" parses to 7. The input must be digits only, since
     * Integer.parseInt throws otherwise.
     */
    private int findChannelAddress(String channelNumber) {
        int rev = -1;
        int number = Integer.parseInt(channelNumber);
        for (int i = 0; i < channelInfos.size(); i++) {
            if (channelInfos.get(i).getChannelNumber() == number) {
                rev = i;
                break;
            }
        }
        return rev;
    }


    /**
     * Sets the music stream index directly instead of stepping it, with flags 0 so no volume UI
     * appears.
     */
    private void volumeControl(int keyCode) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    1, 0);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    -1, 0);
        }
    }

    /**
     * Runs on the UI thread. The overlay shows a guide image on position 0 when there is more than
     * one channel, a notice image from noticePath when hasNotice is set, and is hidden otherwise.
     * Guide images load from local files named by the last path segment of their URLs; notices
     * load from the given path. On position 0 with show set and a single channel, the overlay is
     * left as it is.
     */
    private void showChannelGuide(final boolean show, final boolean hasNotice, final String noticePath
    ) {
        PlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView img = (ImageView) findViewById(R.id.channel_guide_imgview);
                // Clicks on the overlay step through guides exactly like the branch logic in
                // channelControl(int). Once the count reaches 0, a click moves to the next channel.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (guidesReadGuideCnt <= 0) {
                            channelControl(KeyEvent.KEYCODE_PAGE_UP);
                        } else {
                            guidesReadGuideCnt--;
                            showChannelGuide(true, false, null);
                        }

                    }
                });
                if (VisionApplication.CURRENT_CHANNEL_POSITION == 0 && show) {
                    if (channelInfos.size() > 1) {
                        img.setVisibility(View.VISIBLE);
                        if (guideUrls.size() > 0) {
                            File file = new File(getFilesDir() + File.separator + Uri.parse(guideUrls.get(guidesReadGuideCnt)).getLastPathSegment());
                            Picasso.with(getApplicationContext()).load(file).noPlaceholder().fit().into(img);

                        } else {
                            File file = new File(getFilesDir() + File.separator + Uri.parse(channelInfos.get(0).getGuideUrl()).getLastPathSegment());
                            Picasso.with(getApplicationContext()).load(file).noPlaceholder().fit().into(img);
                        }
                    }
                } else if (hasNotice) {
                    if (noticePath != null) {
                        img.setVisibility(View.VISIBLE);
                        Picasso.with(getApplicationContext()).load(noticePath).noPlaceholder().fit().into(img);
                    } else {
                        img.setBackgroundResource(0);
                        img.setVisibility(View.GONE);
                    }
                } else {
                    img.setBackgroundResource(0);
                    img.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Guide image URLs for position 0 and the index of the one shown; the index counts down to 0
     * as the user pages through.
     */
    protected ArrayList<String> guideUrls;
    protected int guidesReadGuideCnt = 0;

    /**
     * Set by the first channel step after the guides run out, or by direct number entry; until
     * then that step restarts the current channel instead of moving.
     */
    private boolean watchedGuide = false;


    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Logger.d(getClass(), "Input Resolution : " + format.width + "*" + format.height);
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Logger.d(getClass(), "onDroppedFrames : " + count + "*" + elapsedMs);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

        String url = playingUrl;
        if (url != null && url.length() > 0) {
            // Show the first host label of the stream server for five seconds
            String[] sub = url.split("\\//")[1].split("\\.");
            whichServerText.setVisibility(View.VISIBLE);
            whichServerText.setText(sub[0]);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    whichServerText.setText("");
                    whichServerText.setVisibility(View.GONE);
                }
            }, 5000);

        }
        // Metadata is fetched at the first frame only if the controller is already visible on a
        // live channel; on position 0 the controller is hidden.
        if (VisionApplication.CURRENT_CHANNEL_POSITION != 0 && !isVod && simpleExoPlayerView.getController().isShown()) {
            getMetaData();
        }
        if (VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
            simpleExoPlayerView.getController().hide();
        }
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Logger.d(getClass(), "onVideoDisabled : " + counters.toString());
    }

    @Override
    protected void onDestroy() {
        // Stops the keep-alive loop; a call already under way does not reschedule once the
        // activity is finishing.
        maintainAuthHandler.removeCallbacks(maintainAuth);
        super.onDestroy();

    }

    /**
     * Non-cancelable one-button dialog in the user's language; confirming closes the activity. It
     * is opened at most once through timeCheckListener.
     */
    protected void showAuthWarningDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
        Button noBtn = (Button) dialog.findViewById(R.id.no_text);

        noBtn.setVisibility(View.GONE);

        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("인증 실패.");
            yesBtn.setText("확인");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("認証に失敗し");
            yesBtn.setText("確認");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("认证失败。");
            yesBtn.setText("确认");
        } else {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("Authentication failed.");
            yesBtn.setText("Confirm");
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PlayerActivity.this.finish();
            }
        });

        dialog.show();
    }


    /**
     * Offers to resume the VOD recorded by onPause. Yes clears the saved state and plays the saved
     * URL with continuePlay, seeking to the saved time; No clears it too and calls startPlay,
     * which now plays normally because the flag is off.
     */
    protected void showResumeVodDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
        Button noBtn = (Button) dialog.findViewById(R.id.no_text);

        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("연속보기 재생하시겠습니까？");
            yesBtn.setText("예");
            noBtn.setText("아니요");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("続きから再生しますか？");
            yesBtn.setText("はい");
            noBtn.setText("いいえ");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("需要连续播放吗？");
            yesBtn.setText("是");
            noBtn.setText("否");
        } else {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("Do you want to play continuously?");
            yesBtn.setText("Yes");
            noBtn.setText("No");
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                isVod = true;
                changeViewByVod(isVod);

                // The saved values are read before they are cleared, so a resume applies only
                // once.
                long resumeTime = ((VisionApplication) getApplication()).getResumeTime();
                String resumeVodUrl = ((VisionApplication) getApplication()).getResumeVodUrl();
                ((VisionApplication) getApplication()).setExitPlayingVod(false);
                ((VisionApplication) getApplication()).setResumeTime(0);
                ((VisionApplication) getApplication()).setResumeVodUrl("");
                initializePlayer(resumeVodUrl, true, resumeTime);
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                isVod = false;

                ((VisionApplication) getApplication()).setExitPlayingVod(false);
                ((VisionApplication) getApplication()).setResumeTime(0);
                ((VisionApplication) getApplication()).setResumeVodUrl("");
                startPlay();
            }
        });

        dialog.show();
    }


    /**
     * Arms a 30-second timer that finishes the activity unless the keep-watching button sets
     * finishHandler to null first; the other button finishes at once. The back key cannot dismiss
     * the dialog.
     */
    protected void showCheckWatchDialog() {
        finishHandler = new Handler();
        finishHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null handler field means the user chose to keep watching.
                if (finishHandler != null)
                    finish();
            }
        }, 30000);

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
        Button noBtn = (Button) dialog.findViewById(R.id.no_text);

        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("일정시간(3시간) 조작이 없기때문에 자동적으로 종료하게 됩니다.");
            yesBtn.setText("계속 시청하기");
            noBtn.setText("종료");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("一定時間（3時間）操作が行われない為、自動的に終了させて頂きます。");
            yesBtn.setText("視聴を続ける。");
            noBtn.setText("終了");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("由于 太长时间 没有 任何操作 自动 退出应用");
            yesBtn.setText("继续观看");
            noBtn.setText("结束");
        } else {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("Because there is no operation for a certain period of time (3 hours), it is automatically terminated.");
            yesBtn.setText("Keep watching");
            noBtn.setText("Terminate");
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                finishHandler = null;
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                PlayerActivity.this.finish();
            }
        });

        dialog.show();

    }

    /**
     * Clears pending toasts, then, for Japanese users on channel number 99 in live mode, shows a
     * fixed Japanese notice through hdToast.
     */
    private void showSpecialVodComment() {
        initToasts();
        hdToast.cancel();
        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")
                && channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber() == 99
                && !isVod) {
            hdToast.setToast("WILLチャンネルは「VODコンテンツのみ」視聴できます。お手数ですがVOD/WILLチャンネルをご選択の上お楽しみ下さい。", 20);
        }
    }

    /**
     * belowToast is still null before the first showToast, hence the check.
     */
    private void initToasts() {
        if (belowToast != null)
            belowToast.cancel();
        hdToast.cancel();
    }

    /**
     * Asks whether to play the programme before CURRENT_TIME_POSITION. Yes builds its VOD URL,
     * relaunches this activity with isVod, streamUrl and title extras and moves
     * CURRENT_TIME_POSITION back by one, so the next end checks the entry before it;
     * userClickTypeButton keeps onPause from saving a resume point. No behaves like the back key.
     */
    protected void showRelayWatchDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
        Button noBtn = (Button) dialog.findViewById(R.id.no_text);

        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("연속보기 재생하시겠습니까？");
            yesBtn.setText("예");
            noBtn.setText("아니요");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("続きから再生しますか？");
            yesBtn.setText("はい");
            noBtn.setText("いいえ");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("需要连续播放吗？");
            yesBtn.setText("是");
            noBtn.setText("否");
        } else {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("Do you want to play continuously?");
            yesBtn.setText("Yes");
            noBtn.setText("No");
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                userClickTypeButton = true;

                String url = MakePlaybackUrl.getVod_Ver3(((VisionApplication) getApplication()).getUserLanguage(), VisionApplication.programs.get(VisionApplication.CURRENT_TIME_POSITION - 1).getSeq());
                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                intent.putExtra("isVod", true);
                intent.putExtra("streamUrl", httpManager.addTagToM3u8(url));
                intent.putExtra("title", VisionApplication.programs.get(VisionApplication.CURRENT_TIME_POSITION - 1).getTitle());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(ACTION_VIEW);
                startActivity(intent);
                // Lowered after the intent is built, which used the entry at the old position
                // minus one.
                VisionApplication.CURRENT_TIME_POSITION--;
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onBackPressed();
            }
        });

        dialog.show();
    }

    /**
     * Resets both positions so the first tick cannot seek, creates the handler if it is missing
     * and runs the first check at once; each run then reschedules itself.
     */
    private void startProgressChecker() {
        beforeCurrentPosition = 0;
        currentPosition = 0;
        if (repeaterHandler == null) repeaterHandler = new Handler();
        progressChecker.run();
    }

    /**
     * Removes the pending tick and drops the handler; startProgressChecker must run again before
     * the checker restarts.
     */
    private void stopProgressChecker() {
        repeaterHandler.removeCallbacks(progressChecker);
        repeaterHandler = null;
    }
}
