/*
 * Handles the upgrade button of the dialog that AppUpgrader builds. It opens the store details
 * page for this package name with ".upgrade" appended, then stores "dontshowagain", so
 * checkUpgrade skips every later launch. Finally it closes the dialog.
 */
package com.renrarix.music.ui.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class AppUpgrader$1 implements DialogInterface.OnClickListener
{
	final Context                       context;
	final SharedPreferences.Editor  editor;

	AppUpgrader$1(Context context, SharedPreferences.Editor editor) {
		this.context = context;
		this.editor = editor;
	}
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName() + ".upgrade")));
		if (editor != null) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		dialog.dismiss();
	}
}
