/*
 * Reads diagnostic trouble codes from an adapter reply and turns them into five-character codes
 * with descriptions. findProperEcuResponseLine keeps only the lines of the ECU named by ecuId and
 * strips them to bare code digits, by the CAN or non-CAN route. It then pads the digits to whole
 * groups of four and writes them back into rawData. performCalculations decodes each four-digit
 * group from the result text, skips P0000 and records each code in codes and codesMap, with a
 * description read from an asset file. fillBuffer and removeHeaders do nothing, so decoding works
 * on text rather than on a byte buffer.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;
import com.obmeren.obd.obdcommands.exceptions.NoDataException;
import com.obmeren.obd.obdcommands.exceptions.NonNumericResponseException;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.obdcommands.exceptions.UnsupportedCommandException;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Read and decode troubles codes from adapter.
 */
public abstract class BaseMultiTroubleCodesCommand extends ObdCommand {

    /**
     * Hex digits
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * DTC letters
     */
    protected static final char[] dtcLetters = {'P', 'C', 'B', 'U'};

    /**
     * A whole AA or FF byte (filler) of a hex string that starts on a byte boundary, with the bytes
     * before it in the group "kept". Replaced by FILLER_AS_ZERO it becomes 00, while an AA or FF
     * pair across two bytes (for example 0A A6 of P0AA6) stays.
     */
    protected static final String FILLER_BYTE = "\\G(?<kept>(?:..)*?)(?:AA|FF)";
    /**
     * Worked example: "0AA6AA" becomes "0AA600", because the lazy kept group advances two
     * characters at a time and finds AA only at the third byte.
     */
    protected static final String FILLER_AS_ZERO = "${kept}00";

    /**
     * Codes are appended as "P0133, " so the text keeps a trailing separator; an empty builder
     * means no codes were found.
     */
    protected StringBuilder codes = null;

    /**
     * Row filters upper-case each line before searching, so this id must be upper case to match;
     * Ecu ids are compared to it exactly.
     */
    protected String ecuId = null;

    /**
     * Maps each code to its description, which is null when no asset line was found; a repeated
     * code keeps one entry here but appears twice in codes.
     */
    protected Map<String, String> codesMap;

    public BaseMultiTroubleCodesCommand(String command, String ecuId) {
        // setEcuId runs last and may throw when no id is given and there is no Session.
        super(command);
        codes = new StringBuilder();
        codesMap = new HashMap<String, String>();
        setEcuId(ecuId);

    }

    public BaseMultiTroubleCodesCommand(ObdCommand other, String ecuId) {
        super(other);
        codes = new StringBuilder();
        codesMap = new HashMap<String, String>();
        setEcuId(ecuId);
    }

    /**
     * Method searches and preserves proper line(s) response for multi supported troubles codes command.
     * Row lines are filtered by ECU Id, the trouble code data is joined
     * and padded with zeros to a multiple of 4 digits.
     */
    @Override
    protected void findProperEcuResponseLine() {
        // Splits on any line ending, and Java drops trailing empty strings.
        String[] rawDataLines = rawData.split("\r\n|\r|\n");

        // Nothing was read
        if (rawDataLines.length == 0) {
            // "".split returns one empty element, so this fires only when rawData consists of line
            // breaks alone.
            thrownException = new ReadProtocolException();
            throw thrownException;
        }

        if (Session.getInstance() == null) {
            // Without a Session the error is only recorded and rawData is left as it was read.
            Logger.log("#findProperEcuResponseLine() -> Warning! Session is null");
            thrownException = new ReadProtocolException();
            return;
        }

        ObdProtocol activeProtocol = Session.getInstance().getProtocol();
        StringBuilder responseBuilder;
        // Non-CAN lines carry the ECU id just before the response mode; CAN lines are handled by
        // getCanData.
        if (!activeProtocol.isCanProtocol()) {
            responseBuilder = new StringBuilder(
                    getNonCanData(rawDataLines, Session.getInstance().getEcuArray()
                    )
            );

        } else {

            if (activeProtocol == ObdProtocol.ISO_15765_4_CAN || activeProtocol == ObdProtocol.ISO_15765_4_CAN_C
                    || activeProtocol == ObdProtocol.USER1_CAN || activeProtocol == ObdProtocol.USER2_CAN) {
                responseBuilder = new StringBuilder(
                        getCanData(rawDataLines, Session.getInstance().getEcuArray()
                        )
                );
            } else {
                responseBuilder = new StringBuilder(
                        getCanData(rawDataLines, Session.getInstance().getEcuArray()
                        )
                );
            }
        }

        // For example, 10 digits give dtcCount 3 and two "0"s are appended to reach 12, which
        // performCalculations needs because it reads four characters at a time.
        if (responseBuilder.length() % 4 != 0) {
            int dtcCount = (int) Math.ceil(responseBuilder.length() / 4f);
            int incompatibleCmdCount = 4 * dtcCount - responseBuilder.length();
            while (incompatibleCmdCount > 0) {
                responseBuilder.append("0");
                incompatibleCmdCount--;
            }
        }
        // rawData now holds only code digits, which is what the later steps read.
        rawData = responseBuilder.toString();
    }


    @Override
    protected void performCalculations() {
        int i = 0;
        // Relies on a length that is a multiple of four, as the padding in
        // findProperEcuResponseLine provides; otherwise substring runs past the end.
        String tc = getResult();
        while (i < tc.length()) {
            byte b1 = hexDigitToHighNibble(tc.charAt(i));
            // The top two bits of the first digit pick the letter and the next two bits pick the
            // second character. For "4420", '4' gives 0x40: (0x40&0xC0)>>6=1 gives 'C' and
            // (0x40&0x30)>>4=0 gives '0', so the code is C0420.
            String DTCCode = "" + dtcLetters[(b1 & 0xC0) >> 6];
            DTCCode += hexArray[(b1 & 0x30) >> 4];
            DTCCode += tc.substring(i + 1, i + 4);
            i += 4;

            // All-zero groups, which come from padding or from filler bytes turned into 00, are
            // empty slots rather than codes.
            if (DTCCode.equals("P0000")) {
                continue;
            }
            String description = getCodeDescription(DTCCode);

            codesMap.put(DTCCode, description);
            codes.append(DTCCode);
            codes.append(", ");
        }
    }

    @Override
    public void checkForErrors() {
        // With data present, recorded exceptions are ignored here; the parent check runs only when
        // nothing was kept and an error was noted.
        if ((rawData == null || rawData.isEmpty()) && thrownException != null) {
            super.checkForErrors();
        }
    }

    /**
     * Character.digit returns -1 for a non-hex character; -1<<4 is the byte 0xF0, which decodes to
     * letter U and second digit 3.
     */
    byte hexDigitToHighNibble(char s) {
        int digit = Character.digit(s, 16);
        return (byte) (digit << 4);
    }

    String getCodeDescription(String dtcCode) {
        // Opens the code base file for the code's letter
        // and finds the description of the requested code in it

        if (Session.getInstance() == null) {
            Logger.log("#getCodeDescription() -> Warning! Session is null");
            thrownException = new ReadProtocolException();
            return null;
        }

        Context appContext = Session.getInstance().getAppContext();
        // Only "en" and "ru" asset folders are used; any other language falls back to English.
        String lang = appContext.getString(R.string.lang);
        if (!lang.equals("en") && !lang.equals("ru")) {
            lang = "en";
        }
        String dtcBaseFilePath = "dtcbase/" + lang + "/";
        // The file is chosen by the code's letter, so P0133 is looked up in dtcbase/<lang>/P.txt.
        String baseFileName = dtcCode.substring(0, 1) + ".txt";
        try (InputStream in = appContext.getAssets().open(dtcBaseFilePath + baseFileName);
             Scanner sc = new Scanner(in)) {
            while (sc.hasNextLine()) {
                String line = sc.nextLine();
                // contains matches anywhere in the line, so the first line containing the code
                // wins.
                if (line.contains(dtcCode)) {
                    // The description starts at index 6 of the line and is run through the XOR
                    // routine before being returned.
                    return decryptString(line.substring(6));
                }
            }
        } catch (IOException e) {
            // A missing asset or a read error leaves the description null; the code is still
            // recorded.
            Logger.log("#getCodeDescription() throws: " + e.getMessage());
            // Just return null
        }
        return null;
    }

    /**
     * XOR with the same key twice restores the input, so one routine serves both directions.
     */
    private void encodeDecode(byte[] source, byte key) {
        for (int i = 0; i < source.length; i++) {
            source[i] = (byte) (source[i] ^ key);
        }
    }

    private String decryptString(String value) throws UnsupportedEncodingException {
        byte[] tmp = value.getBytes("UTF-8");
        encodeDecode(tmp, (byte) 2);
        return new String(tmp);
    }

    /**
     * Method set ecuId for ECU-filtering reading line by line.
     * If ecuId param is null/empty - active ECU Id will be used
     *
     * @param ecuId
     */
    public void setEcuId(String ecuId) {
        // A non-empty argument wins; otherwise the Session's active ECU is used, and with no
        // Session the error is thrown.
        if (ecuId != null && !ecuId.isEmpty()) {
            this.ecuId = ecuId;

        } else if (Session.getInstance() == null) {
            Logger.log("#setEcuId() -> Warning! Session is null. EcuID is " + ecuId);
            thrownException = new ReadProtocolException();
            throw thrownException;

        } else {
            this.ecuId = Session.getInstance().getActiveEcu().getId();
        }
    }


    /**
     * Method reads can-data
     * For single row - the same as in old adapters can data
     * <p>
     * For multi rows trying to find ECU ID row (1) and read this row.
     * Next row read and we look to byte position, that contains troubles len
     * and count, then we read other columns after that position like in previous
     * case
     * <p>
     * If row hasn't ECU_ID - we skip the row
     *
     * @param rawDataLines
     * @return
     */
    String getCanData(String[] rawDataLines, Ecu[] ecuArray) {
        StringBuilder responseBuilder = new StringBuilder();

        // Returns "" when the ECU id is unknown or no line contains it; getCanEcuRowLines has then
        // recorded a ReadProtocolException.
        String[] ecuRowLines = getCanEcuRowLines(rawDataLines, ecuArray);
        if (ecuRowLines == null || ecuRowLines.length == 0) {
            return "";
        }

        // The response mode is located in the first row only; every other row is read relative to
        // the ECU id.
        int commandModeIndex = getIndexOfResponseCommand(ecuRowLines[0]);

        if (commandModeIndex < 0 ) {
            return "";
        } else if (ecuRowLines.length == 1) {
            return getCanSingleLineData(commandModeIndex, ecuRowLines[0]);
        }

        String firstRow = ecuRowLines[0];

        // The byte after the two-character mode is the trouble count, and code data starts two
        // characters after that.
        int position = commandModeIndex + 2;
        int lengthPostion = position + 2;
        String tcountStr = firstRow.substring(position, lengthPostion);
        int troubleCount = getTroubleCount(tcountStr);
        int lastPostion = commandModeIndex + 4;

        for (int i = 0; i < ecuRowLines.length; i++) {
            String line = ecuRowLines[i];

            // The first row yields the data after the count byte; each later row yields the data
            // starting two characters past its ECU id.
            String searchEcuId = (i == 0)
                    ? line.substring(lastPostion)
                    : line.substring(line.toUpperCase().indexOf(ecuId) + ecuId.length() + 2);
            // Every whole "AA" or "FF" byte of the data becomes "00", so those filler bytes decode
            // as empty P0000 slots.
            searchEcuId = searchEcuId.replaceAll(FILLER_BYTE, FILLER_AS_ZERO);

            responseBuilder.append(searchEcuId);
        }

        // Data is cut to four digits per reported code, so a count of 3 keeps 12 digits and
        // shorter data is kept whole.
        int endPostion = troubleCount * 4;

        if (endPostion >= responseBuilder.length()) {
            endPostion = responseBuilder.length();
        }

        return responseBuilder.toString().substring(0, endPostion);
    }

    /**
     * Worked example: "430201330420" has count "02", so endPosition is 2*4+4=12 and the method
     * returns "01330420".
     */
    private String getCanSingleLineData(int commandModeIndex, String rawDataValue) {
        int position = commandModeIndex + 2;
        String tcountStr = rawDataValue.substring(position, position + 2);
        int troubleCount = getTroubleCount(tcountStr);
        // Whitespace is stripped and zeros are appended until there are at least six digits, so
        // the substrings below stay in range.
        rawDataValue = checkRawDataLength(rawDataValue.substring(commandModeIndex), 6);

        // A zero count followed by a 00 byte means no codes.
        if (rawDataValue.substring(2, 6).equals("0000")) {
            return "0000";
        }

        // A count of 00 returns everything after the count unchanged, except that filler bytes
        // become 00 when the first data byte is AA or FF.
        if (rawDataValue.substring(2, 4).equals("00")) {
            if (rawDataValue.substring(4, 6).equals("AA") || rawDataValue.substring(4, 6).equals("FF")) {
                rawDataValue = rawDataValue.replaceAll(FILLER_BYTE, FILLER_AS_ZERO);
            }
            return rawDataValue.substring(4);
        }

        int endPosition;
        if (troubleCount > 0) {
            // Four digits per code, plus four for the mode and count in front.
            endPosition = (troubleCount * 4) + 4;
        } else {
            endPosition = rawDataValue.length();
        }

        if (endPosition >= rawDataValue.length()) {
            endPosition = rawDataValue.length();
        }

        return rawDataValue.substring(4, endPosition);
    }

    /**
     * Method formats no-can data same as old can-adapters (8-digits format).
     * Line checks according to ECU Id, if line hasn't ECU Id - skip it
     *
     * @param rawDataLines
     * @return
     */
    String getNonCanData(String[] rawDataLines, Ecu[] ecuArray) {
        // Each row contributes the 12 characters that end two before its last character, which is
        // three codes per row.
        StringBuilder responseBuilder = new StringBuilder();

        String[] ecuRowLines = getNoCanEcuRowLines(rawDataLines, ecuArray);
        if (ecuRowLines == null || ecuRowLines.length == 0) {
            return "";
        }
        // Rows were already filtered by mode in getNoCanEcuRowLines; this checks only the first
        // row before concatenating.
        if (getIndexOfResponseCommand(ecuRowLines[0]) < 0 ) {
            return "";
        }

        for (int i = 0; i < ecuRowLines.length; i++) {
            String line = ecuRowLines[i];
            // Remove whitespace
            line = line.replaceAll("\\s", "");
            line = line.replaceAll(FILLER_BYTE, FILLER_AS_ZERO);

            // For a row of 22 characters, this keeps positions 8 through 19.
            int startPositionFromBack = line.length() - 14;
            int endPositionFromBack = line.length() - 2;
            line = line.substring(startPositionFromBack, endPositionFromBack);

            responseBuilder.append(line);
        }

        return responseBuilder.toString();
    }

    /**
     * Finds index of the response mode ("4" + command mode without its leading 0) in raw row
     *
     * @param rawDataValue
     * @return
     */
    protected int getIndexOfResponseCommand(String rawDataValue) {
        // cmd "03" gives "43" and "0A" gives "4A"; a command not starting with 0 gives -1 with a
        // ReadProtocolException.
        String upperCaseCmd = cmd.replaceAll("\\s", "").toUpperCase();
        int firstLetterIndex = 0;
        String firstLetter = upperCaseCmd.substring(firstLetterIndex, firstLetterIndex + 1);
        if (!firstLetter.equals("0")) {
            Logger.log("#getIndexOfResponseCommand() -> " + getName() + "; Warning! First symbol in command is not 0");
            thrownException = new ReadProtocolException();
            return -1;
        }
        String firstSymbol = upperCaseCmd.substring(firstLetterIndex + 1);
        String customFirstSymbol = "4" + firstSymbol;

        if (rawDataValue.contains(customFirstSymbol)) {
            return rawDataValue.toUpperCase().indexOf(customFirstSymbol);
        }

        // The listed markers or NODATA mark the command as unsupported; any other unmatched text
        // is a protocol error.
        if ((rawDataValue.contains("F0311")) || (rawDataValue.contains("F0378")) || rawDataValue.contains("NODATA")) {
            thrownException = new UnsupportedCommandException();
        } else {
            thrownException = new ReadProtocolException();
        }
        Logger.log("#getIndexOfResponseCommand -> " + getName() + "Can not parsing response: " + rawDataValue + " from " + rawData);
        return -1;
    }

    /**
     * Only upper-case hex is accepted: "0A" gives 10, while "0a" throws
     * NonNumericResponseException.
     */
    private int getTroubleCount(String troubleCountString) {
        if (troubleCountString.matches("([0-9A-F])+")) {
            return Integer.decode("0x" + troubleCountString);
        } else {
            Logger.log("#troubleCount -> " + getName() + " command throw: NonNumericResponseException");
            throw new NonNumericResponseException(rawData);
        }
    }

    /**
     * Pads on the right only; longer input is returned whole without whitespace.
     */
    private String checkRawDataLength(String rawDataWithPrompt, int maxLength) {
        rawDataWithPrompt = rawDataWithPrompt.replaceAll("\\s", "");
        StringBuilder rawDataBuffer = new StringBuilder(rawDataWithPrompt);
        while (rawDataBuffer.length() < maxLength) {
            rawDataBuffer.append("0");
        }

        return rawDataBuffer.toString();
    }

    /**
     * Method filters ECU rows according to the current ECU Id.
     *
     * @param rawDataValue
     * @param ecuArray
     * @return
     */
    protected String[] getCanEcuRowLines(String[] rawDataValue, Ecu[] ecuArray) {

        // Duplicate lines are dropped in first-seen order; if ecuId is not among the ECU array's
        // ids, null is returned with a ReadProtocolException recorded.
        List<String> rawDataValues = new ArrayList<String>(new LinkedHashSet<String>(Arrays.asList(rawDataValue)));
        List<String> ecuIdValues = new ArrayList<String>();
        for (Ecu ecu : ecuArray) {
            if (ecu.getId().equals(ecuId)) {
                for (String line : rawDataValues) {
                    line = line.replaceAll("\\s", "");
                    String upperLine = line.toUpperCase();
                    int find = upperLine.indexOf(ecuId);
                    int findPlusLen = find + ecuId.length();
                    if (find != -1 && line.length() >= findPlusLen) {
                        String subString = line.substring(find, findPlusLen);
                        if (subString.equalsIgnoreCase(ecuId)) {
                            ecuIdValues.add(line);
                        }
                    }
                }
                // Lines that become equal after whitespace removal are merged here.
                return new LinkedHashSet<String>(ecuIdValues).toArray(new String[ecuIdValues.size()]);
            }
        }

        Logger.log("#getEcuRowLines() -> Warning! Can not found ecuId = " + ecuId);
        thrownException = new ReadProtocolException();
        return null;
    }

    private String[] getNoCanEcuRowLines(String[] rawDataValue, Ecu[] ecuArray) {

        List<String> rawDataValues = new ArrayList<String>(new LinkedHashSet<String>(Arrays.asList(rawDataValue)));
        List<String> ecuIdValues = new ArrayList<String>();
        for (Ecu ecu : ecuArray) {
            if (ecu.getId().equals(ecuId)) {
                for (String line : rawDataValues) {
                    line = line.replaceAll("\\s", "");
                    // Lines without the response mode are skipped, but each such check also leaves
                    // an exception in thrownException.
                    int commandModeIndex = getIndexOfResponseCommand(line);
                    if (commandModeIndex < 0 ) {
                        continue;
                    }
                    String beforeMode = line.substring(0, commandModeIndex);
                    // beforeMode ends at the mode, so the search can succeed only when the ECU id
                    // sits directly before it; for "486B1043…" with id "10" the mode is at 6 and
                    // the id is found at 4.
                    int find = beforeMode.indexOf(ecuId, commandModeIndex - ecuId.length());
                    int findPlusLen = find + ecuId.length();
                    if (find != -1 && line.length() >= findPlusLen) {
                        String subString = line.substring(find, findPlusLen);
                        if (subString.equalsIgnoreCase(ecuId)) {
                            // strTmp is the data between the mode and the final two characters,
                            // and it is brought to exactly 12 digits, the width getNonCanData
                            // takes.
                            int startPostion = commandModeIndex + 2;
                            String strTmp = line.substring(startPostion, line.length() - 2);
                            // Rows with all-zero data are dropped, so a reply with no codes gives
                            // an empty result and the no-codes message.
                            if (!strTmp.matches("[0]*")) { //filter data for 0
                                if (strTmp.length() < 12) {
                                    // For example, 8 digits of data get four zeros inserted before
                                    // the final byte.
                                    int needZero = 12 - strTmp.length();
                                    StringBuilder zero = new StringBuilder();
                                    while (needZero > 0) {
                                        zero.append("0");
                                        --needZero;
                                    }

                                    // Insert the zeros before the last byte
                                    line = line.substring(0, line.length() - 2)
                                            .concat(zero.toString())
                                            .concat(line.substring(line.length() - 2));
                                } else {
                                    // Longer data is cut from the end of the line by the excess,
                                    // leaving strTmp at 12 digits.
                                    while (strTmp.length() > 12) {
                                        int toCut = strTmp.length() - 12;
                                        line = line.substring(0, line.length() - toCut);
                                        strTmp = strTmp.substring(0, strTmp.length() - toCut);
                                    }
                                }

                                ecuIdValues.add(line);

                            }
                        }
                    }
                }
                // Identical adjusted rows are merged, keeping first-seen order.
                return new LinkedHashSet<String>(ecuIdValues).toArray(new String[0]);

            }
        }

        // The caller turns null into an empty result.
        Logger.log("#getEcuRowLines() -> Warning! Can not found ecuId = " + this.ecuId);
        thrownException = new ReadProtocolException();
        return null;
    }

    /**
     * Left empty because codes are decoded from the text in rawData, not from a byte buffer.
     */
    @Override
    protected void fillBuffer() {
        // do nothing
    }

    /**
     * <p>formatResult.</p>
     *
     * @return a {@link String} object.
     */
    public String formatResult() {
        // Returns the comma-joined code list, trailing separator included.
        return codes.toString();
    }

    /** {@inheritDoc} */
    @Override
    protected void removeHeaders() {
        // do nothing
    }

    /** {@inheritDoc} */
    @Override
    public String getCommandResult(Context context) {
        // NoDataException is read as a valid no-codes reply rather than an error.
        if (thrownException instanceof NoDataException) {
            return getFormattedResult(context);
        }

        return super.getCommandResult(context);
    }

    @Override
    public String getFormattedResult(Context context) {
        // Shows the no-codes message when nothing was found; otherwise the text is empty and
        // callers read codes through getCodesMap or formatResult.
        if (codes.toString().isEmpty()) {
            return context.getString(R.string.no_trouble_codes_result);
        }
        return "";
    }

    /** {@inheritDoc} */
    @Override
    public int getResultStatus() {
        // No data counts as positive and any found code as negative; all other cases follow the
        // parent's status.
        if (thrownException instanceof NoDataException) {
            return RESULT_STATUS_POSITIVE;
        }

        if (!codes.toString().isEmpty()) {
            return RESULT_STATUS_NEGATIVE;
        }

        return super.getResultStatus();
    }

    /**
     * Returns the live map that performCalculations fills, not a copy.
     */
    public Map<String, String> getCodesMap() {
        return codesMap;
    }

}
