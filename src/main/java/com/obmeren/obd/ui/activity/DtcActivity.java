/*
 * Reads trouble codes through the bound ObdService and lets the user clear them. readCodes builds
 * a section per ECU from Session with stored, pending and permanent code commands, plus one
 * section for the UDS/KWP request to all ECUs. startCommands records every command name in the
 * view model before handing the list to the service. mHandler removes each name as its command
 * finishes, and the observer in onCreate opens or closes the progress dialog to match. Clearing
 * runs the reset over the profile's headers, restores the default header and reads the codes again
 * from either callback of the restore.
 */
package com.obmeren.obd.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.model.profile.AutoProfile;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.control.CustomTroubleCodesMultiCommand;
import com.obmeren.obd.obdcommands.commands.control.PendingTroubleCodesCommand;
import com.obmeren.obd.obdcommands.commands.control.PermanentTroubleCodesCommand;
import com.obmeren.obd.obdcommands.commands.control.ResetHeaderCommand;
import com.obmeren.obd.obdcommands.commands.control.TroubleCodesCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ResetTroubleCodeByHeadersMultiCommand;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.UiObdCommandWrapper;
import com.obmeren.obd.ui.adapter.CustomDtcItemAdapter;
import com.obmeren.obd.ui.adapter.DtcItemAdapter;
import com.obmeren.obd.ui.viewmodel.DtcCommandListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Trouble codes: stored, pending and permanent codes of each ECU under its name, the UDS/KWP codes
 * of all ECUs, and clearing them (also through the profile's headers).
 */
public class DtcActivity extends BaseObdServiceActivity {

    /**
     * Holds the sections; readCodes empties it and fills it again on each read.
     */
    private LinearLayout dtcLayout;
    private DtcCommandListViewModel viewModel;

    /**
     * Each finished command takes its name off the started list; the progress dialog follows it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // List.remove(Object) takes out one equal entry, so when several commands share a name
            // each finished command removes one of them.
            if (msg.what == UiObdCommandWrapper.FINISHED_COMMAND_NAME) {
                List<String> started = viewModel.getStartedCommand();
                started.remove(msg.obj);
                // The list is set back after the change in place so that the view model receives
                // the updated list.
                viewModel.setStartedCommand(started);
            }
            // Returning false lets the Handler's own handleMessage run as well, as the
            // Handler.Callback contract sets.
            return false;
        }
    });

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.txt_btn_main_menu_read_dtc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtc);
        dtcLayout = findViewById(R.id.ll_dtc);

        viewModel = ViewModelProviders.of(this).get(DtcCommandListViewModel.class);
        viewModel.setObserverStartedCommand(this, commands -> {
            // Acts only when the dialog has to change. With names pending and no dialog, false ==
            // false holds, so it shows. With none pending and a dialog open, true == true holds,
            // so it hides.
            if (commands.isEmpty() == (progressDialog != null)) {
                showProgressDialog(!commands.isEmpty());
            }
        });
        initAdBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_bar_dtc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clearing needs the service, so the menu item does nothing while it is unbound.
        if (item.getItemId() == R.id.ac_bar_menu_clear_dtc && isServiceBound) {
            showClearDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onServiceBound(ObdService service) {
        super.onServiceBound(service);
        // Codes are read each time the service binds, which gives the first read on opening the
        // screen.
        readCodes();
    }

    @Override
    protected void onStop() {
        if (isServiceBound) {
            // Stops the queued commands when the screen leaves; the dialog is closed here as well,
            // since no more finish messages may come to close it.
            service.stopProducer();
        }
        showProgressDialog(false);
        super.onStop();
    }

    private void readCodes() {
        // Old sections go first, so a read after clearing does not show the ECUs twice.
        dtcLayout.removeAllViews();
        List<UiObdCommandWrapper> list = new ArrayList<>();
        for (Ecu ecu : Session.getInstance().getEcuArray()) {
            // All three adapters of an ECU write into this one section, so stored, pending and
            // permanent codes appear together under its name.
            LinearLayout ecuLayout = addSection(ecu.getName());
            list.add(new UiObdCommandWrapper(this, new TroubleCodesCommand(ecu.getId()), mHandler,
                    new DtcItemAdapter(this, R.layout.item_dtc, ecuLayout)));
            list.add(new UiObdCommandWrapper(this, new PendingTroubleCodesCommand(ecu.getId()), mHandler,
                    new DtcItemAdapter(this, R.layout.item_dtc, ecuLayout)));
            list.add(new UiObdCommandWrapper(this, new PermanentTroubleCodesCommand(ecu.getId()), mHandler,
                    new DtcItemAdapter(this, R.layout.item_dtc, ecuLayout)));
        }
        // This section is added after all ECU sections, and its command is the last one in the
        // list.
        list.add(new UiObdCommandWrapper(this, new CustomTroubleCodesMultiCommand(), mHandler,
                new CustomDtcItemAdapter(this, R.layout.item_dtc, addSection(getString(R.string.dtc_uds_kwp_title)))));
        startCommands(list);
    }

    private LinearLayout addSection(String title) {
        View section = getLayoutInflater().inflate(R.layout.item_dtc_section, dtcLayout, false);
        ((TextView) section.findViewById(R.id.tv_title)).setText(title);
        dtcLayout.addView(section);
        // Adapters fill the inner container, which keeps the title above the rows.
        return section.findViewById(R.id.ll_section);
    }

    private void startCommands(List<UiObdCommandWrapper> list) {
        viewModel.clearCommands();
        List<String> started = viewModel.getStartedCommand();
        for (UiObdCommandWrapper wrapper : list) {
            // Names go in before the service starts, so a command that finishes quickly already
            // finds its name to remove.
            started.add(wrapper.getCommand().getName());
        }
        viewModel.setStartedCommand(started);
        // Needs a bound service: the callers are onServiceBound and the clear path, which the menu
        // only opens while isServiceBound is set.
        service.startProducer(list);
    }

    private void showClearDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dtc_clear_confirm_message)
                .setPositiveButton(R.string.dtc_clear, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Codes are cleared only after the user confirms.
                        clearCodes();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Clears on the current header and then after each header of the profile (the default headers
     * without one), sets the protocol's default header back and reads the codes again.
     */
    private void clearCodes() {
        // The profile comes from the saved brand and profile, and its headers are loaded with
        // initHeaders before getHeadersCommand reads them.
        AutoProfile autoProfile = new AutoProfile(Settings.getInstance(this).getBrand(),
                Settings.getInstance(this).getProfile());
        autoProfile.initHeaders(getApplicationContext(), autoProfile.getBrand());
        final ObdCommand clearCommand = new ResetTroubleCodeByHeadersMultiCommand(autoProfile.getHeadersCommand());
        List<UiObdCommandWrapper> list = new ArrayList<>();
        list.add(new UiObdCommandWrapper(this, clearCommand, mHandler, new UiObdCommandWrapper.ResultListener() {
            @Override
            public void onSuccess(ObdCommand command) {
                // The wrapper's success only means the command ran; the toast reports success only
                // when the result status is positive.
                Toast.makeText(DtcActivity.this, command.getResultStatus() == ObdCommand.RESULT_STATUS_POSITIVE
                        ? R.string.dtc_clear_done : R.string.dtc_clear_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(DtcActivity.this, R.string.dtc_clear_failed, Toast.LENGTH_SHORT).show();
            }
        }));
        // Listed after the clear so the protocol's default header comes back once the other
        // headers have been sent; both callbacks read the codes again, so the screen is refreshed
        // even if this step fails.
        list.add(new UiObdCommandWrapper(this, new ResetHeaderCommand(Session.getInstance().getProtocol()),
                mHandler, new UiObdCommandWrapper.ResultListener() {
            @Override
            public void onSuccess(ObdCommand command) {
                readCodes();
            }

            @Override
            public void onError(String errorMessage) {
                readCodes();
            }
        }));
        // The old sections stay on screen until readCodes runs from the restore command's
        // callback.
        startCommands(list);
    }
}
