/*
 * Mutable entry that pairs a UTC timestamp with two text forms and a selection flag.
 */
package com.calronix.wtv.vos;

public class EpgDateInfo {
	
	/**
	 * These fields are package-private, so classes in this package can bypass the setters. Setting
	 * utcTime does not update the two strings, so the caller must change them together.
	 */
	long utcTime;
	String formattedTime;
	String dateTime;
	boolean selected;
	
	public EpgDateInfo(long utcTime, String formattedTime,String dateTime, boolean selected) {
		super();
		this.utcTime = utcTime;
		this.formattedTime = formattedTime;
		this.dateTime = dateTime;
		this.selected = selected;
	}
	
	public long getUtcTime() {
		return utcTime;
	}
	public void setUtcTime(long utcTime) {
		this.utcTime = utcTime;
	}
	public String getFormattedTime() {
		return formattedTime;
	}
	public void setFormattedTime(String formattedTime) {
		this.formattedTime = formattedTime;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	


}
