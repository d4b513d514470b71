/*
 * Dialog with hour, minute and AM/PM number pickers that reports the chosen time to an
 * OnTimeSetListener as a 24-hour value. onCreate inflates the layout, finds the pickers and
 * configures them and the OK/Cancel buttons. onClick reads the pickers when OK is pressed. Both
 * buttons close the dialog with cancel().
 */
package com.ixlalor.optvassistant.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.widget.NumberPicker;
import com.ixlalor.optvassistant.R;

public class TimePickerDialog extends OPAlertDialog implements DialogInterface.OnClickListener {
    private OnTimeSetListener listener;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker amPmPicker;

    public interface OnTimeSetListener{
        void onTimeSet(int hour, int minute);
    }

    public TimePickerDialog(Context context) {
        this(context, 0);
    }

    public TimePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Builds zero-padded labels for min..max inclusive, one per picker value. For example, (1, 12)
     * yields "01" to "12" and (0, 59) yields "00" to "59".
     */
    private String[] buildDisplayValues(int min, int max) {
        int count = max - min + 1;
        String[] result = new String[count];
        for (int idx = 0, val = min; val <= max; idx++, val++) {
            result[idx] = val < 10 ? "0" + val : "" + val;
        }
        return result;
    }

    /**
     * The hour picker starts at value 5, shown as "06", the minute picker at "05" and the AM/PM
     * picker at AM, so a fresh dialog reads 06:05 AM.
     */
    private void setupPickers() {
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(11);
        hourPicker.setValue(5);
        hourPicker.setDisplayedValues(buildDisplayValues(1, 12));

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(5);
        minutePicker.setDisplayedValues(buildDisplayValues(0, 59));

        amPmPicker.setMinValue(0);
        amPmPicker.setMaxValue(1);
        amPmPicker.setValue(0);
        amPmPicker.setDisplayedValues(new String[] {"AM", "PM"});

        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this);
    }

    public void setListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                if (listener != null) {
                    // The AM/PM choice is read from the displayed label at the picker's value
                    // rather than from the index itself.
                    String selAmPm = amPmPicker.getDisplayedValues()[amPmPicker.getValue()];
                    // the hour picker shows 1..12 for the values 0..11
                    if (selAmPm.equals("AM")) {
                        // (1 + value) % 12 maps 12 AM (value 11) to hour 0 and 1 AM (value 0) to
                        // hour 1.
                        listener.onTimeSet((1 + hourPicker.getValue()) % 12, minutePicker.getValue());
                    } else {
                        // PM adds 12 after the modulo, so 12 PM (value 11) gives 12 and 1 PM
                        // (value 0) gives 13.
                        listener.onTimeSet((1 + hourPicker.getValue()) % 12 + 12, minutePicker.getValue());
                    }
                }

                cancel();
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                cancel();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.time_picker_dialog, null);
        hourPicker = v.findViewById(R.id.hour_picker);
        minutePicker = v.findViewById(R.id.minute_picker);
        amPmPicker = v.findViewById(R.id.ampm_picker);
        // Pickers and buttons are configured before setView and super.onCreate, so the base dialog
        // is handed a fully set-up view.
        setupPickers();
        setView(v);
        super.onCreate(savedInstanceState);
    }
}
