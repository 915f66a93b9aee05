/*
 * Reads diagnostic trouble codes from an OBD reply and turns them into codes with descriptions.
 * performCalculations strips protocol framing from the raw result and decodes each group of four
 * hex characters into a code such as P0133. Each code goes into the comma-separated codes text and
 * into codesMap, with a description from getCodeDescription. Descriptions come from per-letter
 * asset files whose text is XOR-encoded and decoded on read. The result and status overrides
 * report an empty list as no trouble codes and treat a no-data reply as a positive outcome.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.exceptions.NoDataException;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public abstract class BaseTroubleCodesCommand extends ObdCommand {
    /**
     * Indexed by the top two bits of the first decoded byte: 0 gives P, 1 gives C, 2 gives B and 3
     * gives U.
     */
    protected static final char[] dtcLetters = {'P', 'C', 'B', 'U'};
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each code is appended followed by ", ", so a non-empty value ends with that separator.
     */
    protected StringBuilder codes = null;
    /**
     * A description may be null when no asset line matches or the asset cannot be read.
     */
    protected Map<String, String> codesMap; // <code, description>

    /**
     * <p>Constructor for BaseTroubleCodesCommand.</p>
     *
     * @param command a {@link String} object.
     */
    public BaseTroubleCodesCommand(String command) {
        super(command);
        codes = new StringBuilder();
        codesMap = new HashMap<String, String>();
    }

    /**
     * <p>Constructor for BaseTroubleCodesCommand.</p>
     *
     * @param other a {@link com.obmeren.obd.obdcommands.commands.ObdCommand} object.
     */
    public BaseTroubleCodesCommand(ObdCommand other) {
        super(other);
        codes = new StringBuilder();
        codesMap = new HashMap<String, String>();
    }

    @Override
    protected void performCalculations() {
        // add dtc to the list
        String workingData; // cleaned raw data
        String rawData; // raw data

        // get raw data
        rawData = getResult();
        // clean data based on protocol
        String SYSTEM_NUMBER = cmd.substring(1, 2);
        // CAN replies keep their header, so decoding skips its first four characters; non-CAN
        // replies have it removed and start at 0.
        int i = 4; // CAN mode: codes start after the header
        // With cmd "03" the system digit is "3", so the regex drops a leading "43", each "43" that
        // follows a line break, and every remaining line break.
        if (!Session.getInstance().getProtocol().isCanProtocol()) {  // not CAN mode
            // remove response headers and newlines
            workingData = rawData.replaceAll("^4" + SYSTEM_NUMBER + "|[\r\n]4" + SYSTEM_NUMBER + "|[\r\n]", "");
            i = 0; // default index for DTC starting byte
        } else {
            workingData = rawData;
        }

        // Each code takes four hex characters, so the text from i onward must split into whole
        // groups of four, or substring throws.
        int endIndex = workingData.length();
        String first;
        String second;
        // get dtc codes from data string
        for (; i < endIndex; i += 4) {
            // 1st digit
            byte b = hexDigitToHighNibble(workingData.charAt(i));
            // get DTC type(2 bit) and 1st digit of DTC (2 bit)
            first = "" + dtcLetters[(b & 0xC0) >> 6] + hexArray[(b & 0x30) >> 4];
            // 2nd, 3rd & 4th digits of DTC
            second = workingData.substring(i + 1, i + 4);
            // Example: "4123" gives byte 0x40; its top bits 01 select 'C', the next bits 00 give
            // '0', and "123" follows, producing C0123.
            String dtc = first + second;
            // if dtc is P0000, there is no code, stop
            if (dtc.equals("P0000"))
                return;

            //------------------------
            String description = getCodeDescription(dtc);
            // A repeated code overwrites the same key, while codes still gets the duplicate
            // appended.
            codesMap.put(dtc, description);
            //------------------------

            codes.append(dtc);
            codes.append(", "); // TODO make this different
        }
    }

    byte hexDigitToHighNibble(char s) {
        // Places the digit in the high nibble, so bits 7-6 hold the letter index and bits 5-4 the
        // first digit; 'C' (12) gives 0xC0, which is index 3, U.
        return (byte) (Character.digit(s, 16) << 4);
    }

    String getCodeDescription(String code) {
        Context contextApp = Session.getInstance().getAppContext();

        // Only the en and ru asset folders are used; any other language falls back to en.
        String strLang = contextApp.getString(R.string.lang);
        if (!strLang.equals("en") && !strLang.equals("ru"))
            strLang = "en";

        // There is one file per code letter, so P0133 is searched in P.txt.
        String name = code.substring(0, 1) + ".txt";
        String desrp;
        try (InputStream is = contextApp.getAssets().open("dtcbase/" + strLang + "/"+ name);
             Scanner s = new Scanner(is)) {
            while(s.hasNextLine()) {
                desrp = s.nextLine();
                // The first line containing the code wins; its first six characters are the code
                // prefix and the rest is the encoded description.
                if(desrp.contains(code))
                    return decryptString(desrp.substring(6));
            }
        } catch (IOException exIO) {
            Logger.log("#getCodeDescription() throws: " + exIO.getMessage());
        }
        // Reached when no line matches or the asset cannot be opened.
        return null;
    }

    /**
     * Writes an encoded copy of an English asset file to the public DCIM folder. It keeps each
     * line's six-character prefix, encodes the rest, and logs both the encoded and the
     * round-tripped text.
     */
    private void encryptFile(Context c, String filename) {
        try {
            File sdCard = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM);
            File file = new File(sdCard, filename + ".txt");

            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");

            InputStream in_s = c.getAssets().open("dtcbase/en/" + filename + ".txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in_s));
            String display = "";

            while ((display = reader.readLine()) != null) {
                String code = display.substring(0, 6);
                String desc = display.substring(6);

                String encrypted_desc = encryptString(desc);
                String decrypted_desc = decryptString(encrypted_desc);
                writer.append(code + encrypted_desc);
                writer.append("\n");
                Log.d("DTC", "enc: " + code + encrypted_desc);
                Log.d("DTC", "dec: " + code + decrypted_desc);
            }
            writer.flush();
            writer.close();
            fos.close();
        }
        catch (Exception e) {
            Log.e("DTC", e.toString());
        }

    }

    private void encodeDecode(byte []array, byte key) {
        for (int i = 0; i < array.length; ++i) {
            // XOR with one key is its own inverse, so the same routine both encodes and decodes.
            array[i] ^= key;
        }
    }

    private String encryptString(String plain) throws UnsupportedEncodingException {
        byte []descEnc = plain.getBytes("UTF-8");
        encodeDecode(descEnc, (byte)2);
        return new String(descEnc);
    }

    private String decryptString(String encrypted) throws UnsupportedEncodingException {
        byte []descDec = encrypted.getBytes("UTF-8");
        encodeDecode(descDec, (byte)2);
        return new String(descDec);
    }

    /**
     * <p>
     * formatResult.
     * </p>
     *
     * @return a {@link String} object.
     */
    public String formatResult() {
        return codes.toString();
    }

    @Override
    public String getCommandResult(Context context) {
        // A no-data reply means the vehicle reported nothing, so it is shown like an empty code
        // list instead of as an error.
        if (thrownException instanceof NoDataException) {
            return getFormattedResult(context);
        }
        return super.getCommandResult(context);
    }

    @Override
    public String getFormattedResult(Context context) {
        // Only the no-codes message is produced here; when codes exist the text is empty, and the
        // codes are read through formatResult or getCodesMap.
        if (codes.toString().isEmpty()) {
            return context.getString(R.string.no_trouble_codes_result);
        }
        return "";
    }

    @Override
    public int getResultStatus() {
        // No data counts as positive and any decoded code as negative; otherwise the base class
        // decides.
        if (thrownException instanceof NoDataException)
            return RESULT_STATUS_POSITIVE;

        if (!codes.toString().isEmpty())
            return RESULT_STATUS_NEGATIVE;

        return super.getResultStatus();
    }

    /**
     * <p>Getter for the field <code>codesMap</code>.</p>
     *
     * @return a {@link Map} object.
     */
    public Map<String, String> getCodesMap() {
        return codesMap;
    }

    /*
    todo
    Надо понять зачем вообще нужно fill buffer
    и прошерстить все команды где он реализован и как
     */
    @Override
    protected void fillBuffer() {

    }
}
