/*
 * Turns the stored free flag into an edition label, so callers get one of two fixed strings
 * instead of reading Settings themselves.
 */
package com.obmeren.obd.util

import android.content.Context

import com.obmeren.obd.data.Settings

class AppEditionProvider {
    companion object{
        val FREE_EDITION = "FREE"
        val FULL_EDITION = "FULL"

        fun getAppEdition(appContext: Context):String{
            // Any setting other than free counts as the full edition.
            return if (!Settings.getInstance(appContext).isFree) {
                FULL_EDITION
            } else {
                FREE_EDITION
            }
        }
    }

}
