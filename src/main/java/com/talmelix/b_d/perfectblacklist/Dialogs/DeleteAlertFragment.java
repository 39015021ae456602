/*
 * Asks the user to confirm removing an entry and reports Remove or Cancel to the host activity
 * through DeleteAlertDialogListener. onAttach binds the host as the listener before the dialog is
 * built, and each button callback passes this fragment, so the host can tell which dialog
 * answered.
 */
package com.talmelix.b_d.perfectblacklist.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DeleteAlertFragment extends DialogFragment {

    public interface DeleteAlertDialogListener{
        void DeleteDialog_onDialogPositiveClick(DialogFragment dialog);
        void DeleteDialog_onDialogNegativeClick(DialogFragment dialog);
    }

    DeleteAlertDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // Rethrown with the activity's name, so a host missing the interface fails at attach
            // with a readable message.
            mListener = (DeleteAlertDialogListener)activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString()
            + " must implement DeleteAlertDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to Remove this Entry")
                .setTitle("Remove Entry")
                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.DeleteDialog_onDialogPositiveClick(DeleteAlertFragment.this);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.DeleteDialog_onDialogNegativeClick(DeleteAlertFragment.this);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
