/*
 * Hosts the screens for creating or editing one blacklist entry, picking the screen from the
 * request code in the launching intent. Edit and empty requests open the details form directly;
 * contacts and call-log requests first show a picker list over a reader of the content resolver,
 * and a chosen row swaps in the details form filled from it. When the form is confirmed the
 * activity writes to the blocking catalogue and finishes with RESULT_OK, which MainActivity uses
 * to refresh its tabs.
 */
package com.talmelix.b_d.perfectblacklist.Activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.talmelix.b_d.perfectblacklist.Data.BlockedEntry;
import com.talmelix.b_d.perfectblacklist.Data.BlockingCatalogue;
import com.talmelix.b_d.perfectblacklist.Fragments.ContentsReaderFragment;
import com.talmelix.b_d.perfectblacklist.Fragments.DetailsFragment;
import com.talmelix.b_d.perfectblacklist.R;
import com.talmelix.b_d.perfectblacklist.Readers.CallLogReader;
import com.talmelix.b_d.perfectblacklist.Readers.ContactsReader;

public class DetailsActivity extends AppCompatActivity implements DetailsFragment.OnDetailsFragmentInteractionListener, ContentsReaderFragment.ContentsReaderListener {
    /**
     * These codes travel as the value under REQUEST_CODE_KEY, and MainActivity also passes them as
     * its startActivityForResult codes.
     */
    public static final int REQUEST_FROM_CONTACTS = 50;
    public static final int REQUEST_FROM_CALLS_LOG = 51;
    public static final int REQUEST_NEW_MSG_LOG = 52;
    public static final int REQUEST_NEW_EMPTY = 53;
    public static final int REQUEST_EDIT = 54;
    public static final String EDITED_ENTRY_KEY = "blacklistv10.Activities.DetailsActivity.EditedEntryKey";
    public static final String REQUEST_CODE_KEY = "blacklistv10.Activities.DetailsActivity.RequestCodeKey";
    private Toolbar toolbar;

    private int requestCode;
    /**
     * Entry passed in for editing; its id picks the record an edit replaces. It is set only in the
     * edit and empty branches of onCreate, which is enough because only REQUEST_EDIT reads it.
     */
    private BlockedEntry editedEntry;
    private Fragment fragment;
    private BlockingCatalogue catalogue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        catalogue = BlockingCatalogue.getCatalogue(getApplicationContext());
        // A missing extra falls back to REQUEST_NEW_EMPTY, so a bare launch opens an empty form.
        requestCode = getIntent().getIntExtra(REQUEST_CODE_KEY, REQUEST_NEW_EMPTY);
        // After a configuration change the holder already has its restored fragment, so none is
        // added again.

        if (requestCode == REQUEST_EDIT || requestCode == REQUEST_NEW_EMPTY) {
            editedEntry = (BlockedEntry)getIntent().getSerializableExtra(EDITED_ENTRY_KEY);
            // An empty request normally carries no entry, so a blank one is created for the form
            // to fill.
            if (editedEntry==null)
                editedEntry = new BlockedEntry();
            fragment = DetailsFragment.newInstance(editedEntry);
            if (savedInstanceState == null)
                getFragmentManager().beginTransaction().add(R.id.DetailsActivity_FragmentHolder, fragment).commit();
        } else if(requestCode == REQUEST_FROM_CONTACTS) {
            fragment = ContentsReaderFragment.newInstance(new ContactsReader(getContentResolver()));
            if (savedInstanceState == null)
                getFragmentManager().beginTransaction().add(R.id.DetailsActivity_FragmentHolder, fragment).commit();
        } else if(requestCode == REQUEST_FROM_CALLS_LOG){
            fragment = ContentsReaderFragment.newInstance(new CallLogReader(getContentResolver()));
            if (savedInstanceState == null)
                getFragmentManager().beginTransaction().add(R.id.DetailsActivity_FragmentHolder, fragment).commit();
        }
        else if(requestCode == REQUEST_NEW_MSG_LOG){

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_details_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            // Goes to the parent activity declared for this one instead of just popping the back
            // stack.
            NavUtils.navigateUpFromSameTask(this);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void DetailsFragment_PositiveResult(BlockedEntry entry) {
        if(requestCode == REQUEST_EDIT){
            // The record is found by the original entry's id, not by number, so an edit that
            // changes the number still targets the same record; no duplicate-number check is made
            // on this path.
            catalogue.updateEntry(editedEntry.getId(), entry);
            setResult(RESULT_OK);
            finish();
        }
        else{
            // New entries are added only if their number is not listed yet; otherwise the activity
            // stays open with a toast so the user can change the number.
            if(!catalogue.isEntryInCatalogue(entry.getNumber())) {
                catalogue.addEntry(entry);
                setResult(RESULT_OK);
                finish();
            }
            else{
                Toast.makeText(getApplicationContext(), "This number is already in the Blacklist.", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void ContentsReaderFragment_ItemClicked(BlockedEntry entry) {
        // The picker is replaced by a form filled from the chosen row; requestCode keeps its
        // picker value, so confirming takes the add path with its duplicate check, not the edit
        // path.
        fragment = DetailsFragment.newInstance(entry);
        getFragmentManager().beginTransaction().replace(R.id.DetailsActivity_FragmentHolder, fragment).commit();
    }
}
