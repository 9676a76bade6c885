/* Stand-in for the Mapbox Maps SDK: the part of the map the view shows. */
package com.mapbox.mapboxsdk.geometry;

public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
