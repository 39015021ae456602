/*
 * Drives the main screen's calls-log tab and its back-button exit through Robolectric. The first
 * test seeds the stored calls log with two callers and opens the tab. It checks the rows, then
 * works each row's dialog: "Call" starts nothing until CALL_PHONE is granted, and "Remove" drops
 * the row. The menu's clear option then empties both the list and the stored log. The second test
 * times three back presses against the two-second window.
 */
package com.talmelix.b_d.perfectblacklist;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;
import com.talmelix.b_d.perfectblacklist.Readers.LogUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 15: the calls-log tab, and leaving the main screen with back. */
public class CallsLogTest extends AppTestCase {

    /**
     * Ann has a name; Bob is added with an empty name, so his row is expected to show his number
     * in the name column.
     */
    static final String ANN = "+14155550123", BOB = "+14155550145";

    /** Taps a row of the calls log, then the given option ("Call" 0, "Remove" 1) of its dialog. */
    private static void choose(ListView list, int row, int option) {
        // Clicking the row opens the dialog, so the latest alert dialog is the one just shown;
        // idle then runs the work the chosen option posted before anything is asserted.
        clickRow(list, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    @Test
    public void callsLogTabListsCallersThenCallsRemovesAndClears() {
        LogUser ann = new LogUser("Ann", ANN);
        callsLog().addCaller(ann);
        callsLog().addCaller(new LogUser("", BOB));
        MainActivity main = startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB);
        ((TabLayout) main.findViewById(R.id.MainActivity_TabLayout)).getTabAt(1).select();
        idle();
        ListView list = main.findViewById(R.id.MainActivity_CallsLog_ListView);
        // Bob, added last, is listed first, and his empty name falls back to his number.
        assertEquals(asList(BOB, "Ann"), rows(list, R.id.CallLogItem_Name));
        assertEquals(ANN, rows(list, R.id.CallLogItem_Phone).get(1));
        // The expected time is whatever date string the LogUser itself reports, so the check does
        // not depend on how dates are formatted.
        assertEquals(ann.getCallDate(), rows(list, R.id.CallLogItem_Time).get(1));

        // Row 1 is Ann; with CALL_PHONE not yet granted, choosing "Call" must start no activity.
        choose(list, 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The same choice after the grant now starts the call.
        choose(list, 1, 0);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals(ANN, call.getData().getSchemeSpecificPart());

        // Removing Ann leaves only Bob.
        choose(list, 1, 1);
        assertEquals(asList(BOB), rows(list, R.id.CallLogItem_Name));
        shadowOf(main).clickMenuItem(R.id.CallLogMenu_ClearContent);
        assertEquals(0, list.getCount());
        // Clearing reaches the stored log as well as the adapter.
        assertTrue(callsLog().getCallers().isEmpty());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        MainActivity main = startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB);
        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms leaves 100 ms past the two-second window, so the next press counts as a first
        // press again and shows a second toast instead of exiting.
        Thread.sleep(2100); // the app reads the real clock
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // This press follows the previous one well within two seconds, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
