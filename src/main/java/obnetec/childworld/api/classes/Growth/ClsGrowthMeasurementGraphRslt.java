/*
 * Growth graph result extending ClsBase: male and female graph sets plus a version string that
 * ClsGraphRslt compares before replacing its data.
 */
package obnetec.childworld.api.classes.Growth;

import obnetec.childworld.api.classes.ClsBase;

public class ClsGrowthMeasurementGraphRslt  extends ClsBase {
    private ClsGender Male;
    private ClsGender Female;
    private String version;

    public String getVersion() {
        return version;
    }
    public ClsGender getMale() {
        return Male;
    }

    public ClsGender getFemale() {
        return Female;
    }
}
