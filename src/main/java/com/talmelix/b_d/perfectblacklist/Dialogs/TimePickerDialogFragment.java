/*
 * Builds a 24-hour time picker seeded from the TimeUnit in the fragment's arguments. Confirming it
 * wraps the chosen hour and minute in a new TimeUnit. newInstance is where the arguments get set,
 * so a fragment made any other way has no arguments for onCreateDialog to read.
 */
package com.talmelix.b_d.perfectblacklist.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TimePicker;

import com.talmelix.b_d.perfectblacklist.Data.TimeUnit;

/**
 * Picks a time of day, opening at the given one. The picked TimeUnit goes to the target
 * fragment's onActivityResult under EXTRA_TIME, with the target request code.
 */
public class TimePickerDialogFragment extends DialogFragment {

    public static final String EXTRA_TIME = "com.example.sparrow.blacklistv6.Dialogs.TimePickerDialogFragment.ExtraDate";
    private static final String TIME_KEY = "com.example.sparrow.blacklistv6.Dialogs.TimePickerDialogFragment.TimeKey";

    public static TimePickerDialogFragment newInstance(TimeUnit time) {
        Bundle args = new Bundle();
        // Arguments are kept by the framework when the fragment is recreated, so the starting time
        // is not lost on rotation.
        args.putSerializable(TIME_KEY, time);
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null time given to newInstance fails below at time.getHour.
        TimeUnit time = (TimeUnit) getArguments().getSerializable(TIME_KEY);

        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_TIME, new TimeUnit(hourOfDay, minute));
                // setTargetFragment must have been called before showing, or getTargetFragment is
                // null here. The result goes by a direct call, not through the activity.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        }, time.getHour(), time.getMinute(), true);
    }
}
