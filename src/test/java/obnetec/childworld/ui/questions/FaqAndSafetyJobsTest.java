/*
 * Opens the FAQ and safety screens from the main screen's drawer and checks them against the back
 * end's data. It checks the category labels in each grid, the list each category opens, and the
 * item screen a row opens. Every test goes through openFromDrawer: it reuses
 * MessagesJobsTest.openMain for member 0 and MessagesJobsTest.drawer, after waiting for the
 * application object to hold the lists fetched at login. openFromDrawer also sets the main field
 * that tapCategory follows from, so it must run first.
 */
package obnetec.childworld.ui.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;
import obnetec.childworld.host.Host;
import obnetec.childworld.ui.messages.MessagesJobsTest;
import obnetec.childworld.ui.safety.ActivitySafetyList;

/**
 * FAQ and safety tips from the drawer, against the back end's data: two FAQs for each QuestionType
 * 1, 2, 3, 4, 5 and 7, and for each SafetyType 1..5 one tip in each of the six age bands.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqAndSafetyJobsTest {

    /** Drawer rows (FragmentNavigationDrawer's *_MENU_INDEX). */
    private static final int DRAWER_SAFETY = 3, DRAWER_FAQ = 4;

    /**
     * Set by openFromDrawer; tapCategory waits on it for the next screen.
     */
    private ActivityChildWorldMain main;

    /** The main screen with the FAQs and safety tips that login fetched, and the drawer row tapped. */
    private View openFromDrawer(int row) {
        main = MessagesJobsTest.openMain(0);
        AppChildWorld app = (AppChildWorld) main.getApplication();
        // Both lists must be filled within 10 s: the FAQs, and the tips of type SAFETY_FOOD, the
        // one safety type checked here.
        assertTrue(Host.waitFor(() -> !app.getArrLstFaqs().isEmpty() && app.getArrLstSafetyByType(obnetec.childworld.api.classes.Safety.EnumSafetyType.SAFETY_FOOD).size() > 0, 10000));
        MessagesJobsTest.drawer(main, row);
        // The fragment now in R.id.container is the category grid opened by the drawer row.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Taps a category cell's button and returns the screen it opens. */
    private Activity tapCategory(View grid, int cell) {
        // Each grid cell holds its own drillDownButton, so the button is searched inside the cell
        // and cells sharing that id do not clash.
        grid.findViewById(cell).findViewById(R.id.drillDownButton).performClick();
        return Host.follow(main, 5000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows as shown, top to bottom. */
    private static List<String> rows(ViewGroup list, int textId) {
        // Only laid-out children are read, so rows scrolled out of view are not in the result.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), textId));
        }
        return out;
    }

    /** What an expandable list's adapter renders, group header then its rows, for every group. */
    private static List<String> rendered(ExpandableListView list) {
        List<String> out = new ArrayList<>();
        // Views are built fresh from the adapter with a null convertView rather than read off the
        // screen, so groups out of view count too. Every group must be expanded, and isLastChild
        // is true only for a group's final child.
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            assertTrue(list.isGroupExpanded(g));
            out.add(text(adapter.getGroupView(g, true, null, list), R.id.lblListHeader));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.add(text(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list), R.id.questionTextView));
            }
        }
        return out;
    }

    @Test
    public void faqCategoryListsItsQuestionsAndAQuestionOpensItsAnswer() {
        View grid = openFromDrawer(DRAWER_FAQ);
        // Each entry holds the grid cell id, its label (which is also the list screen's title),
        // and the two questions in the order shown.
        Object[][] categories = {
                {R.id.breastFeedingControl, "הנקה", "כל כמה זמן להניק?", "איך יודעים שהתינוק אוכל מספיק?"},
                {R.id.nutritionControl, "תזונה", "מתי מתחילים מזון משלים?", "האם לתת לתינוק מיץ?"},
                {R.id.sleepingControl, "שינה", "כמה שעות תינוק ישן?", "איך יוצרים הרגלי שינה?"},
                {R.id.vaccinationControl, "חיסונים", "האם מותר לחסן תינוק מצונן?", "מה עושים אחרי חיסון?"},
                {R.id.developmentControl, "התפתחות", "מתי תינוק מתחיל ללכת?", "מתי אומרים מילה ראשונה?"},
                {R.id.btnSafetyGeneral, "כללי", "מתי פונים לרופא בגלל חום?", "איך מודדים חום לתינוק?"}};
        // After the loop this keeps the last category's screen, which the steps below reuse.
        Activity list = null;
        for (Object[] category : categories) {
            assertEquals(category[1], text(grid.findViewById((Integer) category[0]), R.id.text));
            list = tapCategory(grid, (Integer) category[0]);
            assertTrue(list instanceof ActivityQuestionList);
            assertEquals(category[1], text(list.getWindow().getDecorView(), R.id.titleText));
            assertEquals(Arrays.asList(category[2], category[3]), rows(list.findViewById(R.id.listViewQuestionMainFragmentQuestions), R.id.questionTextView));
            assertEquals(View.INVISIBLE, list.findViewById(R.id.textViewQuestionMainFragmentNoData).getVisibility());
            // Back is pressed after each category; the views of the last list stay reachable
            // through list.
            list.onBackPressed();
        }

        // the last list, "כללי": its first answer carries HTML markup
        ((ListView) list.findViewById(R.id.listViewQuestionMainFragmentQuestions)).getChildAt(0).performClick();
        Activity item = Host.follow(list, 5000);
        assertTrue(item instanceof ActivityQuestionItem);
        assertEquals("כללי", text(item.getWindow().getDecorView(), R.id.titleText));
        assertEquals("מתי פונים לרופא בגלל חום?", text(item.getWindow().getDecorView(), R.id.questionItemQuestionText));
        CharSequence answer = ((TextView) item.findViewById(R.id.questionItemAnswerText)).getText();
        assertEquals("תינוק מתחת לגיל 3 חודשים עם חום מעל 38 מעלות, ובכל גיל כשהמצב הכללי רע.", answer.toString());
        // The answer is a Spanned holding exactly one StyleSpan; it must be BOLD and cover only
        // the answer's opening phrase.
        StyleSpan[] bold = ((Spanned) answer).getSpans(0, answer.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("תינוק מתחת לגיל 3 חודשים", answer.subSequence(((Spanned) answer).getSpanStart(bold[0]), ((Spanned) answer).getSpanEnd(bold[0])).toString());
    }

    @Test
    public void faqCategoryTheServerSentNothingForShowsTheNoDataText() {
        View grid = openFromDrawer(DRAWER_FAQ);
        // as if the server's FAQ list had held no sleep questions (QuestionType 3)
        ((AppChildWorld) main.getApplication()).getArrLstFaqs().removeIf(faq -> faq.getQuestionType() == 3);
        Activity list = tapCategory(grid, R.id.sleepingControl);
        // An empty category makes the no-data text VISIBLE and leaves the list without rows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.textViewQuestionMainFragmentNoData).getVisibility());
        assertEquals(0, ((ListView) list.findViewById(R.id.listViewQuestionMainFragmentQuestions)).getChildCount());
    }

    @Test
    public void safetyCategoryListsItsTipsUnderTheirAgeBandsAndATipOpensItsText() {
        View grid = openFromDrawer(DRAWER_SAFETY);
        // Age band headers as rendered, each with a trailing space.
        String[] bands = {"0 - 3 חודשים ", "3 - 6 חודשים ", "6 - 12 חודשים ", "1 - 3 שנים ", "3 - 6 שנים ", "6 - 18 שנים "};
        Object[][] categories = {
                {R.id.btnSafetyRoad, "בדרכים", "איך מתקינים סל-קל ברכב?"},
                {R.id.btnSafetyHome, "בבית", "איך משכיבים תינוק לישון בבטחה?"},
                {R.id.btnSafetyGeneral, "כללי", "אילו מספרי חירום כדאי לשמור?"},
                {R.id.btnSafetyOutdoor, "מחוץ לבית", "האם מותר לחשוף תינוק לשמש?"},
                {R.id.btnSafetyFood, "מזון", "איך מחממים חלב אם?"}};
        for (Object[] category : categories) {
            assertEquals(category[1], text(grid.findViewById((Integer) category[0]), R.id.text));
            Activity list = tapCategory(grid, (Integer) category[0]);
            assertTrue(list instanceof ActivitySafetyList);
            assertEquals(category[1], text(list.getWindow().getDecorView(), R.id.textViewActivitySafetyListTitle));
            List<String> shown = rendered(list.findViewById(R.id.listView));
            // Six groups with one tip each render 12 strings. Headers sit at even indexes 0, 2 …
            // 10 and tips at the odd ones, so shown.get(1) is the first band's tip.
            assertEquals(12, shown.size());
            for (int band = 0; band < 6; band++) {
                assertEquals(bands[band], shown.get(2 * band));
            }
            assertEquals(category[2], shown.get(1));
            list.onBackPressed();
        }

        Activity road = tapCategory(grid, R.id.btnSafetyRoad);
        List<String> shown = rendered(road.findViewById(R.id.listView));
        // each tip sits under the band of its FromAge: 0, 3, 6, 12, 36 and 72 months
        assertEquals(Arrays.asList("0 - 3 חודשים ", "איך מתקינים סל-קל ברכב?", "3 - 6 חודשים ", "כמה זמן תינוק יכול לשבת בסל-קל?",
                "6 - 12 חודשים ", "מתי עוברים למושב בטיחות?", "1 - 3 שנים ", "האם אפשר להשאיר פעוט ברכב לכמה דקות?",
                "3 - 6 שנים ", "מתי עוברים לבוסטר?", "6 - 18 שנים ", "מאיזה גיל ילד חוצה כביש לבד?"), shown);
        ExpandableListView tips = road.findViewById(R.id.listView);
        // Group 3, the fourth band, child 0 is mapped to its flat position. The on-screen view is
        // found by subtracting the first visible position, and the click passes id 0.
        int position = tips.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0));
        tips.performItemClick(tips.getChildAt(position - tips.getFirstVisiblePosition()), position, 0);
        Activity item = Host.follow(road, 5000);
        assertTrue(item instanceof ActivityQuestionItem);
        assertEquals("בדרכים", text(item.getWindow().getDecorView(), R.id.titleText));
        assertEquals("האם אפשר להשאיר פעוט ברכב לכמה דקות?", text(item.getWindow().getDecorView(), R.id.questionItemQuestionText));
        assertEquals("לעולם לא. הרכב מתחמם מהר מאוד, גם בחורף.", text(item.getWindow().getDecorView(), R.id.questionItemAnswerText));
    }
}
