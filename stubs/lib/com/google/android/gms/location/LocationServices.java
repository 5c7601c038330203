/* Stand-in for Google Play services location (the Play services app is not on these machines): reads the platform LocationManager. Only the members the app calls. */
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
