package obnetec.childworld.flingswipe;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.OpeningMessages.ClsMessage;
import obnetec.childworld.custom.ObnetecButton;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.animation.FadeAnimation;

/**
 * This is the adapter that is used to display the expanded/collapsed cards in the application.
 * the adapter communicates with the framework.
 */
public class CardsAdapter extends BaseAdapter implements View.OnTouchListener {
    /**
     * this enum indicates which type of cards is displayed in the adapter.
     */
    public enum ECardMode {
        CARD_MODE_COLLAPSE, CARD_MODE_EXPAND
    }

    /**
     * Access to call back class
     */
    private AdapterCallback mAdapterCallback;

    /**
     * Use to manage expanded card
     */
    SwipeFlingAdapterView swipeFlingAdapterViewExpanded;

    /**
     * Use to manage collapsed card
     */
    SwipeFlingAdapterView swipeFlingAdapterViewCollapse;

    /**
     * List of messages to diaply on the adapter.
     */
    private List<ClsMessage> mArrLstMessages;

    /**
     * Starts null. getView inflates a layout only for the two enum values, so setMode must be
     * called before the first getView.
     */
    ECardMode mode;

    /**
     * Holds the most recently inflated card. The init and set methods read it, so they must run
     * right after inflation in getView.
     */
    View view;
    // reference to message view.
    ObnetecTextView mTxtViewDesc, mTxtViewTitle, mTxtViewDate;
    ImageView mImgViewExpandedMsgIcon, mImgViewCollapseMsgIcon;

    Context context;

    /**
     * indicates whether the message that pushed from notification action arranged.
     */
    private boolean isArrannged = false;
    // index of the card
    int mPosition = -1;

    /**
     * Adapter constructor
     *
     * @param context                       set context
     * @param adapterCallback               a callback for notifying messages
     * @param swipeFlingAdapterViewExpanded a view for expanded cards
     * @param swipeFlingAdapterViewCollapse a view for collapsed cards
     * @param arrLstMessages                list of messages to display;
     */
    public CardsAdapter(Context context, AdapterCallback adapterCallback, SwipeFlingAdapterView swipeFlingAdapterViewExpanded, SwipeFlingAdapterView swipeFlingAdapterViewCollapse, List<ClsMessage> arrLstMessages) {
        this.context = context;
        this.mAdapterCallback = adapterCallback;
        this.swipeFlingAdapterViewExpanded = swipeFlingAdapterViewExpanded;
        this.swipeFlingAdapterViewCollapse = swipeFlingAdapterViewCollapse;
        this.mArrLstMessages = arrLstMessages;
        // The list is reordered only once, here, and only when a pushed message is pending and the
        // selected family member's index matches the child the message belongs to. Lists given
        // later through setArrListMessages are not reordered.
        if (SessionDataManager.hasMessage() && SessionDataManager.getChangeSelectedFamilyMember().getIndex() == SessionDataManager.getIndexChildById()) {
            arrangeCardsById();
        }
    }

    public SwipeFlingAdapterView getSwipeFlingAdapterViewExpanded() {
        return swipeFlingAdapterViewExpanded;
    }

    public SwipeFlingAdapterView getSwipeFlingAdapterViewCollapse() {
        return swipeFlingAdapterViewCollapse;
    }

    /**
     * call this method if the list of messages is replaced to different list.
     *
     * @param arrLstMessages a new list of messages.
     */
    public void setArrListMessages(List<ClsMessage> arrLstMessages) {
        this.mArrLstMessages = arrLstMessages;
    }

    public void setMode(ECardMode mode) {
        this.mode = mode;
    }

    public ECardMode getMode() {
        return mode;
    }

    public int getPosition() {
        return mPosition;
    }

    public List<ClsMessage> getArrLstMessages() {
        return mArrLstMessages;
    }

    @Override
    public int getCount() {
        return mArrLstMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrLstMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a message when the list is rotated.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mPosition = position;
        // After reordering, the first time the front card is built it opens in expanded mode, but
        // only if its id still equals the session record id.
        if (this.isArrannged() && position == 0) {
            if (SessionDataManager.getRecordId().equals(mArrLstMessages.get(position).getMessageId())) {
                this.setMode(ECardMode.CARD_MODE_EXPAND);
                ((ViewGroup) swipeFlingAdapterViewExpanded.getParent()).setVisibility(View.VISIBLE);
            }
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mode == ECardMode.CARD_MODE_EXPAND) {
            view = inflater.inflate(R.layout.card_item_expanded, parent, false);
            initExpanded();

            // Only the front card is marked read. The flag is set before the callback, so later
            // rebuilds of the same card do not report it again.
            if (!mArrLstMessages.get(position).getRead() && position == 0) {
                mArrLstMessages.get(position).setRead(true);
                mAdapterCallback.onReadCard(mArrLstMessages.get(position));
            }

            if (mArrLstMessages.get(position).getMessageType() == ClsMessage.MessageTypeEnum.Nurse) {
                setExpandedMsgNurse(mArrLstMessages.get(position));
            } else {
                setExpandedMsgRecommendation(mArrLstMessages.get(position));
            }
        }

        if (mode == ECardMode.CARD_MODE_COLLAPSE) {
            view = inflater.inflate(R.layout.card_item, parent, false);
            initCollapse();
            if (mArrLstMessages.get(position).getMessageType() == ClsMessage.MessageTypeEnum.Nurse) {
                setCollapseMsgNurse(mArrLstMessages.get(position));
            } else {
                setCollapseMsgRecommandation(mArrLstMessages.get(position));
            }
        }

        // The counter stays empty for an empty list. Otherwise the size fills the format string,
        // e.g. 3 messages give the plural text with 3.
        String txtCounter="";
        if (mArrLstMessages.size() == 1) {
            txtCounter = view.getResources().getString(R.string.card_counter_one);
        } else if (mArrLstMessages.size() > 1) {
            txtCounter = String.format(view.getResources().getString(R.string.card_counter_multiple), mArrLstMessages.size());
        }
        ((ObnetecTextView)view.findViewById(R.id.mTxtViewCardCounter)).setText(txtCounter);
        return view;
    }

    /**
     * this method is called to initiate views for expanded card
     */
    private void initExpanded() {
        mTxtViewDesc = (ObnetecTextView) view.findViewById(R.id.mTxtViewCardDesc);
        mTxtViewTitle = (ObnetecTextView) view.findViewById(R.id.mTxtViewCardTitle);
        mImgViewExpandedMsgIcon = (ImageView) view.findViewById(R.id.mImgViewExpandedMessageIcon);
        // The long description scrolls inside the card, and this adapter's onTouch decides per
        // gesture between scrolling and swiping.
        mTxtViewDesc.setMovementMethod(new ScrollingMovementMethod());
        mTxtViewDesc.setOnTouchListener(this);

        ObnetecButton mBtnCloseCard = (ObnetecButton) view.findViewById(R.id.closeButton);
        mBtnCloseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) swipeFlingAdapterViewCollapse.getParent()).setVisibility(View.VISIBLE);
                setMode(ECardMode.CARD_MODE_COLLAPSE);
                // The mode is switched to collapse before the fade starts. notifyDataSetChanged in
                // onAnimationStart then rebuilds the cards with the collapsed layout.
                FadeAnimation.fadeOut(context, ((ViewGroup) swipeFlingAdapterViewExpanded.getParent()), getFadeOutanimationListener(), -1L);
                // Clearing the message and the arranged flag stops getView from expanding the
                // front card again.
                SessionDataManager.clearMessage();
                setArrannged(false);
            }
        });
    }

    /**
     * this method is called to initiate views for collapsed card
     */
    private void initCollapse() {
        mTxtViewDesc = (ObnetecTextView) view.findViewById(R.id.mTxtViewCardDesc);
        mTxtViewTitle = (ObnetecTextView) view.findViewById(R.id.mTxtViewCardTitle);
        mTxtViewDate = (ObnetecTextView) view.findViewById(R.id.mTxtViewCardDate);
        mImgViewCollapseMsgIcon = (ImageView) view.findViewById(R.id.mImgViewCollapseMsgIcon);
    }

    /**
     * this method is called to set the content of an expanded nurse answer card
     *
     * @param clsMessage a nurse answer item
     */
    private void setExpandedMsgNurse(ClsMessage clsMessage) {
        mImgViewExpandedMsgIcon.setImageResource(R.drawable.main_nurse_icon);
        mTxtViewTitle.setText(view.getResources().getString(R.string.messages_answer_nurse));
        mTxtViewDesc.setText(clsMessage.getAnswerText());
    }

    /**
     * this method is called to set content of a collapsed nurse answer card
     *
     * @param clsMessage a nurse answer
     */
    private void setCollapseMsgNurse(ClsMessage clsMessage) {
        mImgViewCollapseMsgIcon.setImageResource(R.drawable.main_nurse_icon);
        mTxtViewDesc.setText(clsMessage.getAnswerText());
        mTxtViewTitle.setText(view.getResources().getString(R.string.messages_answer_nurse));
        mTxtViewDate.setText(clsMessage.getAnswerDate());
    }

    /**
     * this method is called to set content of an expanded recommendation card
     *
     * @param clsMessage a recommendation item
     */
    private void setExpandedMsgRecommendation(ClsMessage clsMessage) {
        mImgViewExpandedMsgIcon.setImageResource(R.drawable.main_message_icon);
        mTxtViewTitle.setText(clsMessage.getTitle());
        mTxtViewDesc.setText(clsMessage.getLongDescription());
    }

    /**
     * this method is called to set content of collapsed recommendation card
     *
     * @param clsMessage a recommendation item
     */
    private void setCollapseMsgRecommandation(ClsMessage clsMessage) {
        mImgViewCollapseMsgIcon.setImageResource(R.drawable.main_message_icon);
        mTxtViewTitle.setText(clsMessage.getTitle());
        mTxtViewDesc.setText(clsMessage.getShortDescription());
        // Recommendations have no date. Each card is freshly inflated, so hiding the date here
        // does not carry over to nurse cards.
        mTxtViewDate.setVisibility(View.INVISIBLE);
    }

    /**
     * this method is called to get the animation listener when closing a expanded card.
     *
     * @return a animation object
     */
    private Animation.AnimationListener getFadeOutanimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The collapsed cards are rebuilt and laid out while the expanded view fades. The
                // expanded container is hidden only when the fade ends.
                CardsAdapter.this.notifyDataSetChanged();
                swipeFlingAdapterViewCollapse.layoutChildren(mPosition, getCount());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) swipeFlingAdapterViewExpanded.getParent()).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * x /y coordinates of swipe action
     */
    float cursorY = 0;
    float cursorX = 0;

    // a counter of move events in a touch; the first moves are skipped before choosing a direction.
    int iteration = 0;

    // set when the move is mostly vertical, so the card is not swiped
    boolean lockHorizontal = false;

    // set when the move is mostly horizontal, so the card is swiped
    boolean lockVertical = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {
            final int action = event.getAction();
            // Masking drops the pointer index bits so multi-touch events match the base action
            // codes.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    int pid = event.getPointerId(0);
                    try {

                        swipeFlingAdapterViewExpanded.flingCardListener.onTouch(v, event);
                        cursorX = event.getX(pid);
                        cursorY = event.getY(pid);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    // The first two move events of a touch are only counted. The direction is
                    // chosen on the third, once the finger has moved far enough to compare.
                    if(iteration > 1) {
                        int pointerId = event.getPointerId(0);

                        float diffX = Math.abs(cursorX - event.getX(pointerId));
                        float diffY = Math.abs(cursorY - event.getY(pointerId));

                        // The direction is fixed once per touch. A mostly vertical move sets
                        // lockHorizontal, and the event is left to the text's scrolling. A tie
                        // (diffX == diffY) counts as horizontal and swipes the card.
                        if (!lockVertical && !lockHorizontal) {
                            if (diffX < diffY) {
                                lockHorizontal = true;
                            } else {
                                lockVertical = true;
                            }
                        }

                        // Returning true consumes the move so the description does not scroll
                        // while the card is dragged.
                        if (!lockHorizontal) {
                            swipeFlingAdapterViewExpanded.flingCardListener.onTouch(v, event);
                            return true;
                        } else {
                            return false;
                        }

                    }
                    else {
                        iteration++;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    // The fling listener sees the release (or a parent's cancel) only for swipe
                    // gestures. Both paths reset the lock flags, cursor and counter so the next
                    // touch starts fresh.
                    if (!lockHorizontal) {

                        swipeFlingAdapterViewExpanded.flingCardListener.onTouch(v, event);
                    } else {
                        lockHorizontal = false;
                        lockVertical = false;
                        cursorY = 0;
                        cursorX = 0;
                        iteration = 0;
                        return false;
                    }
                    lockHorizontal = false;
                    lockVertical = false;
                    cursorY = 0;
                    cursorX = 0;
                    iteration = 0;

                    return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * this method Indicates if the list of messages contains the item to display.
     *
     * @param s if of message to search for
     * @return true if the message is in the list. false otherwise.
     */
    public boolean contains(String s) {
        for (ClsMessage message : mArrLstMessages) {
            if (message.getMessageId().equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates if arrange messages by message Id is finished.
     *
     * @return true if arrange messages by message ID is finished, false otherwise.
     */
    public boolean isArrannged() {
        return isArrannged;
    }

    /**
     * Call this method every time arrange messages by message Id is processed.
     *
     * @param arrannged
     */
    public void setArrannged(boolean arrannged) {
        isArrannged = arrannged;
    }

    /**
     * This method indicates that the list should be arranged in a way that the message from which the app
     * entered will be the first item in the list.
     */
    private void arrangeCardsById() {
        String recordId = SessionDataManager.getRecordId();
        boolean contains = false;
        for (ClsMessage message : mArrLstMessages) {
            if (message.getMessageId().equals(recordId)) {
                contains = true;
                break;
            }
        }

        // Without this early return the rotation below would never end, since no message could
        // reach the front.
        if (!contains) {
            return;
        }

        // Rotates the list rather than moving one item: the front card goes to the back until the
        // pushed message is first, so cyclic order is kept. For example, [A, B, C, D] with record
        // id C becomes [C, D, A, B]. It ends only because the check above found a match, and it
        // changes the caller's list in place.
        while (!mArrLstMessages.get(0).getMessageId().equals(recordId)) {
            ClsMessage temp = mArrLstMessages.get(0);
            mArrLstMessages.remove(0);
            mArrLstMessages.add(temp);
        }
        this.isArrannged = true;
    }

    /**
     * Interface for card adapter notification
     */
    public interface AdapterCallback {
        void onReadCard(Object clsMessage);
    }

}
