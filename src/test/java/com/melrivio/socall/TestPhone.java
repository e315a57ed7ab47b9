package com.melrivio.socall;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import com.android.vending.billing.StoreStandIn;

import localserver.LocalServer;

import org.robolectric.RuntimeEnvironment;

/** The phone's side for tests: the local server, a user who went through registration, waiting. */
public class TestPhone {
    public static LocalServer server() throws Exception {
        return LocalServer.get();
    }

    /** userPref as the registration chain leaves it, for a Vietnamese number. */
    public static void registered(String phoneNumber) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userPref", 0).edit()
                .putString("Language", "enUS")
                .putString("phoneNumber", phoneNumber)
                .putBoolean("Agreement", true)
                .putString("deviceId", "test-device")
                .putBoolean("syncNumber", true)
                .putString("countryIso", "vn")
                .commit();
    }

    /** Runs the main looper until done holds (background tasks post their results to it). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's store: its billing service answers the store's bind intent (com.android.vending). */
    public static void store(IBinder billing) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(StoreStandIn.BIND).setPackage(StoreStandIn.PACKAGE),
                new ComponentName(StoreStandIn.PACKAGE, "InAppBillingService"), billing);
    }
}
