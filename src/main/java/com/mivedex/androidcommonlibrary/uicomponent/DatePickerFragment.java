package com.mivedex.androidcommonlibrary.uicomponent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * State is held in static fields, so only one picker can be pending at a time. The values do
     * not survive process death, so the initial date goes into the arguments instead; a dialog
     * restored in a new process has no listener to answer.
     */
    private static int mIdentifier;
    private static boolean mIsSet; // initially false
    private static DatePickerFragmentListener mCallback;
    public static final String TAG = DatePickerFragment.class.getSimpleName();
    private static final String INIT_DATE = "INIT_DATE";

    public interface DatePickerFragmentListener {
        void onDatePickerFragmentDateSet(int identifier, GregorianCalendar chosenDate);
    }

    public static DatePickerFragment newInstance(int identifier, GregorianCalendar initialDate, DatePickerFragmentListener callback) {
        mIdentifier = identifier;
        mCallback = callback;
        mIsSet = false;
        if (initialDate == null) {
            initialDate = new GregorianCalendar();
        }
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(INIT_DATE, initialDate);
        fragment.setArguments(arguments);
        return fragment;
   }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GregorianCalendar initDate = (GregorianCalendar) getArguments().getSerializable(INIT_DATE);
        int year = initDate.get(Calendar.YEAR);
        int month = initDate.get(Calendar.MONTH);
        int day = initDate.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * mIsSet guards against onDateSet firing more than once for a single dialog, so the listener
     * gets one date per newInstance call.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (!mIsSet && mCallback != null) {
            mIsSet = true;
            // Month is zero-based here, which matches both DatePicker and GregorianCalendar.
            GregorianCalendar gc = new GregorianCalendar(year, month, day);
            mCallback.onDatePickerFragmentDateSet(mIdentifier, gc);
        }
    }
}
