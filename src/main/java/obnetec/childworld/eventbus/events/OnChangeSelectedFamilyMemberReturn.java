package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;

/**
 * Event wrapping a selected family member change result. The object is stored as passed, null
 * included, and the getter returns the same reference.
 */
public class OnChangeSelectedFamilyMemberReturn {

    public OnChangeSelectedFamilyMemberReturn(ClsChangeSelectedFamilyMember cahngeSelectedFamiltMemberInfo) {
        mCahngeSelectedFamiltMemberInfo = cahngeSelectedFamiltMemberInfo;
    }

    public ClsChangeSelectedFamilyMember getChangeSelectedFamilyMemberInfo() {
        return mCahngeSelectedFamiltMemberInfo;
    }

    private ClsChangeSelectedFamilyMember mCahngeSelectedFamiltMemberInfo;
}
