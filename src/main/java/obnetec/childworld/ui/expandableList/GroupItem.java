/*
 * Immutable value used by the journal list: its ID is compared with record age-grouping IDs, its
 * text fills the group header, and its group position chooses where setResults jumps.
 */
package obnetec.childworld.ui.expandableList;

public class GroupItem {
    private int mID;
    private String mAgeToDisplay;
    private int mGroupPosition;

    public int getID() {
        return mID;
    }

    public String getAgeToDisplay() {
        return mAgeToDisplay;
    }


    public int getGroupPosition() {
        return mGroupPosition;
    }


    public GroupItem(int mID,  String mAgeToDisplay, int mGroupPosition) {
        this.mID = mID;
        this.mAgeToDisplay = mAgeToDisplay;
        this.mGroupPosition = mGroupPosition;
    }
}
