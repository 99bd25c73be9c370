// Stands in for the companion sign-in app "com.renletix.obnetec", another program that cannot be had
// here: the service it exports (com.renletix.obnetec.RemoteService, bound by ActivitySplash through
// IRemoteService) hands over the signed-in user's ID code, ID number and gateway session id (SDID).
// This plain binder answers with the values it is given; tests hand it to Robolectric's
// bindService (ShadowApplication.setComponentNameAndServiceForBindService).
package com.renletix.obnetec;

public class RemoteServiceStandIn extends IRemoteService.Stub {

    private final String userCode;
    private final String userId;
    private final String sdid;

    public RemoteServiceStandIn(String userCode, String userId, String sdid) {
        this.userCode = userCode;
        this.userId = userId;
        this.sdid = sdid;
    }

    @Override
    public String getUserCode() {
        return userCode;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getSDID() {
        return sdid;
    }

    @Override
    public String getDanaInfo() {
        return "";
    }

    @Override
    public void setData(String userCode, String userId, String sdid, String danaData) {
    }
}
