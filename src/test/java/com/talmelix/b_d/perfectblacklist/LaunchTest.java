/*
 * Follows the launch path that starts at PasswordActivity. On a first run, the gate broadcasts an
 * install-shortcut intent and starts the intro, whose start button finishes it and opens
 * MainActivity with its two tabs. Once past the first run with no password set, the gate forwards
 * at once in blacklist mode, even after the stored version code changes. With a password set, the
 * gate stays open, shows the hint on request, and routes typed text to full or unprivileged mode.
 * Each stage is built from the intent the stage before it started, so extras carry through.
 */
package com.talmelix.b_d.perfectblacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;
import com.talmelix.b_d.perfectblacklist.Activities.PasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 2: the launcher, the intro and the password gate. */
public class LaunchTest extends AppTestCase {

    /**
     * setup() takes the gate through its whole start-up lifecycle, and idle runs what it posted,
     * so started activities and broadcasts are recorded before the caller looks.
     */
    private PasswordActivity launch() {
        PasswordActivity gate = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        idle();
        return gate;
    }

    @Test
    public void firstRunSendsShortcutThenIntroThenMainScreen() {
        PasswordActivity gate = launch();
        // The shortcut request is the first broadcast the app sends on a first run.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        Intent intro = shadowOf(gate).getNextStartedActivity();
        assertEquals(MyAppIntro.class.getName(), intro.getComponent().getClassName());

        // The intro is built from the intent the gate started, so any extras it carries reach the
        // page.
        MyAppIntro page = Robolectric.buildActivity(MyAppIntro.class, intro).setup().get();
        page.findViewById(R.id.MyAppIntro_StartButton).performClick();
        assertTrue(page.isFinishing());
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The main screen gets the intent the intro started; idle lets the tabs be filled in
        // before their titles are read.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        TabLayout tabs = screen.findViewById(R.id.MainActivity_TabLayout);
        assertEquals("BlackList", tabs.getTabAt(0).getText());
        assertEquals("Calls Log", tabs.getTabAt(1).getText());
    }

    @Test
    public void withoutPasswordTheMainScreenOpensAtOnce() throws Exception {
        // After notFirstRun, the gate starts MainActivity directly instead of the intro.
        notFirstRun();
        PasswordActivity gate = launch();
        Intent main = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The request code extra tells MainActivity which mode to open; here it must be the full
        // blacklist tab.
        assertEquals(MainActivity.REQUEST_OPEN_BLACKLIST_TAB, main.getIntExtra(MainActivity.REQUEST_CODE_KEY, 0));

        // Writing version_code 0 to the MyPrefsFile preferences makes the stored version differ
        // from the installed one; the launch must still go straight to MainActivity.
        app.getSharedPreferences("MyPrefsFile", 0).edit().putInt("version_code", 0).commit();
        Intent afterUpdate = shadowOf(launch()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), afterUpdate.getComponent().getClassName());
    }

    @Test
    public void passwordGateOpensFullOrUnprivilegedModeAndShowsHint() throws Exception {
        notFirstRun();
        // Password 1234 with a hint, and smart password 0000 with the hide-information switch on,
        // so both routes are live.
        prefs().edit().putBoolean("pref_key_UsePassword", true).putString("pref_key_setupPassword", "1234")
                .putString("pref_key_hint", "one two").putBoolean("pref_key_HideInformation", true)
                .putString("pref_key_mySmartPassword", "0000").commit();
        PasswordActivity gate = launch();
        // With a password set, the gate waits instead of forwarding.
        assertNull(shadowOf(gate).getNextStartedActivity());

        TextView hintOut = gate.findViewById(R.id.hint_out);
        // The hint is shown only after this button is pressed.
        gate.findViewById(R.id.fragThree_Button).performClick();
        assertEquals("one two", hintOut.getText().toString());

        EditText password = gate.findViewById(R.id.password_read);
        // No submit button is pressed: the gate reacts to text changes, and a partial "12" must
        // start nothing.
        password.setText("12");
        assertNull(shadowOf(gate).getNextStartedActivity());
        password.setText("1234");
        assertEquals(MainActivity.REQUEST_OPEN_BLACKLIST_TAB,
                shadowOf(gate).getNextStartedActivity().getIntExtra(MainActivity.REQUEST_CODE_KEY, 0));
        // The smart password opens MainActivity in unprivileged mode rather than full mode.
        password.setText("0000");
        assertEquals(MainActivity.REQUEST_UNPRIVILEDGED,
                shadowOf(gate).getNextStartedActivity().getIntExtra(MainActivity.REQUEST_CODE_KEY, 0));
    }
}
