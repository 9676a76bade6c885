/*
 * Shows and runs a panel for saving part of the visible map for offline use with the Mapbox
 * offline API. Tapping the offline-map icon opens the panel and turns on the app's offline mode,
 * or shows an upgrade prompt to non-pro users. While that mode is on, each camera move builds a
 * temporary offline region over the inner box of the view, reads its resource count to show a tile
 * estimate, and deletes the region again. Download asks for a name, builds a region over the same
 * inner box at zooms 10 to 14 and observes it. On completion it saves newMap through
 * SQLiteDatabaseHandler and calls the listener, so setListener needs to be called before a
 * download can finish.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.lorbelia.troutroutes.annotations.OfflineMapItem;

import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Date;

import org.json.JSONObject;

public class CreateNewOfflineView {

    /**
     * Charset used to turn the metadata JSON into bytes, for both the estimate regions and the
     * download regions.
     */
    public static final String JSON_CHARSET = "UTF-8";
    /**
     * Key for the region name in the region metadata JSON. The estimate stores the fixed text "New
     * Region"; a download stores the name the user typed.
     */
    public static final String JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME";
    private RelativeLayout createofflineview;
    private Button btnDownload;
    private Button btnCancel;
    private ImageView mOfflineMap;
    private ConstraintLayout mContentMain;
    private TextView label_tiles;
    private LinearLayout menuview;
    private MapboxMap mapboxMap;
    private Context mContext;
    private TabView mTabView;
    private SQLiteDatabaseHandler db;
    private OfflineManager offlineManager;
    /**
     * Record for the current download. A new one is made on each Download tap, it is named in the
     * dialog, gets bounds from onUpdateRegion(…, true), gets tile count and base layer on
     * completion, and is then saved by db.addItem.
     */
    private OfflineMapItem newMap;
    /**
     * Region of the latest download. Only downloadRegion assigns it and Cancel sets it inactive;
     * the temporary estimate regions are never stored here.
     */
    private OfflineRegion mOfflineRegion;
    /**
     * Makes sure db.addItem runs at most once per opening of the panel. onDisplayOfflineMap resets
     * it to false and the first complete status sets it to true.
     */
    private Boolean bCompleteRegionAdded;
    /**
     * Chooses the estimate formula in updateStatus: 0 uses its own formula, and every other value
     * uses the formula shared by 1 and 2.
     */
    public Integer baseLayer;
    /**
     * Set by endProgress so the hide and the toast happen once per startProgress.
     */
    private boolean isEndNotified;
    private ProgressBar progressBar;
    private FragmentManager fragmentManager_;
    private CreateNewOfflineListener mCreateNewOfflineListener;

    public interface CreateNewOfflineListener {
        void onDownloadFinished();
    }

    /**
     * Finds the panel's views and attaches the click handlers, keeping the shared map, tab view
     * and fragment manager. The offline manager is fetched only when Mapbox returns an instance
     * for the access token from resources.
     */
    public CreateNewOfflineView(
            Integer _baseLayer,
            ConstraintLayout mContentMain,
            RelativeLayout _createofflineview,
            Context _context,
            MapboxMap _mapboxMap,
            TabView mTabView,
            FragmentManager fragmentManager_
    ) {
        this.mContentMain = mContentMain;
        this.mContext = _context;
        this.fragmentManager_ = fragmentManager_;
        this.mapboxMap = _mapboxMap;
        this.mTabView = mTabView;
        this.baseLayer = _baseLayer;
        if (Mapbox.getInstance(_context, _context.getString(R.string.access_token)) != null ) {
            this.offlineManager = OfflineManager.getInstance(mContext);
        }
        db = new SQLiteDatabaseHandler( mContext );
        this.createofflineview = _createofflineview;
        this.progressBar = this.createofflineview.findViewById(R.id.progress_bar);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.btnDownload = this.createofflineview.findViewById(R.id.btnDownload);
        this.btnCancel = this.createofflineview.findViewById(R.id.btnCancel);
        this.label_tiles  = this.createofflineview.findViewById(R.id.label_tiles);
        // Fixed text shown until the first camera move in offline mode replaces it with an
        // estimate from updateStatus.
        this.label_tiles.setText("This region may take up to " + "100" +" offline tiles (5 MB). Your limit is 10,000 tiles.");

        // The icon that opens the panel sits in the main content's "create" menu, outside the
        // panel itself.
        this.menuview = this.mContentMain.findViewById(R.id.create);
        this.mOfflineMap = this.menuview.findViewById(R.id.create_offlinemap);
        this.mOfflineMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDisplayOfflineMap();
            }
        });

        this.btnDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A fresh record on each tap, so bounds, name or tile count from an earlier
                // download don't carry over into the new row.
                newMap = new OfflineMapItem();
                downloadRegionDialog();
            }
        });

        this.btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cancel undoes the disabling done in downloadRegionDialog, restoring the button's
                // enabled state and colour.
                btnDownload.setEnabled(true);
                btnDownload.setTextColor(mContext.getResources().getColor(R.color.Blue_Eyes));
                if (mOfflineRegion != null) {
                    // The inactive state stops a running download of the last downloaded region.
                    mOfflineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE);
                }
                // With offline mode off, updateStatus returns at once, so camera moves stop
                // creating estimate regions.
                MainApplication.getInstance().setOfflineMode(false);
                createofflineview.setVisibility(View.INVISIBLE);
            }
        });

        // After initialization, set the map listener with a delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper 3000 ms after construction. Camera moves before then
                // produce no estimate.
                SetMapListener();
            }
        }, 3000);

    }

    /**
     * Users for whom getMyUser returns null are treated like pro users and get the panel. Non-pro
     * users only see the upgrade prompt, and offline mode is left as it was.
     */
    public void onDisplayOfflineMap() {
        // Reset on every tap, before either branch, so the next completed download can add its row
        // again.
        bCompleteRegionAdded = false;
        if (MainApplication.getMyUser() != null && !MainApplication.getMyUser().isPro()) {
            GlobalVariables.getInstance().showUpgradeContainer(
                    this.mContext,
                    fragmentManager_,
                    UpgradePopup.UpgradeFeatures.OfflineMaps);

        } else {
            // Offline mode is set before initTabbars, and it is what lets updateStatus run on
            // camera moves.
            MainApplication.getInstance().setOfflineMode(true);
            mTabView.initTabbars();
            this.createofflineview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for a region name. Only OK with a non-empty name starts the download; OK with an
     * emptied field just closes the dialog, leaving the panel open and the button enabled.
     */
    private void downloadRegionDialog() {
        // This method allows you to download offline regions of your current map view
        // Build a region name
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final EditText regionNameEdit = new EditText(mContext);

        // Default name is the prefix plus the current local time in the pattern yyyy_MM_dd-hh-mm,
        // where hh is the 12-hour clock.
        regionNameEdit.setText("Offline_topo_" + new SimpleDateFormat("yyyy_MM_dd-hh-mm").format(new Date()));

        // Build the dialog box
        builder.setTitle("Offline Maps")
            .setView(regionNameEdit)
            .setMessage("Create a title for this offline map")
            .setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String regionName = regionNameEdit.getText().toString();
                    // Require a region name to begin the download.
                    if (regionName.length() != 0) {
                        // Begin download process
                        newMap.setName(regionName);
                        downloadRegion(regionName);
                        // Greyed and disabled until completion or Cancel re-enables it, so the
                        // button can't start a second download meanwhile.
                        btnDownload.setEnabled(false);
                        btnDownload.setTextColor(mContext.getResources().getColor(R.color.darkGrey));
                    }
                }
            }).setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The dialog's Cancel also leaves offline mode and hides the panel, not only
                    // the dialog.
                    MainApplication.getInstance().setOfflineMode(false);
                    dialog.cancel();
                    createofflineview.setVisibility(View.INVISIBLE);
                    btnDownload.setEnabled(true);
                    btnDownload.setTextColor(mContext.getResources().getColor(R.color.Blue_Eyes));
                }
            });

              builder.show();
    }

    /**
     * Clears isEndNotified so the next endProgress takes effect. The bar stays indeterminate until
     * setPercentage gets a precise count.
     */
    private void startProgress() {
        // Start and show the progress bar
        isEndNotified = false;
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the bar to determinate mode with a 0–100 value computed in launchDownload.
     */
    private void setPercentage(final int percentage) {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(percentage);
    }

    /**
     * Finishes the progress display once. Later calls for the same download are ignored until
     * startProgress runs again.
     */
    private void endProgress(final String message) {
        // Don't notify more than once
        if (isEndNotified) {
            return;
        }
        // Stop and hide the progress bar
        isEndNotified = true;
        progressBar.setIndeterminate(false);
        // GONE, not INVISIBLE; startProgress makes it visible again for the next download.
        progressBar.setVisibility(View.GONE);

        // Hide the download screen
        createofflineview.setVisibility(View.INVISIBLE);

        // Show a toast
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the inner box spanning 33%–66% of the height and 25%–75% of the width. For example,
     * lat 40..41 and lon -106..-105 give corners (40.33, -105.75) and (40.66, -105.25). As a side
     * effect, when forDownload is set, it writes these corners into newMap, latitudes to x and
     * longitudes to y, so the download's call decides the bounds that db.addItem saves.
     */
    private LatLngBounds onUpdateRegion(LatLngBounds area, boolean forDownload) {

        // Get the original latlon
        double maxlat = area.getNorthEast().getLatitude();
        double minlat = area.getSouthWest().getLatitude();
        double maxlon = area.getNorthEast().getLongitude();
        double minlon = area.getSouthWest().getLongitude();

        // Size of the visible area
        double ww = maxlon - minlon;
        double hh = maxlat - minlat;

        // Define the inner corners
        LatLng xmin = new LatLng( (minlat + 0.33 * (hh)), (minlon + 0.25 * (ww)));
        LatLng xmax = new LatLng( (minlat + 0.66 * (hh)), (minlon + 0.75 * (ww)));

        // The estimate in updateStatus leaves newMap alone, so a camera move during a download
        // does not change the bounds that are saved.
        if (forDownload) {
            // Creates the record if none exists, so a download call works even without a Download
            // tap first.
            if ( this.newMap == null ) this.newMap = new OfflineMapItem();
            this.newMap.setxmin(xmin.getLatitude());
            this.newMap.setymin(xmin.getLongitude());
            this.newMap.setxmax(xmax.getLatitude());
            this.newMap.setymax(xmax.getLongitude());
        }

        // Build and return the inner area
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // xmin is the southwest corner and xmax the northeast corner, because 0.33 < 0.66 and 0.25
        // < 0.75 of a non-negative span.
        builder.include(xmin);
        builder.include(xmax);
        return builder.build();
    }

    /**
     * The scale listener has empty callbacks. Only the camera-move listener acts, calling
     * updateStatus on every move.
     */
    private void SetMapListener() {
        mapboxMap.addOnScaleListener(new MapboxMap.OnScaleListener() {
            @Override
            public void onScaleBegin(StandardScaleGestureDetector detector) {
            }

            @Override
            public void onScale(StandardScaleGestureDetector detector) {
            }

            @Override
            public void onScaleEnd(StandardScaleGestureDetector detector) {
            }
        });

        mapboxMap.addOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                updateStatus();
            }
        });
    }

    /**
     * Shows how many tiles the inner box of the current view would need. It returns early unless
     * offline mode is on and a style is set, and does nothing while the style is not fully loaded.
     */
    public void updateStatus() {
        if (!MainApplication.getInstance().getOfflineMode()) {
            return;
        }

        // Estimates the number of tiles for the visible region.
        // Depends on the Mapbox map and the offline manager
        if (mapboxMap.getStyle() == null) return;
        if (mapboxMap.getStyle().isFullyLoaded()) {
            // Use the current zoom and the max zoom of the map
            String styleUrl  = mapboxMap.getStyle().getUrl();
            LatLngBounds bounds = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
            // The estimate spans the current zoom up to the map's max zoom. The actual download
            // always uses 10 to 14, so the two tile sets can differ.
            double zoom = mapboxMap.getCameraPosition().zoom;
            double maxZoom = mapboxMap.getMaxZoomLevel();
            float pixelRatio = mContext.getResources().getDisplayMetrics().density;

            // Define the offline region
            OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                    styleUrl,
                    onUpdateRegion(bounds, false),
                    zoom,
                    maxZoom,
                    pixelRatio
            );

            // If encoding the metadata throws, it falls back to null and the region is still
            // created.
            byte[] metadata = null;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(JSON_FIELD_REGION_NAME, "New Region");
                metadata = jsonObj.toString().getBytes(JSON_CHARSET);
            } catch (Exception exception) {
                metadata = null;
            }

            // Create the offline region and read its status
            this.offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {

                @Override
                public void onCreate(final OfflineRegion offlineRegion) {
                    // This region is only for the estimate, so it does not replace mOfflineRegion,
                    // the region that Cancel stops.
                    // Get status from the MBX region
                    offlineRegion.getStatus(new OfflineRegion.OfflineRegionStatusCallback() {
                        @Override
                        public void onStatus(OfflineRegionStatus status) {
                            // Estimate how many tiles will be downloaded
                            humanReadableByteCountSI(status.getCompletedResourceSize());
                            Log.i("Offline","Current base is " + baseLayer);

                            Double coeff;
                            // baseLayer is an Integer, and the switch unboxes it.
                            switch( baseLayer ) {
                                case 0:
                                    // getRequiredResourceCount returns a long, so /10 is integer
                                    // division. For example, 1234 becomes 123, and 123 × 0.7 − 25
                                    // = 61.1.
                                    coeff = status.getRequiredResourceCount() / 10 * 0.7 - 25;
                                    break;

                                case 1:
                                    // With the same 1234 resources: 123 × 0.075 + 12 = 21.225.
                                    coeff = status.getRequiredResourceCount() / 10 * 0.075 + 12;
                                    break;

                                case 2:
                                default:
                                    coeff = status.getRequiredResourceCount() / 10 * 0.075 + 12;
                                    break;
                            }

                            // intValue truncates the fraction, so 61.1 shows as 61 and 21.225 as
                            // 21.
                            Integer estimateTiles = coeff.intValue();
                            label_tiles.setText("This region may take up to " + estimateTiles +" offline tiles. Your limit is 10,000 tiles.");

                            // The estimate is read, so the region is deleted again and does not
                            // stay in the offline database.
                            offlineRegion.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                                @Override
                                public void onDelete() {
                                }

                                @Override
                                public void onError(String error) {
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            Log.d("WCS", "onError: " + error);
                        }
                    });
                }

                @Override
                public void onError(String s) {
                }
            });
        }
    }

    /**
     * Formats a byte count with SI prefixes, one decimal and steps of 1000. For example, 5000
     * gives "5.0 kB" and 1,234,567 gives "1.2 MB". Counts between −999 and 999 come back unscaled
     * with " B".
     */
    public static String humanReadableByteCountSI(long bytes) {
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // The cut-off is 999,950 rather than 1,000,000. So 999,999 divides once to 999 with prefix
        // M and prints "1.0 MB", instead of rounding to "1000.0 kB".
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }

    /**
     * Shows the indeterminate bar, then waits for the style to load before creating the region.
     * The definition therefore uses the style URL and visible bounds at that moment.
     */
    private void downloadRegion(final String regionName) {

        Log.i("Offlinemaps","downloadRegion...");

        startProgress();

        mapboxMap.getStyle(new Style.OnStyleLoaded() {

            @Override
            public void onStyleLoaded(Style style) {
                // Define offline region parameters, including bounds,
                // min/max Z, and metadata

                // Create offline definition using the current
                // style and boundaries of visible map area
                String styleUrl  = style.getUrl();
                LatLngBounds bounds = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
                // Fixed zoom range for every download, whatever the current camera zoom.
                double minZoom = 10.0;
                double maxZoom = 14.0;
                float pixelRatio = mContext.getResources().getDisplayMetrics().density;

                // Define the offline region
                OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                        styleUrl,
                        onUpdateRegion(bounds, true),
                        minZoom,
                        maxZoom,
                        pixelRatio
                );

                // Set the metadata
                byte[] metadata = null;
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(JSON_FIELD_REGION_NAME, regionName);
                    metadata = jsonObj.toString().getBytes(JSON_CHARSET);
                } catch (Exception exception) {
                    metadata = null;
                }

                // Create the offline region and launch the download
                offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
                    @Override
                    public void onCreate(OfflineRegion offlineRegion) {
                        // Start the download
                        mOfflineRegion = offlineRegion;
                        launchDownload();
                    }

                    @Override
                    public void onError(String error) {
                        // A creation failure shows an alert and hides the panel. The progress
                        // state and the disabled Download button are left as they were.
                        onAlert("Download Error!");
                        createofflineview.setVisibility(View.INVISIBLE);
                    }

                });
            }
        });

    }

    /**
     * Needs mOfflineRegion to be set. The observer is attached before the region is made active,
     * so status updates from the start of the download reach it.
     */
    private void launchDownload() {
        // Set up an observer to handle download progress and
        // notify the user when the region is finished downloading
        mOfflineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
            @Override
            public void onStatusChanged(OfflineRegionStatus status) {
                // Compute a percentage
                double percentage = status.getRequiredResourceCount() > 0
                        ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                        0.0;

                String sMessage = "Donwloading region: " + percentage + "; "
                        + status.getCompletedTileCount() + " tiles / " + status.getRequiredResourceCount();

                Log.i("Offline",      sMessage);

                // On a complete status the panel closes and the button is re-enabled every time.
                // The database row and the listener call are guarded by bCompleteRegionAdded.
                if (status.isComplete()) {
                    // Download complete
                    endProgress("The download completed");
                    btnDownload.setEnabled(true);
                    btnDownload.setTextColor(mContext.getResources().getColor(R.color.Blue_Eyes));

                    Log.i("Offline", "Download complete: " + status.getCompletedTileCount() + " tiles");
                    // Transform the MBX status.getCompletedTileCount to int
                    newMap.settileCount((int) status.getCompletedTileCount());
                    // Get the base
                    newMap.setbaseLayer(MainApplication.getInstance().getBaseLayerIndex());
                    if (bCompleteRegionAdded == false) {
                        db.addItem(newMap);
                        bCompleteRegionAdded = true;
                        onAlert("Successfully downloaded region. Total tiles downloaded: "
                                + String.valueOf(status.getCompletedTileCount()));

                        // fire event
                        mCreateNewOfflineListener.onDownloadFinished();
                    }
                } else if (status.isRequiredResourceCountPrecise()) {
                    setPercentage((int) Math.round(percentage));
                }
            }

            @Override
            public void onError(OfflineRegionError error) {
                // Errors show an alert and hide the panel without calling endProgress, so
                // isEndNotified stays false.
                onAlert("Download Error!");
                createofflineview.setVisibility(View.INVISIBLE);
            }

            @Override
            public void mapboxTileCountLimitExceeded(long limit) {
                onAlert("Tile Count Limit Exceeded! Try removing unused offline maps to free up some space. The limit is " + limit + ".");
                createofflineview.setVisibility(View.INVISIBLE);
            }
        });

        // Change the region state
        mOfflineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
    }


    /**
     * Shows a modal alert whose single OK button only dismisses it. It is used for results and
     * errors that need more than a toast.
     */
    private void onAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Sets the single listener notified when a download's row has been saved. Setting it again
     * replaces the previous one.
     */
    public void setListener(CreateNewOfflineListener listener) {
        mCreateNewOfflineListener = listener;
    }
}
