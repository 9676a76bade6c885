/*
 * Shows one annotation's icon and label in a LinearLayout built from annotation_info_layout, and
 * passes clicks on its five buttons (directions, share, publish, delete, close) to a single
 * listener. setPointType picks the icon and label from a point type code, given directly or read
 * from an AnnotationModel. Each click handler calls the stored listener directly, so setListener
 * must be called before the user can press any button.
 */
package com.lorbelia.troutroutes.annotations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbelia.troutroutes.R;

public class AnnotationInfoView extends LinearLayout {
    private static final String TAG = "DroppedPinView";
    /**
     * These views are looked up once in init and kept for the life of the view. The button fields
     * get their click handlers there too.
     */
    Button mDirections;
    Button mShare;
    Button mPublish;
    Button mDelete;
    ImageButton mClose;
    ImageView mAnnotationIcon;
    TextView mPrimaryLabel;

    /**
     * Each method matches one button in the layout. The view passes no arguments, so the listener
     * must already know which annotation is shown.
     */
    public interface AnnotationInfoDialogListener {
        void onDirectionsClick();
        void onShareClick();
        void onPublishClick();
        void onDeleteClick();
        void onCloseClick();
    }
    /**
     * Null until setListener is called. A click before then throws NullPointerException in the
     * handler.
     */
    AnnotationInfoDialogListener mAnnotationInfoDialogListener;
    /**
     * Every constructor ends in init, so the layout is inflated and the handlers are wired however
     * the view is created, whether from code or from XML.
     */
    public AnnotationInfoView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AnnotationInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AnnotationInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The layout is inflated with this view as its root, so its children become children of this
     * LinearLayout. The findViewById calls below depend on that and must come after the inflate.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

        inflate(getContext(), R.layout.annotation_info_layout, this);

        mAnnotationIcon = findViewById(R.id.annotation_icon);
        mPrimaryLabel = findViewById(R.id.annotation_primary_label);

        mDirections = findViewById(R.id.annotation_directions_button);
        // The handler reads mAnnotationInfoDialogListener when the click happens, not when it is
        // wired. A listener set after init still receives the click.
        mDirections.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnnotationInfoDialogListener.onDirectionsClick();
            }
        });

        mShare = findViewById(R.id.annotation_share_button);
        mShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {mAnnotationInfoDialogListener.onShareClick();}
        });

        mPublish = findViewById(R.id.annotation_publish_button);
        mPublish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {mAnnotationInfoDialogListener.onPublishClick();}
        });

        mDelete = findViewById(R.id.annotation_delete);
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnnotationInfoDialogListener.onDeleteClick();
            }
        });

        // The close control is an ImageButton, not a Button, but it is wired the same way and
        // forwards to onCloseClick.
        mClose = findViewById(R.id.annotation_close);
        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnnotationInfoDialogListener.onCloseClick();
            }
        });
    }

    /**
     * Passes on the model's point type unchanged. A model whose point type was never set gives
     * null, and the String overload then throws.
     */
    public void setPointType(AnnotationModel annotation) {
        setPointType(annotation.getPointType());
    }

    /**
     * The codes are AnnotationModel's point types, "0" to "13". The code must not be null,
     * because a String switch on null throws NullPointerException. Any code not listed falls into
     * the default branch with "0" and shows as a favorite spot.
     */
    public void setPointType(String pointType) {
        switch (pointType) {
            case "0":  // Favorite spot
            default:
                mAnnotationIcon.setImageResource(R.drawable.icon_point_favorite_star);
                mPrimaryLabel.setText("Favorite Spot");
                break;
            case "1":  // Note
                mAnnotationIcon.setImageResource(R.drawable.icon_point_note);
                mPrimaryLabel.setText("Note");
                break;
            case "13":  // Boat ramp
                mAnnotationIcon.setImageResource(R.drawable.icon_point_boat_ramp);
                mPrimaryLabel.setText("Boat Ramp");
                break;
            case "9":  // Campsite
                mAnnotationIcon.setImageResource(R.drawable.icon_point_campground_campsite);
                mPrimaryLabel.setText("Campground / Campsite");
                break;
            case "4":  // Parking
                mAnnotationIcon.setImageResource(R.drawable.icon_point_parking);
                mPrimaryLabel.setText("Parking Spot");
                break;
            case "2":  // Fishing Access
                mAnnotationIcon.setImageResource(R.drawable.icon_point_access_point);
                mPrimaryLabel.setText("Access Point");
                break;
            case "5": // Trailhead
                mAnnotationIcon.setImageResource(R.drawable.icon_point_trailhead);
                mPrimaryLabel.setText("Trailhead");
                break;
            case "10": // Fly shop
                mAnnotationIcon.setImageResource(R.drawable.icon_point_fly_shop);
                mPrimaryLabel.setText("Fly Shop");
                break;
            case "3":  // Habitat improvement
                mAnnotationIcon.setImageResource(R.drawable.icon_point_habit);
                mPrimaryLabel.setText("Habitat Improvement");
                break;
            case "6":  // Lake
                mAnnotationIcon.setImageResource(R.drawable.icon_point_lake);
                mPrimaryLabel.setText("Lake");
                break;
            case "7":  // Restaurant / bar
                mAnnotationIcon.setImageResource(R.drawable.icon_point_bar);
                mPrimaryLabel.setText("Restaurant / Bar");
                break;
            case "8":  // Gas
                mAnnotationIcon.setImageResource(R.drawable.icon_point_gas);
                mPrimaryLabel.setText("Gas");
                break;
            case "11":  // Dam
                mAnnotationIcon.setImageResource(R.drawable.icon_point_dam);
                mPrimaryLabel.setText("Dam");
                break;
            case "12":  // Restroom
                mAnnotationIcon.setImageResource(R.drawable.icon_point_restroom);
                mPrimaryLabel.setText("Restroom");
                break;
        }
    }

    /**
     * Only one listener is held, so each call replaces the one before it. All five buttons report
     * to whichever listener was set last.
     */
    public void setListener(AnnotationInfoDialogListener listener) {
        this.mAnnotationInfoDialogListener = listener;
    }

}
