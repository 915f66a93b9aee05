/*
 * Shows a bottom sheet containing the notification-permission rationale text and a single next
 * button. Pressing the button closes the sheet, and each dismissal is passed on to the optional
 * callback.
 */
package com.obmeren.obd.ui.dialog.permissions.notification

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obmeren.obd.R

/** The callback is null when the framework recreates the sheet. */
class NotificationsPermissionRationaleDialogFragment(
  val callback: Callback? = null,
) : BottomSheetDialogFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.dialog_notification_permission_rationale, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val tvMessage= view.findViewById<TextView>(R.id.tv_message)
    val tvNext= view.findViewById<TextView>(R.id.tv_next)


    tvMessage.text = getString(R.string.notification_permission_rationale)
    tvNext.text = getString(R.string.text_next)

    tvNext.setOnClickListener {
      dismiss()
    }
  }

  /**
   * Runs on every dismissal, whether from the button's dismiss() call or any other way the dialog
   * closes. The callback therefore fires once per close, and nothing is reported when the callback
   * is null.
   */
  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    callback?.onDismiss()
  }

  interface Callback {
    fun onDismiss()
  }

}
