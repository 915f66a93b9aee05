/*
 * Turns an adapter's text reply to a trouble-code request into DTCModel objects, using UDS for
 * commands starting 19 and KWP2000 for commands starting 18, 17 or 13. findProperEcuResponseLine
 * keeps this ECU's lines, finds the positive response through getIndexOfResponseCommand, strips
 * the header fields, and pads the record text that replaces rawData. performCalculations then
 * decodes the text from getResult() into codes, descriptions and status lists, and fills
 * troublesMap and codes. Field widths and positions come from per-protocol configuration managers
 * that are created on first use. Most failures record an exception in thrownException and return
 * -1 or an empty string instead of throwing.
 */
package com.obmeren.obd.obdcommands.commands.control;

import com.obmeren.obd.obdcommands.enums.KWP2000DTCStatus;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;
import com.obmeren.obd.obdcommands.enums.ResponseConfiguration;
import com.obmeren.obd.obdcommands.enums.UDSDTCStatus;
import com.obmeren.obd.obdcommands.exceptions.NonNumericResponseException;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.obdcommands.exceptions.UnsupportedCommandException;
import com.obmeren.obd.obdcommands.model.DTCModel;
import com.obmeren.obd.obdcommands.model.DtcCommands;
import com.obmeren.obd.obdcommands.model.TroubleStatus;
import com.obmeren.obd.obdcommands.model.dtcconfiguration.KWP2000ConfigurationManager;
import com.obmeren.obd.obdcommands.model.dtcconfiguration.KWP2000ResponseConfiguration;
import com.obmeren.obd.obdcommands.model.dtcconfiguration.UDSConfigurationManager;
import com.obmeren.obd.obdcommands.model.dtcconfiguration.UDSResponseConfiguration;
import com.obmeren.obd.obdcommands.session.Ecu;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the inherited rawData, cmd, ecuId, codes and thrownException fields, as well as the
 * inherited filler, letter and hex tables and hexDigitToHighNibble.
 */
public class CustomDtcCommand  extends BaseMultiTroubleCodesCommand {


    /**
     * Created on the first call to getKWP2000Configuration and reused for every later field lookup
     * on this instance.
     */
    private KWP2000ConfigurationManager kwp2000ConfigurationManager;
    /**
     * Created on the first call to getUDSConfiguration and reused for every later UDS field
     * lookup.
     */
    private UDSConfigurationManager udsConfigurationManager;
    /**
     * Filled by performCalculations with one entry per decoded code. When a code is seen twice,
     * only its last DTCModel is kept. The map is never cleared here, so entries from earlier runs
     * remain.
     */
    private Map<String, DTCModel> troublesMap = new HashMap<>();

    /**
     * <p>Constructor for CustomDtcCommand.</p>
     *
     * @param name a {@link String} object.
     * @param unit a {@link String} object.
     */
    public CustomDtcCommand(String name, String unit) {
        super(name, unit);
    }


    /**
     * {@inheritDoc}
     */
    protected void findProperEcuResponseLine() {
        // Splits on CRLF, CR or LF so that output with any line ending gives one entry per line.
        // String.split drops trailing empty entries, so text made only of line breaks gives zero
        // entries.
        String[] arrayOfLines = rawData.split("\r\n|\r|\n");
        // Only this case both records and throws the exception. The later failures record it and
        // return with rawData unchanged.
        if(arrayOfLines.length == 0) {
            thrownException = new ReadProtocolException();
            throw thrownException;
        }
        if(Session.getInstance() == null) {
            Logger.log("#findProperEcuResponseLine() -> Warning! Session is null");
            thrownException = new ReadProtocolException();
            return;
        }
        StringBuilder sb;
        int responseData;
        // The protocol comes only from the command prefix, so the same reply is parsed differently
        // for a 19 command than for an 18, 17 or 13 command.
        ObdProtocol protocol = getProtocol();

        switch (protocol) {
            case UDS:
                // getUDSData returns only the DTC record text from this ECU's lines, or an empty
                // string when the reply is missing or rejected.
                sb = new StringBuilder(getUDSData(arrayOfLines, Session.getInstance().getEcuArray()));
                // countOfBytesForEachDtc gives the byte width of one record, which sets the
                // padding unit below.
                responseData = getUDSConfiguration(ResponseConfiguration.countOfBytesForEachDtc).getCountByteData();
                break;
            case KWP2000:
                // For KWP2000, the joined text is also cut to the number of records the reply
                // declares.
                sb = new StringBuilder(getKWPData(arrayOfLines, Session.getInstance().getEcuArray()));
                responseData = getKWP2000Configuration(ResponseConfiguration.countOfBytesForEachDtc).getCountByteData();
                break;
            default:
                Logger.log("#findProperEcuResponseLine() -> Not equals UDS/KWP2000 protocol");
                thrownException = new ReadProtocolException();
                return;
        }

        // A negative record width would make the padding arithmetic meaningless, so the protocol
        // is rejected instead.
        if (responseData < 0) {
            Logger.log("#findProperEcuResponseLine() -> Protocol " + protocol.name() + " has responseLength = " + responseData);
            thrownException = new ReadProtocolException();
            return;
        }

        // Pads with '0' up to the next multiple of responseData * 8 characters (32 for UDS, 24 for
        // KWP2000), which holds whole records of each step the calculations use: 8 characters for
        // UDS, 6 for KWP2000 and 4 for KWP2000 service 0x13. For example, KWP2000 length 10 gets
        // 14 zeros to reach 24; the zero records decode to P0000 and are skipped. A length already
        // divisible by responseData * 2 gets nothing.
        if(sb.length() % (responseData * 2) != 0){
            // The float division and ceil round the length up to whole blocks. For example, with
            // UDS width 4 and length 36, ceil(36 / 32) = 2 blocks of 32 characters, which is 64,
            // so 28 zeros are added.
            int emptySpaces = (int)(Math.ceil(sb.length() / (responseData * 8f)) * responseData * 8 - sb.length());
            while(emptySpaces > 0) {
                sb.append("0");
                emptySpaces--;
            }
        }

        // rawData now holds only the record text, with headers removed. The raw adapter lines are
        // no longer available after this point.
        rawData = sb.toString();
    }

    /** {@inheritDoc} */
    protected int getIndexOfResponseCommand(String data) {
        // A missing session also returns -1 here, which makes getUDSData and getKWPData return an
        // empty string.
        if(Session.getInstance() == null) {
            Logger.log("#getIndexOfResponseCommand() -> Warning! Session is null");
            thrownException = new ReadProtocolException();
            return -1;
        }
        // Any protocol other than UDS or KWP2000 gives -1, with ReadProtocolException recorded.
        ObdProtocol protocol = getProtocol();
        switch (protocol) {
            case UDS:
                return getUDSIndexOfResponseCommand(data);
            case KWP2000:
                return getKWPIndexOfResponseCommand(data);
            default:
                Logger.log("#getIndexOfResponseCommand() -> Protocol " + protocol.name() + " is not equals UDS or KWP2000");
                thrownException = new ReadProtocolException();
                return -1;
        }
    }

    /** {@inheritDoc} */
    protected void performCalculations() {
        // getResult is read before any check. The checks below record an exception but do not
        // return, so decoding still runs afterwards.
        String data = getResult();

        if(Session.getInstance() == null) {
            Logger.log("#performCalculations() -> Warning! Session is null");
            thrownException = new ReadProtocolException();
        }
        // Stays empty for protocols other than UDS and KWP2000, so the loop below adds nothing in
        // that case.
        List<DTCModel> dtcModelList = new ArrayList<>();

        ObdProtocol protocol = getProtocol();
        if (protocol == ObdProtocol.UDS) {
            dtcModelList = UDSPerformCalculations(data);
        } else if (protocol == ObdProtocol.KWP2000) {
            dtcModelList = KWP2000PerformCalculations(data);
        } else {
            Logger.log("#performCalculations() -> Protocol " + protocol.name() + " is not equals UDS or KWP2000");
            thrownException = new ReadProtocolException();
        }

        // Each code goes into troublesMap and is appended to codes followed by a comma and a
        // space. A duplicate code therefore appears twice in codes but only once in the map.
        for (DTCModel dtcModel : dtcModelList) {
            String code = dtcModel.getCode();
            troublesMap.put(code, dtcModel);
            codes.append(code);
            codes.append(", ");
        }
    }

    /**
     * <p>getCmd.</p>
     *
     * @return a {@link String} object.
     */
    public String getCmd() {
        // Returns the inherited command text unchanged, including any spaces it contains.
        return cmd;
    }

    /**
     * Finds where the positive UDS response id starts after ecuId. Returns that offset plus the
     * length of ecuId, or -1 with thrownException set.
     */
    private int getUDSIndexOfResponseCommand(String data) {
        // The request service id is the first requestServiceId-length characters of the command,
        // with whitespace removed and upper-cased. For example, command "19 02 FF" gives "19" when
        // that length is 2.
        String requestService = cmd
                .replaceAll("\\s", "")
                .toUpperCase()
                .substring(0, getUDSConfiguration(ResponseConfiguration.requestServiceId).getLength());

        // Only the text after the first occurrence of ecuId is searched, so a match inside the ECU
        // id itself is not taken for a service id.
        String afterEcuId = data.substring(data.indexOf(ecuId) + ecuId.length());
        // The positive response id replaces the first digit with 5, so 19 becomes 59. This matches
        // the usual rule of adding 0x40 to the request id.
        String expectedResponse = "5" + requestService.substring(1);
        // indexOf searches an upper-cased copy, while contains below uses the text as given, so
        // the two can disagree when the reply holds lower-case hex.
        int indexOfResponseCommand = afterEcuId.toUpperCase().indexOf(expectedResponse);

        boolean isPresentExpectedResponse = afterEcuId.contains(expectedResponse);

        // NO DATA is checked before the missing-id case, so an adapter's NODATA reply is reported
        // as an unsupported command rather than as a protocol error.
        if(!isPresentExpectedResponse) {
            if(afterEcuId.contains("NODATA")) { // NO DATA FROM PID
                Logger.log("#getUDSIndexOfResponseCommand -> " + this.getName() + "Can not parsing response: " + afterEcuId + " from " + rawData);
                thrownException = new UnsupportedCommandException();
                return -1;
            }

            if(indexOfResponseCommand < 0) {
                Logger.log("#getUDSIndexOfResponseCommand() -> " + this.getName() + "; Not found Service ID in response.");
                thrownException = new ReadProtocolException();
                return -1;
            }

            // Reached only when the id appears after upper-casing. The text is advanced by the
            // negative-response byte position, at two hex characters per byte, and then compared
            // with 7F followed by the request id.
            afterEcuId = afterEcuId.substring(getUDSConfiguration(ResponseConfiguration.negativeResponse).getBytePosition(true) * 2);
            String negativeService = "7F".concat(requestService);
            String service = afterEcuId.substring(0,
                    getUDSConfiguration(ResponseConfiguration.negativeResponse).getLength() +
                            getUDSConfiguration(ResponseConfiguration.requestServiceId).getLength()
            );
            // A match changes only the log message. Both outcomes record ReadProtocolException and
            // return -1.
            boolean isServiceEquals =  negativeService.equals(service);
            if(isServiceEquals){
                Logger.log("#getUDSIndexOfResponseCommand() -> " + this.getName() + "; Is negative request.");
            } else {
                Logger.log("#getUDSIndexOfResponseCommand -> " + this.getName() + "Can not parsing response: " + afterEcuId + " from " + rawData);
            }
            thrownException = new ReadProtocolException();
            return -1;
        }

        // check is minimal response
        if(afterEcuId.length() < getUDSConfiguration(ResponseConfiguration.responseServiceId).getLength() +
                getUDSConfiguration(ResponseConfiguration.reportType).getLength() +
                getUDSConfiguration(ResponseConfiguration.dtcStatusAvailabilityMask).getLength() +
                indexOfResponseCommand){
            // Reached when the text after ecuId is shorter than the response id, report type and
            // availability mask fields together, counted from the response position. Such a reply
            // cannot hold any record.
            Logger.log("#getUDSIndexOfResponseCommand -> " + this.getName() + "Can not parsing response: " + afterEcuId + " from " + rawData);
            thrownException = new UnsupportedCommandException();
            return -1;
        }

        // The result is an offset into afterEcuId shifted by the length of ecuId. It equals a
        // position in data when data begins with ecuId, and getTroubleCount uses it as a position
        // in the line.
        return indexOfResponseCommand + ecuId.length();
    }

    /**
     * <p>getKWPIndexOfResponseCommand.</p>
     *
     * @param data a {@link String} object
     * @return int object
     */
    private int getKWPIndexOfResponseCommand(String data) {
        // Follows the same steps as the UDS lookup but with KWP2000 field widths. For example, a
        // command starting with 18 expects 58 in the reply.
        String requestService = cmd
                .replaceAll("\\s", "")
                .toUpperCase()
                .substring(0, getKWP2000Configuration(ResponseConfiguration.requestServiceId).getLength());

        String afterEcuId = data.substring(data.indexOf(ecuId) + ecuId.length());
        String expectedResponse = "5" + requestService.substring(1);
        int indexOfResponseCommand = afterEcuId.toUpperCase().indexOf(expectedResponse);

        if(!afterEcuId.contains(expectedResponse)) {
            if(afterEcuId.contains("NODATA")) { // NO DATA FROM PID
                Logger.log("#getKWPIndexOfResponseCommand -> " + this.getName() + "Can not parsing response: " + afterEcuId + " from " + rawData);
                thrownException = new UnsupportedCommandException();
                return -1;
            }

            if(indexOfResponseCommand < 0) {
                Logger.log("#getKWPIndexOfResponseCommand() -> " + this.getName() + "; Not found Service ID in response.");
                thrownException = new ReadProtocolException();
                return -1;
            }

            afterEcuId = afterEcuId.substring(getKWP2000Configuration(ResponseConfiguration.negativeResponse).getBytePosition(true) * 2);
            String negativeService = "7F".concat(requestService);
            String service = afterEcuId.substring(0,
                    getKWP2000Configuration(ResponseConfiguration.negativeResponse).getLength() +
                            getKWP2000Configuration(ResponseConfiguration.requestServiceId).getLength()
            );
            boolean isServiceEquals =  negativeService.equals(service);
            if(isServiceEquals){
                Logger.log("#getKWPIndexOfResponseCommand() -> " + this.getName() + "; Is negative request.");
            } else {
                Logger.log("#getKWPIndexOfResponseCommand -> " + this.getName() + "Can not parsing response: " + afterEcuId + " from " + rawData);
            }
            thrownException = new ReadProtocolException();
            return -1;
        }

        int ecuIdLength = ecuId.length();
         // A service 0x13 command needs only the response id plus 4 characters, which is one
         // two-byte code. Other KWP commands also need the count field and one full record of
         // countOfBytesForEachDtc bytes, at two characters per byte.
         if(isKwpService0x13()) {
            // check is minimal response
            if(afterEcuId.length() < getKWP2000Configuration(ResponseConfiguration.responseServiceId).getLength() + 4){
                Logger.log("#getKWPIndexOfResponseCommand -> " + this.getName() + "Can not parsing response: " + afterEcuId + " from " + rawData);
                thrownException = new UnsupportedCommandException();
                return -1;
            }
        } else {
             // check is minimal response
             if(afterEcuId.length() < getKWP2000Configuration(ResponseConfiguration.responseServiceId).getLength() +
                     getKWP2000Configuration(ResponseConfiguration.dtcCount).getLength() +
                     getKWP2000Configuration(ResponseConfiguration.countOfBytesForEachDtc).getCountByteData() * 2
             ) {
                 Logger.log("#getKWPIndexOfResponseCommand -> " + this.getName() + "Can not parsing response: " + afterEcuId + " from " + rawData);
                 thrownException = new UnsupportedCommandException();
                 return -1;
             }
         }

        // Uses the same offset convention as the UDS lookup, so the value can be passed straight
        // to getTroubleCount.
        return indexOfResponseCommand + ecuIdLength;
    }

    /**
     * SINGLE ECU
     * <p>UDSPerformCalculations.</p>
     *
     * @param data a {@link String} object
     * @return List of dtc objects
     */
    private List<DTCModel> UDSPerformCalculations(String data) {
        List<DTCModel> dtcModels = new ArrayList<>();
        // Walks the text in 8-character records: characters 0 to 3 form the code, 4 and 5 are
        // skipped, and 6 and 7 are the status byte. The substring calls need every record to be
        // complete.
        for (int index = 0; index < data.length(); index += 8) {
            // NOTE: Первый HEX-символ задаёт букву и первую цифру кода
            byte hexDTC = hexDigitToHighNibble(data.charAt(index));

            // Bits 7 and 6 of the converted first character pick the letter index, which is always
            // 0 to 3 after the mask and shift.
            String dtcCode = "" + dtcLetters[(hexDTC & 0xC0) >> 6 & 0x3];

            // Bits 5 and 4 give the first digit, 0 to 3, through hexArray. For example, a
            // converted value of 0x50 gives letter index 1 and digit 1.
            dtcCode += hexArray[(hexDTC & 0x30) >> 4];
            // NOTE: Далее берём следующие 3 символа кода
            dtcCode += data.substring(index + 1, index + 4);
            String statusCode = data.substring(index + 6, index + 8);

            // Codes that read P0000 are dropped before the description lookup and status decoding,
            // so they never reach troublesMap.
            if (dtcCode.equals("P0000")) {
                continue;
            }
            String codeFullDescription = getCodeDescription(dtcCode);
            // Every model is tagged with the current ecuId, so codes from different ECUs keep
            // their source.
            dtcModels.add(new DTCModel(ecuId, dtcCode, codeFullDescription, getDTCStatus(statusCode, UDSDTCStatus.getProtocol())));
        }

        return dtcModels;
    }

    /**
     * <p>KWP2000PerformCalculations.</p>
     *
     * @param data a {@link String} object
     * @return List of dtc objects
     */
    private List<DTCModel> KWP2000PerformCalculations(String data) {
        List<DTCModel> dtcModels = new ArrayList<>();
        // Service 0x13 records are 4 characters with no status byte, so a fixed "00" status is
        // used. Other KWP commands use 6-character records whose last two characters are the
        // status.
        if (isKwpService0x13()) {
            for (int index = 0; index < data.length(); index += 4) {
                // NOTE: Первый HEX-символ задаёт букву и первую цифру кода
                byte hexDTC = hexDigitToHighNibble(data.charAt(index));

                String dtcCode = "" + dtcLetters[(hexDTC & 0xC0) >> 6 & 0x3];

                dtcCode += hexArray[(hexDTC & 0x30) >> 4];
                // NOTE: Далее берём следующие 3 символа кода
                dtcCode += data.substring(index + 1, index + 4);
                String statusCode = "00";

                if (dtcCode.equals("P0000")) {
                    continue;
                }
                String codeFullDescription = getCodeDescription(dtcCode);
                dtcModels.add(new DTCModel(ecuId, dtcCode, codeFullDescription, getDTCStatus(statusCode, KWP2000DTCStatus.getProtocol())));
            }
        } else {
            // Six characters per record: four for the code and two for the status, with no skipped
            // byte as in UDS.
            for (int index = 0; index < data.length(); index += 6) {
                // NOTE: Первый HEX-символ задаёт букву и первую цифру кода
                byte hexDTC = hexDigitToHighNibble(data.charAt(index));

                String dtcCode = "" + dtcLetters[(hexDTC & 0xC0) >> 6 & 0x3];

                dtcCode += hexArray[(hexDTC & 0x30) >> 4];
                // NOTE: Далее берём следующие 3 символа кода
                dtcCode += data.substring(index + 1, index + 4);
                String statusCode = data.substring(index + 4, index + 6);

                if (dtcCode.equals("P0000")) {
                    continue;
                }
                String codeFullDescription = getCodeDescription(dtcCode);
                dtcModels.add(new DTCModel(ecuId, dtcCode, codeFullDescription, getDTCStatus(statusCode, KWP2000DTCStatus.getProtocol())));
            }
        }

        return dtcModels;
    }

    // Single or multiple
    String getUDSData(String[] arrayOfLines, Ecu[] ecuArray) {
        // Returns the UDS record text from this ECU's lines, joined without separators.
        StringBuilder result = new StringBuilder();
        // getCanEcuRowLines selects the lines for this command's ECU. A null result or no lines
        // gives an empty string.
        String[] lines = getCanEcuRowLines(arrayOfLines, ecuArray);
        if (lines == null || lines.length == 0)
            return "";

        // Only the first line is checked for the response id. An empty result here leaves
        // thrownException as that check set it.
        if(getIndexOfResponseCommand(lines[0]) < 0){
            return "";
        }

        // A single line is parsed by fixed field positions. Multiple lines are treated as
        // consecutive frames, each opening with a frame index field.
        if (lines.length == 1) {
            result.append(getUDSSingleLineData(lines[0]));
        } else {
            // The width of the frame index field that opens every line, added to the cut made on
            // each line.
            int symbolPosition = getUDSConfiguration(ResponseConfiguration.responseLinePosition).getBytePosition(false);
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                String afterEcuId = line.substring(line.indexOf(ecuId) + ecuId.length());

                // NOTE: Заменяем байты AA/FF на 00
                afterEcuId = afterEcuId.replaceAll(FILLER_BYTE, FILLER_AS_ZERO);

                // The first line also drops the length, report type and availability mask fields
                // before its records. Later lines drop only the frame prefix, so records split
                // across lines join up in order.
                int begin = i == 0
                        ? getUDSConfiguration(ResponseConfiguration.responseLinePosition).getLength() + symbolPosition + getUDSConfiguration(ResponseConfiguration.responseLength).getLength() + getUDSConfiguration(ResponseConfiguration.reportType).getLength() +
                        getUDSConfiguration(ResponseConfiguration.reportType).getLength() + getUDSConfiguration(ResponseConfiguration.dtcStatusAvailabilityMask).getLength()
                        : getUDSConfiguration(ResponseConfiguration.responseLinePosition).getLength() + symbolPosition;
                afterEcuId = afterEcuId.substring(begin);

                result.append(afterEcuId);
            }
        }

        return result.toString();
    }

    // single
    private String getUDSSingleLineData(String line) {

        // Everything up to and including the first ecuId is removed, so the field positions below
        // count from the start of the reply.
        String afterEcuId = line.substring(line.indexOf(ecuId) + ecuId.length());

        // check count of response
        int begin = getUDSConfiguration(ResponseConfiguration.responseLength).getBytePosition(true);
        // Compares the hex length field with the availability mask's position. When the two are
        // equal, the reply is treated as carrying no records and an empty string is returned.
        if(getUDSConfiguration(ResponseConfiguration.dtcStatusAvailabilityMask).getBytePosition(true) ==
                Integer.decode("0x" + afterEcuId.substring(begin, getUDSConfiguration(ResponseConfiguration.responseLength).getLength()))
        ) {
            return "";
        }

        // Skips the length, service id, report type and mask fields, leaving only the record text.
        afterEcuId = afterEcuId.substring(begin +
                getUDSConfiguration(ResponseConfiguration.responseLength).getLength() +
                getUDSConfiguration(ResponseConfiguration.requestServiceId).getLength() +
                getUDSConfiguration(ResponseConfiguration.reportType).getLength() +
                getUDSConfiguration(ResponseConfiguration.dtcStatusAvailabilityMask).getLength());
        //Заменяем значение для ошибок в два байта.
        if(afterEcuId.contains("AA") || afterEcuId.contains("FF")) {
            afterEcuId = afterEcuId.replaceAll(FILLER_BYTE, FILLER_AS_ZERO);
        }
        return afterEcuId;
    }

    String getKWPData(String[] arrayOfLines, Ecu[] ecuArray) {
        StringBuilder result = new StringBuilder();

        String[] lines = getCanEcuRowLines(arrayOfLines, ecuArray);
        if (lines == null || lines.length == 0)
            return "";

        // indexCommand is kept so that the count field can be read at the response position in the
        // first line.
        int indexCommand = getIndexOfResponseCommand(lines[0]);
        if(indexCommand < 0) {
            return "";
        }

        if (lines.length == 1) {
            result.append(isKwpService0x13() ? getKWPService0x13SingleLineData(indexCommand, lines[0]) : getKWPSingleLineData(indexCommand, lines[0]));
        } else {
            // The declared count comes from the first line only, since later frames hold only
            // record data.
            int troubleCount = getTroubleCount(lines[0], indexCommand);

            int symbolPosition = getKWP2000Configuration(ResponseConfiguration.responseLinePosition).getBytePosition(false);
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                String afterEcuId = line.substring(line.indexOf(ecuId) + ecuId.length());

                // NOTE: Заменяем байты AA/FF на 00
                afterEcuId = afterEcuId.replaceAll(FILLER_BYTE, FILLER_AS_ZERO);

                // The count field is dropped from the first line only when the count is positive.
                int begin = i == 0
                        ? getKWP2000Configuration(ResponseConfiguration.responseLinePosition).getLength() + symbolPosition + getKWP2000Configuration(ResponseConfiguration.responseLength).getLength() + getKWP2000Configuration(ResponseConfiguration.requestServiceId).getLength() +
                        (troubleCount > 0 ? getKWP2000Configuration(ResponseConfiguration.dtcCount).getLength() : 0)

                        : getKWP2000Configuration(ResponseConfiguration.responseLinePosition).getLength() + symbolPosition;
                afterEcuId = afterEcuId.substring(begin);

                result.append(afterEcuId);
            }
            // Cuts the joined text to the declared records, dropping anything after the last one.
            // For example, 2 codes of 3 bytes keep 12 characters. A count of 0 gives an empty
            // string.
            int endIndex = troubleCount * getKWP2000Configuration(ResponseConfiguration.countOfBytesForEachDtc).getCountByteData() * 2;
            // Capped so that a count larger than the data does not run past the end of the string.
            endIndex = endIndex >= result.length() ?  result.length() : endIndex;
            result = new StringBuilder(result.toString().substring(0, endIndex));
        }

        return result.toString();
    }

    // single
    private String getKWPSingleLineData(int indexCommand, String line) {
        // The count is read before the ECU prefix is removed, because indexCommand is a position
        // in the full line.
        int troubleCount = getTroubleCount(line, indexCommand);

        String afterEcuId = line.substring(line.indexOf(ecuId) + ecuId.length());

        // check value
        int begin = getKWP2000Configuration(ResponseConfiguration.responseLength).getBytePosition(true);
        // Uses the same no-records test as the UDS single-line path, but compared with the count
        // field's position.
        if(getKWP2000Configuration(ResponseConfiguration.dtcCount).getBytePosition(true) ==
                Integer.decode("0x" + afterEcuId.substring(begin, getUDSConfiguration(ResponseConfiguration.responseLength).getLength()))
        ) {
            return "";
        }

        afterEcuId = afterEcuId.substring(begin +
                getKWP2000Configuration(ResponseConfiguration.responseLength).getLength() +
                getKWP2000Configuration(ResponseConfiguration.responseServiceId).getLength() +
                getKWP2000Configuration(ResponseConfiguration.dtcCount).getLength());
        //Заменяем значение для ошибок в два байта.
        if(afterEcuId.contains("AA") || afterEcuId.contains("FF")) {
            afterEcuId = afterEcuId.replaceAll(FILLER_BYTE, FILLER_AS_ZERO);
        }

        int afterEcuIdLength = afterEcuId.length();

        // A positive count limits the text to count times record width, at two characters per
        // byte. A zero count keeps all remaining text.
        int endIndex = (troubleCount > 0) ? (troubleCount * getKWP2000Configuration(ResponseConfiguration.countOfBytesForEachDtc).getCountByteData() * 2) : afterEcuIdLength;
        endIndex = endIndex >= afterEcuIdLength ?  afterEcuIdLength : endIndex;

        return afterEcuId.substring(0, endIndex);
    }

    /**
     * Creates the manager on first use. A missing entry records ReadProtocolException and returns
     * null.
     */
    private UDSResponseConfiguration getUDSConfiguration(ResponseConfiguration config) {
        if (udsConfigurationManager == null)
            udsConfigurationManager = new UDSConfigurationManager();

        UDSResponseConfiguration configuration = udsConfigurationManager.getConfiguration(config);
        if (configuration == null) {
            Logger.log("#getUDSConfiguration() -> Not found configuration " + config.name());
            thrownException = new ReadProtocolException();
        }
        return configuration;
    }

    /**
     * Works like getUDSConfiguration, but over the KWP2000 field table.
     */
    private KWP2000ResponseConfiguration getKWP2000Configuration(ResponseConfiguration config) {
        if (kwp2000ConfigurationManager == null)
            kwp2000ConfigurationManager = new KWP2000ConfigurationManager();

        KWP2000ResponseConfiguration configuration = kwp2000ConfigurationManager.getConfiguration(config);
        if (configuration == null) {
            Logger.log("#getKWP2000Configuration() -> Not found configuration " + config.name());
            thrownException = new ReadProtocolException();
        }
        return configuration;
    }


    // only KWP
    private int getTroubleCount(String line, int commandIndex){
        // Whole AA and FF bytes from the response service id on become 00 before the count is
        // read. Each replacement keeps the length, so commandIndex still points at the same
        // place. A count field of AA or FF therefore reads as 0.
        String afterEcuId = line.substring(0, commandIndex) + line.substring(commandIndex).replaceAll(FILLER_BYTE, FILLER_AS_ZERO);

        // The count field starts right after the response service id at commandIndex. For example,
        // with a 2-character id and a 2-character count at commandIndex 10, it reads characters 12
        // and 13.
        String countTroublesStr = afterEcuId.substring(getKWP2000Configuration(ResponseConfiguration.responseServiceId).getLength() + commandIndex, getKWP2000Configuration(ResponseConfiguration.responseServiceId).getLength() + commandIndex + getKWP2000Configuration(ResponseConfiguration.dtcCount).getLength());
        // Only upper-case hex passes. Anything else throws NonNumericResponseException directly
        // instead of recording it.
        if (!countTroublesStr.matches("([0-9A-F])+")) {
            Logger.log("#troubleCount -> " + this.getName() + " command throw: NonNumericResponseException");
            throw new NonNumericResponseException(rawData);
        }

        // Decoded as hex, so "0A" gives 10.
        int count = Integer.decode("0x" + countTroublesStr);
        // If the text from the response id onward is shorter than the id plus one full record, the
        // count is reported as 0, whatever the field says.
        if(afterEcuId.substring(commandIndex).length() < (getKWP2000Configuration(ResponseConfiguration.responseServiceId).getLength() + (getKWP2000Configuration(ResponseConfiguration.countOfBytesForEachDtc).getCountByteData() * 2))) {
           return 0;
        }
        return count;
    }

    private List<TroubleStatus> getDTCStatus(String dtcStatuses, ObdProtocol protocol) {
        // Each of the two status characters is converted on its own and checked bit by bit below.
        byte[] hexDTC = new byte[]{0x00, 0x00};
        hexDTC[0] = hexDigitToHighNibble(dtcStatuses.charAt(0));
        hexDTC[1] = hexDigitToHighNibble(dtcStatuses.charAt(1));
        List<TroubleStatus> troubleStatuses = new ArrayList<>();
        // Bit k of the first converted value maps to position k. For the second value, only bits 4
        // to 7 count, mapping to positions 0 to 3, so its bits 0 to 3 are ignored.
        for (int i = 0; i < hexDTC.length; i++) {
            for (int k = 0; k < 8; k++) {
                if (getBit(hexDTC[i], k) == 1){
                    // For example, bit 6 of the second value gives position 2.
                    int position = i == 1 ? k - 4 : k;
                    if (position >= 0) {
                        TroubleStatus status = null;
                        // A position with no status for the protocol returns null and is skipped.
                        // For any protocol other than these two, nothing is added.
                        if(protocol == ObdProtocol.UDS) {
                            status = UDSDTCStatus.getStatusByPosition(position);
                        } else if(protocol == ObdProtocol.KWP2000){
                            status = KWP2000DTCStatus.getStatusByPosition(position);
                        }

                        if(status != null)
                            troubleStatuses.add(status);
                    }
                }
            }
        }
        return troubleStatuses;
    }

    private ObdProtocol getProtocol() {
        // The prefix is checked on the command as given, so any other start, including a leading
        // space, yields null.
        if (cmd.startsWith("19")) {
            return ObdProtocol.UDS;
        } else if (cmd.startsWith("18") || cmd.startsWith("17") || cmd.startsWith("13")) {
            return ObdProtocol.KWP2000;
        }

        return null;
    }

    private boolean isKwpService0x13() {
        // Requires an exact, case-sensitive match of the whole command, spaces included.
        for (String key : DtcCommands.getService0x13Commands()) {
            if (key.equals(cmd))
                return true;
        }
        return false;
    }


    private String getKWPService0x13SingleLineData(int commandIndex, String line) {
        int troubleCount = getTroubleCount(line, commandIndex);

        String afterEcuId = line.substring(line.indexOf(ecuId) + ecuId.length());

        // check value
        int begin = getKWP2000Configuration(ResponseConfiguration.responseLength).getBytePosition(true);
        if(getKWP2000Configuration(ResponseConfiguration.dtcCount).getBytePosition(true) ==
                Integer.decode("0x" + afterEcuId.substring(begin, getUDSConfiguration(ResponseConfiguration.responseLength).getLength()))
        ) {
            return "";
        }

        afterEcuId = afterEcuId.substring(begin +
                getKWP2000Configuration(ResponseConfiguration.responseLength).getLength() +
                getKWP2000Configuration(ResponseConfiguration.responseServiceId).getLength() +
                (troubleCount > 0 ? getKWP2000Configuration(ResponseConfiguration.dtcCount).getLength() : 0));
        //Заменяем значение для ошибок в два байта.
        if(afterEcuId.contains("AA") || afterEcuId.contains("FF")) {
            afterEcuId = afterEcuId.replaceAll(FILLER_BYTE, FILLER_AS_ZERO);
        }

        int afterEcuIdLength = afterEcuId.length();

        int endIndex = (troubleCount > 0) ? (troubleCount * getKWP2000Configuration(ResponseConfiguration.countOfBytesForEachDtc).getCountByteData() * 2) : afterEcuIdLength;
        endIndex = endIndex >= afterEcuIdLength ?  afterEcuIdLength : endIndex;

        return afterEcuId.substring(0, endIndex);
    }

    private static byte getBit(byte b, int position) {
        // The & 1 keeps a single bit, so sign extension of the byte does not affect positions 0 to
        // 7.
        return (byte) ((b >> position) & 1);
    }


    /**
     * <p>checkForErrors.</p>
     */
    public void checkForErrors() {
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers show up here.
     */
    public Map<String, DTCModel> getTroublesMap() {
        return troublesMap;
    }
}
