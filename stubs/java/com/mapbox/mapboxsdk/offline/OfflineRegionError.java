/* Stand-in for the Mapbox Maps SDK: a download error. Nothing fails here, so none is ever made. */
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {

    private OfflineRegionError() {
    }
}
