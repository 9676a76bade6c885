package com.lorbelia.troutroutes.contentfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorbelia.troutroutes.MainApplication;
import com.lorbelia.troutroutes.annotations.LineAnnotationModel;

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
        return new LineFragment();
    }

    public void setListener(LineFragmentListener listener) { mListener = listener; }

    /**
     * The list is read when the page's view is made, so it shows the lines loaded by then.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return MarkerFragment.listView(inflater, container, MainApplication.getInstance().getLineAnnotations(),
                LineAnnotationModel::getTitle, LineAnnotationModel::getDate, item -> mListener.onSelectedAnnotation(item));
    }
}
