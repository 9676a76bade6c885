/*
 * Fills a RecyclerView with FeatureModel search results and moves the map in the owning
 * MainActivity when a row is tapped. The adapter keeps the very list it was given, so changes made
 * to that list appear after the usual notify calls. Each row shows the feature's two labels and an
 * icon chosen from its type code. A tap moves the map to the feature over 1000 and then marks it
 * as the active feature.
 */
package com.lorbelia.troutroutes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
    /**
     * Holds the caller's list reference, not a copy; getItemCount and binding both read it
     * directly.
     */
    private ArrayList<FeatureModel> mFeatureList = null;
    MainActivity mActivity;

    public SearchAdapter(MainActivity mainActivity, ArrayList<FeatureModel> featureList) {
        mActivity = mainActivity;
        mFeatureList = featureList;

    }

    @NonNull
    @Override
    public SearchAdapter.SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                             int viewType) {
        // Passing false leaves attaching the row to RecyclerView, as its adapters require.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.search_list_item, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchViewHolder viewHolder, int position) {
        if(mFeatureList.size() == 0){
            return;
        }

        viewHolder.primaryText.setText(mFeatureList.get(position).getPrimaryLabel());
        viewHolder.secondaryText.setText(mFeatureList.get(position).getSecondaryLabel());
        // Storing the bound feature lets the click listener read the item this holder shows now,
        // since holders are reused for other positions.
        viewHolder.feature = mFeatureList.get(position);

        // Resetting to VISIBLE is needed because a reused holder may still be hidden from a row it
        // showed earlier.
        viewHolder.iconView.setVisibility(View.VISIBLE);
        // Codes 2, 3 and 11 share the region icon and 5 to 7 share the state park icon. Code 0 and
        // every unlisted code (8, 12 to 25, 27, or above 30) hide the icon, so the row shows only
        // text.
        switch((int) mFeatureList.get(position).getTypeCode()) {
            case 0:
                viewHolder.iconView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                viewHolder.iconView.setImageResource(R.drawable.page_favor_blue);
                break;
            case 2:         // region
            case 3:
                viewHolder.iconView.setImageResource(R.drawable.region_icon);
                break;
            case 4:         // city
                viewHolder.iconView.setImageResource(R.drawable.city_icon);
                break;
            case 5:         // state park
            case 6:
            case 7:
                viewHolder.iconView.setImageResource(R.drawable.statepark_icon);
                break;
            case 9:
                viewHolder.iconView.setImageResource(R.drawable.flyshop_45);
                break;
            case 10:
                viewHolder.iconView.setImageResource(R.drawable.page_markers);
                break;
            case 11:        // region
                viewHolder.iconView.setImageResource(R.drawable.region_icon);
                break;
            case 26:
                viewHolder.iconView.setImageResource(R.drawable.boat_map_icon);
                break;
            case 28:
            case 29:
                viewHolder.iconView.setImageResource(R.drawable.fishing_access3);
                break;
            case 30:
                viewHolder.iconView.setImageResource(R.drawable.icon_mark_dam);
                break;
            default:
                viewHolder.iconView.setVisibility(View.INVISIBLE);
                break;
        }

        // Each bind sets a new listener that replaces the previous one on the reused row view.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // force camera to move on click
                if(viewHolder.feature.getTypeCode() == 1){
                    mActivity.moveMap(viewHolder.feature, 1000, false);
                    mActivity.setActiveFeature(viewHolder.feature);
                }else{
                    // move map
                    LatLng feat_point = new LatLng(viewHolder.feature.getLat(), viewHolder.feature.getLng());
                    mActivity.moveMap(feat_point, 1000, 14.0);
                    mActivity.setActiveFeature(viewHolder.feature);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return mFeatureList.size();
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView primaryText;
        TextView secondaryText;
        ImageView iconView;
        /**
         * Set in onBindViewHolder; the click listener reads it when a row is tapped.
         */
        FeatureModel feature;
        public SearchViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            primaryText = itemView.findViewById(R.id.item_name);
            secondaryText = itemView.findViewById(R.id.item_des);
            iconView = itemView.findViewById(R.id.item_icon);
        }
    }
}
