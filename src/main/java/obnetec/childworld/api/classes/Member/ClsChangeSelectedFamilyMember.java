/*
 * Holds one family member's response fields and two models that listen on the default event bus,
 * member results and the message list. The constructor creates and registers both models, and the
 * two message getters filter the held list by type into new lists.
 */
package obnetec.childworld.api.classes.Member;

import de.greenrobot.event.EventBus;

import obnetec.childworld.api.classes.ClsBase;
import obnetec.childworld.api.classes.OpeningMessages.ArrLstMessages;
import obnetec.childworld.api.classes.OpeningMessages.ClsMessage;
import obnetec.childworld.api.classes.Records.CMemberResults;

public class ClsChangeSelectedFamilyMember extends ClsBase{

	private String Age;
	private String Phone;
	private String Response;
	private String OtherPhone;
	private String OtherPhoneAreaCode;
	/**
	 * Index is the only field here with a setter; the string fields have getters only.
	 */
	private int Index;

	public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		Index = index;
	}

	//Data models
	private CMemberResults mMemberResults;

	public String GetAge(){
		return Age;
	}

	public String GetPhone(){
		return Phone;
	}



	public String GetOtherPhone() {
		return OtherPhone;
	}

	public String GetOtherPhoneAreaCode() {
		return OtherPhoneAreaCode;
	}

	public String GetResponse(){
		return Response;
	}

	public ClsChangeSelectedFamilyMember(){
		initDataModels();
	}

	//region Data models
	public CMemberResults getMemberResults(){
		return mMemberResults;
	}
	//endregion

	//region Initializations
	public void initDataModels(){
		// Calling this again makes fresh models and registers them, and unregisters the earlier ones.
		if (mMemberResults != null) {
			EventBus.getDefault().unregister(mMemberResults);
			EventBus.getDefault().unregister(mArrLstMessages);
		}
		// New instances replace the old ones, so references taken earlier from getMemberResults or
		// getArrLstMessages stop receiving updates.
		mMemberResults = new CMemberResults();

		mArrLstMessages = new ArrLstMessages();


		EventBus.getDefault().register( mMemberResults );

		EventBus.getDefault().register(mArrLstMessages);
	}
	//endregion

	//region ArrLstOpeningMessages data model
	private ArrLstMessages mArrLstMessages;

	public ArrLstMessages getArrLstMessages(){
		return mArrLstMessages;
	}

	//endregion

	public ArrLstMessages getmArrLstNurseMessages() {
		// Returns a new list of only Nurse-type messages; when no message list is held it returns
		// null rather than an empty list.
		ArrLstMessages arr = new ArrLstMessages();
		if (mArrLstMessages == null)
			return mArrLstMessages;
		for (int i=0;i<mArrLstMessages.size();i++){
			if (mArrLstMessages.get(i).getMessageType() == ClsMessage.MessageTypeEnum.Nurse){
				arr.add(mArrLstMessages.get(i));
			}
		}
		return arr;
	}
	public ArrLstMessages getRecommendationMessages() {
		// Returns a new list of Recommendations-type messages, empty when no list is held; the
		// entries are shared with the held list, so marking one read affects both.
		ArrLstMessages arr = new ArrLstMessages();
		if (mArrLstMessages == null)
			return arr;
		for (int i=0;i<mArrLstMessages.size();i++){
			if (mArrLstMessages.get(i).getMessageType() == ClsMessage.MessageTypeEnum.Recommendations){
				arr.add(mArrLstMessages.get(i));
			}
		}
		return arr;
	}
}
