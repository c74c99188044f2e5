/*
 * Sends debug and error messages to Logcat, or to a registered listener instead, tagged with a
 * caller string built from the calling class, method and line found by stack inspection.
 * Error-level calls can also append a line to a file under external storage when fileLogEnabled is
 * set. All state is static: the per-level switches gate each call before any work, and a non-null
 * listener replaces Logcat output.
 */
package com.veltanix.demo.basis.trust.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class FileLogger {

    /**
     * Prepended with a colon to every caller string; a null or empty value drops the prefix.
     */
    public static String tag = "applog";

    /**
     * Off by default; only the error methods read it, and setAllEnabled leaves it unchanged.
     */
    public static boolean fileLogEnabled = false;

    /**
     * When non-null it receives messages in place of Logcat, but the error methods still write to
     * file.
     */
    public static FileLogListener listener;

    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

    /**
     * Formats only the day, used both in the file name and at the start of each written line.
     */
    private static DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);

    public static boolean traceEnabled = true;

    public static boolean debugEnabled = true;

    public static boolean errorEnabled = true;

    public static boolean warnEnabled = true;

    public static boolean infoEnabled = true;

    public static boolean netEnabled = true;

    public static boolean bleEnabled = true;

    private static final ThreadLocal<FileLogBuffer> formatBuffers = new ThreadLocal<FileLogBuffer>() {
        @Override
        protected FileLogger.FileLogBuffer initialValue() {
            return newBuffer();
        }

        protected FileLogger.FileLogBuffer newBuffer() {
            return new FileLogger.FileLogBuffer();
        }
    };

    private static class FileLogBuffer {
        private StringBuilder buffer = new StringBuilder();
        private Formatter formatter = new Formatter(this.buffer);


        public FileLogBuffer() {
        }
    }

    private static String formatCaller(StackTraceElement caller) {
        String className = caller.getClassName();
        String shortName = className.substring(className.lastIndexOf(".") + 1);
        String callerStr = String.format("%s.%s(Line:%d)", new Object[]{shortName, caller.getMethodName(), Integer.valueOf(caller.getLineNumber())});
        if (!TextUtils.isEmpty(tag)) {
            callerStr = tag + ":" + callerStr;
        }
        return callerStr;
    }

    /**
     * Uses the caller string as the Logcat tag and passes the text through as the message without
     * treating it as a format pattern.
     */
    public static void logDebug(String format) {
        if (!debugEnabled) {
            return;
        }
        String callerStr = formatCaller(getCallerElement());
        if (listener != null) {
            listener.onDebug(callerStr, format);
            return;
        }
        Log.d(callerStr, format);
    }

    /**
     * Unlike logDebug it returns quietly when no caller frame is found, and TAG is appended to the
     * caller string with no separator, e.g. applog:Foo.bar(Line:12)Net.
     */
    public static void logDebugTagged(String TAG, String format) {
        if (!debugEnabled) {
            return;
        }
        StackTraceElement stackTraceElement = getCallerElement();
        if (stackTraceElement == null) {
            return;
        }
        String callerStr = formatCaller(stackTraceElement);
        if (listener != null) {
            listener.onDebug(callerStr +TAG, format);
            return;
        }
        try {
            // Concatenating with an empty string turns a null message into the text null;
            // exceptions from Log are printed, not rethrown.
            Log.d(callerStr+TAG, ""+format);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as logDebug, but the throwable is passed along so Logcat or the listener can show its
     * stack trace.
     */
    public static void logDebugThrowable(String format, Throwable e) {
        if (!debugEnabled) {
            return;
        }
        String callerStr = formatCaller(getCallerElement());
        if (listener != null) {
            listener.onDebugThrowable(callerStr, format, e);
            return;
        }
        Log.d(callerStr, format, e);
    }

    public static void logError(String format) {
        if (!errorEnabled) {
            return;
        }
        String callerStr = formatCaller(getCallerElement());
        if (listener != null) {
            listener.onError(callerStr, format);
        } else {
            Log.e(callerStr, format);
        }
        // File writing is independent of whether the listener or Logcat took the message.
        if (fileLogEnabled) {
            writeToFile(externalStorageDir, callerStr, format);
        }
    }

    /**
     * The file entry holds e.getMessage() rather than format, so a throwable without a message
     * writes null.
     */
    public static void logErrorThrowable(String format, Throwable e) {
        if (!errorEnabled) {
            return;
        }
        String callerStr = formatCaller(getCallerElement());
        if (listener != null) {
            listener.onErrorThrowable(callerStr, format, e);
        } else {
            Log.e(callerStr, format, e);
        }
        if (fileLogEnabled) {
            writeToFile(externalStorageDir, callerStr, e.getMessage());
        }
    }

    /**
     * TAG is passed as the message and format is wrapped in a new Throwable, so the output shows
     * TAG followed by a stack trace whose message is format; the file line gets format itself.
     */
    public static void logErrorTagged(String TAG, String format) {
        if (!errorEnabled) {
            return;
        }
        String callerStr = formatCaller(getCallerElement());
        if (listener != null) {
            listener.onErrorThrowable(callerStr, TAG, new Throwable(format));
        } else {
            Log.e(callerStr, TAG, new Throwable(format));
        }
        if (fileLogEnabled) {
            writeToFile(externalStorageDir, callerStr, new Throwable(format).getMessage());
        }
    }

    /**
     * Takes the frame at fixed depth 4 of the current thread's stack, which lands on the caller
     * only when invoked directly from a public log method; fewer than five frames or a
     * SecurityException yield null.
     */
    private static StackTraceElement getCallerElement() {
        try {
            StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
            return traceElements.length >= 5 ? traceElements[4] : null;
        }catch (SecurityException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends one line to path/logs/log-<day>-<millis>.log; because the name carries the current
     * milliseconds, calls in different milliseconds go to different files. Failures are printed
     * and swallowed.
     */
    public static void writeToFile(String path, String tag, String log) {
        if (!isStorageAvailable()) {
            return;
        }

        long logTS = System.currentTimeMillis();
        String logTime;
        // SimpleDateFormat keeps mutable state, so use across threads is serialized on the shared
        // instance.
        synchronized (dayFormat) {
            logTime = dayFormat.format(new Date());
        }
        String pathName = path + "/logs/log-" + logTime + "-" + logTS + ".log";
        File f = new File(pathName);
        if (!f.exists()) {
            createFile(pathName);
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, true)));
            // Each line is the day, tag and message separated by spaces and ended with CRLF.
            writer.write(logTime + " " + tag + " " + log + "\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the parent directories and then an empty file when name does not exist yet; name
     * must contain a slash, otherwise lastIndexOf gives -1 and substring throws.
     */
    public static void createFile(String name) {
        String dir = name.substring(0, name.lastIndexOf("/"));
        File file = new File(name);
        File filep = new File(dir);
        if (!file.exists()) {
            filep.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts storage as usable when its state is MEDIA_MOUNTED or, failing that, when the external
     * storage directory exists.
     */
    private static boolean isStorageAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageDirectory().exists()) {
            return true;
        }
        return false;
    }

    /**
     * Sets every level switch, though the log methods here read only debugEnabled and
     * errorEnabled; fileLogEnabled keeps its value.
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

    public interface FileLogListener {
        void onDebug(String tag, String message);

        void onDebugThrowable(String tag, String message, Throwable ex);

        void onError(String tag, String message);

        void onErrorThrowable(String tag, String message, Throwable ex);
    }
}
