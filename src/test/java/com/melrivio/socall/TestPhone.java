package com.melrivio.socall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.os.Looper;

import com.melrivio.socall.data.DataContact;
import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.data.DataGto;
import com.melrivio.socall.data.DataHistory;
import com.melrivio.socall.data.DataRawContact;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.android.vending.billing.StoreStandIn;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import phone.PhoneContacts;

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

    /** SIMs the start can play: country, network operator (MCC+MNC), operator name, a line number. */
    static final String[][] SIMS = {{"vn", "45204", "Viettel", "0912345678"}, {"kr", "45005", "SK Telecom", "01012345678"},
            {"us", "310260", "T-Mobile", "2025550123"}, {"cn", "46000", "China Mobile", "13812345678"}};

    static String[] sim(String country) {
        for (String[] sim : SIMS)
            if (sim[0].equals(country))
                return sim;
        throw new IllegalArgumentException("no SIM of " + country + " (vn, kr, us, cn)");
    }

    /** A Vietnamese phone as a new user has it: SIM and network (vn), line number, device ids, permissions. */
    public static void newPhone(String lineNumber) throws Exception {
        newPhone("vn", lineNumber);
    }

    /** A phone with a SIM of that country (SIMS) as a new user has it. */
    public static void newPhone(String country, String lineNumber) throws Exception {
        // A new install: the data classes keep their first Context in statics, so they start over.
        for (Class<?> data : new Class<?>[] {DataCountry.class, DataContact.class, DataRawContact.class, DataGto.class, DataHistory.class}) {
            Field instance = data.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Context app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        String[] sim = sim(country);
        tm.setNetworkCountryIso(sim[0]);
        tm.setSimCountryIso(sim[0]);
        tm.setNetworkOperator(sim[1]);
        tm.setNetworkOperatorName(sim[2]);
        tm.setSimOperatorName(sim[2]);
        tm.setLine1Number(lineNumber);
        tm.setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    /** Registers the phone's contacts (stubs/java/phone) holding these name, mobile number pairs. */
    public static void phoneContacts(String... nameNumber) {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i + 1 < nameNumber.length; i += 2) {
            ContentValues raw = new ContentValues();
            raw.put(ContactsContract.RawContacts.CONTACT_ID, 0);
            long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
            ContentValues name = new ContentValues();
            name.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, nameNumber[i]);
            name.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "");
            resolver.insert(ContactsContract.Data.CONTENT_URI, name);
            ContentValues number = new ContentValues();
            number.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            number.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            number.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            number.put(ContactsContract.CommonDataKinds.Phone.NUMBER, nameNumber[i + 1]);
            resolver.insert(ContactsContract.Data.CONTENT_URI, number);
        }
    }

    /** The phone's store: its billing service answers the store's bind intent (com.android.vending). */
    public static void store(IBinder billing) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(StoreStandIn.BIND).setPackage(StoreStandIn.PACKAGE),
                new ComponentName(StoreStandIn.PACKAGE, "InAppBillingService"), billing);
    }
}
