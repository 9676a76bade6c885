/*
 * Builds and immediately shows a welcome dialog that asks for a home region and offers a free
 * trial. A stored preference flag decides between first-run text with a region prompt and
 * welcome-back text. Each exit that saves a region stores the spinner position on the current
 * user, passes it to the listener's onMoveMap, and marks the flag as seen. The trial button also
 * opens UpgradeActivity. Because the constructor shows the dialog, setListener has to be called
 * before the user presses a button that reaches onMoveMap.
 */
package com.lorbelia.troutroutes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class WhatsNewView {



    public interface WhatsNewViewListener {
        void onMoveMap(Integer sGid);
    }

    private WhatsNewViewListener mWhatsNewViewListener;

    private Context mContext;
    private Spinner mSpin;

    private TextView mDes;
    private TextView mTitle;

    /**
     * bRanBefore is read from preferences in the constructor, and hasPickedRegion turns true on
     * any spinner selection. nNumber is the step of the next button, which the constructor sets to
     * 2.
     */
    private Boolean bRanBefore = false;
    private Boolean hasPickedRegion = false;
    private int nNumber = 1;

    public WhatsNewView(Context context) {
        hasPickedRegion = false;
        nNumber = 1;

        mContext = context;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.whats_new_layout,null);

        mSpin = mView.findViewById(R.id.spinChoose);
        mDes = mView.findViewById(R.id.txtDes);
        mTitle = mView.findViewById(R.id.txtTitle);

        ArrayAdapter<String> locationLabelAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, GlobalVariables.locationslabels) ;
        mSpin.setAdapter(locationLabelAdapter);
        // This cast requires the context to implement OnItemSelectedListener, otherwise it throws.
        // The anonymous listener set further down replaces it.
        mSpin.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) mContext);

        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();

        final Button nextButton = mView.findViewById(R.id.whats_new_next_button);
        nextButton.setText("Start free 7-day trial today!");

        final Button continueButton = mView.findViewById(R.id.whats_new_continueBasic);

        final LinearLayout initial = mView.findViewById(R.id.spinInitialView);

        final TextView mWarning = mView.findViewById(R.id.textViewSpinnerWarning);

        initial.setVisibility(View.GONE);

        mWarning.setVisibility(View.INVISIBLE);

        mTitle.setText("Welcome to TroutRoutes 4.0");
        mDes.setText("With TroutRoutes 4.0, we've introduced tons of new features, twice as many states, and even more map layers to help you explore new waters. We now support 14 states with over 13,000 trout streams mapped out. Choose a region below to get started.");
        mSpin.setVisibility(View.GONE);
        continueButton.setVisibility(View.INVISIBLE);
        // At 2, the first press of the next button takes the trial path.
        nNumber = 2;
        // The flag lives in the private TroutRoutes preferences file and defaults to false, so an
        // install without it gets the first-run branch.
        bRanBefore = mContext.getSharedPreferences("TroutRoutes", Context.MODE_PRIVATE).getBoolean("whats_new_seen_72", false);
        // Both branches show the continue button and hide the spinner. Only the first run shows
        // the initial row, which the user taps to open the spinner.
        if(bRanBefore) {

            continueButton.setVisibility(View.VISIBLE);
            mSpin.setVisibility(View.GONE);
            initial.setVisibility(View.GONE);

            mTitle.setText("Welcome back to TroutRoutes");
            mDes.setText("Don't miss your chance to try TroutRoutes Pro with a FREE 7-day trial! TroutRoutes Pro has tons of new features, including offline maps, real-time stream flows, public land and many other special map layers to help you explore more trout streams!");
        }
        else {
            continueButton.setVisibility(View.VISIBLE);
            mSpin.setVisibility(View.GONE);
            initial.setVisibility(View.VISIBLE);

            mTitle.setText("Welcome to TroutRoutes 4.0");
            mDes.setText("With TroutRoutes 4.0, we've introduced tons of new features, twice as many states, and even more map layers to help you explore new waters. We now support 14 states with over 13,000 trout streams mapped out. Choose a region below to get started.");
        }
        // Tapping the initial row swaps it for the spinner and opens the spinner's dropdown with
        // performClick.
        initial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpin.setVisibility(View.VISIBLE);
                initial.setVisibility(View.GONE);
                mSpin.performClick();
            }
        });
        mSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                continueButton.setVisibility(View.VISIBLE);
                hasPickedRegion = true; //always change the region
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the continue button hides, but hasPickedRegion keeps any
                // earlier true value.
                continueButton.setVisibility(View.INVISIBLE);

            }
        });
        // first run requires a region to be picked before continuing
        final Boolean finalRegionSelect = !bRanBefore;
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On first run, pressing continue with no region picked shows the warning and
                // keeps the dialog open.
                if( finalRegionSelect ) {
                    if (!hasPickedRegion) {
                        mWarning.setVisibility(View.VISIBLE);
                        return;
                    }
                    else
                        mWarning.setVisibility(View.INVISIBLE);
                }
                // bRanBefore does not change after the constructor, so this matches
                // finalRegionSelect. On first run, the picked region is saved to the user, sent to
                // the listener, and the seen flag is written before closing. A returning user just
                // closes the dialog.
                if(!bRanBefore) {
                    // setLocation and onMoveMap receive the spinner position, which is the index
                    // into GlobalVariables.locationslabels.
                    MainApplication.getMyUser().setLocation(mSpin.getSelectedItemPosition());

                    mWhatsNewViewListener.onMoveMap(mSpin.getSelectedItemPosition());

                    mContext.getSharedPreferences("TroutRoutes", Context.MODE_PRIVATE).edit().putBoolean("whats_new_seen_72", true).apply();

                    dialog.dismiss();
                }
                else {
                    dialog.dismiss();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WCS", "onClick: nNumber "  + nNumber);
                // With no region picked here and none stored (myLocationGid -1), the trial path is
                // blocked. The spinner and warning are shown, and the dialog stays.
                if (nNumber == 2) {
                    if (!hasPickedRegion && MainApplication.getMyUser().myLocationGid == -1) {
                        mSpin.setVisibility(View.VISIBLE);
                        mWarning.setVisibility(View.VISIBLE);
                        return;
                    }
                   mSpin.setVisibility(View.GONE);
                   mWarning.setVisibility(View.INVISIBLE);
                   mContext.getSharedPreferences("TroutRoutes", Context.MODE_PRIVATE).edit().putBoolean("whats_new_seen_72", true).apply();
                   MainApplication.getMyUser().setLocation(mSpin.getSelectedItemPosition());

                   mWhatsNewViewListener.onMoveMap(mSpin.getSelectedItemPosition());
                   continueButton.setVisibility(View.VISIBLE);
                   Intent mUpgrade = new Intent(mContext,UpgradeActivity.class);

                   // The dialog is dismissed before UpgradeActivity starts, so it is gone when the
                   // user returns.
                   dialog.dismiss();
                   mContext.startActivity(mUpgrade);
                }
                else if(nNumber == 1){
                    mSpin.setVisibility(View.VISIBLE);
                    nextButton.setText("Get Started");
                    nNumber+=1;
                    mTitle.setText("Start Exploring Today.");
                    mDes.setText("Welcome to TroutRoutes 4.0. Our mapping platform currently supports 14 states with over 10,000 trout streams - we are actively adding more states as fast as we can! Choose a state below to get started.");

                }
                else {
                    mSpin.setVisibility(View.VISIBLE);

                    nNumber  = 2;
                    mTitle.setText("Start Exploring Today!");
                    mDes.setText("Welcome to TroutRoutes 4.0. Our new expanded mapping platform covers 14 states with over 13,000 trout streams! Choose a state below to get started.");

                    nextButton.setText("Start free 7-day trial today!");

                    MainApplication.getMyUser().setLocation(mSpin.getSelectedItemPosition());

                    mWhatsNewViewListener.onMoveMap(mSpin.getSelectedItemPosition());
                    mContext.getSharedPreferences("TroutRoutes", Context.MODE_PRIVATE).edit().putBoolean("whats_new_seen_72", true).apply();

                    dialog.dismiss();


                }
            }
        });

        // The dialog is shown here, so creating a WhatsNewView is enough to display it.
        dialog.show();
    }

    /**
     * Sets the target of onMoveMap, which each button handler reads when it saves a region.
     */
    public void setListener(WhatsNewViewListener listener) {
        mWhatsNewViewListener = listener;
    }

}
