package obnetec.childworld.ui.expandableList;

import java.util.ArrayList;

/**
 * The six fixed age groups of the journal lists, youngest first. Group i (0 to 5) has the
 * server's age grouping ID i + 1, so get(id - 1) is the group of a record's AgeGroupingID and
 * its group position is its index in the list.
 */
public class ArrGroup extends ArrayList<GroupItem> {

    public ArrGroup() {
        add(new GroupItem(1, "0 - 3 חודשים", 0));
        add(new GroupItem(2, "3 - 6 חודשים", 1));
        add(new GroupItem(3, "6 - 12 חודשים", 2));
        add(new GroupItem(4, "1 - 3 שנים", 3));
        add(new GroupItem(5, "3 - 6 שנים", 4));
        add(new GroupItem(6, "6 - 18 שנים", 5));
    }
}
