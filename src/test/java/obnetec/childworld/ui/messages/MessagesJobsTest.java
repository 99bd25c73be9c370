/*
 * Drives the messages screen through Robolectric. Each test logs in through the splash, login and
 * welcome screens, picks a child tile and opens the answers or recommendations list from the
 * drawer. It then checks the rows, the bold and unread markers, both badges, the detail screens
 * and the read state the back end reports afterwards. openMain and drawer are static and are
 * reused by other test classes. The fields main and screen are filled by openMessages (or set
 * directly by a test) and read by the badge, font and picker helpers, so one of those must run
 * first.
 */
package obnetec.childworld.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Member.ClsChangeSelectedFamilyMember;
import obnetec.childworld.api.classes.OpeningMessages.ClsMessage;
import obnetec.childworld.custom.UIUtils;
import obnetec.childworld.eventbus.events.OnGetOpeningMessagesResultArrived;
import obnetec.childworld.host.Catcher;
import obnetec.childworld.host.Host;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.ActivitySplash;
import obnetec.childworld.ui.login.ActivityLogin;
import obnetec.childworld.ui.wellcome.ItemWelcomeSelectChild;

/**
 * The messages screen (nurse answers, recommendations, child picker) against the back-end stand-in:
 * Noam (member 0) has an unread answer m-103, a read answer m-104, an unanswered question m-105 and
 * recommendations m-101 (unread) and m-102 (read); Maya (member 1) has m-201..m-203.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    /**
     * Indexes into the customer's member list; openMain reads that member's first name to find the
     * matching welcome tile.
     */
    static final int NOAM = 0, MAYA = 1;
    /** Drawer rows (FragmentNavigationDrawer's *_MENU_INDEX). */
    static final int DRAWER_MESSAGES = 1, DRAWER_RECOMMENDATIONS = 2;

    /**
     * Set when a test opens the main screen; bold compares against the bold font loaded for this
     * activity.
     */
    private ActivityChildWorldMain main;
    /**
     * The fragment in R.id.container that hosts both tabs; badge, answersCount and pickChild read
     * views from it and fail on null until it is set.
     */
    private FragmentAnswerAndRecommendation screen;

    /** Host.openMainScreen's way from the launcher to the main screen, the child's tile found by its name. */
    public static ActivityChildWorldMain openMain(int member) {
        // The launch intent comes from the package manager, so the app starts at whatever activity
        // its manifest marks as the launcher.
        Host.prepareDevice(ActivitySplash.class);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Host.launch(launcher);
        // Waits up to 15 s for the screen that splash starts next, which is cast to ActivityLogin
        // below.
        Activity login = Host.follow(splash, 15000);
        Activity welcome = Host.login((ActivityLogin) login, Host.USER_ID, Host.PASSWORD);
        // The tile is matched by the member's first name from the session's customer info, so the
        // order of the welcome list does not matter.
        String name = SessionDataManager.getCustomerInfo().getArrLstMembers().get(member).getFirstName();
        // If no tile carries the name, tile returns null and the test stops here with an
        // exception.
        tile(welcome.findViewById(R.id.lolinActivityWelcomeScrollContainer), name).findViewById(R.id.childSelectButton).performClick();
        Activity main = Host.follow(welcome, 15000);
        return (ActivityChildWorldMain) main;
    }

    /**
     * Depth-first search of the view tree for an ItemWelcomeSelectChild whose nameTextView text
     * equals name. Children are tried in index order, the first match wins, and null comes back
     * when nothing matches.
     */
    private static View tile(View view, String name) {
        if (view instanceof ItemWelcomeSelectChild && name.equals(((TextView) view.findViewById(R.id.nameTextView)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a drawer row; the drawer acts 300 ms later, once it has closed. */
    public static void drawer(ActivityChildWorldMain main, int row) {
        ListView list = main.findViewById(R.id.drawerListView);
        // The visible child at index row is clicked with position and id both equal to row, which
        // assumes the list is scrolled to its top.
        list.performItemClick(list.getChildAt(row), row, row);
        // Idling 400 ms covers the drawer's 300 ms delay with 100 ms to spare, so the new fragment
        // is in place when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The messages screen for the member, opened from the drawer row, with its list loaded. */
    private ListView openMessages(int member, int drawerRow) {
        main = openMain(member);
        // Waits until the selected member's messages are in the session, so the screen opened next
        // has data to draw.
        assertTrue("messages loaded", Host.waitFor(() -> !SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages().isEmpty(), 20000));
        drawer(main, drawerRow);
        screen = (FragmentAnswerAndRecommendation) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The drawer row decides which list is read: DRAWER_MESSAGES gives the answers list, and
        // any other row gives the recommendations list.
        int listId = drawerRow == DRAWER_MESSAGES ? R.id.lstFrgNurseMsgAnswers : R.id.lstFrgRecomendation;
        ListView list = screen.getView().findViewById(listId);
        // Rows are counted as laid-out children, so this waits for both the data and a layout
        // pass, up to 10 s.
        assertTrue("rows", Host.waitFor(() -> list.getChildCount() > 0, 10000));
        return list;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean bold(View parent, int id) {
        // Boldness is judged by identity: the row's typeface must be the very object
        // UIUtils.getBoldFont returns, so an equal but separate typeface counts as not bold.
        return ((TextView) parent.findViewById(id)).getTypeface() == UIUtils.getBoldFont(main);
    }

    /** The side-menu badge: the unread count it shows, 0 when hidden. */
    private int badge() {
        TextView count = screen.getView().findViewById(R.id.text_count);
        // A hidden badge counts as 0. A visible one must hold a plain integer or parseInt throws;
        // for example, VISIBLE with "2" gives 2.
        return count.getVisibility() == View.VISIBLE ? Integer.parseInt(count.getText().toString()) : 0;
    }

    /** The unread-answers count on the answers tab, 0 when hidden. */
    private int answersCount() {
        TextView count = screen.getView().findViewById(R.id.messageCountTextView);
        // Visibility is taken from the count's parent container, the part drawn over the tab, not
        // from the text view itself.
        return ((View) count.getParent()).getVisibility() == View.VISIBLE ? Integer.parseInt(count.getText().toString()) : 0;
    }

    /** Whether the back end now gives the message as read (a fresh GetOpeningMessages). */
    private static boolean readOnServer(String messageId) {
        // The catcher is registered on the current default bus before the request, so it cannot
        // miss the reply; unregistering it after the wait leaves each call with its own catcher.
        Catcher<OnGetOpeningMessagesResultArrived> reply = new Catcher<>(OnGetOpeningMessagesResultArrived.class);
        EventBus.getDefault().register(reply);
        AppNetRequests.getInstance().getOpeningMessagesResult();
        Host.waitFor(() -> reply.got.get() != null, 10000);
        EventBus.getDefault().unregister(reply);
        // The first message with the given id supplies its read flag; an id absent from the reply
        // raises AssertionError.
        for (ClsMessage message : reply.got.get().GetOpeningMessagesResultInfo()) {
            if (message.getMessageId().equals(messageId)) {
                return message.getRead();
            }
        }
        throw new AssertionError("no message " + messageId);
    }

    /**
     * A quick network: the answers list's first registration on the app's EventBus waits until the
     * requests already sent are answered. Everything else goes to the bus the app had.
     */
    static final class QuickReplies extends EventBus {
        /**
         * The bus that was the default before install(true). Every override forwards to it, and
         * install(false) writes it back.
         */
        static EventBus app;

        static void install(boolean on) throws ReflectiveOperationException {
            // EventBus keeps its singleton in the private static defaultInstance field, so setting
            // that field changes what EventBus.getDefault() returns for app and test code alike.
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            // app is captured only when turning on; turning off writes back the bus saved by the
            // last install(true).
            if (on) {
                app = EventBus.getDefault();
            }
            field.set(null, on ? new QuickReplies() : app);
        }

        @Override
        public void register(Object subscriber) {
            long end = System.currentTimeMillis() + 10000;
            // Only a FragmentNurseAnswersList that is not yet registered is held back. It waits in
            // 20 ms sleeps while Host reports running requests, for at most 10 s, and then
            // registers as usual; any other subscriber passes straight through.
            while (subscriber instanceof FragmentNurseAnswersList && !app.isRegistered(subscriber)
                    && Host.requestsRunning() && System.currentTimeMillis() < end) {
                SystemClock.sleep(20);
            }
            app.register(subscriber);
        }

        @Override
        public void unregister(Object subscriber) {
            // Unregister, isRegistered and post all go to the saved bus, so subscriptions made
            // through this wrapper live on the app's bus and survive install(false).
            app.unregister(subscriber);
        }

        @Override
        public boolean isRegistered(Object subscriber) {
            return app.isRegistered(subscriber);
        }

        @Override
        public void post(Object event) {
            app.post(event);
        }
    }

    @After
    public void appBus() throws ReflectiveOperationException {
        // Puts the app's bus back only when a test swapped the wrapper in; tests that never call
        // install(true) are left alone.
        if (EventBus.getDefault() instanceof QuickReplies) {
            QuickReplies.install(false);
        }
    }

    @Test
    public void nurseAnswerOpensWithItsQuestionAndIsMarkedReadHereAndOnTheServer() throws ReflectiveOperationException {
        // Installed before openMessages so that the answers list's first register is the one held
        // until pending requests finish.
        QuickReplies.install(true);
        ListView list = openMessages(NOAM, DRAWER_MESSAGES);
        // Member 0 has three rows in this order: the unread answer, the read answer and the
        // unanswered question.
        assertEquals(3, list.getAdapter().getCount());
        View unread = list.getChildAt(0), read = list.getChildAt(1), unanswered = list.getChildAt(2);
        assertEquals("האחות רינה", text(unread, R.id.txtItemNurMsgAuthor));
        assertTrue(text(unread, R.id.txtItemNurMsgAnswer).startsWith("התעוררויות לילה שכיחות"));
        assertEquals(View.VISIBLE, unread.findViewById(R.id.viewItemNurMsgReaded).getVisibility());
        assertTrue(bold(unread, R.id.txtItemNurMsgAnswer));
        assertEquals(View.GONE, read.findViewById(R.id.viewItemNurMsgReaded).getVisibility());
        assertFalse(bold(read, R.id.txtItemNurMsgAnswer));
        assertEquals("שאלה לאחות", text(unanswered, R.id.txtItemNurMsgAuthor));
        assertEquals("מתי כדאי להתחיל ללמד את נועם לרכוב על אופניים?", text(unanswered, R.id.txtItemNurMsgAnswer));
        // The side badge counts unread answers and unread recommendations together: one of each
        // gives 2.
        assertEquals(2, badge());
        // The tab count covers unread answers only, giving 1.
        assertEquals(1, answersCount());
        // the count is drawn over its tab
        View count = (View) screen.getView().findViewById(R.id.messageCountTextView).getParent();
        // getZ is elevation plus translationZ, and the count's container must be strictly above
        // the answers button.
        assertTrue(count.getZ() > screen.getView().findViewById(R.id.answersButton).getZ());

        // Tapping the row's main layout starts ActivityNurseAnswer; Host.follow waits up to 5 s
        // for it.
        unread.findViewById(R.id.lorelItemMsgMain).performClick();
        Activity detail = Host.follow(main, 5000);
        assertTrue(detail instanceof ActivityNurseAnswer);
        assertEquals("נועם מתעורר כמעט בכל לילה ובוכה. זה תקין בגיל הזה?", text(detail.findViewById(R.id.view_question), R.id.txtContMsgMessage));
        assertEquals("האחות רינה", text(detail.findViewById(R.id.view_answer), R.id.txtContMsgAuthor));
        assertTrue(text(detail.findViewById(R.id.view_answer), R.id.txtContMsgMessage).startsWith("התעוררויות לילה שכיחות"));
        detail.onBackPressed();

        // The wait's result is ignored and the assertion below checks again, so a timeout fails
        // with a plain assertion message.
        Host.waitFor(() -> list.getChildAt(0).findViewById(R.id.viewItemNurMsgReaded).getVisibility() == View.GONE, 2000);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.viewItemNurMsgReaded).getVisibility());
        // With m-103 read, the badge drops from 2 to 1 (the unread recommendation remains) and the
        // tab count drops to 0, which hides its container.
        assertEquals(1, badge());
        assertEquals(0, answersCount());
        // readOnServer is polled, each poll sending a fresh request, until the back end reports
        // m-103 as read or 10 s pass.
        assertTrue("read on the server", Host.waitFor(() -> readOnServer("m-103"), 10000));
    }

    @Test
    public void unansweredQuestionOpensWithoutAnswerAndCountsForNoBadge() {
        ListView list = openMessages(NOAM, DRAWER_MESSAGES);
        // Row 2 is the unanswered question.
        list.getChildAt(2).findViewById(R.id.lorelItemMsgMain).performClick();
        Activity detail = Host.follow(main, 5000);
        assertEquals("מתי כדאי להתחיל ללמד את נועם לרכוב על אופניים?", text(detail.findViewById(R.id.view_question), R.id.txtContMsgMessage));
        // An unanswered question leaves the answer view INVISIBLE, so it still takes its space; it
        // is not GONE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.view_answer).getVisibility());
        detail.onBackPressed();
        // the tap posted the badge counts at once: an unanswered question is not an unread answer
        assertEquals(2, badge());
        assertEquals(1, answersCount());
    }

    @Test
    public void recommendationOpensWithItsLongTextAndIsMarkedReadForTheChild() {
        ListView list = openMessages(NOAM, DRAWER_RECOMMENDATIONS);
        // Member 0 has two recommendations: row 0 is unread and drawn bold, row 1 is read.
        assertEquals(2, list.getAdapter().getCount());
        View unread = list.getChildAt(0), read = list.getChildAt(1);
        assertEquals("קוראים יחד כל ערב", text(unread, R.id.txtItemTitle));
        assertEquals("עשר דקות של ספר לפני השינה", text(unread, R.id.txtItemRecommendation));
        assertTrue(bold(unread, R.id.txtItemRecommendation));
        assertEquals("שחייה בטוחה", text(read, R.id.txtItemTitle));
        assertFalse(bold(read, R.id.txtItemRecommendation));
        assertEquals(2, badge());

        // The tap goes to the item_recomed view inside the row, which starts the recommendation's
        // detail screen.
        unread.findViewById(R.id.item_recomed).performClick();
        Activity detail = Host.follow(main, 5000);
        View recommendation = detail.findViewById(R.id.view_recommend);
        // The detail screen reuses the message layout: the title sits in the author field and the
        // long text in the message field.
        assertEquals("קוראים יחד כל ערב", text(recommendation, R.id.txtContMsgAuthor));
        assertTrue(text(recommendation, R.id.txtContMsgMessage).startsWith("קריאה משותפת מעשירה את אוצר המילים"));
        detail.onBackPressed();

        Host.waitFor(() -> !bold(list.getChildAt(0), R.id.txtItemRecommendation), 2000);
        assertFalse(bold(list.getChildAt(0), R.id.txtItemRecommendation));
        // Reading the unread recommendation takes the badge from 2 to 1, the unread answer still
        // counting.
        assertEquals(1, badge());
        // UpdateRecommendationMessagesStatus names the child by its ID code and number
        assertTrue("read on the server", Host.waitFor(() -> readOnServer("m-101"), 10000));
    }

    /** Opens the header's child gallery and taps the member's tile; the request leaves 200 ms later. */
    private void pickChild(int member) {
        screen.getView().findViewById(R.id.childPickerButton).performClick();
        // 400 ms of idling lets the gallery open and fill before its tiles are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        String name = SessionDataManager.getCustomerInfo().getArrLstMembers().get(member).getFirstName();
        ViewGroup gallery = screen.getView().findViewById(R.id.selectChildGalleryLayout);
        // Every tile whose nameTextView equals the member's first name gets its select button
        // tapped.
        for (int i = 0; i < gallery.getChildCount(); i++) {
            if (name.equals(text(gallery.getChildAt(i), R.id.nameTextView))) {
                gallery.getChildAt(i).findViewById(R.id.childSelectButton).performClick();
            }
        }
        // The progress indicator is already showing right after the tap, before the request
        // leaves.
        assertTrue(screen.isProgressVisible());
        // Another 300 ms passes the 200 ms delay, so the change-member request has been sent when
        // this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void childPickerSelectsAnotherChildOnTheServerAndShowsItsMessages() {
        openMessages(NOAM, DRAWER_MESSAGES);
        pickChild(MAYA);
        // Waits up to 10 s for the header to show member 1's name.
        assertTrue(Host.waitFor(() -> "מאיה".equals(text(screen.getView(), R.id.childNameTextView)), 10000));
        ListView list = screen.getView().findViewById(R.id.lstFrgNurseMsgAnswers);
        // Member 1 has a single answer. Both the adapter count and the laid-out children must
        // reach 1, so leftover rows from member 0 keep the wait going.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1, 10000));
        // the rows come from the server's GetOpeningMessages for its selected child
        assertEquals("האחות מיכל", text(list.getChildAt(0), R.id.txtItemNurMsgAuthor));
        // The session's selected member must now carry member 1's ID number.
        assertEquals("345678916", SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDNumber());
        assertEquals(2, badge());
        assertFalse(screen.isProgressVisible());
    }

    @Test
    public void failedChildSwitchHidesTheProgressAndKeepsTheCurrentChild() {
        openMessages(MAYA, DRAWER_MESSAGES);
        ClsChangeSelectedFamilyMember current = SessionDataManager.getChangeSelectedFamilyMember();
        // The latest dialog from before the failure is kept, so the wait below can spot a new
        // dialog by identity.
        Object dialogBefore = ShadowAlertDialog.getLatestAlertDialog();
        // The running server is fetched and stopped, so the picker's change request gets no
        // answer.
        BackendServer.start().stop();
        pickChild(NOAM);
        // the app tells of the failed request (a dialog that restarts the app: not tapped here)
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialogBefore, 10000));
        assertTrue(Host.waitFor(() -> !screen.isProgressVisible(), 5000));
        // assertSame requires the very same session object as before the failed switch, not a
        // replacement.
        assertSame(current, SessionDataManager.getChangeSelectedFamilyMember());
        assertEquals("345678916", SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getIDNumber());
        assertEquals("מאיה", text(screen.getView(), R.id.childNameTextView));
        // Member 1's single answer row is still in the list.
        assertEquals(1, ((ListView) screen.getView().findViewById(R.id.lstFrgNurseMsgAnswers)).getAdapter().getCount());
    }

    @Test
    public void answersThatArriveWhileTheScreenIsOffShowWhenItIsOnAgain() {
        main = openMain(NOAM);
        assertTrue(Host.waitFor(() -> !SessionDataManager.getChangeSelectedFamilyMember().getArrLstMessages().isEmpty(), 20000));
        // The controller drives this already-running activity through pause, stop, restart and
        // resume.
        ActivityController<?> controller = Host.controllerOf(main);
        // the list asks; the device's screen turns off before the back end answers
        synchronized (BackendServer.start()) {
            drawer(main, DRAWER_MESSAGES);
            controller.pause().stop();
        }
        // Host.settled gets up to 10 s while the activity stays stopped, so the answer arrives in
        // that state.
        Host.settled(10000);
        controller.restart().resume();
        // The fragment is looked up again after resume instead of reusing one from before the
        // stop.
        screen = (FragmentAnswerAndRecommendation) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = screen.getView().findViewById(R.id.lstFrgNurseMsgAnswers);
        // All three answer rows for member 0 must be laid out within 5 s of resuming.
        assertTrue("rows", Host.waitFor(() -> list.getChildCount() == 3, 5000));
    }
}
