/*
 * Lets the user pick why they are contacting the developer, then passes the matching subject text
 * to ShareLogManager to email the app's logs. One ShareLogManager instance per dialog supplies
 * both the menu items and the send step. A second method builds the same kind of email intent
 * directly from a log file in app storage.
 */
package com.obmeren.obd.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.obmeren.obd.R;
import com.obmeren.obd.adapter.MenuListAdapter;
import com.obmeren.obd.model.sharelogdeveloper.CauseContactToDeveloperMenu;
import com.obmeren.obd.model.sharelogdeveloper.ShareLogManager;

import java.io.File;

public class ContactToDeveloperDialogFragment extends BaseDialogFragment {

    public static String DIALOG_FRAGMENT_TEG = "DIALOG_FRAGMENT_TEG_CAUSE_CONTACT_TO_DEVELOPER";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both are final so the click listener reuses the same manager and menu that built the
        // adapter.
        final ShareLogManager shareLogManager = new ShareLogManager();
        final CauseContactToDeveloperMenu menuList = shareLogManager.getCauseContactToDeveloperMenu();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        MenuListAdapter adapter = new MenuListAdapter(getContext(), menuList);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fallback subject for any item id not listed below; it is the same text as the
                // "other" case.
                String ITEM_SHARE_LOG_DEFAULT_VALUE = getString(R.string.cause_contact_menu_other);
                String itemShareLog;
                // The tapped position indexes the same list the adapter displays, so which maps
                // straight to an item and its id.
                switch (menuList.get(which).getId()) {
                    case R.id.cause_contact_menu_other:
                        itemShareLog = getString(R.string.cause_contact_menu_other);
                        break;
                    case R.id.cause_contact_menu_connection_issue:
                        itemShareLog = getString(R.string.cause_contact_menu_connection_issue);
                        break;
                    case R.id.cause_contact_menu_request_new_functional:
                        itemShareLog = getString(R.string.cause_contact_menu_request_new_functional);
                        break;
                    case R.id.cause_contact_menu_report_bug:
                        itemShareLog = getString(R.string.cause_contact_menu_report_bug);
                        break;
                    default:
                        itemShareLog = ITEM_SHARE_LOG_DEFAULT_VALUE;
                        break;
                }
                shareLogManager.shareLogsByEmail(getContext(), itemShareLog);
            }
        });
        return builder.show();
    }

    /**
     * Exposes the log file through a FileProvider content URI so the receiving app can read it.
     * The email goes to the developer address with the given subject and a fixed body text.
     */
    public void shareLogsByEmail(Context context, String subjectLog) {
        Uri uri = FileProvider.getUriForFile(
                context,
                "com.obmeren.obd.newstyle.fileprovider",
                new File(context.getFilesDir(), "obd_logs.txt"));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.developer_email)});
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectLog);
        intent.putExtra(Intent.EXTRA_TEXT,  context.getString(R.string.share_logs_email_message));

        // select behavior app for send email
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent still
        // carries the attachment and extras.
        selectorIntent.setData(Uri.parse("mailto:"));
        intent.setSelector(selectorIntent);

        // Starts the activity through this fragment, so the fragment must still be attached when
        // this runs.
        startActivity(Intent.createChooser(intent, context.getString(R.string.share_logs)));
    }
}
