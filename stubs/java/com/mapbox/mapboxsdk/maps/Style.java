/*
 * Stand-in for the Mapbox Maps SDK: a map style, i.e. its sources, layers and images. A style URL
 * is loaded from a style file in stubs/resources/mapbox (see STYLE_FILES): its "sources" name
 * GeoJSON files beside it, its "layers" list {id, type line|fill|symbol|circle, source, minzoom?}.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class Style {

    private static final String TAG = "Mbgl-Style";
    private static final String RESOURCE_DIR = "mapbox/";

    /** Style URL -> style file. The three base layers (roads, topo, satellite) share one style. */
    private static final String[][] STYLE_FILES = {
            {"mapbox://styles/streammaps/ckrtlf6q82i7u17nba6sdpnyg", "trout-style.json"},
            {"mapbox://styles/streammaps/ckrtlg7jo0wu117s69dmt6sb4", "trout-style.json"},
            {"mapbox://styles/streammaps/ckrtlg49i0pf718o0ahzm86lo", "trout-style.json"},
    };

    private final String url;
    private final Map<String, GeoJsonSource> sources = new HashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private boolean fullyLoaded;

    Style(String url) {
        this.url = url;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {

        private String uri;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        String getUri() {
            return uri;
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    /** Reads the style file of this URL; false (nothing loaded) for a URL without one. */
    boolean load() {
        String file = null;
        for (String[] entry : STYLE_FILES) {
            if (entry[0].equals(url))
                file = entry[1];
        }
        if (file == null) {
            Log.e(TAG, "No style file for " + url);
            return false;
        }
        JsonObject json = JsonParser.parseString(readResource(file)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> source : json.getAsJsonObject("sources").entrySet()) {
            String data = source.getValue().getAsJsonObject().get("data").getAsString();
            addSource(new GeoJsonSource(source.getKey(), FeatureCollection.fromJson(readResource(data))));
        }
        for (JsonElement element : json.getAsJsonArray("layers")) {
            JsonObject object = element.getAsJsonObject();
            String id = object.get("id").getAsString();
            String source = object.get("source").getAsString();
            String type = object.get("type").getAsString();
            Layer layer;
            if (type.equals("line"))
                layer = new LineLayer(id, source);
            else if (type.equals("fill"))
                layer = new FillLayer(id, source);
            else if (type.equals("symbol"))
                layer = new SymbolLayer(id, source);
            else if (type.equals("circle"))
                layer = new CircleLayer(id, source);
            else
                throw new IllegalArgumentException("Unknown layer type " + type);
            if (object.has("minzoom"))
                layer.setMinZoom(object.get("minzoom").getAsFloat());
            addLayer(layer);
        }
        fullyLoaded = true;
        return true;
    }

    /** A replaced style is no longer loaded, as in Mapbox. */
    void clear() {
        fullyLoaded = false;
    }

    private static String readResource(String name) {
        InputStream in = Style.class.getClassLoader().getResourceAsStream(RESOURCE_DIR + name);
        if (in == null)
            throw new IllegalStateException("Missing style resource " + RESOURCE_DIR + name);
        try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").next();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public Layer getLayer(String layerId) {
        return layers.get(layerId);
    }

    /** Typed by the caller's assignment; a layer of another type throws ClassCastException there. */
    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String layerId) {
        return (T) layers.get(layerId);
    }

    /** Like Mapbox, an id already in the style is refused with an exception. */
    public void addLayer(Layer layer) {
        if (layers.containsKey(layer.getId()))
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        layers.put(layer.getId(), layer);
    }

    public boolean removeLayer(String layerId) {
        return layers.remove(layerId) != null;
    }

    public void addSource(GeoJsonSource source) {
        if (sources.containsKey(source.getId()))
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        sources.put(source.getId(), source);
    }

    public GeoJsonSource getSource(String sourceId) {
        return sources.get(sourceId);
    }

    /** As in Mapbox, a source still used by a layer is not removed. */
    public boolean removeSource(String sourceId) {
        for (Layer layer : layers.values()) {
            if (layer.getSourceId().equals(sourceId)) {
                Log.w(TAG, "Source " + sourceId + " is in use by layer " + layer.getId());
                return false;
            }
        }
        return sources.remove(sourceId) != null;
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }
}
