package com.lorbelia.troutroutes;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TermsView {
    private Context mContext;
    private TextView mTitle;
    public TermsView(Context context){
        mContext = context;
        final AlertDialog.Builder builder
                = new AlertDialog.Builder(mContext);
        LayoutInflater inflater
                = LayoutInflater.from(mContext);

        final View view
                = inflater
                .inflate(R.layout.terms_layout,
                        null);
        mTitle = view.findViewById(R.id.txtDes);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Button _alertBtn_ = view.findViewById(R.id.whats_new_next_button);
        _alertBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    public void setDes(int id){
        mTitle.setText(id);
    }
}
