/*
 * Holds one ClsVersion given at construction; getCheckVersion returns that same reference, which
 * is null if null was passed.
 */
package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.Version.ClsVersion;

public class OnCheckVersionReturn {

    public OnCheckVersionReturn(ClsVersion clsVersion) {
        mClsVersion = clsVersion;
    }

    public ClsVersion getCheckVersion() {
        return mClsVersion;
    }

    private ClsVersion mClsVersion;
}
