package obnetec.childworld.api.classes.Vaccination;

import java.util.ArrayList;

import obnetec.childworld.eventbus.events.OnVaccinationTypesArrived;

/**
 * The vaccination types known to the app. A null or empty arrival keeps the current types.
 * Otherwise the list is replaced wholesale.
 */
@SuppressWarnings("serial")
public class ArrLstVaccinationTypes extends ArrayList<VaccinationType> {

	public ArrLstVaccinationTypes() {
	}

	public void onEvent( final OnVaccinationTypesArrived vaccinationTypesArrived ) {

		if( vaccinationTypesArrived != null && vaccinationTypesArrived.getArrLstVaccinationTypes() != null && vaccinationTypesArrived.getArrLstVaccinationTypes().size() != 0 ) {
			clear();
			addAll( vaccinationTypesArrived.getArrLstVaccinationTypes() );
		}
	}

	/**
	 * The descriptions in list order, so index i names get(i).
	 */
	public String[] toArrayString() {
		String[] names = new String[size()];
		for( int i = 0; i < size(); i++ ) {
			names[i] = get( i ).getVaccineDescription();
		}
		return names;
	}
}
