/*
 * Stores the ClsDeviceRegistrationDetails passed in and returns it from getdeviceRegistration;
 * only the constructor writes the field, so the value stays the one given at creation.
 */
package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.push.ClsDeviceRegistrationDetails;

public class OnGetMembersRegistrationDetailsReturn {

    public OnGetMembersRegistrationDetailsReturn(ClsDeviceRegistrationDetails deviceRegistration) {
        this.deviceRegistration = deviceRegistration;
    }

    public ClsDeviceRegistrationDetails getdeviceRegistration() {
        return deviceRegistration;
    }

    private ClsDeviceRegistrationDetails deviceRegistration;
}
