/*
 * Drives a bottom tab bar of five buttons. Each button swaps the constraints of a main
 * ConstraintLayout to reveal one panel and recolors its own icon and label. The constructor saves
 * the layout's starting constraints as the normal state, loads one ConstraintSet per panel from
 * layout resources, and wires each button to a toggle. Five boolean flags record which panel is
 * open. At most one is true, because opening a panel first calls initTabbars, which clears every
 * flag, restores the normal layout and paints every tab inactive.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.graphics.Color;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

public class TabView {
    private LinearLayout mTabView;
    private Context mContext;
    private ConstraintLayout mContentMain;
    /**
     * One set per panel plus the normal set. Applying any of them to mContentMain repositions its
     * children by view id, so a loaded set only moves views whose ids match children of
     * mContentMain.
     */
    private ConstraintSet mConstraintSetNormal, mConstraintMapLayer, mConstraintMyContent, mConstraintCreate, mConstraintMapLegend,mConstraintFilters;
    private TextView txtMap,txtContent,txtCreate,txtLegend,txtFilters;
    private ImageButton btnMap,btnContent,btnCreate,btnLegend,btnFilters;
    /**
     * Open-panel flags, one per tab. A true flag means that tab is painted active and its panel
     * constraints are applied.
     */
    private boolean isMapLayer = false;
    private boolean isMyContent = false;
    private boolean isCreate = false;
    private boolean isMapLegend = false;
    private boolean isFilters = false;
    public TabView(LinearLayout mTabViewLayout,
                   ConstraintLayout contentMainLayout,
                   Context mContextInput){
        mTabView = mTabViewLayout;
        mContentMain = contentMainLayout;
        mContext = mContextInput;

        mConstraintMapLayer = new ConstraintSet();
        // Only the constraints of these layout resources are kept. The views shown on screen
        // remain the children of mContentMain.
        mConstraintMapLayer.clone(mContext, R.layout.content_main_maplayer);

        mConstraintMyContent = new ConstraintSet();
        mConstraintMyContent.clone(mContext, R.layout.content_main_mycontent_little);

        mConstraintCreate = new ConstraintSet();
        mConstraintCreate.clone(mContext, R.layout.content_main_create);

        mConstraintMapLegend = new ConstraintSet();
        mConstraintMapLegend.clone(mContext, R.layout.content_main_mylegend);

        mConstraintFilters = new ConstraintSet();
        mConstraintFilters.clone(mContext, R.layout.content_main_filters);

        // Cloned from the live layout rather than a resource, so this captures whatever
        // constraints mContentMain has when the TabView is built. hidePopup always animates back
        // to exactly this state.
        mConstraintSetNormal = new ConstraintSet();
        mConstraintSetNormal.clone(mContentMain);

        // Labels and buttons are looked up inside the tab bar layout, so these ids must exist in
        // mTabView or the later calls on them fail.
        txtMap = mTabView.findViewById(R.id.txtmap);
        txtContent = mTabView.findViewById(R.id.txtcontent);
        txtCreate = mTabView.findViewById(R.id.txtcreate);
        txtLegend = mTabView.findViewById(R.id.txtlegend);
        txtFilters = mTabView.findViewById(R.id.txtFilters);

        btnMap = mTabView.findViewById(R.id.imgmap);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap on the open tab restores the normal layout and paints only this tab
                // inactive. hidePopup(false) leaves the flag alone because the flip below clears
                // it.
                if(isMapLayer){
                    hidePopup(false);
                    btnMap.setBackgroundResource(R.drawable.tab_map);
                    txtMap.setTextColor(Color.parseColor("#808080"));
                }else{
                    // A first tap calls initTabbars, which closes any other panel and clears every
                    // flag including this one, so the flip below always lands on true. Example:
                    // with Content open, tapping Map restores the normal layout, paints Content
                    // inactive and sets isMyContent false, then colors Map, animates in the
                    // map-layer panel and sets isMapLayer true.
                    initTabbars();
                    btnMap.setBackgroundResource(R.drawable.tab_map_blue);
                    txtMap.setTextColor(Color.parseColor("#0868E6"));
                    showMapLayer();
                }
                isMapLayer = !isMapLayer;

            }
        });
        btnContent = mTabView.findViewById(R.id.imgcontent);
        // Same toggle pattern as the map tab, driving the content panel; the three tabs below
        // repeat it for create, legend and filters.
        btnContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isMyContent){
                    hidePopup(false);
                    btnContent.setBackgroundResource(R.drawable.tab_content);
                    txtContent.setTextColor(Color.parseColor("#808080"));
                }else{
                    initTabbars();
                    btnContent.setBackgroundResource(R.drawable.tab_content_blue);
                    txtContent.setTextColor(Color.parseColor("#0868E6"));
                    showContent();
                }
                isMyContent = !isMyContent;

            }
        });
        btnCreate = mTabView.findViewById(R.id.imgcreate);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCreate){
                    hidePopup(false);
                    btnCreate.setBackgroundResource(R.drawable.tab_create);
                    txtCreate.setTextColor(Color.parseColor("#808080"));
                }else{
                    initTabbars();
                    btnCreate.setBackgroundResource(R.drawable.tab_create_blue);
                    txtCreate.setTextColor(Color.parseColor("#0868E6"));
                    showCreate();
                }
                isCreate = !isCreate;

            }
        });
        btnLegend = mTabView.findViewById(R.id.imglegend);
        btnLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isMapLegend){
                    hidePopup(false);
                    btnLegend.setBackgroundResource(R.drawable.tab_legend);
                    txtLegend.setTextColor(Color.parseColor("#808080"));
                }else{
                    initTabbars();
                    btnLegend.setBackgroundResource(R.drawable.tab_legend_blue);
                    txtLegend.setTextColor(Color.parseColor("#0868E6"));
                    showMapLegend();
                }
                isMapLegend = !isMapLegend;

            }
        });
        btnFilters = mTabView.findViewById(R.id.imgfilter);
        btnFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isFilters){
                    hidePopup(false);
                    btnFilters.setBackgroundResource(R.drawable.tab_filter);
                    txtFilters.setTextColor(Color.parseColor("#808080"));
                }else{
                    initTabbars();
                    btnFilters.setBackgroundResource(R.drawable.tab_filter_blue);
                    txtFilters.setTextColor(Color.parseColor("#0868E6"));
                    showFilters();
                }
                isFilters = !isFilters;

            }
        });

    }

    public LinearLayout getTabViewLayout(){
        return mTabView;
    }

    /**
     * Returns the whole bar to its closed state: normal layout, all five flags false, every tab
     * painted inactive. Unlike hidePopup(true), it repaints every tab regardless of its flag.
     */
    public void initTabbars(){
        hidePopup(false);
        isCreate = false;
        isFilters = false;
        isMapLegend = false;
        isMapLayer = false;
        isMyContent = false;
        btnMap.setBackgroundResource(R.drawable.tab_map);
        txtMap.setTextColor(Color.parseColor("#808080"));
        btnContent.setBackgroundResource(R.drawable.tab_content);
        txtContent.setTextColor(Color.parseColor("#808080"));
        btnCreate.setBackgroundResource(R.drawable.tab_create);
        txtCreate.setTextColor(Color.parseColor("#808080"));
        btnLegend.setBackgroundResource(R.drawable.tab_legend);
        txtLegend.setTextColor(Color.parseColor("#808080"));
        btnFilters.setBackgroundResource(R.drawable.tab_filter);
        txtFilters.setTextColor(Color.parseColor("#808080"));


    }
    /**
     * beginDelayedTransition must run before applyTo so the framework records the old bounds and
     * animates each child's move over 200 ms with ease-in-out timing.
     */
    private void showMapLayer(){
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintMapLayer.applyTo(mContentMain);
    }
    /**
     * Same animated swap as showMapLayer, targeting the content panel constraints; the three
     * methods below differ only in the set applied.
     */
    private void showContent(){
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintMyContent.applyTo(mContentMain);
    }

    private void showCreate(){
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintCreate.applyTo(mContentMain);
    }
    private void showMapLegend(){
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintMapLegend.applyTo(mContentMain);
    }

    private void showFilters(){
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintFilters.applyTo(mContentMain);
    }

    /**
     * Always animates back to the normal constraints. With isreset false it stops there and leaves
     * flags and colors to the caller, as the click handlers and initTabbars do. With isreset true
     * it also paints the open tab inactive and clears its flag, so the next tap on that tab opens
     * its panel instead of closing it.
     */
    public void hidePopup(boolean isreset){
        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, transition);
        mConstraintSetNormal.applyTo(mContentMain);
        if(!isreset){
            return;
        }
        // Only a tab whose flag is set is repainted, and since at most one flag is true, at most
        // one of these blocks runs.
        if(isMapLayer) {
            btnMap.setBackgroundResource(R.drawable.tab_map);
            txtMap.setTextColor(Color.parseColor("#808080"));
            isMapLayer = false;
        }

        if(isMyContent){
            btnContent.setBackgroundResource(R.drawable.tab_content);
            txtContent.setTextColor(Color.parseColor("#808080"));
            isMyContent = false;
        }

        if(isCreate){
            btnCreate.setBackgroundResource(R.drawable.tab_create);
            txtCreate.setTextColor(Color.parseColor("#808080"));
            isCreate = false;
        }

        if(isMapLegend){
            btnLegend.setBackgroundResource(R.drawable.tab_legend);
            txtLegend.setTextColor(Color.parseColor("#808080"));
            isMapLegend = false;
        }

        if(isFilters){
            btnFilters.setBackgroundResource(R.drawable.tab_filter);
            txtFilters.setTextColor(Color.parseColor("#808080"));
            isFilters = false;
        }

    }
}
