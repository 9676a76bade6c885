/*
 * Styles, shows, hides and filters the layers of an already loaded Mapbox style for trout streams,
 * PAL sections and polygons, access points, stream gages and county boundaries, addressing each
 * layer by an id taken from GlobalVariables. init_style sets the properties that stay the same
 * across modes once: icons, size ramps, minimum zooms and starting filters. The three toggle
 * methods then switch display modes by rewriting visibility, color, width and opacity, and
 * toggle_stream_guide and toggle_public_access also rebuild the bridge and trail filters from the
 * selected stream or section. setStreamFilters applies a list of on/off switches on top of that,
 * and the show_/hide_ helpers flip one or two layers each. Every call mutates the same shared
 * Style, so whichever call last sets a layer property decides what is drawn.
 */
package com.lorbelia.troutroutes;

import android.util.Log;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import java.util.ArrayList;

import static com.mapbox.mapboxsdk.style.expressions.Expression.all;
import static com.mapbox.mapboxsdk.style.expressions.Expression.any;
import static com.mapbox.mapboxsdk.style.expressions.Expression.eq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.exponential;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.interpolate;
import static com.mapbox.mapboxsdk.style.expressions.Expression.linear;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.lt;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.neq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.rgb;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.expressions.Expression.zoom;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleStrokeColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleStrokeWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

/**
 * Holds only static members and keeps no per-instance state; each method works on the map or style
 * passed in plus the static id fields below.
 */
public class StateStyles {

    //colors

    private static Expression colorLandGeneral =  rgb (60, 179, 113);
    /**
     * colorLandEasement and the four colors after it are read only by toggle_public_access, which
     * maps pal_type 1 and 31 to this easement color. colorLandIndian is also used by
     * toggle_stream_guide. colorLandGeneral, declared just above, is the match default in both
     * modes, so any pal_type without its own stop is drawn in it.
     */
    private static Expression colorLandEasement =  rgb (186, 85, 211);
    private static Expression colorLandStatePark =  rgb (235, 134, 10);
    private static Expression colorLandNationalPark =  rgb (204, 101, 127);
    private static Expression colorLandNationalForest =  rgb (61, 157, 64);
    /**
     * Shared by two pal_type stops in toggle_public_access, 17 and 19, so those two land types
     * share a fill and outline color.
     */
    private static Expression colorLandNationalLands =  rgb (101, 194, 204);
    private static Expression colorLandIndian =  rgb (213, 219, 38);

    //line opacity per StreamClass (0-3); each level shows one more class
    private static Expression zoomC0TroutPALOpacity = match(get ("StreamClass"), literal(10.0f),
            stop(0, 0.8F),
            stop(1, 0.0F),
            stop(2, 0.0F),
            stop(3, 0.0F));
    /**
     * Each of these matches a feature's StreamClass to 0.8 or 0.0; C1 lets classes 0 and 1
     * through. The PAL and easement line opacities in the toggle methods use C1 as the output for
     * zooms 4.0 to 5.8, C2 for 5.9 to 7.5 and C3 for 7.6 and up, interpolating between
     * neighbouring stops.
     */
    private static Expression zoomC1TroutPALOpacity = match(get ("StreamClass"), literal(10.0f),
            stop(0, 0.8F),
            stop(1, 0.8F),
            stop(2, 0.0F),
            stop(3, 0.0F));
    /**
     * C2 adds class 2. Worked example: at zoom 5.85, halfway between the 5.8 stop (C1, class 2 at
     * 0.0) and the 5.9 stop (C2, class 2 at 0.8), a class-2 line gets opacity 0.4.
     */
    private static Expression zoomC2TroutPALOpacity = match(get ("StreamClass"), literal(10.0f),
            stop(0, 0.8F),
            stop(1, 0.8F),
            stop(2, 0.8F),
            stop(3, 0.0F));
    /**
     * C3 gives all four classes 0.8. It is the output from zoom 7.6 to 16, and above the last stop
     * interpolate holds the 16 value, so C3 applies at every higher zoom.
     */
    private static Expression zoomC3TroutPALOpacity = match(get ("StreamClass"), literal(10.0f),
            stop(0, 0.8F),
            stop(1, 0.8F),
            stop(2, 0.8F),
            stop(3, 0.8F));

    //TROUT

    static String trout_section_local = GlobalVariables.trout_section_local;
    /**
     * These ids are copied from GlobalVariables once, when this class is initialized, so later
     * reassignment of a GlobalVariables field is not seen through these fields. Several
     * show_/hide_ helpers read GlobalVariables directly at call time instead.
     */
    static String trout_section_highlighter_local = GlobalVariables.trout_section_highlighter_local;
    static String pal_section_local = GlobalVariables.pal_section_local;
    /**
     * Second PAL line layer. All three toggles hide it, the stream-guide and public-access toggles
     * still give it the same opacity ramp as pal_section_local, init_style gives it the same width
     * and color, and setStreamFilters filters it together with the others.
     */
    static String pal_section_local2 = GlobalVariables.pal_section_local2;
    static String easement_section = GlobalVariables.easement_section;
    static String pal_polygon_local = GlobalVariables.pal_polygon_local;
    static String pal_outline_local = GlobalVariables.pal_outline_local;
    /**
     * Circle layer for the bridge/access points. init_style and toggle_stream_guide give it
     * per-type sizes and colors, while toggle_basic draws types 1 to 4 at one radius in a single
     * color.
     */
    static String access_bridge_points_local = GlobalVariables.access_bridge_points_local;

    /**
     * The trailhead layer is the only access layer init_style treats as optional: it is styled and
     * filtered when present and skipped otherwise.
     */
    static String access_trailhead_local_string = GlobalVariables.access_trailhead_local_string;
    static String access_park_local_string = GlobalVariables.access_park_local_string;
    static String access_boat_local_string = GlobalVariables.access_boat_local_string;
    static String access_camp_local_string = GlobalVariables.access_camp_local_string;
    /**
     * The trail lines and background lines are not null-checked in init_style or in any toggle, so
     * both layers must be in the style before those methods run.
     */
    static String access_trail_lines_local = GlobalVariables.access_trail_lines_local;
    static String background_lines_local = GlobalVariables.background_lines_local;

    /**
     * The gage layer is styled and filtered in init_style, switched by setStreamFilters entry 14
     * and show/hide_stream_gages, shown by toggle_stream_guide and hidden by toggle_basic and
     * toggle_public_access.
     */
    static String gage_local_identifier = GlobalVariables.gage_station;
    static String supported_states_local_identifier = GlobalVariables.supported_state;
    /**
     * The toggle methods reach the county layers through the fixed ids "county-outline" and
     * "county-label"; only setStreamFilters and init_style go through this field and the one
     * below.
     */
    static String county_outline_local_identifier = GlobalVariables.county_outline;
    static String county_label_local_identifier = GlobalVariables.county_label;
    /**
     * setStreamFilters switches the layer named by this id, while show_flyshop and hide_flyshop
     * look up the fixed id "flyshop-layer"; they act on the same layer only if both ids agree.
     */
    static String flyshop_local_identifier = GlobalVariables.flyshop;
    /**
     * Set to true by toggle_public_access and to false by toggle_basic and toggle_stream_guide, so
     * it records which of the three ran last. Being static, it is shared by every caller.
     */
    static Boolean isAccessOn = false;


    /**
     * In init_style the filters of these three layers are built with access_type values 8, 9 and
     * 10; the public access and trout park layers are shown and hidden together by
     * show_access_access and hide_access_access.
     */
    static String access_access_local_string =  GlobalVariables.access_access_local_string;
    static String access_trout_park_local_string =  GlobalVariables.access_trout_park_local_string;
    static String access_dam_local_string =  GlobalVariables.access_dam_local_string;


    /**
     * Applies the filter-screen switches to the loaded style. allSwitches is read by position and
     * needs at least 16 entries (indices 0 to 15), otherwise get throws IndexOutOfBoundsException.
     * An entry counts as on only when it equals 1, and a null entry throws NullPointerException
     * when unboxed for the comparison. When the style is absent or not fully loaded the whole call
     * does nothing, so it has to be made again after loading for the switches to take effect.
     */
    public static void setStreamFilters(MapboxMap mapboxMap, ArrayList<Integer> allSwitches)
    {

        Log.i("filters", "setStreamFilters() | " + allSwitches);

        if(mapboxMap.getStyle()!=null){
            // isFullyLoaded keeps the layer lookups below from running while the style is still
            // being built.
            if (mapboxMap.getStyle().isFullyLoaded()){

                //show flyshop
                Integer filterFlyshop = allSwitches.get(13) == 1 ? 1: 0;

                //show gage
                Integer filterGage = allSwitches.get(14) == 1 ? 1: 0;

                //show county outlines
                Integer filterCounty = allSwitches.get(15) == 1 ? 1: 0;

                //populate the filters, -1 matches no StreamClass
                Integer filter0 = allSwitches.get(0) == 1 ? 0: -1;
                // Entries 0 to 3 stand for stream classes 0 to 3. Each yields its own class number
                // when on and -1 when off; for example switches 1, 0, 1, 0 give filter values 0,
                // -1, 2, -1.
                Integer filter1 = allSwitches.get(1) == 1 ? 1: -1;
                Integer filter2 = allSwitches.get(2) == 1 ? 2: -1;
                Integer filter3 = allSwitches.get(3) == 1 ? 3: -1;

                //change access layer
                Boolean filterAccessBridges = allSwitches.get(7) == 1; //access bridges layer
                // Entries 7 to 12 each drive one show_/hide_ pair. Every one of those pairs checks
                // its layer for null, so a style without that layer is skipped without error.
                if (filterAccessBridges) {
                    show_access_bridges(mapboxMap);
                } else {
                    hide_access_bridges(mapboxMap);
                }

                // Entry 8 controls two layers at once, the public access points and the trout park
                // points, through show_access_access and hide_access_access.
                Boolean filterAccess = allSwitches.get(8) == 1 ? true:false; //access public access layers
                if (filterAccess) {
                    show_access_access(mapboxMap);
                } else {
                    hide_access_access(mapboxMap);
                }

                Boolean filterParking = allSwitches.get(9) == 1 ? true:false; //access parking
                if (filterParking) {
                    show_access_parking(mapboxMap);
                } else {
                    hide_access_parking(mapboxMap);
                }

                Boolean filterBoatRamp = allSwitches.get(10) == 1 ? true:false; //access boat ramps
                if (filterBoatRamp) {
                    show_access_boat(mapboxMap);
                } else {
                    hide_access_boat(mapboxMap);
                }

                Boolean filterCamping = allSwitches.get(11) == 1 ? true:false;//access camping
                if (filterCamping) {
                    show_access_camp(mapboxMap);
                } else {
                    hide_access_camp(mapboxMap);
                }

                Boolean filterDam = allSwitches.get(12) == 1 ? true:false;//access dams
                if (filterDam) {
                    show_access_dam(mapboxMap);
                } else {
                    hide_access_dam(mapboxMap);
                }

                // The filter is an all() of two parts: an any() over the four class comparisons
                // built from filter0 to filter3, and an all() over the popular, easement and
                // tailwater terms. For entries 4 to 6, on produces an eq term with 1 and off a neq
                // term with -1. The same expression object is then set on four line layers.
                Expression classFilter = all(
                        any(
                                eq(literal("StreamClass"), literal(filter0)),
                                eq(literal("StreamClass"), literal(filter1)),
                                eq(literal("StreamClass"), literal(filter2)),
                                eq(literal("StreamClass"), literal(filter3))
                        ),
                        all(
                                (allSwitches.get(4) == 1 ?
                                        eq(literal("is_popular"), literal(1)):
                                        neq(literal("is_popular"), literal(-1))),
                                (allSwitches.get(5) == 1 ?
                                        eq(literal("has_easement"), literal(1)):
                                        neq(literal("has_easement"), literal(-1))),
                                (allSwitches.get(6) == 1 ?
                                        eq(literal("is_tailwater"), literal(1)):
                                        neq(literal("is_tailwater"), literal(-1)))

                        )
                );

                // These lookups are not null-checked: the trout, both PAL, easement and both
                // county layers must all exist, or the setProperties and setFilter calls further
                // down throw NullPointerException. getLayerAs is generic, so a layer of a
                // different type surfaces as ClassCastException at the assignment.
                LineLayer main_line_layer = mapboxMap.getStyle().getLayerAs(trout_section_local);
                LineLayer pal_layer = mapboxMap.getStyle().getLayerAs(pal_section_local);
                LineLayer pal_layer2 = mapboxMap.getStyle().getLayerAs(pal_section_local2);
                LineLayer layer_easements = mapboxMap.getStyle().getLayerAs(easement_section);
                LineLayer county_layer = mapboxMap.getStyle().getLayerAs(county_outline_local_identifier);
                SymbolLayer county_label_layer = mapboxMap.getStyle().getLayerAs(county_label_local_identifier);

                // The gage layer and, below, the flyshop layer are null-checked, so unlike the
                // county layers they may be absent from the style.
                SymbolLayer layer_gage = mapboxMap.getStyle().getLayerAs(gage_local_identifier);
                if (filterGage == 0)
                {
                    if (layer_gage!=null) {

                        layer_gage.setProperties(
                                visibility(Property.NONE));
                    }
                } else {
                    if (layer_gage!=null) {
                        layer_gage.setProperties(
                                visibility(Property.VISIBLE));
                    }
                }

                // The flyshop layer is looked up separately in each branch; only its visibility
                // depends on entry 13.
                if (filterFlyshop == 0)
                {
                    SymbolLayer layer_flyshop = mapboxMap.getStyle().getLayerAs(flyshop_local_identifier);
                    if (layer_flyshop!=null) {

                        layer_flyshop.setProperties(
                                visibility(Property.NONE));
                    }
                } else {
                    SymbolLayer layer_flyshop = mapboxMap.getStyle().getLayerAs(flyshop_local_identifier);
                    if (layer_flyshop!=null) {
                        layer_flyshop.setProperties(
                                visibility(Property.VISIBLE));
                    }
                }

                // Entry 15 switches the county outline and the county labels together; neither has
                // its own switch.
                if (filterCounty == 0)
                {
                    county_layer.setProperties(
                            visibility(Property.NONE));
                    county_label_layer.setProperties(
                            visibility(Property.NONE));
                } else {
                    county_layer.setProperties(
                            visibility(Property.VISIBLE));
                    county_label_layer.setProperties(
                            visibility(Property.VISIBLE));
                }

                // Filters are set last, after every visibility change. Each setFilter replaces the
                // layer's previous filter in full, including the pal_type filter a toggle method
                // may have put on the easement layer.
                main_line_layer.setFilter(classFilter);
                pal_layer.setFilter(classFilter);
                pal_layer2.setFilter(classFilter);
                layer_easements.setFilter(classFilter);


            }

        }


    }

        /**
         * Assumes a style is set and contains the trout layer; a null from getStyle() or getLayer
         * throws NullPointerException.
         */
        public static void show_trout_section_local(MapboxMap mapboxMap)
        {

            mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                    visibility(Property.VISIBLE));
        }

        /**
         * Property.NONE hides the layer without removing it, so its paint properties and filter
         * are kept for the next show.
         */
        public static void hide_trout_section_local(MapboxMap mapboxMap)
        {

            mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                    visibility(Property.NONE));

        }


    /**
     * Checks the style and the id before the lookup and logs which check failed. The explicit cast
     * throws ClassCastException if the id names a layer that is not a SymbolLayer.
     */
    public static void show_stream_gages(Style style)
    {
        Log.i("GAGE", "show_stream_gages");
        if (style != null && gage_local_identifier != null) {
            SymbolLayer layer_gage = (SymbolLayer) style.getLayer(gage_local_identifier);
            if (layer_gage != null) {
                layer_gage.setProperties(
                        visibility(Property.VISIBLE));
                Log.i("GAGE", "setting gage to visible");

            } else {
                Log.i("GAGE", "ERROR LOADING GAGES");
            }
        } else {
            Log.i("GAGE", "ERROR LOADING GAGES, Style or gage_local_identifier is NULL");
        }
    }

    /**
     * style must be non-null here, since it is dereferenced straight away; an absent gage layer is
     * only logged.
     */
    public static void hide_stream_gages(Style style)
    {
        SymbolLayer layer_gage = (SymbolLayer) style.getLayer(gage_local_identifier);
        if (layer_gage!=null) {

            layer_gage.setProperties(
                    visibility(Property.NONE));
            Log.i("GAGE", "setting gage to visible");
        } else{
            Log.i("GAGE", "ERROR LOADING GAGES");
        }
    }

    /**
     * Neither easement helper null-checks the style or the layer, so both must exist. Showing the
     * layer keeps whatever opacity and filter the last toggle gave it.
     */
    public static void show_easement (MapboxMap mapboxMap)
    {
        mapboxMap.getStyle().getLayer(easement_section).setProperties(
                visibility(Property.VISIBLE));
    }
    public static void hide_easement (MapboxMap mapboxMap)
    {


        mapboxMap.getStyle().getLayer(easement_section).setProperties(
                visibility(Property.NONE));
    }


    /**
     * Looks up the fixed id "flyshop-layer" rather than flyshop_local_identifier; an absent layer
     * is skipped.
     */
    public static void show_flyshop (MapboxMap mapboxMap)
    {
        if (mapboxMap.getStyle().getLayer("flyshop-layer")!=null) {
            mapboxMap.getStyle().getLayer("flyshop-layer").setProperties(
                    visibility(Property.VISIBLE));
        }
    }
    public static void hide_flyshop (MapboxMap mapboxMap)
    {

        if (mapboxMap.getStyle().getLayer("flyshop-layer")!=null) {
            mapboxMap.getStyle().getLayer("flyshop-layer").setProperties(
                    visibility(Property.NONE));
        }
    }

    /**
     * Reads the id from GlobalVariables at call time rather than from the copied field, and
     * repeats the lookup after the null check. The camping, dam, parking, bridge and access
     * helpers below follow the same pattern.
     */
    public static void show_access_boat (MapboxMap mapboxMap)
    {
        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_boat_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_boat_local_string).setProperties(
                    visibility(Property.VISIBLE));
        }
    }
    public static void hide_access_boat (MapboxMap mapboxMap)
    {

        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_boat_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_boat_local_string).setProperties(
                    visibility(Property.NONE));
        }
    }
    /**
     * Camping points; init_style builds their filter with access_type 7 and sets their min zoom to
     * 9.5.
     */
    public static void show_access_camp (MapboxMap mapboxMap)
    {
        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_camp_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_camp_local_string).setProperties(
                    visibility(Property.VISIBLE));
        }
    }
    public static void hide_access_camp (MapboxMap mapboxMap)
    {

        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_camp_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_camp_local_string).setProperties(
                    visibility(Property.NONE));
        }
    }
    /**
     * Dam points; their filter in init_style uses access_type 10, and their icon opacity ramp
     * starts at zoom 8.0.
     */
    public static void show_access_dam (MapboxMap mapboxMap)
    {
        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_dam_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_dam_local_string).setProperties(
                    visibility(Property.VISIBLE));
        }
    }
    public static void hide_access_dam (MapboxMap mapboxMap)
    {

        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_dam_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_dam_local_string).setProperties(
                    visibility(Property.NONE));
        }
    }

    /**
     * Parking points, entry 9 in setStreamFilters. toggle_basic hides them and toggle_stream_guide
     * shows them, so a later toggle can undo this call.
     */
    public static void show_access_parking (MapboxMap mapboxMap)
    {
        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_park_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_park_local_string).setProperties(
                    visibility(Property.VISIBLE));
        }
    }
    public static void hide_access_parking (MapboxMap mapboxMap)
    {

        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_park_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_park_local_string).setProperties(
                    visibility(Property.NONE));
        }
    }

    /**
     * Bridge points, entry 7 in setStreamFilters. toggle_basic and toggle_stream_guide set this
     * layer visible themselves, so they override a hide made here when they run afterwards.
     */
    public static void show_access_bridges(MapboxMap mapboxMap) {


        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_bridge_points_local)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_bridge_points_local).setProperties(
                    visibility(Property.VISIBLE));
        }

    }
    public static void hide_access_bridges(MapboxMap mapboxMap) {

        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_bridge_points_local)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_bridge_points_local).setProperties(
                    visibility(Property.NONE));
        }

    }
    /**
     * Shows both the public access layer and the trout park layer. Each is checked for null on its
     * own, so one can be shown while the other is absent.
     */
    public static void show_access_access(MapboxMap mapboxMap) {

        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_access_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_access_local_string).setProperties(
                    visibility(Property.VISIBLE));
        }
        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_trout_park_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_trout_park_local_string).setProperties(
                    visibility(Property.VISIBLE));
        }

    }
    public static void hide_access_access(MapboxMap mapboxMap) {
        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_access_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_access_local_string).setProperties(
                    visibility(Property.NONE));
        }
        if (mapboxMap.getStyle().getLayer(GlobalVariables.access_trout_park_local_string)!=null) {
            mapboxMap.getStyle().getLayer(GlobalVariables.access_trout_park_local_string).setProperties(
                    visibility(Property.NONE));
        }

    }




    /**
     * Sets the properties that stay fixed across display modes: icons, icon size ramps, min zooms,
     * access filters, bridge and gage styling and PAL line widths. All required layers are looked
     * up and null-checked before any property is set, so when one is absent the method returns
     * with the style unchanged. The trailhead layer is optional. getStyle() itself, the trail and
     * background line layers, and the supported-states layer are not checked and must exist.
     */
    public static void init_style(MapboxMap mapboxMap)
    {// must be run after the style has loaded

        //TROUT LINES, LANDS, ETC

        LineLayer main_line_layer;
        LineLayer pal_layer;
        LineLayer pal_layer2;
        LineLayer layer_easements;
        FillLayer fill_layer;
        LineLayer fill_outline_layer;
        LineLayer layer_county_outline;
        SymbolLayer layer_county_label;

        //ID and set each layers position

            main_line_layer = (LineLayer) mapboxMap.getStyle().getLayerAs(trout_section_local);
            pal_layer = (LineLayer) mapboxMap.getStyle().getLayerAs(pal_section_local);
            pal_layer2 = (LineLayer) mapboxMap.getStyle().getLayerAs(pal_section_local2);
            layer_easements = (LineLayer) mapboxMap.getStyle().getLayerAs(easement_section);
        layer_county_outline = (LineLayer) mapboxMap.getStyle().getLayerAs(county_outline_local_identifier);
        layer_county_label = (SymbolLayer) mapboxMap.getStyle().getLayerAs(county_label_local_identifier);

            fill_layer = (FillLayer) mapboxMap.getStyle().getLayerAs(pal_polygon_local);
            fill_outline_layer = (LineLayer) mapboxMap.getStyle().getLayerAs(pal_outline_local);

            SymbolLayer layer_gage = (SymbolLayer) mapboxMap.getStyle().getLayerAs(gage_local_identifier);

            SymbolLayer layer_parking = (SymbolLayer) mapboxMap.getStyle().getLayerAs(access_park_local_string);
            SymbolLayer layer_camping = (SymbolLayer) mapboxMap.getStyle().getLayerAs(access_camp_local_string);
            SymbolLayer layer_boating = (SymbolLayer) mapboxMap.getStyle().getLayerAs(access_boat_local_string);
            CircleLayer layer_bridges = (CircleLayer) mapboxMap.getStyle().getLayerAs(access_bridge_points_local);
            LineLayer layer_trails = (LineLayer) mapboxMap.getStyle().getLayerAs(access_trail_lines_local);
            LineLayer layer_background_lines = (LineLayer) mapboxMap.getStyle().getLayerAs(background_lines_local);

            SymbolLayer layer_access_access = (SymbolLayer) mapboxMap.getStyle().getLayerAs(access_access_local_string);
            SymbolLayer layer_trout_park = (SymbolLayer) mapboxMap.getStyle().getLayerAs(access_trout_park_local_string);
            SymbolLayer layer_dam = (SymbolLayer) mapboxMap.getStyle().getLayerAs(access_dam_local_string);
            SymbolLayer layer_trailhead = (SymbolLayer) mapboxMap.getStyle().getLayerAs(access_trailhead_local_string);

            // Each early return aborts the whole setup. Because no property has been set yet, the
            // style is left exactly as it loaded.
            if (main_line_layer==null) {
                return;
            }

            if (pal_layer==null) {
                return;
            }
            if (pal_layer2==null) {
                return;
            }
            if (fill_layer==null) {
                return;
            }

            if (fill_outline_layer==null) {
                return;
            }

        if (layer_county_outline==null) {
            return;
        }
        if (layer_county_label==null) {
            return;
        }
            if (layer_gage == null) {
                return;

            }

            if (layer_parking==null) {
                return;
            }
            if (layer_boating==null) {
                return;
            }
            if (layer_camping==null) {
                return;
            }

            if (layer_bridges==null) {
                return;
            }


            if (layer_access_access==null) {
                return;
            }

            if (layer_trout_park==null) {
                return;
            }
        if (layer_dam==null) {
            return;
        }

        if (layer_easements==null) {
            return;
        }


        // Trailhead icons use the same size ramp as the fishing access icons; the filter and min
        // zoom for this layer are set further down, again only when it exists.
        if (layer_trailhead!=null) {

            layer_trailhead.setProperties(
                    iconImage("trailhead"),
                    iconAllowOverlap(true),
                    iconSize(Expression.interpolate(Expression.linear(), Expression.zoom(),
                            Expression.stop(6, .20F),
                            Expression.stop(10, .25F),
                            Expression.stop(14, .30F)))
            );

        }

        // The public access and trout park points share the fishing_access3 icon and one linear
        // size ramp. Worked example: at zoom 8, between stop 6 (0.20) and stop 10 (0.25), the size
        // is 0.225. Below zoom 6 it stays at 0.20 and above 14 at 0.30.
        layer_access_access.setProperties(
                iconImage("fishing_access3"),
                iconAllowOverlap(true),
                iconSize(Expression.interpolate(Expression.linear(), Expression.zoom(),
                        Expression.stop(6, .20F),
                        Expression.stop(10, .25F),
                        Expression.stop(14, .30F)))
        );



            layer_trout_park.setProperties(
                    iconImage("fishing_access3"),
                    iconAllowOverlap(true),
                    iconSize(Expression.interpolate(Expression.linear(), Expression.zoom(),
                            Expression.stop(6, .20F),
                            Expression.stop(10, .25F),
                            Expression.stop(14, .30F)))
            );




            // Parking, camping and boat icons use a ramp one fifth the size of the one above: 0.04
            // at zoom 6, 0.05 at 10 and 0.06 at 14, so 0.055 at zoom 12.
            layer_parking.setProperties(
                    iconImage("parking"),
                    iconAllowOverlap(true),
                    iconSize(Expression.interpolate(Expression.linear(), Expression.zoom(),
                            Expression.stop(6, .04F),
                            Expression.stop(10, .05F),
                            Expression.stop(14, .06F)))
            );

            layer_camping.setProperties(
                    iconImage("camping"),
                    iconAllowOverlap(true),
                    iconSize(Expression.interpolate(Expression.linear(), Expression.zoom(),
                            Expression.stop(6, .04F),
                            Expression.stop(10, .05F),
                            Expression.stop(14, .06F)))
            );


            layer_boating.setProperties(
                    iconImage("boat"),
                    iconAllowOverlap(true),
                    iconSize(Expression.interpolate(Expression.linear(), Expression.zoom(),
                            Expression.stop(6, .04F),
                            Expression.stop(10, .05F),
                            Expression.stop(14, .06F)))
            );


            // All three size stops are 0.1, so dam icons keep one size at every zoom. Opacity
            // stays 0 from zoom 3 through 8.0 and rises linearly to 1 at 8.5; at zoom 8.25 it is
            // 0.5.
            layer_dam.setProperties(
                    iconImage("dam"),
                    iconAllowOverlap(true),
                    iconSize(Expression.interpolate(Expression.linear(), Expression.zoom(),
                            Expression.stop(6, .1F),
                            Expression.stop(10, .1F),
                            Expression.stop(14, .1F))),
                    iconOpacity(Expression.interpolate(linear(), Expression.zoom(),Expression.stop(3, 0.0F),Expression.stop(8.0, 0.0F),Expression.stop(8.5, 1.0F),Expression.stop(14, 1.0F)))
            );

            // The toggles change the easement layer's opacity, width, visibility and filter but
            // never its color, so this color holds in every mode.
            layer_easements.setProperties(lineColor(rgb(205, 105, 231)));

            // Circle radius, stroke and color are matched on access_type. Type 1 gets radius 4,
            // types 2 to 4 radius 5, type 5 radius 0 and any other value the default 0. Stroke
            // width is 1 for types 1 to 5 and 0 otherwise. Colors are rgb(30,8,255) for 1,
            // rgb(75,255,0) for 2, rgb(128,3,126) for 3 and 4, and rgb(0,0,0) for 5 and the
            // default. toggle_stream_guide reapplies this exact set, and toggle_basic replaces it.
            layer_bridges.setProperties(
                    visibility(Property.VISIBLE),
                    circleRadius(
                            match(get ("access_type"), literal(0.0D) ,
                                    stop(1, 4),
                                    stop(2, 5),
                                    stop(3, 5),
                                    stop(4, 5),
                                    stop(5, 0)
                            )
                    ),
                    circleStrokeWidth(
                            match(get ("access_type"), literal(0.0D) ,
                                    stop(1, 1),
                                    stop(2, 1),
                                    stop(3, 1),
                                    stop(4, 1),
                                    stop(5, 1)
                            )
                    ),
                    circleStrokeColor(rgb(20, 20, 20)),
                    circleColor(
                            match(
                                    get ("access_type") ,
                                    rgb(0, 0, 0),
                                    stop(1, rgb(30, 8, 255)),
                                    stop(2, rgb(75, 255, 0)),
                                    stop(3, rgb(128, 3, 126)),
                                    stop(4, rgb(128, 3, 126)),
                                    stop(5, rgb(0, 0, 0))

                            ))
            );
            // Starting filter for the bridge points. toggle_stream_guide and toggle_public_access
            // replace it with filters built from the selected stream or section.
            layer_bridges.setFilter(eq(literal("stream_gid2"), literal("0")));

            // Gage icon size grows linearly, 0.3 at zoom 6, 0.5 at 10 and 0.7 at 14, so 0.4 at
            // zoom 8. Opacity stays 0 through zoom 8.5 and reaches 1 at 9.0, giving 0.5 at 8.75.
            // With a min zoom of 7.5, the layer is drawn but fully transparent from 7.5 to 8.5.
            layer_gage.setProperties(
                    visibility(Property.VISIBLE),
                    iconSize(interpolate(linear(), zoom(),
                            stop(6, 0.3F),
                            stop(10, 0.5F),
                            stop(14, 0.7F))),
                    iconOpacity(interpolate(linear(), zoom(),
                            stop(7.5, 0.0F),
                            stop(8.5, 0.0),
                            stop(9.0, 1.0F),
                            stop(14, 1.0F)))
            );

            // Below its min zoom a layer is not drawn at all, whatever its visibility. These min
            // zooms and the access min zooms below are set only here; no toggle changes them.
            layer_gage.setMinZoom(7.5F);
            layer_bridges.setMinZoom(10.0F);
            layer_county_label.setMinZoom(6.0F);
            layer_county_outline.setMinZoom(6.0F);
            fill_outline_layer.setMinZoom(9.0F);
            fill_layer.setMinZoom(5.0F);
            layer_trails.setMinZoom(8.0F);
            layer_background_lines.setMinZoom(8.0F);

            // One neq term per listed gid, 23 in all, combined with all(). It is set on the
            // supported-states layer, which is looked up without a null check and cast to
            // FillLayer, so that layer must exist and be a fill layer.
            Expression filter_supported_states = all(
                    neq(literal("gid"), literal(27)),
                    neq(literal("gid"), literal(17)),
                    neq(literal("gid"), literal(5)),
                    neq(literal("gid"), literal(37)),
                    neq(literal("gid"), literal(23)),
                    neq(literal("gid"), literal(7)),
                    neq(literal("gid"), literal(2)),
                    neq(literal("gid"), literal(47)),
                    neq(literal("gid"), literal(8)),
                    neq(literal("gid"), literal(45)),
                    neq(literal("gid"), literal(14)),
                    neq(literal("gid"), literal(34)),
                    neq(literal("gid"), literal(42)),
                    neq(literal("gid"), literal(31)),
                    neq(literal("gid"), literal(48)),
                    neq(literal("gid"), literal(33)),
                    neq(literal("gid"), literal(19)),
                    neq(literal("gid"), literal(50)),
                    neq(literal("gid"), literal(16)),
                    neq(literal("gid"), literal(35)),
                    neq(literal("gid"), literal(49)),
                    neq(literal("gid"), literal(46)),
                    neq(literal("gid"), literal(6))
            );

            // One eq term per two-letter code, 23 in all, combined with any(). It is set on the
            // gage layer, and no other method here filters that layer, so this filter stays in
            // every mode.
            Expression filter_supported_states_wms = any(
                    eq(literal("ST"), literal("mn")),
                    eq(literal("ST"), literal("wi")),
                    eq(literal("ST"), literal("ia")),
                    eq(literal("ST"), literal("ne")),
                    eq(literal("ST"), literal("co")),
                    eq(literal("ST"), literal("sd")),
                    eq(literal("ST"), literal("nd")),
                    eq(literal("ST"), literal("mt")),
                    eq(literal("ST"), literal("wy")),
                    eq(literal("ST"), literal("il")),
                    eq(literal("ST"), literal("mi")),
                    eq(literal("ST"), literal("ks")),
                    eq(literal("ST"), literal("pa")),
                    eq(literal("ST"), literal("oh")),
                    eq(literal("ST"), literal("ky")),
                    eq(literal("ST"), literal("wv")),
                    eq(literal("ST"), literal("va")),
                    eq(literal("ST"), literal("in")),
                    eq(literal("ST"), literal("tn")),
                    eq(literal("ST"), literal("ga")),
                    eq(literal("ST"), literal("nc")),
                    eq(literal("ST"), literal("sc")),
                    eq(literal("ST"), literal("mo"))
            );

            ((FillLayer) mapboxMap.getStyle().getLayerAs(supported_states_local_identifier)).setFilter(filter_supported_states);
            layer_gage.setFilter(filter_supported_states_wms);

                // Both PAL line layers get the same width ramp and the same grey. The width is 6
                // at zoom 6, 7 at 10, 8 at 11 and 9 at 16, so 8.5 at zoom 13.5. The toggles change
                // only their visibility and opacity, so these values hold in every mode.
                mapboxMap.getStyle().getLayer(pal_section_local).setProperties(
                        lineWidth(
                                interpolate(
                                        linear(), zoom(),
                                        stop(6, 6.0f),
                                        stop(10, 7.0f),
                                        stop(11, 8.0f),
                                        stop(16, 9.0f)
                                )
                        ),
                        lineColor(GlobalVariables.color_grey_pal_sections)

                );

                // Same width ramp and color as the first PAL layer; a change to one should be made
                // to both if they are to stay identical.
                mapboxMap.getStyle().getLayer(pal_section_local2).setProperties(
                        lineWidth(
                                interpolate(
                                        linear(), zoom(),
                                        stop(6, 6.0f),
                                        stop(10, 7.0f),
                                        stop(11, 8.0f),
                                        stop(16, 9.0f)
                                )
                        ),
                        lineColor(GlobalVariables.color_grey_pal_sections)

                );

            // Access point min zooms, from lowest to highest: public access and trout parks 7.5,
            // boat ramps and dams 8.5, trailheads 9, camping 9.5, parking 10.
            layer_parking.setMinZoom(10.0F);
            layer_camping.setMinZoom(9.5F);
            layer_boating.setMinZoom(8.5F);
            layer_dam.setMinZoom(8.5F);
            layer_trout_park.setMinZoom(7.5F);
            layer_access_access.setMinZoom(7.5F);
            if (layer_trailhead!=null) {
                layer_trailhead.setMinZoom(9.0F);
            }

            // Each access layer's filter is built from the name access_type and one value: 5 for
            // parking, 6 boat, 7 camping, 8 public access, 9 trout park, 10 dam and 11 trailhead.
            // The toggles build the bridge filter with a less-than-5 access_type term. Wrapping a
            // single eq in all() gives the same result as the eq alone.
            layer_parking.setFilter(all(eq(literal("access_type"), literal(5))));
            layer_camping.setFilter(all(eq(literal("access_type"), literal(7))));
            layer_boating.setFilter(all(eq(literal("access_type"), literal(6))));
            layer_access_access.setFilter(all(eq(literal("access_type"), literal(8))));
            layer_trout_park.setFilter(all(eq(literal("access_type"), literal(9))));
            layer_dam.setFilter(all(eq(literal("access_type"), literal(10))));
            if (layer_trailhead!=null) {
                layer_trailhead.setFilter(all(eq(literal("access_type"), literal(11))));
            }

        }

    /**
     * Basic mode draws streams in the single color rgb(22,89,170) with a zoom width ramp and shows
     * the white under-glow, bridge points and county layers. It hides PAL sections, PAL polygons
     * and outlines, gages, easements, trail and background lines, and the parking, boat, camping
     * and public access points; dam and trout park points keep their visibility. It styles the
     * same whatever themeValue, stream_gid2_value, section_gid_value and is_stream hold, leaves
     * every filter unchanged, and makes no null checks, so a style and every named layer must
     * exist.
     */
    public static void toggle_basic(BaselayerOptions themeValue, MapboxMap mapboxMap, String stream_gid2_value, Long section_gid_value, boolean is_stream)
    {
            // Marks that the public-access mode is not active.
            isAccessOn =false;

            //# SECTION A ## STREAMS ##

            Layer trout_layer =  mapboxMap.getStyle().getLayer(trout_section_local);
            trout_layer.setProperties(
                    visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                    lineColor(rgb(22, 89, 170))

            );



            // Width ramp for basic mode: 1 at zoom 6, 3 at 10 and 4 at 14, so zoom 8 gives 2.0.
            // Below 6 it stays 1 and above 14 it stays 4.
            mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                    lineWidth(
                            interpolate(
                                    linear(), zoom(),
                                    stop(6, 1.0f),
                                    stop(10, 3.0f),
                                    stop(14, 4.0f)
                            )
                    )
            );

            mapboxMap.getStyle().getLayer(pal_outline_local).setProperties(
                    visibility(Property.NONE)
            );

            //# SECTION D ## UNDERGLOW ##

            mapboxMap.getStyle().getLayer(trout_section_highlighter_local).setProperties(
                    visibility(Property.VISIBLE));

           mapboxMap.getStyle().getLayer(pal_section_local).setProperties(
                    visibility(Property.NONE));

            mapboxMap.getStyle().getLayer(pal_polygon_local).setProperties(
                    visibility(Property.NONE));

            mapboxMap.getStyle().getLayer(pal_outline_local).setProperties(
                    visibility(Property.NONE)
            );


            mapboxMap.getStyle().getLayer(access_bridge_points_local).setProperties(
                    visibility(Property.VISIBLE));

            //Hide all of these

            mapboxMap.getStyle().getLayer(access_park_local_string).setProperties(
                    visibility(Property.NONE));

            mapboxMap.getStyle().getLayer(access_boat_local_string).setProperties(
                    visibility(Property.NONE));

            mapboxMap.getStyle().getLayer(access_camp_local_string).setProperties(
                    visibility(Property.NONE));

            mapboxMap.getStyle().getLayer(access_trail_lines_local).setProperties(
                    visibility(Property.NONE));

            mapboxMap.getStyle().getLayer(background_lines_local).setProperties(
                    visibility(Property.NONE));

            mapboxMap.getStyle().getLayer(gage_local_identifier).setProperties(
                    visibility(Property.NONE));

            mapboxMap.getStyle().getLayer(pal_section_local2).setProperties(
                    visibility(Property.NONE));


            mapboxMap.getStyle().getLayer(easement_section).setProperties(
                    visibility(Property.NONE));

            // The county layers are looked up by fixed ids rather than through
            // county_label_local_identifier and county_outline_local_identifier, and without a
            // null check, so layers with exactly these ids must exist.
            mapboxMap.getStyle().getLayer("county-label").setProperties(
                    visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer("county-outline").setProperties(
                    visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer(access_access_local_string).setProperties(
                    visibility(Property.NONE));

            // Basic styling of the bridge points: types 1 to 4 all at radius 4 and all five types
            // in rgb(30,8,255), with type 5 at radius 0. toggle_stream_guide restores the per-type
            // style from init_style, but toggle_public_access does not restyle this layer, so
            // after toggle_basic this look remains in public-access mode.
            mapboxMap.getStyle().getLayer(access_bridge_points_local).setProperties(
                    visibility(Property.VISIBLE),
                    circleRadius(
                            match(get ("access_type"), literal(0.0D) ,
                                    stop(1, 4),
                                    stop(2, 4),
                                    stop(3, 4),
                                    stop(4, 4),
                                    stop(5, 0)
                            )
                    ),
                    circleStrokeWidth(
                            match(get ("access_type"), literal(0.0D) ,
                                    stop(1, 1),
                                    stop(2, 1),
                                    stop(3, 1),
                                    stop(4, 1),
                                    stop(5, 1)
                            )
                    ),
                    circleStrokeColor(rgb(20, 20, 20)),
                    circleColor(
                            match(
                                    get ("access_type") ,
                                    rgb(0, 0, 0),
                                    stop(1, rgb(30, 8, 255)),
                                    stop(2, rgb(30, 8, 255)),
                                    stop(3, rgb(30, 8, 255)),
                                    stop(4, rgb(30, 8, 255)),
                                    stop(5, rgb(30, 8, 255))
                            ))
            );

            // White under-glow 20 px wide, at opacity 0.2 up to zoom 9 and falling linearly to 0.1
            // at 15, so 0.15 at zoom 12. All three toggles set these same properties.
            mapboxMap.getStyle().getLayer(trout_section_highlighter_local).setProperties(
                    lineOpacity (
                            interpolate(linear(), Expression.zoom(),Expression.stop(6, 0.2F),Expression.stop(8, 0.2F),Expression.stop(9, 0.2F),Expression.stop(15, 0.1F))
                    ),
                    lineColor(rgb(255, 255, 255)),
                    lineWidth(20.0f)
            );
    }



    /**
     * Stream-guide mode colors and sizes streams by StreamClass, with classes 2 and 3 appearing
     * only as zoom rises. It shows PAL sections, PAL polygons and outlines, gages, parking points,
     * bridge points and trail and background lines, and hides easements and the second PAL layer.
     * It is the only toggle that returns early when there is no style, and it null-checks the
     * county layers; every other layer must exist. At the end it builds the bridge and trail
     * filters from the selected section or stream and restores the per-type bridge styling of
     * init_style.
     */
    public static void toggle_stream_guide(BaselayerOptions themeValue, MapboxMap mapboxMap, String stream_gid2_value, Long section_gid_value, boolean is_stream){

        // Marks that the public-access mode is not active.
        isAccessOn = false;

        if (mapboxMap.getStyle()==null) {
            return;
        }
        if (mapboxMap.getStyle().getLayer("county-label")!=null) {
            mapboxMap.getStyle().getLayer("county-label").setProperties(
                    visibility(Property.VISIBLE)
            );
        }

        if (mapboxMap.getStyle().getLayer("county-outline")!=null) {
            mapboxMap.getStyle().getLayer("county-outline").setProperties(
                    visibility(Property.VISIBLE)
            );
        }

            // Only the first PAL layer is shown here; the second gets its opacity further down but
            // stays hidden.
            mapboxMap.getStyle().getLayer(pal_section_local).setProperties(
                    visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer(pal_section_local2).setProperties(
                    visibility(Property.NONE));

        //# SECTION A ## STREAMS ##

            mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                    visibility(Property.VISIBLE));

            // Line color by StreamClass 0 to 3; any other value falls to the default rgb(0,0,0).
            mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                    lineColor (
                            match(get ("StreamClass"),
                                        rgb(0, 0, 0),

                                    stop(0, rgb(232, 185, 35)),
                                    stop(1, rgb(51, 204, 51)),
                                    stop(2, rgb(34, 198, 252)),
                                    stop(3, rgb(22, 89, 170))

                            ))

            );

            // exponential(1.0f) gives equal steps and so acts like linear interpolation. Each stop
            // holds a per-class match, so width depends on both zoom and StreamClass. The narrow
            // 5.8 to 5.9 and 7.5 to 7.6 gaps make near-step changes: class 2 goes from 0 to 4 and
            // class 3 from 0 to 2. Worked example: class 0 at zoom 6.7 lies halfway between 5.9
            // (8) and 7.5 (4), so its width is 6.
            mapboxMap.getStyle().getLayer(trout_section_local).setProperties(

                    lineWidth(

                            interpolate(
                                    exponential(1.0f), zoom(),
                                    stop(4.0, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 5.0f),
                                            stop(1, 3.0f),
                                            stop(2,0.0f),
                                            stop(3, 0.0f))),
                                    stop(5.8, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 6.0f),
                                            stop(1, 4.0f),
                                            stop(2, 0.0f),
                                            stop(3, 0.0f))),
                                    stop(5.9, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 8.0f),
                                            stop(1, 6.0f),
                                            stop(2, 4.0f),
                                            stop(3, 0.0f))),
                                    stop(7.5, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 4.0f),
                                            stop(1, 2.0f),
                                            stop(2, 2.0f),
                                            stop(3, 0.0f))),
                                    stop(7.6, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 4.0f),
                                            stop(1, 3.0f),
                                            stop(2, 2.0f),
                                            stop(3, 2.0f))),
                                    stop(16, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 4.0f),
                                            stop(1, 3.0f),
                                            stop(2, 2.0f),
                                            stop(3, 2.0f)))
                            )));


            // Opacity is 0.9 at every zoom for classes 0 and 1. Class 2 fades in between zoom 5.8
            // and 5.9, and class 3 between 7.5 and 7.6; for example class 3 at zoom 7.55 gets
            // 0.45. The expression is reused for the easement layer below, and
            // toggle_public_access builds an identical one inline.
            Expression troutOpacity = interpolate(
                    exponential(1.0f), zoom(),
                    stop(4.0, match(get ("StreamClass"), literal(10.0f),
                            stop(0, 0.9f),
                            stop(1, 0.9f),
                            stop(2,0.0f),
                            stop(3, 0.0f))),
                    stop(5.8, match(get ("StreamClass"), literal(10.0f),
                            stop(0, 0.9f),
                            stop(1, 0.9f),
                            stop(2, 0.0f),
                            stop(3, 0.0f))),
                    stop(5.9, match(get ("StreamClass"), literal(10.0f),
                            stop(0, 0.9f),
                            stop(1, 0.9f),
                            stop(2, 0.9f),
                            stop(3, 0.0f))),
                    stop(7.5, match(get ("StreamClass"), literal(10.0f),
                            stop(0, 0.9f),
                            stop(1, 0.9f),
                            stop(2, 0.9f),
                            stop(3, 0.0f))),
                    stop(7.6, match(get ("StreamClass"), literal(10.0f),
                            stop(0, 0.9f),
                            stop(1, 0.9f),
                            stop(2, 0.9f),
                            stop(3, 0.9f))),
                    stop(16, match(get ("StreamClass"), literal(10.0f),
                            stop(0, 0.9f),
                            stop(1, 0.9f),
                            stop(2, 0.9f),
                            stop(3, 0.9f)))
            );

            mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                    lineOpacity(troutOpacity));


            // Interpolates between the static per-class matches. Up to zoom 5.8 classes 0 and 1
            // show at 0.8, class 2 fades in by 5.9 and class 3 by 7.6, at the same zooms as the
            // trout lines.
            mapboxMap.getStyle().getLayer(pal_section_local).setProperties(
                        lineOpacity (

                                interpolate(
                                        exponential(1.0f), zoom(),
                                    stop(4.0, zoomC1TroutPALOpacity),
                                    stop(5.8, zoomC1TroutPALOpacity),
                                    stop(5.9, zoomC2TroutPALOpacity),
                                    stop(7.5, zoomC2TroutPALOpacity),
                                    stop(7.6, zoomC3TroutPALOpacity),
                                    stop(16, zoomC3TroutPALOpacity)
                        ))
            );

            // The same ramp for the second PAL layer, which this mode keeps hidden; the value
            // applies once something shows the layer.
            mapboxMap.getStyle().getLayer(pal_section_local2).setProperties(
                lineOpacity (

                        interpolate(
                                exponential(1.0f), zoom(),
                                stop(4.0, zoomC1TroutPALOpacity),
                                stop(5.8, zoomC1TroutPALOpacity),
                                stop(5.9, zoomC2TroutPALOpacity),
                                stop(7.5, zoomC2TroutPALOpacity),
                                stop(7.6, zoomC3TroutPALOpacity),
                                stop(16, zoomC3TroutPALOpacity)
                        ))
            );

            // The easement layer gets troutOpacity here and is hidden just below; the opacity
            // applies if show_easement later makes it visible.
            mapboxMap.getStyle().getLayer(easement_section).setProperties(
                lineOpacity (troutOpacity)
            );

            mapboxMap.getStyle().getLayer(trout_section_highlighter_local).setProperties(
                    visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer(easement_section).setProperties(
                    visibility(Property.NONE));

            mapboxMap.getStyle().getLayer(pal_polygon_local).setProperties(
                    visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer(gage_local_identifier).setProperties(
                    visibility(Property.VISIBLE));


            // In this mode the fill uses only two colors: pal_type 15 gets colorLandIndian and
            // every other type colorLandGeneral, both at opacity 0.3. toggle_public_access uses
            // the full palette instead.
            FillLayer fill = mapboxMap.getStyle().getLayerAs(pal_polygon_local);

            if (fill!=null){
                fill.setProperties(visibility(Property.VISIBLE),
                        fillColor(
                                match(get("pal_type"),
                                        colorLandGeneral,
                                        stop((15), colorLandIndian)
                                )
                        ), fillOpacity (0.3F) );
            }

            LineLayer outline_layer = mapboxMap.getStyle().getLayerAs(pal_outline_local);
            if (outline_layer!=null){

                // The outline color uses the same two-color rule. The width comes from pal_type: 0
                // gives 0.6, 1 gives 0.9, 15 gives 0.3, 16 gives 1.0, 17 gives 0.5, 18 gives 1.4,
                // 19 gives 0.5, 20 gives 1.0, 30 gives 0.7, 31 gives 0.3 and any other value 0.
                // toggle_public_access repeats this table.
                outline_layer.setProperties(
                        lineColor(match(get("pal_type"), colorLandGeneral, stop((15), colorLandIndian) )),
                        lineWidth(match(get ("pal_type"),literal(0.0D),stop(0, 0.6f),stop(1, 0.9f),stop(15, 0.30f), stop(16, 1.0f), stop(17, 0.5f), stop(18, 1.4f), stop(19, 0.5f), stop(20, 1.0f), stop(30, 0.7f), stop(31, 0.3f) ))
                );

            }

            mapboxMap.getStyle().getLayer(pal_outline_local).setProperties(
                    visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer(access_bridge_points_local).setProperties(
                    visibility(Property.VISIBLE));

            // Of the access point layers only parking is shown here; boat, camping, public access,
            // trout park and dam points keep their current visibility.
            mapboxMap.getStyle().getLayer(access_park_local_string).setProperties(
                    visibility(Property.VISIBLE));

            //# Showing trails and trail buffers
            if (themeValue == BaselayerOptions.SATELLITE){


                // Trail and background lines are both shown with the trail_dash pattern; only
                // their color depends on the theme, with one purple for satellite and another for
                // all other themes.
                mapboxMap.getStyle().getLayer(access_trail_lines_local).setProperties(
                        visibility(Property.VISIBLE),
                        lineColor(GlobalVariables.color_purple_trail_satellite),
                        lineDasharray(GlobalVariables.trail_dash)
                );

                mapboxMap.getStyle().getLayer(background_lines_local).setProperties(
                        visibility(Property.VISIBLE),
                        lineColor(GlobalVariables.color_purple_trail_satellite),
                        lineDasharray(GlobalVariables.trail_dash)
                );


            } else {

                mapboxMap.getStyle().getLayer(access_trail_lines_local).setProperties(
                        visibility(Property.VISIBLE),
                        lineColor(GlobalVariables.color_purple_trail_roads),
                        lineDasharray(GlobalVariables.trail_dash));

                mapboxMap.getStyle().getLayer(background_lines_local).setProperties(
                        visibility(Property.VISIBLE),
                        lineColor(GlobalVariables.color_purple_trail_roads),
                        lineDasharray(GlobalVariables.trail_dash));
            }

            mapboxMap.getStyle().getLayer(trout_section_highlighter_local).setProperties(
            lineOpacity (
                    interpolate(linear(), Expression.zoom(),Expression.stop(6, 0.2F),Expression.stop(8, 0.2F),Expression.stop(9, 0.2F),Expression.stop(15, 0.1F))
            ),
                    lineColor(rgb(255, 255, 255)),lineWidth(20.0f)

            );


            // With is_stream set, the bridge and trail filters are built from section_gid_value;
            // otherwise they are built from stream_gid2_value and the easement layer also gets a
            // pal_type 1 filter. In both branches the bridge filter adds an access_type term below
            // 5 and the trail filter an is_trail term equal to 2. In the is_stream branch the
            // easement filter is left as it was.
            if (is_stream)
            {

                ((CircleLayer) mapboxMap.getStyle().getLayerAs(access_bridge_points_local)).
                        setFilter(
                                all(
                                        eq(literal("section_gid"), literal(section_gid_value)),
                                        lt(literal("access_type"), literal(5))
                                ));

                ((LineLayer) mapboxMap.getStyle().getLayerAs(access_trail_lines_local)).
                        setFilter(
                                all(
                                eq(literal("section_gid"), literal(section_gid_value)),
                                eq(literal("is_trail"), literal(2))
                                )
                                );

            }else{

                ((LineLayer) mapboxMap.getStyle().getLayerAs(easement_section)).
                        setFilter(eq(literal("pal_type"),literal(1)));

                ((CircleLayer) mapboxMap.getStyle().getLayerAs(access_bridge_points_local)).
                        setFilter(all(
                                eq(literal("stream_gid2"),literal(stream_gid2_value)),
                                lt(literal("access_type"),literal(5))));

                ((LineLayer)mapboxMap.getStyle().getLayerAs(access_trail_lines_local)).
                        setFilter(all(
                                eq(literal("stream_gid2"),literal(stream_gid2_value)),
                                eq(literal("is_trail"),literal(2))));

            }

// Restores the per-type bridge circle style of init_style, replacing the single-color version that
// toggle_basic may have set.
mapboxMap.getStyle().getLayer(access_bridge_points_local).setProperties(
                        visibility(Property.VISIBLE),
                        circleRadius(
                                match(get ("access_type"), literal(0.0D) ,
                                        stop(1, 4),
                                        stop(2, 5),
                                        stop(3, 5),
                                        stop(4, 5),
                                        stop(5, 0)
                                )
                        ),
                        circleStrokeWidth(
                                match(get ("access_type"), literal(0.0D) ,
                                        stop(1, 1),
                                        stop(2, 1),
                                        stop(3, 1),
                                        stop(4, 1),
                                        stop(5, 1)
                                )
                        ),
                        circleStrokeColor(rgb(20, 20, 20)),
                        circleColor(
                                match(
                                        get ("access_type") ,
                                        rgb(0, 0, 0),
                                        stop(1, rgb(30, 8, 255)),
                                        stop(2, rgb(75, 255, 0)),
                                        stop(3, rgb(128, 3, 126)),
                                        stop(4, rgb(128, 3, 126)),
                                        stop(5, rgb(0, 0, 0))

                                ))
                );

    }

    /**
     * Public-access mode draws streams in one color with a width ramp and shows PAL sections,
     * easements, PAL polygons and outlines colored by pal_type, and the county layers, while it
     * hides gages and the second PAL layer. It colors trail and background lines by GeoSectionType
     * but never sets their visibility, nor that of the bridge and access point layers, nor the
     * bridge circle style; these stay as the previous call left them, so after toggle_basic the
     * trail lines stay hidden. No null checks are made.
     */
    public static void toggle_public_access (BaselayerOptions themeValue, MapboxMap mapboxMap, String stream_gid2_value, Long section_gid_value, boolean is_stream){

        // Marks the public-access mode as active; the other two toggles reset this.
        isAccessOn = true;


        mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                    visibility(Property.VISIBLE));

        mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                lineColor(
                        rgb(22, 89, 170)
                ));

        // Width is 2 up to zoom 9, rises to 4 at 11 and falls to 1 at 16: zoom 10 gives 3 and zoom
        // 13.5 gives 2.5. The easement layer gets the same ramp further down.
        mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                lineWidth(
                        interpolate(
                                linear(), zoom(),
                                stop(6, 2.0f),
                                stop(9, 2.0f),
                                stop(11, 4.0f),
                                stop(16, 1.0f))
                )

        );

        mapboxMap.getStyle().getLayer(pal_section_local).setProperties( visibility(Property.VISIBLE));
        mapboxMap.getStyle().getLayer(pal_section_local2).setProperties( visibility(Property.NONE));
        mapboxMap.getStyle().getLayer(easement_section).setProperties( visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer(trout_section_highlighter_local).setProperties(visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer(pal_section_local).setProperties( visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer(pal_polygon_local).setProperties(
                    visibility(Property.VISIBLE)
            );

            // Fill opacity 0.3 is set through a typed lookup without a null check, so the polygon
            // layer must exist.
            FillLayer fill_layer = mapboxMap.getStyle().getLayerAs(pal_polygon_local);
            fill_layer.setProperties(
                PropertyFactory.fillOpacity(0.3F));

            // Full palette by pal_type: 0 and 30 colorLandGeneral, 1 and 31 colorLandEasement, 15
            // colorLandIndian, 16 colorLandNationalForest, 17 and 19 colorLandNationalLands, 18
            // colorLandNationalPark, 20 colorLandStatePark, and any other value colorLandGeneral.
            // The outline below uses the same color table.
            mapboxMap.getStyle().getLayer(pal_polygon_local).setProperties(
                    visibility(Property.VISIBLE),
                    fillColor(
                            match(get("pal_type"),
                    colorLandGeneral,
                    stop((0), colorLandGeneral),
                    stop((1), colorLandEasement),
                    stop((15), colorLandIndian),
                    stop((16), colorLandNationalForest),
                    stop((17), colorLandNationalLands),
                    stop((18), colorLandNationalPark),
                    stop((19),colorLandNationalLands),
                    stop((20),colorLandStatePark),
                    stop((30), colorLandGeneral),
                    stop((31), colorLandEasement))));

            // Outline color follows the fill palette and the width table matches
            // toggle_stream_guide's, so both modes draw outlines at the same widths.
            mapboxMap.getStyle().getLayer(pal_outline_local).setProperties(
                    visibility(Property.VISIBLE),
                    lineColor(
                            match(
                                    get("pal_type"),
                            colorLandGeneral,
                            stop((0), colorLandGeneral),
                            stop((1), colorLandEasement),
                            stop((15), colorLandIndian),
                            stop((16), colorLandNationalForest),
                            stop((17), colorLandNationalLands),
                            stop((18), colorLandNationalPark),
                            stop((19),colorLandNationalLands),
                            stop((20),colorLandStatePark),
                            stop((30), colorLandGeneral),
                            stop((31), colorLandEasement))),
                    lineWidth(match(get ("pal_type"),literal(0.0D),stop(0, 0.6f),stop(1, 0.9f),stop(15, 0.30f), stop(16, 1.0f), stop(17, 0.5f), stop(18, 1.4f), stop(19, 0.5f), stop(20,1.0f), stop(30, 0.7f), stop(31, 0.3f) ))
            );

            // Gages are hidden in this mode; only toggle_stream_guide, setStreamFilters or
            // show_stream_gages show them again.
            mapboxMap.getStyle().getLayer(gage_local_identifier).setProperties(
                    visibility(Property.NONE)
            );

            // Easement lines share the trout width ramp of this mode: 2 up to zoom 9, 4 at 11 and
            // 1 at 16.
            mapboxMap.getStyle().getLayer(easement_section).setProperties(
                    lineWidth(
                            interpolate(
                                    linear(), zoom(),
                                    stop(6, 2.0f),
                                    stop(9, 2.0f),
                                    stop(11, 4.0f),
                                    stop(16, 1.0f))
                    )
            );

            // Fixed county ids, looked up without a null check, as in toggle_basic.
            mapboxMap.getStyle().getLayer("county-label").setProperties(
                    visibility(Property.VISIBLE));

            mapboxMap.getStyle().getLayer("county-outline").setProperties(
                    visibility(Property.VISIBLE));

            // The same per-class opacity ramp as troutOpacity in toggle_stream_guide, built
            // inline: 0.9 for classes 0 and 1 throughout, class 2 from zoom 5.9 and class 3 from
            // 7.6.
            mapboxMap.getStyle().getLayer(trout_section_local).setProperties(
                    lineOpacity(
                            interpolate(
                                    exponential(1.0f), zoom(),
                                    stop(4.0, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 0.9f),
                                            stop(1, 0.9f),
                                            stop(2, 0.0f),
                                            stop(3, 0.0f))),
                                    stop(5.8, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 0.9f),
                                            stop(1, 0.9f),
                                            stop(2, 0.0f),
                                            stop(3, 0.0f))),
                                    stop(5.9, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 0.9f),
                                            stop(1, 0.9f),
                                            stop(2, 0.9f),
                                            stop(3, 0.0f))),
                                    stop(7.5, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 0.9f),
                                            stop(1, 0.9f),
                                            stop(2, 0.9f),
                                            stop(3, 0.0f))),
                                    stop(7.6, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 0.9f),
                                            stop(1, 0.9f),
                                            stop(2, 0.9f),
                                            stop(3, 0.9f))),
                                    stop(16, match(get ("StreamClass"), literal(10.0f),
                                            stop(0, 0.9f),
                                            stop(1, 0.9f),
                                            stop(2, 0.9f),
                                            stop(3, 0.9f)))
                            )));

            mapboxMap.getStyle().getLayer(pal_section_local).setProperties(
                    lineOpacity(
                            interpolate(
                                    exponential(1.0f), zoom(),
                                    stop(4.0, zoomC1TroutPALOpacity),
                                    stop(5.8, zoomC1TroutPALOpacity),
                                    stop(5.9, zoomC2TroutPALOpacity),
                                    stop(7.5, zoomC2TroutPALOpacity),
                                    stop(7.6, zoomC3TroutPALOpacity),
                                    stop(16, zoomC3TroutPALOpacity)
                            ))
            );

            mapboxMap.getStyle().getLayer(pal_section_local2).setProperties(
                    lineOpacity(
                            interpolate(
                                    exponential(1.0f), zoom(),
                                    stop(4.0, zoomC1TroutPALOpacity),
                                    stop(5.8, zoomC1TroutPALOpacity),
                                    stop(5.9, zoomC2TroutPALOpacity),
                                    stop(7.5, zoomC2TroutPALOpacity),
                                    stop(7.6, zoomC3TroutPALOpacity),
                                    stop(16, zoomC3TroutPALOpacity)
                            ))
            );

            // In this mode the easement lines use the 0.8 per-class PAL ramp, whereas
            // toggle_stream_guide gives them troutOpacity at 0.9.
            mapboxMap.getStyle().getLayer(easement_section).setProperties(
                    lineOpacity(
                            interpolate(
                                    exponential(1.0f), zoom(),
                                    stop(4.0, zoomC1TroutPALOpacity),
                                    stop(5.8, zoomC1TroutPALOpacity),
                                    stop(5.9, zoomC2TroutPALOpacity),
                                    stop(7.5, zoomC2TroutPALOpacity),
                                    stop(7.6, zoomC3TroutPALOpacity),
                                    stop(16, zoomC3TroutPALOpacity)
                            ))
            );

            // GeoSectionType 1, 3 and 5 are drawn in color_orange_trail. Any other value uses the
            // purple for roads, or, on the satellite theme, the satellite purple. Only color and
            // dash are set here.
            if (themeValue != BaselayerOptions.SATELLITE){

                mapboxMap.getStyle().getLayer(access_trail_lines_local).setProperties(
                        lineColor(match(get ("GeoSectionType"),
                                GlobalVariables.color_purple_trail_roads,
                                stop(1, GlobalVariables.color_orange_trail),
                                stop(3, GlobalVariables.color_orange_trail),
                                stop(5, GlobalVariables.color_orange_trail))),
                        lineDasharray(GlobalVariables.trail_dash));

                mapboxMap.getStyle().getLayer(background_lines_local).setProperties(
                        lineColor(match(get ("GeoSectionType"),
                                GlobalVariables.color_purple_trail_roads,
                                stop(1, GlobalVariables.color_orange_trail),
                                stop(3, GlobalVariables.color_orange_trail),
                                stop(5, GlobalVariables.color_orange_trail))),
                        lineDasharray(GlobalVariables.trail_dash));

            } else {

                mapboxMap.getStyle().getLayer(access_trail_lines_local).setProperties(
                        lineColor(match(get ("GeoSectionType"),
                                GlobalVariables.color_purple_trail_satellite,
                                stop(1, GlobalVariables.color_orange_trail),
                                stop(3, GlobalVariables.color_orange_trail),
                                stop(5, GlobalVariables.color_orange_trail))),
                        lineDasharray(GlobalVariables.trail_dash));

                mapboxMap.getStyle().getLayer(background_lines_local).setProperties(
                        lineColor(match(get ("GeoSectionType"),
                                GlobalVariables.color_purple_trail_satellite,
                                stop(1, GlobalVariables.color_orange_trail),
                                stop(3, GlobalVariables.color_orange_trail),
                                stop(5, GlobalVariables.color_orange_trail))),
                        lineDasharray(GlobalVariables.trail_dash));
            }

            // Same under-glow as the other two toggles: white, 20 px, opacity 0.2 to zoom 9
            // falling to 0.1 at 15.
            mapboxMap.getStyle().getLayer(trout_section_highlighter_local).setProperties(
                    lineOpacity (
                            interpolate(linear(), Expression.zoom(),Expression.stop(6, 0.2F),Expression.stop(8, 0.2F),Expression.stop(9, 0.2F),Expression.stop(15, 0.1F))
                    ),
                    lineColor(rgb(255, 255, 255)),lineWidth(20.0f)
            );

            // Follows the same section-or-stream split as toggle_stream_guide. The background
            // lines also get a filter built from is_trail 2, is_unique 0 and a neq term against
            // the same section or stream value that the trail filter tests with eq.
            if (is_stream){

                ((CircleLayer) mapboxMap.getStyle().getLayerAs(access_bridge_points_local)).
                        setFilter(all(
                                eq(literal("section_gid"), literal(section_gid_value)),
                                lt(literal("access_type"), literal(5))));

                ((LineLayer) mapboxMap.getStyle().getLayerAs(access_trail_lines_local)).
                        setFilter(all(
                                eq(literal("section_gid"), literal(section_gid_value)),
                                eq(literal("is_trail"), literal(2))
                        ));

                ((LineLayer) mapboxMap.getStyle().getLayerAs(background_lines_local))
                        .setFilter(
                                all(
                                        eq(literal("is_trail"),literal(2)),
                                        eq(literal("is_unique"),literal(0)),
                                        neq(literal("section_gid"),literal(section_gid_value))
                                ));

            } else{

                ((LineLayer) mapboxMap.getStyle().getLayerAs(easement_section)).
                        setFilter(eq(literal("pal_type"),literal(1) ));


                ((CircleLayer) mapboxMap.getStyle().getLayerAs(access_bridge_points_local)).
                        setFilter(all(eq(literal("stream_gid2"),literal(stream_gid2_value)),lt(literal("access_type"),literal(5))));


                ((LineLayer) mapboxMap.getStyle().getLayerAs(access_trail_lines_local)).
                        setFilter(all(
                                eq(literal("stream_gid2"), literal(stream_gid2_value)),
                                eq(literal("is_trail"), literal(2))
                        ));

                ((LineLayer) mapboxMap.getStyle().getLayerAs(background_lines_local))
                        .setFilter(
                                all(
                                        eq(literal("is_trail"),literal(2)),
                                        eq(literal("is_unique"),literal(0)),
                                        neq(literal("stream_gid2"),literal(stream_gid2_value))
                                ));

            }


        }

}
