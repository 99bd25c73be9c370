/*
 * Per-member record of MemberIDCode, MemberID and two flags, IsActive and IsRegistered.
 * RegDeviceInput and MembersList hold lists of these records.
 */
package obnetec.childworld.api.classes.push;

public class Member {

    private String MemberIDCode;
    private String MemberID;
    /**
     * The constructor does not set this field, so a new Member reports isRegistered() false until
     * setRegistered is called.
     */
    private boolean IsRegistered;

    public Member(String memberIdCode, String memberId, boolean isActive)
    {
        MemberIDCode = memberIdCode;
        MemberID  = memberId;
        IsActive = isActive;
    }
    private boolean IsActive;

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean isActive) {
        this.IsActive = isActive;
    }

    public String getMemberIDCode() {
        return MemberIDCode;
    }

    public void setMemberIDCode(String memberIDCode) {
        MemberIDCode = memberIDCode;
    }

    public String getMemberID() {
        return MemberID;
    }

    public void setMemberID(String memberID) {
        MemberID = memberID;
    }

    public boolean isRegistered() {
        return IsRegistered;
    }

    public void setRegistered(boolean registered) {
        IsRegistered = registered;
    }
}
