/*
 * Stand-in for the Mapbox Maps SDK: how far a region's download is. Every resource here is a tile
 * and nothing is really fetched, so the byte size stays 0.
 */
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {

    private final int downloadState;
    private final long completedResourceCount;
    private final long requiredResourceCount;

    OfflineRegionStatus(int downloadState, long completedResourceCount, long requiredResourceCount) {
        this.downloadState = downloadState;
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
    }

    public int getDownloadState() {
        return downloadState;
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
