/*
 * Runs one place-name search against two sources at once, a feature index in a Firebase database
 * and the Mapbox geocoding service, then merges their results once both have answered. Each source
 * stores its list in a static field and sets a static flag. Whichever source finishes second calls
 * compileResults and hands the merged list to the caller. Every success and failure path reports a
 * list, possibly empty, so neither source can leave the join waiting. The flags and lists are
 * static, so all calls share them.
 */
package com.lorbelia.troutroutes.search;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;
import com.lorbelia.troutroutes.FeatureModel;
import com.lorbelia.troutroutes.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.WordUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchManager {
    private static final String TAG = "SearchManager";
    private static final String MAPBOX_ACCESS_TOKEN = "pk.YOUR_MAPBOX_ACCESS_TOKEN"; // for mapbox search (the client refuses a token not starting "pk.")
    private static final String FIREBASE_DATABASE_URL = GlobalVariables.geoCodeDB;
    /**
     * Set when each source has reported for the current search; doSearch clears both before
     * starting.
     */
    private static boolean sMapboxReturned;
    private static boolean sFirebaseReturned;
    /**
     * Latest results from each source. Each callback replaces them wholesale, and compileResults
     * reads them here rather than from the callback arguments.
     */
    private static ArrayList<FeatureModel> sFirebaseResults;
    private static ArrayList<FeatureModel> sMapboxResults;

    public static void doSearch(String search, SearchListener originalListener) {
        // Both flags are cleared before either request is sent, so the join below waits for fresh
        // replies from both sources.
        sFirebaseReturned = false;
        sMapboxReturned = false;

        FirebaseSearchListener firebaseSearchListener = new FirebaseSearchListener() {
            @Override
            public void onSearchComplete(ArrayList<FeatureModel> resultsList) {
                sFirebaseReturned = true;
                // Only the second source to finish delivers; the first just records that it is
                // done.
                if (sMapboxReturned) {
                    // compile all results and feed back to original listener
                    originalListener.onSearchComplete(compileResults());
                }
            }
        };

        MapboxSearchListener mapboxSearchListener = new MapboxSearchListener() {
            @Override
            public void onSearchComplete(ArrayList<FeatureModel> results) {
                sMapboxReturned = true;
                if (sFirebaseReturned) {
                    // compile all results and feed back to original listener
                    originalListener.onSearchComplete(compileResults());
                }
            }
        };

        doFirebaseSearch(search, firebaseSearchListener);
        doMapboxGeocodeSearch(search, mapboxSearchListener);
    }

    /**
     * Puts stream-name features (type code 1) from both sources first, then everything else. Each
     * group keeps its order, with Firebase before Mapbox. Example: Firebase [A:1, B:2] and Mapbox
     * [C:1, D:3] give [A, C, B, D].
     */
    private static ArrayList<FeatureModel> compileResults() {
        ArrayList<FeatureModel> orderedFeatures = new ArrayList<>();
        ArrayList<FeatureModel> tempList = new ArrayList<>();

        //prioritize stream names
        for (FeatureModel fm : sFirebaseResults) {
            if (fm.getTypeCode() == 1) {
                // stream names
                orderedFeatures.add(fm);
            } else {
                tempList.add(fm);
            }
        }

        for (FeatureModel fm : sMapboxResults) {
            if (fm.getTypeCode() == 1) {
                // stream names
                orderedFeatures.add(fm);
            } else {
                tempList.add(fm);
            }
        }
        orderedFeatures.addAll(tempList);
        return orderedFeatures;
    }

    public static void doFirebaseSearch(String search, FirebaseSearchListener firebaseListener) {
        FirebaseDatabase database = FirebaseDatabase.getInstance(GlobalVariables.geoCodeDB);
        DatabaseReference ref = database.getReference();
        // capitalizeFully lowercases and then capitalizes each word, so "BIG spring" becomes "Big
        // Spring". Firebase compares strings case-sensitively, so this decides where the range
        // begins.
        String formattedSearchTerm = WordUtils.capitalizeFully(search);
        // startAt with limitToFirst(5) returns the first five features whose GeoName sorts at or
        // after the term, so later results need not start with it.
        ref.child("features").orderByChild("properties/GeoName").startAt(formattedSearchTerm).limitToFirst(5).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                sFirebaseResults = new ArrayList<>();
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    FeatureModel fm = new FeatureModel(snap);
                    sFirebaseResults.add(fm);
                }
                firebaseListener.onSearchComplete(sFirebaseResults);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.e(TAG, error.toString());
                // An empty list is still reported so that doSearch's join can complete.
                sFirebaseResults = new ArrayList<>();
                firebaseListener.onSearchComplete(sFirebaseResults);
            }
        });
    }

    public static void doMapboxGeocodeSearch(String search, MapboxSearchListener mapboxListener) {
        // Results are restricted to the United States, and baseUrl points the client at the
        // configured geocoding host.
        MapboxGeocoding mapboxGeocoding = MapboxGeocoding.builder()  // for mapbox geocoding
                .accessToken(MAPBOX_ACCESS_TOKEN)
                .baseUrl(GlobalVariables.mapboxGeocodingUrl)
                .query(search)
                .country("US")
                .build();
        mapboxGeocoding.enqueueCall(new Callback<GeocodingResponse>() {
            @Override
            public void onResponse(Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
                sMapboxResults = new ArrayList<>();
                // A refused request (no body) counts as no result.
                List<CarmenFeature> resultsList = response.body() == null ? new ArrayList<>() : response.body().features();
                if (resultsList.size() > 0) {
                    for (CarmenFeature result : resultsList) {
                        Log.d(TAG, "onResponse: " + result.toString());
                        FeatureModel item = new FeatureModel(result);
                        // Coordinates are copied from the feature's center point.
                        item.setLat(result.center().latitude());
                        item.setLong(result.center().longitude());
                        sMapboxResults.add(item);
                        Log.i("GEOCODE",  "Adding item to list" + item + item.getLat());
                    }
                } else {
                    Log.d(TAG, "onResponse: No result found");
                }
                mapboxListener.onSearchComplete(sMapboxResults);
            }
            @Override
            public void onFailure(Call<GeocodingResponse> call, Throwable throwable) {
                Log.e(TAG, "onFailure: No result found");
                // On failure an empty list is reported so that the merge still runs.
                sMapboxResults = new ArrayList<>();
                mapboxListener.onSearchComplete(sMapboxResults);
            }
        });
    }

    /**
     * Receives the merged, stream-first list once both sources have reported.
     */
    public interface SearchListener {
        void onSearchComplete(ArrayList<FeatureModel> results);
    }

    /**
     * Per-source callbacks used only inside this class to drive the join in doSearch.
     */
    private interface FirebaseSearchListener {
        void onSearchComplete(ArrayList<FeatureModel> featureModels);
    }

    private interface MapboxSearchListener {
        void onSearchComplete(ArrayList<FeatureModel> featureModels);
    }

}
