/*
 * Stand-in for the Mapbox Maps SDK: the map behind a MapView. It holds the style and the camera,
 * tells its listeners of every camera change, projects through Projection, and answers feature
 * queries from the GeoJSON of the queried layers' sources. Nothing is drawn and there are no
 * gestures: performClick/performLongClick deliver a tap in place of the user's touch.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {

    private static final double MAX_ZOOM = 25.5;
    /** Size used while the view has not been laid out. */
    private static final int DEFAULT_WIDTH = 1080;
    private static final int DEFAULT_HEIGHT = 1920;
    /** How near (in pixels) a feature must be to a queried point. */
    private static final double QUERY_TOLERANCE = 10;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Style style;
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> mapLongClickListeners = new ArrayList<>();
    private final List<OnScaleListener> scaleListeners = new ArrayList<>();

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    public interface OnScaleListener {
        void onScaleBegin(StandardScaleGestureDetector detector);

        void onScale(StandardScaleGestureDetector detector);

        void onScaleEnd(StandardScaleGestureDetector detector);
    }

    int viewWidth() {
        return mapView.getWidth() > 0 ? mapView.getWidth() : DEFAULT_WIDTH;
    }

    int viewHeight() {
        return mapView.getHeight() > 0 ? mapView.getHeight() : DEFAULT_HEIGHT;
    }

    // Style

    public void setStyle(String url, Style.OnStyleLoaded callback) {
        loadStyle(url, callback);
    }

    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        loadStyle(builder.getUri(), callback);
    }

    /**
     * The old style stops being loaded at once; the new one loads in a main-looper post, which
     * then calls back this call's callback and then those waiting in getStyle(OnStyleLoaded).
     */
    private void loadStyle(String url, final Style.OnStyleLoaded callback) {
        if (style != null)
            style.clear();
        final Style newStyle = new Style(url);
        style = newStyle;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (style != newStyle || !newStyle.load())
                    return;
                if (callback != null)
                    callback.onStyleLoaded(newStyle);
                List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyle);
                awaitingStyle.clear();
                for (Style.OnStyleLoaded loaded : waiting)
                    loaded.onStyleLoaded(newStyle);
            }
        });
    }

    /** The style once fully loaded, else null. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    /** Called at once with a loaded style, else when the style being set has loaded. */
    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        if (getStyle() != null)
            onStyleLoaded.onStyleLoaded(style);
        else
            awaitingStyle.add(onStyleLoaded);
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public double getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** Every move is immediate: move listeners, then idle listeners, are called before it returns. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.getCameraPosition(this);
        double zoom = Math.max(0, Math.min(MAX_ZOOM, next.zoom));
        cameraPosition = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners))
            listener.onCameraMove();
        for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners))
            listener.onCameraIdle();
    }

    public void easeCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    /** The camera showing the bounds whole inside the view less padding (left, top, right, bottom). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double size = Projection.worldSize(0);
        double west = Projection.worldX(bounds.getSouthWest().getLongitude(), size);
        double east = Projection.worldX(bounds.getNorthEast().getLongitude(), size);
        double north = Projection.worldY(bounds.getNorthEast().getLatitude(), size);
        double south = Projection.worldY(bounds.getSouthWest().getLatitude(), size);
        double width = Math.max(1, viewWidth() - padding[0] - padding[2]);
        double height = Math.max(1, viewHeight() - padding[1] - padding[3]);
        double scale = Math.min(width / Math.max(east - west, 1e-9), height / Math.max(south - north, 1e-9));
        double zoom = Math.max(0, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        LatLng center = Projection.unproject((west + east) / 2, (north + south) / 2, size);
        return new CameraPosition(center, zoom, cameraPosition.tilt, cameraPosition.bearing);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    // Listeners

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListeners.add(listener);
    }

    public void addOnScaleListener(OnScaleListener listener) {
        scaleListeners.add(listener);
    }

    /** Stands in for a tap on the map: listeners in order until one returns true. */
    public boolean performClick(LatLng point) {
        for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
            if (listener.onMapClick(point))
                return true;
        }
        return false;
    }

    /** Stands in for a long press on the map: listeners in order until one returns true. */
    public boolean performLongClick(LatLng point) {
        for (OnMapLongClickListener listener : new ArrayList<>(mapLongClickListeners)) {
            if (listener.onMapLongClick(point))
                return true;
        }
        return false;
    }

    // Feature queries

    /**
     * The features of the named layers, in the order named, that lie
     * within a few pixels of the point: points by distance, lines by distance to their segments,
     * fill layers by containment. Layers hidden by visibility "none" or below their minimum zoom
     * give nothing. Filters are not evaluated.
     */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<Feature> result = new ArrayList<>();
        Style loaded = getStyle();
        if (loaded == null)
            return result;
        List<Layer> layers = new ArrayList<>();
        for (String id : layerIds) {
            if (loaded.getLayer(id) != null)
                layers.add(loaded.getLayer(id));
        }
        Projection projection = getProjection();
        for (Layer layer : layers) {
            if (Property.NONE.equals(layer.getVisibility().getValue()) || cameraPosition.zoom < layer.getMinZoom())
                continue;
            GeoJsonSource source = loaded.getSource(layer.getSourceId());
            if (source == null)
                continue;
            for (Feature feature : source.getFeatures()) {
                if (feature.geometry() != null && hits(layer, feature.geometry(), point, projection))
                    result.add(feature);
            }
        }
        return result;
    }

    private static boolean hits(Layer layer, Geometry geometry, PointF point, Projection projection) {
        List<Point> points = new ArrayList<>();
        List<List<Point>> parts = new ArrayList<>();
        if (geometry instanceof Point)
            points.add((Point) geometry);
        else if (geometry instanceof MultiPoint)
            points.addAll(((MultiPoint) geometry).coordinates());
        else if (geometry instanceof LineString)
            parts.add(((LineString) geometry).coordinates());
        else if (geometry instanceof MultiLineString)
            parts.addAll(((MultiLineString) geometry).coordinates());
        else if (geometry instanceof Polygon)
            parts.addAll(((Polygon) geometry).coordinates());
        else if (geometry instanceof MultiPolygon) {
            for (List<List<Point>> polygon : ((MultiPolygon) geometry).coordinates())
                parts.addAll(polygon);
        }
        for (Point p : points) {
            PointF s = screen(projection, p);
            if (Math.hypot(s.x - point.x, s.y - point.y) <= QUERY_TOLERANCE)
                return true;
        }
        if (layer instanceof FillLayer)
            return contains(parts, point, projection);
        if (layer instanceof LineLayer) {
            for (List<Point> part : parts) {
                for (int i = 0; i + 1 < part.size(); i++) {
                    if (segmentDistance(point, screen(projection, part.get(i)), screen(projection, part.get(i + 1)))
                            <= QUERY_TOLERANCE)
                        return true;
                }
            }
        }
        return false;
    }

    private static PointF screen(Projection projection, Point p) {
        return projection.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
    }

    /** Even-odd rule over all rings, so holes are left out. */
    private static boolean contains(List<List<Point>> rings, PointF point, Projection projection) {
        boolean inside = false;
        for (List<Point> ring : rings) {
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                PointF a = screen(projection, ring.get(i));
                PointF b = screen(projection, ring.get(j));
                if ((a.y > point.y) != (b.y > point.y)
                        && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x)
                    inside = !inside;
            }
        }
        return inside;
    }

    private static double segmentDistance(PointF p, PointF a, PointF b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }
}
