/*
 * Journal reply holding the birth date, current age in months and age group, the service results,
 * and the record list that CMemberResults filters.
 */
package obnetec.childworld.api.classes.Records;

import java.util.List;

import obnetec.childworld.api.classes.ClsBase;

/**
 * getResult, which CMemberResults checks before it caches a reply, comes from ClsBase.
 */
public class ClsJournalRslt extends ClsBase {
	
	private String BirthDate;
	private int CurrentAgeInMonths;
	private int CurrentAgeGroupingID;
	private String CurrentAgeGrouping;
	private List<ClsRecord> Record_List;
	private List<ServiceResult> ServiceResult_List;
	
	public String getBirthDate () { return (this.BirthDate); }
	
	public int getCurrentAgeInMonths () {return (this.CurrentAgeInMonths); }
	public int getCurrentAgeGroupingID () {return (this.CurrentAgeGroupingID); }
	public String getCurrentAgeGrouping () {return (this.CurrentAgeGrouping); }
	public List<ServiceResult> getServiceResult_List () {return (this.ServiceResult_List); }
	public List<ClsRecord> getRecord_List () {return (this.Record_List); }
	
	

}
