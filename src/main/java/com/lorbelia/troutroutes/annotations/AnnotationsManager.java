/*
 * Keeps the signed-in user's map annotations in step across a Firebase Realtime Database, Firebase
 * Storage, the in-memory list held by MainApplication and a Mapbox symbol layer. Point annotations
 * under users/<uid>/annotations are read by a value listener that rebuilds the in-memory list and
 * then redraws the layer. Lines and polygons live under sibling lines and polygons nodes and are
 * only updated or deleted here. Each write first requires both MainApplication's user and a
 * Firebase current user, and otherwise does nothing. Icon images must be registered on the style
 * before rendering, because each feature names its icon by one of the image ids declared here.
 */
package com.lorbelia.troutroutes.annotations;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.lorbelia.troutroutes.GlobalVariables;
import com.lorbelia.troutroutes.MainApplication;
import com.lorbelia.troutroutes.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All members are static and the only fields are constants, so per-user state lives in
 * MainApplication and in the remote database.
 */
public class AnnotationsManager {

    /**
     * Database instance URL passed to every FirebaseDatabase.getInstance call, so all reads and
     * writes here go to that one instance.
     */
    private static final String DB_URL = GlobalVariables.userContent;

    private static final String TAG = "AnnotationsManager";
    /**
     * Image ids registered on the map style; a feature's icon-type property must equal one of
     * these for its symbol to draw.
     */
    public static final String ICON_NAME_BAR = "annotation-bar";
    public static final String ICON_NAME_FAVORITE = "annotation-favorite";
    public static final String ICON_NAME_NOTE = "annotation-note";
    public static final String ICON_NAME_ACCESS = "annotation-accesspoint";
    public static final String ICON_NAME_HABIT = "annotation-habit";
    public static final String ICON_NAME_PARKING = "annotation-parkingspot";
    public static final String ICON_NAME_TRAILHEAD = "annotation-trailhead";
    public static final String ICON_NAME_LAKE = "annotation-lake";
    public static final String ICON_NAME_GAS = "annotation-gas";
    public static final String ICON_NAME_CAMPGROUND = "annotation-campgroundcampsite";
    public static final String ICON_NAME_FLYSHOP = "annotation-flyshop";
    public static final String ICON_NAME_DAM = "annotation-dam";
    public static final String ICON_NAME_ROOM = "annotation-room";
    public static final String ICON_NAME_BOATRAMP = "annotation-boatramp";

    /**
     * Converts each point drawable to a bitmap and registers it on the style under the matching
     * icon id. It must run on the current style before render, because the symbol layer resolves
     * icon names against these images.
     */
    public static void initializeAnnotationResources (Activity activity, Style style) {

        // Load drawable resources
        style.addImage (ICON_NAME_FAVORITE, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_favorite_star, null)));
        style.addImage (ICON_NAME_NOTE, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_note, null)));
        style.addImage (ICON_NAME_ACCESS, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable( activity.getResources(), R.drawable.icon_point_access_point,null)));
        style.addImage (ICON_NAME_HABIT, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_habit, null)));
        style.addImage (ICON_NAME_PARKING, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_parking, null)));
        style.addImage (ICON_NAME_TRAILHEAD, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_trailhead, null)));
        style.addImage (ICON_NAME_LAKE, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_lake, null)));
        style.addImage (ICON_NAME_BAR, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_bar, null)));
        style.addImage (ICON_NAME_GAS, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_gas, null)));
        style.addImage (ICON_NAME_CAMPGROUND, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_campground_campsite, null)));
        style.addImage (ICON_NAME_FLYSHOP, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_fly_shop, null)));
        style.addImage (ICON_NAME_DAM, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_dam, null)));
        style.addImage (ICON_NAME_ROOM, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_restroom,null)));
        style.addImage (ICON_NAME_BOATRAMP, BitmapUtils.getBitmapFromDrawable (ResourcesCompat.getDrawable (activity.getResources(), R.drawable.icon_point_boat_ramp, null)));

    }


    /**
     * Subscribes to the user's point annotations. The listener fires once with the current data
     * and again after each remote change, and each time it rebuilds the full in-memory list and
     * redraws.
     */
    public static void loadSpotsFromCloud (Style style) {
        Log.i(TAG, "loadSpotsFromCloud()");

        // Both the app-level user and the Firebase auth user are checked; if either is null, no
        // listener is attached.
        if(MainApplication.getMyUser() == null)
            return;

        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance ();

        FirebaseUser currentUser = mAuth.getCurrentUser ();
        if (currentUser != null) {

            String userID = currentUser.getUid ();

            final DatabaseReference mDatabase = FirebaseDatabase.getInstance (DB_URL).getReference ();
            // addValueEventListener keeps the listener attached, unlike a one-shot get, so later
            // saves, edits and deletes flow back through onDataChange.
            mDatabase.child ("users").child (userID).child("annotations").addValueEventListener (new ValueEventListener () {
                @Override
                public void onDataChange (@NonNull DataSnapshot snapshot) {
                    Log.i (TAG, "annotationModel - onDataChange()");
                    // Removes the named layer and source so render can add a source with the same
                    // id again. This is skipped while the style is still loading, and in that case
                    // render adds nothing either.
                    if (style != null && style.isFullyLoaded ()) {
                        style.removeLayer ("annotation-layer");
                        style.removeSource ("annotation-source");
                    }


                    // The list is rebuilt from scratch on every change, so records deleted
                    // remotely also disappear from MainApplication.
                    ArrayList <AnnotationModel> myAnnotations = new ArrayList <>();
                    for (DataSnapshot data : snapshot.getChildren ()) {
                        // Only records with more than two child nodes become models; a record with
                        // two or fewer children is skipped rather than parsed.
                        if(data.getChildrenCount() > 2)
                            myAnnotations.add (new AnnotationModel (data));
                    }
                    // The shared list is replaced before render, since render reads from
                    // MainApplication rather than from this local list.
                    MainApplication.getInstance ().refreshAnnotations (myAnnotations);

                    // render them on the map
                    if (style != null) {
                        render (style);
                    }

                }

                // Read failures, such as a permission denial, are ignored, so the in-memory list
                // and the map keep their last state.
                @Override
                public void onCancelled (@NonNull DatabaseError error) {
                }
            });
        }
    }

    /**
     * Draws whatever MainApplication currently holds and does no fetching, so the list must be
     * populated first. Does nothing if the style is not fully loaded.
     */
    public static void render (Style style){
        if (style.isFullyLoaded ()) {

            ArrayList <Feature> features = new ArrayList <>();
            for(AnnotationModel annotation : MainApplication.getInstance().getAnnotations()) {
                features.add (annotation.getFeature ());
            }

            // All annotations go into one GeoJSON source; an empty list still yields a valid empty
            // collection, so the layer is added with no symbols.
            style.addSource (new GeoJsonSource ("annotation-source", FeatureCollection.fromFeatures (features)));
            // The layer id comes from GlobalVariables, while the source id is fixed here. Each
            // feature's icon-type property is substituted into the image name. Overlapping icons
            // stay visible. Icon size scales linearly with zoom between the two stops and is
            // clamped outside them: at zoom 10 the size is 0.35 + (10-6)/(14-6) × (0.6-0.35) =
            // 0.475, below zoom 6 it stays 0.35, and above zoom 14 it stays 0.6.
            style.addLayer(new SymbolLayer (GlobalVariables.marker_layer, "annotation-source").withProperties (
                    PropertyFactory.iconImage ("{icon-type}"),
                    PropertyFactory.iconAllowOverlap (true),
                    PropertyFactory.iconSize(Expression.interpolate(
                            Expression.linear(), Expression.zoom(),
                            Expression.stop(6, 0.35f),
                            Expression.stop(14, 0.6f)
                    ))));
        }
    }

    /**
     * Creates a point annotation, writes it under a new push key and adds it to the in-memory list
     * at once, without waiting for the write to finish. The value listener will later rebuild the
     * list from the database as well.
     */
    public static void saveSpotToCloud (LatLng point, String name, String pointType, String notes, ArrayList <String> photos) {
        if(MainApplication.getMyUser() == null)
            return;
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance ();

        FirebaseUser currentUser = mAuth.getCurrentUser ();
        if (currentUser != null) {

            String userID = currentUser.getUid ();

            DatabaseReference mDatabase = FirebaseDatabase.getInstance (DB_URL).getReference ();

            AnnotationModel newAnnotation = new AnnotationModel (point, name, pointType, notes, photos);
            // push() generates a fresh child key, so two saves with identical content create two
            // separate records.
            mDatabase.child ("users").child (userID).child("annotations").push ().setValue (newAnnotation.getJsonMap ());
            MainApplication.getInstance ().addAnnotation (newAnnotation);

        }
    }

    /**
     * Marks an annotation as published both on the model and remotely, then passes the model to
     * MainApplication.updateAnnotation.
     */
    public static void publishAnnotation(AnnotationModel annotation) {
        if(MainApplication.getMyUser() == null)
            return;
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance ();

        FirebaseUser currentUser = mAuth.getCurrentUser ();
        if (currentUser != null) {

            annotation.publish ();

            String userID = currentUser.getUid ();

            DatabaseReference mDatabase = FirebaseDatabase.getInstance (DB_URL).getReference ();
            // Only properties/publishStatus is written, as the string "1", leaving the rest of the
            // record untouched. getKey() must return the record's push key, or the flag lands in a
            // different or new node.
            mDatabase.child ("users").child (userID).child("annotations").child(annotation.getKey()).child("properties").child("publishStatus").setValue ("1");

            MainApplication.getInstance().updateAnnotation(annotation);

        }
    }

    /**
     * Writes only the title and note fields under properties of an existing point record. The
     * model's other fields are not saved here, and MainApplication's list is not updated by this
     * method.
     */
    public static void updateAnnotation(AnnotationModel annotation) {
        if(MainApplication.getMyUser() == null)
            return;
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance ();

        FirebaseUser currentUser = mAuth.getCurrentUser ();
        if (currentUser != null) {

            String userID = currentUser.getUid ();
            DatabaseReference mDatabase = FirebaseDatabase.getInstance (DB_URL).getReference ();
            mDatabase.child ("users").child (userID).child("annotations").child(annotation.getKey()).child("properties").child("title").setValue (annotation.getTitle());
            mDatabase.child ("users").child (userID).child("annotations").child(annotation.getKey()).child("properties").child("note").setValue (annotation.getNotes());

        }
    }

    /**
     * Same two-field update for line annotations, which are stored under the lines node instead of
     * annotations.
     */
    public static void updateAnnotation(LineAnnotationModel annotation) {
        if(MainApplication.getMyUser() == null)
            return;
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance ();

        FirebaseUser currentUser = mAuth.getCurrentUser ();
        if (currentUser != null) {

            String userID = currentUser.getUid ();
            DatabaseReference mDatabase = FirebaseDatabase.getInstance (DB_URL).getReference ();
            mDatabase.child ("users").child (userID).child("lines").child(annotation.getKey()).child("properties").child("title").setValue (annotation.getTitle());
            mDatabase.child ("users").child (userID).child("lines").child(annotation.getKey()).child("properties").child("note").setValue (annotation.getNotes());

        }
    }

    /**
     * Same two-field update for area annotations, stored under the polygons node.
     */
    public static void updateAnnotation(AreaAnnotationModel annotation) {
        if(MainApplication.getMyUser() == null)
            return;
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance ();

        FirebaseUser currentUser = mAuth.getCurrentUser ();
        if (currentUser != null) {

            String userID = currentUser.getUid ();
            DatabaseReference mDatabase = FirebaseDatabase.getInstance (DB_URL).getReference ();
            mDatabase.child ("users").child (userID).child("polygons").child(annotation.getKey()).child("properties").child("title").setValue (annotation.getTitle());
            mDatabase.child ("users").child (userID).child("polygons").child(annotation.getKey()).child("properties").child("note").setValue (annotation.getNotes());

        }
    }

    /**
     * Reads the record first so its photo list is known, deletes each photo from Storage, then
     * removes the record and the in-memory entry. All of this happens only in the success
     * callback, so a failed read leaves everything in place.
     */
    public static void deleteAnnotation(AnnotationModel annotation) {
        if(MainApplication.getMyUser() == null)
            return;
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance ();

        FirebaseUser currentUser = mAuth.getCurrentUser ();
        if (currentUser != null) {

            String userID = currentUser.getUid ();
            DatabaseReference mDatabase = FirebaseDatabase.getInstance (DB_URL).getReference ();
            mDatabase.child ("users").child (userID).child("annotations").child(annotation.getKey()).get().addOnSuccessListener (new OnSuccessListener <DataSnapshot>() {
                @Override
                public void onSuccess (DataSnapshot dataSnapshot) {
                    try {
                        String photos;
                        // Photos are stored as a JSON array encoded in a single string, and each
                        // element is taken as a path from the Storage root. For example, a string
                        // holding a two-element array yields two delete calls.
                        if(dataSnapshot.hasChild ("properties/Photos")) {
                            photos = (String) dataSnapshot.child ("properties/Photos").getValue ();


                            // vv delete photos
                            JSONArray photosList = new JSONArray (photos);
                            for(int i = 0; i < photosList.length ();i++) {
                                String photoId = photosList.get (i).toString ();
                                FirebaseStorage storage = FirebaseStorage.getInstance();

                                // Delete the file
                                StorageReference filePath = storage.getReference().child(photoId);
                                // Each delete runs on its own and is not awaited before the record
                                // is removed below.
                                filePath.delete();
                            }
                        }

                    } catch( JSONException e){
                        // A malformed photo string only skips photo cleanup; the catch closes
                        // before the record removal, so the entry is still deleted.
                        e.printStackTrace();
                    }

                    // ^^ deletes photos
                    // then remove the entry
                    mDatabase.child ("users").child (userID).child("annotations").child(annotation.getKey()).removeValue();
                    // The local copy is removed right away rather than waiting for the value
                    // listener to report the deletion.
                    MainApplication.getInstance().removeAnnotation(annotation);
                }
            });
        }
    }

    /**
     * Line variant of the same delete sequence, which reads and removes the record under the lines
     * node.
     */
    public static void deleteAnnotation(LineAnnotationModel annotation) {
        if(MainApplication.getMyUser() == null)
            return;
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance ();

        FirebaseUser currentUser = mAuth.getCurrentUser ();
        if (currentUser != null) {

            String userID = currentUser.getUid ();
            DatabaseReference mDatabase = FirebaseDatabase.getInstance (DB_URL).getReference ();
            mDatabase.child ("users").child (userID).child("lines").child(annotation.getKey()).get().addOnSuccessListener (new OnSuccessListener <DataSnapshot>() {
                @Override
                public void onSuccess (DataSnapshot dataSnapshot) {
                    try {
                        String photos;
                        if(dataSnapshot.hasChild ("properties/Photos")) {
                            photos = (String) dataSnapshot.child ("properties/Photos").getValue ();


                            // vv delete photos
                            JSONArray photosList = new JSONArray (photos);
                            for(int i = 0; i < photosList.length ();i++) {
                                String photoId = photosList.get (i).toString ();
                                FirebaseStorage storage = FirebaseStorage.getInstance();

                                // Delete the file
                                StorageReference filePath = storage.getReference().child(photoId);
                                filePath.delete();
                            }
                        }

                    } catch( JSONException e){
                        e.printStackTrace();
                    }

                    // ^^ deletes photos
                    // then remove the entry
                    mDatabase.child ("users").child (userID).child("lines").child(annotation.getKey()).removeValue();
                    MainApplication.getInstance().removeAnnotation(annotation);
                }
            });
        }
    }

    /**
     * Area variant of the same delete sequence, under the polygons node.
     */
    public static void deleteAnnotation(AreaAnnotationModel annotation) {
        if(MainApplication.getMyUser() == null)
            return;
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance ();

        FirebaseUser currentUser = mAuth.getCurrentUser ();
        if (currentUser != null) {

            String userID = currentUser.getUid ();
            DatabaseReference mDatabase = FirebaseDatabase.getInstance (DB_URL).getReference ();
            mDatabase.child ("users").child (userID).child("polygons").child(annotation.getKey()).get().addOnSuccessListener (new OnSuccessListener <DataSnapshot>() {
                @Override
                public void onSuccess (DataSnapshot dataSnapshot) {
                    try {
                        String photos;
                        if(dataSnapshot.hasChild ("properties/Photos")) {
                            photos = (String) dataSnapshot.child ("properties/Photos").getValue ();


                            // vv delete photos
                            JSONArray photosList = new JSONArray (photos);
                            for(int i = 0; i < photosList.length ();i++) {
                                String photoId = photosList.get (i).toString ();
                                FirebaseStorage storage = FirebaseStorage.getInstance();

                                // Delete the file
                                StorageReference filePath = storage.getReference().child(photoId);
                                filePath.delete();
                            }
                        }

                    } catch( JSONException e){
                        e.printStackTrace();
                    }

                    // ^^ deletes photos
                    // then remove the entry
                    mDatabase.child ("users").child (userID).child("polygons").child(annotation.getKey()).removeValue();
                    MainApplication.getInstance().removeAnnotation(annotation);
                }
            });
        }
    }



}
