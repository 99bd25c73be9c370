/*
 * Carries a single boolean fixed at construction and read back through ismIsRegister, with no
 * setter.
 */
package obnetec.childworld.eventbus.events;

public class OnGetRegistrationsForOwnerReturn {
    private boolean mIsRegister;
    public OnGetRegistrationsForOwnerReturn(boolean isRegister) {
        mIsRegister = isRegister;
    }

    public boolean ismIsRegister() {
        return mIsRegister;
    }
}
