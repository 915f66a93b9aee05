/*
 * Collects diagnostic trouble codes from several ECUs as one multi-command sent under "19". The
 * ECU ids come from the caller or, when that list is null or empty, from the ECUs of the current
 * Session. createCommandList expands each id into the commands of a DtcCommands set.
 * performCalculations then runs each CustomDtcCommand in that list, except log commands, and
 * merges its codes into one map. createCommandList must run first, because performCalculations
 * iterates the list it builds. Result status and text come from that map and from a
 * NoDataException.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.ObdMultiCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;
import com.obmeren.obd.obdcommands.exceptions.NoDataException;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.obdcommands.model.DTCModel;
import com.obmeren.obd.obdcommands.model.DtcCommands;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomTroubleCodesMultiCommand extends ObdMultiCommand {

    private List<String> ecuIdList;
    private List<ObdCommand> dtcCommandsList;
    /**
     * Only ever added to through putAll, never cleared here, so an entry from a later command
     * replaces an earlier one with the same key.
     */
    private final Map<String, DTCModel> troublesMap = new HashMap<>();

    public CustomTroubleCodesMultiCommand() {
        this(null);
    }

    public CustomTroubleCodesMultiCommand(List<String> ecuIdList) {
        super("19");
        this.ecuIdList = initEcuIdList(ecuIdList);
    }

    /**
     * With no ids and no Session, the ReadProtocolException is stored in thrownException and
     * thrown from the constructor. With a Session, the list holds the id of each ECU in array
     * order.
     */
    private List<String> initEcuIdList(List<String> ecuIdList) {
        if (ecuIdList == null || ecuIdList.isEmpty()) {
            if (Session.getInstance() == null) {
                Logger.log("#setEcuId() -> Warning! Session is null.");
                thrownException = new ReadProtocolException();
                throw thrownException;
            }
            ecuIdList = new ArrayList<>();

            for (Ecu ecu : Session.getInstance().getEcuArray()) {
                ecuIdList.add(ecu.getId());
            }
        }
        return ecuIdList;
    }

    @Override
    protected List<ObdCommand> createCommandList() {
        // Rebuilt on every call. Each DtcCommands(ecuId) is added whole, so two ids give the first
        // set followed by the second.
        dtcCommandsList = new ArrayList<>();
        for (String ecuId : ecuIdList) {
            dtcCommandsList.addAll(new DtcCommands(ecuId));
        }
        return dtcCommandsList;
    }

    @Override
    protected void performCalculations() {
        for (ObdCommand obdCommand : dtcCommandsList) {
            if (obdCommand instanceof CustomDtcCommand) {
                CustomDtcCommand customDtcCommand = (CustomDtcCommand)obdCommand;
                // Commands whose cmd string appears in DtcCommands.getLogCommands() are skipped
                // and add nothing to troublesMap.
                if (checkToLogsCommand(customDtcCommand.getCmd())) {
                    continue;
                }
                customDtcCommand.performCalculations();
                troublesMap.putAll(customDtcCommand.getTroublesMap());
            }
        }
    }

    @Override
    public int getResultStatus() {
        // Order matters: NO DATA is checked first, so it counts as positive even if the map holds
        // codes. Otherwise any code makes the result negative, and only an empty map falls through
        // to the base class.
        if (thrownException instanceof NoDataException) {
            return RESULT_STATUS_POSITIVE;
        }
        if (!troublesMap.isEmpty()) {
            return RESULT_STATUS_NEGATIVE;
        }

        return super.getResultStatus();
    }

    @Override
    public String getFormattedResult(Context ctx) {
        // Only the no-codes case produces text; with codes the result is empty and callers read
        // them through getTroublesMap.
        if (troublesMap.isEmpty()) {
            return ctx.getString(R.string.no_trouble_codes_result);
        }
        return "";
    }

    @Override
    public String getCommandResult(Context ctx) {
        // On NO DATA this avoids the base result and gives the no-trouble text whenever the map is
        // empty.
        if (thrownException instanceof NoDataException) {
            return getFormattedResult(ctx);
        }
        return super.getCommandResult(ctx);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.TROUBLE_CODES.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.TROUBLE_CODES.getName());
    }

    private boolean checkToLogsCommand(String tag) {
        return DtcCommands.getLogCommands().contains(tag);
    }

    /**
     * Returns the field itself, so a caller's changes affect getResultStatus and
     * getFormattedResult.
     */
    public Map<String, DTCModel> getTroublesMap() {
        return troublesMap;
    }
}
