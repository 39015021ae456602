package com.talmelix.b_d.perfectblacklist.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelix.b_d.perfectblacklist.R;

import java.util.ArrayList;

/**
 * Dialog offering three ways to add an entry. The host Activity receives the position that was
 * picked.
 */
public class AddDialogFragment extends DialogFragment {

    /*
        Define the Listener Object implemented by the host Activity
        getting feedback from the Dialog
     */
    public interface AddDialogListener{
        /**
         * which is the item index: 0 Contacts, 1 Call Log, 2 Manually, in the order the items are
         * added in onCreateDialog.
         */
        void AddDialog_onAddDialogListItemClick(DialogFragment dialog,int which);
    }

    AddDialogListener listener;


    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement the callback interface
        super.onAttach(activity);
            // The cast throws ClassCastException at attach time if the host Activity does not
            // implement AddDialogListener.
            listener = (AddDialogListener) activity;
    }

    ArrayList<AddDialogListItem> dialogListItems;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Build the Dialog Items
        dialogListItems = new ArrayList<AddDialogListItem>();
        // The order of these adds fixes the which value sent to the listener, so reordering them
        // changes what the host receives.
        dialogListItems.add(new AddDialogListItem(R.drawable.ic_contact_icon, "Add Entry from Contacts"));
        dialogListItems.add(new AddDialogListItem(R.drawable.ic_phone_icon, "Add Entry from Call Log"));
        dialogListItems.add(new AddDialogListItem(R.drawable.ic_pencil_icon,"Add Entry Manually"));

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the title and items
        builder.setTitle("Add Entry").setAdapter(new AddDialogListAdapter(dialogListItems,getActivity().getApplicationContext()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Passes this fragment so the host can tell which dialog the click came from.
                listener.AddDialog_onAddDialogListItemClick(AddDialogFragment.this, which);
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /*
        Class to build the Dialog items
     */
    class AddDialogListItem{

        private int icon;
        private String text;

        /**
         * iconResId is a drawable resource id that getView shows as the row icon.
         */
        AddDialogListItem(int iconResId,String s){
            icon = iconResId;
            text = s;
        }

        public int getIcon(){
            return icon;
        }

        public String getText(){
            return text;
        }

    }

    /*
        Class used to handle the creation of the views
        in the Dialog Box
     */

    class AddDialogListAdapter extends ArrayAdapter<AddDialogListItem>{

        private ImageView icon;
        private TextView description;
        AddDialogListItem item;

        public AddDialogListAdapter(ArrayList<AddDialogListItem> list,Context context){
            // The layout resource is 0 because getView inflates add_dialog_list_item itself.
            super(context, 0,list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            item = getItem(position);
            // Inflate only when no recycled row is passed in. Both views are set on every call, so
            // a reused row never keeps old content.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.add_dialog_list_item, null);
            }
            // Get Views
            icon =(ImageView) convertView.findViewById(R.id.AddDialogImageIcon);
            icon.setImageResource(item.getIcon());
            description = (TextView) convertView.findViewById(R.id.AddDialogTextView);
            description.setText(item.getText());
            // Return the view
            return convertView;
        }
    }
}
