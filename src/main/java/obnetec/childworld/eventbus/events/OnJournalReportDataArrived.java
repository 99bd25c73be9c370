/*
 * Pairs an Android Context with a ClsJournalReport, both fixed at construction and returned as the
 * same references; anything holding this object also keeps that Context reachable.
 */
package obnetec.childworld.eventbus.events;

import android.content.Context;

import obnetec.childworld.api.classes.journalReport.ClsJournalReport;

public class OnJournalReportDataArrived {

    public OnJournalReportDataArrived(Context context, ClsJournalReport clsJournalReport) {
        mContext = context;
        mJournalReport = clsJournalReport;
    }

    public Context getContext() {
        return mContext;
    }

    public ClsJournalReport getJournalReport() {
        return mJournalReport;
    }

    private Context mContext;
    private ClsJournalReport mJournalReport;
}
