/*
 * Preference screen built from the settings layout resource; creating it also sets the shared
 * Settings.bUpSetting flag to true.
 */
package net.fentarex.gnav.dlg;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.fentarex.gnav.R;
import net.fentarex.gnav.Settings;

public class SettingsDlg extends PreferenceActivity {

	@Override   
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.layout.dlg_settings);
	    Settings.bUpSetting = true;
	}

}
