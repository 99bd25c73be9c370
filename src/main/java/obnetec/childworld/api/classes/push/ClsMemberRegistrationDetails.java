/*
 * Per-member device registration record holding the device token, the IsIphone flag, a UDID, and
 * the member's MemberID and MemberIDCode, each with a getter and setter.
 */
package obnetec.childworld.api.classes.push;

public class ClsMemberRegistrationDetails {


    private String DeviceToken;
    /**
     * Primitive boolean, so it reads false until setIphone is called.
     */
    private boolean IsIphone;

    private String UDID;
    private String MemberID;
    private String MemberIDCode;

    private String WarningType;

    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public boolean isIphone() {
        return IsIphone;
    }

    public void setIphone(boolean iphone) {
        IsIphone = iphone;
    }

    public String getUDID() {
        return UDID;
    }

    public void setUDID(String UDID) {
        this.UDID = UDID;
    }

    public String getMemberID() {
        return MemberID;
    }

    public void setMemberID(String memberID) {
        MemberID = memberID;
    }

    public String getMemberIDCode() {
        return MemberIDCode;
    }

    public void setMemberIDCode(String memberIDCode) {
        MemberIDCode = memberIDCode;
    }
}
