/*
 * Shows the selected map annotation (a point, a line or an area) in a sliding panel with its
 * title, notes, date, icon and photos, and offers edit, save, cancel, delete, share and
 * directions. A caller invokes one of the showPinView overloads. Each first calls the matching
 * onRefresh to fill the views and record the selection, then sets annotationType (0 point, 1 line,
 * 2 area), puts the controls in view mode and animates the panel open. Every button listener wired
 * in initComponents branches on annotationType and reads the selected model of that kind. Photos
 * download asynchronously and are matched to the current selection through the photo strip's tag.
 */
package com.lorbelia.troutroutes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.lorbelia.troutroutes.annotations.AnnotationModel;
import com.lorbelia.troutroutes.annotations.AnnotationsManager;
import com.lorbelia.troutroutes.annotations.AreaAnnotationModel;
import com.lorbelia.troutroutes.annotations.LineAnnotationModel;

import org.json.JSONArray;
import org.json.JSONException;

public class PinView {
    /**
     * The position of each entry must equal its point type string, because
     * onRefresh(AnnotationModel) indexes this array with Integer.parseInt(getPointType()). For
     * example, "4" gives index 4, which is Parking. A type outside "0" to "13" throws
     * ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
     */
    public static IconNamePair[] POINT_TYPE_OPTIONS = {
            new IconNamePair("Favorite Spot", R.drawable.icon_point_favorite_star, "0"),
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

    /**
     * Holds one point category as display name, drawable resource id and point type code. The
     * constructor is private, so only the table above creates instances.
     */
    public static class IconNamePair {

        private final String mName;
        private final int mDrawableID;
        private final String mPointType;

        private IconNamePair(String name, int drawableID, String pointType) {
            mName = name;
            mDrawableID = drawableID;
            mPointType = pointType;
        }
        public String getName() {return mName;}

        public int getDrawableResource() {return mDrawableID;}

        public String getPointType() {return mPointType;}
    }

    //Layout elements
    private  ConstraintLayout mContentMain;
    private LinearLayout mPinview;
    /**
     * Cloned from the compact panel layout. The showPinView overloads apply it before expanding.
     */
    private ConstraintSet mConstraintLittlePinView;
    /**
     * Cloned from the full panel layout. showPinExtendView animates to it.
     */
    private ConstraintSet mConstraintPinView;

    //Value diplays
    private EditText txtTitle;
    private EditText txtNotes;
    /**
     * Only the model that matches annotationType is read. The other two keep whatever an earlier
     * selection put there, because no onRefresh clears them.
     */
    private AnnotationModel selectedAnnotation_ = null;
    private LineAnnotationModel selectedLineAnnotation_ = null;
    private AreaAnnotationModel selectedAreaAnnotation_ = null;
    private StorageReference imageRef;
    /**
     * Starts at -1, which makes the directions button do nothing. onRefresh for lines sets 1 and
     * for areas sets 2. A point's 0 is set only by showPinView(AnnotationModel), because
     * onRefresh(AnnotationModel) leaves this field unchanged.
     */
    private Integer annotationType = -1;
    /**
     * Package-private so PhotoLoadListener can compare its tag and add decoded images to it.
     */
    LinearLayout mPhotos;
    private TabView mTabView;

    //Button options
    private Button mSave;
    private Button mCancel;
    private Button mEdit;
    private Button mShare;
    private Button mDelete;
    private Button mDirections;
    /**
     * Holds the annotation's own position for a point and the tap position for a line or area. The
     * share button reads it.
     */
    private LatLng mDroppedPinLatLng;

    //reference to context
    Context mContext;

    //reference to platform-level buttons
    private LinearLayout mDeleteContainer;
    private LinearLayout mEditContainer;
    /**
     * Holds where the user tapped a line or area. Directions for those types use it instead of an
     * annotation position.
     */
    private LatLng tapPoint;

    private String tTitle;
    private String tNote;

    /**
     * Given the main content layout, initialize the pin view
     * @param contentMain
     */
    public PinView(ConstraintLayout contentMain, Context mContext, TabView tabView) {
        this.mContentMain = contentMain;
        this.mContext = mContext;
        this.mTabView = tabView;

        mPinview = mContentMain.findViewById(R.id.pinView);

        // Swiping up expands the panel to the full constraint set. Swiping down calls initTabbars,
        // the same call the buttons make when they close the panel. Horizontal swipes are ignored.
        mPinview.setOnTouchListener(new OnSwipeTouchListener(this.mContext){
            @Override
            public void onSwipeTop() {
                showPinExtendView();
            }

            public void onSwipeLeft() {

            }

            public void onSwipeRight() {

            }

            public void onSwipeBottom() {
                mTabView.initTabbars();
            }
        });

        mPhotos = mPinview.findViewById(R.id.photos);

        mConstraintLittlePinView = new ConstraintSet();
        mConstraintLittlePinView.clone(mContext, R.layout.content_main_pinview_little);

        mConstraintPinView = new ConstraintSet();
        mConstraintPinView.clone(mContext, R.layout.content_main_pinview);


        // Runs last because it looks views up inside mPinview, which is assigned above.
        initComponents();
    }

    /**
     * Looks up the child views and attaches all button listeners once. It starts in view mode,
     * with the edit container hidden and the delete container shown.
     */
    private void initComponents() {

        txtTitle = this.mPinview.findViewById(R.id.editTextTitle);

        TextView t = mPinview.findViewById(R.id.name);
        // This text is replaced by the point category name whenever a point is shown. For lines
        // and areas, onRefresh hides this view.
        t.setText("Great Restaurant3");


        mDirections = mPinview.findViewById(R.id.btnDirections);
        mEdit = mPinview.findViewById(R.id.btnEdit);
        mEditContainer = mPinview.findViewById(R.id.pinEditContainer);
        mDeleteContainer = mPinview.findViewById(R.id.pinViewDeleteContainer);
        txtNotes = this.mPinview.findViewById(R.id.editTextNotes);
        mEditContainer.setVisibility(View.GONE);
        mDeleteContainer.setVisibility(View.VISIBLE);
        mSave = mPinview.findViewById(R.id.pinViewSave);
        mCancel = mPinview.findViewById(R.id.pinViewCancel);

        // For a point it uses mDroppedPinLatLng; for a line or area it uses tapPoint. For example,
        // latitude 45.5 and longitude -110.2 become the path place/45.5+-110.2. The final else
        // handles every value other than -1, 0 and 1.
        mDirections.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( annotationType == -1 ) {
                    return;
                } else if( annotationType == 0 ) {
                    String longitude = Double.toString(mDroppedPinLatLng.getLongitude());
                    String latitude = Double.toString(mDroppedPinLatLng.getLatitude());

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.google.com/maps/place/" + latitude + "+" + longitude));
                    mContext.startActivity(intent);
                } else if( annotationType == 1 ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.google.com/maps/place/" + tapPoint.getLatitude() + "+" + tapPoint.getLongitude()));
                    mContext.startActivity(intent);
                } else { //area
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.google.com/maps/place/" + tapPoint.getLatitude() + "+" + tapPoint.getLongitude()));
                    mContext.startActivity(intent);
                }
            }
        });

        mShare = mPinview.findViewById(R.id.btnShare);

        mShare.setVisibility(View.VISIBLE);

        // Shares mDroppedPinLatLng. onRefresh hides this button for lines and areas, so it is
        // reachable only while a point is shown.
        mShare.setOnClickListener(new Button.OnClickListener() {
           @Override
            public void onClick(View view) {
               Log.i("Share", "Tapped share button");

               sharePoint(mDroppedPinLatLng);
           }
        });
        mDelete = mPinview.findViewById(R.id.delete);

        // With no selected model of the current type, it only calls initTabbars. Otherwise it asks
        // for confirmation. "Yes" sits in the negative button slot, and only that button deletes
        // through AnnotationsManager before closing the panel. When annotationType is -1, no
        // branch matches and the tap does nothing.
        mDelete.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( annotationType == 0 ) {
                    if (selectedAnnotation_ == null) {
                        mTabView.initTabbars();
                    } else {
                        AlertDialog alert = new AlertDialog.Builder(mContext)
                                .create();
                        alert.setTitle(mContext.getString(R.string.annotation_publish_confirm_title));
                        alert.setMessage(mContext.getString(R.string.annotation_delete_confirm_text));

                        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AnnotationsManager.deleteAnnotation(selectedAnnotation_);
                                dialog.dismiss();
                                mTabView.initTabbars();
                            }
                        });
                        alert.show();
                    }
                } else if( annotationType == 1 ) {
                    if( selectedLineAnnotation_ == null ) {
                        mTabView.initTabbars();
                    } else {
                        AlertDialog alert = new AlertDialog.Builder(mContext)
                                .create();
                        alert.setTitle(mContext.getString(R.string.annotation_publish_confirm_title));
                        alert.setMessage(mContext.getString(R.string.annotation_delete_confirm_text));

                        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AnnotationsManager.deleteAnnotation(selectedLineAnnotation_);
                                dialog.dismiss();
                                mTabView.initTabbars();
                            }
                        });
                        alert.show();
                    }
                } else if( annotationType == 2 ) {
                    if( selectedAreaAnnotation_ == null ) {
                        mTabView.initTabbars();
                    } else {
                        AlertDialog alert = new AlertDialog.Builder(mContext)
                                .create();
                        alert.setTitle(mContext.getString(R.string.annotation_publish_confirm_title));
                        alert.setMessage(mContext.getString(R.string.annotation_delete_confirm_text));

                        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AnnotationsManager.deleteAnnotation(selectedAreaAnnotation_);
                                dialog.dismiss();
                                mTabView.initTabbars();
                            }
                        });
                        alert.show();
                    }
                }
            }
        });

        // Discards edits by reloading the title and notes from the selected model, then returns to
        // view mode. Any value other than 0 and 1 falls to the area branch. In the -1 case the
        // area model is still null, so the panel just closes through initTabbars.
        mCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( annotationType == 0 ) {
                    if( selectedAnnotation_ == null ) {
                        mTabView.initTabbars();
                        return;
                    } else {
                        txtNotes.setText(selectedAnnotation_.getNotes());
                        txtTitle.setText(selectedAnnotation_.getTitle());
                    }
                } else if( annotationType == 1) {
                    if( selectedLineAnnotation_ == null ) {
                        mTabView.initTabbars();
                        return;
                    } else {
                        txtNotes.setText(selectedLineAnnotation_.getNotes());
                        txtTitle.setText(selectedLineAnnotation_.getTitle());
                    }
                } else {
                    if( selectedAreaAnnotation_ == null ) {
                        mTabView.initTabbars();
                        return;
                    } else {
                        txtNotes.setText(selectedAreaAnnotation_.getNotes());
                        txtTitle.setText(selectedAreaAnnotation_.getTitle());
                    }
                }
                // Undoes every change the edit listener makes: containers swapped back, share,
                // directions and edit re-enabled, and the text fields locked.
                mDeleteContainer.setVisibility(View.VISIBLE);
                mEditContainer.setVisibility(View.GONE);
                mEditContainer.setVisibility(View.GONE);
                mShare.setEnabled(true);
                mDirections.setEnabled(true);
                mEdit.setEnabled(true);
                txtTitle.setEnabled(false);
                txtNotes.setEnabled(false);
            }
        });

        // Saving happens only on Confirm, which copies the field text into the model, passes it to
        // AnnotationsManager.updateAnnotation and closes the panel. Choosing Cancel in the dialog
        // only dismisses it, so the panel stays in edit mode with the typed text kept.
        mSave.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( annotationType == 0 ) {
                    if (selectedAnnotation_ == null) {
                        mTabView.initTabbars();
                    } else {
                        AlertDialog alert = new AlertDialog.Builder(mContext)
                                .create();
                        alert.setTitle("Confirm Edits");
                        alert.setMessage("Please confirm to save your edits");

                        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                selectedAnnotation_.setTitle(txtTitle.getText().toString());
                                selectedAnnotation_.setNote(txtNotes.getText().toString());
                                AnnotationsManager.updateAnnotation(selectedAnnotation_);
                                dialog.dismiss();
                                mTabView.initTabbars();
                            }
                        });
                        alert.show();
                    }
                } else if( annotationType == 1 ) {
                    if( selectedLineAnnotation_ == null ) {
                        mTabView.initTabbars();
                    } else {
                        AlertDialog alert = new AlertDialog.Builder(mContext)
                                .create();
                        alert.setTitle("Confirm Edits");
                        alert.setMessage("Please confirm to save your edits");

                        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                selectedLineAnnotation_.setTitle(txtTitle.getText().toString());
                                selectedLineAnnotation_.setNote(txtNotes.getText().toString());
                                AnnotationsManager.updateAnnotation(selectedLineAnnotation_);
                                dialog.dismiss();
                                mTabView.initTabbars();
                            }
                        });
                        alert.show();
                    }
                } else if( annotationType == 2 ) {
                    if( selectedAreaAnnotation_ == null ) {
                        mTabView.initTabbars();
                    } else {
                        AlertDialog alert = new AlertDialog.Builder(mContext)
                                .create();
                        alert.setTitle("Confirm Edits");
                        alert.setMessage("Please confirm to save your edits");

                        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                selectedAreaAnnotation_.setTitle(txtTitle.getText().toString());
                                selectedAreaAnnotation_.setNote(txtNotes.getText().toString());
                                AnnotationsManager.updateAnnotation(selectedAreaAnnotation_);
                                dialog.dismiss();
                                mTabView.initTabbars();
                            }
                        });
                        alert.show();
                    }
                }
            }
        });

        // Enters edit mode: it unlocks the title and notes, shows save and cancel, and disables
        // share, directions and edit so they cannot fire mid-edit. The cancel listener reverses
        // these exact steps.
        mEdit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDeleteContainer.setVisibility(View.GONE);
                mEditContainer.setVisibility(View.VISIBLE);
                txtNotes.setEnabled(true);
                txtTitle.setEnabled(true);
                mShare.setEnabled(false);
                mDirections.setEnabled(false);
                mEdit.setEnabled(false);
                mCancel.setEnabled(true);
                mSave.setEnabled(true);
            }
        });
    }

    /**
     * beginDelayedTransition must run before applyTo, so that the constraint change is recorded
     * and animated over 200 ms with ease-in-out rather than jumping.
     */
    public void showPinExtendView() {
        mTabView.initTabbars();

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);

        /* Commit the Transition.*/
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintPinView.applyTo(mContentMain);
    }

    /**
     * onRefresh runs first to record the model and fill the views. annotationType is set
     * afterwards because this onRefresh overload does not set it. The compact constraint set is
     * applied and then showPinExtendView starts a second transition to the full layout, so the
     * panel ends fully expanded.
     */
    public void showPinView(AnnotationModel selectedAnnotation) {
        onRefresh(selectedAnnotation);

        annotationType = 0;
        mTabView.initTabbars();

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);

        // Sets share visible again here, since a previous line or area selection may have hidden
        // it.
        mShare.setVisibility(View.VISIBLE);
        mDeleteContainer.setVisibility(View.VISIBLE);
        mEditContainer.setVisibility(View.GONE);
        mEdit.setVisibility(View.VISIBLE);

        txtNotes.setEnabled(false);
        txtTitle.setEnabled(false);
        mEdit.setEnabled(true);
        mShare.setEnabled(true);
        mDirections.setEnabled(true);
        /* Commit the Transition.*/
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintLittlePinView.applyTo(mContentMain);

        LinearLayout buttons = mPinview.findViewById(R.id.annotationMainButtonLinearLayout);
        // Uses a weight sum of 3 here, where share is visible. The line and area views use 2,
        // where onRefresh hides share.
        buttons.setWeightSum(3);

        showPinExtendView();
    }

    /**
     * Uses the same steps as the point overload, except that onRefresh already sets annotationType
     * to 1 and records the tap point. The button row is weighted for two visible buttons.
     */
    public void showPinView(LineAnnotationModel selectedLineAnnotation, LatLng point) {
        onRefresh(selectedLineAnnotation, point);

        mDeleteContainer.setVisibility(View.VISIBLE);
        mEditContainer.setVisibility(View.GONE);
        mEdit.setVisibility(View.VISIBLE);

        txtNotes.setEnabled(false);
        txtTitle.setEnabled(false);
        mEdit.setEnabled(true);
        mShare.setEnabled(true);
        mDirections.setEnabled(true);

        annotationType = 1;
        tapPoint = point;
        mTabView.initTabbars();

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);

        /* Commit the Transition.*/
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintLittlePinView.applyTo(mContentMain);

        LinearLayout buttons = mPinview.findViewById(R.id.annotationMainButtonLinearLayout);
        buttons.setWeightSum(2);

        showPinExtendView();
    }

    /**
     * Works like the line overload with annotationType 2. The delete container is made visible
     * after the text fields are locked rather than before, and the end state is the same.
     */
    public void showPinView(AreaAnnotationModel selectedAreaAnnotation, LatLng point) {
        onRefresh(selectedAreaAnnotation, point);

        mEditContainer.setVisibility(View.GONE);
        mEdit.setVisibility(View.VISIBLE);

        txtNotes.setEnabled(false);
        txtTitle.setEnabled(false);
        mEdit.setEnabled(true);
        mShare.setEnabled(true);
        mDirections.setEnabled(true);

        mDeleteContainer.setVisibility(View.VISIBLE);

        annotationType = 2;
        tapPoint = point;
        mTabView.initTabbars();

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);

        /* Commit the Transition.*/
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintLittlePinView.applyTo(mContentMain);

        LinearLayout buttons = mPinview.findViewById(R.id.annotationMainButtonLinearLayout);
        buttons.setWeightSum(2);

        showPinExtendView();
    }

    /**
     * Stores the tap point both as the share position and as the directions point. It hides the
     * category name and share button, then loads title, date, notes and photos from the model.
     */
    public void onRefresh(LineAnnotationModel model, LatLng point) {
        selectedLineAnnotation_ = model;
        mDroppedPinLatLng = point;
        annotationType = 1;
        tapPoint = point;

        txtTitle.setText(selectedLineAnnotation_.getTitle());
        TextView tName = mPinview.findViewById(R.id.name);
        tName.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);

        ImageView tImage = mPinview.findViewById(R.id.iconImg);
        tImage.setImageResource(R.drawable.page_lines_blue);

        TextView tDate = mPinview.findViewById(R.id.txtDate);
        tDate.setText(model.getDate());
        txtNotes.setText(model.getNotes());
        // The photo strip is cleared before the null check, so an annotation without photos shows
        // an empty strip instead of the previous selection's photos. The tag names the model the
        // strip is for; downloads still running for an earlier one then add nothing.
        mPhotos.removeAllViews();
        mPhotos.setTag(model);
        if( selectedLineAnnotation_.getPhotos() == null ) {
            return;
        }
        try {
            // getPhotos is parsed as a JSON array whose elements are storage paths under the
            // bucket root. Each path starts one download of at most 5 * 1024 * 1024 = 5,242,880
            // bytes. Images are added as each download succeeds, so their order can differ from
            // the array order. Failed downloads have no listener and add nothing.
            JSONArray points = new JSONArray(model.getPhotos());
            for (int i = 0; i < points.length(); i++) {
                String elem = points.get(i).toString();
                StorageReference ref = FirebaseStorage.getInstance().getReference().child(elem);
                ref.getBytes(5 * 1024 * 1024).addOnSuccessListener(new PhotoLoadListener(this, model));
            }
        } catch (JSONException e) {
            // A parse failure is thrown by the JSONArray constructor before any download starts,
            // so the strip stays empty.
            e.printStackTrace();
            //could not parse photo array
            //unclear to continue
            //but we shouldn't be here
        }
    }

    /**
     * Mirrors the line overload with the area icon. tNotes is found by the same id as txtNotes, so
     * it fills that same notes field.
     */
    public void onRefresh(AreaAnnotationModel model, LatLng point) {
        selectedAreaAnnotation_ = model;
        mDroppedPinLatLng = point;
        annotationType = 2;
        tapPoint = point;

        txtTitle.setText(selectedAreaAnnotation_.getTitle());
        TextView tName = mPinview.findViewById(R.id.name);
        tName.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);

        ImageView tImage = mPinview.findViewById(R.id.iconImg);
        tImage.setImageResource(R.drawable.create_area);

        TextView tDate = mPinview.findViewById(R.id.txtDate);
        tDate.setText(selectedAreaAnnotation_.getDate());
        TextView tNotes = this.mPinview.findViewById(R.id.editTextNotes);
        tNotes.setText(selectedAreaAnnotation_.getNotes());
        mPhotos.removeAllViews();
        mPhotos.setTag(model);
        if( selectedAreaAnnotation_.getPhotos() == null ) {
            return;
        }
        try {
            // Uses the same download scheme as the line overload: one request per storage path,
            // each capped at 5,242,880 bytes and appended on success.
            JSONArray points = new JSONArray(selectedAreaAnnotation_.getPhotos());
            for (int i = 0; i < points.length(); i++) {
                String elem = points.get(i).toString();
                StorageReference ref = FirebaseStorage.getInstance().getReference().child(elem);
                ref.getBytes(5 * 1024 * 1024).addOnSuccessListener(new PhotoLoadListener(this, model));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //could not parse photo array
            //unclear to continue
            //but we shouldn't be here
        }
    }

    /**
     * Shows the category name and icon chosen by the point type index and makes share visible. It
     * starts no photo downloads, so for points the strip is only cleared and tagged. It leaves
     * annotationType unchanged, so a caller must set it, as showPinView(AnnotationModel) does.
     */
    public void onRefresh(AnnotationModel model) {
        this.selectedAnnotation_ = model;
        mDroppedPinLatLng = model.getLatLng();

        IconNamePair selectedPointOption = POINT_TYPE_OPTIONS[Integer.parseInt(model.getPointType())];

        txtTitle.setText(model.getTitle());
        TextView tName = mPinview.findViewById(R.id.name);
        tName.setText(selectedPointOption.getName());
        tName.setVisibility(View.VISIBLE);
        mShare.setVisibility(View.VISIBLE);

        ImageView tImage = mPinview.findViewById(R.id.iconImg);
        tImage.setImageResource(selectedPointOption.getDrawableResource());

        TextView tDate = mPinview.findViewById(R.id.txtDate);
        tDate.setText(model.getDate());
        txtNotes.setText(model.getNotes());
        // Clearing and retagging here means photos still arriving for an earlier line or area are
        // dropped by PhotoLoadListener's tag check.
        mPhotos.removeAllViews();
        mPhotos.setTag(model);
    }

    /**
     * Builds an https deep link carrying a fixed typecode of "0" and the latitude and longitude,
     * each formatted with Double.toString. Uri.Builder encodes them as query parameters before the
     * link is shortened.
     */
    private void sharePoint(LatLng point) {
        Log.i("SHARE", "Share tapped, creating URI");
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.mapshare.example")
                .appendQueryParameter("typecode", "0")
                .appendQueryParameter("latitude", Double.toString(point.getLatitude()))
                .appendQueryParameter("longitude", Double.toString(point.getLongitude()));
        processShortLink(builder.build());
    }

    /**
     * A null link shows an error toast without any network call. The completion listener is scoped
     * to mContext cast to Activity, so mContext must be an Activity, and the Tasks API drops the
     * callback if that activity stops first. Success passes the short link on to openShareDialog;
     * failure shows a toast.
     */
    private void processShortLink(Uri deepLink) {
        if (deepLink != null) {
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(deepLink)
                    .setDomainUriPrefix("https://links.mapshare.example")
                    .buildShortDynamicLink()
                    .addOnCompleteListener((Activity) mContext, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(Task<ShortDynamicLink> task) {
                            if (task.isSuccessful()) {
                                Uri shortLink = task.getResult().getShortLink();
                                openShareDialog(shortLink);
                            } else {
                                Toast.makeText(mContext, "Error generating share link", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            Toast.makeText(mContext, "Error generating share link", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sends the short link as plain text in a fixed message through ACTION_SEND. Wrapping it in
     * createChooser with a null title always shows the system picker rather than a default app.
     */
    private void openShareDialog(Uri shortLink) {
        if (shortLink != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this location on TroutRoutes! " + shortLink.toString());
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            mContext.startActivity(shareIntent);
        } else {
            Toast.makeText(mContext, "Error opening share dialog", Toast.LENGTH_LONG).show();
        }

    }
}
