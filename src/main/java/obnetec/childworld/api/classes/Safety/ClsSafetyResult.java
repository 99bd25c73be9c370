/*
 * Holds a result's list of safety items; with no setter here, the getter returns null until
 * Safety_List is filled.
 */
package obnetec.childworld.api.classes.Safety;

import java.util.List;

import obnetec.childworld.api.classes.ClsBase;

public class ClsSafetyResult extends ClsBase {

    private List<ClsSafety> Safety_List;

    public ClsSafetyResult() {
    }

    public List<ClsSafety> getSafety_List() {
        return Safety_List;
    }
}
