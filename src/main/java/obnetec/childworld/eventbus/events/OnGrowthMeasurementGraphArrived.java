/*
 * Holds one ClsGrowthMeasurementGraphRslt set by the constructor and returns it unchanged from
 * getaClsGrowthMeasurementGraphRslt; the field is private with no setter, so it keeps the value
 * given at construction.
 */
package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.Growth.ClsGrowthMeasurementGraphRslt;

public class OnGrowthMeasurementGraphArrived {
    private ClsGrowthMeasurementGraphRslt mClsGrowthMeasurementGraphRslt;

    public OnGrowthMeasurementGraphArrived(ClsGrowthMeasurementGraphRslt clsGrowthMeasurementGraphRslt) {
        this.mClsGrowthMeasurementGraphRslt = clsGrowthMeasurementGraphRslt;
    }

    public ClsGrowthMeasurementGraphRslt getaClsGrowthMeasurementGraphRslt() {
        return mClsGrowthMeasurementGraphRslt;
    }
}
