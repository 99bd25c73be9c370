/*
 * Holds process-wide session state in static fields: the customer info, the selected family
 * member, message and record IDs, and whether a notification was clicked. The instance field is
 * created when the class loads, and its private constructor resets the message ID, pending GUID,
 * child ID and notification flag. clearSession only nulls the instance, so the next getInstance
 * call builds a new one and that reset runs again. Customer info, family member and record ID keep
 * their values through this.
 */
package obnetec.childworld.session;

import android.app.ProgressDialog;
import android.content.Context;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.CustomerInfo.ClsCustomerInfo;
import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;

public class SessionDataManager {

    private static String messageId, messageForChildId,recordId, pendingMessageGuid;
    private static boolean notificationClicked;

    private static ProgressDialog progressDialog;

    private static ClsCustomerInfo mClsCustomerInfo;
    private static ClsChangeSelectedFamilyMember mClsChangeSelectedFamilyMember;
    private static SessionDataManager instance = new SessionDataManager();
    static final String KEY_SELECTED_CHILD = "obnetec.childworld.session.SelectedChild";

    public static String getRecordId() {
        return recordId;
    }

    public static void setRecordId(String recordId) {
        SessionDataManager.recordId = recordId;
    }

    public static boolean isNotificationClicked() {
        return notificationClicked;
    }

    public static void setNotificationClicked(boolean notificationClicked) {
        SessionDataManager.notificationClicked = notificationClicked;
    }

    public static String getMessageForChildId() {
        return messageForChildId;
    }

    /**
     * Scans every member of the customer info and returns the getIndex value, not the list
     * position, of the last member whose IDNumber equals messageForChildId. Returns -1 if none
     * matches. setCustomerInfo must have been called first.
     */
    public static int getIndexChildById() {
        int index = -1;
        for (int i = 0; i < mClsCustomerInfo.getArrLstMembers().size(); i++) {
            if (mClsCustomerInfo.getArrLstMembers().get(i).getIDNumber().equals(messageForChildId)) {
                index = mClsCustomerInfo.getArrLstMembers().get(i).getIndex();
            }
        }
        return index;
    }
    public static void setMessageForChildId(String messageForChildId) {
        SessionDataManager.messageForChildId = messageForChildId;
    }

    public static void setChangeSelectedFamilyMember(ClsChangeSelectedFamilyMember changeSelectedFamilyMember) {
        mClsChangeSelectedFamilyMember = changeSelectedFamilyMember;
    }

    public static ClsChangeSelectedFamilyMember getChangeSelectedFamilyMember()
    {
        return mClsChangeSelectedFamilyMember;
    }

    public static void setCustomerInfo(ClsCustomerInfo customerInfo) {
        mClsCustomerInfo = customerInfo;
    }

    public static ClsCustomerInfo getCustomerInfo()
    {
        return mClsCustomerInfo;
    }

    /**
     * Builds a new non-cancelable spinner dialog on each call and stores it, replacing any earlier
     * reference; showing it is left to the caller.
     */
    public static ProgressDialog getProgressDialog(Context context)
    {
        progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        return progressDialog;
    }


    public static SessionDataManager getInstance() {
        if (instance == null)
            instance = new SessionDataManager();
        return instance;
    }


    public static void clearSession() {
        instance = null;
    }

    public static String getMessageId() {
        return messageId;
    }

    /**
     * Returns an empty string unless the notification flag is set, so a GUID stored earlier stays
     * hidden until setNotificationClicked(true).
     */
    public static String getPendingMessageGuid() {

        if (!isNotificationClicked())
            return "";

        return pendingMessageGuid;
    }

    public static void setPendingMessageGuid(String pendingMessageGuid) {
        SessionDataManager.pendingMessageGuid = pendingMessageGuid;
    }

    public static void setMessageId(String messageId) {
        SessionDataManager.messageId = messageId;
    }

    /**
     * False for null or empty; clearMessage stores the empty string, so this turns false after it.
     */
    public static boolean hasMessage() {
        return (messageId != null && messageId.length() > 0);
    }

    public static void clearMessage() {
        messageId = "";
    }


    private SessionDataManager() {
        super();
        messageId = "";
        pendingMessageGuid = "";
        messageForChildId = "";
        notificationClicked=false;
    }
}
