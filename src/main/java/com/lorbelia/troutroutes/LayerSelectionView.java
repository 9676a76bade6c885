/*
 * Shows a bottom sheet with three map-type tiles and three base-layer tiles, and keeps one tile of
 * each row highlighted. A tap or a saved setting goes through setMapTypeIndex or
 * setBaseLayerIndex. These report changes to the registered listener, and the map-type listener
 * can refuse a change. Showing the view re-reads both saved indices from MainApplication. When the
 * view comes from XML, a SwipeHandler set up after inflation turns a hide swipe into onSwipeHide.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

public class LayerSelectionView extends LinearLayout {
    private final static String TAG = "LayerSelectionView";
    public interface LayerSelectionViewListener {
        boolean onMapTypeSelected(int mapTypeIndex);
        void onBaseLayerSelected(int baseLayerIndex);
        void onSwipeHide();
    }

    /**
     * Three style URIs, the same count as the base-layer tiles built in init. The array is public
     * and not final, so other code can replace its entries.
     */
    public static String[] BASE_LAYER_URLS = {
        "mapbox://styles/streammaps/ckrtlf6q82i7u17nba6sdpnyg",
        "mapbox://styles/streammaps/ckrtlg7jo0wu117s69dmt6sb4",
        "mapbox://styles/streammaps/ckrtlg49i0pf718o0ahzm86lo"
    };

    private ConstraintLayout[] mMapTypes;
    private ImageView[] mMapTypeImages;
    /**
     * Both selected indices start at Java's default of 0. So an initial request for index 0
     * changes only the highlight and never reaches the listener.
     */
    private int mSelectedMapTypeIndex;
    private ConstraintLayout[] mBaseLayers;
    private ImageView[] mBaseLayerImages;
    private int mSelectedBaseLayerIndex;
    private LayerSelectionViewListener mLayerSelectionViewListener;
    private SwipeHandler swipeHandler_ = null;


    public LayerSelectionView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LayerSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LayerSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(final Context context, AttributeSet attrs, int defStyle) {
        // The sheet layout is inflated into this LinearLayout itself, and the findViewById lookups
        // below search it.
        inflate(getContext(), R.layout.layer_selection_bottom_sheet, this);

        mMapTypes = new ConstraintLayout[3];
        mMapTypeImages = new ImageView[3];
        mBaseLayers = new ConstraintLayout[3];
        mBaseLayerImages = new ImageView[3];
        for(int i=0;i<3;i++) {
            // A final copy of i is needed, because each anonymous click listener has to capture
            // its own index.
            final int selectedIndex = i;

            // Views are found by names built at runtime, "map0" to "map2", "mapImage0" and so on.
            // The layout must define every one of them, or findViewById returns null and the
            // setOnClickListener call fails.
            mMapTypes[i] = findViewById(getResources().getIdentifier("map" + i, "id", context.getPackageName()));
            mMapTypes[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMapTypeIndex(selectedIndex);
                }
            });
            mMapTypeImages[i] = findViewById(getResources().getIdentifier("mapImage" + i, "id", context.getPackageName()));

            mBaseLayers[i] = findViewById(getResources().getIdentifier("layer" + i, "id", context.getPackageName()));
            mBaseLayers[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBaseLayerIndex(selectedIndex);
                }
            });
            mBaseLayerImages[i] = findViewById(getResources().getIdentifier("layerImage" + i, "id", context.getPackageName()));
        }
    }

    /* This is called after the view inflated*/
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // handle swipe and touch
        (swipeHandler_ = new SwipeHandler(getContext(), this, new SwipeHandler.SwipeHandlerListener(){
            @Override
            public void onSwipeHide() {
                // The handler is reset before the listener hears about the hide, so the next swipe
                // starts from a clean state.
                swipeHandler_.reset();
                if (mLayerSelectionViewListener != null)
                    mLayerSelectionViewListener.onSwipeHide();
            }
        }))
                .setIgnoreSwipeTop(true);
        this.setOnTouchListener(swipeHandler_);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // On show, both highlights are re-synced from the app-wide saved indices. If a saved index
        // differs from the current one, the listener is called. A view built in code has no swipe
        // handler to reset.
        if (visibility == VISIBLE) {
            setMapTypeIndex(MainApplication.getInstance().getMapTypeIndex().getNumericType());
            setBaseLayerIndex(MainApplication.getInstance().getBaseLayerIndex());
        } else if (swipeHandler_ != null) {
            swipeHandler_.reset();
        }
    }

    public void setMapTypeIndex(int mapTypeIndex) {
        // The listener is asked only when the index really changes. If it returns false, both the
        // stored index and the highlight stay as they were. For example, with 0 selected and a tap
        // on tile 2, a false result keeps tile 0 highlighted.
        if (mSelectedMapTypeIndex != mapTypeIndex) {
            if (mLayerSelectionViewListener != null) {
                if (!mLayerSelectionViewListener.onMapTypeSelected(mapTypeIndex))
                    return;
            }
        }
        mSelectedMapTypeIndex = mapTypeIndex;
        // The highlight is redrawn even when the index did not change. An index outside 0 to 2
        // clears all three borders.
        for(int i=0;i<3;i++) {
            if (i==mapTypeIndex) {
                mMapTypeImages[i].setBackgroundResource(R.drawable.bottomsheet_image_border_blue);
            } else {
                mMapTypeImages[i].setBackground(null);
            }
        }
    }

    public void setBaseLayerIndex(int baseLayerIndex) {
        // Unlike the map type, the listener here cannot refuse the change. The new index is stored
        // and highlighted whatever the listener does.
        if (mSelectedBaseLayerIndex != baseLayerIndex) {
            if (mLayerSelectionViewListener != null) {
                mLayerSelectionViewListener.onBaseLayerSelected(baseLayerIndex);
            }
        }
        mSelectedBaseLayerIndex = baseLayerIndex;
        for(int i=0;i<3;i++) {
            if (i==baseLayerIndex) {
                mBaseLayerImages[i].setBackgroundResource(R.drawable.bottomsheet_image_border_blue);
            } else {
                mBaseLayerImages[i].setBackground(null);
            }
        }
    }

    public void setLayerSelectionViewListener(LayerSelectionViewListener listener) {
        mLayerSelectionViewListener = listener;
    }

}
