/*
 * Builds a signed-in user's profile from a Firebase auth user, keeps it in sync with two Realtime
 * Database instances, and works out the account tier. The constructor reads the stored profile,
 * then checkPurchases runs a chain: the ProAccounts list (guide accounts and web purchases valid
 * for a year), then purchaseEvents, then a Google Play billing lookup. Boolean flags shared by
 * these callbacks record what was found, and the account is set to basic only once both the
 * ProAccounts and billing checks have finished with nothing found. Setters update a field and
 * write it through, and the UserListener hears onUserInitComplete at the ends of the chain.
 */
package com.lorbelia.troutroutes.auth;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorbelia.troutroutes.GlobalVariables;
import com.lorbelia.troutroutes.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class User implements BillingProcessor.IBillingHandler {
    /**
     * Cached profile values; most getters below map a null here to an empty string or a default.
     */
    private String uid = null;
    private String email = null;
    private String accountType = null;
    private String firstname = null;
    private String lastname = null;
    private String username = null;
    private String password = null;
    private String location = null;
    /**
     * GID of the region chosen in setLocation, written to the content database's region node.
     */
    private Integer locationInt = null;
    private Uri photoUrl = null;
    private String dateaccountlastused = null;
    private String dateaccountcreated = null;
    private String dateRenewal = null;
    private String deviceUID = null;


    /**
     * Holder for a membership's start and end strings and two notification values; its constructor
     * is private, so only code inside User can create one.
     */
    public static class MembershipInfo {
        private final String mStart;
        private final String mEnd;
        private final Long mstart_notification;
        private final Long mend_notification;
        private MembershipInfo(String start, String end, Long startNotification, Long endNotification) {
            mStart = start;
            mEnd = end;
            mstart_notification = startNotification;
            mend_notification =endNotification;
        }


        String getStart() {
            return mStart;
        }

        String getEnd() {
            return mEnd;
        }

        Long getStartNotification() {
            return mstart_notification;
        }

        Long getEndNotification(){
            return mend_notification;
        }
    }



    /**
     * Kept so the password and email setters can update the auth account directly.
     */
    private FirebaseUser currentUser = null;

    /**
     * Root of the profile database; profile fields live under users/<uid>.
     */
    private DatabaseReference mDataBaseUsers = null;
    /**
     * Root of the content database, which holds users/<uid>/region, accountType and device_type.
     */
    private DatabaseReference mDataBaseFav2 = null;
    private FirebaseAnalytics mFirebaseAnalytics = null;


    /**
     * Set while scanning ProAccounts; once either is true, later ProAccounts entries are not
     * examined.
     */
    private Boolean isGuide = false;
    private Boolean hasWebPurchase = false;



    /**
     * Completion and result flags for the two tier checks; the downgrade to basic needs both
     * complete flags true and every found flag false, so it can only happen in whichever check
     * finishes second.
     */
    private Boolean proAccountComplete = false;
    private Boolean androidPurchaseComplete = false;
    private Boolean hasAndroidPurchase = false;


    /**
     * Region GID loaded from the database, or -1 while unknown; readers treat -1 as GID 0.
     */
    public Integer myLocationGid = -1;

    private BillingProcessor billingProcessor_ = null;
    private UserListener userListener_ = null;

    Context mContext;


    /**
     * Requires a non-null FirebaseUser. Copies its id, email, display name and photo, opens both
     * databases, creates the billing processor with this object as its handler, and starts an
     * asynchronous one-time profile read.
     */
    public User(FirebaseUser aCurrentUser, UserListener aUserListener) {

        currentUser = aCurrentUser;

        uid = aCurrentUser.getUid();
        email = aCurrentUser.getEmail();

        username = aCurrentUser.getDisplayName();
        photoUrl = aCurrentUser.getPhotoUrl();

        mDataBaseUsers = FirebaseDatabase.getInstance(GlobalVariables.userProfileDB).getReference();
        mDataBaseFav2 = FirebaseDatabase.getInstance(GlobalVariables.userContent).getReference();

        userListener_ = aUserListener;

        billingProcessor_ = new BillingProcessor(MainApplication.getAppContext(), GlobalVariables.billingKey, this);

        // Offline, the tier comes from the cached code that setType writes: 0 basic, 1 pro, 2
        // guide, 3 trial; any other code leaves accountType null, which getType reports as basic.
        // A profile that loads later overwrites this.
        if(MainApplication.isInternetAvailable() == false) {

            switch (MainApplication.getAccountTypeFlash()) {
                case 0:
                    accountType = "basic";
                    Integer.valueOf(0);
                    break;
                case 1:
                    accountType = "pro";
                    Integer.valueOf(1);
                    break;
                case 2:
                    accountType = "guide";
                    Integer.valueOf(2);
                    break;
                case 3:
                    accountType = "trial";
                    Integer.valueOf(3);
                    break;
            }
        }


        // A missing profile leaves the fields as they are; whether the read succeeds or is
        // cancelled, the purchase chain still runs.
        ValueEventListener userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // If there is no user profile, it is new, user needs to update their profile.
                Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();

                if(map != null) {
                    accountType = (String) map.get("user_accounttype");
                    firstname = (String) map.get("user_firstname");
                    lastname = (String) map.get("user_lastname");
                    dateaccountlastused = (String) map.get("user_dateaccountlastused");
                    dateaccountcreated = (String) map.get("user_dateaccountcreated");
                    location = (String) map.get("user_location");

                    deviceUID = (String) map.get("deviceUID");
                }

                checkPurchases();


                if(mDataBaseFav2 != null) {
                    // The region is read only after the profile arrives; its value is parsed
                    // through its string form, so it must be an integer, e.g. a stored 12 becomes
                    // myLocationGid 12.
                    mDataBaseFav2.child("users").child(uid).child("region").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                        @Override
                        public void onComplete(Task<DataSnapshot> task) {
                            if (!task.isSuccessful()) {
                                Log.e("WCS", "Error getting data", task.getException());
                            }
                            else if(task.getResult().getValue() != null){
                                Log.d("WCS", "Region Value: " + task.getResult().getValue());
                                myLocationGid = Integer.valueOf(String.valueOf(task.getResult().getValue()));
                            }
                        }
                    });
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The purchases do not come from the profile, so they are still checked; that
                // check also reports init complete.
                checkPurchases();
            }
        };

        mDataBaseUsers.child("users").child(uid).addListenerForSingleValueEvent(userListener);



    } // end constructor


    /**
     * Like the other profile setters, updates the field and writes the same value to
     * users/<uid>/<key> in the profile database without waiting for the write.
     */
    public void setFirstname(String aFirstName) {
        firstname = aFirstName;
        mDataBaseUsers.child("users").child(uid).child("user_firstname").setValue(firstname);
    }

    public void setLastname(String aLastName) {
        lastname = aLastName;
        mDataBaseUsers.child("users").child(uid).child("user_lastname").setValue(lastname);
    }

    public void setDeviceUID(String aDeviceUID) {
        deviceUID = aDeviceUID;
        mDataBaseUsers.child("users").child(uid).child("deviceUID").setValue(deviceUID);

    }

    /**
     * Kept only in memory; getUpdateDate reads it back.
     */
    public void setDateRenewalDate(String aRenewal){
        dateRenewal = aRenewal;
    }
    public void setRegDate(String aRegDate){
        dateaccountcreated = aRegDate;
        mDataBaseUsers.child("users").child(uid).child("user_dateaccountcreated").setValue(dateaccountcreated);
    }

    /**
     * Returns the position of the current region's GID in locationsGIDs, using GID 0 while the
     * region is unknown; ArrayUtils.indexOf gives -1 when the GID is absent. Example: with
     * locationsGIDs {0, 5, 9} and myLocationGid 9 the result is 2.
     */
    public int getStoredLocation(){
        if(myLocationGid == -1){
            return ArrayUtils.indexOf(GlobalVariables.locationsGIDs, 0);
        }
        else{
            return ArrayUtils.indexOf(GlobalVariables.locationsGIDs, myLocationGid);
        }
    }


    /**
     * Same -1 fallback to GID 0, but returns the region name looked up from the GID.
     */
    public String myRegionString(){
        if(myLocationGid == -1){
            return GlobalVariables.getInstance().getLocationFromGID(0);
        }
        else{
            return GlobalVariables.getInstance().getLocationFromGID(myLocationGid);
        }
    }


    /**
     * aLocation is an index into the parallel arrays locationskeys and locationsGIDs, so an
     * out-of-range value throws; the key goes to the profile and the GID to the content database.
     * myLocationGid only takes the argument while it is still -1.
     */
    public void setLocation(Integer aLocation) {
        if(myLocationGid == -1){
            myLocationGid = aLocation;
        }
        location = GlobalVariables.locationskeys[aLocation];
        locationInt = GlobalVariables.locationsGIDs[aLocation];
        if(mDataBaseUsers != null) {
            mDataBaseUsers.child("users").child(uid).child("user_location").setValue(location);
        }

        if(mDataBaseFav2 != null) {
            mDataBaseFav2.child("users").child(uid).child("region").setValue(locationInt);
        }

        if(mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty("device_type", "Android");
        }

    }

    /**
     * Stores the last-used date string; setBasic passes it in MM/dd/yyyy form.
     */
    public void setNewDate(String aNewDate) {
        dateaccountlastused = aNewDate;
        mDataBaseUsers.child("users").child(uid).child("user_dateaccountlastused").setValue(dateaccountlastused);
    }


    /**
     * Writes the tier text to the profile, a numeric code to the content database, and caches the
     * code via setAccountTypeFlash for the offline path in the constructor. Matching is
     * case-sensitive: premium or pro give 1, basic or Basic 0, trial or Trial 3, guide 2; any
     * other text is stored only as text, leaving code and cache unchanged.
     */
    public void setType(String aType) {
        Log.i("Billing", "Setting acocunt type: " + aType);
        accountType = aType;
        mDataBaseUsers.child("users").child(uid).child("user_accounttype").setValue(accountType);
        mDataBaseFav2.child("users").child(uid).child("device_type").setValue("Android");

        switch (accountType) {
            case "premium":
            case "pro":
                mDataBaseFav2.child("users").child(uid).child("accountType").setValue(1);
                MainApplication.setAccountTypeFlash(1);
                break;
            case "Basic":
            case "basic":
                mDataBaseFav2.child("users").child(uid).child("accountType").setValue(0);
                MainApplication.setAccountTypeFlash(0);
                break;
            case "Trial":
            case "trial":
                mDataBaseFav2.child("users").child(uid).child("accountType").setValue(3);
                MainApplication.setAccountTypeFlash(3);
                break;
            case "guide":
                mDataBaseFav2.child("users").child(uid).child("accountType").setValue(2);
                MainApplication.setAccountTypeFlash(2);
                break;
        }
    }

    /**
     * Asks the auth user to change its password; the completion listener does nothing with the
     * result.
     */
    public void setPassword(String aPassword) {
        password = aPassword;
        currentUser.updatePassword(password)
                .addOnCompleteListener( new OnCompleteListener<Void>() {
                    @Override public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * Downgrades to basic and stamps today's date as last used, formatted MM/dd/yyyy in the
     * default locale.
     */
    public void setBasic() {
        Log.i("ProAccounts", " - setting to basic");
        setType("basic");
        setNewDate(new SimpleDateFormat("MM/dd/yyyy").format(new Date()));

    }
    /**
     * The cached email changes at once, before the auth update completes.
     */
    public void setEmail(String aEmail) {
        email = aEmail;
        currentUser.updateEmail(email);
    }

    public String getUID() {
        return uid == null ? "" : uid;
    }
    /**
     * Falls back to the email only when both names are null; with just one null the getters turn
     * it into "", so a first name Ann alone gives "Ann " with a trailing space.
     */
    public String getUsername() {
        if ((firstname == null) && (lastname == null)) {
            return getEmail();
        }
        else
            return getFirstName() + " " + getLastName();
    }

    public String getDeviceID(){
        return deviceUID ==null ? "":deviceUID;
    }

    /**
     * Splits on runs of whitespace and keeps at most the first two words, e.g. "Ann Lee Smith"
     * gives first name Ann and last name Lee; an all-whitespace name yields no words, so both
     * become empty. username is built from the names held before the split.
     */
    public void setUserName(String aName) {
        String[] nameComps = aName.split("\\s+");
        username = firstname + lastname;

        if (nameComps.length < 1) {
            firstname = "";
            lastname = "";
        }
        else {
            firstname = nameComps[0];
            if (nameComps.length >= 2) {
                lastname = nameComps[1];
            }
            else {
                lastname = "";
            }
        }

        setFirstname(firstname);
        setLastname(lastname);
    }
    public String getUserID() {
        return uid == null ? "" : uid;
    }
    public String getEmail() {
        return email == null ? "" : email;
    }
    /**
     * Returns the first ten characters, such as the date part of a longer timestamp; a stored
     * value shorter than ten characters throws StringIndexOutOfBoundsException. getUpdateDate
     * treats the renewal string the same way.
     */
    public String getRegDate() { return dateaccountcreated == null? "": dateaccountcreated.substring(0,10); }
    public String getUpdateDate(){
        return dateRenewal == null? "": dateRenewal.substring(0,10);
    }
    /**
     * Returns "" when no first name is loaded.
     */
    public String getFirstName() {
        if (firstname == null) {
            DatabaseReference mDatabase2 = FirebaseDatabase.getInstance(GlobalVariables.eCommerce).getReference();
            return "";
        }

        return firstname;
    }
    public String getLastName() {
        return lastname == null ? "" : lastname;
    }
    /**
     * A null type is reported as basic.
     */
    public String getType() {
        return accountType == null ? "basic" : accountType;
    }

    /**
     * True only for premium or guide, ignoring case; pro, trial and basic all give false.
     */
    public boolean isPro() {
        if (accountType == null) {
            return false;
        }
        return (accountType.compareToIgnoreCase("premium") == 0) || (accountType.compareToIgnoreCase("guide") == 0) ;
    }


    /**
     * Translates the stored location key to its display value, or "No Location" when none is set.
     */
    public String getLocation() {
        if (location == null) {
            return "No Location";
        }

        return GlobalVariables.getInstance().getValuefromKey(location);
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
    public FirebaseUser getFireUser() {
        return currentUser;
    }


    /**
     * Reports what a lookup found; the ProAccounts check may report guide, purchaseEvents only
     * premium.
     */
    private interface PurchaseCheckCallback {

        void onPurchaseCheck(boolean premium, boolean guide);

    }

    /**
     * A premium or guide result from ProAccounts ends the chain by notifying the listener; a
     * double-false result moves on to purchaseEvents and then, whatever that finds, initializes
     * billing, whose handlers notify the listener.
     */
    private void checkPurchases() {

        // Logs the email of the app-wide user, which need not be this object, for example while
        // this one is still being constructed.
        if(( MainApplication.getMyUser() != null) && (MainApplication.getMyUser().getEmail() != null)) {
            Log.i("Billing", "checkPurchases" + MainApplication.getMyUser().getEmail());
        }

        checkIsProAccount(uid, new PurchaseCheckCallback() {

            @Override
            public void onPurchaseCheck(boolean premium, boolean guide) {
                if(premium) {
                    setType("premium");
                }

                if(guide) {
                    setType("guide");
                }


                if((premium == false) && (guide == false)) {

                    checkIsPurchaseEvent(uid, new PurchaseCheckCallback() {

                        @Override
                        public void onPurchaseCheck(boolean premium, boolean guide) {
                            if(premium) {
                                setType("premium");

                            }

                            billingProcessor_.initialize();
                        }
                    });
                }
                else {
                    if (userListener_ != null) {
                        userListener_.onUserInitComplete();
                    }
                }

            }
        });

    }


    /**
     * Any non-empty map under purchaseEvents/<uid> in the eCommerce database counts as a premium
     * purchase; a missing or empty node, or a cancelled read, reports nothing found.
     */
    private void checkIsPurchaseEvent(final String aUID, final PurchaseCheckCallback purchaseCheckCallback) {
        DatabaseReference mDatabase;

        mDatabase = FirebaseDatabase.getInstance(GlobalVariables.eCommerce).getReference();
        mDatabase.child("purchaseEvents").child(aUID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                if(( map != null ) && (map.size() > 0)) {
                    purchaseCheckCallback.onPurchaseCheck(true, false);
                }
                else {
                    purchaseCheckCallback.onPurchaseCheck(false, false);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                purchaseCheckCallback.onPurchaseCheck(false, false);
            }
        });
    }


    /**
     * Scans the ProAccounts entries in the profile database for one whose Email matches the
     * app-wide user's email, ignoring case. An entry with no purchaseDate marks a guide; one with
     * a purchaseDate counts as a web purchase while now is before that date plus one year.
     */
    private void checkIsProAccount(final String aUID, final PurchaseCheckCallback purchaseCheckCallback) {

        DatabaseReference mDatabase = FirebaseDatabase.getInstance(GlobalVariables.userProfileDB).getReference();

        mDatabase.child("ProAccounts").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Once a guide or web purchase is found, the next entry returns from the whole
                    // handler, so the completion flag below is not set and no double-false report
                    // is made.
                    if((isGuide == true) || (hasWebPurchase == true)) return;

                    Map<String, Object> map = (Map<String, Object>) child.getValue();

                    if ((map.get("Email") != null) && map.get("Email").toString().toLowerCase().equalsIgnoreCase(MainApplication.getMyUser().getEmail().toLowerCase())) {

                        if (map.get("purchaseDate") == null) {
                            // purchaseDate == null signifies a guide account with no time limit.
                            Log.i("ProAccounts", "GUIDE ACCOUNT FOUND before: " + getType());

                            if (getType() != "guide") {
                                purchaseCheckCallback.onPurchaseCheck(false, true);

                                setType("guide");

                            }

                            isGuide = true;

                        } else {

                            try {

                                String start = map.get("purchaseDate").toString();

                                // purchaseDate must match this pattern, day first, with an am/pm
                                // marker after the seconds; a parse failure is caught below and
                                // that entry is skipped.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ssaa");

                                Date date1 = simpleDateFormat.parse(start);

                                Calendar certDate = Calendar.getInstance();
                                certDate.setTime(date1);

                                // The web purchase stays valid until the same day and time one
                                // year after its purchase.
                                certDate.add(certDate.YEAR, 1);

                                Calendar today = Calendar.getInstance();


                                String newFormat = simpleDateFormat.format(certDate.getTime());

                                if(new Date().before(certDate.getTime())) {

                                    String dateStr = certDate.getTime().toString();

                                    hasWebPurchase = true;
                                    // The renewal date kept is the first ten characters of the
                                    // expiry in the same pattern, its dd/MM/yyyy part.
                                    setDateRenewalDate(newFormat.substring(0, 10));

                                    if(getType() != "premium"){
                                        purchaseCheckCallback.onPurchaseCheck(true, false);
                                        setType("premium");
                                    }

                                }

                            } catch (Exception e) {
                                Log.i("ProAccounts", "Purchase Evt ERROR!");
                            }
                        }
                    }
                }

                // Reached when no guide or web purchase matched, or when the match was the last
                // entry.
                proAccountComplete = true;

                // In the order the constructor runs these checks, billing has not finished yet
                // here, so the downgrade normally happens in onBillingInitialized instead.
                if((isGuide == false) && (hasWebPurchase == false) && (hasAndroidPurchase == false) && (proAccountComplete==true) && (androidPurchaseComplete == true)) {
                    setType("basic");
                }
                // No guide or web purchase found: go on to the purchase events and billing.
                if ((isGuide == false) && (hasWebPurchase == false)) {
                    purchaseCheckCallback.onPurchaseCheck(false, false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                purchaseCheckCallback.onPurchaseCheck(false, false);
            }
        });
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * A billing failure still ends initialization, leaving the tier as earlier steps set it.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (userListener_ != null) {
            userListener_.onUserInitComplete();
        }
    }

    /**
     * Looks up the subscriptionKey2 subscription first and, only if it is absent, subscriptionKey.
     * The check compares one year from today with now, so any returned transaction counts as
     * premium, with a renewal date one year from today in MM/dd/yyyy form.
     */
    @Override
    public void onBillingInitialized() {

        Boolean isValidPurhcase = true;

        // When the refresh from Google Play reports failure, both lookups and the basic downgrade
        // are skipped, but the listener is still notified.
        if (billingProcessor_.loadOwnedPurchasesFromGoogle()) {
            TransactionDetails transactionDetails = billingProcessor_.getSubscriptionTransactionDetails(GlobalVariables.subscriptionKey2);
            if (transactionDetails != null) {
                Log.i("Billing", "transactionDetails: " + transactionDetails.purchaseTime);

                Date purchaseTime = transactionDetails.purchaseTime;

                Date early = new Date();
                Calendar certDate  = Calendar.getInstance();
                certDate.add(Calendar.YEAR,1);
                Date oneYearFromTodayDate = certDate.getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                String newFormat = simpleDateFormat.format(oneYearFromTodayDate);

                if (oneYearFromTodayDate.after (early)) {
                    Log.i("Billing", "VALID PURCHASE FOUND!");
                    // isValidPurhcase goes false once a subscriptionKey2 purchase is found, which
                    // skips the second lookup and the basic downgrade.
                    isValidPurhcase = false;
                    setType("premium");
                    setDateRenewalDate(newFormat);
                }
            }



            if (isValidPurhcase){
                transactionDetails = billingProcessor_.getSubscriptionTransactionDetails(GlobalVariables.subscriptionKey);
                if (transactionDetails != null) {
                    Log.i("Billing", "transactionDetails: " + transactionDetails.purchaseTime);

                    Date purchaseTime = transactionDetails.purchaseTime;

                    Date early = new Date();
                    Calendar certDate  = Calendar.getInstance();
                    certDate.add(Calendar.YEAR,1);
                    Date oneYearFromTodayDate = certDate.getTime();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    String newFormat = simpleDateFormat.format(oneYearFromTodayDate);

                    if (oneYearFromTodayDate.after (early)) {
                        Log.i("Billing", "VALID PURCHASE FOUND!");
                        setType("premium");
                        setDateRenewalDate(newFormat);
                        hasAndroidPurchase = true;
                    }
                }


                // Only this branch marks the billing check complete; with ProAccounts already
                // complete and nothing found anywhere, the account drops to basic.
                androidPurchaseComplete = true;
                if((isGuide == false) && (hasWebPurchase == false) && (hasAndroidPurchase == false) && (proAccountComplete==true) && (androidPurchaseComplete == true)) {
                    setType("basic");
                }


            }


        }

        // Reached on every path through this handler.
        if (userListener_ != null) {
            userListener_.onUserInitComplete();
        }
    }

    /**
     * Implemented by whoever needs to know when the profile and tier checks have settled.
     */
    public static interface UserListener {
        public abstract void onUserInitComplete();
    }


}
