/*
 * A compound view that steps through a list of growth records by date. setCurrentRecordIndex
 * supplies the list and the starting record, and the previous and next arrows move
 * mCurrentGrowthIndex one step within its bounds. Each move updates the date text and the enabled
 * state of the arrows, then reports the new index to the registered OnGrowthDateChangeListener.
 */
package obnetec.childworld.ui.growth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.interfaces.OnGrowthDateChangeListener;

public class CustomGrowthDateSwitcher extends LinearLayout
{

    private ImageButton                 mButtonPreviousDate;
    private ImageButton                 mButtonNextDate;

    private ObnetecTextView             mTextViewDate;

    private View rootView;

    private OnGrowthDateChangeListener  mOnGrowthDateChangeListener;

    /**
     * Both arrow handlers read this list, so setCurrentRecordIndex must run before the arrows can
     * be pressed; mCurrentGrowthIndex stays between 0 and size - 1.
     */
    private List<ClsRecord>             mGrowthList;
    private int                         mCurrentGrowthIndex;

    public CustomGrowthDateSwitcher( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );

        mCurrentGrowthIndex = 0;
        init( context );
    }

    public CustomGrowthDateSwitcher( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        mCurrentGrowthIndex = 0;
        init( context );
    }

    public CustomGrowthDateSwitcher( Context context )
    {
        super( context );

        mCurrentGrowthIndex = 0;
        init( context );
    }

    /**
     * Initialize the control with members and UI defaults
     * 
     * @param context
     */
    private void init( Context context )
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        rootView = inflater.inflate( R.layout.custom_growth_date_switcher, this, true );

        mButtonPreviousDate = (ImageButton) rootView.findViewById( R.id.buttonCustomGrowthDateSwitcherPreviousDate );
        mButtonNextDate = (ImageButton) rootView.findViewById( R.id.buttonCustomGrowthDateSwitcherNextDate );

        mTextViewDate = (ObnetecTextView) rootView.findViewById( R.id.textViewCustomGrowthDateSwitcherDate );

        mButtonPreviousDate.setOnClickListener( onButtonPreviousDateClick );
        mButtonNextDate.setOnClickListener( onButtonNextDateClick );
    }

    /**
     * Set current date or measurement date
     */
    private void setDate()
    {
        // Reads the record at mCurrentGrowthIndex, so the index must be valid for the current
        // list.
        mTextViewDate.setText( mGrowthList.get( mCurrentGrowthIndex ).getRecordDateToDisplay() );
        setArrowsButtonState();
    }

    /**
     * Go back by one date in popup control
     */
    private OnClickListener onButtonPreviousDateClick = new OnClickListener()
    {
        public void onClick( View v )
        {
            doPreviousDateButtonClick();
        }
    };

    /**
     * Button handler to update UI and index to previous date
     */
    private void doPreviousDateButtonClick()
    {
        // At index 0 the click does nothing except refresh the arrows, and the listener is not
        // called.
        if ( mCurrentGrowthIndex > 0 )
        {
            mCurrentGrowthIndex--;
            setDate();

            // A listener must be registered before the first real move, or this call throws.
            mOnGrowthDateChangeListener.selectedDateChangedCallback( mCurrentGrowthIndex );
        }

        setArrowsButtonState();
    }

    /**
     * Go forward by one date in popup control
     */
    private OnClickListener onButtonNextDateClick = new OnClickListener()
    {
        public void onClick( View v )
        {
            doButtonNextDateClick();
        }
    };

    /**
     * Button handler to update UI and index to next date
     */
    private void doButtonNextDateClick()
    {
        // The upper bound is size - 1, so with three records the index never goes past 2.
        if ( mCurrentGrowthIndex < mGrowthList.size() - 1 )
        {
            mCurrentGrowthIndex++;
            setDate();

            mOnGrowthDateChangeListener.selectedDateChangedCallback( mCurrentGrowthIndex );
        }

        setArrowsButtonState();
    }

    /**
     * Check arrows state
     */
    private void setArrowsButtonState()
    {
        // With three records: at index 0 only next is enabled, at 1 both are enabled, and at 2
        // only previous is enabled. A one-record list disables both arrows.
        if ( mCurrentGrowthIndex < mGrowthList.size() - 1 )
        {
            mButtonNextDate.setEnabled( true );
        }
        else
        {
            mButtonNextDate.setEnabled( false );
        }

        if ( mCurrentGrowthIndex > 0 )
        {
            mButtonPreviousDate.setEnabled( true );
        }
        else
        {
            mButtonPreviousDate.setEnabled( false );
        }
    }

    public void setOnGrowthDateChangeListener( OnGrowthDateChangeListener listener )
    {
        mOnGrowthDateChangeListener = listener;
    }

    /**
     * The match uses reference equality (==), so the record must be the same object held in the
     * list. If nothing matches, the index keeps its old value and neither the date nor the arrows
     * are updated.
     */
    public void setCurrentRecordIndex( List<ClsRecord> list, ClsRecord record )
    {
        mGrowthList = list;

        for ( int i = 0; i < mGrowthList.size(); i++ )
        {
            if ( mGrowthList.get( i ) == record )
            {
                mCurrentGrowthIndex = i;
                setDate();
                break;
            }
        }
    }
    
    /**
     * Returns whatever text is displayed, which stays empty until a matching record has been
     * shown.
     */
    public String getCurrentDate()
    {
        return mTextViewDate.getText().toString();
    }

}
