/*
 * Pairs each command with a fixed English name and an Android string resource. Commands return
 * getValue from their getName as a key that does not change with the locale, and resolve getName
 * through a Context for the text the user sees.
 */
package com.obmeren.obd.obdcommands.enums;

import androidx.annotation.StringRes;

import com.obmeren.obd.obdcommands.R;

/**
 * Names of the commands: value is the fixed name used by getName, name the display string.
 */
public enum AvailableCommandNames {

    ABS_LOAD("Absolute load", R.string.abs_load_01_43),
    AIR_INTAKE_TEMP("Air Intake Temperature", R.string.air_intake_temp_01_0F),
    AMBIENT_AIR_TEMP("Ambient Air Temperature", R.string.ambient_air_temp_01_46),
    BAROMETRIC_PRESSURE("Barometric Pressure", R.string.barometric_pressure_01_33),
    /**
     * Its resource name, like that of EQUIV_RATIO, ends in PID 44, but the two fixed names differ,
     * so the commands using them still get distinct names.
     */
    COMMANDED_AIR_FUEL_RATIO("Commanded Air Fuel Ratio", R.string.commanded_air_fuel_ratio_01_44),
    CONTROL_MODULE_VOLTAGE("Control Module Power Supply", R.string.control_module_voltage_01_42),
    DESCRIBE_PROTOCOL("Describe protocol", R.string.describe_protocol),
    DESCRIBE_PROTOCOL_NUMBER("Describe protocol number", R.string.describe_protocol_number),
    DISTANCE_TRAVELED_AFTER_CODES_CLEARED("Distance traveled since codes cleared", R.string.distance_since_cc_01_31),
    /**
     * DTC_MIL_STATUS and DTC_NUMBER both come from the reply to 01 01, as their resource names
     * show, and are kept as two entries with their own names.
     */
    DTC_MIL_STATUS("MIL Status", R.string.dtc_mil_status_01_01),
    DTC_NUMBER("Diagnostic Trouble Codes", R.string.dtc_number_01_01),
    ENGINE_COOLANT_TEMP("Engine Coolant Temperature", R.string.engine_coolant_temp_01_05),
    ENGINE_LOAD("Engine Load", R.string.engine_load_01_04),
    ENGINE_OIL_TEMP("Engine Oil Temperature", R.string.engine_oil_temp_01_5C),
    ENGINE_RPM("Engine RPM", R.string.engine_rpm_01_0C),
    ENGINE_RUNTIME("Engine Runtime", R.string.engine_runtime_01_1F),
    EQUIV_RATIO("Commanded Equivalence Ratio", R.string.equiv_ratio_01_44),
    FUEL_CONSUMPTION_RATE("Fuel Consumption Rate", R.string.fuel_consumption_rate_01_5E),
    FUEL_LEVEL("Fuel Level", R.string.fuel_level_01_2F),
    FUEL_PRESSURE("Fuel Pressure", R.string.fuel_pressure_01_0A),
    FUEL_RAIL_PRESSURE("Fuel Rail Pressure", R.string.fuel_rail_pressure_01_23),
    FUEL_TYPE("Fuel Type", R.string.fuel_type_01_51),
    INTAKE_MANIFOLD_PRESSURE("Intake Manifold Pressure", R.string.intake_manifold_pressure_01_0B),
    MAF("Mass Air Flow", R.string.maf_01_10),
    PENDING_TROUBLE_CODES("Pending Trouble Codes", R.string.pending_trouble_codes_07),
    PERMANENT_TROUBLE_CODES("Permanent Trouble Codes", R.string.permanent_trouble_codes_0A),
    /**
     * The four requests for supported-PID ranges, from 01-20 up to 61-80, each covering 32 PIDs.
     */
    PIDS_01_20("Available PIDs 01-20", R.string.pids_01_20),
    PIDS_21_40("Available PIDs 21-40", R.string.pids_21_40),
    PIDS_41_60("Available PIDs 41-60", R.string.pids_41_60),
    PIDS_61_80("Available PIDs 61-80", R.string.pids_61_80),
    SPEED("Vehicle Speed", R.string.speed_01_0D),
    THROTTLE_POS("Throttle Position", R.string.throttle_pos_01_11),
    TIMING_ADVANCE("Timing Advance", R.string.timing_advance_01_0E),
    TROUBLE_CODES("Trouble Codes", R.string.trouble_codes_03),
    VIN("Vehicle Identification Number (VIN)", R.string.vin_09_02);

    /**
     * Commands return this text from getName, so two constants with the same text would give two
     * commands the same name.
     */
    private final String value;
    private final int name;

    AvailableCommandNames(String value, @StringRes int name) {
        this.value = value;
        this.name = name;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Returns a string resource id for Context.getString, not the constant's identifier; that one
     * still comes from Enum.name(), which this method does not override.
     */
    @StringRes
    public final int getName() {
        return name;
    }
}
