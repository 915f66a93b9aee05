/*
 * Runs the trouble code, freeze frame and full report screens against an Elm327StandIn that
 * AppHost.connectService starts from a car description. That description is written to a fresh
 * temporary file before each test. Each test begins in the paid edition, and after it the adapter
 * is closed and Session is cleaned. The screens fill from background work, so tests poll with
 * AppHost.idleUntil, waiting up to 20000 ms for child counts or for progressDialog to become null.
 * Helpers then find ECU sections and clickable rows by their visible text.
 */
package com.obmeren.obd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.obmeren.obd.AppHost;
import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.elm327.Elm327StandIn;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.ui.dialog.BuyAppDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 6, 7 and 11: trouble codes, freeze frame and the full report, on the stand-in adapter. */
@RunWith(RobolectricTestRunner.class)
public class DtcScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();
    private Elm327StandIn adapter;

    @Before
    public void connect() throws Exception {
        File state = tmp.newFile("car.txt");
        // These lines give the car state the adapter answers from: a protocol, ECUs 7E8 and 7E9,
        // supported PIDs, stored and pending codes for each ECU, a freeze frame code and mode 02
        // values. The codes listed here are the ones the assertions expect under each ECU.
        Files.write(state.toPath(), Arrays.asList("protocol 6", "ecu 7E8 uds", "pid 7E8 01 00 07 E5 00", "stored 7E8 P0133 P0171",
                "pending 7E8 P0420", "freeze 7E8 P0133", "mode02 7E8 05 7B", "mode02 7E8 0C 0F A0",
                "ecu 7E9", "stored 7E9 P0500", "pending 7E9 P0300"));
        // The two Ecu objects carry the names ECU-7E8 and ECU-7E9, which the screen uses as
        // section titles.
        adapter = AppHost.connectService(state, new Ecu("7E8", "ECU-7E8"), new Ecu("7E9", "ECU-7E9"));
        // Tests start in the paid edition; the free-edition test switches this before reading
        // codes.
        Settings.getInstance(app).setIsAppFree(false);
    }

    @After
    public void close() throws Exception {
        adapter.close();
        // The session is cleaned after the adapter closes, so the next test's connectService does
        // not reuse it.
        Session.clean();
    }

    @Test
    public void codesOfEachEcuShowUnderItWithDescriptionsAndSearchTheWeb() {
        DtcActivity activity = readCodes();

        // Stored and pending codes both appear under their own ECU. For 7E8 that means P0133 and
        // P0171 stored and P0420 pending, each followed by its description on the next line, while
        // 7E9's P0500 must be absent.
        String engine = section(activity, "ECU-7E8");
        assertTrue(engine, engine.contains("P0133\nO2 sensor circuit slow response (bank 1 sensor 1)")
                && engine.contains("P0171\nSystem too lean (bank 1)")
                && engine.contains("P0420\nCatalyst system efficiency below threshold (bank 1)") && !engine.contains("P0500"));
        String gearbox = section(activity, "ECU-7E9");
        assertTrue(gearbox, gearbox.contains("P0500\nVehicle speed sensor malfunction")
                && gearbox.contains("P0300\nRandom/multiple cylinder misfire detected") && !gearbox.contains("P0133"));

        // Registering a ResolveInfo for ACTION_WEB_SEARCH gives the package manager a handler, so
        // clicking a row can start a search activity.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_WEB_SEARCH), browser);
        // The row text is the code, two spaces, then the ECU in brackets. The query sent to the
        // search is built from the code followed by one space.
        row(activity, "P0133  [ECU 7E8]").performClick();
        assertEquals(app.getString(R.string.dtc_search_code, "P0133 "),
                shadowOf(app).getNextStartedActivity().getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void clearingEmptiesTheListReadAgain() {
        DtcActivity activity = readCodes();
        shadowOf(activity).clickMenuItem(R.id.ac_bar_menu_clear_dtc);
        // Confirming the dialog clears the codes and reads them again. The work is done once
        // progressDialog is null again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> activity.progressDialog == null, 20000);

        assertEquals(app.getString(R.string.dtc_clear_done), ShadowToast.getTextOfLatestToast());
        String all = AppHost.texts(activity.findViewById(R.id.ll_dtc));
        // No text containing "P0" may remain, and the no-trouble-codes message must be shown
        // instead.
        assertFalse(all, all.contains("P0"));
        assertTrue(all, all.contains(app.getString(R.string.no_trouble_codes_result)));
    }

    @Test
    public void freeEditionLocksCodesBehindTheBuyDialog() {
        Settings.getInstance(app).setIsAppFree(true);
        DtcActivity activity = readCodes();

        // In the free edition the codes appear masked as "P0**". Clicking one adds BuyAppDialog as
        // a fragment once the main looper has run.
        row(activity, "P0**").performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(BuyAppDialog.TAG));
        assertTrue(AppHost.texts(activity.findViewById(R.id.ll_dtc)).contains(app.getString(R.string.dtc_available_in_full_version)));
    }

    @Test
    public void freezeFrameShowsTheCodeThatFrozeItAndItsValues() {
        FreezeFrameActivity activity = Robolectric.buildActivity(FreezeFrameActivity.class).setup().get();
        LinearLayout values = activity.findViewById(R.id.ll_freeze_values);
        // The freeze frame is complete when exactly 16 value rows exist for this car state.
        AppHost.idleUntil(() -> values.getChildCount() == 16, 20000);

        String code = AppHost.texts(activity.findViewById(R.id.ll_freeze_dtc));
        assertTrue(code, code.contains("P0133\nO2 sensor circuit slow response (bank 1 sensor 1)"));
        String frame = AppHost.texts(values);
        assertTrue(frame, frame.contains("83.0") && frame.contains("1000"));
    }

    @Test
    public void fullReportShowsCodesMonitorTestsAndProtocol() {
        FullDiagnosticActivity activity = Robolectric.buildActivity(FullDiagnosticActivity.class).setup().get();
        LinearLayout other = activity.findViewById(R.id.ll_other_info);
        // The report is taken as done when ll_other_info holds three children, one of which shows
        // the protocol name.
        AppHost.idleUntil(() -> other.getChildCount() == 3, 20000);

        String dtc = AppHost.texts(activity.findViewById(R.id.ll_dtc));
        assertTrue(dtc, dtc.contains("P0171\nSystem too lean (bank 1)") && dtc.contains("P0420"));
        assertTrue(((ViewGroup) activity.findViewById(R.id.ll_monitor_tests)).getChildCount() > 1);
        assertTrue(AppHost.texts(other), AppHost.texts(other).contains("ISO15765-4(CAN11/500)"));
    }

    private DtcActivity readCodes() {
        DtcActivity activity = Robolectric.buildActivity(DtcActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.ll_dtc);
        // Both conditions are needed because rows can appear before the progress dialog goes away.
        AppHost.idleUntil(() -> list.getChildCount() > 0 && activity.progressDialog == null, 20000);
        return activity;
    }

    /**
     * Sections are matched on the exact text of tv_title, and the texts under ll_section are
     * returned. If nothing matches, the test fails with all of the list's text in the message.
     */
    private static String section(DtcActivity activity, String title) {
        ViewGroup list = activity.findViewById(R.id.ll_dtc);
        for (int i = 0; i < list.getChildCount(); i++) {
            View section = list.getChildAt(i);
            if (title.equals(((TextView) section.findViewById(R.id.tv_title)).getText().toString())) {
                return AppHost.texts(section.findViewById(R.id.ll_section));
            }
        }
        throw new AssertionError("no section " + title + " in " + AppHost.texts(list));
    }

    /** The clickable row around the text. */
    private static View row(DtcActivity activity, String text) {
        View view = find(activity.findViewById(R.id.ll_dtc), text);
        // Climbs from the matching TextView to the first ancestor that has a click listener. This
        // assumes such an ancestor exists; the code makes no check.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Searches depth first for a TextView whose whole text equals the given text, and returns null
     * if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
