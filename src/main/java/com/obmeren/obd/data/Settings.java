/*
 * Stores flags, counters and strings under fixed keys in the private SharedPreferences file
 * obd_settings, through one lazily created instance. Every setter writes through putBoolean,
 * putInt or putString, which commit with apply, and every getter supplies its own default for a
 * key that was never written. The defaults matter: both edition flags start true, so the app
 * counts as free until one is set false. The demo-mode warning also starts on, while every other
 * boolean getter defaults to false.
 */
package com.obmeren.obd.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own stored state (edition, profile, ads, rating, command lists), kept in one
 * SharedPreferences file apart from the preference screen's defaults.
 */
public class Settings {

    /**
     * Every key below lives in this one file; changing the name would orphan all values already
     * stored.
     */
    private static final String PREFS_NAME = "obd_settings";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_IS_APP_FREE = "is_app_free";
    private static final String KEY_IS_RUS_APP_FREE = "is_rus_app_free";
    private static final String KEY_RUS_PURCHASES_EMAIL = "rus_purchases_email";
    private static final String KEY_YANDEX_ADS = "yandex_ads";
    private static final String KEY_ADS_REMOVED = "ads_removed";
    private static final String KEY_INTRO_SHOWED = "intro_showed";
    private static final String KEY_INTERNAL_APP_RATING = "internal_app_rating";
    private static final String KEY_APP_CONNECTED_COUNT = "app_connected_count";
    private static final String KEY_STEP_WHEN_APP_RATED_INTERNALLY = "step_when_app_rated_internally";
    private static final String KEY_QUESTION_BANNER_NEGATIVE = "question_banner_negative_btn_clicked_count";
    private static final String KEY_RATE_APP_BANNER_NEGATIVE = "rate_app_banner_negative_btn_clicked_count";
    private static final String KEY_SHOW_BANNER_COUNT = "show_banner_count";
    private static final String KEY_APP_RATED = "app_rated";
    private static final String KEY_QUESTIONNAIRE_FILLED = "questionnaire_filled";
    private static final String KEY_RATE_APP_DIALOG_SHOWED = "rate_app_dialog_showed";
    private static final String KEY_TIME_TO_SHOW_RATE_APP_DIALOG = "time_to_show_rate_app_dialog";
    private static final String KEY_LIVE_DATA_UNLOCKED = "live_data_unlocked";
    private static final String KEY_FREEZE_FRAME_UNLOCKED = "freeze_frame_unlocked";
    private static final String KEY_PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted";
    private static final String KEY_SHOW_DEMO_MODE_WARNING = "show_demo_mode_warning";
    private static final String KEY_CAR_SUPPORTED_PID_LIST = "car_supported_pid_list";
    private static final String KEY_COMMAND_LIST_MIGRATED = "command_list_migrated";
    /**
     * A prefix, not a full key: an id is appended, so id "3" is stored under
     * command_list_migration_position_3.
     */
    private static final String KEY_COMMAND_LIST_MIGRATION_POSITION = "command_list_migration_position_";
    private static final String KEY_STATE_PID_LIST_FOR_MIGRATION = "state_pid_list_supported_by_car_for_migration";
    private static final String KEY_SELECTED_PARAM_POSITIONS = "selected_param_positions";
    private static final String KEY_SELECTED_PARAM_POSITIONS_FOR_CHART = "selected_param_positions_for_chart";

    /**
     * Created once per process; later calls ignore their context argument.
     */
    private static Settings instance;
    private final SharedPreferences prefs;

    private Settings(Context appContext) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads racing on first use cannot build two instances. The application
     * context is kept when present, so the singleton does not hold on to an activity.
     */
    public static synchronized Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * apply updates the in-memory values at once and writes the file in the background, so a
     * getter right after a setter already sees the new value.
     */
    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // profile
    public String getBrand() {
        return prefs.getString(KEY_BRAND, "");
    }

    public void setBrand(String brand) {
        // null is stored as an empty string, matching the getter's default.
        putString(KEY_BRAND, brand == null ? "" : brand);
    }

    public String getProfile() {
        return prefs.getString(KEY_PROFILE, "");
    }

    public void setProfile(String profile) {
        putString(KEY_PROFILE, profile == null ? "" : profile);
    }

    // edition: full when bought either on Google Play or by card
    public boolean isFree() {
        // Free only while both flags are true; setting either one false, e.g. setIsAppFree(false),
        // makes the app count as full.
        return isAppFree() && isRusFree();
    }

    public boolean isAppFree() {
        return prefs.getBoolean(KEY_IS_APP_FREE, true);
    }

    public void setIsAppFree(boolean isFree) {
        putBoolean(KEY_IS_APP_FREE, isFree);
    }

    public boolean isRusFree() {
        // Defaults to true like isAppFree, so a fresh install is free on both counts.
        return prefs.getBoolean(KEY_IS_RUS_APP_FREE, true);
    }

    public void setIsRusAppFree(boolean isFree) {
        putBoolean(KEY_IS_RUS_APP_FREE, isFree);
    }

    public String getRusPurchasesEmail() {
        return prefs.getString(KEY_RUS_PURCHASES_EMAIL, "");
    }

    public void setRusPurchasesEmail(String email) {
        // Unlike setBrand, null is passed straight to putString. SharedPreferences treats a null
        // string as removing the key, after which the getter returns its empty default.
        putString(KEY_RUS_PURCHASES_EMAIL, email);
    }

    // ads
    public boolean isYandexAds() {
        return prefs.getBoolean(KEY_YANDEX_ADS, false);
    }

    public void setIsYandexAds(boolean isYandexAds) {
        putBoolean(KEY_YANDEX_ADS, isYandexAds);
    }

    public boolean isAdsRemoved() {
        return prefs.getBoolean(KEY_ADS_REMOVED, false);
    }

    public void setAdsRemoved() {
        // Only ever writes true, as do setThatAppRated, setQuestionnaireFilled, the two unlock
        // setters and setPrivacyPolicyAccepted; no method here clears these flags.
        putBoolean(KEY_ADS_REMOVED, true);
    }

    // intro and rating
    public boolean isIntroShowed() {
        return prefs.getBoolean(KEY_INTRO_SHOWED, false);
    }

    public void setIntroShowed(boolean showed) {
        // Takes a value, so unlike the one-way flags the intro can be marked unseen again.
        putBoolean(KEY_INTRO_SHOWED, showed);
    }

    public int getInternalAppRating() {
        // Returns 0 both for a rating that was never set and for an explicit 0.
        return prefs.getInt(KEY_INTERNAL_APP_RATING, 0);
    }

    public void setInternalAppRating(int rating) {
        putInt(KEY_INTERNAL_APP_RATING, rating);
    }

    public int getAppConnectedCount() {
        return prefs.getInt(KEY_APP_CONNECTED_COUNT, 0);
    }

    public void incrementAppConnectedCount() {
        // Reads the stored count, 0 when absent, and writes it back plus one, so the first call
        // stores 1.
        putInt(KEY_APP_CONNECTED_COUNT, getAppConnectedCount() + 1);
    }

    public int getStepWhenAppRatedInternally() {
        return prefs.getInt(KEY_STEP_WHEN_APP_RATED_INTERNALLY, 0);
    }

    public void setStepWhenAppRatedInternally(int step) {
        putInt(KEY_STEP_WHEN_APP_RATED_INTERNALLY, step);
    }

    public int getQuestionBannerNegativeBtnClickedCount() {
        // The banner counters change only through their setters, which store any int given,
        // negatives included.
        return prefs.getInt(KEY_QUESTION_BANNER_NEGATIVE, 0);
    }

    public void setQuestionBannerNegativeBtnClickedCount(int count) {
        putInt(KEY_QUESTION_BANNER_NEGATIVE, count);
    }

    public int getRateAppBannerNegativeBtnClickedCount() {
        return prefs.getInt(KEY_RATE_APP_BANNER_NEGATIVE, 0);
    }

    public void setRateAppBannerNegativeBtnClickedCount(int count) {
        putInt(KEY_RATE_APP_BANNER_NEGATIVE, count);
    }

    public int getShowBannerCount() {
        return prefs.getInt(KEY_SHOW_BANNER_COUNT, 0);
    }

    public void incrementShowBannerCount() {
        // Same read-then-write step as incrementAppConnectedCount, starting from 0.
        putInt(KEY_SHOW_BANNER_COUNT, getShowBannerCount() + 1);
    }

    public boolean isAppRated() {
        return prefs.getBoolean(KEY_APP_RATED, false);
    }

    public void setThatAppRated() {
        putBoolean(KEY_APP_RATED, true);
    }

    public boolean isQuestionnaireFilled() {
        return prefs.getBoolean(KEY_QUESTIONNAIRE_FILLED, false);
    }

    public void setQuestionnaireFilled() {
        putBoolean(KEY_QUESTIONNAIRE_FILLED, true);
    }

    public void setRateAppDialogShowed(boolean showed) {
        putBoolean(KEY_RATE_APP_DIALOG_SHOWED, showed);
    }

    public void setTimeToShowRateAppDialog(boolean timeToShow) {
        putBoolean(KEY_TIME_TO_SHOW_RATE_APP_DIALOG, timeToShow);
    }

    // unlocks given by the questionnaire
    public boolean isLiveDataUnlocked() {
        return prefs.getBoolean(KEY_LIVE_DATA_UNLOCKED, false);
    }

    public void setLiveDataUnlocked() {
        putBoolean(KEY_LIVE_DATA_UNLOCKED, true);
    }

    public boolean isFreezeFrameUnlocked() {
        return prefs.getBoolean(KEY_FREEZE_FRAME_UNLOCKED, false);
    }

    public void setFreezeFrameUnlocked() {
        putBoolean(KEY_FREEZE_FRAME_UNLOCKED, true);
    }

    // privacy and demo
    public boolean isPrivacyPolicyAccepted() {
        return prefs.getBoolean(KEY_PRIVACY_POLICY_ACCEPTED, false);
    }

    public void setPrivacyPolicyAccepted() {
        putBoolean(KEY_PRIVACY_POLICY_ACCEPTED, true);
    }

    public boolean isShowDemoModeWarning() {
        // Defaults to true, so the warning shows until it is turned off.
        return prefs.getBoolean(KEY_SHOW_DEMO_MODE_WARNING, true);
    }

    public void setShowDemoModeWarning(boolean show) {
        putBoolean(KEY_SHOW_DEMO_MODE_WARNING, show);
    }

    // command lists
    public boolean isPidListSupportedByCar() {
        // The getter and setter names differ, but both use the car_supported_pid_list key.
        return prefs.getBoolean(KEY_CAR_SUPPORTED_PID_LIST, false);
    }

    public void setCarSupportedPidList(boolean supported) {
        putBoolean(KEY_CAR_SUPPORTED_PID_LIST, supported);
    }

    public boolean isCommandListMigrated() {
        return prefs.getBoolean(KEY_COMMAND_LIST_MIGRATED, false);
    }

    public void setCommandListMigrated(boolean migrated) {
        putBoolean(KEY_COMMAND_LIST_MIGRATED, migrated);
    }

    public boolean isCommandListMigrationPosition(String id) {
        // Each id has its own flag, false until setCommandListMigrationPosition(true, id) is
        // called for it.
        return prefs.getBoolean(KEY_COMMAND_LIST_MIGRATION_POSITION + id, false);
    }

    public void setCommandListMigrationPosition(boolean migrated, String id) {
        putBoolean(KEY_COMMAND_LIST_MIGRATION_POSITION + id, migrated);
    }

    public boolean isStatePidListSupportedByCarForCommandListMigrationPosition() {
        // A single flag for all ids, unlike the per-id migration flags above.
        return prefs.getBoolean(KEY_STATE_PID_LIST_FOR_MIGRATION, false);
    }

    public void setStatePidListSupportedByCarForCommandListMigrationPosition(boolean state) {
        putBoolean(KEY_STATE_PID_LIST_FOR_MIGRATION, state);
    }

    public String getSelectedParamPositions() {
        // Returns an empty string when nothing has been saved.
        return prefs.getString(KEY_SELECTED_PARAM_POSITIONS, "");
    }

    public void setSelectedParamPositions(String positions) {
        putString(KEY_SELECTED_PARAM_POSITIONS, positions);
    }

    public String getSelectedParamPositionsForChart() {
        return prefs.getString(KEY_SELECTED_PARAM_POSITIONS_FOR_CHART, "");
    }

    public void setSelectedParamPositionsForChart(String positions) {
        // The chart selection is kept under its own key, separate from the list selection above.
        putString(KEY_SELECTED_PARAM_POSITIONS_FOR_CHART, positions);
    }
}
