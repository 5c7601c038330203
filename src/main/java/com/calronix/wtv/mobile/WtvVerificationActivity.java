/*
 * Runs a phone-number verification screen that also works out where the device is. After location
 * permission is granted, fused location updates feed setCountryCode, which reverse-geocodes each
 * fix into a country code, country name and city kept in fields. The user picks a dial code
 * through the country picker, enters a number and sends it; the request's output becomes
 * requestId, which gates the verify button and starts a five-minute countdown. A successful code
 * check calls getChboxAuth with the numbers saved at send time. That result opens WtvAuthActiviy
 * when the server returns a recommend code, and otherwise opens WtvSuggestedCodeActivity with the
 * numbers and the geocoded location.
 */
package com.calronix.wtv.mobile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.calronix.wtv.R;
import com.calronix.wtv.VisionApplication;
import com.calronix.wtv.customview.HdToast;
import com.calronix.wtv.net.AsyncResponse;
import com.calronix.wtv.net.GetChboxAuthInfo;
import com.calronix.wtv.net.NexmoAuthRequestCheckThread;
import com.calronix.wtv.net.NexmoAuthRequestThread;
import com.calronix.wtv.utils.Logger;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.rilixtech.Country;
import com.rilixtech.CountryCodePicker;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location callbacks, countdown ticks and background task results all run their callbacks on this
 * activity and share its fields, so the order they fire in decides what gets sent onward.
 */
public class WtvVerificationActivity extends AppCompatActivity {
    /**
     * Holds whatever output the send request returned; null or empty makes the verify button ask
     * the user to send a code first, and resetValue sets it back to null.
     */
    private String requestId;
    private RelativeLayout click_consumer_rly;
    private ImageButton chbox_verification_back_btn;
    private Button chbox_verification_phone_country_code_btn, chbox_verification_send_code_btn, chbox_verification_verify_btn;
    private EditText chbox_verification_phone_number_edit;
    private EditText chbox_verification_code_edit;
    private TextView chbox_verification_left_time_tv;
    private CountryCodePicker chbox_verification_ccp;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Written both by the update callback and by the getLastLocation success listener, so it holds
     * whichever delivered last; getChboxAuth reads it to choose between a toast and the
     * suggested-code screen.
     */
    private Location lastLocation;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * countryCode, locationCountry and locationCity come from the geocoder and keep their old
     * values when a lookup fails; phoneCountryCode is the picker's ISO code in upper case.
     */
    private String countryCode,locationCountry,locationCity, phoneCountryCode;
    private HdToast hdToast;
    /**
     * 300000 ms total with 1000 ms ticks gives five minutes; a tick with 299000 ms left shows
     * convertTime(299), i.e. "04:59", and onFinish clears requestId so an expired code can no
     * longer be checked.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(300000, 1000) {
        @Override
        public void onTick(long l) {
            chbox_verification_left_time_tv.setText(getString(R.string.left_time)+ " " + convertTime(l / 1000));
        }

        @Override
        public void onFinish() {
            resetValue();
        }
    };

    /**
     * Saved only when sending succeeds, because resetValue clears the phone field before
     * getChboxAuth needs the number.
     */
    private String tryCountryNo, tryPhoneNo;

    /**
     * Kept so killTask and onDestroy can cancel a request that is still running.
     */
    private AsyncTask auth_request_task, auth_check_task;
    private Geocoder geocoder;
    /**
     * Counts 999 results across the recursive getChboxAuth calls; it lives as long as the
     * activity, so failures from earlier attempts count toward the limit too.
     */
    private int retryCnt = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chbox_verification);
        hdToast = new HdToast(this);
        // The English locale makes the geocoder return country and city names in English whatever
        // the device language is.
        geocoder = new Geocoder(this, Locale.ENGLISH);

        // set up the location request
        locationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(TimeUnit.SECONDS.toMillis(5))
                .setFastestInterval(TimeUnit.SECONDS.toMillis(3));
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Dexter checks both location permissions asynchronously, so the view binding below runs
        // first; if either permission is refused the activity closes.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(report.areAllPermissionsGranted()) {
                            Logger.d(getClass(), "onPermissionsChecked");
                            Logger.d(getClass(), "permission : " + report.toString());

                            // Created only after permission is granted, so it stays null on
                            // denial, which onDestroy checks before removing updates.
                            locationCallback = new LocationCallback() {
                                @Override
                                public void onLocationResult(LocationResult locationResult) {
                                    super.onLocationResult(locationResult);
                                    List<Location> locationList = locationResult.getLocations();
                                    Logger.d(getClass(), "locationCallback");
                                    if (locationList != null && locationList.size() > 0) {
                                        Logger.d(getClass(), "locationCallback data exist");
                                        //The last location in the list is the newest
                                        lastLocation = locationList.get(locationList.size() - 1);
                                        if(lastLocation != null) {
                                            setCountryCode(lastLocation);
                                        }
                                    }
                                }
                            };
                            // Asks for updates every 5 s (no faster than 3 s) at balanced
                            // accuracy; each batch geocodes its newest fix synchronously inside
                            // the callback.
                            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null );
                            // Supplies a cached fix right away without geocoding it; the geocoded
                            // fields fill in only on the first update or in getChboxAuth.
                            mFusedLocationClient.getLastLocation()
                                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                                        @Override
                                        public void onSuccess(Location location) {
                                            lastLocation = location;
                                            Logger.d(getClass(), "onSuccess");
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Logger.d(getClass(), "onFailure:" + e.getMessage());
                                        }
                                    });
                        }
                        else{
                            finish();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        Logger.d(getClass(), "permission : " + list.toString() + " / " + permissionToken);
                        // Continuing without a custom rationale lets the system permission dialog
                        // appear directly.
                        permissionToken.continuePermissionRequest();
                    }
                })
                .check();

        chbox_verification_back_btn = (ImageButton) findViewById(R.id.chbox_verification_back_btn);
        chbox_verification_phone_country_code_btn = (Button) findViewById(R.id.chbox_verification_phone_country_code_btn);
        chbox_verification_phone_number_edit = (EditText) findViewById(R.id.chbox_verification_phone_number_edit);
        chbox_verification_send_code_btn = (Button) findViewById(R.id.chbox_verification_send_code_btn);
        chbox_verification_code_edit = (EditText) findViewById(R.id.chbox_verification_code_edit);
        chbox_verification_left_time_tv = (TextView) findViewById(R.id.chbox_verification_left_time_tv);
        chbox_verification_verify_btn = (Button) findViewById(R.id.chbox_verification_verify_btn);
        chbox_verification_ccp = (CountryCodePicker) findViewById(R.id.chbox_verification_ccp);
        // The picker's internal clickable layout, fetched so that the separate country-code button
        // can open the picker by forwarding clicks to it.
        click_consumer_rly = (RelativeLayout) chbox_verification_ccp.findViewById(R.id.click_consumer_rly);
        View.OnClickListener onClickListener = new VerificationChboxClickListener();
        chbox_verification_back_btn.setOnClickListener(onClickListener);
        chbox_verification_phone_country_code_btn.setOnClickListener(onClickListener);
        chbox_verification_send_code_btn.setOnClickListener(onClickListener);
        chbox_verification_verify_btn.setOnClickListener(onClickListener);

        chbox_verification_ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country country) {
                // The button text is what the send handler reads as countryNo, so picking a
                // country changes the dial code that gets sent.
                chbox_verification_phone_country_code_btn.setText(country.getPhoneCode());
                phoneCountryCode = country.getIso().toUpperCase(Locale.ENGLISH);
                Logger.d(getClass(),"phoneCountryCode:"+phoneCountryCode);
            }
        });
        // Seeds the button and phoneCountryCode from the picker's default country so a code can be
        // sent without opening the picker.
        chbox_verification_phone_country_code_btn.setText(chbox_verification_ccp.getDefaultCountryCode());

        phoneCountryCode = chbox_verification_ccp.getDefaultCountryNameCode().toUpperCase(Locale.ENGLISH);
        Logger.d(getClass(),"phoneCountryCode:"+phoneCountryCode);
    }

    /**
     * Each time the screen resumes with the GPS provider off, the system location settings screen
     * is opened again; no result is awaited.
     */
    protected void onResume() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            // ask gps setting
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        }
        super.onResume();
    }
    // p : location, convert location to geocoder for get city name
    public void setCountryCode(Location p) {
        // Asks for up to 10 addresses; each field is overwritten by every non-empty value in the
        // loop, so the last address that has it wins, and a field no address supplies keeps its
        // previous value. Any exception from the lookup is printed and leaves all three fields
        // unchanged.
        if(p != null) {
            try {
                Logger.d(getClass(),"setCountryCode not null");
                List<Address> addresses = geocoder.getFromLocation(p.getLatitude(), p.getLongitude(), 10);
                if (addresses.size() > 0) {
                    for (Address address : addresses) {
                        if (!TextUtils.isEmpty(address.getCountryCode())) {
                            countryCode = address.getCountryCode().toUpperCase(Locale.ENGLISH);
                        }
                        if (!TextUtils.isEmpty(address.getCountryName())) {
                            locationCountry = address.getCountryName();
                        }
                        if (!TextUtils.isEmpty(address.getLocality())) {
                            locationCity = address.getLocality();
                        }
                    }
                    Logger.d(getClass(),"locationCountryCode:"+countryCode+",locationCountry:"+locationCountry +",locationCity:"+locationCity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns seconds into mm:ss and drops whole hours through % 3600; for example 125 gives 2
     * minutes and 5 seconds, "02:05", and 300 gives "05:00".
     */
    public String convertTime( long in ) {
        return String.format("%02d:%02d",
                (in % 3600)/60,
                in % 60);
    }

    /**
     * Leaves the code field and tryCountryNo/tryPhoneNo untouched, which the post-verification
     * lookup depends on.
     */
    private void resetValue() {
        chbox_verification_left_time_tv.setText("");
        chbox_verification_phone_number_edit.setText("");
        requestId = null;
    }

    private class VerificationChboxClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // One listener serves all four buttons and picks its action by view id.
            switch (view.getId()) {
                case R.id.chbox_verification_back_btn:
                    onBackPressed();
                    break;

                case R.id.chbox_verification_phone_country_code_btn:
                    // Opens the country picker dialog by clicking the picker's own layout.
                    click_consumer_rly.performClick();
                    break;

                case R.id.chbox_verification_send_code_btn:
                    String countryNo = chbox_verification_phone_country_code_btn.getText().toString();
                    String phoneNo = chbox_verification_phone_number_edit.getText().toString();

                    // Both the dial code text and the number must be non-empty before a request is
                    // made; otherwise the user is prompted and focus returns to the number field.
                    if(!TextUtils.isEmpty(phoneNo) && !TextUtils.isEmpty(countryNo)) {
                        doNexmoAuth(countryNo, phoneNo);
                    }
                    else {
                        hdToast.setToast(getString(R.string.input_phone_number_hint));
                        chbox_verification_phone_number_edit.requestFocus();
                    }
                    break;

                case R.id.chbox_verification_verify_btn:
                    // Verification needs a requestId from a successful send; this covers both
                    // before any send and after the countdown or an error has reset it.
                    if(requestId == null || requestId.length() == 0) {
                        hdToast.setToast(getString(R.string.put_phone_number_click_send_code));
                    }
                    else {
                        String verification_code = chbox_verification_code_edit.getText().toString();
                        // An empty code is refused locally instead of being sent.
                        if(!TextUtils.isEmpty(verification_code)) {
                            doNexmoCheck(requestId, verification_code);
                        }
                        else {
                            hdToast.setToast(getString(R.string.input_verification_code));
                            chbox_verification_code_edit.requestFocus();
                        }
                    }
                    break;
            }
        }
    }

    private void doNexmoAuth(String countryNo, String phoneNo) {
        Logger.d(getClass(), "countryNo : " + countryNo + "/" + "countryNo: " + countryNo);

        // Cancels a still-running check task before a new send request starts.
        killTask(auth_check_task);

        auth_request_task = new NexmoAuthRequestThread(new AsyncResponse() {
            @Override
            public void processFinish(int result, String msg, String output) {
                // requestId is assigned before the result is examined, so it takes the thread's
                // output for every result code.
                requestId = output;
                Logger.d(getClass(), "requestId : " + requestId);
                // Result 0 starts the countdown and remembers the numbers; 10 only shows the
                // duplicate message and leaves the phone field as typed; any other code clears the
                // state and shows the raw code and message.
                if (result == 0) {
                    countDownTimer.start();
                    tryCountryNo = countryNo;
                    tryPhoneNo = phoneNo;
                    hdToast.setToast(getString(R.string.code_sent));
                }
                else if( result == 10) {
                    hdToast.setToast(getString(R.string.duplicate_authentication));
                }
                else {
                    resetValue();
                    hdToast.setToast("[CODE] " + result + "\n[DESC] " + msg);
                }
            }
        }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, countryNo + phoneNo);
    }

    private void doNexmoCheck(String requestId, String pin) {
        // Cancelling the previous check keeps only the newest code check running.
        killTask(auth_check_task);

        auth_check_task = new NexmoAuthRequestCheckThread(new AsyncResponse() {
            @Override
            public void processFinish(int result, String msg, String output) {
                // On success the fields are reset first and the lookup then uses the numbers saved
                // at send time, not the just-cleared input.
                if (result == 0) {
                    hdToast.setToast(getString(R.string.success));
                    resetValue();
                    getChboxAuth(tryCountryNo, tryPhoneNo);
                }
                else {
                    Logger.d(getClass(), "error:" + msg);
                    hdToast.setToast("[CODE] " + result + "\n[DESC] " + msg);
                }
            }
        }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestId, pin);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick from writing to views after destruction; the tasks are
        // cancelled and location updates removed only when a callback was registered.
        countDownTimer.cancel();
        killTask(auth_request_task);
        killTask(auth_check_task);
        if( mFusedLocationClient != null && locationCallback != null ) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Only a RUNNING task is cancelled, with interruption; null, pending or finished tasks are
     * left alone.
     */
    public void killTask(AsyncTask task) {
        if(task != null) {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
    }

    private void getChboxAuth(String countryNo, String phoneNo) {
        // Dismisses any visible toast before the lookup so its own messages show immediately.
        if( hdToast != null ) hdToast.cancel();

        // Runs with execute, on the default serial executor, unlike the two verification tasks.
        new GetChboxAuthInfo(new AsyncResponse() {
            @Override
            public void processFinish(int result, String s, String output) {
                // 999 is handled as a connection failure and retried by calling this method again;
                // with the counter at 0, the first four failures retry and the fifth shows the
                // cannot-connect toast and closes the screen.
                if( result == 999 ) {
                    retryCnt++;

                    if( retryCnt == 5) {
                        hdToast.setToast(getString(R.string.cannot_connect_server));
                        finish();
                    }
                    else {
                        hdToast.setToast(getString(R.string.retry_connect_to_server));
                        getChboxAuth(countryNo, phoneNo);
                    }
                }
                else {
                    try {
                        JSONObject object = new JSONObject(output);

                        // The code must exist, be non-empty and not be the literal text "null",
                        // which getString returns for a JSON null value.
                        if (object.has("recommend_code") && !TextUtils.isEmpty(object.getString("recommend_code")) && !object.getString("recommend_code").equals("null")) {
                            // Stores the code and both numbers in the application object before
                            // opening WtvAuthActiviy.
                            VisionApplication visionApplication = (VisionApplication) getApplication();
                            visionApplication.setRecommendCode(object.getString("recommend_code"));
                            visionApplication.setCountryNo(countryNo);
                            visionApplication.setPhoneNumber(phoneNo);

                            startActivity(new Intent(WtvVerificationActivity.this, WtvAuthActiviy.class));
                            finish();
                        } else {
                            // Without any fix only a toast is shown, and the finish below still
                            // closes the screen without opening another activity.
                            if(lastLocation == null) {
                                hdToast.setToast(getString(R.string.network_unstable));
                            }
                            else {
                                // convert latitude, longitude to geocoder
                                if (lastLocation != null) {
                                    // Geocodes the latest fix again so the extras carry current
                                    // location fields.
                                    setCountryCode(lastLocation);
                                }
                                // Passes the saved phone and dial numbers, the geocoded country
                                // code, country name and city, and the picker's ISO code; any
                                // geocoded field still null is passed as null.
                                Intent select_recommendations_intent = new Intent(WtvVerificationActivity.this, WtvSuggestedCodeActivity.class);
                                select_recommendations_intent.putExtra("phoneNo",tryPhoneNo);
                                select_recommendations_intent.putExtra("countryNo",tryCountryNo);
                                select_recommendations_intent.putExtra("countryCode",countryCode);
                                select_recommendations_intent.putExtra("locationCountry",locationCountry);
                                select_recommendations_intent.putExtra("locationCity",locationCity);
                                select_recommendations_intent.putExtra("phoneCountryCode",phoneCountryCode);
                                startActivity(select_recommendations_intent);
                            }
                            finish();
                        }

                    } catch (JSONException e) {
                        // A response that does not parse as JSON is only printed, and the screen
                        // stays open.
                        e.printStackTrace();
                    }
                }
            }
        }, this).execute(countryNo, phoneNo);
    }
}
