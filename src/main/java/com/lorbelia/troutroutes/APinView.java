/*
 * Drives a bottom panel that shows one selected area annotation on the map. showPinView fills the
 * panel through onRefresh and then animates the layout to the small constraint set. A swipe up
 * animates to the full set, and a swipe down hands control back to the tab bars. onRefresh stores
 * the selected model and the pin coordinate that the directions, share and delete buttons read, so
 * those buttons act on whichever model was shown last. Sharing builds a long URL, shortens it with
 * Firebase Dynamic Links and then opens the system chooser.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lorbelia.troutroutes.annotations.AreaAnnotationModel;
import com.lorbelia.troutroutes.annotations.AreaAnnotationsManager;

import org.json.JSONArray;
import org.json.JSONException;

public class APinView {
	/**
	 * The main layout must contain pinView. Both constraint sets are cloned from layout resources
	 * once here and are later applied to mainContent to switch the panel between its two sizes.
	 */
	public APinView(ConstraintLayout mainContent, Context context, TabView tabView) {
		mContentMain = mainContent;
		mContext = context;
		mTabView = tabView;

		aPinview = mContentMain.findViewById(R.id.pinView);
		aPinview.setOnTouchListener(new OnSwipeTouchListener(mContext) {
			@Override
			public void onSwipeTop() {
				showPinExtendView();
			}

			public void onSwipeRight() {
			}

			@Override
			public void onSwipeLeft() {
			}

			@Override
			public void onSwipeBottom() {
				mTabView.initTabbars();
			}
		});
		mPhotos = aPinview.findViewById(R.id.photos);

		// These are two snapshots of constraints: the little layout is used when a model is first
		// shown, and the full layout is used for the extended view.
		mConstraintLittlePinView = new ConstraintSet();
		mConstraintLittlePinView.clone(mContext, R.layout.content_main_pinview_little);

		mConstraintPinView = new ConstraintSet();
		mConstraintPinView.clone(mContext, R.layout.content_main_pinview);

		initComponents();
	}

	private void initComponents() {
		mDirections = aPinview.findViewById(R.id.btnDirections);

		mDirections.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("DIRECTIONS", "Tapped directions");
				// type becomes PIN only in showPinView, so a tap before any model is shown does
				// nothing. The URL puts latitude first, so a pin at 44.9, -93.2 gives the place
				// segment 44.9+-93.2.
				if (type == PIN) {
					String lo = Double.toString(mDroppedPinLatLng.getLongitude());
					String la = Double.toString(mDroppedPinLatLng.getLatitude());
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/place/" + la + "+" + lo));
					mContext.startActivity(i);
				}
			}
		});

		mShare = aPinview.findViewById(R.id.btnShare);
		mShare.setVisibility(View.VISIBLE);
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sharePoint(mDroppedPinLatLng);
			}
		});

		mDelete = aPinview.findViewById(R.id.delete);
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a shown model there is nothing to delete, so no dialog opens.
				if (selectedAnnotation_ == null) return;

				AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
				alertDialog.setTitle(mContext.getString(R.string.annotation_publish_confirm_title));
				alertDialog.setMessage(mContext.getString(R.string.annotation_delete_confirm_text));
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// The confirming action sits in the negative button slot. After the deletion,
				// control returns to the tab bars.
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AreaAnnotationsManager.deleteAnnotation(selectedAnnotation_);
						dialog.dismiss();
						mTabView.initTabbars();
					}
				});
				alertDialog.show();
			}
		});
	}

	public void showPinExtendView() {
		// The tab bars are reset first. The switch to the full layout is then animated over 200 ms
		// with an ease-in-out bounds change.
		mTabView.initTabbars();
		ChangeBounds trans = new ChangeBounds();
		trans.setInterpolator(new AccelerateDecelerateInterpolator());
		trans.setDuration(200);

		// beginDelayedTransition must run before applyTo; otherwise the constraint change is not
		// captured and the panel jumps instead of animating.
		TransitionManager.beginDelayedTransition(mContentMain, trans);
		mConstraintPinView.applyTo(mContentMain);
	}

	public void showPinView(AreaAnnotationModel model) {
		// The content is refreshed before the size animation starts, so the panel already shows
		// the new model when it appears.
		onRefresh(model);
		mTabView.initTabbars();

		type = PIN;
		ChangeBounds trans = new ChangeBounds();
		trans.setInterpolator(new AccelerateDecelerateInterpolator());
		trans.setDuration(200);

		TransitionManager.beginDelayedTransition(mContentMain, trans);
		mConstraintLittlePinView.applyTo(mContentMain);
	}

	public void onRefresh(AreaAnnotationModel model) {
		// The model is stored first so that photo callbacks still pending from an earlier model
		// can tell they are stale.
		selectedAnnotation_ = model;

		try {
			// The first location is stored as a [longitude, latitude] pair.
			JSONArray locations = new JSONArray(model.getLocations());
			JSONArray coordinates = new JSONArray(locations.get(0).toString());
			// For example, locations [[-93.2,44.9],...] gives LatLng(44.9, -93.2). On a JSON error
			// the earlier coordinate is kept, so directions and share then use the previous pin.
			mDroppedPinLatLng = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		((TextView) aPinview.findViewById(R.id.title)).setText(model.getTitle());
		((TextView) aPinview.findViewById(R.id.name)).setText("Area");
		((ImageView) aPinview.findViewById(R.id.iconImg)).setImageResource(R.drawable.page_shape);

		((TextView) aPinview.findViewById(R.id.txtDate)).setText(model.getDate());
		((TextView) aPinview.findViewById(R.id.txtNotes)).setText(model.getNotes());

		// Old thumbnails are cleared even when the new model has no photos and the method returns
		// early.
		mPhotos.removeAllViews();
		if (model.getPhotos() == null) return;

		try {
			JSONArray photoArr = new JSONArray(model.getPhotos());
			for (int i = 0; i < photoArr.length(); i++) {
				Object photo = photoArr.get(i);

				// Each array entry is used as a path below the storage root. The size limit passed
				// to the download is 5 * 1024 * 1024 = 5242880 bytes.
				StorageReference imageRef = FirebaseStorage.getInstance().getReference().child(photo.toString());
				final long MAX_DOWNLOAD_SIZE = 5 * 1024 * 1024;
				// Callbacks run as downloads finish, so images are appended in completion order,
				// which can differ from array order. Once another model is selected they add nothing.
				imageRef.getBytes(MAX_DOWNLOAD_SIZE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
					@Override
					public void onSuccess(byte[] bytes) {
						if (model != selectedAnnotation_) return;
						BitmapFactory.Options myOptions = new BitmapFactory.Options();
						myOptions.inMutable = true;

						Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, myOptions);
						ImageView imageView = new ImageView(mContext);
						// Each thumbnail is 200 px wide, fills the height of the strip and has 20
						// px gaps on both sides. The bitmap is set as the background, so it
						// stretches to fill that box.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT);
						layoutParams.setMargins(20, 0, 20, 0);
						imageView.setLayoutParams(layoutParams);
						imageView.setBackground(new BitmapDrawable(mContext.getResources(), image));

						mPhotos.addView(imageView);
					}
				});
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The coordinate and a fixed typecode of 0 go into the long URL as plain query parameters, and
	 * that URL becomes the deep link.
	 */
	private void sharePoint(LatLng latLng) {
		Uri.Builder newURL =
				new Uri.Builder()
						.scheme("https")
						.authority("www.share.example")
						.appendQueryParameter("typecode", "0")
						.appendQueryParameter("latitude", Double.toString(latLng.getLatitude()))
						.appendQueryParameter("longitude", Double.toString(latLng.getLongitude()));

		// Let's shorten the url we are going to use in Firebase with dynamic links.
		processShortLink(newURL.build());
	}

	private void processShortLink(Uri deepLink) {
		Log.i("Share", "processShortLink");

		// Create the share link.  Provide the deep link.
		if (deepLink != null) {
			// The listener is bound to an Activity, so mContext must be one or the cast throws
			// ClassCastException. Only a successful task yields a short link to share; a failure
			// shows a toast.
			FirebaseDynamicLinks.getInstance().
					createDynamicLink()
					.setLink(deepLink)
					.setDomainUriPrefix("https://links.example")
					.buildShortDynamicLink()
					.addOnCompleteListener((Activity) mContext, new OnCompleteListener<ShortDynamicLink>() {
						@Override
						public void onComplete(@androidx.annotation.NonNull Task<ShortDynamicLink> task) {
							if (task.isSuccessful()) {
								Uri shortUrl = task.getResult().getShortLink();
								openShareDialog(shortUrl);
							} else {
								Toast.makeText(mContext, "Error generating share link", Toast.LENGTH_LONG).show();
							}
						}
					});
		} else {
			Toast.makeText(mContext, "Error generating share link", Toast.LENGTH_LONG).show();
		}
	}

	private void openShareDialog(Uri shortUrl) {
		// A missing short link ends here with a toast instead of opening an empty share.
		if (shortUrl == null) {
			Toast.makeText(mContext, "Error opening share dialog", Toast.LENGTH_LONG).show();
			return;
		}

		// Launch the share dialog.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, "Check out this location on TroutRoutes! " + shortUrl.toString());
		intent.setType("text/plain");

		// A null title gives the chooser its default heading.
		Intent chooserIntent = Intent.createChooser(intent, null);
		mContext.startActivity(chooserIntent);
	}

	/**
	 * PIN is the only value type ever takes besides its initial -1.
	 */
	private static final int PIN = 1;
	private LinearLayout aPinview, mPhotos;
	private ConstraintLayout mContentMain;
	private Context mContext;
	private TabView mTabView;
	private Integer type = -1;
	private ConstraintSet mConstraintPinView, mConstraintLittlePinView;
	/**
	 * Set in onRefresh and read by the directions and share buttons.
	 */
	private LatLng mDroppedPinLatLng;
	private Button mDirections, mShare, mDelete;
	private AreaAnnotationModel selectedAnnotation_ = null;
	private StorageReference imageRef;
}
