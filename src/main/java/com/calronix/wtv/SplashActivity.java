package com.calronix.wtv;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.calronix.wtv.mobile.WtvAuthActiviy;

/**
 * Launcher screen: picks the service server for this run and opens the auth screen.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((VisionApplication) getApplication()).setRandomServiceUrl();
        startActivity(new Intent(this, WtvAuthActiviy.class));
        finish();
    }
}
