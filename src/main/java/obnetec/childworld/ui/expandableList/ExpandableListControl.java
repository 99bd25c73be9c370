/*
 * Shows a child's journal records in an expandable list of six groups, one per age grouping, with
 * one ClsRecord per row. setResults builds a new adapter over the given flat list, wires the
 * expand, group-click and child-click listeners, then expands all six groups so that the last
 * expansion jumps to the group chosen by recordId. The adapter never splits the list. It finds a
 * group's rows by counting the records at the head of the list whose age-grouping ID is greater
 * than the group's ID, so row (g, c) is list index getFirstIndexOf(g) + c. Child clicks report
 * that same index to the listener along with the whole list.
 */
package obnetec.childworld.ui.expandableList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.api.classes.Records.RecordTypesEnum;
import obnetec.childworld.api.classes.Records.SourceEnum;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.interfaces.OnExpandableListItemSelected;
import obnetec.childworld.tools.AppLogger;

/**
 * Every constructor runs init, so listView exists once the control is built. The adapter exists
 * only after setResults, so setResults must be called before setSelectedChiledListener.
 */
public class ExpandableListControl extends LinearLayout {

    /**
     * Because inflate is called with attachToRoot true, it returns the root, so this field holds
     * the control itself.
     */
    View view;
    Context mContext;
    /**
     * Starts at 0 and keeps its last value when a later setResults call passes a recordId outside
     * 1..6.
     */
    int mGroupPosition;
    /**
     * Written only by the group-click handler and records the group that was clicked last.
     */
    int currentPosition;
    AnimatedExpandableListView listView;
    ListAdaper adapter;
    private boolean mLoading = true;
    private List<ClsRecord> mRecordsList;
    private OnExpandableListItemSelected selectedChiledListener;

    public ExpandableListControl(Context context) {
        super(context);
        init(context);
    }

    public ExpandableListControl(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public ExpandableListControl(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    /**
     * Dereferences adapter, so it throws if called before setResults. The child-click handler
     * reads this control's own field when a click happens.
     */
    public void setSelectedChiledListener(OnExpandableListItemSelected selectedChiledListener) {
        this.selectedChiledListener = selectedChiledListener;
        adapter.setSelectedChiledListener(selectedChiledListener);
    }

    /**
     * Replaces the data and listeners on each call. recordId 1..6 selects the group to jump to
     * once all groups are expanded.
     */
    public void setResults(final List<ClsRecord> records, int recordId) {
        final int groupPos;
        this.mRecordsList = records;
        // A fresh adapter on each call, so a listener set on the previous adapter is not carried
        // over to this one.
        adapter = new ListAdaper(mContext);
        adapter.setData(records);
        ArrGroup arrGroup = new ArrGroup();
        listView.setAdapter(adapter);

        // Maps recordId 1..6 to ArrGroup index 0..5. For example, recordId 3 uses
        // arrGroup.get(2).getGroupPosition().
        if (recordId > 0 && recordId < 7) {
            mGroupPosition = arrGroup.get(recordId - 1).getGroupPosition();
        }

        // A final copy for the anonymous listener, so later changes to mGroupPosition are not seen
        // by it.
        groupPos = mGroupPosition;
        // Must be installed before the expandGroup calls below. Group 5 is expanded last, so the
        // jump happens only after every group is open, and again whenever the user re-expands
        // group 5.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition == 5) {
                    listView.setSelectedGroup(groupPos);
                }
            }
        });

        // Plain expansion without animation. Group 5 is expanded after the others so that the
        // selection above lands in the final layout.
        listView.expandGroup(0);
        listView.expandGroup(1);
        listView.expandGroup(2);
        listView.expandGroup(3);
        listView.expandGroup(4);
        listView.expandGroup(5);


        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Turns the group and child pair back into a list index. For example, a group
                // whose first index is 2 with childPosition 1 reports list index 3. Throws if no
                // listener was set.
                selectedChiledListener.healthCenterItemCallback(mRecordsList, adapter.getFirstIndexOf(groupPosition) + childPosition);
                return true;
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                // The handler returns true, so ExpandableListView does not apply its own toggle on
                // top of the animated one.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    // Requires the list's context to be an Activity, or the cast throws.
                    final Activity host = (Activity) listView.getContext();
                    // The posted runnable runs on the UI thread, so the Handler it creates uses
                    // the main looper. After 200 ms it scrolls the group header to the top over
                    // 200 ms, while the expansion below starts at once.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    host.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Converting the packed position to a flat position
                                            // counts the rows of any expanded groups above this
                                            // one.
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
                currentPosition = groupPosition;
                return true;
            }
        });
    }

    public void init(Context context) {
        this.mContext = context;
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated layout becomes a child of this control.
        view = layoutInflater.inflate(R.layout.expandable_list_view, this, true);
        listView = (AnimatedExpandableListView) view.findViewById(R.id.listView);
    }

    /**
     * Adapter over the flat record list. The row-view fields are reassigned on each
     * getRealChildView call and read by setTextColor and the build helpers, so those helpers
     * always act on the row currently being bound.
     */
    private class ListAdaper extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        public static final String TAG = "ListAdaper";

        ObnetecTextView mTextViewRecordDate;
        View mViewRecordStatusIcon;
        View mViewRecordNote;
        View mViewRecordCamera;
        ObnetecTextView mTextViewReportedByUser;
        ObnetecTextView mTextViewRecordTitle;
        ObnetecTextView mTextViewRecordDivider;

        private LayoutInflater inflater;

        private List<ClsRecord> mRecordList;
        /**
         * Group metadata indexed by group position. Each entry's ID is compared with record
         * age-grouping IDs.
         */
        ArrGroup mArrGroup = new ArrGroup();

        private OnExpandableListItemSelected selectedChiledListener;

        public void setSelectedChiledListener(OnExpandableListItemSelected selectedChiledListener) {
            this.selectedChiledListener = selectedChiledListener;
        }

        public ListAdaper(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<ClsRecord> items) {
            this.mRecordList = items;
        }

        @Override
        public ClsRecord getChild(int groupPosition, int childPosition) {
            ClsRecord record = null;

            record = mRecordList.get(getFirstIndexOf(groupPosition) + childPosition);


            if (record.getAgeGroupingID() == mArrGroup.get(groupPosition).getID()) {
                return record;
            } else {
                return null;
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Group 0 uses the child position as its ID, and other groups use the list index. The
            // two agree whenever getFirstIndexOf(0) is 0.
            if (groupPosition == 0) {
                return childPosition;
            } else {
                return getFirstIndexOf(groupPosition) + childPosition;
            }
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled row. The row is made non-focusable and
            // non-clickable so that taps reach the list's child-click listener.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_journal, parent, false);
                convertView.setFocusable(false);
                convertView.setClickable(false);


            }

            // Looked up on every bind because convertView may be a recycled row. The results are
            // stored in fields for the helper methods.
            mViewRecordStatusIcon = convertView.findViewById(R.id.mViewStatusIcon);
            mTextViewRecordTitle = (ObnetecTextView) convertView.findViewById(R.id.textViewItemJournalRecordTitle);
            mTextViewRecordDate = (ObnetecTextView) convertView.findViewById(R.id.textViewItemJournalRecordDate);
            mTextViewReportedByUser = (ObnetecTextView) convertView.findViewById(R.id.textViewItemJournalReportedByUser);
            mTextViewRecordDivider = (ObnetecTextView) convertView.findViewById(R.id.textViewItemJournalRecordDivider);
            mViewRecordNote = convertView.findViewById(R.id.mViewRecordNote);
            mViewRecordCamera = convertView.findViewById(R.id.mViewRecordCamera);

            // Reset on every bind because a recycled row may still show these views from a
            // member-sourced record. buildGrowth and buildVaccination show them again when needed.
            mTextViewReportedByUser.setVisibility(GONE);
            mTextViewRecordDivider.setVisibility(GONE);
            int position = getFirstIndexOf(groupPosition) + childPosition;
            AppLogger.getInstance().d(TAG, "current position = " + position);
            AppLogger.getInstance().d(TAG, "current child position = " + childPosition);
            AppLogger.getInstance().d(TAG, "current group position = " + groupPosition);
            // The index must fall within the list, or List.get throws.
            ClsRecord record = mRecordList.get(position);
            AppLogger.getInstance().d(TAG, "current cls record date = " + record.getRecordDate());
            mTextViewRecordTitle.setText(record.getRecordTitle());
            mTextViewRecordDate.setText(record.getRecordDateToDisplay());
            if (mRecordList.get(position).getHasNote()) {
                mViewRecordNote.setVisibility(VISIBLE);
            } else {
                mViewRecordNote.setVisibility(INVISIBLE);
            }

            // The camera icon is shown only when the record has an image whose string contains
            // this device's ANDROID_ID. Reading it needs the main activity instance from
            // ActivityChildWorldMain.
            String android_id = Settings.Secure.getString(ActivityChildWorldMain.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            if (mRecordList.get(position).getHasImage() && mRecordList.get(position).getRecordImage() != null &&
                    mRecordList.get(position).getRecordImage().contains(android_id)) {

                mViewRecordCamera.setVisibility(VISIBLE);
            } else {
                mViewRecordCamera.setVisibility(INVISIBLE);
            }


            // The type-specific builders run after the generic text is set, so they can replace
            // the title or the date line. setTextColor runs last and styles the final result.
            if (record.getRecordTypeCode().equals(RecordTypesEnum.Skill)) {
                buildSkill(record);
            } else if (record.getRecordTypeCode().equals(RecordTypesEnum.GrowthMeasurement)) {
                buildGrowth(record);
            } else if (record.getRecordTypeCode().equals(RecordTypesEnum.Vaccination)) {
                buildVaccination(record);
            }
            setTextColor(record);
            return convertView;
        }

        /**
         * A done record gets a regular light title, and an open record gets a bold dark one. The
         * color goes to all four text views, including any that are hidden.
         */
        private void setTextColor(ClsRecord record) {
            if (record.getIsDone()) {
                mTextViewRecordTitle.setTypeface(Typeface.DEFAULT);
                mTextViewRecordTitle.setTextColor(getResources().getColor(R.color.obnetec_light_gray_blue));
                mTextViewRecordDate.setTextColor(getResources().getColor(R.color.obnetec_light_gray_blue));
                mTextViewRecordDivider.setTextColor(getResources().getColor(R.color.obnetec_light_gray_blue));
                mTextViewReportedByUser.setTextColor(getResources().getColor(R.color.obnetec_light_gray_blue));
            } else {
                mTextViewRecordTitle.setTypeface(Typeface.DEFAULT_BOLD);
                mTextViewRecordTitle.setTextColor(getResources().getColor(R.color.obnetec_dark_blue2));
                mTextViewRecordDate.setTextColor(getResources().getColor(R.color.obnetec_dark_blue2));
                mTextViewRecordDivider.setTextColor(getResources().getColor(R.color.obnetec_dark_blue2));
                mTextViewReportedByUser.setTextColor(getResources().getColor(R.color.obnetec_dark_blue2));
            }
        }

        private void buildSkill(ClsRecord record) {

            if (record.getIsDone()) {
                mViewRecordStatusIcon.setBackground(getResources().getDrawable(R.drawable.tipat_done_yellow));
            } else {
                mViewRecordStatusIcon.setBackground(getResources().getDrawable(R.drawable.tipat_undone_yellow));
            }
            // For skill records, the date line shows the skill category instead of the date.
            mTextViewRecordDate.setText(record.getSkillRecordCategory());
        }

        private void buildGrowth(ClsRecord record) {
            if (record.getIsDone()) {
                mViewRecordStatusIcon.setBackground(getResources().getDrawable(R.drawable.tipat_done_pink));
            } else {
                mViewRecordStatusIcon.setBackground(getResources().getDrawable(R.drawable.tipat_undone_pink));
            }

            // Both weight and height set gives the first title, only weight the second, only
            // height the third. When both are empty, the record title set earlier stays.
            if (!"".equals(record.getWeight()) && !"".equals(record.getHeight())) {
                mTextViewRecordTitle.setText("מדידת אורך ומשקל");
            } else if (!"".equals(record.getWeight())) {
                mTextViewRecordTitle.setText("מדידת משקל");
            } else if (!"".equals(record.getHeight())) {
                mTextViewRecordTitle.setText("מדידת אורך");
            }
            // Only member-sourced measurements show the reported-by line and its divider.
            if (record.getSource() == SourceEnum.Member) {
                mTextViewReportedByUser.setVisibility(VISIBLE);
                mTextViewRecordDivider.setVisibility(VISIBLE);
            }
        }

        private void buildVaccination(ClsRecord record) {
            if (record.getIsDone()) {
                mViewRecordStatusIcon.setBackground(getResources().getDrawable(R.drawable.tipat_done_purple));
            } else {
                mViewRecordStatusIcon.setBackground(getResources().getDrawable(R.drawable.tipat_undone_purple));
            }
            if (record.getSource() == SourceEnum.Member) {
                mTextViewReportedByUser.setVisibility(VISIBLE);
                mTextViewRecordDivider.setVisibility(VISIBLE);
            }
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            int j = 0;

            for (int i = 0; i < mRecordList.size(); i++) {
                if (mRecordList.get(i).getAgeGroupingID() == mArrGroup.get(groupPosition).getID()) {
                    j++;
                }
            }

            return j;
        }

        /**
         * Counts the records whose age-grouping ID is smaller than the group's ID, scanning the
         * whole list.
         */
        public int getRealChildrenCountInPrevGroups(int groupPosition) {

            int j = 0;

            for (int i = 0; i < mRecordList.size(); i++) {
                if (mRecordList.get(i).getAgeGroupingID() < mArrGroup.get(groupPosition).getID()) {
                    j++;
                }
            }

            return j;
        }

        /**
         * Counts the leading records whose ID is greater than the group's ID and stops at the
         * first one that is not. With IDs [6,6,5,3,3], group ID 5 gives 2 and group ID 3 gives 3.
         * This index arithmetic assumes records with higher IDs come first.
         */
        public int getFirstIndexOf(int groupPosition) {

            int j = 0;

            for (int i = 0; i < mRecordList.size(); i++) {
                if (mRecordList.get(i).getAgeGroupingID() > mArrGroup.get(groupPosition).getID()) {
                    j++;
                } else
                    break;
            }

            return j;
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return mArrGroup.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Always six groups, whatever the data. A grouping with no records still shows its
            // header with zero rows.
            return 6;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupItem item = getGroup(groupPosition);
            // Inflates a new header each time instead of reusing convertView.
            convertView = inflater.inflate(R.layout.item_journal_group_header, parent, false);

            // The vaccination notice in the shared header layout is always hidden here.
            convertView.findViewById(R.id.vaccinationNotifyLayout).setVisibility(View.INVISIBLE);
            TextView textView = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            if (item != null)
                textView.setText(item.getAgeToDisplay());
            View viewIndicator = convertView.findViewById(R.id.indicator);
            // The arrow is non-focusable and non-clickable so that header taps reach the
            // group-click listener.
            viewIndicator.setFocusable(false);
            viewIndicator.setClickable(false);

            if (viewIndicator != null) {
                ImageView indicator = ((ImageView) viewIndicator);
                // The arrow follows the list's own expansion state, which the animated expand and
                // collapse calls update.
                if (listView.isGroupExpanded(groupPosition)) {
                    indicator.setBackgroundResource(R.drawable.tipat_blue_arrow_up_idle);
                } else {
                    indicator.setBackgroundResource(R.drawable.tipat_blue_arrow_down_idle);
                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
}
