/*
 * Shows the programme guide for the channel at VisionApplication.CURRENT_CHANNEL_POSITION. Opening
 * the screen fetches the dates with GetDateInfos and then reselects the date stored in
 * VisionApplication.CURRENT_DATE_POSITION. Selecting a date stores its position and fetches that
 * day's programmes with GetEpgList into VisionApplication.programs. A programme click then looks
 * up its row in that list. Because these positions and lists are static, a later visit opens on
 * the same date, and the player can read the chosen programme.
 */
package com.calronix.wtv;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calronix.wtv.customview.HdToast;
import com.calronix.wtv.json.JsonManager;
import com.calronix.wtv.net.AsyncResponse;
import com.calronix.wtv.net.GetDateInfos;
import com.calronix.wtv.net.GetEpgList;
import com.calronix.wtv.net.HttpManager;
import com.calronix.wtv.net.MakePlaybackUrl;
import com.calronix.wtv.vos.EpgChannelTimeInfo_v2;
import com.calronix.wtv.vos.EpgDateInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Programme guide of the current channel: the dates on the left, the chosen date's programmes on
 * the right, newest first. A recorded programme plays in the player's VOD mode; back returns to
 * live TV.
 */
public class EpgActivity_ver2 extends AppCompatActivity {
    private ListView dateList;
    private ListView programList;
    /**
     * Starts empty and is replaced by the parsed list once the dates arrive, so selectDate only
     * runs against a list the date adapter was built from.
     */
    private ArrayList<EpgDateInfo> dateInfos = new ArrayList<>();
    private HdToast hdToast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        hdToast = new HdToast(this);
        dateList = (ListView) findViewById(R.id.epg_date_list);
        programList = (ListView) findViewById(R.id.epg_program_list);
        // The empty view shows while the programme list has no adapter yet and when a date has no
        // programmes.
        programList.setEmptyView(findViewById(R.id.epg_empty_tv));
        dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDate(position);
            }
        });
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playProgram(position);
            }
        });
        new GetDateInfos(new AsyncResponse() {
            @Override
            public void processFinish(int code, String error, String json) {
                // Code 1 is success; ApiTask gives 998 for an answer that is not JSON and 999 when
                // the server cannot be reached, and error carries the text to show.
                if (code != 1) {
                    hdToast.setToast(error);
                    return;
                }
                try {
                    dateInfos = JsonManager.parseDateInfos(json, VisionApplication.CURRENT_DATE_POSITION);
                    ArrayList<String> dates = new ArrayList<>();
                    for (EpgDateInfo info : dateInfos) {
                        dates.add(info.getFormattedTime());
                    }
                    dateList.setAdapter(new ArrayAdapter<>(EpgActivity_ver2.this, android.R.layout.simple_list_item_activated_1, dates));
                    // The stored position comes from an earlier visit and may not fit this answer:
                    // with 3 dates and a stored position of 5, nothing is selected and the
                    // programme list stays empty until a date is tapped.
                    if (VisionApplication.CURRENT_DATE_POSITION < dateInfos.size()) {
                        selectDate(VisionApplication.CURRENT_DATE_POSITION);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this).execute();
    }

    private void selectDate(int position) {
        // Stored statically so that the next time the guide opens, parseDateInfos marks this date
        // and it is reselected.
        VisionApplication.CURRENT_DATE_POSITION = position;
        // Exactly one entry ends up selected, which keeps the value objects in step with the
        // checked row.
        for (int i = 0; i < dateInfos.size(); i++) {
            dateInfos.get(i).setSelected(i == position);
        }
        dateList.setItemChecked(position, true);
        // The channel is read from the application-wide channel list, so that list must already be
        // loaded before a date is selected.
        String channelId = VisionApplication.channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelId();
        new GetEpgList(new AsyncResponse() {
            @Override
            public void processFinish(int code, String error, String json) {
                if (code != 1) {
                    hdToast.setToast(error);
                    return;
                }
                try {
                    // The same list backs the adapter and is indexed by playProgram, so a clicked
                    // row position maps straight to its programme.
                    VisionApplication.programs = JsonManager.parseEpgList(json);
                    programList.setAdapter(new ArrayAdapter<>(EpgActivity_ver2.this, android.R.layout.simple_list_item_1, VisionApplication.programs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this).execute(channelId, dateInfos.get(position).getDateTime());
    }

    private void playProgram(int position) {
        EpgChannelTimeInfo_v2 program = VisionApplication.programs.get(position);
        // Only recorded programmes can be played back; any other status shows a toast and leaves
        // the guide open.
        if (program.getStatus() != EpgChannelTimeInfo_v2.STATUS_RECORDED) {
            hdToast.setToast(getString(R.string.not_recorded));
            return;
        }
        try {
            VisionApplication.CURRENT_TIME_POSITION = position;
            // If building or tagging the playback URL throws IOException, the trace is printed and
            // no player is started.
            String url = MakePlaybackUrl.getVod_Ver3(((VisionApplication) getApplication()).getUserLanguage(), program.getSeq());
            Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
            intent.putExtra("isVod", true);
            intent.putExtra("streamUrl", HttpManager.getManager(this).addTagToM3u8(url));
            intent.putExtra("title", program.getTitle());
            // With CLEAR_TOP, any activities above an existing PlayerActivity in the task are
            // removed, so the guide and player do not pile up on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike playProgram, this intent carries no isVod, streamUrl or title extras.
        Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
