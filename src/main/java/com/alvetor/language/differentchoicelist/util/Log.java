/*
 * Sends messages to Android's log under the tag DevLog.
 */
package com.alvetor.language.differentchoicelist.util;

public class Log {
   private Log() { throw new IllegalAccessError("Utility class"); }

   public static void logMarina(String tag, String msg, int er) {
      // er 0 logs at debug level, any other value at error level.
      if (er==0) {
         android.util.Log.d("DevLog", tag + ": " + msg);
      } else
         android.util.Log.e("DevLog", tag + ": " + msg);
   }
}
