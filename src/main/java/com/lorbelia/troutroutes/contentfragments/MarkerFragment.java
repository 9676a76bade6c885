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

/**
 * Lists the user's markers by title and date; a row tap selects one.
 */
public class MarkerFragment extends Fragment {
    private static final String TAG = "MarkerFragment";

    public interface MarkerFragmentListener {
        void onSelectedAnnotation(AnnotationModel item);
    }

    private MarkerFragmentListener mListener;

    public static MarkerFragment newInstance(String title) {
        MarkerFragment fragment = new MarkerFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(MarkerFragmentListener listener) { mListener = listener; }

    /**
     * The list is read when the page's view is made, so it shows the markers loaded by then.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_content_list, container, false);

        ArrayAdapter<AnnotationModel> adapter = new ArrayAdapter<AnnotationModel>(getContext(), 0,
                new ArrayList<AnnotationModel>(MainApplication.getInstance().getAnnotations())) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.row_annotation, parent, false);
                }
                final AnnotationModel item = getItem(position);
                ((TextView) row.findViewById(R.id.annotation_title)).setText(item.getTitle());
                ((TextView) row.findViewById(R.id.annotation_date)).setText(item.getDate());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onSelectedAnnotation(item);
                    }
                });
                return row;
            }
        };
        ((ListView) root.findViewById(R.id.content_list)).setAdapter(adapter);
        return root;
    }
}
