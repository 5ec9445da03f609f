/*
 * Shows a date picker and a time picker in one vertical layout, and wraps them in a dialog
 * fragment that reports the choice through an ICallback. The fragment keeps its Calendar across
 * shows: onCreateDialog loads it into a new picker, and OK replaces it with the picked moment.
 */
package br.com.obvovik.passenger.drivermachine.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

/** A date picker above a 24-hour time picker. */
@SuppressWarnings("deprecation")
public class DateTimePicker extends LinearLayout {

    private DatePicker datePicker;
    private TimePicker timePicker;

    public DateTimePicker(Context ctx) {
        super(ctx);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(ctx);
        timePicker = new TimePicker(ctx);
        // In 24-hour mode getCurrentHour returns 0 to 23, the range Calendar.HOUR_OF_DAY expects.
        timePicker.setIs24HourView(true);
        addView(datePicker);
        addView(timePicker);
    }

    /** Shows the moment held by c. */
    public void setCalendar(Calendar c) {
        // Calendar.MONTH and DatePicker both count months from zero, so no conversion is needed
        // either way.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
    }

    /** The chosen moment, seconds cleared. */
    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        // Clears the seconds and milliseconds that getInstance took from the current time; without
        // it the result would carry the current seconds.
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return c;
    }

    /**
     * Dialog around a DateTimePicker. OK stores the choice in getCalendar() and calls the callback
     * with its Date; cancel (button or back) calls it with null.
     */
    public static class DateTimePickerFragment extends DialogFragment {

        private ICallback callback;
        /**
         * Holds the fragment's creation time until OK stores a choice.
         */
        private Calendar calendar = Calendar.getInstance();

        public void setCallback(ICallback callback) {
            this.callback = callback;
        }

        public Calendar getCalendar() {
            return calendar;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final DateTimePicker picker = new DateTimePicker(getActivity());
            picker.setCalendar(calendar);
            // The ScrollView lets the two pickers scroll when the screen is too short to show
            // both.
            ScrollView scroll = new ScrollView(getActivity());
            scroll.addView(picker);
            return new AlertDialog.Builder(getActivity()).setView(scroll)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            calendar = picker.getCalendar();
                            // setCallback must have been called before the dialog is shown, or
                            // each of these handlers throws NullPointerException.
                            callback.callback(null, calendar.getTime());
                        }
                    })
                    .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The button dismisses the dialog rather than cancelling it, so
                            // onCancel does not also report null.
                            callback.callback(null, null);
                        }
                    }).create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Back or a touch outside the dialog also reports null as the result.
            callback.callback(null, null);
        }
    }
}
