/*
 * Serves as the process-wide application object: static fields hold global mutable state (API base
 * URLs, channel and program lists, playback positions, the selected resolution and per-region play
 * URLs), and instance methods wrap one private preferences file in getter/setter pairs. onCreate
 * must run before the instance methods, because it sets the user agent, the preferences file and
 * the single shared editor they all use. setRandomServiceUrl picks one of two API bases and
 * rebuilds the endpoint strings in ServerUrl, so it should run before those endpoints are read.
 * Playback code gets ExoPlayer data source factories backed by OkHttp from here, and clear wipes
 * both preferences and on-disk app data.
 */
package com.calronix.wtv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.calronix.wtv.vos.ChannelInfo;
import com.calronix.wtv.vos.EpgChannelTimeInfo_v2;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class VisionApplication extends Application {
    public static String MAIN_API_URL = "https://api01.streamhost.example:8443/API";
    public static String SUB_API_URL = "https://api02.streamhost.example:8443/API";
    public static String CHB_KOREA_URL = "http://203.0.113.10";
    public static String PH_STREAM_URL = "https://stream.example";
    public static String NEXMO_API_URL = "https://api.nexmo.com";
    public static final String SHARE_DOWN_URL = "http://appshare.example/app/download.html?recom_code=";
    public static final boolean DEBUG = false;
    public static final boolean ERROR_TRACKING = false;
    /**
     * Seconds, applied to the OkHttp connect, write and read timeouts in
     * buildHttpDataSourceFactory.
     */
    public static final long NETWORK_TIMEOUT = 60L;
    public static String TOKEN = null;
    public static String PLAY_URL = "https://live.streamhost.example/";
    public static String MAC = "";
    /**
     * Empty until setRandomServiceUrl assigns MAIN_API_URL or SUB_API_URL; ServerUrl endpoints
     * built while it is still empty are bare paths such as "/getAuthInfo".
     */
    public static String SERVICE_URL = "";
    /**
     * Null until assigned, so code reading it must handle null.
     */
    public static ArrayList<ChannelInfo> channelInfos = null;
    public static boolean hasZeroChannel = false;
    /**
     * Null until assigned, like channelInfos.
     */
    public static ArrayList<EpgChannelTimeInfo_v2> programs = null;
    /**
     * Defaults to ZM; being static, it lasts only as long as the process.
     */
    public static UserSelectResolution currentUserSelectResolution = UserSelectResolution.ZM;
    public static int CURRENT_CHANNEL_POSITION = 0;
    public static int CURRENT_DATE_POSITION = 0;
    public static float CURRENT_VOLUME = 0.0F;
    public static int CHANNEL_ICON_SIZE_WIDTH = 0;
    public static int CHANNEL_ICON_SIZE_HEIGHT = 0;
    public static int CURRENT_TIME_POSITION = 0;
    public static boolean AUTO_FINISH = true;
    protected String userAgent;
    //buffer time
    public static final int MIN_BUFFER_TIME = 40*1000;
    /**
     * Both bounds are 40 * 1000 = 40,000 ms, so the minimum and maximum buffer are the same 40
     * seconds.
     */
    public static final int MAX_BUFFER_TIME = 40*1000;

    /**
     * Opened in onCreate; every setter writes through the one editor and calls commit, which saves
     * synchronously and blocks the calling thread until the file is written.
     */
    private SharedPreferences prefKey;
    private SharedPreferences.Editor editor;

    public enum UserSelectResolution{
        ZM,
        SD,
        HD,
        FHD,
        ADAPTIVE
    }

    public static class ServerUrl{
        public static final String GET_HEALTH_URL = "http://203.0.113.10:7325/api/";
        /**
         * Evaluated once, when ServerUrl is first initialized, from whatever SERVICE_URL holds
         * then; setRandomServiceUrl overwrites every non-final endpoint here, while GET_HEALTH_URL
         * stays fixed.
         */
        public static String SET_MAINTAIN_AUTH = SERVICE_URL+"/setMaintainAuth";
        public static String SET_EXTINCTION_AUTH = SERVICE_URL+"/setExtinctionAuth";
        public static String GET_CHBOX_AUTH_INFO = SERVICE_URL+"/getChboxAuthInfo";
        public static String GET_AUTH_INFO = SERVICE_URL+"/getAuthInfo";
        public static String GET_CHANNEL_INFO = SERVICE_URL+"/getChannelInfos";
        public static String GET_DATE_INFO = SERVICE_URL+"/getDateInfos";
        public static String GET_EPG_INFO = SERVICE_URL+"/getEpgInfos";
        public static String GET_EPG_LIST = SERVICE_URL+"/getEpgListV2";
        public static String GET_LIVE_CHANNEL_INFO = SERVICE_URL+"/getLiveChannelInfos";
        public static String GET_CHECK_VERSION = SERVICE_URL+"/getCheckVersion";
        public static String SET_ERROR_LOGGING = SERVICE_URL +"/setErrorLoging";
        public static String GET_LIVE_META_INFO = SERVICE_URL+"/getLiveMetaInfo";
        public static String GET_USER_SERVICE_STATUS = SERVICE_URL+"/getUserServiceStatus";
        public static String SET_CHBOX_REGISTER = SERVICE_URL+"/setChboxRegister";
    }

    //재생주소 설정정보
    public static class PlayUrlInfos{
        /**
         * Every URL below starts as the sentinel "unavailable"; isAvailableResolution treats any
         * other value, compared case-insensitively, as a playable stream for that region and
         * resolution.
         */
        public static boolean hasService_Kr = false;
        public static boolean hasService_Jp = false;
        public static boolean hasService_ph = false;
        public static boolean hasService_cn = false;
        public static String playUrl_kr_fhd = "unavailable";
        public static String playUrl_kr_hd = "unavailable";
        public static String playUrl_kr_sd = "unavailable";
        public static String playUrl_kr_zm = "unavailable";
        public static String playUrl_kr_vod = "unavailable";
        public static String playUrl_kr_vod_fhd = "unavailable";
        public static String playUrl_kr_vod_hd = "unavailable";
        public static String playUrl_kr_vod_zm = "unavailable";

        public static String playUrl_jp_fhd = "unavailable";
        public static String playUrl_jp_hd = "unavailable";
        public static String playUrl_jp_sd = "unavailable";
        public static String playUrl_jp_zm = "unavailable";
        public static String playUrl_jp_vod = "unavailable";
        public static String playUrl_jp_vod_fhd = "unavailable";
        public static String playUrl_jp_vod_hd = "unavailable";
        public static String playUrl_jp_vod_zm = "unavailable";

        public static String playUrl_ph_fhd = "unavailable";
        public static String playUrl_ph_hd = "unavailable";
        public static String playUrl_ph_sd = "unavailable";
        public static String playUrl_ph_zm = "unavailable";
        public static String playUrl_ph_vod = "unavailable";
        public static String playUrl_ph_vod_fhd = "unavailable";
        public static String playUrl_ph_vod_hd = "unavailable";
        public static String playUrl_ph_vod_zm = "unavailable";

        public static String playUrl_cn_fhd = "unavailable";
        public static String playUrl_cn_hd = "unavailable";
        public static String playUrl_cn_sd = "unavailable";
        public static String playUrl_cn_zm = "unavailable";
        public static String playUrl_cn_vod = "unavailable";
        public static String playUrl_cn_vod_fhd = "unavailable";
        public static String playUrl_cn_vod_hd = "unavailable";
        public static String playUrl_cn_vod_zm = "unavailable";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for buildHttpDataSourceFactory, so HTTP factories built before onCreate would get a
        // null user agent.
        userAgent = Util.getUserAgent(this, getResources().getString(R.string.app_name));
        prefKey = getSharedPreferences("pref_key", Context.MODE_PRIVATE);
        editor = prefKey.edit();
    }

    public void setRandomServiceUrl(){

        //RANDOM 서버
        SERVICE_URL = (System.currentTimeMillis() % 2 == 0) ? MAIN_API_URL : SUB_API_URL;

        // Each non-final ServerUrl endpoint is rebuilt here because its field initializer ran only
        // once; an endpoint added to ServerUrl must also be added to this list, or it keeps its
        // old base.
        ServerUrl.GET_AUTH_INFO = SERVICE_URL+"/getAuthInfo";
        ServerUrl.SET_MAINTAIN_AUTH = SERVICE_URL+"/setMaintainAuth";
        ServerUrl.SET_EXTINCTION_AUTH = SERVICE_URL+"/setExtinctionAuth";
        ServerUrl.GET_CHBOX_AUTH_INFO = SERVICE_URL+"/getChboxAuthInfo";
        ServerUrl.GET_CHANNEL_INFO = SERVICE_URL+"/getChannelInfos";
        ServerUrl.GET_DATE_INFO = SERVICE_URL+"/getDateInfos";
        ServerUrl.GET_EPG_INFO = SERVICE_URL+"/getEpgInfos";
        ServerUrl.GET_EPG_LIST = SERVICE_URL+"/getEpgListV2";
        ServerUrl.GET_LIVE_CHANNEL_INFO = SERVICE_URL+"/getLiveChannelInfos";
        ServerUrl.GET_CHECK_VERSION = SERVICE_URL+"/getCheckVersion";
        ServerUrl.SET_ERROR_LOGGING = SERVICE_URL +"/setErrorLoging";
        ServerUrl.GET_LIVE_META_INFO = SERVICE_URL+"/getLiveMetaInfo";
        ServerUrl.GET_USER_SERVICE_STATUS = SERVICE_URL+"/getUserServiceStatus";
        ServerUrl.SET_CHBOX_REGISTER = SERVICE_URL+"/setChboxRegister";
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves local URIs such as files and assets itself and hands
        // http and https URIs to the OkHttp factory, with both sides reporting to the same
        // bandwidth meter.
        return new DefaultDataSourceFactory(this,bandwidthMeter,buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
            // A new client is built on every call, each with its own 60-second timeouts.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)  //연결 시간
                    .writeTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)    //쓰기 시간
                    .readTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)     //읽기 시간
                    .build();
            return new OkHttpDataSourceFactory(okHttpClient, userAgent, bandwidthMeter);
    }

    public boolean useExtensionRenderers() {
        // True only for the build flavor named "withExtensions".
        return BuildConfig.FLAVOR.equals("withExtensions");
    }

    //user device setting
    public String getUserLanguage(){
        // Defaults to "JP", which equals CountryIsoCode.JAPAN, so before a language is saved
        // isAvailableResolution checks the Japanese URLs.
        return prefKey.getString("user_language","JP");
    }

    public void setUserLanguage(String language){
        editor.putString("user_language",language);
        editor.commit();
    }

    public boolean getExitPlayingVod(){
        return prefKey.getBoolean("exit_playing_vod",false);
    }

    public void setExitPlayingVod(boolean isPlaying){
        editor.putBoolean("exit_playing_vod",isPlaying);
        editor.commit();
    }

    /**
     * Together with getExitPlayingVod and getResumeVodUrl this stores where VOD playback stopped;
     * the defaults are 0, false and "".
     */
    public long getResumeTime(){
        return prefKey.getLong("resume_time",0L);
    }

    public void setResumeTime(long time){
        editor.putLong("resume_time",time);
        editor.commit();
    }

    public void setResumeVodUrl(String url){
        editor.putString("resume_url",url);
        editor.commit();
    }

    public String getResumeVodUrl(){
        return prefKey.getString("resume_url","");
    }

    public void setId(String id){
        editor.putString("id",id);
        editor.commit();
    }

    public String getId(){
        return prefKey.getString("id","");
    }

    public void setPass(String pass){
        editor.putString("pass",pass);
        editor.commit();
    }

    public String getPass(){
        return prefKey.getString("pass","");
    }

    public void setCountryNo(String countryNo){
        editor.putString("countryNo",countryNo);
        editor.commit();
    }

    public String getCountryNo(){
        return prefKey.getString("countryNo","");
    }

    public void setPhoneNumber(String phoneNumber){
        editor.putString("phoneNumber",phoneNumber);
        editor.commit();
    }

    public String getRecommendCode(){
        return prefKey.getString("recommendCode","");
    }

    public void setRecommendCode(String code){
        editor.putString("recommendCode",code);
        editor.commit();
    }

    /**
     * With recommend code "ABC" the result is SHARE_DOWN_URL followed by "ABC"; with no saved code
     * it ends at "recom_code=".
     */
    public String getShareUrl(){
        return SHARE_DOWN_URL+getRecommendCode();
    }

    public String getPhoneNumber(){
        return prefKey.getString("phoneNumber","");
    }

    /**
     * Picks the URL set by the saved language, then matches the resolution key case-insensitively
     * against "fhd", "hd", "sd", "zm", "vod_fhd", "vod_hd", "vod_zm" or "vod" and returns true
     * only if that URL is not "unavailable". For example, language "kr" with resolution "HD" is
     * true once playUrl_kr_hd holds a real URL; "uhd" is always false. resolution must be
     * non-null, since it is dereferenced directly.
     */
    public boolean isAvailableResolution(String resolution){
        if(getUserLanguage().equalsIgnoreCase(CountryIsoCode.JAPAN)){
            return (resolution.equalsIgnoreCase("fhd") && !PlayUrlInfos.playUrl_jp_fhd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("hd") && !PlayUrlInfos.playUrl_jp_hd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("sd") && !PlayUrlInfos.playUrl_jp_sd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("zm") && !PlayUrlInfos.playUrl_jp_zm.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_fhd") && !PlayUrlInfos.playUrl_jp_vod_fhd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_hd") && !PlayUrlInfos.playUrl_jp_vod_hd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_zm") && !PlayUrlInfos.playUrl_jp_vod_zm.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod") && !PlayUrlInfos.playUrl_jp_vod.equalsIgnoreCase("unavailable"));
        }else if(getUserLanguage().equalsIgnoreCase(CountryIsoCode.KOREA)){
            return (resolution.equalsIgnoreCase("fhd") && !PlayUrlInfos.playUrl_kr_fhd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("hd") && !PlayUrlInfos.playUrl_kr_hd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("sd") && !PlayUrlInfos.playUrl_kr_sd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("zm") && !PlayUrlInfos.playUrl_kr_zm.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_fhd") && !PlayUrlInfos.playUrl_kr_vod_fhd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_hd") && !PlayUrlInfos.playUrl_kr_vod_hd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_zm") && !PlayUrlInfos.playUrl_kr_vod_zm.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod") && !PlayUrlInfos.playUrl_kr_vod.equalsIgnoreCase("unavailable"));
        }else if(getUserLanguage().equalsIgnoreCase(CountryIsoCode.PHILIPHINES)){
            return (resolution.equalsIgnoreCase("fhd") && !PlayUrlInfos.playUrl_ph_fhd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("hd") && !PlayUrlInfos.playUrl_ph_hd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("sd") && !PlayUrlInfos.playUrl_ph_sd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("zm") && !PlayUrlInfos.playUrl_ph_zm.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_fhd") && !PlayUrlInfos.playUrl_ph_vod_fhd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_hd") && !PlayUrlInfos.playUrl_ph_vod_hd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_zm") && !PlayUrlInfos.playUrl_ph_vod_zm.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod") && !PlayUrlInfos.playUrl_ph_vod.equalsIgnoreCase("unavailable"));
        }else if(getUserLanguage().equalsIgnoreCase(CountryIsoCode.CHINA)){
            return (resolution.equalsIgnoreCase("fhd") && !PlayUrlInfos.playUrl_cn_fhd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("hd") && !PlayUrlInfos.playUrl_cn_hd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("sd") && !PlayUrlInfos.playUrl_cn_sd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("zm") && !PlayUrlInfos.playUrl_cn_zm.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_fhd") && !PlayUrlInfos.playUrl_cn_vod_fhd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_hd") && !PlayUrlInfos.playUrl_cn_vod_hd.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod_zm") && !PlayUrlInfos.playUrl_cn_vod_zm.equalsIgnoreCase("unavailable"))
                    || (resolution.equalsIgnoreCase("vod") && !PlayUrlInfos.playUrl_cn_vod.equalsIgnoreCase("unavailable"));
        }
        // Reached for any language outside JP, KR, PH and CN, including BANGLA, so no resolution
        // counts as available there.
        return false;
    }

    /**
     * Preferences are cleared and committed first, then files are deleted; the editor stays usable
     * afterwards.
     */
    public void clear(){
        //delete preferences
        editor.clear().commit();
        //delete app data except lib
        clearApplicationData();
    }

    private void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        // The parent of the cache directory is the app's data directory, so everything in it
        // except the "lib" entry is removed, including the preferences files.
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Deletes recursively and returns false if any file or directory under it could not be
     * removed; a null file counts as success.
     */
    private static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes before && so that each child is still tried after
                    // an earlier failure; written the other way round, short-circuiting would skip
                    // the rest.
                    deletedAll = deleteFile(new File(file, children[i]))
                            && deletedAll;
                }
                // The directory is deleted only after its children, because File.delete fails on a
                // non-empty directory.
                deletedAll = file.delete() && deletedAll;
            } else {
                deletedAll = file.delete();
            }
        }
        return deletedAll;
    }

    /**
     * Defaults to false, and clear resets it by wiping all preferences.
     */
    public boolean getInitializeApp(){
        return prefKey.getBoolean("initialized",false);
    }

    public void setInitializeApp(boolean doinit){
        editor.putBoolean("initialized",doinit);
        editor.commit();
    }

    /**
     * Two-letter codes compared case-insensitively against the saved user language; only JAPAN,
     * KOREA, PHILIPHINES and CHINA are checked in isAvailableResolution.
     */
    public static class CountryIsoCode{
        public static final String JAPAN = "JP";
        public static final String KOREA = "KR";
        public static final String BANGLA = "BD";
        public static final String CHINA = "CN";
        public static final String PHILIPHINES = "PH";
    }
}
