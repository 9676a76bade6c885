package com.lorbelia.troutroutes.contentfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorbelia.troutroutes.MainApplication;
import com.lorbelia.troutroutes.annotations.AreaAnnotationModel;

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
        return new AreaFragment();
    }

    public void setListener(AreaFragmentListener listener) { mListener = listener; }

    /**
     * The list is read when the page's view is made, so it shows the shapes loaded by then.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return MarkerFragment.listView(inflater, container, MainApplication.getInstance().getAreaAnnotations(),
                AreaAnnotationModel::getTitle, AreaAnnotationModel::getDate, item -> mListener.onSelectedAnnotation(item));
    }
}
