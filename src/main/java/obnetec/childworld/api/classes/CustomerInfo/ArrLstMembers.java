/*
 * A list of family members that also remembers which member is selected, by the member's Index
 * value rather than its list position.
 */
package obnetec.childworld.api.classes.CustomerInfo;

import java.util.ArrayList;
import java.util.Collection;

public class ArrLstMembers extends ArrayList<ClsMember> {
    private int mSelectedMemeberIndex;

    public ArrLstMembers(int initialCapacity) {
        super(initialCapacity);
        init();
    }

    public ArrLstMembers() {
        super();
        init();
    }

    public ArrLstMembers(Collection<? extends ClsMember> collection) {
        super(collection);
        init();
    }

    private void init()
    {
        // Each constructor sets -1, meaning no member is selected yet.
        mSelectedMemeberIndex = -1;
    }

    public int getSelectedMemeberIndex() {
        return mSelectedMemeberIndex;
    }

    public void setSelectedMemeberIndex(int selectedMemeberIndex) {
        mSelectedMemeberIndex = selectedMemeberIndex;
    }
    public ClsMember getSelectedMember()
    {
        for (int i = 0; i < size() ; i++) {
            // Compares with each member's getIndex, not with position i, so the first member whose
            // Index equals the selection is returned; with -1 or no match the result is null.
            if(mSelectedMemeberIndex == get(i).getIndex())
                return get(i);
        }
        return null;
    }
}
