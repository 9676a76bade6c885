/*
 * Restyles the stream map for a selected reach or section, doing nothing unless the map style is
 * fully loaded. It first sets filters on the highlighter, access-bridge, trail-line and
 * background-line layers from either section_gid or reach_id. It then sets line opacity on the
 * trout, PAL and easement layers. A reach_id of "0" gets zoom-driven opacity keyed on StreamClass;
 * any other id gets 0.9 on features whose stream_gid2 matches and 0.2 elsewhere. A final pass
 * repeats the opacity work outside any try block, so whatever it sets is what remains on the map.
 * Layer ids come from static fields copied from GlobalVariables.
 */
package com.lorbelia.troutroutes;

import android.util.Log;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;

import static com.mapbox.mapboxsdk.style.expressions.Expression.all;
import static com.mapbox.mapboxsdk.style.expressions.Expression.eq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.exponential;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.interpolate;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.lt;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.neq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.expressions.Expression.zoom;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOpacity;

// This class adjusts the filters and styling of the stream feature layers
// for the selected reach or section and the base layer being used.


public class StreamFeatures {

    /**
     * check_section chooses section_gid over reach_id for the filters only; the opacity blocks
     * always go by reach_id, and cur_baselayer_options only picks the PAL line colour.
     */
    public static void highlightStreamFeatures (MapboxMap mapboxMap, String reach_id, OverlayOptions cur_overlay_options, BaselayerOptions cur_baselayer_options, long section_gid, boolean check_section) {
        // When the style is missing or still loading, the method returns without touching any
        // layer, so a caller must call it again once the style has loaded to apply the selection.
        if (mapboxMap.getStyle() != null && mapboxMap.getStyle().isFullyLoaded()) {

            // Each PAL table maps StreamClass 0 to 3 to an opacity, and any other StreamClass
            // value falls to the default literal 10.0. Going from C0 to C3, one more class is
            // lifted from 0 to 0.8, so the PAL interpolations below reveal smaller classes as the
            // zoom grows.
            Expression zoomC0TroutPALOpacity = match(get("StreamClass"),literal(10.0f),
                    stop(0,0.8f),stop(1,0.0f),stop(2,0.0f),stop(3,0.0f));

            Expression zoomC1TroutPALOpacity = match(get("StreamClass"),literal(10.0f),
                    stop(0,0.8f),stop(1,0.8f),stop(2,0.0f),stop(3,0.0f));

            Expression zoomC2TroutPALOpacity = match(get("StreamClass"),literal(10.0f),
                    stop(0,0.8f),stop(1,0.8f),stop(2,0.8f),stop(3,0.0f));

            Expression zoomC3TroutPALOpacity = match(get("StreamClass"),literal(10.0f),
                    stop(0,0.8f),stop(1,0.8f),stop(2,0.8f),stop(3,0.8f));


            // Each layer gets its own try, so a layer of the wrong type is logged and the later
            // blocks still run; only ClassCastException is caught.
            try {
                // show only the selected section or reach in the highlighter layer
                LineLayer layer = mapboxMap.getStyle().getLayerAs(trout_section_highlighter_local);
                Log.e("StreamFeatures", "background as circle " + layer);

                // With check_section the filter is built from the numeric section_gid; otherwise
                // it is built from the stream_gid2 name and the string reach_id.
                if (check_section) {
                    layer.setFilter(eq(literal("section_gid"), literal(section_gid)));
                }
                else {
                    layer.setFilter(eq(literal("stream_gid2"), literal(reach_id)));
                }
            }
            catch (ClassCastException exception) {
                Log.e("StreamFeatures", "getLayerAs returned wrong type");
            }

            try {
                // Access points get the same id condition as the highlighter, combined with all()
                // with a less-than test that names access_type against 5.
                CircleLayer layer = mapboxMap.getStyle().getLayerAs(access_bridge_points_local);
                Log.e("StreamFeatures", "background as circle " + layer);

                if (check_section) {
                    layer.setFilter(all(
                            eq(literal("section_gid"), literal(section_gid)),
                            lt(literal("access_type"), literal(5))
                        )
                    );
                }
                else {
                    layer.setFilter(all(
                            eq(literal("stream_gid2"), literal(reach_id)),
                            lt(literal("access_type"), literal(5))
                            )
                    );
                }
            }
            catch (ClassCastException exception) {
                Log.e("StreamFeatures", "getLayerAs returned wrong type");
            }

            try {
                // Trail lines get the id condition combined with an is_trail test against 2.
                LineLayer layer = mapboxMap.getStyle().getLayerAs(access_trail_lines_local);
                Log.e("StreamFeatures", "background as circle " + layer);

                if (check_section) {
                    layer.setFilter(all(eq(literal("section_gid"), literal(section_gid)),eq(literal("is_trail"), literal(2))));
                }
                else {
                    layer.setFilter(all(eq(literal("stream_gid2"), literal(reach_id)),eq(literal("is_trail"), literal(2))));
                }
            }
            catch (ClassCastException exception) {
                Log.e("StreamFeatures", "getLayerAs returned wrong type");
            }

            // Background lines take the opposite id test (neq), plus is_trail 2 and is_unique 1,
            // so this layer and the highlighter split the reach or section between them.
            try {
                // background lines show everything except the selected section or reach
                LineLayer layer = mapboxMap.getStyle().getLayerAs(background_lines_local);
                Log.e("StreamFeatures", "background as circle " + layer);

                if (check_section) {
                    layer.setFilter(
                            all(
                                    neq(literal("section_gid"), literal(section_gid)),
                                    eq(literal("is_trail"), literal(2)),
                                    eq(literal("is_unique"), literal(1))
                            )
                    );
                }
                else {
                    layer.setFilter(
                            all(
                                    neq(literal("stream_gid2"), literal(reach_id)),
                                    eq(literal("is_trail"), literal(2)),
                                    eq(literal("is_unique"), literal(1))
                            )
                    );
                }

            }
            catch (ClassCastException exception) {
                Log.e("StreamFeatures", "getLayerAs returned wrong type");
            }

            try {
                // The trout layer gets one of two opacity schemes, chosen by whether reach_id is
                // the string "0".
                LineLayer layer = mapboxMap.getStyle().getLayerAs(trout_section_local);
                Log.e("StreamFeatures", "trout section: " + reach_id);
                Log.e("StreamFeatures", "trout section: " + layer);

                // "0".equals(reach_id) is false for null, so a null reach_id takes the focused
                // branch here. The general scheme then hides small StreamClass values at low zoom.
                if ("0".equals(reach_id)) {
                    final Expression zoomC3TroutOpacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0.9f));

                    final Expression zoomC2TroutOpacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0.9f));

                    final Expression zoomC1TroutOpacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0f));

                    final Expression zoomC0TroutOpacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0f));

                    final Expression zoomCL0TroutOpacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0f),stop(3,0f));

                    final Expression zoomCL1TroutOpacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0f),stop(3,0f));

                    // exponential(1f) makes the interpolation linear. Between 4.00 and 5.88 both
                    // stops are equal, so classes 0–1 stay at 0.9 and classes 2–3 at 0. At zoom
                    // 5.89, class 2 is halfway from 0 to 0.9, giving 0.45. Class 3 rises the same
                    // way between 7.58 and 7.60 and stays at 0.9 up to 16.
                    layer.setProperties(
                            lineOpacity(
                                interpolate(
                                        exponential(1f), zoom(),
                                        stop(4.00, zoomCL0TroutOpacity),
                                        stop(5.88, zoomCL1TroutOpacity),
                                        stop(5.90, zoomC0TroutOpacity),
                                        stop(7.58, zoomC1TroutOpacity),
                                        stop(7.60, zoomC2TroutOpacity),
                                        stop(16, zoomC3TroutOpacity)
                                )
                            )
                    );
                    Log.e("StreamFeatures", "trout section set general " + layer);
                }
                else {
                    Log.e("StreamFeatures", "setting trout_section to focused" + reach_id);
                    // Focused view: a feature whose stream_gid2 equals reach_id draws at 0.9, and
                    // every other feature draws at 0.2.
                    layer.setProperties(
                            lineOpacity(
                                    match(
                                            get("stream_gid2"),
                                            literal(reach_id),
                                            literal(0.9f),
                                            literal(0.2f)
                                    )
                            )
                    );
                }
            }
            catch (ClassCastException exception) {
                Log.e("StreamFeatures", "getLayerAs returned wrong type");
            }

            try {
                // Both PAL line layers are looked up before any property is set, so a wrong-typed
                // layer2 skips the colour change on the first layer too.
                LineLayer layer = mapboxMap.getStyle().getLayerAs(pal_section_local);
                LineLayer layer2 = mapboxMap.getStyle().getLayerAs(pal_section_local2);

                // Any base layer other than SATELLITE gets the normal grey, and only SATELLITE
                // gets the satellite grey.
                if (cur_baselayer_options != BaselayerOptions.SATELLITE) {
                    layer.setProperties(lineColor(GlobalVariables.color_grey_pal_sections));
                    layer2.setProperties(lineColor(GlobalVariables.color_grey_pal_sections));
                }
                else {
                    layer.setProperties(lineColor(GlobalVariables.color_grey_pal_sections_satellite));
                    layer2.setProperties(lineColor(GlobalVariables.color_grey_pal_sections_satellite));
                }
                Log.e("StreamFeatures", "GOT PAL");

                // PAL general scheme, traced: from zoom 4 to 5.8 the C1 table shows classes 0–1 at
                // 0.8. From 5.9 to 7.5, C2 adds class 2. From 7.6 on, C3 shows all four classes.
                // Both PAL layers get identical stops here.
                if ("0".equals(reach_id)) {
                    mapboxMap.getStyle().getLayer(pal_section_local).setProperties(
                            lineOpacity(
                                interpolate(
                                        exponential(1f), zoom(),
                                        stop(4.00, zoomC1TroutPALOpacity),
                                        stop(5.80, zoomC1TroutPALOpacity),
                                        stop(5.90, zoomC2TroutPALOpacity),
                                        stop(7.50, zoomC2TroutPALOpacity),
                                        stop(7.60, zoomC3TroutPALOpacity),
                                        stop(16, zoomC3TroutPALOpacity)
                                )
                            )
                    );
                    mapboxMap.getStyle().getLayer(pal_section_local2).setProperties(
                            lineOpacity(
                                    interpolate(
                                            exponential(1f), zoom(),
                                            stop(4.00, zoomC1TroutPALOpacity),
                                            stop(5.80, zoomC1TroutPALOpacity),
                                            stop(5.90, zoomC2TroutPALOpacity),
                                            stop(7.50, zoomC2TroutPALOpacity),
                                            stop(7.60, zoomC3TroutPALOpacity),
                                            stop(16, zoomC3TroutPALOpacity)
                                    )
                            )
                    );
                }
                else {
                    // Both PAL layers get the focused opacity; pal_section_local gets it again
                    // further down.
                    layer.setProperties(
                            lineOpacity(
                                    match(
                                            get("stream_gid2"),
                                            literal(reach_id),
                                            literal(0.9f),
                                            literal(0.2f)
                                    )
                            )
                    );
                    // layer2 gets the same 0.9/0.2 match as the first PAL layer.
                    layer2.setProperties(lineOpacity(match(get("stream_gid2"),literal(reach_id),literal(0.9f),literal(0.2f))));
                }
            }
            catch (ClassCastException exception) {
                Log.e("StreamFeatures", "getLayerAs returned wrong type");
            }

            try {
                // The easement layer follows the trout layer's pattern: StreamClass stops for
                // reach "0", otherwise the stream_gid2 match.
                LineLayer layer = mapboxMap.getStyle().getLayerAs(easement_section);

                if ("0".equals(reach_id)) {
                    final Expression zoomC3EasementWidth = match(get("StreamClass"),literal(10.0f),
                            stop(0,5.0f),stop(1,3.0f),stop(2,0.0f),stop(3,0.0f));

                    final Expression zoomC2EasementWidth = match(get("StreamClass"),literal(10.0f),
                            stop(0,6.0f),stop(1,4.0f),stop(2,0.0f),stop(3,0.0f));

                    final Expression zoomC1EasementWidth = match(get("StreamClass"),literal(10.0f),
                            stop(0,8.0f),stop(1,6.0f),stop(2,4.0f),stop(3,0.0f));

                    final Expression zoomC0EasementWidth = match(get("StreamClass"),literal(10.0f),
                            stop(0,4.0f),stop(1,2.0f),stop(2,2.0f),stop(3,0.0f));

                    final Expression zoomCL0EasementWidth = match(get("StreamClass"),literal(10.0f),
                            stop(0,4.0f),stop(1,3.0f),stop(2,2.0f),stop(3,2.0f));

                    final Expression zoomCL1EasementWidth = match(get("StreamClass"),literal(10.0f),
                            stop(0,4.0f),stop(1,3.0f),stop(2,2.0f),stop(3,2.0f));


                    // These opacity tables equal the trout ones. Classes 2–3 are hidden below zoom
                    // 5.88 and class 3 below 7.58, and all four show at 0.9 from 7.60.
                    final Expression zoomC3Opacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0.9f));

                    final Expression zoomC2Opacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0.9f));

                    final Expression zoomC1Opacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0f));

                    final Expression zoomC0Opacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0f));

                    final Expression zoomCL0Opacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0f),stop(3,0f));

                    final Expression zoomCL1Opacity = match(get("StreamClass"),literal(10.0f),
                            stop(0,0.9f),stop(1,0.9f),stop(2,0f),stop(3,0f));

                    layer.setProperties(
                            lineOpacity(
                                    interpolate(
                                            exponential(1f), zoom(),
                                            stop(4.00, zoomCL0Opacity),
                                            stop(5.88, zoomCL1Opacity),
                                            stop(5.90, zoomC0Opacity),
                                            stop(7.58, zoomC1Opacity),
                                            stop(7.60, zoomC2Opacity),
                                            stop(16, zoomC3Opacity)
                                    )
                            )
                    );
                }
                else {
                    // Any reach_id other than "0", null included, dims every easement feature but
                    // the selected reach to 0.2.
                    layer.setProperties(lineOpacity(match(get("stream_gid2"),literal(reach_id),literal(0.9f),literal(0.2f))));
                }
            }
            catch (ClassCastException exception) {
                Log.e("StreamFeatures", "getLayerAs returned wrong type");
            }

            // Focus on the selected reach or reset the trout, PAL and easement layers

            LineLayer pal_layer;

            // These lookups sit outside any try. A layer of the wrong type throws ClassCastException
            // out to the caller instead of being logged.
            pal_layer = mapboxMap.getStyle().getLayerAs(pal_section_local);
            // These three lookups repeat the earlier ones. Anything this final pass sets replaces
            // what the blocks above set on the same layer.
            LineLayer trout_layer = mapboxMap.getStyle().getLayerAs(trout_section_local);
            LineLayer easement_layer = mapboxMap.getStyle().getLayerAs(easement_section);

            // Only the current camera zoom is logged; the opacity expressions read zoom()
            // themselves when the map renders.
            Log.i("Mapbox Custom", "Zoom is " + mapboxMap.getCameraPosition().zoom);

            // Here both null and "0" take the general branch, whereas the blocks above test only
            // for "0". A null reach_id therefore ends with the general scheme on these three
            // layers.
            if (reach_id != null && !reach_id.equals("0")) {
                Log.e("Mapbox Custom", "setting trouts to focused");

                // Trout, PAL and easement get the same 0.9/0.2 match, keeping the three layers
                // visually in step on the selected reach.
                trout_layer.setProperties(
                        lineOpacity(
                                match(get("stream_gid2"),literal(reach_id),literal(0.9f),literal(0.2f))
                        )
                );

                pal_layer.setProperties(
                        lineOpacity(
                                match(get("stream_gid2"),literal(reach_id),literal(0.9f),literal(0.2f))
                        )
                );

                easement_layer.setProperties(
                        lineOpacity(
                                match(get("stream_gid2"),literal(reach_id),literal(0.9f),literal(0.2f))
                        )
                );
            }
            else {
                Log.i("Mapbox Custom", "setting trouts to general");

                // These tables are shared by the trout, PAL and easement interpolations below, so
                // changing one changes all three layers.
                final Expression zoomC3TroutOpacity = match(get("StreamClass"),literal(10.0f),
                        stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0.9f));

                final Expression zoomC2TroutOpacity = match(get("StreamClass"),literal(10.0f),
                        stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0.9f));

                final Expression zoomC1TroutOpacity = match(get("StreamClass"),literal(10.0f),
                        stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0f));

                final Expression zoomC0TroutOpacity = match(get("StreamClass"),literal(10.0f),
                        stop(0,0.9f),stop(1,0.9f),stop(2,0.9f),stop(3,0f));

                final Expression zoomCL0TroutOpacity = match(get("StreamClass"),literal(10.0f),
                        stop(0,0.9f),stop(1,0.9f),stop(2,0f),stop(3,0f));

                final Expression zoomCL1TroutOpacity = match(get("StreamClass"),literal(10.0f),
                        stop(0,0.9f),stop(1,0.9f),stop(2,0f),stop(3,0f));

                // The flat opacity of 1 is replaced by the zoom interpolations set just below.
                trout_layer.setProperties(lineOpacity(1f));
                // As with the trout layer, this flat value lasts only until withProperties below
                // replaces it.
                easement_layer.setProperties(lineOpacity(1f));

                // withProperties sets properties just as setProperties does and returns the layer;
                // the returned value is not used here.
                trout_layer.withProperties(
                        lineOpacity(
                                interpolate(
                                        exponential(1f), zoom(),
                                        stop(4.00, zoomCL0TroutOpacity),
                                        stop(5.88, zoomCL1TroutOpacity),
                                        stop(5.90, zoomC0TroutOpacity),
                                        stop(7.58, zoomC1TroutOpacity),
                                        stop(7.60, zoomC2TroutOpacity),
                                        stop(16, zoomC3TroutOpacity)
                                )
                        )
                );


                // This flat opacity is overwritten by the next call before the frame is drawn.
                pal_layer.setProperties(lineOpacity(1f));

                // Because this runs after the PAL block above, pal_section_local ends with the
                // trout 0.9 tables, while pal_section_local2 keeps the 0.8 PAL tables. Here the
                // second stop sits at 5.80 rather than 5.88, so class 2 fades in over 5.80–5.90.
                pal_layer.setProperties(
                        lineOpacity(
                                interpolate(
                                        exponential(1f), zoom(),
                                        stop(4.00, zoomCL0TroutOpacity),
                                        stop(5.80, zoomCL1TroutOpacity),
                                        stop(5.90, zoomC0TroutOpacity),
                                        stop(7.58, zoomC1TroutOpacity),
                                        stop(7.60, zoomC2TroutOpacity),
                                        stop(16, zoomC3TroutOpacity)
                                )
                        )
                );

                // The easement layer ends with the same stops as the trout layer, so in the
                // general view both show the same classes at each zoom.
                easement_layer.withProperties(
                        lineOpacity(
                                interpolate(
                                        exponential(1f), zoom(),
                                        stop(4.00, zoomCL0TroutOpacity),
                                        stop(5.88, zoomCL1TroutOpacity),
                                        stop(5.90, zoomC0TroutOpacity),
                                        stop(7.58, zoomC1TroutOpacity),
                                        stop(7.60, zoomC2TroutOpacity),
                                        stop(16, zoomC3TroutOpacity)
                                )
                        )
                );
            }
        }
    }

    // layer ids
    static String trout_section_local = GlobalVariables.trout_section_local;
    /**
     * Each id is copied from GlobalVariables when this class is initialised. A later change to the
     * GlobalVariables field is not seen here.
     */
    static String trout_section_highlighter_local = GlobalVariables.trout_section_highlighter_local;
    static String pal_section_local = GlobalVariables.pal_section_local;
    static String pal_section_local2 = GlobalVariables.pal_section_local2;
    static String easement_section = GlobalVariables.easement_section;
    static String pal_polygon_local = GlobalVariables.pal_polygon_local;
    static String pal_outline_local = GlobalVariables.pal_outline_local;
    /**
     * The layer filtered above by the access_type test, alongside the selected id.
     */
    static String access_bridge_points_local = GlobalVariables.access_bridge_points_local;
    static String access_park_local_string = GlobalVariables.access_park_local_string;
    static String access_boat_local_string = GlobalVariables.access_boat_local_string;
    static String access_camp_local_string = GlobalVariables.access_camp_local_string;
    static String access_trail_lines_local = GlobalVariables.access_trail_lines_local;
    /**
     * The layer that shows every line except the selected reach or section, under the is_trail and
     * is_unique conditions.
     */
    static String background_lines_local = GlobalVariables.background_lines_local;
    static String gage_station = GlobalVariables.gage_station;

}
