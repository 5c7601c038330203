package com.calronix.wtv;

/** Build constants: this app is built without product flavours. */
public final class BuildConfig {
    public static final String FLAVOR = "";
}
