/*
 * Handles supported-PID bitmap requests whose replies may hold lines from several ECUs.
 * matchLinesWithEcuId groups the raw lines by the ECU id found between two column positions.
 * fillBuffer then strips headers from each line, ORs all lines together into the shared buffer and
 * keeps each ECU's own hex. performCalculations turns the merged bitmap into PID support flags,
 * with the ECU list and active ECU coming from the Session singleton.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.exceptions.NonNumericResponseException;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Determine the PIDs that are supported.
 */
public abstract class AvailablePidsCommand extends ObdCommand {

    /**
     * Maps each PID, in uppercase hex without leading zeros, to whether its bit was set.
     */
    protected Map<String, Boolean> availablePids;
    /**
     * Maps an ECU id to that ECU's raw lines joined by newlines. It is rebuilt on every
     * matchLinesWithEcuId call and read by fillBuffer.
     */
    private Map<String, String> ecuResponseLineMap;
    /**
     * Maps an ECU id to the header-stripped hex of the last line fillBuffer processed for that
     * ECU.
     */
    private Map<String, String> ecuRowHexMap;

    public AvailablePidsCommand(String command) {
        super(command);
    }

    @Override
    protected String matchLinesWithEcuId(String[] lines, int idBegin, int idEnd) {
        ecuResponseLineMap = new HashMap<>();
        ecuRowHexMap = new HashMap<>();

        Ecu[] ecuList = Session.getInstance().getEcuArray();

        // Drops repeated identical lines while keeping first-seen order, so a duplicated line is
        // not joined twice.
        List<String> rows = new ArrayList<>(new LinkedHashSet<>(Arrays.asList(lines)));

        for (Ecu ecu : ecuList) {
            String key = ecu.getId();
            for (String row : rows) {
                if (row.length() >= idEnd && row.substring(idBegin, idEnd).equalsIgnoreCase(key)) {
                    // A further matching line for the same ECU is appended after a newline rather
                    // than replacing the earlier one.
                    String newRow = ecuResponseLineMap.containsKey(key) && ecuResponseLineMap.get(key) != null ?
                            ecuResponseLineMap.get(key).concat("\n") : "";
                    newRow = newRow.concat(row);
                    ecuResponseLineMap.put(key, newRow);
                }
            }
        }

        String activeEcuId = Session.getInstance().getActiveEcu().getId();

        // This branch runs when no line carried a known id. Empty input returns "". Otherwise the
        // first line is credited to the active ECU, and if there were several lines a
        // ReadProtocolException is also recorded.
        if (ecuResponseLineMap.size() == 0) {
            if (lines.length == 0) {
                return "";
            } else {
                ecuResponseLineMap.put(activeEcuId, lines[0]);

                if (lines.length == 1) {
                    return lines[0];
                } else {
                    Logger.log("#matchLinesWithEcuId() -> " + getName() + ": ecu response has not ECU id");
                    thrownException = new ReadProtocolException();
                    return lines[0];
                }
            }
        } else {
            // If the active ECU did not answer, the first raw line is stored under its id so that
            // it still has an entry to return.
            if (!ecuResponseLineMap.containsKey(activeEcuId)) {
                ecuResponseLineMap.put(activeEcuId, lines[0]);
            }
            return ecuResponseLineMap.get(activeEcuId);
        }
   }

    @Override
    protected void fillBuffer() {
        // rawData is saved first, because each row is swapped into it so that removeHeaders works
        // on that row alone.
        String realRawData = rawData;
        String currentRowOnProcess = "";

        try {
            if (ecuResponseLineMap != null && ecuResponseLineMap.size() > 0) {
                for (Map.Entry<String, String> rows : ecuResponseLineMap.entrySet()) {
                    String[] allRows = rows.getValue().split("\n");
                    for (String row : allRows) {
                        StringBuilder rawRes = new StringBuilder();
                        rawData = row;
                        removeHeaders();
                        ecuRowHexMap.put(rows.getKey(), rawData);
                        // Bytes are ORed pairwise over the longer string, and the shorter one is
                        // padded with zero. For example, "BE1F" and "0120" give BE|01=BF and
                        // 1F|20=3F, producing "BF3F".
                        int oldL = currentRowOnProcess.length() > rawData.length() ?
                                currentRowOnProcess.length() : rawData.length();
                        int from = 0;
                        for (int to = 2; to <= oldL; from = to, to += 2) {
                            String newB = currentRowOnProcess.length() < to ?
                                    "0" : currentRowOnProcess.substring(from, to);
                            String curB = rawData.length() >= to ?
                                    rawData.substring(from, to) : "0";
                            rawRes.append(String.format("%02X", Integer.decode("0x" + newB) | Integer.decode("0x" + curB)));
                        }
                        currentRowOnProcess = rawRes.toString();
                    }
                }
            }
        } catch (Exception ex) {
            StringBuilder data = new StringBuilder(ecuResponseLineMap.size());
            data.append("Data: ");
            for (Map.Entry<String, String> rows : ecuResponseLineMap.entrySet()) {
                data.append(rows.getKey()).append(": ").append(rows.getValue());
            }
            Logger.log("#fillBuffer() -> Can't pars rows in response.\n" + data.append("\n")
                    .append("Throws: ").append(ex.getMessage()).toString());
            // fall back to the unprocessed response
            currentRowOnProcess = realRawData;
        } finally {
            // rawData is restored in every case, so it keeps the full multi-line response.
            rawData = realRawData;

            // clean data, remove all non-valuable chars
            String cleanData = currentRowOnProcess.replaceAll("\\s", "")
                    .replaceAll("(BUS INIT)|(BUSINIT)|(\\.)","");

            // Only uppercase hex passes this check. An empty result also fails and throws, for
            // example when ecuResponseLineMap was never filled.
            if (!cleanData.matches("([0-9A-F])+")) {
                Logger.log("#fillBuffer -> " + getName() + " command throw: NonNumericResponseException");
                throw new NonNumericResponseException(cleanData);
            }

            // read string each two chars
            buffer.clear();
            int begin = 0;
            int end = 2;
            // A trailing odd character is dropped, so seven hex digits give three bytes.
            while (end <= cleanData.length()) {
                buffer.add(Integer.decode("0x" + cleanData.substring(begin, end)));
                begin = end;
                end += 2;
            }
            Logger.log("#fillBuffer -> " + getName() + ": " + buffer.toString());
        }
    }

    @Override
    protected void performCalculations() {
        // Decodes the bitmap merged from all ECUs, not just the one from the active ECU.
        availablePids = getAvailablePids(buffer);
    }

    @Override
    public String getFormattedResult(Context textContext) {
        StringBuilder res = new StringBuilder();

        // Emits one "PID: flag" line per entry, in HashMap order, so the lines are not sorted by
        // PID.
        for (String key : availablePids.keySet()) {
            res.append(key).append(": ").append(availablePids.get(key)).append("\n");
        }

        return res.toString();
    }

    public Map<String, Boolean> getAvailablePidsByEcu(String ecuId) {
        // Decodes one ECU's stored hex the same way buffer is filled. It returns null for an ECU
        // that has no stored row.
        if (ecuRowHexMap.containsKey(ecuId)) {
            String data = ecuRowHexMap.get(ecuId);

            List<Integer> buffer = new ArrayList<>();
            int begin = 0;
            int end = 2;
            while (end <= data.length()) {
                buffer.add(Integer.decode("0x" + data.substring(begin, end)));
                begin = end;
                end += 2;
            }

            return getAvailablePids(buffer);
        }

        return null;
    }

    private Map<String, Boolean> getAvailablePids(List<Integer> buffer) {

        final String str = cmd.replaceAll("\\s", "");
        // The command's PID is the range base. For example, "01 20" gives 0x20, so the first bit
        // maps to 0x21.
        int val = Integer.parseInt(str.substring(2, str.length()), 16);
        val++; // start with next pid

        // Bytes from index 2 onward hold eight flags each. With fewer than two bytes the capacity
        // is negative, and HashMap throws IllegalArgumentException.
        Map<String, Boolean> available = new HashMap<>((buffer.size() - 2) * 8);
        int count = buffer.size();

        for (int i = 2; i < count; i++) {
            int currentNumber = buffer.get(i);
            // Bits are read from the most significant down. With "01 00" and the byte BE
            // (10111110), PIDs "1" and "3" through "7" are true, while "2" and "8" are false.
            for (int j = 7; j >= 0; j--, val++) {
                available.put(Integer.toHexString(val).toUpperCase(), (currentNumber & (1 << j)) != 0);
            }
        }

        return available;
    }

    public Map<String, Boolean> getAvailablePids() {
        return availablePids;
    }
}
