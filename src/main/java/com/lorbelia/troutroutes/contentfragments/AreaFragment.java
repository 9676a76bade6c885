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
import com.lorbelia.troutroutes.annotations.AreaAnnotationModel;

import java.util.ArrayList;

/**
 * Lists the user's shapes by title and date; a row tap selects one.
 */
public class AreaFragment extends Fragment {
    private static final String TAG = "AreaFragment";

    public interface AreaFragmentListener {
        void onSelectedAnnotation(AreaAnnotationModel item);
    }

    private AreaFragmentListener mListener;

    public static AreaFragment newInstance(String title) {
        AreaFragment fragment = new AreaFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(AreaFragmentListener listener) { mListener = listener; }

    /**
     * The list is read when the page's view is made, so it shows the shapes loaded by then.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_content_list, container, false);

        ArrayAdapter<AreaAnnotationModel> adapter = new ArrayAdapter<AreaAnnotationModel>(getContext(), 0,
                new ArrayList<AreaAnnotationModel>(MainApplication.getInstance().getAreaAnnotations())) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.row_annotation, parent, false);
                }
                final AreaAnnotationModel item = getItem(position);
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
