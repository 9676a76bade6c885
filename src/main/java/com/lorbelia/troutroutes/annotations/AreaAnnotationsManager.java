package com.lorbelia.troutroutes.annotations;

import android.graphics.Color;
import android.util.Log;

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
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression.ExpressionLiteral;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.lorbelia.troutroutes.GlobalVariables;
import com.lorbelia.troutroutes.MainApplication;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import static com.mapbox.mapboxsdk.style.expressions.Expression.color;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

/**
 * Static helpers that keep the signed-in user's area annotations in step between the realtime
 * database under users/<uid>/polygons, the list in MainApplication and the map style.
 */
public class AreaAnnotationsManager {

    private static final String TAG = "AreaAnnotationsManager";
    /**
     * DB_URL selects a specific database instance rather than the default one.
     */
    private static final String DB_URL = GlobalVariables.userContent;

    public static void loadSpotsFromCloud(Style style) {
        if(MainApplication.getMyUser()==null)
        {
            return;
        }
        // Load the annotations associated with the specified user from the cloud
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            String user_id = user.getUid();

        // Create database reference to the realtime database
        DatabaseReference mRootRef =
                FirebaseDatabase.getInstance(DB_URL).getReference();
        // Point to specific location in the database
        DatabaseReference spotsRef = mRootRef.child("users").child(user_id).child("polygons");
        // We use a value event listener so we know when the database
        // is finished loading
        // Remember - these need to be interpreted as annotations
        spotsRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Layers are removed before their source because Mapbox will not remove a source
                // that a layer still uses. render adds layers and the source back under the same
                // ids, which needs them gone first.
                if (style != null && style.isFullyLoaded()) {
                    style.removeLayer(GlobalVariables.outline_layer_solid);
                    style.removeLayer(GlobalVariables.outline_layer_dash);
                    style.removeLayer(GlobalVariables.outline_layer_dot);

                    style.removeLayer(GlobalVariables.area_fill_layer);
                    style.removeSource(AREA_ANNOTATION_SOURCE);
                }

                ArrayList<AreaAnnotationModel> annotations = new ArrayList<>();
                for (DataSnapshot areaSnapshot : dataSnapshot.getChildren()) {

                    // Grab a reference to the annotation
                    AreaAnnotationModel annotation = null;

                    // Children with two or fewer fields are skipped. Larger ones go to the
                    // snapshot constructor, which casts each property it reads to the type it
                    // expects.
                    if (areaSnapshot.getChildrenCount() > 2) {

                        // if any attributes are missing,there will be errors
                        annotation = new AreaAnnotationModel(areaSnapshot);
                        annotations.add(annotation);
                    }
                }
                // Now enter the annotations into the model
                MainApplication app = MainApplication.getInstance();
                // The app-level list is replaced before render because render reads annotations
                // from MainApplication, not from this snapshot.
                app.refreshAreaAnnotations(annotations);
                // Now render the annotations if we have a style
                if (style != null) {
                    render(style);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    }

    private static final String AREA_ANNOTATION_SOURCE = "areaannotation-source";

    /**
     * Create a data source from the area annotations, then create the solid, dash
     * and dot outline layers and the fill layer. Each outline layer is filtered
     * by its line type.
     * color 0 = blue - default
     * color 1 = red
     * color 2 = yellow
     * @param style
     */
    public static void render(Style style) {
        if (style.isFullyLoaded()) {

            // Create a list of features for each annotation
            ArrayList<Feature> featureList = new ArrayList<>();
            Integer lineCounter = 0;

            for(AreaAnnotationModel item: MainApplication.getInstance().getAreaAnnotations())
            {

                // lineCounter only numbers the log lines.
                Log.i(TAG, "AnnotationManager - getting annotations from List(): " + lineCounter + ": " + item.getFeature());

                featureList.add(item.getFeature());
                lineCounter += 1;

            }

            // Create a source that holds all of the area features
            style.addSource(new GeoJsonSource(AREA_ANNOTATION_SOURCE,
                    FeatureCollection.fromFeatures(featureList)));



            // All three outline layers share width, opacity and colour expressions; only the dash
            // pattern and the filter differ. lineWidthIndex 0, 1 and 2 give widths 2, 4 and 6, and
            // any other value falls back to 2.
            LineLayer newLayer =  new LineLayer(GlobalVariables.outline_layer_solid,AREA_ANNOTATION_SOURCE).withProperties(
                    //LineWidth - linewidth depends on integer stored.
                    // A dash with no gap draws the solid outline unbroken.
                    lineDasharray(match(get("fillColorIndex"), literal(new Float[]{1.0f, 0.0f}), stop(0, new float[]{1.0f, 0.0f}), stop(1, new float[]{1.0f, 0.0f}), stop(2, new float[]{1.0f, 0.0f}))),
                    lineCap(Property.LINE_CAP_ROUND),
                    lineJoin(Property.LINE_JOIN_ROUND),
                     lineWidth(match(get("lineWidthIndex"),
                        literal(2.0),
                        stop(0, 2.0),
                         stop(1, 4.0),
                         stop(2, 6.0)
                        )
                     ),
                    // End LineWidth
                    PropertyFactory.lineOpacity(get("outlineOpacity")),
                    lineColor(
                            match(get("fillColorIndex"),
                                    color(Color.BLUE),
                                    stop(0, color(Color.BLUE)),
                                    stop(1, color(Color.RED)),
                                    stop(2, color(Color.YELLOW)),
                                    stop(3, color(Color.parseColor("#821c80"))),//purple
                                    stop(4, color(Color.parseColor("#47ff00"))),//green
                                    stop(5, color(Color.parseColor("#ff8200"))),//orange
                                    stop(6, color(Color.BLACK)),//black
                                    stop(7, color(Color.parseColor("#838084"))))//grey
                    ));
            style.addLayer(newLayer);

            LineLayer newLayer_dash =  new LineLayer(GlobalVariables.outline_layer_dash,AREA_ANNOTATION_SOURCE).withProperties(
                    //LineWidth - linewidth depends on integer stored.
                    lineDasharray(match(get("fillColorIndex"), literal(new Float[]{.01f, 2.0f}), stop(0, new float[]{0.01f, 2.0f}), stop(1, new float[]{0.01f, 2.0f}), stop(2, new float[]{0.01f, 2.0f}))),
                    lineCap(Property.LINE_CAP_ROUND),
                    lineJoin(Property.LINE_JOIN_ROUND),
                    lineWidth(match(get("lineWidthIndex"),
                            literal(2.0),
                            stop(0, 2.0),
                            stop(1, 4.0),
                            stop(2, 6.0)
                    )
                    ),
                    // End LineWidth
                    PropertyFactory.lineOpacity(get("outlineOpacity")),
                    lineColor(
                            match(get("fillColorIndex"),
                                    color(Color.BLUE),
                                    stop(0, color(Color.BLUE)),
                                    stop(1, color(Color.RED)),
                                    stop(2, color(Color.YELLOW)),
                                    stop(3, color(Color.parseColor("#821c80"))),//purple
                                    stop(4, color(Color.parseColor("#47ff00"))),//green
                                    stop(5, color(Color.parseColor("#ff8200"))),//orange
                                    stop(6, color(Color.BLACK)),//black
                                    stop(7, color(Color.parseColor("#838084"))))//grey
                    ));
            // This replaces the dash pattern set in withProperties. The dash layer draws 1 unit on
            // and 2 off, measured in line widths.
            newLayer_dash.setProperties(
                    lineDasharray(literal(new Float[]{1.0f, 2.0f}))
            );
            style.addLayer(newLayer_dash);

            LineLayer newLayer_dot =  new LineLayer(GlobalVariables.outline_layer_dot,AREA_ANNOTATION_SOURCE).withProperties(
                    //LineWidth - linewidth depends on integer stored.
                    lineDasharray(match(get("fillColorIndex"), literal(new Float[]{.01f, 2.0f}), stop(0, new float[]{0.01f, 2.0f}), stop(1, new float[]{0.01f, 2.0f}), stop(2, new float[]{0.01f, 2.0f}))),
                    lineCap(Property.LINE_CAP_ROUND),
                    lineJoin(Property.LINE_JOIN_ROUND),
                    lineWidth(match(get("lineWidthIndex"),
                            literal(2.0),
                            stop(0, 2.0),
                            stop(1, 4.0),
                            stop(2, 6.0)
                    )
                    ),
                    // End LineWidth
                    PropertyFactory.lineOpacity(get("outlineOpacity")),
                    lineColor(
                            match(get("fillColorIndex"),
                                    color(Color.BLUE),
                                    stop(0, color(Color.BLUE)),
                                    stop(1, color(Color.RED)),
                                    stop(2, color(Color.YELLOW)),
                                    stop(3, color(Color.parseColor("#821c80"))),//purple
                                    stop(4, color(Color.parseColor("#47ff00"))),//green
                                    stop(5, color(Color.parseColor("#ff8200"))),//orange
                                    stop(6, color(Color.BLACK)),//black
                                    stop(7, color(Color.parseColor("#838084"))))//grey
                    ));
            // A near-zero dash with round caps draws each dash as a round dot spaced 2 line widths
            // apart.
            newLayer_dot.setProperties(
                    lineDasharray(literal(new Float[]{.01f, 2.0f}))
            );
            style.addLayer(newLayer_dot);

            // The filters split features by lineTypeIndex: 0 goes to the solid layer, 1 to dash
            // and 2 to dot. A feature with any other value gets no outline.
            newLayer_dash.setFilter(
                    ExpressionLiteral.eq(get("lineTypeIndex"),literal(1))
            );

            newLayer.setFilter(
                    ExpressionLiteral.eq(get("lineTypeIndex"),literal(0))
            );

            newLayer_dot.setFilter(
                    ExpressionLiteral.eq(get("lineTypeIndex"),literal(2))
            );


            // The fill layer is added last, so it draws above the outline layers.
            FillLayer newFilllayer =  new FillLayer(GlobalVariables.area_fill_layer,AREA_ANNOTATION_SOURCE).withProperties(
                    // Set fill opacity
                    PropertyFactory.fillOpacity(get("fillOpacity")),

                    fillColor(
                            match(get("fillColorIndex"),
                                    color(Color.BLUE),
                                    stop(0, color(Color.BLUE)),
                                    stop(1, color(Color.RED)),
                                    stop(2, color(Color.YELLOW)),
                                    stop(3, color(Color.parseColor("#821c80"))),//purple
                                    stop(4, color(Color.parseColor("#47ff00"))),//green
                                    stop(5, color(Color.parseColor("#ff8200"))),//orange
                                    stop(6, color(Color.BLACK)),//black
                                    stop(7, color(Color.parseColor("#838084"))))//grey
                    ));
            style.addLayer(newFilllayer);
        }
    }

    /**
     * Builds a new annotation from the drawn points and pushes it under a fresh push key. It is
     * also added to the local list right away. If loadSpotsFromCloud has registered its listener,
     * the push triggers a reload that replaces that list.
     */
    public static void saveSpotToCloud(ArrayList<Point> polygonPoints,
                                       String title,
                                       String notes,
                                       int fillIndex,
                                       int lineTypeIndex,
                                       int lineWidthIndex,
                                       double polyOutlineOpacity,
                                       double polyFillOpacity,
                                       ArrayList<String> photoNameList){

        // Both the app's user and the FirebaseAuth current user must be non-null; otherwise the
        // call returns without saving anything.
        if(MainApplication.getMyUser()==null)
        {
            return;
        }
        // Save the specified annotation to the cloud for the specified user
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            String user_id = user.getUid();

            // Create database reference to the realtime database
            // We use getInstance to point to the correct database
            DatabaseReference mRootRef = FirebaseDatabase.getInstance(DB_URL).getReference();


            // Convert the annotation into a map that can be stored
            // in the firebase database
            AreaAnnotationModel annotation = new AreaAnnotationModel(polygonPoints,
                    title,
                    notes,
                    fillIndex,
                    lineTypeIndex,
                    lineWidthIndex,
                    polyOutlineOpacity,
                    polyFillOpacity,
                    photoNameList
                );
            Map<String, Object> annotationMap = annotation.getJsonMap();
            // Push this to the database
            mRootRef.child("users").child(user_id).child("polygons").push().setValue(annotationMap);
            // Add the annotation to the local model as well
            MainApplication app = MainApplication.getInstance();
            app.addAreaAnnotation(annotation);
        }
    }

    // Publish annotations to the community model
    public static void publishAnnotation(AnnotationModel annotation) {
        if(MainApplication.getMyUser()==null)
        {
            return;
        }
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            // The local status flips before the database write and does not wait for it.
            annotation.publish(); // sets publish status to "1"
            String user_id = user.getUid();
            // Create database reference to the realtime database
            DatabaseReference mRootRef =
                    FirebaseDatabase.getInstance(DB_URL).getReference();
            // Point to specific location in the database based on the annotation key
            DatabaseReference markerRef = mRootRef.child("users").child(user_id).child("annotations").child(annotation.getKey()).child("properties").child("publishStatus");
            // Update the status value in the database
            markerRef.setValue("1");
            // Now update the annotation in the manager - need to avoid duplicates
            MainApplication app = MainApplication.getInstance();
            // updateAnnotation replaces the existing entry rather than adding a second one.
            app.updateAnnotation(annotation);
        }

    }

    // Remove an annotation from the cloud
    public static void deleteAnnotation(AreaAnnotationModel annotation) {
        if(MainApplication.getMyUser()==null)
        {
            return;
        }

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {

            String user_id = user.getUid();
            // Create database reference to the realtime database
            final DatabaseReference mRootRef =
                    FirebaseDatabase.getInstance(DB_URL).getReference();

            //Delete  all files associated with this annotation from storage
            mRootRef.child("users").child(user_id).child("polygons").child(annotation.getKey()).get().addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                @Override
                public void onSuccess(DataSnapshot dataSnapshot) {
                       //Check if at least one picture exists
                        try {
                            if (dataSnapshot.hasChild("properties/Photos")) {
                                String mPhotos = (String) dataSnapshot.child("properties/Photos").getValue();

                                JSONArray jsonArray = new JSONArray(mPhotos);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String pictName = jsonArray.get(i).toString();

                                    FirebaseStorage storage = FirebaseStorage.getInstance();
                                    StorageReference storageRef = storage.getReference();

                                    // Each stored name is used as a path from the storage root.
                                    // The deletes are not awaited, and their failures are not
                                    // checked.
                                    StorageReference photoRef = storageRef.child(pictName);
                                    photoRef.delete();
                                }
                            }
                        }
                 catch (JSONException e) {
                       // If Photos is not a valid JSON array, the error is printed and the record
                       // is still deleted.
                       e.printStackTrace();
                   }

                    //Now Delete the annotation from the cloud
                    mRootRef.child("users").child(user_id).child("polygons").child(annotation.getKey()).removeValue();
                    // Now remove the annotation from the annotation manager
                    MainApplication app = MainApplication.getInstance();
                    app.removeAreaAnnotation(annotation);

                }

            });
        }
    }
}
