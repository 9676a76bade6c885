/* Stand-in for the Mapbox Maps SDK: the offline regions, kept in memory for the process. */
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {

    private static OfflineManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OfflineRegion> regions = new ArrayList<>();

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null)
            instance = new OfflineManager();
        return instance;
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    /**
     * Always succeeds and adds the region before onCreate runs; onError is never called here,
     * whereas Mapbox reports a failed region creation through it.
     */
    public void createOfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata,
                                    final CreateOfflineRegionCallback callback) {
        final OfflineRegion region = new OfflineRegion(this, definition, metadata);
        regions.add(region);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCreate(region);
            }
        });
    }

    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        final OfflineRegion[] list = regions.toArray(new OfflineRegion[0]);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onList(list);
            }
        });
    }

    void remove(OfflineRegion region) {
        regions.remove(region);
    }
}
