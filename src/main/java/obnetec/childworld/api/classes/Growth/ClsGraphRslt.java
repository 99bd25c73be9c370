/*
 * Keeps the current growth measurement graph data. It is built from a JSON string, and when
 * registered on an event bus it takes graph data from arrival events whose version differs from
 * the held one, then saves that data as JSON to preferences.
 */
package obnetec.childworld.api.classes.Growth;

import com.google.gson.Gson;

import obnetec.childworld.AppChildWorld;
import obnetec.childworld.api.ApiConstants;
import obnetec.childworld.eventbus.events.OnGrowthMeasurementGraphArrived;
import obnetec.childworld.tools.PreferencesManager;

public class ClsGraphRslt {

    private ClsGrowthMeasurementGraphRslt mClsGrowthMeasurementGraphRslt;

    /**
     * A null string leaves the graph data null, so the first arrival event carrying a result is
     * always taken.
     */
    public ClsGraphRslt(String graphValues) {
        if (graphValues != null) {
            mClsGrowthMeasurementGraphRslt = new Gson().fromJson(graphValues, ClsGrowthMeasurementGraphRslt.class);
        }
    }

    public ClsGrowthMeasurementGraphRslt getClsGrowthMeasurementGraphRslt() {
        return mClsGrowthMeasurementGraphRslt;
    }

    public void onEvent(final OnGrowthMeasurementGraphArrived mOnGrowthMeasurementGraphArrived) {

        if (mOnGrowthMeasurementGraphArrived != null && mOnGrowthMeasurementGraphArrived.getaClsGrowthMeasurementGraphRslt() != null) {

            // Replaces and saves only when nothing is held or the versions differ; the held
            // result's version must be non-null for this comparison.
            if(mClsGrowthMeasurementGraphRslt == null || !mClsGrowthMeasurementGraphRslt.getVersion().equals(mOnGrowthMeasurementGraphArrived.getaClsGrowthMeasurementGraphRslt().getVersion())) {
                mClsGrowthMeasurementGraphRslt = mOnGrowthMeasurementGraphArrived.getaClsGrowthMeasurementGraphRslt();
                PreferencesManager.saveToPreferences(AppChildWorld.app.getApplicationContext(), new Gson().toJson(mClsGrowthMeasurementGraphRslt), ApiConstants.GRAPH_VALUES);
            }
        }
    }

}
