/*
 * Builds the markers list page. It also provides the generic list builder used by the line and
 * shape pages. onCreateView passes MainApplication's markers, with functions for the title and
 * date columns and a tap handler that forwards to the listener. listView inflates the shared
 * layout and binds each row through those functions, so one adapter serves all three item types.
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

import com.lorbelia.troutroutes.MainApplication;
import com.lorbelia.troutroutes.R;
import com.lorbelia.troutroutes.annotations.AnnotationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Lists the user's markers by title and date; a row tap selects one.
 */
public class MarkerFragment extends Fragment {
    private static final String TAG = "MarkerFragment";

    public interface MarkerFragmentListener {
        void onSelectedAnnotation(AnnotationModel item);
    }

    /**
     * Called from row taps, so it must be set with setListener before the list is used.
     */
    private MarkerFragmentListener mListener;

    public static MarkerFragment newInstance(String title) {
        return new MarkerFragment();
    }

    public void setListener(MarkerFragmentListener listener) { mListener = listener; }

    /**
     * The list is read when the page's view is made, so it shows the markers loaded by then.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The method references pick which text goes in each column.
        return listView(inflater, container, MainApplication.getInstance().getAnnotations(),
                AnnotationModel::getTitle, AnnotationModel::getDate, item -> mListener.onSelectedAnnotation(item));
    }

    /**
     * A list page of titles and dates, shared with LineFragment and AreaFragment; a row tap hands
     * its item on.
     */
    static <T> View listView(LayoutInflater inflater, ViewGroup container, List<T> items,
                             final Function<T, String> title, final Function<T, String> date, final Consumer<T> onTap) {
        View root = inflater.inflate(R.layout.fragment_content_list, container, false);
        // Copies items so the adapter never holds the caller's list as its backing store. The
        // resource id 0 is unused because getView inflates row_annotation itself.
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(inflater.getContext(), 0, new ArrayList<T>(items)) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                // A recycled row is rebound. Its click handler is replaced so a tap acts on the
                // current item, not the one the row showed before.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.row_annotation, parent, false);
                }
                final T item = getItem(position);
                ((TextView) row.findViewById(R.id.annotation_title)).setText(title.apply(item));
                ((TextView) row.findViewById(R.id.annotation_date)).setText(date.apply(item));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item captured at bind time is handed to the caller's Consumer, which
                        // routes it to that page's listener.
                        onTap.accept(item);
                    }
                });
                return row;
            }
        };
        ((ListView) root.findViewById(R.id.content_list)).setAdapter(adapter);
        return root;
    }
}
