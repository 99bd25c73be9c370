/*
 * Keeps the ForgotPassword value given to the constructor and returns it unchanged from
 * getForgotPasswordInfo; nothing can replace it afterwards.
 */
package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.Password.ForgotPassword;

public class OnForgotPasswordReturn {

    public OnForgotPasswordReturn(ForgotPassword forgotPasswordInfo) {
        this.mForgotPasswordInfo = forgotPasswordInfo;
    }

    public ForgotPassword getForgotPasswordInfo() {
        return mForgotPasswordInfo;
    }

    private ForgotPassword mForgotPasswordInfo;
}
