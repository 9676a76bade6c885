/* Stand-in for the Mapbox Maps SDK: a source holding GeoJSON features in memory. */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource {

    private final String id;
    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id, FeatureCollection features) {
        this.id = id;
        setGeoJson(features);
    }

    public String getId() {
        return id;
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        List<Feature> list = featureCollection == null ? null : featureCollection.features();
        features = list == null ? new ArrayList<Feature>() : new ArrayList<>(list);
    }

    /** The features as last set; the map's feature queries read them. */
    public List<Feature> getFeatures() {
        return features;
    }
}
