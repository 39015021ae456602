/*
 * Shows the logged calls as a tab: each row gives the caller's name, number and call date, and a
 * tap hands that LogUser to the host activity. onCreate loads the callers from CallsLogCatalogue
 * when MainActivity.mainActivity.isPrivileged and otherwise uses an empty list, onCreateView binds
 * that adapter to the ListView, and onResume and the clear menu item call updateList to redraw.
 * The options menu is enabled in onCreate, and its clear item acts only when privileged, the same
 * condition under which the catalogue is set.
 */
package com.talmelix.b_d.perfectblacklist.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;
import com.talmelix.b_d.perfectblacklist.Data.CallsLogCatalogue;
import com.talmelix.b_d.perfectblacklist.R;
import com.talmelix.b_d.perfectblacklist.Readers.LogUser;

import java.util.ArrayList;

public class CallsLogTabFragment extends Fragment implements TabFragment {

    private OnCallsLogTabFragmentInteractionListener mListener;
    /**
     * Null unless the host was privileged in onCreate.
     */
    private CallsLogCatalogue catalogue;
    /**
     * Created once in onCreate and reattached to each new ListView in onCreateView.
     */
    private CallerListAdapter adapter;
    private ListView listView;

    public CallsLogTabFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment CallsLogTabFragment.
     */
    public static CallsLogTabFragment newInstance() {
        CallsLogTabFragment fragment = new CallsLogTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only because onCreate calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_calls_log_tab_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Guards the catalogue use, since catalogue is only assigned in the privileged branch of
        // onCreate.
        if (MainActivity.mainActivity.isPrivileged){
            switch (item.getItemId()){
                case R.id.CallLogMenu_ClearContent:
                    // Clears the stored log, then updateList asks the adapter to redraw its rows.
                    catalogue.clearAll();
                    updateList();
                    break;
            }
        }
        // Returns true for every item, privileged or not, matched or not, so the selection counts
        // as handled here.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainActivity.mainActivity.isPrivileged){
            catalogue = CallsLogCatalogue.getCatalogue(getActivity().getApplicationContext());
            adapter = new CallerListAdapter(catalogue.getCallers());
        }
        else{
            adapter = new CallerListAdapter(new ArrayList<LogUser>());
        }

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calls_log_tab, container, false);
        listView = (ListView)v.findViewById(R.id.MainActivity_CallsLog_ListView);
        TextView emptyListView = (TextView) v.findViewById(R.id.MainActivity_CallsLog_EmptyListView);
        // Shown in place of the list when the adapter has no rows, as when unprivileged.
        listView.setEmptyView(emptyListView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's LogUser is passed as is to the host.
                mListener.CallLogTab_ItemClicked((LogUser)listView.getItemAtPosition(position));
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // Throws a ClassCastException naming the activity if the host lacks the interface.
            mListener = (OnCallsLogTabFragmentInteractionListener)activity;
        }catch (ClassCastException e){
            throw  new ClassCastException(activity.toString()
                    + " must implement OnCallsLogTabFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity reference once detached.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume so rows match the adapter's current list.
        updateList();
    }

    @Override
    public String getTitle() {
        return "Calls Log";
    }

    @Override
    public void updateList() {
        ((CallerListAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    // Define the Interface that the host Activity will implement
    public interface OnCallsLogTabFragmentInteractionListener{
        void CallLogTab_ItemClicked(LogUser user);
    }

    /**
     * Fills call_log_item rows; its view fields are reassigned on each getView call and hold only
     * the last row bound.
     */
    private class CallerListAdapter extends ArrayAdapter<LogUser>{

        private TextView nameTextView;
        private TextView numberTextView;
        private TextView timeTextView;

        public CallerListAdapter(ArrayList<LogUser> callers){
            super(getActivity(),0,callers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the Item
            LogUser caller = getItem(position);

            // if we do not have a view ,let's inflate one
            if (convertView == null) {
                // Inflated only when the ListView has no recycled row to reuse.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.call_log_item, null);
            }
            // configure the view for this LogUser
            nameTextView = (TextView)convertView.findViewById(R.id.CallLogItem_Name);
            numberTextView = (TextView)convertView.findViewById(R.id.CallLogItem_Phone);
            timeTextView = (TextView)convertView.findViewById(R.id.CallLogItem_Time);
            nameTextView.setText(caller.getName());
            numberTextView.setText(caller.getPhoneNumber());


            // Visibility is set in both branches because rows are recycled; a row last used for a
            // nameless caller would otherwise keep its number line GONE. A nameless caller shows
            // the number in the name line and the date below, with no separate number line.
            if (caller.getName().length() == 0){
                // Show the name textView / Hide the number textView
                nameTextView.setText(caller.getPhoneNumber());
                numberTextView.setVisibility(View.GONE);
                nameTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(caller.getCallDate());
                timeTextView.setVisibility(View.VISIBLE);
            }
            else {
                // Show the Name, the Number and the Time
                nameTextView.setText(caller.getName());
                numberTextView.setText(caller.getPhoneNumber());
                timeTextView.setText(caller.getCallDate());
                nameTextView.setVisibility(View.VISIBLE);
                numberTextView.setVisibility(View.VISIBLE);
                timeTextView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

}
