/*
 * Shows live OBD data for a user-chosen set of commands. After the service binds,
 * AvailablePidsLoader queries the car for supported PIDs, createLiveDataCommandList builds the
 * command lists, and the chosen positions drive ObdService's endless producer. The selection is
 * stored as a comma-separated string of positions in allCommands. In memory, checkedItemPositions
 * follows whichever list the dialog currently shows. A one-time migration pass reruns the loader
 * per ECU and rewrites an older stored selection that indexed the car-supported list.
 */
package com.obmeren.obd.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.alvetor.language.differentchoicelist.model.commands.model.CommandSortByCategoryManager;
import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.data.loader.AvailablePidsLoader;
import com.obmeren.obd.data.loader.C;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.service.ObdService;
import com.obmeren.obd.service.UiObdCommandWrapper;
import com.obmeren.obd.ui.adapter.LiveDataParamsAdapter;
import com.obmeren.obd.ui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BaseCommandListActivity extends BaseObdServiceActivity {


  private static final String TAG = "BaseCommandListActivity";

  /**
   * Backs the dialog's adapter; its contents are swapped in place with clear/addAll so the same
   * adapter instance sees the new list after notifyDataSetChanged.
   */
  protected List<ObdCommand> adapterList = new ArrayList<>(100);

  /**
   * The saved selection string always holds positions in this list;
   * customCheckedItemPositionsForList converts them to and from supportedByCarCommands positions.
   */
  protected List<ObdCommand> allCommands = new ArrayList<>(100);

  protected List<ObdCommand> supportedByCarCommands = new ArrayList<>(30);

  protected List<ObdCommand> obdAdapterCommands = new ArrayList<>(10);

  /**
   * Positions in the list the dialog shows: allCommands when the car-supported setting is off,
   * supportedByCarCommands when it is on.
   */
  protected List<Integer> checkedItemPositions;

  /**
   * Set only after the main loader finishes and stays set across stop/start, so a later rebind
   * restarts the producer without querying PIDs again.
   */
  protected boolean availablePidsGotten;

  protected ViewGroup viewContainer;

  private CommandSortByCategoryManager allCommandsSortManager;
  private CommandSortByCategoryManager supportedByCarCommandsSortManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dynamic_data);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //do not let screen go off

    // Parsed from the stored string, so these are allCommands positions until
    // createCommandCategoryManagers switches index space.
    checkedItemPositions = getTheSavedCheckedItemPositions();
    availablePidsGotten = false;

    createCommandCategoryManagers();

    initViews();
    initAdBanner();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_action_bar_live_data, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.ac_bar_menu_param_list) {
      showCommandListDialog();
    }
    return super.onOptionsItemSelected(item);
  }

  abstract List<UiObdCommandWrapper> getUiObdCommandWrapperList(List<Integer> checkedItemPositions);

  abstract void initViews();

  public abstract String getActivityTitle();


  @Override
  protected void onServiceBound(ObdService service) {
    // Runs on every bind, including each rebind after onStart, since onStop unbinds.
    if (availablePidsGotten) {
      startServiceProducer();
    } else {
      startAvailablePidsLoader();
    }
  }

  @Override
  protected void onStop() {
    // Producer is stopped before super.onStop unbinds, because stopServiceProducer does nothing
    // once isServiceBound is false.
    showProgressDialog(false);
    // Only the main loader id is destroyed here; a pending by-ECU load is left to its own
    // callback.
    getSupportLoaderManager().destroyLoader(C.AVAILABLE_PIDS_LOADER_ID);
    stopServiceProducer();
    super.onStop();
  }

  // Loader id 1 loads the available pids, loader id 3 is used for the migration of the car-supported command list
  private void startAvailablePidsLoader() {
    // Dismissed only when the main loader finishes; during migration the repeated call while the
    // dialog exists leaves it shown.
    showProgressDialog(true);

    getSupportLoaderManager().initLoader(C.AVAILABLE_PIDS_LOADER_ID, null,
            new LoaderManager.LoaderCallbacks<Map<String, Boolean>>() {
              @Override
              public Loader<Map<String, Boolean>> onCreateLoader(int id, Bundle args) {
                // Reads the socket of the bound service, so this must only run after
                // onServiceConnected has set service.
                return new AvailablePidsLoader(BaseCommandListActivity.this,
                        service.getSocket(), args);
              }

              @Override
              public void onLoadFinished(Loader<Map<String, Boolean>> loader,
                                         Map<String, Boolean> data) {
                // initLoader would reuse a loader that still exists under the same id, so
                // destroying it lets a later startAvailablePidsLoader or by-ECU request start a
                // fresh query.
                getSupportLoaderManager().destroyLoader(loader.getId());
                // With nothing pending and the car-supported list not in use, there is no old
                // selection to migrate, so migration is marked done and the normal path below
                // runs.
                if (loader.getId() == C.AVAILABLE_PIDS_LOADER_ID && !Settings.getInstance(BaseCommandListActivity.this).isCommandListMigrated() && !Settings.getInstance(BaseCommandListActivity.this).isPidListSupportedByCar() && !Settings.getInstance(BaseCommandListActivity.this).isStatePidListSupportedByCarForCommandListMigrationPosition()) {
                  Settings.getInstance(BaseCommandListActivity.this).setCommandListMigrated(true);
                }

                // Migration is still needed for this subclass's position id while the
                // car-supported list is in use or a migration is pending, so the pending flag is
                // set and a per-ECU load starts before the main result is used.
                if (loader.getId() == C.AVAILABLE_PIDS_LOADER_ID && !Settings.getInstance(BaseCommandListActivity.this).isCommandListMigrated() && !Settings.getInstance(BaseCommandListActivity.this).isCommandListMigrationPosition(getIdForCommandListMigrationPosition()) && (Settings.getInstance(BaseCommandListActivity.this).isPidListSupportedByCar() || Settings.getInstance(BaseCommandListActivity.this).isStatePidListSupportedByCarForCommandListMigrationPosition())) {
                  Settings.getInstance(BaseCommandListActivity.this).setStatePidListSupportedByCarForCommandListMigrationPosition(true);

                  Bundle bundle = new Bundle();
                  // Passes the active ECU's id to the per-ECU loader; the same callbacks object
                  // receives its result.
                  bundle.putString(C.AVAILABLE_PIDS_ECU_ARG, Session.getInstance().getActiveEcu().getId());
                  getSupportLoaderManager().initLoader(C.AVAILABLE_PIDS_BY_ECU_LOADER_ID, bundle, this);
                } else {
                  // The lists are rebuilt from this result; only adapterList is cleared here, the
                  // other lists are cleared before the migration rerun.
                  adapterList.clear();
                  createLiveDataCommandList(data);

                  if (loader.getId() == C.AVAILABLE_PIDS_BY_ECU_LOADER_ID) {
                    if (!Settings.getInstance(BaseCommandListActivity.this).isCommandListMigrationPosition(getIdForCommandListMigrationPosition()) && Settings.getInstance(BaseCommandListActivity.this).isStatePidListSupportedByCarForCommandListMigrationPosition()) {
                      // A null result leaves the migration pending and the loader is not
                      // restarted.
                      if (data != null) {
                        checkedItemPositions = getTheSavedCheckedItemPositions();
                        // Passing true treats the freshly loaded positions as
                        // supportedByCarCommands positions and stores them converted to
                        // allCommands positions, using the lists just built from the per-ECU data.
                        saveCheckedItemPositions(true);
                        Settings.getInstance(BaseCommandListActivity.this).setCommandListMigrationPosition(true, getIdForCommandListMigrationPosition());
                        // Cleared so the rerun of the main loader rebuilds them from scratch; the
                        // migration-position flag set above makes the second check fail next time,
                        // so the rerun takes the normal path.
                        allCommands.clear();
                        supportedByCarCommands.clear();
                        obdAdapterCommands.clear();
                        startAvailablePidsLoader();
                      }
                    }
                  } else if (loader.getId() == C.AVAILABLE_PIDS_LOADER_ID) {
                    showProgressDialog(false);

                    availablePidsGotten = true;

                    // Managers are rebuilt now that the command lists are filled; the ones made in
                    // onCreate wrapped empty lists.
                    createCommandCategoryManagers();

                    // With no stored selection the dialog opens first; its OK or dismiss handlers
                    // start the producer.
                    if (checkedItemPositions.isEmpty()) {
                      showCommandListDialog();
                    } else {
                      startServiceProducer();
                    }
                  }

                }
              }

              @Override
              public void onLoaderReset(Loader<Map<String, Boolean>> loader) {
              }
            });
  }

  private void createCommandCategoryManagers() {
    // Reloads from storage, so unsaved in-memory changes are replaced by the last saved selection.
    checkedItemPositions = getTheSavedCheckedItemPositions();
    allCommandsSortManager = new CommandSortByCategoryManager(allCommands, checkedItemPositions);
    // The car-supported manager gets the stored allCommands positions converted into
    // supportedByCarCommands positions.
    supportedByCarCommandsSortManager = new CommandSortByCategoryManager(supportedByCarCommands, CommandSortByCategoryManager.customCheckedItemPositionsForList(checkedItemPositions, allCommands, supportedByCarCommands));

    if (Settings.getInstance(this).isPidListSupportedByCar()) {
      // Switches checkedItemPositions into the car-supported index space to match the list the
      // dialog will show.
      checkedItemPositions = supportedByCarCommandsSortManager.getCheckedItemPositionsForCommands();
    }
  }

  protected void showCommandListDialog() {
    createCommandCategoryManagers();

    final Dialog dialog = new Dialog(this, R.style.DialogStyle);
    dialog.setContentView(R.layout.dialog_live_data_params);
    dialog.setCancelable(true);
    dialog.setTitle(R.string.show_dynamic_indexes_dialog_title);

    final AppCompatCheckBox chbIsCarSupportedPidList = dialog.findViewById(R.id.chb_list_type);
    // The checkbox mirrors the stored list choice; its text names the list currently shown.
    if (Settings.getInstance(getApplicationContext()).isPidListSupportedByCar()) {
      chbIsCarSupportedPidList.setChecked(true);
      chbIsCarSupportedPidList.setText(R.string.txt_parameters_supported_by_car);
    } else {
      chbIsCarSupportedPidList.setChecked(false);
      chbIsCarSupportedPidList.setText(R.string.txt_all_params);
    }

    final ListView listView = dialog.findViewById(R.id.lv_params);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    final LiveDataParamsAdapter adapter = new LiveDataParamsAdapter(this, adapterList);
    listView.setAdapter(adapter);

    // Restores check marks from checkedItemPositions, which must already be in the index space of
    // adapterList.
    changeItemsSelection(listView, true);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView has already toggled the row before calling this listener, so this is the new
        // state.
        boolean isChecked = ((CheckedTextView) view).isChecked();

        int limitAlertCount;
        String alertMessage;

        // The message's number is the full-version maximum in both branches; only the enforced
        // limit differs.
        if (isFreeApp()) {
          limitAlertCount = getMaxCheckedItemsFree();
          alertMessage = String.format(Locale.US,
                  getString(R.string.toast_limit_checked_commands_in_full_version),
                  getMaxCheckedItemsFull());
        } else {
          limitAlertCount = getMaxCheckedItemsFull();
          alertMessage = String.format(Locale.US,
                  getString(R.string.toast_limit_checked_commands),
                  getMaxCheckedItemsFull());
        }

        // Example: with a limit of 5 and 5 positions already stored, checking a sixth row unchecks
        // it again and shows the dialog, leaving the list at 5.
        if (isChecked && checkedItemPositions.size() >= limitAlertCount) {
          listView.setItemChecked(position, false);
          if (isFreeApp()) {
            DialogHelper.showBuyAppDialog(alertMessage, getSupportFragmentManager());
          } else {
            DialogHelper.showOkDialog(getSupportFragmentManager(), null, alertMessage, null);
          }
        } else {
          if (isChecked) {
            // Integer.valueOf makes remove below call remove(Object), removing the value instead
            // of the element at that index.
            checkedItemPositions.add(Integer.valueOf(position));
          } else {
            checkedItemPositions.remove(Integer.valueOf(position));
          }

          // The manager of the shown list gets the positions as they are; the other manager gets
          // them converted, so both stay in step for a later switch.
          if (Settings.getInstance(BaseCommandListActivity.this).isPidListSupportedByCar()) {
            List<Integer> output = CommandSortByCategoryManager.customCheckedItemPositionsForList(
                    checkedItemPositions,
                    supportedByCarCommands,
                    allCommands);

            supportedByCarCommandsSortManager.setCheckedItemPositionsForCommands(checkedItemPositions);
            allCommandsSortManager.setCheckedItemPositionsForCommands(output);
          } else {
            List<Integer> output = CommandSortByCategoryManager.customCheckedItemPositionsForList(
                    checkedItemPositions,
                    allCommands,
                    supportedByCarCommands);

            allCommandsSortManager.setCheckedItemPositionsForCommands(checkedItemPositions);
            supportedByCarCommandsSortManager.setCheckedItemPositionsForCommands(output);
          }
        }
      }
    });

    chbIsCarSupportedPidList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (chbIsCarSupportedPidList.isChecked()) {
          chbIsCarSupportedPidList.setText(R.string.txt_parameters_supported_by_car);
          Settings.getInstance(getApplicationContext()).setCarSupportedPidList(true);
          // Clears the old rows' check marks while checkedItemPositions and adapterList still
          // describe the old list.
          changeItemsSelection(listView, false);
          updateCheckedItemPositions(supportedByCarCommands);

          adapterList.clear();
          adapterList.addAll(supportedByCarCommands);
          // The selection for the new list comes from its sort manager, which the item listener
          // kept in step.
          checkedItemPositions = supportedByCarCommandsSortManager.getCheckedItemPositionsForCommands();

          changeItemsSelection(listView, true);
          adapter.notifyDataSetChanged();
        } else {
          chbIsCarSupportedPidList.setText(R.string.txt_all_params);
          Settings.getInstance(getApplicationContext()).setCarSupportedPidList(false);
          changeItemsSelection(listView, false);
          updateCheckedItemPositions(allCommands);

          adapterList.clear();
          adapterList.addAll(allCommands);
          checkedItemPositions = allCommandsSortManager.getCheckedItemPositionsForCommands();

          changeItemsSelection(listView, true);
          adapter.notifyDataSetChanged();
        }
      }
    });

    dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Dismissing also fires the dismiss listener below, which saves and starts the producer as
        // well.
        dialog.dismiss();
        saveCheckedItemPositions(Settings.getInstance(BaseCommandListActivity.this).isPidListSupportedByCar());
        startServiceProducer();
      }
    });

    // Covers back-press and outside-touch cancels, so the selection is saved and the producer
    // restarted on every way the dialog closes.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        startServiceProducer();
        saveCheckedItemPositions(Settings.getInstance(BaseCommandListActivity.this).isPidListSupportedByCar());
      }
    });

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // The producer is paused while the dialog is shown and restarted by the close handlers.
        stopServiceProducer();
        listView.requestLayout();
      }
    });

    dialog.show();
  }

  protected abstract void createLiveDataCommandList(Map<String, Boolean> supportedPids);

  protected void startServiceProducer() {
    // Wrappers are built from positions in the index space the subclass receives, then the old
    // views are cleared before the new producer starts.
    List<UiObdCommandWrapper> commands = getUiObdCommandWrapperList(checkedItemPositions);
    cleanCurrentInfo();
    startServiceProducer(commands);
  }

  protected void startServiceProducer(List<UiObdCommandWrapper> commands) {
    // Callers must ensure the service is bound; loader and dialog callbacks reach this only after
    // a bind.
    if (!isServiceBound) {
      throw new IllegalStateException("ObdService is not bound");
    }
    service.startProducerInfinitely(commands);
  }

  private void stopServiceProducer() {
    if (isServiceBound) {
      service.stopProducer();
    }
  }

  /**
   * Example: "3,7," gives [3, 7]; an empty string gives an empty list, because the empty pieces
   * split produces are skipped. A non-numeric piece makes Integer.valueOf throw
   * NumberFormatException.
   */
  protected ArrayList<Integer> getTheSavedCheckedItemPositions() {
    ArrayList<Integer> categoriesPositions = new ArrayList<>();
    String positions = getSelectedParamPositions();
    for (String pos : positions.split(",")) {
      if (!pos.isEmpty()) {
        categoriesPositions.add(Integer.valueOf(pos));
      }
    }
    return categoriesPositions;
  }

  protected void saveCheckedItemPositions(boolean isCarSupportedPidList) {
    // The copy is stored as it is when the all-commands list is shown; otherwise it is replaced by
    // positions converted to allCommands.
    List<Integer> checkedItemPositionsCompare = new ArrayList<>(checkedItemPositions);
    if (isCarSupportedPidList) {
      checkedItemPositionsCompare = CommandSortByCategoryManager.customCheckedItemPositionsForList(
              checkedItemPositions,
              supportedByCarCommands,
              allCommands);
    }
    // LinkedHashSet drops repeats but keeps first-seen order, e.g. [4, 2, 4] is written as "4,2,"
    // with a trailing comma that the parser skips.
    List<Integer> listWithoutDuplicates = new ArrayList<>(new LinkedHashSet<>(checkedItemPositionsCompare));
    StringBuilder commandsPositions = new StringBuilder();
    for (int position : listWithoutDuplicates) {
      commandsPositions.append(position);
      commandsPositions.append(",");
    }
    setSelectedParamPositions(commandsPositions.toString());
  }

  /**
   * Returns the manager's result for its standard-category command list and its current checked
   * positions.
   */
  private List<Integer> getSelectedItemsPositionsForCategory(CommandSortByCategoryManager manager) {
    List<ObdCommand> selectedObdCommands = getCommandListByCategory(manager);
    List<Integer> selectedPositions = manager.getCheckedItemPositionsForCommands();
    return manager.getSelectedItemsPositions(selectedPositions, selectedObdCommands);
  }

  private List<Integer> getNewSelectedItemsPositionsWithCategory(List<Integer> selectedPositions, CommandSortByCategoryManager manager) {
    List<ObdCommand> selectedObdCommands = getCommandListByCategory(manager);
    List<Integer> allSelectedPositions = manager.getCheckedItemPositionsForCommands();
    return manager.getNewSelectedItemsPositions(selectedPositions, allSelectedPositions, selectedObdCommands);
  }

  private List<ObdCommand> getCommandListByCategory(CommandSortByCategoryManager manager) {
    return getCommandsByCategory(manager);
  }

  private List<ObdCommand> getCommandsByCategory(CommandSortByCategoryManager manager) {
    // A null manager yields null rather than an empty list.
    if (manager == null) return null;
    return manager.getCommandListByCategoryStandard();
  }

  /**
   * Maps each checked row of adapterList to that command's index in the given list; rows past the
   * end or commands not in it are dropped. Example: adapterList [A, B, C], checked [0, 2],
   * commands [C, A] gives [1, 0]. Matching uses equals, and a repeated command maps to its first
   * index.
   */
  private void updateCheckedItemPositions(List<ObdCommand> commands) {
    List<Integer> commandsPositions = new ArrayList<>();
    int commandPositionOnList;
    for (int i = 0; i < checkedItemPositions.size(); i++) {
      commandPositionOnList = checkedItemPositions.get(i);
      if (commandPositionOnList < adapterList.size()) {
        ObdCommand command = adapterList.get(commandPositionOnList);
        if (commands.contains(command)) {
          commandsPositions.add(commands.indexOf(command));
        }
      }
    }
    checkedItemPositions = commandsPositions;
  }


  private void changeItemsSelection(ListView listView, boolean isChecked) {
    // Positions are passed to the ListView unchecked; they must be valid rows of the current
    // adapter.
    for (int position : checkedItemPositions) {
      listView.setItemChecked(position, isChecked);
    }
  }

  private void cleanCurrentInfo() {
    // The subclass may not have set the container, in which case nothing is cleared.
    if (viewContainer != null) {
      viewContainer.removeAllViews();
    }
  }

  public abstract String getSelectedParamPositions();

  public abstract void setSelectedParamPositions(String categoryCommands);

  public abstract int getMaxCheckedItemsFree();

  public abstract int getMaxCheckedItemsFull();

  protected abstract boolean isFreeApp();

  abstract String getIdForCommandListMigrationPosition();
}
