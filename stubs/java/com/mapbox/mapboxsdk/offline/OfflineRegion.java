/*
 * Stand-in for the Mapbox Maps SDK: one offline region, kept in memory. An active download
 * advances in main-looper posts, a quarter of the tiles at a time, telling the observer each step.
 */
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    /** Mapbox's default limit of tiles a device may hold offline. */
    private static final long TILE_COUNT_LIMIT = 6000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OfflineManager manager;
    private final byte[] metadata;
    private final long requiredTiles;
    private long completedTiles;
    private int downloadState = STATE_INACTIVE;
    private OfflineRegionObserver observer;

    OfflineRegion(OfflineManager manager, OfflineTilePyramidRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.metadata = metadata;
        this.requiredTiles = definition.tileCount();
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionStatusCallback {
        void onStatus(OfflineRegionStatus status);

        void onError(String error);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    private OfflineRegionStatus status() {
        return new OfflineRegionStatus(completedTiles, requiredTiles);
    }

    public void getStatus(final OfflineRegionStatusCallback callback) {
        final OfflineRegionStatus status = status();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStatus(status);
            }
        });
    }

    public void setDownloadState(int state) {
        downloadState = state;
        if (state == STATE_ACTIVE)
            mainHandler.post(downloadStep);
    }

    private final Runnable downloadStep = new Runnable() {
        @Override
        public void run() {
            // With no observer the step ends without posting itself again, so progress stays put
            // until setDownloadState(STATE_ACTIVE) is called again; Mapbox downloads whether or
            // not an observer is set.
            if (downloadState != STATE_ACTIVE || observer == null)
                return;
            // Checks only this region's own tiles, before any are counted; Mapbox counts the tiles
            // held by all offline regions on the device.
            if (requiredTiles > TILE_COUNT_LIMIT) {
                downloadState = STATE_INACTIVE;
                observer.mapboxTileCountLimitExceeded(TILE_COUNT_LIMIT);
                return;
            }
            completedTiles = Math.min(requiredTiles, completedTiles + Math.max(1, (requiredTiles + 3) / 4));
            observer.onStatusChanged(status());
            if (completedTiles < requiredTiles)
                mainHandler.post(this);
        }
    };

    public void delete(final OfflineRegionDeleteCallback callback) {
        downloadState = STATE_INACTIVE;
        manager.remove(this);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDelete();
            }
        });
    }
}
