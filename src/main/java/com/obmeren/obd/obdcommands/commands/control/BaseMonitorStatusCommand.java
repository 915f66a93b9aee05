/*
 * Decodes a monitor-status reply into single bits and groups them into monitor tests.
 * performCalculations fills bitMap from buffer indexes 3 to 5, keying each bit by a letter from
 * bitNameLetters and its bit number. The test-list methods then wrap pairs of those keys in
 * MonitorTest objects that hold a reference to the same map. bitMap is null until
 * performCalculations has run, so it must come first. Bit B3 selects spark or compression
 * ignition, and that choice sets the names given to the non-continuous tests.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply only the request string; decoding, grouping and the demo reply are shared
 * here.
 */
public abstract class BaseMonitorStatusCommand extends ObdCommand {
    /**
     * The two values B3 may take: 0 selects the spark-ignition names and 1 selects the
     * compression-ignition names.
     */
    public static final int SPARK_IGNITION_ENGINE_TYPE = 0;
    public static final int COMPRESSION_IGNITION_ENGINE_TYPE = 1;
    private static final String TAG = "BaseMonitorStatusCommand";
    /**
     * Letters map in order to buffer indexes 3, 4 and 5, so the length of this array sets how many
     * bytes performCalculations reads.
     */
    protected String[] bitNameLetters = {"B", "C", "D"};
    protected Map<String, Integer> bitMap;

    public BaseMonitorStatusCommand(String command) {
        super(command);
    }

    /**
     * Splits response bytes B, C and D into single bits,
     * stored under keys like "B3" (byte letter + bit number)
     */
    @Override
    protected void performCalculations() {
        // A new map is made on each call, so bits from an earlier reply never carry over;
        // MonitorTests built before keep the old map.
        bitMap = new HashMap<String, Integer>(bitNameLetters.length * 8);
        int bufferIndex;
        for (int i = 0; i < bitNameLetters.length; i++) {
            // Indexes 0 to 2 are skipped. If the demo reply 41 01 00 07 6D 00 is stored as six
            // bytes, B is 0x07, C is 0x6D and D is 0x00.
            bufferIndex = i + 3;
            int currentByte = buffer.get(bufferIndex);
            for (int j = 7; j >= 0; j--) {
                String bitKey = bitNameLetters[i] + j;
                int bitValue = 1;
                int partialBitValue = 1 << j;
                // With currentByte 0x07: for j=2 the mask is 0x04 and the AND is nonzero, so B2=1;
                // for j=3 the mask is 0x08 and the AND is zero, so B3=0.
                if ((currentByte & partialBitValue) == 0) {
                    bitValue = 0;
                }
                bitMap.put(bitKey, bitValue);
            }
        }
    }

    /**
     * Lists every bit as "key: value", one per line
     */
    @Override
    public String getFormattedResult(Context context) {
        StringBuilder results = new StringBuilder();
        // HashMap iteration order is unspecified, so the lines are not sorted by key.
        for (String bitKey : bitMap.keySet()) {
            results.append(bitKey).append(": ").append(bitMap.get(bitKey)).append("\n");
        }
        return results.toString();
    }

    /**
     * A map built by performCalculations always holds B3 as 0 or 1, so the throw happens only when
     * bitMap is null or the map was filled some other way.
     */
    protected int getEngineIgnitionType() throws ReadProtocolException {
        if (bitMap == null || !bitMap.containsKey("B3") ||
                (bitMap.get("B3") != SPARK_IGNITION_ENGINE_TYPE && bitMap.get("B3") != COMPRESSION_IGNITION_ENGINE_TYPE)) {
            Logger.log("BaseMonitorStatusCommand#getEngineIgnitionType() -> bad engine ignition type");
            throw new ReadProtocolException();
        }
        return bitMap.get("B3");
    }

    /**
     * Each continuous test pairs an availability bit among B0 to B2 with a completion bit four
     * places higher (B4 to B6).
     */
    public List<MonitorTest> getContinuousMonitorTests(Context context) {
        List<MonitorTest> continuousMonitorTests = new ArrayList<MonitorTest>(3);
        MonitorTest monitorTest = new MonitorTest(context.getString(R.string.components_monitor_test), "B2", "B6", bitMap);
        continuousMonitorTests.add(monitorTest);

        monitorTest = new MonitorTest(context.getString(R.string.fuel_system_monitor_test), "B1", "B5", bitMap);
        continuousMonitorTests.add(monitorTest);

        monitorTest = new MonitorTest(context.getString(R.string.misfire_monitor_test), "B0", "B4", bitMap);
        continuousMonitorTests.add(monitorTest);
        return continuousMonitorTests;
    }

    /**
     * All eight tests take availability from a C bit and completion from the D bit with the same
     * number; only the names change with ignition type, and a missing bitMap surfaces here as
     * ReadProtocolException.
     */
    public List<MonitorTest> getNonContinuousMonitorTests(Context context) throws ReadProtocolException {
        List<MonitorTest> nonContinuousMonitorTests = new ArrayList<MonitorTest>(8);

        MonitorTest monitorTest;
        if (getEngineIgnitionType() == SPARK_IGNITION_ENGINE_TYPE) {
            monitorTest = new MonitorTest(context.getString(R.string.egr_monitor_test), "C7", "D7", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.oxygen_heater_monitor_test), "C6", "D6", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.oxygen_monitor_test), "C5", "D5", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.refrigerant_monitor_test), "C4", "D4", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.secondary_air_monitor_test), "C3", "D3", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.evaporative_system_monitor_test), "C2", "D2", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.heated_catalyst_monitor_test), "C1", "D1", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.catalyst_monitor_test), "C0", "D0", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

        } else {
            monitorTest = new MonitorTest(context.getString(R.string.egr_vvt_monitor_test), "C7", "D7", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.pm_filter_monitor_test), "C6", "D6", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.exhaust_gas_monitor_test), "C5", "D5", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            // The same reserved name is used for both C4/D4 and C2/D2 in the compression-ignition
            // branch.
            monitorTest = new MonitorTest(context.getString(R.string.reserved_monitor_test), "C4", "D4", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.boost_pressure_monitor_test), "C3", "D3", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.reserved_monitor_test), "C2", "D2", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.NOx_monitor_test), "C1", "D1", bitMap);
            nonContinuousMonitorTests.add(monitorTest);

            monitorTest = new MonitorTest(context.getString(R.string.NMHC_catalyst_monitor_test), "C0", "D0", bitMap);
            nonContinuousMonitorTests.add(monitorTest);
        }

        return nonContinuousMonitorTests;
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // A single fixed reply feeds the demo path.
        String[] commands = new String[1];

        commands[0] = "41 01 00 07 6D 00";


        return commands;
    }

    /**
     * A read-only view over two keys of a shared bit map; it stores the map reference it is given,
     * so later edits to that map change its answers.
     */
    public static class MonitorTest {
        private Map<String, Integer> bitMap;
        private String keyAvailability;
        private String keyCompleteness;
        private String monitorTestName;

        public MonitorTest(String monitorTestName, String keyAvailability, String keyCompleteness, Map<String, Integer> bitMap) {
            this.bitMap = bitMap;
            this.keyAvailability = keyAvailability;
            this.keyCompleteness = keyCompleteness;
            this.monitorTestName = monitorTestName;
        }

        /**
         * Available means the availability bit is 1; a missing key counts as not available.
         */
        public boolean isTestAvailable() {
            return bitMap.containsKey(keyAvailability) && bitMap.get(keyAvailability) == 1;
        }

        /**
         * Completed means the completeness bit is 0; a missing key counts as not completed.
         */
        public boolean isTestCompleted() {
            return bitMap.containsKey(keyCompleteness) && bitMap.get(keyCompleteness) == 0;
        }

        public String getMonitorTestName() {
            return monitorTestName;
        }

    }
}
