/*
 * Signs a user in with a phone country code and number, then runs a chain of asynchronous server
 * calls in which each callback starts the next step. The auth reply fills fields on
 * VisionApplication and its PlayUrlInfos statics. An edge value of BD leads to registration, a
 * Bangla channel list and BangladeshPlayerActivity. Any other reply leads to a version check,
 * which either downloads and installs an update package or goes on to the channel list, an icon
 * download and PlayerActivity, with a service-status dialog first when the reply asks for one.
 */
package com.calronix.wtv.mobile;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.exoplayer2.SaveFileLog;
import com.calronix.wtv.BangladeshPlayerActivity;
import com.calronix.wtv.PlayerActivity;
import com.calronix.wtv.R;
import com.calronix.wtv.SplashActivity;
import com.calronix.wtv.VisionApplication;
import com.calronix.wtv.customview.HdToast;
import com.calronix.wtv.json.JsonManager;
import com.calronix.wtv.net.AsyncResponse;
import com.calronix.wtv.net.DownloadBinary;
import com.calronix.wtv.net.DownloadBinaryToInternal;
import com.calronix.wtv.net.GetChannelInfos;
import com.calronix.wtv.net.GetChboxAuthInfo;
import com.calronix.wtv.net.GetCheckVersion;
import com.calronix.wtv.net.GetUserServiceStatus;
import com.calronix.wtv.net.LiveChannelsChbKorea;
import com.calronix.wtv.net.RegisterChbKorea;
import com.calronix.wtv.net.SetErrorLoging;
import com.calronix.wtv.utils.Installer;
import com.calronix.wtv.utils.Logger;
import com.calronix.wtv.vos.ChannelInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves both buttons. Login starts the auth chain, and sign-up opens
 * WtvVerificationActivity on top of this screen.
 */
public class WtvAuthActiviy extends AppCompatActivity{

	private TextView chbox_auth_phone_country_code_tv;
	private TextView chbox_auth_phone_number_tv;
	private Button chbox_auth_login_btn;
	private Button chbox_auth_sign_btn;
	/**
	 * Created once in onCreate and reused for every status and error message. getChboxAuth and
	 * registerChKorea cancel it before sending, so an old message does not linger over a new
	 * attempt.
	 */
	private HdToast hdToast;
	/**
	 * Application instance. The auth reply is written into its fields and setters so that the
	 * values outlive this activity.
	 */
	private VisionApplication app;
	private Installer manager;

	/**
	 * Counts code-999 replies from getChboxAuth and registerChKorea together. It is only ever
	 * incremented in this class, so the fifth 999 across both calls shows the cannot-connect
	 * message and finishes the activity.
	 */
	private int retryCnt = 0;
	/**
	 * Set from apply_user_service_period in the auth reply. It is true only for APPLY, in any
	 * letter case, and checkVersion uses it to decide whether getUserServiceStatus runs before the
	 * channel list.
	 */
	private boolean isAppliedUserServiceStatus = false;
	/**
	 * update.apk in the app's private files directory. download writes the package here, and the
	 * install intent points at the same path.
	 */
	private String updateFilePath;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chbox_auth);
		hdToast = new HdToast(this);
		this.app = (VisionApplication) getApplication();
		// Resolved once so the download target and the installer URI always refer to the same
		// file.
		updateFilePath = getFilesDir().getPath() + File.separator + "update.apk";
	
		chbox_auth_phone_country_code_tv = (TextView) findViewById(R.id.chbox_auth_phone_country_code_tv);
		chbox_auth_phone_number_tv = (TextView) findViewById(R.id.chbox_auth_phone_number_tv);
		chbox_auth_login_btn = (Button) findViewById(R.id.chbox_auth_login_btn);
		chbox_auth_sign_btn = (Button) findViewById(R.id.chbox_auth_sign_btn);

		// A single instance is shared because the listener branches on the clicked view's id.
		View.OnClickListener listener = new AuthChboxClickListener();
		chbox_auth_login_btn.setOnClickListener(listener);
		chbox_auth_sign_btn.setOnClickListener(listener);


	}

	@Override
	protected void onResume() {
		// Both stored parts must be non-empty before either is written. When both are present they
		// replace the field text on every resume; if either is empty the fields keep whatever they
		// hold.
		if (!TextUtils.isEmpty(this.app.getCountryNo()) && !TextUtils.isEmpty(this.app.getPhoneNumber())) {
			chbox_auth_phone_country_code_tv.setText(this.app.getCountryNo());
			chbox_auth_phone_number_tv.setText(this.app.getPhoneNumber());
		}

		super.onResume();
	}

	/**
	 * Sends the country code and phone number to the auth service. On code 1 it parses the reply
	 * into application state and picks the BD or version-check path. On 999 it picks a random
	 * service URL and calls itself again. Any other code shows the server's error text and stops.
	 */
	private void getChboxAuth(String countryNo, String phoneNo) {

		// Clears a toast left over from an earlier attempt before the new request starts.
		if(hdToast !=null){
			hdToast.cancel();
		}

		GetChboxAuthInfo info = new GetChboxAuthInfo(new AsyncResponse() {
			@Override
			public void processFinish(int code, String error, String json) {

				if(code == 1) {
					try {
						VisionApplication app = (VisionApplication) getApplication();
						JSONObject object = new JSONObject(json);
						if(object.has("terminalID")) {
							// The terminal id is stored in lower case, so a reply value of AB:CD
							// becomes ab:cd in app.MAC.
							app.MAC = object.getString("terminalID").toLowerCase();
						}

						if(object.has("token")){
							app.TOKEN = object.getString("token");
						}

						if(object.has("domain_url")){
							app.PLAY_URL = object.getString("domain_url");
						}

						if(object.has("auto_finish")){
							app.AUTO_FINISH = object.getBoolean("auto_finish");
						}

						if (object.has("recommend_code")) {
							((VisionApplication) getApplication()).setRecommendCode(object.getString("recommend_code"));
						}

						// A country flag turns true only when its block holds at least one
						// non-null live key (fhd, hd, sd or zm). The vod keys are stored but never
						// enable a country.
						boolean able_service_kr = false;
						boolean able_service_jp = false;
						boolean  able_service_ph = false;
						boolean able_service_cn = false;
						boolean able_service_bd = false;

						// able_service is read with getString and parsed again, so it may arrive
						// as a nested object or as a JSON string. A missing or null value leaves
						// every flag false, and the flow then goes to checkVersion.
						if(object.has("able_service") && !object.isNull("able_service")) {
							JSONObject able_service = new JSONObject(object.getString("able_service"));
							// An edge value of BD takes priority, and the cn, ph, jp and kr blocks
							// are then not read at all.
							if (able_service.has("edge") && !able_service.isNull("edge") && able_service.getString("edge").equals("BD")) {
								able_service_bd = true;
							} else {
								// Within each country block, a key that is absent or null leaves
								// the earlier static URL untouched. Only non-null keys overwrite
								// the PlayUrlInfos fields.
								if(able_service.has("cn")) {
									JSONObject yearly_cn = new JSONObject(able_service.getString("cn"));

									if(yearly_cn.has("fhd") && !yearly_cn.isNull("fhd")) {
										able_service_cn = true;
										VisionApplication.PlayUrlInfos.playUrl_cn_fhd = yearly_cn.getString("fhd");
									}

									if(yearly_cn.has("hd") && !yearly_cn.isNull("hd")) {
										able_service_cn = true;
										VisionApplication.PlayUrlInfos.playUrl_cn_hd = yearly_cn.getString("hd");
									}

									if(yearly_cn.has("sd") && !yearly_cn.isNull("sd")) {
										able_service_cn = true;
										VisionApplication.PlayUrlInfos.playUrl_cn_sd = yearly_cn.getString("sd");
									}

									if(yearly_cn.has("zm") && !yearly_cn.isNull("zm")) {
										able_service_cn = true;
										VisionApplication.PlayUrlInfos.playUrl_cn_zm = yearly_cn.getString("zm");
									}


									// The VOD URLs are stored for later use but do not change
									// able_service_cn.
									if (yearly_cn.has("vod") && !yearly_cn.isNull("vod")) {
										VisionApplication.PlayUrlInfos.playUrl_cn_vod = yearly_cn.getString("vod");
									}

									if (yearly_cn.has("vod_fhd") && !yearly_cn.isNull("vod_fhd")) {
										VisionApplication.PlayUrlInfos.playUrl_cn_vod_fhd = yearly_cn.getString("vod_fhd");
									}

									if (yearly_cn.has("vod_hd") && !yearly_cn.isNull("vod_hd")) {
										VisionApplication.PlayUrlInfos.playUrl_cn_vod_hd = yearly_cn.getString("vod_hd");
									}

									if (yearly_cn.has("vod_zm") && !yearly_cn.isNull("vod_zm")) {
										VisionApplication.PlayUrlInfos.playUrl_cn_vod_zm = yearly_cn.getString("vod_zm");
									}

									// The country blocks run in the order cn, ph, jp, kr, and each
									// enabled one calls setUserLanguage. The last one wins, so a
									// reply enabling both cn and kr leaves the language as KR.
									if(able_service_cn == true) {
										VisionApplication.PlayUrlInfos.hasService_cn = true;
                                        app.setUserLanguage("CN");
									}
								}

								if(able_service.has("ph")) {
									JSONObject yearly_ph = new JSONObject(able_service.getString("ph"));
									if(yearly_ph.has("fhd") && !yearly_ph.isNull("fhd")) {
										able_service_ph = true;
										VisionApplication.PlayUrlInfos.playUrl_ph_fhd = yearly_ph.getString("fhd");
									}

									if(yearly_ph.has("hd") && !yearly_ph.isNull("hd")) {
										able_service_ph = true;
										VisionApplication.PlayUrlInfos.playUrl_ph_hd = yearly_ph.getString("hd");
									}

									if(yearly_ph.has("sd") && !yearly_ph.isNull("sd")) {
										able_service_ph = true;
										// For ph, playUrl_ph_sd and playUrl_ph_vod are set to
										// PH_STREAM_URL whether or not the key exists. The sd key
										// only decides whether it counts toward able_service_ph.
										VisionApplication.PlayUrlInfos.playUrl_ph_sd = VisionApplication.PH_STREAM_URL;
									} else {
										VisionApplication.PlayUrlInfos.playUrl_ph_sd = VisionApplication.PH_STREAM_URL;
									}

									if(yearly_ph.has("zm") && !yearly_ph.isNull("zm")) {
										able_service_ph = true;
										// zm and vod_zm also map to PH_STREAM_URL. fhd, hd,
										// vod_fhd and vod_hd take the URL given in the reply.
										VisionApplication.PlayUrlInfos.playUrl_ph_zm = VisionApplication.PH_STREAM_URL;
									}


									if (yearly_ph.has("vod") && !yearly_ph.isNull("vod")) {
										VisionApplication.PlayUrlInfos.playUrl_ph_vod = VisionApplication.PH_STREAM_URL;
									} else {
										VisionApplication.PlayUrlInfos.playUrl_ph_vod = VisionApplication.PH_STREAM_URL;
									}

									if (yearly_ph.has("vod_fhd") && !yearly_ph.isNull("vod_fhd")) {
										VisionApplication.PlayUrlInfos.playUrl_ph_vod_fhd = yearly_ph.getString("vod_fhd");
									}

									if (yearly_ph.has("vod_hd") && !yearly_ph.isNull("vod_hd")) {
										VisionApplication.PlayUrlInfos.playUrl_ph_vod_hd = yearly_ph.getString("vod_hd");
									}

									if (yearly_ph.has("vod_zm") && !yearly_ph.isNull("vod_zm")) {
										VisionApplication.PlayUrlInfos.playUrl_ph_vod_zm = VisionApplication.PH_STREAM_URL;
									}


									if(able_service_ph == true) {
										VisionApplication.PlayUrlInfos.hasService_ph = true;
                                        app.setUserLanguage("PH");
									}
								}

								if (able_service.has("jp")) {
									JSONObject yearly_jp = new JSONObject(able_service.getString("jp"));

									if(yearly_jp.has("fhd") && !yearly_jp.isNull("fhd")) {
										able_service_jp = true;
										VisionApplication.PlayUrlInfos.playUrl_jp_fhd = yearly_jp.getString("fhd");
									}

									if(yearly_jp.has("hd") && !yearly_jp.isNull("hd")) {
										able_service_jp = true;
										VisionApplication.PlayUrlInfos.playUrl_jp_hd = yearly_jp.getString("hd");
									}

									if(yearly_jp.has("sd") && !yearly_jp.isNull("sd")) {
										able_service_jp = true;
										VisionApplication.PlayUrlInfos.playUrl_jp_sd = yearly_jp.getString("sd");
									}

									if(yearly_jp.has("zm") && !yearly_jp.isNull("zm")) {
										able_service_jp = true;
										VisionApplication.PlayUrlInfos.playUrl_jp_zm = yearly_jp.getString("zm");
									}


									if (yearly_jp.has("vod") && !yearly_jp.isNull("vod")) {
										VisionApplication.PlayUrlInfos.playUrl_jp_vod = yearly_jp.getString("vod");
									}

									if (yearly_jp.has("vod_fhd") && !yearly_jp.isNull("vod_fhd")) {
										VisionApplication.PlayUrlInfos.playUrl_jp_vod_fhd = yearly_jp.getString("vod_fhd");
									}

									if (yearly_jp.has("vod_hd") && !yearly_jp.isNull("vod_hd")) {
										VisionApplication.PlayUrlInfos.playUrl_jp_vod_hd = yearly_jp.getString("vod_hd");
									}

									if (yearly_jp.has("vod_zm") && !yearly_jp.isNull("vod_zm")) {
										VisionApplication.PlayUrlInfos.playUrl_jp_vod_zm = yearly_jp.getString("vod_zm");
									}

									if(able_service_jp == true) {
										VisionApplication.PlayUrlInfos.hasService_Jp = true;
                                        app.setUserLanguage("JP");
									}
								}

								if (able_service.has("kr")) {
									JSONObject yearly_kr = new JSONObject(able_service.getString("kr"));
									if(yearly_kr.has("fhd") && !yearly_kr.isNull("fhd")) {
										able_service_kr = true;
										VisionApplication.PlayUrlInfos.playUrl_kr_fhd = yearly_kr.getString("fhd");
									}

									if(yearly_kr.has("hd") && !yearly_kr.isNull("hd")) {
										able_service_kr = true;
										VisionApplication.PlayUrlInfos.playUrl_kr_hd = yearly_kr.getString("hd");
									}

									if(yearly_kr.has("sd") && !yearly_kr.isNull("sd")) {
										able_service_kr = true;
										VisionApplication.PlayUrlInfos.playUrl_kr_sd = yearly_kr.getString("sd");
									}

									if(yearly_kr.has("zm") && !yearly_kr.isNull("zm")) {
										able_service_kr = true;
										VisionApplication.PlayUrlInfos.playUrl_kr_zm = yearly_kr.getString("zm");
									}


									if (yearly_kr.has("vod") && !yearly_kr.isNull("vod")) {
										VisionApplication.PlayUrlInfos.playUrl_kr_vod = yearly_kr.getString("vod");
									}

									if (yearly_kr.has("vod_fhd") && !yearly_kr.isNull("vod_fhd")) {
										VisionApplication.PlayUrlInfos.playUrl_kr_vod_fhd = yearly_kr.getString("vod_fhd");
									}

									if (yearly_kr.has("vod_hd") && !yearly_kr.isNull("vod_hd")) {
										VisionApplication.PlayUrlInfos.playUrl_kr_vod_hd = yearly_kr.getString("vod_hd");
									}

									if (yearly_kr.has("vod_zm") && !yearly_kr.isNull("vod_zm")) {
										VisionApplication.PlayUrlInfos.playUrl_kr_vod_zm = yearly_kr.getString("vod_zm");
									}

									if(able_service_kr == true) {
										VisionApplication.PlayUrlInfos.hasService_Kr = true;
                                        app.setUserLanguage("KR");
                                    }
                                }

                            }
                        }

                        // This flag is parsed before the branch below, so it is already set by the
                        // time the checkVersion callback reads it.
                        if (object.has("apply_user_service_period")) {
							isAppliedUserServiceStatus = object.getString("apply_user_service_period").equalsIgnoreCase("APPLY");
                        }

						// BD replaces any language chosen in the country blocks. It also skips the
						// version check and the service-status dialog entirely.
						if(able_service_bd == true) {
							app.setUserLanguage("BD");
							registerChKorea(countryNo, phoneNo);
						} else {
							checkVersion();
						}

					} catch(JSONException e) {
						// A malformed reply ends the chain here. Only the parser's message is
						// shown, and the user stays on the form.
						e.printStackTrace();
						hdToast.setToast(e.getMessage(), 15);
					}
				}else if (code == 999){
					// Worked count: the first four 999 replies raise retryCnt to 1 through 4, and
					// each one retries. The fifth makes it 5, shows the cannot-connect message and
					// closes the activity.
					retryCnt = retryCnt +1;

					if(retryCnt == 5){
						hdToast.setToast(getString(R.string.can_not_connect_to_server));
						finish();
						return;
					}else {
						hdToast.setToast(getString(R.string.retry_connect_to_server));
						// A new base URL is chosen before each retry, so successive attempts may
						// reach different servers.
						app.setRandomServiceUrl();
						getChboxAuth(countryNo, phoneNo);
					}
				} else {
					hdToast.setToast(error, 15);
				}
			}
		},this);

		info.execute(countryNo, phoneNo);

	}

	/**
	 * Registers the country code and phone number joined with no separator, so 82 and 10123 are
	 * sent as 8210123. On 200 or 201 it requests the Bangla channel list for that same string.
	 */
	private void registerChKorea(String countryNo, String phoneNo) {

		if(hdToast !=null){
			hdToast.cancel();
		}
		RegisterChbKorea registerChbKorea = new RegisterChbKorea(new AsyncResponse() {
			@Override
			public void processFinish(int code, String error, String json) {
				if (code == 200 || code == 201) {
					try {
						// only checks that the response is valid JSON
						new JSONObject(json);

						getBanglaChannelInfos(countryNo + phoneNo);
					}catch (JSONException e) {
						// An unparsable body ends the chain with only a stack trace and no toast.
						e.printStackTrace();
					}

				}else if (code == 999){
					// The retry counter is shared with getChboxAuth. The retry restarts from auth
					// rather than from registration, so this method runs again only if the new
					// auth reply again carries edge BD.
					retryCnt = retryCnt +1;

					if(retryCnt == 5){
						hdToast.setToast(getString(R.string.can_not_connect_to_server));
						finish();
						return;
					}else {
						hdToast.setToast(getString(R.string.retry_connect_to_server));
						app.setRandomServiceUrl();
						getChboxAuth(countryNo, phoneNo);
					}
				} else {
					hdToast.setToast(error, 15);
				}
			}
		},this);
		registerChbKorea.execute(countryNo + phoneNo);
	}

	/**
	 * Asks the server about an app update. Code 100 carries apkFileName, which is downloaded and
	 * installed. Every other code continues into the service-status path or the channel-list path.
	 */
	private void checkVersion() {
		GetCheckVersion getCheckVersion = new GetCheckVersion(new AsyncResponse() {
			@Override
			public void processFinish(int code, String error, String json) {
				if(code == 100) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						// apkFileName is passed to download as the source URL, and the package is
						// saved at updateFilePath.
						String file_path = jsonObject.getString("apkFileName");
						download(file_path, updateFilePath);
					} catch (JSONException e) {
						e.printStackTrace();
						hdToast.setToast(e.getMessage(), 15);
					}
				} else {

					// Code 1 and the literal text null produce no toast. Other codes show the
					// error but still continue, so a failed check does not block reaching the
					// channel list.
					if (code != 1 && !error.equals("null")) {
						hdToast.setToast(error);
					}

                    // The service-status check runs only when the auth reply set
                    // apply_user_service_period to APPLY.
                    if (isAppliedUserServiceStatus == false)
					getChannelInfos();
                    else
                        getUserServiceStatus();
				}
			}
		},this);
		// Uses the thread pool executor, so this check is not queued behind tasks started with
		// plain execute().
		getCheckVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Fetches the channel list and parses it for the language chosen during auth. It moves on to
	 * downloadIconImage only when at least one channel comes back. A non-1 code or an empty list
	 * leaves the user on this screen with no message.
	 */
	private void getChannelInfos() {

		GetChannelInfos getChannelInfos = new GetChannelInfos(new AsyncResponse() {
			@Override
			public void processFinish(int code, String error, String json) {
				if(code == 1) {
					try {

						JsonManager jm = JsonManager.getManager();
						// getUserLanguage returns the last value set in getChboxAuth, so this
						// parse relies on that callback having completed first.
						ArrayList<ChannelInfo> channelInfos = jm.parseChannelInfos(json, app.getUserLanguage(), WtvAuthActiviy.this);
						if(channelInfos.size() > 0) {
							// channelInfos is replaced only when the new list is non-empty, so an
							// empty reply leaves any earlier list in place.
							VisionApplication.channelInfos = channelInfos;
							downloadIconImage();
						}

					} catch(JSONException e) {
						e.printStackTrace();
						hdToast.setToast(e.getMessage(), 15);
					}
				}
			}
		},this);
		getChannelInfos.execute();
	}


	/**
	 * Path taken for BD replies. It loads the channel list for the joined number and stores it
	 * when non-empty. It then runs DownloadBinaryToInternal with false and opens
	 * BangladeshPlayerActivity on code 1. On any other download code it shows a failure message
	 * and finishes.
	 */
	private void getBanglaChannelInfos(String phoneNumber) {

		LiveChannelsChbKorea liveChannelsChbKorea = new LiveChannelsChbKorea(new AsyncResponse() {
			@Override
			public void processFinish(int code, String error, String json) {
				if(code == 200) {
					try {
						JsonManager jm = JsonManager.getManager();
						ArrayList<ChannelInfo> channelInfos = jm.parseBanglaChannelInfos(json);

						// Logs the parsed count so that an empty Bangla list, which leads to no
						// further step, shows up in the log.
						Logger.d(getClass(), "getBanglaChannelInfos infos size:" + channelInfos.size() );

						if(channelInfos.size() > 0) {
							VisionApplication.channelInfos = channelInfos;

							new DownloadBinaryToInternal(new AsyncResponse() {
								@Override
								public void processFinish(int code, String error, String json) {
									if (code == 1) {
										Intent i = new Intent(getApplicationContext(),BangladeshPlayerActivity.class);
										// CLEAR_TOP removes any activities above an existing
										// instance of the player in the task. finish() then drops
										// this form from the back stack.
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
										finish();
									}  else {
										hdToast.setToast(getString(R.string.fail_to_resource_download));
										finish();
									}
								}
							}, WtvAuthActiviy.this).execute(false);

						}

					} catch(JSONException e) {
						e.printStackTrace();
						hdToast.setToast(e.getMessage(), 15);
					}
				}
			}
		},this);
		liveChannelsChbKorea.execute(phoneNumber);
	}

	/**
	 * Runs after channelInfos is set on the non-BD path. DownloadBinaryToInternal runs with no
	 * argument. Code 1 opens PlayerActivity and closes this screen; any other code shows a failure
	 * toast and also closes it.
	 */
	private void downloadIconImage() {
		DownloadBinaryToInternal binaryToInternal = new DownloadBinaryToInternal(new AsyncResponse() {
			@Override
			public void processFinish(int code, String error, String json) {
				if(code == 1) {
					Intent i = new Intent(getApplicationContext(),PlayerActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else {
					hdToast.setToast(getString(R.string.fail_to_resource_download));
					finish();
				}
			}
		},this);
		binaryToInternal.execute();
	}

	/**
	 * Reads the account's service status. Code 1 carries remain_days and may show a warning. Codes
	 * 54 and 201, 55, 56 and 57 each show a dialog with a fixed status word. Any other code only
	 * shows the error text.
	 */
	private void getUserServiceStatus() {
		GetUserServiceStatus getUserServiceStatus = new GetUserServiceStatus(new AsyncResponse() {
			@Override
			public void processFinish(int code, String error, String json) {
				if(code == 1) {
					try {
				JSONObject jsonObject = new JSONObject(json);
				// infos is a nested object parsed again from its string form. Missing keys keep
				// their empty defaults and show as blank dialog fields.
				JSONObject jsonInfoObject = new JSONObject(jsonObject.getString("infos"));

				// Integer.MAX_VALUE is the default, so a reply without remain_days matches none of
				// the cases below and goes straight to getChannelInfos.
				int remain_days = Integer.MAX_VALUE;
				String validity_start = "";
				String validity_end =  "";
				String franchisee = "";
				String call_center = "";
				String business_hour = "";
				String state_date = "";

				if(jsonInfoObject.has("remain_days")){
					remain_days = jsonInfoObject.getInt("remain_days");
				}

				if(jsonInfoObject.has("validity_start")){
					validity_start = jsonInfoObject.getString("validity_start");
				}

				if(jsonInfoObject.has("validity_end")){
					validity_end = jsonInfoObject.getString("validity_end");
				}


				if(jsonInfoObject.has("franchisee")){
					franchisee = jsonInfoObject.getString("franchisee");
				}

				if(jsonInfoObject.has("call_center")){
					call_center = jsonInfoObject.getString("call_center");
				}

				if(jsonInfoObject.has("business_hour")){
					business_hour = jsonInfoObject.getString("business_hour");
				}

				if(jsonInfoObject.has("state_date")){
					state_date = jsonInfoObject.getString("state_date");
				}

				String remainDays = "";
				boolean isShow = false;
				// The dialog appears only for 0 to 6 days or exactly 9 or 29, and the number shown
				// is one more than remain_days: 0 shows 1, 6 shows 7, 9 shows 10 and 29 shows 30.
				// The values 7, 8, 10 to 28 and anything above 29 skip the dialog.
				if(remain_days<=6 && remain_days>=0){
					isShow = true;
					remainDays = Integer.toString(remain_days+1);
				} else if(remain_days == 29){
					isShow = true;
					remainDays = Integer.toString(remain_days+1);
				} else if(remain_days == 9){
					isShow = true;
					remainDays = Integer.toString(remain_days+1);
				} else if(remain_days <0){
					isShow = true;
					remainDays = "expired";
				}

				// The two dates are joined as start ~ end. If both are missing, only the separator
				// with its spaces remains.
				String validateDate = validity_start+" ~ "+validity_end;
				if(isShow == true) {
					showUserStatusDialog(remainDays, validateDate, franchisee, call_center, business_hour, state_date);
				} else {
					getChannelInfos();
				}

			} catch(JSONException e) {
				// A parse error on a code-1 reply stops the flow with no dialog, no toast and no
				// channel list.
				e.printStackTrace();
			}
		} else {

			// Codes 54 and 201 share the expired dialog. Unlike code 1, remain_days is not read
			// here.
			if(code == 54 || code == 201) {

				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jsonInfoObject = new JSONObject(jsonObject.getString("infos"));

					String validity_start = "";
					String validity_end =  "";
					String franchisee = "";
					String call_center = "";
					String business_hour = "";
					String state_date = "";

					if(jsonInfoObject.has("validity_start")){
						validity_start = jsonInfoObject.getString("validity_start");
					}

					if(jsonInfoObject.has("validity_end")){
						validity_end = jsonInfoObject.getString("validity_end");
					}


					if(jsonInfoObject.has("franchisee")){
						franchisee = jsonInfoObject.getString("franchisee");
					}

					if(jsonInfoObject.has("call_center")){
						call_center = jsonInfoObject.getString("call_center");
					}

					if(jsonInfoObject.has("business_hour")){
						business_hour = jsonInfoObject.getString("business_hour");
					}

					if(jsonInfoObject.has("state_date")){
						state_date = jsonInfoObject.getString("state_date");
					}

					String remainDays = "expired";

					String validateDate = validity_start+" ~ "+validity_end;

					showUserStatusDialog(remainDays, validateDate, franchisee, call_center, business_hour, state_date);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if(code == 56) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jsonInfoObject = new JSONObject(jsonObject.getString("infos"));

					String validity_start = "";
					String validity_end =  "";
					String franchisee = "";
					String call_center = "";
					String business_hour = "";
					String state_date = "";

					if(jsonInfoObject.has("validity_start")){
						validity_start = jsonInfoObject.getString("validity_start");
					}

					if(jsonInfoObject.has("validity_end")){
						validity_end = jsonInfoObject.getString("validity_end");
					}


					if(jsonInfoObject.has("franchisee")){
						franchisee = jsonInfoObject.getString("franchisee");
					}

					if(jsonInfoObject.has("call_center")){
						call_center = jsonInfoObject.getString("call_center");
					}

					if(jsonInfoObject.has("business_hour")){
						business_hour = jsonInfoObject.getString("business_hour");
					}

					if(jsonInfoObject.has("state_date")){
						state_date = jsonInfoObject.getString("state_date");
					}

					String remainDays = "suspend";

					String validateDate = validity_start+" ~ "+validity_end;

					showUserStatusDialog(remainDays, validateDate, franchisee, call_center, business_hour, state_date);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if(code == 55) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jsonInfoObject = new JSONObject(jsonObject.getString("infos"));

					String validity_start = "";
					String validity_end =  "";
					String franchisee = "";
					String call_center = "";
					String business_hour = "";
					String state_date = "";

					if(jsonInfoObject.has("validity_start")){
						validity_start = jsonInfoObject.getString("validity_start");
					}

					if(jsonInfoObject.has("validity_end")){
						validity_end = jsonInfoObject.getString("validity_end");
					}


					if(jsonInfoObject.has("franchisee")){
						franchisee = jsonInfoObject.getString("franchisee");
					}

					if(jsonInfoObject.has("call_center")){
						call_center = jsonInfoObject.getString("call_center");
					}

					if(jsonInfoObject.has("business_hour")){
						business_hour = jsonInfoObject.getString("business_hour");
					}

					if(jsonInfoObject.has("state_date")){
						state_date = jsonInfoObject.getString("state_date");
					}

					String remainDays = "cancel";

					String validateDate = validity_start+" ~ "+validity_end;

					showUserStatusDialog(remainDays, validateDate, franchisee, call_center, business_hour, state_date);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if(code == 57) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jsonInfoObject = new JSONObject(jsonObject.getString("infos"));

					String validity_start = "";
					String validity_end =  "";
					String franchisee = "";
					String call_center = "";
					String business_hour = "";
					String state_date = "";

					if(jsonInfoObject.has("validity_start")){
						validity_start = jsonInfoObject.getString("validity_start");
					}

					if(jsonInfoObject.has("validity_end")){
						validity_end = jsonInfoObject.getString("validity_end");
					}


					if(jsonInfoObject.has("franchisee")){
						franchisee = jsonInfoObject.getString("franchisee");
					}

					if(jsonInfoObject.has("call_center")){
						call_center = jsonInfoObject.getString("call_center");
					}

					if(jsonInfoObject.has("business_hour")){
						business_hour = jsonInfoObject.getString("business_hour");
					}

					if(jsonInfoObject.has("state_date")){
						state_date = jsonInfoObject.getString("state_date");
					}

					String remainDays = "change";

					String validateDate = validity_start+" ~ "+validity_end;

					showUserStatusDialog(remainDays, validateDate, franchisee, call_center, business_hour, state_date);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			else {
				// Unrecognised codes stop here with the error text and no further step.
				hdToast.setToast(error);
			}
		}
	}
},this);

		getUserServiceStatus.execute();

}




	/**
	 * Downloads url into updatefile on the thread pool. On code 1 it hands the file to the system
	 * package installer; on any other code it shows error_msg.
	 */
	private void download(String url, String updatefile) {

		DownloadBinary binary = new DownloadBinary(new AsyncResponse() {
			@Override
			public void processFinish(int error_code, String error_msg, String json) {

				if(error_code == 1) {

					Intent i = null;
					// ACTION_INSTALL_PACKAGE exists from API 14. Older releases fall back to a
					// plain VIEW of the package file.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
						// Asks the installer to allow replacing the already installed copy of the
						// app.
						i.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
					} else {
						i = new Intent(Intent.ACTION_VIEW);
					}

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// From API 24, passing a file: URI to another app throws
						// FileUriExposedException, so a FileProvider content URI with a read grant
						// is used. The authority string must match a provider declared for this
						// package.
						Uri uri = FileProvider.getUriForFile(WtvAuthActiviy.this, "com.calronix.wtv.provider", new File(updatefile));
						i.setDataAndType(uri, "application/vnd.android.package-archive");
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} else {
						// The installer reads a file: URI itself, so the private file is opened to it.
						new File(updatefile).setReadable(true, false);
						Uri uri = Uri.fromFile(new File(updatefile));
						i.setDataAndType(uri, "application/vnd.android.package-archive");
						// setFlags replaces all earlier flags, and this pre-24 branch is the only
						// one that adds NEW_TASK.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}

					if(i != null) {
						// This activity is not finished here and stays behind the installer.
						startActivity(i);
					}
				} else {
					hdToast.setToast(error_msg, 15);
				}
			}
		}, this);

		binary.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, updatefile);
	}

	/**
	 * Uploads the error log. SaveFileLog is cleared only after a code-1 reply, but checkVersion
	 * runs in every case, so a failed upload does not block the flow.
	 */
	private void setErrorLog() {
		SetErrorLoging setErrorLoging = new SetErrorLoging(new AsyncResponse() {
			@Override
			public void processFinish(int code, String error, String json) {

				if(code == 1) {
					SaveFileLog.reset();
				}
				checkVersion();

			}
		},this);

		setErrorLoging.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Builds a full-screen translucent dialog whose texts depend on the device language and on
	 * remainDays. remainDays is either one of the status words expired, cancel, suspend or change,
	 * or a day count produced in getUserServiceStatus.
	 */
	protected void showUserStatusDialog(final String remainDays, String validateDate, String franchisee,
										String call_center, String business_hour, String state_date) {
		final Dialog dialog = new Dialog(this , android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Being cancelable, the back key closes the dialog without running the button handler, so
		// neither finish nor getChannelInfos follows.
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.service_status_alert);
		Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
		TextView descriptionTextView = (TextView) dialog.findViewById(R.id.description_text);
		TextView validateDateLabelTextView = (TextView) dialog.findViewById(R.id.validate_date_label);
		TextView validateDateTextView = (TextView) dialog.findViewById(R.id.validate_date);
		TextView franchiseeLabelTextView = (TextView) dialog.findViewById(R.id.franchisee_label);
		TextView franchiseeTextView = (TextView) dialog.findViewById(R.id.franchisee);
		TextView call_center_LabelTextView = (TextView) dialog.findViewById(R.id.callcenter_label);
		TextView call_center_TextView = (TextView) dialog.findViewById(R.id.callcenter);
		TextView business_hour_LabelTextView = (TextView) dialog.findViewById(R.id.businesshour_label);
		TextView business_hour_TextView = (TextView) dialog.findViewById(R.id.businesshour);
		// Only the language part of the default locale is compared. ko, ja and zh or cn get their
		// own texts, and anything else falls through to the English branch.
		String langCode = Locale.getDefault().getLanguage();
		langCode = Locale.getDefault().getLanguage();
		// Korean texts. Status words are matched ignoring case, and any other value is shown in
		// red as a day count.
		if(langCode.equalsIgnoreCase("ko")) {
			if(remainDays.equalsIgnoreCase("expired")) {
				String makeColorRed = "<font color='#EE0000'>만료</font>";
				descriptionTextView.setText(Html.fromHtml("서비스 기간이 "+makeColorRed+" 되었습니다.<br /><br />방송시청을 원하실 경우, 해당 관리지점으로 문의 하셔서 서비스 신청을 해주시기 바랍니다."));
				titleTextView.setText("서비스 만료 알림");
			} else if(remainDays.equalsIgnoreCase("cancel")) {
				// The cancel, suspend and change messages are plain text with newline breaks and
				// end with state_date from the reply. Only the expired message and the day-count
				// message go through Html.fromHtml.
				descriptionTextView.setText("고객님의 서비스 취소 요청으로 현재 방송을 수신하실 수 없습니다.\n\n"+"방송 시청을 원하실 경우, 해당 관리지점으로 문의 하셔서\n \n"+ "서비스 취소 신청을 해지해주시기 바랍니다. \n\n"+ "* 서비스 취소 요청일 : "+state_date);
				titleTextView.setText("서비스 취소 알림");
			} else if(remainDays.equalsIgnoreCase("suspend")) {
				descriptionTextView.setText("현재 기술적인 문제로 방송이 중지 상태입니다. \n\n"+"원활한 방송 시청을 하실 수 있도록 최대한 노력하겠습니다. \n\n"+"자세한 내용은 해당 관리지점을 통해 문의 하실 수 있습니다.\n\n"+ "* 서비스 중지 적용일 : "+state_date);
				titleTextView.setText("서비스 중지 알림");
			} else if(remainDays.equalsIgnoreCase("change")) {
				descriptionTextView.setText("고객님의 단말기 교체 요청으로 현재 방송을 수신하실 수 없습니다.\n\n"+"단말기 교체에 대한 자세한 안내는 \n\n"+ "해당 관리지점을 통해 문의 하실 수 있습니다.\n "+ "\n* 단말기 교체 요청일 : "+state_date);
				titleTextView.setText("단말기 교체 알림");
			} else {
				// A day count such as 7 is wrapped in a red font tag inside the sentence and
				// rendered as HTML.
				String makeColorRed = "<font color='#EE0000'>"+ remainDays +"</font>";
				descriptionTextView.setText(Html.fromHtml("현재 서비스 유효기간이 "+makeColorRed+"일 남았습니다.<br />해당 관리지점으로 문의하시면 연장 신청 가능합니다.<br />만기 전에 연장해 주시기 바랍니다."));
				titleTextView.setText("서비스 만료 예정 알림");
			}

			validateDateTextView.setText(validateDate);
			franchiseeTextView.setText(franchisee);
			call_center_TextView.setText(call_center);
			business_hour_TextView.setText(business_hour);
			yesBtn.setText("확인");
			validateDateLabelTextView.setText("서비스 유효기간");
			franchiseeLabelTextView.setText("해당지점");
			call_center_LabelTextView.setText("고객센터");
			business_hour_LabelTextView.setText("이용시간");
		}

		else //japan
			if(langCode.equalsIgnoreCase("ja")) {

				if(remainDays.equalsIgnoreCase("expired")) {
					String makeColorRed = "<font color='#EE0000'>満了</font>";
					descriptionTextView.setText(Html.fromHtml("サービス期間が"+makeColorRed+"となりました。<br /><br />ご利用をご希望の場合は、下記担当窓口までお問合せ下さい。"));
					titleTextView.setText("サービス満了のお知らせ");
				} else if(remainDays.equalsIgnoreCase("cancel")) {
					descriptionTextView.setText("お客様のサービスキャンセル要請により、現在ご視聴いただけません。\n\n"+"ご視聴をご希望の場合、下記の担当窓口までお問合せ下さい。\n\n"+ "* サービスキャンセル要請日 : "+state_date);
					titleTextView.setText("サービスキャンセルのお知らせ");
				} else if(remainDays.equalsIgnoreCase("suspend")) {
					descriptionTextView.setText("只今、システムの問題により、放送が停止状態でございます。\n\n"+"サービス復旧に向け、只今原因を調査中でございます。\n"+"皆様には、ご不便・ご迷惑をお掛けし大変申し訳ございません。\n\n"+"詳細については下記担当窓口までお問合せ下さい。\n\n"+ "* サービス停止の適用日 : "+state_date);
					titleTextView.setText("サービス停止のお知らせ");
				} else if(remainDays.equalsIgnoreCase("change")) {
					descriptionTextView.setText("端末交換の要請により、現在ご視聴いただけません。\n\n"+"端末交換の詳細内容は下記担当窓口までお問合せ下さい。\n\n"+ "* 端末交換の要請日 : "+state_date);
					titleTextView.setText("端末交換のお知らせ");
				}
				else {
					String makeColorRed = "<font color='#EE0000'>"+ remainDays +"</font>";
					descriptionTextView.setText(Html.fromHtml("サービス期間終了日まで残り "+makeColorRed+"日となりました。<br />延長のお申し出はご契約いただいた下記担当窓口へ<br />サービス期間満了日前までにご連絡をお願い致します。"));
					titleTextView.setText("サービス満了予定のお知らせ");
				}

				validateDateTextView.setText(validateDate);
				franchiseeTextView.setText(franchisee);
				call_center_TextView.setText(call_center);
				business_hour_TextView.setText(business_hour);
				yesBtn.setText("確認");
				validateDateLabelTextView.setText("サービス有効期間");
				franchiseeLabelTextView.setText("管理支店");
				call_center_LabelTextView.setText("お問合せ先");
				business_hour_LabelTextView.setText("業務時間");
			} else //china
				if(langCode.equalsIgnoreCase("zh") || langCode.equalsIgnoreCase("cn")) {

					// Chinese texts, chosen for either the zh or the cn language code.
					if(remainDays.equalsIgnoreCase("expired")) {
						String makeColorRed = "<font color='#EE0000'>到期</font>";
						descriptionTextView.setText(Html.fromHtml("您的帐号以"+makeColorRed+" 续费<br /><br />请 联系 相关 管理分店 咨询 谢谢"));
						titleTextView.setText("服务到期提示");
					} else if(remainDays.equalsIgnoreCase("cancel")) {
						descriptionTextView.setText("因 顾客方面 取消服务 目前 没有办法 正常 享用服务\n\n"+"需要 重新开通服务 请 联系 相关 管理分店 咨询\n\n"+ "* 取消服务日期 : "+state_date);
						titleTextView.setText("取消服务提示");
					} else if(remainDays.equalsIgnoreCase("suspend")) {
						descriptionTextView.setText("目前 因 技术故障 没有办法 正常享用服务\n\n我们会在 最快的 时间内 进行恢复 \n\n详细内容 请联系 相关 管理分店 进行咨询\n\n* 服务终止日期 : "+state_date);
						titleTextView.setText("服务终止提示");
					} else if(remainDays.equalsIgnoreCase("change")) {
						descriptionTextView.setText("因 顾客方面 申请 更换设备 目前 没有办法 正常享用服务\n\n关于 更换设备 的 详细内容 请 联系 相关 管理分店 进行咨询\n "+ "\n* 更换设备日期 : "+state_date);
						titleTextView.setText("設備更換通知");
					}
					else {
						String makeColorRed = "<font color='#EE0000'>"+ remainDays +"</font>";
						descriptionTextView.setText(Html.fromHtml("目前 服务有效期 只剩 "+makeColorRed+"天<br />请 联系 相关 管理分店 咨询 续费服务<br />务必在 服务 到期之前 进行续费"));
						titleTextView.setText("预计 服务 到期提示");
					}

					validateDateTextView.setText(validateDate);
					franchiseeTextView.setText(franchisee);
					call_center_TextView.setText(call_center);
					business_hour_TextView.setText(business_hour);
					yesBtn.setText("确认");
					validateDateLabelTextView.setText("服务 有效期");
					franchiseeLabelTextView.setText("相关 管理分店");
					call_center_LabelTextView.setText("客服中心");
					business_hour_LabelTextView.setText("使用时间");
				} else {

					// English texts, used for every language not matched above.
					if(remainDays.equalsIgnoreCase("expired")) {
						String makeColorRed = "<font color='#EE0000'>expired</font>";
						descriptionTextView.setText(Html.fromHtml("Service Period has "+makeColorRed+"<br /><br />If you want to continue watching, please contact the management office.<br /><br />Please Apply for the Service."));
						titleTextView.setText("Service Expiration Notice");
					} else if(remainDays.equalsIgnoreCase("cancel")) {
						descriptionTextView.setText("You cannot watch the service due to your cancellation request .\n\n"+"If you want to continue the service, Please call the management office\n \n"+ "Please Cancel the service cancellation request. \n\n"+ "* Service cancelation date : "+state_date);
						titleTextView.setText("Service Cancellation Notice");
					} else if(remainDays.equalsIgnoreCase("suspend")) {
						descriptionTextView.setText("The service is currently stopped due to technical problems. \n\n"+"We will do our Best for the better service. \n\n"+"For more information , please contact our management office.\n\n"+ "* Service Suspension Date : "+state_date);
						titleTextView.setText("Service Suspension Notice");
					} else if(remainDays.equalsIgnoreCase("change")) {
						descriptionTextView.setText("Due to replacement request current service does not allow to view the broadcast.\n\n"+"For more information on how to replace your device \n\n"+ "Please contact the our management office.\n \n"+ "* Date of Replacement Request : "+state_date);
						titleTextView.setText("Device Replacement Notice");
					}
					else {
						String makeColorRed = "<font color='#EE0000'>"+ remainDays +"</font>";
						descriptionTextView.setText(Html.fromHtml("You have "+makeColorRed+" days remaining for your current service.<br /><br />Contact the management office for the extension of the service.<br /><br />Please extend before the expiration"));
						titleTextView.setText("Service Expiration Schedule Notice");
					}

					validateDateTextView.setText(validateDate);
					franchiseeTextView.setText(franchisee);
					call_center_TextView.setText(call_center);
					business_hour_TextView.setText(business_hour);
					yesBtn.setText("Confirm");
					validateDateLabelTextView.setText("Service validity");
					franchiseeLabelTextView.setText("Management");
					call_center_LabelTextView.setText("Service center");
					business_hour_LabelTextView.setText("Opening hours");
				}


		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Status words close the activity because no playback follows. A day count only
				// dismisses the dialog and continues to the channel list.
				if(remainDays.equalsIgnoreCase("expired") || remainDays.equalsIgnoreCase("cancel") || remainDays.equalsIgnoreCase("suspend") || remainDays.equalsIgnoreCase("change")) {
					finish();
				} else {
					dialog.dismiss();
					getChannelInfos();
				}

			}

        });
        dialog.show();
    }

    /**
     * Asks the launcher, through the INSTALL_SHORTCUT broadcast, to add a VISION shortcut that
     * opens SplashActivity. The duplicate extra set to false asks it not to add a second copy.
     */
    private void shortcutIcon(){
        //install shortcut
        Intent shortcutIntent = new Intent(getApplicationContext(),SplashActivity.class);
        // NEW_TASK is set because the shortcut intent is started from the launcher, outside this
        // app's task.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "VISION");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(),R.mipmap.icin_6));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }


	/**
	 * Dispatches clicks by view id. Clicks on ids other than the two buttons do nothing.
	 */
	private class AuthChboxClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.chbox_auth_login_btn:

					String phoneNo = chbox_auth_phone_number_tv.getText().toString();
					String countryNo = chbox_auth_phone_country_code_tv.getText().toString();

					// Both fields must be non-empty before a request is sent. Otherwise a sign-up
					// hint is shown and no request starts.
					if (!TextUtils.isEmpty(phoneNo) && !TextUtils.isEmpty(countryNo)) {
						getChboxAuth(countryNo, phoneNo);
					} else {
						hdToast.setToast("Sign up now." );
					}

					break;

				case R.id.chbox_auth_sign_btn:
					// This screen is not finished, so onResume runs again when the user comes back
					// and can refill the fields from the application's stored number.
					startActivity(new Intent(WtvAuthActiviy.this, WtvVerificationActivity.class));
					break;
			}
		}
	}
}
