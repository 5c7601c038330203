/*
 * An immutable guide entry holding seq, title, start and end times and a status code. toString
 * gives the line shown in a list.
 */
package com.calronix.wtv.vos;

/**
 * One programme of a channel's guide. Status 3 means it was recorded and can be played.
 */
public class EpgChannelTimeInfo_v2 {
    public static final int STATUS_RECORDED = 3;
    private final int seq;
    private final String title;
    private final String startTime;
    private final String endTime;
    private final int status;

    public EpgChannelTimeInfo_v2(int seq, String title, String startTime, String endTime, int status) {
        this.seq = seq;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
    }

    public int getSeq() {
        return seq;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // For example, start 06:00, end 07:00 and title News give "06:00 ~ 07:00  News", with two
        // spaces before the title.
        return startTime + " ~ " + endTime + "  " + title;
    }
}
