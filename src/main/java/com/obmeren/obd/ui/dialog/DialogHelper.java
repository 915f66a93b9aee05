/*
 * Static entry points that build and show the app's dialogs: the user guide menu, a promo message,
 * the privacy policy prompt, and the settings, buy, OK and default fragment dialogs. The buy, OK
 * and default dialogs are shown through BaseDialogFragment.show, which commits allowing state
 * loss. The settings dialog first removes any earlier instance under its tag before a new one is
 * added. BuyAppDialog and DefaultDialog receive their text in a Bundle, while OkDialog gets it
 * through plain setters.
 */
package com.obmeren.obd.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renbetix.dialog.IntentHelper;
import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.model.menu.UserGuideMenu;
import com.obmeren.obd.ui.adapter.MenuListAdapter;

import java.util.Locale;

public class DialogHelper {

    //region HELPER CLASSES
    public interface MenuClickListener {
        void onClick(int id);
    }
    //endregion

    //region PUBLIC METHODS
    public static void showUserGuideMenu(final Context context) {
        final UserGuideMenu menuList = new UserGuideMenu(context);

        // The menu list is passed as the MenuListAdapter's items. Tapping a row opens a
        // UserGuideDialog for that row's index in the same list.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setAdapter(new MenuListAdapter(context, menuList), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UserGuideDialog(context, menuList, which).show();
                    }
                })
                .create();
        dialog.show();
    }

    public static void showPromoDialog(final Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(String.format(Locale.US, message, context.getString(R.string.developer_email)))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .create();

        // The rate button is added only while the current time in epoch milliseconds is below this
        // fixed cutoff. After it, the dialog has only Cancel.
        if (System.currentTimeMillis() < 1512064800000L) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.promo_dialog_rate_app_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The app is marked as rated before the store intent starts, so the
                            // mark stays even if starting the store activity fails.
                            Settings.getInstance(context).setThatAppRated();
                            Intent intent = IntentHelper.createIntentForGooglePlay(context);
                            context.startActivity(intent);
                        }
                    });
        }
        dialog.show();
    }

    public static boolean showAcceptPrivacyPolicyDialog(Context context,
                                                        AcceptPrivacyPolicyDialog.PrivacyPolicyCallback
                                                                callback) {
        // Returns false without showing anything once acceptance is stored, and true when the
        // dialog was shown, so callers know whether to wait for the callback.
        boolean isPrivacyPolicyAccepted = Settings.getInstance(context.getApplicationContext()).isPrivacyPolicyAccepted();
        if (isPrivacyPolicyAccepted) {
            return false;
        }

        new AcceptPrivacyPolicyDialog(context, callback).show();
        return true;
    }

    public static void showSettingsDialog(FragmentManager fm, String message, DialogInterface.OnClickListener listener) {
        Fragment fragment = fm.findFragmentByTag(SettingsDialogFragment.TAG);
        if (fragment != null) {
            // Removing the old fragment keeps a second settings dialog from stacking under the
            // same tag.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        SettingsDialogFragment settingsDialogFragment = SettingsDialogFragment.newInstance(message);
        settingsDialogFragment.setOnPositiveClickListener(listener);
        settingsDialogFragment.show(fm, SettingsDialogFragment.TAG);
    }

    public static void showBuyAppDialog(String message, FragmentManager fm) {
        BuyAppDialog dialog = new BuyAppDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BaseDialogFragment.KEY_MESSAGE, message);
        dialog.setArguments(bundle);
        dialog.show(fm, BuyAppDialog.TAG);
    }

    public static void showOkDialog(FragmentManager fm, String title, String message,
                                    DialogInterface.OnClickListener listener) {
        OkDialog dialog = new OkDialog();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOnClickListener(listener);
        dialog.show(fm, OkDialog.TAG);
    }


    public static void showDefaultDialog(String title, String message, FragmentManager fm,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {

        DefaultDialog dialog = new DefaultDialog();
        // Null listeners are passed through as they are; DefaultDialog then substitutes a
        // dismiss-only listener for each.
        dialog.setArguments(BaseDialogFragment.initArgs(title, message));
        dialog.setOnPositiveClickListener(positiveListener);
        dialog.setOnNegativeClickListener(negativeListener);
        dialog.show(fm, DefaultDialog.TAG);
    }
    //endregion
}
