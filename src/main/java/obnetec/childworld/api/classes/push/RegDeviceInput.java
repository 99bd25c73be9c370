/*
 * Device registration input: the member list, device token and UDID come from the constructor, and
 * IsIphone is always false.
 */
package obnetec.childworld.api.classes.push;

import java.util.List;

public class RegDeviceInput {

    private List<Member> Member_List;
    private String DeviceToken;
    private String UDID;
    private boolean IsIphone;

    public RegDeviceInput(List<Member> members_list, String deviceToken, String udid) {

        Member_List = members_list;
        DeviceToken = deviceToken;
        UDID = udid;
        IsIphone = false;
    }
}
