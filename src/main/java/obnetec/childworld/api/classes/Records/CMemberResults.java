/*
 * Caches the last successful journal reply and serves filtered views of its record list. onEvent,
 * named for greenrobot EventBus delivery, stores a reply only when its getResult is true, then
 * posts OnJournalResultUpdate so listeners can query again. Every query returns null while nothing
 * is cached, which is before the first accepted reply and after clearAllMemberResult. The type
 * getters keep reply order, and the weight and height getters sort by record age.
 * getRecordListWithFilter first picks records by type and then narrows them with a filter.
 */
package obnetec.childworld.api.classes.Records;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import obnetec.childworld.eventbus.events.OnJournalResultArrived;
import obnetec.childworld.eventbus.events.OnJournalResultUpdate;

public class CMemberResults {

    /**
     * Shared by every query; replaced only by an accepted reply and reset to null by
     * clearAllMemberResult.
     */
    private ClsJournalRslt mClsJournalRslt;


    public ClsJournalRslt getClsJournalRslt() {
        return mClsJournalRslt;
    }

    /**
     * A null event, or a reply whose getResult is false, is ignored and the earlier cache stays in
     * place. The cache is set before the update event is posted, so handlers of
     * OnJournalResultUpdate already see the new reply.
     */
    public void onEvent(OnJournalResultArrived result) {
        if (result != null) {
            if(result.getJournalResult().getResult()) {
                mClsJournalRslt = result.getJournalResult();
                EventBus.getDefault().post(new OnJournalResultUpdate());
            }
        }
    }

    public void clearAllMemberResult() {
        mClsJournalRslt = null;
    }

    /**
     * Returns the reply's own record list rather than a new one, so changes made through it alter
     * the cache.
     */
    public List<ClsRecord> getAllMemberResult() {
        if (mClsJournalRslt != null)
            return mClsJournalRslt.getRecord_List();
        return null;
    }

    /**
     * Builds a new list of Vaccination records in reply order; the growth and skill getters below
     * follow the same pattern.
     */
    public List<ClsRecord> getVaccinationMemberResult() {
        if (mClsJournalRslt == null)
            return null;
        List<ClsRecord> arrlstVaccRecords = new ArrayList<>();
        for (int i=0; i<mClsJournalRslt.getRecord_List().size(); i++) {
            if(mClsJournalRslt.getRecord_List().get(i).getRecordTypeCode().equals(RecordTypesEnum.Vaccination))
                arrlstVaccRecords.add(mClsJournalRslt.getRecord_List().get(i));
        }
        return arrlstVaccRecords;
    }

    public List<ClsRecord> getGrowthMemberResult() {
        if (mClsJournalRslt == null)
            return null;
        List<ClsRecord> arrlstGrowthRecords = new ArrayList<>();
        for (int i=0; i<mClsJournalRslt.getRecord_List().size(); i++) {
            if(mClsJournalRslt.getRecord_List().get(i).getRecordTypeCode().equals(RecordTypesEnum.GrowthMeasurement))
                arrlstGrowthRecords.add(mClsJournalRslt.getRecord_List().get(i));
        }
        return arrlstGrowthRecords;
    }

    /**
     * getWeight returns "" for a null weight, so growth records without a weight are left out.
     * This list and the height list are oldest first, the order the growth date switcher steps
     * through; the journal reply orders its records by age group, the latest group first (as the journal list needs).
     */
    public List<ClsRecord> getGrowthMemberWeightResult() {
        if (mClsJournalRslt == null)
            return null;
        List<ClsRecord> arrlstWeightRecords = new ArrayList<>();
        for (int i=0; i<mClsJournalRslt.getRecord_List().size(); i++) {
            // Calling getWeight here also trims the stored weight of each growth record, because
            // that getter writes its cut value back.
            if((mClsJournalRslt.getRecord_List().get(i).getRecordTypeCode().equals(RecordTypesEnum.GrowthMeasurement)) && !mClsJournalRslt.getRecord_List().get(i).getWeight().isEmpty())
                arrlstWeightRecords.add(mClsJournalRslt.getRecord_List().get(i));
        }
        // Collections.sort is stable, so records with equal age keep their reply order.
        Collections.sort(arrlstWeightRecords, BY_AGE_OF_RECORD);
        return arrlstWeightRecords;
    }

    /**
     * Same selection and order as the weight list, but by height; getHeight returns "" for null,
     * so records without a height are left out.
     */
    public List<ClsRecord> getGrowthMemberHeightResult() {
        if (mClsJournalRslt == null)
            return null;
        List<ClsRecord> arrlstHeightRecords = new ArrayList<>();
        for (int i=0; i<mClsJournalRslt.getRecord_List().size(); i++) {
            if((mClsJournalRslt.getRecord_List().get(i).getRecordTypeCode().equals(RecordTypesEnum.GrowthMeasurement)) && !mClsJournalRslt.getRecord_List().get(i).getHeight().isEmpty())
                arrlstHeightRecords.add(mClsJournalRslt.getRecord_List().get(i));
        }
        Collections.sort(arrlstHeightRecords, BY_AGE_OF_RECORD);
        return arrlstHeightRecords;
    }

    /**
     * Sorts by age ascending, and a null or empty age counts as 0: ages "2.5", "" and "0.5" end up
     * as "", "0.5", "2.5". An age that is not a number makes the sort throw NumberFormatException.
     */
    private static final Comparator<ClsRecord> BY_AGE_OF_RECORD = new Comparator<ClsRecord>() {
        @Override
        public int compare(ClsRecord first, ClsRecord second) {
            return Float.compare(first.getAgeOfRecordAsFloat(), second.getAgeOfRecordAsFloat());
        }
    };

    public List<ClsRecord> getSkillsMemberResult() {
        if (mClsJournalRslt == null)
            return null;
        List<ClsRecord> arrlstSkillsRecords = new ArrayList<>();
        for (int i=0; i<mClsJournalRslt.getRecord_List().size(); i++) {
            if(mClsJournalRslt.getRecord_List().get(i).getRecordTypeCode().equals(RecordTypesEnum.Skill))
                arrlstSkillsRecords.add(mClsJournalRslt.getRecord_List().get(i));
        }
        return arrlstSkillsRecords;
    }

    /**
     * Example: Done with Skill gives the skill records whose IsDone is true, and All with All
     * gives the cached list itself. Returns null when nothing is cached.
     */
    public List<ClsRecord> getRecordListWithFilter(RecordFilterEnum filterType, RecordTypesEnum recordType) {
        if (mClsJournalRslt == null)
            return null;

        // The type list is always built first, so each filter only narrows records of the chosen
        // type.
        List<ClsRecord> arrlst = getRecordListByType(recordType);

        switch (filterType) {
            case Added:
                arrlst = getRecordListWithFilterAdded(arrlst);
                break;
            case Pending:
                arrlst = getRecordListWithFilterPending(arrlst);
                break;
            case Done:
                arrlst = getRecordListWithFilterDone(arrlst);
                break;
            case Notes:
                arrlst = getRecordListWithFilterNotes(arrlst);
                break;
            // All builds the type list again, giving the same records as the first call.
            default: // RecordFilterEnum.All
                arrlst = getRecordListByType(recordType);
        }
        return arrlst;
    }

    /**
     * The default branch matches All, so every record is returned for any type without its own
     * case.
     */
    private List<ClsRecord> getRecordListByType(RecordTypesEnum recordType) {
           switch (recordType) {
               case GrowthMeasurement:
                   return getGrowthMemberResult();
               case Skill:
                   return getSkillsMemberResult();
               case Vaccination:
                   return getVaccinationMemberResult();
               case All:
                   return getAllMemberResult();
               default:
                   return getAllMemberResult();
        }
    }

    /**
     * Keeps records whose HasNote flag is true, in input order.
     */
    private List<ClsRecord> getRecordListWithFilterNotes(List<ClsRecord> arrRecords) {
        List<ClsRecord> arrlst = new ArrayList<>();
        for (int i=0; i<arrRecords.size(); i++) {
            if (arrRecords.get(i).getHasNote())
                arrlst.add(arrRecords.get(i));
        }
        return arrlst;
    }

    /**
     * Added means records whose source is Member.
     */
    private List<ClsRecord> getRecordListWithFilterAdded(List<ClsRecord> arrRecords) {
        List<ClsRecord> arrlst = new ArrayList<>();
        for (int i=0; i<arrRecords.size(); i++) {
            if (arrRecords.get(i).getSource().equals(SourceEnum.Member))
                arrlst.add(arrRecords.get(i));
        }
        return arrlst;
    }

    /**
     * Pending keeps records not marked done; Done below keeps the rest.
     */
    private List<ClsRecord> getRecordListWithFilterPending(List<ClsRecord> arrRecords) {
        List<ClsRecord> arrlst = new ArrayList<>();
        for (int i=0; i < arrRecords.size();i++) {
            if (!arrRecords.get(i).getIsDone())
                arrlst.add(arrRecords.get(i));
        }
        return arrlst;
    }

    private List<ClsRecord> getRecordListWithFilterDone(List<ClsRecord> arrRecords) {
        List<ClsRecord> arrlst = new ArrayList<>();
        for (int i=0; i < arrRecords.size();i++) {
            if (arrRecords.get(i).getIsDone())
                arrlst.add(arrRecords.get(i));
        }
        return arrlst;
    }

    /**
     * Same records as getGrowthMemberHeightResult, but left in reply order without sorting by age.
     */
    public List<ClsRecord> getGrowthHeight() {
        if (mClsJournalRslt == null)
            return null;
        List<ClsRecord> arrlstHeightChart = new ArrayList<>();
        for (int i=0; i<mClsJournalRslt.getRecord_List().size(); i++) {
            if((mClsJournalRslt.getRecord_List().get(i).getRecordTypeCode().equals(RecordTypesEnum.GrowthMeasurement)) &&
                    !mClsJournalRslt.getRecord_List().get(i).getHeight().isEmpty() &&
                    !mClsJournalRslt.getRecord_List().get(i).getHeight().equals(""))
                arrlstHeightChart.add(mClsJournalRslt.getRecord_List().get(i));
        }
        return arrlstHeightChart;
    }

    /**
     * Weight counterpart of getGrowthHeight: growth records with a weight, unsorted.
     */
    public List<ClsRecord> getGrowthWeight() {
        if (mClsJournalRslt == null)
            return null;
        List<ClsRecord> arrlstWeightChart = new ArrayList<>();
        for (int i=0; i<mClsJournalRslt.getRecord_List().size(); i++) {
            if((mClsJournalRslt.getRecord_List().get(i).getRecordTypeCode().equals(RecordTypesEnum.GrowthMeasurement))
                    && !mClsJournalRslt.getRecord_List().get(i).getWeight().isEmpty()
                    && !mClsJournalRslt.getRecord_List().get(i).getWeight().equals(""))
                arrlstWeightChart.add(mClsJournalRslt.getRecord_List().get(i));
        }
        return arrlstWeightChart;
    }
}
