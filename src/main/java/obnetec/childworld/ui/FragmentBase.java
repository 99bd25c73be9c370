/*
 * Base fragment offering a reusable date picker dialog and a lazily created progress dialog, plus
 * a stored previous-fragment name that callers can set and read back. showDatePicker wires its own
 * OK button to the caller's listener, and showProgress creates the dialog from the host activity
 * on first use.
 */
package obnetec.childworld.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import obnetec.childworld.tools.AppLogger;
import obnetec.childworld.tools.Utils;

public class FragmentBase extends Fragment {

  private ProgressDialog mProgressView;
  private String mFragmentPrev;

  public String getFragmentPrev() {
    return mFragmentPrev;
  }

  public void setFragmentPrev(String aFragmentPrev) {
    mFragmentPrev = aFragmentPrev;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


  }

  /**
   * A bound of 0 means no limit, so the epoch itself cannot be used as a minimum or maximum date.
   * The month is passed straight to DatePickerDialog, which counts months from 0, so January is 0.
   */
  public void showDatePicker(long startDate, long endDate, int mDay, int mMonth, int mYear, final DatePickerDialog.OnDateSetListener aOnDateSetListener) {
    // The dialog's own callback is null. The OK button below reads the picker's current year,
    // month and day and forwards them to aOnDateSetListener, so the listener fires only on OK and
    // never on Cancel or dismissal.
    final DatePickerDialog picker = new DatePickerDialog(getActivity(), null, mYear, mMonth,
        mDay);
    picker.setCancelable(true);
    if (startDate != 0)
      picker.getDatePicker().setMinDate(startDate);

    if (endDate != 0)
      picker.getDatePicker().setMaxDate(endDate);

    picker.setCanceledOnTouchOutside(true);
    picker.setButton(DatePickerDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        AppLogger.getInstance().d("Picker", "Correct behavior!");
        aOnDateSetListener.onDateSet(picker.getDatePicker(), ((DatePickerDialog) dialog).getDatePicker().getYear(), ((DatePickerDialog) dialog).getDatePicker().getMonth(), ((DatePickerDialog) dialog).getDatePicker().getDayOfMonth());
      }
    });
    picker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        AppLogger.getInstance().d("Picker", "Cancel!");
      }
    });
    picker.show();
  }

  /**
   * The first call creates the dialog from getActivity(), so the fragment must be attached at that
   * point; later calls reuse the same dialog.
   */
  public void showProgress(boolean show) {
    if (mProgressView == null) {
      mProgressView = Utils.createProgressDialog(getActivity());
      if (show)
        mProgressView.show();
      else
        mProgressView.dismiss();
    } else {
      if (show)
        mProgressView.show();
      else
        mProgressView.dismiss();
    }
  }

  /**
   * Reads the dialog that showProgress creates, so showProgress must have run first.
   */
  public boolean isProgressVisible() {
    return mProgressView.isShowing();
  }

}
