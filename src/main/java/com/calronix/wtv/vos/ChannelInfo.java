/*
 * Mutable holder for one channel's number, icon value, id, name, four stream addresses, icon
 * address and guide addresses. It is filled once through the constructor and changed afterwards
 * through setters.
 */
package com.calronix.wtv.vos;

import java.util.ArrayList;

public class ChannelInfo {
	
	/**
	 * These fields are protected, so subclasses and classes in this package can read and write
	 * them without the setters.
	 */
	protected int channelNumber;
	protected int channelIcon;
	protected String channelId;
	protected String channelName;
	protected String urlFhd;
	protected String urlHd;
	protected String urlSd;
	protected String urlZm;
	protected String iconUrl;
	protected String guideUrl;
	/**
	 * This holds the caller's list reference, not a copy, so edits to that list after construction
	 * show through getGuideUrls.
	 */
	protected ArrayList<String> guideUrls;
	
	/**
	 * Eight of the eleven arguments are consecutive Strings, so swapping two of them compiles
	 * without error. No argument is checked, so any field may be null.
	 */
	public ChannelInfo(int channelNumber, int channelIcon, String channelId, 
			String channelName, String urlFhd, String urlHd, String urlSd, String urlZm, 
			String iconUrl, String guideUrl, ArrayList<String> guideUrls) {
		this.channelNumber = channelNumber;
		this.channelIcon = channelIcon;
		this.channelId = channelId;
		this.channelName = channelName;
		this.urlFhd = urlFhd;
		this.urlHd = urlHd;
		this.urlSd = urlSd;
		this.urlZm = urlZm;
		this.iconUrl = iconUrl;
		this.guideUrl = guideUrl;
		this.guideUrls = guideUrls;
	}
	
	public int getChannelNumber() {
		return channelNumber;
	}
	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}
	public int getChannelIcon() {
		return channelIcon;
	}
	public void setChannelIcon(int channelIcon) {
		this.channelIcon = channelIcon;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getUrlFhd() {
		return urlFhd;
	}
	public void setUrlFhd(String urlFhd) {
		this.urlFhd = urlFhd;
	}
	public String getUrlHd() {
		return urlHd;
	}
	public void setUrlHd(String urlHd) {
		this.urlHd = urlHd;
	}
	public String getUrlSd() {
		return urlSd;
	}
	public void setUrlSd(String urlSd) {
		this.urlSd = urlSd;
	}
	public String getUrlZm() {
		return urlZm;
	}
	public void setUrlZm(String urlZm) {
		this.urlZm = urlZm;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getGuideUrl() {
		return guideUrl;
	}
	public void setGuideUrl(String guideUrl) {
		this.guideUrl = guideUrl;
	}
	/**
	 * Returns the stored list itself, so callers that add or remove entries change this channel.
	 */
	public ArrayList<String> getGuideUrls() {
		return guideUrls;
	}
	public void setGuideUrls(ArrayList<String> guideUrls) {
		this.guideUrls = guideUrls;
	}
}
