/*
 * Static entry points for the app's dialogs. Plain AlertDialogs built from a Context cover the
 * menus, the promo and the privacy prompt. Fragment-based dialogs go through a FragmentManager and
 * are tagged so they can be found again. Several methods also read or write flags in the Settings
 * singleton.
 */
package com.obmeren.obd.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renbetix.dialog.IntentHelper;
import com.renbetix.dialog.TwoStageRate;
import com.obmeren.obd.R;
import com.obmeren.obd.adapter.MenuListAdapter;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.model.menu.MainMenuList;
import com.obmeren.obd.model.menu.MenuListItem;
import com.obmeren.obd.model.menu.UserGuideMenu;

import java.util.Locale;

public class DialogHelper {

    /**
     * Receives the id of a menu item that the caller must handle itself.
     */
    public interface MenuClickListener {
        void onClick(int menuId);
    }

    // Main popup menu
    public static void showMainPopupMenu(final Context context, final MenuClickListener listener) {
        // Final so the click handler can map the tapped position back to the same list the adapter
        // renders.
        final MainMenuList menuList = new MainMenuList();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        MenuListAdapter adapter = new MenuListAdapter(context, menuList);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MenuListItem item = menuList.get(which);
                int id = item.getId();

                switch (id) {
                    case R.id.main_menu_user_guide:
                        showUserGuideMenu(context);
                        break;

                    case R.id.main_menu_rate_app:
                        // Rating is handed to the imported two-stage rate helper, set up with the
                        // value 4.
                        TwoStageRate.with(context, 4)
                                .showRatePromptDialog(true);
                        break;

                    case R.id.main_menu_about_app:
                        AboutAppDialog aboutAppDialog = new AboutAppDialog(context);
                        aboutAppDialog.show();
                        break;

                    case R.id.main_menu_full_report:
                    // Full report and exit share one branch: the caller gets the id and decides
                    // what to do.
                    case R.id.main_menu_exit: // EXIT APP
                        listener.onClick(id);
                        break;

                    // Any other id is ignored, and the menu simply closes.
                    default:
                        break;
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // User guide menu
    public static void showUserGuideMenu(final Context context) {
        final UserGuideMenu guideMenuList = new UserGuideMenu(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        MenuListAdapter adapter = new MenuListAdapter(context, guideMenuList);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the whole guide list and the tapped position to UserGuideDialog.
                UserGuideDialog userGuideDialog = new UserGuideDialog(context, guideMenuList,
                        which);
                userGuideDialog.show();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void showPromoDialog(final Context context, final String message) {
        Settings settings = Settings.getInstance(context);
        // Marks the promo as shown before it is displayed, so it counts as shown even if no button
        // is pressed.
        settings.setThatPromoShowed();
        // The message is a format template whose argument is the developer email. Because the
        // dialog is not cancelable, only its buttons close it.
        AlertDialog promoDialog = new AlertDialog.Builder(context)
                .setMessage(String.format(Locale.US, message,
                        context.getString(R.string.developer_email)))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();

        // Promotional period is not finished
        if (System.currentTimeMillis() < 1512064800000L) {
            // The button is added after create but before show. The rate button therefore appears
            // only while the current time is earlier than the fixed cutoff; after that only Cancel
            // appears.
            promoDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    context.getString(R.string.promo_dialog_rate_app_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Records the app as rated before opening the store page, whether or
                            // not the user goes on to rate it.
                            Settings.getInstance(context).setThatAppRated();
                            Intent intent = IntentHelper.createIntentForGooglePlay(context);
                            context.startActivity(intent);
                        }
                    });

        }

        promoDialog.show();
    }

    public static boolean showAcceptPrivacyPolicyDialog(final Context context, AcceptPrivacyPolicyDialog.PrivacyPolicyCallback callback) {
        boolean ppIsAccepted = Settings.getInstance(context.getApplicationContext()).isPrivacyPolicyAccepted();
        // If the policy is already accepted, returns false without showing anything or calling the
        // callback. A true result means the dialog is up and the callback will report the user's
        // choice.
        if (ppIsAccepted) {
            return false;
        }
        AcceptPrivacyPolicyDialog acceptPrivacyPolicyDialog = new AcceptPrivacyPolicyDialog(context, callback);
        acceptPrivacyPolicyDialog.show();
        return true;
    }

    public static void showCauseContactToDeveloperDialog(FragmentManager fragmentManager){
        ContactToDeveloperDialogFragment dialogFragment = new ContactToDeveloperDialogFragment();
        dialogFragment.show(fragmentManager, ContactToDeveloperDialogFragment.DIALOG_FRAGMENT_TEG);
    }

    public static void showSettingsDialog(FragmentManager fragmentManager, String version, DialogInterface.OnClickListener listener) {
        // Removes any earlier settings dialog under the same tag first, so repeated calls leave
        // only one instance.
        Fragment prev = fragmentManager.findFragmentByTag(SettingsDialogFragment.TAG);
        if (null != prev) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }
        // Only the positive listener is wired to the caller.
        SettingsDialogFragment settingsDialog = SettingsDialogFragment.newInstance(version);
        settingsDialog.setOnPositiveClickListener(listener);
        settingsDialog.show(fragmentManager, SettingsDialogFragment.TAG);
    }

    public static void showBuyAppDialog(String message, FragmentManager fragmentManager) {
        // Only the message goes into the arguments, under the key BuyAppDialog reads.
        BuyAppDialog buyAppDialog = new BuyAppDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BuyAppDialog.KEY_MESSAGE, message);
        buyAppDialog.setArguments(bundle);
        buyAppDialog.show(fragmentManager, BuyAppDialog.TAG);
    }

    public static void showOkDialog(FragmentManager fragmentManager, String title, String message, DialogInterface.OnClickListener listener) {
        // Title, message and listener are passed through setters rather than arguments, so they
        // last only as long as this fragment instance.
        OkDialog okDialog = new OkDialog();
        okDialog.setTitle(title);
        okDialog.setMessage(message);
        okDialog.setOnClickListener(listener);
        okDialog.show(fragmentManager, OkDialog.TAG);
    }

    public static void showDefaultDialog(String title, String message, FragmentManager manager, DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
        // Null listeners are allowed here because DefaultDialog replaces them with a plain
        // dismiss.
        DefaultDialog dialogFragment = new DefaultDialog();
        dialogFragment.setArguments(BaseDialogFragment.initArgs(title, message));
        dialogFragment.setOnPositiveClickListener(onPositiveClickListener);
        dialogFragment.setOnNegativeClickListener(onNegativeClickListener);
        dialogFragment.show(manager, DefaultDialog.TAG);
    }
}
