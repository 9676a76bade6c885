/*
 * Holds one map point and converts it between three forms. It reads from a Firebase DataSnapshot
 * or a Mapbox GeoJSON Feature, and it writes out a Feature for the map or a nested Map for the
 * database. A point can also be built from user input, and it then starts active and unpublished.
 * The point type code, "0" to "13", chooses the map icon name and the drawable. equals and
 * hashCode look only at position and point type, so two points of the same type at the same spot
 * are equal whatever their titles or notes.
 */
package com.lorbelia.troutroutes.annotations;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.lorbelia.troutroutes.MainApplication;
import com.lorbelia.troutroutes.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AnnotationModel {
    private static final String TAG = "AnnotationModel";

    /**
     * The key comes from the snapshot's own key or from a Feature's "key" property. The user-input
     * constructor leaves it null.
     */
    private String mKey;
    private String mId;
    private String mTitle;
    private String mNotes;
    private String mPhotos;
    private String mUserName;
    private String mDate;
    /**
     * Both statuses are stored as strings. The user-input constructor sets active to "1" and
     * published to "0", and publish sets "1".
     */
    private String mActiveStatus;
    private String mPublishStatus;

    /**
     * Both coordinates stay 0.0 when the source has no value for them.
     */
    private double mLng;
    private double mLat;
    private String mPointType ;

    public AnnotationModel() {
    }
    public String getKey() {
        return mKey;
    }

    /**
     * The snapshot is read as a GeoJSON-shaped tree: geometry/coordinates/0 holds the longitude,
     * /1 holds the latitude, and the properties/... children hold the rest. A missing child leaves
     * its field at null, or at 0.0 for a coordinate.
     */
    public AnnotationModel (DataSnapshot snapshot) {
        mKey = snapshot.getKey();
        if (snapshot.hasChild("geometry/coordinates/0")) {
            // Firebase returns a whole number as Long and a fractional one as Double. Casting to
            // Number accepts both, so a stored 45 and a stored 45.5 both become doubles.
            mLng = ((Number) snapshot.child("geometry/coordinates/0").getValue()).doubleValue();
        }
        if (snapshot.hasChild("geometry/coordinates/1")) {
            mLat = ((Number) snapshot.child("geometry/coordinates/1").getValue()).doubleValue();
        }
        if (snapshot.hasChild("properties/date")) {
            // A property stored as something other than a string makes this cast throw
            // ClassCastException. The same holds for every String cast below.
            mDate = (String) snapshot.child("properties/date").getValue();
        }
        if (snapshot.hasChild("properties/activeStatus")) {
            mActiveStatus = (String) snapshot.child("properties/activeStatus").getValue();
        }
        if (snapshot.hasChild("properties/id")) {
            mId = (String) snapshot.child("properties/id").getValue();
        }
        if (snapshot.hasChild("properties/pointType")) {
            mPointType = (String) snapshot.child("properties/pointType").getValue();
        }
        if (snapshot.hasChild("properties/title")) {
            mTitle = (String) snapshot.child("properties/title").getValue();
        }
        if (snapshot.hasChild("properties/note")) {
            mNotes = (String) snapshot.child("properties/note").getValue();
        }
        if (snapshot.hasChild("properties/Photos")) {
            mPhotos = (String) snapshot.child("properties/Photos").getValue();
        }
        if (snapshot.hasChild("properties/userName")) {
            mUserName = (String) snapshot.child("properties/userName").getValue();
        }
        if (snapshot.hasChild("properties/publishStatus")) {
            mPublishStatus = (String) snapshot.child("properties/publishStatus").getValue();
        }
    }

    /**
     * The geometry is serialized to JSON and parsed back as a Point to read its coordinates. It is
     * parsed twice, once for each coordinate.
     */
    public AnnotationModel (Feature feature) {
        mLng = Point.fromJson(feature.geometry().toJson()).longitude();
        mLat = Point.fromJson(feature.geometry().toJson()).latitude();
        if (feature.hasNonNullValueForProperty("key")) {
            mKey = feature.getStringProperty("key");
        }
        if (feature.hasProperty("date")) {
            mDate = feature.getStringProperty("date");
        }
        if (feature.hasNonNullValueForProperty("activeStatus")) {
            mActiveStatus = feature.getStringProperty("activeStatus");
        }
        if (feature.hasNonNullValueForProperty("id")) {
            mId = feature.getStringProperty("id");
        }
        if (feature.hasNonNullValueForProperty("pointType")) {
            mPointType = feature.getStringProperty("pointType");
        }
        if (feature.hasNonNullValueForProperty("title")) {
            mTitle = feature.getStringProperty("title");
        }
        if (feature.hasNonNullValueForProperty("note")) {
            mNotes = feature.getStringProperty("note");
        }
        if (feature.hasNonNullValueForProperty("Photos")) {
            mPhotos = feature.getStringProperty("Photos");
        }
        if (feature.hasProperty("pointType")) {
            mPointType = feature.getStringProperty("pointType");
        }
        if (feature.hasNonNullValueForProperty("userName")) {
            mUserName = feature.getStringProperty("userName");
        }
        if (feature.hasNonNullValueForProperty("publishStatus")) {
            mPublishStatus = feature.getStringProperty("publishStatus");
        }
    }

    // Constructor for annotation model from user input data
    public AnnotationModel(LatLng latLngPoint, String pointTitle, String pointIconDef, String pointSnippet, ArrayList<String> pointPhotos) {
        mLng = latLngPoint.getLongitude();
        mLat = latLngPoint.getLatitude();
        mTitle = pointTitle;
        mNotes = pointSnippet;
        Gson gson = new Gson();
        mPhotos = gson.toJson(pointPhotos);
        // The date is formatted as month/day/year with 12-hour time and an AM/PM marker, in the
        // device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
        mDate = dateFormat.format(new Date());
        mActiveStatus = "1";
        // The id starts as an empty string, while the key stays null.
        mId = "";
        mPointType = pointIconDef;
        // When there is no signed-in user, the user name stays null.
        if (MainApplication.getMyUser() != null) {
            mUserName = MainApplication.getMyUser().getEmail();
        }
        mPublishStatus = "0";  // On create always unpublished
    }

    public String getID() {
        return mId;
    }
    public double getLng() {
        return mLng;
    }

    public double getLat() {
        return mLat;
    }

    public LatLng getLatLng() {
        return new LatLng(mLat, mLng);
    }

    public String getPointType() {
        return mPointType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String newName) {
        mTitle = newName;
    }

    public void setNote(String newNote) {
        mNotes = newNote;
    }

    public String getNotes() {return mNotes;}

    public String getPhotos() {
        return mPhotos;
    }

    /**
     * A date that is null, or one character or shorter, is reported as "Unknown date".
     */
    public String getDate() {
        if (mDate != null && mDate.length() > 1) {
            return mDate;
        } else {
            return "Unknown date";
        }
    }

    public void publish() {
        mPublishStatus = "1";
    }

    public String getPublishStatus() {
        return mPublishStatus;
    }


    // Get matching icon for pointType
    public String getIconTypeFromPointType(){
        switch (mPointType) {
            case "0": return "annotation-favorite";
            case "1": return "annotation-note";
            case "2": return "annotation-accesspoint";
            case "3": return "annotation-habit";
            case "4": return "annotation-parkingspot";
            case "5": return "annotation-trailhead";
            case "6": return "annotation-lake";
            case "7": return "annotation-bar";
            case "8": return "annotation-gas";
            case "9": return "annotation-campgroundcampsite";
            case "10": return "annotation-flyshop";
            case "11": return "annotation-dam";
            case "12": return "annotation-room";
            case "13": return "annotation-boatramp";
            default: return "";
        }
    }

    /**
     * A code outside "0" to "13" returns 0. Android never uses 0 as a resource id, so callers can
     * test for it.
     */
    public int getImageResourceFromPointType() {
        switch (mPointType) {
            case "0": return R.drawable.icon_mark_favoritespot;
            case "1": return R.drawable.icon_mark_notes;
            case "2": return R.drawable.icon_mark_fishingaccess;
            case "3": return R.drawable.icon_mark_habitat;
            case "4": return R.drawable.parking_lot_icon_blue_filled_small;
            case "5": return R.drawable.icon_mark_trailhead;
            case "6": return R.drawable.icon_mark_lake;
            case "7": return R.drawable.icon_mark_restaurant;
            case "8": return R.drawable.icon_mark_gas;
            case "9": return R.drawable.camp_map_icon;
            case "10": return R.drawable.icon_mark_flyshop;
            case "11": return R.drawable.icon_mark_dam;
            case "12": return R.drawable.icon_mark_restroom;
            case "13": return R.drawable.boat_map_icon;

            default: return 0;
        }
    }

    /**
     * This carries the fields listed below, so a model rebuilt from this Feature has them all. A
     * null field, such as the key of a point not yet stored, is a JSON null there. The date goes
     * through getDate, so a missing date comes back as "Unknown date".
     */
    public Feature getFeature() {
        Feature p = Feature.fromGeometry(
                Point.fromLngLat(mLng, mLat));
        // The icon-type property is worked out from the point type here, so a null point type
        // throws before the Feature is returned.
        p.addStringProperty("icon-type", getIconTypeFromPointType());
        p.addStringProperty("pointType", getPointType());
        p.addStringProperty("id", getID());
        p.addStringProperty("key", getKey());
        p.addStringProperty("title", getTitle());
        p.addStringProperty("note", getNotes());
        p.addStringProperty("Photos", getPhotos());
        p.addStringProperty("date", getDate());
        p.addStringProperty("activeStatus", mActiveStatus);
        p.addStringProperty("publishStatus", getPublishStatus());
        p.addStringProperty("userName", mUserName);
        return p;
    }

    /**
     * Builds the same paths that the DataSnapshot constructor reads, so a map written here reads
     * back into the same fields. The key is left out because it is the name of the database node.
     * The coordinates are written as a map with keys "0" and "1", which
     * hasChild("geometry/coordinates/0") finds the same way as list entries. The raw mDate is
     * written, not the "Unknown date" fallback.
     */
    public Map<String, Object> getJsonMap() {
        Map<String, Object> pointGeoJson = new HashMap<>();
        Map<String, Object> pointPropertiesGeoJson = new HashMap<>();
        Map<String, Object> pointGeometryGeoJson = new HashMap<>();
        Map<String, Object> pointCoordinatesGeoJson = new HashMap<>();

        pointCoordinatesGeoJson.put("0", getLng());
        pointCoordinatesGeoJson.put("1", getLat());

        pointGeometryGeoJson.put("coordinates", pointCoordinatesGeoJson);
        pointGeometryGeoJson.put("type", "Point");

        pointPropertiesGeoJson.put("activeStatus", mActiveStatus);
        pointPropertiesGeoJson.put("date", mDate);
        pointPropertiesGeoJson.put("id", mId);
        pointPropertiesGeoJson.put("pointType", mPointType);
        pointPropertiesGeoJson.put("note", mNotes);
        pointPropertiesGeoJson.put("title", mTitle);
        pointPropertiesGeoJson.put("Photos", mPhotos);
        pointPropertiesGeoJson.put("publishStatus", mPublishStatus);
        pointPropertiesGeoJson.put("userName", mUserName);


        pointGeoJson.put("type", "Feature");
        pointGeoJson.put("properties", pointPropertiesGeoJson);
        pointGeoJson.put("geometry", pointGeometryGeoJson);

        return pointGeoJson;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null || o.getClass() != this.getClass())
            return false;
        AnnotationModel that = (AnnotationModel) o;

        LatLng thatLatLng = that.getLatLng();
        LatLng myLatLng = this.getLatLng();
        return thatLatLng.equals(myLatLng)
                && that.getPointType().equals(this.getPointType());
    }

    /**
     * Built from the same LatLng and point type that equals compares, so equal models hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getLatLng(), getPointType());
    }
}
