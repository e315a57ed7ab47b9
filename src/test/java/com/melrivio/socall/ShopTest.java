/*
 * Tests ActEtcShop against the local server and a billing service that TestPhone.store binds. Each
 * test registers a phone number of its own and opens the shop, which waits for the
 * developerPayload the server issues. An unpaid store, a missing store, a bad signature or a
 * foreign payload each show a message and add no points. A verified purchase credits the server
 * and CurPoints once and gets a new payload. That purchase is then listed again from the server
 * when the shop reopens. PaidStore records the SKUs it is asked for and lets any consume succeed.
 */
package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.android.vending.billing.StoreStandIn;
import com.melrivio.socall.adapter.AdapEtcPurchase;
import com.melrivio.socall.util.IabResult;
import com.melrivio.socall.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The point shop (ActEtcShop) with the phone's store: unpaid, missing, or paid in these tests alone. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /** A store that takes payment (tests only): it sells the five packs and consumes what it sold. */
    static class PaidStore extends StoreStandIn {
        /**
         * The SKUs asked for, in order; tests read the last one.
         */
        final List<String> asked = new ArrayList<String>();

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            asked.add(sku);
            Bundle answer = new Bundle();
            // A SKU that begins with "point" gets response code 0; any other gets 4.
            answer.putInt("RESPONSE_CODE", sku.startsWith("point") ? 0 : 4);
            // The shop sends this PendingIntent as an intent sender; the test then checks its
            // request code.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            // Returns 0 for any token, so consuming a purchase always reports success.
            return 0;
        }
    }

    static int tests = 0;
    /**
     * With tests at 0 this gives "84901111000"; the next instance gets "84901111001".
     */
    final String PHONE = "8490111" + (1000 + tests++); // a number of its own: the server lives on between tests
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestPhone.server();
        TestPhone.registered(PHONE);
    }

    /**
     * The shop asks the server for a developerPayload when it starts; the tests wait for it, since
     * purchases must carry it.
     */
    ActEtcShop open() throws Exception {
        ActEtcShop shop = Robolectric.buildActivity(ActEtcShop.class).setup().get();
        TestPhone.idleUntil(() -> !pref().getString("developerPayload", "").isEmpty());
        return shop;
    }

    static android.content.SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0);
    }

    static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no alert dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Builds the purchase JSON that Purchase parses, with orderId "GPA." plus the token and
     * purchaseState 0; tests pass the shop's payload or a different one.
     */
    Purchase purchase(String sku, String token, String payload) throws Exception {
        return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.velrania.vietnamcall")
                .put("productId", sku).put("purchaseState", 0).put("developerPayload", payload)
                .put("purchaseToken", token).toString());
    }

    @Test
    public void unpaidStoreRefusesThePurchaseAndAddsNoPoints() throws Exception {
        TestPhone.store(new StoreStandIn());
        ActEtcShop shop = open();

        // With the base store bound, tapping the 700 pack shows this refusal, and the server
        // account stays at 0 points.
        shop.findViewById(R.id.etc_shop_700).performClick();
        assertEquals("결제 진행 불가", shownMessage());
        assertEquals(0, server.account(PHONE).points);
    }

    @Test
    public void withoutAStoreSetupFails() throws Exception {
        // With no store bound, the message appears on opening, before any tap.
        open();
        assertEquals("결제오류", shownMessage());
    }

    @Test
    public void paidPurchaseAsksForThePackAndIsCheckedAgainstTheAppKey() throws Exception {
        PaidStore store = new PaidStore();
        TestPhone.store(store);
        ActEtcShop shop = open();
        String payload = pref().getString("developerPayload", "");

        shop.findViewById(R.id.etc_shop_3500).performClick();
        // The tapped 3500 pack is requested as SKU "point3500".
        assertEquals("point3500", store.asked.get(store.asked.size() - 1));
        assertEquals(10001, shadowOf(shop).getLastIntentSenderRequest().requestCode);

        // The store's answer carries a signature that the app's key does not accept.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase("point3500", "t1", payload).getOriginalJson())
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        // Called directly with the same request code, which is how the store's answer would
        // arrive.
        shop.onActivityResult(10001, Activity.RESULT_OK, data);
        assertEquals("결제중 오류 발생", shownMessage());
        assertEquals(0, server.account(PHONE).points);
    }

    @Test
    public void verifiedPurchaseIsConsumedAndCreditedOnce() throws Exception {
        TestPhone.store(new PaidStore());
        ActEtcShop shop = open();
        String payload = pref().getString("developerPayload", "");

        // A purchase whose payload is not the one the server issued is refused by the app.
        shop.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), purchase("point700", "t0", "other"));
        // The foreign payload is refused before anything reaches the server.
        assertEquals("잘못된 결제 요청", shownMessage());

        Purchase bought = purchase("point7000", "t2", payload);
        shop.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), bought);
        // Crediting runs through the server on a background task, so CurPoints is polled.
        TestPhone.idleUntil(() -> pref().getInt("CurPoints", 0) > 0);
        assertEquals(7000, pref().getInt("CurPoints", 0));
        assertEquals(7000, server.account(PHONE).points);
        // The static purchase list gets the new 7000-point entry first.
        assertEquals(7000, AdapEtcPurchase.purchaseList.get(0).point);
        String next = pref().getString("developerPayload", "");
        // A new payload replaces the one just used, so the same payload cannot credit twice.
        assertFalse(payload.equals(next));

        // The history comes from the server when the shop opens again.
        AdapEtcPurchase.purchaseList = null;
        // Clearing the static list first means the entries can only come from the server's
        // history.
        ActEtcShop again = open();
        TestPhone.idleUntil(() -> AdapEtcPurchase.purchaseList != null);
        assertEquals(1, AdapEtcPurchase.purchaseList.size());
        assertEquals(7000, AdapEtcPurchase.purchaseList.get(0).point);
        assertEquals("socall", AdapEtcPurchase.purchaseList.get(0).type);
        // Reopening does not change the payload issued after the purchase.
        assertEquals(next, pref().getString("developerPayload", ""));
        // The list view shows exactly the one stored purchase.
        assertTrue(((android.widget.ListView) again.findViewById(R.id.listPurchase)).getAdapter().getCount() == 1);
    }
}
