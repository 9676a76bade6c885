/*
 * Stand-in for the Mapbox Maps SDK: screen pixels to and from the map, a plain Web-Mercator
 * projection around the camera target (world size 512 * 2^zoom pixels, bearing and tilt ignored)
 * over the map view's size.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {

    private static final double MAX_LATITUDE = 85.051128779806;

    private final MapboxMap mapboxMap;

    Projection(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    static double worldSize(double zoom) {
        return 512 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    static double worldY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    static LatLng unproject(double x, double y, double worldSize) {
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize(camera.zoom);
        double x = worldX(location.getLongitude(), size) - worldX(camera.target.getLongitude(), size);
        double y = worldY(location.getLatitude(), size) - worldY(camera.target.getLatitude(), size);
        return new PointF((float) (x + mapboxMap.viewWidth() / 2.0), (float) (y + mapboxMap.viewHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize(camera.zoom);
        double x = worldX(camera.target.getLongitude(), size) + point.x - mapboxMap.viewWidth() / 2.0;
        double y = worldY(camera.target.getLatitude(), size) + point.y - mapboxMap.viewHeight() / 2.0;
        return unproject(x, y, size);
    }

    /**
     * Built from the top-left and bottom-right view corners only, so the region is an axis-aligned
     * box; in Mapbox the visible region keeps four separate corner points, which differ from such
     * a box once the map is rotated or tilted.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new PointF(0, 0));
        LatLng southEast = fromScreenLocation(new PointF(mapboxMap.viewWidth(), mapboxMap.viewHeight()));
        return new VisibleRegion(LatLngBounds.from(northWest.getLatitude(), southEast.getLongitude(),
                southEast.getLatitude(), northWest.getLongitude()));
    }
}
