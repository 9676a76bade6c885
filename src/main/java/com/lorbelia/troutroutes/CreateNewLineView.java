/*
 * Drives the panel for drawing and saving a new line on a Mapbox map, tying its buttons, selectors
 * and swipe gestures to a temporary GeoJSON source and line layer. Tapping create line (pro users)
 * empties the point list and slides in the add-line layout; each Add tap calls the listener, and
 * the second point is made by offsetting the first. Category, width and style taps update three
 * shared indexes and rebuild the layer's colour, width and dash pattern. Save hands the points,
 * text, indexes and photo URLs to LineAnnotationsManager, then clears the map. initLineSourceLayer
 * must run before the map-dependent methods.
 */
package com.lorbelia.troutroutes;

import android.annotation.SuppressLint;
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
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.lorbelia.troutroutes.annotations.LineAnnotationsManager;

import java.util.ArrayList;

public class CreateNewLineView {

	/**
	 * Root layout that the four ConstraintSets are applied to, with animated transitions.
	 */
	private ConstraintLayout mContentMain;
	private Context mContext;
	private TabView mTabView;
	private FragmentManager fragmentManager;

	private CreateNewLineListener mCreateNewLineListener;

	private EditText editTitle;
	private EditText editNotes;
	/**
	 * Category index 0 to 7, set by the eight mark tiles; refreshMapColor maps it to the line
	 * colour.
	 */
	private int selectedType;

	/**
	 * Width index 0 to 2; refreshMapColor turns it into a stroke width of index * 2 + 2, so 0, 1
	 * and 2 give 2, 4 and 6.
	 */
	private int selectedWidthType;
	/**
	 * Style index 0 to 2, choosing solid, dashed or dotted dashes in refreshMapColor.
	 */
	private int selectedLineType;
	/**
	 * Counts Add taps since create line was last pressed; it gates the second point and enables
	 * the Create button.
	 */
	private int clickNumber;

	/**
	 * Photo URLs gathered through addPhotos and sent with the line on Save.
	 */
	private ArrayList<String> photos;

	private static final String LINE_SOURCE_ID = "line-source-id";
	private static final String LINE_LAYER_ID = GlobalVariables.temp_line_layer;
	/**
	 * Points of the line being drawn, as Mapbox Points; it is replaced, not cleared, by
	 * showNewLine and clearEntireMap.
	 */
	private ArrayList lineLayerPointList;

	private LinearLayout markres,markroom,markdam,markgas,marklake,markspot,markpak,markfishing;
	private LinearLayout width1,width2,width3,type1,type2,type3;
	private MapboxMap mMapboxMap;
	/**
	 * Stays null until initLineSourceLayer runs, and setGeoJSON does nothing while it is null.
	 */
	private GeoJsonSource lineSource;

	private ConstraintSet mConstraintCreateNewMarker;
	private ConstraintSet mConstraintCreateNewMarkerExtend;
	private ConstraintSet mConstraintAddNewLine;
	/**
	 * Cloned from the root layout at construction, so hidePopup returns to whatever layout was
	 * showing then.
	 */
	private ConstraintSet mConstraintSetNormal;

	private LinearLayout mPhotos;
	private LinearLayout createlineview;
	private LinearLayout markaskview;
	private LinearLayout menuview;
	private LinearLayout pinview;

	/**
	 * Finds the panels, clones one ConstraintSet per layout state, and only then wires listeners
	 * and clears the category highlights, because initAllValues needs the tiles initComponents
	 * looks up.
	 */
	public CreateNewLineView(ConstraintLayout _mMainContent, Context context, TabView _mTabView, FragmentManager _fragmentManager) {

		mContentMain = _mMainContent;
		mContext = context;
		fragmentManager = _fragmentManager;
		mTabView = _mTabView;

		lineLayerPointList = new ArrayList<>();
		selectedWidthType = 0;
		selectedLineType = 0;
		clickNumber = 0;

		createlineview = mContentMain.findViewById(R.id.createnewline);
		createlineview.setOnTouchListener(new OnSwipeTouchListener(mContext) {

			// Swiping up expands the form and swiping down returns it to the compact create-line
			// layout.
			public void onSwipeTop() {
				// This is the swipe up
				showCreateMarkExtend();
			}
			public void onSwipeLeft() {
				// This is a swipe left
			}
			public void onSwipeRight() {
				// This is a swipe right
			}
			public void onSwipeBottom() {
				showCreateMark();
			}

		});

		menuview = mContentMain.findViewById(R.id.create);
		pinview = mContentMain.findViewById(R.id.mappin);
		markaskview = mContentMain.findViewById(R.id.my_addnewline);

		mPhotos = createlineview.findViewById(R.id.mark_photos);

		mConstraintAddNewLine = new ConstraintSet();
		mConstraintAddNewLine.clone(mContext, R.layout.content_main_newline);

		mConstraintCreateNewMarker = new ConstraintSet();
		mConstraintCreateNewMarker.clone(mContext, R.layout.content_main_createline);

		mConstraintCreateNewMarkerExtend = new ConstraintSet();
		mConstraintCreateNewMarkerExtend.clone(mContext, R.layout.content_main_createline_extend);

		mConstraintSetNormal = new ConstraintSet();
		mConstraintSetNormal.clone(mContentMain);

		initComponents();
		initAllValues();

	}

	/**
	 * Wires every control; all the selector handlers first reset their group's highlight and
	 * index, then mark the tapped one, rebuild the layer and push the current points.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void initComponents(){

		editTitle = createlineview.findViewById(R.id.editTitle);
		editNotes = createlineview.findViewById(R.id.editNotes);

		photos = new ArrayList<>();


		markres = createlineview.findViewById(R.id.mark_res);
		markres.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initAllValues also sets selectedType to 0, so the assignment after it decides
				// the final value.
				initAllValues();
				markres.setBackgroundResource(R.drawable.layout_border);
				selectedType = 0;
				refreshMapColor();
				setGeoJSON();
			}
		});
		markroom = createlineview.findViewById(R.id.mark_room);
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
		markdam = createlineview.findViewById(R.id.mark_dam);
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
		markgas = createlineview.findViewById(R.id.mark_gas);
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
		marklake = createlineview.findViewById(R.id.mark_lake);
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
		markspot = createlineview.findViewById(R.id.mark_spot);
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
		markpak = createlineview.findViewById(R.id.mark_pak);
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
		markfishing = createlineview.findViewById(R.id.mark_fishing);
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

		width1 = createlineview.findViewById(R.id.with1);
		// The first width and first style begin highlighted, matching their index 0 default.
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
		width2 = createlineview.findViewById(R.id.with2);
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
		width3 = createlineview.findViewById(R.id.with3);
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

		type1 = createlineview.findViewById(R.id.type1);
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
		type2 = createlineview.findViewById(R.id.type2);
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
		type3 = createlineview.findViewById(R.id.type3);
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

		TextView mark_add = createlineview.findViewById(R.id.mark_add);
		mark_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Non-pro users get the upgrade popup; pro users go to the listener, which must be
				// set through setListener before any tap that uses it.
				if(!MainApplication.getMyUser().isPro()) {
					GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager, UpgradePopup.UpgradeFeatures.Photos);
					return;
				}
				mCreateNewLineListener.onPickImage();
			}
		});


		ImageView create_line = menuview.findViewById(R.id.create_line);
		create_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTabView.initTabbars();
				// The tap count, the Create button and the pin are reset before the pro check, so
				// users without pro still see the pin, but no line is started.
				clickNumber = 0;
				// Create stays disabled until Add has been tapped at least twice.
				markaskview.findViewById(R.id.btnCreate).setEnabled(false);
				pinview.setVisibility(View.VISIBLE);
				if(!MainApplication.getMyUser().isPro()) {
					GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager, UpgradePopup.UpgradeFeatures.Shapes);
					return;
				}
				showNewLine();
			}
		});
		final Button btnNewMarkCreate = markaskview.findViewById(R.id.btnCreate);
		btnNewMarkCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This resets the form for a new entry: photos, thumbnails, title, notes and the
				// category, width and style selections, with the first width and style highlighted
				// and the line redrawn to match.
				hidePopup();
				photos.clear();
				mPhotos.removeAllViews();
				editTitle.setText("");
				editNotes.setText("");
				initAllValues();
				initAllLineValues();
				initAllWidthValues();
				width1.setBackgroundResource(R.drawable.layout_border);
				type1.setBackgroundResource(R.drawable.layout_border);
				refreshMapColor();
				showCreateMarkExtend();
				pinview.setVisibility(View.VISIBLE);
			}
		});


		Button btnAdd = markaskview.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This handler assumes a point is already in the list, since the first tap reads
				// index 0.
				mCreateNewLineListener.showCreateLine();
				clickNumber = clickNumber + 1;
				if(clickNumber == 1){
					// Add a second point just beside the first so a line can be drawn
					Point newPoint = (Point) lineLayerPointList.get(0);
					Point point = Point.fromLngLat((newPoint.longitude() + 0.00001d),newPoint.latitude() + 0.00001d);
					addPoint(point);
					setGeoJSON();
				}
				if(clickNumber > 1){
					btnNewMarkCreate.setEnabled(true);
				}

			}
		});

		Button btnCancel = markaskview.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearEntireMap();
					mTabView.initTabbars();
			}
		});

		Button btnSave = createlineview.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTabView.initTabbars();

				// The list is passed as it stands; clearEntireMap then assigns a new list, so the
				// one handed over is not emptied here.
				LineAnnotationsManager.saveSpotToCloud(lineLayerPointList,editTitle.getText().toString(),editNotes.getText().toString(),selectedType,selectedLineType,selectedWidthType,photos);
				selectedWidthType = 0;
				selectedLineType = 0;
				selectedType = 0;
				clearEntireMap();
			}
		});

		Button btnCancel1 = createlineview.findViewById(R.id.btnCancel);
		btnCancel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearEntireMap();

				mTabView.initTabbars();
			}
		});

	}

	/**
	 * Clears all eight category highlights and sets the category to 0.
	 */
	public void initAllValues(){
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
	 * Clears the three width highlights and sets the width index to 0.
	 */
	public void initAllWidthValues(){
		selectedWidthType = 0;
		width1.setBackgroundResource(R.drawable.un_layout_border);
		width2.setBackgroundResource(R.drawable.un_layout_border);
		width3.setBackgroundResource(R.drawable.un_layout_border);
	}
	/**
	 * Clears the three style highlights and sets the style index to 0.
	 */
	public void initAllLineValues(){
		selectedLineType = 0;
		type1.setBackgroundResource(R.drawable.un_layout_border);
		type2.setBackgroundResource(R.drawable.un_layout_border);
		type3.setBackgroundResource(R.drawable.un_layout_border);
	}

	/**
	 * Animates over 200 ms into the compact create-line layout.
	 */
	private void showCreateMark() {

		ChangeBounds transition = new ChangeBounds();
		transition.setInterpolator(new AccelerateDecelerateInterpolator());
		transition.setDuration(200);
		TransitionManager.beginDelayedTransition(mContentMain, transition);
		mConstraintCreateNewMarker.applyTo(mContentMain);
	}

	/**
	 * Animates over 200 ms into the expanded create-line layout.
	 */
	public void showCreateMarkExtend(){
		ChangeBounds transition = new ChangeBounds();
		transition.setInterpolator(new AccelerateDecelerateInterpolator());
		transition.setDuration(200);
		TransitionManager.beginDelayedTransition(mContentMain, transition);
		mConstraintCreateNewMarkerExtend.applyTo(mContentMain);
	}

	/**
	 * Animates over 200 ms back to the layout captured at construction.
	 */
	public void hidePopup() {
		ChangeBounds transition = new ChangeBounds();
		transition.setInterpolator(new AccelerateDecelerateInterpolator());
		transition.setDuration(200);
		TransitionManager.beginDelayedTransition(mContentMain, transition);
		mConstraintSetNormal.applyTo(mContentMain);
	}

	/**
	 * Starts a fresh point list and pushes it before rebuilding the layer, so no earlier line
	 * shows when the add-line layout appears.
	 */
	private void showNewLine(){
		lineLayerPointList = new ArrayList<>();
		setGeoJSON();
		refreshMapColor();

		ChangeBounds transition = new ChangeBounds();
		transition.setInterpolator(new AccelerateDecelerateInterpolator());
		transition.setDuration(200);
		TransitionManager.beginDelayedTransition(mContentMain, transition);
		mConstraintAddNewLine.applyTo(mContentMain);

	}

	/**
	 * Must be set before any tap on add-photo or Add, since both call the listener without a null
	 * check.
	 */
	public void setListener(final CreateNewLineListener _mCreateNewLineListener) {
		mCreateNewLineListener = _mCreateNewLineListener;
	}

	public interface CreateNewLineListener {
		void onPickImage();
		void showCreateLine();
	}

	public void addImage(ImageView imageView){
		mPhotos.addView(imageView);
	}

	public void addPhotos(String url){
		photos.add(url);
	}

	/**
	 * Only appends; the map changes after a later setGeoJSON call.
	 */
	public void addPoint(Point point){
			lineLayerPointList.add(point);
	}

	/**
	 * Replaces the source data with one Feature holding a LineString through all current points in
	 * their order.
	 */
	public void setGeoJSON(){
		if(lineSource != null){
			lineSource.setGeoJson(FeatureCollection.fromFeatures(new Feature[] {Feature.fromGeometry(LineString.fromLngLats(lineLayerPointList))}));
		}
	}

	/**
	 * Drops the points and, when the style is fully loaded, removes the layer and empties the
	 * source; refreshMapColor later adds the layer again.
	 */
	private void clearEntireMap() {
		lineLayerPointList = new ArrayList<>();
		if(lineSource != null && mMapboxMap.getStyle() != null && mMapboxMap.getStyle().isFullyLoaded()) {

			mMapboxMap.getStyle().removeLayer(LINE_LAYER_ID);

			lineSource.setGeoJson(FeatureCollection.fromFeatures(new Feature[] {}));
		}
	}

	/**
	 * Stores the map, adds an empty source under LINE_SOURCE_ID, and, if the style is already
	 * fully loaded, adds a 2-wide blue round-capped layer on it; until this runs, setGeoJSON is a
	 * no-op and refreshMapColor has no map to read.
	 */
	public void initLineSourceLayer(@NonNull Style loadedMapStyle, MapboxMap mapboxMap) {

		mMapboxMap = mapboxMap;
		FeatureCollection featureCollection = FeatureCollection.fromFeatures(new Feature[] {});
		lineSource = new GeoJsonSource(LINE_SOURCE_ID, featureCollection);
		loadedMapStyle.addSource(lineSource);

		if(mMapboxMap.getStyle() != null && mMapboxMap.getStyle().isFullyLoaded()){
			mapboxMap.getStyle().addLayer(new LineLayer(LINE_LAYER_ID, LINE_SOURCE_ID)
					.withProperties(PropertyFactory.lineDasharray(new Float[] {0.01f, 0f}),
							PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
							PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
							PropertyFactory.lineWidth(2f),
							PropertyFactory.lineColor(Color.BLUE)));

		}

	}



	/**
	 * Uses mMapboxMap without a null check, so it depends on initLineSourceLayer having run.
	 */
	@SuppressLint("WrongConstant")
	public  void refreshMapColor()
	{
		// Category 0 and any index outside 1 to 7 keep this default.
		int color = Color.BLUE;
		if(selectedType == 1){
			color = Color.RED;
		}
		if(selectedType == 2){
			color = Color.YELLOW;
		}
		if(selectedType == 3){
			color = Color.parseColor("#821c80");
		}
		if(selectedType == 4){
			color = Color.parseColor("#47ff00");
		}
		if(selectedType == 5){
			color = Color.parseColor("#ff8200");
		}
		if(selectedType == 6){
			color = Color.parseColor("#000000");
		}
		if(selectedType == 7){
			color = Color.parseColor("#838084");
		}
		// The layer is removed and added again under the same id because its style is rebuilt from
		// all three indexes; when the style is not fully loaded, nothing changes.
		if(mMapboxMap.getStyle() != null && mMapboxMap.getStyle().isFullyLoaded()){

			mMapboxMap.getStyle().removeLayer(LINE_LAYER_ID);

			// {1, 0} has no gap, so the line is solid.
			if(selectedLineType == 0){
				mMapboxMap.getStyle().addLayer(new LineLayer(LINE_LAYER_ID, LINE_SOURCE_ID)
						.withProperties(PropertyFactory.lineDasharray(new Float[] {1f, 0f}),
								PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
								PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
								PropertyFactory.lineWidth(selectedWidthType * 2f + 2f),
								PropertyFactory.lineColor(color)));
			}
			// {1, 2} gives dashes one line-width long with gaps twice that.
			if(selectedLineType == 1){
				mMapboxMap.getStyle().addLayer(new LineLayer(LINE_LAYER_ID, LINE_SOURCE_ID)
						.withProperties(PropertyFactory.lineDasharray(new Float[] {1f, 2f}),
								PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
								PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
								PropertyFactory.lineWidth(selectedWidthType * 2f + 2f),
								PropertyFactory.lineColor(color)));
			}
			// Near-zero dashes with round caps leave only the cap circles, spaced two line-widths
			// apart, so the line draws as dots.
			if(selectedLineType == 2){
				mMapboxMap.getStyle().addLayer(new LineLayer(LINE_LAYER_ID, LINE_SOURCE_ID)
						.withProperties(PropertyFactory.lineDasharray(new Float[] {0.01f, 2f}),
								PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
								PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
								PropertyFactory.lineWidth(selectedWidthType * 2f + 2f),
								PropertyFactory.lineColor(color)));
			}
		}
	}

}
