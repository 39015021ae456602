package com.talmelix.b_d.perfectblacklist.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ListItemClickDialog extends DialogFragment {

    // Interface used by the host Activity to get feedback from the Dialog
    public interface ListItemClickListener{
        /**
         * which is 0 for Edit and 1 for Remove, following the items array in onCreateDialog.
         */
        void listItemClick(int which);
    }

    ListItemClickListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the host Activity does not implement
        // ListItemClickListener.
        listener = (ListItemClickListener)activity;

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        String[] items = {"Edit","Remove"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Option")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.listItemClick(i);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
