/*
 * One growth graph made of five measurement lists, each a series of point items, read through
 * getters only.
 */
package obnetec.childworld.api.classes.Growth;

public class ClsGraph {
    /**
     * The five lists are kept as separate numbered fields rather than as an array, and any of them
     * stays null unless it is filled.
     */
    private ClsMeasurements_List Measurements_List_1;
    private ClsMeasurements_List Measurements_List_2;
    private ClsMeasurements_List Measurements_List_3;
    private ClsMeasurements_List Measurements_List_4;
    private ClsMeasurements_List Measurements_List_5;

    public ClsMeasurements_List getMeasurements_List_1() {
        return Measurements_List_1;
    }

    public ClsMeasurements_List getMeasurements_List_2() {
        return Measurements_List_2;
    }

    public ClsMeasurements_List getMeasurements_List_3() {
        return Measurements_List_3;
    }

    public ClsMeasurements_List getMeasurements_List_4() {
        return Measurements_List_4;
    }

    public ClsMeasurements_List getMeasurements_List_5() {
        return Measurements_List_5;
    }
}
