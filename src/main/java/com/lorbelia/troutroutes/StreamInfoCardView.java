/*
 * Drives a stream detail card that starts hidden and is filled by showStreamInfoCard with labels,
 * favorite icon, saved note and an optional section label before being made visible. Button clicks
 * are forwarded to a StreamInfoCardViewListener, so setListener must be called before the card is
 * shown or touched. Typing in the notes field reveals a save/cancel container. A confirmed save
 * writes the note to the user's stream entry in Firebase Realtime Database, or deletes that entry
 * when the text is empty. A SwipeHandler grows the card on swipe up and collapses or hides it on
 * swipe down, and hideCard resets that height and clears photos and notes before handing off to
 * the listener.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class StreamInfoCardView {
    private static final String TAG = "StreamInfoCardView";

    /**
     * Receives every user action from the card. It is called without a null check, so it must be
     * set through setListener first.
     */
    private StreamInfoCardViewListener mStreamViewListener;

    private SwipeHandler swipeHandler_ = null;

    private LinearLayout mStreamInfoCard;
    private TextView mStreamInfoCardPrimaryLabel;
    private TextView mStreamInfoCardSectionLabel;
    private TextView mStreamInfoCardSecondaryLabel;
    private Button mStreamInfoCardFavoriteButton;
    private Button mSave;
    private Button mCancel;
    private Button mEdit;
    private LinearLayout mPhotos;

    private LinearLayout mStreamInfoCardShareButton;

    private LinearLayout mStreamInfoCardElevationButton;
    private TextView mStreamInfoCardElevationButtonTextView;
    private ImageView mStreamInfoCardElevationButtonImageView;

    private LinearLayout streamInfoEditContainer;
    private EditText editNotes;

    /**
     * URLs passed to addPhotos, cleared together with the views in mPhotos whenever the card is
     * hidden or shows a new stream.
     */
    private ArrayList<String> photos;

    /**
     * Set by showStreamInfoCard and used both to look up the stored note and as the key under the
     * user's streams node when saving.
     */
    private String streamGID;

    private Context mContext;
    private FragmentManager fragmentManager_;

    public  StreamInfoCardView(LinearLayout streamInfoCard, Context context, FragmentManager fragmentManager)
    {
        mContext = context;
        fragmentManager_ = fragmentManager;
        this.init(streamInfoCard);
    }

    private void init(LinearLayout streamInfoCard)
    {
        mStreamInfoCard = streamInfoCard;
        // The card stays hidden until showStreamInfoCard fills it and makes it visible.
        mStreamInfoCard.setVisibility(View.GONE);
        mStreamInfoCardPrimaryLabel = mStreamInfoCard.findViewById(R.id.primary_label);
        mStreamInfoCardSectionLabel = mStreamInfoCard.findViewById(R.id.section_label);

        // Uniform auto-size in dip with granularity 2, so the primary label tries 18, 20, 22 and
        // 24 to fit its bounds, and the other labels try 14, 16 and 18.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mStreamInfoCardPrimaryLabel, 18, 24, 2, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mStreamInfoCardSectionLabel, 14, 18, 2, TypedValue.COMPLEX_UNIT_DIP);

        mStreamInfoCardSecondaryLabel = mStreamInfoCard.findViewById(R.id.secondary_label);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mStreamInfoCardSecondaryLabel, 14, 18, 2, TypedValue.COMPLEX_UNIT_DIP);

        mStreamInfoCardElevationButton = mStreamInfoCard.findViewById(R.id.elevation);
        mStreamInfoCardElevationButtonTextView = mStreamInfoCard.findViewById(R.id.elevationTextView);
        mStreamInfoCardElevationButtonImageView = mStreamInfoCard.findViewById(R.id.imageViewElevation);

        mStreamInfoCardFavoriteButton = mStreamInfoCard.findViewById(R.id.stream_favorite_button);
        mStreamInfoCardFavoriteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mStreamViewListener.toggleFavoriteStream();
                    }
                }
        );

        mStreamInfoCardShareButton = mStreamInfoCard.findViewById(R.id.stream_share_button);
        mStreamInfoCardShareButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mStreamViewListener.shareStreamInfo();
                    }
                }
        );

        // A swipe down that is not collapsing an expanded card ends in hideCard, so swiping clears
        // the same state as the other hide paths.
        swipeHandler_ = new SwipeHandler(mContext,
                mStreamInfoCard,
                new SwipeHandler.SwipeHandlerListener()
                {
                    @Override
                    public void onSwipeHide()
                    {
                        hideCard ();
                    }
                }
        );
        mStreamInfoCard.setOnTouchListener(swipeHandler_);

        mSave = mStreamInfoCard.findViewById(R.id.streamInfobtnSave);
        mCancel = mStreamInfoCard.findViewById(R.id.streamInfobtnCancel);
        mEdit = mStreamInfoCard.findViewById(R.id.streamInfoBtnEdit);
        mEdit.setVisibility(View.INVISIBLE);
        streamInfoEditContainer = mStreamInfoCard.findViewById(R.id.streamInfoContainerEdit);
        mPhotos = mStreamInfoCard.findViewById(R.id.photos_list);

        editNotes = mStreamInfoCard.findViewById(R.id.editNotesStream2);

        photos = new ArrayList<>();

        // The watcher fires on programmatic setText as well as typing, which is why later code
        // hides the edit container again after setting text.
        editNotes.addTextChangedListener(filterTextWatcher);
        streamInfoEditContainer.setVisibility(View.INVISIBLE);

        TextView addPhoto = mStreamInfoCard.findViewById(R.id.add_photo);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                streamInfoEditContainer.setVisibility(View.INVISIBLE);
                // A stream with no stored note gets an empty box (setText treats null as "").
                editNotes.setText(MainApplication.getStreamNote(streamGID));
                // Hidden a second time because the setText above fired the watcher, which made the
                // container visible again.
                streamInfoEditContainer.setVisibility(View.INVISIBLE);
            }
        });

        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-pro users get the upgrade popup for photos instead of the image picker.
                if(!MainApplication.getMyUser().isPro()) {
                    GlobalVariables.getInstance().showUpgradeContainer(mContext,
                            fragmentManager_,
                            UpgradePopup.UpgradeFeatures.Photos);
                    return;
                }
                mStreamViewListener.onPickImage();
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Please confirm to save your stream note edits");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String streamNote = MainApplication.getStreamNote(streamGID);
                                // The field is overwritten only when a note is stored, so with no
                                // stored note the user's edited text stays in the box.
                                if (streamNote != null) {
                                    editNotes.setText(streamNote);
                                }
                                dialog.dismiss();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String streamNoteText = editNotes.getText().toString();
                                DatabaseReference mDatabase = FirebaseDatabase.getInstance(GlobalVariables.userContent).getReference();
                                // Non-empty text is written to users/<uid>/streams/<gid>/note.
                                // Empty text removes the whole users/<uid>/streams/<gid> node, not
                                // just its note.
                                if (streamNoteText.length() > 0) {
                                    mDatabase.child("users").child(MainApplication.getMyUser().getUID()).child("streams").
                                            child(streamGID).child("note").setValue(streamNoteText);
                                }
                                else {
                                    mDatabase.child("users").child(MainApplication.getMyUser().getUID()).child("streams").
                                            child(streamGID).removeValue();
                                }
                                // Hiding clears the notes field and photos after the write has
                                // been issued.
                                hideCard ();
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });

        LinearLayout offlineButton = mStreamInfoCard.findViewById(R.id.offline_button);
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is hidden before the listener starts the offline region flow.
                hideCard ();
                mStreamViewListener.onNewOfflineRegion();
            }
        });
    }

    /**
     * The swipe height is restored first, so the card comes back at its home height the next time
     * it is shown. setText("") fires the watcher, and showStreamInfoCard hides the edit container
     * again.
     */
    private void hideCard()
    {
        swipeHandler_.reset();
        mPhotos.removeAllViews();
        photos.clear();
        editNotes.setText("");
        mStreamViewListener.hideCard ();
    }

    /**
     * Rebinds every part of the card to the given stream, then asks the listener for the stream's
     * geometry as the last step.
     */
    public void showStreamInfoCard(FeatureModel streamFeature)
    {
        streamGID = streamFeature.getStreamGID();
        // When no note is stored, setText(null) empties the field, so no other stream's text stays.
        editNotes.setText(MainApplication.getStreamNote(streamGID));
        // Photos added while the card showed another stream are dropped as well.
        mPhotos.removeAllViews();
        photos.clear();
        mStreamInfoCardPrimaryLabel.setText(streamFeature.getPrimaryLabel());
        mStreamInfoCardSecondaryLabel.setText(streamFeature.getSecondaryLabel());
        mStreamInfoCardSectionLabel.setVisibility(View.GONE);
        // Section snap is reset for each stream and turned on only when the section label is
        // shown.
        mStreamViewListener.setSectionSnap(false);
        // Needs more than one part and a label longer than two characters. For example, 3 parts
        // with "A-B" shows the label, while "AB" or a single part keeps it hidden.
        if(streamFeature.getPartCount() > 1 && streamFeature.getSectionLabel ()!= null && streamFeature.getSectionLabel().length() >2)
        {
            mStreamInfoCardSectionLabel.setText(streamFeature.getSectionLabel());
            mStreamInfoCardSectionLabel.setVisibility(View.VISIBLE);
            mStreamViewListener.setSectionSnap(true);
        }
        mStreamInfoCardElevationButton.setVisibility(View.VISIBLE);
        mStreamInfoCard.setVisibility(View.VISIBLE);
        if(MainApplication.getInstance().isStreamFavorited(streamFeature.getStreamGID()))
        {
            mStreamInfoCardFavoriteButton.setBackgroundResource(R.drawable.icons8_heart_outline_filled);
        }
        else
        {
            mStreamInfoCardFavoriteButton.setBackgroundResource(R.drawable.icons8_heart_outline);
        }

        // The elevation button starts grey and has no click handler each time a stream is shown.
        mStreamInfoCardElevationButtonTextView.setTextColor(mContext.getResources().getColor(R.color.lightGrey));
        mStreamInfoCardElevationButtonImageView.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.lightGrey)));
        mStreamInfoCardElevationButton.setOnClickListener(null);

        // Done after setText above, whose watcher callback would otherwise leave save/cancel
        // showing before any edit.
        streamInfoEditContainer.setVisibility(View.INVISIBLE);
        mStreamViewListener.getStreamGeograph(streamFeature);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setVisible(int visible)
    {
        mStreamInfoCard.setVisibility (visible);
    }
    public int getVisible()
    {
        return mStreamInfoCard.getVisibility ();
    }
    public void setClickDisable ()
    {
        // Only the click listener is cleared. The swipe touch listener set in init stays active.
        mStreamInfoCard.setOnClickListener(null);
    }
    public void setListener(StreamInfoCardViewListener listener)
    {
        mStreamViewListener = listener;
    }

    public interface StreamInfoCardViewListener
    {
        void hideCard ();
        void toggleFavoriteStream ();
        void shareStreamInfo ();
        void onPickImage();
        void onNewOfflineRegion();
        void setSectionSnap (boolean val);
        void getStreamGeograph(FeatureModel streamFeature);
    }

    public void setFavoriteIcon(int icon)
    {
        // Takes a drawable resource id, replacing the heart chosen in showStreamInfoCard.
        mStreamInfoCardFavoriteButton.setBackgroundResource(icon);
    }

    public void addImage(ImageView imageView)
    {
        // Appended views stay until hideCard or the next showStreamInfoCard removes them.
        mPhotos.addView(imageView);
    }

    public void addPhotos(String photoUrl)
    {
        photos.add(photoUrl);
    }

    /**
     * As a field initializer, this runs before the constructor body calls init, so the watcher is
     * non-null when it is registered.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            streamInfoEditContainer.setVisibility(View.VISIBLE);
        }
    };
}
