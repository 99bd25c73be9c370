/*
 * Wraps one ClsBase result, set once in the constructor and exposed through getResult.
 */
package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.ClsBase;

public class OnGeneralResultUpdate {
    private ClsBase mClsBase;

    public OnGeneralResultUpdate(ClsBase clsBase) {
        mClsBase = clsBase;
    }

    public ClsBase getResult() {
        return mClsBase;
    }
}
