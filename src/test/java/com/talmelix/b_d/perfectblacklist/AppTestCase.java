/*
 * Base for the Robolectric tests: each test begins by nulling the catalogue singletons and
 * resetting MainActivity and receiver statics. Helpers start MainActivity with a request code,
 * follow the intent it started for a result into DetailsActivity, tap list rows and read row
 * texts. Most helpers call idle after acting, so work posted to the main looper has run before the
 * test asserts.
 */
package com.talmelix.b_d.perfectblacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelix.b_d.perfectblacklist.Activities.DetailsActivity;
import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;
import com.talmelix.b_d.perfectblacklist.Data.BlockingCatalogue;
import com.talmelix.b_d.perfectblacklist.Data.CallsLogCatalogue;
import com.talmelix.b_d.perfectblacklist.Receivers.IncomingCallReceiver;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared set-up: the app's singletons and static fields start anew in every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void resetStatics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With the singleton fields null, the next getCatalogue call builds the catalogue anew
        // instead of reusing one from an earlier test.
        setStatic(BlockingCatalogue.class, "blockingCatalogue", null);
        setStatic(CallsLogCatalogue.class, "callsLogCatalogue", null);
        setStatic(MainActivity.class, "back_pressed", 0L);
        MainActivity.mainActivity = null;
        IncomingCallReceiver.numberOfBlockedCalls = 0;
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones, and
        // setAccessible lets set reach non-public fields.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper so far, such as delivered broadcasts and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Marks the app as run before, so PasswordActivity skips the intro. */
    protected void notFirstRun() throws Exception {
        // Stores the installed versionCode under version_code in MyPrefsFile, the value the
        // first-run check compares with.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.getSharedPreferences("MyPrefsFile", 0).edit().putInt("version_code", version).commit();
    }

    protected BlockingCatalogue blacklist() {
        return BlockingCatalogue.getCatalogue(app);
    }

    protected CallsLogCatalogue callsLog() {
        return CallsLogCatalogue.getCatalogue(app);
    }

    protected static MainActivity startMain(int requestCode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        i.putExtra(MainActivity.REQUEST_CODE_KEY, requestCode);
        // setup drives the activity through create, start, resume and making it visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        idle();
        return main;
    }

    /** Starts DetailsActivity from the intent MainActivity started for the given request. */
    protected static DetailsActivity details(MainActivity main, int request) {
        // getNextStartedActivityForResult consumes the intent, so each call sees the next one
        // started. The request-code check catches a form opened for the wrong purpose.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class, started.intent).setup().get();
        idle();
        return d;
    }

    /** Taps row i of the list. */
    protected static void clickRow(ListView list, int i) {
        // getView with a null convertView inflates a fresh row. The position doubles as the item
        // id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    /** The text of the given TextView in each shown row of the list. */
    protected static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built straight from the adapter, so every position is read, even ones the
            // ListView has not laid out.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
