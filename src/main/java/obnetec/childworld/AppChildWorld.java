/*
 * Application object that, on process start, publishes itself in a static field, creates the
 * journal report builder singleton, logs startup and builds the shared data models for safety,
 * vaccination types, FAQs and growth graph results. Each model is registered with the default
 * EventBus, so it receives events for the life of the process, and screens read the models through
 * the getters. The growth model is seeded from a string saved in preferences. The lifecycle
 * callbacks registered here have empty bodies.
 */
package obnetec.childworld;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import obnetec.childworld.api.ApiConstants;
import obnetec.childworld.api.classes.FAQ.ArrLstFAQs;
import obnetec.childworld.api.classes.Growth.ClsGraphRslt;
import obnetec.childworld.api.classes.Safety.ArrLstSafety;
import obnetec.childworld.api.classes.Safety.EnumSafetyType;
import obnetec.childworld.api.classes.Vaccination.ArrLstVaccinationTypes;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.tools.JournalReportBuilder;
import obnetec.childworld.tools.PreferencesManager;

public class AppChildWorld extends Application {


    private static final String TAG = "AppChildWorld";
    /**
     * Set in onCreate, before any activity is created, and cleared in onTerminate.
     */
    public static AppChildWorld app;
    private ArrLstSafety mArrLstSafety;
    private ArrLstVaccinationTypes mArrLstVaccinationTypes;
    private ArrLstFAQs mArrLstFAQs;
    private ClsGraphRslt mClsGraphRslt;

    @Override
    public void onCreate() {
        super.onCreate();

        app = this;

        initSingleTons();
        initLogger();
        initDataModels();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        app = null;
    }

    private void initSingleTons() {
        // Called only to create the singleton at startup; the returned instance is not kept.
        JournalReportBuilder.getInstance();
    }

    private void initLogger() {
        AppLogger.getInstance().d(TAG, "application started");
    }

    private void initDataModels() {

        //init safety data
        mArrLstSafety = new ArrLstSafety(EnumSafetyType.SAFETY_TYPE_ALL);

        // These models are built once here and shared; the getters return the same instances.
        mArrLstVaccinationTypes = new ArrLstVaccinationTypes();
        mArrLstFAQs = new ArrLstFAQs();

        //growth
        String growthValues = PreferencesManager.getFromPreferences(
                getApplicationContext(),
                ApiConstants.GRAPH_VALUES);
        // Seeds the growth model from the values last saved under GRAPH_VALUES.
        mClsGraphRslt = new ClsGraphRslt(growthValues);

        // register the app data models for events
        EventBus.getDefault().register(mArrLstSafety);
        EventBus.getDefault().register(mArrLstFAQs);
        EventBus.getDefault().register(mArrLstVaccinationTypes);
        EventBus.getDefault().register(mClsGraphRslt);
    }

    public ArrLstSafety getArrLstSafety() {
        return mArrLstSafety;
    }

    public ArrLstSafety getArrLstSafetyByType(EnumSafetyType type){
        // Filters the full list, which was built with SAFETY_TYPE_ALL.
        return mArrLstSafety.getListSafetyByType(type);
    }

    public ArrLstFAQs getArrLstFaqs() {
        return mArrLstFAQs;
    }

    public ArrLstVaccinationTypes getArrLstVaccinationTypes() {
        return mArrLstVaccinationTypes;
    }

    public ClsGraphRslt getClsGraphRslt() {


        // Returns the model only when its growth measurement part exists and reports a true
        // result; otherwise null, so callers must check for null.
        if((mClsGraphRslt.getClsGrowthMeasurementGraphRslt()!=null)&&mClsGraphRslt.getClsGrowthMeasurementGraphRslt().getResult())
            return mClsGraphRslt;
        else return null;

    }
}
