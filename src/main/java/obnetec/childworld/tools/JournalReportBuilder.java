/*
 * Builds a self-contained HTML journal report and hands it to Utils.sendAttachment. The single
 * instance registers on the default EventBus when it is created, so onEvent runs for each posted
 * OnJournalReportDataArrived. It takes the selected member from the session, Base64-encodes a
 * photo or gender avatar plus two growth graphs drawn by getGraph, and puts them into placeholders
 * in the report HTML. It then writes the file and hides the main activity's progress indicator.
 */
package obnetec.childworld.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Display;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.CustomerInfo.ClsCustomerInfo;
import obnetec.childworld.eventbus.events.OnJournalReportDataArrived;
import obnetec.childworld.session.SessionDataManager;
import obnetec.childworld.ui.growth.CanvasView;

public class JournalReportBuilder {

    private ClsCustomerInfo mClsCustomerInfo;

    private static JournalReportBuilder ourInstance = new JournalReportBuilder();

    public static JournalReportBuilder getInstance() {
        return ourInstance;
    }

    private JournalReportBuilder() {
        EventBus.getDefault().register(this);
    }

    public void onEvent(OnJournalReportDataArrived aOnJournalReportArrived) {

        mClsCustomerInfo = SessionDataManager.getCustomerInfo();

        String html = aOnJournalReportArrived.getJournalReport().getData();

        boolean isImgExists = mClsCustomerInfo.getArrLstMembers().getSelectedMember().HasImages(mClsCustomerInfo.getArrLstMembers().getSelectedMember());
        // encodeImage stays null here when the member has no images. The gender branch below then
        // fills it with the matching avatar, and it also picks the boys' or girls' weight and
        // height charts.
        String encodeImage = isImgExists ? Utils.encodeTobase64(mClsCustomerInfo.getArrLstMembers().getSelectedMember().getBitmapRound()) : null;
        String encodedWeightGraph, encodedHeightGraph;

        if (mClsCustomerInfo.getArrLstMembers().getSelectedMember().isMale()) {
            encodeImage = isImgExists ? encodeImage : Utils.encodeTobase64(((BitmapDrawable) ActivityChildWorldMain.getInstance().getResources().getDrawable(R.drawable.avatar_boy)).getBitmap());
            encodedWeightGraph = Utils.encodeTobase64(getGraph(CanvasView.GraphType.BoysWeight));
            encodedHeightGraph = Utils.encodeTobase64(getGraph(CanvasView.GraphType.BoysHeight));
        } else {
            encodeImage = isImgExists ? encodeImage : Utils.encodeTobase64(((BitmapDrawable) ActivityChildWorldMain.getInstance().getResources().getDrawable(R.drawable.avatar_girl)).getBitmap());
            encodedWeightGraph = Utils.encodeTobase64(getGraph(CanvasView.GraphType.GirlsWeight));
            encodedHeightGraph = Utils.encodeTobase64(getGraph(CanvasView.GraphType.GirlsHeight));
        }

        // String.replace swaps every occurrence of each placeholder; a token absent from the
        // template leaves the HTML as it was.
        html = html.replace("{@MEMBER_IMG}", encodeImage);
        html = html.replace("{@IMG_GRAPH_WEIGHT}", encodedWeightGraph);
        html = html.replace("{@IMG_GRAPH_HEIGHT}", encodedHeightGraph);

        String filePath = AppChildWorld.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/dairy.html";
        boolean isWritten = Utils.saveToFile(filePath, html);

        // The progress indicator is hidden even when saveToFile fails; only a successful write is
        // sent as an attachment.
        ActivityChildWorldMain.getInstance().showProgress(false);
        if (isWritten) {
            Utils.sendAttachment(aOnJournalReportArrived.getContext(), AppChildWorld.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/dairy.html");
        }
    }

    /**
     * Draws a chart off-screen by building a CanvasView with the display height and width, in that
     * order, and a fresh ImageView. It then reads the bitmap back from that ImageView, so it needs
     * CanvasView to set the drawable during construction.
     */
    public Bitmap getGraph(CanvasView.GraphType graphType) {
        Display display = ActivityChildWorldMain.getInstance().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        ImageView resultImageView = new ImageView(ActivityChildWorldMain.getInstance());
        new CanvasView(ActivityChildWorldMain.getInstance(), height, width, resultImageView, graphType, -1, null);
        return ((BitmapDrawable) resultImageView.getDrawable()).getBitmap();
    }
}
