/*
 * Holds one PushMessage given at construction and returns that same object from getmPushMessage;
 * there is no setter.
 */
package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.push.PushMessage;

public class OnGetPushMessageReturn {

    public OnGetPushMessageReturn(PushMessage pushMessage) {
        mPushMessage = pushMessage;
    }

    public PushMessage getmPushMessage() {
        return mPushMessage;
    }

    private PushMessage mPushMessage;
}
