/*
 * Forwards each received broadcast intent to one static callback; when none is set, the broadcast
 * is dropped.
 */
package com.obmeren.obd.model.sharelogdeveloper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SendEmailChooserBroadcastReceiver : BroadcastReceiver() {

    companion object {
        @JvmStatic
        var receiverCallBack: ReceiverCallBack? = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        receiverCallBack?.onReceive(intent)
    }

}
