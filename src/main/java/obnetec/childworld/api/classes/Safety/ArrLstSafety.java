package obnetec.childworld.api.classes.Safety;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

import obnetec.childworld.eventbus.events.OnSafetyDataArrived;
import obnetec.childworld.eventbus.events.OnSafetyDataUpdate;

/**
 * Extended list of safety's objects with filter by type
 *
 */
public class ArrLstSafety extends ArrayList<ClsSafety> {


    /**
     * Category this list holds. Only a list typed SAFETY_TYPE_ALL accepts OnSafetyDataArrived
     * updates.
     */
    private EnumSafetyType mSafetyType;

    public ArrLstSafety(int initialCapacity, EnumSafetyType pSafetyType) {
        super(initialCapacity);
        mSafetyType = pSafetyType;
    }

    public ArrLstSafety(EnumSafetyType pSafetyType) {
        super();
        mSafetyType = pSafetyType;

    }

    /**
     * Instantiates a new safety list holding the given items.
     *
     * @param c               the initial items
     * @param pSafetyType the safety type of this list
     */
    public ArrLstSafety(Collection<? extends ClsSafety> c, EnumSafetyType pSafetyType) {
        super(c);
        mSafetyType = pSafetyType;

    }

    /**
     * Get the safety items of the given type
     *
     * @param pSafetyType the type to filter by
     * @return list of safety items of that type
     */
    public ArrLstSafety getListSafetyByType(EnumSafetyType pSafetyType) {

        // The result carries the requested type, so it ignores arrival events unless that type is
        // SAFETY_TYPE_ALL.
        ArrLstSafety lSafetyList = new ArrLstSafety(pSafetyType);
        int lSize = this.size();
        for (int i = 0; i < lSize; i++) {
            if (this.get(i).getSafetyType() == pSafetyType) {
                lSafetyList.add(this.get(i));

            }
        }

        return lSafetyList;
    }

    /**
     * Listener on event bus used for updating list of safety's objects
     *
     * @param event the event with arraylist of new parsed safety's objects
     */
    public void onEvent(OnSafetyDataArrived event) {
        // Only the full list is replaced; filtered lists keep their items.
        if (mSafetyType != EnumSafetyType.SAFETY_TYPE_ALL) {
            return;
        }
        // A null or empty payload keeps the current items instead of clearing them.
        if (event == null || event.getArrLstSafety() == null || event.getArrLstSafety().size() == 0) {
            return;
        }

        // Clear before adding so the list holds exactly the new items, with no repeats from an
        // earlier arrival.
        clear();
        addAll(event.getArrLstSafety());
        EventBus.getDefault().post(new OnSafetyDataUpdate());  // fire this event to notify that data updated changed, and we can update the GUI of the view.

    }
}
