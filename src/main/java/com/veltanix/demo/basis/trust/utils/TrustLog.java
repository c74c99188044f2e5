/*
 * Writes tagged messages to a log file through TrustLogFileUtils and to Logcat or a listener, with
 * a caller string built from stack inspection. Each public method first hands the message to the
 * file writer when fileLogEnabled is set, then, only if debugEnabled is set, sends it to the
 * listener when one is registered or to Logcat at debug level otherwise. The methods differ only
 * in the level label given to the file writer.
 */
package com.veltanix.demo.basis.trust.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.veltanix.demo.basis.base.TrustApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.Locale;

public class TrustLog {

    public static String tag = "Trust";

    /**
     * On by default and checked before debugEnabled, so messages reach the file even when console
     * output is off.
     */
    public static boolean fileLogEnabled = true;

    /**
     * When non-null it receives every message in place of Logcat, with the caller string and TAG
     * joined as its first argument.
     */
    public static TrustLogListener listener;

    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.SIMPLIFIED_CHINESE);

    public static boolean traceEnabled = true;

    public static boolean debugEnabled = true;

    public static boolean errorEnabled = true;

    public static boolean warnEnabled = true;

    public static boolean infoEnabled = true;

    public static boolean netEnabled = true;

    public static boolean bleEnabled = true;

    private static final ThreadLocal<TrustLogBuffer> formatBuffers = new ThreadLocal<TrustLogBuffer>() {
        @Override
        protected TrustLog.TrustLogBuffer initialValue() {
            return newBuffer();
        }

        protected TrustLog.TrustLogBuffer newBuffer() {
            return new TrustLog.TrustLogBuffer();
        }
    };

    private static class TrustLogBuffer {
        private StringBuilder buffer = new StringBuilder();
        private Formatter formatter = new Formatter(this.buffer);


        public TrustLogBuffer() {
        }
    }

    /**
     * Builds a string such as Trust:Foo.bar(Line:12) from the calling frame; an empty tag drops
     * the prefix.
     */
    private static String formatCaller(StackTraceElement caller) {
        String className = caller.getClassName();
        String shortName = className.substring(className.lastIndexOf(".") + 1);
        String callerStr = String.format("%s.%s(Line:%d)", new Object[]{shortName, caller.getMethodName(), Integer.valueOf(caller.getLineNumber())});
        if (!TextUtils.isEmpty(tag)) {
            callerStr = tag + ":" + callerStr;
        }
        return callerStr;
    }

    private static StackTraceElement getCallerElement() {
        // Reads fixed depth 4 of the current stack, which lands on the caller only when invoked
        // directly from a public log method; with fewer than five frames the array access throws.
        return Thread.currentThread().getStackTrace()[4];
    }

    /**
     * Sets every level switch, of which the log methods here read only debugEnabled;
     * fileLogEnabled keeps its value.
     */
    public static void setAllEnabled(boolean enabled) {
        traceEnabled = enabled;
        debugEnabled = enabled;
        errorEnabled = enabled;
        warnEnabled = enabled;
        infoEnabled = enabled;
        netEnabled = enabled;
        bleEnabled = enabled;
    }

    /**
     * One callback serves every level, and no level is passed to it.
     */
    public interface TrustLogListener {
        void onLog(String method, String log);
    }

    public static void logDebug(String TAG, String msg) {
        // The file writer is fetched and init is called with the context from TrustApplication on
        // every call, then writeLog receives the tag, message and level label.
        if (fileLogEnabled) {
            TrustLogFileUtils.Companion.getInstance().init(TrustApplication.Companion.getContext())
                    .writeLog(TAG, msg, "d");
        }
        // Returning here skips only the listener or Logcat output; the file write above has
        // already happened.
        if (!debugEnabled) {
            return;
        }
        String callerStr = formatCaller(getCallerElement());
        if (listener != null) {
            // Caller string and TAG are joined without a separator, e.g.
            // Trust:Foo.bar(Line:12)Main.
            listener.onLog(callerStr + TAG, msg);
            return;
        }
        try {
            // Prefixing with an empty string turns a null message into the text null; exceptions
            // from Log are printed, not rethrown.
            Log.d(callerStr + TAG, "" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as logDebug; the file entry carries the label Http d while Logcat output stays at
     * debug level.
     */
    public static void logHttp(String TAG, String msg) {
        if (fileLogEnabled) {
            TrustLogFileUtils.Companion.getInstance().init(TrustApplication.Companion.getContext())
                    .writeLog(TAG, msg, "Http d ");
        }
        if (!debugEnabled) {
            return;
        }
        String callerStr = formatCaller(getCallerElement());
        if (listener != null) {
            listener.onLog(callerStr + TAG, msg);
            return;
        }
        try {
            Log.d(callerStr + TAG, "" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as logDebug with label v; the console output is debug level, not verbose.
     */
    public static void logVerbose(String TAG, String msg) {
        if (fileLogEnabled) {
            TrustLogFileUtils.Companion.getInstance().init(TrustApplication.Companion.getContext())
                    .writeLog(TAG, msg, "v");
        }
        if (!debugEnabled) {
            return;
        }
        String callerStr = formatCaller(getCallerElement());
        if (listener != null) {
            listener.onLog(callerStr + TAG, msg);
            return;
        }
        try {
            Log.d(callerStr + TAG, "" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as logDebug with label error; it is still gated by debugEnabled and printed with
     * Log.d.
     */
    public static void logError(String TAG, String msg) {
        if (fileLogEnabled) {
            TrustLogFileUtils.Companion.getInstance().init(TrustApplication.Companion.getContext())
                    .writeLog(TAG, msg, "error");
        }
        if (!debugEnabled) {
            return;
        }
        String callerStr = formatCaller(getCallerElement());
        if (listener != null) {
            listener.onLog(callerStr + TAG, msg);
            return;
        }
        try {
            Log.d(callerStr + TAG, "" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as logDebug with label Ble d.
     */
    public static void logBle(String TAG, String msg) {
        if (fileLogEnabled) {
            TrustLogFileUtils.Companion.getInstance().init(TrustApplication.Companion.getContext())
                    .writeLog(TAG, msg, "Ble d ");
        }
        if (!debugEnabled) {
            return;
        }
        String callerStr = formatCaller(getCallerElement());
        if (listener != null) {
            listener.onLog(callerStr + TAG, msg);
            return;
        }
        try {
            Log.d(callerStr + TAG, "" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is empty, so calls produce no file, listener or Logcat output.
     */
    public static void logUnused(String TAG, String msg) {
    }
}
