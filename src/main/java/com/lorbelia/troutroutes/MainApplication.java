/*
 * Keeps the app's process-wide state for a trout-stream map app: favorite streams, three kinds of
 * map annotations, map display choices, the last camera position, the account type and a network
 * flag. onCreate runs first, storing the instance and context in statics and loading every list
 * and setting from the "TroutRoutes" preferences file. Each mutator changes the in-memory list and
 * then writes it back as Gson JSON under its own key. Saving favorites also reloads all four lists
 * from that file. Other callers reach this state through getInstance() and the static getters.
 */
package com.lorbelia.troutroutes;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.lorbelia.troutroutes.annotations.AnnotationModel;
import com.lorbelia.troutroutes.annotations.AreaAnnotationModel;
import com.lorbelia.troutroutes.annotations.LineAnnotationModel;
import com.lorbelia.troutroutes.auth.User;
import com.lorbelia.troutroutes.streamgage.StreamGageModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Most state lives in instance fields, so it is only loaded once onCreate has run on the instance
 * the system creates.
 */
public class MainApplication extends Application {
    /**
     * Set in onCreate and used by the static account-type methods, which would pass null to
     * PreferenceManager if called before startup.
     */
    private static Context context_;
    private static MainApplication sInstance;

    private static String TAG = "MainApplication";

    private Boolean bOfflineMode = false;
    /**
     * Static cache of the last result of isNetworkAvailable; nothing else updates it.
     */
    private static Boolean bInternet = false;

    /**
     * Must be set through setMapBox before the annotation removals that touch map layers, since
     * those dereference it without a check.
     */
    private static MapboxMap mapboxMap;

    /**
     * onCreate assigns the system-created instance here, so callers after startup get the object
     * whose lists were loaded; a call before that builds a bare instance with no loaded state.
     */
    public static MainApplication getInstance(){
        if(sInstance==null)
            sInstance = new MainApplication();
        return sInstance;
    }

    public static Context getAppContext() {
        return MainApplication.context_;
    }


    private ArrayList<FeatureModel> mFavoriteStreams;

    private ArrayList<AnnotationModel> mAnnotations;
    private ArrayList<LineAnnotationModel> mLineAnnotations;
    private ArrayList<AreaAnnotationModel> mAreaAnnotations;

    /**
     * Public, static and mutable, so any code can read or fill it directly; nothing in this class
     * adds entries.
     */
    public static HashMap<String, StreamGageModel> STREAM_GAGE_CACHE = new HashMap<>();

    private static User thisUser;
    public static Map<String, String> streamNotes = new HashMap<>();
    private OverlayOptions mOverlayType;
    private BaselayerOptions mBaseLayerType;
    private CameraPosition mCurrentCameraPosition;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        MainApplication.context_ = getApplicationContext();

        // Goes through getInstance, which already returns this object because sInstance was
        // assigned two lines above.
        MainApplication.bInternet = MainApplication.getInstance().isNetworkAvailable();

        // Every list and display setting in this class is read from and written to this one
        // private preferences file.
        SharedPreferences userPreferences = getSharedPreferences("TroutRoutes", MODE_PRIVATE);

        // Load all favorites and annotations
        refreshFavorites(userPreferences);

        // Load stored preferences regarding display options
        mOverlayType = OverlayOptions.values()[userPreferences.getInt("map_type", 0)];
        mBaseLayerType = BaselayerOptions.values()[userPreferences.getInt("base_layer", 0)];

        // Build out a CameraPosition for the user's last used stored values
        float bearing = userPreferences.getFloat("bearing", 0.0f);
        float lat = userPreferences.getFloat("lat", 43.43926f);
        float lng = userPreferences.getFloat("lng", -91.58224f);
        float tilt = userPreferences.getFloat("tilt", 0.0f);
        float zoom = userPreferences.getFloat("zoom", 10.0f);

        mCurrentCameraPosition = new CameraPosition.Builder()
                .bearing(bearing)
                .tilt(tilt)
                .zoom(zoom)
                .target(new LatLng(lat, lng))
                .build();
    }

    /**
     * Reads the default preferences file, not "TroutRoutes", and returns -1 when no account type
     * was ever saved.
     */
    public static Integer getAccountTypeFlash() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context_);
        return mPrefs.getInt("accountType", -1);
    }

    /**
     * The Integer is unboxed by putInt, so passing null throws NullPointerException.
     */
    public static void setAccountTypeFlash(Integer accountTypeFlash) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context_);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("accountType", accountTypeFlash);
        editor.apply();
    }

    public static void setMyUser(User user) {
        MainApplication.thisUser = user;
    }

    /**
     * Returns the shared static map itself, so callers can change the notes it holds.
     */
    public static Map<String, String> getStreamNotes() {
        return streamNotes;
    }

    public static User getMyUser() { return thisUser; }

    /**
     * Reports the result of the last isNetworkAvailable call, not a fresh check.
     */
    public static Boolean isInternetAvailable() { return bInternet; }

    public ArrayList<FeatureModel> getFavoriteStreams() {
        return mFavoriteStreams;
    }

    public void setMapBox(MapboxMap mapboxMap) {
        MainApplication.mapboxMap = mapboxMap;
    }

    /**
     * Each of the four lists is loaded the same way: a missing key gives an empty list, and a
     * present key is parsed from JSON with a TypeToken so Gson builds the generic element type.
     * Passing null makes the method open the "TroutRoutes" file itself, which is how the favorites
     * save path calls it.
     */
    public void refreshFavorites(SharedPreferences userPreferences) {
        if(userPreferences == null) {
            userPreferences = getSharedPreferences("TroutRoutes", MODE_PRIVATE);
        }

        // Get previous favorites for this user
        String storedFavoriteStreams = userPreferences.getString("favorite_streams", null);

        if(storedFavoriteStreams == null) {
            // New user with no favorites - create empty list
            this.mFavoriteStreams = new ArrayList<>();
        }
        else {
            // Restore favorites for this user
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps ArrayList<FeatureModel> at runtime; without
            // it Gson could not know the element class.
            Type favoriteStreams = new TypeToken<ArrayList<FeatureModel>>() {}.getType();

            this.mFavoriteStreams = gson.fromJson(storedFavoriteStreams, favoriteStreams);
        }

        // Get previous annotations for this user
        String annotationList = userPreferences.getString("annotations", null);

        if(annotationList == null) {
            // New user with no annotations - create empty list
            this.mAnnotations = new ArrayList<>();
        }
        else {
            // Restore annotations for this user
            Gson gson = new Gson();
            Type annotationData = new TypeToken<ArrayList<AnnotationModel>>() {}.getType();

            this.mAnnotations = gson.fromJson(annotationList, annotationData);
        }

        // Get previous line annotations for this user
        String lineAnnotationList = userPreferences.getString("lineannotations", null);

        if(lineAnnotationList == null) {
            // New user with no line annotations - create empty list
            this.mLineAnnotations = new ArrayList<>();
        }
        else {
            // Restore line annotations for this user
            Gson gson = new Gson();
            Type lineAnnotationData = new TypeToken<ArrayList<LineAnnotationModel>>() {}.getType();

            this.mLineAnnotations = gson.fromJson(lineAnnotationList, lineAnnotationData);
        }

        // Get previous area annotations for this user
        String areaAnnotationList = userPreferences.getString("areaannotations", null);

        if(areaAnnotationList == null) {
            // New user with no area annotations - create empty list
            this.mAreaAnnotations = new ArrayList<>();
        }
        else {
            // Restore area annotations for this user
            Gson gson = new Gson();
            Type areaAnnotationData = new TypeToken<ArrayList<AreaAnnotationModel>>() {}.getType();

            this.mAreaAnnotations = gson.fromJson(areaAnnotationList, areaAnnotationData);
        }
    }

    public static String getStreamNote(String streamGid) {
        return streamNotes.get(streamGid);
    }

    /**
     * Matches on stream GID rather than object equality, so a different FeatureModel for the same
     * stream counts as a favorite. Each favorite's GID must be non-null, since equals is called on
     * it.
     */
    public Boolean isStreamFavorited(String streamGid) {
        for(FeatureModel streamModel : mFavoriteStreams) {
            if(streamModel.getStreamGID().equals(streamGid))
                return true;
        }

        return false;
    }

    /**
     * Same GID scan as isStreamFavorited, but returns the matching favorite's key, or an empty
     * string rather than null when nothing matches.
     */
    public String getStreamFavoriteKey(String streamGid) {
        for(FeatureModel streamModel : mFavoriteStreams) {
            if(streamModel.getStreamGID().equals(streamGid))
                return streamModel.getKey();
        }

        return "";
    }

    /**
     * Duplicates are judged by GID, so adding a second object for a stream already in the list
     * does nothing and writes nothing.
     */
    public void addFavoriteStream(FeatureModel feature) {
        if(!isStreamFavorited(feature.getStreamGID())) {
            mFavoriteStreams.add(feature);
            saveFavoriteStreamsToLocalStorage();
        }
    }

    /**
     * Unlike adding, removal relies on FeatureModel's equals, not the GID, so the object passed
     * must compare equal to the stored one.
     */
    public void removeFavoriteStream(FeatureModel feature) {
        if(mFavoriteStreams.contains(feature)) {
            mFavoriteStreams.remove(feature);
            saveFavoriteStreamsToLocalStorage();
        }
    }

    public void removeAllFavoriteStreams() {
        mFavoriteStreams = new ArrayList<>();
        saveFavoriteStreamsToLocalStorage();
    }

    /**
     * Stores the caller's list itself, though the reload after saving soon replaces it with a
     * freshly parsed copy.
     */
    public void refreshFavoriteStreams(ArrayList<FeatureModel> featureList) {
        mFavoriteStreams = featureList;
        saveFavoriteStreamsToLocalStorage();
    }

    /**
     * apply() updates the in-memory preferences at once, so the refreshFavorites call below reads
     * back the JSON just written. That reload rebuilds all four lists as new objects, so any list
     * reference a caller held before is no longer the live one.
     */
    private void saveFavoriteStreamsToLocalStorage() {
        Gson gson = new Gson();
        String favoritesString = gson.toJson(mFavoriteStreams);

        getSharedPreferences("TroutRoutes", MODE_PRIVATE)
                .edit()
                .putString("favorite_streams", favoritesString)
                .apply();

        // Reload the stored lists so they match what was saved
        refreshFavorites(null);
    }


    ////////////////////////////////////////////////////////////////////////////////
    ///// Annotations Code Below
    ////////////////////////////////////////////////////////////////////////////////

    public ArrayList<AnnotationModel>  getAnnotations() {
        return mAnnotations;
    }

    public ArrayList<LineAnnotationModel>  getLineAnnotations() {
        return mLineAnnotations;
    }


    public ArrayList<AreaAnnotationModel>  getAreaAnnotations() {
        return mAreaAnnotations;
    }

    /**
     * Uses contains, so an annotation that equals one already stored is not added again and
     * nothing is saved.
     */
    public void addAnnotation(AnnotationModel feature) {
            if(!mAnnotations.contains(feature)) {
            mAnnotations.add(feature);
            saveAnnotationsToLocalStorage();
        }
    }

    public void addLineAnnotation(LineAnnotationModel feature) {
        if(!mLineAnnotations.contains(feature)) {
            mLineAnnotations.add(feature);
            saveLineAnnotationsToLocalStorage();
        }
    }

    public void addAreaAnnotation(AreaAnnotationModel feature) {
        if(!mAreaAnnotations.contains(feature)) {
            mAreaAnnotations.add(feature);
            saveAreaAnnotationsToLocalStorage();
        }
    }

    public void removeAnnotation(LineAnnotationModel feature) {
        if(mLineAnnotations.contains(feature)) {
            mLineAnnotations.remove(feature);
            saveLineAnnotationsToLocalStorage();
        }
    }

    /**
     * Besides removing the area from the list, clears two temporary map layers from the current
     * style, which needs setMapBox to have been called. removeAreaAnnotation updates only the
     * list.
     */
    public void removeAnnotation(AreaAnnotationModel feature) {
        if(mAreaAnnotations.contains(feature)) {
            mAreaAnnotations.remove(feature);
            mapboxMap.getStyle().removeLayer(GlobalVariables.temp_fill_layer);
            mapboxMap.getStyle().removeLayer(GlobalVariables.temp_outline_layer);
            saveAreaAnnotationsToLocalStorage();
        }
    }

    public void removeAnnotation(AnnotationModel feature) {
        if(mAnnotations.contains(feature)) {
            mAnnotations.remove(feature);
            saveAnnotationsToLocalStorage();
        }
    }

    /**
     * Also clears the temporary line layer from the map style, which the LineAnnotationModel
     * overload of removeAnnotation does not do.
     */
    public void removeLineAnnotation(LineAnnotationModel feature) {
        if(mLineAnnotations.contains(feature)) {
            mLineAnnotations.remove(feature);
            mapboxMap.getStyle().removeLayer(GlobalVariables.temp_line_layer);
            saveLineAnnotationsToLocalStorage();
        }
    }

    public void removeAreaAnnotation(AreaAnnotationModel feature) {
        if(mAreaAnnotations.contains(feature)) {
            mAreaAnnotations.remove(feature);
            saveAreaAnnotationsToLocalStorage();
        }
    }

    /**
     * Removes the first stored annotation equal to the argument and appends the new object, so an
     * edited annotation moves to the end of the list; if none matched, it is simply added.
     */
    public void updateAnnotation(AnnotationModel feature) {
        mAnnotations.remove(feature);
        mAnnotations.add(feature);
        saveAnnotationsToLocalStorage();
    }

    public void updateLineAnnotation(LineAnnotationModel feature) {
        mLineAnnotations.remove(feature);
        mLineAnnotations.add(feature);
        saveLineAnnotationsToLocalStorage();
    }

    /**
     * Replaces the stored list with the caller's own list object, so later changes through that
     * reference change this state too, though only a save writes them to preferences.
     */
    public void refreshAnnotations(ArrayList<AnnotationModel> featureList) {
        mAnnotations = featureList;
        saveAnnotationsToLocalStorage();
    }

    public void refreshLineAnnotations(ArrayList<LineAnnotationModel> featureList) {
        mLineAnnotations = featureList;
        saveLineAnnotationsToLocalStorage();
    }

    public void refreshAreaAnnotations(ArrayList<AreaAnnotationModel> featureList) {
        mAreaAnnotations = featureList;
        saveAreaAnnotationsToLocalStorage();
    }

    /**
     * Unlike the favorites save, this writes only the annotations key and leaves the in-memory
     * lists as they are.
     */
    private void saveAnnotationsToLocalStorage() {
        Gson gson = new Gson();
        String annotationString = gson.toJson(mAnnotations);

        getSharedPreferences("TroutRoutes", MODE_PRIVATE)
                .edit()
                .putString("annotations", annotationString)
                .apply();
    }

    private void saveLineAnnotationsToLocalStorage() {
        Gson gson = new Gson();
        String annotationString = gson.toJson(mLineAnnotations);

        getSharedPreferences("TroutRoutes", MODE_PRIVATE)
                .edit()
                .putString("lineannotations", annotationString)
                .apply();
    }

    private void saveAreaAnnotationsToLocalStorage() {
        Gson gson = new Gson();
        String annotationString = gson.toJson(mAreaAnnotations);

        getSharedPreferences("TroutRoutes", MODE_PRIVATE)
                .edit()
                .putString("areaannotations", annotationString)
                .apply();
    }


    ////////////////////////////////////////////////////////////////////////////////
    ///// Preferences Code Below
    ////////////////////////////////////////////////////////////////////////////////

    public OverlayOptions getMapTypeIndex() { return mOverlayType; }

    public void setOfflineMode (Boolean bMode) {
        bOfflineMode = bMode;
    }

    public Boolean getOfflineMode () { return bOfflineMode; }

    /**
     * Returns the enum's numeric type, the same number setBaseLayerIndex saves and onCreate later
     * uses as a values() index.
     */
    public int getBaseLayerIndex() {return mBaseLayerType.getNumericType(); }

    /**
     * Saves the numeric type, which onCreate reads back as a position in OverlayOptions.values().
     */
    public void setMapTypeIndex(OverlayOptions overlayType) {
        mOverlayType = overlayType;

        getSharedPreferences("TroutRoutes", MODE_PRIVATE)
                .edit()
                .putInt("map_type", mOverlayType.getNumericType())
                .apply();
    }

    public void setBaseLayerIndex(BaselayerOptions baselayerType) {
        mBaseLayerType = baselayerType;

        getSharedPreferences("TroutRoutes", MODE_PRIVATE)
                .edit()
                .putInt("base_layer", mBaseLayerType.getNumericType())
                .apply();
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// Map View Camera Position Code
    ////////////////////////////////////////////////////////////////////////////////

    public CameraPosition getCurrentCameraPosition() {
        return mCurrentCameraPosition;
    }

    /**
     * Keeps the full position in memory but saves each double narrowed to float. For example, a
     * latitude of 43.439261234 comes back as about 43.43926 on the next start.
     */
    public void saveCurrentCameraPosition(CameraPosition position) {
        mCurrentCameraPosition = position;

        double bearing = position.bearing;
        LatLng target = position.target;
        double tilt = position.tilt;
        double zoom = position.zoom;

        SharedPreferences userPreferences = getSharedPreferences("TroutRoutes", MODE_PRIVATE);

        // Each value is applied in its own edit, so the five keys are written as separate updates
        // rather than one.
        userPreferences.edit().putFloat("bearing", (float)bearing).apply();
        userPreferences.edit().putFloat("lat", (float)target.getLatitude()).apply();
        userPreferences.edit().putFloat("lng", (float)target.getLongitude()).apply();
        userPreferences.edit().putFloat("tilt", (float)tilt).apply();
        userPreferences.edit().putFloat("zoom", (float)zoom).apply();
    }


    /**
     * Also refreshes the static bInternet flag, which is the only way isInternetAvailable changes.
     * No active network gives false, and so does one that is present but not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        bInternet = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
