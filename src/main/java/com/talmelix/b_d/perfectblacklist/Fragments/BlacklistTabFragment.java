/*
 * Shows the blocked-number list as a tab: each row gives the entry's name and number, its action
 * as Block or Mute, and an icon telling whether the entry's active period covers the current time.
 * onCreate picks the data (the catalogue's entries when MainActivity.mainActivity.isPrivileged,
 * otherwise an empty list), onCreateView binds that adapter to the ListView, and onResume calls
 * updateList so rows redraw each time the tab returns. Row taps and the add button are forwarded
 * to the host activity, which must implement onBlackListTabFragmentInteractionListener.
 */
package com.talmelix.b_d.perfectblacklist.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelix.b_d.perfectblacklist.Actions.RunnableAction;
import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;
import com.talmelix.b_d.perfectblacklist.Data.BlockedEntry;
import com.talmelix.b_d.perfectblacklist.Data.BlockingCatalogue;
import com.talmelix.b_d.perfectblacklist.R;

import java.util.ArrayList;

public class BlacklistTabFragment extends Fragment implements TabFragment {
    // Internal Variables
    private onBlackListTabFragmentInteractionListener mListener;
    /**
     * Built once in onCreate and reattached in each onCreateView, so the data outlives view
     * re-creation.
     */
    BlockingListAdapter adapter;
    /**
     * Set only when the host is privileged; stays null otherwise.
     */
    private BlockingCatalogue catalogue;
    private ListView listView;

    public BlacklistTabFragment() {
        // Required empty public constructor
    }

    /**
     *
     * @return A new instance of fragment BlackListTabFragment.
     */
    public static BlacklistTabFragment newInstance() {
        // The arguments bundle is empty; the fragment takes no parameters.
        BlacklistTabFragment fragment = new BlacklistTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the privilege flag the catalogue is never read and the list shows its empty
        // view.
        if (MainActivity.mainActivity.isPrivileged){
            // Build the Catalogue List
            catalogue = BlockingCatalogue.getCatalogue(getActivity().getApplicationContext());
            // ArrayAdapter keeps the list it is given, so notifyDataSetChanged in updateList
            // redraws from the list returned here.
            adapter = new BlockingListAdapter(catalogue.getBlockedEntries());
        }
        else {
            adapter = new BlockingListAdapter(new ArrayList<BlockedEntry>());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_blacklist_tab, container, false);
        listView = (ListView)v.findViewById(R.id.MainActivity_Blacklist_ListView);
        TextView emptyListView = (TextView) v.findViewById(R.id.MainActivity_Blacklist_EmptyListView);
        // The empty TextView replaces the ListView whenever the adapter has no rows, as in the
        // unprivileged case.
        listView.setEmptyView(emptyListView);
        FloatingActionButton addButton = (FloatingActionButton)v.findViewById(R.id.MainActivity__Blacklist_AddButton);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's BlockedEntry is passed as is to the host.
                BlockedEntry b = (BlockedEntry) listView.getItemAtPosition(position);
                mListener.BlacklistTab_ItemClicked(b);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment adds nothing itself; the host decides what the add button does.
                mListener.BlackListTab_AddButtonClicked();
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // Fails with a named ClassCastException at attach if the host lacks the listener
            // interface.
            mListener = (onBlackListTabFragmentInteractionListener)activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString()
                    + " must implement onBlackListTabFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once detached.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume so rows and their in-period icons match the current list and the
        // current time.
        updateList();
    }

    @Override
    public String getTitle() {
        return "BlackList";
    }

    @Override
    public void updateList() {
        ((BlockingListAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Maps the entry's action code to the row's label; any code other than END_CALL_ACTION or
     * MUTE_CALL_ACTION leaves it null.
     */
    private String getActionForEntry(BlockedEntry entry){
        String action = null;
        switch (entry.getAction()){
            case RunnableAction.END_CALL_ACTION:
                action = "Block";
                break;
            case RunnableAction.MUTE_CALL_ACTION:
                action = "Mute";
                break;
        }
        return action;
    }

    // Define the Interface used by the host Activity to get feedback from the Fragment
    public interface onBlackListTabFragmentInteractionListener{
        void BlacklistTab_ItemClicked(BlockedEntry entry);
        void BlackListTab_AddButtonClicked();
    }

    /**
     * Fills blocked_item rows; the view fields are reassigned on every getView call, so they only
     * hold the last row bound.
     */
    private class BlockingListAdapter extends ArrayAdapter<BlockedEntry>{

        private TextView nameTextView;
        private TextView numberTextView;
        TextView entry_case;
        ImageView entry_led;

        public BlockingListAdapter(ArrayList<BlockedEntry> entries){
            super(getActivity(), 0,entries);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Set up the parameters for the Item
            BlockedEntry entry = getItem(position);

            // if we do not have a view ,let's inflate one
            if (convertView == null) {
                // Inflated only when the ListView offers no recycled row to reuse.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.blocked_item, null);
            }
            // Use the Period object represented by entry
            // To find if the Current time lies in between the period parameters
            boolean inPeriod = entry.getActivePeriod().isPeriodNow();
            // configure the view for this BlockedEntry
            nameTextView = (TextView)convertView.findViewById(R.id.MainActivity_Blocked_Item_Name);
            numberTextView = (TextView)convertView.findViewById(R.id.MainActivity_Blocked_Item_Number);
            entry_case = (TextView)convertView.findViewById(R.id.MainActivity_Blocked_Item_case);
            entry_led = (ImageView) convertView.findViewById(R.id.MainActivity_Blocked_Item_led);

            nameTextView.setText(entry.getName());
            numberTextView.setText(entry.getNumber());
            entry_case.setText(getActionForEntry(entry));
            // The icon is blocked_now when the entry's period includes this moment and pass_now
            // otherwise; it is worked out per bind, so it changes only when the row is redrawn.
            if (inPeriod){
                entry_led.setImageResource(R.drawable.blocked_now);
            }
            else {
                entry_led.setImageResource(R.drawable.pass_now);
            }
            // Both branches set visibility because rows are recycled: a row last used for a
            // nameless entry has its number line GONE and must be made VISIBLE again. An entry
            // with an empty name shows its number in the name line and hides the second line.
            if (entry.getName().length() == 0){
                // Show the name textView / Hide the number textView
                nameTextView.setText(entry.getNumber());
                numberTextView.setVisibility(View.GONE);
                nameTextView.setVisibility(View.VISIBLE);
            }
            else {
                // Show the Name and the Number
                nameTextView.setText(entry.getName());
                numberTextView.setText(entry.getNumber());
                nameTextView.setVisibility(View.VISIBLE);
                numberTextView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }


}
