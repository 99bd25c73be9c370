/*
 * Keeps the list of ClsSafety passed in and returns that same list, not a copy, from
 * getArrLstSafety.
 */
package obnetec.childworld.eventbus.events;

import java.util.List;

import obnetec.childworld.api.classes.Safety.ClsSafety;

public class OnSafetyDataArrived {

    public OnSafetyDataArrived(List<ClsSafety> arrLstSafety) {
        mArrLstSafety = arrLstSafety;
    }

    public List<ClsSafety> getArrLstSafety() {
        return mArrLstSafety;
    }

    private List<ClsSafety> mArrLstSafety;
}
