/*
 * Checks how a signed-in User gets its account type from entries pushed under ProAccounts in the
 * user profile database. An entry with only Email gives guide, and one whose purchase date is
 * under a year old gives premium. In that case the renewal date is a year after the purchase;
 * otherwise the user stays basic. Each test writes its entries before TestSupport.signIn, so they
 * are in place when the User initialises.
 */
package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.lorbelia.troutroutes.auth.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** User's account type from ProAccounts and the (unpaid) billing library; init completes each time. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /** A web purchase made daysAgo days ago, in the form User parses. Returns the purchase time. */
    private static Calendar writePurchase(String email, int daysAgo) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_YEAR, -daysAgo);
        Map<String, Object> entry = new HashMap<>();
        entry.put("Email", email);
        entry.put("purchaseDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ssaa").format(when.getTime()));
        FirebaseDatabase.getInstance(GlobalVariables.userProfileDB).getReference()
                .child("ProAccounts").push().setValue(entry);
        return when;
    }

    @Test
    public void guideEntryWithoutPurchaseDateMakesGuide() {
        String email = TestSupport.newEmail();
        TestSupport.makePro(email);
        User user = TestSupport.signIn(email);
        assertEquals("guide", user.getType());
        assertTrue(user.isPro());
    }

    @Test
    public void purchaseWithinAYearMakesPremiumUntilItsRenewal() {
        String email = TestSupport.newEmail();
        Calendar renewal = writePurchase(email, 30);
        // The expected renewal is the purchase time plus one calendar year, compared only to the
        // day, so the clock time of the purchase does not matter.
        renewal.add(Calendar.YEAR, 1);
        User user = TestSupport.signIn(email);
        assertEquals("premium", user.getType());
        assertTrue(user.isPro());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(renewal.getTime()), user.getUpdateDate());
    }

    @Test
    public void noCurrentEntryLeavesBasicAfterBilling() {
        String email = TestSupport.newEmail();
        // Four hundred days is more than a year, so this purchase is already past its renewal.
        writePurchase(email, 400); // expired: counts as none
        TestSupport.makePro(TestSupport.newEmail()); // someone else's guide entry
        User user = TestSupport.signIn(email); // completes through the billing library
        assertEquals("basic", user.getType());
        assertFalse(user.isPro());
    }
}
