/*
 * Drives the app through launch, the only test, with the private helpers doing the rest. launch
 * writes the system-property settings, registers ObdService, then passes each started activity to
 * open, and afterwards can tap a tile and then a button on the screen it opens. open builds an
 * activity, waits through idle, and hands its decor view, plus any newly shown dialog, to save.
 * save renders a PNG and prints the visible texts. The fields shot and shown are shared by every
 * save and open call in the run.
 */
package com.obmeren.obd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.core.app.ApplicationProvider;

import com.obmeren.obd.data.Settings;
import com.obmeren.obd.ui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app from the manifest's launcher under Robolectric, the host here, as a person would:
 * runs the looper, follows each activity it starts, saves a PNG of each screen and dialog under
 * target/screens/ and prints the texts on it. Run by name: mvn -q test -Dtest=LaunchApp, with the
 * settings a user makes first as system properties: -Dobd.wifi=127.0.0.1:35000 (the stand-in
 * adapter) or -Dobd.demo=true, -Dobd.profile="Audi:Generic OBD-II" (vehicle brand and profile),
 * -Dobd.privacy=decline, -Dobd.tap="Vehicle info" to tap a tile and -Dobd.button=Buy to tap a button
 * on the screen that the tile opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * A path relative to the working directory; launch creates it before the first save.
     */
    private final File screens = new File("target/screens");
    /**
     * Raised before each file name is built, so captures sort in the order they were taken: the
     * first is 01-…, the second 02-….
     */
    private int shot;
    /**
     * The last dialog open has saved, so a dialog that is still the latest after the next activity
     * starts is not saved twice.
     */
    private Dialog shown;

    @Test
    public void launch() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        String wifi = System.getProperty("obd.wifi");
        if (wifi != null) {
            AppHost.useWifiAdapter(Integer.parseInt(wifi.substring(wifi.indexOf(':') + 1)));
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(SettingsActivity.PREF_WIFI_IP_KEY, wifi.substring(0, wifi.indexOf(':'))).commit();
        }
        // Boolean.getBoolean is true only when obd.demo is "true" in any case, so without the
        // property demo mode is written as off, not left as before.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SettingsActivity.ENABLE_EMULATOR_MODE_KEY, Boolean.getBoolean("obd.demo")).commit();
        String profile = System.getProperty("obd.profile");
        // Split at the first colon: "Audi:Generic OBD-II" gives brand Audi and profile Generic
        // OBD-II.
        if (profile != null) {
            Settings.getInstance(app).setBrand(profile.substring(0, profile.indexOf(':')));
            Settings.getInstance(app).setProfile(profile.substring(profile.indexOf(':') + 1));
        }
        // Done before any activity is built, so a screen that binds ObdService during setup finds
        // it registered.
        AppHost.registerObdService();
        screens.mkdirs();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Each opened activity may start another, e.g. a start screen handing over to the main
        // one; the loop ends when nothing more was started.
        while (intent != null) {
            activity = open(intent);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The privacy dialog is recognised by its checkbox R.id.chb; any other dialog is left
            // alone here.
            CheckBox agree = dialog == null ? null : dialog.findViewById(R.id.chb);
            if (agree != null && dialog.isShowing()) {
                agree.setChecked(true);
                dialog.findViewById("decline".equals(System.getProperty("obd.privacy"))
                        ? R.id.btn_decline : R.id.btn_accept).performClick();
                idle();
                System.out.println("privacy policy " + System.getProperty("obd.privacy", "accept") + "ed, finishing: "
                        + activity.isFinishing());
            }
            // getNextStartedActivity takes the intent off Robolectric's queue, so each started
            // activity is opened once.
            intent = shadowOf(app).getNextStartedActivity();
        }
        String tap = System.getProperty("obd.tap");
        // Nothing more to do when no tile was asked for or the last screen is closing, as after
        // declining the privacy policy.
        if (tap == null || activity == null || activity.isFinishing()) {
            return;
        }
        View tile = find(activity.getWindow().getDecorView(), tap);
        if (tile == null) {
            System.out.println("no tile or menu item " + tap);
            return;
        }
        // The matched view is the text itself; its click handler may sit on a container, so the
        // loop climbs to the nearest ancestor with a listener.
        while (!tile.hasOnClickListeners() && tile.getParent() instanceof View) {
            tile = (View) tile.getParent();
        }
        System.out.println("tap " + tap);
        DrawerLayout drawer = activity.findViewById(R.id.main_drawerLayout);
        // Only texts inside the navigation view count as drawer items; everything else is tapped
        // directly.
        boolean inDrawer = find(activity.findViewById(R.id.main_navigation_view), tap) != null;
        if (inDrawer) {
            // A drawer item: the person opens the drawer first; it closes again on the tap.
            drawer.openDrawer(GravityCompat.START);
            settle(drawer);
        }
        // Kept so a dialog the tap opens can be told from one shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        tile.performClick();
        if (inDrawer) {
            settle(drawer);
        }
        idle();
        Dialog ask = ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
        if (ask != null && ask.isShowing()) {
            save(ask.getWindow().getDecorView(), "dialog");
            TextView message = ask.findViewById(android.R.id.message);
            // Only the AlertDialog whose message is the connect-to-car text gets its positive
            // button pressed; any other new dialog ends the run after its capture.
            if (!(ask instanceof AlertDialog) || message == null
                    || !getString(R.string.connect_to_car_dialog_message).contentEquals(message.getText())) {
                return;
            }
            ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Waits up to 30 s for a started activity with a component. A started intent without one
        // is handled as the permission prompt; the loop keeps going after granting.
        long end = System.currentTimeMillis() + 30000;
        while (((intent = shadowOf(app).getNextStartedActivity()) == null || intent.getComponent() == null)
                && System.currentTimeMillis() < end) {
            if (intent != null) {
                // The system's permission prompt: the person grants what the app asks for.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                System.out.println("grant " + String.join(", ", request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so
                // every requested permission is reported as granted.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Real time passes so background threads can post their results to the main looper.
            Thread.sleep(50);
        }
        // Nothing was started in time: the run ends with a capture of the latest dialog.
        if (intent == null) {
            save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog");
            return;
        }
        Activity screen = open(intent);
        String button = System.getProperty("obd.button");
        // Searched by exact text on the screen just opened; with no obd.button or no match, the
        // run stops here.
        View found = button == null ? null : find(screen.getWindow().getDecorView(), button);
        if (found != null) {
            // A button of the opened screen: the person taps it and sees what it opens.
            System.out.println("tap " + button);
            found.performClick();
            idle();
            if ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                open(intent);
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component name; setup drives the activity through
        // create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saved only when it is showing and differs from the one recorded last.
        if (dialog != null && dialog.isShowing() && dialog != shown) {
            save(dialog.getWindow().getDecorView(), "dialog");
            shown = dialog;
        }
        return activity;
    }

    /** Robolectric draws no frames: ends the drawer's slide once its time is up. */
    private static void settle(DrawerLayout drawer) {
        // Advancing the looper clock by a second puts the drawer's slide past its end time;
        // computeScroll then applies the final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String getString(int id) {
        return ApplicationProvider.getApplicationContext().getString(id);
    }

    /** Lets the screen's timers and background work run for a few seconds, as a person waits. */
    private void idle() throws InterruptedException {
        // 30 steps of 100 ms give 3 s of looper time, and the 50 ms sleeps about 1.5 s of real
        // time for background threads.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void save(View root, String name) throws Exception {
        // A dialog's window may never have been laid out; it gets the screen's size here, 720 px
        // wide exactly and up to 1280 px tall (360×640 dp at xhdpi).
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // createBitmap rejects a width or height of zero, hence at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Transparent parts of the window come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // E.g. the third capture of MainActivity is saved as 03-MainActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + file + "\n" + texts);
    }

    /**
     * Depth first; an invisible or gone view hides its whole subtree, and empty texts are skipped.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth first in child order, returning the first TextView whose text equals the given one
     * exactly, case included; null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
