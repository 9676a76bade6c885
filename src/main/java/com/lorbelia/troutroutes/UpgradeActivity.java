/*
 * Offers a subscription upgrade through the anjlab BillingProcessor library and records the
 * result. onCreate wires a close button and a subscribe button, then creates and initializes the
 * billing processor, which reports back through the IBillingHandler callbacks. On a completed
 * purchase, the shared user is marked premium with a renewal date one year ahead and the map type
 * index is set to OverlayOptions.GUIDE. The purchase is then written twice to a Firebase database,
 * and a confirmation dialog broadcasts RefreshMap and closes the screen.
 */
package com.lorbelia.troutroutes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpgradeActivity extends AppCompatActivity implements
        BillingProcessor.IBillingHandler {
    private BillingProcessor billingProcessor_ = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribing is skipped with no message when the billing service is unavailable.
                // billingProcessor_ is already set here because setupBillingClient runs at the end
                // of onCreate, before any click is delivered.
                if(BillingProcessor.isIabServiceAvailable(UpgradeActivity.this)) {
                    billingProcessor_.subscribe(UpgradeActivity.this,
                            GlobalVariables.subscriptionKey);
                }
            }
        });
        setupBillingClient();
    }

    @Override
    protected void onDestroy() {
        // Guarded because the field starts null until setupBillingClient assigns it.
        if(billingProcessor_ != null) {
            billingProcessor_.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library sees the purchase flow result first; only results it does not claim
        // fall through to the default handling.
        if (!billingProcessor_.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The renewal date is now plus one calendar year, formatted in the default locale and time
        // zone. For example, a purchase at 10:30 gives the same month, day and 10:30 one year
        // later.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.YEAR, 1);
        Date newDate = cal.getTime();
        String r = (new SimpleDateFormat("MM/dd/yyyy HH:mm")).format(newDate);
        MainApplication.getMyUser().setDateRenewalDate(r);
        MainApplication.getMyUser().setType("premium");
        MainApplication.getInstance().setMapTypeIndex(OverlayOptions.GUIDE);
        this.savePurchaseEvent(details);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(
                "Membership upgrade");
        builder1.setMessage(
                "You are a Pro member now!");
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // RefreshMap is broadcast only after the user acknowledges the dialog, and
                        // then the screen closes.
                        GlobalVariables.broadcastMessage(
                                MainApplication.getAppContext(),
                                "RefreshMap",
                                null);
                        finish();
                    }
                });
        builder1.show();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {

    }

    private void setupBillingClient() {
        // This activity serves as both context and callback handler, so purchase results arrive in
        // onProductPurchased.
        billingProcessor_ = new BillingProcessor(this,
                GlobalVariables.billingKey, this);
        billingProcessor_.initialize();
    }

    private void savePurchaseEvent(TransactionDetails details) {
        FirebaseDatabase database = FirebaseDatabase.getInstance(
                GlobalVariables.eCommerce);
        DatabaseReference ref = database.getReference();
        // push creates a new unique child key on each call, so repeated purchases add entries
        // rather than overwrite them. One record goes to the shared purchaseEvents list and a copy
        // goes under purchaseEvents/users/<uid>. Both get the same date string because currentTime
        // is read once.
        DatabaseReference entriesRef = ref.child("purchaseEvents").push();
        DatabaseReference entriesRef2 = ref.child("purchaseEvents").child("users").
                child(MainApplication.getMyUser().getUID()).push();

        Date currentTime = Calendar.getInstance().getTime();
        entriesRef.child("date").setValue((new SimpleDateFormat("MM/dd/yyyy HH:mm")).
                format(currentTime));
        entriesRef.child("product").setValue(details.purchaseInfo.purchaseData.productId);
        entriesRef.child("responseData").setValue(details.purchaseInfo.responseData);
        entriesRef.child("type").setValue("GooglePlay");
        entriesRef.child("email").setValue(MainApplication.getMyUser().getEmail());

        entriesRef2.child("date").setValue((new SimpleDateFormat("MM/dd/yyyy HH:mm")).
                format(currentTime));
        entriesRef2.child("product").setValue(details.purchaseInfo.purchaseData.productId);
        entriesRef2.child("responseData").setValue(details.purchaseInfo.responseData);
        entriesRef2.child("type").setValue("GooglePlay");
        entriesRef2.child("email").setValue(MainApplication.getMyUser().getEmail());

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.YEAR, 1);
        Date newDate = cal.getTime();
        String r = (new SimpleDateFormat("MM/dd/yyyy HH:mm")).format(newDate);
        MainApplication.getMyUser().setDateRenewalDate(r);
    }
}
