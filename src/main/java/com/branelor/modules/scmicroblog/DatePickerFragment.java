/*
 * Shows a date picker dialog that opens on today's date and reports the chosen day to a
 * DateSelectListener, both as display text from formatDate and as a Date. The listener is set with
 * setCallback and cleared in onDetach, so it only hears dates set while the fragment is attached.
 * The dialog is kept in a field so the saved-state methods can read and restore the picker's date
 * across recreation.
 */
package com.branelor.modules.scmicroblog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends android.support.v4.app.DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DateSelectListener callback  ;
    private DatePickerDialog datePickerDialog;

    /**
     * A null date is replaced by the current time, so the result is never built from null. The
     * pattern gives the full month name, a two-digit day and a four-digit year in the default
     * locale, so day 5 prints as 05. Any exception is only logged at verbose level, and the
     * initial value is returned.
     */
    public static String formatDate(final Date date) {
        String returnDate = "";

        Date newDate = date;

        if (date == null) {
            newDate = new Date();
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
            returnDate = sdf.format(newDate);

        } catch (final Exception e) {
            Log.v(DatePickerFragment.class.getSimpleName(), "Error convert date to string", e);
        }
        return returnDate;
    }

    /**
     * DatePicker months are zero-based like Calendar's, so they pass straight through. Because the
     * calendar starts at the current moment, the returned Date keeps the current hour, minute,
     * second and millisecond.
     */
    public static Date getDateFromPicker(DatePicker pDatePicker) {
        int day = pDatePicker.getDayOfMonth();
        int month = pDatePicker.getMonth();
        int year = pDatePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    public void setCallback (DateSelectListener callback){
        this.callback = callback;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog opens on today's date, and this fragment receives its result through
        // onDateSet.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        return datePickerDialog;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The picker's current date is stored as epoch millis under "dateSelect", which onActivityCreated reads
        // back into the picker.
        Date date = DatePickerFragment.getDateFromPicker(datePickerDialog.getDatePicker());
        outState.putLong("dateSelect", date.getTime());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        this.callback= null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Relies on datePickerDialog having been built by onCreateDialog before this runs, and on
        // onSaveInstanceState having stored "dateSelect".
        if (savedInstanceState != null) {
            Calendar calendarSel = Calendar.getInstance();
            calendarSel.setTimeInMillis(savedInstanceState.getLong("dateSelect"));

            int savedYear = calendarSel.get(Calendar.YEAR);
            int savedMonth = calendarSel.get(Calendar.MONTH);
            int savedDay = calendarSel.get(Calendar.DAY_OF_MONTH);

            final DatePicker datePicker = datePickerDialog.getDatePicker();

            datePicker.updateDate(savedYear, savedMonth, savedDay);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The calendar starts at the current moment, so the reported Date carries today's time of
        // day on the picked day. The same Date is passed both formatted and raw.
        final Calendar calendar = Calendar.getInstance();

        calendar.set(year, monthOfYear, dayOfMonth);
     // onDetach clears the callback, so a date set after that is dropped without notice.
     if (this.callback != null)
        this.callback.onDateSelected(formatDate(calendar.getTime()), calendar.getTime());
    }
}
