/*
 * Record types with numeric codes 1 to 4; All selects every record in CMemberResults.
 */
package obnetec.childworld.api.classes.Records;

public enum RecordTypesEnum {
    GrowthMeasurement(1),
    Skill(2),
    Vaccination(3),
    All(4);

    private int type;

    RecordTypesEnum(int type){
        this.type = type;
    }

    public int getNumericType(){
        return type;
    }
}
