package com.renbetix.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open an app's page on Google Play: the store app when one is installed, the web page otherwise.
 */
public class IntentHelper {

    public static Intent createIntentForGooglePlay(Context context) {
        return createIntentForGooglePlay(context, context.getPackageName());
    }

    public static Intent createIntentForGooglePlay(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        return intent;
    }
}
