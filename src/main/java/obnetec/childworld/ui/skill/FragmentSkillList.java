/*
 * Shows the selected family member's skill records in an expandable list, with a filter panel that
 * a button fades in and out. The member's results are read once from the session when the view is
 * created and are reused by every later filter. Picking a filter fades the panel out and refills
 * the list with the matching skill records. Tapping a list item opens a FragmentSkillMain for that
 * record on top of the list.
 */
package obnetec.childworld.ui.skill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.CMemberResults;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.api.classes.Records.RecordFilterEnum;
import obnetec.childworld.api.classes.Records.RecordTypesEnum;
import obnetec.childworld.interfaces.OnExpandableListItemSelected;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.animation.FadeAnimation;
import obnetec.childworld.ui.expandableList.ExpandableListControl;
import obnetec.childworld.ui.generalControls.ControlListFilter;

public class FragmentSkillList extends Fragment implements View.OnClickListener, ControlListFilter.FilterListenr, OnExpandableListItemSelected 
{
	public static final String TAG = "FragmentSkillList";
	
	View                 rootView;
	
	//Buttons
	ImageButton          mOpenFilterButton;
	
	//data
	ControlListFilter    mListFiler;
	/**
	 * Results of the selected family member, taken in onCreateView. This may be null when the
	 * session holds none.
	 */
	CMemberResults       mMemberResults;
	
	ExpandableListControl mExpandableList;
	
	/**
	 * The detail fragment most recently opened from the list.
	 */
	FragmentSkillMain mFragment;
	
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView                   = inflater.inflate(R.layout.fragment_skill_list, container, false);
		mOpenFilterButton          = (ImageButton)rootView.findViewById(R.id.developmentOpenFilterButton);
		mListFiler                 = (ControlListFilter)        rootView.findViewById(R.id.developmentListFilter);
		mExpandableList            = (ExpandableListControl)    rootView.findViewById(R.id.developmentExpandableList);
		
		mMemberResults             = SessionDataManager.getChangeSelectedFamilyMember().getMemberResults();
		
		// The list is filled, and the item listener set, only when the member has results, an
		// overall result and a journal result. Otherwise the list is left empty and item taps
		// reach no listener here.
		if (mMemberResults != null && mMemberResults.getAllMemberResult() != null && mMemberResults.getClsJournalRslt() != null)
		{
			// The unfiltered list is set with the journal's current age grouping ID.
			mExpandableList.setResults(mMemberResults.getSkillsMemberResult(), mMemberResults.getClsJournalRslt().getCurrentAgeGroupingID());
			mExpandableList.setSelectedChiledListener(this);
		}
		
		mOpenFilterButton          .setOnClickListener(this);
		mListFiler                 .setFilterCallBack(this);
		
		return rootView;
	}
    
    
    /**
     * Marks the filter button idle and hides the panel. The panel is set INVISIBLE before the
     * fade, and the toggle in doDevelopmentOpenFilterButtonClick reads that visibility.
     */
    private void fadeOut()
	{
		mOpenFilterButton           .setBackgroundResource(R.drawable.tipat_filter_idle);
		mListFiler                  .setVisibility(View.INVISIBLE);
		FadeAnimation.fadeOut(getActivity(), mListFiler, null, -1L);
	}
	
	public void fadeIn()
	{
		mOpenFilterButton.setBackgroundResource(R.drawable.tipat_filter_press);
		mListFiler.setVisibility(View.VISIBLE);
    	FadeAnimation.fadeIn(getActivity(), mListFiler, null, -1L);
	}
    
	//========================FilterListenr========================//
	@Override
	public void doFilter(RecordFilterEnum recordFilterEnum) 
	{
		// Invoked by ControlListFilter when a filter is chosen. The panel closes first, then the
		// list is rebuilt.
		fadeOut();
		dofilterOnList(recordFilterEnum);
	}
	
	/**
	 * Requires mMemberResults from onCreateView to be non-null. Filtered lists are set with -1 as
	 * the grouping ID instead of the journal's value. With no journal held (not yet arrived, or
	 * being read again) there is nothing to filter and the list stays as it is.
	 */
	public void dofilterOnList(RecordFilterEnum recordFilterEnum)
	{
		mOpenFilterButton.setBackgroundResource(R.drawable.tipat_filter_idle);
		List<ClsRecord> records = mMemberResults.getRecordListWithFilter(recordFilterEnum, RecordTypesEnum.Skill);
		if (records != null)
			mExpandableList.setResults(records, -1);
	}
	
	
	//==================================EVENT==================================//
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{	
		case R.id.developmentOpenFilterButton:
			doDevelopmentOpenFilterButtonClick();
			break;
		}
	}
	
	/**
	 * Toggles on the panel's visibility. A VISIBLE panel fades out and becomes INVISIBLE, so the
	 * next tap finds it not visible and fades it back in.
	 */
	private void doDevelopmentOpenFilterButtonClick()
	{
		if(mListFiler.getVisibility() == View.VISIBLE)
			fadeOut();
		else
			fadeIn();
	}
	
	
	/**
	 * Opens the tapped record in a FragmentSkillMain, added over the list in R.id.container with
	 * slide-from-bottom animations. Adding rather than replacing keeps the list beneath it, and
	 * the back stack entry named by the detail fragment's TAG lets Back remove the detail view.
	 */
	@Override
	public void healthCenterItemCallback(List<ClsRecord> skill, int position) 
	{
		ClsRecord cls = skill.get(position);
		
		FragmentManager fm            = getFragmentManager();
		FragmentTransaction ft        = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_bottom , R.anim.slide_out_bottom);
		mFragment = new FragmentSkillMain();
		mFragment.setClsRecord(cls);
		ft.add(R.id.container, mFragment);
		ft.addToBackStack(FragmentSkillMain.TAG).commit();
	}

	/**
	 * Required by OnExpandableListItemSelected; the skill list takes no action on this callback.
	 */
	@Override
	public void selectChildSafetyCallback(String serial, String subserial) 
	{
		
	}
	
}
