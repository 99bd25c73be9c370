/*
 * Holds the list of ClsFAQ passed in and returns that same list reference, so later changes to the
 * list show through.
 */
package obnetec.childworld.eventbus.events;

import java.util.List;

import obnetec.childworld.api.classes.FAQ.ClsFAQ;

public class OnFAQDataArrived {

    public OnFAQDataArrived(List<ClsFAQ> arrLstFAQs) {
        mArrLstFAQs = arrLstFAQs;
    }

    public List<ClsFAQ> getArrLstFAQs() {
        return mArrLstFAQs;
    }

    private List<ClsFAQ> mArrLstFAQs;
}
