/*
 * Holds a result's list of vaccination types, each a VaccineID and VaccineDescription pair,
 * exposed through one getter.
 */
package obnetec.childworld.api.classes.Vaccination;

import java.util.List;

import obnetec.childworld.api.classes.ClsBase;

public class ClsVaccinationTypeListRslt extends ClsBase {

    private List<VaccinationType> VaccinationType_List;

    public List<VaccinationType> getVaccinationType_List() {
        return VaccinationType_List;
    }
}
