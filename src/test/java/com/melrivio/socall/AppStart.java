package com.melrivio.socall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: starts the app as a phone's launcher (or `am start`) would, follows the
 * activities it starts, and saves each screen as target/start/NN-Name.png with its texts printed.
 * -Dactivity=class (default: the manifest's launcher; the registration is walked first), -Ddata=URI,
 * -Dextras=key=value,key=value; the registration screens are answered with -Dlanguage=enUS and the
 * phone's line number -Dphone (-Danswer=false leaves them unanswered); -Dsim=vn|kr|us|cn is the
 * phone's SIM and network, -Dnetwork=off takes its data connection away after the registration,
 * -DappType=200 is the brand of the build; -Dtab=N then shows tab N, -Dtap=... taps on (see tap()).
 * The phone plays its side of each call (see call()) and prints what it shows or sends beside the
 * screens: toasts, shared texts, SMS, the pages that WebViews load.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.PhoneSms.class)
public class AppStart {
    static final HashMap<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** The screens started for a result that haven't handed it back yet: the screen and its request. */
    static final HashMap<Activity, Activity> parents = new HashMap<>();
    static final HashMap<Activity, Intent> requests = new HashMap<>();
    static int toasts, callbacks;

    @Test
    public void start() throws Exception {
        LocalServer.get();
        // The phone's side: a SIM of -Dsim with its line number (-Dphone), a few contacts.
        String sim = System.getProperty("sim", "vn");
        TestPhone.newPhone(sim, System.getProperty("phone", TestPhone.sim(sim)[3]));
        TestPhone.phoneContacts("Lan", "+84901234567", "Minh", "+84 98 765 4321", "Ji-woo", "+821012345678", "Office", "0283123456");
        TestPhone.store(new com.android.vending.billing.StoreStandIn());
        Robolectric.setupContentProvider(phone.CallLogProvider.class, android.provider.CallLog.AUTHORITY);
        File dir = new File("target/start");
        for (File old : dir.exists() ? dir.listFiles() : new File[0])
            old.delete();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        front(launch.getComponent());
        Intent intent = launch;
        String name = System.getProperty("activity", "");
        if (!name.isEmpty()) {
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
        if (intent != launch) // a phone where the app was set up: the registration first
            run(launch, shown);
        ActMain.appType = Integer.getInteger("appType", 200); // another brand's build: its screens (this flavor has its main screen only)
        run(intent, shown);
        if ("off".equals(System.getProperty("network"))) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
                shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
            System.out.println("== phone: then no data connection (Wi-Fi and mobile off)");
        }
        if (shown.get(0) instanceof ActMain) { // -Dtab=N: the user then taps tab N
            ((ActMain) shown.get(0)).changeTab(Integer.getInteger("tab", 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String tap : System.getProperty("tap", "").split(","))
            if (!tap.isEmpty())
                tap(shown, tap);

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
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        final Activity activity = controller.get();
        controllers.put(activity, controller);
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
                    Intent shared = Intent.ACTION_CHOOSER.equals(next.getAction()) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                    if (shared != null && shared.hasExtra(Intent.EXTRA_TEXT))
                        System.out.println("== shared (" + shared.getType() + "): " + shared.getStringExtra(Intent.EXTRA_TEXT));
                    if (Intent.ACTION_CALL.equals(next.getAction()))
                        call(next.getData().getSchemeSpecificPart().replace("/", ""), false, shown);
                    continue;
                }
                for (Activity below : shown) // a screen started with NO_HISTORY is gone once another comes over it
                    if ((below.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0)
                        below.finish();
                Activity child = run(next, shown);
                if (forResult.stream().anyMatch(next::filterEquals)) {
                    parents.put(child, activity);
                    requests.put(child, next);
                }
                handBack();
            }
        }
        if (toasts < ShadowToast.shownToastCount())
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }

    /**
     * Each screen that was started for a result and has closed hands it to the screen that started it;
     * then each closed screen is destroyed.
     */
    static void handBack() {
        for (Activity child : new ArrayList<Activity>(requests.keySet()))
            if (child.isFinishing())
                shadowOf(parents.remove(child)).receiveResult(requests.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        for (Activity closed : new ArrayList<Activity>(controllers.keySet()))
            if (closed.isFinishing())
                controllers.remove(closed).pause().stop().destroy();
    }

    /**
     * The phone's side of a call: the dial (NEW_OUTGOING_CALL) or the server's call ringing in
     * (RINGING with the calling number), the phone's in-call screen in front with the app's top
     * screen paused, OFFHOOK, the call ending (IDLE), then the app's screen back in front. The app's
     * screens that come up on the way are followed.
     */
    static void call(String number, boolean ringing, ArrayList<Activity> shown) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity top = top(shown);
        if (ringing) {
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        } else {
            System.out.println("== phone: NEW_OUTGOING_CALL " + number);
            app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number)
                    .setPackage(app.getPackageName()), null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        front(new ComponentName("com.android.dialer", "com.android.incallui.InCallActivity"));
        controllers.get(top).pause();
        System.out.println("== phone: in-call screen in front, " + top.getClass().getSimpleName() + " paused");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        follow(top, shown);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        front(top.getComponentName());
        follow(top, shown);
        controllers.get(top).resume();
        System.out.println("== phone: call ended, " + top.getClass().getSimpleName() + " resumed");
    }

    static void phoneState(String state, String number) {
        System.out.println("== phone: PHONE_STATE " + state + (number == null ? "" : " " + number));
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen in front of the phone, as ActivityManager's running tasks tell it. */
    static void front(ComponentName component) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The server calls back each callback that it took: its call rings in with the number called. */
    static void ringBack(ArrayList<Activity> shown) throws Exception {
        String me = RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0).getString("phoneNumber", "");
        List<JSONObject> calls = LocalServer.get().account(me).calls;
        while (callbacks < calls.size()) {
            JSONObject call = calls.get(callbacks++);
            if (call.getString("type").equals("callback")) {
                System.out.println("== server: calls back " + me + ", shown as " + call.getString("to"));
                call(call.getString("to"), true, shown);
            }
        }
    }

    static Activity top(ArrayList<Activity> shown) {
        Activity top = shown.get(0);
        for (Activity a : shown)
            if (!a.isFinishing())
                top = a;
        return top;
    }

    /**
     * -Dtap=a,b,...: what the user then does on the top screen, in turn: `id` taps the view with that
     * id, `id#N` taps row N of a list, `id=text` types into a field, `menu:id` picks a menu item,
     * `dialog:positive` / `dialog:negative` / `dialog:N` answers the dialog on top, `tab:N` picks a tab, `back` is the back key.
     * A view that isn't shown or isn't enabled refuses the tap.
     */
    static void tap(ArrayList<Activity> shown, String tap) throws Exception {
        Activity top = top(shown);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String name = tap.replaceAll("^(menu|dialog|tab):|[#=].*$", "");
        ActMain main = (ActMain) shown.get(0);
        for (Activity a : shown)
            if (a instanceof ActMain && !a.isFinishing())
                main = (ActMain) a;
        if (tap.equals("back"))
            top.onBackPressed();
        else if (tap.startsWith("tab:"))
            main.changeTab(Integer.parseInt(name));
        else if (tap.startsWith("dialog:") && name.matches("\\d+"))
            dialog.getListView().performItemClick(null, Integer.parseInt(name), 0);
        else if (tap.startsWith("dialog:")) {
            View button = dialog.getButton(name.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            if (refused(tap, button))
                return;
            button.performClick();
        }
        else if (tap.startsWith("menu:"))
            shadowOf(top).clickMenuItem(R.id.class.getField(name).getInt(null));
        else {
            View view = top.findViewById(R.id.class.getField(name).getInt(null));
            if (view == null && dialog != null && dialog.isShowing())
                view = dialog.findViewById(R.id.class.getField(name).getInt(null));
            if (view == null)
                throw new IllegalArgumentException("no view " + name + " on " + top.getClass().getName());
            if (refused(tap, view))
                return;
            if (tap.contains("#"))
                ((AdapterView<?>) view).performItemClick(null, Integer.parseInt(tap.substring(tap.indexOf('#') + 1)), 0);
            else if (tap.contains("="))
                ((TextView) view).setText(tap.substring(tap.indexOf('=') + 1));
            else
                view.performClick();
        }
        // Let the request it sent come back (no progress dialog left), a closed screen hand back its
        // result, then follow what it started.
        for (int i = 0; i < 100 && (i < 3 || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && FragCall.mReceiveDialog == null); i++) {
            handBack();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        AlertDialog shownNow = ShadowAlertDialog.getLatestAlertDialog();
        if (shownNow != dialog && shownNow != null && shownNow.isShowing())
            System.out.println("== after " + tap + ", dialog: " + shadowOf(shownNow).getTitle() + " / " + shadowOf(shownNow).getMessage());
        follow(top, shown);
        ringBack(shown);
    }
    /** A view that the user can't reach (not shown, not enabled) refuses the tap. */
    static boolean refused(String tap, View view) {
        if (view.isShown() && view.isEnabled())
            return false;
        System.out.println("== refused " + tap + ": " + (view.isShown() ? "not enabled" : "not shown"));
        return true;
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
        if (view instanceof WebView) {
            System.out.println(indent + "[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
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

    /** The phone's SMS: each text sent is printed. */
    @Implements(SmsManager.class)
    public static class PhoneSms extends ShadowSmsManager {
        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, PendingIntent sent, PendingIntent delivered) {
            System.out.println("== SMS to " + to + ": " + text);
            super.sendTextMessage(to, center, text, sent, delivered);
        }
    }
}
