/*
 * Shows the favourite streams in a list page and passes row and heart-button taps to a listener.
 * onCreateView fills an adapter from a copy of MainApplication's favourites, and refreshList later
 * swaps that adapter's contents for a fresh read. The listener has to be set with setListener
 * before any row is tapped, because the row handlers call it directly.
 */
package com.lorbelia.troutroutes.contentfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorbelia.troutroutes.FeatureModel;
import com.lorbelia.troutroutes.MainApplication;
import com.lorbelia.troutroutes.R;

import java.util.ArrayList;

/**
 * Lists the favourite streams; a row tap opens the stream, the heart button unfavourites it.
 */
public class FavoriteStreamListViewFragment extends Fragment {
    private static final String TAG = "FavoriteStreamListViewFragment";

    public interface FavoriteStreamListener {
        void onFavoriteStreamTap(FeatureModel item);
        void onFavoriteStreamToggle(FeatureModel item);
    }

    private FavoriteStreamListener mListener;
    /**
     * Null until onCreateView runs; refreshList checks for that.
     */
    private ArrayAdapter<FeatureModel> mAdapter;

    public static FavoriteStreamListViewFragment newInstance(String title) {
        return new FavoriteStreamListViewFragment();
    }

    public void setListener(FavoriteStreamListener listener) { mListener = listener; }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_content_list, container, false);

        // Resource 0 is never inflated because getView is overridden. The list is copied because
        // ArrayAdapter's clear and addAll change its backing list, and refreshList would otherwise
        // empty MainApplication's favourites.
        mAdapter = new ArrayAdapter<FeatureModel>(getContext(), 0,
                new ArrayList<FeatureModel>(MainApplication.getInstance().getFavoriteStreams())) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                // Rows are recycled. Both click handlers are set again on every bind, so a reused
                // row always acts on the item now at its position.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.row_favorite_stream, parent, false);
                }
                final FeatureModel item = getItem(position);
                ((TextView) row.findViewById(R.id.favorite_primary)).setText(item.getPrimaryLabel());
                ((TextView) row.findViewById(R.id.favorite_secondary)).setText(item.getSecondaryLabel());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onFavoriteStreamTap(item);
                    }
                });
                row.findViewById(R.id.favorite_toggle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onFavoriteStreamToggle(item);
                    }
                });
                return row;
            }
        };
        ((ListView) root.findViewById(R.id.content_list)).setAdapter(mAdapter);
        return root;
    }

    /**
     * Reloads the favourites; a stream can be (un)favourited from its card before this page was
     * ever shown.
     */
    public void refreshList() {
        // Before the view exists there is nothing to update, and onCreateView reads the current
        // favourites itself.
        if (mAdapter == null) return;
        mAdapter.clear();
        mAdapter.addAll(MainApplication.getInstance().getFavoriteStreams());
    }
}
