/*
 * Read-only pair of a vaccine id and its description, both kept as strings.
 */
package obnetec.childworld.api.classes.Vaccination;

public class VaccinationType {

    private String VaccineID;
    private String VaccineDescription;

    public String getVaccineID() {
        return VaccineID;
    }

    public String getVaccineDescription() {
        return VaccineDescription;
    }
}
