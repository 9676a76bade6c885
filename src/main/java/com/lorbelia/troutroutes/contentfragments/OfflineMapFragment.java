/*
 * Lists the offline maps stored in SQLite and passes row taps, deletions and the new-map button to
 * a listener. onCreateView opens the database handler, copies all rows into an adapter and wires
 * the buttons. onRefresh later reloads from the same handler. A delete goes through three steps in
 * turn: it calls the listener, then removes the SQLite row, then removes the adapter entry.
 */
package com.lorbelia.troutroutes.contentfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorbelia.troutroutes.R;
import com.lorbelia.troutroutes.SQLiteDatabaseHandler;
import com.lorbelia.troutroutes.annotations.OfflineMapItem;

import java.util.ArrayList;

/**
 * Lists the offline maps saved in the local database, with a delete button per row and a button
 * to create a new one.
 */
public class OfflineMapFragment extends Fragment {
    private static final String TAG = "OfflineMapFragment";

    public interface OfflineMapFragmentListener {
        void onOfflineMapTap(OfflineMapItem item);
        void onNewOfflineMap();
        void onOfflineMapDelete(OfflineMapItem item);
    }

    private OfflineMapFragmentListener mListener;
    /**
     * Created in onCreateView. Delete handlers and onRefresh use it, so it is null until the view
     * exists.
     */
    private SQLiteDatabaseHandler mDb;
    private ArrayAdapter<OfflineMapItem> mAdapter;

    public static OfflineMapFragment newInstance(String title) {
        return new OfflineMapFragment();
    }

    public void setListener(OfflineMapFragmentListener listener) { mListener = listener; }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_offline_maps, container, false);
        mDb = new SQLiteDatabaseHandler(getContext());

        // The rows are copied into a fresh list, so the adapter's remove, clear and addAll never
        // touch the list returned by getAllitems.
        mAdapter = new ArrayAdapter<OfflineMapItem>(getContext(), 0, new ArrayList<OfflineMapItem>(mDb.getAllitems())) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                // Recycled rows get new handlers on every bind, so delete and tap act on the item
                // now shown.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.row_offline_map, parent, false);
                }
                final OfflineMapItem item = getItem(position);
                ((TextView) row.findViewById(R.id.offline_name)).setText(item.getName());
                ((TextView) row.findViewById(R.id.offline_tiles)).setText(
                        getString(R.string.offline_tile_count, item.gettileCount()));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onOfflineMapTap(item);
                    }
                });
                row.findViewById(R.id.offline_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener removes the map's region; the row goes from SQLite here.
                        mListener.onOfflineMapDelete(item);
                        mDb.deleteItem(item);
                        // Takes the row off the list at once, without another database read;
                        // ArrayAdapter.remove drops the first entry equal to item.
                        mAdapter.remove(item);
                    }
                });
                return row;
            }
        };
        ((ListView) root.findViewById(R.id.offline_list)).setAdapter(mAdapter);

        Button newMap = root.findViewById(R.id.btnNewOfflineMap);
        newMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does nothing itself for a new map; the listener decides what
                // happens.
                mListener.onNewOfflineMap();
            }
        });
        return root;
    }

    /**
     * Reloads the rows from the database. A download can finish before this page was ever shown;
     * onCreateView then reads the database itself.
     */
    public void onRefresh() {
        // mDb is also null until then, so this guard covers both fields.
        if (mAdapter == null) return;
        mAdapter.clear();
        mAdapter.addAll(mDb.getAllitems());
    }
}
