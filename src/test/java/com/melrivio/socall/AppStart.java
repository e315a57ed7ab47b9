package com.melrivio.socall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start: starts the app as a phone's launcher (or `am start`) would, follows the
 * activities it starts, and saves each screen as target/start/NN-Name.png with its texts printed.
 * -Dactivity=class (default: the manifest's launcher), -Ddata=URI, -Dextras=key=value,key=value;
 * the registration screens are answered with -Dlanguage=enUS and the phone's line number -Dphone
 * (-Danswer=false leaves them unanswered); -Dtab=N then shows tab N, -Dtap=... taps on (see tap()).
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
        for (String tap : System.getProperty("tap", "").split(","))
            if (!tap.isEmpty())
                tap(shown, tap);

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
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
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
        follow(activity, shown);
        return activity;
    }

    /** Runs what the activity started, handing results back, as the phone's activity stack would. */
    static void follow(final Activity activity, ArrayList<Activity> shown) throws Exception {
        while (shown.size() < 30) {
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
    }

    /**
     * -Dtap=a,b,...: what the user then does on the top screen, in turn: `id` taps the view with that
     * id, `id#N` taps row N of a list, `id=text` types into a field, `menu:id` picks a menu item,
     * `dialog:positive` / `dialog:negative` / `dialog:N` answers the dialog on top, `tab:N` picks a tab, `back` is the back key.
     */
    static void tap(ArrayList<Activity> shown, String tap) throws Exception {
        Activity top = shown.get(0);
        for (Activity a : shown)
            if (!a.isFinishing())
                top = a;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String name = tap.replaceAll("^(menu|dialog|tab):|[#=].*$", "");
        if (tap.equals("back"))
            top.onBackPressed();
        else if (tap.startsWith("tab:"))
            ((ActMain) shown.get(0)).changeTab(Integer.parseInt(name));
        else if (tap.startsWith("dialog:") && name.matches("\\d+"))
            dialog.getListView().performItemClick(null, Integer.parseInt(name), 0);
        else if (tap.startsWith("dialog:"))
            dialog.getButton(name.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        else if (tap.startsWith("menu:"))
            shadowOf(top).clickMenuItem(R.id.class.getField(name).getInt(null));
        else {
            View view = top.findViewById(R.id.class.getField(name).getInt(null));
            if (view == null && dialog != null && dialog.isShowing())
                view = dialog.findViewById(R.id.class.getField(name).getInt(null));
            if (view == null)
                throw new IllegalArgumentException("no view " + name + " on " + top.getClass().getName());
            if (tap.contains("#"))
                ((AdapterView<?>) view).performItemClick(null, Integer.parseInt(tap.substring(tap.indexOf('#') + 1)), 0);
            else if (tap.contains("="))
                ((TextView) view).setText(tap.substring(tap.indexOf('=') + 1));
            else
                view.performClick();
        }
        // Let the request it sent come back (no progress dialog left), then follow what it started.
        for (int i = 0; i < 100 && (i < 3 || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        follow(top, shown);
        AlertDialog shownNow = ShadowAlertDialog.getLatestAlertDialog();
        if (shownNow != dialog && shownNow != null && shownNow.isShowing())
            System.out.println("== after " + tap + ", dialog: " + shadowOf(shownNow).getTitle() + " / " + shadowOf(shownNow).getMessage());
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
