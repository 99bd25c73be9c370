/*
 * Stores the list of VaccinationType given to the constructor and returns that same reference from
 * getArrLstVaccinationTypes, so a null list comes back as null and later edits to the list show
 * through.
 */
package obnetec.childworld.eventbus.events;

import java.util.List;

import obnetec.childworld.api.classes.Vaccination.VaccinationType;

public class OnVaccinationTypesArrived {

    public OnVaccinationTypesArrived(List<VaccinationType> arrLstVaccinationTypes) {
        mArrLstVaccinationTypes = arrLstVaccinationTypes;
    }

    public List<VaccinationType> getArrLstVaccinationTypes() {
        return mArrLstVaccinationTypes;
    }

    private List<VaccinationType> mArrLstVaccinationTypes;
}
