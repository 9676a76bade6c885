/*
 * Fetches a station's last month of readings from the USGS water services endpoint, and styles the
 * stream gage symbol layer on a Mapbox map. requestGageData builds a query for the discharge and
 * water level codes and sends it through one shared Volley queue. It hands each matching series to
 * the StreamGageModel already stored in MainApplication.STREAM_GAGE_CACHE under that station ID,
 * and reports through the listener. The two parameter codes defined here are also what
 * StreamGageModel and the info card use to pick a series. load_stream_gages is independent and
 * only sets properties on an existing layer.
 */
package com.lorbelia.troutroutes.streamgage;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.lorbelia.troutroutes.GlobalVariables;
import com.lorbelia.troutroutes.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.mapbox.mapboxsdk.style.expressions.Expression.interpolate;
import static com.mapbox.mapboxsdk.style.expressions.Expression.linear;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.expressions.Expression.zoom;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

/**
 * Makes API calls to the USGS API to load streamgage data. Also loads streamgages onto the map.
 */
public class USGSManager {
    private static final String TAG = "USGSManager";

    /**
     * USGS parameter codes. They are sent in the query, matched against each series' variable
     * code, and passed to StreamGageActivity as the chart type.
     */
    public static final String DISCHARGE_TYPECODE = "00060";
    public static final String WATER_LEVEL_TYPECODE = "00065";

    static String gage_local_identifier = GlobalVariables.gage_station;
    private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    // One queue, and so one set of dispatcher threads, serves every request.
    private static RequestQueue sQueue;

    /**
     * Makes a request to the USGS API to fetch stream gage data.
     * @param stationID The ID of the station to request data for.
     */
    public static void requestGageData(final String stationID, Context context,
                                       final OnStreamGageDataLoadedListener listener) {
        // The window ends today and starts one calendar month earlier. Calendar clamps the day, so
        // from the last day of a 31-day month the window starts on the last day of the shorter
        // month before it. Only dates are sent, with no time of day.
        Calendar calendar = Calendar.getInstance();
        String endDate = DATE_FORMATTER.format(calendar.getTime());
        calendar.add(Calendar.MONTH, -1);
        String startDate = DATE_FORMATTER.format(calendar.getTime());

        String requestString = GlobalVariables.usgsWaterServicesUrl + "nwis/iv/?format=json" +
                "&site=" + stationID +
                "&startDT=" + startDate +
                "&endDT=" + endDate +
                "&parameterCd=" + DISCHARGE_TYPECODE + "," + WATER_LEVEL_TYPECODE +
                "&siteStatus=all";

        // Created lazily on the first request from the application context, so this long-lived
        // queue keeps no reference to the calling activity.
        if (sQueue == null)
            sQueue = Volley.newRequestQueue(context.getApplicationContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestString, null,
                new Response.Listener<JSONObject>() {
                    // Volley delivers this on the main thread, so the cache update and listener
                    // calls run there.
                    @Override
                    public void onResponse(JSONObject response) {
                        // Expected shape: value.timeSeries[], each entry holding
                        // variable.variableCode[0].value as its parameter code and values[0].value
                        // as the array of value/dateTime pairs that loadValues reads.
                        try {
                            // Remove extraneous parts of the request
                            response = response.getJSONObject("value");
                            JSONArray timeSeries = response.getJSONArray("timeSeries");
                            if (timeSeries.length() > 0) {
                                // Iterate over all queried data
                                for (int i = 0; i < timeSeries.length(); i++) {
                                    // Iterate over all data sources for this station
                                    JSONObject dataSource = (JSONObject) timeSeries.get(i);
                                    JSONObject variableObj = dataSource.getJSONObject("variable");
                                    if (variableObj != null) {
                                        JSONArray variableCodeArr = variableObj.getJSONArray("variableCode");
                                        if (variableCodeArr == null || variableObj.length() == 0) {
                                            continue;
                                        }

                                        // Get the parameter type code
                                        JSONObject variableCodeObj = (JSONObject) variableCodeArr.get(0);
                                        String parameterCode = variableCodeObj.getString("value");
                                        // Series for any other parameter are skipped without
                                        // calling the listener.
                                        if (parameterCode == null || !(DISCHARGE_TYPECODE.equals(parameterCode) ||
                                                WATER_LEVEL_TYPECODE.equals(parameterCode))) {
                                            continue;
                                        }

                                        // Get the chart values
                                        JSONArray valuesArr = dataSource.getJSONArray("values");
                                        JSONObject valuesObj = (JSONObject) valuesArr.get(0);
                                        JSONArray timePairs = valuesObj.getJSONArray("value");

                                        // Data is applied only if a model for this station is
                                        // already cached; otherwise the series is dropped and
                                        // neither listener method runs for it. onSuccess fires
                                        // once per applied series, so a station with both series
                                        // notifies the listener twice.
                                        if (MainApplication.STREAM_GAGE_CACHE.get(stationID) != null) {
                                            MainApplication.STREAM_GAGE_CACHE.get(stationID)
                                                    .loadValues(parameterCode, timePairs);
                                            listener.onSuccess();
                                        }
                                    }
                                }
                            } else {
                                // An empty timeSeries means the station returned nothing in the
                                // window.
                                listener.onFailure();
                            }
                        } catch (JSONException e) {
                            // A malformed response fails here, possibly after earlier series were
                            // already loaded and onSuccess was already called.
                            Log.e(TAG, e.getMessage());
                            listener.onFailure();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors reported by Volley are passed on as a plain
                        // failure, without the error details.
                        listener.onFailure();
                    }
                });
        sQueue.add(jsonObjectRequest);
    }

    /**
     * Configures the rendering of the streamgage layer.
     */
    public static void load_stream_gages(MapboxMap map) {


        String gage_station = GlobalVariables.gage_station;

        Log.i("GAGE","load_stream_gages");
        // Requires the map's style to be loaded and to contain a symbol layer whose id is
        // GlobalVariables.gage_station. The style also needs an image named "stream_gage" for the
        // icon to draw.
        SymbolLayer layerStreamGage = map.getStyle().getLayerAs(gage_station);
        Log.i("GAGE","Mapbox: Loaded streamgages");
        // Icons are drawn even where they collide, and are hidden (size 0) up to zoom 6. Between
        // stops the size grows linearly: zoom 8.5 is halfway from 7 to 10 and gives 0.55, and zoom
        // 12 gives 0.65. Beyond zoom 14 the size stays 0.7.
        layerStreamGage.setProperties(
                iconImage("stream_gage"),
                iconAllowOverlap(true),
                visibility(Property.VISIBLE),
                iconSize(interpolate(
                        linear(),
                        zoom(),
                        stop(0, 0f),
                        stop(6, 0f),
                        stop(7, 0.5f),
                        stop(10, 0.6f),
                        stop(14, 0.7f)
                ))
        );
    }

    /**
     * An interface to allow classes to be notified of the status of stream gage data being loaded.
     */
    public interface OnStreamGageDataLoadedListener {
        /**
         * Called once for each series stored into the cached model, so it can run more than once
         * per request.
         */
        void onSuccess();
        /**
         * Called on a Volley error, an empty series list or a parse failure. It can follow earlier
         * onSuccess calls for the same request.
         */
        void onFailure();
    }
}
