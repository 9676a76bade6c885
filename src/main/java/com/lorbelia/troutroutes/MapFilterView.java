/*
 * Builds and drives a sliding map-filter panel that keeps one on/off flag per filter slot in a
 * shared integer list. The constructor locates the panel, and initComponents wires the info icons
 * and the toggle icons, fills the list with zeros and switches on the basic defaults. A tap on a
 * toggle icon first checks the user's pro status where that filter is gated, then flips its slot,
 * swaps the icon and hands the whole list to the listener. A swipe on the panel resets the swipe
 * handler and tells the listener the panel was hidden.
 */
package com.lorbelia.troutroutes;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Holds no reference to its own root view beyond the looked-up filter panel, so all view lookups
 * go through filterview after the constructor runs.
 */
public class MapFilterView{
    private ConstraintLayout mContentMain;
    private Context mContext;
    private TabView mTabView;
    private LinearLayout filterview;
    /**
     * Live flag list handed to the listener and returned by getSelectedOption, so every holder
     * sees later toggles without being re-notified.
     */
    private ArrayList<Integer> selectedOption;
    /**
     * Must be set through setListener before the user taps any toggle, because every click handler
     * calls it without a null check; only the swipe callback checks for null.
     */
    private MapFilterViewListener mMapFilterViewListener;
    /**
     * Created after initComponents in the constructor, so nothing inside initComponents may use
     * it.
     */
    private SwipeHandler swipeHandler_ = null;
    private FragmentManager fragmentManager_;

    /**
     * Order matters: filterview must be found before initComponents binds listeners to its
     * children, and the swipe handler is attached last. On return the flags already hold the basic
     * defaults, with no listener notified.
     */
    public MapFilterView(ConstraintLayout contentMain, Context context, TabView tabView, FragmentManager fragmentManager){
        mContentMain = contentMain;
        mContext = context;
        fragmentManager_ = fragmentManager;

        mTabView = tabView;
        // Every later findViewById in this class searches only this panel, so all filter and info
        // ids must live inside the R.id.filters layout.
        filterview = mContentMain.findViewById(R.id.filters);
        initComponents();
        // The anonymous callback reads the swipeHandler_ field when it fires rather than capturing
        // it now, which works because the field is assigned as soon as this constructor call
        // returns.
        swipeHandler_ = new SwipeHandler(mContext, filterview, new SwipeHandler.SwipeHandlerListener() {
            @Override
            public void onSwipeHide() {
                // The handler is reset before the listener runs, so the listener can show the
                // panel again and get a handler in its starting state.
                swipeHandler_.reset();
                if(mMapFilterViewListener != null){
                    mMapFilterViewListener.onSwipeHide();
                }
            }
        });
        // Distance passed to the swipe handler as it stands; how it is measured is defined inside
        // SwipeHandler.
        swipeHandler_.setSwipeUpDistance(500);
        filterview.setOnTouchListener(swipeHandler_);
    }

    /**
     * Shows a one-off info dialog built from the given layout resource; the layout must contain a
     * view with id whats_new_next_button, since findViewById returns null otherwise and the next
     * call would throw.
     */
    public void onShowInfo(int layout){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with a null parent because AlertDialog supplies its own container once the view
        // is set on the builder.
        View dialogView = inflater.inflate(layout, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // The dialog is created before this lookup so the click handler can capture the final
        // alertDialog and dismiss it.
        Button gotItButton = dialogView.findViewById(R.id.whats_new_next_button);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Binds every icon in the panel; the four info icons open explanation dialogs, and the toggle
     * icons each own a fixed index in selectedOption. It ends by applying the basic defaults, so
     * it assumes a fresh list and should not be called again without expecting the flags to be
     * rebuilt.
     */
    public void initComponents(){
        ImageView streamclasses = filterview.findViewById(R.id.streamclasses);
        streamclasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowInfo(R.layout.mapfilter_streamclasses);
            }
        });

        ImageView mostpopular = filterview.findViewById(R.id.mostpopular);
        mostpopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowInfo( R.layout.mapfilter_mostpopularonly);
            }
        });

        ImageView fishingeasement = filterview.findViewById(R.id.fishingeasement);
        fishingeasement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowInfo(R.layout.mapfilter_fishing_easement);
            }
        });

        ImageView trailwaters = filterview.findViewById(R.id.trailwaters);
        trailwaters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowInfo(R.layout.mapfilter_trailwaters);
            }
        });

        // One flag per filter slot: 1 = enabled, 0 = disabled
        selectedOption = new ArrayList<>();
        // Allocates 20 slots up front so every later get or set on indexes 0 to 15 is in range; a
        // smaller count would make those calls throw IndexOutOfBoundsException.
        for(int i = 0; i < 20; i++){
            selectedOption.add(0);
        }
        // Each toggle follows the same pattern: a pro check, a flip of its own slot, an icon swap
        // and a listener call. When copying it for a new filter, keep the slot index, the view id
        // and the upgrade feature consistent with each other.
        final ImageView img1 = filterview.findViewById(R.id.class0);
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-pro user sees the upgrade popup and the method returns early, so the slot,
                // the icon and the listener all stay unchanged.
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                // Flip rule: a slot holding 1 becomes 0 and shows the open drawable; anything else
                // becomes 1 and shows the close drawable. For example, slot 0 starts at 1 after
                // the basic defaults, so the first pro tap sets it to 0 with the open icon.
                if(selectedOption.get(0) == 1){
                    selectedOption.set(0, 0);
                    img1.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(0, 1);
                    img1.setImageResource(R.drawable.close);
                }
                // Passes the shared list itself, not a snapshot, and fires after every accepted
                // tap, even when the user turns a filter off.
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img2 = filterview.findViewById(R.id.class1);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                if(selectedOption.get(1) == 1){
                    selectedOption.set(1, 0);
                    img2.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(1, 1);
                    img2.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img3 = filterview.findViewById(R.id.class2);
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                if(selectedOption.get(2) == 1){
                    selectedOption.set(2, 0);
                    img3.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(2, 1);
                    img3.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img4 = filterview.findViewById(R.id.class3);
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                if(selectedOption.get(3) == 1){
                    selectedOption.set(3, 0);
                    img4.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(3, 1);
                    img4.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img5 = filterview.findViewById(R.id.mostpopularimg);
        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other gated toggles, this one skips the upgrade popup when getMyUser
                // returns null and goes on to toggle slot 4.
                if(MainApplication.getMyUser() != null && !MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                if(selectedOption.get(4) == 1){
                    selectedOption.set(4, 0);
                    img5.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(4, 1);
                    img5.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img6 = filterview.findViewById(R.id.fishingeasementimg);
        img6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                if(selectedOption.get(5) == 1){
                    selectedOption.set(5, 0);
                    img6.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(5, 1);
                    img6.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img7 = filterview.findViewById(R.id.tailwaterfilterimg);
        img7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                if(selectedOption.get(6) == 1){
                    selectedOption.set(6, 0);
                    img7.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(6, 1);
                    img7.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        // Slot 7 has no pro check, so any user can toggle it.
        final ImageView img8 = filterview.findViewById(R.id.bridgefilterimg);
        img8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedOption.get(7) == 1){
                    selectedOption.set(7, 0);
                    img8.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(7, 1);
                    img8.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img9 = filterview.findViewById(R.id.desfishingpointfilterimg);
        img9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gated like the others, but a refused tap opens the popup for CustomAccessPoints
                // instead of SpecialFilters; slot 12 does the same.
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.CustomAccessPoints);
                    return;
                }
                if(selectedOption.get(8) == 1){
                    selectedOption.set(8, 0);
                    img9.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(8, 1);
                    img9.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img10 = filterview.findViewById(R.id.parkingspotsimg);
        img10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                if(selectedOption.get(9) == 1){
                    selectedOption.set(9, 0);
                    img10.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(9, 1);
                    img10.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img11 = filterview.findViewById(R.id.boatrampfilterimg);
        img11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                if(selectedOption.get(10) == 1){
                    selectedOption.set(10, 0);
                    img11.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(10, 1);
                    img11.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img12 = filterview.findViewById(R.id.campingspotfilterimg);
        img12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                if(selectedOption.get(11) == 1){
                    selectedOption.set(11, 0);
                    img12.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(11, 1);
                    img12.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView damimg = filterview.findViewById(R.id.damfilterimg);
        damimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.CustomAccessPoints);
                    return;
                }
                if(selectedOption.get(12) == 1){
                    selectedOption.set(12, 0);
                    damimg.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(12, 1);
                    damimg.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        // Slot 13 is ungated, like slots 7 and 15.
        final ImageView img13 = filterview.findViewById(R.id.flyshopsfilterimg);
        img13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedOption.get(13) == 1){
                    selectedOption.set(13, 0);
                    img13.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(13, 1);
                    img13.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        final ImageView img14 = filterview.findViewById(R.id.streamgagefilterimg);
        img14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MainApplication.getMyUser().isPro()){
                    GlobalVariables.getInstance().showUpgradeContainer(mContext, fragmentManager_, UpgradePopup.UpgradeFeatures.SpecialFilters);
                    return;
                }
                if(selectedOption.get(14) == 1){
                    selectedOption.set(14, 0);
                    img14.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(14, 1);
                    img14.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });
        // Slot 15 is ungated, and this is the last slot bound to a view here.
        final ImageView img15 = filterview.findViewById(R.id.countyoverlayfilterimg);
        img15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedOption.get(15) == 1){
                    selectedOption.set(15, 0);
                    img15.setImageResource(R.drawable.open);
                }else{
                    selectedOption.set(15, 1);
                    img15.setImageResource(R.drawable.close);
                }
                mMapFilterViewListener.onChangeParams(selectedOption);
            }
        });

        // Runs after all handlers are attached. The icons it changes therefore start in the close
        // state that matches their flags of 1.
        initParamsForBasic();

    }

    /**
     * Only sets slots to 1 and never clears any, so calling it after initParamsForPro leaves the
     * pro-only slots on. It does not call the listener, so a caller that needs the map refreshed
     * must trigger that itself.
     */
    public void initParamsForBasic(){
        selectedOption.set(0, 1);
        selectedOption.set(1, 1);
        selectedOption.set(2, 1);
        selectedOption.set(3, 1);
        // After construction the list reads 1,1,1,1,0,0,0,1,0,0,0,0,0,1,0,1 for slots 0 to 15,
        // with the remaining slots at 0.
        selectedOption.set(7, 1);
        selectedOption.set(13, 1);
        selectedOption.set(15, 1);

        // The icons are looked up again by id instead of reusing the click-handler locals, so this
        // method also works when called later from outside initComponents.
        ImageView img1 = filterview.findViewById(R.id.class0);
        img1.setImageResource(R.drawable.close);
        ImageView img2 = filterview.findViewById(R.id.class1);
        img2.setImageResource(R.drawable.close);
        ImageView img3 = filterview.findViewById(R.id.class2);
        img3.setImageResource(R.drawable.close);
        ImageView img4 = filterview.findViewById(R.id.class3);
        img4.setImageResource(R.drawable.close);
        ImageView img8 = filterview.findViewById(R.id.bridgefilterimg);
        img8.setImageResource(R.drawable.close);
        ImageView img13 = filterview.findViewById(R.id.flyshopsfilterimg);
        img13.setImageResource(R.drawable.close);
        ImageView img15 = filterview.findViewById(R.id.countyoverlayfilterimg);
        img15.setImageResource(R.drawable.close);
    }

    /**
     * Turns on slots 0 to 3 and 7 to 15 and sets the matching icons to close. Slots 4, 5 and 6 are
     * left as they are, so they keep whatever the user last chose, which is 0 at start. Like the
     * basic variant, it only sets flags and sends no listener call.
     */
    public void initParamsForPro(){
        selectedOption.set(0, 1);
        selectedOption.set(1, 1);
        selectedOption.set(2, 1);
        selectedOption.set(3, 1);
        selectedOption.set(7, 1);
        selectedOption.set(8, 1);
        selectedOption.set(9, 1);
        selectedOption.set(10, 1);
        selectedOption.set(11, 1);
        selectedOption.set(12, 1);
        selectedOption.set(13, 1);
        selectedOption.set(14, 1);
        selectedOption.set(15, 1);

        ImageView img1 = filterview.findViewById(R.id.class0);
        img1.setImageResource(R.drawable.close);
        ImageView img2 = filterview.findViewById(R.id.class1);
        img2.setImageResource(R.drawable.close);
        ImageView img3 = filterview.findViewById(R.id.class2);
        img3.setImageResource(R.drawable.close);
        ImageView img4 = filterview.findViewById(R.id.class3);
        img4.setImageResource(R.drawable.close);
        ImageView img8 = filterview.findViewById(R.id.bridgefilterimg);
        img8.setImageResource(R.drawable.close);
        ImageView img13 = filterview.findViewById(R.id.flyshopsfilterimg);
        img13.setImageResource(R.drawable.close);
        ImageView img15 = filterview.findViewById(R.id.countyoverlayfilterimg);
        img15.setImageResource(R.drawable.close);
        ImageView img12 = filterview.findViewById(R.id.campingspotfilterimg);
        img12.setImageResource(R.drawable.close);
        ImageView img11 = filterview.findViewById(R.id.boatrampfilterimg);
        img11.setImageResource(R.drawable.close);
        ImageView img10 = filterview.findViewById(R.id.parkingspotsimg);
        img10.setImageResource(R.drawable.close);
        ImageView img9 = filterview.findViewById(R.id.desfishingpointfilterimg);
        img9.setImageResource(R.drawable.close);
        ImageView img14 = filterview.findViewById(R.id.streamgagefilterimg);
        img14.setImageResource(R.drawable.close);
        ImageView damimg = filterview.findViewById(R.id.damfilterimg);
        damimg.setImageResource(R.drawable.close);
    }

    /**
     * Returns the field reference itself, so any change a caller makes to the list also changes
     * this view's state without updating the icons.
     */
    public ArrayList<Integer> getSelectedOption(){
        return selectedOption;
    }

    /**
     * Replaces any earlier listener; there is only one at a time.
     */
    public void setListener(MapFilterViewListener listener){
        mMapFilterViewListener = listener;
    }

    /**
     * Callback contract between the panel and its host. Toggle changes arrive through
     * onChangeParams, and the swipe-to-hide gesture arrives through onSwipeHide.
     */
    public interface MapFilterViewListener{

        /**
         * Receives the same mutable list on every call, indexed by slot, with 1 for on and 0 for
         * off.
         */
        public void onChangeParams(ArrayList<Integer> selectedOption);
        /**
         * Called only after the swipe handler has been reset, and only if a listener is set.
         */
        public void onSwipeHide();
    }
}
