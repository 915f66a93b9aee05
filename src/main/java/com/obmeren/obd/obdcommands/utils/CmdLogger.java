/*
 * Appends messages to a private app file, each followed by two CRLF breaks, and deletes the whole
 * file once it grows past 5 MiB. Writing is skipped for a null context or after
 * setWriteCmdLog(false).
 */
package com.obmeren.obd.obdcommands.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

public class CmdLogger {

    public static final String LOG_FILE_NAME = "obd_logs.txt";

    private static final long MAX_FILE_SIZE = 5 * 1024 * 1024;// In Byte
    public static final String NEW_LINE = "\r\n";

    private static boolean isWriteCmdLog = true;

    public static void log(Context context, String message) {
        if (context == null || !isWriteCmdLog) {
            return;
        }

        try (FileOutputStream outputStream = context.openFileOutput(LOG_FILE_NAME, Context.MODE_APPEND)) {
            outputStream.write(message.getBytes());
            outputStream.write(NEW_LINE.getBytes());
            outputStream.write(NEW_LINE.getBytes());
            // The size is read after this message is written, so the entry that crosses the limit
            // is deleted with the file and the next call starts a new one.
            final long fileSize = outputStream.getChannel().size();
            outputStream.close();

            if (fileSize > MAX_FILE_SIZE) {
                new File(context.getFilesDir(), LOG_FILE_NAME).delete();
            }
        } catch (Exception e) {
            // Failures only print a stack trace; the caller is not told.
            e.printStackTrace();
        }
    }

    public static boolean deleteLogFile(Context context) {
        File file = new File(context.getFilesDir(), LOG_FILE_NAME);

        return file.delete();
    }

    public static void setWriteCmdLog(boolean isWrite) {
        isWriteCmdLog = isWrite;
    }
}
