/*
 * Fills a side-drawer panel with the selected session member's name and birth date, plus the birth
 * weight and height when a birth measurement exists; otherwise it hides the measurement row and
 * shows the update prompt instead. Every constructor runs init, which inflates the layout, looks
 * up the views and reads the session once through setDetails. The panel therefore shows the data
 * current at creation until setDetails is called again. Taps on the add-measure button are
 * forwarded to the listener registered through setOnAddMeasureListener.
 */
package obnetec.childworld.ui.sideDrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnetec.childworld.R;
import obnetec.childworld.session.SessionDataManager;

public class SideDrawerChildDetails extends LinearLayout
{
    private View view;

    private TextView mTxtViewNavDrawerChildName, mTxtViewNavDrawerChildBirthday,mTxtViewNavDrawerChildWeight,
            mTxtViewNavDrawerChildHeight;

    /**
     * Stays null until setOnAddMeasureListener is called, and the click handler calls it directly,
     * so a listener must be registered before the add-measure button can be tapped.
     */
    private onAddMeasureListener mOnAddMeasureListener ;

    private View weightAndHeightContainer;

    private View updateChildDetails;

    private View mImgBtnDrawerChildDetailsAddMeasure;

    public void setOnAddMeasureListener(onAddMeasureListener onAddMeasureCallback)
    {
        mOnAddMeasureListener = onAddMeasureCallback;
    }


    public SideDrawerChildDetails(Context context)
    {
        super(context);
        init(context);
    }

    public SideDrawerChildDetails(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public SideDrawerChildDetails(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout. All
     * views must be found before setDetails runs, because it writes into them.
     */
    public void init(Context context)
    {
        LayoutInflater inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflator.inflate(R.layout.drawer_child_details, this, true);

        updateChildDetails = view.findViewById(R.id.updateChildDetails);
        weightAndHeightContainer= view.findViewById(R.id.weightAndHeightContainer);
        mImgBtnDrawerChildDetailsAddMeasure = view.findViewById(R.id.mImgBtnDrawerChildDetailsAddMeasure);
        mTxtViewNavDrawerChildWeight = (TextView) view.findViewById(R.id.mTxtViewNavDrawerChildWeight);
        mTxtViewNavDrawerChildHeight = (TextView) view.findViewById(R.id.mTxtViewNavDrawerChildHeight);
        mImgBtnDrawerChildDetailsAddMeasure.setOnClickListener(addMeasureBtnClick);
        mTxtViewNavDrawerChildName = (TextView) view.findViewById(R.id.mTxtViewNavDrawerChildName);
        mTxtViewNavDrawerChildBirthday = (TextView) view.findViewById(R.id.mTxtViewNavDrawerChildBirthday);

        setDetails();
    }

    /**
     * Reads the selected member from SessionDataManager on each call, so it reflects whichever
     * member is selected at that moment. The two branches are exclusive: one shows the measurement
     * container and hides the update prompt, the other does the reverse.
     */
    public void setDetails()
    {
        if(SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getMeasurementAtBirth()
                .getIsMeasurementExists())
        {
            weightAndHeightContainer.setVisibility(View.VISIBLE);
            updateChildDetails.setVisibility(View.GONE);

            // Each text is the measurement value, a space and a unit string from resources. Weight
            // uses getWeight with the kilogram string; height uses getHeightRound with the
            // centimetre string.
            String weight = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember()
                    .getMeasurementAtBirth()
                    .getWeight() + " " + getResources().getString(R.string.monitoring_kilograms);
            String height = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember()
                    .getMeasurementAtBirth()
                    .getHeightRound() + " " + getResources().getString(R.string.monitoring_centimeter);

            mTxtViewNavDrawerChildWeight.setText(weight);
            mTxtViewNavDrawerChildHeight.setText(height);
        }
        else
        {
            weightAndHeightContainer.setVisibility(View.GONE);
            updateChildDetails.setVisibility(View.VISIBLE);
        }


        // Name and birth date are set after both branches, so they show whether or not a
        // measurement exists.
        mTxtViewNavDrawerChildName.setText(SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember()
                .getFullName());
        mTxtViewNavDrawerChildBirthday.setText(SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember()
                .getBirthDateToDisplay());
    }
    View.OnClickListener addMeasureBtnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mOnAddMeasureListener.setMeasureCallback();
        }
    };

    /**
     * Implemented by the host to react to the add-measure button; the click passes no arguments.
     */
    public interface onAddMeasureListener
    {
        public void setMeasureCallback();
    }
}
