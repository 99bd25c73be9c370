/*
 * Wraps a list of ClsMemberRegistrationDetails; the setter stores the given list reference and the
 * getter returns it, or null if it was never set.
 */
package obnetec.childworld.api.classes.push;

import java.util.List;

public class MemberRegistrationList {

    private List<ClsMemberRegistrationDetails> MemberRegistration_List;

    public List<ClsMemberRegistrationDetails> getMemberRegistration_List() {
        return MemberRegistration_List;
    }

    public void setMemberRegistration_List(List<ClsMemberRegistrationDetails> memberRegistration_List) {
        MemberRegistration_List = memberRegistration_List;
    }
}
