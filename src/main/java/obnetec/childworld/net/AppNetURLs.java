/*
 * Builds the full request URL for each network operation from a base URL string resource, an
 * optional security token and a service path. One instance is created when the class loads and is
 * reached through getInstance. Its constructor reads AppChildWorld.app at that moment, so that
 * field must be set before first use. The flag set by NewJuniper picks between two internal base
 * URLs and is read on every getUrl call, so a change applies to the next URL built.
 */
package obnetec.childworld.net;

import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;

public class AppNetURLs
{
	private static AppNetURLs ourInstance;
	static
	{

		ourInstance = new AppNetURLs();
	}
	/**
	 * Defaults to false, which selects get_base_url_internal; true selects
	 * get_base_url_internal_new_juniper.
	 */
	private boolean mNewJuniper = false;
	public static AppNetURLs getInstance()
	{
		return ourInstance;
	}

	private AppChildWorld   mApp;
	private AppNetURLs()
	{
		mApp = AppChildWorld.app;
	}

	public boolean IsNewJuniper()
    {
        return mNewJuniper;
    }

    public void NewJuniper(boolean newJuniper)
    {
        mNewJuniper = newJuniper;
    }

    public String getUrl(ENetOperation op)
	{
		String baseUrl = mNewJuniper?mApp.getString(R.string.get_base_url_internal_new_juniper):mApp.getString(R.string.get_base_url_internal);
		String secTk = AppNetRequests.getSecurityToken();
		StringBuffer sb = new StringBuffer();

		sb.append(baseUrl);
		// The token becomes a path segment between the base and the service path: base B, token T
		// and NET_GET_ALL_RECORDS give B + "T/" + "WSJournal.asmx/GetAllRecords". A null or empty
		// token is left out.
		if(secTk!=null&&!secTk.isEmpty())
		{
			sb.append(secTk);
			sb.append("/");
		}

		// An operation without a case here leaves the buffer as the base plus the token.
		switch(op)
		{
			case NET_GET_CUSTOMER_INFO:
				sb.append("WSCustomerService.asmx/GetCustomerInfo");
				break;
			case NET_RESET_PASSWORD:
				// Password reset discards the internal base and the token, and uses the external
				// base with no token.
				sb = new StringBuffer();
				sb.append(mApp.getString(R.string.get_base_url_external));
				sb.append("WSGlobalCodeDescription.asmx/ForgotPassword");
				break;
			case NET_CHANGE_FAMILY_MEMBER:
				sb.append("WSCustomerService.asmx/ChangeSelectedFamilyMember");
				break;
			case NET_GET_SAFETY_TIPS:
				sb.append("WSCommonQuestions.asmx/GetSafetyTips");
				break;
			case NET_GET_OPENING_MESSAGES:
				sb.append("WSMessages.asmx/GetOpeningMessages");
				break;
			case NET_UPDATE_MESSAGE_AS_READ:
				sb.append("WSMessages.asmx/UpdateMessageAsRead");
				break;
			case NET_GET_ALL_RECORDS:
				sb.append("WSJournal.asmx/GetAllRecords");
				break;
			case NET_UPDATE_PASSWORD:
				sb.append("WSCustomerService.asmx/UpdatePassword");
				break;
			case NET_SEND_QUESTION_TO_NURSE:
				sb.append("WSMessages.asmx/SendQuestionToNurse");
				break;
			case NET_UPDATE_SKILL:
				sb.append("WSJournal.asmx/UpdateSkillRecord");
				break;
			case NET_ADD_VACCINATION_RECORD:
				sb.append("WSJournal.asmx/AddVaccinationRecord");
				break;
			case NET_ADD_GROWTH_MEASUREMENT_RECORD:
				sb.append("WSJournal.asmx/AddGrowthMeasurementRecord");
				break;
			case NET_UPDATE_VACCINATION_RECORD:
				sb.append("WSJournal.asmx/UpdateVaccinationRecord");
				break;
			case NET_GET_VACCINATION_TYPES:
				sb.append("WSJournal.asmx/GetVaccinationTypes");
				break;
			case NET_GET_FAQS:
				sb.append("WSCommonQuestions.asmx/GetFAQs");
				break;
			case NET_GET_GROWTH_GRAPH:
				sb.append("WSJournal.asmx/GetGrowthPercentileGraph");
				break;
			case NET_GET_JOURNAL_REPORT:
				sb.append("WSJournal.asmx/GetJournalReport");
				break;
			case NET_UPDATE_RECOMMENDATION_MESSAGES_STATUS:
				sb.append("WSMessages.asmx/UpdateRecommendationMessagesStatus");
				break;
			// Shares the endpoint used by NET_UPDATE_MESSAGE_AS_READ.
			case NET_UPDATE_NURSE_MESSAGES_STATUS:
				sb.append("WSMessages.asmx/UpdateMessageAsRead");
				break;
			case NET_GET_MEMBERS_REGISTRATION_DETAILS:
				sb.append("WSPush.asmx/GetMembersRegistrationDetails");
				break;
			case NET_GET_PUSH_MESSAGE:
				sb.append("WSPush.asmx/GetPushMessage");
				break;
			case NET_GET_REGISTRATIONS_FOR_OWNER:
				sb.append("WSPush.asmx/GetRegistrationsForOwner");
				break;
			case NET_REGISTER_DEVICE:
				sb.append("WSPush.asmx/RegisterDevice");
				break;
			case NET_SERVICE_REGISTRATION_UPDATE:
				sb.append("WSPush.asmx/ServiceRegistrationUpdate");
				break;

		}

		return sb.toString();
	}

}
