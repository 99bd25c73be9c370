/*
 * Holds opening messages and refills itself from event-bus arrivals. Its methods derive the unread
 * counts, the unread indicator and the card list from each message's type, read flag, display flag
 * and answer text, and mark messages read or displayed by id.
 */
package obnetec.childworld.api.classes.OpeningMessages;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import obnetec.childworld.eventbus.events.OnGetOpeningMessagesResultArrived;
import obnetec.childworld.eventbus.events.OnGetOpeningMessagesResultUpdate;

@SuppressWarnings("serial")
public class ArrLstMessages extends ArrayList<ClsMessage> {
    //region ArrayList

    public ArrLstMessages(int initialCapacity) {
        super(initialCapacity);
    }

    public ArrLstMessages() {
    }

    public ArrLstMessages(Collection<? extends ClsMessage> collection) {
        super(collection);
    }

    //endregion

    //region OnEvents
    public void onEvent(final OnGetOpeningMessagesResultArrived openingMessagesResultArrived) {

        // Clearing first means a null or empty arrival empties the list, and an update event is
        // posted in every case.
        clear();

        if (openingMessagesResultArrived != null && openingMessagesResultArrived.GetOpeningMessagesResultInfo() != null && openingMessagesResultArrived.GetOpeningMessagesResultInfo().size() != 0) {

            addAll(openingMessagesResultArrived.GetOpeningMessagesResultInfo());

            EventBus.getDefault().post(new OnGetOpeningMessagesResultUpdate());

        } else {
            EventBus.getDefault().post(new OnGetOpeningMessagesResultUpdate());
        }
    }
    //endregion

    public List<ClsMessage> getUnreadMessagesAndRecommendationsForCards() {
        List<ClsMessage> arr = new ArrayList<>();
        // Numbering starts at 1 and counts only picked messages: for an undisplayed
        // Recommendation, a displayed Recommendation and an undisplayed answered Nurse message,
        // the first gets 1, the second is skipped and the third gets 2.
        int index=1;
        for (int i=0;i<size();i++){
            if (!get(i).isDisplaySign() && (get(i).getMessageType().equals(ClsMessage.MessageTypeEnum.Recommendations) || (get(i).getMessageType().equals(ClsMessage.MessageTypeEnum.Nurse) && !TextUtils.isEmpty(get(i).getAnswerText())))){
                get(i).setIndex(index++);
                arr.add(get(i));
            }
        }
        return arr;
    }

    //region display indication logic
    public boolean hasUnreadMessages() {
        // True when any message that is not a Recommendation is unread and has an answer text.
        for (int i = 0; i < size(); i++) {
            if (!this.get(i).getMessageType().equals(ClsMessage.MessageTypeEnum.Recommendations) && !this.get(i).getRead() && !TextUtils.isEmpty(this.get(i).getAnswerText())) {
                return true;
            }
        }
        return false;
    }

    public int getTotalUnreadCount() {
        // For example, two unread Recommendations plus one unread answered Nurse message and one
        // unanswered one gives 2 + 1 = 3.
        return (getUnreadRecommendations() + getUnreadNurse());
    }

    public int getUnreadCountByType(ClsMessage.MessageTypeEnum type) {
        int count = 0;
        for (int i = 0; i < size(); i++) {
            if (this.get(i).getMessageType().equals(type)) {
                if ((type.equals(ClsMessage.MessageTypeEnum.Nurse)) )
                {
                    // nurse messages count only once answered
                    if ((!this.get(i).getRead()) && !TextUtils.isEmpty(this.get(i).getAnswerText())) {
                        count++;
                    }
                }
                else {
                    // Any type other than Nurse counts each unread entry with no answer check.
                    if ((!this.get(i).getRead())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public int getUnreadRecommendations() {
        return getUnreadCountByType(ClsMessage.MessageTypeEnum.Recommendations);
    }

    public int getUnreadNurse() {
        return getUnreadCountByType(ClsMessage.MessageTypeEnum.Nurse);
    }

    /**
     * Every message with a matching id is updated, not just the first; each message id must be
     * non-null, since equals is called on it.
     */
    public void setRead(String messageId) {
        for (int i = 0; i < size(); i++) {
            if (this.get(i).getMessageId().equals(messageId)) {
                this.get(i).setRead(true);
            }
        }
    }

    /**
     * Marks matching messages displayed, which drops them from
     * getUnreadMessagesAndRecommendationsForCards.
     */
    public void setDisplay(String messageId) {
        for (int i = 0; i < size(); i++) {
            if (this.get(i).getMessageId().equals(messageId)) {
                this.get(i).setDisplaySign(true);
            }
        }
    }
    //endregion


}
