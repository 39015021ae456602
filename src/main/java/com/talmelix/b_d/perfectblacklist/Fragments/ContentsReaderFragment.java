/*
 * Lists the users a Reader supplies, lets the user narrow them with a search box, and hands a
 * tapped user whose number is not yet blacklisted to the host activity as a BlockedEntry. The
 * Reader travels in the fragment arguments and is read afresh in onCreateView. Its list backs an
 * ArrayAdapter whose built-in filter the search view drives. The shared BlockingCatalogue both
 * colours rows whose number is already blocked and stops such numbers from being passed on.
 */
package com.talmelix.b_d.perfectblacklist.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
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
import android.widget.Toast;

import com.talmelix.b_d.perfectblacklist.Data.BlockedEntry;
import com.talmelix.b_d.perfectblacklist.Data.BlockingCatalogue;
import com.talmelix.b_d.perfectblacklist.R;
import com.talmelix.b_d.perfectblacklist.Readers.Reader;
import com.talmelix.b_d.perfectblacklist.Readers.User;

import java.util.ArrayList;

public class ContentsReaderFragment extends Fragment {
    private static final String READER_KEY = "com.example.sparrow.blacklistv6.Fragments.ReaderKey";
    private ListView listView;
    private ContentsReaderAdapter contentsReaderAdapter;
    private Reader reader;
    BlockingCatalogue catalogue;
    ArrayList<User> contents;
    /**
     * Set in onAttach from the host activity; every accepted tap is delivered through it.
     */
    ContentsReaderListener contentsReaderListener;

    /**
     * Implemented by the host activity; it receives an entry only for a number not yet in the
     * catalogue.
     */
    public interface ContentsReaderListener{
        public void ContentsReaderFragment_ItemClicked(BlockedEntry in);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // When the host does not implement the listener, the cast fails and is rethrown with
            // the activity's description, so a wrong host fails at attach time rather than on the
            // first tap.
            contentsReaderListener = (ContentsReaderListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " ContentsReaderListener");
        }
    }

    public static ContentsReaderFragment newInstance(Reader reader){

        Bundle args = new Bundle();
        // The Reader must be Serializable to be stored in the Bundle; it is read back in
        // onCreateView.
        args.putSerializable(READER_KEY, reader);
        ContentsReaderFragment fragment = new ContentsReaderFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields across configuration changes; onCreateView still
        // rebuilds the list and adapter each time the view is created.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        catalogue = BlockingCatalogue.getCatalogue(getActivity().getApplicationContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reader = (Reader)getArguments().getSerializable(READER_KEY);
        // readAll runs each time the view is built, so the list reflects the source at that
        // moment.
        contents = reader.readAll();
        contentsReaderAdapter = new ContentsReaderAdapter(contents);
        View v = inflater.inflate(R.layout.fragment_contents_reader,container,false);
        listView = (ListView)v.findViewById(R.id.contentsReaderFragment_ListView);
        // The empty view shows whenever the adapter has no items, including when a search filter
        // matches none.
        listView.setEmptyView(v.findViewById(R.id.ContentReaderFragment_EmptyListView));
        listView.setAdapter(contentsReaderAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the item through the adapter rather than the original list means the
                // position refers to the filtered list while a search is active.
                User u =(User) listView.getAdapter().getItem(position);
                // The third argument is true only when the user has no name; for example, a user
                // named "" with number 555 gives an entry with an empty name and the flag set to
                // true.
                BlockedEntry entry= new BlockedEntry(u.getName(), u.getPhoneNumber(), u.getName().length()==0);
                // Duplicates are detected by number alone, so a known number with a different name
                // is still refused.
                if(BlockingCatalogue.getCatalogue(getActivity().getApplicationContext()).isEntryInCatalogue(entry.getNumber())){
                    Toast.makeText(getActivity().getApplicationContext(), "This number is already in the Blacklist.", Toast.LENGTH_LONG).show();
                }else{
                    contentsReaderListener.ContentsReaderFragment_ItemClicked(entry);
                }

            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_content_reader_fragment, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search...");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs asynchronously; ArrayAdapter's default filter matches against
                // each User's toString(), and an empty query restores the full list.
                contentsReaderAdapter.getFilter().filter(newText);
                return true;
            }
        });

    }

    /**
     * Binds each User to the blacklist_item row layout; passing 0 as the resource works because
     * getView inflates its own layout.
     */
    private class ContentsReaderAdapter extends ArrayAdapter<User> {
        /**
         * Reassigned on every getView call; these fields only hold the current row's views.
         */
        TextView name;
        TextView number;

        public ContentsReaderAdapter(ArrayList<User> in) {
            super(getActivity(), 0, in);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If we weren't given a view, inflate one
            User u = getItem(position);
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.blacklist_item, null);
            }

            name   = (TextView) convertView.findViewById(R.id.MainActivity_BlackList_Item_Name);
            number = (TextView) convertView.findViewById(R.id.MainActivity_BlackList_Item_Number);

            // With no name, the number is shown in the name slot and the number view is hidden.
            // Both visibilities are set in every branch because a recycled row may carry the other
            // state.
            if (u.getName().isEmpty()) {
                number.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
                name.setText(u.getPhoneNumber());
            } else {
                    name.setText(u.getName());
                    number.setText(u.getPhoneNumber());
                    number.setVisibility(View.VISIBLE);
                    name.setVisibility(View.VISIBLE);
                }

            // Colour is set in both branches for the same recycling reason: a red row reused for
            // an unblocked user must turn gray again.
            if(catalogue.isEntryInCatalogue(u.getPhoneNumber())){
                name.setTextColor(getResources().getColor(R.color.App_Default_Red_Color));
                number.setTextColor(getResources().getColor(R.color.App_Default_Red_Color));
            }else{
                name.setTextColor(Color.GRAY);
                number.setTextColor(Color.GRAY);
            }

            return convertView;
        }

    }

}
