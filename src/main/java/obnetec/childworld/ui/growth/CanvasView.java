/*
 * Renders a height-for-age or weight-for-age growth chart for boys or girls into an off-screen
 * bitmap and shows it in the given ImageView. The constructor does all the work. initParams reads
 * dimension resources and, by GraphType, picks the labels, colours and the selected family
 * member's records. A fixed sequence then draws the grid with axis labels, the titles, five
 * percentile reference curves from the app-wide graph result, and the child's records as icons.
 * DrawFrame must run before the curves and records because it records mAxisBaselineY, which both
 * use with the same value-to-pixel scale derived from axisYArr. All drawing methods share one
 * Canvas and reassign the shared paint field.
 */
package obnetec.childworld.ui.growth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import obnetec.childworld.AppChildWorld;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Growth.ClsGender;
import obnetec.childworld.api.classes.Growth.ClsMeasurements_List;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.custom.UIUtils;
import obnetec.childworld.session.SessionDataManager;

/**
 * Has no public methods: constructing an instance draws the chart and hands it to the ImageView,
 * and the object has no role after that.
 */
public class CanvasView {

    private Bitmap bitmap;
    private Bitmap scaledBitmap;
    private Canvas canvas;
    private Paint paint =new Paint();
    private int mWidth;
    private int mHeight;
    private Matrix matrix;
    private Context mContext;

    /**
     * Starting values only: initParams sets mNumberOfRows to axisYArr.length-1 (17 for height, 13
     * for weight) and mNumberOfColumns to yearsArr.length-1, which is 30.
     */
    private int mNumberOfRows=17;
    /**
     * initParams divides by this starting 30 before it reassigns the field, so grid spacing and
     * label count agree only while yearsArr keeps 31 entries.
     */
    private int mNumberOfColumns = 30;
    private int mRowSpace;
    private int mColumnSpace;
    private int mGraphHeight;
    private int mGraphWidth;
    private int textPadding=10;
    private int endLineWidth=10;
    /**
     * These margin, padding and stroke defaults are replaced from dimension resources in
     * initParams; the margins frame the grid inside the w×h bitmap, and the wide right margin
     * holds the titles drawn by setGraphText.
     */
    private int marginTop = 100;
    private int marginLeft = 100;
    private int marginBottom = 100;
    private int marginRight = 400;
    private int stepMargin = 5;

    private float strokWidth=4;
    private float strokWidthLine=6;

    private int ystartDelta=5;

    private String graph_title;
    private String graph_sub_title;
    private String graph_period;
    private String axisX_title;
    private String axisY_title;
    private String [] axisYArr;
    /**
     * Y-axis labels from bottom to top: index 0 belongs to the baseline and each later index to
     * the next grid line up, so the array length fixes the row count; DrawLine and DrawPoints also
     * parse these entries to build the value scale.
     */
    private String [] girlsHeightArr = new String []{"","45","50","55","60","65","70","75","80","85","90","95","100","105","110","115","120","125"};
    private String [] boysHeightArr = new String []{"","45","50","55","60","65","70","75","80","85","90","95","100","105","110","115","120","125"};
    private String [] girlsWeightArr = new String []{"","2","4","6","8","10","12","14","16","18","20","22","24","26"};
    private String [] boysWeighttArr = new String []{"","2","4","6","8","10","12","14","16","18","20","22","24","26"};
    /**
     * One label per vertical grid line, 31 entries for 30 columns; the entries at multiples of six
     * are drawn larger and bold by SetXValue and line up with the darker lines in DrawFrame.
     */
    private String [] yearsArr = new String []{"0","2","4","6","8","10","1","2","4","6","8","10","2","2","4","6","8","10","3","2","4","6","8","10","4","2","4","6","8","10","5"};
    /**
     * The selected family member's height or weight records, chosen by chart type in initParams
     * and drawn by DrawPoints.
     */
    private List<ClsRecord> pointsList =new ArrayList<ClsRecord>();

    private int textColor;

    /**
     * Value and display date of the record to highlight; a record matching both exactly (float
     * equality and String.equals) gets the drop icon and a tooltip.
     */
    private float mCurrentMeasure = 0;
    private String mCurrentMeasureDate = "";

    public enum GraphType {
        BoysHeight,BoysWeight,GirlsWeight,GirlsHeight
    }

    private GraphType graphType ;
    /**
     * Scratch end points of the grid segment being drawn in DrawFrame; in both loops the Vertical
     * pair holds y values and the Horizontal pair holds x values.
     */
    private int mVerticalLineStart;
    private int mVerticalLineStop;
    private int mHorizontalLineStart;
    private int mHorizontalLineStop;
    /**
     * Pixel y of the bottom grid line, written by DrawFrame and used as the zero of the value
     * scale in DrawLine and DrawPoints; it stays 0 until DrawFrame runs.
     */
    private int mAxisBaselineY;


    private ImageView mDrawingImageView;

    /**
     * w and h set the bitmap size and, through initParams, the grid area; the canvas starts white
     * so that transparent parts of the icons show white.
     */
    public CanvasView(Context context, final int w, final int h, ImageView imageView,
                      GraphType type, float currentMeasure, String measureDate) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        graphType =type;
        mContext=context;
        mDrawingImageView=imageView;
        mHeight = h;
        mWidth = w;

        mCurrentMeasure = currentMeasure;
        mCurrentMeasureDate = measureDate;

        // Must come first: it fixes the row count, the spacing, the labels and the records that
        // every later draw step reads.
        initParams();

        // run() is called directly, not posted, so all drawing happens on the calling thread
        // before the constructor returns. DrawFrame leads because it sets mAxisBaselineY, and the
        // curves come before the records so that record icons sit on top.
        new Runnable() {

            @Override
            public void run() {
                DrawFrame();
                SetTitleY();
                SetTitleX();
                setGraphText();
                DrawBaseLines();
                DrawPoints();
                mDrawingImageView.setImageBitmap(getBitmap());

                // Only the recycling waits, 300 ms on the ImageView's message queue.
                mDrawingImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       // The ImageView keeps drawing scaledBitmap (the same bitmap when the
                       // sizes match), so only a separate drawing bitmap is freed.
                       if (bitmap != scaledBitmap)
                           bitmap.recycle();
                    }

                }, 300);

            }
        }.run();
    }

    /**
     * Draws the five reference curves for the chosen sex and measure from the graph result held by
     * AppChildWorld.app, each in its own colour with its percentile label; these colours match the
     * icon thresholds in getMeasureBitmap.
     */
    private void DrawBaseLines(){
        ClsGender femaleGraphRslt = AppChildWorld.app.getClsGraphRslt().getClsGrowthMeasurementGraphRslt().getFemale();
        ClsGender maleGraphRslt = AppChildWorld.app.getClsGraphRslt().getClsGrowthMeasurementGraphRslt().getMale();
        switch (graphType) {
            case BoysHeight:
                DrawLine(maleGraphRslt.getHeight().getMeasurements_List_1(), mContext.getResources().getColor(R.color.obnetec_orange),"3%");
                DrawLine(maleGraphRslt.getHeight().getMeasurements_List_2(),mContext.getResources().getColor(R.color.obnetec_blue),"15%");
                DrawLine(maleGraphRslt.getHeight().getMeasurements_List_3(), mContext.getResources().getColor(R.color.obnetec_purple),"50%");
                DrawLine(maleGraphRslt.getHeight().getMeasurements_List_4(), mContext.getResources().getColor(R.color.obnetec_pink),"85%");
                DrawLine(maleGraphRslt.getHeight().getMeasurements_List_5(), mContext.getResources().getColor(R.color.obnetec_yellow),"97%");
                break;

            case BoysWeight:
                DrawLine(maleGraphRslt.getWeight().getMeasurements_List_1(), mContext.getResources().getColor(R.color.obnetec_orange),"3%");
                DrawLine(maleGraphRslt.getWeight().getMeasurements_List_2(),mContext.getResources().getColor(R.color.obnetec_blue),"15%");
                DrawLine(maleGraphRslt.getWeight().getMeasurements_List_3(), mContext.getResources().getColor(R.color.obnetec_purple),"50%");
                DrawLine(maleGraphRslt.getWeight().getMeasurements_List_4(), mContext.getResources().getColor(R.color.obnetec_pink),"85%");
                DrawLine(maleGraphRslt.getWeight().getMeasurements_List_5(), mContext.getResources().getColor(R.color.obnetec_yellow),"97%");
                break;

            case GirlsHeight:
                DrawLine(femaleGraphRslt.getHeight().getMeasurements_List_1(), mContext.getResources().getColor(R.color.obnetec_orange),"3%");
                DrawLine(femaleGraphRslt.getHeight().getMeasurements_List_2(),mContext.getResources().getColor(R.color.obnetec_blue),"15%");
                DrawLine(femaleGraphRslt.getHeight().getMeasurements_List_3(), mContext.getResources().getColor(R.color.obnetec_purple),"50%");
                DrawLine(femaleGraphRslt.getHeight().getMeasurements_List_4(), mContext.getResources().getColor(R.color.obnetec_pink),"85%");
                DrawLine(femaleGraphRslt.getHeight().getMeasurements_List_5(), mContext.getResources().getColor(R.color.obnetec_yellow),"97%");
                break;

            case GirlsWeight:
                DrawLine(femaleGraphRslt.getWeight().getMeasurements_List_1(), mContext.getResources().getColor(R.color.obnetec_orange),"3%");
                DrawLine(femaleGraphRslt.getWeight().getMeasurements_List_2(),mContext.getResources().getColor(R.color.obnetec_blue),"15%");
                DrawLine(femaleGraphRslt.getWeight().getMeasurements_List_3(), mContext.getResources().getColor(R.color.obnetec_purple),"50%");
                DrawLine(femaleGraphRslt.getWeight().getMeasurements_List_4(), mContext.getResources().getColor(R.color.obnetec_pink),"85%");
                DrawLine(femaleGraphRslt.getWeight().getMeasurements_List_5(), mContext.getResources().getColor(R.color.obnetec_yellow),"97%");
                break;
        }
    }

    /**
     * Renders a drawable into a new bitmap of the given width and three quarters of the drawable's
     * intrinsic height, stretching it to fill. The final createScaledBitmap keeps the same size.
     * drawCurrentMeasureTooltipBitmap uses it to fit the tooltip to its text.
     */
    private Bitmap getBitmap(int drawableRes, float width){
        Drawable drawable = mContext.getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap mutableBitmap = Bitmap.createBitmap((int) width, (int)(drawable.getIntrinsicHeight()*0.75), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mutableBitmap);
        drawable.setBounds(0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight());
        drawable.draw(canvas);
        mutableBitmap = Bitmap.createScaledBitmap(mutableBitmap,mutableBitmap.getWidth(),mutableBitmap.getHeight(), true);
        return mutableBitmap;
    }

    /**
     * Returns a same-size scaled copy of the drawing bitmap and keeps it in scaledBitmap, which
     * the delayed recycle step compares against.
     */
    private Bitmap getBitmap(){
        matrix = new Matrix();
        scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(), true);
        return scaledBitmap;
    }

    /**
     * Draws mNumberOfRows+1 horizontal and mNumberOfColumns+1 vertical grid lines with their axis
     * labels. Example: marginTop 100, mRowSpace 50 and 17 rows put lines at y=100, 150, …, 950,
     * and the last one is the baseline.
     */
    private void DrawFrame(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokWidth);
        paint.setColor(mContext.getResources().getColor(R.color.obnetec_gray));
        paint.setStyle(Paint.Style.STROKE);
        for (int i=0; i<=mNumberOfRows;i++){
            mVerticalLineStart =marginTop + i * mRowSpace;
            mVerticalLineStop =marginTop + i * mRowSpace;
            mHorizontalLineStart=marginLeft;
            mHorizontalLineStop=marginLeft+mNumberOfColumns*mColumnSpace;

            // Rows count from the top but labels from the bottom: line i gets axisYArr[rows-i], so
            // the top line gets the last (largest) label and the baseline gets index 0.
            int k = mNumberOfRows-i;
            SetYValue(k,mVerticalLineStart);
            if(i==mNumberOfRows){ // if is last line (baseLine)
                paint.setColor(mContext.getResources().getColor(R.color.obnetec_dark_gray));
                paint.setStrokeWidth(strokWidth+1);
                // Set only here. Because of integer division, rows*mRowSpace can fall short of
                // mGraphHeight by up to rows-1 pixels, so this value, not marginTop+mGraphHeight,
                // is the real bottom of the grid.
                mAxisBaselineY=mVerticalLineStart;
            }
            else{
                paint.setColor(mContext.getResources().getColor(R.color.obnetec_gray));
                paint.setStrokeWidth(strokWidth);
            }
            canvas.drawLine(mHorizontalLineStart, mVerticalLineStart, mHorizontalLineStop, mVerticalLineStop, paint);
        }

        for (int i=0; i<=mNumberOfColumns ; i++){
            mVerticalLineStart=marginTop;
            mVerticalLineStop=marginTop + mNumberOfRows * mRowSpace;
            mHorizontalLineStart=marginLeft+i*mColumnSpace;
            mHorizontalLineStop=marginLeft+i*mColumnSpace;
            SetXValue(i,mHorizontalLineStart,mVerticalLineStop);

            // The outer borders and every sixth column (6, 12, 18, 24) are darker and thicker,
            // matching the bold labels drawn by SetXValue.
            if(i==0 || i==mNumberOfColumns) {
                paint.setColor(mContext.getResources().getColor(R.color.obnetec_dark_gray));
                paint.setStrokeWidth(strokWidth+1);
            }
            else if(i%6==0) {
                paint.setColor(mContext.getResources().getColor(R.color.obnetec_dark_gray));
                paint.setStrokeWidth(strokWidth+1);
            }
            else{
                paint.setColor(mContext.getResources().getColor(R.color.obnetec_gray));
                paint.setStrokeWidth(strokWidth);
            }

            canvas.drawLine(mHorizontalLineStart, mVerticalLineStart, mHorizontalLineStop, mVerticalLineStop, paint);
        }

    }

    /**
     * Loads sizes from dimension resources, derives the grid area from the bitmap size, and picks
     * colour, records, titles and y labels by graphType. Example: h=1050 with top and bottom
     * margins of 100 gives mGraphHeight 850; 17 height rows then give mRowSpace 50, and 13 weight
     * rows give 65.
     */
    private void initParams(){
        textPadding = (int)mContext.getResources().getDimension(R.dimen.graph_text_padding);
        endLineWidth = (int)mContext.getResources().getDimension(R.dimen.graph_end_line_width);
        marginTop = (int)mContext.getResources().getDimension(R.dimen.graph_margin_top);
        marginLeft = (int)mContext.getResources().getDimension(R.dimen.graph_margin_left);
        marginBottom = (int)mContext.getResources().getDimension(R.dimen.graph_margin_bottom);
        marginRight = (int)mContext.getResources().getDimension(R.dimen.graph_margin_right);
        stepMargin = (int)mContext.getResources().getDimension(R.dimen.graph_step_margin);
        strokWidth = mContext.getResources().getDimension(R.dimen.graph_stroke_width);
        strokWidthLine = mContext.getResources().getDimension(R.dimen.graph_stroke_width_line);
        // marginRight is subtracted so the grid stops short of the title text drawn at the
        // bitmap's right edge.
        mGraphHeight = (mHeight-marginTop-marginBottom);
        mGraphWidth  = (mWidth-marginLeft-marginRight);
        // Runs before the next line, so it divides by the starting 30; integer division drops the
        // remainder, so the grid can end a few pixels before marginLeft+mGraphWidth.
        mColumnSpace= mGraphWidth/mNumberOfColumns;
        mNumberOfColumns = yearsArr.length-1;
        axisX_title = mContext.getResources().getString(R.string.graph_axis_x);
        graph_period = mContext.getResources().getString(R.string.graph_period);
        graph_sub_title = mContext.getResources().getString(R.string.graph_by_age);

        if(graphType == GraphType.BoysHeight) {
            textColor  =mContext.getResources().getColor(R.color.obnetec_orange);
            // The boys and girls branches read the same session member; only the chart type
            // decides which reference curves and labels are used.
            pointsList = SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getGrowthHeight();
            graph_title = mContext.getResources().getString(R.string.graph_boys_height);
            axisY_title = mContext.getResources().getString(R.string.graph_axis_y_height);
            axisYArr = boysHeightArr;
            ystartDelta=5;
        }
        else if(graphType == GraphType.BoysWeight) {
            textColor  =mContext.getResources().getColor(R.color.obnetec_dark_blue);
            pointsList = SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getGrowthWeight();
            graph_title = mContext.getResources().getString(R.string.graph_boys_weight);
            axisY_title = mContext.getResources().getString(R.string.graph_axis_y_weight);
            axisYArr = boysWeighttArr;
            ystartDelta=2;
        }
        else if(graphType == GraphType.GirlsHeight) {
            textColor  =mContext.getResources().getColor(R.color.obnetec_pink);
            pointsList = SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getGrowthHeight();
            graph_title = mContext.getResources().getString(R.string.graph_girls_height);
            axisY_title = mContext.getResources().getString(R.string.graph_axis_y_height);
            axisYArr = girlsHeightArr;
            ystartDelta=5;
        }
        else if(graphType == GraphType.GirlsWeight) {
            textColor  =mContext.getResources().getColor(R.color.obnetec_purple);
            pointsList = SessionDataManager.getChangeSelectedFamilyMember().getMemberResults().getGrowthWeight();
            graph_title = mContext.getResources().getString(R.string.graph_girls_weight);
            axisY_title = mContext.getResources().getString(R.string.graph_axis_y_weight);
            axisYArr = girlsWeightArr;
            ystartDelta=2;
        }
        // Placed after the branches because it needs the axisYArr chosen by them.
        mNumberOfRows = axisYArr.length-1;
        mRowSpace = mGraphHeight / mNumberOfRows;

    }

    /**
     * Stacks title, subtitle and period right-aligned against the bitmap's right edge, starting at
     * half the height and stepping down by the medium text size. Example: size 40 and h 1050 give
     * baselines 525, 565 and 605.
     */
    private void setGraphText() {

        float size = mContext.getResources().getDimension(R.dimen.obnetec_medium_text);

        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(textColor);
        paint.setTypeface(UIUtils.getBoldFont(mContext));
        paint.setTextSize(size);
        canvas.drawText(graph_title, mWidth, mHeight/2, paint);
        canvas.drawText(graph_sub_title, mWidth, mHeight/2 + size, paint);

        paint.setTypeface(UIUtils.getFont(mContext));
        paint.setTextSize(mContext.getResources().getDimension(R.dimen.obnetec_medium_minus_text));
        canvas.drawText(graph_period, mWidth, mHeight/2 + size*2,paint);
    }

    /**
     * Puts the y-axis title at the left end of the top grid line, raised by textPadding so it sits
     * above the grid.
     */
    private void SetTitleY(){
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        paint.setColor(textColor);
        paint.setTypeface(UIUtils.getFont(mContext));
        float size = mContext.getResources().getDimension(R.dimen.obnetec_small_text);
        paint.setTextSize(size);
        canvas.drawText(axisY_title,marginLeft,marginTop-textPadding,paint);
    }

    /**
     * Draws the x-axis title starting at the grid's right edge, on the nominal bottom line
     * marginTop+mGraphHeight.
     */
    private void SetTitleX(){
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        paint.setColor(textColor);
        paint.setTypeface(UIUtils.getFont(mContext));
        float size = mContext.getResources().getDimension(R.dimen.obnetec_small_text);
        paint.setTextSize(size);
        canvas.drawText(axisX_title,marginLeft+mGraphWidth,marginTop+mGraphHeight,paint);
    }

    /**
     * Draws one y label right-aligned, textPadding left of the grid. drawText places the text
     * baseline at y, so adding half the text size roughly centres the label on its line.
     */
    private void SetYValue( int i ,float ystart){
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        paint.setColor(mContext.getResources().getColor(R.color.obnetec_gray));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(UIUtils.getFont(mContext));
        float size = mContext.getResources().getDimension(R.dimen.obnetec_small_text);
        paint.setTextSize(size);
        canvas.drawText(axisYArr[i],marginLeft-textPadding,ystart+(size/2),paint);
    }

    /**
     * Labels column i centred under its line, one text size below the baseline. Labels at non-zero
     * multiples of six use the larger bold font and sit two of their sizes down, below the smaller
     * labels.
     */
    private void SetXValue( int i ,float startLine,float mGraphHeight){
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        paint.setColor(mContext.getResources().getColor(R.color.obnetec_gray));
        float size = mContext.getResources().getDimension(R.dimen.obnetec_small_text);
        paint.setTypeface(UIUtils.getFont(mContext));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);

        if((i!=0)&&(i%6==0)){
            paint.setColor(mContext.getResources().getColor(R.color.obnetec_dark_gray));
            size = mContext.getResources().getDimension(R.dimen.obnetec_medium_minus_text);
            paint.setTypeface(UIUtils.getBoldFont(mContext));
            paint.setTextSize(size);
            canvas.drawText(yearsArr[i], startLine, marginTop + (mNumberOfRows * mRowSpace) + (size * 2), paint);
        }
        else{
            canvas.drawText(yearsArr[i],startLine,marginTop+(mNumberOfRows*mRowSpace)+size,paint);
        }
    }

    /**
     * Plots one reference curve as mGraphWidth single points sampled from list, then adds a short
     * horizontal stub and the percentile title at the curve's end.
     */
    private void DrawLine(ClsMeasurements_List list,  int _color, String title){
        float lastX=0 ;
        float lastY=0 ;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokWidthLine);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(_color);
        paint.setStyle(Paint.Style.STROKE);
        // The baseline value is one label step below axisYArr[1]. For height the step is
        // 125-120=5, giving 45-5=40; for weight it is 26-24=2, giving 2-2=0. graphHight is the
        // value span from baseline to top line: 85 or 26.
        int ystart = Integer.parseInt(axisYArr[axisYArr.length-1])-Integer.parseInt(axisYArr[axisYArr.length-2]);
        ystart = Integer.parseInt(axisYArr[1])-ystart;
        int graphHight = Integer.parseInt(axisYArr[axisYArr.length-1])-ystart;
        // X pixels per data unit over a fixed span of stepMargin+1825 units. fHeightJumps is
        // pixels per value unit; for example 850/85 gives 10 px.
        float fWidthJumps = (float)mGraphWidth/(stepMargin+1785+40);
        float fHeightJumps = (float)(mAxisBaselineY-marginTop)/graphHight;
        // Sampling: pixel column i reads entry (int)(i*size/width), which always stays below size.
        // A list shorter than the width repeats entries and a longer one skips some; the list
        // needs at least one entry for get(j).
        float divider = (float) list.size()/(float)mGraphWidth;
        for(int i=0; i<mGraphWidth; i++){
            int j = (int)(i*divider);
            float y= list.get(j).getY()-ystart;
            lastX = (float) marginLeft+ (float)(list.get(j).getX())*fWidthJumps;
            // Example: value 85, with baseline value 40 and 10 px per unit, lands 450 px above
            // mAxisBaselineY.
            lastY = ((float)mAxisBaselineY-y*fHeightJumps);
            canvas.drawPoint(lastX,lastY,paint);
        }

        // lastX and lastY hold the final sampled point, so the stub and label mark the curve's
        // right end; with a graph width of zero the loop is skipped and both stay 0.
        canvas.drawLine(lastX, lastY, lastX+endLineWidth, lastY, paint);
        float size = mContext.getResources().getDimension(R.dimen.obnetec_extra_small_text);

        paint = new Paint();
        paint.setColor(_color);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(UIUtils.getBoldFont(mContext));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(size);
        // Right-aligned to the stub's end and half a padding above it, so the label sits over the
        // stub.
        canvas.drawText(title,lastX+endLineWidth, lastY-textPadding/2,paint);
    }

    /**
     * Draws each record as an icon at its age and value, on the same scale DrawLine uses, and
     * skips any whose icon would fall outside the grid. The record that matches the current
     * measure and date gets a drop icon lifted above its point, plus a value tooltip.
     */
    private void DrawPoints(){
        paint=new Paint();
        paint.setColor(Color.RED);
        int ystart = Integer.parseInt(axisYArr[axisYArr.length-1])-Integer.parseInt(axisYArr[axisYArr.length-2]);
        ystart = Integer.parseInt(axisYArr[1])-ystart;
        int graphHight = Integer.parseInt(axisYArr[axisYArr.length-1])-ystart;
        float fWidthJumps = (float)mGraphWidth/(stepMargin+1785+40);
        float fHeightJumps = (float)(mAxisBaselineY-marginTop)/(float)graphHight;

        for (int i=0; i<pointsList.size(); i++){

            float y= 0;
            Bitmap bitmap;
            if((graphType==GraphType.GirlsHeight) || (graphType==GraphType.BoysHeight)) {
                y = pointsList.get(i).getHeightF();
            }
            else{
                y = pointsList.get(i).getWeightF();
            }

            if (y == mCurrentMeasure && mCurrentMeasureDate.equals(pointsList.get(i).getRecordDateToDisplay())){
                bitmap = getCurrentMeasureBitmap(pointsList.get(i));
            }
            else {
                bitmap = getMeasureBitmap(pointsList.get(i));
            }

            // A record below the axis start is left out; the records after it are still drawn.
            if(y<ystart)
                continue;


            // Age is multiplied by 30 to reach the curves' x units; subtracting half the icon
            // width centres the icon on the point. Example: age 1.5 gives 45 units.
            float xMesured = (pointsList.get(i).getAgeOfRecordAsFloat())*30;
            float x = marginLeft+ xMesured*fWidthJumps - bitmap.getWidth()/2;
            float gValue = y-(float)ystart;
            float hValue = 0;
            if(gValue!=0){
                hValue = gValue *fHeightJumps;
            }

            // Centres the icon vertically on the point.
            float ypic = ((float)mAxisBaselineY-hValue)-(bitmap.getHeight()/2);
            // A record is dropped if its icon goes past the right edge, if the icon's top is below
            // the nominal bottom, or if the top is at or above the top line; the left side is not
            // checked.
            if (x > marginLeft+mGraphWidth || ypic > marginTop+mGraphHeight || ypic <= marginTop){
                continue;
            }
            else if (gValue + ystart == mCurrentMeasure && mCurrentMeasureDate.equals(pointsList.get(i).getRecordDateToDisplay())) {
                // For the highlighted record, the icon's bottom edge rather than its centre sits
                // on the point, so the drop shape points at it, and the tooltip goes above.
                ypic = ((float)mAxisBaselineY-hValue)-(bitmap.getHeight());
                canvas.drawBitmap(bitmap,x,ypic,paint);
                drawCurrentMeasureTooltipBitmap(x,ypic,String.valueOf(mCurrentMeasure));
            }
            else {
                canvas.drawBitmap(bitmap, x, ypic, paint);
            }
        }

    }

    /**
     * Decodes a new bitmap on each call and may evaluate getPercentileF up to four times for one
     * record.
     */
    private Bitmap getMeasureBitmap(ClsRecord record){
        Bitmap bitmap;
        // The record's percentile of the chart's measure picks the icon colour. The thresholds and
        // colours are the same as the curves in DrawBaseLines: yellow 97, pink 85, purple 50, blue
        // 15, orange below 15.
        if(getPercentileF(record) >= 97){
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.graph_dot_yellow);
        }
        else if(getPercentileF(record) >= 85){
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.graph_dot_pink);
        }
        else if(getPercentileF(record) >= 50){
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.graph_dot_purple);
        }
        else if(getPercentileF(record) >= 15){
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.graph_dot_blue);
        }
        else{
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.graph_dot_orange);
        }
        return bitmap;
    }

    /**
     * Uses the same percentile thresholds and colours as getMeasureBitmap, but with the
     * drop-shaped icons used for the highlighted record.
     */
    private Bitmap getCurrentMeasureBitmap(ClsRecord record){
        Bitmap bitmap;
        if(getPercentileF(record) >= 97){
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.graph_drop_yellow);
        }
        else if(getPercentileF(record) >= 85){
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.graph_drop_pink);
        }
        else if(getPercentileF(record) >= 50){
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.graph_drop_purple);
        }
        else if(getPercentileF(record) >= 15){
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.graph_drop_blue);
        }
        else{
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.graph_drop_orange);
        }
        return bitmap;
    }

    /**
     * Height charts read the height percentile and weight charts the weight percentile, so the
     * icon colour follows the measure being plotted.
     */
    private float getPercentileF(ClsRecord record){
        if((graphType==GraphType.GirlsHeight) || (graphType==GraphType.BoysHeight))
            return record.getHeightPercentileF();
        return record.getWeightPercentileF();
    }

    /**
     * Draws a tooltip bubble above the highlighted icon, showing the value and its unit. It reuses
     * the paint set up by DrawPoints and leaves it changed for the icons that follow in that loop.
     */
    private void drawCurrentMeasureTooltipBitmap(float x, float y, String measure){
        String text;
        if(graphType==GraphType.GirlsHeight || graphType==GraphType.BoysHeight){
            text = measure + " " + mContext.getResources().getString(R.string.monitoring_centimeter);
        }
        else{
            text = measure + " " + mContext.getResources().getString(R.string.monitoring_kilograms);
        }

        float size = mContext.getResources().getDimension(R.dimen.obnetec_medium_minus_text);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(mContext.getResources().getColor(R.color.obnetec_dark_blue));
        paint.setTypeface(UIUtils.getBoldFont(mContext));
        paint.setTextSize(size);
        // The bubble is twice as wide as the text, so a quarter of its width stays free on each
        // side once the text is centred.
        float width =  (paint.measureText(text)*2);

        Bitmap tooltipBitmap = getBitmap(R.drawable.graph_tooltip,width);

        // x arrives as the icon's left edge, so the bubble is centred 5 dp to the right of that
        // edge; y arrives as the icon's top, and the bubble's bottom meets it.
        x = x-(tooltipBitmap.getWidth()/2)+ UIUtils.getDPInPixels(mContext,5);
        y = y-(tooltipBitmap.getHeight());
        canvas.drawBitmap(tooltipBitmap,x,y,paint);
        // The text is centred horizontally in the bubble, with its baseline at the bubble's
        // mid-height.
        canvas.drawText(text, x+(width/2), y+tooltipBitmap.getHeight()/2,paint);
    }

}
