/*
 * Holds one place shown in search results, favourites or a tapped stream, built from one of three
 * sources: a database snapshot, a geocoding result or a rendered map feature. Each constructor
 * fills in labels, a type code, a stream id, a bounding box and a centre point. Where no point is
 * given, the centre falls back to the middle of the box. Callers read the box to frame the camera
 * and the stream id to highlight, favourite or compare streams. equals treats two models as one
 * favourite when their keys or their non-zero stream ids match.
 */
package com.lorbelia.troutroutes;

import com.google.firebase.database.DataSnapshot;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A searchable or favourite place: a stream (type code 1) or a geocoded place. Only plain fields,
 * since favourites are stored as JSON through Gson.
 */
public class FeatureModel {

    private String mKey;
    private String mPrimaryLabel;
    private String mSecondaryLabel;
    private String mSectionLabel;
    /**
     * Defaults to "0", the value that equals and getStreamGID treat as no stream; getStreamGID
     * also maps null back to "0".
     */
    private String mStreamGID = "0";
    /**
     * Kept as a double because the snapshot path reads it through number(); 1 marks a stream, and
     * setActiveFeature in the main screen opens the stream card only for 1.
     */
    private double mTypeCode;
    /**
     * Stays 1 unless a map feature carries a PartCount property.
     */
    private int mPartCount = 1;
    private double mLat;
    private double mLng;
    /**
     * The box is in degrees, with X as longitude and Y as latitude; a box whose max X equals its
     * min X makes moveMap zoom to the point instead of fitting bounds.
     */
    private double mGeoBoundMaxX;
    private double mGeoBoundMaxY;
    private double mGeoBoundMinX;
    private double mGeoBoundMinY;

    /**
     * Reads a geocode node (features/*, with properties and geometry) or a favourite node
     * (primaryLabel, secondaryLabel, stream_gid and the bounds). The key is the snapshot's key.
     */
    public FeatureModel(DataSnapshot snapshot) {
        mKey = snapshot.getKey();
        // A geocode node keeps stream_gid and the bounds under properties, a favourite at its top.
        DataSnapshot node = snapshot;
        if (snapshot.hasChild("properties")) {
            node = snapshot.child("properties");
            mPrimaryLabel = (String) node.child("GeoName").getValue();
            mSecondaryLabel = (String) node.child("Description").getValue();
            // A missing or non-numeric TypeCode becomes 0 through number().
            mTypeCode = number(node.child("TypeCode").getValue());
            Object coordinates = snapshot.child("geometry").child("coordinates").getValue();
            // Coordinates are read as [longitude, latitude]; a list with fewer than two entries
            // leaves both at 0, so the bounds-centre fallback below applies.
            if (coordinates instanceof List && ((List<?>) coordinates).size() > 1) {
                mLng = number(((List<?>) coordinates).get(0));
                mLat = number(((List<?>) coordinates).get(1));
            }
        } else {
            // Favourite nodes are always streams, so the type code is set to 1 rather than read.
            mTypeCode = 1;
            mPrimaryLabel = (String) snapshot.child("primaryLabel").getValue();
            mSecondaryLabel = (String) snapshot.child("secondaryLabel").getValue();
        }
        // String.valueOf accepts a stored number or a stored string alike.
        if (node.hasChild("stream_gid"))
            mStreamGID = String.valueOf(node.child("stream_gid").getValue());
        // Missing bound children read as 0 through number().
        mGeoBoundMaxX = number(node.child("xmax").getValue());
        mGeoBoundMaxY = number(node.child("ymax").getValue());
        mGeoBoundMinX = number(node.child("xmin").getValue());
        mGeoBoundMinY = number(node.child("ymin").getValue());
        // Runs only when no point was read; for example, a favourite with xmin -92, xmax -91, ymin
        // 43 and ymax 44 gets lat 43.5 and lng -91.5.
        if (mLat == 0 && mLng == 0) {
            mLat = (mGeoBoundMaxY + mGeoBoundMinY) / 2;
            mLng = (mGeoBoundMaxX + mGeoBoundMinX) / 2;
        }
    }

    /**
     * A geocoded place: cities are 4, regions 2, everything else 0.
     */
    public FeatureModel(CarmenFeature carmenFeature) {
        // Nothing here sets bounds or the point; they stay 0 until setLat and setLong are called.
        mKey = carmenFeature.id();
        mPrimaryLabel = carmenFeature.text();
        mSecondaryLabel = carmenFeature.placeName();
        List<String> placeType = carmenFeature.placeType();
        // place is checked before region, so a result listing both gets 4; a null or unmatched
        // list leaves the code at 0.
        if (placeType != null && placeType.contains("place")) {
            mTypeCode = 4;
        } else if (placeType != null && placeType.contains("region")) {
            mTypeCode = 2;
        }
    }

    /**
     * A stream feature tapped on the map.
     */
    public FeatureModel(Feature feature) {
        mTypeCode = 1;
        mPrimaryLabel = feature.getStringProperty("GeoName");
        mSecondaryLabel = feature.getStringProperty("Description");
        mSectionLabel = feature.getStringProperty("SectionName");
        // The id comes from stream_gid2 here, not from stream_gid as in the snapshot reader;
        // without it the id stays "0".
        if (feature.hasProperty("stream_gid2"))
            mStreamGID = feature.getStringProperty("stream_gid2");
        if (feature.hasProperty("PartCount"))
            mPartCount = feature.getNumberProperty("PartCount").intValue();
        // The points of a line, or of every line in a multi-line, are gathered into one list; any
        // other geometry leaves the list empty, and the bounds and point stay 0.
        List<Point> points = new ArrayList<>();
        if (feature.geometry() instanceof LineString) {
            points.addAll(((LineString) feature.geometry()).coordinates());
        } else if (feature.geometry() instanceof MultiLineString) {
            for (List<Point> line : ((MultiLineString) feature.geometry()).coordinates())
                points.addAll(line);
        }
        if (!points.isEmpty()) {
            // The box starts at the opposite extremes (min at 180/90, max at -180/-90), so the
            // first point replaces all four values; for example, points (-91.6, 43.2) and (-91.4,
            // 43.4) give the box -91.6, 43.2, -91.4, 43.4 and the centre lng -91.5, lat 43.3.
            double[] box = {180, 90, -180, -90};
            for (Point point : points) {
                box[0] = Math.min(box[0], point.longitude());
                box[1] = Math.min(box[1], point.latitude());
                box[2] = Math.max(box[2], point.longitude());
                box[3] = Math.max(box[3], point.latitude());
            }
            mGeoBoundMinX = box[0];
            mGeoBoundMinY = box[1];
            mGeoBoundMaxX = box[2];
            mGeoBoundMaxY = box[3];
            mLng = (box[0] + box[2]) / 2;
            mLat = (box[1] + box[3]) / 2;
        }
    }

    /**
     * Turns any Number, such as the Long or Double that Firebase returns, into a double; null,
     * strings and other types give 0.
     */
    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public double getLat() { return mLat; }

    public double getLng() { return mLng; }

    public void setLat(double lat) { mLat = lat; }

    public void setLong(double lng) { mLng = lng; }

    public double getTypeCode() { return mTypeCode; }

    public String getPrimaryLabel() { return mPrimaryLabel; }

    public String getSecondaryLabel() { return mSecondaryLabel; }

    public String getSectionLabel() { return mSectionLabel; }

    public int getPartCount() { return mPartCount; }

    /**
     * Never returns null, so equals and hashCode can call methods on the result directly.
     */
    public String getStreamGID() { return mStreamGID == null ? "0" : mStreamGID; }

    public String getKey() { return mKey; }

    public void setKey(String key) { mKey = key; }

    public double getmGeoBoundMaxX() { return mGeoBoundMaxX; }

    public double getmGeoBoundMaxY() { return mGeoBoundMaxY; }

    public double getmGeoBoundMinX() { return mGeoBoundMinX; }

    public double getmGeoBoundMinY() { return mGeoBoundMinY; }

    /**
     * The same favourite: equal keys, or the same stream.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeatureModel)) return false;
        FeatureModel other = (FeatureModel) o;
        // A matching non-null key makes two models equal before stream ids are compared.
        if (mKey != null && mKey.equals(other.mKey)) return true;
        // Two "0" ids never count as the same stream, so two models with no key and no stream are
        // equal only when they are the same object.
        return !"0".equals(getStreamGID()) && getStreamGID().equals(other.getStreamGID());
    }

    @Override
    public int hashCode() {
        // Hashes by the normalised stream id alone, so every model without a stream falls into the
        // "0" bucket.
        return getStreamGID().hashCode();
    }
}
