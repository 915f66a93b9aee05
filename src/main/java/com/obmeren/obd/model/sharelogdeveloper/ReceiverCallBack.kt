/*
 * Callback that takes a broadcast intent received by SendEmailChooserBroadcastReceiver.
 */
package com.obmeren.obd.model.sharelogdeveloper

import android.content.Intent

interface ReceiverCallBack {
    fun onReceive(intent: Intent)
}
