/*
 * Handles the no-thanks button. Storing "dontshowagain" makes checkUpgrade skip all further
 * counting and dialogs.
 */
package com.renrarix.music.ui.widgets;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class AppUpgrader$3 implements DialogInterface.OnClickListener
{
	final SharedPreferences.Editor  editor;

	AppUpgrader$3(SharedPreferences.Editor editor) {
		this.editor = editor;
	}
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (editor != null) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		dialog.dismiss();
	}
}
