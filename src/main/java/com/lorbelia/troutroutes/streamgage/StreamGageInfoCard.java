/*
 * Inflates a fixed card layout into this LinearLayout and fills it from a StreamGageModel:
 * setTitle writes the station name and ID, setLoading puts a placeholder into both reading rows,
 * and setValues replaces those placeholders with the latest discharge and water level. Each
 * reading row becomes a tap target that opens StreamGageActivity for that station and reading
 * type, but only while a chart can be shown. Otherwise the row's listener is cleared and its "View
 * Chart" label is hidden. Every view field is looked up once in init, so each setter depends on
 * init having run from a constructor.
 */
package com.lorbelia.troutroutes.streamgage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbelia.troutroutes.MainActivity;
import com.lorbelia.troutroutes.R;

/**
 * Custom view displaying text labels and floating buttons for charts. This card has the following
 * views:
 *
 *  (primary label)
 *  (secondary label)
 *  [discharge icon]                (Discharge Value)       (View Chart)
 *  [water level icon]              (Water Level Value)     (View Chart)
 *
 */
public class StreamGageInfoCard extends LinearLayout {
    private static final String TAG = "StreamGageInfoCard";
    private TextView mPrimaryLabel;
    private TextView mSecondaryLabel;
    private LinearLayout mDischargeButton;
    private LinearLayout mWaterLevelButton;
    private TextView mDischargeValue;
    private TextView mWaterLevelValue;
    private TextView mDischargeViewChart;
    private TextView mWaterLevelViewChart;

    public StreamGageInfoCard(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StreamGageInfoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StreamGageInfoCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Runs from every constructor. Inflating with this card as the root adds the layout's views as
     * its children, and that must happen before the findViewById calls, which would otherwise find
     * nothing.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.stream_gage_info_card, this);
        mPrimaryLabel = findViewById(R.id.streamgage_primary_label);
        mSecondaryLabel = findViewById(R.id.streamgage_secondary_label);
        mDischargeButton = findViewById(R.id.streamgage_discharge);
        mWaterLevelButton = findViewById(R.id.streamgage_waterlevel);
        mDischargeValue = findViewById(R.id.streamgage_discharge_value);
        mWaterLevelValue = findViewById(R.id.streamgage_waterlevel_value);
        mDischargeViewChart = findViewById(R.id.streamgage_discharge_view_chart);
        mWaterLevelViewChart = findViewById(R.id.streamgage_waterlevel_view_chart);
    }

    public void setTitle(StreamGageModel streamGageModel) {
        mPrimaryLabel.setText(streamGageModel.getStationName());
        mSecondaryLabel.setText(streamGageModel.getStationID());
    }

    /**
     * Placeholder text shown until setValues runs. It leaves the click listeners and "View Chart"
     * labels as they were.
     */
    public void setLoading() {
        mDischargeValue.setText("  Loading...");
        mWaterLevelValue.setText("  Loading...");
    }

    public void setValues(StreamGageModel streamGageModel, MainActivity activity) {
        String discharge = streamGageModel.getLatestDischargeLevel();
        // getLatestDischargeLevel yields null, "Ice detected", or a number followed by " cfs", so
        // the "cfs" test picks out a real reading. For example, a latest value of 120.0 arrives as
        // "120.0 cfs" and takes this branch.
        if (discharge != null && discharge.contains("cfs")) {
            mDischargeValue.setText(discharge);
            mDischargeValue.setTextColor(getResources().getColor(R.color.darkGrey, null));
            mDischargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras tell StreamGageActivity which station and which parameter code to
                    // chart. Each setValues call replaces this listener, so a tap uses the model
                    // and activity from the latest call.
                    Intent intent = new Intent(activity, StreamGageActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("station_id", streamGageModel.getStationID());
                    extras.putString("type", USGSManager.DISCHARGE_TYPECODE);
                    intent.putExtras(extras);
                    activity.startActivity(intent);
                }
            });
            mDischargeViewChart.setVisibility(View.VISIBLE);
        } else if (discharge != null && discharge.equals("Ice detected")) {
            mDischargeValue.setText("Ice Detected");
            mDischargeValue.setTextColor(getResources().getColor(R.color.button_blue_light, null));
            mDischargeButton.setOnClickListener(null);
            mDischargeViewChart.setVisibility(View.GONE);
        } else {
            // Reached when no discharge entries were loaded for the station.
            mDischargeValue.setText("No data");
            mDischargeValue.setTextColor(getResources().getColor(R.color.darkGrey, null));
            mDischargeButton.setOnClickListener(null);
            mDischargeViewChart.setVisibility(View.GONE);
        }


        String waterLevel = streamGageModel.getLatestWaterLevel();
        // getLatestWaterLevel returns null both when there are no entries and when the latest
        // value is negative, so both cases show "No data". A value of 3.2 arrives here as "3.2
        // ft".
        if (waterLevel != null) {
            mWaterLevelValue.setText(waterLevel);
            mWaterLevelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, StreamGageActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("station_id", streamGageModel.getStationID());
                    extras.putString("type", USGSManager.WATER_LEVEL_TYPECODE);
                    intent.putExtras(extras);
                    activity.startActivity(intent);
                }
            });
            mWaterLevelViewChart.setVisibility(View.VISIBLE);
        } else {
            mWaterLevelValue.setText("No data");
            mWaterLevelButton.setOnClickListener(null);
            mWaterLevelViewChart.setVisibility(View.GONE);
        }
    }
}
