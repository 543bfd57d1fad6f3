package com.renrarix.music.ui.widgets;

import android.content.DialogInterface;

class EditTextDialog$2 implements DialogInterface.OnClickListener {
	final EditTextDialog  dialog;

	EditTextDialog$2(EditTextDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * Cancel sends nothing to the listener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
