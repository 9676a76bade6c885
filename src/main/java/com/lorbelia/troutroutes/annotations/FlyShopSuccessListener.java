/*
 * Handles a successful listing of fly shop icon files. It downloads each listed file, decodes and
 * shrinks it into FlyShopExtension.iconsFlyShops, and counts finished downloads in
 * FlyShopExtension.readCounter. Whichever download finishes last, success or failure, sets
 * completeCheck and calls getFeatures, so the shops are built only after every icon has been
 * tried. An empty listing calls getFeatures at once.
 */
package com.lorbelia.troutroutes.annotations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.mapbox.mapboxsdk.maps.Style;

class FlyShopSuccessListener  implements OnSuccessListener<ListResult> {
    final Style style;

    FlyShopSuccessListener(Style style) {
        this.style = style;
    }

    @Override
    public void onSuccess(ListResult listResult) {
        // Download every fly shop icon, then load the features once all have arrived
        if (listResult.getItems().size() < 1) {
            Log.i("FlyShops", "listResult.getItems().size() < 1 )");
            FlyShopExtension.getFeatures(style);
        } else {
            // Starts at the item count and drops by one per finished download, decoded or failed.
            // The last one triggers getFeatures.
            FlyShopExtension.readCounter = listResult.getItems().size();
            for (StorageReference item  : listResult.getItems() ){
                // Each file is fetched into memory with a cap of 1024 × 1024 × 2 = 2,097,152
                // bytes; a larger file fails the task and goes to the failure listener below. Task
                // listeners added without an executor run on the main thread, so counter updates
                // never run at the same time.
                FirebaseStorage.getInstance().getReference().child(item.getPath() ).getBytes(1024 *
                        1024 * 2).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        if (!FlyShopExtension.completeCheck) {
                            BitmapFactory.Options options=new BitmapFactory.Options();
                            options.inMutable = true;
                            // inSampleSize 2 decodes at half the width and half the height, a
                            // quarter of the pixels. The result is then scaled to a fixed 100 ×
                            // 100 square, whatever its aspect ratio.
                            options.inSampleSize = 2;
                            Bitmap bitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                            int height = 100;
                            int width = height;
                            Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, width, height, true);

                            // The storage file name is the key the FlyShopAnnotation constructor
                            // looks for, such as icon_42_cropped.png for GID 42.
                            String fileName = item.getName();
                            FlyShopExtension.flyShopIconObject curFlyShopIcon = new FlyShopExtension.flyShopIconObject(smallMarker, fileName );
                            FlyShopExtension.iconsFlyShops.add(curFlyShopIcon);
                            // With three listed files the counter goes 3, 2, 1, 0, and only the
                            // download that reaches 0 loads the features.
                            FlyShopExtension.readCounter --;
                            if (FlyShopExtension.readCounter < 1){
                                FlyShopExtension.completeCheck = true;
                                Log.i("FlyShops", "if( readCounter < 1 )");
                                //Load fly shop features on to map
                                FlyShopExtension.getFeatures(style);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Handle any errors
                        int errorCode = ((StorageException) exception).getErrorCode();
                        Log.d("TAG", exception.getMessage() + errorCode);
                        // A failed icon still counts down, so the features load and that shop
                        // keeps the default drawable.
                        if (!FlyShopExtension.completeCheck) {
                            FlyShopExtension.readCounter --;
                            if (FlyShopExtension.readCounter < 1) {
                                FlyShopExtension.completeCheck = true;
                                FlyShopExtension.getFeatures(style);
                            }
                        }
                    }
                });
            }
            // This is logged right after the downloads are started, not after they finish.
            Log.i("FlyShops - Load", "end storage: " + (System.currentTimeMillis() - FlyShopExtension.ticker));

        }
    }
}
