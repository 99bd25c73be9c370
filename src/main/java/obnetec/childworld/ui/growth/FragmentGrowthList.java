/*
 * A list screen of the selected family member's growth records. It fills an expandable list from
 * the session's member results, and opens the growth detail fragment when a record is picked. The
 * plus button opens the add-record fragment, and hides itself until setPlusButtonVisible is
 * called. Both child fragments are added over R.id.container on the back stack, so Back returns
 * here.
 */
package obnetec.childworld.ui.growth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.CMemberResults;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.interfaces.OnExpandableListItemSelected;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.NewChildRecords.FragmentAddNewRecord;
import obnetec.childworld.ui.expandableList.ExpandableListControl;
import obnetec.childworld.ui.generalControls.ControlListFilter;

public class FragmentGrowthList extends Fragment implements View.OnClickListener, OnExpandableListItemSelected
{
	
	public static final String TAG = "FragmentGrowthList";

	FragmentGrowthMain mFragment;
	
	Button mPlusButton;
	
	ExpandableListControl mExpandableList;
	
	ControlListFilter mListFiler;
	
	View rootView;
	
	private CMemberResults mMemberResults;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		rootView = inflater.inflate(R.layout.fragment_growth_list, container, false);
		
		mListFiler = (ControlListFilter)rootView.findViewById(R.id.growthListFilter);

		mExpandableList = (ExpandableListControl)rootView.findViewById(R.id.growthExpandableList);
		
		mPlusButton = (Button)rootView.findViewById(R.id.growthPlusButton);
		
        // Assumes the session always has a selected family member; only the results taken from it
        // are null-checked.
        mMemberResults = SessionDataManager.getChangeSelectedFamilyMember().getMemberResults();
		
		// The list is filled, and item selection wired, only when all three parts of the results
		// exist; otherwise the list stays empty and picking an item cannot call back.
		if ((mMemberResults != null) && (mMemberResults.getAllMemberResult() != null) && (mMemberResults.getClsJournalRslt() != null))
		{
			mExpandableList.setResults(mMemberResults.getGrowthMemberResult(), mMemberResults.getClsJournalRslt().getCurrentAgeGroupingID());
			mExpandableList.setSelectedChiledListener(this);
		}
		
		mPlusButton.setTag("X");
		
		mPlusButton.setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.growthPlusButton)
			doPlusButtonClick();
	}

	private void doPlusButtonClick()
	{
		// add, not replace, keeps this list alive underneath, so its state is intact when the new
		// fragment is popped.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
		
		FragmentAddNewRecord FragmentAddNewRcd = new FragmentAddNewRecord();
		FragmentAddNewRcd.setFragment(this);
		FragmentAddNewRcd.setType(true);				
        fragmentTransaction.add(R.id.container, FragmentAddNewRcd);
		
		fragmentTransaction.addToBackStack(null).commit();
		
		// Hidden so it cannot be pressed twice while the add form is open; setPlusButtonVisible is
		// the public way to show it again.
		mPlusButton.setVisibility(View.INVISIBLE);
	}
	
	public void setPlusButtonVisible()
	{
		mPlusButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Picks the record by index from the given list and opens FragmentGrowthMain for it under the
	 * back-stack name "FragmentGrowthMain". clsRecordIndex must be within the list.
	 */
	@Override
	public void healthCenterItemCallback(List<ClsRecord> listClsRecord, int clsRecordIndex)
	{
		ClsRecord clsRecord = listClsRecord.get(clsRecordIndex);
		
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        mFragment = new FragmentGrowthMain();
        mFragment.setClsRecord(clsRecord);
        fragmentTransaction.add(R.id.container, mFragment);
        fragmentTransaction.addToBackStack("FragmentGrowthMain").commit();
	}

	/**
	 * Left empty, so this list takes no action on this callback.
	 */
	@Override
	public void selectChildSafetyCallback(String journalId, String recordDate) 
	{
		
	}
}
