/*
 * Keeps one station's ID and name, plus up to two chart series (discharge and water level). Each
 * series is a list of chart entries whose x is a Unix time in seconds and whose y is the reading.
 * loadValues turns a JSON array of value/dateTime pairs into one of these lists, chosen by
 * parameter code. The getters expose the lists or format their last entry as display text. A
 * series stays null until loadValues completes for its code.
 */
package com.lorbelia.troutroutes.streamgage;

import android.util.Log;

import com.github.mikephil.charting.data.Entry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds data for a stream gage and provides functions to access/transform this data.
 */
public class StreamGageModel {
    private static final String TAG = "StreamGageModel";
    private String mStationID;
    private String mStationName;
    private List<Entry> mDischargeEntries;
    private List<Entry> mWaterLevelEntries;

    public StreamGageModel(String stationID, String stationName) {
        mStationID = stationID;
        mStationName = stationName;
    }

    /**
     * Codes other than the two known ones are ignored. The list is assigned only after the whole
     * array has parsed, so a JSONException partway through leaves any earlier series for that code
     * in place.
     */
    public void loadValues(String parameterCode, JSONArray timePairs) {
        if (USGSManager.DISCHARGE_TYPECODE.equals(parameterCode) ||
                USGSManager.WATER_LEVEL_TYPECODE.equals(parameterCode)) {
            List<Entry> entries = new ArrayList<>();
            try {
                for (int i = 0; i < timePairs.length(); i++) {
                    JSONObject timePair = timePairs.getJSONObject(i);
                    double yAxisValue = timePair.getDouble("value");
                    // Negative values are clamped to 0, except the latest, whose sign tells
                    // getLatestDischargeLevel and getLatestWaterLevel of ice or missing data.
                    if (yAxisValue < 0 && i < timePairs.length() - 1) {
                        yAxisValue = 0;
                    }
                    // An unparseable dateTime gives x = 0 instead of failing the whole series.
                    long xAxisValue = parseDateTime(timePair.getString("dateTime"));
                    entries.add(i, new Entry(xAxisValue, (float) yAxisValue));
                }

                if (USGSManager.DISCHARGE_TYPECODE.equals(parameterCode))
                    mDischargeEntries = entries;
                else if (USGSManager.WATER_LEVEL_TYPECODE.equals(parameterCode))
                    mWaterLevelEntries = entries;
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * @param data The input string.
     * @return A Unix timestamp in seconds.
     */
    private long parseDateTime(String data) {
        // The parsed Date's milliseconds are divided by 1000, so 1,500 ms becomes 1 s. Null, or
        // text that does not match the pattern, yields 0.
        if (data == null)
            return 0l;

        long time = 0l;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .parse(data).getTime() / 1000l;
        } catch (ParseException ignored) {

        }

        return time;
    }

    public String getStationID() {
        return mStationID;
    }

    public String getStationName() {
        return mStationName;
    }

    public List<Entry> getWaterLevelEntries() {
        return mWaterLevelEntries;
    }

    /**
     * Returns null both for no data and for a negative latest value; otherwise 3.2 yields "3.2
     * ft".
     */
    public String getLatestWaterLevel() {
        if (mWaterLevelEntries == null || mWaterLevelEntries.size() <= 0)
            return null;
        Entry latestWaterLevelEntry = mWaterLevelEntries.get(mWaterLevelEntries.size() - 1);
        if (latestWaterLevelEntry.getY() < 0)
            return null;
        return  latestWaterLevelEntry.getY() + " ft";
    }

    public List<Entry> getDischargeEntries() {
        return mDischargeEntries;
    }

    /**
     * Unlike the water level, a negative latest discharge is reported as "Ice detected" rather
     * than null; otherwise 120.0 yields "120.0 cfs".
     */
    public String getLatestDischargeLevel() {
        if (mDischargeEntries == null || mDischargeEntries.size() <= 0)
            return null;
        Entry latestDischargeEntry = mDischargeEntries.get(mDischargeEntries.size() - 1);
        if (latestDischargeEntry.getY() < 0)
            return "Ice detected";
        return latestDischargeEntry.getY() + " cfs";
    }
}
