/*
 * Builds and launches an email intent that shares the app's log file with the developer.
 * shareLogsByEmail prepares the intent with a subject, the log attachment and body text.
 * sendEmailWithCallBack then adds the recipient, limits handlers to mailto apps and opens a
 * chooser. On API 22 and later, the chooser reports the chosen target to
 * SendEmailChooserBroadcastReceiver.
 */
package com.obmeren.obd.model.sharelogdeveloper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.obmeren.obd.App
import com.obmeren.obd.R
import com.obmeren.obd.data.Settings
import com.obmeren.obd.model.profile.AutoProfile
import java.io.File

class ShareLogManager {

    fun shareLogsByEmail(
        context: Context,
        subject: String = "",
        form: String
    ) : Intent {

        // The profile is built from the saved brand and profile settings only to read its enhanced
        // profile name for the body.
        val profile = AutoProfile(
            Settings.getInstance(context).brand,
            Settings.getInstance(context).profile
        )

        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        // This stays as the fallback when the enhanced profile name is null or empty.
        var connProfile = "No select profile"
        val title = context.resources.getString(R.string.cause_contact_menu_subject_message, subject)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        val uris = ArrayList<Uri>()
        uris.add(getLogFileUri(context))
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        if (!profile.enhancedProfileForBrandName.isNullOrEmpty()) {
            connProfile = profile.enhancedProfileForBrandName
        }
        // The body starts with fixed version and profile lines, followed by the caller's form
        // text.
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            "App version: 109\nConnection profile: $connProfile\n$form"
        )
        return emailIntent
    }

    /**
     * Returns true when the chooser was started with a selection callback, and false when the
     * plain chooser of sendEmail was used on older versions.
     */
    fun sendEmailWithCallBack(context: Context, emailIntent: Intent) : Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(context.getString(R.string.developer_email))
            )
            val selectorIntent = Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:"))

            // The mailto selector limits the chooser to email apps, while the ACTION_SEND_MULTIPLE
            // intent still carries the attachment.
            emailIntent.selector = selectorIntent

            val sender = Intent(App.getInstance().applicationContext, SendEmailChooserBroadcastReceiver::class.java)
            sender.putExtra("check", "value received")
            val pendingIntent = PendingIntent.getBroadcast(
                App.getInstance().applicationContext,
                125, sender, PendingIntent.FLAG_IMMUTABLE
            )

            context.startActivity(
                Intent.createChooser(
                    emailIntent,
                    context.getString(R.string.share_logs),
                    pendingIntent.intentSender
                )
            )
            return true
        } else {
            sendEmail(context, emailIntent)
            return false
        }
    }

    private fun sendEmail(context: Context, emailIntent: Intent) {

        emailIntent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf(context.getString(R.string.developer_email))
        )
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
            .setData(Uri.parse("mailto:"))

        emailIntent.selector = selectorIntent

        context.startActivity(
            Intent.createChooser(
                emailIntent,
                context.getString(R.string.share_logs)
            )
        )

    }

    /**
     * The authority must match a FileProvider that covers obd_logs.txt in filesDir; otherwise
     * getUriForFile throws IllegalArgumentException.
     */
    private fun getLogFileUri(context: Context): Uri {
        return FileProvider.getUriForFile(
            context, "com.obmeren.obd.newstyle.fileprovider",
            File(context.filesDir, "obd_logs.txt")
        )
    }

}
