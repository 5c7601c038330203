/*
 * Lazily created single instance that holds the connectivity service fetched from the context of
 * the first getMonitor call. Later calls ignore their context, and the connectivity helpers are
 * private.
 */
package com.calronix.wtv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

public class NetWorkMonitor {
	private static NetWorkMonitor monitor = null;
	private Context context = null;
	private Network activeNetwork;
	private final ConnectivityManager cm;
	
	private NetWorkMonitor(Context c){
		context = c;
		cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public static NetWorkMonitor getMonitor(Context c){
		if (monitor == null) {
			monitor = new NetWorkMonitor(c);
		}
		
		return monitor;
	}
	
	private void getType(Context context){
	}
	
	private boolean isConnected(){
		return false;
	}
}
