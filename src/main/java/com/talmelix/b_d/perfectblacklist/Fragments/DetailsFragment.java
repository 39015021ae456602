/*
 * Edits a blocked entry: its name, number, call action, active weekdays and a start and end time.
 * The entry passed in the arguments fills the widgets. saveData then copies the widgets' state,
 * plus the times held in tStart and tStop, into returnedEntry, which is the single object handed
 * back. The time buttons open a TimePickerDialogFragment targeted at this fragment; its result
 * arrives in onActivityResult, where the request code says which end of the period to change. The
 * save menu item sends returnedEntry to the host through OnDetailsFragmentInteractionListener, but
 * only when a number has been entered.
 */
package com.talmelix.b_d.perfectblacklist.Fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talmelix.b_d.perfectblacklist.Actions.RunnableAction;
import com.talmelix.b_d.perfectblacklist.Data.BlockedEntry;
import com.talmelix.b_d.perfectblacklist.Data.TimeUnit;
import com.talmelix.b_d.perfectblacklist.Dialogs.TimePickerDialogFragment;
import com.talmelix.b_d.perfectblacklist.R;

import java.util.BitSet;

public class DetailsFragment extends Fragment {
    /**
     * These request codes tell onActivityResult whether a picked time is the start or the end of
     * the period.
     */
    public static final int REQUEST_START_TIME = 98;
    public static final int REQUEST_STOP_TIME = 99;
    private static final String INITIAL_ENTRY_KEY = "blacklistv10.Fragments.Initial.Entry_Key";
    private TextView nameTextView;
    private TextView numberTextView;
    private ImageButton numberClearButton;
    private ImageButton nameClearButton;
    private Button timeFromButton;
    private Button timeToButton;
    private Spinner actionsSpinner;
    private BlockedEntry initialEntry;
    /**
     * Created once in onCreate and changed by saveData and onActivityResult; this same object is
     * passed to the host on save.
     */
    private BlockedEntry returnedEntry;
    private ToggleButton dayButtons[];
    /**
     * No widget stores the times, so these fields carry the current values until saveData writes
     * them into returnedEntry.
     */
    private TimeUnit tStart;
    private TimeUnit tStop;
    private OnDetailsFragmentInteractionListener mListener;
    private TableRow nameTableRow;
    private Button nameRowButton;

    public static DetailsFragment newInstance(BlockedEntry blockedEntry){
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(INITIAL_ENTRY_KEY, blockedEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seven slots, with Sunday at index 0 through Saturday at index 6, matching the BitSet
        // indices read in initializeComponents and the argument order of setDaysOfWeek.
        dayButtons = new ToggleButton[7];
        returnedEntry = new BlockedEntry();
        // Retaining the instance keeps returnedEntry and the times across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_details, container, false);
        // Every time the view is built, the widgets are filled from this argument entry, not from
        // returnedEntry.
        initialEntry = (BlockedEntry) getArguments().getSerializable(INITIAL_ENTRY_KEY);
        wireComponents(v);
        initializeComponents(initialEntry);
        // Copying the freshly filled widgets right away makes returnedEntry complete before any
        // picker or save reads it.
        saveData();

        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameTextView.setText("");
            }
        });

        numberClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberTextView.setText("");
            }
        });

        timeFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving first captures unsaved edits in returnedEntry, so the picker opens on the
                // current start time.
                saveData();
                DialogFragment df = TimePickerDialogFragment.newInstance(returnedEntry.getActivePeriod().getStartTime());
                // The target fragment and request code route the picker's result back to
                // onActivityResult here.
                df.setTargetFragment(DetailsFragment.this, REQUEST_START_TIME);
                df.show(getFragmentManager(), "TAG");

            }

        });
        timeToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
                DialogFragment df = TimePickerDialogFragment.newInstance(returnedEntry.getActivePeriod().getEndTime());
                df.setTargetFragment(DetailsFragment.this, REQUEST_STOP_TIME);
                df.show(getFragmentManager(), "TAG");
            }
        });
        Log.d("TAG", String.valueOf(initialEntry));
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_details_fragment, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.DetailsActivity_Menu_Save:
                // An empty number blocks the save and only shows a toast; the name may be empty.
                if(numberTextView.getText().length() != 0) {
                    saveData();
                    mListener.DetailsFragment_PositiveResult(returnedEntry);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a number.", Toast.LENGTH_LONG).show();
                }

                break;
        }
        // Returning true for every item marks all menu selections as handled here.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A cancelled picker, with a non-OK result, changes nothing.
            TimeUnit timeUnit = (TimeUnit) data.getSerializableExtra(TimePickerDialogFragment.EXTRA_TIME);

            if (requestCode == REQUEST_START_TIME) {
                tStart = timeUnit;
                // The picked time goes into both the field and returnedEntry; saveData below
                // writes the same field again, so the two agree.
                returnedEntry.getActivePeriod().setStartTime(tStart);
            } else if (requestCode == REQUEST_STOP_TIME) {
                tStop = timeUnit;
                returnedEntry.getActivePeriod().setEndTime(tStop);
            }
            // Refilling the widgets from returnedEntry updates the time button labels to the
            // picked value.
            initializeComponents(returnedEntry);
            saveData();

            }
        }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the activity.
            mListener = (OnDetailsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDetailsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the departed activity.
        mListener = null;
    }

    public interface OnDetailsFragmentInteractionListener {
        public void DetailsFragment_PositiveResult(BlockedEntry entry);
    }


    /**
     * Must run before initializeComponents and saveData, which use these widget fields directly.
     */
    private void wireComponents(View v)
    {
        nameTextView = (TextView) v.findViewById(R.id.DetailActivity_NameTextField);
        numberTextView = (TextView) v.findViewById(R.id.DetailActivity_NumberTextField);
        numberClearButton = (ImageButton) v.findViewById(R.id.DetailActivity_DeleteNumberButton);
        nameClearButton = (ImageButton) v.findViewById(R.id.DetailActivity_DeleteNameButton);
        timeFromButton = (Button) v.findViewById(R.id.DetailsFragment_TimeFrom);
        timeToButton = (Button) v.findViewById(R.id.DetailsFragment_TimeTo);
        actionsSpinner = (Spinner) v.findViewById(R.id.DetailsFragment_ActionSpinner);
        nameTableRow = (TableRow) v.findViewById(R.id.DetailsFragment_NameRow);
        nameTextView.setTextColor(Color.DKGRAY);
        numberTextView.setTextColor(Color.DKGRAY);
        dayButtons[0] = (ToggleButton) v.findViewById(R.id.TimeLayoutButton_SUN);
        dayButtons[1] = (ToggleButton) v.findViewById(R.id.TimeLayoutButton_MON);
        dayButtons[2] = (ToggleButton) v.findViewById(R.id.TimeLayoutButton_TUE);
        dayButtons[3] = (ToggleButton) v.findViewById(R.id.TimeLayoutButton_WED);
        dayButtons[4] = (ToggleButton) v.findViewById(R.id.TimeLayoutButton_THU);
        dayButtons[5] = (ToggleButton) v.findViewById(R.id.TimeLayoutButton_FRI);
        dayButtons[6] = (ToggleButton) v.findViewById(R.id.TimeLayoutButton_SAT);

    }
    /**
     * A null entry leaves the widgets as inflated and leaves tStart and tStop unchanged.
     */
    private void initializeComponents(BlockedEntry entry)
    {
        if(entry != null) {
            nameTextView.setText(entry.getName());
            numberTextView.setText(entry.getNumber());

            // setEditable reads the name view, so the name text must already be set when it runs.
            setEditable(entry.isEditable());

            String s = entry.getActivePeriod().getStartTime().toString();
            timeFromButton.setText(s);

            s = entry.getActivePeriod().getEndTime().toString();
            timeToButton.setText(s);

            actionsSpinner.setSelection(getPositionOnSpinner(entry));

            BitSet days = entry.getActivePeriod().getDaysOfWeek();
            for (int i = 0; i < 7; i++) {
                // Bit i of the BitSet maps to dayButtons[i], Sunday first.
                dayButtons[i].setChecked(days.get(i));
            }

            // Recording the times here lets saveData write them back even when no picker is
            // opened.
            tStart = entry.getActivePeriod().getStartTime();
            tStop = entry.getActivePeriod().getEndTime();
        }

    }
    /**
     * The number widgets always follow the flag, while the name widgets follow it only when the
     * name is empty; with a name they are left as they are and returnedEntry is marked editable.
     * saveData later replaces that flag with the number field's enabled state. For example, an
     * entry named "Ann" with editable false ends with the number locked, the name widgets
     * untouched, and returnedEntry editable false after saveData.
     */
    private void setEditable(boolean editable)
    {
        numberTextView.setEnabled(editable);
        numberClearButton.setEnabled(editable);
        if(nameTextView.getText().length() != 0) {
            returnedEntry.setEditable(true);
        }
        else{
            nameTextView.setEnabled(editable);
            nameClearButton.setEnabled(editable);
        }
    }
    private void saveData()
    {
        returnedEntry.setName(nameTextView.getText().toString());
        returnedEntry.setNumber(numberTextView.getText().toString());
        // The editable flag is derived from whether the number field is enabled, so the state
        // setEditable gives the widgets is what persists.
        returnedEntry.setEditable(numberTextView.isEnabled());
        returnedEntry.setAction(getActionFromSpinner(actionsSpinner));
        // The arguments run Sunday through Saturday, the same order as dayButtons.
        returnedEntry.getActivePeriod().setDaysOfWeek(dayButtons[0].isChecked(),
                                                      dayButtons[1].isChecked(),
                                                      dayButtons[2].isChecked(),
                                                      dayButtons[3].isChecked(),
                                                      dayButtons[4].isChecked(),
                                                      dayButtons[5].isChecked(),
                                                      dayButtons[6].isChecked());
        returnedEntry.getActivePeriod().setStartTime(tStart);
        returnedEntry.getActivePeriod().setEndTime(tStop);
        Log.d("TAG", returnedEntry.toString());
    }
    // Maps the spinner position to the entry's action code
    private int getActionFromSpinner(Spinner s)
    {
        int action;
        // Position 1 is mute; any other position, including -1 when nothing is selected, falls
        // back to ending the call.
        switch(s.getSelectedItemPosition())
        {
            case 0: action = RunnableAction.END_CALL_ACTION;
                    break;
            case 1: action = RunnableAction.MUTE_CALL_ACTION;
                    break;
            default: action = RunnableAction.END_CALL_ACTION;
        }
        return action;
    }
    // Maps the entry's action code to the spinner position
    private int getPositionOnSpinner(BlockedEntry entry)
    {
        int position;
        // Unknown action codes select position 0, the end-call item.
        switch(entry.getAction())
        {
            case RunnableAction.END_CALL_ACTION:
                position = 0;
                break;
            case RunnableAction.MUTE_CALL_ACTION:
                position = 1;
                break;
            default:
                position = 0;
        }
        return position;
    }
}
