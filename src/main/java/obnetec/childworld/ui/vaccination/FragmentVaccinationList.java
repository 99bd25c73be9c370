/*
 * Lists the vaccination records of the family member currently selected in the session and lets
 * the user filter them, add a record, or open one record's details. onCreateView reads that
 * member's results once and keeps them in a field, and the filter path reuses that field later.
 * The filter button toggles a ControlListFilter panel; when the panel reports a choice through
 * doFilter, the panel fades out and the list is reloaded with filtered vaccination records. The
 * plus button and list item selection each push a new fragment onto the activity's container with
 * a slide animation and a back-stack entry.
 */
package obnetec.childworld.ui.vaccination;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.CMemberResults;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.api.classes.Records.RecordFilterEnum;
import obnetec.childworld.api.classes.Records.RecordTypesEnum;
import obnetec.childworld.interfaces.OnExpandableListItemSelected;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.NewChildRecords.FragmentAddNewRecord;
import obnetec.childworld.ui.animation.FadeAnimation;
import obnetec.childworld.ui.expandableList.ExpandableListControl;
import obnetec.childworld.ui.generalControls.ControlListFilter;

/**
 * Acts as click listener for both buttons, as the filter panel's callback and as the expandable
 * list's selection listener, so all user actions on this screen come back into this one object.
 */
public class FragmentVaccinationList extends Fragment implements View.OnClickListener,ControlListFilter.FilterListenr, OnExpandableListItemSelected {
    View rootView;
    ImageButton mOpenFilterButton;
    Button mPlusButton;
    ControlListFilter mListFiler;
    ExpandableListControl mExpandableList;
    /**
     * Results of the selected family member, read once in onCreateView; dofilterOnList builds
     * every filtered list from this same object.
     */
    private CMemberResults  mMemberResults;

    public static final String TAG = "Vaccination_Fragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_vaccination_list, container, false);
        mOpenFilterButton = (ImageButton) rootView.findViewById(R.id.vaccinationOpenFilterButton);
        mListFiler = (ControlListFilter) rootView.findViewById(R.id.vaccinationListFilter);
        mExpandableList = (ExpandableListControl) rootView.findViewById(R.id.vaccinationExpandableList);
        mPlusButton = (Button) rootView.findViewById(R.id.vaccinationPlusButton);
        mMemberResults = SessionDataManager.getChangeSelectedFamilyMember().getMemberResults();
        // The list is filled only when the member results, their full result list and their
        // journal result are all present. If any is null, the list keeps whatever its layout
        // starts with and no selection listener is set, so tapping items does nothing.
        if(mMemberResults != null && mMemberResults.getAllMemberResult() != null && mMemberResults.getClsJournalRslt() !=null) {
            mExpandableList.setResults(mMemberResults.getVaccinationMemberResult(), mMemberResults.getClsJournalRslt().getCurrentAgeGroupingID());
            mExpandableList.setSelectedChiledListener(this);
        }


        mPlusButton.setTag("X");
        mOpenFilterButton.setOnClickListener(this);
        mPlusButton.setOnClickListener(this);
        mListFiler.setFilterCallBack(this);

        return rootView;
    }

    /**
     * Visibility is changed before the fade starts, so doVaccinationOpenFilterButtonClick already
     * sees INVISIBLE on the next tap and toggles back to fadeIn.
     */
    private void fadeOut() {
        mOpenFilterButton.setBackgroundResource(R.drawable.tipat_filter_idle);
        mListFiler.setVisibility(View.INVISIBLE);
        FadeAnimation.fadeOut(getActivity(), mListFiler, null, -1);
    }

    /**
     * Mirror of fadeOut: the pressed icon and VISIBLE state mark the panel as open for the toggle
     * check.
     */
    public void fadeIn() {
        mOpenFilterButton.setBackgroundResource(R.drawable.tipat_filter_press);
        mListFiler.setVisibility(View.VISIBLE);
        FadeAnimation.fadeIn(getActivity(), mListFiler, null, -1);
    }

    /**
     * Called by the filter panel when a filter is chosen: the panel is closed first, then the list
     * is rebuilt for that filter.
     */
    @Override
    public void doFilter(RecordFilterEnum mFilterType) {
        fadeOut();
        dofilterOnList(mFilterType);
    }

    /**
     * Public, so it can be called without going through doFilter; it therefore resets the filter
     * icon to idle itself. Only records of type Vaccination are requested for the given filter.
     */
    public void dofilterOnList(RecordFilterEnum mFilterType) {
        mOpenFilterButton.setBackgroundResource(R.drawable.tipat_filter_idle);
        List<ClsRecord> mListRecords = mMemberResults.getRecordListWithFilter(mFilterType, RecordTypesEnum.Vaccination);
        // -1 is passed in place of an age grouping ID for filtered results. With no journal held
        // (none loaded, or a reload under way) there are none, and the list is left as it is.
        if (mListRecords != null)
            mExpandableList.setResults(mListRecords,-1);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.vaccinationOpenFilterButton:
                doVaccinationOpenFilterButtonClick();
                break;
            case R.id.vaccinationPlusButton:
                doPlusButtonClick();
                break;
        }
    }


    public void setPlusButtonVisible() {
      mPlusButton.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the add-record screen over this one, passing this fragment to it, and hides the plus
     * button. Within this class only setPlusButtonVisible shows it again.
     */
    private void doPlusButtonClick() {
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        mTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        FragmentAddNewRecord mFragment = new FragmentAddNewRecord();
        mFragment.setFragment(this);
        // The false flag is passed as FragmentAddNewRecord expects for this screen; its meaning is
        // defined in that class.
        mFragment.setType(false);
        mTransaction.add(R.id.container, mFragment);
        mTransaction.addToBackStack(null).commit();
        mPlusButton.setVisibility(View.INVISIBLE);
    }

    private void doVaccinationOpenFilterButtonClick() {

        // The panel's visibility is the only open/closed state; fadeIn and fadeOut keep it in step
        // with the icon.
        if(mListFiler.getVisibility() == View.VISIBLE)
            fadeOut();
        else
            fadeIn();
    }


    @Override
    public void selectChildSafetyCallback(String lable, String weekNo) {

    }

    /**
     * The record at the tapped position in the list the control supplies is handed to the details
     * fragment before the transaction is committed, since that fragment builds its views from it.
     * The back-stack entry is named with the details fragment's TAG.
     */
    @Override
    public void healthCenterItemCallback(List<ClsRecord> vlist, int position) {

        ClsRecord mVaccinationRecord = vlist.get(position);
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        mTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        FragmentVaccinationMain mVaccinationFragment = new FragmentVaccinationMain();
        mVaccinationFragment.setClsRecord(mVaccinationRecord);
        mTransaction.add(R.id.container, mVaccinationFragment);
        mTransaction.addToBackStack(FragmentVaccinationMain.TAG).commit();
    }
}
