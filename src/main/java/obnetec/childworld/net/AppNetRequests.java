/*
 * Sends the app's form-encoded HTTP POST requests to the server and turns the XML replies into
 * result objects that are posted on the default EventBus. Each public request method starts its
 * own thread, builds name/value pairs and calls doPost. doPost adds the shared headers, stores
 * cookies from a response while the cookie store is empty, and returns the reply body. When the
 * reply is a gateway HTML redirect, carries an Error_Message, or the call throws, doPost instead
 * posts an error event and returns null. The callers map the XML with GsonXml, using a fresh pull
 * parser each time, and post a typed event. The static cookie buffer and security token are shared
 * by every request through the static accessors, and the single instance comes from getInstance.
 */
package obnetec.childworld.net;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.ClsBase;
import obnetec.childworld.api.classes.CustomerInfo.ArrLstMembers;
import obnetec.childworld.api.classes.CustomerInfo.ClsCustomerInfo;
import obnetec.childworld.api.classes.FAQ.ClsFAQsRslt;
import obnetec.childworld.api.classes.Growth.ClsGrowthMeasurementGraphRslt;
import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;
import obnetec.childworld.api.classes.OpeningMessages.ClsOpeningMessagesRslt;
import obnetec.childworld.api.classes.Password.ForgotPassword;
import obnetec.childworld.api.classes.Records.ClsJournalRslt;
import obnetec.childworld.api.classes.Safety.ClsSafetyResult;
import obnetec.childworld.api.classes.Vaccination.ClsVaccinationTypeListRslt;
import obnetec.childworld.api.classes.Version.ClsVersion;
import obnetec.childworld.api.classes.journalReport.ClsJournalReport;
import obnetec.childworld.api.classes.push.ClsDeviceRegistrationDetails;
import obnetec.childworld.api.classes.push.Member;
import obnetec.childworld.api.classes.push.MembersList;
import obnetec.childworld.api.classes.push.PushMessage;
import obnetec.childworld.api.classes.push.RegDeviceInput;
import obnetec.childworld.api.login.PreloginHelper;
import obnetec.childworld.eventbus.events.OnChangeSelectedFamilyMemberReturn;
import obnetec.childworld.eventbus.events.OnCheckVersionReturn;
import obnetec.childworld.eventbus.events.OnFAQDataArrived;
import obnetec.childworld.eventbus.events.OnForgotPasswordReturn;
import obnetec.childworld.eventbus.events.OnGeneralResultUpdate;
import obnetec.childworld.eventbus.events.OnGetCustomerInfoReturn;
import obnetec.childworld.eventbus.events.OnGetMembersRegistrationDetailsReturn;
import obnetec.childworld.eventbus.events.OnGetOpeningMessagesResultArrived;
import obnetec.childworld.eventbus.events.OnGetRegistrationsForOwnerReturn;
import obnetec.childworld.eventbus.events.OnGrowthMeasurementGraphArrived;
import obnetec.childworld.eventbus.events.OnJournalReportDataArrived;
import obnetec.childworld.eventbus.events.OnJournalResultArrived;
import obnetec.childworld.eventbus.events.OnJuniperError;
import obnetec.childworld.eventbus.events.OnJuniperForcedOffSession;
import obnetec.childworld.eventbus.events.OnProxyError;
import obnetec.childworld.eventbus.events.OnPushDataReturn;
import obnetec.childworld.eventbus.events.OnSafetyDataArrived;
import obnetec.childworld.eventbus.events.OnVaccinationTypesArrived;
import obnetec.childworld.fcm.MessageService;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.tools.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class defines the api to connect to the server
 */
public class AppNetRequests {

    /**
     * Used as the log tag by the parse-failure and error paths below that log through AppLogger.
     */
    private static final String TAG = "AppNetRequests";
    /**
     * Read once, when the singleton below is built during class initialization, so it keeps
     * whatever AppChildWorld.app referred to at that moment. Later changes to that field are not
     * seen here. It supplies the content resolver, the string resources and the device id used by
     * the requests.
     */
    private AppChildWorld mApp = AppChildWorld.app;

    /**
     * Sent as the User-Agent header of every request by addHttpPostHeaders. It is public, static
     * and not final, so a change made by other code applies to all requests sent after it.
     */
    public static String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT " +
            "6.2; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0" +
            ".30729; Media Center PC 6.0)";
    public final static int DEFAULT_TIMEOUT = 30 * 1000;

    public static boolean duringLogin = false; //flag points on login process to avoid multi login

    private static String mSecurityToken = "";
    /**
     * The Cookie header value shared by all requests. doPost fills it from a response only while
     * it is empty, so later Set-Cookie headers do not replace it. setCookies swaps in another
     * buffer and setOnStartOfCookies prepends text to it.
     */
    private static StringBuffer mCookies = new StringBuffer();

    /**
     * Created eagerly during class initialization. Because the constructor is private, getInstance
     * hands out this one object.
     */
    private static AppNetRequests ourInstance = new AppNetRequests();

    public static AppNetRequests getInstance() {
        return ourInstance;
    }

    /**
     * Private, so ourInstance stays the only instance created in this class. There is no setup
     * beyond the field initializers.
     */
    private AppNetRequests() {
    }

    /**
     * Send update skill record request.
     */
    public void updateSkillRecorde(final String recordID, final String recordDate, final String note, final String image) {
        // Each call runs on a new thread because doPost blocks on network I/O. The outcome reaches
        // callers only through the OnGeneralResultUpdate event, which is posted from this
        // background thread.
        new Thread() {
            public void run() {
                // The endpoint is looked up in AppNetURLs by operation, so a changed server path
                // belongs in that table rather than in this method.
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_UPDATE_SKILL);
                AppLogger.getInstance().d("calling update skill url ", lURL);
                AppLogger.getInstance().d("calling update skill recordID= ", recordID);
                AppLogger.getInstance().d("calling update skill recordDate= ", recordDate);
                AppLogger.getInstance().d("calling update skill note= ", note);
                AppLogger.getInstance().d("calling update skill image= ", image);
                // The form field names must match the server endpoint exactly. This method sends
                // recordID, while UpdateVaccinationRecord sends recordId with a lower-case d.
                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                aNameValuePairs.add(new BasicNameValuePair("recordID", recordID));
                aNameValuePairs.add(new BasicNameValuePair("recordDate", recordDate));
                aNameValuePairs.add(new BasicNameValuePair("note", note));
                aNameValuePairs.add(new BasicNameValuePair("image", image));

                final String lResult = doPost(lURL, aNameValuePairs);
                AppLogger.getInstance().d("calling update skill result ", lResult);
                // A null reply means doPost has already posted its own error event (gateway, proxy
                // or exception). Returning here leaves the reporting to the subscribers of those
                // events, so no OnGeneralResultUpdate follows.
                if (lResult == null) {
                    return;
                }

                // A new GsonXml is built for each reply. The reply is expected to be XML whose
                // root maps onto the requested class.
                XmlParserCreator lParserCreator = getParserCreator();
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();

                // parseGeneralResult does not let a mapping exception out; it hands back a default
                // ClsBase in that case, so the event below is posted either way.
                ClsBase clsBase = parseGeneralResult(lGsonXml, lResult);
                // EventBus delivers this on the posting thread by default, which here is the
                // worker thread. Subscribers that update views need a main-thread delivery mode.
                EventBus.getDefault().post(new OnGeneralResultUpdate(clsBase));
            }
        }.start();
    }

    /**
     * Send update vaccination record request.
     */
    public void UpdateVaccinationRecord(final String recordID, final String vaccineGroupCode, final String noteAndImageKey,
                                        final String recordDate, final String note, final String image) {
        // Follows the same path as updateSkillRecorde: a worker thread, six form fields, doPost,
        // then OnGeneralResultUpdate unless doPost returned null.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_UPDATE_VACCINATION_RECORD);
                AppLogger.getInstance().d("calling update vaccination record url ", lURL);
                AppLogger.getInstance().d("calling update vaccination record vaccineGroupCode= ", vaccineGroupCode);
                AppLogger.getInstance().d("calling update vaccination record noteAndImageKey= ", noteAndImageKey);
                AppLogger.getInstance().d("calling update vaccination record recordId= ", recordID);
                AppLogger.getInstance().d("calling update vaccination record recordDate= ", recordDate);
                AppLogger.getInstance().d("calling update vaccination record note= ", note);
                AppLogger.getInstance().d("calling update vaccination record image= ", image);
                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                // The record id is sent under recordId here, while updateSkillRecorde uses
                // recordID. Each key has to stay as its endpoint expects.
                aNameValuePairs.add(new BasicNameValuePair("recordId", recordID));
                aNameValuePairs.add(new BasicNameValuePair("vaccineGroupCode", vaccineGroupCode));
                aNameValuePairs.add(new BasicNameValuePair("noteAndImageKey", noteAndImageKey));
                aNameValuePairs.add(new BasicNameValuePair("recordDate", recordDate));
                aNameValuePairs.add(new BasicNameValuePair("note", note));
                aNameValuePairs.add(new BasicNameValuePair("image", image));

                final String lResult = doPost(lURL, aNameValuePairs);
                AppLogger.getInstance().d("calling update vaccination record result ", lResult);
                if (lResult == null) {
                    return;
                }

                XmlParserCreator lParserCreator = getParserCreator();
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();

                ClsBase clsBase = parseGeneralResult(lGsonXml, lResult);
                EventBus.getDefault().post(new OnGeneralResultUpdate(clsBase));
            }
        }.start();
    }

    /**
     * Add growth measurement record to the list of records.
     */
    public void AddGrowthMeasurementRecord(final String recordDate, final String height, final String weight) {
        // Height and weight travel as strings exactly as given. This method does no unit or number
        // check, so validation rests with the caller or the server.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_ADD_GROWTH_MEASUREMENT_RECORD);
                AppLogger.getInstance().d("calling add growth record url ", lURL);
                AppLogger.getInstance().d("calling add growth record recordDate= ", recordDate);
                AppLogger.getInstance().d("calling add growth record height= ", height);
                AppLogger.getInstance().d("calling add growth record weight= ", weight);
                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                aNameValuePairs.add(new BasicNameValuePair("recordDate", recordDate));
                aNameValuePairs.add(new BasicNameValuePair("height", height));
                aNameValuePairs.add(new BasicNameValuePair("weight", weight));

                final String lResult = doPost(lURL, aNameValuePairs);
                AppLogger.getInstance().d("calling add growth record result ", lResult);
                if (lResult == null) {
                    return;
                }

                XmlParserCreator lParserCreator = getParserCreator();
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();

                ClsBase clsBase = parseGeneralResult(lGsonXml, lResult);
                EventBus.getDefault().post(new OnGeneralResultUpdate(clsBase));
            }
        }.start();
    }

    /**
     * Add vaccination record to the list of records.
     */
    public void AddVaccinationRecord(final String vaccineGroupCode, final String recordDate,
                                     final String note, final String image) {
        // Sends only the group code, date, note and image. Unlike UpdateVaccinationRecord, it
        // sends no record id and no noteAndImageKey.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_ADD_VACCINATION_RECORD);
                AppLogger.getInstance().d("calling add vaccination record url ", lURL);
                AppLogger.getInstance().d("calling vaccination record vaccineGroupCode= ", vaccineGroupCode);
                AppLogger.getInstance().d("calling vaccination record recordDate= ", recordDate);
                AppLogger.getInstance().d("calling vaccination record note= ", note);
                AppLogger.getInstance().d("calling vaccination record image= ", image);
                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                aNameValuePairs.add(new BasicNameValuePair("vaccineGroupCode", vaccineGroupCode));
                aNameValuePairs.add(new BasicNameValuePair("recordDate", recordDate));
                aNameValuePairs.add(new BasicNameValuePair("note", note));
                aNameValuePairs.add(new BasicNameValuePair("image", image));

                final String lResult = doPost(lURL, aNameValuePairs);
                AppLogger.getInstance().d("calling vaccination record result ", lResult);
                if (lResult == null) {
                    return;
                }

                XmlParserCreator lParserCreator = getParserCreator();
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();

                ClsBase clsBase = parseGeneralResult(lGsonXml, lResult);
                EventBus.getDefault().post(new OnGeneralResultUpdate(clsBase));
            }
        }.start();
    }

    /**
     * Send a question to a nurse
     */
    public void SendQuestionToNurse(final String aQuestion) {
        // Reports back through OnGeneralResultUpdate, like the record updates above.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_SEND_QUESTION_TO_NURSE);
                AppLogger.getInstance().d("calling send question url ", lURL);
                AppLogger.getInstance().d("calling send question, question = ", aQuestion);
                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                // The parent identity comes from PreloginHelper and the child identity from the
                // member currently selected in the session's customer info. Both must be set
                // before this runs. This thread has no try block, so an exception from these
                // getter chains is not caught in this method and no event is posted.
                aNameValuePairs.add(new BasicNameValuePair("ParentIDCode", PreloginHelper.getCod()));
                aNameValuePairs.add(new BasicNameValuePair("ParentIDNumber", PreloginHelper.getUn()));
                aNameValuePairs.add(new BasicNameValuePair("ChildIDCode", SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDCode()));
                aNameValuePairs.add(new BasicNameValuePair("ChildIDNumber", SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDNumber()));
                aNameValuePairs.add(new BasicNameValuePair("question", aQuestion));
                final String lResult = doPost(lURL, aNameValuePairs);
                AppLogger.getInstance().d("calling  send question result = ", lResult);

                if (lResult == null) {
                    return;
                }

                XmlParserCreator lParserCreator = getParserCreator();
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                ClsBase clsBase = parseGeneralResult(lGsonXml, lResult);
                EventBus.getDefault().post(new OnGeneralResultUpdate(clsBase));
            }
        }.start();
    }

    /**
     * Update password
     */
    public void UpdatePassword(final String aNewPassword) {
        // The new password goes in the form body together with the parent's IdCode and IdNumber
        // from PreloginHelper. Only the URL and the result are logged here, not the password.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_UPDATE_PASSWORD);
                AppLogger.getInstance().d("calling update password url ", lURL);
                List<NameValuePair> aNameValuePairs = new ArrayList<NameValuePair>();
                aNameValuePairs.add(new BasicNameValuePair("NewPassword", aNewPassword));
                aNameValuePairs.add(new BasicNameValuePair("IdCode", PreloginHelper.getCod()));
                aNameValuePairs.add(new BasicNameValuePair("IdNumber", PreloginHelper.getUn()));
                final String lResult = doPost(lURL, aNameValuePairs);
                AppLogger.getInstance().d("calling update password result =  ", lResult);
                if (lResult == null) {
                    return;
                }
                XmlParserCreator lParserCreator = getParserCreator();
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                ClsBase clsBase = parseGeneralResult(lGsonXml, lResult);
                EventBus.getDefault().post(new OnGeneralResultUpdate(clsBase));
            }
        }.start();
    }

    /**
     * Request all records from the server for all family members.
     */
    public void getAllRecordsResult() {
        // Reports the mapped records as OnJournalResultArrived. A parse failure is logged and
        // posts nothing.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_ALL_RECORDS);
                // The cached per-member results are cleared before the request is sent. If the
                // call fails or the reply cannot be mapped, they stay empty and no
                // OnJournalResultArrived arrives.
                SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().clearAllMemberResult();
                AppLogger.getInstance().d("calling get all records url ", lURL);
                // With null pairs, doPost sends the POST with no entity. The request then carries
                // only the shared headers, including the stored Cookie header.
                final String lResult = doPost(lURL, null);
                AppLogger.getInstance().d("calling get all records result ", lResult);
                if (lResult == null) {
                    return;
                }
                XmlParserCreator lParserCreator = getParserCreator();
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                // If mapping fails, the raw reply and the exception text are logged at error level
                // and no event is posted.
                try {
                    ClsJournalRslt aRecordResult = lGsonXml.fromXml(lResult, ClsJournalRslt.class);
                    EventBus.getDefault().post(new OnJournalResultArrived(aRecordResult));
                } catch (Exception e) {
                    AppLogger.getInstance().e("calling get all records result error: " + "Result = " + lResult, e.toString());
                }


            }
        }.start();
    }

    /**
     * Send update message status to server.
     */
    public void updateMessageAsRead(final String aMessageID) {
        // The reply is only logged; nothing is posted here, even on success. Failures still
        // surface through doPost's own error events.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_UPDATE_MESSAGE_AS_READ);
                AppLogger.getInstance().d("calling update message as read url ", lURL);
                AppLogger.getInstance().d("calling update message as read messageID= ", aMessageID);
                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                aNameValuePairs.add(new BasicNameValuePair("MessageId", aMessageID));
                final String lResult = doPost(lURL, aNameValuePairs);
                AppLogger.getInstance().d("calling update message as read result ", lResult);
            }
        }.start();
    }

    /**
     * Update messages status on the server.
     * @param json the messages list, wrapped as Messages_List
     */
    public void updateMessagesStatus(final String json, final String idCode,
                                     final String idNumber) {
        // The reply is only logged and no event is posted. The id code and number are passed in
        // rather than read from the session.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_UPDATE_RECOMMENDATION_MESSAGES_STATUS);
                AppLogger.getInstance().d("calling update messages status url ", lURL);
                AppLogger.getInstance().d("calling update messages status messageID= ", json);
                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                // The caller's JSON is wrapped as text. For example, json "[{...}]" becomes
                // {Messages_List:[{...}]}. The key is left unquoted, and json is inserted as is,
                // with no check.
                aNameValuePairs.add(new BasicNameValuePair("recommendationsStatusInput", "{Messages_List:" + json + "}"));
                aNameValuePairs.add(new BasicNameValuePair("IdCode", idCode));
                aNameValuePairs.add(new BasicNameValuePair("IdNumber", idNumber));
                final String lResult = doPost(lURL, aNameValuePairs);
                AppLogger.getInstance().d("calling update messages status result ", lResult);
            }
        }.start();
    }

    /**
     * Update nurse answers messages status on the server.
     * @param json the messages list, wrapped as Messages_List
     */
    public void updateNurseMessagesStatus(final String json) {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_UPDATE_NURSE_MESSAGES_STATUS);
                AppLogger.getInstance().d("calling update messages status url ", lURL);
                AppLogger.getInstance().d("calling update messages status messageID= ", json);
                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                // Uses the same wrapping as updateMessagesStatus, but under messageQAStatusInput
                // and without the id fields. The reply is only logged.
                aNameValuePairs.add(new BasicNameValuePair("messageQAStatusInput", "{Messages_List:" + json + "}"));
                final String lResult = doPost(lURL, aNameValuePairs);
                AppLogger.getInstance().d("calling update nurse messages status result ", lResult);
            }
        }.start();
    }

    /**
     * Request opening message from the server
     */
    public void getOpeningMessagesResult() {
        // Passes on only the list inside the mapped result, through
        // OnGetOpeningMessagesResultArrived.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_OPENING_MESSAGES);
                AppLogger.getInstance().d("calling get opening messages url ", lURL);
                final String lResult = doPost(lURL, null);
                AppLogger.getInstance().d("calling get opening messages ", lResult);
                if (lResult == null) {
                    return;
                }
                XmlParserCreator lParserCreator = getParserCreator();
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                // Any exception thrown while mapping the reply or reading its list is logged at
                // error level together with the raw reply. No event follows.
                try {
                    ClsOpeningMessagesRslt openingMessagesResult = lGsonXml.fromXml(lResult, ClsOpeningMessagesRslt.class);
                    EventBus.getDefault().post(new OnGetOpeningMessagesResultArrived(openingMessagesResult.getOpeningMessages_List()));
                } catch (Exception e) {
                    AppLogger.getInstance().e("calling get opening messages error: " + "Result = " + lResult, e.toString());
                }


            }
        }.start();
    }


    /**
     * Request vaccination types from the server
     */
    public void getVaccinationTypes() {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_VACCINATION_TYPES);
                final String lResult = doPost(lURL, null);
                AppLogger.getInstance().d("calling get vaccination list ", lResult);
                // getParserCreator only returns a wrapper around the factory call. No parser
                // exists until GsonXml asks for one, so building the wrapper before the null check
                // costs only that object.
                XmlParserCreator lParserCreator = getParserCreator();
                if (lResult == null) {
                    return;
                }
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                try {
                    // A malformed list is only logged, and no OnVaccinationTypesArrived is posted.
                    ClsVaccinationTypeListRslt vaccinationTypeListRslt = lGsonXml.fromXml(lResult, ClsVaccinationTypeListRslt.class);
                    EventBus.getDefault().post(new OnVaccinationTypesArrived(vaccinationTypeListRslt.getVaccinationType_List()));
                } catch (Exception e) {
                    AppLogger.getInstance().d(TAG, "unable to parse : " + lResult);
                }
            }
        }.start();
    }

    /**
     * Request safety tips from the server
     */
    public void getSafetyTips() {
        // Passes on only the safety list from the mapped ClsSafetyResult.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_SAFETY_TIPS);
                final String lResult = doPost(lURL, null);

                AppLogger.getInstance().d("calling get safety tips ", lResult);
                XmlParserCreator lParserCreator = getParserCreator();
                if (lResult == null) {
                    return;
                }
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                // If the reply cannot be mapped, the raw reply is logged at debug level and no
                // OnSafetyDataArrived is posted.
                try {
                    ClsSafetyResult safetyRslt = lGsonXml.fromXml(lResult, ClsSafetyResult.class);
                    EventBus.getDefault().post(new OnSafetyDataArrived(safetyRslt.getSafety_List()));
                } catch (Exception e) {
                    AppLogger.getInstance().d(TAG, "unable to parse : " + lResult);
                }
            }
        }.start();
    }

    /**
     * Request FAQ from the server
     */
    public void getFaqs() {
        // Passes on only the FAQ list from the mapped result.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_FAQS);
                final String lResult = doPost(lURL, null);
                AppLogger.getInstance().d("calling get faqs ", lResult);
                XmlParserCreator lParserCreator = getParserCreator();
                if (lResult == null) {
                    return;
                }
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                try {
                    // A malformed reply is only logged, and no OnFAQDataArrived is posted.
                    ClsFAQsRslt faqsRslt = lGsonXml.fromXml(lResult, ClsFAQsRslt.class);
                    EventBus.getDefault().post(new OnFAQDataArrived(faqsRslt.getFAQs_List()));
                } catch (Exception e) {
                    AppLogger.getInstance().d(TAG, "unable to parse : " + lResult);
                }
            }
        }.start();
    }

    /**
     * Request growth measurement graph from the server
     */
    public void getGrowthGraph(final String aVersion) {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_GROWTH_GRAPH);
                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                // The caller's version string is the only form field. The mapped
                // ClsGrowthMeasurementGraphRslt is posted whole, not only a list taken from it.
                aNameValuePairs.add(new BasicNameValuePair("version", aVersion));
                final String lResult = doPost(lURL, aNameValuePairs);

                AppLogger.getInstance().d("calling get growth graph ", lResult);
                XmlParserCreator lParserCreator = getParserCreator();
                if (lResult == null) {
                    return;
                }
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                // Only JsonSyntaxException is caught here, while most of the other getters catch
                // Exception. Other exceptions raised while mapping propagate out of run.
                try {
                    ClsGrowthMeasurementGraphRslt growthGraphRslt = lGsonXml.fromXml(lResult, ClsGrowthMeasurementGraphRslt.class);
                    EventBus.getDefault().post(new OnGrowthMeasurementGraphArrived(growthGraphRslt));
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Request journal report from the server
     */
    public void getJournalReport(final Context aContext) {
        // Maps the whole report into ClsJournalReport. If the reply cannot be mapped, it is logged
        // and nothing is posted.
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_JOURNAL_REPORT);
                final String lResult = doPost(lURL, null);

                AppLogger.getInstance().d("calling get journal ", lResult);
                XmlParserCreator lParserCreator = getParserCreator();
                if (lResult == null) {
                    return;
                }
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                try {
                    ClsJournalReport journalRslt = lGsonXml.fromXml(lResult, ClsJournalReport.class);
                    // The Context given by the caller is passed on unchanged inside the event,
                    // next to the mapped report.
                    EventBus.getDefault().post(new OnJournalReportDataArrived(aContext, journalRslt));
                } catch (Exception e) {
                    AppLogger.getInstance().d(TAG, "unable to parse : " + lResult);
                }
            }
        }.start();
    }

    /**
     * Change the selected family member.
     * @param index the index of the new selected family member
     */
    public void changeSelectedFamilyMember(final int index) {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_CHANGE_FAMILY_MEMBER);

                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                // The index is sent as decimal text; for example, index 2 becomes "2".
                aNameValuePairs.add(new BasicNameValuePair("index", String.valueOf(index)));
                AppLogger.getInstance().d("calling change selected family member params: ", String.valueOf(index));
                AppLogger.getInstance().d("calling change selected family member url: ", lURL);
                final String lResult = doPost(lURL, aNameValuePairs);
                AppLogger.getInstance().d("calling change selected family member: ", lResult);
                // Unlike most requests here, a null reply still posts an event, carrying a default
                // ClsChangeSelectedFamilyMember, so subscribers hear back. A mapping failure
                // below, by contrast, is only logged.
                if (lResult == null) {
                    ClsChangeSelectedFamilyMember selectedMemberRslt = new ClsChangeSelectedFamilyMember();
                    EventBus.getDefault().post(new OnChangeSelectedFamilyMemberReturn(selectedMemberRslt));
                    return;
                }

                XmlParserCreator lParserCreator = getParserCreator();
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                try {
                    ClsChangeSelectedFamilyMember selectedMemberRslt = lGsonXml.fromXml(lResult, ClsChangeSelectedFamilyMember.class);
                    // The requested index is handed to the parsed result through setIndex before
                    // posting, so the event ties back to the index this call asked for.
                    selectedMemberRslt.setIndex(index);
                    EventBus.getDefault().post(new OnChangeSelectedFamilyMemberReturn(selectedMemberRslt));
                } catch (Exception e) {
                    AppLogger.getInstance().e(TAG, "alling change selected family member: " +
                            "error : " + lResult + " " + e.toString());
                }
            }
        }.start();
    }

    /**
     * Request to reset a password.
     */
    public void forgotPassword(Context context, final String aID, final String aCode, final String birthday, final String email) {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_RESET_PASSWORD);

                List<NameValuePair> aNameValuePairs = new ArrayList<>();
                // aCode fills IDCode and aID fills IDNumber, followed by the birth date and email
                // as given.
                aNameValuePairs.add(new BasicNameValuePair("IDCode", aCode));
                aNameValuePairs.add(new BasicNameValuePair("IDNumber", aID));
                aNameValuePairs.add(new BasicNameValuePair("BirthDate", birthday));
                aNameValuePairs.add(new BasicNameValuePair("Email", email));
                final String lResult = doPost(lURL, aNameValuePairs);

                AppLogger.getInstance().d("calling forgot password ", lResult);
                if (lResult == null) {
                    return;
                }
                XmlParserCreator lParserCreator = getParserCreator();
                GsonXml lGsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(lParserCreator)
                        .create();
                // Both a successful mapping and a failed one post OnForgotPasswordReturn; the
                // failure case sends a default ForgotPassword. A null reply from doPost, however,
                // returns above with no event.
                try {
                    ForgotPassword forgotPassword = lGsonXml.fromXml(lResult, ForgotPassword.class);
                    EventBus.getDefault().post(new OnForgotPasswordReturn(forgotPassword));
                } catch (Exception e) {
                    AppLogger.getInstance().e(TAG, "failed parsing forgot password");
                    ForgotPassword forgotPassword = new ForgotPassword();
                    EventBus.getDefault().post(new OnForgotPasswordReturn(forgotPassword));
                }

            }
        }.start();
    }

    /**
     * request customer info from the server.
     */
    public void getCustomerInfo(final String aIdNumber, final String aIdCode) {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_CUSTOMER_INFO);
                // The secure-settings ANDROID_ID is sent as machineKey together with the two ID
                // fields.
                final String lAndroidID = Settings.Secure.getString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Throwable is caught, so any failure after the request starts ends in an
                // OnGetCustomerInfoReturn that carries a new default ClsCustomerInfo. A null reply
                // instead returns with no event.
                try {
                    List<NameValuePair> aNameValuePairs = new ArrayList<>();
                    // aIdCode fills IDCode and aIdNumber fills IDNumber. Callers pass the ID number
                    // first.
                    aNameValuePairs.add(new BasicNameValuePair("IDCode", aIdCode));
                    aNameValuePairs.add(new BasicNameValuePair("IDNumber", aIdNumber));
                    aNameValuePairs.add(new BasicNameValuePair("machineKey", lAndroidID));

                    final String lResult = doPost(lURL, aNameValuePairs);

                    AppLogger.getInstance().d("calling getClsCustomerInfo ", lResult);
                    if (lResult == null) {
                        return;
                    }
                    XmlParserCreator lParserCreator = getParserCreator();
                    GsonXml lGsonXml = new GsonXmlBuilder()
                            .setXmlParserCreator(lParserCreator)
                            .create();
                    ClsCustomerInfo mClsCustomerLogin = lGsonXml.fromXml(lResult, ClsCustomerInfo.class);
                    // The mapped object is registered on the default EventBus before the event
                    // announcing it is posted, so it is already a subscriber when
                    // OnGetCustomerInfoReturn is delivered. If register throws, the catch posts a
                    // default ClsCustomerInfo instead.
                    EventBus.getDefault().register(mClsCustomerLogin);
                    EventBus.getDefault().post(new OnGetCustomerInfoReturn(mClsCustomerLogin));
                } catch (Throwable e) {
                    ClsCustomerInfo mClsCustomerLogin = new ClsCustomerInfo();
                    EventBus.getDefault().post(new OnGetCustomerInfoReturn(mClsCustomerLogin));
                    AppLogger.getInstance().d(TAG, e.getMessage() + " - " + e.getStackTrace().toString());
                }

            }
        }.start();
    }

    /**
     * request check the current version of the app from the server.
     */
    public void checkVersion(final Context aContext) {
        new Thread() {
            public void run() {
                try {
                    // This URL comes from the string resources rather than from AppNetURLs, so it
                    // is not part of the operation table used by the other requests.
                    final String lURL = mApp.getString(R.string.get_version_check_url);
                    // The app's versionName from the package info is sent as Version. If the
                    // package lookup throws, the catch posts OnCheckVersionReturn(null).
                    final String versionName = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName;
                    List<NameValuePair> aNameValuePairs = new ArrayList<>();
                    aNameValuePairs.add(new BasicNameValuePair("AppName", "ChildWorld"));
                    aNameValuePairs.add(new BasicNameValuePair("Platform", "Android"));
                    aNameValuePairs.add(new BasicNameValuePair("Version", versionName));

                    final String lResult = doPost(lURL, aNameValuePairs);

                    AppLogger.getInstance().d("calling doVersionCheck ", lResult);
                    // Every failure path here posts OnCheckVersionReturn(null), whether the reply
                    // is null or anything throws. Subscribers therefore have to treat null as no
                    // version information rather than wait for another event.
                    if (lResult == null) {
                        EventBus.getDefault().post(new OnCheckVersionReturn(null));
                        return;
                    }
                    XmlParserCreator lParserCreator = getParserCreator();
                    GsonXml lGsonXml = new GsonXmlBuilder()
                            .setXmlParserCreator(lParserCreator)
                            .create();
                    ClsVersion clsVersion = lGsonXml.fromXml(lResult, ClsVersion.class);
                    EventBus.getDefault().post(new OnCheckVersionReturn(clsVersion));
                } catch (Throwable e) {
                    AppLogger.getInstance().d(TAG, e.getMessage() + " - " + e.getStackTrace().toString());
                    EventBus.getDefault().post(new OnCheckVersionReturn(null));
                }
            }
        }.start();
    }

    /**
     * request from the server the members registration details.
     */
    public void getMembersRegistrationDetails() {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_MEMBERS_REGISTRATION_DETAILS);
                try {
                    // An empty list, not null, is passed, so doPost attaches an empty URL-encoded
                    // form body instead of sending no entity.
                    List<NameValuePair> aNameValuePairs = new ArrayList<>();
                    final String lResult = doPost(lURL, aNameValuePairs);

                    AppLogger.getInstance().d("calling getMembersRegistrationDetails ", lResult);

                    // A null reply returns silently, while a Throwable during the request or
                    // mapping posts the event with null.
                    if (lResult == null) {
                        return;
                    }
                    XmlParserCreator lParserCreator = getParserCreator();
                    GsonXml lGsonXml = new GsonXmlBuilder()
                            .setXmlParserCreator(lParserCreator)
                            .create();

                    ClsDeviceRegistrationDetails clsMembersRegistrationDetails = lGsonXml.fromXml(lResult, ClsDeviceRegistrationDetails.class);

                    EventBus.getDefault().post(new OnGetMembersRegistrationDetailsReturn(clsMembersRegistrationDetails));
                } catch (Throwable e) {
                    AppLogger.getInstance().d(TAG, e.getMessage() + " - " + e.getStackTrace().toString());
                    EventBus.getDefault().post(new OnGetMembersRegistrationDetailsReturn(null));
                }
            }
        }.start();
    }

    /**
     * Fetches one push message by id for the logged-in customer and stores its ids in
     * SessionDataManager. The OnPushDataReturn event carries no data, so subscribers read these
     * values from the session.
     */
    public void getPushMessage(final String messageID) {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_PUSH_MESSAGE);
                try {
                    List<NameValuePair> aNameValuePairs = new ArrayList<>();

                    // The member code and id come from the session's customer info. If that is
                    // missing, the call throws before the request is sent, and the catch only logs
                    // it.
                    aNameValuePairs.add(new BasicNameValuePair("MemberIDCode", SessionDataManager.getCustomerInfo().getIDCode()));
                    aNameValuePairs.add(new BasicNameValuePair("MemberID", SessionDataManager.getCustomerInfo().getIDNumber()));
                    aNameValuePairs.add(new BasicNameValuePair("MessageID", messageID));

                    final String lResult = doPost(lURL, aNameValuePairs);

                    AppLogger.getInstance().d("calling getPushMessage ", lResult);

                    // On a null reply, the stored message is cleared before OnPushDataReturn is
                    // posted, so subscribers reading SessionDataManager find no message rather
                    // than an earlier one.
                    if (lResult == null) {
                        SessionDataManager.clearMessage();
                        EventBus.getDefault().post(new OnPushDataReturn());
                        return;
                    }
                    XmlParserCreator lParserCreator = getParserCreator();
                    GsonXml lGsonXml = new GsonXmlBuilder()
                            .setXmlParserCreator(lParserCreator)
                            .create();

                    // When mapping succeeds, the message id, object id and delivery subject id are
                    // stored before the event is posted. A null mapping posts nothing, and a
                    // message with no inner message object throws and is only logged.
                    PushMessage clsPushMessage = lGsonXml.fromXml(lResult, PushMessage.class);
                    if (clsPushMessage != null) {
                        SessionDataManager.setMessageId(clsPushMessage.getMessage().getMessageID());
                        SessionDataManager.setRecordId(clsPushMessage.getMessage().getObjectID());
                        SessionDataManager.setMessageForChildId(clsPushMessage.getMessage().getDelliverySubjectId());
                        EventBus.getDefault().post(new OnPushDataReturn());
                    }

                    Log.d("ad", "");
                } catch (Throwable e) {
                    AppLogger.getInstance().d(TAG, e.getMessage() + " - " + e.getStackTrace().toString());
                }
            }
        }.start();
    }

    /**
     * Asks the server for the registrations under the logged-in customer and reduces them to one
     * boolean, posted as OnGetRegistrationsForOwnerReturn.
     */
    public void getRegistrationsForOwner() {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_GET_REGISTRATIONS_FOR_OWNER);
                try {
                    List<NameValuePair> aNameValuePairs = new ArrayList<>();

                    aNameValuePairs.add(new BasicNameValuePair("MemberIDCode", SessionDataManager.getCustomerInfo().getIDCode()));
                    aNameValuePairs.add(new BasicNameValuePair("MemberID", SessionDataManager.getCustomerInfo().getIDNumber()));

                    final String lResult = doPost(lURL, aNameValuePairs);

                    AppLogger.getInstance().d("calling getRegistrationsForOwner ", lResult);

                    if (lResult == null) {
                        return;
                    }
                    XmlParserCreator lParserCreator = getParserCreator();
                    GsonXml lGsonXml = new GsonXmlBuilder()
                            .setXmlParserCreator(lParserCreator)
                            .create();

                    MembersList clsRegistrationsForOwner = lGsonXml.fromXml(lResult, MembersList.class);
                    boolean isRegistered = false;
                    boolean hasMember = false;
                    // Scans every member, so if the customer's id number appears more than once,
                    // the last match decides isRegistered. For example, matches that read true and
                    // then false give false.
                    for (Member member : clsRegistrationsForOwner.getMembers_List()) {
                        if (member.getMemberID().equals(SessionDataManager.getCustomerInfo().getIDNumber())) {
                            isRegistered = member.isRegistered();
                            hasMember = true;
                        }
                    }
                    // fall back to the first member when the owner is not in the list
                    if (!hasMember) {
                        // With an empty list, get(0) throws, and the catch turns that into
                        // OnGetRegistrationsForOwnerReturn(false).
                        isRegistered = clsRegistrationsForOwner.getMembers_List().get(0).isRegistered();
                    }
                    EventBus.getDefault().post(new OnGetRegistrationsForOwnerReturn(isRegistered));
                } catch (Throwable e) {
                    AppLogger.getInstance().d(TAG, e.getMessage() + " - " + e.getStackTrace().toString());
                    // Every failure reports false, the same value as a real unregistered answer,
                    // so subscribers cannot tell the two apart.
                    EventBus.getDefault().post(new OnGetRegistrationsForOwnerReturn(false));
                }
            }
        }.start();
    }

    /**
     * Registers this device, under the given token, for the customer and every family member.
     * Success and failure post nothing here beyond doPost's own events.
     */
    public void registerDevice(final String token) {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_REGISTER_DEVICE);
                try {
                    List<NameValuePair> aNameValuePairs = new ArrayList<>();
                    List<Member> members = new LinkedList<>();
                    ArrLstMembers arrLstMembers = SessionDataManager.getCustomerInfo().getArrLstMembers();
                    // Lists each family member and then the customer, each with true as the third
                    // Member argument. For example, two family members give three entries.
                    for (int i = 0; i < arrLstMembers.size(); i++) {
                        members.add(new Member(arrLstMembers.get(i).getIDCode(), arrLstMembers.get(i).getIDNumber(), true));
                    }
                    members.add(new Member(SessionDataManager.getCustomerInfo().getIDCode(), SessionDataManager.getCustomerInfo().getIDNumber(), true));

                    // The token comes from the caller and the device id from Utils.getUdid. The
                    // whole input is serialized to one JSON string and sent as the single
                    // RegDeviceInput form field.
                    RegDeviceInput registrationInput = new RegDeviceInput(members, token, Utils.getUdid(mApp));

                    Gson gson = new Gson();
                    // The TypeToken supplies the declared type to Gson; for a non-generic class
                    // such as RegDeviceInput, this is the same as passing RegDeviceInput.class.
                    Type gsonType = new TypeToken<RegDeviceInput>() {
                    }.getType();
                    String gsonString = gson.toJson(registrationInput, gsonType);
                    aNameValuePairs.add(new BasicNameValuePair("RegDeviceInput", gsonString));

                    final String lResult = doPost(lURL, aNameValuePairs);

                    AppLogger.getInstance().d("calling registerDevice ", lResult);

                } catch (Throwable e) {
                    AppLogger.getInstance().d(TAG, e.getMessage() + " - " + e.getStackTrace().toString());
                }
            }
        }.start();
    }

    /**
     * Sends one registration update that applies isChecked to the customer and every family
     * member. Only the reply is logged.
     */
    public void serviceRegistrationUpdate(final boolean isChecked) {
        new Thread() {
            public void run() {
                final String lURL = AppNetURLs.getInstance().getUrl(ENetOperation.NET_SERVICE_REGISTRATION_UPDATE);
                try {
                    List<NameValuePair> aNameValuePairs = new ArrayList<>();
                    List<Member> members = new LinkedList<>();
                    ArrLstMembers arrLstMembers = SessionDataManager.getCustomerInfo().getArrLstMembers();
                    for (int i = 0; i < arrLstMembers.size(); i++) {
                        // Builds the same list as registerDevice, but every entry carries
                        // isChecked, so one call applies the same flag to all members and the
                        // customer together.
                        members.add(new Member(arrLstMembers.get(i).getIDCode(), arrLstMembers.get(i).getIDNumber(), isChecked));
                    }
                    members.add(new Member(SessionDataManager.getCustomerInfo().getIDCode(), SessionDataManager.getCustomerInfo().getIDNumber(), isChecked));
                    // The token is read from MessageService.getToken rather than passed in, so
                    // this call uses whatever token that service holds at this moment.
                    RegDeviceInput registrationInput = new RegDeviceInput(members, MessageService.getToken(), Utils.getUdid(mApp));

                    Gson gson = new Gson();
                    Type gsonType = new TypeToken<RegDeviceInput>() {
                    }.getType();
                    String gsonString = gson.toJson(registrationInput, gsonType);
                    AppLogger.getInstance().d("json ", gsonString);
                    // Besides the JSON, the customer's code and id are sent as separate
                    // RecipientCode and RecipientID fields. The JSON itself goes under
                    // registrationInput, not under the RegDeviceInput key used by registerDevice.
                    aNameValuePairs.add(new BasicNameValuePair("RecipientCode", SessionDataManager.getCustomerInfo().getIDCode()));
                    aNameValuePairs.add(new BasicNameValuePair("RecipientID", SessionDataManager.getCustomerInfo().getIDNumber()));
                    aNameValuePairs.add(new BasicNameValuePair("registrationInput", gsonString));

                    final String lResult = doPost(lURL, aNameValuePairs);

                    AppLogger.getInstance().d("calling serviceRegistrationUpdate ", lResult);

                } catch (Throwable e) {
                    AppLogger.getInstance().d(TAG, e.getMessage() + " - " + e.getStackTrace().toString());
                }
            }
        }.start();
    }

    /**
     * Adds the same fixed headers to every request. It reads the shared cookie buffer at call
     * time, so the cookies stored most recently are sent. It returns the same HttpPost so the call
     * can be chained into execute.
     */
    private HttpPost addHttpPostHeaders(HttpPost aHttppost) {
        // trim drops the space after the "; " that ends each cookie the login stores. An empty
        // store sends an empty Cookie header.
        aHttppost.addHeader("Cookie", mCookies.toString().trim());
        aHttppost.addHeader("User-Agent", USER_AGENT);
        aHttppost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        // Http-version and connection go out as ordinary header lines. The protocol version
        // actually used is chosen by the client, not by this header.
        aHttppost.addHeader("Http-version", "HTTP/1.1");
        aHttppost.addHeader("Cache-Control", "no-cache");
        aHttppost.addHeader("connection", "Keep-Alive");

        return aHttppost;
    }

    /**
     * Builds a new client for each call, honouring system properties such as proxy settings. No
     * connection pool or client cookie store carries over between requests, so session state
     * travels only through mCookies and the Cookie header.
     */
    private String doPost(final String aURL, final List<NameValuePair> aNameValuePairs) {
        try {
            HttpClient httpclient = HttpClientBuilder.create().useSystemProperties().build();
            HttpPost httpPost = new HttpPost(aURL);

            MultipartEntityBuilder entity = MultipartEntityBuilder.create();
            entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // With null pairs, the POST has no entity. With a list, even an empty one, the pairs
            // are URL-encoded as UTF-8; for example, recordID "12" and note "a b" become
            // recordID=12&note=a+b.
            if (aNameValuePairs != null) {
                httpPost.setEntity(new UrlEncodedFormEntity(aNameValuePairs, "UTF-8"));
            }
            HttpResponse lResponse = httpclient.execute(addHttpPostHeaders(httpPost));
            // Cookies are captured only while the store is empty, so the first response that sets
            // any fixes them. Later Set-Cookie headers are ignored until other code empties or
            // replaces the buffer. A response with no Set-Cookie leaves the store empty, and the
            // next response is tried.
            if (getCookies().toString().isEmpty())
                setCookies(getCookiesFromResponse(lResponse));
            // The whole body is read before any checks. It is decoded with the charset the
            // response declares, or ISO-8859-1 when it declares none.
            String lResult = EntityUtils.toString(lResponse.getEntity());

            // an html redirect comes from the Juniper gateway instead of the service
            if (lResponse.getFirstHeader("Content-Type").getElements()[0].getName().toString().equals("text/html")) {
                // An HTML reply without a location header falls through to the Error_Message check
                // below.
                if (lResponse.getFirstHeader("location") != null) {
                    // The location value must equal forced-off or timed-out exactly. Both post
                    // OnJuniperForcedOffSession, any other value posts OnJuniperError, and each
                    // branch returns null.
                    if (lResponse.getFirstHeader("location").getElements()[0].getValue().toString().equals("forced-off")) {
                        AppLogger.getInstance().d(TAG, "Juniper Forced off");
                        EventBus.getDefault().post(new OnJuniperForcedOffSession());
                        return null;
                    } else if (lResponse.getFirstHeader("location").getElements()[0].getValue().toString().equals("timed-out")) {
                        AppLogger.getInstance().d(TAG, "time out from Juniper");
                        EventBus.getDefault().post(new OnJuniperForcedOffSession());
                        return null;
                    } else {
                        AppLogger.getInstance().d(TAG, "error from Juniper");
                        EventBus.getDefault().post(new OnJuniperError());
                        return null;
                    }
                }
            }
            // Any reply, XML or not, is searched for an Error_Message element. A non-empty value
            // is treated as a failure and reported as OnProxyError, even though the HTTP call
            // itself succeeded.
            String lErrorMsg = Utils.parseXmlByTag(lResult, "Error_Message");

            if (!TextUtils.isEmpty(lErrorMsg)) {
                Log.d("doPost, url = ", aURL);
                // ParseError and INTERNALSESSIONTIMEOUT each get their own log line. All three
                // branches post OnProxyError with the message text and return null, so callers see
                // the same null for each.
                if (lErrorMsg.equals("ParseError")) {
                    AppLogger.getInstance().d(TAG, "parse error");
                    EventBus.getDefault().post(new OnProxyError("ParseError"));
                    return null;
                } else if (lErrorMsg.equals("INTERNALSESSIONTIMEOUT")) {
                    AppLogger.getInstance().d(TAG, "proxy timeout");
                    EventBus.getDefault().post(new OnProxyError(lErrorMsg));
                    return null;
                } else {
                    EventBus.getDefault().post(new OnProxyError(lErrorMsg));
                    return null;
                }
            }
            return lResult;
        } catch (Throwable e) {
            AppLogger.getInstance().d(TAG, e.getMessage() + " - " + e.getStackTrace().toString());
            EventBus.getDefault().post(new OnJuniperError());
            return null;
        }
    }

    /**
     * The general result of a reply. One that cannot be mapped gives the default ClsBase, a failed
     * result with the communication error, as forgotPassword does with its own.
     */
    private ClsBase parseGeneralResult(GsonXml lGsonXml, String lResult) {
        try {
            return lGsonXml.fromXml(lResult, ClsBase.class);
        } catch (Exception e) {
            AppLogger.getInstance().e(TAG, "unable to parse : " + lResult);
            return new ClsBase();
        }
    }

    /**
     * Each createParser call makes a new pull parser from a new factory, so no parser is shared
     * between requests. A factory failure is rethrown unchecked and reaches the request method's
     * catch, if it has one.
     */
    public static XmlParserCreator getParserCreator() {
        return new XmlParserCreator() {
            @Override
            public XmlPullParser createParser() {
                try {
                    return XmlPullParserFactory.newInstance().newPullParser();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    public static String getSecurityToken() {
        return mSecurityToken;
    }

    public static void setSecurityToken(String aSecurityToken) {
        mSecurityToken = aSecurityToken;
    }

    /**
     * Returns the live buffer, not a copy, so callers that append to it change the Cookie header
     * of every later request.
     */
    public static StringBuffer getCookies() {
        return mCookies;
    }

    /**
     * Replaces the whole store. Passing an empty buffer makes doPost capture cookies again from
     * the next response that sets any.
     */
    public static void setCookies(StringBuffer aCookies) {
        mCookies = aCookies;
    }

    /**
     * Prepends text to the existing cookies in a new buffer; for example, existing "a=1" with
     * "b=2; " gives "b=2; a=1". The caller supplies any separator, and addHttpPostHeaders trims
     * the result before sending.
     */
    public static void setOnStartOfCookies(String aCookies) {
        mCookies = new StringBuffer(aCookies + mCookies.toString());
    }


    /**
     * Joins the name=value pair of every Set-Cookie header with "; " and drops the attributes. For
     * example, "Set-Cookie: a=1; Path=/" and "Set-Cookie: b=2" give "a=1; b=2".
     */
    private StringBuffer getCookiesFromResponse(HttpResponse aResponse) {
        Header[] headers = aResponse.getHeaders("Set-Cookie");
        StringBuffer aCookies = new StringBuffer();
        for (int lIndex = 0; lIndex < headers.length; lIndex++) {
            if (lIndex > 0)
                aCookies.append("; ");
            // Splitting on ';' keeps the name=value part before the first attribute. A header
            // value with no ';' is kept whole, after trimming.
            aCookies.append(headers[lIndex].getValue().split(";")[0].trim());
        }
        return aCookies;
    }


}
