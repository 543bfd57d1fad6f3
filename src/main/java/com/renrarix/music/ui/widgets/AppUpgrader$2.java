/*
 * Handles the later button. Resetting the stored first-launch time to now makes checkUpgrade wait
 * seven more days, because the launch count stays at ten or more.
 */
package com.renrarix.music.ui.widgets;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class AppUpgrader$2 implements DialogInterface.OnClickListener
{
	final SharedPreferences.Editor  editor;

	AppUpgrader$2(SharedPreferences.Editor editor) {
		this.editor = editor;
	}
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (editor != null) {
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
			editor.commit();
		}
		dialog.dismiss();
	}
}
