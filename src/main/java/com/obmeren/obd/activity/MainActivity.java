/*
 * Runs the main menu of an OBD diagnostic app: a two-column icon grid and a navigation drawer that
 * open the feature screens, plus the connection to the vehicle that most of those screens need. A
 * menu item that needs a connection goes through a connect prompt, which runs ConnectToVehicleTask
 * in the background. That task opens a Bluetooth or Wi-Fi socket, resets the adapter, searches for
 * a protocol, reads the ECU list and builds the Session. Failures are posted as codes to mHandler,
 * which on the main thread shows a retry dialog or opens a setup screen. On success the socket
 * goes to the bound ObdService, which moves to the foreground, and the item clicked before
 * connecting, held in pendingClickViewId, is opened. The free or full state is read from Settings
 * and cached in isFreeApp, so the menu and drawer header are rebuilt only when it changes.
 */
package com.obmeren.obd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.renbetix.dialog.FeedbackWithRatingReceivedListener;
import com.renbetix.dialog.IntentHelper;
import com.renbetix.dialog.RatingReceivedListener;
import com.renbetix.dialog.TwoStageRate;
import com.obmeren.obd.App;
import com.obmeren.obd.R;
import com.obmeren.obd.activity.contract.InterstitialActivityResultHelper;
import com.obmeren.obd.adapter.IconRecyclerViewAdapter;
import com.obmeren.obd.ads.InterstitialAdHelper;
import com.obmeren.obd.billing.BillingManager;
import com.obmeren.obd.bluetooth.ConnectivityManager;
import com.obmeren.obd.bluetooth.ProtocolChooser;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.dialog.AboutAppDialog;
import com.obmeren.obd.dialog.DefaultDialog;
import com.obmeren.obd.dialog.DialogHelper;
import com.obmeren.obd.dialog.UserGuideDialog;
import com.obmeren.obd.exceptions.BluetoothOffException;
import com.obmeren.obd.exceptions.BluetoothPairException;
import com.obmeren.obd.exceptions.CannotConnectToBluetoothDeviceException;
import com.obmeren.obd.exceptions.CannotConnectToWifiDeviceException;
import com.obmeren.obd.exceptions.NoBluetoothDeviceException;
import com.obmeren.obd.model.menu.MainIconList;
import com.obmeren.obd.model.menu.MainIconModel;
import com.obmeren.obd.model.menu.UserGuideMenu;
import com.obmeren.obd.model.profile.AutoProfile;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.protocol.DescribeProtocolNumberCommand;
import com.obmeren.obd.obdcommands.commands.protocol.HeadersOnCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ObdRawCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ObdResetCommand;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;
import com.obmeren.obd.obdcommands.exceptions.BusInitException;
import com.obmeren.obd.obdcommands.exceptions.EmptyResponseException;
import com.obmeren.obd.obdcommands.exceptions.MisunderstoodCommandException;
import com.obmeren.obd.obdcommands.exceptions.NoDataException;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.obdcommands.exceptions.ResponseException;
import com.obmeren.obd.obdcommands.exceptions.StoppedException;
import com.obmeren.obd.obdcommands.exceptions.UnableToConnectException;
import com.obmeren.obd.obdcommands.exceptions.UnknownErrorException;
import com.obmeren.obd.obdcommands.exceptions.UnsupportedCommandException;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.obdcommands.utils.CmdLogger;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.ObdSocket;
import com.obmeren.obd.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Relies on its base screen for isActive, which stops dialogs from opening, and for service and
 * isServiceBound, which give the bound ObdService that owns the vehicle socket.
 */
public class MainActivity extends BaseObdServiceActivity {
    /**
     * Fully qualified names of the feature screens, kept as strings; the launches in this class
     * use class literals instead.
     */
    public static final String ACTIVITY_LIVE_DATA = "com.obmeren.obd.activity.LiveDataActivity";
    private final String ANSWERS_RATE_APP_ON_MARKET_DIALOG = "MANUAL_RATE_APP_ON_MARKET_DIALOG_99";
    private final String ANSWERS_RATE_APP_STAR_DIALOG = "MANUAL_RATE_APP_STARS_DIALOG_99";
    /**
     * Bundle keys written in onSaveInstanceState and read back in checkSavedInstanceState.
     */
    private final String IS_CONNECT_TO_VEHICLE_TASK_IN_PROGRESS_KEY = "IS_CONNECT_TO_VEHICLE_TASK_IN_PROGRESS_KEY";
    private final String PENDING_CLICK_VIEW_ID_KEY = "PENDING_CLICK_VIEW_ID_KEY";
    private final String PROMO_DIALOG_STATUS_KEY = "PROMO_DIALOG_STATUS_KEY";
    public static final String ACTIVITY_DTC = "com.obmeren.obd.activity.DtcActivity";
    public static final String ACTIVITY_PURCHASE = "com.obmeren.obd.activity.PurchaseActivity";
    public static final String ACTIVITY_FREEZE_FRAME = "com.obmeren.obd.activity.FreezeFrameActivity";
    public static final String ACTIVITY_CHARTS = "com.obmeren.obd.activity.ChartsActivity";
    public static final String ACTIVITY_VEHICLE_INFO = "com.obmeren.obd.activity.VehicleInfoActivity";
    public static final String ACTIVITY_MONITOR_TEST = "com.obmeren.obd.activity.MonitorTestsActivity";

    /**
     * Message codes for connection outcomes. ConnectToVehicleTask posts them to mHandler, which
     * maps each to a screen or a retry dialog; this one alone is public.
     */
    public static final int BLUETOOTH_HAS_NO_PAIR = 4;
    private static final String TAG = MainActivity.class.getName();
    private static final int NO_BLUETOOTH_DEVICE_SELECTED = 1;
    private static final int BLUETOOTH_IS_OFF = 2;
    private static final int CANNOT_CONNECT_TO_BT_DEVICE = 3;
    private static final int OBD_COMMAND_FAILURE = 10;
    private static final int OBD_COMMAND_FAILURE_UTC = 12;
    private static final int CANNOT_CONNECT_TO_WIFI_DEVICE = 16;
    private static final int NO_SELECTED_PROFILE = 17;

    private IconRecyclerViewAdapter iconsAdapter;
    private List<MainIconModel> mainIconsList;
    /**
     * Null until the first updateUi call; after that it holds the free flag that the menu and
     * drawer header were last built for.
     */
    private Boolean isFreeApp = null;
    /**
     * Id of the menu item to open once the vehicle is connected, with View.NO_ID meaning none; the
     * connect prompt sets it, initServiceWithSocket uses and resets it, and mHandler clears it on
     * most failures.
     */
    private int pendingClickViewId;
    /**
     * Only saved and restored here; nothing in this class reads it otherwise.
     */
    private boolean isPromoDialogShown;
    private NavigationView navigationView;
    private InterstitialActivityResultHelper interstitialActivityResultHelper;
    /**
     * Launches feature screens through the interstitial contract, so the helper's result callback
     * runs when they return.
     */
    private ActivityResultLauncher<Intent> interstitialActivityResultLauncher;
    private BillingManager billingManager;
    private BillingManager.PurchasesCallBackListener purchasesCallBackListener;
    /**
     * Non-null while a connection attempt runs; onPostExecute and onCancelled set it back to null,
     * which onSaveInstanceState and onDestroy rely on.
     */
    ConnectToVehicleTask connectToVehicleTask;
    private InterstitialAdHelper interstitialAdHelper;

    /**
     * The title follows the current free or full state in Settings, so it changes after an upgrade
     * without a restart.
     */
    @Override
    public String getActivityTitle() {
        return Settings.getInstance(getApplicationContext()).isFree()
                ? getResources().getString(R.string.app_name)
                : getResources().getString(R.string.app_name_pro);
    }

    /**
     * The order matters: mainIconsList must exist before initViews builds the adapter from it, and
     * updateUi needs the adapter and navigation view that initViews creates.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The billing manager is shared app-wide; this screen sets its listener and adds it as a
        // lifecycle observer so it follows this screen's lifecycle.
        billingManager = App.getInstance().getBillingManager();
        purchasesCallBackListener = new BillingManager.PurchasesCallBackListener() {

            @Override
            public void updated(boolean isFree) {
                // The isFree argument is not used; updateUi reads the flag from Settings again and
                // rebuilds the UI only if it differs from the cached one.
                isFreeApp = updateUi();
            }

            @Override
            public void complainMessage(String errorMessage) {
                Log.e(TAG, "**** Diagnostician Error: " + errorMessage);
            }

            @Override
            public void acknowledgedPurchases() {
                alert("Thank you for upgrading to full version!");
            }

        };
        billingManager.setCallBackListener(purchasesCallBackListener);
        getLifecycle().addObserver(billingManager);

        mainIconsList = new MainIconList(this);
        initViews();
        // The first call always rebuilds the menu and header, because isFreeApp is still null
        // here.
        isFreeApp = updateUi();
        // The service is started as well as bound, so it can later be put in the foreground by
        // initServiceWithSocket and be stopped explicitly by safeExit.
        startService(new Intent(this, ObdService.class));
        initTwoStage();

        interstitialAdHelper = new InterstitialAdHelper(this);
        interstitialAdHelper.loadAdInterstitialBanner();


        // Shown only on the first launch; the flag is set as soon as the guide opens.
        showUserGuideIntro();
        // Runs after the views exist because it may show the connect prompt again.
        checkSavedInstanceState(savedInstanceState);

        interstitialActivityResultHelper = new InterstitialActivityResultHelper(interstitialAdHelper);
        // The Activity Result API requires registering before the activity is started, so this
        // stays in onCreate and not in a click handler.
        interstitialActivityResultLauncher = registerForActivityResult(
                interstitialActivityResultHelper.getContract(),
                interstitialActivityResultHelper.getResultCallback(MainActivity.this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached again each time the screen returns, so billing updates reach
        // this activity after it comes back to the front.
        billingManager.setCallBackListener(purchasesCallBackListener);
        isFreeApp = updateUi();
        // Removes any exit dialog fragment left open, so the user does not return to a pending
        // exit question.
        hideExitAppDialog();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a flag is saved, not the task; after recreation checkSavedInstanceState shows the
        // connect prompt again instead of resuming the attempt.
        outState.putBoolean(IS_CONNECT_TO_VEHICLE_TASK_IN_PROGRESS_KEY, connectToVehicleTask != null && !connectToVehicleTask.isCancelled());
        outState.putInt(PENDING_CLICK_VIEW_ID_KEY, pendingClickViewId);
        outState.putBoolean(PROMO_DIALOG_STATUS_KEY, isPromoDialogShown);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TwoStageRate.release();
        // cancel(true) interrupts the background thread, so a Thread.sleep in doInBackground
        // throws InterruptedException and the task ends quietly.
        if(connectToVehicleTask != null && !connectToVehicleTask.isCancelled()) {
            connectToVehicleTask.cancel(true);
            // onCancelled runs only after this screen is gone, so the task's dialog is closed here.
            connectToVehicleTask.progressDialog.dismiss();
        }
    }

    /**
     * Restores the pending item and promo flag; with no saved state, as on a fresh start, the
     * defaults from field initialisation stay.
     */
    private void checkSavedInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState == null)
            return;

        pendingClickViewId = savedInstanceState.getInt(PENDING_CLICK_VIEW_ID_KEY, View.NO_ID);
        isPromoDialogShown = savedInstanceState.getBoolean(PROMO_DIALOG_STATUS_KEY, false);
        // Asks again for the pending item, so if the user agrees it opens once the new connection
        // succeeds.
        if(savedInstanceState.getBoolean(IS_CONNECT_TO_VEHICLE_TASK_IN_PROGRESS_KEY, false))
            showConnectToCarDialog(pendingClickViewId);
    }

    private void showUserGuideIntro(){
        if(!Settings.getInstance(getApplicationContext()).isIntroShowed()){
            new UserGuideDialog(this, new UserGuideMenu(this), 0).show();
            Settings.getInstance(getApplicationContext()).setIntroShowed(true);
        }

    }

    /**
     * Returns the free flag that the UI now shows. For example, if isFreeApp is true and Settings
     * still says free, it returns true and rebuilds nothing; after a purchase Settings says not
     * free, so the menu and header are rebuilt and false is returned for the caller to cache.
     */
    private boolean updateUi() {
        if(isFreeApp != null && isFreeApp == Settings.getInstance(getApplicationContext()).isFree())
            return isFreeApp;

        final boolean isFreeFlag = Settings.getInstance(getApplicationContext()).isFree();
        updateMainMenu();
        updateDrawerHeader();
        return isFreeFlag;
    }

    /**
     * Skipped when isActive is false, so no dialog is opened on a screen that is closing or in the
     * background.
     */
    private void showRetryDialog(String errorMessage) {
        if(!isActive)
            return;

        new AlertDialog.Builder(this)
                .setTitle(R.string.retry_dialog_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.retry_dialog_retry_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry starts a new attempt only if no socket is connected yet.
                        if (isConnected())
                            return;
                        connectToVehicle();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNeutralButton(R.string.promo_dialog_rate_app_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the rating prompt directly, as the drawer's rate item does.
                TwoStageRate.with(MainActivity.this, 4)
                            .showRatePromptDialog(true);
            }
        }).create().show();
    }

    /**
     * Removes the purchase icon once the app is full; in the free state the list is left as it is.
     */
    private void updateMainMenu() {
        final boolean isFree = Settings.getInstance(getApplicationContext()).isFree();

        if (!isFree) {
            // Only the first icon is checked for the purchase button
            Iterator<MainIconModel> iterator = mainIconsList.iterator();
            if (iterator.hasNext()) {
                MainIconModel iconModel = iterator.next();
                if (iconModel.getId() == R.id.btn_menu_buy_app) {
                    // Removing while iterating is allowed here because the iterator is not used
                    // again afterwards.
                    mainIconsList.remove(iconModel);
                }
                // Passed to the adapter even when nothing was removed.
                iconsAdapter.setMainIconsList(mainIconsList);
            }
        }
    }

    /**
     * Sets the drawer header's app name from the free or full state, plus a fixed version label.
     */
    private void updateDrawerHeader(){
        String title = Settings.getInstance(getApplicationContext()).isFree()
                ? getResources().getString(R.string.app_name)
                : getResources().getString(R.string.app_name_pro);

        // The drawer has a single header view, at index 0.
        View headerView = navigationView.getHeaderView(0);
        TextView textViewAppName = headerView.findViewById(R.id.app_name);
        TextView textViewAppVersion = headerView.findViewById(R.id.app_version);
        textViewAppName.setText(title);

        textViewAppVersion.setText(getString(R.string.about_app_dialog_version) + " 0.99");
    }

    /**
     * Logs the message and shows it in an OK dialog with an "Error: " prefix.
     */
    void complain(String message) {
        Log.e(TAG, "**** Diagnostician Error: " + message);
        alert("Error: " + message);
    }

    /**
     * A plain dialog with one OK button that just closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Sets up the rating prompt that showRetryDialog and the drawer later open with the same
     * second argument, 4.
     */
    private void initTwoStage(){
        TwoStageRate twoStageRate = TwoStageRate.with(this, 4);
        twoStageRate.setEventsTimes(2);
        twoStageRate.resetOnDismiss(true);
        twoStageRate.setRatingReceivedListener(new RatingReceivedListener() {
            @Override
            public void onRatingReceived(float rating) {
                // The float rating is stored truncated; a rating of 3.5 is saved as 3.
                Settings.getInstance(MainActivity.this).setInternalAppRating((int) rating);
            }
        });

        twoStageRate.setFeedbackWithRatingReceivedListener(new FeedbackWithRatingReceivedListener() {
            @Override
            public void onFeedbackReceived(float rating, String message) {
                Log.e(TAG, "Feedback: " + message + " " + rating);
                // Sends a RuntimeException whose message is only the rating to the crash reporter;
                // the feedback text goes to the local log only.
                Log.logCrashlyticsException(new RuntimeException("" + rating));
                Toast.makeText(MainActivity.this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
            }
        });
        // Both confirm listeners do nothing, so those buttons add no behaviour of their own.
        twoStageRate.setConfirmRateListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Builds the icon grid, the toolbar with its drawer toggle, and the drawer menu listener.
     */
    private void initViews() {
        //main menu
        RecyclerView recyclerView = findViewById(R.id.rev_icons);
        // Two columns, so icons fill the grid in pairs left to right.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        iconsAdapter = new IconRecyclerViewAdapter(mainIconsList, new IconRecyclerViewAdapter.CallBackListener() {
            @Override
            public void itemClickListener(int position, boolean mustBeConnected) {
                boolean canOpen;
                // An item that needs no connection opens without a check. One that needs it opens
                // only when connected; otherwise the connect prompt is shown and the click is kept
                // as pending.
                canOpen = !mustBeConnected;
                    // Maps the grid position to the menu item id that performObdMenuBtnClick and
                    // the connect prompt use.
                    int viewId = iconsAdapter.getItemResId(position);
                    if (mustBeConnected && !isConnected()) {
                        showConnectToCarDialog(viewId);
                        canOpen = false;
                    } else if(mustBeConnected && isConnected()){
                        canOpen = true;
                    }

                    if (canOpen) {
                        // Any exception while opening an item is logged and swallowed, so a failed
                        // launch leaves the user on the menu.
                        try {
                            performObdMenuBtnClick(viewId);
                        } catch (Exception e) {
                            Log.e(TAG, "#itemClickListener by icon -> position " + position + "\nException: " + e.getMessage());
                            e.printStackTrace();
                        }
                }
            }
        });

        recyclerView.setAdapter(iconsAdapter);

        final Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        //Navigation drawer
        final DrawerLayout drawerLayout = findViewById(R.id.main_drawerLayout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);


        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Syncs the toggle icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        navigationView = findViewById(R.id.main_navigation_view);
        // Drawer items are handed to MenuNavigationListener, which forwards the exit item to
        // mainMenuListener.
        navigationView.setNavigationItemSelectedListener(new MenuNavigationListener(this, drawerLayout, mainMenuListener));
    }

    /**
     * Acts on a drawer item only after the drawer has finished closing: the selection is stored,
     * and the close callback acts on it.
     */
    private class MenuNavigationListener implements NavigationView.OnNavigationItemSelectedListener {
        private final Context context;
        private final Activity activity;
        private final DrawerLayout drawerLayout;
        private final DialogHelper.MenuClickListener listener;
        private MenuItem pendingMenuItem;

        public MenuNavigationListener(Activity context, DrawerLayout drawerLayout,  DialogHelper.MenuClickListener listener) {
            this.context = context;
            this.activity = context;
            this.drawerLayout = drawerLayout;
            this.listener = listener;
            // drawerListener is a field initialiser, which runs before the constructor body, so it
            // is already set when it is registered here.
            this.drawerLayout.addDrawerListener(drawerListener);
            pendingMenuItem = null;
        }

        /**
         * Returning true marks the item as selected; nothing runs until onDrawerClosed.
         */
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            drawerLayout.closeDrawers();
            pendingMenuItem = menuItem;
            return true;
        }

        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            // A close with no stored item, such as a swipe closing the drawer, does nothing. Ids
            // not listed in the switch are ignored.
            @Override
            public void onDrawerClosed(View drawerView) {
                if (pendingMenuItem == null) {
                    return;
                }

                switch (pendingMenuItem.getItemId()) {
                    case R.id.main_menu_our_apps:
                        // Opens the store page for the given package id through the helper.
                        Intent intentOurApps = IntentHelper.createIntentForGooglePlay(context, "com.elm.elm327.obd2.eobd.obd.car.scanner.diagnostics.tool.dashboard.doctor.check.engine.torque.speed.trouble.codes.mary");
                        context.startActivity(intentOurApps);
                        break;
                    case R.id.main_menu_app_settings:
                        // Settings opens through the interstitial launcher, so the helper's result
                        // callback runs when it returns.
                        interstitialActivityResultLauncher.launch(new Intent(context, SettingsActivity.class));
                        break;
                    case R.id.main_menu_rate_app:
                        TwoStageRate.with(context, 4)
                                .showRatePromptDialog(true);
                        break;
                    case R.id.main_menu_about_app:
                        new AboutAppDialog(context).show();
                        break;
                    case R.id.main_menu_user_guide:
                        DialogHelper.showUserGuideMenu(context);
                        break;
                    case R.id.main_menu_write_to_developer:
                        DialogHelper.showCauseContactToDeveloperDialog(getSupportFragmentManager());
                        break;
                    // Exit goes through the listener, which shows the same exit dialog as the back
                    // button.
                    case R.id.main_menu_exit:
                        listener.onClick(pendingMenuItem.getItemId());
                        break;
                }
                // Cleared so a later close without a new selection does not repeat the action.
                pendingMenuItem = null;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };
    }

    /**
     * Back always asks before leaving, and safeExit then also stops the service.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Initialised when the activity is constructed, before onCreate, so it is already non-null
     * when initViews passes it to the drawer listener.
     */
    private DialogHelper.MenuClickListener mainMenuListener = new DialogHelper.MenuClickListener() {
        @Override
        public void onClick(int itemId) {
            switch (itemId) {
                // The full report needs a connection; without one, its id becomes the pending item
                // behind the connect prompt.
                case R.id.main_menu_full_report:
                    if (!isConnected()) {
                        showConnectToCarDialog(itemId);
                        break;
                    }
                    performObdMenuBtnClick(itemId);
                    break;

                case R.id.main_menu_exit:
                    showExitDialog();
                    break;
            }
        }
    };

    /**
     * Opens the screen for a menu item id. Ids with no case leave the intent null, so showActivity
     * only sets the result callback and launches nothing.
     */
    private void performObdMenuBtnClick(int clickedViewId) {
        Intent intent = null;

        if (clickedViewId == R.id.main_menu_full_report) {
            // The full report is started directly with startActivity, not through the interstitial
            // launcher.
            Intent openIntent = new Intent(this, FullDiagnosticActivity.class);
            startActivity(openIntent);
            return;
        }

        switch (clickedViewId) {
            case R.id.btn_menu_buy_app:
                intent = new Intent(this, PurchaseActivity.class);
                break;

            case R.id.btn_menu_charts:
                intent = new Intent(this, ChartsActivity.class);
                break;

            case R.id.btn_menu_dtc:
                intent = new Intent(this, DtcActivity.class);
                break;

            case R.id.btn_menu_dynamic_data:
                intent = new Intent(this, LiveDataActivity.class);
                break;

            case R.id.btn_menu_freeze_frame:
                intent = new Intent(this, FreezeFrameActivity.class);
                break;

            case R.id.btn_menu_vehicle_info:
                intent = new Intent(this, VehicleInfoActivity.class);
                break;

            case R.id.btn_menu_monitor_tests:
                intent = new Intent(this, MonitorTestsActivity.class);
                break;
            // The ECU item opens a choice dialog in place instead of a screen.
            case R.id.btn_main_menu_ecu:
                showChooseEcuDialog();
                return;
        }

        // Passed with the id so showActivity can choose the result callback.
        showActivity(clickedViewId, intent);
    }

    /**
     * In emulator mode this is true on every call, and each call also replaces the Session with a
     * fresh one holding a single ECU "10" on a KWP protocol. Otherwise it is true only when the
     * service is bound and its socket reports connected.
     */
    public boolean isConnected() {
        if (SettingsActivity.isEmulatorModeEnabled(this.getApplicationContext())) {
            Session.clean();

            Ecu[] ecus = new Ecu[1];
            ecus[0] = new Ecu("10", "ECU-10");
            Session.init(this.getApplicationContext(), "session_emulator_id", ObdProtocol.ISO_14230_4_KWP, ecus, false);

            return true;
        }

        // Before the service is bound there is no socket to check, so the answer is false.
        if (!isServiceBound) {
            return false;
        }

        ObdSocket socket = service.getSocket();
        if (socket == null || !socket.isConnected()) {
            return false;
        }
        return true;
    }


    /**
     * Built during construction on the main thread, so it uses the main looper; messages posted
     * from doInBackground are handled on the UI thread, where dialogs and startActivity can run.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String message;

            Log.d(TAG, "Message received on handler: " + msg.what);

            switch (msg.what) {
                case NO_BLUETOOTH_DEVICE_SELECTED:
                // A missing or unpaired device opens the Bluetooth setup screen and returns before
                // the pending item is cleared.
                case BLUETOOTH_HAS_NO_PAIR:
                    Intent serverIntent = new Intent(getApplicationContext(), BluetoothConnectionActivity.class);
                    startActivity(serverIntent);
                    return false;

                case BLUETOOTH_IS_OFF:
                    message = getString(R.string.text_bluetooth_is_off);
                    break;

                case CANNOT_CONNECT_TO_BT_DEVICE:
                    message = getString(R.string.text_bluetooth_error_connecting_list);
                    break;

                case OBD_COMMAND_FAILURE:
                    message = getString(R.string.text_obd_connection_error) + "\n" + getString(R.string.text_obd_command_failure_utc_description);
                    break;

                case OBD_COMMAND_FAILURE_UTC:
                    // msg.obj carries the short code set by the task, such as "IOE" or "NDE",
                    // placed after the connection error text.
                    message = getString(R.string.text_obd_connection_error) + " " + msg.obj.toString() + "\n" + getString(R.string.text_obd_command_failure_utc_description);
                    break;

                case CANNOT_CONNECT_TO_WIFI_DEVICE:
                    message = getString(R.string.text_wifi_error_connecting);
                    break;

                // The message stays empty because this code opens the profile screen below instead
                // of a retry dialog.
                case NO_SELECTED_PROFILE:
                    message = "";
                    break;

                default:
                    message = "";
                    break;
            }


            // After a failure the item chosen before connecting is dropped, so a later successful
            // retry does not open it.
            MainActivity.this.pendingClickViewId = View.NO_ID;

            if(msg.what == NO_SELECTED_PROFILE) {
                Intent intent = new Intent(MainActivity.this, AutoProfileActivity.class);
                startActivity(intent);
                return false;
            }

            // Returning false only lets the Handler's own handleMessage run too, and that method
            // does nothing by default here.
            showRetryDialog(message);
            return false;
        }

        private void showOkDialog(String title, String message) {
            if(!isActive)
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();

            alert.show();
        }
    });

    /**
     * Asks whether to connect. On Yes, with no connection yet, it starts the task and records the
     * item to open after it succeeds.
     */
    public void showConnectToCarDialog(final int pendingViewId) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(R.string.connect_to_car_dialog_message)
                .setPositiveButton(R.string.txt_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        if (isConnected())
                            return;

                        connectToVehicle();
                        // Setting the id after execute() still comes before onPostExecute reads
                        // it, because that callback is posted to this main thread and cannot run
                        // until this click handler returns.
                        MainActivity.this.pendingClickViewId = pendingViewId;
                    }
                })
                .setNegativeButton(R.string.txt_btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Sets the interstitial helper's result callback for this launch, then launches the intent if
     * there is one.
     */
    private void showActivity(int viewId, Intent intent) {

        if (viewId == R.id.btn_menu_buy_app) {
            // After returning from the purchase screen, the action bar title is refreshed, since a
            // purchase changes it from the free to the full app name.
            interstitialActivityResultHelper.setCallBackListener(new InterstitialActivityResultHelper.OnInterstitialActivityResultCallBackListener() {
                @Override
                public void onCallBack() {
                    Log.logMarina("Activity #PurchaseActivityResultHelper TITLE ", "onCallBack - " + getActivityTitle(),1);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(getActivityTitle());
                    }
                }
            });
        } else {
            // Cleared for other screens so a callback left from an earlier purchase launch does
            // not fire.
            interstitialActivityResultHelper.setCallBackListener(null);
        }
        if (intent != null) {
            interstitialActivityResultLauncher.launch(intent);
        }
    }

    /**
     * A fresh task each time, because an AsyncTask instance can run only once.
     */
    private void connectToVehicle() {
        connectToVehicleTask = new ConnectToVehicleTask(this);
        connectToVehicleTask.execute();
    }

    /**
     * With a null socket nothing happens. Otherwise the service takes the socket and moves to the
     * foreground with a notification, and the pending menu item, if any, opens once and is reset.
     */
    private void initServiceWithSocket(ObdSocket socket) {
        if (socket != null) {
            service.setSocket(socket);
            service.startForeground(
                    ObdService.NOTIFICATION_ID,
                    service.getNotification(
                            getString(R.string.notification_title),
                            getString(R.string.notification_message),
                            R.mipmap.ic_launcher,
                            true,
                            true
                    )
            );
            if (this.pendingClickViewId != View.NO_ID) {
                MainActivity.this.performObdMenuBtnClick(pendingClickViewId);
                this.pendingClickViewId = View.NO_ID;
            }
        }
    }

    /**
     * Lists the Session's ECU names with the active one checked; picking one makes it active at
     * once, and the dialog stays open because choice items do not dismiss it.
     */
    public void showChooseEcuDialog() {
        if (Session.getInstance() == null) {
            Log.e(TAG, "#showChooseEcuDialog -> Session is null");
            return;
        }
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.choose_ecu_dialog_title)
                .setSingleChoiceItems(
                        Session.getInstance().getEcuNames(),
                        Session.getInstance().getActiveEcuPosition(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Checked again because the Session may have been cleaned between
                                // showing the list and the click.
                                if (Session.getInstance() == null) {
                                    Log.e(TAG, "#showChooseEcuDialog.OnClickListener -> Session is null");
                                    return;
                                }
                                Session.getInstance().setActiveEcuPosition(which);
                            }
                        }
                ).create().show();
    }

    /**
     * Does nothing when the service is not bound yet.
     */
    private void closeBluetoothConnection() {
        if (service != null) {
            service.closeBluetoothConnection();
        }
    }

    /**
     * Closes the vehicle connection, removes the foreground notification, stops the service and
     * then finishes the screen.
     */
    private void safeExit() {
        closeBluetoothConnection();
        if (service != null) {
            service.stopForeground(true);
            service.stopSelf();
        }
        finish();
    }

    private void showExitDialog() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before exiting, so retry and other dialogs guarded by isActive do not
                // open while the screen closes.
                MainActivity.this.isActive = false;
                safeExit();
            }
        };
        DialogHelper.showDefaultDialog("", getResources().getString(R.string.dialog_message_exit_app), getSupportFragmentManager(), onClickListener, null);
    }

    /**
     * commitAllowingStateLoss lets the removal run even after state has been saved, instead of
     * throwing.
     */
    private void hideExitAppDialog() {
        Fragment oldFrag = getSupportFragmentManager().findFragmentByTag(DefaultDialog.TAG);
        if (oldFrag != null) {
            getSupportFragmentManager().
                    beginTransaction().
                    remove(oldFrag).
                    commitAllowingStateLoss();
        }
    }

    /**
     * Runs the connection in the background and returns NO_ERRORS or INIT_ERROR. Each failure is
     * posted to mHandler before returning, and the result decides in onPostExecute whether the
     * socket is kept or closed.
     */
    protected class ConnectToVehicleTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog progressDialog;
        private ObdSocket socket;
        private Context context;

        private final String TRY_CONNECT_TO_ECU_EVENT = "TRY_CONNECT_TO_ECU_99";
        private final int NO_ERRORS = 0;
        private final int INIT_ERROR = 1;

        /**
         * Whole seconds since the epoch when the task object is created; 12,345,678 ms gives
         * "12345". It becomes the Session id.
         */
        String sessionId = Long.toString(System.currentTimeMillis() / 1000L);
        /**
         * Set in doInBackground from the adapter's reply, and read by calculateEcuArray to choose
         * the parse rules.
         */
        ObdProtocol protocol;

        public ConnectToVehicleTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.progress_dialog_connection_message));
            // Not cancellable and starting at 0 of 100; the bar advances through onProgressUpdate
            // as steps finish.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Builds a log header, checks the profile, opens the socket, then configures the
            // adapter step by step with progress 40, 45, the protocol search, 85, 90, 95 and 100.
            // Every failure path posts a code and returns INIT_ERROR.
            synchronized (this) {
                Log.d(TAG, "Starting service..");
                DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                String logMessage = "Android version: " + Build.VERSION.SDK_INT;
                logMessage += "\nApplication version: " + 99 + (Settings.getInstance(context).isFree() ? "" : "_full");
                AutoProfile autoProfile = new AutoProfile(Settings.getInstance(context).getBrand(), Settings.getInstance(context).getProfile());
                logMessage += "\nConnection profile: " + autoProfile.getBrand() + ": " + autoProfile.getEnhancedProfile().getName();
                logMessage += SettingsActivity.getConnectionType(getApplicationContext()).equals("wifi")
                        ? "\nConnection type: WI-FI\nip: " + SettingsActivity.getWifiIp(getApplicationContext()) + "\nport: " + SettingsActivity.getWifiPort(getApplicationContext())
                        : "\nConnection type: BLUETOOTH\nBT device name: " + SettingsActivity.getBluetoothDeviceName(context);
                // An empty brand or an empty profile name stops the attempt before any connection,
                // and the handler opens the profile screen.
                if(autoProfile.getBrand().isEmpty() || autoProfile.getEnhancedProfile().getName().isEmpty()){
                    Log.e(TAG, "No selected profile.");
                    CmdLogger.log(context, "No selected profile.");
                    mHandler.obtainMessage(NO_SELECTED_PROFILE).sendToTarget();
                    return INIT_ERROR;
                }
                CmdLogger.log(context, "***************\nStarting connection...\n" + sdf.format(new Date()) + "\n" + logMessage);
                try {
                    ConnectivityManager.ConnectionListener connectionListener = new ConnectivityManager.ConnectionListener() {
                        @Override
                        public void publishProgress(int value) throws InterruptedException {
                            // Throwing here on cancellation ends the connect call; the
                            // InterruptedException catch below turns it into INIT_ERROR.
                            checkIsTaskCanceled();
                            CmdLogger.log(context, value + "%");
                            ConnectToVehicleTask.this.publishProgress(value);
                        }
                    };
                    // Opens a Bluetooth or Wi-Fi socket depending on settings; each failure type
                    // below maps to its own handler code.
                    socket = ConnectivityManager.connect(context, connectionListener);
                } catch (BluetoothPairException e) {
                    Log.d(TAG, e.getMessage());
                    CmdLogger.log(context, e.getMessage());
                    mHandler.obtainMessage(BLUETOOTH_HAS_NO_PAIR).sendToTarget();
                    return INIT_ERROR;
                } catch (BluetoothOffException e) {
                    Log.d(TAG, "Bluetooth is off");
                    CmdLogger.log(context, "Bluetooth is off");
                    mHandler.obtainMessage(BLUETOOTH_IS_OFF).sendToTarget();
                    return INIT_ERROR;
                } catch (NoBluetoothDeviceException e) {
                    Log.e(TAG, "No Bluetooth device has been selected.");
                    CmdLogger.log(context, "No Bluetooth device has been selected.");
                    mHandler.obtainMessage(NO_BLUETOOTH_DEVICE_SELECTED).sendToTarget();
                    return INIT_ERROR;

                } catch (CannotConnectToBluetoothDeviceException e) {
                    Log.e(TAG, "There was an error while establishing Bluetooth connection. -> " + e.getMessage());
                    CmdLogger.log(context, "There was an error while establishing Bluetooth connection.");
                    mHandler.obtainMessage(CANNOT_CONNECT_TO_BT_DEVICE).sendToTarget();
                    return INIT_ERROR;

                } catch (CannotConnectToWifiDeviceException e) {
                    Log.e(TAG, "There was an error while establishing Wi-Fi connection. -> " + e.getMessage());
                    CmdLogger.log(context, "There was an error while establishing Wi-Fi connection.");
                    mHandler.obtainMessage(CANNOT_CONNECT_TO_WIFI_DEVICE).sendToTarget();
                    return INIT_ERROR;
                } catch (InterruptedException e) {
                    Log.e(TAG, "Seems that connection task is canceled " + e.getMessage());
                    CmdLogger.log(context, "Seems that connection task is canceled");
                    return INIT_ERROR;
                }

                try {
                    Log.d(TAG, "Queueing jobs for connection configuration..");
                    CmdLogger.log(context, "ELM is configured, start connection to ECU");

                    String testPidResponse = "";

                    // Cancellation is checked between steps, so a cancelled task stops at the next
                    // step through the InterruptedException catch.
                    checkIsTaskCanceled();
                    publishProgress(40);


                    // Each Thread.sleep also reacts to cancel(true): the interrupt throws
                    // InterruptedException, and the catch returns INIT_ERROR without a dialog when
                    // the task is cancelled.
                    Thread.sleep(400);

                    //Reset adapter, retrying while it answers empty or misunderstood
                    boolean isReseted = false;
                    int resetAttempts = 0;
                    // An empty or misunderstood reply is retried up to 5 times, the last one is
                    // reported as a ResponseException. Any other exception ends the task with
                    // OBD_COMMAND_FAILURE.
                    while (!isReseted) {
                        try {
                            new ObdResetCommand().run(socket.getInputStream(), socket.getOutputStream());
                            isReseted = true;
                        } catch (MisunderstoodCommandException | EmptyResponseException ex) {
                            Log.w(TAG, "connecting_to_ecu", ex);
                            if (++resetAttempts == 5) {
                                throw ex;
                            }
                            checkIsTaskCanceled();
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                            CmdLogger.log(context, "Exception: " + e.getMessage());
                            mHandler.obtainMessage(OBD_COMMAND_FAILURE).sendToTarget();
                            return INIT_ERROR;
                        }
                    }
                    Log.d(TAG, "connecting_to_ecu: adapter is reset");

                    checkIsTaskCanceled();
                    publishProgress(45);

                    ProtocolChooser.ProgressListener progressListener = new ProtocolChooser.ProgressListener() {
                        @Override
                        public void onProgress(int value) throws InterruptedException {
                            checkIsTaskCanceled();
                            // Offsets the search's reported value by 51 on the bar; a reported 10
                            // shows as 61.
                            ConnectToVehicleTask.this.publishProgress(value + 51);
                        }
                    };

                    // The first search runs with a 50 ms response delay. If it fails, a second
                    // search runs with 500 ms, and 100 ms is kept for the commands after it.
                    ObdCommand.setResponseTimeDelay(50L);
                    boolean found = ProtocolChooser.find(socket.getInputStream(), socket.getOutputStream(), progressListener, "connected_protocol_1");
                    ObdCommand.setResponseTimeDelay(50L);
                    if (!found) {

                        final ProtocolChooser.ProgressListener secondSearchProgressListener = new ProtocolChooser.ProgressListener() {
                            @Override
                            public void onProgress(int value) throws InterruptedException {
                                checkIsTaskCanceled();
                                // The second search is offset by 65, so a reported 10 shows as 75.
                                ConnectToVehicleTask.this.publishProgress(value + 65);
                            }
                        };
                        ObdCommand.setResponseTimeDelay(500L);
                        // The result of this second search is not checked; the steps below run
                        // either way.
                        ProtocolChooser.find(socket.getInputStream(), socket.getOutputStream(), secondSearchProgressListener, "connected_protocol_2");
                        ObdCommand.setResponseTimeDelay(100L);

                    }

                    Log.d(TAG, "connecting_to_ecu: protocol chooser is passed");


                       Thread.sleep(400);

                    HeadersOnCommand headersOnCommand = new HeadersOnCommand();
                    // Turns headers on so the replies to the next command carry the sender id that
                    // the ECU parsing reads.
                    headersOnCommand.run(socket.getInputStream(), socket.getOutputStream());

                    checkIsTaskCanceled();
                    publishProgress(85);

                    Log.d(TAG, "connecting_to_ecu: ELM is configured");

                    Thread.sleep(400);
                    ObdCommand command = new ObdRawCommand("0100");
                    // A raw 0100 request; its multi-line reply is kept as text and later parsed
                    // into ECU ids, one per answering line.
                    command.run(socket.getInputStream(), socket.getOutputStream());
                    testPidResponse = command.getResult();

                    checkIsTaskCanceled();
                    publishProgress(90);

                    Log.d(TAG, "connecting_to_ecu: Test command is gotten");

                    Thread.sleep(400);
                    DescribeProtocolNumberCommand describeProtocolNumberCommand = new DescribeProtocolNumberCommand();
                    describeProtocolNumberCommand.run(socket.getInputStream(), socket.getOutputStream());
                    // The protocol reported here decides whether CAN or non-CAN parsing is used.
                    protocol = describeProtocolNumberCommand.getObdProtocol();

                    checkIsTaskCanceled();
                    publishProgress(95);

                    Log.d(TAG, "connecting_to_ecu: DPN is gotten");


                    Ecu[] ecuArray = calculateEcuArray(testPidResponse);
                    // Any old Session is cleaned before a new one is built with the found protocol
                    // and ECUs, with the first ECU active.
                    Session.clean();
                    Session session = Session.init(getApplicationContext(), sessionId, protocol, ecuArray, false);
                    Session.getInstance().setActiveEcuPosition(0);

                    Log.d(TAG, "connecting_to_ecu: DPN is gotten");

                    for(Ecu ecu : ecuArray){
                        CmdLogger.log(context, "ECU: " + ecu.getId());
                    }
                    CmdLogger.log(context, "Session initialized: "  + session.toString());

                    checkIsTaskCanceled();
                    publishProgress(100);
                } catch (IOException e) {
                    Log.logCrashlyticsException(e);
                    e.printStackTrace();
                    Log.e("DTCERR", e.getMessage());
                    CmdLogger.log(context, "IOException");
                    // The short codes in msg.obj are appended to the connection error text in the
                    // retry dialog.
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_UTC, "IOE").sendToTarget();
                    return INIT_ERROR;
                } catch (InterruptedException e) {
                    // A cancelled task returns quietly; only an interruption without cancellation
                    // is reported with the "IE" code.
                    if (isCancelled()) {
                        return INIT_ERROR;
                    }
                    Log.logCrashlyticsException(e);
                    e.printStackTrace();
                    Log.e("DTCERR", e.getMessage());
                    CmdLogger.log(context, "InterruptedException");
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_UTC, "IE").sendToTarget();
                    return INIT_ERROR;
                } catch (ResponseException e) {
                    Log.logCrashlyticsException(e);
                    Log.e("DTC_ERR", e.getMessage());
                    // Maps the response exception to a short code shown in the retry dialog; a
                    // subtype not listed keeps "N/A".
                    String message = "N/A";
                    if (e instanceof NoDataException) {
                        message = "NDE";
                    } else if (e instanceof BusInitException) {
                        message = "BIE";
                    } else if (e instanceof EmptyResponseException) {
                        message = "ERE";
                    } else if (e instanceof MisunderstoodCommandException) {
                        message = "MCE";
                    } else if (e instanceof ReadProtocolException) {
                        message = "RPE";
                    } else if (e instanceof StoppedException) {
                        message = "SE";
                    } else if (e instanceof UnableToConnectException) {
                        message = "UTCE";
                    } else if (e instanceof UnknownErrorException) {
                        message = "UEE";
                    } else if (e instanceof UnsupportedCommandException) {
                        message = "UCE";
                    }
                    CmdLogger.log(context, "ResponseException: " + message);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_UTC, message).sendToTarget();
                    return INIT_ERROR;
                } catch (Exception e) {
                    Log.logCrashlyticsException(e);
                    Log.e("DTCERR", e.getMessage());
                    CmdLogger.log(context, "Exception: " + e.getMessage());
                    mHandler.obtainMessage(MainActivity.OBD_COMMAND_FAILURE).sendToTarget();
                    return INIT_ERROR;
                }
                return NO_ERRORS;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first value is used; the dialog's range is 0 to 100.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared first, so a state save after this point reports no attempt in progress.
            connectToVehicleTask = null;
            try {
                // dismiss throws IllegalArgumentException when the dialog's window is no longer
                // attached; it is logged instead of crashing.
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                Log.logCrashlyticsException(ex);
            }
            // The socket goes to the service only on success without cancellation; on any other
            // result the connection is closed.
            if (result == NO_ERRORS && !isCancelled()) {
                initServiceWithSocket(socket);
                Settings.getInstance(context).setCarWasConnected(true);
                // Records that a car was connected and counts the successful connections.
                Settings.getInstance(context).incrementAppConnectedCount();

            } else {
                closeBluetoothConnection();
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel, so the field is cleared and
         * the connection closed here as well.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "#onCancelled() is called");
            connectToVehicleTask = null;
            closeBluetoothConnection();
        }

        /**
         * Turns cancellation into an InterruptedException, so every step can stop through one
         * catch path.
         */
        private void checkIsTaskCanceled() throws InterruptedException {
            if (isCancelled()) {
                CmdLogger.log(context, "Task was canceled");
                throw new InterruptedException();
            }
        }

        /**
         * Chooses CAN or non-CAN parsing from the protocol read earlier; protocol must be set
         * before this call.
         */
        Ecu[] calculateEcuArray(String testCommandResponse) {
            if (protocol.isCanProtocol()) {
                return calculateCanEcuArray(testCommandResponse);
            }
            return calculateNonCanEcuArray(testCommandResponse);
        }

        /**
         * Takes one ECU id from the start of each reply line longer than the id. Lines keep their
         * order and duplicates are kept, and an empty reply gives an empty array.
         */
        private Ecu[] calculateCanEcuArray(String testCommandResponse) {
            Log.d(TAG, "#calculateCanEcuArray: testCommandResponse = " + testCommandResponse);
            String[] lines = testCommandResponse.split("\r\n|\r|\n");
            // The four listed protocols use 3-character ids, all other CAN protocols 8. A line
            // "7E8 06 41 00" gives "7E8" and an Ecu named "ECU-7E8".
            int id_length = (protocol == ObdProtocol.ISO_15765_4_CAN || protocol == ObdProtocol.ISO_15765_4_CAN_C || protocol == ObdProtocol.USER1_CAN || protocol == ObdProtocol.USER2_CAN) ? 3 : 8;
            List<String> ecuIds = new ArrayList<>(lines.length);
            for (String line : lines) {
                // A line exactly as long as the id has no data after it and is skipped.
                if (!line.isEmpty() && line.length() > id_length) {
                    ecuIds.add(line.substring(0, id_length));
                }
            }
            Ecu[] ecuArray = new Ecu[ecuIds.size()];
            for (int i = 0; i < ecuIds.size(); i++) {
                ecuArray[i] = new Ecu(ecuIds.get(i), "ECU-" + ecuIds.get(i));
            }
            return ecuArray;
        }

        /**
         * Takes characters 4 and 5 of each line longer than 6 as the id; for a line "486B104100"
         * the id is "10" and the name "ECU-10". Shorter lines are skipped.
         */
        private Ecu[] calculateNonCanEcuArray(String testCommandResponse) {
            Log.d(TAG, "#calculateNonCanEcuArray: testCommandResponse = " + testCommandResponse);
            String[] lines = testCommandResponse.split("\r\n|\r|\n");
            List<String> ecuIds = new ArrayList<>(lines.length);
            for (String line : lines) {
                if (!line.isEmpty() && line.length() > 6) {
                    String ecuId = line.substring(4, 6);
                    ecuIds.add(ecuId);
                }
            }
            Ecu[] ecuArray = new Ecu[ecuIds.size()];
            for (int i = 0; i < ecuIds.size(); i++) {
                ecuArray[i] = new Ecu(ecuIds.get(i), "ECU-" + ecuIds.get(i));
            }
            return ecuArray;
        }

    }

}
