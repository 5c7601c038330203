/*
 * Keeps one process-wide instance that reads the wired interface address from sysfs once, at
 * construction, and caches it. The Wi-Fi address is asked of the system on each call, through the
 * context stored by the first getInfo call. The model checks read Build fields directly and need
 * no instance state.
 */
package com.calronix.wtv.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {
	public static DeviceInfo info = null;
	private String mac = null;
	private Context context = null;
	
	private DeviceInfo(Context context) {
		this.mac = loadMacAddress();
		this.context = context;
	}
	
	/**
	 * Later calls return the cached instance and ignore their context argument.
	 */
	public static DeviceInfo getInfo(Context context) throws IOException {
		if (info == null) {
			info = new DeviceInfo(context);
		}
		return info;
	}
	
	public String loadMacAddress() {
		String rev = null;
		try {
			// A missing file raises FileNotFoundException, which is an IOException, so the result
			// becomes "" rather than null.
			rev = loadFileAsString("/sys/class/net/eth0/address").trim();
			System.out.println("rev : " + rev);
		} catch (IOException e) {
			rev = "";
			e.printStackTrace();
		}
		
		return rev;
	}
	
	public String getMacAddress() {
		return this.mac;
	}
	
	public void setMacAddress(String mac) {
		this.mac = mac;
	}
	
	public String getWifiMacAddress() {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String macAddress = mWifiManager.getConnectionInfo().getMacAddress();
		
		// Normalizes null to "" so callers can compare or concatenate without checks.
		if (macAddress == null) {
			macAddress = "";
		}
		
		return macAddress;
	}
	
	private String loadFileAsString(String filePath) throws java.io.IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		// Only numRead chars of each chunk of up to 1024 are appended, so a stale buffer tail is
		// never copied; -1 marks end of file.
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}

		reader.close();
		return fileData.toString();
	}
	
	public boolean hasRemoteController(){
		return Build.MODEL.contains("rk322") || Build.MODEL.contains("rk3288") || Build.MODEL.contains("s805") || Build.MODEL.contains("willfon");
	}
	
	public boolean isSettopBox(){
		// Matches every model substring that hasRemoteController matches, plus one more model
		// substring and a manufacturer substring.
		return Build.MODEL.contains("rk322") || Build.MODEL.contains("rk3288") || Build.MODEL.contains("s805") || Build.MODEL.contains("rk30sdk") || Build.MODEL.contains("willfon") || Build.MANUFACTURER.contains("rockchip");
	}
}
