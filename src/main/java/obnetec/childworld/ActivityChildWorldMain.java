/*
 * Hosts the app's main screen: a navigation drawer fragment, one fragment container whose content
 * each drawer callback swaps, and a full-screen web overlay for an external page. Each drawer
 * selection builds a fragment transaction with fade animations; settings, safety and questions are
 * added to the back stack under their simple class names, while home, messages and recommendations
 * replace the content without a back stack entry. Back key presses go through onKeyDown, which
 * gives the web overlay and the drawer first claim, then asks the current FragmentBase for the
 * name of the screen it came from and lets doBack route on that name. The instance is published in
 * a static field from onCreate to onDestroy, and it listens on the EventBus only while resumed.
 */
package obnetec.childworld;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import obnetec.childworld.api.classes.CustomerInfo.ClsMember;
import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;
import obnetec.childworld.eventbus.events.OnPushDataReturn;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.NewChildRecords.FragmentAddNewRecord;
import obnetec.childworld.ui.NewChildRecords.FragmentRecordChildImage;
import obnetec.childworld.ui.contactNurse.FragmentSendQuestionToNurse;
import obnetec.childworld.ui.growth.FragmentGrowthMain;
import obnetec.childworld.ui.home.FragmentHome;
import obnetec.childworld.ui.home.HomeAnimationHelper;
import obnetec.childworld.ui.messages.FragmentAnswerAndRecommendation;
import obnetec.childworld.ui.navigation.FragmentNavigationDrawer;
import obnetec.childworld.ui.questions.FragmentQuestionsCategory;
import obnetec.childworld.ui.safety.FragmentSafetyCategories;
import obnetec.childworld.ui.settings.FragmentChangePassword;
import obnetec.childworld.ui.settings.FragmentSettings;
import obnetec.childworld.ui.skill.FragmentSkillMain;
import obnetec.childworld.ui.vaccination.FragmentVaccinationMain;

public class ActivityChildWorldMain extends ActivityBase
														implements FragmentNavigationDrawer.NavigationSideMenuCallbacks{

	/**
	 * Drawer fragment taken from the layout in onCreate; the drawer methods below all delegate to
	 * it, so none of them may run before onCreate.
	 */
	protected FragmentNavigationDrawer mNavigationDrawerFragment;

	private static final String TAG = "ActivityChildWorldMain";

	/**
	 * Layer holding the web view and its close button; while it is visible, back presses go to the
	 * web page before anything else.
	 */
	private RelativeLayout mWebViewLayer;
	private WebView mWebView;

	/**
	 * Close button on the overlay; doBack triggers it through performClick once the web view has
	 * no history left.
	 */
	private ImageButton mImgBtnCloseGraph;

	public FragmentNavigationDrawer getNavigationDrawerFragment() {
		return mNavigationDrawerFragment;
	}


	/**
	 * get the Activity instance
	 */
	public static ActivityChildWorldMain getInstance(){
	  // Null before onCreate and after onDestroy, since _this is set and cleared there.
	  return _this;
	}
	
	/**
	 * Each drawer selection creates a fresh instance, so these hold only the last home or settings
	 * screen created.
	 */
	FragmentHome					mFragmentHome;
	FragmentSettings		        mFragmentSettings;
	ClsMember						child;


	/**
	 * Set in onCreate and cleared in onDestroy; the disclaimer dialog listener reaches the web
	 * overlay through it.
	 */
	public static ActivityChildWorldMain _this; 

	@Override
	protected void onResume() {
		super.onResume();
		// Registration covers only the resumed period, so OnPushDataReturn events posted while the
		// activity is paused are not delivered here.
		EventBus.getDefault().register(this);


	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}



	/**
	 * Walks the package's signing signatures and feeds each into a new SHA digest; a missing
	 * package or algorithm is caught and ignored.
	 */
	public void getHashKey(){
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// log when this is the last activity in the stack

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks for up to 10 running tasks and reads the first entry; one activity in that task
		// with this class on top means nothing sits beneath this screen. The result is only
		// logged.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(10);
		if(taskInfo.get(0).numActivities == 1 && taskInfo.get(0).topActivity.getClassName().equals(this.getClass().getName())) {

			Log.i(TAG, "This is last activity in the stack");
		}

		super.onCreate(savedInstanceState);

		showProgress(false);
		FacebookSdk.sdkInitialize(getApplicationContext());
		getHashKey();

		setContentView(R.layout.activity_child_world_main);
		_this = this;
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}


		// The drawer fragment is declared in the layout, so it exists once setContentView has
		// returned; setUp binds it to the DrawerLayout and the drawer starts closed.
		mNavigationDrawerFragment = (FragmentNavigationDrawer)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		mNavigationDrawerFragment.closeDrawer();

		// init must run before setWebView, which uses the views that init looks up.
		init();
		setWebView();
		
	}//onCreate()


	@Override
	protected void onDestroy() {
		super.onDestroy();
		_this = null;


	}

	public boolean isDrawerOpen(){
		return mNavigationDrawerFragment.isDrawerOpen();
	}

	public void openDrawer() {
		// Unread counts are read from the selected family member's messages in the session each
		// time the drawer opens, so the drawer shows current figures.
		ClsChangeSelectedFamilyMember changeSelectedFamilyMember = SessionDataManager.getChangeSelectedFamilyMember();
		int numOfUnreadNurseMessages = changeSelectedFamilyMember.getArrLstMessages().getUnreadNurse();

		int numOfUnreadRecommendations = changeSelectedFamilyMember.getArrLstMessages().getUnreadRecommendations();

		// The drawer takes recommendations first, then nurse messages.
		mNavigationDrawerFragment.openDrawer(numOfUnreadRecommendations,numOfUnreadNurseMessages);
	}

	public void closeDrawer() {
		mNavigationDrawerFragment.closeDrawer();
	}

	@Override
	public void onNavigationHomeSelected() {
		// Home replaces the container with no back stack entry, so it is the base screen; doBack
		// sends many previous names back here.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mFragmentHome = new FragmentHome();

		transaction.setCustomAnimations(
				R.anim.fade_in,
				R.anim.fade_out);
		transaction.replace(R.id.container, mFragmentHome);
		transaction.commit();

	}

	@Override
	public void onNavigationSettingsSelected() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mFragmentSettings = new FragmentSettings();
		// Back from settings goes home, as from its sibling drawer screens (safety, questions),
		// whatever screen it replaced.
		mFragmentSettings.setFragmentPrev(FragmentHome.class.getSimpleName());

		transaction.setCustomAnimations(
				R.anim.fade_in,
				R.anim.fade_out);
		// Tagged and stacked under its simple class name, as the safety and questions screens are.
		transaction.replace(R.id.container, mFragmentSettings,FragmentSettings.class.getSimpleName())
				.addToBackStack(FragmentSettings.class.getSimpleName());
		transaction.commit();

	}

	@Override
	public void onNavigationSecuritySelected() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(
				R.anim.fade_in,
				R.anim.fade_out);
		transaction.replace(R.id.container, new FragmentSafetyCategories(),FragmentSafetyCategories.class.getSimpleName())
				.addToBackStack(FragmentSafetyCategories.class.getSimpleName());
		transaction.commit();

	}

	@Override
	public void onNavigationQuestionsSelected() {

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(
				R.anim.fade_in,
				R.anim.fade_out);
		transaction.replace(R.id.container, new FragmentQuestionsCategory(),FragmentQuestionsCategory.class.getSimpleName())
			.addToBackStack(FragmentQuestionsCategory.class.getSimpleName());
		transaction.commit();
	}

	@Override
	public void onNavigationMessagesSelected() {

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(
				R.anim.fade_in,
				R.anim.fade_out);
		// Messages and recommendations use the same fragment class without a back stack entry; the
		// recommendation variant differs only by the setRecommendationView call before the commit.
		transaction.replace(R.id.container, new FragmentAnswerAndRecommendation());
		transaction.commit();

	}

	@Override
	public void onNavigationRecommendationSelected() {

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(
				R.anim.fade_in,
				R.anim.fade_out);

		FragmentAnswerAndRecommendation fragAR= new FragmentAnswerAndRecommendation();
		// Switches the new fragment to its recommendation view before the transaction attaches it.
		fragAR.setRecommendationView();
		transaction.replace(R.id.container, fragAR);
		transaction.commit();

	}

	@Override
	public void onNavigationGoToOnlineSelected() {

		// Delegates to the static launcher below with the home target.
		gotoObnetecOnline(this,TargetPageEnum.Home);
	}

	@Override
	public void onNavigationGadaltaSelected(Context context) {
		// Only the positive button acts: it loads the customer's growth link into the web overlay
		// through getInstance. The negative button just lets the dialog close.
		DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						// disclaimer accepted
						String url = SessionDataManager.getCustomerInfo().getGrowthLink();
						ActivityChildWorldMain.getInstance().setWebViewVisible(url);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// do nothing
						break;
				}
			}
		};
		// The dialog is built on the context passed in by the drawer, which need not be this
		// activity.
		new AlertDialog.Builder(context)
				.setMessage(R.string.disclaimer_gadalta)
				.setPositiveButton(R.string.disclaimer_continue, listener)
				.setNegativeButton(R.string.disclaimer_cancel, listener)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only show items in the action bar relevant to this screen
		// if the drawer is not showing. Otherwise, let the drawer
		// decide what to show in the action bar.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.child_world_main, menu);
			return true;
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The visible web overlay and the open drawer take back first. Else, with no add-record
		// form shown, back is routed by the current fragment's previous name.
		// When the form is shown, it animates out and the key still falls through to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebViewLayer.getVisibility() == View.VISIBLE || isDrawerOpen()) {
				// An add-record form on screen is flagged that this press was used by the overlay
				// or drawer above it.
				if (FragmentAddNewRecord.shownInstance != null) {
					FragmentAddNewRecord.shownInstance.backTakenAbove = true;
				}
				// doBack(null) closes the overlay or drawer and returns false, so onKeyDown
				// reports the key as not handled and skips the superclass.
				return doBack(null);
			}
			// back press on add new record
			// The form's zoomed picture stands on top of it and is closed first.
			if(FragmentAddNewRecord.shownInstance==null || getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentRecordChildImage) {
				// The container must hold a FragmentBase; a null previous name makes doBack treat
				// the container as FragmentHome.
				String fragmentPrevName = ((FragmentBase) getSupportFragmentManager().findFragmentById(R.id.container)).getFragmentPrev();
				return doBack(fragmentPrevName);
			}
			else {
				FragmentAddNewRecord.shownInstance.exitFragmentWithAnimation();
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// handles back according to the fragment the current one was opened from
	public boolean doBack(String fragmentPrev){

		//current fragment has no previous fragment: close the web view or drawer, collapse the home buttons, or move the task to back
		if (fragmentPrev == null ){
			// Order matters: overlay first, then drawer, then the home screen's button panel; only
			// when none of these applies is the task moved to back, which leaves the activity
			// alive.
			if(mWebViewLayer.getVisibility() == View.VISIBLE) {
				// Web history is walked back one page per press; only with no history left does
				// the close button hide the overlay.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					mImgBtnCloseGraph.performClick();
				}
			}
			else if(isDrawerOpen())
				closeDrawer();
			else {
				// With no previous name and neither overlay nor drawer showing, the container is
				// taken to be the home screen, and the cast requires it.
				FragmentHome curFragment = (FragmentHome) getSupportFragmentManager().findFragmentById(R.id.container);
				HomeAnimationHelper animHelper = curFragment.getHomeAnimationHelper();
				// The button container's tag holds its state as a string. A tag starting with
				// "open" is animated closed; no helper, a null tag or one starting with "close"
				// sends the app to the background. A tag starting with neither word is consumed
				// with no action.
				if (animHelper != null && animHelper.getButtonContainerTag() != null && !((String) animHelper.getButtonContainerTag()).startsWith("close")) {

					if (((String) animHelper.getButtonContainerTag()).startsWith("open"))
						animHelper.startCloseToBottomAnimation(0);
				} else {
					moveTaskToBack(true);
				}
			}
			return false;
			
		}
		
		// Most names are compared against simple class names or TAG constants; the vaccination and
		// growth branches compare against string literals, which do not follow a class rename.
		if (fragmentPrev.equals(FragmentHome.class.getSimpleName())){
			onNavigationHomeSelected();
		}

		else if (fragmentPrev.equals(FragmentSettings.class.getSimpleName())){
			// No screen records settings' name (settings records home, the password screen its own),
			// and settings has no screen of its own to close: back goes home.
			onNavigationHomeSelected();


		}

		else if(fragmentPrev.equals(FragmentChangePassword.TAG)){
            // The container is cast to the screen that the name refers to; if another fragment is
            // shown, the cast throws ClassCastException.
            FragmentChangePassword f = (FragmentChangePassword) getSupportFragmentManager().findFragmentById(R.id.container);
            f.doButtonCloseFragmentClick();


        }

		else if (fragmentPrev.equals(FragmentSendQuestionToNurse.class.getSimpleName())){
			FragmentSendQuestionToNurse f = (FragmentSendQuestionToNurse) getSupportFragmentManager().findFragmentById(R.id.container);
			f.closeFragment();
		}

		else if (fragmentPrev.equals(FragmentRecordChildImage.class.getSimpleName())){
			FragmentRecordChildImage f = (FragmentRecordChildImage) getSupportFragmentManager().findFragmentById(R.id.container);
			f.closeFragment();
		}

		else if (fragmentPrev.equals(FragmentSkillMain.TAG)){
			// Skill, vaccination and growth screens first close an open popup or control, and only
			// a later back press closes the whole screen.
			if(((FragmentSkillMain)getSupportFragmentManager().findFragmentById(R.id.container)).isControlOpen()){
				((FragmentSkillMain)getSupportFragmentManager().findFragmentById(R.id.container)).closePopupWithAnimation();
			}
			else{
				((FragmentSkillMain)getSupportFragmentManager().findFragmentById(R.id.container)).closeFragment();
			}


		}

		else if (fragmentPrev.equals("FragmentVaccinationMain")){
			if(((FragmentVaccinationMain)getSupportFragmentManager().findFragmentById(R.id.container)).isControlOpen()){
				((FragmentVaccinationMain)getSupportFragmentManager().findFragmentById(R.id.container)).closePopupWithAnimation();
			}
			else{
				((FragmentVaccinationMain)getSupportFragmentManager().findFragmentById(R.id.container)).closeFragment();
			}

		}

		else if (fragmentPrev.equals(FragmentAnswerAndRecommendation.class.getSimpleName())) {
			onNavigationHomeSelected();

		}
		else if (fragmentPrev.equals("FragmentGrowthMain")){
			if(((FragmentGrowthMain)getSupportFragmentManager().findFragmentById(R.id.container)).isControlOpen()){
				((FragmentGrowthMain)getSupportFragmentManager().findFragmentById(R.id.container)).closeControl();
			}
			else{
				((FragmentGrowthMain)getSupportFragmentManager().findFragmentById(R.id.container)).closeFragment();
			}

		}

		else
			onNavigationHomeSelected();

        // Every path returns false; a name matching no branch falls back to home.
        return false;

	}
	
	/**
	 * Launches the installed app whose package name is in a string resource. If it is not
	 * installed, opens its store listing through the market: scheme, and if no app handles that
	 * scheme, through the store's web page.
	 */
	public static void gotoObnetecOnline(Context context, TargetPageEnum pageName){
		PackageManager pm = context.getPackageManager();

		// The package name is read through getCurrentActivityContext rather than the context
		// passed in.
		String obnetecOnlinePackage= ActivityChildWorldMain.getCurrentActivityContext().getResources().getString(R.string.obnetec_onlinePackage);
		Intent launchIntent = pm.getLaunchIntentForPackage(obnetecOnlinePackage);
		if (launchIntent != null) {
			context.startActivity(launchIntent);
		} else {
			try {
				String url = "market://details?id=" + obnetecOnlinePackage;
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				String url = "https://play.google.com/store/apps/details?id=" + obnetecOnlinePackage;
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(url)));
			}
		}
	}//gotoObnetecOnline()

	public static void gotoGadaltaLink(Context context){

		// Opens the fixed site in whichever app handles ACTION_VIEW for it, started from the given
		// context.
		Uri uri = Uri.parse("http://gadalta.org.il".replace("\n",""));
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

	}


    /**
     * EventBus delivers OnPushDataReturn here by method name while the activity is resumed. When
     * the session holds a pushed message for a child found in the family list (index not -1), it
     * asks the server to switch the selected family member to that child.
     */
    public void onEvent(OnPushDataReturn event) {
        if(SessionDataManager.hasMessage() && SessionDataManager.getMessageForChildId() != null
                && SessionDataManager.getIndexChildById() != -1) {
            AppNetRequests.getInstance().changeSelectedFamilyMember(SessionDataManager.getIndexChildById());
        }
    }

	private void init(){
		mImgBtnCloseGraph = (ImageButton) findViewById(R.id.mImgBtnCloseGraph);
		mWebViewLayer = (RelativeLayout) findViewById(R.id.webViewLayout);
		mWebView = (WebView) findViewById(R.id.webView);

	}

	public void setWebView(){
		// A plain WebViewClient keeps link navigation inside this web view instead of handing it
		// to a browser; the layer starts hidden until setWebViewVisible is called.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebViewLayer.setVisibility(View.GONE);
		mImgBtnCloseGraph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the layer leaves the loaded page in place; the next setWebViewVisible
				// loads a new URL over it.
				mWebViewLayer.setVisibility(View.GONE);
			}
		});

	}

	public void setWebViewVisible(String url){
		mWebViewLayer.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
		// bringToFront raises the layer above its siblings, such as the fragment container, so it
		// covers the current screen.
		mWebViewLayer.bringToFront();
	}

}
