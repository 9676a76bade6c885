/*
 * Draws a stream gage's time series from a cached model as a line chart. The user can switch
 * between discharge and water level, and between a month, week or day window. Button clicks only
 * change mCurrentType or mCurrentScale and then call refresh, which restyles every toggle and
 * rebuilds the chart from scratch. X values are epoch seconds, which the window cutoff, the tap
 * readout and the axis labels all rely on. Tapping a point shows its value with units and its
 * local date and time.
 */
package com.lorbelia.troutroutes.streamgage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lorbelia.troutroutes.MainApplication;
import com.lorbelia.troutroutes.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StreamGageFragment extends Fragment {
    private final String TAG = "StreamGageFragment";

    /**
     * These are final fields with literal initializers, which makes them constant expressions. The
     * switch statements in refresh need that to use them as case labels.
     */
    private final String MONTH = "Month";
    private final String WEEK = "Week";
    private final String DAY = "Day";

    LineChart mLineChart;
    TextView mDate;
    TextView mValue;
    TextView mStationName;
    
    Button mDischargeButton;
    Button mWaterLevelButton;

    Button mMonthButton;
    Button mWeekButton;
    Button mDayButton;

    //Month, Week, Day
    String mCurrentScale;

    //00060 = Discharge, 00065 = Water level
    String mCurrentType;

    String mStationID;
    /**
     * Looked up from MainApplication's cache. View setup and refresh read the station name, latest
     * readings and series from it.
     */
    StreamGageModel mStreamGage;

    /**
     * The values go through the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static StreamGageFragment newInstance(String stationID, String currentType) {
        StreamGageFragment fragment = new StreamGageFragment();
        Bundle args = new Bundle();
        args.putString("station_id", stationID);
        args.putString("type", currentType);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mStationID = args.getString("station_id");
            mCurrentType = args.getString("type");
        }

        // The chart always opens on the month window, whatever scale was showing before
        // recreation.
        mStreamGage = MainApplication.STREAM_GAGE_CACHE.get(mStationID);
        mCurrentScale = MONTH;

        View root = inflater.inflate(R.layout.stream_gage_fragment, container, false);
        mLineChart = root.findViewById(R.id.line_chart);

        mValue = root.findViewById(R.id.stream_gage_chart_value);
        mDate = root.findViewById(R.id.stream_gage_chart_date);
        mStationName = root.findViewById(R.id.graph_station_name);
        mStationName.setText(mStreamGage.getStationName());

        mDischargeButton = root.findViewById(R.id.discharge_graph_button);
        // With no latest discharge reading the button gets no click handler, so it does nothing;
        // refresh also paints it grey.
        if (mStreamGage.getLatestDischargeLevel() == null) {
            mDischargeButton.setOnClickListener(null);
        } else {
            mDischargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the type already shown skips the rebuild.
                    if(!USGSManager.DISCHARGE_TYPECODE.equals(mCurrentType)){
                        mCurrentType = USGSManager.DISCHARGE_TYPECODE;
                        refresh();
                    }
                }
            });
        }

        mWaterLevelButton = root.findViewById(R.id.waterlevel_graph_button);
        // Same handling as discharge: without a latest water level reading the button has no
        // handler.
        if (mStreamGage.getLatestWaterLevel() == null) {
            mWaterLevelButton.setOnClickListener(null);
        } else {
            mWaterLevelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!USGSManager.WATER_LEVEL_TYPECODE.equals(mCurrentType)){
                        mCurrentType = USGSManager.WATER_LEVEL_TYPECODE;
                        refresh();
                    }
                }
            });
        }

        mMonthButton = root.findViewById(R.id.month_button);
        mMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MONTH.equals(mCurrentScale)){
                    mCurrentScale = MONTH;
                    refresh();
                }
            }
        });

        mWeekButton = root.findViewById(R.id.week_button);
        mWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!WEEK.equals(mCurrentScale)){
                    mCurrentScale = WEEK;
                    refresh();
                }
            }
        });

        mDayButton = root.findViewById(R.id.day_button);
        mDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DAY.equals(mCurrentScale)){
                    mCurrentScale = DAY;
                    refresh();
                }
            }
        });

        // The initial draw comes after every button exists, since refresh styles all five.
        refresh();

        return root;
    }

    /**
     * Restyles the toggles and rebuilds the chart for the current type and scale. Styling runs in
     * order: type buttons, then the disabled grey for any missing series, then scale buttons. A
     * selected but missing series therefore still ends up grey. Example: type water level with no
     * latest water level gives setActive, then setDisabled, on that button.
     */
    private void refresh() {
        switch (mCurrentType) {
            case USGSManager.WATER_LEVEL_TYPECODE:
                setActive(mWaterLevelButton);
                setInactive(mDischargeButton);
                break;
            case USGSManager.DISCHARGE_TYPECODE:
                setActive(mDischargeButton);
                setInactive(mWaterLevelButton);
                break;
            default:
                setInactive(mWaterLevelButton);
                setInactive(mDischargeButton);
        }

        if (mStreamGage.getLatestWaterLevel() == null) {
            setDisabled(mWaterLevelButton);
        }
        if (mStreamGage.getLatestDischargeLevel() == null) {
            setDisabled(mDischargeButton);
        }

        switch (mCurrentScale) {
            case MONTH:
                setActive(mMonthButton);
                setInactive(mWeekButton);
                setInactive(mDayButton);
                break;
            case WEEK:
                setInactive(mMonthButton);
                setActive(mWeekButton);
                setInactive(mDayButton);
                break;
            case DAY:
                setInactive(mMonthButton);
                setInactive(mWeekButton);
                setActive(mDayButton);
                break;
            default:
                setActive(mMonthButton);
                setInactive(mWeekButton);
                setInactive(mDayButton);
        }

        if (mStreamGage != null) {
            mLineChart.clear();
            List<Entry> entries = new ArrayList<>();
            // Any type other than the two codes leaves entries empty, which draws an empty chart.
            if (USGSManager.WATER_LEVEL_TYPECODE.equals(mCurrentType)) {
                entries = mStreamGage.getWaterLevelEntries();
            } else if (USGSManager.DISCHARGE_TYPECODE.equals(mCurrentType)) {
                entries = mStreamGage.getDischargeEntries();
            }

            // start of the visible time range, in epoch seconds
            long cutoffInSeconds = 0;
            // The cutoff is the current time moved back by the window in local calendar terms,
            // then converted from milliseconds to seconds to match the X values. Example: Week
            // takes the same local time seven days earlier; an unknown scale falls back to one
            // month.
            switch (mCurrentScale) {
                case DAY:
                    Calendar minDate = Calendar.getInstance();
                    minDate.add(Calendar.DAY_OF_YEAR, -1);
                    cutoffInSeconds = minDate.getTimeInMillis() / 1000;
                    break;
                case WEEK:
                    Calendar weekDate = Calendar.getInstance();
                    weekDate.add(Calendar.WEEK_OF_YEAR, -1);
                    cutoffInSeconds = weekDate.getTimeInMillis() / 1000;
                    break;
                case MONTH:
                    Calendar calendarMonth = Calendar.getInstance();
                    calendarMonth.add(Calendar.MONTH, -1);
                    cutoffInSeconds = calendarMonth.getTimeInMillis() / 1000;
                    break;
                default:
                    Calendar defaultCalendarMonth = Calendar.getInstance();
                    defaultCalendarMonth.add(Calendar.MONTH, -1);
                    cutoffInSeconds = defaultCalendarMonth.getTimeInMillis() / 1000;
            }

            List<Entry> entriesFiltered = new ArrayList<>();
            for (Entry entry : entries) {
                // Only points strictly after the cutoff are kept. The cast drops the fraction of
                // the float X before comparing.
                if ((long) entry.getX() > cutoffInSeconds) {
                    entriesFiltered.add(entry);
                }
            }
            // The label is never shown because the legend is disabled below.
            LineDataSet lineDataSet = new LineDataSet(entriesFiltered, "Time Series");
            lineDataSet.setDrawCircles(false);
            // Fills the area under the line and hides point markers and value labels, leaving a
            // plain filled curve.
            lineDataSet.setDrawFilled(true);
            lineDataSet.setLineWidth(1f);
            lineDataSet.setDrawValues(false);
            lineDataSet.setColor(getResources().getColor(R.color.button_blue));

            LineData lineData = new LineData(lineDataSet);
            mLineChart.setData(lineData);
            mLineChart.getDescription().setEnabled(false);
            mLineChart.getLegend().setEnabled(false);
            mLineChart.setDragEnabled(true);
            // Scaling is off and dragging is on, so a drag moves the highlight across points and
            // fires onValueSelected for each one.
            mLineChart.setScaleEnabled(false);
            mLineChart.setDrawGridBackground(false);
            mLineChart.setHighlightPerDragEnabled(true);

            // A new listener is set on every refresh. It reads mCurrentType when a point is
            // selected, so the units follow the current toggle.
            mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    float value = e.getY();
                    float date = e.getX();

                    switch (mCurrentType) {
                        case USGSManager.DISCHARGE_TYPECODE:
                            // Discharge shows one decimal in cubic feet per second, so 12.34
                            // becomes "12.3 cfs". Water level shows two decimals in feet, so 3.456
                            // becomes "3.46 ft".
                            DecimalFormat cfsFormat = new DecimalFormat("#.0");
                            mValue.setText(cfsFormat.format(value) + " cfs");
                            break;
                        case USGSManager.WATER_LEVEL_TYPECODE:
                            DecimalFormat feetFormat = new DecimalFormat("#.00");
                            mValue.setText(feetFormat.format(value) + " ft");
                            break;
                        default:
                            DecimalFormat valueFormat = new DecimalFormat("#.0");
                            mValue.setText(valueFormat.format(value));
                    }

                    // X is in seconds, so it is multiplied by 1000 for Date. The readout uses the
                    // device's time zone and a 24-hour clock.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yy HH:mm", Locale.ENGLISH);
                    simpleDateFormat.setTimeZone(TimeZone.getDefault());
                    mDate.setText(simpleDateFormat.format(new Date((long)date * 1000)));
                }

                @Override
                public void onNothingSelected() {

                }
            });

            XAxis xAxis = mLineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            // The day window labels the axis by hour with a 12-hour pattern and no AM or PM, so
            // 15:20 shows as "03:00". Longer windows label by month and day.
            if (DAY.equals(mCurrentScale)) {
                xAxis.setValueFormatter(new ValueFormatter() {
                    private final SimpleDateFormat mFormat = new SimpleDateFormat("hh:00", Locale.ENGLISH);
                    @Override
                    public String getFormattedValue(float value) {
                        return mFormat.format(new Date((long) value * 1000));
                    }
                });
            } else {
                xAxis.setValueFormatter(new ValueFormatter() {
                    private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
                    @Override
                    public String getFormattedValue(float value) {
                        return mFormat.format(new Date((long) value * 1000));
                    }
                });
            }

            // The left axis starts at zero rather than at the lowest value, and the right axis is
            // hidden.
            mLineChart.getAxisLeft().setAxisMinimum(0f);
            mLineChart.getAxisRight().setEnabled(false);
        }

    }

    /**
     * Selected toggle: white text on blue.
     */
    private void setActive(Button button) {
        button.setTextColor(getResources().getColor(R.color.white));
        button.setBackgroundColor(getResources().getColor(R.color.button_blue));
    }

    /**
     * Unselected toggle: blue text on white.
     */
    private void setInactive(Button button) {
        button.setTextColor(getResources().getColor(R.color.button_blue));
        button.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Only recolors the button grey; it stays clickable. Buttons for missing series do nothing
     * only because their handlers were cleared in onCreateView.
     */
    private void setDisabled(Button button) {
        button.setTextColor(getResources().getColor(R.color.white));
        button.setBackgroundColor(getResources().getColor(R.color.lightGrey));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
