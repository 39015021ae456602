/*
 * Tests the call-blocking path. A shadow TelecomManager counts endCall instead of ending calls,
 * and a small ContentProvider registered under the call_log authority plays the call log.
 * Phone-state broadcasts are sent to the app, and the tests check which numbers are ended, logged,
 * deleted from the call log and reported in a notification. Other tests cover the switch, settings
 * and boot paths that start and stop BlockingService. endedCalls is static and shared by the
 * shadow and the tests, so startService resets it before each count.
 */
package com.talmelix.b_d.perfectblacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Switch;

import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;
import com.talmelix.b_d.perfectblacklist.Activities.PasswordActivity;
import com.talmelix.b_d.perfectblacklist.Data.BlockedEntry;
import com.talmelix.b_d.perfectblacklist.Preferences.SettingsActivity;
import com.talmelix.b_d.perfectblacklist.Receivers.IncomingCallReceiver;
import com.talmelix.b_d.perfectblacklist.Services.BlockingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.List;

/** Jobs 9, 10, 12 and 13: the blocking switch and service, blocking calls, settings, reboot. */
@Config(shadows = BlockingTest.CountingTelecom.class)
public class BlockingTest extends AppTestCase {

    /**
     * Static because Robolectric creates the shadow instances itself; tests read and reset the
     * count directly.
     */
    static int endedCalls;

    @Implements(TelecomManager.class)
    public static class CountingTelecom extends ShadowTelecomManager {
        @Implementation
        public boolean endCall() {
            endedCalls++;
            return true;
        }
    }

    /** The host's call log: rows of (_id, number); deletes by _id. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Each row is {_id, number}; tests add rows right after building the provider.
         */
        final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {CallLog.Calls._ID, CallLog.Calls.NUMBER});
            // With selection args, a row matches only if its number equals args[0]; the selection
            // string is ignored.
            for (Object[] r : rows) if (args == null || r[1].equals(args[0])) c.addRow(r);
            return c;
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            int n = rows.size();
            // The _id is compared as text, so id 7 matches "7". The result is how many rows were
            // removed.
            rows.removeIf(r -> String.valueOf(r[0]).equals(args[0]));
            return n - rows.size();
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private BlockingService startService() {
        endedCalls = 0;
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        return Robolectric.buildService(BlockingService.class, new Intent(app, BlockingService.class))
                .create().startCommand(0, 1).get();
    }

    private void phone(String state, String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        i.putExtra(TelephonyManager.EXTRA_STATE, state);
        i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(i);
        // The broadcast is delivered on the main looper, so idle runs the receivers before the
        // test checks.
        idle();
    }

    private static Switch blockingSwitch(MainActivity main) {
        // The switch is in the action view of the toolbar menu item, not in the activity layout.
        return (Switch) ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu()
                .findItem(R.id.mySwitch).getActionView().findViewById(R.id.MainActionBarSwitch);
    }

    @Test
    public void switchStartsAndStopsServiceWhichShowsItsNotification() {
        Switch s = blockingSwitch(startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB));
        s.performClick();
        assertEquals(BlockingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        s.performClick();
        assertEquals(BlockingService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // In REQUEST_UNPRIVILEDGED mode, clicking the switch starts no service.
        blockingSwitch(startMain(MainActivity.REQUEST_UNPRIVILEDGED)).performClick();
        assertNull(shadowOf(app).getNextStartedService());

        Notification n = shadowOf(startService()).getLastForegroundNotification();
        assertEquals("Perfect Blacklist is Activated", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void listedCallerIsCutLoggedRemovedFromCallLogAndNotified() throws Exception {
        notFirstRun();
        blacklist().addEntry(new BlockedEntry("Bob", "5551234", true));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // create("call_log") registers the provider under the call log's authority, so the app's
        // call-log queries and deletes land here.
        CallLogProvider log = Robolectric.buildContentProvider(CallLogProvider.class).create("call_log").get();
        // Row 7 is the listed caller; row 8 is another number that must stay.
        log.rows.add(new Object[] {7, "5551234"});
        log.rows.add(new Object[] {8, "5550000"});
        startService();
        MainActivity main = startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB);

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // One ringing call from a listed number ends exactly one call and puts that number first
        // in the calls log.
        assertEquals(1, endedCalls);
        assertEquals("5551234", callsLog().getCallers().get(0).getPhoneNumber());
        ListView calls = main.findViewById(R.id.MainActivity_CallsLog_ListView);
        // The open MainActivity's log row shows the entry's name, Bob, rather than the number.
        assertEquals("[Bob]", rows(calls, R.id.CallLogItem_Name).toString());

        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // After the phone goes idle, the row with _id 7 is gone and row 8 remains.
        assertEquals(1, log.rows.size());
        assertEquals(8, log.rows.get(0)[0]);
        NotificationManager nm = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(IncomingCallReceiver.NOTIFICATION_ID);
        assertEquals("You have 1 Blocked Calls", n.extras.getString(Notification.EXTRA_TITLE));

        // The notification's tap intent goes to PasswordActivity, which forwards to MainActivity
        // asking for the call-log tab, tab position 1.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        PasswordActivity gate = Robolectric.buildActivity(PasswordActivity.class, tap).setup().get();
        Intent open = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.REQUEST_OPEN_CALL_LOGS_TAB, open.getIntExtra(MainActivity.REQUEST_CODE_KEY, 0));
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        assertEquals(1, ((TabLayout) shown.findViewById(R.id.MainActivity_TabLayout)).getSelectedTabPosition());
    }

    @Test
    public void secondStartKeepsOneReceiverAndDestroyReleasesIt() {
        blacklist().addEntry(new BlockedEntry("Bob", "5551234", true));
        endedCalls = 0;
        // Two start commands on one service: if each registered its own receiver, the ring below
        // would end two calls.
        ServiceController<BlockingService> service = Robolectric.buildService(BlockingService.class,
                new Intent(app, BlockingService.class)).create().startCommand(0, 1).startCommand(0, 2);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(1, endedCalls);
        service.destroy();
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // After destroy the same ring ends nothing more, so the receiver is gone.
        assertEquals(1, endedCalls);
    }

    @Test
    public void outOfPeriodCallerRingsAndMutedCallerIsLoggedOnly() {
        BlockedEntry resting = new BlockedEntry("Ann", "5551111", true);
        // With every day off, Ann's entry is outside its period, so her call rings through and is
        // not logged.
        resting.getActivePeriod().setDaysOfWeek(false, false, false, false, false, false, false);
        BlockedEntry muted = new BlockedEntry("Carl", "5552222", true);
        // Action 20 lets the call ring but still logs Carl.
        muted.setAction(20);
        blacklist().addEntry(resting);
        blacklist().addEntry(muted);
        startService();

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551111");
        assertEquals(0, endedCalls);
        assertTrue(callsLog().getCallers().isEmpty());

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5552222");
        assertEquals(0, endedCalls);
        assertEquals("Carl", callsLog().getCallers().get(0).getName());
    }

    @Test
    public void settingsSetPasswordAndStatusNotification() throws Exception {
        notFirstRun();
        MainActivity locked = startMain(MainActivity.REQUEST_UNPRIVILEDGED);
        shadowOf(locked).clickMenuItem(R.id.action_settings);
        // In unprivileged mode the settings item opens nothing.
        assertNull(shadowOf(locked).getNextStartedActivity());
        MainActivity main = startMain(MainActivity.REQUEST_OPEN_BLACKLIST_TAB);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ((EditTextPreference) settings.findPreference("pref_key_setupPassword")).setText("4321");
        ((CheckBoxPreference) settings.findPreference("pref_key_UsePassword")).setChecked(true);
        // Once a password is set and in use, PasswordActivity shows its password field and does
        // not forward by itself.
        PasswordActivity gate = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        idle();
        assertNotNull(gate.findViewById(R.id.password_read));
        assertNull(shadowOf(gate).getNextStartedActivity());

        BlockingService service = startService();
        assertFalse(shadowOf(service).isForegroundStopped());
        ((CheckBoxPreference) settings.findPreference("pref_key_MainNotification")).setChecked(false);
        // Unchecking the status-notification preference takes the running service out of the
        // foreground right away.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void bootRestartsServiceOnlyIfItWasRunning() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        idle();
        // With no service run before, boot starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        startService();
        // After the service has run, the same boot broadcast starts it again.
        app.sendBroadcast(boot);
        idle();
        assertEquals(BlockingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
