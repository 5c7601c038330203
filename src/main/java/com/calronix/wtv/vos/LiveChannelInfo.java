/*
 * Mutable holder for one live channel's id, number, icon value, title and five stream addresses.
 * Its private fields are read and changed only through accessors, and toString gives a text form.
 */
package com.calronix.wtv.vos;

public class LiveChannelInfo {

    private String id;
    private int number, icon;
    private String title;
    private String url;
    private String urladaptive;
    private String urlFhd;
    private String urlHd;
    private String urlSd;

    /**
     * The five URL Strings come last in a fixed order (url, urladaptive, urlFhd, urlHd, urlSd), so
     * swapping two compiles silently. Nothing is checked for null.
     */
    public LiveChannelInfo(String id, int number, int icon, String title, String url, String urladaptive, String urlFhd, String urlHd, String urlSd) {
        this.id = id;
        this.number = number;
        this.icon = icon;
        this.title = title;
        this.url = url;
        this.urladaptive = urladaptive;
        this.urlFhd = urlFhd;
        this.urlHd = urlHd;
        this.urlSd = urlSd;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrladaptive() {
        return urladaptive;
    }

    public void setUrladaptive(String urladaptive) {
        this.urladaptive = urladaptive;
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

    @Override
    public String toString() {
        // Leaves out id, and a null String prints as null inside quotes. So number 5, icon 0,
        // title News and all URLs null give LiveChannelInfo{number=5, icon=0, title='News',
        // url='null', urladaptive='null', urlFhd='null', urlHd='null', urlSd='null'}.
        return "LiveChannelInfo{" +
                "number=" + number +
                ", icon=" + icon +
                ", title='" + title +
                "', url='" + url +
                "', urladaptive='" + urladaptive +
                "', urlFhd='" + urlFhd +
                "', urlHd='" + urlHd +
                "', urlSd='" + urlSd + '\'' +
                '}';
    }
}
