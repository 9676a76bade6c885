/*
 * Stand-in for the Mapbox Maps SDK: an offline region as bounds and a zoom range (the style URL
 * and pixel ratio are taken but nothing is fetched, so they are not kept).
 */
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition {

    /** Tiles stop at this zoom in the styles' tile sets; deeper zooms reuse them, so they count no tiles. */
    private static final int SOURCE_MAX_ZOOM = 16;

    private final LatLngBounds bounds;
    private final double minZoom;
    private final double maxZoom;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom,
                                              double maxZoom, float pixelRatio) {
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    /** The slippy-map tiles covering the bounds at each whole zoom of the range. */
    long tileCount() {
        long count = 0;
        int top = (int) Math.floor(Math.min(maxZoom, SOURCE_MAX_ZOOM));
        for (int z = (int) Math.floor(Math.max(0, minZoom)); z <= top; z++) {
            long xs = tileX(bounds.getNorthEast().getLongitude(), z) - tileX(bounds.getSouthWest().getLongitude(), z) + 1;
            long ys = tileY(bounds.getSouthWest().getLatitude(), z) - tileY(bounds.getNorthEast().getLatitude(), z) + 1;
            count += xs * ys;
        }
        return count;
    }

    private static long tileX(double longitude, int zoom) {
        long n = 1L << zoom;
        return Math.max(0, Math.min(n - 1, (long) Math.floor((longitude + 180) / 360 * n)));
    }

    private static long tileY(double latitude, int zoom) {
        long n = 1L << zoom;
        double rad = Math.toRadians(latitude);
        double y = (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n;
        return Math.max(0, Math.min(n - 1, (long) Math.floor(y)));
    }
}
