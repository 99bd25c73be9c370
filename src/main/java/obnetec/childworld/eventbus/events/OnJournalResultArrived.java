/*
 * Holds one ClsJournalRslt passed to the constructor and returns that same reference from
 * getJournalResult; nothing replaces it later.
 */
package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.Records.ClsJournalRslt;

public class OnJournalResultArrived {

    public OnJournalResultArrived(ClsJournalRslt clsJournalRslt) {
        mClsJournalRslt = clsJournalRslt;
    }

    public ClsJournalRslt getJournalResult() {
        return mClsJournalRslt;
    }

    private ClsJournalRslt mClsJournalRslt;
}
