/*
 * Lists the selected family member's recommendation messages. The "refresh" argument set by
 * newInstance decides between two paths: build the list from cached session data at once, or show
 * a spinner and fetch the opening messages first. In the second case, onEvent rebuilds the list
 * when the result arrives. Tapping a row opens ActivityNurseAnswer with the title and long
 * description. An unread recommendation is then marked read in the session and on the server, and
 * the badge count is reposted. `source` is refilled in place and shared by the adapter and the
 * click path.
 */
package obnetec.childworld.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.OpeningMessages.ClsMessage;
import obnetec.childworld.api.classes.OpeningMessages.MessageStatus;
import obnetec.childworld.api.classes.Recommendation;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.custom.UIUtils;
import obnetec.childworld.eventbus.events.OnBadgeUpdate;
import obnetec.childworld.eventbus.events.OnGetOpeningMessagesResultUpdate;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.FragmentBase;

public class FragmentRecommendationList extends FragmentBase {

    private ListView mListView;
    private List<ClsMessage> recommendMessagesList;
    AnswersListAdapter answersListAdapter;
    ArrayList<Recommendation> source = new ArrayList<Recommendation>();

    /**
     * The flag is stored in the fragment arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static FragmentRecommendationList newInstance(boolean isRefresh){
        FragmentRecommendationList f = new FragmentRecommendationList();
        Bundle args = new Bundle();
        args.putBoolean("refresh", isRefresh);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any request is sent, so the reply event is not missed.
        EventBus.getDefault().register(this);
        // A fragment created without arguments is treated as refresh false.
        boolean refresh = getArguments() != null ? getArguments().getBoolean("refresh", false) : false;
        if (!refresh) {
            setData();
        } else {
            showProgress(true);
            AppNetRequests.getInstance().getOpeningMessagesResult();
        }
    }

    /**
     * Clears and refills `source` with one Recommendation per session message, so a repeated
     * result replaces the rows rather than adding to them.
     */
    private void setData() {

        recommendMessagesList = SessionDataManager.getChangeSelectedFamilyMember().getRecommendationMessages();

        source.clear();

        for (int i = 0; i < recommendMessagesList.size(); i++) {
            source.add(new Recommendation(recommendMessagesList.get(i).getLongDescription(), recommendMessagesList.get(i).getShortDescription(), recommendMessagesList.get(i).getTitle(), recommendMessagesList.get(i).getMessageId(), recommendMessagesList.get(i).getRead()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = setContentView(
                inflater, container);

        // On the refresh-false path, onCreate has already filled `source`, so the list shows its
        // rows as soon as it is attached.
        answersListAdapter = new AnswersListAdapter(getActivity());

        mListView.setAdapter(answersListAdapter);

        return rootView;
    }

    private View setContentView(LayoutInflater inflater, ViewGroup container) {

        View rootView = inflater.inflate(R.layout.fragment_recommendations_list, container, false);

        mListView = (ListView) rootView.findViewById(R.id.lstFrgRecomendation);

        return rootView;
    }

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
            LinearLayout mRootView;
            ObnetecTextView title;
            ObnetecTextView recommendationText;

            boolean isRead;

            /**
             * Only the body text changes font: bold while unread, regular once read. The title
             * keeps whatever font the layout gives it.
             */
            public void update(Recommendation recommendation) {

                this.isRead = recommendation.isRead();

                title.setText(recommendation.getTitle());
                recommendationText.setText(recommendation.getShortDescription());

                if(!isRead)
                    recommendationText.setTypeface(UIUtils.getBoldFont(getActivity()));
                else
                    recommendationText.setTypeface(UIUtils.getFont(getActivity()));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            MessageHolder holder;
            if (convertView == null) {

                holder = new MessageHolder();
                v = layoutInflater.inflate(R.layout.item_recommendation_list, parent, false);

                holder.mRootView = (LinearLayout) v.findViewById(R.id.item_recomed);
                holder.title = (ObnetecTextView) v.findViewById(R.id.txtItemTitle);
                holder.recommendationText = (ObnetecTextView) v.findViewById(R.id.txtItemRecommendation);

                v.setTag(holder);

            } else {

                v = convertView;
                holder = (MessageHolder) v.getTag();
            }

            // Reset on every bind because recycled rows show different items. onClick reads the
            // Recommendation back from this tag.
            holder.mRootView.setOnClickListener(OnClickMessage);
            final Recommendation recommendation = source.get(position);

            holder.mRootView.setTag(R.id.idDataRecomend, recommendation);
            holder.update(recommendation);
            return v;
        }
    }

    private View.OnClickListener OnClickMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Recommendation recommendation = (Recommendation) v.getTag(R.id.idDataRecomend);

            goToRecomend(recommendation);
        }

    };

    /**
     * Opens the same screen as nurse answers but sends title and long-description extras and no
     * isAnswer flag. It uses plain startActivity, so no result comes back. Marking as read happens
     * after the launch and only for unread items.
     */
    private void goToRecomend(Recommendation recommendation) {
        Intent nursePageIntent = new Intent(getActivity(), ActivityNurseAnswer.class);

        nursePageIntent.putExtra("title", recommendation.getTitle());
        nursePageIntent.putExtra("recommendationLongDescription", recommendation.getLongDescription());

        startActivity(nursePageIntent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        if (!recommendation.isRead()) {
            setMessageRead(recommendation);
            // The tapped object came from `source`, so this updates the instance the row renders.
            source.get(source.indexOf(recommendation)).setRead(true);
        }
    }

    /**
     * Finds the display-sign flag by message id, defaulting to false. Unlike the nurse version, it
     * marks the message read in the member's general message list and sends the status with the
     * selected child's ID code and ID number. It posts no nurse badge event.
     */
    private void setMessageRead(Recommendation recommendation) {
        boolean isDisplaySign = false;
        for (int i = 0; i < recommendMessagesList.size(); i++) {
            if (recommendMessagesList.get(i).getMessageId().equals(recommendation.getMessageId())) {
                isDisplaySign = recommendMessagesList.get(i).isDisplaySign();
                break;
            }
        }
        SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages().setRead(recommendation.getMessageId());
        int unreadCount = SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages().getTotalUnreadCount();
        EventBus.getDefault().post(new OnBadgeUpdate(unreadCount));
        MessageStatus messageStatus  = new MessageStatus(recommendation.getMessageId(), true, isDisplaySign);
        List<MessageStatus> messageStatuses = new ArrayList<MessageStatus>();
        messageStatuses.add(messageStatus);
        String messageStatusJSONBody = new Gson().toJson(messageStatuses);
        String childIDCode = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDCode();
        String childIDNumber = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDNumber();
        AppNetRequests.getInstance().updateMessagesStatus(messageStatusJSONBody, childIDCode, childIDNumber);
        answersListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because onCreate already registered, and EventBus rejects a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only here, so a result that arrives while paused still reaches the list.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Moves to the UI thread because EventBus may deliver on the posting thread. The list is
     * rebuilt before the adapter is notified.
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
     * Posts the total unread count only for a non-null, non-empty message list. Otherwise the
     * badge keeps its previous value.
     */
    private void updateBadge() {
        if (SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages()!=null
                && !SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages().isEmpty()) {
            int unreadCount = SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages().getTotalUnreadCount();
            EventBus.getDefault().post(new OnBadgeUpdate(unreadCount));
        }
    }

    /**
     * There is no parent callback here, only the adapter. It is skipped while the view has not
     * been created yet.
     */
    private void refreshUI() {

        if (answersListAdapter != null) {
            answersListAdapter.notifyDataSetChanged();
        }
    }
}
