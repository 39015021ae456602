/*
 * Tests adding blacklist entries picked from the phone's contacts or call log. A test content
 * provider answers the readers' queries with fixed rows. It is registered under the contacts or
 * call_log authority before MainActivity starts. pick opens the add dialog, chooses its source,
 * and takes the DetailsActivity it leads to. The tests check search filtering, the refusal of a
 * number already listed, saving and the refreshed main list, the state after recreation, and how
 * repeated calls appear.
 */
package com.talmelix.b_d.perfectblacklist;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelix.b_d.perfectblacklist.Activities.DetailsActivity;
import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;
import com.talmelix.b_d.perfectblacklist.Data.BlockedEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 5 and 6: adding an entry picked from the phone's contacts or call log. */
public class PickerTest extends AppTestCase {

    /**
     * Bob's number is pre-listed in the first test; Dan has three calls; UNK calls with no cached
     * name.
     */
    static final String AL = "+14155550101", BO = "+14155550102", DAN = "+14155550109", UNK = "+14155550177";
    /**
     * The name view in each row of the picker list.
     */
    static final int NAME = R.id.MainActivity_BlackList_Item_Name;

    /** The phone's contacts and call log, as the readers query them. */
    public static class Phonebook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A fresh cursor is built on every query; the projection, selection and sort order are
         * ignored, and any URI other than the two below gets null.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c;
            if (u.equals(Phone.CONTENT_URI)) {
                c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
                c.addRow(new Object[]{"Alice", AL});
                c.addRow(new Object[]{"Bob", BO});
                // Carol is only ever checked by name, so her number needs no constant.
                c.addRow(new Object[]{"Carol", "+14155550103"});
            } else if (u.equals(Calls.CONTENT_URI)) {
                // Rows come newest first by date; Dan's 4000 and 3000 calls are adjacent, and his
                // 1000 call is split from them by UNK.
                c = new MatrixCursor(new String[]{Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE});
                c.addRow(new Object[]{DAN, "Dan", 4000L});
                c.addRow(new Object[]{DAN, "Dan", 3000L});
                // A null cached name leaves the picker only the number to show.
                c.addRow(new Object[]{UNK, null, 2000L});
                c.addRow(new Object[]{DAN, "Dan", 1000L});
            } else return null;
            return c;
        }
        /**
         * The readers only query, so the write operations just return empty results.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    MainActivity main;

    /** Taps the add button and the given row of the add dialog, then opens what MainActivity started. */
    private DetailsActivity pick(int row, int code, String authority) {
        // Phone.CONTENT_URI resolves under the com.android.contacts authority and
        // Calls.CONTENT_URI under call_log, so the provider must be registered under the one the
        // chosen source reads, before the activity queries it.
        Robolectric.buildContentProvider(Phonebook.class).create(authority);
        main = startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB);
        main.findViewById(R.id.MainActivity__Blacklist_AddButton).performClick();
        idle();
        // Row 0 of the add dialog picks from contacts and row 1 from the call log, as the tests
        // below use it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        return details(main, code);
    }

    private static String text(DetailsActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Types in the search box and waits for the filter, run on a background thread, to post back. */
    private static List<String> search(DetailsActivity d, ListView list, String query, int expected) throws Exception {
        Toolbar bar = d.findViewById(R.id.tool_bar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // Polls for up to 200 × 10 ms = 2 s until the count matches; on a timeout it still returns
        // the current rows, so the caller's assertion reports the mismatch.
        for (int i = 0; i < 200 && list.getCount() != expected; i++) {
            Thread.sleep(10);
            idle();
        }
        return rows(list, NAME);
    }

    @Test
    public void contactsPickerFiltersRefusesListedNumberAndSavesPick() throws Exception {
        blacklist().addEntry(new BlockedEntry("Bob", BO, true));
        DetailsActivity d = pick(0, DetailsActivity.REQUEST_FROM_CONTACTS, "com.android.contacts");
        ListView list = d.findViewById(R.id.contentsReaderFragment_ListView);
        // All three contacts are offered, including Bob, who is already listed.
        assertEquals(asList("Alice", "Bob", "Carol"), rows(list, NAME));

        // "bo" matches "Bob" despite the capital B, so the filter ignores case.
        assertEquals(asList("Bob"), search(d, list, "bo", 1));
        clickRow(list, 0);
        assertEquals("This number is already in the Blacklist.", ShadowToast.getTextOfLatestToast());
        // The number field is absent, so choosing a listed number opened no form.
        assertNull(d.findViewById(R.id.DetailActivity_NumberTextField));

        // The filter is cleared and all three rows are awaited first, so the next search starts
        // from the full list.
        search(d, list, "", 3);
        assertEquals(asList("Alice"), search(d, list, "al", 1));
        clickRow(list, 0);
        assertEquals("Alice", text(d, R.id.DetailActivity_NameTextField));
        assertEquals(AL, text(d, R.id.DetailActivity_NumberTextField));
        // Saving stores the entry and finishes the form.
        shadowOf(d).clickMenuItem(R.id.DetailsActivity_Menu_Save);
        assertTrue(d.isFinishing());
        assertTrue(blacklist().isEntryInCatalogue(AL));

        // The finished form's result is fed back to MainActivity, with d's own intent as the
        // request; after idle, Alice appears ahead of Bob, who was listed first.
        shadowOf(main).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null);
        idle();
        assertEquals(asList("Alice", "Bob"),
                rows(main.findViewById(R.id.MainActivity_Blacklist_ListView), R.id.MainActivity_Blocked_Item_Name));
    }

    @Test
    public void pickedContactStaysOneLockedFormAfterRotation() {
        Robolectric.buildContentProvider(Phonebook.class).create("com.android.contacts");
        // DetailsActivity is started directly with the contacts request code; no main screen is
        // involved.
        Intent i = new Intent(app, DetailsActivity.class)
                .putExtra(DetailsActivity.REQUEST_CODE_KEY, DetailsActivity.REQUEST_FROM_CONTACTS);
        ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class, i).setup();
        idle();
        clickRow(c.get().findViewById(R.id.contentsReaderFragment_ListView), 0);
        // recreate() destroys and rebuilds the activity with its saved state, as a rotation does.
        DetailsActivity d = c.recreate().get();
        idle();
        // A single child means the restored activity did not stack a second fragment on top of the
        // saved one.
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.DetailsActivity_FragmentHolder)).getChildCount());
        assertEquals("Alice", text(d, R.id.DetailActivity_NameTextField));
        // A number taken from a contact stays locked after the rebuild.
        assertFalse(d.findViewById(R.id.DetailActivity_NumberTextField).isEnabled());
    }

    @Test
    public void callLogPickerShowsRepeatedCallsOnceAndFillsForm() {
        DetailsActivity d = pick(1, DetailsActivity.REQUEST_FROM_CALLS_LOG, "call_log");
        ListView list = d.findViewById(R.id.contentsReaderFragment_ListView);
        // Dan's adjacent 4000 and 3000 calls collapse into one row; UNK shows his number; Dan's
        // 1000 call shows again because it is not adjacent to the others.
        assertEquals(asList("Dan", UNK, "Dan"), rows(list, NAME));
        clickRow(list, 0);
        assertEquals("Dan", text(d, R.id.DetailActivity_NameTextField));
        assertEquals(DAN, text(d, R.id.DetailActivity_NumberTextField));
    }
}
