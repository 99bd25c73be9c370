/*
 * Month-and-day picker: the header shows the month and year of mCalendar, the strip below lists
 * that month's days, and the previous and next buttons move mCalendar by one month. mCalendar is
 * the browsing position, while currentTimeCalendar holds the accepted date. Tapping a day between
 * the member's birth date and now copies that day into currentTimeCalendar, and the update button
 * hands currentTimeCalendar to the popup listener. Each refresh builds a new dateAdapter, which
 * ControlDayPickerHorizontalScrollView fully inflates; a posted scroll then brings the marked day
 * into view.
 */
package obnetec.childworld.ui.skill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import obnetec.childworld.R;
import obnetec.childworld.custom.ObnetecButton;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.session.SessionDataManager;

public class ControlDateSelector extends LinearLayout implements View.OnClickListener
{

    ControlDayPickerHorizontalScrollView mDateSelector;
    ImageButton mNextMonthButton;
    ImageButton mPrevMonthButton;
    ObnetecButton mUpdateButton;
    ObnetecTextView mMonthText;
    ObnetecTextView mYearText;
    LinearLayout mLolinPaddingLayout;
    View rootView;
    /**
     * Browsing calendar, starting at the current time. Its month and year drive the header and the
     * strip, and its day of month picks the item that highlights and triggers scrolling.
     */
    Calendar mCalendar = java.util.Calendar.getInstance();
    /**
     * Accepted date, starting at the current time. It changes only through a tap that passes the
     * range check, and it is what the update button passes out.
     */
    Calendar currentTimeCalendar = java.util.Calendar.getInstance();
    Context context;
    dateAdapter adapter;
    OnFooterPopupCloseListener closePopupCallback;

    public ControlDateSelector(Context context)
    {
        super(context);
        init(context);
    }

    public ControlDateSelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public ControlDateSelector(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context)
    {
        LayoutInflater inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        rootView = inflator.inflate(R.layout.update_date_control, this, true);
        mNextMonthButton = (ImageButton) rootView.findViewById(R.id.nextMonthButton);
        mPrevMonthButton = (ImageButton) rootView.findViewById(R.id.prevMonthButton);
        mUpdateButton = (ObnetecButton) rootView.findViewById(R.id.devDateSelectorUpdateButton);
        mMonthText = (ObnetecTextView) rootView.findViewById(R.id.monthTextView);
        mYearText = (ObnetecTextView) rootView.findViewById(R.id.yearTextView);
        mLolinPaddingLayout = (LinearLayout) rootView.findViewById(R.id.lolinUpdateDateControlPaddingLayout);
        mDateSelector = (ControlDayPickerHorizontalScrollView) rootView.findViewById(R.id.dateSelector);

        mUpdateButton.setOnClickListener(this);
        mPrevMonthButton.setOnClickListener(this);
        mNextMonthButton.setOnClickListener(this);

        refreshDate(false);
    }

    public void setPaddingLayoutVisibility(int visibility){
        mLolinPaddingLayout.setVisibility(visibility);
    }

    public void setClosePopupListener(OnFooterPopupCloseListener closePopupCallback)
    {
        this.closePopupCallback = closePopupCallback;
    }

    /**
     * Instance initializers run after the LinearLayout constructor returns and before the
     * constructor body calls init, so the names exist when init calls refreshDate. The array is
     * indexed by Calendar.MONTH, which is 0 for January, so the order must stay January to
     * December.
     */
    public String[] months = { getResources().getString(R.string.january),
        getResources().getString(R.string.february),
        getResources().getString(R.string.march), getResources().getString(R.string.april),
        getResources().getString(R.string.may), getResources().getString(R.string.june),
        getResources().getString(R.string.july), getResources().getString(R.string.august),
        getResources().getString(R.string.september), getResources().getString(R.string.october),
        getResources().getString(R.string.november), getResources().getString(R.string.december) };

    private void closeControl()
    {
        closePopupCallback.closePopupWithAnimation();
    }

    /**
     * Passes currentTimeCalendar, the last accepted day, rather than the browsed month. Requires
     * setClosePopupListener to have been called.
     */
    private void closeAndUpdateControl()
    {
        closePopupCallback.closePopupWithAnimation(currentTimeCalendar);
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
        case R.id.devDateSelectorUpdateButton:
            closeAndUpdateControl();
            break;
        case R.id.nextMonthButton:
            // add rolls past December into January of the next year, and back from January into
            // December of the previous year; a day the new month lacks becomes its last day.
            mCalendar.add(Calendar.MONTH, 1);
            refreshDate(false);
            break;
        case R.id.prevMonthButton:
            mCalendar.add(Calendar.MONTH, -1);
            refreshDate(false);
            break;
        }
    }

    /**
     * Header texts, adapter and layout are rebuilt together from mCalendar. scrollWithAnimation
     * picks a smooth or an instant scroll: init and the month buttons pass false, and a day tap
     * passes true.
     */
    public void refreshDate(boolean scrollWithAnimation){

        mMonthText.setText(months[mCalendar.get(Calendar.MONTH)]);
        mYearText.setText(String.valueOf(mCalendar.get(Calendar.YEAR)));
        adapter = new dateAdapter(context,scrollWithAnimation);
        mDateSelector.setAdapter(adapter);
        mDateSelector.requestLayout();
    }
    /**
     * The day list is fixed at construction from mCalendar's actual month length, so February 2024
     * gives 29 items. A month change therefore needs a new adapter, which refreshDate provides.
     */
    public class dateAdapter extends BaseAdapter
    {
        Context context;
        ArrayList<Integer> list;
        boolean scrollWithAnimation;
        public dateAdapter(Context context,boolean scrollWithAnimation)
        {
            this.context = context;
            this.scrollWithAnimation = scrollWithAnimation;
            list = new ArrayList<Integer>();

            for (int i = 1; i <= mCalendar.getActualMaximum(Calendar.DATE); i++)
            {
                list.add(i);
            }
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new item is inflated on every call; the scroll view passes no recycled view
            // anyway.
            final View view = View.inflate(context, R.layout.date_item, null);
            ObnetecTextView monthText = (ObnetecTextView) view.findViewById(R.id.monthTextView);
            ObnetecTextView dayOfWeekText = (ObnetecTextView) view.findViewById(R.id.dayOfTheWeek);
            View daySelector = view.findViewById(R.id.daySelector);

            // Highlights the item whose day equals mCalendar's day, but only while mCalendar's
            // month and year equal currentTimeCalendar's. For example, with 15 March 2024 accepted
            // and April 2024 browsed, no item is highlighted.
            if ((list.get(position)) == (mCalendar.get(Calendar.DAY_OF_MONTH)) && (currentTimeCalendar.get(Calendar.MONTH)) == (mCalendar.get(Calendar.MONTH)) && (currentTimeCalendar.get(Calendar.YEAR)) == (mCalendar.get(Calendar.YEAR)))
            {
                monthText.setTextColor(getResources().getColor(R.color.obnetec_dark_blue));
                monthText.setTypeface(monthText.getTypeface(), Typeface.BOLD);

                dayOfWeekText.setTextColor(getResources().getColor(R.color.obnetec_dark_blue));
                daySelector.setVisibility(View.VISIBLE);

            }
            else
            {
                monthText.setTextColor(getResources().getColor(R.color.obnetec_light_gray_blue));
                monthText.setTypeface(monthText.getTypeface(), Typeface.NORMAL);

                dayOfWeekText.setTextColor(getResources().getColor(R.color.obnetec_light_gray_blue));
                daySelector.setVisibility(View.INVISIBLE);
            }

            // Despite its id, dayOfTheWeek receives the day number, and monthTextView receives
            // mCalendar's month name.
            dayOfWeekText.setText(String.valueOf(getItem(position)));

            monthText.setText(months[mCalendar.get(Calendar.MONTH)]);

            // Only the item matching mCalendar's day schedules a scroll. Posting defers it until
            // after this getView call, so it runs once the strip has been filled rather than
            // midway through.
            if ((list.get(position)) == (mCalendar.get(Calendar.DAY_OF_MONTH)))
            {
                if (scrollWithAnimation)
                {
                    mDateSelector.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            if ((currentTimeCalendar.get(Calendar.MONTH)) == (mCalendar.get(Calendar.MONTH)) && (currentTimeCalendar.get(Calendar.YEAR)) == (mCalendar.get(Calendar.YEAR)))
                            {
                                // Centres the item: the target x is the item's left, minus half
                                // the strip width, plus half the item width. With left 600, strip
                                // 400 and item 80, that is 600 − 200 + 40 = 440.
                                mDateSelector.smoothScrollTo(
                                        view.getLeft() - mDateSelector.getWidth() / 2 + view.getWidth() / 2, 0);
                            }
                            else
                            {
                                // The strip lists days in reverse, with day 1 rightmost, so
                                // scrolling fully right shows the start of a month that is not the
                                // accepted one.
                                mDateSelector.fullScroll(View.FOCUS_RIGHT);
                            }

                        }
                    }, 100L);
                }
                else
                {
                    mDateSelector.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            if ((currentTimeCalendar.get(Calendar.MONTH)) == (mCalendar.get(Calendar.MONTH)) && (currentTimeCalendar.get(Calendar.YEAR)) == (mCalendar.get(Calendar.YEAR)))
                            {
                                mDateSelector.scrollTo(
                                        view.getLeft() - mDateSelector.getWidth() / 2 + view.getWidth() / 2, 0);
                            }
                            else
                            {
                                mDateSelector.fullScroll(View.FOCUS_RIGHT);
                            }

                        }
                    }, 0L);
                }

            }

            view.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // mCalendar's day is set before the range check, so it changes even when the
                    // tap is rejected.
                    mCalendar.set(Calendar.DAY_OF_MONTH, list.get(position));

                    // The displayed birth date is parsed as day.month.two-digit-year. On a
                    // ParseException, childBirthdayCalendar keeps the current time, so the lower
                    // bound becomes now.
                    String childBirthday = SessionDataManager.getCustomerInfo().getArrLstMembers().getSelectedMember().getBirthDateToDisplay();

                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
                    Calendar childBirthdayCalendar = Calendar.getInstance();
                    try
                    {
                        childBirthdayCalendar.setTime(sdf.parse(childBirthday));
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    // Both bounds include time of day. mCalendar keeps the clock time from when it
                    // was created, so today passes the upper bound. The parsed birthday is at
                    // midnight, so the birth date itself passes the lower bound.
                    if (mCalendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis() && mCalendar.getTimeInMillis() >= childBirthdayCalendar.getTimeInMillis())
                    {
                        currentTimeCalendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
                        currentTimeCalendar.set(Calendar.DATE, mCalendar.get(Calendar.DATE));
                        currentTimeCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));

                        // Rebuilds the strip so the highlight moves to the tapped day and a smooth
                        // scroll centres it.
                        refreshDate(true);
                    }

                }
            });

            return view;
        }

    }
}
