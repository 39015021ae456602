/*
 * Drives the blacklist tab and the details form end to end. Entries go into the BlockingCatalogue
 * singleton directly or through the form, and the form's save menu item is clicked. Its finish and
 * result are handed back to MainActivity by hand, and the list rows are read back. Dialogs are
 * taken as the latest AlertDialog shown, so the dialog helper idles first to let it appear. The
 * last test drops the singletons to check that entries and calls are read back.
 */
package com.talmelix.b_d.perfectblacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmelix.b_d.perfectblacklist.Activities.DetailsActivity;
import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;
import com.talmelix.b_d.perfectblacklist.Data.BlockedEntry;
import com.talmelix.b_d.perfectblacklist.Data.BlockingCatalogue;
import com.talmelix.b_d.perfectblacklist.Data.CallsLogCatalogue;
import com.talmelix.b_d.perfectblacklist.Readers.LogUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 3, 4, 7, 8 and 14: the blacklist tab, the details form and saved lists. */
public class BlacklistTest extends AppTestCase {

    /**
     * The row TextView that holds the name, or the number when the entry has no name.
     */
    private static final int NAME = R.id.MainActivity_Blocked_Item_Name;

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.MainActivity_Blacklist_ListView);
    }

    private static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void save(DetailsActivity d) {
        shadowOf(d).clickMenuItem(R.id.DetailsActivity_Menu_Save);
        idle();
    }

    /** Checks that DetailsActivity finished with RESULT_OK and hands that result to MainActivity. */
    private static void returnTo(MainActivity main, DetailsActivity d) {
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // Robolectric does not route the result itself; receiveResult matches d's starting intent
        // to find the request code and calls MainActivity's result handler.
        shadowOf(main).receiveResult(d.getIntent(), Activity.RESULT_OK, null);
        idle();
    }

    private static DetailsActivity addManually(MainActivity main) {
        main.findViewById(R.id.MainActivity__Blacklist_AddButton).performClick();
        // Item 2 of the add dialog opens an empty form, which details then expects under
        // REQUEST_NEW_EMPTY.
        shadowOf(dialog()).clickOnItem(2);
        return details(main, DetailsActivity.REQUEST_NEW_EMPTY);
    }

    @Test
    public void blacklistTabShowsNameNumberActionAndLight() {
        blacklist().addEntry(new BlockedEntry("Alice", "111", true));
        // The second entry has no name, action 20 and no active day, so every column of its row
        // differs from Alice's.
        BlockedEntry off = new BlockedEntry("", "222", true);
        off.setAction(20);
        off.getActivePeriod().setDaysOfWeek(false, false, false, false, false, false, false);
        blacklist().addEntry(off);

        ListView l = list(startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB));
        assertEquals(2, l.getCount());
        // The unnamed entry sorts before Alice, so Alice is row 1 and it is row 0.
        View alice = l.getAdapter().getView(1, null, l);
        View unnamed = l.getAdapter().getView(0, null, l);
        assertEquals("Alice", ((TextView) alice.findViewById(NAME)).getText().toString());
        assertEquals("111", ((TextView) alice.findViewById(R.id.MainActivity_Blocked_Item_Number)).getText().toString());
        assertEquals("Block", ((TextView) alice.findViewById(R.id.MainActivity_Blocked_Item_case)).getText().toString());
        assertEquals(R.drawable.blocked_now, led(alice));
        assertEquals("222", ((TextView) unnamed.findViewById(NAME)).getText().toString());
        // With no name, the number is shown in the name field and the number line is hidden.
        assertEquals(View.GONE, unnamed.findViewById(R.id.MainActivity_Blocked_Item_Number).getVisibility());
        assertEquals("Mute", ((TextView) unnamed.findViewById(R.id.MainActivity_Blocked_Item_case)).getText().toString());
        // The test expects a default entry to light blocked_now, while an entry with every day off
        // shows pass_now.
        assertEquals(R.drawable.pass_now, led(unnamed));
    }

    private static int led(View row) {
        ImageView v = row.findViewById(R.id.MainActivity_Blocked_Item_led);
        // getCreatedFromResId gives the drawable resource the image was built from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addManuallySavesNumberAndRefusesEmptyOrListedOnes() {
        blacklist().addEntry(new BlockedEntry("Alice", "111", true));
        MainActivity main = startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB);
        DetailsActivity d = addManually(main);

        // Saving with an empty number field only toasts.
        save(d);
        assertEquals("Please enter a number.", ShadowToast.getTextOfLatestToast());
        type(d, R.id.DetailActivity_NumberTextField, "111");
        save(d);
        assertEquals("This number is already in the Blacklist.", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the form open, and the catalogue still holds just its one entry.
        assertFalse(d.isFinishing());
        assertEquals(1, blacklist().getSize());

        type(d, R.id.DetailActivity_NumberTextField, "555");
        save(d);
        assertTrue(blacklist().isEntryInCatalogue("555"));
        returnTo(main, d);
        // The new entry has no name, so its row shows 555, and it sorts before Alice.
        assertEquals(Arrays.asList("555", "Alice"), rows(list(main), NAME));
    }

    @Test
    public void detailsFormClearsFieldsAndSavesTimeDaysAndAction() {
        MainActivity main = startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB);
        DetailsActivity d = addManually(main);
        type(d, R.id.DetailActivity_NameTextField, "Bob");
        type(d, R.id.DetailActivity_NumberTextField, "999");
        d.findViewById(R.id.DetailActivity_DeleteNameButton).performClick();
        d.findViewById(R.id.DetailActivity_DeleteNumberButton).performClick();
        assertEquals("", ((TextView) d.findViewById(R.id.DetailActivity_NameTextField)).getText().toString());
        assertEquals("", ((TextView) d.findViewById(R.id.DetailActivity_NumberTextField)).getText().toString());

        type(d, R.id.DetailActivity_NumberTextField, "777");
        Button from = d.findViewById(R.id.DetailsFragment_TimeFrom);
        from.performClick();
        idle();
        // The From button shows its picker under the tag TAG.
        DialogFragment picker = (DialogFragment) d.getFragmentManager().findFragmentByTag("TAG");
        TimePickerDialog time = (TimePickerDialog) picker.getDialog();
        // updateTime then the positive button fires onTimeSet with 8 and 5, which the form writes
        // back as 08:05.
        time.updateTime(8, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("08:05", from.getText().toString());
        // Returning from the picker must not reset the number typed before it.
        assertEquals("777", ((TextView) d.findViewById(R.id.DetailActivity_NumberTextField)).getText().toString());

        // Each day button toggles its day; turning Sunday and Saturday off leaves the set printed
        // as {1, 2, 3, 4, 5}.
        d.findViewById(R.id.TimeLayoutButton_SUN).performClick();
        d.findViewById(R.id.TimeLayoutButton_SAT).performClick();
        ((Spinner) d.findViewById(R.id.DetailsFragment_ActionSpinner)).setSelection(1);
        save(d);

        BlockedEntry saved = blacklist().getBlockedEntry("777");
        // Spinner position 1 gives action 20, the same code the list shows as Mute.
        assertEquals(20, saved.getAction());
        assertEquals("08:05", saved.getActivePeriod().getStartTime().toString());
        // The To time was never picked, so this is the form's default end.
        assertEquals("23:59", saved.getActivePeriod().getEndTime().toString());
        assertEquals("{1, 2, 3, 4, 5}", saved.getActivePeriod().getDaysOfWeek().toString());
    }

    @Test
    public void rowClickEditsOrRemovesTheEntry() {
        blacklist().addEntry(new BlockedEntry("Alice", "111", true));
        // Kept to compare ids after the edit, which must change the name but keep the id.
        BlockedEntry alice = blacklist().getBlockedEntry(0);
        MainActivity main = startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB);

        clickRow(list(main), 0);
        // Item 0 of the row dialog edits; item 1 asks to remove.
        shadowOf(dialog()).clickOnItem(0);
        Intent edit = shadowOf(main).peekNextStartedActivityForResult().intent;
        // The entry travels as a serialized extra, so it is matched by id, not by reference.
        assertEquals(alice.getId(), ((BlockedEntry) edit.getSerializableExtra(DetailsActivity.EDITED_ENTRY_KEY)).getId());
        DetailsActivity d = details(main, DetailsActivity.REQUEST_EDIT);
        assertEquals("111", ((TextView) d.findViewById(R.id.DetailActivity_NumberTextField)).getText().toString());
        type(d, R.id.DetailActivity_NameTextField, "Alicia");
        save(d);
        // Editing replaces the entry instead of adding a second one.
        assertEquals(1, blacklist().getSize());
        assertEquals("Alicia", blacklist().getBlockedEntry(alice.getId()).getName());
        returnTo(main, d);
        assertEquals(Arrays.asList("Alicia"), rows(list(main), NAME));

        clickRow(list(main), 0);
        shadowOf(dialog()).clickOnItem(1);
        // The negative button cancels the removal, so the row stays.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, list(main).getCount());
        clickRow(list(main), 0);
        shadowOf(dialog()).clickOnItem(1);
        AlertDialog confirm = dialog();
        assertEquals("Remove", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, blacklist().getSize());
        assertEquals(0, list(main).getCount());
    }

    @Test
    public void entriesAndCallsSurviveARestart() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(0, list(c.get()).getCount());
        blacklist().addEntry(new BlockedEntry("Alice", "111", true));
        // The entry is added before the pause and the caller after it; both must still be found
        // once the singletons are dropped.
        c.pause();
        callsLog().addCaller(new LogUser("Bob", "222"));

        // Dropping both singletons makes getCatalogue rebuild them, so these asserts read what was
        // stored rather than the old objects.
        setStatic(BlockingCatalogue.class, "blockingCatalogue", null);
        setStatic(CallsLogCatalogue.class, "callsLogCatalogue", null);
        assertEquals("Alice", blacklist().getBlockedEntry(0).getName());
        assertEquals("222", callsLog().getCallers().get(0).getPhoneNumber());
        // A new MainActivity must show both the restored entry and the restored caller.
        MainActivity main = startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB);
        assertEquals(Arrays.asList("Alice"), rows(list(main), NAME));
        assertEquals(Arrays.asList("Bob"),
                rows((ListView) main.findViewById(R.id.MainActivity_CallsLog_ListView), R.id.CallLogItem_Name));
    }
}
