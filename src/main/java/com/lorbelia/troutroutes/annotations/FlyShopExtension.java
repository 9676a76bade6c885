/*
 * Loads fly shop records from a Firebase Realtime Database, keeps those whose state_gid is in
 * GlobalVariables.locationsGIDs, and draws them as one Mapbox symbol layer. loadSpotsFromCloud
 * resets the shared static state and starts a read. FlyShopSuccessListener can first download icon
 * files into iconsFlyShops, and each FlyShopAnnotation built during a read takes its bitmap from
 * that list by file name or falls back to a bundled drawable. The read registers each kept shop's
 * bitmap with the style under the shop's Name. render then rebuilds the GeoJSON source and symbol
 * layer from flyShops, whose icon-type property points back at that image id. All state is static,
 * so only one set of fly shops exists at a time.
 */
package com.lorbelia.troutroutes.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.lorbelia.troutroutes.GlobalVariables;
import com.lorbelia.troutroutes.ImageUtil;
import com.lorbelia.troutroutes.R;

import java.util.ArrayList;
import java.util.Arrays;

public class FlyShopExtension {
        private static final String TAG = "FlyShopExtension";
        /**
         * Needed by the FlyShopAnnotation constructor to decode the default drawable; it is
         * assigned in loadSpotsFromCloud.
         */
        private static Context mContext;

    /**
     * Allowed state GIDs; a shop whose state_gid is not in this array is read but never added to
     * flyShops or drawn.
     */
    private static final Integer[] locationsGIDs = GlobalVariables.locationsGIDs;

        // db paths
        private static final String DB_URL = GlobalVariables.flyShopDB;

        /**
         * Set once every listed icon download has finished. Icon downloads that finish after that
         * are ignored by FlyShopSuccessListener.
         */
        static Boolean completeCheck = false;
        static long ticker = 0;
        /**
         * Shops kept by reads since the last loadSpotsFromCloud; getFeatures appends to it and
         * render turns all of it into map features.
         */
        private static ArrayList<FlyShopAnnotation> flyShops;
        /**
         * Icons decoded by FlyShopSuccessListener, searched by file name each time a
         * FlyShopAnnotation is built.
         */
        static ArrayList<flyShopIconObject> iconsFlyShops;
        /**
         * Downloads still outstanding; FlyShopSuccessListener sets it to the listed item count and
         * counts it down as each download finishes.
         */
        static int readCounter;

        /**
         * Pairs a downloaded, scaled icon with the storage file name it came from, which is the
         * key the FlyShopAnnotation constructor matches on.
         */
        static public class flyShopIconObject {
            Bitmap image;
            String fileName;

            flyShopIconObject(Bitmap image, String fileName) {
                this.image = image;
                this.fileName = fileName;
            }
        }

        /**
         * One fly shop read from a database child, holding the values that getFeature copies into
         * map feature properties.
         */
        static public class FlyShopAnnotation {
            double mLng;
            double mLat;
            int UID;
            String Name;
            int is_enabled;
            String googleURL;
            String number;
            String website;
            String address;
            int memberLevel;
            int state_gid;
            Bitmap image;

            /**
             * Each value is copied only when its child exists, so a missing one stays 0 or null,
             * and a shop with no coordinates sits at 0,0. Coordinates go through Number because
             * the database returns a whole number as Long and a fractional one as Double, while
             * GID, tier, is_enabled and state_gid are cast straight to Long.
             */
            public FlyShopAnnotation(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("geometry/coordinates/0")) {
                    this.mLng = ((Number) dataSnapshot.child("geometry/coordinates/0").getValue()).doubleValue();
                }
                if (dataSnapshot.hasChild("geometry/coordinates/1")) {
                    this.mLat = ((Number) dataSnapshot.child("geometry/coordinates/1").getValue()).doubleValue();
                }

                if (dataSnapshot.hasChild("properties/Title")) {
                    this.Name = (String) dataSnapshot.child("properties/Title").getValue();
                }
                if (dataSnapshot.hasChild("properties/GID")) {
                    this.UID = ((Long) dataSnapshot.child("properties/GID").getValue()).intValue();
                }

                if (dataSnapshot.hasChild("properties/Google Maps URL")) {
                    this.googleURL = (String) dataSnapshot.child("properties/Google Maps URL").getValue();
                }
                if (dataSnapshot.hasChild("properties/Address")) {
                    this.address  = (String) dataSnapshot.child("properties/Address").getValue();
                }

                if (dataSnapshot.hasChild("properties/MemberTier")) {
                    this.memberLevel = ((Long) dataSnapshot.child("properties/MemberTier").getValue()).intValue();
                }

                if (dataSnapshot.hasChild("properties/is_enabled")) {
                    this.is_enabled = ((Long) dataSnapshot.child("properties/is_enabled").getValue()).intValue();
                }


                if (dataSnapshot.hasChild("properties/Number")) {
                    this.number = (String) dataSnapshot.child("properties/Number").getValue();
                }
                if (dataSnapshot.hasChild("properties/Website")) {
                    this.website = (String) dataSnapshot.child("properties/Website").getValue();
                }

                if (dataSnapshot.hasChild("properties/state_gid")) {
                    this.state_gid = ((Long) dataSnapshot.child("properties/state_gid").getValue()).intValue();
                }

                // set default image
                this.image = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.flyshop_45);
                // The icon is matched by a name built from the UID: UID 42 gives
                // icon_42_cropped.png. If iconsFlyShops has no entry with that name, the default
                // drawable set above stays. mContext and iconsFlyShops must already be set by
                // loadSpotsFromCloud before any record is read.
                String fileName = "icon_" + this.UID + "_cropped.png";

                for (flyShopIconObject cur : iconsFlyShops) {
                    if (fileName.equals(cur.fileName)) {
                        this.image = cur.image;
                        break;
                    }
                }
            }

            /**
             * Builds a point feature at the shop's longitude and latitude. icon-type carries the
             * Name because the symbol layer in render picks its image by that property, and
             * getFeatures registered the bitmap under the same Name, so shops sharing a Name share
             * one image id. The bitmap is also stored as a string property made by
             * ImageUtil.convert.
             */
            public Feature getFeature() {
                Feature flyShop = Feature.fromGeometry(Point.fromLngLat(this.mLng, this.mLat));

                flyShop.addStringProperty("icon-type", this.Name);
                flyShop.addNumberProperty("UID", this.UID);

                flyShop.addStringProperty("website", this.website);
                flyShop.addStringProperty("number", this.number);
                flyShop.addNumberProperty("memberLevel", this.memberLevel);

                flyShop.addNumberProperty("state_gid", this.state_gid);
                flyShop.addStringProperty("address", this.address);

                flyShop.addStringProperty("googleURL", this.googleURL);

                flyShop.addNumberProperty("is_enabled", this.is_enabled);

                flyShop.addStringProperty("image", ImageUtil.convert(this.image));
                flyShop.addNumberProperty("lng", this.mLng);
                flyShop.addNumberProperty("lat", this.mLat);

                return flyShop;
            }
        }
        /**
         * getFeatures only registers a listener whose callback runs later and reads the fields
         * assigned below. Resetting completeCheck lets a new round of icon downloads trigger a
         * load again.
         */
        public static void loadSpotsFromCloud(Context mContext, Style style){
            getFeatures(style);
            completeCheck = false;
            FlyShopExtension.mContext = mContext;
            flyShops = new ArrayList<>();
            iconsFlyShops = new ArrayList<>();
        }


        /**
         * Reads every child under features once and turns each into a FlyShopAnnotation. Shops
         * whose state_gid is listed are appended to flyShops, and their bitmap is added to the
         * style under the shop's Name when the style is fully loaded; other shops are only logged.
         * After the loop the layer is redrawn through render. Each call appends to flyShops
         * without clearing it.
         */
        static void getFeatures(final Style style){
            Log.i("FlyShops", "Finished loading fly shop data1. About to load layer");

            FirebaseDatabase.getInstance(DB_URL).getReference().child("features").addListenerForSingleValueEvent(new ValueEventListener() {
                // A cancelled read is simply dropped: nothing is logged, rendered or retried.
                public void onCancelled(DatabaseError databaseError) {
                }
                public void onDataChange(DataSnapshot snapshot) {
                    Log.i("FlyShops - Load", "start meta: " + System.currentTimeMillis());
                    for (DataSnapshot child : snapshot.getChildren()) {
                        FlyShopAnnotation curFlyShop  = new FlyShopAnnotation(child);

                        // The int state_gid is autoboxed and compared by Integer.equals against
                        // the array; a shop missing state_gid has 0 and passes only if 0 is
                        // listed.
                        if (Arrays.asList(locationsGIDs).contains(curFlyShop.state_gid)) {
                            flyShops.add(curFlyShop);

                            // Without a fully loaded style the image is skipped, so the style
                            // holds no image under that shop's Name.
                            if (!style.isFullyLoaded()) {
                                Log.i("MAPBOX", "Style not ready");
                            } else {
                                style.addImage(curFlyShop.Name, curFlyShop.image);
                            }
                        } else {
                            Log.i("MAPBOX", "not loading fly shop" + curFlyShop.Name);
                        }
                    }
                    Log.i("FlyShops - Load", "end storage: " +  (System.currentTimeMillis() - ticker));

                    if (style != null){
                        Log.i("FlyShops", "Finished loading fly shop data2. About to load layer");
                        render(style);
                    } else {
                        Log.i("FlyShops", "ERROR: Finished loading fly shop data3. Mapbox not ready.");
                    }
                }
            });
        }

        /**
         * Replaces the fly shop source and symbol layer with the currently loaded fly shops.
         */
        public static void render(final Style style){
            Log.i("FlyShops", "AnnotationManager - render()");

            // On a style that isn't fully loaded nothing is drawn, and flyShops is kept for a
            // later call.
            if (style.isFullyLoaded()) {
                ArrayList<Feature> features = new ArrayList<Feature>();

                for (FlyShopAnnotation flyshop : flyShops) {
                    features.add(flyshop.getFeature());
                }

                GeoJsonSource flyshopSource = new GeoJsonSource("flyshop-source", FeatureCollection.fromFeatures(features));
                // The old layer goes before its source, because Mapbox won't remove a source that
                // a layer still uses.
                style.removeLayer("flyshop-layer");
                style.removeSource("flyshop-source");

                style.addSource(flyshopSource);

                // {icon-type} is a token replaced for each feature by its icon-type property, the
                // shop's Name. Icon size grows linearly with zoom between the stops: at zoom 10,
                // halfway from 6 to 14, it is .35 + .5 × .25 = .475. It holds at .35 below zoom 6
                // and at .6 above zoom 14.
                SymbolLayer flyshopLayer = new SymbolLayer("flyshop-layer", "flyshop-source").withProperties(
                        PropertyFactory.iconImage(
                                "{" + "icon-type" + "}"
                        ),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.visibility("visible"),
                        PropertyFactory.iconSize(
                                Expression.interpolate(
                                        Expression.linear(),
                                        Expression.zoom(),
                                        Expression.stop(6, .35f),
                                        Expression.stop(14, .6f)
                                )
                        )
                );

                Log.i("FlyShops", "AnnotationManager - addlayer()");
                style.addLayer(flyshopLayer);
                // Below zoom 5.5 the layer is hidden, so between zoom 5.5 and 6 icons show at the
                // smallest size, .35.
                flyshopLayer.setMinZoom((float) 5.5);
            }
        }
}
