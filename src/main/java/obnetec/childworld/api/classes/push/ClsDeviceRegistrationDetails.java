/*
 * Mutable holder pairing a list of per-member registration details with a warning type string. The
 * setter stores the list reference as given and the getter returns that same reference, so changes
 * made through either side are shared.
 */
package obnetec.childworld.api.classes.push;

import java.util.List;

public class ClsDeviceRegistrationDetails {

    private List<ClsMemberRegistrationDetails> MemberRegistration_List;
    private String WarningType;


    public List<ClsMemberRegistrationDetails> getMemberRegistration_List() {
        return MemberRegistration_List;
    }

    public void setMemberRegistration_List(List<ClsMemberRegistrationDetails> memberRegistration_List) {
        MemberRegistration_List = memberRegistration_List;
    }

    public String getWarningType() {
        return WarningType;
    }

    public void setWarningType(String warningType) {
        WarningType = warningType;
    }
}
