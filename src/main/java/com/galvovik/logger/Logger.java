/*
 * Filters log calls by severity, tag set and message pattern, appends the calls that pass to a
 * day-based file through LogStorage, and echoes them to Android logcat. Each of the six level
 * methods runs the same steps in order: return 0 when the call is below the configured level, when
 * tag or message is null, or when the storage directory could not be created; then buffer a
 * "level:tag:msg" row if isInFilter accepts it; then forward to android.util.Log. The level, the
 * regex and the tag set are shared state read by every call, so changing them affects all later
 * calls. flush pushes buffered rows to disk.
 */
package com.galvovik.logger;

import android.util.Log;

import com.galvovik.logstorage.LogStorage;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class Logger {
    public static String TAG = "logger";

    /**
     * Minimum severity that is recorded; a call below this level returns 0 at once. It starts at
     * VERBOSE, so every level passes until it is changed.
     */
    private int mLoggerLevel = Log.VERBOSE;

    // Log filter all log ignored except they matches this pattern
    private String mLoggerFilter;
    private Pattern mLoggerPatern;

    /**
     * Used as a set of tags: only the keys matter and the values are always the empty string, so
     * adding a tag twice leaves one entry.
     */
    private HashMap<String, String> mHashLoggerFilterTag;

    /**
     * Nothing here changes it, so every call that gets past the early returns is also echoed to
     * logcat.
     */
    private boolean mShowInLog = true;

    private LogStorage mLogStorage;
    private String mPackageName;

    public final static int VERBOSE = Log.VERBOSE;
    public final static int DEBUG = Log.DEBUG;
    public final static int INFO = Log.INFO;
    public final static int WARN = Log.WARN;
    public final static int ERROR = Log.ERROR;
    public final static int ASSERT = Log.ASSERT;
    /**
     * It is one above ASSERT and so above ERROR, so passing it to setLoggerLevel makes every level
     * method return 0, which turns off both file and logcat output.
     */
    public final static int LOG_NO_LOG = ASSERT + 1;

    public Logger(String packageName, String logDirectory) {
        mPackageName = packageName;
        mLogStorage = new LogStorage(packageName, logDirectory);
        mHashLoggerFilterTag = new HashMap<String, String>();
    }

    public int v(String tag, String msg) {
        if (mLoggerLevel > Log.VERBOSE) return 0;
        if (null == tag || null == msg) return 0;
        // When the storage directory could not be made, the call returns before the logcat step
        // too, so nothing is shown anywhere.
        if (!mLogStorage.isStorageDirInitialized()) return 0;

        // The filter affects only the file; the logcat echo below happens whether or not the row
        // was stored. Rows are buffered with makeFlashNow false, so they reach disk only when
        // LogStorage rolls over or flush is called.
        if (isInFilter(tag, msg))
            mLogStorage.addLog("v:" + tag + ":" + msg, false);

        // The result is whatever Log.v returns, or 0 when nothing was written to logcat.
        if (mShowInLog)
            return Log.v(tag, msg);
        else
            return 0;
    }

    public int v(String tag, String msg, Throwable tr) {
        if (mLoggerLevel > Log.VERBOSE) return 0;
        if (tag == null || msg == null) return 0;
        if (!mLogStorage.isStorageDirInitialized()) return 0;

        if (isInFilter(tag, msg))
            mLogStorage.addLog("v:" + tag + ":" + msg + ":" + tr.getMessage(), false);

        if (mShowInLog)
            return Log.v(tag, msg, tr);
        else
            return 0;
    }

    public int d(String tag, String msg) {
        if (mLoggerLevel > Log.DEBUG) return 0;
        if (tag == null || msg == null) return 0;
        if (!mLogStorage.isStorageDirInitialized()) return 0;

        if (isInFilter(tag, msg))
            mLogStorage.addLog("d:" + tag + ":" + msg, false);

        if (mShowInLog)
            return Log.d(tag, msg);
        else
            return 0;
    }

    public int d(String tag, String msg, Throwable tr) {
        if (mLoggerLevel > Log.DEBUG) return 0;
        if (tag == null || msg == null) return 0;
        if (!mLogStorage.isStorageDirInitialized()) return 0;

        if (isInFilter(tag, msg))
            mLogStorage.addLog("d:" + tag + ":" + msg + ":" + tr.getMessage(), false);

        if (mShowInLog)
            return Log.d(tag, msg, tr);
        else
            return 0;
    }

    public int i(String tag, String msg) {
        if (mLoggerLevel > Log.INFO) return 0;
        if (tag == null || msg == null) return 0;
        if (!mLogStorage.isStorageDirInitialized()) return 0;

        if (isInFilter(tag, msg))
            mLogStorage.addLog("i:" + tag + ":" + msg, false);

        if (mShowInLog)
            return Log.i(tag, msg);
        else
            return 0;
    }

    public int i(String tag, String msg, Throwable tr) {
        if (mLoggerLevel > Log.INFO) return 0;
        if (tag == null || msg == null) return 0;
        if (!mLogStorage.isStorageDirInitialized()) return 0;

        if (isInFilter(tag, msg))
            mLogStorage.addLog("i:" + tag + ":" + msg + ":" + tr.getMessage(), false);

        if (mShowInLog)
            return Log.i(tag, msg, tr);
        else
            return 0;
    }

    public int w(String tag, String msg) {
        if (mLoggerLevel > Log.WARN) return 0;
        if (tag == null || msg == null) return 0;
        if (!mLogStorage.isStorageDirInitialized()) return 0;

        if (isInFilter(tag, msg))
            mLogStorage.addLog("w:" + tag + ":" + msg, false);

        if (mShowInLog)
            return Log.w(tag, msg);
        else
            return 0;
    }

    public int w(String tag, String msg, Throwable tr) {
        if (mLoggerLevel > Log.WARN) return 0;
        if (tag == null || msg == null) return 0;
        if (!mLogStorage.isStorageDirInitialized()) return 0;

        if (isInFilter(tag, msg))
            mLogStorage.addLog("w:" + tag + ":" + msg + ":" + tr.getMessage(), false);

        if (mShowInLog)
            return Log.w(tag, msg, tr);
        else
            return 0;
    }

    public int e(String tag, String msg) {
        if (mLoggerLevel > Log.ERROR) return 0;
        if (tag == null || msg == null) return 0;
        if (!mLogStorage.isStorageDirInitialized()) return 0;

        if (isInFilter(tag, msg))
            mLogStorage.addLog("e:" + tag + ":" + msg, false);

        if (mShowInLog)
            return Log.e(tag, msg);
        else
            return 0;
    }

    public int e(String tag, String msg, Throwable tr) {
        if (mLoggerLevel > Log.ERROR) return 0;
        if (tag == null || msg == null) return 0;
        if (!mLogStorage.isStorageDirInitialized()) return 0;

        if (isInFilter(tag, msg))
            mLogStorage.addLog("e:" + tag + ":" + msg + ":" + tr.getMessage(), false);

        if (mShowInLog)
            return Log.e(tag, msg, tr);
        else
            return 0;
    }

    public int getLoggerLevel() {
        return mLoggerLevel;
    }

    public void setLoggerLevel(int loggerLevel) {
        this.mLoggerLevel = loggerLevel;
    }

    public String getLoggerFilter() {
        return mLoggerFilter;
    }

    public void setLoggerFilter(String loggerFilter) {
        this.mLoggerFilter = loggerFilter;
        // An empty string clears the pattern, so only the tag set decides. Otherwise the regex
        // must match the whole message, because isInFilter uses matches(): "timeout" accepts
        // exactly "timeout" but not "socket timeout", while ".*timeout.*" accepts both.
        if (loggerFilter.length() == 0)
            this.mLoggerPatern = null;
        else
            this.mLoggerPatern = Pattern.compile(loggerFilter);
    }

    /**
     * Once any tag is added, the accept-everything case in isInFilter no longer applies, so
     * messages under other tags need the pattern to pass.
     */
    public void addTagToFilter(String tag) {
        mHashLoggerFilterTag.put(tag, "");
    }

    public void removeTagFromFilter(String tag) {
        mHashLoggerFilterTag.remove(tag);
    }

    // Return 'true' if:
    // <tag> in mHashLoggerFilterTag
    // OR
    //	mHashLoggerFilterTag.size() == 0 AND mLoggerPatern == null
    // OR
    //	mLoggerPatern matches with the msg (make sure it's not == null)

    private boolean isInFilter(String tag, String msg) {
        boolean ret = false;

        // Example: with tags {"net"} and no pattern, tag "net" returns true, while tag "ui" falls
        // to the else branch and returns false because the pattern is null.
        if (!mHashLoggerFilterTag.containsKey(tag)) {
            if ((mHashLoggerFilterTag.size() == 0)
                    && (mLoggerPatern == null))
                ret = true;

            else {
                if ((mLoggerPatern != null)
                        && mLoggerPatern.matcher(msg).matches()
                        )
                    ret = true;
            }
        } else ret = true;

        return ret;
    }

    /**
     * Only builds the path of that day's file; the file exists only if something was logged on
     * that day.
     */
    public String getLogFileName(Date date) {
        return mLogStorage.getAbsoluteLogFileName(date);
    }

    /**
     * Call before the process ends, otherwise up to six buffered rows may never be written.
     */
    public void flush() {
        mLogStorage.flush();
    }
}
