/*
 * Shows a date picker that opens on the date Main reports and limits choices to the span from 1
 * January of the year before SetDate's cyear to 31 December of the year after it. The picked date
 * goes back to the host activity through OnCompleteListener. onAttach must run before any date is
 * set, because it stores the activity as mListener and onDateSet calls it without a check.
 */
package org.dramevia.dailyreadingslibrary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDialogs extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnCompleteListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SetDate cyr = new SetDate();
        int y = cyr.cyear;
        // For a cyear of y, the bounds are the strings "12/31/(y+1)" and "1/1/(y-1)". The lenient
        // numeric parse of the MM/dd pattern accepts the single digits in the lower bound.
        String max = "12/31/" + (y + 1);
        String min = "1/1/" + (y - 1);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, Main.getYear(), Main.getMonth(), Main.getDay());
        Date maxDate, minDate;
        try {
            maxDate = sdf.parse(max);
            minDate = sdf.parse(min);
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
            dialog.getDatePicker().setMinDate(minDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, a new picker with no bounds is returned instead of the one that
            // may already hold a maximum.
            return new DatePickerDialog(getActivity(), this, Main.getYear(), Main.getMonth(), Main.getDay());
        }

        // Return the date picker limited to the previous, current and next year
        return dialog;
    }

    /**
     * The month arrives zero-based, as DatePicker reports it, and is passed on unchanged.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Send the chosen date back to the attached activity for processing.

        mListener.onComplete(year, month, day);


    }

    public void onAttach(Activity activity){
        super.onAttach(activity);

        try{
            // A host that does not implement the interface fails here, and the message names the
            // activity.
            mListener = (OnCompleteListener) activity;
        }
        catch(ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCompleteListener");
        }
    }

    interface OnCompleteListener {
        void onComplete(int y, int m, int d);
    }

}
