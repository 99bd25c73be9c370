/*
 * Buffers timestamped log rows in memory and appends them to one file per calendar day, named by
 * its yyyyMMdd date, under a "logs" folder inside the internal directory. The constructor derives
 * the directory paths and calls initLog, which creates the folders and the current day's file and
 * records that day in mLogFileDate. addLog and flush are synchronized and share the row buffer.
 * addLog writes the buffer out and reruns initLog when the day changes or the buffer grows past
 * its limit, so a new file is picked up after midnight.
 */
package com.galvovik.logstorage;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LogStorage {

    private String mDirectoryNameInternal;
    private String mDirectoryNameExternal;
    private String mLogFileName;
    private Date mLogFileDate;
    /**
     * Set by every initLog run; it is false when the internal folder is missing and could not be
     * created, which makes addLog a no-op.
     */
    private Boolean mIsStorageDirInitialized;

    private final static String DEF_LOG_DIRECTORY = "logs";
    /**
     * Flush threshold: addLog writes out once more than five rows are buffered, that is, when the
     * seventh row arrives with six waiting.
     */
    private final static int MAX_LOG_CAPACITY = 5;
    /**
     * Only the list's starting capacity; the flush threshold keeps the list far smaller.
     */
    private final static int DEF_LOG_CAPACITY = 10000;

    private String DEF_DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
    private String DEF_DATE_TIME_FORMAT_FILE_NAME = "yyyyMMdd";
    private SimpleDateFormat mDateFormat = null;
    private SimpleDateFormat mDateFormatFileName = null;
    private File mLogFile = null;
    private ArrayList<String> mArrLogRows;
    private final String mPackageName;

    public LogStorage(String packageName, String internalDirectory, String externalDirectory) {
        mPackageName = packageName;
        mDateFormat = new SimpleDateFormat(DEF_DATE_TIME_FORMAT);
        mDateFormatFileName = new SimpleDateFormat(DEF_DATE_TIME_FORMAT_FILE_NAME);
        mArrLogRows = new ArrayList<String>(DEF_LOG_CAPACITY);
        mDirectoryNameInternal = internalDirectory;
        mDirectoryNameExternal = externalDirectory;

        // Example: external "/sdcard" and package "a.b" give "/sdcard/a.b/"; an existing trailing
        // slash is not doubled.
        if (!mDirectoryNameExternal.endsWith("/"))
            mDirectoryNameExternal = mDirectoryNameExternal + "/";
        mDirectoryNameExternal = mDirectoryNameExternal + mPackageName + "/";

        // Example: internal "/data/x" becomes "/data/x/logs"; there is no slash check here, so a
        // trailing slash yields a double slash.
        mDirectoryNameInternal = mDirectoryNameInternal + "/" + DEF_LOG_DIRECTORY;

        initLog();
    }

    public LogStorage(String packageName, String internalDirectory) {
        this(packageName, internalDirectory, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private void initLog() {

        File dirInternal = new File(mDirectoryNameInternal);

        // mkdirs returns false on failure, and that result alone decides whether logging is
        // active.
        if (!dirInternal.exists())
            mIsStorageDirInitialized = dirInternal.mkdirs();
        else
            mIsStorageDirInitialized = true;

        if (!mIsStorageDirInitialized) return;

        File dirExternal = new File(mDirectoryNameExternal);

        // The result is not checked, and the log file below is placed in the internal folder only.
        if (!dirExternal.exists())
            dirExternal.mkdirs();

        // getLogFileName() also stamps mLogFileDate with the current time, which addLog compares
        // against to detect a change of day.
        mLogFileName = dirInternal.getAbsolutePath() + "/" + getLogFileName();

        mLogFile = new File(mLogFileName);

        // An existing file is reused and appended to; if creation fails, mLogFile becomes null and
        // flashLog skips writing.
        if (!mLogFile.exists()) {
            try {
                mLogFile.createNewFile();
            } catch (IOException e) {
                mLogFile = null;
                e.printStackTrace();
            }
        }
    }

    public synchronized void addLog(String log, boolean makeFlashNow) {

        if (mIsStorageDirInitialized) {
            // The day check runs before the row is added, so the first row of a new day goes into
            // the new day's file while the earlier rows go into the old one.
            if ((!isSameDay(new Date(), mLogFileDate))
                    || (mArrLogRows.size() > MAX_LOG_CAPACITY)
                    || (makeFlashNow)
                    ) {
                flashLog();
                initLog();
            }

            // Each row is prefixed "yyyy/MM/dd HH:mm:ss:" using the current time.
            mArrLogRows.add(mDateFormat.format(System.currentTimeMillis()) + ":" + log);

            // With makeFlashNow the buffer is written both before and after the add, so this row
            // reaches disk before the call returns.
            if (makeFlashNow) flashLog();
        }
    }

    private void flashLog() {

        if (mLogFile != null) {

            // Append mode keeps rows already in today's file, such as those from an earlier
            // run. The writer is closed even when a write fails.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(mLogFile, true))) {
                int cnt = mArrLogRows.size();
                for (int i = 0; i < cnt; i++) {
                    bw.append(mArrLogRows.get(i));
                    bw.newLine();
                }
                bw.close();

                // Rows are cleared only after all of them were written; on an IOException they
                // stay buffered for the next write.
                mArrLogRows.clear();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has the side effect of resetting mLogFileDate to now, so calling getAbsoluteLogFileName()
     * also moves the reference used to detect a new day.
     */
    private String getLogFileName() {
        mLogFileDate = new Date();
        return mDateFormatFileName.format(mLogFileDate);
    }

    private String getLogFileName(Date date) {
        return mDateFormatFileName.format(date);
    }

    public String getAbsoluteLogFileName() {
        return mDirectoryNameInternal + "/" + getLogFileName();
    }

    public String getAbsoluteLogFileName(Date date) {
        return mDirectoryNameInternal + "/" + getLogFileName(date);
    }

    /**
     * Compares year and day-of-year in the default time zone, so 23:59 on one day and 00:01 on the
     * next count as different days.
     */
    private boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))
        );
    }

    public boolean isStorageDirInitialized() {
        return mIsStorageDirInitialized;
    }

    /**
     * Writes the buffer without reopening the file; because it is synchronized, it cannot
     * interleave with addLog.
     */
    public synchronized void flush() {
        flashLog();
    }
}
