/*
 * Builds and runs the panel for drawing a new area on a Mapbox map and saving it with a title,
 * notes, photos and style choices. The host feeds in tapped map points through addPoint and photos
 * through addImage and addPhotos, and it answers the CreateNewAreaListener callbacks for adding
 * points and picking images. The tiles and sliders store the chosen type, width, line style and
 * opacities in fields. refreshMapColor and setGeoJSON then redraw the shape from one shared
 * GeoJSON source through one line layer and one fill layer. Panel states switch by applying cloned
 * ConstraintSets with 200 ms animated transitions. initLineSourceLayer must run before any control
 * that redraws is touched, because refreshMapColor reads the map it stores.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.graphics.Color;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentManager;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.lorbelia.troutroutes.annotations.AreaAnnotationsManager;

import java.util.ArrayList;

/**
 * Holds view references and drawing state for one creation session at a time; Save and Cancel
 * reset the drawn shape so the next session starts empty.
 */
public class CreateNewAreaView {


    private EditText editTitle;
    private EditText editNotes;

    /**
     * Host callbacks; setListener must be called before the photo or Add buttons are tapped, since
     * both dereference this field directly.
     */
    private CreateNewAreaView.CreateNewAreaListener mCreateNewAreaListener;

    /**
     * The line and fill layers both read this one source, so a single setGeoJson call updates the
     * outline and the fill together.
     */
    private static final String SHAPE_SOURCE_ID = "shape-source-id";
    private static final String FILL_LAYER_ID = "fill-layer-polygon-id";
    private static final String LINE_LAYER_ID = "outline-layer-id";
    /**
     * Vertices of the shape in the order addPoint received them; Save appends the first point
     * again to close the ring.
     */
    private ArrayList lineLayerPointList = new ArrayList<>();
    /**
     * Null until initLineSourceLayer runs, so setGeoJSON and clearEntireMap do nothing on the map
     * before then.
     */
    private GeoJsonSource lineSource;

    /**
     * Area type index 0 to 7 from the eight mark tiles; refreshMapColor turns it into a colour and
     * Save sends it as is.
     */
    private int selectedType = 0;
    /**
     * Width index 0 to 2; the drawn line width is index * 2 + 2, so 0, 1 and 2 give widths 2, 4
     * and 6.
     */
    private int selectedWidthType = 0;
    /**
     * Line style index 0 to 2, meaning solid, dashed and dotted in refreshMapColor.
     */
    private int selectedLineType = 0;
    /**
     * Fill opacity as a percent; the default 30 becomes 0.3 on the map and in the saved record.
     */
    private int selectedColorFill = 30;
    /**
     * Outline opacity as a percent; the default 100 becomes 1.0.
     */
    private int selectedOutlineFill = 100;

    private LinearLayout createpolygonview;
    private LinearLayout pinview;
    private LinearLayout menuview;
    private LinearLayout markaskview;

    private LinearLayout mPhotos;

    private LinearLayout markres;
    private LinearLayout markroom;
    private LinearLayout markdam;
    private LinearLayout markgas;
    private LinearLayout marklake;
    private LinearLayout markspot;
    private LinearLayout markpak;
    private LinearLayout markfishing;

    private LinearLayout width1;
    private LinearLayout width2;
    private LinearLayout width3;

    private LinearLayout type1;
    private LinearLayout type2;
    private LinearLayout type3;

    private SeekBar mFill;
    private SeekBar mOutline;

    private TabView mTabView;
    private ConstraintSet mConstraintCreateNewMarker;
    private ConstraintSet mConstraintCreateNewMarkerExtend;
    private ConstraintSet mConstraintSetNormal;
    private ConstraintSet mConstraintAddNewArea;
    private ConstraintLayout mContentMain;
    private Context mContext;
    private ArrayList<String> photos;

    private FragmentManager fragmentManager_;
    private MapboxMap mMapboxMap;

    /**
     * Looks up the panels inside the given layout, clones the four layouts it switches between,
     * then wires every control.
     */
    public CreateNewAreaView(ConstraintLayout content_main, Context context, TabView tabView, FragmentManager fragmentManager) {
        mContentMain = content_main;
        mContext = context;
        fragmentManager_ = fragmentManager;
        mTabView = tabView;
        lineLayerPointList = new ArrayList<>();
        selectedType = 0;
        selectedWidthType = 0;
        selectedLineType = 0;
        selectedColorFill = 30;
        selectedOutlineFill = 100;

        createpolygonview = mContentMain.findViewById(R.id.createnewpolygon);
        // A downward swipe on the creation panel collapses it to the compact layout, and an upward
        // swipe expands it again.
        createpolygonview.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeBottom() {
                showCreateMark();

            }

            @Override
            public void onSwipeTop() {
                showCreateMarkExtend();
            }


        });
        // These views live in the main layout rather than the creation panel, so they are looked
        // up from mContentMain.
        menuview = mContentMain.findViewById(R.id.create);
        pinview = mContentMain.findViewById(R.id.mappin);
        markaskview = mContentMain.findViewById(R.id.my_addnewpolygon);

        mPhotos = createpolygonview.findViewById(R.id.mark_photos);
        mConstraintAddNewArea = new ConstraintSet();
        mConstraintAddNewArea.clone(mContext, R.layout.content_main_newpolygon);
        mConstraintCreateNewMarker = new ConstraintSet();
        mConstraintCreateNewMarker.clone(mContext, R.layout.content_main_createpolygon);
        mConstraintCreateNewMarkerExtend = new ConstraintSet();
        mConstraintCreateNewMarkerExtend.clone(mContext, R.layout.content_main_createpolygon_extend);
        mConstraintSetNormal = new ConstraintSet();
        // Cloning the live layout captures its state at construction as the normal layout that
        // hidePopup returns to, so this object must be built while the screen is in that state.
        mConstraintSetNormal.clone(mContentMain);

        mFill = createpolygonview.findViewById(R.id.fillopa);
        mOutline = createpolygonview.findViewById(R.id.outopa);

        // initComponents has to run first because it assigns the mark tiles that initAllValues
        // then clears.
        initComponents();
        initAllValues();
    }

    /**
     * Wires the sliders, the single-choice tile groups, the photo and shape entry points, and the
     * Create, Add, Save and Cancel buttons. Each style control stores its value, then calls
     * refreshMapColor and setGeoJSON so the preview matches.
     */
    public void initComponents() {

        mFill.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the field and the percent label change while dragging; the map is redrawn
                // once the finger lifts.
                selectedColorFill = progress;
                mFill.setProgress(progress);

                TextView txtv = createpolygonview.findViewById(R.id.textVie);
                txtv.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restyling the layers and resetting the source happen here rather than in
                // onProgressChanged, so a drag rebuilds the layers once instead of on every step.
                refreshMapColor();
                setGeoJSON();
            }
        });

        mOutline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                selectedOutlineFill = progress;
                mOutline.setProgress(progress);

                TextView txtv = createpolygonview.findViewById(R.id.textddie);
                txtv.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshMapColor();
                setGeoJSON();
            }
        });

        // The photo list starts empty for each object and is cleared again by the Create button.
        editTitle = createpolygonview.findViewById(R.id.editTitle);
        editNotes = createpolygonview.findViewById(R.id.editNotesStream);
        photos = new ArrayList<>();

        markres = createpolygonview.findViewById(R.id.mark_res);
        // Each mark tile follows the same pattern: clear every highlight and reset the type,
        // highlight itself, store its own index, then redraw. Together these calls keep exactly
        // one tile highlighted.
        markres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markres.setBackgroundResource(R.drawable.layout_border);
                selectedType = 0;
                refreshMapColor();
                setGeoJSON();
            }
        });

        markroom = createpolygonview.findViewById(R.id.mark_room);

        markroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markroom.setBackgroundResource(R.drawable.layout_border);
                selectedType = 1;
                refreshMapColor();
                setGeoJSON();
            }
        });

        markdam = createpolygonview.findViewById(R.id.mark_dam);
        markdam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markdam.setBackgroundResource(R.drawable.layout_border);
                selectedType = 2;
                refreshMapColor();
                setGeoJSON();
            }
        });

        markgas = createpolygonview.findViewById(R.id.mark_gas);
        markgas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markgas.setBackgroundResource(R.drawable.layout_border);
                selectedType = 3;
                refreshMapColor();
                setGeoJSON();
            }
        });

        marklake = createpolygonview.findViewById(R.id.mark_lake);
        marklake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                marklake.setBackgroundResource(R.drawable.layout_border);
                selectedType = 4;
                refreshMapColor();
                setGeoJSON();
            }
        });

        markspot = createpolygonview.findViewById(R.id.mark_spot);
        markspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markspot.setBackgroundResource(R.drawable.layout_border);
                selectedType = 5;
                refreshMapColor();
                setGeoJSON();
            }
        });

        markpak = createpolygonview.findViewById(R.id.mark_pak);
        markpak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markpak.setBackgroundResource(R.drawable.layout_border);
                selectedType = 6;
                refreshMapColor();
                setGeoJSON();
            }
        });

        markfishing = createpolygonview.findViewById(R.id.mark_fishing);
        markfishing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markfishing.setBackgroundResource(R.drawable.layout_border);
                selectedType = 7;
                refreshMapColor();
                setGeoJSON();
            }
        });

        width1 = createpolygonview.findViewById(R.id.with1);
        // The first width and first line style start highlighted to match their default index of
        // 0; the mark tiles get no such default highlight.
        width1.setBackgroundResource(R.drawable.layout_border);
        width1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllWidthValues();
                width1.setBackgroundResource(R.drawable.layout_border);
                selectedWidthType = 0;
                refreshMapColor();
                setGeoJSON();
            }
        });

        width2 = createpolygonview.findViewById(R.id.with2);
        width2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllWidthValues();
                width2.setBackgroundResource(R.drawable.layout_border);
                selectedWidthType = 1;
                refreshMapColor();
                setGeoJSON();
            }
        });

        width3 = createpolygonview.findViewById(R.id.with3);
        width3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllWidthValues();
                width3.setBackgroundResource(R.drawable.layout_border);
                selectedWidthType = 2;
                refreshMapColor();
                setGeoJSON();
            }
        });

        type1 = createpolygonview.findViewById(R.id.type1);
        type1.setBackgroundResource(R.drawable.layout_border);
        type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllLineValues();
                type1.setBackgroundResource(R.drawable.layout_border);
                selectedLineType = 0;
                refreshMapColor();
                setGeoJSON();
            }
        });

        type2 = createpolygonview.findViewById(R.id.type2);
        type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllLineValues();
                type2.setBackgroundResource(R.drawable.layout_border);
                selectedLineType = 1;
                refreshMapColor();
                setGeoJSON();
            }
        });

        type3 = createpolygonview.findViewById(R.id.type3);
        type3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllLineValues();
                type3.setBackgroundResource(R.drawable.layout_border);
                selectedLineType = 2;
                refreshMapColor();
                setGeoJSON();
            }
        });

        TextView txtv = createpolygonview.findViewById(R.id.mark_add);
        txtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without Pro get the upgrade prompt for photos, and the host is never asked
                // for an image.
                if (!MainApplication.getMyUser().isPro()) {
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_,
                            UpgradePopup.UpgradeFeatures.Photos);
                    return;
                }
                mCreateNewAreaListener.onPickImage();
            }
        });

        // The shape tool closes any open panel and shows the pin before the Pro check, so non-Pro
        // users still see the pin behind the upgrade prompt.
        ImageView createPolygon = menuview.findViewById(R.id.create_polygon);
        createPolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
                pinview.setVisibility(View.VISIBLE);
                if (!MainApplication.getMyUser().isPro()) {
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_,
                            UpgradePopup.UpgradeFeatures.Shapes);
                    return;
                }
                // Only Pro users reach this point, which starts an empty shape and opens the ask
                // panel.
                showNewLine();
            }
        });

        Button createBtn = markaskview.findViewById(R.id.btnCreate);
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This resets photos, title, notes, type, width and line style, with the first
                // width and style highlighted, and sets the sliders and the drawn shape to match.
                hidePopup();
                // Thumbnails in mPhotos and file names in photos are kept separately, so both must
                // be cleared together.
                photos.clear();
                mPhotos.removeAllViews();
                editTitle.setText("");
                editNotes.setText("");
                initAllValues();
                initAllLineValues();
                initAllWidthValues();
                // initAllWidthValues and initAllLineValues have just cleared every width and style
                // highlight, so the first of each is highlighted again to match the reset index 0.
                width1.setBackgroundResource(R.drawable.layout_border);
                type1.setBackgroundResource(R.drawable.layout_border);
                // The sliders are set from the stored percents, which the Save handler last reset
                // to 30 and 100. setProgress does not fire onStopTrackingTouch, so the map is
                // refreshed explicitly on the next line.
                mFill.setProgress(selectedColorFill);
                mOutline.setProgress(selectedOutlineFill);
                refreshMapColor();
                showCreateMarkExtend();
                pinview.setVisibility(View.VISIBLE);
            }
        });

        Button addBtn = markaskview.findViewById(R.id.btnAdd);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host decides how points are collected; they come back through addPoint.
                mCreateNewAreaListener.showCreateLine();
            }
        });

        Button btnSave = createpolygonview.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTabView.initTabbars();

                // close the polygon by repeating its first point
                if (!lineLayerPointList.isEmpty()) {
                    lineLayerPointList.add(lineLayerPointList.get(0));
                }

                // Opacities go out as fractions, outline before fill; with the defaults that is
                // 1.0 and 0.3.
                AreaAnnotationsManager.saveSpotToCloud(lineLayerPointList, editTitle.getText().toString(),
                        editNotes.getText().toString(),
                        selectedType,
                        selectedLineType,
                        selectedWidthType, selectedOutlineFill / 100.0, selectedColorFill / 100.0, photos);

                // Only the fields are reset here; the tile highlights and sliders are brought back
                // in line by the Create button before the next shape.
                selectedType = 0;
                selectedWidthType = 0;
                selectedLineType = 0;
                selectedColorFill = 30;
                selectedOutlineFill = 100;

                //clear map
                clearEntireMap();
            }
        });

        // Both Cancel buttons, in the ask panel and in the creation panel, discard the drawn shape
        // and reset the tab bar.
        Button btnCancel = markaskview.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearEntireMap();
                mTabView.initTabbars();
            }
        });

        btnCancel = createpolygonview.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearEntireMap();
                mTabView.initTabbars();
            }
        });
    }

    /**
     * Clears every mark-tile highlight and resets the type to 0; the callers highlight the chosen
     * tile afterwards.
     */
    public void initAllValues() {
        selectedType = 0;
        markres.setBackgroundResource(R.drawable.un_layout_border);
        markroom.setBackgroundResource(R.drawable.un_layout_border);
        markdam.setBackgroundResource(R.drawable.un_layout_border);
        markgas.setBackgroundResource(R.drawable.un_layout_border);
        marklake.setBackgroundResource(R.drawable.un_layout_border);
        markspot.setBackgroundResource(R.drawable.un_layout_border);
        markpak.setBackgroundResource(R.drawable.un_layout_border);
        markfishing.setBackgroundResource(R.drawable.un_layout_border);
    }

    /**
     * Clears every width highlight and resets the width index to 0.
     */
    public void initAllWidthValues() {
        selectedWidthType = 0;
        width1.setBackgroundResource(R.drawable.un_layout_border);
        width2.setBackgroundResource(R.drawable.un_layout_border);
        width3.setBackgroundResource(R.drawable.un_layout_border);
    }

    /**
     * Clears every line-style highlight and resets the style index to 0.
     */
    public void initAllLineValues() {
        selectedLineType = 0;
        type1.setBackgroundResource(R.drawable.un_layout_border);
        type2.setBackgroundResource(R.drawable.un_layout_border);
        type3.setBackgroundResource(R.drawable.un_layout_border);
    }

    /**
     * Animates the layout to the compact creation panel by applying its constraint set inside a
     * 200 ms ChangeBounds transition.
     */
    private void showCreateMark() {
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        // beginDelayedTransition must come before applyTo so that the constraint change is
        // animated rather than applied at once.
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintCreateNewMarker.applyTo(mContentMain);
    }

    /**
     * Animates the layout to the expanded creation panel in the same way.
     */
    public void showCreateMarkExtend() {
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintCreateNewMarkerExtend.applyTo(mContentMain);
    }

    /**
     * Animates the layout back to the state captured in the constructor.
     */
    public void hidePopup() {
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintSetNormal.applyTo(mContentMain);
    }

    /**
     * Replaces the point list, pushes the empty shape to the source and restyles the layers, then
     * shows the ask panel.
     */
    private void showNewLine() {
        lineLayerPointList = new ArrayList();
        setGeoJSON();
        refreshMapColor();

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintAddNewArea.applyTo(mContentMain);
    }

    public void setListener(CreateNewAreaListener listener) {
        mCreateNewAreaListener = listener;
    }

    /**
     * Only adds the thumbnail to the panel; the file name must be passed separately through
     * addPhotos to be saved.
     */
    public void addImage(ImageView imageView) {
        mPhotos.addView(imageView);
    }

    public void addPhotos(String filename) {
        this.photos.add(filename);
    }

    /**
     * Only records the point; the caller must call setGeoJSON for it to show on the map.
     */
    public void addPoint(Point point) {
        lineLayerPointList.add(point);
    }

    /**
     * Wraps all stored points in one LineString feature and replaces the source data, so the whole
     * shape is redrawn from the list each time.
     */
    public void setGeoJSON() {
        if (lineSource != null) {
            lineSource.setGeoJson(FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(
                    LineString.fromLngLats(lineLayerPointList)
            )}));
        }
    }

    private void clearEntireMap() {
        // Clear the data in the fill and line layer by setting their data to an empty FeatureCollection
        lineLayerPointList = new ArrayList();
        if (lineSource != null) {
            lineSource.setGeoJson(FeatureCollection.fromFeatures(new Feature[]{}));
        }
    }

    /**
     * Stores the map for later restyling and adds the empty shared source to the given style. The
     * two layers are added only when the map's current style is fully loaded; otherwise nothing is
     * drawn until refreshMapColor finds a loaded style.
     */
    public void initLineSourceLayer(@NonNull Style style, MapboxMap mapboxMap) {
        mMapboxMap = mapboxMap;

        final FeatureCollection fc = FeatureCollection.fromFeatures(new Feature[]{});

        //Add source
        lineSource = new GeoJsonSource(SHAPE_SOURCE_ID, fc);
        style.addSource(lineSource);

        if (mapboxMap.getStyle() != null && mapboxMap.getStyle().isFullyLoaded()) {
            // The starting layers use blue and a 0.3 fill, which match type 0 and the default fill
            // of 30, so the first refreshMapColor gives the same colours.
            mapboxMap.getStyle().addLayer(
                    new LineLayer(LINE_LAYER_ID, SHAPE_SOURCE_ID)
                            .withProperties(
                                    PropertyFactory.lineDasharray(new Float[]{0.01f, 0f}),
                                    PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                    PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                    PropertyFactory.lineWidth(2f),
                                    PropertyFactory.lineColor(Color.BLUE)
                            ));
            mapboxMap.getStyle().addLayer(
                    new FillLayer(FILL_LAYER_ID, SHAPE_SOURCE_ID).withProperties(
                            PropertyFactory.fillOpacity(.3f),
                            PropertyFactory.fillColor(Color.BLUE)));
        }
    }

    /**
     * Picks a colour from selectedType, then removes both layers and adds them back with the
     * current width, style and opacities, since the layer properties are set only when a layer is
     * created. Any type outside 1 to 7, including 0, stays blue.
     */
    public void refreshMapColor() {
        int defaultColor = Color.BLUE;
        if (selectedType == 1) {
            defaultColor = Color.RED;
        }
        if (selectedType == 2) {
            defaultColor = Color.YELLOW;
        }
        if (selectedType == 3) {
            defaultColor = Color.parseColor("#821c80");
        }
        if (selectedType == 4) {
            defaultColor = Color.parseColor("#47ff00");
        }
        if (selectedType == 5) {
            defaultColor = Color.parseColor("#ff8200");
        }
        if (selectedType == 6) {
            defaultColor = Color.parseColor("#000000");
        }
        if (selectedType == 7) {
            defaultColor = Color.parseColor("#838084");
        }

        // If the style is missing or still loading, nothing is restyled and the old layers stay.
        if (mMapboxMap.getStyle() != null && mMapboxMap.getStyle().isFullyLoaded()) {
            mMapboxMap.getStyle().removeLayer(LINE_LAYER_ID);
            mMapboxMap.getStyle().removeLayer(FILL_LAYER_ID);

            // This is the outline slider value and sets the line opacity. The
            // fill uses selectedColorFill below.
            float outlineOpacity = selectedOutlineFill / 100.0f;
            // Each case differs only in the dash pattern: 1,0 draws solid, 1,2 draws dashes, and
            // 0.01,2 with round caps draws dots. A style index outside 0 to 2 adds no line layer,
            // so only the fill is drawn.
            switch (selectedLineType) {
                case 0:
                    mMapboxMap.getStyle().addLayer(
                            new LineLayer(LINE_LAYER_ID, SHAPE_SOURCE_ID)
                                    .withProperties(
                                            PropertyFactory.lineDasharray(new Float[]{1f, 0f}),
                                            PropertyFactory.lineOpacity(outlineOpacity),
                                            PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                            PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                            PropertyFactory.lineWidth(selectedWidthType * 2.0f + 2.0f),
                                            PropertyFactory.lineColor(defaultColor)
                                    ));
                    break;
                case 1:
                    mMapboxMap.getStyle().addLayer(
                            new LineLayer(LINE_LAYER_ID, SHAPE_SOURCE_ID)
                                    .withProperties(
                                            PropertyFactory.lineDasharray(new Float[]{1f, 2f}),
                                            PropertyFactory.lineOpacity(outlineOpacity),
                                            PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                            PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                            PropertyFactory.lineWidth(selectedWidthType * 2.0f + 2.0f),
                                            PropertyFactory.lineColor(defaultColor)
                                    ));
                    break;
                case 2:
                    mMapboxMap.getStyle().addLayer(
                            new LineLayer(LINE_LAYER_ID, SHAPE_SOURCE_ID)
                                    .withProperties(
                                            PropertyFactory.lineDasharray(new Float[]{0.01f, 2f}),
                                            PropertyFactory.lineOpacity(outlineOpacity),
                                            PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                            PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                            PropertyFactory.lineWidth(selectedWidthType * 2.0f + 2.0f),
                                            PropertyFactory.lineColor(defaultColor)
                                    ));
                    break;
            }
            // The fill is added after the line, so it is drawn above the outline; a fill of 30
            // gives opacity 0.3.
            mMapboxMap.getStyle().addLayer(
                    new FillLayer(FILL_LAYER_ID, SHAPE_SOURCE_ID).withProperties(
                            PropertyFactory.fillOpacity(selectedColorFill * .01f),
                            PropertyFactory.fillColor(defaultColor)));
        }

    }

    /**
     * Implemented by the host: showCreateLine runs when Add is tapped, and onPickImage runs when a
     * Pro user taps the photo button.
     */
    public interface CreateNewAreaListener {
        void showCreateLine();

        void onPickImage();
    }
}
