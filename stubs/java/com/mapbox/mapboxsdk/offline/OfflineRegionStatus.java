/*
 * Stand-in for the Mapbox Maps SDK: how far a region's download is. Every resource here is a tile
 * and nothing is really fetched, so the byte size stays 0.
 */
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {

    private final long completedResourceCount;
    private final long requiredResourceCount;

    OfflineRegionStatus(long completedResourceCount, long requiredResourceCount) {
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getCompletedResourceSize() {
        return 0;
    }

    public long getCompletedTileCount() {
        return completedResourceCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    public boolean isRequiredResourceCountPrecise() {
        return true;
    }

    public boolean isComplete() {
        return completedResourceCount >= requiredResourceCount;
    }
}
