/*
 * Wraps a single ClsChangeSelectedFamilyMember passed to the constructor and returns that same
 * reference from its getter; with no setter, the value fixed at construction is the only one it
 * holds.
 */
package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;

public class OnChangeSelectedFamilyMemberReturn {

    public OnChangeSelectedFamilyMemberReturn(ClsChangeSelectedFamilyMember changeSelectedFamilyMemberInfo) {
        mChangeSelectedFamilyMemberInfo = changeSelectedFamilyMemberInfo;
    }

    public ClsChangeSelectedFamilyMember getChangeSelectedFamilyMemberInfo() {
        return mChangeSelectedFamilyMemberInfo;
    }

    private ClsChangeSelectedFamilyMember mChangeSelectedFamilyMemberInfo;
}
