/*
 * Splash screen that decides where the app starts. On each resume it registers on the EventBus,
 * binds to a remote IRemoteService and requests a version check. The OnCheckVersionReturn handler
 * then retries, shows an update, warning or invalid dialog, or calls startApplication.
 * startApplication prefers single sign-on when the bound service reports a user id, then a Base64
 * XML login payload in the launch URI, and otherwise routes to login, welcome or the kids lobby
 * from session state. Both login paths run PreloginHelper in an AsyncTask, and a successful
 * OnGetCustomerInfoReturn stores the customer info, fires post-login requests and navigates on.
 */
package obnetec.childworld.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.renletix.obnetec.IRemoteService;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import de.greenrobot.event.EventBus;

import java.util.List;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.App;
import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.CustomerInfo.ClsCustomerInfo;
import obnetec.childworld.api.classes.CustomerInfo.ClsLoginData;
import obnetec.childworld.api.classes.Version.EnumVersionStatusType;
import obnetec.childworld.api.login.PreloginHelper;
import obnetec.childworld.common.ResourceCache;
import obnetec.childworld.eventbus.events.OnCheckVersionReturn;
import obnetec.childworld.eventbus.events.OnGetCustomerInfoReturn;
import obnetec.childworld.eventbus.events.OnProxyError;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.tools.Utils;
import obnetec.childworld.ui.login.ActivityLogin;
import obnetec.childworld.ui.wellcome.ActivityWelcome;

public class ActivitySplash extends ActivityBase {

  /**
   * Action, component class and package are used together by bindToService to build an explicit
   * Intent for the remote service.
   */
  public final static String ACTION_REMOTE = "action_remote_server_service";
  public final static String COMPONENT_NAME = "com.renletix.obnetec.RemoteService";
  public final static String REMOTE_PACKAGE_NAME = "com.renletix.obnetec";
  private static final String TAG = "ActivitySplash";
  private static final String EXTRA_DATA = "data";
  /**
   * Decoded bytes from the launch URI's data parameter, kept in a field so the Runnable posted in
   * loadApplicationFromObnetecOnline can read them.
   */
  private byte[] sendLoginParametersData;
  /**
   * Remaining retries after a version check returns no result. Starting at 2, a null result
   * schedules a check and drops the count to 1, a second null does the same to reach 0, and a
   * third null shows the fatal error dialog.
   */
  private int mCheckVersionCounter = 2;
  private IRemoteService remoteService;
  /**
   * Set and cleared only by the ServiceConnection callbacks; startApplication and handleSSO check
   * it before calling remoteService.
   */
  private boolean serviceBounded = false;
  private ServiceConnection serviceConnection;

  /**
   * Negative button of the warning dialog: the user continues into the app without updating.
   */
  private DialogInterface.OnClickListener onWarningNegativeDialogButtonClick = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      startApplication();
    }
  };

  private String mUpdateApplicationUrl;

  /**
   * The positive buttons of the warning and update dialogs open mUpdateApplicationUrl, which the
   * matching do...FromCheckVersion method stores just before showing its dialog.
   */
  private DialogInterface.OnClickListener onWarningPossitiveDialogButtonClick = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateApplicationUrl)));
    }


  };

  private DialogInterface.OnClickListener onUpdateDailogButtonClick = new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateApplicationUrl)));
    }

  };

  /**
   * Used by the invalid-version dialog and after the version check retries run out; it ends the
   * process instead of continuing.
   */
  private DialogInterface.OnClickListener onInvalidDailogButtonClick = new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  };


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    // The permission is requested, but startup does not wait for the answer;
    // onRequestPermissionsResult only delegates to the superclass.
    if (!hasPermission()) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 999);
    }

    // A GUID extra marks a launch from a notification. It is stored in the session, and the push
    // message is fetched at once only when customer info with an ID code is already present.
    if (getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
      String GUID = getIntent().getExtras().getString("GUID");
      if (!TextUtils.isEmpty(GUID)) {
        SessionDataManager.setNotificationClicked(true);
        SessionDataManager.setPendingMessageGuid(GUID);
        if (isLoggedIn()) {
          AppNetRequests.getInstance().getPushMessage(GUID);
        }
      }
    }

    //Hiding action bar
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
      actionBar.hide();
  }

  private boolean hasPermission() {
    return !(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registration happens on every resume and is undone in onPause, so the event handlers run
    // only while the splash is in the foreground. The version check requested below drives the
    // rest of startup through onEvent(OnCheckVersionReturn).
    EventBus.getDefault().register(this);
    bindToService();
    AppNetRequests.getInstance().checkVersion(getApplicationContext());
  }

  @Override
  protected void onPause() {
    EventBus.getDefault().unregister(this);
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Unbinds only when the connection callback has reported a connection.
    if (serviceBounded)
      unbindService(serviceConnection);
    super.onDestroy();
  }

  /**
   * Returns without any UI when no customer info came back. Otherwise the info is stored in the
   * session first, and its result flag then chooses between navigation and an error dialog on the
   * UI thread.
   */
  public void onEvent(OnGetCustomerInfoReturn aOnGetCustomerInfoReturn) {
    final ClsCustomerInfo clsCustomerInfo = aOnGetCustomerInfoReturn.getClsCustomerInfo();

    if (clsCustomerInfo == null) {
      AppLogger.getInstance().d(TAG, "get customer info : return null");
      return;
    }

    SessionDataManager.setCustomerInfo(clsCustomerInfo);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (clsCustomerInfo.getResult()) {
          doGetCustomerInfoResultOk(clsCustomerInfo);
        } else {
          Utils.showDialog(ActivitySplash.this, clsCustomerInfo.GetError_Message(), null);
          AppLogger.getInstance().d(TAG, "fail to login");
        }
      }
    });
  }


  /**
   * Posted to the UI thread because every branch shows a dialog or starts an activity. A null
   * CheckVersion goes to the retry path; UPDATE and INVALID block with a dialog, WARNING lets the
   * user choose, and any other status starts the app.
   */
  public void onEvent(final OnCheckVersionReturn aOnCheckVersionReturn) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (aOnCheckVersionReturn.getCheckVersion() == null) {
          doVersionCheckResponse();
          return;
        }
        if (aOnCheckVersionReturn.getCheckVersion().getStatus() == EnumVersionStatusType.UPDATE) {
          doUpdateFromCheckVersion(aOnCheckVersionReturn);

        } else if (aOnCheckVersionReturn.getCheckVersion().getStatus() == EnumVersionStatusType.WARNING) {
          doWarningFromCheckVersion(aOnCheckVersionReturn);

        } else if (aOnCheckVersionReturn.getCheckVersion().getStatus() == EnumVersionStatusType.INVALID) {
          doInvalidFromCheckVersion(aOnCheckVersionReturn);

        } else {
          startApplication();
        }
      }
    });
  }

  private void doVersionCheckResponse() {

    if (mCheckVersionCounter > 0) {

      // The counter is decremented inside the delayed Runnable, 50 ms later, so it drops only once
      // the retry is actually sent.
      new Handler().postDelayed(
          new Runnable() {
            public void run() {
              AppNetRequests.getInstance().checkVersion(getApplicationContext());
              mCheckVersionCounter--;
            }
          }, 50);
    } else {
      Utils.showDialog(ActivitySplash.this, getString(R.string.error_general), onInvalidDailogButtonClick);
    }
  }


  /**
   * Order of precedence: a bound service with a non-empty user id goes to SSO. Next comes a launch
   * URI. Next, if this is a fresh task and App.userId is empty, the login screen; otherwise the
   * app resumes from session state. A RemoteException falls through to these later paths.
   */
  private void startApplication() {
    Uri data = getIntent().getData();
    if (serviceBounded && remoteService != null) {
      try {
        if (!TextUtils.isEmpty(remoteService.getUserId())) {
          handleSSO();
          return;
        }
      } catch (RemoteException e) {
        AppLogger.getInstance().d(TAG, "remoteService is null" + e.getMessage());
      }
    }

    if (data != null) {
      loadApplicationFromObnetecOnline(data);
    } else {
      // Check if app already been open once.
      if (!isAppRan() && TextUtils.isEmpty(App.userId)) {
        gotoLogin();
      } else {
        handleResumeApplication();
      }
    }
  }

  private void handleResumeApplication() {

    if (isLoggedIn()) {
      handleLoggedIn();
    } else {
      gotoLogin();
    }

  }

  /**
   * A logged-in user reaches the main activity only when App.kidSelected is set; otherwise they
   * see the welcome screen.
   */
  private void handleLoggedIn() {
    if (isKidSelected()) {
      gotoKidsLobby();
    } else {
      gotoWelcome();
    }
  }

  /**
   * Unlike gotoLogin, this and gotoKidsLobby do not call finish(), so the splash stays in the back
   * stack.
   */
  private void gotoWelcome() {

    Intent mIntent = new Intent(getApplicationContext(), ActivityWelcome.class);
    startActivity(mIntent);

  }

  private void gotoKidsLobby() {
    Intent mIntent = new Intent(getApplicationContext(), ActivityChildWorldMain.class);
    startActivity(mIntent);
  }


  private boolean isKidSelected() {
    return App.kidSelected;
  }


  /**
   * Logged in means the session customer info exists and its ID code is non-empty.
   */
  private boolean isLoggedIn() {
    ClsCustomerInfo clsCustomerInfo = SessionDataManager.getCustomerInfo();
    return clsCustomerInfo != null && clsCustomerInfo.getIDCode().length() > 0;
  }


  /**
   * Treats the launch as fresh when the top running task holds exactly one activity and that
   * activity is this splash screen.
   */
  private Boolean isAppRan() {
    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);

    return (taskInfo.get(0).numActivities == 1 &&
        taskInfo.get(0).topActivity.getClassName().equals(this.getClass().getName()));
  }

  /**
   * Reads the three identifiers from the remote service; if any call throws, it logs whatever was
   * read so far and stops. A session for a different identity clears App.kidSelected and logs in
   * again, a matching identity skips the login, and no session logs in.
   */
  private void handleSSO() {
    if (serviceBounded) {
      String userCode = "", userId = "", sdid = "";
      try {
        userCode = remoteService.getUserCode();
        userId = remoteService.getUserId();
        sdid = remoteService.getSDID();
      } catch (RemoteException e) {
        AppLogger.getInstance().d(TAG, "remoteService is null2, userCode = " + userCode + ", userId = " + userId
            + ", sdid = " + sdid);
        return;
      }

      String cookie = "DanaInfo=.aoonlrjEtwkswq";
      if (isLoggedIn()) {
        // userCode is compared with the session's ID code and userId with its ID number; both must
        // match to skip the SSO login.
        if (!isLoggedInWithSameIdNumber(userCode, userId)) {
          App.kidSelected = false;
          loginSSOTask(userCode, userId, cookie, sdid);
        } else {
          handleLoggedIn();
        }
      } else {
        loginSSOTask(userCode, userId, cookie, sdid);
      }
    } else {
      AppLogger.getInstance().d(TAG, "no connection to ipc server");
      // Without a bound service, the failure is reported on the bus as an OnProxyError rather than
      // being handled here.
      EventBus.getDefault().post(new OnProxyError("ParseError"));
    }
  }


  private void loginSSOTask(String userCode, String userId, String cookie, String sdid) {
    new LoginSSOTask().execute(userCode, userId, cookie, sdid);
  }

  /**
   * Called only after isLoggedIn succeeded, so the session customer info is non-null here.
   */
  private boolean isLoggedInWithSameIdNumber(String idCode, String idNumber) {
    ClsCustomerInfo clsCustomerInfo = SessionDataManager.getCustomerInfo();
    return clsCustomerInfo.getIDCode().equals(idCode) &&
        clsCustomerInfo.getIDNumber().equals(idNumber);
  }

  /**
   * Finishes the splash so that back navigation from the login screen does not return here.
   */
  private void gotoLogin() {
    Intent mIntent = new Intent(getApplicationContext(), ActivityLogin.class);
    startActivity(mIntent);
    finish();
  }

  private void doUpdateFromCheckVersion(OnCheckVersionReturn aOnCheckVersionReturn) {
    String mDailoag = aOnCheckVersionReturn.getCheckVersion().getMessage();
    mUpdateApplicationUrl = aOnCheckVersionReturn.getCheckVersion().getUpdateUrl();

    Utils.showDialog(ActivitySplash.this, mDailoag, onUpdateDailogButtonClick);
  }

  private void doWarningFromCheckVersion(OnCheckVersionReturn aOnCheckVersionReturn) {
    String mDailoag = aOnCheckVersionReturn.getCheckVersion().getMessage();
    String mPossitive = getString(R.string.update);
    String mNegative = getString(R.string.continue_without_update);
    mUpdateApplicationUrl = aOnCheckVersionReturn.getCheckVersion().getUpdateUrl();

    Utils.showPossitiveNegativeDialog(ActivitySplash.this, mDailoag, mPossitive, mNegative, onWarningPossitiveDialogButtonClick, onWarningNegativeDialogButtonClick);
  }

  private void doInvalidFromCheckVersion(OnCheckVersionReturn aOnCheckVersionReturn) {
    // The dialog text joins the error code and message with " - ", for example code 12 and message
    // Blocked show as "12 - Blocked".
    String mDailoag = aOnCheckVersionReturn.getCheckVersion().getError_code() + " - " + aOnCheckVersionReturn.getCheckVersion().getMessage();

    Utils.showDialog(ActivitySplash.this, mDailoag, onInvalidDailogButtonClick);

  }


  private void loadApplicationFromObnetecOnline(Uri data) {
    // A missing data parameter or one that is not valid Base64 sends the user to the login screen.
    String dataParameter = data.getQueryParameter(EXTRA_DATA);
    if (dataParameter == null) {
      // there are no data.
      gotoLogin();
      return;
    }
    // A '+' in a query string can arrive decoded as a space, so spaces are turned back into '+'
    // before Base64 decoding.
    dataParameter = dataParameter.replace(' ', '+');

    try {
      sendLoginParametersData = Base64.decode(dataParameter, Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      // not Base64: there are no data.
      sendLoginParametersData = null;
    }

    if (sendLoginParametersData == null) {
      // there are no data.
      gotoLogin();
      return;
    }
    // Login is posted to this thread's Handler rather than run inline, so it starts after the
    // current callback returns.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        tryLoginToApplication(sendLoginParametersData);
      }
    });
  }

  /**
   * Decodes the bytes as UTF-8 XML into ClsLoginData and starts LoginTask with id, password and
   * code in that order. Any failure in decoding or parsing falls back to the login screen.
   */
  private void tryLoginToApplication(byte[] sendLoginParametersData) {
    try {
      String loginParameters = new String(sendLoginParametersData, "UTF-8");
      XmlParserCreator parserCreator = AppNetRequests.getParserCreator();
      GsonXml gsonXml = new GsonXmlBuilder().setXmlParserCreator(parserCreator).create();
      ClsLoginData loginData = gsonXml.fromXml(loginParameters, ClsLoginData.class);

      new LoginTask().execute(loginData.getId(), loginData.getPass(), String.valueOf(loginData.getCode()));

    } catch (Exception e) {
      e.printStackTrace();
      gotoLogin();
    }
  }

  /**
   * The post-login requests are fired before the member check. A customer with no members gets the
   * parents-only dialog instead of navigation.
   */
  private void doGetCustomerInfoResultOk(ClsCustomerInfo clsCustomerInfo) {
    callPostLoginServices();
    if (clsCustomerInfo.getArrLstMembers().size() == 0) {

      handleKidLoggedIn();
      return;
    }
    AppLogger.getInstance().d(TAG, "got successful login");
    handleLoggedIn();
  }

  private void handleKidLoggedIn() {
    new AlertDialog.Builder(ActivitySplash.this)
        .setMessage(getResources().getString(R.string.login_parents_only))
        .setPositiveButton(getResources().getString(R.string.approval), new
            DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                gotoLogin();
              }
            }).show();
    AppLogger.getInstance().d(TAG, "no child's found");
  }

  /**
   * Calling some service that we need after we login.
   */
  private void callPostLoginServices() {
    AppNetRequests.getInstance().getSafetyTips();
    AppNetRequests.getInstance().getFaqs();
    AppNetRequests.getInstance().getVaccinationTypes();
    String version = "";
    // The growth graph request passes the version of the cached graph, or an empty string when
    // none is cached.
    if (AppChildWorld.app.getClsGraphRslt() != null && AppChildWorld.app.getClsGraphRslt().getClsGrowthMeasurementGraphRslt() != null)
      version = AppChildWorld.app.getClsGraphRslt().getClsGrowthMeasurementGraphRslt().getVersion();

    AppNetRequests.getInstance().getGrowthGraph(version);
    ResourceCache.open();
  }

  /**
   * Creates a new ServiceConnection on each call. serviceBounded becomes true only when
   * onServiceConnected runs, which the platform delivers asynchronously, so an early
   * startApplication call can still see it as false.
   */
  private void bindToService() {
    Intent intent = new Intent();
    intent.setComponent(new ComponentName(REMOTE_PACKAGE_NAME, COMPONENT_NAME));
    intent.setAction(ACTION_REMOTE);
    bindService(intent, getServiceConnection(), Context.BIND_AUTO_CREATE);
  }


  private ServiceConnection getServiceConnection() {
    serviceConnection = new ServiceConnection() {
      public void onServiceConnected(ComponentName className, IBinder service) {
        remoteService = IRemoteService.Stub.asInterface(service);
        serviceBounded = true;
      }

      public void onServiceDisconnected(ComponentName className) {
        remoteService = null;
        serviceBounded = false;
      }
    };
    return serviceConnection;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public class LoginSSOTask extends AsyncTask<String, Void, Void> {


    protected void onPreExecute() {
      showProgress(true);
    }

    /**
     * The arguments arrive in the order userCode, userId, cookie, sdid, as passed by loginSSOTask,
     * and are handed to PreloginHelper in a different order.
     */
    protected Void doInBackground(String... arg) {
      String userCode = arg[0];
      String userId = arg[1];
      String cookie = arg[2];
      String sdid = arg[3];
      PreloginHelper preloginHelper = new PreloginHelper(ActivitySplash.this, userCode, userId, sdid, cookie, true);
      preloginHelper.run();
      return null;
    }

  }

  public class LoginTask extends AsyncTask<String, Void, Void> {

    protected void onPreExecute() {
      showProgress(true);
    }

    /**
     * The arguments arrive as id, password, code, while PreloginHelper takes code first, then id
     * and password.
     */
    protected Void doInBackground(String... arg) {
      String id = arg[0];
      String password = arg[1];
      String code = arg[2];
      String cookie = " DSID=YOUR_DSID_HERE; DSFirstAccess=1454587029; DSLastAccess=1454587029; DSSignInURL=/";
      PreloginHelper preloginHelper = new PreloginHelper(ActivitySplash.this, code, id, password, cookie);
      preloginHelper.run();
      return null;
    }

  }

}
