/*
 * Plays live HLS channels with ExoPlayer from the channel list held in VisionApplication, with
 * VisionApplication.CURRENT_CHANNEL_POSITION as the shared index of the playing channel. Every
 * channel change, from popup icons, page keys, typed digits or resume, goes through startPlay,
 * which releases the player and has initializePlayer build a new one for that channel's stream
 * URL. onResume starts playback and the one-second progress checker, and onPause and onStop
 * release the player again. A Handler reposts an authentication check every four minutes while it
 * succeeds, and after enough checks with no controller activity it asks the user whether to keep
 * watching. Page and Enter keys are counted down against the guide URL count before they start
 * changing channels.
 */
package com.calronix.wtv;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.calronix.wtv.net.HttpManager;
import com.calronix.wtv.net.LiveChannelsChbKorea;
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

/**
 * Receives player state, errors and video renderer events as the listener of each player it
 * builds, and receives controller visibility changes from simpleExoPlayerView.
 */
public class BangladeshPlayerActivity extends AppCompatActivity implements OnClickListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, VideoRendererEventListener {

    /**
     * Intent extra keys read by initializePlayer when it builds a player: a DRM scheme UUID, its
     * license URL, key request properties as a flat key/value array, and whether extension
     * decoders are preferred.
     */
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String EXTENSION_EXTRA = "extension";

    public static final String ACTION_VIEW_LIST =
            "com.google.android.exoplayer.demo.action.VIEW_LIST";
    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";

    private SimpleExoPlayer player;

    private DefaultTrackSelector trackSelector;
    /**
     * Rebuilt with each player and set to null in releasePlayer.
     */
    private TrackSelectionHelper trackSelectionHelper;
    /**
     * One meter is shared by the media data source factory and the adaptive video track selection,
     * so track choice follows the throughput measured on real segment loads.
     */
    private final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    // Activity lifecycle
    private boolean shouldAutoPlay;

    private TextView whichServerText;

    /**
     * Receives player, HLS source and DRM events, and reports auth errors through
     * timeCheckListener. It is rebuilt with each player.
     */
    private EventLogger eventLogger;

    /**
     * Installed as the process-wide default in onCreate so stream requests keep cookies;
     * ACCEPT_ORIGINAL_SERVER only accepts cookies from the server that set them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private Handler mainHandler;

    /**
     * Window index and position captured by updateResumePosition. C.INDEX_UNSET means there is
     * nothing to resume, and startPlay always clears it.
     */
    private int resumeWindow;
    private long resumePosition;

    private DataSource.Factory mediaDataSourceFactory;

    /**
     * popup window
     */
    private PopupWindow channelPopupWindow;
    private ArrayList<ChannelInfo> channelInfos;

    private SimpleExoPlayerView simpleExoPlayerView;
    private LinearLayout controllerContainer;

    /**
     * custom view
     */
    private TextView channelNumText;
    private LinearLayout channelContainer;
    private ImageView channelIconButton;
    private ImageView volumeControlImg;
    private TextView programNameTxt;
    private TextView langText;
    private ImageView resolutionSelectBtn;

    private HdToast hdToast;

    private TextView channelInputText;
    private Toast belowToast;
    /**
     * Non-null only while the three-second window for typed channel digits is open.
     */
    private Handler channelKeyPadHandler = null;
    private boolean userClickTypeButton = false;

    /**
     * True for two seconds after a first back press; a second press in that window exits.
     */
    private boolean mPressFirstBackKey;
    private Timer timer;

    private Handler maintainAuthHandler = new Handler();
    /**
     * 240 * 1000 = 240000 ms, so one authentication check every four minutes.
     */
    private int maintainTime = 240 * 1000;
    /**
     * Counts auth checks since the last controller show or hide; 45 checks trigger the
     * keep-watching dialog.
     */
    private int maintainCheckCnt = 0;
    /**
     * Stays null if HttpManager.getManager throws.
     */
    private HttpManager httpManager = null;
    /**
     * True while the lock button has disabled the controller; back presses are ignored then.
     */
    private boolean isLock = false;

    private boolean isShowSystemUI = false;

    /**
     * Created by startProgressChecker and dropped by stopProgressChecker; the progress checker
     * reposts itself through it.
     */
    private Handler repeaterHandler = null;
    /**
     * Positions from the previous and the latest progress check, in milliseconds, compared to find
     * stalled playback.
     */
    private long beforeCurrentPosition = 0;
    private long currentPosition = 0;

    /**
     * Set once the guide countdown reaches zero or a channel number is typed; after that, page
     * keys change channels.
     */
    private boolean watchedGuide = false;
    protected ArrayList<String> guideUrls;
    /**
     * Number of page or Enter presses still taken by the guide before channels change, counted
     * down in channelControl.
     */
    protected int guidesReadGuideCnt;

    /**
     * Each run increments the counter and starts an async auth request. Runs are chained by the
     * response callback, not by this method, so only one check is pending at a time.
     */
    Runnable maintainAuth = new Runnable(){
        public void run() {
            maintainCheckCnt++;
            Logger.d(getClass(), "maintain check count : " + maintainCheckCnt);
            new SetMaintainAuth(new AsyncResponse() {
                @Override
                public void processFinish(int result, String desc, String out) {
                    // The check re-posts itself only on result 1, while the activity is not
                    // finishing. Any other result shows the description, and no further checks
                    // run for the life of this activity.
                    if(result != 1){
                        hdToast.setToast(desc, 15.0F);
                    }else if(!isFinishing()){
                        maintainAuthHandler.postDelayed(maintainAuth, maintainTime);
                    }
                }
            }, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

            // With a 240 s interval, 45 checks are 45 * 240 = 10800 s, that is three hours without
            // the controller being shown or hidden.
            if(maintainCheckCnt == 45){
                maintainCheckCnt = 0;
                if(VisionApplication.AUTO_FINISH) {
                    showCheckWatchDialog();
                }
            }
        }
    };

    /**
     * The flag lives in this listener, which the activity keeps for its whole life, so at most one
     * auth warning dialog appears per activity even though each new EventLogger gets the same
     * listener.
     */
    CheckListener timeCheckListener = new CheckListener() {

        boolean hasAuthError = false;
        @Override
        public void loadedTime(long takenTime) { }

        @Override
        public void gotAuthError() {
            if (!hasAuthError) {
                hasAuthError = true;
                showAuthWarningDialog();
            }
        }
    };

    /**
     * Armed by showCheckWatchDialog. The delayed finish only runs while it is non-null, so setting
     * it to null cancels the auto-exit.
     */
    protected Handler finishHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldAutoPlay = true;
        clearResumePosition();
        // Built once per activity and reused by every HlsMediaSource that initializePlayer
        // creates.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // The comparison avoids replacing the default when the same manager is already installed,
        // for example by an earlier instance of this activity.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        setContentView(R.layout.activity_bangla_player);
        View rootView = findViewById(R.id.root);
        rootView.setOnClickListener(this);

        channelNumText = (TextView) findViewById(R.id.willfon_channel_txt);

        channelIconButton = (ImageView) findViewById(R.id.willfon_channel_icon_imgbtn);
        programNameTxt = (TextView) findViewById(R.id.willfon_channel_program_name_txt);
        programNameTxt.setSelected(true);

        resolutionSelectBtn = (ImageView) findViewById(R.id.resolution_select_btn);
        resolutionSelectBtn.setImageResource(R.drawable.icon_360p_n);

        channelInputText = (TextView) findViewById(R.id.input_channel_textview);

        whichServerText = (TextView) findViewById(R.id.which_server_txt);
        whichServerText.setText("");
        controllerContainer = (LinearLayout) findViewById(R.id.controller_container);

        langText = (TextView) findViewById(R.id.user_language_select_textview);
        langText.setText("BGD");

        channelContainer = (LinearLayout) findViewById(R.id.custom_control_channel);
        channelContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the channel popup: a second tap on the channel area dismisses it.
                if (isOpenedOneofPopup()) {
                    collapseAllPopup();
                } else {
                    channelPopupWindow = displayChannelPopupWindow(v);
                    channelPopupWindow.setFocusable(true);
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                        SystemUIUtil.showDefaultControls(BangladeshPlayerActivity.this);
                    }
                    else {
                        channelPopupWindow.update();
                    }

                    // The popup turns the anchor transparent while open; this restores the focus
                    // background once it closes.
                    channelPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            channelContainer.setBackgroundResource(R.drawable.focus_bg);
                        }
                    });

                    if(channelPopupWindow.getContentView() instanceof HorizontalScrollView) {
                        final HorizontalScrollView container = (HorizontalScrollView)channelPopupWindow.getContentView();
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                // Icons are assumed equally wide, so the row width divided by the
                                // channel count gives one icon's width. For example a 1200 px row
                                // with 12 channels gives 100 px, and position 5 scrolls to 100 * 4
                                // = 400. channelInfos must be non-empty here, or the division
                                // throws.
                                int unit = container.getChildAt(0).getWidth() / channelInfos.size();
                                int moveX =  unit * (VisionApplication.CURRENT_CHANNEL_POSITION-1);
                                container.smoothScrollTo(moveX, 0);
                            }
                        });
                    }
                }
            }
        });


        resolutionSelectBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between fitting the whole frame and fixed-width scaling, and swaps the
                // button icon to match.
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
        volumeControlImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // CURRENT_VOLUME holds the volume from before this toggle, so a non-zero value
                // means the player is now muted. initializePlayer reads it the same way to carry
                // mute across channels: with volume 1, a tap stores 1 and mutes, and the next
                // channel also starts muted because CURRENT_VOLUME is still 1.
                VisionApplication.CURRENT_VOLUME = player.getVolume();
                if (VisionApplication.CURRENT_VOLUME != 0) {
                    player.setVolume(0);
                    volumeControlImg.setImageResource(R.drawable.mute_n);
                } else {
                    player.setVolume(1);
                    volumeControlImg.setImageResource(R.drawable.volume_n);
                }
            }
        });


        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        simpleExoPlayerView.setControllerVisibilityListener(this);
        // Controller hides after 5000 ms without interaction.
        simpleExoPlayerView.getController().setShowTimeoutMs(5000);

        // The first check runs one interval after creation; later ones are chained from the
        // check's response.
        maintainAuthHandler.postDelayed(maintainAuth, maintainTime);

        try {
            httpManager = HttpManager.getManager(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        SeekBar sb = (SeekBar) findViewById(R.id.exo_progress);

        // The progress bar ignores touches, so the user cannot seek.
        sb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        hdToast = new HdToast(this);
        channelInfos = VisionApplication.channelInfos;

        // The guide URLs come from the last channel in the list. channelInfos must be non-empty
        // here, or get(size - 1) throws. An empty URL list gives a count of -1, which
        // channelControl treats like 0.
        guideUrls = channelInfos.get(channelInfos.size()-1).getGuideUrls();
        guidesReadGuideCnt = guideUrls.size()-1;
        // Replaces the 360p icon set above; the click listener swaps between the expansion and
        // collapse icons from here on.
        resolutionSelectBtn.setImageResource(R.drawable.expansion);

        updateWideviewButton();

        // Reads the same shared list again; if another component replaced it, this picks up the
        // newer list.
        channelInfos = VisionApplication.channelInfos;

        ImageView unlockImgbtn = (ImageView) findViewById(R.id.unlock_imgbtn);
        unlockImgbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlock turns the controller back on, swaps the lock and unlock buttons, and
                // shows the controller at once.
                if(!simpleExoPlayerView.getUseController()) {
                    simpleExoPlayerView.setUseController(true);
                    ImageView lockImgbtn = (ImageView) findViewById(R.id.lock_imgbtn);
                    lockImgbtn.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    isLock = false;
                    simpleExoPlayerView.showController();
                }
            }
        });

        ImageView lockImgbtn = (ImageView) findViewById(R.id.lock_imgbtn);
        lockImgbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lock disables the controller entirely, so taps no longer show it, and isLock
                // makes back presses do nothing.
                if(simpleExoPlayerView.getUseController()) {
                    simpleExoPlayerView.setUseController(false);
                    ImageView unlockImgbtn = (ImageView) findViewById(R.id.unlock_imgbtn);
                    unlockImgbtn.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    isLock = true;
                }
            }
        });

        ImageView settingImgbtn = (ImageView) findViewById(R.id.setting_imgbtn);
        settingImgbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BangladeshPlayerActivity.this, WtvSettingActivity.class));
            }
        });

        FrameLayout flayout = (FrameLayout) findViewById(R.id.exo_centerContentWrapper);
        // A tap in the center area hides the controller instead of toggling it.
        flayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleExoPlayerView.hideController();
            }
        });

        View decorView = getWindow().getDecorView();

        // Starts from the current decor flags; the listener below updates the value only when the
        // fullscreen flag changes state.
        if(decorView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
            isShowSystemUI = true;
        }else{
            isShowSystemUI = false;
        }

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    isShowSystemUI = true;
                } else {
                    isShowSystemUI = false;
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Any controller show or hide counts as user activity and restarts the 45-check countdown
        // to the keep-watching dialog.
        maintainCheckCnt = 0;
        // The default system controls follow the player controller: hidden with it, and shown with
        // it. Hiding also closes the channel popup.
        if (visibility == View.GONE) {
            SystemUIUtil.hideDefaultControls(this);
            collapseAllPopup();
        } else if (visibility == View.VISIBLE) {
            SystemUIUtil.showDefaultControls(this);
        }
    }

    @Override
    public void onChannelUp() {
        channelControl(KeyEvent.KEYCODE_PAGE_UP);
    }

    @Override
    public void onChannelDown() {
        channelControl(KeyEvent.KEYCODE_PAGE_DOWN);
    }

    /**
     * Safe to call when no popup has been created yet.
     */
    private void collapseAllPopup() {
        if (channelPopupWindow != null) {
            channelPopupWindow.dismiss();
        }
    }

    private boolean isOpenedOneofPopup() {
        return channelPopupWindow != null && channelPopupWindow.isShowing();
    }

    private void updateWideviewButton() {
        if (DisplayUtils.isSupportWideScreen(this)) {
            resolutionSelectBtn.setVisibility(View.VISIBLE);
        } else {
            resolutionSelectBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a horizontal strip with one focusable icon per channel. Icons load from the app's
     * files directory under the name "<channelNumber>|<last path segment of the icon URL>", the
     * same name startPlay uses. Tapping an icon selects that index and restarts playback.
     * CURRENT_CHANNEL_POSITION must be a valid index, since the current channel's icon takes
     * focus.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PopupWindow displayChannelPopupWindow(final View anchorView) {
        final PopupWindow popup = new PopupWindow(this);

        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        final HorizontalScrollView scrollView = new HorizontalScrollView(this);
        scrollView.setLayoutParams(containerParam);
        scrollView.setBackgroundResource(android.R.color.transparent);

        LinearLayout chContainer = new LinearLayout(this);
        chContainer.setGravity(Gravity.CENTER_VERTICAL);

        chContainer.setLayoutParams(containerParam);
        chContainer.setBackgroundResource(R.color.mainBack);

        int chSize = channelInfos.size();


        final ImageView[] channels = new ImageView[chSize];

        for (int i = 0; i < chSize; i++) {
            channels[i] = new ImageView(this);
            channels[i].setLayoutParams(childParam);
            channels[i].setAdjustViewBounds(true);
            Picasso.with(getApplicationContext())
                    .load(new File(getFilesDir()+File.separator+channelInfos.get(i).getChannelNumber()+"|"+ Uri.parse(channelInfos.get(i).getIconUrl()).getLastPathSegment()))
                    .noPlaceholder().into(channels[i]);

            channels[i].setFocusable(true);
            channels[i].setBackgroundResource(R.drawable.focus_bg);

            final int finalI = i;
            channels[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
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

        // Same height as the controller bar, shown at the bottom-start of the screen and offset by
        // the anchor's height.
        popup.setHeight(controllerContainer.getHeight());
        popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.START, 0, anchorView.getHeight());

        channels[VisionApplication.CURRENT_CHANNEL_POSITION].requestFocus();

        // Stays transparent until the dismiss listener set in onCreate restores the focus
        // background.
        anchorView.setBackgroundColor(Color.TRANSPARENT);

        return popup;
    }

    /**
     * The request key is the country number followed by the phone number, with no separator.
     */
    private void getLiveChannelInfos(){
        VisionApplication app = (VisionApplication) getApplication();
        getBanglaChannelInfos(app.getCountryNo() + app.getPhoneNumber());
    }

    /**
     * Fetches the channel list. On HTTP 200 with at least one channel, the list replaces both the
     * shared and the local copy, and channel resources are downloaded before startPlay. A failed
     * download shows a toast and finishes. Other status codes, an empty list or a JSON error leave
     * the current list and playback as they are.
     */
    private void getBanglaChannelInfos(String phoneNumber) {
        new LiveChannelsChbKorea(new AsyncResponse() {
            @Override
            public void processFinish(int result, String desc, final String out) {
                if (result == 200) {
                    try {
                        JsonManager.getManager();
                        final ArrayList<ChannelInfo> infos = JsonManager.parseBanglaChannelInfos(out);
                        if(infos.size() > 0) {
                            VisionApplication.channelInfos = infos;
                            BangladeshPlayerActivity.this.channelInfos = infos;
                            AsyncResponse asyncResponse = new AsyncResponse() {

                                @Override
                                public void processFinish(int result, String desc, final String out) {
                                    if (result == 1) {
                                        BangladeshPlayerActivity.this.startPlay();
                                    } else {
                                        hdToast.setToast("Fail to resource download.");
                                        finish();
                                    }
                                }
                            };
                            new DownloadBinaryToInternal(asyncResponse, BangladeshPlayerActivity.this).execute(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this).execute(phoneNumber);
    }

    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        shouldAutoPlay = true;
        clearResumePosition();
        setIntent(intent);
    }

    /**
     * Always rebuilds the player. releasePlayer stores the old position, but clearResumePosition
     * wipes it right away, so the new stream starts without a seek. Nothing plays when the list is
     * null or empty.
     */
    private void startPlay() {
        releasePlayer();
        shouldAutoPlay = true;
        clearResumePosition();
        userClickTypeButton = false;
        if (channelInfos != null && channelInfos.isEmpty() == false) {
            Logger.d(getClass(), "VisionApplication.currentUserSelectResolution.ordinal() : " + VisionApplication.currentUserSelectResolution.ordinal());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Three-digit zero padding, so channel 7 shows "007".
                    channelNumText.setText(String.format("%03d", channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber()));
                    Picasso.with(getApplicationContext())
                            .load(new File(getFilesDir()+File.separator+channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber()+"|"+ Uri.parse(channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getIconUrl()).getLastPathSegment()))
                            .placeholder(R.drawable.ch_place_holder).into(channelIconButton);
                    programNameTxt.setText("");
                }
            });
            // Plays the stream stored under getUrlZm for the selected channel; the boolean and 0
            // skip the explicit seek in initializePlayer.
            initializePlayer(channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getUrlZm(), false, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startPlay();
        startProgressChecker();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
        initToasts();
        stopProgressChecker();
    }


    @Override
    public void onStop() {
        // releasePlayer does nothing if onPause already released the player.
        super.onStop();
        releasePlayer();
        initToasts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is treated as a denial: the activity shows a toast and finishes.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPlay();
        } else {
            showToast(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if ((keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                && action == KeyEvent.ACTION_DOWN) {
            // Media keys are consumed on press without any action.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (action == KeyEvent.ACTION_DOWN) {
                channelControl(keyCode);
            }
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digits are taken on key up and appended to the on-screen text. Only the first digit
            // starts the three-second timer, so later digits extend the number without extending
            // the window. For example, pressing 1 then 2 within three seconds looks up channel
            // number 12.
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
        } else if ((keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
            if (action == KeyEvent.ACTION_UP) {
                channelControl(KeyEvent.KEYCODE_PAGE_UP);
            }
        } else {
            // Other keys show the controller, except on the channel at index 0.
            if (VisionApplication.CURRENT_CHANNEL_POSITION != 0) {
                simpleExoPlayerView.showController();
            }
            return super.dispatchKeyEvent(event)
                    || simpleExoPlayerView.dispatchMediaKeyEvent(event);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While locked, back presses are swallowed completely.
        if (!isLock) {
            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
                showToast("\ub4a4\ub85c \ubc84\ud2bc\uc744 \ud55c\ubc88 \ub354 \ub204\ub974\uba74 \uc885\ub8cc\ud569\ub2c8\ub2e4.");
            } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
                showToast("\u7d42\u4e86\u3059\u308b\u5834\u5408\u306f\u3001\u3082\u3046\u4e00\u5ea6 \u623b\u308b\u30dc\u30bf\u30f3\u3092\u62bc\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
            } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
                showToast("\u5728\u6309\u4e00\u6b21\u8fd4\u56de\u952e \u9000\u51fa\u5e94\u7528");
            } else {
                showToast("Press the Back button again to exit.");
            }
            if (!mPressFirstBackKey) {
                mPressFirstBackKey = true;
                // Reset the first back press after two seconds.
                TimerTask second = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        timer = null;
                        mPressFirstBackKey = false;
                    }
                };
                // Only one pending reset may exist, so any earlier timer is cancelled before
                // scheduling a new one.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(second, 2000);
            } else {
                // The second press within two seconds releases the player and ends the whole
                // process, so super.onBackPressed does not get a chance to run.
                releasePlayer();
                System.exit(1);
                super.onBackPressed();
            }
        }
    }

    /**
     * Builds a player only when none exists. It then prepares a new HLS source whenever
     * playerNeedsSource is set, which is the case for a fresh player with a non-empty URL or after
     * onPlayerError. A URL containing "unavailable" only shows a toast; playback is still
     * attempted.
     */
    private void initializePlayer(String streamUrl, boolean continuePlay, long resumeTime) {
        Logger.d(getClass(), "initializePlayer : url " + streamUrl + " / continuePlay " + continuePlay + " / resumeTime " + resumeTime);
        playingUrl = streamUrl;

        if(streamUrl.contains("unavailable")){
            hdToast.setToast("service is not available.", 15.0F);
        }

        Intent intent = getIntent();

        if (player == null) {
            boolean preferExtensionDecoders = intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false);
            UUID drmSchemeUuid = intent.hasExtra(DRM_SCHEME_UUID_EXTRA)
                    ? UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA)) : null;
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                Map<String, String> keyRequestProperties;
                if (keyRequestPropertiesArray != null && keyRequestPropertiesArray.length >= 2) {
                    keyRequestProperties = new HashMap<>();
                    // Pairs up the flat array; for example ["a","1","b","2"] gives {a=1, b=2}.
                    // With an odd length the loop bound stops before the last element, which is
                    // ignored.
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i],
                                keyRequestPropertiesArray[i + 1]);
                    }
                } else {
                    keyRequestProperties = null;
                }
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl,
                            keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    // Below API 18 any DRM failure reports "not supported"; otherwise the reason
                    // picks between an unsupported scheme and an unknown error. No player is built
                    // in either case.
                    int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                            : (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                            ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
                    showToast(errorStringId);
                    return;
                }
            }
            // Off when the application does not use extension renderers; otherwise PREFER or ON,
            // depending on the intent extra.
            @SimpleExoPlayer.ExtensionRendererMode int extensionRendererMode =
                    ((VisionApplication) getApplication()).useExtensionRenderers()
                            ? (preferExtensionDecoders ? SimpleExoPlayer.EXTENSION_RENDERER_MODE_PREFER
                            : SimpleExoPlayer.EXTENSION_RENDERER_MODE_ON)
                            : SimpleExoPlayer.EXTENSION_RENDERER_MODE_OFF;
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);

            // Buffering limits come from VisionApplication. Playback starts after the library's
            // default buffer, and after a rebuffer it needs 5000 ms of media.
            player = ExoPlayerFactory.newSimpleInstance(this,
                    trackSelector,
                    new DefaultLoadControl(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
                            VisionApplication.MIN_BUFFER_TIME, VisionApplication.MAX_BUFFER_TIME, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,5000 , null),
                    drmSessionManager, extensionRendererMode);
            
            player.addListener(this);

            eventLogger = new EventLogger(trackSelector, timeCheckListener);
            player.addListener(eventLogger);
            player.setVideoDebugListener(this);

            simpleExoPlayerView.setPlayer(player);
            player.setPlayWhenReady(shouldAutoPlay);

            // A null or empty URL still creates the player, but no source is prepared.
            if(streamUrl != null && !streamUrl.isEmpty()) {
                playerNeedsSource = true;
            }
        }

        if (playerNeedsSource) {
            MediaSource mediaSource = new HlsMediaSource(Uri.parse(streamUrl), mediaDataSourceFactory, mainHandler, eventLogger);

            // Seeks only when a resume window was saved, which startPlay and onNewIntent prevent
            // by clearing it first.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }

            if(continuePlay){
                player.seekTo(resumeTime);
            }

            // The second argument to prepare resets the position. For the "PH" language it resets
            // only when there is no resume position; for all others it never resets, so any seek
            // above applies.
            if(((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("PH")) {
                player.prepare(mediaSource, !haveResumePosition, false);
            }else{
                player.prepare(mediaSource, false, false);
            }
            playerNeedsSource = false;
            updateButtonVisibilities();

            // Uses the same convention as the volume button: a non-zero CURRENT_VOLUME means
            // muted.
            if(VisionApplication.CURRENT_VOLUME != 0){
                player.setVolume(0);
                volumeControlImg.setImageResource(R.drawable.mute_n);
            }else{
                player.setVolume(1);
                volumeControlImg.setImageResource(R.drawable.volume_n);
            }

        }
    }

    /**
     * Returns null below API 18, in which case the player is built without DRM. License requests
     * use an HTTP factory without the bandwidth meter, so they do not affect throughput estimates.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
            String licenseUrl, Map<String, String> keyRequestProperties) throws UnsupportedDrmException {
        if (Util.SDK_INT < 18) {
            return null;
        }
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(false), keyRequestProperties);

        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback,
                null, mainHandler, eventLogger);
    }

    /**
     * Safe to call repeatedly: with no player it does nothing. Play-when-ready and the position
     * are saved before release, because the player cannot be read after release.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
    }

    /**
     * Live windows that cannot be seeked store C.TIME_UNSET. Negative positions are raised to 0.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;

        Logger.d(getClass(), "updateResumePosition : resumeWindow " + resumeWindow + " / resumePosition " + resumePosition);
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * The application builds the factory; passing the meter lets each load report throughput to
     * it.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((VisionApplication) getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((VisionApplication) getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Set when a new player has a URL to load or after a player error; cleared once prepare has
     * been called.
     */
    private boolean playerNeedsSource;

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.d(getClass(), "onLoadingChanged : " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // When a stream ends the controller is shown, and the channel at index 0 restarts from the
        // beginning.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            simpleExoPlayerView.showController();
            if (VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
                player.seekTo(0);
            }
        }
        updateButtonVisibilities();
    }

    @Override
    public void onPositionDiscontinuity() {
        Logger.d(getClass(), "onPositionDiscontinuity is called");

        // Records the position only while the source still has to be re-prepared, that is after an
        // error.
        if (playerNeedsSource) {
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
                        errorString = getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        playerNeedsSource = true;
        // isBehindLiveWindow is only true for TYPE_SOURCE errors, so this branch runs for exactly
        // the source errors.
        if (isBehindLiveWindow(e) || e.type == ExoPlaybackException.TYPE_SOURCE) {
            Logger.d(getClass(), "BDCHECK onPlayerError");
            startPlay();
        } else {
            updateResumePosition();
            updateButtonVisibilities();
            simpleExoPlayerView.showController();
        }

        // A cause message containing "Input does not start" shows a no-media toast in the user's
        // language and releases the player, including one that startPlay has just rebuilt.
        String mesg = e.getCause().getMessage();
        if(mesg != null && mesg.contains("Input does not start")) {
            String comment = null;
            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
                comment = "영상정보가 없습니다.";
            } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
                comment = "映像情報がありません。";
            } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
                comment = "没有 播放清单";
            } else {
                comment = "There are no media sources.";
            }
            showToast(comment);
            releasePlayer();
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    /**
     * Returns early while there is no player or no mapped track info. It creates one button per
     * renderer that has tracks, labelled audio, video or text, and skips renderers of any other
     * type.
     */
    private void updateButtonVisibilities() {
        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }

        for (int i = 0; i < trackInfo.length; i++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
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
     * Posts to the UI thread so it can be called from player or network callbacks. It keeps the
     * last toast so initToasts can cancel it.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                belowToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                belowToast.show();
            }
        });
    }

    /**
     * Walks the whole cause chain, since the BehindLiveWindowException may be wrapped.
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

    /**
     * While guidesReadGuideCnt is above 0, a press only counts down. With three guide URLs the
     * count starts at 2: presses one and two bring it to 0, press three sets watchedGuide and
     * replays the current channel, and press four changes channel. Steps wrap around: with 10
     * channels, up from 9 goes to 0 and down from 0 goes to 9.
     */
    private void channelControl(int keyCode) {
        if(guidesReadGuideCnt <= 0) {
            if(watchedGuide == false) {
                watchedGuide = true;
            }else{
                if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                    VisionApplication.CURRENT_CHANNEL_POSITION++;
                    if (VisionApplication.CURRENT_CHANNEL_POSITION > channelInfos.size() - 1) {
                        VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                    VisionApplication.CURRENT_CHANNEL_POSITION--;
                    if (VisionApplication.CURRENT_CHANNEL_POSITION < 0) {
                        VisionApplication.CURRENT_CHANNEL_POSITION = channelInfos.size() - 1;
                    }
                }
            }

            startPlay();
            channelContainer.requestFocus();
        }else{
            guidesReadGuideCnt--;
        }
    }

    /**
     * A typed channel number skips the guide countdown and marks the guide as watched. An unknown
     * number changes nothing.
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
     * Returns the first index whose channel number matches, or -1. Integer.parseInt throws
     * NumberFormatException for values beyond int range, such as ten or more typed digits above
     * 2147483647.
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
     * Sets an absolute index on the music stream rather than stepping it; flags 0 means no system
     * volume UI is shown.
     */
    private void volumeControl(int keyCode) {
        AudioManager mAudioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, -1, 0);
        }

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Logger.d(getClass(),"Input Resolution : " + format.width + "*" + format.height);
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
        if(url != null && url.length() > 0){
            // Show the first host label of the stream URL for five seconds.
            String [] sub = url.split("\\//")[1].split("\\.");
            whichServerText.setVisibility(View.VISIBLE);
            whichServerText.setText(sub[0]);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    whichServerText.setText("");
                    whichServerText.setVisibility(View.GONE);
                }
            }, 5000);
        }

        // The channel at index 0 starts with the controller hidden.
        if(VisionApplication.CURRENT_CHANNEL_POSITION == 0)
            simpleExoPlayerView.getController().hide();

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Logger.d(getClass(), "onVideoDisabled : " + counters.toString());
    }

    private String playingUrl;

    @Override
    protected void onDestroy() {
        maintainAuthHandler.removeCallbacks(maintainAuth);
        super.onDestroy();
    }

    /**
     * Non-cancelable dialog with only the confirm button, which finishes the activity; the
     * description and button text follow the user's language.
     */
    protected void showAuthWarningDialog(){
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);
        final Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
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

        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(getClass(),"onClick1");
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Arms a 30 s auto-finish before showing the dialog. "Keep watching" nulls finishHandler, so
     * the delayed task finds it null and does nothing; "Terminate" finishes at once. The dialog
     * cannot be cancelled by back or an outside tap.
     */
    protected void showCheckWatchDialog(){
        finishHandler = new Handler();
        finishHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(finishHandler != null) {
                    finish();
                }
            }
        }, 30000);

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);
        final Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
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

        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishHandler = null;
            }
        });

        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Cancels the last system toast and the HdToast so neither outlives the paused activity.
     */
    private void initToasts() {
        if (belowToast != null) {
            belowToast.cancel();
        }
        hdToast.cancel();
    }

    /**
     * Zeroes both positions so the first comparison cannot act on a stale value from before the
     * pause.
     */
    private void startProgressChecker(){
        beforeCurrentPosition = currentPosition = 0;

        if(repeaterHandler == null) {
            repeaterHandler = new Handler();
        }
        // The first check runs at once, on the calling thread. Later checks run every 1000 ms
        // through repeaterHandler.
        progressChecker.run();
    }

    /**
     * repeaterHandler is null afterwards until the next start.
     */
    private void stopProgressChecker(){
        // This assumes startProgressChecker ran first; it does in onResume, which always precedes
        // onPause. repeaterHandler is null afterwards until the next start.
        repeaterHandler.removeCallbacks(progressChecker);
        repeaterHandler = null;
    }

    // Every second, skips ahead by one second if playback is stuck while buffered data is available.
    Runnable progressChecker = new Runnable(){
        public void run() {
            try {
                if(player != null) {
                    beforeCurrentPosition = currentPosition;
                    currentPosition = player.getCurrentPosition();
                    long bp = player.getBufferedPosition();
                    long rt = (bp - currentPosition);
                    // Skips ahead only when playback should be running, the position has not moved
                    // since the last check, more than one second is buffered ahead, and this is
                    // not the very first sample (before is not 0). Example: before 5000, current
                    // 5000, buffered 8000 gives 3000 ms ahead, so it seeks to 6000.
                    if (player.getPlayWhenReady() && beforeCurrentPosition != 0 && rt > 1000 && bp > currentPosition && beforeCurrentPosition == currentPosition) {
                        player.seekTo(currentPosition + 1000);
                    }
                    Logger.d(getClass(), "BCP : "+beforeCurrentPosition+" / CP : "+currentPosition+" / BP : " + bp);
                }
            }finally {
                // Reposting in finally keeps the checker alive even when a player call throws.
                repeaterHandler.postDelayed(progressChecker, 1000);
            }
        }
    };


}
