/*
 * When the task it listens to fails, it goes straight to loading the fly shop features, so every
 * shop with no icon in iconsFlyShops keeps the default drawable.
 */
package com.lorbelia.troutroutes.annotations;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.mapbox.mapboxsdk.maps.Style;

class FlyShopFailureListener implements OnFailureListener {
        final Style style;

        FlyShopFailureListener(Style style) {
            this.style = style;
        }

        @Override
        public void onFailure(Exception exception) {
            Log.i("FlyShops", "onFailure");

            //Handle failure
            FlyShopExtension.getFeatures(style);
        }
}
