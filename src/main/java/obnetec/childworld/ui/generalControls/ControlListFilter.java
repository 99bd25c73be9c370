/*
 * Shows a bar of four image buttons that each toggle one record filter (done, pending, added,
 * notes) and tell a listener which filter to apply. Selection state lives in each button's
 * focusable flag: focusable means idle, not focusable means selected. A click first resets every
 * other selected button through cancelButtonsFilter, so at most one filter is selected at a time,
 * then flips the pressed button and reports either its own filter or All. setFilterCallBack must
 * be called before any button is pressed, because the listener is called without a check.
 */
package obnetec.childworld.ui.generalControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.RecordFilterEnum;

public class ControlListFilter extends LinearLayout implements View.OnClickListener {

    ImageButton mBtnDone, mBtnPending, mBtnAdded, mBtnNotes;
    FilterListenr mCallBack;

    public ControlListFilter(Context context) {
        super(context);
        init(context);
    }

    public ControlListFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ControlListFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.control_list_filter,this,true);
        mBtnDone = (ImageButton)root.findViewById(R.id.doneButton);
        mBtnPending = (ImageButton)root.findViewById(R.id.notDoneButton);
        mBtnAdded = (ImageButton)root.findViewById(R.id.addedButton);
        mBtnNotes = (ImageButton)root.findViewById(R.id.notesButton);
        mBtnDone.setOnClickListener(this);
        mBtnPending.setOnClickListener(this);
        mBtnAdded.setOnClickListener(this);
        mBtnNotes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, matching the four ids wired up in init; any other
        // id does nothing.
        switch (v.getId()) {
            case R.id.doneButton:
                doDoneButtonclick();
                break;
            case R.id.notDoneButton:
                doPendingButtonclick();
                break;
            case R.id.addedButton:
                doAddedButtonclick();
                break;
            case R.id.notesButton:
                doNotesButtonclick();
                break;
        }
    }

    private void doPendingButtonclick() {
        cancelButtonsFilter(RecordFilterEnum.Pending);
        // Example: the pending button is idle (focusable), so the else branch reports Pending and
        // shows the selected drawable, then the flag flips to false; a second click finds it not
        // focusable, reports All, shows the idle drawable and flips the flag back to true.
        if (!mBtnPending.isFocusable()) {
            mCallBack.doFilter(RecordFilterEnum.All);
            mBtnPending.setBackgroundResource(R.drawable.filter_btn_undone_idle);
        } else {
            mCallBack.doFilter(RecordFilterEnum.Pending);
            mBtnPending.setBackgroundResource(R.drawable.filter_btn_undone_selected);
        }
        // The flip must come after the branch above, which reads the old flag to decide between
        // selecting and clearing.
        mBtnPending.setFocusable(!mBtnPending.isFocusable());
    }

    private void doAddedButtonclick() {
        cancelButtonsFilter(RecordFilterEnum.Added);
        if (!mBtnAdded.isFocusable()) {
            mCallBack.doFilter(RecordFilterEnum.All);
            mBtnAdded.setBackgroundResource(R.drawable.filter_btn_added_idle);
        } else {
            mCallBack.doFilter(RecordFilterEnum.Added);
            mBtnAdded.setBackgroundResource(R.drawable.filter_btn_added_selected);
        }
        mBtnAdded.setFocusable(!mBtnAdded.isFocusable());
    }

    private void doDoneButtonclick() {
        cancelButtonsFilter(RecordFilterEnum.Done);
        if (!mBtnDone.isFocusable()) {
            mCallBack.doFilter(RecordFilterEnum.All);
            mBtnDone.setBackgroundResource(R.drawable.filter_btn_done_idle);
        } else {
            mCallBack.doFilter(RecordFilterEnum.Done);
            mBtnDone.setBackgroundResource(R.drawable.filter_btn_done_selected);
        }
        mBtnDone.setFocusable(!mBtnDone.isFocusable());
    }

    private void doNotesButtonclick() {
        cancelButtonsFilter(RecordFilterEnum.Notes);
        if (!mBtnNotes.isFocusable()) {
            mCallBack.doFilter(RecordFilterEnum.All);
            mBtnNotes.setBackgroundResource(R.drawable.filter_btn_comments_idle);
        } else {
            mCallBack.doFilter(RecordFilterEnum.Notes);
            mBtnNotes.setBackgroundResource(R.drawable.filter_btn_comments_selected);
        }
        mBtnNotes.setFocusable(!mBtnNotes.isFocusable());
    }

    /**
     * Returns every selected button except the one named by rfe to idle, setting its idle drawable
     * and making it focusable again; it never calls the listener, because the caller reports the
     * new filter right after. Example: with Done selected, pressing Notes clears Done here, then
     * Notes becomes selected and only Notes is reported.
     */
    private void cancelButtonsFilter(RecordFilterEnum rfe) {
        if (!mBtnNotes.isFocusable() && !rfe.equals(RecordFilterEnum.Notes)) {
            mBtnNotes.setBackgroundResource(R.drawable.filter_btn_comments_idle);
            mBtnNotes.setFocusable(true);
        }
        if (!mBtnDone.isFocusable() && !rfe.equals(RecordFilterEnum.Done)) {
            mBtnDone.setBackgroundResource(R.drawable.filter_btn_done_idle);
            mBtnDone.setFocusable(true);
        }
        if (!mBtnAdded.isFocusable() && !rfe.equals(RecordFilterEnum.Added)) {
            mBtnAdded.setBackgroundResource(R.drawable.filter_btn_added_idle);
            mBtnAdded.setFocusable(true);
        }
        if (!mBtnPending.isFocusable() && !rfe.equals(RecordFilterEnum.Pending)) {
            mBtnPending.setBackgroundResource(R.drawable.filter_btn_undone_idle);
            mBtnPending.setFocusable(true);
        }
    }

    //region CallBack
    public void setFilterCallBack(FilterListenr callBack){
        // Stores the listener that every button click reports to; a later call replaces it.
        mCallBack = callBack;
    }

    public interface FilterListenr {
        public void doFilter(RecordFilterEnum rfe);
    }
    //endregion
}
