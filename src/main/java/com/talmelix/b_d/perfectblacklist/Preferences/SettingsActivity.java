package com.talmelix.b_d.perfectblacklist.Preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talmelix.b_d.perfectblacklist.R;

/**
 * Shows the settings of pref_general, the file whose defaults PasswordActivity writes.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
    }
}
