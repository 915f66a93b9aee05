/*
 * Checks that OBD commands turn replies into results. Each test starts a Session with one active
 * ECU on a given protocol, feeds the command canned ELM327 text through run, and asserts the
 * formatted, numeric or parsed result or the exception it throws. The session comes first because
 * commands keep only the active ECU's lines. tearDown clears the static Session, PersistentCommand
 * state and unit delegate so one test's setup does not reach the next.
 */
package com.obmeren.obd.obdcommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.PersistentCommand;
import com.obmeren.obd.obdcommands.commands.control.CustomDtcCommand;
import com.obmeren.obd.obdcommands.commands.control.FreezeTroubleCodeCommand;
import com.obmeren.obd.obdcommands.commands.control.MonitorStatusSinceDtcClearedCommand;
import com.obmeren.obd.obdcommands.commands.control.TroubleCodesCommand;
import com.obmeren.obd.obdcommands.commands.control.VinCommand;
import com.obmeren.obd.obdcommands.commands.engine.LoadCommand;
import com.obmeren.obd.obdcommands.commands.engine.RPMCommand;
import com.obmeren.obd.obdcommands.commands.fuel.EvapSystemVaporPressureCommand;
import com.obmeren.obd.obdcommands.commands.fuel.FuelTrimCommand;
import com.obmeren.obd.obdcommands.commands.protocol.AvailablePidsCommand_01_20;
import com.obmeren.obd.obdcommands.commands.protocol.DescribeProtocolNumberCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ResetTroubleCodeByHeadersMultiCommand;
import com.obmeren.obd.obdcommands.commands.temperature.EngineCoolantTemperatureCommand;
import com.obmeren.obd.obdcommands.enums.FuelTrim;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;
import com.obmeren.obd.obdcommands.exceptions.BusInitException;
import com.obmeren.obd.obdcommands.exceptions.NoDataException;
import com.obmeren.obd.obdcommands.exceptions.UnsupportedCommandException;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.obdcommands.utils.units.Distance;
import com.obmeren.obd.obdcommands.utils.units.Speed;
import com.obmeren.obd.obdcommands.utils.units.Temperature;
import com.obmeren.obd.obdcommands.utils.units.UnitSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Commands fed ELM327 replies (headers on) the way ObdCommand.run reads them, up to '>'. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObdCommandsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Session.clean();
        PersistentCommand.reset();
        UnitSettings.setDelegate(null);
    }

    private void session(ObdProtocol protocol, String ecuId) {
        // Cleared first so each call replaces the previous session; the single ECU is the active
        // one.
        Session.clean();
        Session.init(app, "test", protocol, new Ecu[]{new Ecu(ecuId, "ECU-" + ecuId)}, false);
    }

    /** Lines end with '\r'; the reply ends with an empty line and the '>' prompt. */
    private <T extends ObdCommand> T run(T command, String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // E.g. lines "A" and "B" are fed as "A\rB\r\r>"; what the command writes goes to out and
        // is not checked.
        command.run(new ByteArrayInputStream((String.join("\r", lines) + "\r\r>").getBytes("UTF-8")), out);
        return command;
    }

    @Test
    public void rpmFromTheActiveEcuOnCanAndNonCan() throws Exception {
        session(ObdProtocol.ISO_15765_4_CAN, "7E8");
        // Two ECUs answer on CAN; 7E9 sends 00 00 and 7E8 sends 1A F8. 0x1AF8 is 6904, and 6904 /
        // 4 = 1726 rpm, so only the active ECU's row counts.
        assertEquals("1726rpm", run(new RPMCommand(), "7E9 04 41 0C 00 00", "7E8 04 41 0C 1A F8").getFormattedResult(app));
        session(ObdProtocol.ISO_9141_2, "10");
        // Non-CAN header 48 6B 10 names ECU 10 as sender; the last byte C4 is the frame's checksum
        // and is not part of the value.
        assertEquals("1726rpm", run(new RPMCommand(), "48 6B 10 41 0C 1A F8 C4").getFormattedResult(app));
    }

    @Test
    public void temperatureInCelsiusAndFahrenheit() throws Exception {
        session(ObdProtocol.ISO_15765_4_CAN, "7E8");
        // 0x7B is 123, and 123 − 40 = 83 °C.
        assertEquals("83.0°C", run(new EngineCoolantTemperatureCommand(), "7E8 03 41 05 7B").getFormattedResult(app));
        UnitSettings.setDelegate(new UnitSettings.UnitSettingsDelegate() {
            public Speed getSpeedUnit() { return Speed.MPH; }
            public Distance getDistanceUnit() { return Distance.MILES; }
            public Temperature getTemperatureUnit() { return Temperature.F; }
        });
        // The same byte read with the Fahrenheit delegate: 83 × 1.8 + 32 = 181.4 °F.
        assertEquals("181.4°F", run(new EngineCoolantTemperatureCommand(), "7E8 03 41 05 7B").getFormattedResult(app));
    }

    @Test
    public void percentageAndFuelTrim() throws Exception {
        session(ObdProtocol.ISO_14230_4_KWP, "10");
        // 0x80 is 128, and 128 × 100 / 255 ≈ 50.2 %; the trailing 49 is the KWP checksum.
        assertEquals("50.2%", run(new LoadCommand(), "83 F1 10 41 04 80 49").getFormattedResult(app));
        session(ObdProtocol.ISO_15765_4_CAN_B, "18DAF110");
        FuelTrimCommand trim = run(new FuelTrimCommand(FuelTrim.LONG_TERM_BANK_1), "18 DA F1 10 03 41 07 70");
        // 0x70 is 112, and (112 − 128) × 100 / 128 = −12.5 %; the 29-bit header 18 DA F1 10
        // matches the ECU id 18DAF110.
        assertEquals("-12.5%", trim.getFormattedResult(app));
    }

    @Test
    public void vinThatOnlyAnotherEcuSentIsNoData() throws Exception {
        // The active ECU is 7E9 but every line comes from 7E8, so nothing is left to read.
        session(ObdProtocol.ISO_15765_4_CAN, "7E9");
        VinCommand vin = new VinCommand();
        assertThrows(NoDataException.class, () -> run(vin, "7E8 10 14 49 02 01 32 54 31", "7E8 21 42 52 33 32 45 35 35",
                "7E8 22 43 31 32 33 34 35 36"));
        assertEquals(app.getString(R.string.no_data_exception_result), vin.getCommandResult(app));
    }

    @Test
    public void troubleCodesWithDescriptions() throws Exception {
        session(ObdProtocol.ISO_15765_4_CAN, "7E8");
        TroubleCodesCommand codes = run(new TroubleCodesCommand(null),
                "7E8 10 0A 43 04 01 33 01 34", "7E8 21 03 00 01 71 00 00 00");
        assertEquals("P0133, P0134, P0300, P0171, ", codes.formatResult());
        assertEquals("O2 sensor circuit slow response (bank 1 sensor 1)", codes.getCodesMap().get("P0133"));
        assertEquals("System too lean (bank 1)", codes.getCodesMap().get("P0171"));
        // AA across two bytes is a code's digits (P0AA6); only whole filler bytes are dropped.
        assertEquals("P0133, P0AA6, P0171, ", run(new TroubleCodesCommand(null),
                "7E8 10 08 43 03 01 33 0A A6", "7E8 21 01 71 AA AA AA AA AA").formatResult());

        // Non-CAN: another ECU's negative reply comes first; the active ECU's codes still count.
        session(ObdProtocol.ISO_9141_2, "10");
        // ECU 18 answers 7F 03 12, a negative reply to mode 03. In ECU 10's 40 35 the top two bits
        // 01 select C, giving C0035; 00 00 is an empty slot and 2A the checksum.
        codes = run(new TroubleCodesCommand(null), "48 6B 18 7F 03 12 E5", "48 6B 10 43 01 33 40 35 00 00 2A");
        assertEquals("P0133, C0035, ", codes.formatResult());
        assertEquals("Left front wheel speed sensor circuit", codes.getCodesMap().get("C0035"));
        // Mode 02 reply: PID 02 for frame 00 carries the code 01 33.
        assertEquals("P0133, ", run(new FreezeTroubleCodeCommand(null), "48 6B 10 42 02 00 01 33 2E").formatResult());
    }

    @Test
    public void evapPressureUnderVacuumIsNegative() throws Exception {
        session(ObdProtocol.ISO_15765_4_CAN, "7E8");
        // FF 38 read as a signed 16-bit value is −200, and −200 / 4 = −50 Pa.
        assertEquals(-50f, run(new EvapSystemVaporPressureCommand(), "7E8 04 41 32 FF 38").getNumericResult(), 0f);
    }

    @Test
    public void availablePidsMergeTwoRowsOfOneEcu() throws Exception {
        session(ObdProtocol.ISO_15765_4_CAN, "7E8");
        AvailablePidsCommand_01_20 pids = run(new AvailablePidsCommand_01_20(),
                "7E8 06 41 00 BE 1F A8 12", "7E8 06 41 00 00 00 00 01");
        // PIDs 01 to 20 are 32 flags, keyed by their hex numbers. BE's top bit sets "1" and its
        // second bit is clear for "2". "20" comes only from the second row's 01, so both rows are
        // merged.
        assertEquals(32, pids.getAvailablePids().size());
        assertTrue(pids.getAvailablePids().get("1") && pids.getAvailablePids().get("20"));
        assertFalse(pids.getAvailablePids().get("2"));
    }

    @Test
    public void kwpCodesOfAReplyCutShort() throws Exception {
        session(ObdProtocol.ISO_15765_4_CAN, "7E8");
        // 58 answers request 18 and announces 03 codes of three bytes each (code and status); the
        // last is cut short, and the test expects the two complete codes.
        CustomDtcCommand kwp = run(new CustomDtcCommand("1800FF00", "7E8"), "7E8 07 58 03 01 33 E0 01 71");
        assertEquals("P0133, P0171, ", kwp.formatResult());
    }

    @Test
    public void monitorStatusSinceCodesClearedAsksForPid01() throws Exception {
        session(ObdProtocol.ISO_15765_4_CAN, "7E8");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        new MonitorStatusSinceDtcClearedCommand().run(new ByteArrayInputStream(
                "7E8 06 41 01 00 07 65 00\r\r>".getBytes("UTF-8")), sent);
        // The request written is mode 01 PID 01 followed by the carriage return.
        assertEquals("01 01\r", sent.toString("UTF-8"));
    }

    @Test
    public void errorRepliesRaiseTheirExceptions() throws Exception {
        session(ObdProtocol.ISO_15765_4_CAN, "7E8");
        assertThrows(NoDataException.class, () -> run(new RPMCommand(), "SEARCHING...", "NO DATA"));
        // A 7F negative reply with code 12 to mode 01 means the ECU does not support the request.
        assertThrows(UnsupportedCommandException.class, () -> run(new RPMCommand(), "7E8 03 7F 01 12"));
        session(ObdProtocol.ISO_9141_2, "10");
        assertThrows(BusInitException.class, () -> run(new RPMCommand(), "BUS INIT: ...ERROR"));

        // A clear that fails on its first reset reports failure instead of crashing.
        ResetTroubleCodeByHeadersMultiCommand clear = new ResetTroubleCodeByHeadersMultiCommand(new String[]{"ATSH7E0"});
        assertThrows(NoDataException.class, () -> run(clear, "NO DATA"));
        // The status stays 0 when the first reset throws.
        assertEquals(0, clear.getResultStatus());
    }

    @Test
    public void describeProtocolNumberGivesTheProtocol() throws Exception {
        // ELM327 protocol numbers: the leading A marks an automatically found protocol, and 6 is
        // ISO 15765-4 CAN; 3 is ISO 9141-2.
        assertEquals(ObdProtocol.ISO_15765_4_CAN, run(new DescribeProtocolNumberCommand(), "A6").getObdProtocol());
        assertEquals(ObdProtocol.ISO_9141_2, run(new DescribeProtocolNumberCommand(), "3").getObdProtocol());
    }
}
