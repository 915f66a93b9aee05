package com.obmeren.obd.obdcommands.commands;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;
import com.obmeren.obd.obdcommands.exceptions.BusInitException;
import com.obmeren.obd.obdcommands.exceptions.EmptyResponseException;
import com.obmeren.obd.obdcommands.exceptions.MisunderstoodCommandException;
import com.obmeren.obd.obdcommands.exceptions.NoDataException;
import com.obmeren.obd.obdcommands.exceptions.NonNumericResponseException;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.obdcommands.exceptions.ResponseException;
import com.obmeren.obd.obdcommands.exceptions.StoppedException;
import com.obmeren.obd.obdcommands.exceptions.UnableToConnectException;
import com.obmeren.obd.obdcommands.exceptions.UnknownErrorException;
import com.obmeren.obd.obdcommands.exceptions.UnsupportedCommandException;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.obdcommands.utils.AppContext;
import com.obmeren.obd.obdcommands.utils.CmdLogger;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringBufferInputStream;
import java.util.ArrayList;

/**
 * Base OBD command.
 */
public abstract class ObdCommand implements ObdCommandResult {

    /**
     * Static, so one delay is shared by every command. Null or a value of zero or less means no
     * delay.
     */
    protected static Long responseDelayInMs;
    protected long end;
    protected long start;
    /**
     * Order matters: checkForErrors throws the first matching entry. Each command has its own
     * instances, and checkForErrors sets cmd on them.
     */
    private final ResponseException[] ERROR_RESPONSE_EXCEPTIONS = new ResponseException[]{
            new UnableToConnectException(),
            new BusInitException(),
            new MisunderstoodCommandException(),
            new NoDataException(),
            new StoppedException(),
            new UnknownErrorException(),
            new UnsupportedCommandException(),
            new EmptyResponseException(),
    };
    /**
     * Reading from device result buffer
     */
    protected ArrayList<Integer> buffer = null;
    /**
     * Command which we send to device(from menu)
     */
    protected String cmd = null;
    /**
     * Result raw data from device
     */
    protected String rawData = null;
    /**
     * Exception that OBD response throws.
     */
    protected ResponseException thrownException = null;

    /**
     * <p>Constructor for ObdCommand.</p>
     */
    ObdCommand() {
        // Leaves cmd null; any method that reads cmd needs it set first.
        this.buffer = new ArrayList<>();
    }

    /**
     * <p>Constructor for ObdCommand.</p>
     *
     * @param command a {@link String} object.
     */
    public ObdCommand(String command) {
        this.cmd = command;
        this.buffer = new ArrayList<>();
    }

    /**
     * Copy ctor.
     *
     * @param other a {@link ObdCommand} object.
     */
    public ObdCommand(ObdCommand other) {
        // Only the command string is copied. Buffer, raw data and errors start fresh.
        this(other.cmd);
    }

    /**
     * <p>switchToMode2.</p>
     */
    public void switchToMode2() {
        // cmd must have at least two characters. "010C" becomes "020C"; any other mode throws.
        if (!cmd.substring(0, 2).equals("01")) {
            throw new IllegalStateException("Command can't be switched into Mode 2");
        }
        cmd = "02".concat(cmd.substring(2));
    }

    /**
     * Run obd command.
     *
     * @param in  a {@link InputStream} object.
     * @param out a {@link OutputStream} object.
     * @throws IOException          if any.
     * @throws InterruptedException When input stream reading was broken
     */
    public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {
        // Locking on the class runs one command at a time across all instances. The delays are
        // slept while the lock is held, once before sending and once before reading.
        synchronized (ObdCommand.class) {
            start = System.currentTimeMillis();
            if (responseDelayInMs != null && responseDelayInMs > 0) {
                Thread.sleep(responseDelayInMs);
            }
            sendCommand(out);
            if (responseDelayInMs != null && responseDelayInMs > 0) {
                Thread.sleep(responseDelayInMs);
            }
            readResult(in);
            end = System.currentTimeMillis();
        }
    }

    /**
     * <p>sendCommand.</p>
     *
     * @param out a {@link OutputStream} object.
     * @throws IOException          if any.
     * @throws InterruptedException When OutputStream writing was broken
     */
    protected void sendCommand(OutputStream out) throws IOException, InterruptedException {
        // The carriage return ends the command line sent to the device.
        out.write((cmd + "\r").getBytes());
        out.flush();
        Logger.log("#sendCommand -> "+getName()+": " + cmd);
    }

    /**
     * <p>resendCommand.</p>
     *
     * @param out a {@link OutputStream} object.
     * @throws IOException          if any.
     * @throws InterruptedException When OutputStream writing was broken
     */
    protected void resendCommand(OutputStream out) throws IOException, InterruptedException {
        // Sends only a bare carriage return, without the command text, then waits the shared
        // delay.
        out.write("\r".getBytes());
        out.flush();
        if (responseDelayInMs != null && responseDelayInMs > 0) {
            Thread.sleep(responseDelayInMs);
        }
    }

    /**
     * Reads the response, cleans it, checks it for errors, fills the buffer
     * and performs the calculations.
     *
     * @throws IOException          if any.
     */
    public void readResult(InputStream in) throws IOException {
        // Order matters: the response is cleaned before a line is picked, and headers are removed
        // before errors are checked. Errors are checked before the buffer is filled, so a failed
        // response never reaches performCalculations.
        readRawData(in);
        writeCmdLogs();
        cleanResponse(rawData);
        findProperEcuResponseLine();
        removeHeaders();
        checkForErrors();
        fillBuffer();
        performCalculations();
        Logger.log("#readResult -> "+getName()+": "+"rawData = "+rawData);
    }

    protected void writeCmdLogs(){
        String rawDataInfo = cmd + "\r\n" +
                rawData;
        CmdLogger.log(AppContext.getContext(), rawDataInfo);
    }

    protected abstract void performCalculations();

    /**
     * Blocks until '>' or end of stream. Because of the cast, a 0xFF byte also equals -1 and ends
     * the read.
     */
    protected void readRawData(InputStream in) throws IOException {
        StringBuilder res = new StringBuilder();
        // read until '>' arrives OR end of stream reached
        char c;
        while (true) {
            byte b = (byte) in.read();
            if (b == -1) { // -1 if the end of the stream is reached
                break;
            }
            c = (char) b;
            if (c == '>') { // read until '>' arrives
                break;
            }
            res.append(c);
        }
        rawData = res.toString();
        Logger.log("#readRawData -> "+getName()+": "+res.toString());
    }

    /**
     * Clears any earlier error. Line breaks survive here so the ECU line can be picked later. For
     * cmd "01 0C", "010C\r41 0C 1A F8" becomes "410C1AF8".
     */
    public void cleanResponse(String result) {
        thrownException = null;
        rawData = result;
        // remove the SEARCHING message
        rawData = rawData.replaceAll("SEARCHING", "");
        // remove dots
        rawData = rawData.replaceAll("\\.", "");
        // remove all white spaces
        rawData = rawData.replaceAll(" ", "");
        String c = cmd.replaceAll("\\s", "");
        if(rawData.length() >= c.length()) {
            String firstFoundCommand = rawData.substring(0, c.length());
            if (firstFoundCommand.equalsIgnoreCase(c)) {
                rawData = rawData.substring(c.length());
            }
        }
        // Only the first line break, left behind by the echoed command, is removed.
        if (!rawData.isEmpty() && (rawData.startsWith("\r\n") || rawData.startsWith("\r") || rawData.startsWith("\n"))) {
            rawData = rawData.replaceFirst("\r\n|\r|\n", "");
        }
        Logger.log("#readRawData -> "+getName()+": "+rawData);
    }

    /**
     * ECU id position: chars 4 to 6 for non-CAN, 0 to 3 for the four listed 11-bit CAN protocols,
     * and 0 to 8 for other CAN protocols.
     */
    protected void findProperEcuResponseLine() {
        String[] lines = rawData.split("\r\n|\r|\n");
        Session session = Session.getInstance();
        ObdProtocol protocol = session.getProtocol();
        if(!protocol.isCanProtocol()){
            rawData = matchLinesWithEcuId(lines, 4, 6);
        }else{
            if(protocol == ObdProtocol.ISO_15765_4_CAN || protocol == ObdProtocol.ISO_15765_4_CAN_C
                    || protocol == ObdProtocol.USER1_CAN || protocol == ObdProtocol.USER2_CAN){
                rawData = matchLinesWithEcuId(lines, 0, 3);
            }else{
                rawData = matchLinesWithEcuId(lines, 0, 8);
            }
        }
    }

    /**
     * Returns the first line whose id matches the active ECU. Fallback: no lines gives "", one
     * line is returned as is, and with several lines the first is returned and
     * ReadProtocolException is recorded, which is thrown in checkForErrors.
     */
    protected String matchLinesWithEcuId(String[] lines, int indexStart, int indexEnd){
        String activeEcuId = Session.getInstance().getActiveEcu().getId();
        for (String line : lines) {
            if (line.length() >= indexEnd){
                if(line.substring(indexStart, indexEnd).equalsIgnoreCase(activeEcuId)) {
                    return line;
                }
            }
        }
        if(lines.length == 0){
            return "";
        }
        if(lines.length == 1){
            return lines[0];
        }
        Logger.log("#matchLinesWithEcuId() -> "+getName()+": " + "ecu response has not ECU id");
        thrownException = new ReadProtocolException();
        return lines[0];
    }

    /**
     * Some command return 7E8 id after command so we should clean our raw data from heads
     */
    protected void removeHeaders() {
        // A positive reply repeats the command with a leading 4: "010C" expects "410C". Commands
        // not starting with 0 keep rawData unchanged.
        String formatCmd = cmd.replaceAll("\\s", "").toUpperCase();
        if(!formatCmd.substring(0, 1).equals("0")){
            Logger.log("#removeHeaders() -> "+getName()+"; Warning! First symbol in command is not 0");
            return;
        }

        String responseCommand = "4"+formatCmd.substring(1);
        Logger.log("#removeHeaders() responseCommand: "+responseCommand);
        if(Session.getInstance() == null){
            Logger.log("#removeHeaders() -> Warning! Session is null");
            thrownException = new ReadProtocolException();
            return;
        }
        if (Session.getInstance().getProtocol().isCanProtocol()) {
            removeCanHeaders(responseCommand);
        }else{
            removeNonCanHeaders(responseCommand);
        }
    }

    protected void removeCanHeaders(String responseCommand) {
        ObdProtocol protocol = Session.getInstance().getProtocol();
        // Everything before the first occurrence of the reply is cut. The thresholds below only
        // log; a short offset is still cut.
        int startResponseIndex = rawData.toUpperCase().indexOf(responseCommand);
        if(startResponseIndex < 0){
            Logger.log("#removeCanHeaders() -> Can't find response command in response.");
            thrownException = new ReadProtocolException();
            return;
        }

        if(protocol == ObdProtocol.ISO_15765_4_CAN || protocol == ObdProtocol.ISO_15765_4_CAN_C
                || protocol == ObdProtocol.USER1_CAN || protocol == ObdProtocol.USER2_CAN){
            if(startResponseIndex < 5){
                Logger.log("11 bit potential warning!");
            }
        } else {
            if(startResponseIndex < 10){
                Logger.log("29 bit potential warning!");
            }
        }
        rawData = rawData.substring(startResponseIndex);
    }

    protected void removeNonCanHeaders(String responseCommand) {
        int startResponseIndex = rawData.toUpperCase().indexOf(responseCommand);
        if(startResponseIndex < 0){
            Logger.log("#removeCanHeaders() -> Can't find response command in response.");
            thrownException = new ReadProtocolException();
            return;
        }

        if(startResponseIndex < 6){
            Logger.log("non can potential warning!");
        }

        rawData = rawData.substring(startResponseIndex);
        // For non-CAN replies, the last two characters (one byte) are also dropped.
        rawData = rawData.substring(0, rawData.length() - 2);
    }

    /**
     * If the device answers with an error message,
     * we want to throw an exception with the appropriate message
     */
    public void checkForErrors() {
        // The first message that matches wins. A ReadProtocolException recorded earlier is thrown
        // only if no message matched.
        for (ResponseException exception : ERROR_RESPONSE_EXCEPTIONS) {
            exception.setCommand(cmd);
            if (exception.isError(rawData)) {
                Logger.log("#checkForErrors -> "+getName()+" command throw: " + exception.getMessage());
                thrownException = exception;
                throw exception;
            }
        }
        if(thrownException instanceof ReadProtocolException){
            throw thrownException;
        }
    }

    /**
     * This method will fill the buffer from the unformatted
     * string returned from the OBD.
     * At this point the string returned should only have
     * the data bytes returned from the OBD.<br>
     * <p>
     * A response with non-hexadecimal characters throws NonNumericResponseException.
     * </p>
     */
    protected void fillBuffer() {
        //remove white spaces
        rawData = rawData.replaceAll("\\s", "");

        //remove headers and whatnot
        rawData = rawData.replaceAll("(BUS INIT)|(BUSINIT)|(\\.)", "");

        // Accepts only non-empty, upper-case hex; lower-case hex throws.
        if (!rawData.matches("([0-9A-F])+")) {
            Logger.log("#fillBuffer -> "+getName()+" command throw: " + "NonNumericResponseException");
            throw new NonNumericResponseException(rawData);
        }

        // Chars are parsed in pairs, and an odd trailing char is ignored: "410C1AF8" gives [65,
        // 12, 26, 248].
        buffer.clear();
        int start = 0;
        int end = 2;
        while (end <= rawData.length()) {
            buffer.add(Integer.decode("0x" + rawData.substring(start, end)));
            start = end;
            end += 2;
        }
        // A mode 02 reply has the frame number after the PID ("42 0C 00 1A F8"): the data bytes start at index 2 as in mode 01.
        if (cmd.startsWith("02") && buffer.size() > 2) buffer.remove(2);
        Logger.log("#fillBuffer -> "+getName()+": "+buffer.toString());
    }

    /**
     * Returns the command name.
     *
     * @return the simple class name
     */
    public String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * <p>getCommandPID.</p>
     *
     * @return a {@link String} object.
     */
    public final String getCommandPID() {
        // Drops the two mode chars and one leading zero of the rest: "010C" gives "C", "0110"
        // gives "10". Needs at least three chars.
        String noSpaceCmd = cmd.replaceAll("\\s", "");
        if (noSpaceCmd.substring(2, 3).equals("0")) {
            return noSpaceCmd.substring(3, noSpaceCmd.length());
        }
        return noSpaceCmd.substring(2, noSpaceCmd.length());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCommandResult(Context context) {
        // A recorded error replaces the formatted value with the error's message string.
        if (thrownException == null) {
            return getFormattedResult(context);
        } else {
            return context.getString(thrownException.getErrorResult());
        }
    }

    /**
     * Returns the formatted result.
     *
     * @return the formatted result
     */
    public abstract String getFormattedResult(Context context);

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCommandName(Context context) {
        return context.getString(R.string.dummy_command_name);
    }

    /**
     * Check if buffer size is at least big enough
     *
     * @param minimalBufferSize Minimun buffer size
     * @throws ResponseException exception
     */
    protected void checkBufferSize(int minimalBufferSize) {
        if (buffer.size() < minimalBufferSize) {
            Logger.log(getName()+": buffer is less than expected: buffer size="+buffer.size()+"; target size="+minimalBufferSize);
            this.thrownException = new ReadProtocolException();
            throw this.thrownException;
        }
    }

    /**
     * Cycles through the core replies by i modulo their count: i = 4 picks "NO DATA".
     */
    public InputStream getDemoStream(int i) {
        String[] demoCoreCommands = getDemoCoreCommands();
        String demoCommand = demoCoreCommands[i%demoCoreCommands.length];
        return new StringBufferInputStream(cmd + " 80 F1 10 " + demoCommand + " ZZ");
    }

    /**
     * Subclasses override this to supply their own demo replies.
     */
    protected String[] getDemoCoreCommands() {
        return new String[]{"7F 01 12", "NO DATA", "UNABLE TO CONNECT"};
    }

    /**
     * Equality uses the class and cmd only, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ObdCommand that = (ObdCommand) o;
        return cmd.equals(that.cmd);
    }

    @Override
    public int hashCode() {
        return cmd.hashCode();
    }

    /**
     * Fallback value for subclasses that don't override it: 0, plus a log line.
     */
    public float getNumericResult() {
        Logger.log("Exception! Override method ObdCommand.getNumericResult() in a child class");
        return 0;
    }

    public static void setResponseTimeDelay(Long responseDelay){
        responseDelayInMs = responseDelay;
    }

    protected ArrayList<Integer> getBuffer() {
        return buffer;
    }

    public long getEnd() {
        return this.end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public ResponseException getResponseException() {
        return thrownException;
    }

    public Long getResponseTimeDelay() {
        return responseDelayInMs;
    }

    public String getResult() {
        return rawData;
    }

    @Override
    public int getResultStatus() {
        // Any recorded error gives neutral status; this method never returns negative.
        return thrownException == null ? RESULT_STATUS_POSITIVE : RESULT_STATUS_NEUTRAL;
    }

    public String getResultUnit(Context context) {
        return "";
    }

    public long getStart() {
        return this.start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
