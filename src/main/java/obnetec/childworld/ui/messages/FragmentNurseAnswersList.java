/*
 * Shows the selected family member's nurse messages as a list, where each row is either a nurse's
 * answer or the user's own question still waiting for one. onCreate subscribes to EventBus and
 * requests the opening messages. When OnGetOpeningMessagesResultUpdate arrives, the UI thread
 * rebuilds `source` from session data, passes it to the optional Handler and the adapter, and
 * posts the unread count. Tapping a row opens ActivityNurseAnswer with that Answer. If the answer
 * was unread, it is marked read locally, in the session and on the server, and badge events are
 * posted. `source` is one list refilled in place and shared by the adapter, the handler and the
 * click path.
 */
package obnetec.childworld.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.Answer;
import obnetec.childworld.api.classes.CustomerInfo.ClsCustomerInfo;
import obnetec.childworld.api.classes.CustomerInfo.ClsMember;
import obnetec.childworld.api.classes.OpeningMessages.ClsMessage;
import obnetec.childworld.api.classes.OpeningMessages.MessageStatus;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.custom.UIUtils;
import obnetec.childworld.eventbus.events.OnBadgeUpdate;
import obnetec.childworld.eventbus.events.OnGetOpeningMessagesResultUpdate;
import obnetec.childworld.eventbus.events.OnNurseBadgeUpdate;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.FragmentBase;

public class FragmentNurseAnswersList extends FragmentBase {

    private ListView mListAnswersView;
    private boolean activityResult;
    ClsCustomerInfo mClsCustomerInfo;

    ClsMember childDetails;
    private List<ClsMessage> messagesList;

    /**
     * Callback that hands the current list of answers to a parent.
     */
    public interface Handler {
        public void updateParentUI(ArrayList<Answer> source);
    }

    Handler handler;

    /**
     * Pushes the current `source` at once, so a handler attached after the data has loaded still
     * gets it. A handler attached before then gets the empty list.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        if (handler != null) {
            handler.updateParentUI(source);
        }
    }

    /**
     * Never replaced, only cleared and refilled by setData, so the adapter and the handler keep
     * reading the same instance.
     */
    ArrayList<Answer> source = new ArrayList<Answer>();


    AnswersListAdapter answersListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner stays until onEvent hides it when the result arrives.
        showProgress(true);
        // Registered before the request is sent, so the reply event cannot be posted before this
        // fragment listens for it.
        EventBus.getDefault().register(this);
        AppNetRequests.getInstance().getOpeningMessagesResult();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because onCreate already registered, and EventBus rejects a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Re-read on every resume. setData depends on this value, so it relies on onResume having
        // run first.
        mClsCustomerInfo = SessionDataManager.getCustomerInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Results that arrive while the screen is paused (e.g. the screen turned off) still
        // reach the list; only a destroyed fragment stops listening.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus may deliver on the thread that posted, so the work moves to the UI thread. setData
     * must run before refreshUI so the handler and adapter see the new rows.
     */
    public void onEvent(OnGetOpeningMessagesResultUpdate event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                setData();
                refreshUI();
                updateBadge();
            }
        });
    }

    /**
     * Posts the member's total unread count only when the message list exists and is non-empty.
     * Otherwise no event is posted and the badge keeps its last value.
     */
    private void updateBadge() {
        if (SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages()!=null
                && !SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages().isEmpty()) {
            int unreadCount = SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages().getTotalUnreadCount();
            EventBus.getDefault().post(new OnBadgeUpdate(unreadCount));
        }
    }

    /**
     * Builds one Answer per nurse message, copying the title, answer and question fields. Every
     * row gets the same child's first name and gender from the selected member. messagesList is
     * kept so setMessageRead can look up a message's display-sign flag by id.
     */
    public void setData() {

        messagesList = SessionDataManager.getChangeSelectedFamilyMember().getmArrLstNurseMessages();

        childDetails = mClsCustomerInfo.getArrLstMembers().getSelectedMember();
        // Cleared first so a repeated result replaces the rows instead of appending duplicates.
        source.clear();

        for (int i = 0; i < messagesList.size(); i++) {
            Answer answer = new Answer(messagesList.get(i).getTitle(), messagesList.get(i).getAnswerDate(), messagesList.get(i).getAnswerText(), messagesList.get(i).getQuestionText(), messagesList.get(i).getQuestionDate(), childDetails.getFirstName(), childDetails.isMale() ? Answer.Gender.BOY : Answer.Gender.GIRL, messagesList.get(i).getRead(), messagesList.get(i).getMessageId());
            source.add(answer);
        }

    }

    public void refreshUI() {


        if (handler != null)
            handler.updateParentUI(source);

        // The adapter is null until onCreateView runs. If the result arrives first, the adapter
        // created later simply reads the already-filled `source`.
        if (answersListAdapter != null) {
            answersListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = setContentView(
                inflater, container);


        answersListAdapter = new AnswersListAdapter(getActivity());

        mListAnswersView.setAdapter(answersListAdapter);
        return rootView;
    }


    private View setContentView(LayoutInflater inflater, ViewGroup container) {

        View rootView = inflater.inflate(R.layout.fragment_nurse_messages_list, container, false);

        mListAnswersView = (ListView) rootView.findViewById(R.id.lstFrgNurseMsgAnswers);


        return rootView;
    }


    /**
     * Reads `source` directly. The item id is just the position.
     */
    class AnswersListAdapter extends BaseAdapter {

        LayoutInflater layoutInflater;

        public AnswersListAdapter(Context context) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return source.size();
        }

        @Override
        public Object getItem(int position) {
            return source.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class MessageHolder {
            View verticalDivider;
            RelativeLayout mRootView;
            ObnetecTextView titleSisterText;
            ObnetecTextView titleDateText;
            ObnetecTextView answerText;
            View newMessageMarkView;

            /**
             * Read rows and rows with no answer (answer null) get the muted colour, regular font
             * and no new-mark. Only answered unread rows are highlighted.
             */
            public void update(Answer answer) {

                if (answer.readed || answer.answer == null) {
                    newMessageMarkView.setVisibility(View.GONE);
                    verticalDivider.setBackgroundColor(getResources().getColor(R.color.obnetec_light_blue_message_read));
                    answerText.setTextColor(getResources().getColor(R.color.obnetec_light_blue_message_read));
                    titleSisterText.setTextColor(getResources().getColor(R.color.obnetec_light_blue_message_read));
                    titleDateText.setTextColor(getResources().getColor(R.color.obnetec_light_blue_message_read));
                    answerText.setTypeface(UIUtils.getFont(getActivity()));

                } else {
                    newMessageMarkView.setVisibility(View.VISIBLE);
                    verticalDivider.setBackgroundColor(getResources().getColor(R.color.obnetec_blue));
                    answerText.setTextColor(getResources().getColor(R.color.obnetec_blue));
                    titleSisterText.setTextColor(getResources().getColor(R.color.obnetec_blue));
                    titleDateText.setTextColor(getResources().getColor(R.color.obnetec_blue));
                    answerText.setTypeface(UIUtils.getBoldFont(getActivity()));
                }

                // With an empty or null answer, the row shows the question date, question text and
                // a fixed label instead. For example, answer "" with readed false is highlighted,
                // because the check above only tests null, but it shows the question.
                if(answer.answer != null && !answer.answer.isEmpty()){
                    titleDateText.setText(answer.date);
                    answerText.setText(answer.answer);
                    titleSisterText.setText(answer.autor);
                }else {
                    titleDateText.setText(answer.questionDate);
                    answerText.setText(answer.question);
                    titleSisterText.setText(getResources().getString(R.string.messages_question_nurse));
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            MessageHolder holder;
            // View-holder reuse: children are looked up once per inflated row. The author and date
            // fonts are set only here because they never vary, while the answer font is set per
            // row in update.
            if (convertView == null) {

                holder = new MessageHolder();
                v = layoutInflater.inflate(R.layout.lo_item_nurse_message, parent, false);
                holder.verticalDivider = v.findViewById(R.id.vertical_divider);
                holder.mRootView = (RelativeLayout) v.findViewById(R.id.lorelItemMsgMain);
                holder.titleSisterText = (ObnetecTextView) v.findViewById(R.id.txtItemNurMsgAuthor);
                holder.titleDateText = (ObnetecTextView) v.findViewById(R.id.txtItemNurMsgDate);
                holder.answerText = (ObnetecTextView) v.findViewById(R.id.txtItemNurMsgAnswer);
                holder.newMessageMarkView = v.findViewById(R.id.viewItemNurMsgReaded);

                holder.titleSisterText.setTypeface(UIUtils.getFont(getActivity()));
                holder.titleDateText.setTypeface(UIUtils.getFont(getActivity()));

                v.setTag(holder);

            } else {

                v = convertView;
                holder = (MessageHolder) v.getTag();
            }


            // Reassigned on every bind because a recycled row can show a different Answer. onClick
            // reads the Answer back from this tag.
            holder.mRootView.setOnClickListener(OnClickMessage);
            final Answer answer = source.get(position);
            holder.mRootView.setTag(R.id.idDataAnswer, answer);
            holder.update(answer);
            return v;
        }
    }

    private View.OnClickListener OnClickMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Answer answer = (Answer) v.getTag(R.id.idDataAnswer);
            // When the session holds a message aimed at a child whose index is known (not -1),
            // asks for that child to become the selected family member before the answer opens.
            if (SessionDataManager.hasMessage() && SessionDataManager.getMessageForChildId() != null) {
                if (SessionDataManager.getIndexChildById() != -1) {
                    AppNetRequests.getInstance().changeSelectedFamilyMember(SessionDataManager.getIndexChildById());
                }
            }
            goToAnswer(answer);
        }

    };

    /**
     * The isMale extra is added only for boys, so the receiver sees it as absent for girls. The
     * image name is "R" + ID number + ".png", for example ID 123 gives "R123.png". Request code 1
     * is the one onActivityResult checks.
     */
    private void goToAnswer(Answer answer) {
        Intent nursePageIntent = new Intent(getActivity(), ActivityNurseAnswer.class);

        nursePageIntent.putExtra("isAnswer", true);
        nursePageIntent.putExtra("answer", answer);
        if (answer.gender == Answer.Gender.BOY)
            nursePageIntent.putExtra("isMale", true);
        if (childDetails.HasImages(childDetails))
            nursePageIntent.putExtra("imageBitmap", ("R" + childDetails.getIDNumber() + ".png"));

        startActivityForResult(nursePageIntent, 1);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        if (!answer.readed) {
            setMessageRead(answer);
            // The tapped Answer was taken from `source`, so this finds its entry and flips the
            // flag on the object the row renders.
            source.get(source.indexOf(answer)).readed = true;
        }
    }

    /**
     * Takes the display-sign flag of the message with the same id, or false if none matches. It
     * marks the message read in the session's nurse list, posts the unread total from the member's
     * message list, and sends a one-element JSON array of MessageStatus to the server. Then it
     * redraws the list and posts OnNurseBadgeUpdate.
     */
    private void setMessageRead(Answer answer) {
        boolean isDisplaySign = false;
        for (int i = 0; i < messagesList.size(); i++) {
            if (messagesList.get(i).getMessageId().equals(answer.messageId)) {
                isDisplaySign = messagesList.get(i).isDisplaySign();
                break;
            }
        }
        SessionDataManager.getChangeSelectedFamilyMember().getmArrLstNurseMessages().setRead(answer.messageId);
        int unreadCount = SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages().getTotalUnreadCount();
        EventBus.getDefault().post(new OnBadgeUpdate(unreadCount));
        MessageStatus messageStatus  = new MessageStatus(answer.messageId, true, isDisplaySign);
        List<MessageStatus> messageStatuses = new ArrayList<MessageStatus>();
        messageStatuses.add(messageStatus);
        String messageStatusJSONBody = new Gson().toJson(messageStatuses);
        AppNetRequests.getInstance().updateNurseMessagesStatus(messageStatusJSONBody);

        answersListAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new OnNurseBadgeUpdate());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Records only a RESULT_OK coming back from the answer screen started with request code 1.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                activityResult = true;
            }
        }
    }
}
