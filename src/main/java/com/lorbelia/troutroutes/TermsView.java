/*
 * Builds and immediately shows a dialog from terms_layout whose single button dismisses it. setDes
 * then swaps in the body text.
 */
package com.lorbelia.troutroutes;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TermsView {
    private Context mContext;
    private TextView mDescription;
    public TermsView(Context context){
        mContext = context;
        final AlertDialog.Builder builder
                = new AlertDialog.Builder(mContext);
        LayoutInflater inflater
                = LayoutInflater.from(mContext);

        // Inflated with a null parent; the dialog becomes its container through setView.
        final View view
                = inflater
                .inflate(R.layout.terms_layout,
                        null);
        mDescription = view.findViewById(R.id.txtDes);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Button okButton = view.findViewById(R.id.whats_new_next_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Takes a string resource id, not text. It works after the constructor returns because the
     * dialog is already showing and the text view updates in place.
     */
    public void setDes(int id){
        mDescription.setText(id);
    }
}
