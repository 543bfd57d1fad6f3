/*
 * Settings click handler that asks for confirmation before a database refresh. Only the positive
 * button acts, through RefreshDbConfirmListener; cancel just closes the dialog.
 */
package com.renrarix.music.ui;

import android.app.AlertDialog;
import android.preference.Preference;

import com.renrarix.music.R;

class RefreshDbClickListener implements android.preference.Preference.OnPreferenceClickListener {

	final SettingsActivity activity;

	RefreshDbClickListener(SettingsActivity activity) {
		super();
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		(new AlertDialog.Builder(activity)).setMessage(R.string.settings_refresh_db_validation).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new RefreshDbConfirmListener(this)).setNegativeButton(android.R.string.cancel, null).show();
		// Returning true marks the preference click as handled.
		return true;
	}
}
