/*
 * Drives the mark-creation flow on a map screen by morphing one ConstraintLayout between four
 * ConstraintSets: the layout as it was at construction, an ask panel, a compact form and an
 * extended form. Tapping the create icon shows the map pin and the ask panel. That panel's Create
 * button clears the form and opens the extended form, and vertical swipes move between the
 * extended and compact shapes. Fourteen type tiles share the selectedType field and the tile
 * borders, which initAllValues resets together. Save turns selectedType into a POINT_TYPE_OPTIONS
 * entry and sends it to AnnotationsManager with the camera target, both texts and the photo URLs
 * gathered through addPhotos.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentManager;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.lorbelia.troutroutes.annotations.AnnotationsManager;

import java.util.ArrayList;

public class CreateNewMarkView {

    /**
     * Root whose constraints every transition method rewrites; all four ConstraintSets are applied
     * to this one view.
     */
    private ConstraintLayout mContentMain;
    private ConstraintSet mConstraintCreateNewMarker;
    private ConstraintSet mConstraintCreateNewMarkerExtend;
    private ConstraintSet mConstraintAddNewMarker;
    /**
     * Snapshot of mContentMain taken in the constructor before any other set is applied, so
     * hidePopup returns to the layout as it stood at construction.
     */
    private ConstraintSet mConstraintSetNormal;
    private Context mContext;
    private LinearLayout createmarkview;
    private LinearLayout menuview;
    private LinearLayout pinview;
    private LinearLayout markaskview;
    private TabView mTabView;
    private EditText editTitle, editNotes;
    private LinearLayout markres,markroom,markdam,markgas,marklake,
            markspot,markpak,markfishing,markcamp,marktrail,
            markboat,markfly,markhab,markram;
    /**
     * Index into POINT_TYPE_OPTIONS read by Save; tile clicks write 0 to 13 and initAllValues
     * writes 0, so it stays within the 14 entries.
     */
    private int selectedType;
    /**
     * URLs collected through addPhotos and passed to the cloud save; cleared only when the ask
     * panel's Create button is tapped.
     */
    private ArrayList<String> photos;
    /**
     * Set through setListener; the add-photo handler calls it for pro users without a null check,
     * so it must be set before that tap.
     */
    private CreateNewMarkListener mCreateNewMarkListener;
    /**
     * Strip of thumbnail views filled by addImage; emptied in the same step that clears photos.
     */
    private LinearLayout mPhotos;
    private FragmentManager fragmentManager_;

    public interface CreateNewMarkListener {
        void onPickImage();
    }

    /**
     * Order matters here: mConstraintSetNormal clones mContentMain before any other set is
     * applied, and initAllValues runs after initComponents because it dereferences the tile fields
     * that initComponents looks up.
     */
    public CreateNewMarkView(ConstraintLayout contentMain, Context context, TabView tabView, FragmentManager fragmentManager){
        mContentMain = contentMain;
        mContext = context;
        fragmentManager_ = fragmentManager;
        mTabView = tabView;
        createmarkview = mContentMain.findViewById(R.id.createnewmarker);
        // Swiping up grows the form to the extended set and swiping down shrinks it to the compact
        // set.
        createmarkview.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeTop() {
                showCreateMarkExtend();
            }

            @Override
            public void onSwipeBottom() {
                showCreateMark();
            }
        });
        menuview = mContentMain.findViewById(R.id.create);
        pinview = mContentMain.findViewById(R.id.mappin);
        markaskview = mContentMain.findViewById(R.id.my_addnewmark);
        mPhotos = createmarkview.findViewById(R.id.mark_photos);
        mConstraintAddNewMarker = new ConstraintSet();
        mConstraintAddNewMarker.clone(mContext, R.layout.content_main_newmark);

        mConstraintCreateNewMarker = new ConstraintSet();
        mConstraintCreateNewMarker.clone(mContext, R.layout.content_main_createmark);

        mConstraintCreateNewMarkerExtend = new ConstraintSet();
        mConstraintCreateNewMarkerExtend.clone(mContext,R.layout.content_main_createmark_extend);

        mConstraintSetNormal = new ConstraintSet();
        mConstraintSetNormal.clone(mContentMain);
        initComponents();
        initAllValues();
    }

    /**
     * Creates the photos list, binds the text fields and tiles, and wires every button; it must
     * run before initAllValues or any tile handler.
     */
    public void initComponents(){
        editTitle = createmarkview.findViewById(R.id.editTitle);
        editNotes = createmarkview.findViewById(R.id.editNotesStream);
        photos = new ArrayList<>();
        markres = createmarkview.findViewById(R.id.mark_res);
        // Each tile handler follows one pattern: initAllValues clears every border and resets
        // selectedType, then this tile alone gets the border and its index. This keeps exactly one
        // tile highlighted. For example, tapping marktrail resets the index to 0 and then sets 9,
        // so Save later reads POINT_TYPE_OPTIONS[9].
        markres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markres.setBackgroundResource(R.drawable.layout_border);
                selectedType = 0;
            }
        });
        markroom = createmarkview.findViewById(R.id.mark_room);
        markroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markroom.setBackgroundResource(R.drawable.layout_border);
                selectedType = 1;
            }
        });
        markdam = createmarkview.findViewById(R.id.mark_dam);
        markdam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markdam.setBackgroundResource(R.drawable.layout_border);
                selectedType = 2;
            }
        });
        markgas = createmarkview.findViewById(R.id.mark_gas);
        markgas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markgas.setBackgroundResource(R.drawable.layout_border);
                selectedType = 3;
            }
        });
        marklake = createmarkview.findViewById(R.id.mark_lake);
        marklake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                marklake.setBackgroundResource(R.drawable.layout_border);
                selectedType = 4;
            }
        });
        markspot = createmarkview.findViewById(R.id.mark_spot);
        markspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markspot.setBackgroundResource(R.drawable.layout_border);
                selectedType = 5;
            }
        });
        markpak = createmarkview.findViewById(R.id.mark_pak);
        markpak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markpak.setBackgroundResource(R.drawable.layout_border);
                selectedType = 6;
            }
        });
        markfishing = createmarkview.findViewById(R.id.mark_fishing);
        markfishing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markfishing.setBackgroundResource(R.drawable.layout_border);
                selectedType = 7;
            }
        });
        markcamp = createmarkview.findViewById(R.id.mark_camp);
        markcamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markcamp.setBackgroundResource(R.drawable.layout_border);
                selectedType = 8;
            }
        });
        marktrail = createmarkview.findViewById(R.id.mark_trail);
        marktrail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                marktrail.setBackgroundResource(R.drawable.layout_border);
                selectedType = 9;
            }
        });
        markboat = createmarkview.findViewById(R.id.mark_boat);
        markboat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markboat.setBackgroundResource(R.drawable.layout_border);
                selectedType = 10;
            }
        });
        markfly = createmarkview.findViewById(R.id.mark_fly);
        markfly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markfly.setBackgroundResource(R.drawable.layout_border);
                selectedType = 11;
            }
        });
        markhab = createmarkview.findViewById(R.id.mark_hab);
        markhab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markhab.setBackgroundResource(R.drawable.layout_border);
                selectedType = 12;
            }
        });
        markram = createmarkview.findViewById(R.id.mark_ramp);
        markram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAllValues();
                markram.setBackgroundResource(R.drawable.layout_border);
                selectedType = 13;
            }
        });


        TextView addPhoto = createmarkview.findViewById(R.id.mark_add);
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-pro users get the upgrade popup for the Photos feature instead of the image
                // picker.
                if (!MainApplication.getMyUser().isPro()) {
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.Photos);
                }else {
                    mCreateNewMarkListener.onPickImage();
                }
            }
        });


        // The create icon first goes back to the normal layout and then morphs into the ask panel.
        // Both calls begin a delayed transition on the same root, and the later applyTo sets the
        // constraints that end up on screen.
        ImageView createimg = menuview.findViewById(R.id.create_mark);
        createimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                pinview.setVisibility(View.VISIBLE);
                showNewMark();
            }
        });

        Button btnCreate = markaskview.findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh mark: drops earlier photo URLs and thumbnails, empties both texts
                // and the tile selection, then opens the extended form with the pin shown.
                hidePopup();
                photos.clear();
                mPhotos.removeAllViews();

                editTitle.setText("");
                editNotes.setText("");
                initAllValues();
                showCreateMarkExtend();
                pinview.setVisibility(View.VISIBLE);
            }
        });

        Button btnSave = createmarkview.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabView.initTabbars();

                // selectedType picks the entry, and getPointType supplies the string code sent to
                // the cloud. With no tile tapped the index is 0, so the first entry is used.
                IconNamePair point = POINT_TYPE_OPTIONS[selectedType];
                // The mark's position is the camera target reported by MainApplication, not a
                // tapped point on the map.
                CameraPosition pos = MainApplication.getInstance().getCurrentCameraPosition();

                AnnotationsManager.saveSpotToCloud(pos.target, editTitle.getText().toString(), point.getPointType(), editNotes.getText().toString(), photos);
            }
        });

        // Both cancel buttons only call initTabbars; the form texts, selection and photos stay as
        // they are until the next Create.
        Button btnCancelAsk = markaskview.findViewById(R.id.btnCancel);
        btnCancelAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabView.initTabbars();
            }
        });

        Button btnCancel = createmarkview.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabView.initTabbars();
            }
        });
    }

    /**
     * Restores every tile to the unselected border and selectedType to 0. Runs before each tile
     * selection, on Create and in the constructor, so the form starts with no tile highlighted.
     */
    public void initAllValues(){
        selectedType = 0;
        markres.setBackgroundResource(R.drawable.un_layout_border);
        marktrail.setBackgroundResource(R.drawable.un_layout_border);
        markroom.setBackgroundResource(R.drawable.un_layout_border);
        markdam.setBackgroundResource(R.drawable.un_layout_border);
        markgas.setBackgroundResource(R.drawable.un_layout_border);
        marklake.setBackgroundResource(R.drawable.un_layout_border);
        markspot.setBackgroundResource(R.drawable.un_layout_border);
        markpak.setBackgroundResource(R.drawable.un_layout_border);
        markfishing.setBackgroundResource(R.drawable.un_layout_border);
        markcamp.setBackgroundResource(R.drawable.un_layout_border);
        markboat.setBackgroundResource(R.drawable.un_layout_border);
        markfly.setBackgroundResource(R.drawable.un_layout_border);
        markhab.setBackgroundResource(R.drawable.un_layout_border);
        markram.setBackgroundResource(R.drawable.un_layout_border);
    }

    /**
     * The four show and hide methods share one pattern: a 200 ms ChangeBounds with ease-in-out is
     * begun on mContentMain before applyTo, so the constraint change animates instead of jumping.
     * Only the ConstraintSet differs between them.
     */
    private void showCreateMark() {
        ChangeBounds mTransition = new ChangeBounds();
        mTransition.setInterpolator(new AccelerateDecelerateInterpolator());
        mTransition.setDuration(200);

        TransitionManager.beginDelayedTransition(mContentMain, mTransition);
        mConstraintCreateNewMarker.applyTo(mContentMain); //Morph to this new ConstraintSet
    }

    /**
     * Expands to the layout cloned from content_main_createmark_extend; reached by swiping up and
     * by the ask panel's Create button.
     */
    public void showCreateMarkExtend() {
        ChangeBounds mTransition = new ChangeBounds();
        mTransition.setInterpolator(new AccelerateDecelerateInterpolator());
        mTransition.setDuration(200);

        TransitionManager.beginDelayedTransition(mContentMain, mTransition);
        mConstraintCreateNewMarkerExtend.applyTo(mContentMain); //Morph to this new ConstraintSet
    }

    /**
     * Returns to the constructor-time snapshot; the create icon and the Create button call it
     * first so the next set starts from the normal layout.
     */
    public void hidePopup(){
        ChangeBounds mTransition = new ChangeBounds();
        mTransition.setInterpolator(new AccelerateDecelerateInterpolator());
        mTransition.setDuration(200);

        TransitionManager.beginDelayedTransition(mContentMain, mTransition);
        mConstraintSetNormal.applyTo(mContentMain); //Morph to this new ConstraintSet
    }

    /**
     * Shows the ask panel cloned from content_main_newmark; only the create icon's handler reaches
     * it.
     */
    private void showNewMark() {
        ChangeBounds mTransition = new ChangeBounds();
        mTransition.setInterpolator(new AccelerateDecelerateInterpolator());
        mTransition.setDuration(200);

        TransitionManager.beginDelayedTransition(mContentMain, mTransition);
        mConstraintAddNewMarker.applyTo(mContentMain); //Morph to this new ConstraintSet
    }

    /**
     * Registers the handler that the add-photo button calls for pro users.
     */
    public void setListener(CreateNewMarkListener createNewMarkListener){
        mCreateNewMarkListener = createNewMarkListener;
    }

    /**
     * Appends a thumbnail to the photo strip without touching the URL list, so any URL has to be
     * added separately through addPhotos.
     */
    public void addImage(ImageView imageView){
        mPhotos.addView(imageView);
    }

    /**
     * Appends a URL that Save later passes to saveSpotToCloud along with the rest of the form.
     */
    public void addPhotos(String url){
        photos.add(url);
    }

    /**
     * Immutable triple of display name, drawable resource and point-type code; the private
     * constructor means only this class creates entries.
     */
    public static class IconNamePair {
        private final String mName;
        private final int mDrawableID;
        private final String mPointType;

        private IconNamePair(String name, @DrawableRes int drawableID, String pointType) {
            mName = name;
            mDrawableID = drawableID;
            mPointType = pointType;
        }

        public String getName() {
            return mName;
        }

        public @DrawableRes int getDrawableResource() {
            return mDrawableID;
        }

        public String getPointType() {
            return mPointType;
        }
    }

    /**
     * Indexed by selectedType in the Save handler, so its length of 14 must cover the indices 0 to
     * 13 that the tile handlers assign. Each entry's point-type string equals its array position.
     */
    public static IconNamePair[] POINT_TYPE_OPTIONS = {
            new IconNamePair("Favorite Spot", R.drawable.icon_mark_favoritespot, "0"),
            new IconNamePair("Note", R.drawable.icon_mark_notes, "1"),
            new IconNamePair("Fishing Access", R.drawable.icon_mark_fishingaccess, "2"),
            new IconNamePair("Habitat Improvement", R.drawable.icon_mark_habitat, "3"),
            new IconNamePair("Parking", R.drawable.parking_lot_icon_blue_filled_small, "4"),
            new IconNamePair("Trailhead", R.drawable.icon_mark_trailhead, "5"),
            new IconNamePair("Lake", R.drawable.icon_mark_lake, "6"),
            new IconNamePair("Restaurant / Bar", R.drawable.icon_mark_restaurant, "7"),
            new IconNamePair("Gas", R.drawable.icon_mark_gas, "8"),
            new IconNamePair("Camp Site", R.drawable.camp_map_icon, "9"),
            new IconNamePair("Fly Shop", R.drawable.icon_mark_flyshop, "10"),
            new IconNamePair("Dam", R.drawable.icon_mark_dam, "11"),
            new IconNamePair("Restroom", R.drawable.icon_mark_restroom, "12"),
            new IconNamePair("Boat Ramp", R.drawable.boat_map_icon, "13")
    };
}
