/*
 * Holds one saved stream feature: a bounding box, two display labels, a database key, a stream id
 * and the owner's email (kept in the userName field). It is built either from explicit values or
 * from a Firebase DataSnapshot, and getJsonMap writes it back out under the same child keys that
 * the snapshot constructor reads. The x values are longitudes and the y values are latitudes, as
 * the LatLng getters show.
 */
package com.lorbelia.troutroutes;

import com.google.firebase.database.DataSnapshot;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.HashMap;
import java.util.Map;

// model for stream features
public class SavedStreamFeatureModel {
    private double xmax;
    private double ymax;
    private double xmin;
    private double ymin;
    private String primaryLabel;
    private String secondaryLabel;
    private String mKey;
    private String stream_gid;
    /**
     * Holds the owner's email despite its name; getEmail and setEmail read and write it.
     */
    private String userName;

    /**
     * Leaves userName null; it is only set by the snapshot constructor or by setEmail.
     */
    public SavedStreamFeatureModel(double xmax, double ymax, double xmin,
                                   double ymin, String primaryLabel, String secondaryLabel, String key, String streamGID) {
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
        this.xmax = xmax;
        this.ymax = ymax;
        this.xmin = xmin;
        this.ymin = ymin;
        this.stream_gid = streamGID;
        mKey = key;
    }

    /**
     * The key comes from the snapshot. Missing children get defaults: both labels become "Error",
     * stream_gid and userName become "0", and any missing coordinate stays 0.0.
     */
    public SavedStreamFeatureModel(DataSnapshot snapshot) {
        mKey = snapshot.getKey();
        if (snapshot.hasChild("primaryLabel")) {
            this.primaryLabel = (String) snapshot.child("primaryLabel").getValue();
        } else {
            this.primaryLabel = "Error";
        }
        if (snapshot.hasChild("secondaryLabel")) {
            this.secondaryLabel = (String) snapshot.child("secondaryLabel").getValue();
        } else {
            this.secondaryLabel = "Error";
        }
        if (snapshot.hasChild("xmax")) {
            // getValue(Double.class) returns a boxed Double that is unboxed into the primitive
            // field.
            this.xmax = snapshot.child("xmax").getValue(Double.class);
        }
        if (snapshot.hasChild("ymax")) {
            this.ymax = snapshot.child("ymax").getValue(Double.class);
        }
        if (snapshot.hasChild("xmin")) {
            this.xmin = snapshot.child("xmin").getValue(Double.class);
        }
        if (snapshot.hasChild("ymin")) {
            this.ymin = snapshot.child("ymin").getValue(Double.class);
        }
        if (snapshot.hasChild("stream_gid")) {
            this.stream_gid = (String) snapshot.child("stream_gid").getValue();
        } else {
            this.stream_gid = "0";
        }
        if (snapshot.hasChild("userName")) {
            this.userName = (String) snapshot.child("userName").getValue();
        } else {
            this.userName = "0";
        }

    }

    public String getPrimaryLabel() {
        return primaryLabel;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    public String getEmail(){
        return userName; }

    public LatLng getMaxLatLng() {
        // LatLng takes latitude first, so (ymax, xmax) gives the north-east corner and
        // getMinLatLng gives the south-west corner.
        return new LatLng(ymax, xmax);
    }

    public LatLng getMinLatLng() {
        return new LatLng(ymin, xmin);
    }

    public String minLat(){
        // Plain Double.toString, so for example 45.5 becomes "45.5" and 0.0 becomes "0.0".
        return Double.toString(ymin);
    }
    public String minLong(){
        return Double.toString(xmin);
    }

    public void setEmail( String email ) {
        userName = email;
    }
    public void setKey( String key ) {
        mKey = key;
    }

    public String maxLat(){
        return Double.toString(ymax);
    }
    public String maxLong(){
        return Double.toString(xmax);
    }
    public String getStreamGID() {
        return stream_gid;
    }

    public String getKey(){
        return mKey;
    }

    /**
     * Uses the same keys the snapshot constructor reads. mKey is left out because it is the
     * snapshot's own key, and userName is taken from the signed-in user's email rather than from
     * this object, so a user must be signed in.
     */
    public Map<String, Object> getJsonMap() {
        Map<String, Object> data = new HashMap<>();

        data.put("primaryLabel", primaryLabel);
        data.put("secondaryLabel", secondaryLabel);
        data.put("stream_gid", stream_gid);
        data.put("userName", MainApplication.getMyUser().getEmail());
        data.put("xmax", xmax);
        data.put("ymax", ymax);
        data.put("xmin", xmin);
        data.put("ymin", ymin);

        return data;
    }

}
