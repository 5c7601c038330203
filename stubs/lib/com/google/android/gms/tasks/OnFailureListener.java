/* Stand-in for Google Play services location (the Play services app is not on these machines): reads the platform LocationManager. Only the members the app calls. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
