package com.lorbelia.troutroutes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Appends each downloaded photo to the PinView's photo strip, unless the strip's tag shows it now
 * belongs to another model. Reads the PinView's package-private context and strip fields.
 */
class PhotoLoadListener implements OnSuccessListener<byte[]> {
    final PinView pinView;
    final Object model;

    PhotoLoadListener(PinView pinView, Object model){
        this.pinView = pinView;
        this.model = model;
    }
    @Override
    public void onSuccess(byte[] bytes) {
        if (pinView.mPhotos.getTag() != model) return;
        // Use the bytes to display the image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap mutableBitmap = BitmapFactory.decodeByteArray(bytes,0, bytes.length, options);
        ImageView currentView = new ImageView(pinView.mContext);
        // The thumbnail is 200 pixels wide (not dp) and as tall as the strip, with 20-pixel
        // margins on each side.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.MATCH_PARENT);
        param.setMargins(20,0, 20, 0);
        currentView.setLayoutParams(param);

        currentView.setBackground(new BitmapDrawable(pinView.mContext.getResources(), mutableBitmap));
        pinView.mPhotos.addView(currentView);
    }
}
