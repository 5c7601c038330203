package com.calronix.wtv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Install and uninstall requests go through startActivityForResult, so mContext must be an
 * Activity.
 */
public class Installer {
	/**
	 * Handle these codes in the Activity's onActivityResult.
	 */
	public static final int REQUEST_INSTALL_CODE = 200; 
	public static final int REQUEST_UNINSTALL_CODE = 400; 
	
	private static Installer manager = null;
	
	private Context mContext = null;
	private boolean DEBUG = true;
	private String[] garbagePackages = {"com.ticonsys.jvision", "com.mahfuz.jvod", "com.ticonsys.chboxtv", "com.mahfuz.jvision", "com.mahfuz.chboxtv"};
	
	private Installer(Context context){
		mContext = context;
	}
	
	/**
	 * Returns one shared instance that keeps the first caller's context; later arguments are
	 * ignored.
	 */
	public static Installer getManager(Context context) {
		if (manager == null) {
			manager = new Installer(context);
		}
		
		return manager;
	}
	
	public void deletePackage(String packageAddr) {
		Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
		intent.setData(Uri.parse("package:"+packageAddr));
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		((Activity)mContext).startActivityForResult(intent, REQUEST_UNINSTALL_CODE);
	}
	
	/**
	 * packageAddr is the address of the apk file: a content: URI, such as the app's FileProvider
	 * gives, which the installer is allowed to read.
	 */
	public void installPackage(String packageAddr) {
		Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
		intent.setData(Uri.parse(packageAddr));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		((Activity)mContext).startActivityForResult(intent, REQUEST_INSTALL_CODE);
	}
	
	/**
	 * Every branch adds the package, so all installed apps are returned whatever their flags.
	 */
	public ArrayList<String> getPackages() {
		ArrayList<String> pacs = new ArrayList<String>();
		PackageManager packageManager = mContext.getPackageManager();
		List<ApplicationInfo> appInfoList = packageManager.getInstalledApplications(0);
		for (ApplicationInfo info: appInfoList) {
			if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			   // Updated system apps are marked by FLAG_UPDATED_SYSTEM_APP flag
				pacs.add(info.packageName);
			} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
				// Non-updated system apps are marked by FLAG_SYSTEM flag
				pacs.add(info.packageName);
				
			} else {
				// user installed app
				pacs.add(info.packageName);
			}
			
			if (DEBUG){
				System.out.println("installed app : " + info.packageName);
			}
		}
		
		return pacs;
	}
	
	/**
	 * Returns the first listed package that matches garbagePackages, ignoring case, or null if none
	 * matches. Example: "COM.MAHFUZ.JVOD" matches.
	 */
	public String hasGarbagePackages(){
		ArrayList<String> packages = getPackages();
		for (int i = 0 ; i < packages.size(); i++) {
			for (int j = 0; j < garbagePackages.length; j++) {
				if (packages.get(i).equalsIgnoreCase(garbagePackages[j])) {
					if (DEBUG){
						System.out.println("garbage app : " + garbagePackages[j]);
					}
					return garbagePackages[j];
				}
			}
		}
		if (DEBUG){
			System.out.println("no more garbage app");
		}
		return null;
	}
}
