/*
 * Keeps the signed-in user's line annotations in sync between the Firebase Realtime Database and a
 * Mapbox style. loadSpotsFromCloud attaches a listener on users/<uid>/lines that rebuilds the list
 * held by MainApplication and then calls render. render turns that list into one GeoJSON source
 * drawn by three line layers. saveSpotToCloud, publishAnnotation and deleteAnnotation write to the
 * database and update the MainApplication copy directly, and deleteAnnotation also removes the
 * line's photos from Firebase Storage. Each of these four cloud methods does nothing unless both
 * MainApplication.getMyUser() and the Firebase current user are non-null.
 */
package com.lorbelia.troutroutes.annotations;

import static com.mapbox.mapboxsdk.style.expressions.Expression.color;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.lorbelia.troutroutes.GlobalVariables;
import com.lorbelia.troutroutes.MainApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LineAnnotationsManager {
    private static final String TAG = "LineAnnotationsManager";
    /**
     * Passed to FirebaseDatabase.getInstance, so every read and write here goes to the database at
     * this URL rather than the default one.
     */
    private static final String DB_URL = GlobalVariables.userContent;


    /**
     * The listener stays attached, so onDataChange runs once with the current lines and again
     * after every change under users/<uid>/lines, including writes made by saveSpotToCloud and
     * deleteAnnotation. style may be null: the list in MainApplication is still refreshed and only
     * drawing is skipped.
     */
    public static void loadSpotsFromCloud(  @Nullable Style style) {
        if (MainApplication.getMyUser() == null) return;

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        if (currentUser != null) {
            String userID = currentUser.getUid();
            FirebaseDatabase database = FirebaseDatabase.getInstance(DB_URL);
            DatabaseReference myRef = database.getReference();
            myRef.child("users").child(userID).child("lines").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Old layers and the source are removed first because render adds them again
                    // under the same ids, and Mapbox rejects a second source with an existing id.
                    // The layers go before the source because a source cannot be removed while
                    // layers still use it.
                    if (style!=null && style.isFullyLoaded() ) {
                        style.removeLayer(GlobalVariables.line_layer_dash);
                        style.removeLayer(GlobalVariables.line_layer_dot);
                        style.removeLayer(GlobalVariables.line_layer_solid);
                        style.removeSource("lineannotation-source");
                    }
                    // The list is built fresh on each change and handed over whole, so lines
                    // deleted remotely also disappear locally.
                    ArrayList<LineAnnotationModel> lineAnnotations = new ArrayList<>();
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()){
                        // Skip children that hold two or fewer fields
                        if(childSnapshot.getChildrenCount()>2){
                            LineAnnotationModel tempLineAnnotation= new LineAnnotationModel(childSnapshot);
                            Log.i(TAG,"...adding annotation to list" + childSnapshot.toString() + " key " + tempLineAnnotation.getKey());
                            lineAnnotations.add(tempLineAnnotation);
                        }
                    }
                    // The refresh must come before render, because render reads the list back from
                    // MainApplication rather than from this local variable.
                    MainApplication.getInstance().refreshLineAnnotations(lineAnnotations);
                    if(style!=null) {
                        render(style);
                    }
                }
                // A cancelled listen is ignored, leaving the last loaded list and layers in place.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Builds a FeatureCollection from every LineAnnotationModel held by MainApplication and adds
     * it as source lineannotation-source, with three layers sharing that source. Nothing happens
     * until the style is fully loaded. The source and layer ids must not already exist in the
     * style; loadSpotsFromCloud removes them before calling this.
     */
    @SuppressLint("WrongConstant")
    public static void render(@NonNull Style style) {

        if (style.isFullyLoaded()) {
            List<Feature> features = new ArrayList<>();
            for (LineAnnotationModel lineAnnotation : MainApplication.getInstance().getLineAnnotations()){
                features.add(lineAnnotation.getFeature());
            }

            // add the lines to the map as a geojson source
            style.addSource(new GeoJsonSource("lineannotation-source", FeatureCollection.fromFeatures(features))
            );

            // one layer per line type: solid, dashed and dotted
            LineLayer lineLayerSolid = new LineLayer(GlobalVariables.line_layer_solid, "lineannotation-source").withProperties(
                    lineCap(Property.LINE_CAP_ROUND),
                    lineJoin(Property.LINE_JOIN_ROUND),
                    lineWidth(
                            match(get("lineWidthIndex"), literal(2.0),
                                    stop(0, 2.0),
                                    stop(1, 4.0),
                                    stop(2, 6.0)
                            )
                    ),
                    lineColor(
                            match(get("lineColorType"), color(Color.BLUE),
                                    stop(0, color(Color.BLUE)),
                                    stop(1, color(Color.RED)),
                                    stop(2, color(Color.YELLOW)),
                                    stop(3, color(Color.parseColor("#821c80"))),
                                    stop(4, color(Color.parseColor("#47ff00"))),
                                    stop(5, color(Color.parseColor("#ff8200"))),
                                    stop(6, color(Color.parseColor("#000000"))),
                                    stop(7, color(Color.parseColor("#838084")))
                            )
                    )
            );
            // Uses the same width and colour expressions as the solid layer, read from each
            // feature's properties through match. lineWidthIndex 0, 1 and 2 give widths of 2, 4
            // and 6, and any other value falls back to 2. lineColorType 0 to 7 picks one of eight
            // colours, and any other value falls back to blue. For example, lineColorType 1 with
            // lineWidthIndex 2 draws a red line of width 6.
            LineLayer lineLayerDash = new LineLayer(GlobalVariables.line_layer_dash, "lineannotation-source").withProperties(
                    lineCap(Property.LINE_CAP_ROUND),
                    lineJoin(Property.LINE_JOIN_ROUND),
                    lineWidth(
                            match(get("lineWidthIndex"), literal(2.0),
                                    stop(0, 2.0),
                                    stop(1, 4.0),
                                    stop(2, 6.0)
                            )
                    ),
                    lineColor(
                            match(get("lineColorType"), color(Color.BLUE),
                                    stop(0, color(Color.BLUE)),
                                    stop(1, color(Color.RED)),
                                    stop(2, color(Color.YELLOW)),
                                    stop(3, color(Color.parseColor("#821c80"))),
                                    stop(4, color(Color.parseColor("#47ff00"))),
                                    stop(5, color(Color.parseColor("#ff8200"))),
                                    stop(6, color(Color.parseColor("#000000"))),
                                    stop(7, color(Color.parseColor("#838084")))
                            ))
            );
            // Dash lengths are measured in line widths: a dash one width long, then a gap two
            // widths long.
            lineLayerDash.setProperties(
                    lineDasharray(literal(new Float[] {1f, 2f}))
            );
            LineLayer lineLayerDot = new LineLayer(GlobalVariables.line_layer_dot, "lineannotation-source").withProperties(
                    lineCap(Property.LINE_CAP_ROUND),
                    lineJoin(Property.LINE_JOIN_ROUND),
                    lineWidth(
                            match(get("lineWidthIndex"), literal(2.0),
                                    stop(0, 2.0),
                                    stop(1, 4.0),
                                    stop(2, 6.0)
                            )
                    ),
                    lineColor(
                            match(get("lineColorType"), color(Color.BLUE),
                                    stop(0, color(Color.BLUE)),
                                    stop(1, color(Color.RED)),
                                    stop(2, color(Color.YELLOW)),
                                    stop(3, color(Color.parseColor("#821c80"))),
                                    stop(4, color(Color.parseColor("#47ff00"))),
                                    stop(5, color(Color.parseColor("#ff8200"))),
                                    stop(6, color(Color.parseColor("#000000"))),
                                    stop(7, color(Color.parseColor("#838084")))
                            ))
            );

            // A dash of 0.01 widths has almost no length, so the round caps turn each dash into a
            // round dot, with dots two widths apart.
            lineLayerDot.setProperties(
                        lineDasharray(literal(new Float[] {0.01f, 2f}))
                );
            lineLayerDash.setFilter(
                    Expression.eq(
                            Expression.literal("lineTypeIndex"),
                            Expression.literal(1)
                    )
            );
            lineLayerSolid.setFilter(
                    Expression.eq(
                            Expression.literal("lineTypeIndex"),
                            Expression.literal(0)
                    )
            );
            lineLayerDot.setFilter(
                    Expression.eq(
                            Expression.literal("lineTypeIndex"),
                            Expression.literal(2)
                    )
            );

            // Layers added later draw above earlier ones, so where lines overlap, dotted draws
            // over solid and solid draws over dashed.
            style.addLayer(lineLayerDash);
            style.addLayer(lineLayerSolid);
            style.addLayer(lineLayerDot);
        }
    }
    /**
     * Builds the model from the drawn points and the colour, type and width indexes, then writes
     * it under a new key in users/<uid>/lines. The local list is updated right away without
     * waiting for the write. Nothing here redraws the map.
     */
    public static void saveSpotToCloud( ArrayList<Point> line, String Name, String Description, int colorIndex, int lineTypeIndex, int widthIndex, @Nullable ArrayList<String> Photos) {
        if(MainApplication.getMyUser()==null) return;

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser!=null) {
            String uID = currentUser.getUid();
            LineAnnotationModel newspot = new LineAnnotationModel(line,Name, Description, colorIndex, lineTypeIndex, widthIndex, Photos);

            // save the line to the database
            FirebaseDatabase database = FirebaseDatabase.getInstance(DB_URL);
            DatabaseReference myRef = database.getReference();
            // push() generates a new unique child key, so each save adds a line and never
            // overwrites an existing one.
            myRef.child("users").child(uID).child("lines").push().setValue(newspot.getJsonMap());

            // add the line to the local list as well
            MainApplication.getInstance().addLineAnnotation(newspot);
        }

    }
    /**
     * Marks an annotation as published. publish() is called on the object first. Then only
     * properties/publishStatus under users/<uid>/annotations/<key> is set, to the string "1"
     * rather than a number, and the object is handed to updateAnnotation. Unlike the other methods
     * it works on the annotations node, not lines.
     */
    public static void publishAnnotation(AnnotationModel annotation){
        if(MainApplication.getMyUser()==null) return;

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        if(currentUser!=null) {
            annotation.publish();

            String uID = currentUser.getUid();
            FirebaseDatabase database = FirebaseDatabase.getInstance(DB_URL);
            DatabaseReference myRef = database.getReference();
            myRef.child("users").child(uID).child("annotations").child(annotation.getKey()).child("properties").child("publishStatus").setValue("1");

            MainApplication.getInstance().updateAnnotation(annotation);
        }

    }
    /**
     * Reads the stored line once and deletes every photo path listed in its properties/Photos from
     * Firebase Storage. It then removes the database entry and the local copy. All of this runs
     * only in the read's success callback, so a failed read leaves the record, the photos and the
     * local list unchanged.
     */
    public static void deleteAnnotation(LineAnnotationModel lineannotation){
        if(MainApplication.getMyUser()==null) return;

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser!=null) {
            String uID = currentUser.getUid();

            FirebaseDatabase database = FirebaseDatabase.getInstance(DB_URL);
            DatabaseReference myRef = database.getReference();
            myRef.child("users").child(uID).child("lines").child(lineannotation.getKey()).get()
                    .addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                        @Override
                        public void onSuccess(DataSnapshot dataSnapshot) {
                            try {
                                if(dataSnapshot.hasChild("properties/Photos")) {
                                    // Photos is stored as a string holding a JSON array of storage
                                    // paths; for example, a two-element array leads to two delete
                                    // calls.
                                    String photoList = (String) dataSnapshot.child("properties/Photos").getValue();
                                    JSONArray json = new JSONArray(photoList);
                                    int count = json.length(); // get totalCount of all jsonObjects
                                    for (int i = 0; i < count; i++) {
                                        String photoPath = json.get(i).toString();
                                        FirebaseStorage storage = FirebaseStorage.getInstance();
                                        StorageReference storageRef = storage.getReference();

                                        // Create a reference to the file to delete
                                        StorageReference photoRef = storageRef.child(photoPath);

                                        // Delete the file
                                        photoRef.delete();
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed Photos string only prints the stack trace. The line
                                // record and the local copy are still removed below, and so is any
                                // photo deleted before the parse error.
                                e.printStackTrace();
                            }
                            myRef.child("users").child(uID).child("lines").child(lineannotation.getKey()).removeValue();
                            // The local list changes without waiting for removeValue; the value
                            // listener from loadSpotsFromCloud then rebuilds it from the database.
                            MainApplication.getInstance().removeLineAnnotation(lineannotation);
                        }
                    });
        }
    }
}
