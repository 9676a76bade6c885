/*
 * Holds one drawn map area: its outline points as JSON text of [lon, lat] pairs, plus style
 * indexes, opacities, title, notes, photo names, date and status strings. It is built in three
 * ways: from a Firebase snapshot laid out as properties/... and geometry/coordinates, from a
 * Mapbox Feature carrying the same property names, or from freshly drawn points, which also stamps
 * the date, active status "1", an empty id and publish status "0". getFeature turns the stored
 * pairs back into a LineString feature with every field attached as a property, and that feature
 * can be fed back into the Feature constructor. getJsonMap builds the nested
 * type/properties/geometry map whose layout the snapshot constructor reads back, so an area saved
 * with it can be reloaded. Guarded fields that a source lacks keep Java defaults, meaning null
 * strings and zero numbers.
 */
package com.lorbelia.troutroutes.annotations;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.lorbelia.troutroutes.MainApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaAnnotationModel {
    private static final String TAG = "AnnotationModel";
    /**
     * Child key of the stored record: taken from snapshot.getKey(), copied from the feature
     * property "key", and never set by the drawn-points constructor, so it stays null there.
     */
    private String mKey;
    /**
     * Value of properties/id; the drawn-points constructor sets it to an empty string rather than
     * leaving it null.
     */
    private String mId;

    /**
     * Text date in the "MM/dd/yyyy hh:mm:ss aa" pattern, a 12-hour clock with an AM/PM marker, for
     * example "03/07/2021 02:15:09 PM".
     */
    private String mDate;
    private String mActiveStatus;
    private String mTitle;
    private String mNotes;
    /**
     * Built by Gson from the photo name list, so ["a.jpg", "b.jpg"] becomes
     * "[\"a.jpg\",\"b.jpg\"]", and a null list becomes the text "null".
     */
    private String mPhotos; // Store as a JSON Array - need to parse to use
    private int mFillColorIndex;
    private double mFillOpacity;
    private double mLineoutlineOpacity;
    private int mLineTypeIndex; // 0 = solid, 1 = dash, 2 = dot
    private int mLineWidthIndex;
    private String mUserName;
    private String mPublishStatus;
    /**
     * JSON text of [[lon, lat], ...] pairs in drawing order, for example
     * "[[-105.1,40.2],[-105.0,40.3]]"; getFeature and getJsonMap both parse it back into numbers.
     */
    private String mLocations;


    /**
     * Use this constructor for data snapshots from Firebase
     * @param snapshot snapshot of user data
     */
    public AreaAnnotationModel(DataSnapshot snapshot) {
        this.mKey = snapshot.getKey();
        if (snapshot.hasChild("geometry/coordinates"))
        {
            // Firebase hands a list node back as a List, and Gson writes it out as JSON text
            // again; whole-number coordinates arrive as Long and are written without a decimal
            // point, which getDouble later reads back without trouble.
            ArrayList item_coord = (ArrayList)snapshot.child("geometry/coordinates").getValue();
            Gson gson = new Gson();
            this.mLocations = gson.toJson(item_coord);
        }
        else {
            // A shape saved with no points has no stored coordinate list.
            this.mLocations = "[]";
        }
        if (snapshot.hasChild("properties/date")) {
            this.mDate = (String) snapshot.child("properties/date").getValue();
        }
        if (snapshot.hasChild("properties/activeStatus")) {
            this.mActiveStatus = (String) snapshot.child("properties/activeStatus").getValue();
        }
        if (snapshot.hasChild("properties/id")) {
            this.mId = (String) snapshot.child("properties/id").getValue();
        }
        // Firebase returns a fractional number such as 0.5 as a Double but a whole one such as 1
        // as a Long, so each type needs its own conversion; 1 becomes 1L and then 1.0.
        if (snapshot.child("properties/outlineOpacity").getValue() instanceof Double)
        {
            this.mLineoutlineOpacity = (Double) snapshot.child("properties/outlineOpacity").getValue();
        }
        else
        {
            //need to cast it to a long then convert to Double
            this.mLineoutlineOpacity = ((Long) snapshot.child("properties/outlineOpacity").getValue()).doubleValue();
        }

        if (snapshot.hasChild("properties/fillOpacity")) {
            // Casting to Number accepts both the Long and the Double form that Firebase may
            // return.
            this.mFillOpacity = ((Number) snapshot.child("properties/fillOpacity").getValue()).doubleValue();
        }

        if (snapshot.hasChild("properties/lineTypeIndex")) {
            // Indexes are stored as whole numbers, so Firebase returns them as Long; intValue
            // narrows them to the int field.
            this.mLineTypeIndex = ((Long) snapshot.child("properties/lineTypeIndex").getValue()).intValue();
        }

        if (snapshot.hasChild("properties/lineWidthIndex")) {
            this.mLineWidthIndex = ((Long) snapshot.child("properties/lineWidthIndex").getValue()).intValue();
        }

        if (snapshot.hasChild("properties/fillColorIndex")) {
            this.mFillColorIndex = ((Long) snapshot.child("properties/fillColorIndex").getValue()).intValue();
        }

        if (snapshot.hasChild("properties/title")) {
            this.mTitle = (String) snapshot.child("properties/title").getValue();
        }

        if (snapshot.hasChild("properties/note")) {
            this.mNotes = (String) snapshot.child("properties/note").getValue();
        }

        // The capital P in "Photos" must match the key written by getJsonMap and getFeature, or
        // the photo list will not be found.
        if (snapshot.hasChild("properties/Photos")) {
            this.mPhotos = (String) snapshot.child("properties/Photos").getValue();
        }

        if (snapshot.hasChild("properties/userName")) {
            this.mUserName = (String) snapshot.child("properties/userName").getValue();
        }

        if (snapshot.hasChild("properties/publishStatus")) {
            this.mPublishStatus = (String) snapshot.child("properties/publishStatus").getValue();
        }

    }

    // Use to recreate an annotation from a Mapbox feature
    public AreaAnnotationModel(Feature feature) {

            // Grab the parameters
            if (feature.hasNonNullValueForProperty("key")) this.mKey = feature.getStringProperty("key");


            if (feature.hasNonNullValueForProperty("date")) {
                this.mDate = feature.getStringProperty("date");
            }
            if (feature.hasNonNullValueForProperty("activeStatus")) {
                this.mActiveStatus = feature.getStringProperty("activeStatus");
            }
            if (feature.hasNonNullValueForProperty("id")) {
                this.mId = feature.getStringProperty("id");
            }


            // Every string property uses the non-null check, so a property that is present but
            // null, such as the key of an area not yet stored, leaves the field null.
            if (feature.hasNonNullValueForProperty("title")) {
                this.mTitle = feature.getStringProperty("title");
            }

            if (feature.hasNonNullValueForProperty("note")) {
                this.mNotes = feature.getStringProperty("note");
            }

            if (feature.hasNonNullValueForProperty("Photos")) {
                this.mPhotos = feature.getStringProperty("Photos");
            }

            if (feature.hasNonNullValueForProperty("userName")) {
                this.mUserName = feature.getStringProperty("userName");
            }

            if (feature.hasNonNullValueForProperty("publishStatus")) {
                this.mPublishStatus = feature.getStringProperty("publishStatus");
            }

            if (feature.hasNonNullValueForProperty("outlineOpacity")) {
                // getNumberProperty returns a Number, so doubleValue works whether the stored
                // value was whole or fractional.
                this.mLineoutlineOpacity = feature.getNumberProperty("outlineOpacity").doubleValue();
            }
            if (feature.hasNonNullValueForProperty("fillOpacity")) {
                this.mFillOpacity = feature.getNumberProperty("fillOpacity").doubleValue();
            }
            if (feature.hasNonNullValueForProperty("lineTypeIndex")) {
                this.mLineTypeIndex = feature.getNumberProperty("lineTypeIndex").intValue();
            }
            if (feature.hasNonNullValueForProperty("lineWidthIndex")) {
                this.mLineWidthIndex = feature.getNumberProperty("lineWidthIndex").intValue();
            }
            if (feature.hasNonNullValueForProperty("fillColorIndex")) {
                this.mFillColorIndex = feature.getNumberProperty("fillColorIndex").intValue();
            }

            try {
                // Serialises the geometry to GeoJSON and keeps only its "coordinates" array as
                // text; for a LineString made by getFeature, that is the same [[lon, lat], ...]
                // shape the other constructors store. If parsing throws, mLocations stays null.
                JSONObject jsonobject = new JSONObject(feature.geometry().toJson());
                JSONArray jsonArray = jsonobject.getJSONArray("coordinates");
                this.mLocations = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }


    public AreaAnnotationModel(ArrayList<Point> polygonPoints,
                           String title,
                           String notes,
                           int fillIndex,
                           int lineTypeIndex,
                           int lineWidthIndex,
                           double polyOutlineOpacity,
                           double polyFillOpacity,
                           ArrayList<String> photoNameList
        )
    {
        // Store points in a JSON format that Mapbox can easily use - [[lon, lat], [lon, lat], ...]
        ArrayList arr_coord_list = new ArrayList<ArrayList>();

        // Points are copied in list order, so the first drawn point stays first in the stored
        // text.
        for (int index=0; index<polygonPoints.size(); index++) {

            Point point = polygonPoints.get(index);

            ArrayList<Double> arr_coord = new ArrayList<Double>();

            // Longitude goes first, following the GeoJSON [lon, lat] order that getFeature and
            // getJsonMap expect when they read index 0 as longitude.
            arr_coord.add(point.longitude());
            arr_coord.add(point.latitude());
            arr_coord_list.add(arr_coord);
        }

        Gson json = new Gson();
        // For one point with latitude 40.2 and longitude -105.1, this yields "[[-105.1,40.2]]".
        this.mLocations = json.toJson(arr_coord_list);

        this.mTitle = title;
        this.mNotes = notes;
        this.mFillColorIndex = fillIndex;
        this.mLineTypeIndex = lineTypeIndex;
        this.mLineWidthIndex = lineWidthIndex;
        this.mFillOpacity = polyFillOpacity;
        this.mLineoutlineOpacity = polyOutlineOpacity;

        Gson gson = new Gson();
        this.mPhotos = gson.toJson(photoNameList);


        // Define date format
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
        // SimpleDateFormat uses the device's default time zone and locale, so the stored text
        // reflects local time.
        this.mDate = dateFormat.format(new Date());

        this.mActiveStatus = "1";
        this.mId = "";
        // Grab the user's email and use that as the user name
        if (MainApplication.getMyUser() != null) {
            // The signed-in user's email serves as the user name; with no user, the field stays
            // null.
            this.mUserName = MainApplication.getMyUser().getEmail();
        }
        this.mPublishStatus = "0"; // 0=not published
    }

    public String getKey() {
        return mKey;
    }

    public String getID() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getNotes() {
        return mNotes;
    }

    public String getPhotos() {
        return mPhotos;
    }
    public String getDate()
    {
        return mDate;
    }

    public void publish() {
        // Changes only the field in memory; nothing here writes the new status to the database.
        mPublishStatus = "1"; // 1=published
    }

    public String getPublishStatus() {
        return mPublishStatus;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setNote(String note)
    {
        mNotes = note;
    }

    public double getoutlineOpacity() {
        return mLineoutlineOpacity;
    }

    public int getlineTypeIndex() {
        return mLineTypeIndex;
    }

    public int getlineWidthType(){return mLineWidthIndex;}

    public int getFillColorIndex() {
        return mFillColorIndex;
    }

    public double getFillOpacity() {
        return mFillOpacity;
    }

    public String getLocations() {return mLocations;}

    /**
     * Rebuilds Point objects from mLocations and wraps them, with every field as a property, in a
     * LineString feature, which is the form the map source is given.
     */
    public Feature getFeature() {
            ArrayList<Point> locationPointlist = new ArrayList<Point>();

            try {

                JSONArray jsonArray_Loc = new JSONArray(getLocations());

                for (int i = 0; i < jsonArray_Loc.length(); i++) {
                    // Each element is re-parsed from its string form as a two-number array: index
                    // 0 is longitude and index 1 is latitude.
                    JSONArray jsonArray_LatLon = new JSONArray(jsonArray_Loc.get(i).toString());

                    Point point = Point.fromLngLat(jsonArray_LatLon.getDouble(0), jsonArray_LatLon.getDouble(1));
                    locationPointlist.add(point);
                }
            } catch (JSONException e) {
                // On a parse error, the points read so far are kept, and the LineString is built
                // from that shorter list.
                e.printStackTrace();
            }


            // These property names are the ones the Feature constructor reads, so building a model
            // from this feature restores the same values.
            Feature feature = Feature.fromGeometry(LineString.fromLngLats(locationPointlist));
            feature.addNumberProperty("outlineOpacity", getoutlineOpacity());
            feature.addNumberProperty("lineTypeIndex", getlineTypeIndex());
            feature.addNumberProperty("lineWidthIndex", getlineWidthType());
            feature.addNumberProperty("fillColorIndex", getFillColorIndex());
            feature.addNumberProperty("fillOpacity", getFillOpacity());
            feature.addStringProperty("id", getID());
            feature.addStringProperty("key", getKey());
            feature.addStringProperty("title", getTitle());
            feature.addStringProperty("note", getNotes());
            feature.addStringProperty("Photos", getPhotos());
            feature.addStringProperty("date", getDate());
            feature.addStringProperty("activeStatus", mActiveStatus);
            feature.addStringProperty("publishStatus", getPublishStatus());
            feature.addStringProperty("userName", mUserName);
            return feature;
        }

    /**
     * Turns the coordinate text back into lists of Double so Firebase stores real numeric arrays;
     * "[[-105.1,40.2]]" becomes a list holding [-105.1, 40.2].
     */
    public Map<String, Object> getJsonMap() {

        Map<String, Object> result = new HashMap<>();
        Map<String, Object> properties = new HashMap<>();
        Map<String, Object> geometry = new HashMap<>();

        ArrayList coord_list = new ArrayList<ArrayList<Double>>();
        try {

            // If parsing throws partway through, only the pairs read before the error are stored
            // under coordinates.
            JSONArray jsonArray = new JSONArray(mLocations);
            for (int i = 0; i < jsonArray.length(); i++) {

                ArrayList<Double> arr_coord = new ArrayList<Double>();
                JSONArray pointArray = new JSONArray(jsonArray.get(i).toString());


                arr_coord.add(pointArray.getDouble(0));
                arr_coord.add(pointArray.getDouble(1));
                coord_list.add(arr_coord);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        geometry.put("coordinates", coord_list);
        // The snapshot constructor reads only geometry/coordinates back, so this type label is not
        // read by the code shown.
        geometry.put("type", "Polygon");

        // These keys, including "note" and the capital "Photos", are the paths the snapshot
        // constructor looks up under properties/.
        properties.put("activeStatus", this.mActiveStatus);
        properties.put("date", this.mDate);
        properties.put("id", mId);
        properties.put("fillColorIndex", this.mFillColorIndex);
        properties.put("lineTypeIndex", this.mLineTypeIndex);
        properties.put("lineWidthIndex", this.mLineWidthIndex);
        properties.put("fillOpacity", this.mFillOpacity);
        // Whole opacities such as 1.0 may come back from Firebase as Long, which is why the
        // snapshot constructor converts both forms.
        properties.put("outlineOpacity", this.mLineoutlineOpacity);
        properties.put("note", this.mNotes);
        properties.put("title", this.mTitle);
        properties.put("Photos", this.mPhotos);
        properties.put("publishStatus", this.mPublishStatus);
        properties.put("userName", this.mUserName);


        result.put("type", "Feature");
        result.put("properties", properties);
        result.put("geometry", geometry);

        return result;
    }

    /**
     * To determine if two AnnotationModels are equal
     * @param obj AnnotationModel
     * @return true only if obj is this same instance
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == this)
            return true;

        if (obj == null || obj.getClass() != this.getClass())
            return false;

        return false;
    }

    /**
     * Generate hash code for this object from its ID
     * @return hash code
     */
    @Override
    public int hashCode() {
        // Annotations built from drawn points all have id "", so they share one hash code. One
        // read without an id has a null id, which hashes to 0.
        return Objects.hashCode(getID());
    }

}
