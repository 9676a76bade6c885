/*
 * Holds one user-drawn line annotation and converts it between three forms: a Firebase snapshot, a
 * Mapbox Feature, and a nested Map shaped like a GeoJSON Feature for writing back. The line's
 * points are kept as a JSON string of [longitude, latitude] pairs in mLocations, which every
 * constructor fills and which getFeature and getJsonMap parse again. The property names read by
 * the snapshot and Feature constructors match those written by getFeature and getJsonMap, so
 * renaming one means changing all four. The third constructor builds a new line that is active and
 * unpublished and belongs to the signed-in user.
 */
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

public class LineAnnotationModel {

    private static final String TAG = "AnnotationModel";

    /**
     * Color, type and width are plain int indexes; nothing in this class maps them to styles.
     */
    private int mLineColorIndex;
    private int mLineTypeIndex;
    private int mLineWidthIndex;
    /**
     * JSON text of the coordinate array, for example [[-105.2,40.1],[-105.3,40.2]].
     */
    private String mLocations;
    private String mTitle;
    private String mNotes;
    private String mPhotos;
    /**
     * Database key of the stored record; it stays null unless the line comes from a snapshot or
     * from a Feature that carries one.
     */
    private String mKey;
    private String mDate;
    private String mActiveStatus;
    private String mId;
    private String mUserName;
    private String mPublishStatus;

    /**
     * Each property is copied only if present, otherwise it stays 0 or null. Firebase returns
     * whole numbers as Long, hence the Long casts. The coordinate list is re-serialized with Gson
     * so it has the same JSON form as lines made by the other constructors.
     */
    public LineAnnotationModel(DataSnapshot dataSnapshot) {
        mKey = dataSnapshot.getKey();

        if (dataSnapshot.hasChild("geometry/coordinates")) {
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
    public LineAnnotationModel(Feature lineAnnotation) {
        if (lineAnnotation.hasNonNullValueForProperty("key")) { this.mKey        = lineAnnotation.getStringProperty("key"); }
        if (lineAnnotation.hasNonNullValueForProperty("date")) { this.mDate      = lineAnnotation.getStringProperty("date");}
        if (lineAnnotation.hasNonNullValueForProperty("activeStatus")) { this.mActiveStatus      = lineAnnotation.getStringProperty("activeStatus");}
        if (lineAnnotation.hasNonNullValueForProperty("title")) { this.mTitle  = lineAnnotation.getStringProperty("title");}
        if (lineAnnotation.hasNonNullValueForProperty("note")){ this.mNotes    = lineAnnotation.getStringProperty("note");}
        if (lineAnnotation.hasNonNullValueForProperty("Photos")){ this.mPhotos = lineAnnotation.getStringProperty("Photos");}
        if (lineAnnotation.hasNonNullValueForProperty("userName")) { this.mUserName      = lineAnnotation.getStringProperty("userName");}
        if (lineAnnotation.hasNonNullValueForProperty("publishStatus")) { this.mPublishStatus      = lineAnnotation.getStringProperty("publishStatus");}
        if (lineAnnotation.hasNonNullValueForProperty("id")) { this.mId      = lineAnnotation.getStringProperty("id");}
        if (lineAnnotation.hasNonNullValueForProperty("lineColorType")) { this.mLineColorIndex      = lineAnnotation.getNumberProperty("lineColorType").intValue();}
        if (lineAnnotation.hasNonNullValueForProperty("lineTypeIndex")) { this.mLineTypeIndex      = lineAnnotation.getNumberProperty("lineTypeIndex").intValue();}
        if (lineAnnotation.hasNonNullValueForProperty("lineWidthIndex")) { this.mLineWidthIndex      = lineAnnotation.getNumberProperty("lineWidthIndex").intValue();}

        JSONObject lineAnnData;
        try{
            // Geometry JSON has the form {"type":"LineString","coordinates":[...]}, so only the
            // coordinates array is kept; on a parse error mLocations stays null.
            lineAnnData = new JSONObject(lineAnnotation.geometry().toJson());
            this.mLocations = lineAnnData.getJSONArray("coordinates").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LineAnnotationModel(
            ArrayList<Point> locationDataList,
            String name,
            String notes,
            int lineColorIndex,
            int lineTypeIndex,
            int lineWidthIndex,
            ArrayList<String> photoPaths
    ) {
        // Points are written longitude first, the GeoJSON order that getFeature and getJsonMap
        // read back as index 0 and index 1.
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
        // Photo paths are kept as one JSON array string, for example ["a.jpg","b.jpg"].
        this.mPhotos = new Gson().toJson(photoPaths);
        // The date is text in MM/dd/yyyy hh:mm:ss aa, a 12-hour clock with an AM/PM marker, in the
        // device's default locale and time zone.
        this.mDate = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa").format(new Date());
        // A new line starts active ("1") with an empty id and unpublished ("0"), and mKey stays
        // null.
        this.mActiveStatus = "1";
        this.mId = "";

        // With no signed-in user, mUserName stays null.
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
     * Only sets the field; this method writes nothing to the database.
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
     * Parses mLocations back into points and rebuilds a LineString feature carrying every
     * property, key included, under the names the Feature constructor reads. A feature therefore
     * round-trips through LineAnnotationModel(Feature) with the same values.
     */
    public Feature getFeature() {
        ArrayList<Point> pointList = new ArrayList<Point>();

        // Starting from geometry property, find every GPS point, create points for line geometry
        JSONArray locationArray;
        JSONArray pointArray;
        try {
            locationArray = new JSONArray(getLocations());
            for (int i = 0; i < locationArray.length(); i++) {
                // Each pair is re-parsed from its text and read as [longitude, latitude]. If
                // parsing fails part way, the line keeps the points read before the error.
                pointArray = new JSONArray(locationArray.get(i).toString());
                pointList.add(Point.fromLngLat(pointArray.getDouble(0), pointArray.getDouble(1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Feature lineAnnotation = Feature.fromGeometry(LineString.fromLngLats(pointList));

        lineAnnotation.addNumberProperty("lineColorType", getlineColorType());
        lineAnnotation.addNumberProperty("lineTypeIndex", getlineTypeIndex());
        lineAnnotation.addNumberProperty("lineWidthIndex", getlineWidthType());
        lineAnnotation.addStringProperty("id", getID());

        lineAnnotation.addStringProperty("key", getKey());
        lineAnnotation.addStringProperty("title", getTitle());
        lineAnnotation.addStringProperty("note", getNotes());
        lineAnnotation.addStringProperty("Photos", getPhotos());
        lineAnnotation.addStringProperty("date", getDate());
        lineAnnotation.addStringProperty("activeStatus", mActiveStatus);
        lineAnnotation.addStringProperty("publishStatus", getPublishStatus());
        lineAnnotation.addStringProperty("userName", mUserName);

        Log.i("LineAnnotationsManager", "line" + lineAnnotation);

        return lineAnnotation;
    }


    /**
     * Builds nested HashMaps and lists in GeoJSON Feature layout, such as {type: Feature,
     * geometry: {type: LineString, coordinates: [[lng, lat], ...]}, properties: {...}}. The key is
     * not among the properties; the snapshot constructor takes it from the record's own key
     * instead. A parse error in the locations leaves the coordinates with the pairs read so far.
     */
    public Map<String, Object> getJsonMap() {
        Map<String, Object> feature = new HashMap<>();

        Map<String, Object> properties = new HashMap<>();
        Map<String, Object> geometry = new HashMap<>();
        ArrayList<ArrayList<Double>> coorArr = new ArrayList<ArrayList<Double>>();

        JSONArray coordinatesArray;
        ArrayList<Double> coordinatePair;
        JSONArray pointArray;
        // Starting from the stored locations, collect every coordinate pair for the line geometry
        try {
            coordinatesArray = new JSONArray(this.mLocations);

            for (int i = 0; i < coordinatesArray.length(); i++) {
                coordinatePair = new ArrayList<Double>();
                pointArray = new JSONArray(coordinatesArray.get(i).toString());
                coordinatePair.add(pointArray.getDouble(0));
                coordinatePair.add(pointArray.getDouble(1));
                coorArr.add(coordinatePair);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        geometry.put("coordinates", coorArr);
        geometry.put("type", "LineString");

        properties.put("activeStatus", this.mActiveStatus);
        properties.put("date", this.mDate);
        properties.put("id", this.mId );
        // Indexes are stored as Integer here. The snapshot constructor reads them back with Long
        // casts, the type Firebase uses for whole numbers.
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
