/*
 * Decides where the app starts. On the first run of an install it broadcasts a home-screen
 * shortcut request and opens the intro; on later runs it shows the password fragment when a
 * password is enabled and set, and otherwise goes straight to MainActivity. The fragment reports
 * each text change back, and the text opens MainActivity with full access when it equals the main
 * password, or in restricted mode when it equals the smart password and that option is on. The
 * request code received here is forwarded under MainActivity's own key.
 */
package com.talmelix.b_d.perfectblacklist.Activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.talmelix.b_d.perfectblacklist.Fragments.PasswordFragmentThree;
import com.talmelix.b_d.perfectblacklist.MyAppIntro;
import com.talmelix.b_d.perfectblacklist.R;

public class PasswordActivity extends AppCompatActivity
        implements PasswordFragmentThree.TextChangedListener {

    FragmentManager fragmentManager;
    /**
     * Read once in onCreate, so later preference changes take effect only when the activity is
     * created again.
     */
    private boolean passwordState, smartPassState;

    private String password, hint, smartPass;

    public static final int REQUEST_OPEN_BLACKLIST_TAB=88;
    public static final int REQUEST_UNPRIVILEDGED=911;
    /**
     * This key differs from MainActivity.REQUEST_CODE_KEY, so the code is read under this one and
     * passed on under MainActivity's.
     */
    public static final String REQUEST_CODE_KEY = "PasswordActivity";
    public static final int REQUEST_OPEN_CALL_LOGS_TAB=89;
    int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
        setContentView(R.layout.activity_password);
        // With readAgain false the XML defaults are applied only once and never overwrite values
        // the user has set.
        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.pref_general, false);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        passwordState = sharedPref.getBoolean("pref_key_UsePassword", false);
        password = sharedPref.getString("pref_key_setupPassword", "");
        hint = sharedPref.getString("pref_key_hint", "");

        smartPassState = sharedPref.getBoolean("pref_key_HideInformation", false);
        smartPass = sharedPref.getString("pref_key_mySmartPassword", "");
        requestCode= getIntent().getIntExtra(REQUEST_CODE_KEY, REQUEST_OPEN_BLACKLIST_TAB);


        // A result of -1 shows nothing and starts no other activity.
        switch (checkFirstRun()) {
            case 0: case 2: {
                // The prompt appears only when the option is on and a password is stored, so
                // turning the option on without typing a password skips the prompt.
                if (passwordState && password.length() > 0) {
                    Fragment fragment = PasswordFragmentThree.newInstance(password, hint, requestCode);
                    fragmentManager.beginTransaction().replace(R.id.pass_activity_layout, fragment).commit();
                } else {
                    Intent activityChangeIntent = new Intent(getApplicationContext(), MainActivity.class);
                    activityChangeIntent.putExtra(MainActivity.REQUEST_CODE_KEY, requestCode);
                    startActivity(activityChangeIntent);
                }
            } break;

            case 1: {
                createShortcut();
                Intent activityChangeIntent = new Intent(this, MyAppIntro.class);
                startActivity(activityChangeIntent);
            } break;

            default: break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns 1 on first run, 2 after an upgrade (handled like 0), 0 for the same or a lower
     * version, and -1 if the version code cannot be read. It stores the current code each time, so
     * first run and upgrade are each reported only once.
     */
    private int checkFirstRun() {
        final int DOESNT_EXIST = -1;
        final int IS_FIRST_RUN = 1;
        final int IS_ORDINARY = 0;
        final int IS_UPDATED = 2;

        int result = IS_ORDINARY;

        // Get current version code
        int currentVersionCode;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return DOESNT_EXIST;
        }

        // Get saved version code
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Example: saved 3 and current 5 gives 2; no saved key reads as -1 and gives 1; saved 5
        // and current 4 gives 0.
        int savedVersionCode = prefs.getInt("version_code", DOESNT_EXIST);

        // Check for first run or upgrade; a downgrade counts as an ordinary run
        if (currentVersionCode == savedVersionCode) result = IS_ORDINARY;
        else if (savedVersionCode == DOESNT_EXIST) result = IS_FIRST_RUN;
        else if (currentVersionCode > savedVersionCode) result = IS_UPDATED;

        // Update saved version code
        prefs.edit().putInt("version_code", currentVersionCode).commit();

        return result;
    }

    @Override
    public void onTextChanged(String text) {
        // Runs on each edit, so the screen moves on as soon as the text equals a password, with no
        // submit step; the main password is checked first, so it wins if both are the same.
        if (text.equals(password)) {
            Intent activityChangeIntent = new Intent(getApplicationContext(), MainActivity.class);
            activityChangeIntent.putExtra(MainActivity.REQUEST_CODE_KEY, requestCode);
            startActivity(activityChangeIntent);
        } else if (smartPassState && text.equals(smartPass)) {
            Intent activityChangeIntent = new Intent(getApplicationContext(), MainActivity.class);
            // The smart password opens MainActivity with REQUEST_UNPRIVILEDGED, which disables its
            // settings, adding and service switch; the incoming request code is dropped.
            activityChangeIntent.putExtra(MainActivity.REQUEST_CODE_KEY,MainActivity.REQUEST_UNPRIVILEDGED);
            startActivity(activityChangeIntent);

        }
    }

    private void createShortcut() {
        // The shortcut targets this activity, so starting the app from it still goes through the
        // password check.
        Intent homeScreenShortcut = new Intent(getApplicationContext(), PasswordActivity.class);
        homeScreenShortcut.setAction(Intent.ACTION_MAIN);
        homeScreenShortcut.putExtra("duplicate", false);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, homeScreenShortcut);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Perfect Blacklist");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));

        // Only launchers that listen for this action add the icon; the broadcast returns nothing,
        // so success is not known here.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }
}
