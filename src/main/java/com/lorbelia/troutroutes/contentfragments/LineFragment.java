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
import com.lorbelia.troutroutes.annotations.LineAnnotationModel;

import java.util.ArrayList;

/**
 * Lists the user's lines by title and date; a row tap selects one.
 */
public class LineFragment extends Fragment {
    private static final String TAG = "LineFragment";

    public interface LineFragmentListener {
        void onSelectedAnnotation(LineAnnotationModel item);
    }

    private LineFragmentListener mListener;

    public static LineFragment newInstance(String title) {
        LineFragment fragment = new LineFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(LineFragmentListener listener) { mListener = listener; }

    /**
     * The list is read when the page's view is made, so it shows the lines loaded by then.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_content_list, container, false);

        ArrayAdapter<LineAnnotationModel> adapter = new ArrayAdapter<LineAnnotationModel>(getContext(), 0,
                new ArrayList<LineAnnotationModel>(MainApplication.getInstance().getLineAnnotations())) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.row_annotation, parent, false);
                }
                final LineAnnotationModel item = getItem(position);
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
