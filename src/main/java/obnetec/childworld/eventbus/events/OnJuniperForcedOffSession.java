/*
 * Built with no arguments; the constructor assigns nothing and the class exposes no accessors.
 */
package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;

public class OnJuniperForcedOffSession {

    private ClsChangeSelectedFamilyMember mChangeSelectedFamilyMemberInfo;

    public OnJuniperForcedOffSession() {

    }

}
