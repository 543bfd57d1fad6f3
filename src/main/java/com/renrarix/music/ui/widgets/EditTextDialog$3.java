package com.renrarix.music.ui.widgets;

import android.content.DialogInterface;

class EditTextDialog$3 implements DialogInterface.OnClickListener {
	final EditTextDialog  dialog;

	EditTextDialog$3(EditTextDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.dispatchResult(dialog, dialog.input.getText().toString());
	}
}
