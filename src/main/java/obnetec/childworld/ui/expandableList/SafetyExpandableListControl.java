/*
 * Shows safety questions of one type, grouped into six fixed age bands by the age at which each
 * question starts. setSafetyAdapterByType stores the type and rebuilds everything: it reads the
 * questions from the application object, files each into a band, installs a new adapter and
 * listeners, then expands the band for the selected member's current age in months, followed by
 * all bands. A child click passes that row's question and answer to the listener. A group click
 * toggles the band with animation and scrolls its header to the top.
 */
package obnetec.childworld.ui.expandableList;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Safety.ArrLstSafety;
import obnetec.childworld.api.classes.Safety.ClsSafety;
import obnetec.childworld.api.classes.Safety.EnumSafetyType;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.interfaces.OnExpandableListItemSelected;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.ui.questions.Question;

import org.joda.time.DateTime;
import org.joda.time.Months;

/**
 * The adapter is null until setSafetyAdapterByType runs, so call that before
 * setSelectedChiledListener.
 */
public class SafetyExpandableListControl extends LinearLayout {

    private static final String TAG = "SafetyExpandableListControl";
    private AnimatedExpandableListView listView;
    private ListAdaper adapter;
    private Context mContext;
    private View view;
    private OnExpandableListItemSelected selectedChiledListener;

    private EnumSafetyType mEnumSafetyType;

    private AppChildWorld mApp;

    public SafetyExpandableListControl(Context context) {
        super(context);
        init(context);
    }

    public SafetyExpandableListControl(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public SafetyExpandableListControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setSelectedChiledListener(OnExpandableListItemSelected selectedChiledListener) {
        this.selectedChiledListener = selectedChiledListener;
        adapter.setSelectedChiledListener(selectedChiledListener);
    }

    public void setSafetyAdapterByType(EnumSafetyType type) {
        mEnumSafetyType = type;
        setAdapter();
    }

    public void init(Context context) {
        mContext = context;

        // Requires the application object to be an AppChildWorld, or the cast throws.
        mApp = (AppChildWorld) mContext.getApplicationContext();

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.expandable_list_view, this, true);
        listView = (AnimatedExpandableListView) view.findViewById(R.id.listView);
    }

    /**
     * Rebuilds the bands from scratch on each call, so questions from an earlier type do not carry
     * over.
     */
    private void setAdapter() {
        List<GroupItem> items = new ArrayList<>();

        // Values 1..6 create the six titled bands at list indexes 0..5, matching the indexes
        // getGroupItemByAge returns.
        for (int i = 1; i < 7; i++) {
            items.add(new GroupItem(i));
        }

        ArrLstSafety arrLstSafety = mApp.getArrLstSafetyByType(mEnumSafetyType);

        for (int i = 0; i < arrLstSafety.size(); i++) {
            ClsSafety cls = arrLstSafety.get(i);
            // Each question goes into the band for its starting age in months. For example,
            // fromAge 8 falls in band index 2.
            items.get(getGroupItemByAge(cls.getFromAge())).items.add(new Question(cls.getQuestion(), cls.getAnswer()));
        }

        adapter = new ListAdaper(mContext);
        adapter.setData(items);

        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Reads the same row twice to get its question and its answer. Throws if no
                // listener was set.
                selectedChiledListener.selectChildSafetyCallback(adapter.getChild(groupPosition, childPosition).getQuestion(), adapter.getChild(groupPosition, childPosition).getAnswer());
                return true;
            }
        });

        listView.setOnGroupClickListener(onListViewGroupClick);

        // Needs session customer info with a selected member. The birth-date string is parsed by
        // the Joda DateTime constructor.
        String birthDate = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getBirthDate();
        DateTime mStart = new DateTime(birthDate);
        DateTime mEnd = new DateTime();

        // Whole months from birth to now. For example, a child born 14 months ago gives 14, which
        // maps to band 3.
        Months months = Months.monthsBetween(mStart, mEnd);


        int numberGroupItem = getGroupItemByAge(months.getMonths());
        // Expands the current-age band with animation, then the loop expands every band without
        // animation, including that one.
        listView.expandGroupWithAnimation(numberGroupItem);
        for (int i = 0; i < items.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Lower bounds are inclusive: 2 gives 0, 3 gives 1, 12 gives 3, 36 gives 4, 72 gives 5.
     * Negative months give 0.
     */
    private int getGroupItemByAge(int months) {

        if (months < 3) {
            return 0;
        } else if (months < 6) {
            return 1;
        } else if (months < 12) {
            return 2;
        } else if (months < 36) {
            return 3;
        } else if (months < 72) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Each band already holds its own question list, so rows are read by direct lookup with no
     * index arithmetic.
     */
    private class ListAdaper extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private LayoutInflater inflater;
        private List<GroupItem> items;

        private OnExpandableListItemSelected selectedChiledListener;

        public void setSelectedChiledListener(OnExpandableListItemSelected selectedChiledListener) {
            this.selectedChiledListener = selectedChiledListener;
        }

        public ListAdaper(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<GroupItem> items) {
            this.items = items;

        }

        @Override
        public Question getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // IDs are unique only within a group, since they equal the child position.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled row. The row is made non-focusable and
            // non-clickable so that taps reach the child-click listener.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.question_item, parent, false);
                convertView.setFocusable(false);
                convertView.setClickable(false);

            }


            ObnetecTextView textView = (ObnetecTextView) convertView.findViewById(R.id.questionTextView);
            Question question = getChild(groupPosition, childPosition);
            textView.setText(question.getQuestion());


            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).items.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Each band header shows its age band's title.
            View root = inflater.inflate(R.layout.item_journal_group_header, parent, false);
            ((TextView) root.findViewById(R.id.lblListHeader)).setText(getGroup(groupPosition).title);
            return root;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Every expansion, including the ones in setAdapter, scrolls the list back to its first
         * row.
         */
        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            listView.smoothScrollToPosition(0);
        }

    }

    /**
     * Returns true to consume the click, so the list does not apply its own toggle on top of the
     * animated one.
     */
    private ExpandableListView.OnGroupClickListener onListViewGroupClick = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
            if (listView.isGroupExpanded(groupPosition)) {
                listView.collapseGroupWithAnimation(groupPosition);
            } else {
                // Requires the list's context to be an Activity, or the cast throws.
                final Activity host = (Activity) listView.getContext();


                // After layout and a further 200 ms on the main looper, scrolls the clicked band's
                // header to the top over 200 ms.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                host.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPositionFromTop(
                                                listView.getFlatListPosition(AnimatedExpandableListView.getPackedPositionForGroup(groupPosition)), 0, 200);

                                    }
                                });
                            }
                        }, 200);
                    }
                });

                listView.expandGroupWithAnimation(groupPosition);
            }
            AppLogger.getInstance().d(TAG, "onAnimationEnd onGroupClick = " + groupPosition);
            return true;
        }
    };


    /**
     * Within this file, this nested class shadows the package-level GroupItem. It holds a band's
     * header title and the questions filed into that band.
     */
    private static class GroupItem {
        String title;

        public GroupItem(int i) {
            // Any value outside 1..6 leaves title null. setAdapter only passes 1..6.
            switch (i) {
                case 1:
                    title = "0 - 3 חודשים ";
                    break;
                case 2:
                    title = "3 - 6 חודשים ";
                    break;
                case 3:
                    title = "6 - 12 חודשים ";
                    break;
                case 4:
                    title = "1 - 3 שנים ";
                    break;
                case 5:
                    title = "3 - 6 שנים ";
                    break;
                case 6:
                    title = "6 - 18 שנים ";
                    break;
            }
        }

        List<Question> items = new ArrayList<Question>();
    }
}
