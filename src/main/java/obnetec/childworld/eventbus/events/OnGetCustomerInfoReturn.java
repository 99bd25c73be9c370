/*
 * Holds the ClsCustomerInfo supplied at construction; getClsCustomerInfo returns that very object,
 * so callers share any changes made to it.
 */
package obnetec.childworld.eventbus.events;

import obnetec.childworld.api.classes.CustomerInfo.ClsCustomerInfo;

public class OnGetCustomerInfoReturn {

    public OnGetCustomerInfoReturn(ClsCustomerInfo clsCustomerInfo) {
        mClsCustomerInfo = clsCustomerInfo;
    }

    public ClsCustomerInfo getClsCustomerInfo() {
        return mClsCustomerInfo;
    }

    private ClsCustomerInfo mClsCustomerInfo;
}
