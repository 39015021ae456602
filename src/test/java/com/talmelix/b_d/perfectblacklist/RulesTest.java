/*
 * Checks the rules the feature tests rest on. ActivePeriod.isPeriodNow is tested against a clock
 * moved by swapping the default time zone, which is restored after every test. BlockingCatalogue
 * lookups are tested for hyphens, spaces, and national versus international forms. Two branches of
 * the password gate are tested, and so is the unprivileged main screen's refusal to show or add
 * entries.
 */
package com.talmelix.b_d.perfectblacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;
import com.talmelix.b_d.perfectblacklist.Activities.PasswordActivity;
import com.talmelix.b_d.perfectblacklist.Data.ActivePeriod;
import com.talmelix.b_d.perfectblacklist.Data.BlockedEntry;
import com.talmelix.b_d.perfectblacklist.Data.BlockingCatalogue;
import com.talmelix.b_d.perfectblacklist.Data.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.BitSet;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The rules the jobs rest on: active periods, number matching, the password gate's branches. */
public class RulesTest extends AppTestCase {

    /**
     * Captured when each test instance is built; clockAt changes the JVM-wide default, and later
     * tests must not inherit it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the local clock to hh:mm:30 today by choosing the time zone. */
    private static void clockAt(int hour, int minute) {
        // Epoch milliseconds modulo a day give the UTC time of day.
        long day = 24 * 3600 * 1000L;
        long now = Calendar.getInstance().getTimeInMillis() % day;
        // Adding a day before the modulo keeps the result non-negative; landing 30 s into the
        // minute keeps the test's own run time from crossing a minute boundary.
        long offset = ((hour * 60 + minute) * 60000L + 30000L - now + day) % day;
        // The offset is kept within ±12 h. For example, at 10:00 UTC a target of 23:00:30 first
        // gives +13:00:30, which becomes −10:59:30, so the local date may move back a day.
        if (offset > day / 2) offset -= day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private static boolean now(int fromH, int fromM, int toH, int toM) {
        // With all seven days set, only the time of day decides.
        BitSet all = new BitSet(7);
        all.set(0, 7);
        return new ActivePeriod(new TimeUnit(fromH, fromM), new TimeUnit(toH, toM), all).isPeriodNow();
    }

    @Test
    public void activePeriodWrapsPastMidnightHasInclusiveBoundsAndFollowsTheDay() {
        clockAt(23, 0);
        assertTrue(now(22, 0, 6, 0));
        assertFalse(now(8, 0, 17, 0));
        // 23:00:30 lies within 23:00–23:30, so a start bound equal to the current minute counts.
        assertTrue(now(23, 0, 23, 30));
        // A period whose start equals its end is not active, even during that minute.
        assertFalse(now(23, 0, 23, 0));
        // A start after the end wraps past midnight, so 23:20 to 23:10 covers 23:00.
        assertTrue(now(23, 20, 23, 10));
        clockAt(5, 0);
        assertTrue(now(22, 0, 6, 0));
        // At 05:00:30 the end bound of 05:00 still counts.
        assertTrue(now(4, 0, 5, 0));
        clockAt(12, 0);
        assertFalse(now(22, 0, 6, 0));

        ActivePeriod allDay = new ActivePeriod();
        assertTrue(allDay.isPeriodNow());
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives the bit index
        // 0–6 for today.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        allDay.getDaysOfWeek().clear(today);
        assertFalse(allDay.isPeriodNow());
    }

    @Test
    public void numbersMatchWithoutHyphensAndInNationalOrInternationalForm() {
        BlockingCatalogue catalogue = blacklist();
        // Hyphens are dropped when the entry is built.
        BlockedEntry local = new BlockedEntry("", "555-1234", true);
        BlockedEntry paris = new BlockedEntry("", "+33612345678", true);
        catalogue.addEntry(local);
        catalogue.addEntry(paris);

        assertEquals("5551234", local.getNumber());
        assertEquals(local, catalogue.getBlockedEntry("5551234"));
        // The national form 0612345678 matches the stored +33612345678.
        assertEquals(paris, catalogue.getBlockedEntry("0612345678"));
        // Spaces in the queried number are ignored too.
        assertTrue(catalogue.isEntryInCatalogue("06 12 34 56 78"));
        assertFalse(catalogue.isEntryInCatalogue("0612345679"));
        // A bare tail of a stored number, such as 1234 of 5551234, is not a match.
        assertFalse(catalogue.isEntryInCatalogue("1234"));
        assertNull(catalogue.getBlockedEntry("5551235"));
    }

    @Test
    public void emptyPasswordOpensAtOnceAndSmartPasswordNeedsItsSwitch() throws Exception {
        notFirstRun();
        // The password switch is on but no password is stored, so the gate forwards at once.
        prefs().edit().putBoolean("pref_key_UsePassword", true).commit();
        PasswordActivity gate = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

        // A smart password is set here without the hide-information switch, so typing it opens
        // nothing.
        prefs().edit().putString("pref_key_setupPassword", "1234")
                .putString("pref_key_mySmartPassword", "0000").commit();
        gate = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        idle();
        EditText password = gate.findViewById(R.id.password_read);
        password.setText("0000");
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void smartPasswordModeShowsEmptyListsAndCannotAdd() {
        blacklist().addEntry(new BlockedEntry("", "5551234", true));
        MainActivity main = startMain(MainActivity.REQUEST_UNPRIVILEDGED);
        ListView list = main.findViewById(R.id.MainActivity_Blacklist_ListView);
        // In unprivileged mode the stored entry is not shown.
        assertEquals(0, list.getCount());
        main.findViewById(R.id.MainActivity__Blacklist_AddButton).performClick();
        idle();
        // The add button opens no dialog, and the catalogue keeps its single entry.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, blacklist().getSize());
    }
}
