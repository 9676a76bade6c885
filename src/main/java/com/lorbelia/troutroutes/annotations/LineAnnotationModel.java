package com.lorbelia.troutroutes.annotations;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.lorbelia.troutroutes.MainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user-drawn line. It converts between a database snapshot, a map Feature and a nested map
 * written back to the database. Locations are held as a JSON string of [lng, lat] pairs.
 */
public class LineAnnotationModel {

    private static final String TAG = "AnnotationModel";

    private int mLineColorIndex;
    private int mLineTypeIndex;
    private int mLineWidthIndex;
    private String mLocations;
    private String mTitle;
    private String mNotes;
    private String mPhotos;
    private String mKey;
    private String mDate;
    private String mActiveStatus;
    private String mId;
    private String mUserName;
    private String mPublishStatus;

    /**
     * The key comes from the snapshot itself. Any missing child leaves its field at 0 or null. The
     * style indices are read as Long and narrowed to int.
     */
    public LineAnnotationModel(DataSnapshot dataSnapshot) {
        mKey = dataSnapshot.getKey();

        if (dataSnapshot.hasChild("geometry/coordinates")) {
            // Serialised as nested arrays, e.g. [[-105.1,40.5],[-105.2,40.6]].
            ArrayList<ArrayList<Double>> coordinatesList = (ArrayList<ArrayList<Double>>) dataSnapshot.child("geometry/coordinates").getValue();
            mLocations = new Gson().toJson(coordinatesList);
        }

        if (dataSnapshot.hasChild("properties/date")) {
            mDate = (String) dataSnapshot.child("properties/date").getValue();
        }
        if (dataSnapshot.hasChild("properties/activeStatus")) {
            mActiveStatus = (String) dataSnapshot.child("properties/activeStatus").getValue();
        }
        if (dataSnapshot.hasChild("properties/id")) {
            mId = (String) dataSnapshot.child("properties/id").getValue();
        }

        if (dataSnapshot.hasChild("properties/lineColorType")) {
            mLineColorIndex = ((Long) dataSnapshot.child("properties/lineColorType").getValue()).intValue();
        }
        if (dataSnapshot.hasChild("properties/lineTypeIndex")) {
            mLineTypeIndex = ((Long) dataSnapshot.child("properties/lineTypeIndex").getValue()).intValue();
        }
        if (dataSnapshot.hasChild("properties/lineWidthIndex")) {
            mLineWidthIndex = ((Long) dataSnapshot.child("properties/lineWidthIndex").getValue()).intValue();
        }

        if (dataSnapshot.hasChild("properties/title")) {
            mTitle = (String) dataSnapshot.child("properties/title").getValue();
        }

        if (dataSnapshot.hasChild("properties/note")) {
            mNotes = (String) dataSnapshot.child("properties/note").getValue();
        }

        if (dataSnapshot.hasChild("properties/Photos")) {
            mPhotos = (String) dataSnapshot.child("properties/Photos").getValue();
        }

        if (dataSnapshot.hasChild("properties/userName")) {
            mUserName = (String) dataSnapshot.child("properties/userName").getValue();
        }

        if (dataSnapshot.hasChild("properties/publishStatus")) {
            mPublishStatus = (String) dataSnapshot.child("properties/publishStatus").getValue();
        }
    }

    /**
     * Each property is taken only when non-null, so a line not yet stored keeps a null key. A
     * missing property leaves its field at 0 or null.
     */
    public LineAnnotationModel(Feature lineaAnnotation) {
        if (lineaAnnotation.hasNonNullValueForProperty("key")) { this.mKey        = lineaAnnotation.getStringProperty("key"); }
        if (lineaAnnotation.hasNonNullValueForProperty("date")) { this.mDate      = lineaAnnotation.getStringProperty("date");}
        if (lineaAnnotation.hasNonNullValueForProperty("activeStatus")) { this.mActiveStatus      = lineaAnnotation.getStringProperty("activeStatus");}
        if (lineaAnnotation.hasNonNullValueForProperty("title")) { this.mTitle  = lineaAnnotation.getStringProperty("title");}
        if (lineaAnnotation.hasNonNullValueForProperty("note")){ this.mNotes    = lineaAnnotation.getStringProperty("note");}
        if (lineaAnnotation.hasNonNullValueForProperty("Photos")){ this.mPhotos = lineaAnnotation.getStringProperty("Photos");}
        if (lineaAnnotation.hasNonNullValueForProperty("userName")) { this.mUserName      = lineaAnnotation.getStringProperty("userName");}
        if (lineaAnnotation.hasNonNullValueForProperty("publishStatus")) { this.mPublishStatus      = lineaAnnotation.getStringProperty("publishStatus");}
        if (lineaAnnotation.hasNonNullValueForProperty("id")) { this.mId      = lineaAnnotation.getStringProperty("id");}
        if (lineaAnnotation.hasNonNullValueForProperty("lineColorType")) { this.mLineColorIndex      = lineaAnnotation.getNumberProperty("lineColorType").intValue();}
        if (lineaAnnotation.hasNonNullValueForProperty("lineTypeIndex")) { this.mLineTypeIndex      = lineaAnnotation.getNumberProperty("lineTypeIndex").intValue();}
        if (lineaAnnotation.hasNonNullValueForProperty("lineWidthIndex")) { this.mLineWidthIndex      = lineaAnnotation.getNumberProperty("lineWidthIndex").intValue();}

        JSONObject lineaAnnData;
        try{
            // Coordinates come from the geometry's GeoJSON. A parse error leaves mLocations null.
            lineaAnnData = new JSONObject(lineaAnnotation.geometry().toJson());
            this.mLocations = lineaAnnData.getJSONArray("coordinates").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new line. Each point is stored in [lng, lat] order, the order GeoJSON uses.
     */
    public LineAnnotationModel(
            ArrayList<Point> locationDataList,
            String name,
            String notes,
            int lineColorIndex,
            int lineTypeIndex,
            int lineWidthIndex,
            ArrayList<String> photoPaths
    ) {
        ArrayList<ArrayList<Double>> locationList = new ArrayList<ArrayList<Double>>();

        for (int i = 0; i < locationDataList.size(); i++) {
            Point point = locationDataList.get(i);
            ArrayList<Double> coorPair = new ArrayList<Double>();
            coorPair.add(point.longitude());
            coorPair.add(point.latitude());
            locationList.add(coorPair);
        }

        this.mLocations = new Gson().toJson(locationList);

        this.mTitle = name;
        this.mNotes = notes;
        this.mLineColorIndex = lineColorIndex;
        this.mLineTypeIndex = lineTypeIndex;
        this.mLineWidthIndex = lineWidthIndex;
        // Photo paths are kept as a JSON array string.
        this.mPhotos = new Gson().toJson(photoPaths);
        // Month/day/year with a 12-hour clock and AM/PM marker, in the default locale and time
        // zone.
        this.mDate = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa").format(new Date());
        // New lines start active ("1"), unpublished ("0"), and with an empty id.
        this.mActiveStatus = "1";
        this.mId = "";

        // userName stays null when no user is signed in.
        if (com.lorbelia.troutroutes.MainApplication.getMyUser() != null){
            this.mUserName = com.lorbelia.troutroutes.MainApplication.getMyUser().getEmail();
        }
        this.mPublishStatus = "0";
    }

    public String getKey() { return mKey; }

    public String getID() { return mId; }

    public String getTitle() { return mTitle; }

    public String getNotes() { return mNotes; }

    public String getPhotos() { return mPhotos; }

    public String getDate() {return mDate;}

    /**
     * Publish status is the string "1" when published and "0" otherwise.
     */
    public void publish() {mPublishStatus = "1";}

    public String getPublishStatus() {return mPublishStatus;}

    public int getlineColorType() { return mLineColorIndex; }

    public int getlineTypeIndex() { return mLineTypeIndex; }

    public int getlineWidthType() { return mLineWidthIndex; }

    public String getLocations() { return mLocations; }


    public void setTitle(String title) {
        mTitle = title;
    }

    public void setNote(String notes) {
        mNotes = notes;
    }


    /**
     * Rebuilds the line from mLocations. A JSON error keeps only the points parsed before it.
     */
    public Feature getFeature() {
        ArrayList<Point> pointList = new ArrayList<Point>();

        // Starting from geometry property, find every GPS point, create points for line geometry
        JSONArray locationArray;
        JSONArray pointArray;
        try {
            locationArray = new JSONArray(getLocations());
            for (int i = 0; i < locationArray.length(); i++) {
                pointArray = new JSONArray(locationArray.get(i).toString());
                pointList.add(Point.fromLngLat(pointArray.getDouble(0), pointArray.getDouble(1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Feature lineaAnnotation = Feature.fromGeometry(LineString.fromLngLats(pointList));

        lineaAnnotation.addNumberProperty("lineColorType", getlineColorType());
        lineaAnnotation.addNumberProperty("lineTypeIndex", getlineTypeIndex());
        lineaAnnotation.addNumberProperty("lineWidthIndex", getlineWidthType());
        lineaAnnotation.addStringProperty("id", getID());

        lineaAnnotation.addStringProperty("key", getKey());
        lineaAnnotation.addStringProperty("title", getTitle());
        lineaAnnotation.addStringProperty("note", getNotes());
        lineaAnnotation.addStringProperty("Photos", getPhotos());
        lineaAnnotation.addStringProperty("date", getDate());
        lineaAnnotation.addStringProperty("activeStatus", mActiveStatus);
        lineaAnnotation.addStringProperty("publishStatus", getPublishStatus());
        lineaAnnotation.addStringProperty("userName", mUserName);

        Log.i("LineAnnotationsManager", "line" + lineaAnnotation);

        return lineaAnnotation;
    }


    /**
     * Nested map shaped like a GeoJSON Feature for database writes. Its property names match those
     * read by the snapshot constructor.
     */
    public Map<String, Object> getJsonMap() {
        Map<String, Object> feature = new HashMap<>();

        Map<String, Object> properties = new HashMap<>();
        Map<String, Object> geometry = new HashMap<>();
        ArrayList<ArrayList<Double>> coorArr = new ArrayList<ArrayList<Double>>();

        JSONArray coordinatesArray;
        ArrayList<Double> coordinatePair;
        JSONArray coorArray2;
        // Starting from the stored locations, collect every coordinate pair for the line geometry
        try {
            coordinatesArray = new JSONArray(this.mLocations);

            for (int i = 0; i < coordinatesArray.length(); i++) {
                coordinatePair = new ArrayList<Double>();
                coorArray2 = new JSONArray(coordinatesArray.get(i).toString());
                coordinatePair.add(coorArray2.getDouble(0));
                coordinatePair.add(coorArray2.getDouble(1));
                coorArr.add(coordinatePair);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After a coordinate parse error this list holds only the pairs read before it.
        geometry.put("coordinates", coorArr);
        geometry.put("type", "LineString");

        properties.put("activeStatus", this.mActiveStatus);
        properties.put("date", this.mDate);
        properties.put("id", this.mId );
        properties.put("lineColorType", this.mLineColorIndex);
        properties.put("lineTypeIndex", this.mLineTypeIndex);
        properties.put("lineWidthIndex", this.mLineWidthIndex);
        properties.put("note", this.mNotes);
        properties.put("title", this.mTitle);
        properties.put("Photos", this.mPhotos);
        properties.put("publishStatus", this.mPublishStatus);
        properties.put("userName", this.mUserName);

        feature.put("type", "Feature");
        feature.put("properties", properties);
        feature.put("geometry", geometry);

        return feature;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getID());
    }

}
