/*
 * Shows the details of a selected line annotation in a pin panel inside the main ConstraintLayout,
 * and moves that panel between a compact and an expanded layout with a short animation. onRefresh
 * fills the panel and stores the selected annotation and its first point, and the button handlers
 * read that shared state. So onRefresh, directly or through showPinView, has to run before
 * Directions, Share or Delete act on anything. Photos come in asynchronously from Firebase
 * Storage. Sharing first asks Firebase Dynamic Links for a short link, then opens the system share
 * sheet.
 */
package com.lorbelia.troutroutes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.lorbelia.troutroutes.annotations.LineAnnotationModel;
import com.lorbelia.troutroutes.annotations.LineAnnotationsManager;

import org.json.JSONArray;
import org.json.JSONException;

public class LPinView {
    private StorageReference imageRef;
    private LinearLayout mPhotos;
    private Button mShare, mDirections, mDelete;
    private LinearLayout lPinview;

    private TabView mTabView;
    private ConstraintLayout mContentMain;
    /**
     * Constraint snapshots cloned from two layout resources. Applying one to mContentMain moves
     * and resizes the pin panel without inflating any new views.
     */
    private ConstraintSet mConstraintLittlePinView;
    private ConstraintSet mConstraintPinView;
    private Context mContext;

    /**
     * Written only by onRefresh and read by the Directions and Share handlers. It stays null until
     * a point has been parsed.
     */
    private LatLng mDroppedPinLatLng;
    /**
     * The annotation the panel currently shows. The Delete handler acts on it, and photo callbacks
     * compare against it to drop results for an annotation that is no longer shown.
     */
    private LineAnnotationModel selectedAnnotation_ = null;

    public LPinView(ConstraintLayout layout, Context context, TabView tabView)
    {
        super();
        mContentMain = layout;
        mContext = context;
        mTabView = tabView;

        lPinview = layout.findViewById(R.id.pinView);
        // A swipe up expands the panel. A swipe down only calls initTabbars and does not apply
        // either constraint set itself.
        lPinview.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            public void onSwipeTop() {
                showPinExtendView();
            }
            public void onSwipeRight() {
            }
            public void onSwipeLeft() {
            }
            public void onSwipeBottom() {
                mTabView.initTabbars();
            }

        });
        mPhotos = lPinview.findViewById(R.id.photos);

        // Both sets are cloned once here, so showPinView and showPinExtendView only apply ready
        // snapshots.
        mConstraintLittlePinView = new ConstraintSet();
        mConstraintLittlePinView.clone(mContext, R.layout.content_main_pinview_little);
        mConstraintPinView = new ConstraintSet();
        mConstraintPinView.clone(mContext, R.layout.content_main_pinview);
        initComponents();
    }

    private void initComponents() {
        mDirections = lPinview.findViewById(R.id.btnDirections);
        mDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Latitude goes before longitude in the path. For example, latitude 45.5 and
                // longitude -122.6 give ".../place/45.5+-122.6", which ACTION_VIEW hands to
                // whichever app handles that URL.
                String longitude = Double.toString(mDroppedPinLatLng.getLongitude());
                String latitude = Double.toString(mDroppedPinLatLng.getLatitude());
                String data = "https://www.google.com/maps/place/"+latitude+"+"+longitude;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                mContext.startActivity(intent);
            }
        });

        mShare = lPinview.findViewById(R.id.btnShare);
        // The Share button is hidden when the panel is built. Its handler runs only if something
        // makes it visible again.
        mShare.setVisibility(View.GONE);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePoint(mDroppedPinLatLng);
            }
        });

        mDelete = lPinview.findViewById(R.id.delete);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected yet, there is nothing to delete, so no dialog is shown.
                if(selectedAnnotation_==null)return;

                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle(mContext.getString(R.string.annotation_publish_confirm_title));
                alertDialog.setMessage(mContext.getString(R.string.annotation_delete_confirm_text));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Only "Yes" deletes. initTabbars runs after the dialog is dismissed, and
                // selectedAnnotation_ still holds the deleted model.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LineAnnotationsManager.deleteAnnotation(selectedAnnotation_);
                                dialog.dismiss();
                                mTabView.initTabbars();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    public void showPinExtendView() {
        mTabView.initTabbars();

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        // The delayed transition has to begin before applyTo, so that the ChangeBounds records the
        // old bounds and animates to the new ones over 200 ms.
        TransitionManager.beginDelayedTransition(mContentMain,  transition);

        mConstraintPinView.applyTo(mContentMain);
    }

    public void showPinView(LineAnnotationModel annotation) {
        // The contents are refreshed before the layout change, so the animation already shows the
        // new annotation.
        onRefresh(annotation);

        mTabView.initTabbars();

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain,  transition);

        mConstraintLittlePinView.applyTo(mContentMain);
    }

    public void onRefresh(LineAnnotationModel annotation) {
        selectedAnnotation_ = annotation;

        try {
            // getLocations holds an array of [longitude, latitude] pairs, and only the first pair
            // is used. For example, "[[-122.6,45.5],[-122.7,45.6]]" gives LatLng(45.5, -122.6). An
            // empty array makes get(0) throw, which falls into the catch below.
            JSONArray locations = new JSONArray(annotation.getLocations());
            JSONArray location = new JSONArray(locations.get(0).toString());
            // getDouble also takes whole numbers such as -91. On a JSONException the previous
            // point, or null, is kept.
            mDroppedPinLatLng = new LatLng(location.getDouble(1), location.getDouble(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((TextView)lPinview.findViewById(R.id.title)).setText(annotation.getTitle());
        ((TextView)lPinview.findViewById(R.id.name)).setText("Line");
        ((ImageView)lPinview.findViewById(R.id.iconImg)).setImageResource(R.drawable.page_lines);
        ((TextView)lPinview.findViewById(R.id.txtDate)).setText(annotation.getDate());
        ((TextView)lPinview.findViewById(R.id.txtNotes)).setText(annotation.getNotes());

        // Old thumbnails are cleared first. An annotation with no photos therefore shows an empty
        // strip, not the previous annotation's images.
        mPhotos.removeAllViews();
        if(annotation.getPhotos()==null)return;

        try {
            JSONArray photos = new JSONArray(annotation.getPhotos());
            for (int j = 0; j < photos.length(); j++) {
                // Each entry is used as a path under the storage root reference.
                String path = photos.get(j).toString();

                StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                // Each download is capped at 5 * 1024 * 1024 = 5,242,880 bytes, and only success
                // is handled. Results arrive asynchronously, so thumbnails are appended in
                // completion order. A later onRefresh does not cancel earlier downloads; their
                // results are dropped once another annotation is selected.
                storageRef.child(path).getBytes(5 * 1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // This is an identity check on the model object captured by this call,
                        // compared with the panel's current selection.
                        if (annotation != selectedAnnotation_) return;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                        ImageView iv = new ImageView(mContext);
                        // Sizes are raw pixels: 200 wide, the strip's full height, and 20 on each
                        // side. The bitmap is set as a background, so it is stretched to fill that
                        // box.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                200, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(20,0,20,0);
                        iv.setLayoutParams(params);
                        iv.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));

                        mPhotos.addView(iv);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sharePoint(LatLng point) {
        Uri.Builder builder = new Uri.Builder();
        // The shared link carries typecode 0 and the point's coordinates as query parameters. It
        // is only the target that gets shortened below.
        builder.scheme("https")
                .authority("www.streammaps.example")
                .appendQueryParameter("typecode","0")
                .appendQueryParameter("latitude", Double.toString(point.getLatitude()))
                .appendQueryParameter("longitude", Double.toString(point.getLongitude()));
        processShortLink(builder.build());
    }

    private void processShortLink(@NonNull Uri shareLink) {
        if (shareLink != null) {
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(shareLink)
                    .setDomainUriPrefix("https://links.streammaps.example")
                    .buildShortDynamicLink()
                    .addOnCompleteListener(((Activity)mContext), new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if (task.isSuccessful()) {
                                // Short link created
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

    private void openShareDialog(@NonNull Uri shortLink) {
        if (shortLink != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The short link is appended to a fixed promotional sentence as plain text.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this location on TroutRoutes! " + shortLink.toString());
            sendIntent.setType("text/plain");

            // A null chooser title leaves the system share sheet with its default heading.
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            mContext.startActivity(shareIntent);
        } else {
            Toast.makeText(mContext, "Error opening share dialog", Toast.LENGTH_LONG).show();
        }
    }
}
