/*
 * Exercises paths that start from the main screen built by AppHost.mainScreen: drawer items,
 * rating, interstitial ads, the questionnaire banner, the notification rationale and demo mode.
 * Robolectric draws no frames here, so drawer slides are finished by advancing the main looper and
 * calling computeScroll. Delayed work such as banners is reached by idling the looper for a set
 * number of seconds. Started activities are taken one at a time from the application's shadow
 * through next(). One test sets the "ump.geography" system property to EEA, and tearDown clears it
 * after every test.
 */
package com.obmeren.obd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RatingBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.obmeren.obd.AppHost;
import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.ui.dialog.AboutAppDialog;
import com.obmeren.obd.ui.dialog.QuestionnaireRateAppDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Jobs 3, 17, 19, 20 and 22 from the main screen: demo mode, interstitials, drawer, banners, notification rationale. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @After
    public void tearDown() {
        System.clearProperty("ump.geography");
    }

    @Test
    public void drawerItemsOpenTheirDialogsAndPages() {
        MainActivity main = AppHost.mainScreen(true);
        // The user guide must open an AlertDialog whose list has at least one entry.
        drawer(main, R.id.main_menu_user_guide);
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() > 0);

        drawer(main, R.id.main_menu_rate_app);
        RatingBar stars = ShadowDialog.getLatestDialog().findViewById(R.id.rb_two_stage_rate);
        // The listener is called directly with 5 stars and fromUser true, then the dialog is
        // confirmed. A 5-star rating must open this package's store page and save 5 as the
        // internal rating.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The store intent is posted rather than started at once, so the looper is run before
        // reading it.
        assertTrue(next().getData().toString().endsWith("details?id=" + app.getPackageName()));
        assertEquals(5, Settings.getInstance(app).getInternalAppRating());

        drawer(main, R.id.main_menu_our_apps);
        assertTrue(next().getData().toString().contains("details?id="));
        drawer(main, R.id.main_menu_rus_bepaid_oferta);
        Intent offer = next();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertTrue(offer.getData().toString().contains("oferta"));

        drawer(main, R.id.main_menu_about_app);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutAppDialog);
        drawer(main, R.id.main_menu_write_to_developer);
        assertEquals(ContactDeveloperActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void interstitialFollowsAReturnAndAboutOffersPrivacyOptionsInTheEea() throws Exception {
        System.setProperty("ump.geography", "EEA");
        MainActivity main = AppHost.mainScreen(true);
        // An interstitial must already be loaded once the main screen is up.
        assertNotNull(loadedAd(main));
        drawer(main, R.id.main_menu_write_to_developer);
        // Returning from the contact screen, even with RESULT_CANCELED, must show the loaded ad,
        // which leaves the reflected field null.
        shadowOf(main).receiveResult(next(), Activity.RESULT_CANCELED, null);
        assertNull(loadedAd(main)); // the ad loaded in onResume was shown

        drawer(main, R.id.main_menu_about_app);
        Dialog about = ShadowDialog.getLatestDialog();
        View consent = about.findViewById(R.id.tv_advertisement_consent);
        // With the geography set to EEA, the about dialog shows the consent link, and clicking it
        // must close the dialog.
        assertEquals(View.VISIBLE, consent.getVisibility());
        consent.performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void questionnaireBannerAppearsOnTheThirdScreenAndGrantsItsUnlock() {
        // The OBD service is registered and demo mode is on, so VehicleInfoActivity opens without
        // a real adapter. One connection is counted before any screen opens.
        AppHost.registerObdService();
        demoMode();
        Settings.getInstance(app).incrementAppConnectedCount();
        // The first two vehicle info screens show an empty banner container and the third shows
        // the banner, so the count must persist across separate activities.
        for (int i = 0; i < 2; i++) {
            assertEquals(0, banner(Robolectric.buildActivity(VehicleInfoActivity.class).setup().get()).getChildCount());
        }
        ViewGroup banner = banner(Robolectric.buildActivity(VehicleInfoActivity.class).setup().get());
        banner.findViewById(R.id.tvSubmit).performClick();

        Dialog questions = ShadowDialog.getLatestDialog();
        // Four answers and a 5-star internal rating are set before submitting. Submitting must
        // unlock live data and then show QuestionnaireRateAppDialog.
        for (int id : new int[]{R.id.rbtn_q1_yes, R.id.rbtn_q2_yes, R.id.rbtn_q3_no, R.id.rbtn_q4_a1}) {
            ((RadioButton) questions.findViewById(id)).setChecked(true);
        }
        ((RatingBar) questions.findViewById(R.id.rb_rate_app_internal)).setRating(5);
        questions.findViewById(R.id.tv_submit).performClick();
        assertTrue(Settings.getInstance(app).isLiveDataUnlocked());
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuestionnaireRateAppDialog);
        // Once live data is unlocked, a further screen shows no banner.
        assertEquals(0, banner(Robolectric.buildActivity(VehicleInfoActivity.class).setup().get()).getChildCount());
    }

    @Test
    public void notificationRationaleComesBeforeThePermissionRequest() {
        // Because the rationale flag is true for POST_NOTIFICATIONS, the app must show its own
        // rationale sheet before it asks for the permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        MainActivity main = AppHost.mainScreen(false);
        AppHost.tap(main, R.string.txt_btn_main_menu_vehicle_information);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        DialogFragment rationale = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("NotificationsPermissionRationaleDialogFragment");
        // No permission is requested until tv_next on the sheet is pressed.
        assertNull(shadowOf(main).getLastRequestedPermission());
        rationale.getView().findViewById(R.id.tv_next).performClick();
        idle(0);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        AppHost.tap(main, R.string.txt_btn_main_menu_vehicle_information);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.recreate(); // turning the device while the sheet shows makes it anew
        // This step has no assertion, so it passes as long as idling after the recreate throws
        // nothing.
        idle(0);
    }

    @Test
    public void demoModeOpensVehicleInfoWithoutAnAdapter() {
        // Demo mode is written to the default shared preferences before the main screen is built,
        // so the tap opens vehicle info without an adapter.
        demoMode();
        MainActivity main = AppHost.mainScreen(true);
        AppHost.tap(main, R.string.txt_btn_main_menu_vehicle_information);
        Intent next = next();
        assertEquals(VehicleInfoActivity.class.getName(), next.getComponent().getClassName());

        VehicleInfoActivity info = Robolectric.buildActivity(VehicleInfoActivity.class, next).setup().get();
        // The demo warning must open with its title, and checking its box must turn off future
        // warnings in Settings.
        assertEquals(info.getString(R.string.demo_mode_warning_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chb).performClick(); // do not show again
        assertFalse(Settings.getInstance(app).isShowDemoModeWarning());
        // Waits until the demo data's vehicle number and protocol name both appear anywhere in the
        // window's text.
        AppHost.idleUntil(() -> AppHost.texts(info.getWindow().getDecorView()).contains("2T1BR32E55C123456")
                && AppHost.texts(info.getWindow().getDecorView()).contains("ISO14230-4(KWPFAST)"), 20000);
    }

    private void demoMode() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SettingsActivity.ENABLE_EMULATOR_MODE_KEY, true).commit();
    }

    /** Opens the drawer, picks the item and lets the drawer close, which runs the item's action. */
    private static void drawer(MainActivity main, int item) {
        DrawerLayout layout = main.findViewById(R.id.main_drawerLayout);
        layout.openDrawer(GravityCompat.START);
        settle(layout);
        ((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(item, 0);
        settle(layout);
    }

    /** Robolectric draws no frames: runs the frame that ends the drawer's slide once its time is up. */
    private static void settle(DrawerLayout layout) {
        // Idling for one second lets the slide's duration pass, computeScroll then ends the slide,
        // and idle(0) runs the callbacks that posts.
        idle(1);
        layout.computeScroll();
        idle(0);
    }

    private static ViewGroup banner(Activity screen) {
        // Three seconds of looper time let the banner's delayed work either fill the container or
        // leave it empty.
        idle(3);
        return screen.findViewById(R.id.ad_container);
    }

    private static Object loadedAd(MainActivity main) throws Exception {
        // Reflection reads MainActivity's private interstitialAds and then that object's
        // interstitialAd field; null means no ad is held. Renaming either field breaks this
        // helper.
        Field helper = MainActivity.class.getDeclaredField("interstitialAds");
        helper.setAccessible(true);
        Object ads = helper.get(main);
        Field ad = ads.getClass().getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return ad.get(ads);
    }

    private Intent next() {
        // Each call removes one started intent from the shadow, so calls must follow the order in
        // which activities were started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(int seconds) {
        // idleFor advances the main looper's clock by the given seconds and runs every task that
        // is due, so idle(0) runs only tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

}
