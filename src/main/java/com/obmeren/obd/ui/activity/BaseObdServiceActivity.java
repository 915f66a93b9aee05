/*
 * Ties the ObdService binding to the activity's visible lifetime: it binds in onStart, unbinds in
 * onStop and reports the service to subclasses through the onServiceBound hook. It also shows a
 * one-time demo-mode warning and a shared loading dialog.
 */
package com.obmeren.obd.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.util.Log;

/**
 * Implements ObdService binding, which unbinds when activity is stopped
 */
public abstract class BaseObdServiceActivity extends BaseAdActivity {

  private static final String TAG = "com.obmeren.obd.ui.activity.BaseObdServiceActivity";

  /**
   * Set in onServiceConnected and kept after unbinding; isServiceBound tells whether it may be
   * used.
   */
  protected ObdService service;

  protected boolean isServiceBound;

  /**
   * True from bindService until unbindService, also while the connection is pending or lost.
   */
  private boolean isBindRequested;

  protected ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The warning shows on every screen except MainActivity, only while emulator mode is on and
    // the user has not turned it off.
    if (!(BaseObdServiceActivity.this instanceof MainActivity) && SettingsActivity.isEmulatorModeEnabled(getApplicationContext())
            && Settings.getInstance(getApplicationContext()).isShowDemoModeWarning()) {
      showDemoModeWarningDialog();
    }
  }

  private void showDemoModeWarningDialog() {
    LayoutInflater inflater = LayoutInflater.from(this);
    View layout = inflater.inflate(R.layout.dialog_do_not_show_again_chb, null);

    CheckBox chb = layout.findViewById(R.id.chb);

    chb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The checkbox writes the setting on each click, so the choice takes effect even if the
        // dialog is closed without OK.
        if (chb.isChecked()) {
          Settings.getInstance(getApplicationContext()).setShowDemoModeWarning(false);
        } else {
          Settings.getInstance(getApplicationContext()).setShowDemoModeWarning(true);
        }
      }
    });

    AlertDialog demoModeWarningDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.demo_mode_warning_dialog_title)
            .setMessage(R.string.demo_mode_warning_dialog_message)
            .setView(layout)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .create();
    demoModeWarningDialog.show();
  }

  @Override
  protected void onStart() {
    super.onStart();
    doBindService();
  }

  @Override
  protected void onStop() {
    doUnbindService();
    super.onStop();
  }

  /**
   * Keeps the first child of each layout, such as a title, and removes the rest. Example: 4
   * children leave only child 0 after removeViews(1, 3); null layouts and layouts with one child
   * are skipped.
   */
  protected void cleanLayoutsWithTitle(ViewGroup... layouts) {
    for (ViewGroup layout : layouts) {
      if (layout != null && layout.getChildCount() > 1) {
        layout.removeViews(1, layout.getChildCount() - 1);
      }
    }
  }

  /**
   * Subclasses override this to start work once the service is usable; it runs on every
   * connection, including after each onStart bind.
   */
  protected void onServiceBound(ObdService service) {

  }

  /**
   * Binds ObdService.
   */
  private void doBindService() {
    if (!isServiceBound) {
      Log.d(TAG, "Binding OBD service..");
      Intent serviceIntent = new Intent(BaseObdServiceActivity.this, ObdService.class);
      // bindService returns false when binding fails; doUnbindService then skips unbindService.
      isBindRequested = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Unbinds ObdService.
   */
  protected void doUnbindService() {
    if (isBindRequested) {
      Log.d(TAG, "Unbinding OBD service..");
      unbindService(serviceConnection);
      // unbindService does not trigger onServiceDisconnected, so the flags are cleared here.
      isServiceBound = false;
      isBindRequested = false;
    }
  }

  /**
   * Defines callbacks for service binding
   */
  protected ServiceConnection serviceConnection = new ServiceConnection() {

    public void onServiceConnected(ComponentName className, IBinder binder) {
      Log.d(TAG, className.toString() + " service is bound");
      isServiceBound = true;
      // The cast works only for the binder returned by ObdService in the same process.
      service = ((ObdService.ObdServiceBinder) binder).getService();
      onServiceBound(service);
    }

    public void onServiceDisconnected(ComponentName className) {
      Log.d(TAG, className.toString() + " service is unbound");
      // Only the bound flag is cleared; isBindRequested stays set so onStop still unbinds the
      // pending connection.
      isServiceBound = false;
    }
  };

  protected void showProgressDialog(boolean show) {
    // A second call with true while a dialog exists keeps it shown.
    if (show && progressDialog == null) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setIndeterminate(true);
      progressDialog.setMessage(getString(R.string.txt_loading));
      progressDialog.setCancelable(false);
      progressDialog.show();
    } else if (!show && progressDialog != null) {
      progressDialog.dismiss();
      // Clearing the field lets a later show create a new dialog.
      progressDialog = null;
    }
  }
}
