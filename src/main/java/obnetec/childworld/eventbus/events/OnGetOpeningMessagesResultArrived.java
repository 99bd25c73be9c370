/*
 * Before storing the list of ClsMessage, numbers its unread messages 1, 2, 3 in list order through
 * setIndex, changing those elements in place; read messages keep their index.
 */
package obnetec.childworld.eventbus.events;

import java.util.List;

import obnetec.childworld.api.classes.OpeningMessages.ClsMessage;

public class OnGetOpeningMessagesResultArrived {

    public OnGetOpeningMessagesResultArrived(List<ClsMessage> clsOpeningMessagesRslt) {
        // A null list leaves the stored field null.
        if (clsOpeningMessagesRslt == null)
            return;

        // For read flags false, true, false, the first and third messages get indices 1 and 2.
        int index = 1;
        for (int i = 0; i < clsOpeningMessagesRslt.size(); i++) {
            if (!clsOpeningMessagesRslt.get(i).getRead()) {
                clsOpeningMessagesRslt.get(i).setIndex(index);
                index++;
            }
        }


        mClsOpeningMessagesRslt = clsOpeningMessagesRslt;
    }

    public List<ClsMessage> GetOpeningMessagesResultInfo() {
        return mClsOpeningMessagesRslt;
    }

    private List<ClsMessage> mClsOpeningMessagesRslt;
}
