/*
 * Holds a customer's profile as filled from a server response: the ClsBase result fields, personal
 * details, flags and links, and a raw family member list. getArrLstMembers wraps Family_List into
 * an ArrLstMembers once and caches it in mArrLstMembers. onEvent changes the selected member of
 * that cached list from an OnChangeSelectedFamilyMemberReturn event. onEvent only takes effect
 * after getArrLstMembers has built the cache; before that, the null field throws and the catch
 * only logs it.
 */
package obnetec.childworld.api.classes.CustomerInfo;

import java.util.List;

import obnetec.childworld.api.classes.ClsBase;
import obnetec.childworld.eventbus.events.OnChangeSelectedFamilyMemberReturn;
import obnetec.childworld.tools.AppLogger;

/**
 * base objects for Json Convertion
 */

public class ClsCustomerInfo extends ClsBase {
    /**
     * Yes/no flags such as IsObnetecMember are kept as raw strings; nothing here converts them.
     */
    private String IDCode;//string
    private String IDNumber;//string
    private String FullName;//--string
    private String Email;//string
    private String Age;//string
    private String Sex;//string
    private String Phone;//string
    private String FirstName;//string
    private String LastName;//string
    private String FirstNameEnglish;//string
    private String LastNameEnglish;//string
    private String Branch;//string
    private String IsObnetecMember;//string
    private String IsObnetecPatientLeaving;//string
    private String IsShabanEntitled;//string
    /**
     * Read only by getArrLstMembers, which copies it into the cached list.
     */
    private List<ClsMember> Family_List;
    private String BirthDate;//string
    private String OtherPhone;//string
    private String OtherPhoneAreaCode;//string
    private String IsPatientUnifyingFactor;//string
    private String Status;//string
    private String TrainingMovie;//--string
    private String GrowthLink;//--string

    /**
     * Once built, this cache is reused, so later changes to Family_List do not show in it.
     */
    public ArrLstMembers mArrLstMembers;
    public String getIDCode() {
        return IDCode;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public String getFullName() {
        return FullName;
    }

    public String getEmail() {
        return Email;
    }

    public String getAge() {
        return Age;
    }

    public String getSex() {
        return Sex;
    }

    public String getPhone() {
        return Phone;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getFirstNameEnglish() {
        return FirstNameEnglish;
    }

    public String getLastName() {
        return LastName;
    }

    public String getLastNameEnglish() {
        return LastNameEnglish;
    }

    public String getBranch() {
        return Branch;
    }

    public String getIsObnetecMember() {
        return IsObnetecMember;
    }

    public String getIsObnetecPatientLeaving() {
        return IsObnetecPatientLeaving;
    }

    public String getIsShabanEntitled() {
        return IsShabanEntitled;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public String getOtherPhone() {
        return OtherPhone;
    }

    public String getOtherPhoneAreaCode() {
        return OtherPhoneAreaCode;
    }

    public String getIsPatientUnifyingFactor() {
        return IsPatientUnifyingFactor;
    }

    public String getStatus() {
        return Status;
    }

    public ArrLstMembers getArrLstMembers() {
        if(mArrLstMembers == null)
            mArrLstMembers = new ArrLstMembers(Family_List);
        return mArrLstMembers;
    }

    public void onEvent(OnChangeSelectedFamilyMemberReturn event) {
        try {
            // Stores the event member's Index value, which ArrLstMembers.getSelectedMember later
            // matches against each member's getIndex.
            mArrLstMembers.setSelectedMemeberIndex(event.getChangeSelectedFamilyMemberInfo().getIndex());
        }
        catch(Exception e)
        {
            // Any failure, such as a null cache or null event info, is only logged with its
            // message, and the selection stays as it was.
            AppLogger.getInstance().d("OnChangeSelectedFamilyMemberReturn", e.getMessage());
        }
    }

    public String getTrainingMovie() {
        return TrainingMovie;
    }

    public String getGrowthLink() {
        return GrowthLink;
    }
}
