/*
 * Drives the growth feature end to end under native graphics. openMain walks from a fresh device
 * through login to a child's main screen and waits for the journal; growthTab opens the growth
 * list, and openRecord scrolls it to a date and taps the row. The tests then check the growth
 * screen's values, its panel animations and date switcher, the chart screen's pixels and the share
 * intents. The field main holds the main screen for every helper, and graph holds the chart screen
 * while one is open; openChart and closeChart keep only one open. advance moves the main looper's
 * clock in 50 ms steps, and positions are read from the views' animations at the current animation
 * time.
 */
package obnetec.childworld.ui.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.eventbus.events.OnGeneralResultUpdate;
import obnetec.childworld.host.Catcher;
import obnetec.childworld.host.DeviceMediaStore;
import obnetec.childworld.host.Host;
import obnetec.childworld.net.AppNetRequests;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.NewChildRecords.FragmentAddNewRecord;
import obnetec.childworld.ui.home.FragmentHome;
import obnetec.childworld.ui.newChildRecords.FragmentRecordAddGrowth;

/**
 * The growth jobs from the home screen's growth tab: the list, the growth screen with its panels and
 * date switcher, the growth chart, and sharing the shown panel. Tiles: 0 is the girl (born
 * 2025-08-20), 1 the boy (born 2022-03-01).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrowthJobsTest {

    /**
     * Tile positions on the welcome screen; openMain passes them to Host.openMainScreen.
     */
    private static final int GIRL = 0;
    private static final int BOY = 1;

    /**
     * Set by openMain, which each test calls first; every helper that looks up views or fragments
     * reads it.
     */
    private FragmentActivity main;

    @Before
    public void signedOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void theGrowthTabListsTheGrowthRecordsATapOpensOneAndPlusOpensTheGrowthForm() {
        openMain(GIRL);
        FragmentGrowthList list = growthTab();
        // The girl's four growth records; a set is used because rowDates sees the same row in
        // several scroll positions.
        assertEquals(Set.of("24.11.26", "20.05.26", "23.12.25", "22.09.25"), rowDates(list.getView()));

        FragmentGrowthMain growth = openRecord(list, "20.05.26");
        assertEquals("7.90", text(growth.getView(), R.id.mTxtViewGrowthWeightValue));
        assertEquals("68.5", text(growth.getView(), R.id.textViewFrgmentGrowthMainHeightValue));
        growth.getView().findViewById(R.id.closeGrowthFragmentButton).performClick();
        // A second of clock lets the closing transaction and its animation finish before the list
        // is used again.
        advance(1000);

        View plus = list.getView().findViewById(R.id.growthPlusButton);
        plus.performClick();
        advance(1000);
        // Plus replaces the container with FragmentAddNewRecord, whose inner container holds the
        // growth form.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentAddNewRecord);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.recordFragmentContainer) instanceof FragmentRecordAddGrowth);
        // Plus is INVISIBLE, keeping its place in the layout, until the form closes.
        assertEquals(View.INVISIBLE, plus.getVisibility());
        main.findViewById(R.id.closeAddItemFragmentButton).performClick();
        advance(1000);
        assertEquals(View.VISIBLE, plus.getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }

    @Test
    public void theGrowthScreenShowsTheMeasuresThePlantAndTheGaugeAndItsDatesStepThroughTheRecords() {
        openMain(GIRL);
        FragmentGrowthMain growth = openRecord(growthTab(), "22.09.25");
        View screen = growth.getView();
        assertEquals("4.30", text(screen, R.id.mTxtViewGrowthWeightValue));
        assertEquals("59", text(screen, R.id.mTxtViewGrowthWeightPercentageValue));
        assertEquals("54.0", text(screen, R.id.textViewFrgmentGrowthMainHeightValue));
        assertEquals("69", text(screen, R.id.mTxtViewGrowthHeightPercentageValue));
        assertEquals("22.09.25", text(screen, R.id.textViewCustomGrowthDateSwitcherDate));
        // the header's figures show whole: the last one has the height of its text
        TextView figure = screen.findViewById(R.id.mTxtViewGrowthWeightPercentageValue);
        // The figure's height less its padding equals its text layout's height, so none of the
        // text is cut off.
        assertEquals(figure.getLayout().getHeight(), figure.getHeight() - figure.getTotalPaddingTop() - figure.getTotalPaddingBottom());

        // a height: the height panel first, the plant of the top band grown to the 69th percentile
        FragmentGrowthHeight height = (FragmentGrowthHeight) panel();
        ImageView plant = height.getView().findViewById(R.id.imageViewFragmentGrowthHeightPlant);
        // 69 falls in the top band, so the tallest plant picture is used.
        assertEquals(R.drawable.growth_height_plant_6, shadowOf(plant.getDrawable()).getCreatedFromResId());
        // The plant is pushed down by height × (0.97 − 0.94 × p / 100): at p = 69 that is 0.97 −
        // 0.6486 = 0.3214 of its height, so a higher percentile shows more plant. The tolerance is
        // 1 px.
        assertEquals(plant.getHeight() * (0.97f - 0.94f * 69 / 100), translationY(plant), 1);
        View label = height.getView().findViewById(R.id.textViewFragmentGrowthHeightHeightLabel);
        assertEquals("54.0 ס\"מ", ((TextView) label).getText().toString());
        // the label sits at the plant's top (its top 15 dp above it)
        int[] plantAt = new int[2], labelAt = new int[2];
        plant.getLocationInWindow(plantAt);
        label.getLocationInWindow(labelAt);
        // The plant's top after its translation should be the label's top plus 15 dp in pixels (15
        // px at density 1), within 2 px.
        assertEquals(plantAt[1] + translationY(plant), labelAt[1] + 15 * main.getResources().getDisplayMetrics().density, 2);
        // The selector at half the screen's width marks the height tab; on the weight tab it is at
        // 0.
        assertEquals(screen.getWidth() / 2f, screen.findViewById(R.id.selectorView).getTranslationX(), 0.5);

        // the height dates: her first, so the next is the newer one, and the plant follows it (41st percentile)
        View previous = screen.findViewById(R.id.buttonCustomGrowthDateSwitcherPreviousDate);
        View next = screen.findViewById(R.id.buttonCustomGrowthDateSwitcherNextDate);
        // 22.09.25 is her first height record, so only next is enabled.
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());
        next.performClick();
        // Three seconds let the date switch and the plant's animation finish before positions are
        // read.
        advance(3000);
        assertEquals("23.12.25", text(screen, R.id.textViewCustomGrowthDateSwitcherDate));
        assertEquals("61.5", text(screen, R.id.textViewFrgmentGrowthMainHeightValue));
        assertEquals("41", text(screen, R.id.mTxtViewGrowthHeightPercentageValue));
        assertEquals(R.drawable.growth_height_plant_5, shadowOf(plant.getDrawable()).getCreatedFromResId());
        // At p = 41 the offset is 0.97 − 0.3854 = 0.5846 of the plant's height, lower than before.
        assertEquals(plant.getHeight() * (0.97f - 0.94f * 41 / 100), translationY(plant), 1);

        // the weight tab: the gauge turned to the record's weight percentile (38), the value drawn
        screen.findViewById(R.id.selectorViewSlider).performClick();
        advance(3000);
        assertEquals(0, screen.findViewById(R.id.selectorView).getTranslationX(), 0.5);
        FragmentGrowthWeight weight = (FragmentGrowthWeight) panel();
        ImageView pin = weight.getView().findViewById(R.id.imageViewFragmentGrowthWidthPin);
        // The gauge spans 180 degrees, so percentile p turns the pin p × 180 / 100 degrees: 38
        // gives 68.4°, 43 gives 77.4°.
        assertEquals(38 * 180 / 100f, rotation(pin), 0.5);
        assertNotNull(((ImageView) weight.getView().findViewById(R.id.imageViewFragmentGrowthWidthCanvas)).getDrawable());
        // Switching panels keeps the shown date.
        assertEquals("23.12.25", text(screen, R.id.textViewCustomGrowthDateSwitcherDate));

        // the weight dates, and the gauge following them (43rd percentile)
        next.performClick();
        advance(3000);
        assertEquals("20.05.26", text(screen, R.id.textViewCustomGrowthDateSwitcherDate));
        assertEquals("7.90", text(screen, R.id.mTxtViewGrowthWeightValue));
        assertEquals("43", text(screen, R.id.mTxtViewGrowthWeightPercentageValue));
        assertEquals(43 * 180 / 100f, rotation(pin), 0.5);
        // Going back a date restores the earlier record's values and turns the pin back to 38's
        // angle.
        previous.performClick();
        advance(3000);
        assertEquals("23.12.25", text(screen, R.id.textViewCustomGrowthDateSwitcherDate));
        assertEquals(38 * 180 / 100f, rotation(pin), 0.5);

        // Back, as the system hands it to the activity, closes the screen
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advance(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }

    @Test
    public void theBoysChartsDrawTheCurvesAndThePointsColouredByTheChartsOwnPercentile() {
        openMain(BOY);
        // the boy's percentiles: weight 57 55 55 52 57, height 56 51 52 44 55 (06.09.22: 52 and 44);
        // the chart of his last record, 10.03.26 (57 and 55)
        FragmentGrowthMain growth = openRecord(growthTab(), "10.03.26");
        View screen = growth.getView();

        // The chart screen gets its graph type, the current measure and the record's date as
        // extras.
        Intent heightIntent = openChart(screen);
        assertEquals(CanvasView.GraphType.BoysHeight, heightIntent.getSerializableExtra("type"));
        // His height on 10.03.26 is 104 cm.
        assertEquals(104.0f, heightIntent.getFloatExtra("currentMeasure", 0), 0.001);
        assertEquals("10.03.26", heightIntent.getStringExtra("MeasureDate"));
        Map<Integer, Integer> heightChart = chartColours();
        assertCurves();
        // Of his height percentiles only 44 (06.09.22) is under 50, so blue dots are expected on
        // that chart; his last one, 55, gives the purple drop.
        assertTrue(count(heightChart, R.drawable.graph_drop_purple) > 0);
        assertTrue(count(heightChart, R.drawable.graph_dot_purple) > 0);
        assertTrue(count(heightChart, R.drawable.graph_dot_blue) > 0);

        Intent weightIntent = openWeightChart(screen);
        assertEquals(CanvasView.GraphType.BoysWeight, weightIntent.getSerializableExtra("type"));
        assertEquals(16.8f, weightIntent.getFloatExtra("currentMeasure", 0), 0.001);
        Map<Integer, Integer> weightChart = chartColours();
        assertCurves();
        assertTrue(count(weightChart, R.drawable.graph_drop_purple) > 0);
        assertTrue(count(weightChart, R.drawable.graph_dot_purple) > 0);
        // All his weight percentiles are 50 or more, so the weight chart has no blue dots at all.
        assertEquals(0, count(weightChart, R.drawable.graph_dot_blue));

        // from his last record, each previous date is an older one, back to his first
        closeChart();
        View previous = screen.findViewById(R.id.buttonCustomGrowthDateSwitcherPreviousDate);
        // He has five records, so four previous steps from the last reach the first, and then
        // previous is disabled.
        for (String date : new String[]{"12.03.24", "07.03.23", "06.09.22", "03.05.22"}) {
            previous.performClick();
            advance(1000);
            assertEquals(date, text(screen, R.id.textViewCustomGrowthDateSwitcherDate));
        }
        assertFalse(previous.isEnabled());
    }

    @Test
    public void theGirlsChartsAreTheGirlsOnesAndMarkTheShownRecord() {
        openMain(GIRL);
        // the girl's 24.11.26: weight 9.40 (44th percentile), height 76.0 (34th)
        FragmentGrowthMain growth = openRecord(growthTab(), "24.11.26");
        View screen = growth.getView();
        Intent heightIntent = openChart(screen);
        assertEquals(CanvasView.GraphType.GirlsHeight, heightIntent.getSerializableExtra("type"));
        assertEquals("24.11.26", heightIntent.getStringExtra("MeasureDate"));
        Map<Integer, Integer> heightChart = chartColours();
        assertCurves();
        // Her height percentile 34 is under 50, so the shown record's drop is the blue one.
        assertTrue(count(heightChart, R.drawable.graph_drop_blue) > 0);

        Intent weightIntent = openWeightChart(screen);
        assertEquals(CanvasView.GraphType.GirlsWeight, weightIntent.getSerializableExtra("type"));
        assertEquals(9.4f, weightIntent.getFloatExtra("currentMeasure", 0), 0.001);
        Map<Integer, Integer> weightChart = chartColours();
        assertCurves();
        // Her weight percentile 44 is also under 50: a blue drop again.
        assertTrue(count(weightChart, R.drawable.graph_drop_blue) > 0);

        // later the chart is drawn again (a scroll, a redraw): its picture is still there
        advance(1000);
        // graph is still the weight chart opened above.
        ImageView chart = graph.findViewById(R.id.DrawingImageView);
        // The test passes as long as drawing the view onto a new bitmap a second later completes
        // without an exception.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theShownPanelIsSharedByEmailSmsWhatsAppAndFacebook() {
        openMain(GIRL);
        // The shared pictures' stream addresses are read back through DeviceMediaStore in
        // assertSharedPicture.
        DeviceMediaStore.install();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        FragmentGrowthMain growth = openRecord(growthTab(), "22.09.25");
        View screen = growth.getView();
        screen.findViewById(R.id.mImgBtnGrowthShare).performClick();
        advance(1000);
        ViewGroup control = screen.findViewById(R.id.mViewGrowthContainer);
        assertTrue(growth.isControlOpen());
        Bitmap shown = ((BitmapDrawable) ((ImageView) control.findViewById(R.id.mImgViewShareGrowth)).getDrawable()).getBitmap();
        View panel = screen.findViewById(R.id.lorel_fragment_growth_main_pager_container);
        // The shared picture has the panel container's size: it is a picture of the shown panel.
        assertEquals(panel.getWidth(), shown.getWidth());
        assertEquals(panel.getHeight(), shown.getHeight());

        // Drains the intents started earlier, so each next read returns the share that was just
        // tapped.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the app asked the system for before
        }
        control.findViewById(R.id.mBtnGrowthShareEmail).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("image/*", email.getType());
        assertSharedPicture(email, shown);

        control.findViewById(R.id.mBtnGrowthShareSms).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("com.android.messaging", sms.getPackage());
        assertEquals("image/jpeg", sms.getType());
        assertSharedPicture(sms, shown);

        control.findViewById(R.id.mBtnGrowthShareWhatsUp).performClick();
        Intent whatsApp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertSharedPicture(whatsApp, shown);

        // not signed in to Facebook: the login, then the share dialog with the panel's picture, each
        // answering through the activity result
        control.findViewById(R.id.mBtnGrowthShareFacebook).performClick();
        // The first answer is the login's; afterwards the token holds the user_posts permission.
        facebookAnswers();
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_posts"));
        // The second answer is the share dialog's.
        facebookAnswers();
        SharePhotoContent content = ShareDialog.getLastShownContent();
        assertEquals(1, content.getPhotos().size());
        // The same Bitmap object is shared, not a copy.
        assertSame(shown, content.getPhotos().get(0).getBitmap());
        assertEquals("Share Success", ShadowToast.getTextOfLatestToast());

        control.findViewById(R.id.mBtnCloseGrowthShareControl).performClick();
        advance(1000);
        assertFalse(growth.isControlOpen());
    }

    @Test
    public void sharingAgainSkipsTheFacebookLoginAndBackClosesTheShareControlFirst() {
        openMain(GIRL);
        FragmentGrowthMain growth = openRecord(growthTab(), "22.09.25");
        View screen = growth.getView();
        screen.findViewById(R.id.mImgBtnGrowthShare).performClick();
        advance(1000);
        ViewGroup control = screen.findViewById(R.id.mViewGrowthContainer);
        Bitmap shown = ((BitmapDrawable) ((ImageView) control.findViewById(R.id.mImgViewShareGrowth)).getDrawable()).getBitmap();

        // WhatsApp not installed: the system finds no app, the user is told
        DeviceMediaStore.install();
        // With activity checks on, starting an intent that no installed app handles fails, and the
        // app is expected to tell the user instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        control.findViewById(R.id.mBtnGrowthShareWhatsUp).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        // Checks are switched off again so the Facebook screen below can still start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // already signed in: the share dialog comes at once, with the same token
        AccessToken token = new AccessToken("earlier", List.of("user_posts"));
        AccessToken.setCurrentAccessToken(token);
        control.findViewById(R.id.mBtnGrowthShareFacebook).performClick();
        facebookAnswers();
        assertSame(token, AccessToken.getCurrentAccessToken());
        assertSame(shown, ShareDialog.getLastShownContent().getPhotos().get(0).getBitmap());
        assertEquals("Share Success", ShadowToast.getTextOfLatestToast());

        // The first Back only closes the share control; the growth screen stays in the container
        // until the second.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advance(1000);
        assertFalse(growth.isControlOpen());
        assertSame(growth, main.getSupportFragmentManager().findFragmentById(R.id.container));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advance(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }

    @Test
    public void aWeightOnlyRecordStaysOnTheWeightPanelAndItsChartMarksIt() {
        openMain(BOY);
        // A record with a date, an empty height and a weight of 17.20.
        addGrowthRecords(new String[]{"10.04.26", "", "17.20"});
        FragmentGrowthMain growth = openRecord(growthTab(), "10.04.26");
        View screen = growth.getView();
        assertEquals("17.20", text(screen, R.id.mTxtViewGrowthWeightValue));
        assertEquals("- -", text(screen, R.id.textViewFrgmentGrowthMainHeightValue));
        assertEquals("- -", text(screen, R.id.mTxtViewGrowthHeightPercentageValue));
        // With no height, the screen opens on the weight panel rather than on height first.
        assertTrue(panel() instanceof FragmentGrowthWeight);

        // no height to switch to: the tab stays on weight
        screen.findViewById(R.id.selectorViewSlider).performClick();
        advance(1000);
        assertTrue(panel() instanceof FragmentGrowthWeight);
        assertEquals(0, screen.findViewById(R.id.selectorView).getTranslationX(), 0.5);

        Intent weightIntent = openChart(screen);
        assertEquals(CanvasView.GraphType.BoysWeight, weightIntent.getSerializableExtra("type"));
        String percentile = null;
        // The back end computes the new record's percentile, so it is read from the journal rather
        // than fixed in the test.
        for (ClsRecord record : SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getGrowthMemberResult()) {
            if (record.getRecordDateToDisplay().equals("10.04.26")) {
                percentile = record.getWeightPercentile();
            }
        }
        // The drop is purple at 50 or more and blue below: "57" gives purple, "44" blue.
        int drop = Integer.parseInt(percentile) >= 50 ? R.drawable.graph_drop_purple : R.drawable.graph_drop_blue;
        assertTrue(percentile, count(chartColours(), drop) > 0);
    }

    @Test
    public void aRecordWithoutValuesHasAChartAndAHeightBelowTheChartHidesNoOtherPoint() {
        openMain(BOY);
        // the newest records: a height mistyped below the chart's 45 cm, and one with no values
        addGrowthRecords(new String[]{"01.12.26", "35", ""}, new String[]{"05.12.26", "", ""});
        // A record with no values shows dashes in place of its height.
        FragmentGrowthMain growth = openRecord(growthTab(), "05.12.26");
        assertEquals("- -", text(growth.getView(), R.id.textViewFrgmentGrowthMainHeightValue));
        // With no measure, the chart gets −1 as its current measure and still draws its curves.
        assertEquals(-1f, openChart(growth.getView()).getFloatExtra("currentMeasure", 0), 0);
        assertCurves();

        closeChart();
        growth.getView().findViewById(R.id.closeGrowthFragmentButton).performClick();
        advance(1000);
        // The list now holds seven records; the older 10.03.26 chart must still show the blue dot
        // from his 44th-percentile height.
        growth = openRecord(growthTab(), "10.03.26");
        openChart(growth.getView());
        Map<Integer, Integer> chart = chartColours();
        assertTrue(count(chart, R.drawable.graph_dot_blue) > 0);
    }

    @Test
    public void theSystemEndingTheMainScreenRightAfterAPanelOpensBreaksNothing() {
        openMain(GIRL);
        View screen = openRecord(growthTab(), "22.09.25").getView();
        // The first switch goes to the weight panel and is left to finish.
        screen.findViewById(R.id.selectorViewSlider).performClick();
        advance(3000);
        // the height panel again, and within its first second the system ends the screen (to free memory)
        screen.findViewById(R.id.selectorViewSlider).performClick();
        // Only 100 ms pass, so the height panel's animation is still running.
        advance(100);
        // Host.back pauses, stops and destroys the main screen; with null as the screen below,
        // nothing is brought back.
        Host.back(main, null);
        // The delays and animations still pending then run against the ended screen; the test
        // passes if none of them throws.
        advance(3000);
    }

    // ---------------------------------------------------------------- helpers

    /** Adds the boy's growth records ({date, height, weight} each) on the back end, and reads his journal again. */
    private static void addGrowthRecords(String[]... records) {
        // Each add is awaited before the next starts, so the records are all stored before the
        // journal is read again.
        for (String[] record : records) {
            Catcher<OnGeneralResultUpdate> added = new Catcher<>(OnGeneralResultUpdate.class);
            EventBus.getDefault().register(added);
            // The arguments are date, height and weight, and an empty string means no value.
            AppNetRequests.getInstance().AddGrowthMeasurementRecord(record[0], record[1], record[2]);
            assertTrue(Host.waitFor(() -> added.got.get() != null, 10000));
            EventBus.getDefault().unregister(added);
        }
        AppNetRequests.getInstance().getAllRecordsResult();
        // the request clears the journal on its own thread before the answer lands: read it after
        Host.settled(10000);
        // He has five records from the back end's data, so two added records make the wait end at
        // 7.
        assertTrue(Host.waitFor(() -> SessionDataManager.getChangeSelectedFamilyMember().getMemberResults()
                .getGrowthMemberResult() != null && SessionDataManager.getChangeSelectedFamilyMember().getMemberResults()
                .getGrowthMemberResult().size() == 5 + records.length, 10000));
    }

    private static void assertSharedPicture(Intent intent, Bitmap shown) {
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        byte[] bytes;
        try {
            // DeviceMediaStore maps the shared address to the file the app wrote.
            bytes = java.nio.file.Files.readAllBytes(DeviceMediaStore.file(stream).toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Only the stored picture's width and height are compared with the shown bitmap, not its
        // pixels.
        Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(shown.getWidth(), stored.getWidth());
        assertEquals(shown.getHeight(), stored.getHeight());
    }

    private void openMain(int tile) {
        main = (FragmentActivity) Host.openMainScreen(tile);
        // Waits up to 15 s until the selected member's journal has loaded and the home screen's
        // growth button exists.
        assertTrue(Host.waitFor(() -> SessionDataManager.getChangeSelectedFamilyMember().getMemberResults() != null
                && SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getClsJournalRslt() != null
                && main.findViewById(R.id.buttonFragmentHomeGrowth) != null, 15000));
    }

    private FragmentGrowthList growthTab() {
        main.findViewById(R.id.buttonFragmentHomeGrowth).performClick();
        // Waits for the list fragment and its view, then gives it 500 ms to finish coming in.
        assertTrue(Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(FragmentGrowthList.TAG) != null
                && main.getSupportFragmentManager().findFragmentByTag(FragmentGrowthList.TAG).getView() != null, 5000));
        advance(500);
        return (FragmentGrowthList) main.getSupportFragmentManager().findFragmentByTag(FragmentGrowthList.TAG);
    }

    /** The dates of the list's record rows, scrolled through. */
    private static Set<String> rowDates(View list) {
        // The list only has child views for rows on screen, so each position is scrolled into view
        // and given 100 ms to lay out; rows without a date view, such as group headers, are
        // skipped.
        ExpandableListView listView = list.findViewById(R.id.listView);
        Set<String> dates = new HashSet<>();
        for (int position = 0; position < listView.getCount(); position++) {
            listView.setSelection(position);
            advance(100);
            for (int i = 0; i < listView.getChildCount(); i++) {
                TextView date = listView.getChildAt(i).findViewById(R.id.textViewItemJournalRecordDate);
                if (date != null) {
                    dates.add(date.getText().toString());
                }
            }
        }
        return dates;
    }

    /** Scrolls to and taps the list's row that shows the date, and returns the growth screen it opens. */
    private FragmentGrowthMain openRecord(FragmentGrowthList list, String date) {
        ExpandableListView listView = list.getView().findViewById(R.id.listView);
        View row = null;
        // The scroll stops as soon as the row is found; a date the list does not show fails at the
        // assertNotNull below.
        for (int position = 0; position < listView.getCount() && row == null; position++) {
            listView.setSelection(position);
            advance(100);
            for (int i = 0; i < listView.getChildCount(); i++) {
                TextView text = listView.getChildAt(i).findViewById(R.id.textViewItemJournalRecordDate);
                if (text != null && text.getText().toString().equals(date)) {
                    row = listView.getChildAt(i);
                }
            }
        }
        assertNotNull(date, row);
        // The click carries the row's adapter position and id, as a real tap on that row would.
        int position = listView.getPositionForView(row);
        listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
        // Three seconds let the growth screen's opening transition finish before the container is
        // read.
        advance(3000);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(shown), shown instanceof FragmentGrowthMain);
        return (FragmentGrowthMain) shown;
    }

    /** The Facebook screen that the app started answers, and its result comes back to the main screen. */
    private void facebookAnswers() {
        // Waits for the SDK's screen that the app started and launches it; backWithResult then
        // ends it and brings the main screen back with its result code and data.
        Activity facebook = Host.follow(main, 5000);
        assertTrue(String.valueOf(facebook), facebook instanceof FacebookActivity);
        Host.backWithResult(facebook, main);
        advance(100);
    }

    private Fragment panel() {
        // The pager container holds whichever panel fragment is shown now.
        return main.getSupportFragmentManager().findFragmentById(R.id.lorel_fragment_growth_main_pager_container);
    }

    /**
     * The chart screen now shown, or null when none is.
     */
    private Activity graph;

    /** Taps the chart button, opens the chart screen it starts, and returns the intent. */
    private Intent openChart(View screen) {
        closeChart();
        screen.findViewById(R.id.showGraphButton).performClick();
        // Follow launches the chart screen the button started; its intent carries what the chart
        // was asked to draw.
        graph = Host.follow(main, 5000);
        assertTrue(graph instanceof ActivityGrowthGraph);
        return graph.getIntent();
    }

    /** Back to the growth screen, over to its weight panel, and the chart of that panel. */
    private Intent openWeightChart(View screen) {
        closeChart();
        // The slider switches to the weight panel, so the chart opened next is the weight chart.
        screen.findViewById(R.id.selectorViewSlider).performClick();
        advance(1000);
        return openChart(screen);
    }

    /** Closes the chart screen, if one shows, back to the growth screen. */
    private void closeChart() {
        if (graph != null) {
            // The close button finishes the chart screen, and Host.back then ends it and brings
            // the main screen back, as the system would.
            graph.findViewById(R.id.mImgBtnCloseGraph).performClick();
            assertTrue(graph.isFinishing());
            Host.back(graph, main);
            graph = null;
        }
    }

    /** The pixel count of each colour of the chart now shown. */
    private Map<Integer, Integer> chartColours() {
        Bitmap chart = ((BitmapDrawable) ((ImageView) graph.findViewById(R.id.DrawingImageView)).getDrawable()).getBitmap();
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        // Counts each ARGB value exactly, since count looks up a single exact colour.
        for (int x = 0; x < chart.getWidth(); x++) {
            for (int y = 0; y < chart.getHeight(); y++) {
                counts.merge(chart.getPixel(x, y), 1, Integer::sum);
            }
        }
        return counts;
    }

    /** Each percentile curve of the chart now shown is a line across its grid: its colour is in most of the grid's columns, not in a few dots. */
    private void assertCurves() {
        Bitmap chart = ((BitmapDrawable) ((ImageView) graph.findViewById(R.id.DrawingImageView)).getDrawable()).getBitmap();
        // The grid is the chart's area inside its four margins, in whole pixels.
        int left = (int) graph.getResources().getDimension(R.dimen.graph_margin_left);
        int top = (int) graph.getResources().getDimension(R.dimen.graph_margin_top);
        int width = chart.getWidth() - left - (int) graph.getResources().getDimension(R.dimen.graph_margin_right);
        int height = chart.getHeight() - top - (int) graph.getResources().getDimension(R.dimen.graph_margin_bottom);
        int[] grid = new int[width * height];
        // With the stride set to width, getPixels copies only the grid's rectangle, row after row.
        chart.getPixels(grid, 0, width, left, top, width, height);
        for (int colour : new int[]{R.color.obnetec_orange, R.color.obnetec_blue, R.color.obnetec_purple,
                R.color.obnetec_pink, R.color.obnetec_yellow}) {
            int line = RuntimeEnvironment.getApplication().getColor(colour);
            Set<Integer> columns = new HashSet<>();
            for (int i = 0; i < grid.length; i++) {
                // A pixel matches a curve's colour when the summed red, green and blue differences
                // stay under 48: a pixel off by 10 in red and 5 in green sums to 15 and still
                // matches, which allows for smoothed edges.
                if (Math.abs(Color.red(grid[i]) - Color.red(line)) + Math.abs(Color.green(grid[i]) - Color.green(line))
                        + Math.abs(Color.blue(grid[i]) - Color.blue(line)) < 48) {
                    // i % width is the pixel's column within the grid.
                    columns.add(i % width);
                }
            }
            // More than half the grid's columns must hold the colour: with a 600 px wide grid, at
            // least 301.
            assertTrue(columns.size() + " of " + width + " columns", columns.size() > width / 2);
        }
    }

    /** Pixels of the colour at the centre of a marker picture. */
    private static int count(Map<Integer, Integer> chart, int marker) {
        // The marker picture's centre pixel gives the colour counted in the chart.
        Bitmap picture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), marker);
        return chart.getOrDefault(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), 0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rotation, in degrees, a view's animation leaves it at. */
    private static double rotation(View view) {
        float[] m = matrix(view);
        // values[0] and values[3] hold the cosine and sine of the rotation, so atan2 gives its
        // angle.
        return Math.toDegrees(Math.atan2(m[3], m[0]));
    }

    private static float translationY(View view) {
        // values[5] is the matrix's vertical translation.
        return matrix(view)[5];
    }

    private static float[] matrix(View view) {
        Transformation transformation = new Transformation();
        // The view must have an animation set; its transformation is taken at the current
        // animation time.
        view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values;
    }

    /** Lets the screens' delays and animations run (the main looper's clock moves on). */
    private static void advance(long ms) {
        // Steps run from 0 to ms inclusive, so advance(1000) makes 21 steps and moves the clock
        // 1050 ms.
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
