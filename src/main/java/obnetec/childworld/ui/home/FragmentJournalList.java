/*
 * Shows the selected family member's journal records in an expandable list and opens a detail
 * screen for a tapped record. onCreateView finds the views, reads the member's results from
 * SessionDataManager, then fills the list and wires the buttons; that step needs the data loaded
 * first. The filter button fades a filter panel in or out. Choosing a filter closes the panel and
 * refills the list with matching records of every type. A tapped record or the add button adds a
 * new fragment over R.id.container, with a bottom slide animation and a back-stack entry.
 */
package obnetec.childworld.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.CMemberResults;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.api.classes.Records.RecordFilterEnum;
import obnetec.childworld.api.classes.Records.RecordTypesEnum;
import obnetec.childworld.interfaces.OnExpandableListItemSelected;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.NewChildRecords.FragmentAddNewRecord;
import obnetec.childworld.ui.animation.FadeAnimation;
import obnetec.childworld.ui.expandableList.ExpandableListControl;
import obnetec.childworld.ui.generalControls.ControlListFilter;
import obnetec.childworld.ui.growth.FragmentGrowthMain;
import obnetec.childworld.ui.skill.FragmentSkillMain;
import obnetec.childworld.ui.vaccination.FragmentVaccinationMain;

public class FragmentJournalList extends Fragment implements ControlListFilter.FilterListenr, OnExpandableListItemSelected
{
    public static final String TAG = "FragmentJournalList";
    private ExpandableListControl mExpandableList;
    private Button mButtonAddMeasurement;

    private ImageButton mImageButtonShareJournal;
    private ImageButton mImageButtonOpenFilter;
    /**
     * Taken from the session each time the view is created; it backs both the first list and every
     * filter.
     */
    private CMemberResults mMemberResults;
    private ControlListFilter mListFiler;

    private OnClickListener onShareJournalListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            doShareJournalButtonClick();
        }
    };

    private OnClickListener onOpenFilterClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            doOpenFilterButtonClick();

        }
    };

    private OnClickListener onAddMeasurementListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            doAddMeasurementButtonClick();

        }
    };


    public FragmentJournalList()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View convertView = inflater.inflate(R.layout.fragment_journal_list, container, false);

        initComponents(convertView);
        initComponentData();
        initComponentListeners();

        return convertView;
    }

    /**
     * Created here, but healthCenterItemCallback replaces each one with a new instance before
     * showing it, so these first objects are never added.
     */
    FragmentSkillMain mFragmentSkill = new FragmentSkillMain();
    FragmentGrowthMain mFragmentGrowthMain = new FragmentGrowthMain();
    FragmentVaccinationMain mVaccinationFragment = new FragmentVaccinationMain();

    private void initComponents(View convertView)
    {
        mListFiler = (ControlListFilter) convertView.findViewById(R.id.listFilter);
        mImageButtonShareJournal = (ImageButton) convertView.findViewById(R.id.imageButtonFragmentJournalListShareJournal);
        mImageButtonOpenFilter = (ImageButton) convertView.findViewById(R.id.imageButtonFragmentJournalListOpenFilter);
        mButtonAddMeasurement = (Button) convertView.findViewById(R.id.buttonFragmentJournalListAddMeasurement);

        mExpandableList = (ExpandableListControl) convertView.findViewById(R.id.healthCenterListView);
    }

    private void initComponentData()
    {
        // getChangeSelectedFamilyMember must return a member here; its results may be null, which
        // leaves the list empty.
        mMemberResults = SessionDataManager.getChangeSelectedFamilyMember().getMemberResults();
        mButtonAddMeasurement.setTag("X");
    }

    private void initComponentListeners()
    {

        // The list needs both the records and the journal's current age grouping ID, so it is
        // filled only when all three objects are present.
        if (mMemberResults != null && mMemberResults.getAllMemberResult() != null && mMemberResults.getClsJournalRslt() != null)
        {
            mExpandableList.setResults(mMemberResults.getAllMemberResult(), mMemberResults.getClsJournalRslt().getCurrentAgeGroupingID());
            // Taps are routed to healthCenterItemCallback only when the list was filled.
            mExpandableList.setSelectedChiledListener(this);
        }
        // else -> empty list


        mImageButtonOpenFilter.setOnClickListener(onOpenFilterClickListener);
        mImageButtonShareJournal.setOnClickListener(onShareJournalListener);
        mButtonAddMeasurement.setOnClickListener(onAddMeasurementListener);
        // The filter panel reports its choice back through doFilter.
        mListFiler.setFilterCallBack(this);
    }

    /**
     * Shows the add button again after doAddMeasurementButtonClick hid it.
     */
    public void setPlusButtonVisible()
    {
        mButtonAddMeasurement.setVisibility(View.VISIBLE);
    }

    private void doShareJournalButtonClick()
    {
        // The progress indicator is shown before the report request; this class never hides it.
        ActivityChildWorldMain.getInstance().showProgress(true);
        AppNetRequests.getInstance().getJournalReport(getActivity());
    }

    private void doOpenFilterButtonClick()
    {
        // Panel visibility is the toggle state. It is VISIBLE only between fadeIn and fadeOut, and
        // the button background follows it.
        if (mListFiler.getVisibility() == View.VISIBLE)
        {
            fadeOut();
        } else
        {
            fadeIn();
        }
    }

    private void doAddMeasurementButtonClick()
    {
        // The new-record fragment is added on top of this one rather than replacing it, and the
        // back-stack entry lets Back remove it.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

        FragmentAddNewRecord fragmentNewRecord = new FragmentAddNewRecord();
        // The new fragment is given this fragment as a reference.
        fragmentNewRecord.setFragment(this);
        fragmentNewRecord.setType(false);

        fragmentTransaction.add(R.id.container, fragmentNewRecord);
        fragmentTransaction.addToBackStack(null).commit();

        // Stays hidden until setPlusButtonVisible is called.
        mButtonAddMeasurement.setVisibility(View.INVISIBLE);

    }

    private void fadeOut()
    {
        mImageButtonOpenFilter.setBackgroundResource(R.drawable.tipat_filter_idle);
        // Visibility changes before the fade starts, so doOpenFilterButtonClick sees the new state
        // at once, even while the fade runs.
        mListFiler.setVisibility(View.INVISIBLE);
        FadeAnimation.fadeOut(getActivity(), mListFiler, null, -1);
    }

    private void fadeIn()
    {
        mImageButtonOpenFilter.setBackgroundResource(R.drawable.tipat_filter_press);
        mListFiler.setVisibility(View.VISIBLE);
        FadeAnimation.fadeIn(getActivity(), mListFiler, null, -1);
    }

    private void dofilterOnList(RecordFilterEnum recordFilterEnum)
    {
        mImageButtonOpenFilter.setBackgroundResource(R.drawable.tipat_filter_idle);
        // The filter applies across all record types, and -1 is passed where the current age
        // grouping ID is normally given. With no journal held (none loaded, or a reload under way)
        // there are no records, and the list is left as it is.
        List<ClsRecord> records = mMemberResults.getRecordListWithFilter(recordFilterEnum, RecordTypesEnum.All);
        if (records != null)
            mExpandableList.setResults(records, -1);
    }

    //region ControlListFilter.FilterListenr

    @Override
    public void doFilter(RecordFilterEnum recordType)
    {
        // The panel closes before the list is refilled.
        fadeOut();
        dofilterOnList(recordType);
    }

    //endregion

    //region OnExpandableListItemSelected

    @Override
    public void healthCenterItemCallback(List<ClsRecord> clsRecords, int childPosition)
    {
        // childPosition indexes the list passed with the tap.
        ClsRecord clsRecord = clsRecords.get(childPosition);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

        // Each type is tested on its own. A record whose code matches none of the three opens
        // nothing, and the transaction begun above is never committed. Skill screens use
        // FragmentSkillMain.TAG as the back-stack name; the others use literal class names.
        if (clsRecord.getRecordTypeCode().equals(RecordTypesEnum.Skill))
        {
            mFragmentSkill = new FragmentSkillMain();
            mFragmentSkill.setClsRecord(clsRecord);

            fragmentTransaction.add(R.id.container, mFragmentSkill);
            fragmentTransaction.addToBackStack(FragmentSkillMain.TAG).commit();
        }

        if (clsRecord.getRecordTypeCode().equals(RecordTypesEnum.GrowthMeasurement))
        {
            mFragmentGrowthMain = new FragmentGrowthMain();
            mFragmentGrowthMain.setClsRecord(clsRecord);

            fragmentTransaction.add(R.id.container, mFragmentGrowthMain);
            fragmentTransaction.addToBackStack("FragmentGrowthMain").commit();
        }

        if (clsRecord.getRecordTypeCode().equals(RecordTypesEnum.Vaccination))
        {
            mVaccinationFragment = new FragmentVaccinationMain();
            mVaccinationFragment.setClsRecord(clsRecord);

            fragmentTransaction.add(R.id.container, mVaccinationFragment);
            fragmentTransaction.addToBackStack("FragmentVaccinationMain").commit();
        }
    }

    @Override
    public void selectChildSafetyCallback(String s, String s1)
    {

    }

    //endregion
}
