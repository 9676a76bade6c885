/*
 * Runs the map screen. onCreate builds the tab bar and panels, registers a receiver for Logout and
 * RefreshMap broadcasts and requests the map; the map-ready callback then loads the chosen base
 * style. Each style load adds back the app's layers, filters, gages and the user's saved content,
 * because switching the base layer replaces the whole style. Taps go to the first matching layer
 * group and open a gage card, a pin view or a stream card. The active feature, section id and snap
 * flag are shared state that the map-type styling, highlighting and sharing read. Picked photos
 * are uploaded to storage and handed to the panel that asked for them.
 */
package com.lorbelia.troutroutes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.lorbelia.troutroutes.annotations.AnnotationInfoView;
import com.lorbelia.troutroutes.annotations.AnnotationModel;
import com.lorbelia.troutroutes.annotations.AnnotationsManager;
import com.lorbelia.troutroutes.annotations.AreaAnnotationModel;
import com.lorbelia.troutroutes.annotations.AreaAnnotationsManager;
import com.lorbelia.troutroutes.annotations.FlyShopExtension;
import com.lorbelia.troutroutes.annotations.LineAnnotationModel;
import com.lorbelia.troutroutes.annotations.LineAnnotationsManager;
import com.lorbelia.troutroutes.favorites.FavoriteStreamsManager;
import com.lorbelia.troutroutes.search.SearchManager;
import com.lorbelia.troutroutes.streamgage.StreamGageInfoCard;
import com.lorbelia.troutroutes.streamgage.StreamGageModel;
import com.lorbelia.troutroutes.streamgage.USGSManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The map screen: builds the map, the tab bar and every panel, and joins their listeners.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "MainActivity";
    /**
     * Request code that onActivityResult checks so it ignores results from other activities.
     */
    private static final int PICK_IMAGE = 1;

    private MapView mMapView;
    private MapboxMap mMapboxMap;
    private ConstraintLayout mContentMain;
    private TabView mTabView;
    private LayerSelectionView mLayerSelectionView;
    private MapFilterView mMapFilterView;
    private MyContentView mMyContentView;
    private CreateNewMarkView mCreateNewMarkView;
    private CreateNewLineView mCreateNewLineView;
    private CreateNewAreaView mCreateNewAreaView;
    private CreateNewOfflineView mCreateNewOfflineView;
    private PinView mPinView;
    private AnnotationInfoView mAnnotationInfoView;
    private StreamInfoCardView mStreamInfoCardView;
    private StreamGageInfoCard mStreamGageInfoCard;
    private RecyclerView mSearchResults;

    /**
     * The stream whose card is open, or null; applyMapType and the favourite and share actions
     * read it, and hideCard clears it.
     */
    private FeatureModel mActiveFeature;
    /**
     * Section id from the last tapped stream feature, or 0 when that feature had none; only
     * onMapTap changes it.
     */
    private long mActiveSectionGid = 0;
    /**
     * Set by the stream card; applyMapType passes its negation to the style toggles, while
     * highlight passes it unchanged.
     */
    private boolean mSectionSnap = false;
    /**
     * The marker last long-pressed; the info view's buttons read it, and that view is shown only
     * after onMapLongTap sets it.
     */
    private AnnotationModel mSelectedAnnotation;
    /**
     * The panel a picked photo goes to: 0 stream card, 1 marker, 2 line, 3 shape.
     */
    private int mPhotoTarget;

    /**
     * Receives only the two actions added to the filter in onCreate, so any action other than
     * Logout is handled as RefreshMap.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Logout".equals(intent.getAction())) {
                // Signs out and clears the cached user, then starts the entry screen in a cleared
                // task so Back cannot return to this map.
                FirebaseAuth.getInstance().signOut();
                MainApplication.setMyUser(null);
                Intent entry = new Intent(MainActivity.this, VeryFirstActivity.class);
                entry.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(entry);
                finish();
            } else if (mMapboxMap != null && mMapboxMap.getStyle() != null) {
                // RefreshMap: the account type may have changed
                applyMapType();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox is initialised with the access token before the layout that contains the MapView
        // is inflated.
        Mapbox.getInstance(this, getString(R.string.access_token));
        setContentView(R.layout.content_main);
        mContentMain = findViewById(R.id.content_main);

        // The panels clone the layout as their hidden state, so they are built before any
        // constraint set is applied.
        mTabView = new TabView(findViewById(R.id.tabbar), mContentMain, this);
        mCreateNewMarkView = new CreateNewMarkView(mContentMain, this, mTabView, getSupportFragmentManager());
        mCreateNewLineView = new CreateNewLineView(mContentMain, this, mTabView, getSupportFragmentManager());
        mCreateNewAreaView = new CreateNewAreaView(mContentMain, this, mTabView, getSupportFragmentManager());
        mPinView = new PinView(mContentMain, this, mTabView);
        mMapFilterView = new MapFilterView(mContentMain, this, mTabView, getSupportFragmentManager());
        mMyContentView = new MyContentView(mContentMain, this, getSupportFragmentManager());
        mStreamInfoCardView = new StreamInfoCardView(findViewById(R.id.streamInfoCard), this, getSupportFragmentManager());
        // These three are custom views inflated with the layout, so they are looked up rather than
        // constructed.
        mLayerSelectionView = findViewById(R.id.layer_selection);
        mStreamGageInfoCard = findViewById(R.id.stream_gage_card);
        mAnnotationInfoView = findViewById(R.id.annotation_info);

        // Listeners are wired before the map exists; callbacks that touch the map check
        // mMapboxMap, and often its style, for null.
        initListeners();
        initSearch();

        findViewById(R.id.btnProfile).setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
        findViewById(R.id.btnTips).setOnClickListener(v -> startActivity(new Intent(this, TipsActivity.class)));

        IntentFilter filter = new IntentFilter("Logout");
        filter.addAction("RefreshMap");
        // On API 33 and above the receiver is registered with the not-exported flag; older
        // versions take no flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }

        // The Pro filter options, favourites, stream notes and the what's-new panel apply only to
        // a signed-in user.
        if (MainApplication.getMyUser() != null) {
            if (MainApplication.getMyUser().isPro()) {
                mMapFilterView.initParamsForPro();
            }
            FavoriteStreamsManager.loadFavoritesFromCloud();
            loadStreamNotes();
            if (!getSharedPreferences("TroutRoutes", MODE_PRIVATE).getBoolean("whats_new_seen_72", false)) {
                new WhatsNewView(this).setListener(new WhatsNewView.WhatsNewViewListener() {
                    @Override
                    public void onMoveMap(Integer sGid) {
                        // sGid is used as an index into the region centres, so it must be 0 to 3,
                        // not a gid such as 55.
                        moveMap(GlobalVariables.locationsCenters[sGid], 1000, 8.0);
                    }
                });
            }
        }

        mMapView = findViewById(R.id.mapView);
        // MapView needs the activity's lifecycle calls; they are forwarded here and in onStart
        // through onDestroy.
        mMapView.onCreate(savedInstanceState);
        // The map arrives asynchronously, so mMapboxMap stays null until initMap runs.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                initMap(mapboxMap);
            }
        });
    }

    private void initMap(final MapboxMap mapboxMap) {
        mMapboxMap = mapboxMap;
        MainApplication.getInstance().setMapBox(mapboxMap);
        // Restores the last saved camera; each idle camera is saved back, so the view is kept when
        // the screen is created again.
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(MainApplication.getInstance().getCurrentCameraPosition()));
        mapboxMap.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                MainApplication.getInstance().saveCurrentCameraPosition(mapboxMap.getCameraPosition());
            }
        });
        mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public boolean onMapClick(LatLng point) {
                // The returned value tells the map whether the click was consumed.
                return onMapTap(point);
            }
        });
        mapboxMap.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
            @Override
            public boolean onMapLongClick(LatLng point) {
                return onMapLongTap(point);
            }
        });

        // Built here rather than in onCreate because it needs the map; listeners that use it check
        // it for null until then.
        mCreateNewOfflineView = new CreateNewOfflineView(MainApplication.getInstance().getBaseLayerIndex(),
                mContentMain, findViewById(R.id.createoffline), this, mapboxMap, mTabView, getSupportFragmentManager());
        mCreateNewOfflineView.setListener(new CreateNewOfflineView.CreateNewOfflineListener() {
            @Override
            public void onDownloadFinished() {
                mMyContentView.onRefreshOfflineMap();
            }
        });
        // The style loads last, so initStyle runs with every listener and panel already in place.
        loadStyle(MainApplication.getInstance().getBaseLayerIndex());
    }

    private void loadStyle(int baseLayerIndex) {
        // The index picks an entry from the base-layer URL table, and BaselayerOptions.values() is
        // read with the same index elsewhere, so the two orders must match.
        mMapboxMap.setStyle(new Style.Builder().fromUri(LayerSelectionView.BASE_LAYER_URLS[baseLayerIndex]),
                new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(Style style) {
                        initStyle(style);
                    }
                });
    }

    /**
     * Runs on every style load: the app's layers, the map type, the filters and the user's content.
     */
    private void initStyle(Style style) {
        // Runs after every style change, because a new style drops the layers, sources and images
        // of the previous one.
        StateStyles.init_style(mMapboxMap);
        applyMapType();
        // The gage icon is added to each new style, since images are not carried over between
        // styles.
        style.addImage("stream_gage", BitmapFactory.decodeResource(getResources(), R.drawable.stream_gage));
        USGSManager.load_stream_gages(mMapboxMap);
        // Applies the filter panel's current selection again, so a base-layer switch keeps it.
        StateStyles.setStreamFilters(mMapboxMap, mMapFilterView.getSelectedOption());
        FlyShopExtension.loadSpotsFromCloud(this, style);
        AnnotationsManager.initializeAnnotationResources(this, style);
        AnnotationsManager.loadSpotsFromCloud(style);
        LineAnnotationsManager.loadSpotsFromCloud(style);
        AreaAnnotationsManager.loadSpotsFromCloud(style);
        // The drawing layers for new lines and areas are created again for each style.
        mCreateNewLineView.initLineSourceLayer(style, mMapboxMap);
        mCreateNewAreaView.initLineSourceLayer(style, mMapboxMap);
    }

    private void applyMapType() {
        // Both indices come from MainApplication: the base layer is passed to the toggle, and the
        // overlay type picks which toggle runs. With no active stream, the toggles get "0" and the
        // current section gid.
        BaselayerOptions baseLayer = BaselayerOptions.values()[MainApplication.getInstance().getBaseLayerIndex()];
        String streamGid = mActiveFeature == null ? "0" : mActiveFeature.getStreamGID();
        // The switch uses the OverlayOptions constants; any value other than GUIDE or ACCESS gets
        // the basic style.
        switch (MainApplication.getInstance().getMapTypeIndex()) {
            case GUIDE:
                StateStyles.toggle_stream_guide(baseLayer, mMapboxMap, streamGid, mActiveSectionGid, !mSectionSnap);
                break;
            case ACCESS:
                StateStyles.toggle_public_access(baseLayer, mMapboxMap, streamGid, mActiveSectionGid, !mSectionSnap);
                break;
            default:
                StateStyles.toggle_basic(baseLayer, mMapboxMap, streamGid, mActiveSectionGid, !mSectionSnap);
        }
    }

    private void initListeners() {
        mLayerSelectionView.setLayerSelectionViewListener(new LayerSelectionView.LayerSelectionViewListener() {
            @Override
            public boolean onMapTypeSelected(int mapTypeIndex) {
                // Index 0 is open to everyone; other indices need Pro. Index 1 shows the
                // guide-mode upgrade and any other index shows the access-mode one, and returning
                // false tells the view the choice was refused.
                if (mapTypeIndex != 0 && (MainApplication.getMyUser() == null || !MainApplication.getMyUser().isPro())) {
                    GlobalVariables.getInstance().showUpgradeContainer(MainActivity.this, getSupportFragmentManager(),
                            mapTypeIndex == 1 ? UpgradePopup.UpgradeFeatures.GuideMode : UpgradePopup.UpgradeFeatures.AccessMode);
                    return false;
                }
                // The index maps onto OverlayOptions by position, so the view's order must match
                // that enum.
                MainApplication.getInstance().setMapTypeIndex(OverlayOptions.values()[mapTypeIndex]);
                if (mMapboxMap != null && mMapboxMap.getStyle() != null) {
                    applyMapType();
                }
                return true;
            }

            @Override
            public void onBaseLayerSelected(int baseLayerIndex) {
                // Saves the choice, keeps the offline downloader on the same base layer, then
                // loads the whole style again, which reruns initStyle.
                MainApplication.getInstance().setBaseLayerIndex(BaselayerOptions.values()[baseLayerIndex]);
                if (mCreateNewOfflineView != null) {
                    mCreateNewOfflineView.baseLayer = baseLayerIndex;
                }
                if (mMapboxMap != null) {
                    loadStyle(baseLayerIndex);
                }
            }

            @Override
            public void onSwipeHide() {
                // Swiping the panel away restores the tab bar.
                mTabView.initTabbars();
            }
        });

        mMapFilterView.setListener(new MapFilterView.MapFilterViewListener() {
            @Override
            public void onChangeParams(ArrayList<Integer> selectedOption) {
                if (mMapboxMap != null && mMapboxMap.getStyle() != null) {
                    // Applies only while a style is loaded; otherwise initStyle picks up the
                    // selection when the style loads.
                    StateStyles.setStreamFilters(mMapboxMap, selectedOption);
                }
            }

            @Override
            public void onSwipeHide() {
                mTabView.initTabbars();
            }
        });

        mMyContentView.setListener(new MyContentView.MyContentViewListener() {
            @Override
            public void onChangeFocus(LatLng lng) {
                moveMap(lng, 1000, 14.0);
            }

            @Override
            public void onNewOfflineRegion() {
                if (mCreateNewOfflineView != null) {
                    mCreateNewOfflineView.onDisplayOfflineMap();
                }
            }

            @Override
            public void onFavoriteStreamTap(FeatureModel item) {
                mTabView.initTabbars();
                moveMap(item, 1000, false);
                // Frames the stream first, then opens its card.
                setActiveFeature(item);
            }

            @Override
            public void onFavoriteStreamToggle(FeatureModel item) {
                // The favourite state is looked up by stream id in MainApplication, the favourite
                // is toggled, and the list is redrawn.
                if (MainApplication.getInstance().isStreamFavorited(item.getStreamGID())) {
                    FavoriteStreamsManager.removeFavoriteStream(item);
                } else {
                    FavoriteStreamsManager.saveFavoriteStream(item);
                }
                mMyContentView.onRefreshFavoriteStreams();
            }

            @Override
            public void onSwipeHide() {
                mTabView.initTabbars();
            }
        });

        mStreamInfoCardView.setListener(new StreamInfoCardView.StreamInfoCardViewListener() {
            @Override
            public void hideCard() {
                // Clearing the feature and the snap flag before highlighting "0" removes the
                // highlight with no stream selected.
                mStreamInfoCardView.setVisible(View.GONE);
                mActiveFeature = null;
                mSectionSnap = false;
                if (mMapboxMap != null && mMapboxMap.getStyle() != null) {
                    highlight("0");
                }
            }

            @Override
            public void toggleFavoriteStream() {
                if (mActiveFeature == null) {
                    return;
                }
                if (MainApplication.getInstance().isStreamFavorited(mActiveFeature.getStreamGID())) {
                    // The stored favourite key is looked up by stream id before removal, because a
                    // feature built from a map tap carries no key.
                    mActiveFeature.setKey(MainApplication.getInstance().getStreamFavoriteKey(mActiveFeature.getStreamGID()));
                    FavoriteStreamsManager.removeFavoriteStream(mActiveFeature);
                    mStreamInfoCardView.setFavoriteIcon(R.drawable.icons8_heart_outline);
                } else {
                    FavoriteStreamsManager.saveFavoriteStream(mActiveFeature);
                    mStreamInfoCardView.setFavoriteIcon(R.drawable.icons8_heart_outline_filled);
                }
                mMyContentView.onRefreshFavoriteStreams();
            }

            @Override
            public void shareStreamInfo() {
                if (mActiveFeature != null) {
                    // Builds a deep link with typecode 1, the stream id and the point; share
                    // shortens it before sending.
                    share(new Uri.Builder().scheme("https").authority("www.mapshare.example")
                            .appendQueryParameter("typecode", "1")
                            .appendQueryParameter("stream_gid", mActiveFeature.getStreamGID())
                            .appendQueryParameter("latitude", Double.toString(mActiveFeature.getLat()))
                            .appendQueryParameter("longitude", Double.toString(mActiveFeature.getLng())).build());
                }
            }

            @Override
            public void onPickImage() {
                // Target 0 sends the uploaded photo to the stream card.
                pickImage(0);
            }

            @Override
            public void onNewOfflineRegion() {
                if (mCreateNewOfflineView != null) {
                    mCreateNewOfflineView.onDisplayOfflineMap();
                }
            }

            @Override
            public void setSectionSnap(boolean val) {
                // Only stored here; it takes effect at the next applyMapType or highlight call.
                mSectionSnap = val;
            }

            @Override
            public void getStreamGeograph(FeatureModel streamFeature) {
                // Highlights the given stream using the current section id and snap flag.
                highlight(streamFeature.getStreamGID());
            }
        });

        mCreateNewMarkView.setListener(new CreateNewMarkView.CreateNewMarkListener() {
            @Override
            public void onPickImage() {
                pickImage(1);
            }
        });
        mCreateNewLineView.setListener(new CreateNewLineView.CreateNewLineListener() {
            @Override
            public void onPickImage() {
                pickImage(2);
            }

            @Override
            public void showCreateLine() {
                // A new line starts at the current map centre, and its drawing source is then
                // redrawn.
                mCreateNewLineView.addPoint(mapCenter());
                mCreateNewLineView.setGeoJSON();
            }
        });
        mCreateNewAreaView.setListener(new CreateNewAreaView.CreateNewAreaListener() {
            @Override
            public void showCreateLine() {
                // A new area starts at the map centre in the same way as a line.
                mCreateNewAreaView.addPoint(mapCenter());
                mCreateNewAreaView.setGeoJSON();
            }

            @Override
            public void onPickImage() {
                pickImage(3);
            }
        });

        mAnnotationInfoView.setListener(new AnnotationInfoView.AnnotationInfoDialogListener() {
            @Override
            public void onDirectionsClick() {
                // Opens a maps page at the marker's latitude and longitude.
                LatLng point = mSelectedAnnotation.getLatLng();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.com/maps/place/" + point.getLatitude() + "+" + point.getLongitude())));
            }

            @Override
            public void onShareClick() {
                LatLng point = mSelectedAnnotation.getLatLng();
                // Typecode 0 marks a plain point rather than a stream.
                share(new Uri.Builder().scheme("https").authority("www.mapshare.example")
                        .appendQueryParameter("typecode", "0")
                        .appendQueryParameter("latitude", Double.toString(point.getLatitude()))
                        .appendQueryParameter("longitude", Double.toString(point.getLongitude())).build());
            }

            @Override
            public void onPublishClick() {
                AnnotationsManager.publishAnnotation(mSelectedAnnotation);
            }

            @Override
            public void onDeleteClick() {
                AnnotationsManager.deleteAnnotation(mSelectedAnnotation);
                // Hides the view right after requesting the delete.
                mAnnotationInfoView.setVisibility(View.GONE);
            }

            @Override
            public void onCloseClick() {
                mAnnotationInfoView.setVisibility(View.GONE);
            }
        });
    }

    private void initSearch() {
        mSearchResults = findViewById(R.id.search_results);
        mSearchResults.setLayoutManager(new LinearLayoutManager(this));
        EditText searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text shorter than two characters hides the results without searching; for
                // example, "tr" searches and "t" does not.
                if (s.length() < 2) {
                    mSearchResults.setVisibility(View.GONE);
                    return;
                }
                SearchManager.doSearch(s.toString(), new SearchManager.SearchListener() {
                    @Override
                    public void onSearchComplete(ArrayList<FeatureModel> results) {
                        // Each reply replaces the adapter with a new one over its results.
                        mSearchResults.setAdapter(new SearchAdapter(MainActivity.this, results));
                        // An empty result list keeps the panel hidden.
                        mSearchResults.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
            }
        });
    }

    private boolean onMapTap(LatLng point) {
        // Layers are queried in priority order: gage, marker, line, area, then stream sections.
        // The first group with a hit wins and returns true, which consumes the click.
        PointF pixel = mMapboxMap.getProjection().toScreenLocation(point);
        List<Feature> features = mMapboxMap.queryRenderedFeatures(pixel, GlobalVariables.gage_station);
        if (!features.isEmpty()) {
            showStreamGage(features.get(0));
            return true;
        }
        features = mMapboxMap.queryRenderedFeatures(pixel, GlobalVariables.marker_layer);
        if (!features.isEmpty()) {
            // The rendered marker is matched to a loaded annotation by its key property; with no
            // match, the tap falls through to the line query.
            for (AnnotationModel annotation : MainApplication.getInstance().getAnnotations()) {
                if (annotation.getKey() != null && annotation.getKey().equals(features.get(0).getStringProperty("key"))) {
                    mTabView.initTabbars();
                    mPinView.showPinView(annotation);
                    return true;
                }
            }
        }
        features = mMapboxMap.queryRenderedFeatures(pixel, GlobalVariables.line_layer_solid,
                GlobalVariables.line_layer_dash, GlobalVariables.line_layer_dot);
        if (!features.isEmpty()) {
            mTabView.initTabbars();
            // Line and area models are built from the tapped feature itself, and the tap point is
            // passed for placing the pin.
            mPinView.showPinView(new LineAnnotationModel(features.get(0)), point);
            return true;
        }
        features = mMapboxMap.queryRenderedFeatures(pixel, GlobalVariables.area_fill_layer,
                GlobalVariables.outline_layer_solid, GlobalVariables.outline_layer_dash, GlobalVariables.outline_layer_dot);
        if (!features.isEmpty()) {
            mTabView.initTabbars();
            mPinView.showPinView(new AreaAnnotationModel(features.get(0)), point);
            return true;
        }
        features = mMapboxMap.queryRenderedFeatures(pixel, GlobalVariables.trout_section_local,
                GlobalVariables.pal_section_local, GlobalVariables.pal_section_local2, GlobalVariables.easement_section);
        if (!features.isEmpty()) {
            Feature stream = features.get(0);
            // A missing section_gid gives 0; the value is set before setActiveFeature so later
            // styling sees the new section.
            mActiveSectionGid = stream.hasProperty("section_gid") ? stream.getNumberProperty("section_gid").longValue() : 0;
            setActiveFeature(new FeatureModel(stream));
            return true;
        }
        // With no hit, false leaves the click unconsumed.
        return false;
    }

    private boolean onMapLongTap(LatLng point) {
        PointF pixel = mMapboxMap.getProjection().toScreenLocation(point);
        // Only markers respond to a long press; the query runs once, and each annotation is
        // compared with the first hit's key.
        List<Feature> features = mMapboxMap.queryRenderedFeatures(pixel, GlobalVariables.marker_layer);
        for (AnnotationModel annotation : MainApplication.getInstance().getAnnotations()) {
            if (!features.isEmpty() && annotation.getKey() != null
                    && annotation.getKey().equals(features.get(0).getStringProperty("key"))) {
                mSelectedAnnotation = annotation;
                mAnnotationInfoView.setPointType(annotation);
                mAnnotationInfoView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    private void showStreamGage(Feature gage) {
        final String stationID = gage.getStringProperty("site_no");
        final StreamGageModel model = new StreamGageModel(stationID, gage.getStringProperty("station_nm"));
        // The model is cached under its site number before the request, and both callbacks show
        // that same model object.
        MainApplication.STREAM_GAGE_CACHE.put(stationID, model);
        mStreamGageInfoCard.setTitle(model);
        mStreamGageInfoCard.setLoading();
        mStreamGageInfoCard.setVisibility(View.VISIBLE);
        USGSManager.requestGageData(stationID, this, new USGSManager.OnStreamGageDataLoadedListener() {
            @Override
            public void onSuccess() {
                mStreamGageInfoCard.setValues(model, MainActivity.this);
            }

            @Override
            public void onFailure() {
                // On failure the card still shows the model, with a toast saying the data is
                // unavailable.
                Toast.makeText(MainActivity.this, "Stream gage data is not available", Toast.LENGTH_LONG).show();
                mStreamGageInfoCard.setValues(model, MainActivity.this);
            }
        });
    }

    private void highlight(String streamGid) {
        // Passes the current overlay and base layer so the highlight matches the active style,
        // along with the section id and snap flag.
        StreamFeatures.highlightStreamFeatures(mMapboxMap, streamGid, MainApplication.getInstance().getMapTypeIndex(),
                BaselayerOptions.values()[MainApplication.getInstance().getBaseLayerIndex()], mActiveSectionGid, mSectionSnap);
    }

    private Point mapCenter() {
        // Mapbox LatLng is latitude first and a GeoJSON Point is longitude first, so the order is
        // swapped here.
        LatLng target = mMapboxMap.getCameraPosition().target;
        return Point.fromLngLat(target.getLongitude(), target.getLatitude());
    }

    private void share(Uri deepLink) {
        // Shortens the deep link asynchronously and opens the share chooser only on success; a
        // failure shows nothing.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                .setDomainUriPrefix("https://links.mapshare.example")
                .buildShortDynamicLink()
                .addOnSuccessListener(this, shortDynamicLink -> {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this location! " + shortDynamicLink.getShortLink());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, null));
                });
    }

    private void pickImage(int target) {
        // Stored in a field because the picker's result arrives later, in onActivityResult.
        mPhotoTarget = target;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * A picked photo is uploaded under the user's folder; its storage path goes to the panel that
     * asked for it, with a thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without a URI.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri image = data.getData();
        // The storage path is built from the user id and the current time in milliseconds; the
        // name always ends in .jpg, whatever format was picked.
        final String path = "users/" + MainApplication.getMyUser().getUID() + "/photos/" + System.currentTimeMillis() + ".jpg";
        StorageReference ref = FirebaseStorage.getInstance().getReference().child(path);
        // The picked stream is read fully into memory in 8 KB chunks and then uploaded in one
        // putBytes call; try-with-resources closes it.
        try (InputStream in = getContentResolver().openInputStream(image)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // The thumbnail and path reach the panel only after the upload succeeds.
            ref.putBytes(bytes.toByteArray()).addOnSuccessListener(taskSnapshot -> {
                ImageView thumbnail = new ImageView(this);
                // The thumbnail is 200 pixels wide and fills the parent's height.
                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.MATCH_PARENT));
                Glide.with(this).load(image).into(thumbnail);
                // Case 0 and any other value fall through to the stream card.
                switch (mPhotoTarget) {
                    case 1:
                        mCreateNewMarkView.addImage(thumbnail);
                        mCreateNewMarkView.addPhotos(path);
                        break;
                    case 2:
                        mCreateNewLineView.addImage(thumbnail);
                        mCreateNewLineView.addPhotos(path);
                        break;
                    case 3:
                        mCreateNewAreaView.addImage(thumbnail);
                        mCreateNewAreaView.addPhotos(path);
                        break;
                    default:
                        mStreamInfoCardView.addImage(thumbnail);
                        mStreamInfoCardView.addPhotos(path);
                }
            });
        } catch (Exception e) {
            // Any read failure, including a null stream from the resolver, shows this toast.
            Toast.makeText(this, "Could not read the photo", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps MainApplication.streamNotes in step with users/<uid>/streams/<gid>/note.
     */
    private void loadStreamNotes() {
        // A live listener: each change under streams rebuilds the whole map, clearing it first so
        // deleted notes disappear.
        FirebaseDatabase.getInstance(GlobalVariables.userContent).getReference().child("users")
                .child(MainApplication.getMyUser().getUID()).child("streams")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        MainApplication.streamNotes.clear();
                        for (DataSnapshot stream : dataSnapshot.getChildren()) {
                            if (stream.hasChild("note")) {
                                // Only children with a note are kept, keyed by stream gid.
                                MainApplication.streamNotes.put(stream.getKey(), (String) stream.child("note").getValue());
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Opens the store page of the app.
     */
    public void goToPlayStore() {
        // Uses the store app's market URI scheme with this package name.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    public void moveMap(FeatureModel feature, int duration, boolean animate) {
        if (mMapboxMap == null) {
            return;
        }
        // A box with width is fitted with 50 px padding; a zero-width box, as on a geocoded place,
        // zooms to the point at level 13.
        if (feature.getmGeoBoundMaxX() != feature.getmGeoBoundMinX()) {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(new LatLng(feature.getmGeoBoundMaxY(), feature.getmGeoBoundMaxX()))
                    .include(new LatLng(feature.getmGeoBoundMinY(), feature.getmGeoBoundMinX()))
                    .build();
            mMapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), duration);
        } else {
            mMapboxMap.easeCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(feature.getLat(), feature.getLng()), 13.0), duration);
        }
    }

    public void moveMap(LatLng point, int duration, double zoom) {
        if (mMapboxMap != null) {
            // Does nothing until the map is ready.
            mMapboxMap.easeCamera(CameraUpdateFactory.newLatLngZoom(point, zoom), duration);
        }
    }

    /**
     * Makes a search result or a tapped stream the active feature; a stream opens its card.
     */
    public void setActiveFeature(FeatureModel feature) {
        // The search results hide for any feature, but only type code 1 continues, so a geocoded
        // place just closes the list.
        mSearchResults.setVisibility(View.GONE);
        if (feature.getTypeCode() != 1) {
            return;
        }
        mActiveFeature = feature;
        mTabView.initTabbars();
        mStreamInfoCardView.showStreamInfoCard(feature);
        AppRater.incrementCounter(this);
    }

    /**
     * Required by the item-selection listener interface; nothing happens on selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to pair with the registration in onCreate.
        unregisterReceiver(mMessageReceiver);
        mMapView.onDestroy();
    }
}
