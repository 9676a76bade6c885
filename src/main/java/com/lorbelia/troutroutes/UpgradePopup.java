/*
 * Shows a full-screen upsell dialog for one paid feature and reports which of its two buttons was
 * pressed. showDialog stores the feature's ordinal in the fragment arguments and sets a listener
 * held in a static field. onCreateView reads the ordinal back through UpgradeFeatures.convert and
 * fills the title, icon, banner, description and focus image for that feature. onStart stretches
 * the dialog window to the whole screen, onClick forwards the press to the listener and dismisses,
 * and onDestroy clears the listener when the popup goes away for good.
 */
package com.lorbelia.troutroutes;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class UpgradePopup extends DialogFragment implements View.OnClickListener {

    /**
     * Features that can open the popup. Each constant's number equals its declaration position, so
     * the ordinal written by showDialog and the number convert matches agree. For example, Photos
     * has ordinal 5 and value 5, and convert(5) returns Photos. Adding or reordering constants
     * must keep the two in step.
     */
    public enum UpgradeFeatures {
        GuideMode(0),
        AccessMode(1),
        OfflineMaps(2),
        Elevation(3),
        SpecialFilters(4),
        Photos(5),
        Shapes(6),
        CustomAccessPoints(7);

        private int upgradeFeatures_;

        UpgradeFeatures(int upgradeFeatures) {
            upgradeFeatures_ = upgradeFeatures;
        }

        public int getValue() {
            return upgradeFeatures_;
        }
        /**
         * Scans the constants for the one whose value equals the argument, and returns null when
         * none matches, such as for -1 or 8.
         */
        public static UpgradeFeatures convert(int upgradeFeatures) {
            for (UpgradeFeatures feature : UpgradeFeatures.values()) {
                if (feature.getValue() == upgradeFeatures) return feature;
            }
            return null;
        }

    }

    /**
     * Receives the popup's result. One of the two methods runs for each button press, before the
     * popup dismisses itself.
     */
    public interface UpgradePopupListener {
        // called when upgrade button is pressed
        void onUpgradeButtonPressed();
        // Called when the continue button (to continue using free features) is pressed
        void onContinueButtonPressed();
    }

    /**
     * Static, so every popup shares one listener. Each showDialog call replaces it for all of
     * them, and a popup that closes clears it. It is not kept in the arguments bundle.
     */
    private static UpgradePopupListener upgradePopupListener_ = null;

    /**
     * View references are looked up in onCreateView and stay null until then. They are used only
     * while that method builds the content and wires the buttons.
     */
    private ImageView imgUpgradeTopBanner_ = null;
    private TextView lblTitle_ = null;
    private ImageView upgradeIcon_ = null;
    private TextView textViewDescription_ = null;
    private ImageView imgFocus_ = null;
    private Button btnUpgrade_ = null;
    private Button btnContinue_ = null;

    /**
     * Creates the fragment and its arguments but does not display it; the caller shows the
     * returned instance, for example through a FragmentManager. The listener is set here, before
     * any view exists, and replaces whatever listener an earlier popup had.
     */
    public static UpgradePopup showDialog(UpgradeFeatures upgradeFeatures, UpgradePopupListener listener) {
        UpgradePopup fragment = new UpgradePopup();
        final Bundle args = new Bundle();

        upgradePopupListener_ = listener;

        // The ordinal is stored rather than getValue. The two are equal for every constant, so
        // convert in onCreateView finds the same feature.
        args.putInt("upgradeFeatures", upgradeFeatures.ordinal());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        final View view = inflater.inflate(R.layout.upgrade_popup, container, false);
        final Bundle args = getArguments();

        // requestWindowFeature must run before the dialog's content view is installed, which
        // DialogFragment does after onCreateView returns; calling it later would throw. getDialog
        // is non-null only when the fragment is shown as a dialog, which this method relies on.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets the layout's own background and edges show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        imgUpgradeTopBanner_ = view.findViewById(R.id.imgUpgradeTopBanner);
        lblTitle_ = view.findViewById(R.id.lblTitle);
        upgradeIcon_ = view.findViewById(R.id.upgradeIcon);
        textViewDescription_ = view.findViewById(R.id.textViewDescription);
        imgFocus_ = view.findViewById(R.id.imgFocus);
        btnUpgrade_ = (Button)view.findViewById(R.id.btnUpgrade);
        btnContinue_ = (Button)view.findViewById(R.id.btnContinue);

        btnUpgrade_.setOnClickListener(this);
        btnContinue_.setOnClickListener(this);
        // Reads back the ordinal written by showDialog. convert gives null for a number it does
        // not know.
        UpgradeFeatures upgradeFeatures = UpgradeFeatures.convert(args.getInt("upgradeFeatures"));

        // Every case sets the same five views, so none keeps its layout default. GuideMode and
        // AccessMode hide the small icon with INVISIBLE, which keeps its space in the layout.
        // Shapes and CustomAccessPoints leave it visible but empty by clearing its drawable.
        switch(upgradeFeatures){
            case OfflineMaps:
                lblTitle_.setText("Offline Maps");
                upgradeIcon_.setImageResource(R.drawable.icons8_download_from_cloud_50);
                upgradeIcon_.setVisibility(View.VISIBLE);
                imgUpgradeTopBanner_.setImageResource(R.drawable.screenshot_upgrade_offline);
                imgFocus_.setVisibility(View.VISIBLE);
                textViewDescription_.setText("Having access to your TroutRoutes maps in remote places without cell service is critical. With our offline Maps, you can download partilcular regions or regions bound to  a particular stream, giving you full access to our maps without any cell service.");
                imgFocus_.setImageResource(R.drawable.upgrade_screenshot_offlinemaps);
                break;
            case Photos:
                lblTitle_.setText("Images and Photos");
                upgradeIcon_.setImageResource(R.drawable.photo_camera);
                upgradeIcon_.setVisibility(View.VISIBLE);
                imgUpgradeTopBanner_.setImageResource(R.drawable.streamphoto);
                imgFocus_.setVisibility(View.VISIBLE);
                textViewDescription_.setText("Our platform is ideal for managing your notes and images across all devices. Upgrade today to access more Pro features");
                imgFocus_.setImageResource(R.drawable.screenshot_photos);
                break;
            case Elevation:
                lblTitle_.setText("Elevation Maps");
                upgradeIcon_.setImageResource(R.drawable.icons8_line_chart_50);
                upgradeIcon_.setVisibility(View.VISIBLE);
                imgUpgradeTopBanner_.setImageResource(R.drawable.screenshot_upgrade_elevation);
                imgFocus_.setVisibility(View.VISIBLE);
                textViewDescription_.setText("Not sure where that stream barrier or waterfall is? Maybe you're looking for a dam or tailwater? Our interactive elevation maps can help you identify unique and important profiles within a trout stream, including reservoirs and subsequent tailwaters, water falls, meadows and other interesting stream features of interest.");
                imgFocus_.setImageResource(R.drawable.elevation_chart_01);
                break;
            case GuideMode:
                lblTitle_.setText("Guide Maps");
                upgradeIcon_.setImageResource(R.drawable.icons8_download_from_cloud_50);
                upgradeIcon_.setVisibility(View.INVISIBLE);
                imgUpgradeTopBanner_.setImageResource(R.drawable.guide_upgrade_general);
                imgFocus_.setVisibility(View.VISIBLE);
                textViewDescription_.setText("Our popular Guide Map uses a proprietary stream rating system to help you find the best streams. We’ve rated thousands of streams based on years of research, helping you to find and explore the best streams in any given area. This map also has public land and access, a comprehensive trails layer, parking locations, boat ramps, camping opportunities, public and private bridge access points, and much more.");
                imgFocus_.setImageResource(R.drawable.guide_upgrade_focus);
                break;
            case AccessMode:
                lblTitle_.setText("Access Maps");
                upgradeIcon_.setImageResource(R.drawable.screenshot_upgrade_access_banner);
                upgradeIcon_.setVisibility(View.INVISIBLE);
                imgUpgradeTopBanner_.setImageResource(R.drawable.screenshot_upgrade_access_banner);
                imgFocus_.setVisibility(View.VISIBLE);
                textViewDescription_.setText("Our unique Access Map is specifically designed to help you navigate the public access of a particular area, with an emphasis on Fishing Easement and other unique fishing opportunities. With this map, identify fishing easements, trout streams within state and national parks, and identify trails with known public access to or near a particular trout stream.");
                imgFocus_.setImageResource(R.drawable.screenshot_upgrade_access_focused);
                break;
            case SpecialFilters:
                lblTitle_.setText("Special Filters and Settings");
                upgradeIcon_.setImageResource(R.drawable.icons8_filter_50);
                upgradeIcon_.setVisibility(View.VISIBLE);
                imgUpgradeTopBanner_.setImageResource(R.drawable.screenshot_upgrade_tailwaters);
                imgFocus_.setVisibility(View.VISIBLE);
                textViewDescription_.setText("Our special filters and map settings can be a game changer when you are exploring new areas. Whether you just want to see Tailwater streams or only want to see the famed Gold Medal stream sections, our special filters and map settings can help you zone in on exactly what you're looking for.");
                imgFocus_.setImageResource(R.drawable.upgrade_screenshot_specialfilters_popular);
                break;
            case Shapes:
                lblTitle_.setText("Personalize your map");
                upgradeIcon_.setImageDrawable(null);
                upgradeIcon_.setVisibility(View.VISIBLE);
                imgUpgradeTopBanner_.setImageResource(R.drawable.notesshapes);
                imgFocus_.setVisibility(View.VISIBLE);
                textViewDescription_.setText("With TroutRoutes 4.0, you can personalize your map by creating shapes, adding notes, and managing photos. All available offline and synced between all your devices");
                imgFocus_.setImageResource(R.drawable.notesshapes);
                break;
            case CustomAccessPoints:
                lblTitle_.setText("Designated Fishing Access Points");
                upgradeIcon_.setImageDrawable(null);
                upgradeIcon_.setVisibility(View.VISIBLE);
                imgUpgradeTopBanner_.setImageResource(R.drawable.notesshapes);
                imgFocus_.setVisibility(View.VISIBLE);
                textViewDescription_.setText("With TroutRoutes 4.0, we've mapped out thousands of designated fishing access points and trout parks. Upgrade today to explore these amazing access opportunities!");
                imgFocus_.setImageResource(R.drawable.notesshapes);
        }

        return view;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so the layout set below overrides the size the dialog
        // took when it was shown.
        super.onStart();

        // getDialog is null when the fragment is used as a plain embedded view, so the window is
        // resized only when a dialog exists.
        final Dialog dialog = getDialog();
        // safety check
        if (dialog != null) {
            // MATCH_PARENT in both directions makes the popup cover the whole screen instead of
            // wrapping its content.
            final int width = ViewGroup.LayoutParams.MATCH_PARENT;
            final int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onClick( final View view ) {
        // Only btnUpgrade and btnContinue are registered with this listener in onCreateView, so
        // the id picks one of the two callbacks. The null checks cover a listener already cleared
        // by onDestroy or one passed in as null.
        final int id = view.getId();
        if (id == R.id.btnUpgrade) {
            if (null != upgradePopupListener_) {
                upgradePopupListener_.onUpgradeButtonPressed();
            }
        } else if (id == R.id.btnContinue) {
            if (null != upgradePopupListener_) {
                upgradePopupListener_.onContinueButtonPressed();
            }
        }

        // Dismissal happens after the callback for either button, so the listener runs while the
        // popup is still attached.
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A popup that is closed, or whose activity finishes, lets go of the listener and so of
        // the activity it holds. One destroyed to be recreated keeps it for the restored popup.
        if (isRemoving() || requireActivity().isFinishing()) {
            upgradePopupListener_ = null;
        }
    }

}
