/*
 * The launching intent carries the country number, phone number and location extras. The register
 * button trims the entered code, rejects an empty one, and sends the code with those extras to
 * RegisterChbox in a fixed order. On status 1, the recommend code is read from the answer and
 * saved in the application along with the country and phone numbers, and then the auth screen
 * replaces this one.
 */
package com.calronix.wtv.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calronix.wtv.R;
import com.calronix.wtv.VisionApplication;
import com.calronix.wtv.customview.HdToast;
import com.calronix.wtv.net.AsyncResponse;
import com.calronix.wtv.net.RegisterChbox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a verified phone that the server does not know yet, with the recommend code of whoever
 * suggested the app. On success the phone is saved as the verification screen saves a known one,
 * and the auth screen opens.
 */
public class WtvSuggestedCodeActivity extends AppCompatActivity {
    private EditText chbox_suggested_code_edit;
    private HdToast hdToast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chbox_suggested_code);
        hdToast = new HdToast(this);
        chbox_suggested_code_edit = (EditText) findViewById(R.id.chbox_suggested_code_edit);
        findViewById(R.id.chbox_suggested_code_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.chbox_suggested_code_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a code of only spaces count as empty.
                String suggestedCode = chbox_suggested_code_edit.getText().toString().trim();
                if (TextUtils.isEmpty(suggestedCode)) {
                    hdToast.setToast(getString(R.string.input_suggested_code));
                    // Returns focus to the field so the user can type the missing code at once.
                    chbox_suggested_code_edit.requestFocus();
                } else {
                    register(suggestedCode);
                }
            }
        });
    }

    private void register(String suggestedCode) {
        // Every value sent comes from the starting intent; an extra that is missing is sent as
        // null.
        final Intent extras = getIntent();
        final String countryNo = extras.getStringExtra("countryNo");
        final String phoneNo = extras.getStringExtra("phoneNo");
        new RegisterChbox(new AsyncResponse() {
            @Override
            public void processFinish(int result, String msg, String output) {
                // Status 1 is the value ApiTask read from the answer's status field.
                if (result == 1) {
                    try {
                        VisionApplication app = (VisionApplication) getApplication();
                        // If the output has no recommend_code, getString throws before anything is
                        // saved, the trace is printed and the screen stays open.
                        app.setRecommendCode(new JSONObject(output).getString("recommend_code"));
                        app.setCountryNo(countryNo);
                        app.setPhoneNumber(phoneNo);
                        // Finishing this screen means back from the auth screen does not return to
                        // the code form.
                        startActivity(new Intent(WtvSuggestedCodeActivity.this, WtvAuthActiviy.class));
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Every other status, including ApiTask's 998 and 999, shows the message text
                    // that came with it.
                    hdToast.setToast(msg);
                }
            }
        }, this).execute(countryNo, phoneNo, suggestedCode, extras.getStringExtra("phoneCountryCode"),
                extras.getStringExtra("countryCode"), extras.getStringExtra("locationCountry"), extras.getStringExtra("locationCity"));
    }
}
