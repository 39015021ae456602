/*
 * Shows a two-option list (Call, Remove) for one call-log caller and hands the chosen index and
 * that caller back to the host activity. newInstance stores the LogUser in the arguments bundle,
 * onCreateDialog reads it back, and onAttach takes the host as the listener, so the host must
 * implement CallerLogItemClickListener.
 */
package com.talmelix.b_d.perfectblacklist.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talmelix.b_d.perfectblacklist.Readers.LogUser;

public class CallerLogItemClickDialog extends DialogFragment {

    /**
     * Key under which newInstance stores the caller and onCreateDialog reads it back.
     */
    private static final String USER_KEY = "com.example.developer.blacklistv10.Activities.Dialogs.UserKey";
    LogUser u;

    /**
     * The caller travels in the arguments bundle rather than a field, so onCreateDialog can read
     * it again when the fragment is re-created; putSerializable means LogUser must be
     * Serializable.
     */
    public static CallerLogItemClickDialog newInstance(LogUser user){
        Bundle args = new Bundle();
        args.putSerializable(USER_KEY,user);
        CallerLogItemClickDialog fragment = new CallerLogItemClickDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public interface CallerLogItemClickListener{
        void CallerLog_ItemClick(int which, LogUser user);
    }

    CallerLogItemClickListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
            // The cast throws ClassCastException at attach if the host does not implement the
            // listener.
            listener = (CallerLogItemClickListener)activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        u = (LogUser) getArguments().getSerializable(USER_KEY);

        // Use the Builder class for convenient dialog construction
        String[] items = {"Call","Remove"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The index passed to the host follows the items array: 0 for Call, 1 for Remove.
        builder.setTitle("Choose Option")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                       listener.CallerLog_ItemClick(i,u);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
