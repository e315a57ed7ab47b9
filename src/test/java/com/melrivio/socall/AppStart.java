package com.melrivio.socall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start: starts the app as a phone's launcher (or `am start`) would, follows the
 * activities it starts, and saves each screen as target/start/NN-Name.png with its texts printed.
 * -Dactivity=class (default: the manifest's launcher), -Ddata=URI, -Dextras=key=value,key=value;
 * the registration screens are answered with -Dlanguage=enUS and the phone's line number -Dphone
 * (-Danswer=false leaves them unanswered).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        LocalServer.get();
        // The phone's side: a Vietnamese SIM with its line number (-Dphone), a few contacts.
        TestPhone.newPhone(System.getProperty("phone", "0912345678"));
        TestPhone.phoneContacts("Lan", "+84901234567", "Minh", "+84 98 765 4321", "Ji-woo", "+821012345678", "Office", "0283123456");
        TestPhone.store(new com.android.vending.billing.StoreStandIn());
        Robolectric.setupContentProvider(phone.CallLogProvider.class, android.provider.CallLog.AUTHORITY);
        Intent intent;
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }

        ArrayList<Activity> shown = new ArrayList<Activity>();
        run(intent, shown);
        if (shown.get(0) instanceof ActMain) { // -Dtab=N: the user then taps tab N
            ((ActMain) shown.get(0)).changeTab(Integer.getInteger("tab", 0));
            shadowOf(Looper.getMainLooper()).idle();
        }

        File dir = new File("target/start");
        dir.mkdirs();
        for (int i = 0; i < shown.size(); i++) {
            Activity activity = shown.get(i);
            View root = activity.getWindow().getDecorView();
            String file = String.format("%02d-%s.png", i + 1, activity.getClass().getSimpleName());
            save(root, new File(dir, file));
            System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "") + "  -> target/start/" + file);
            printTexts(root, "  ");
        }
        System.out.println("== userPref " + RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0).getAll());
    }

    /**
     * Starts the activity, answers a registration screen as -Dlanguage (koKR, enUS, viVN, zhCN,
     * jaJP) says, then follows the activities it starts (the last started is on top) and hands
     * their results back, as the phone's activity stack would.
     */
    static Activity run(Intent intent, ArrayList<Activity> shown) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shown.add(activity);
        // The number screen is ready once it has the rate table and has filled in the country.
        waitFor(() -> !(activity instanceof ActEtcMyInfoEdit) || activity.getSharedPreferences("userPref", 0).contains("countryIso"));
        answer(activity);
        while (shown.size() < 20) {
            waitFor(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null);
            ArrayList<Intent> started = new ArrayList<Intent>();
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
                started.add(next);
            ArrayList<Intent> forResult = new ArrayList<Intent>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; )
                if (next.requestCode >= 0)
                    forResult.add(next.intent);
            if (started.isEmpty())
                break;
            for (Intent next : started) {
                if (next.getComponent() == null) { // the phone's own screens: the dialler, the share chooser
                    System.out.println("== started " + next.getAction() + " " + next.getDataString());
                    continue;
                }
                Activity child = run(next, shown);
                if (child.isFinishing() && forResult.stream().anyMatch(next::filterEquals))
                    shadowOf(activity).receiveResult(next, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            }
        }
        return activity;
    }

    static void answer(Activity activity) {
        if (!Boolean.parseBoolean(System.getProperty("answer", "true")))
            return;
        int language = "koKR enUS viVN zhCN jaJP".indexOf(System.getProperty("language", "enUS")) / 5;
        if (activity instanceof ActLanguage)
            activity.findViewById(new int[] {R.id.language_btn_korean, R.id.language_btn_english, R.id.language_btn_viet,
                    R.id.language_btn_chinese, R.id.language_btn_japanese}[language]).performClick();
        else if (activity instanceof ActEtcMyInfoEdit)
            activity.findViewById(R.id.myinfo_edit_btn_okay).performClick();
        else if (activity instanceof ActAgreement)
            activity.findViewById(R.id.agreement_btn_agree).performClick();
    }

    /** Runs the main looper (its clock too) while background work finishes, until done or 3 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    static void save(View root, File file) throws Exception {
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
