package com.renrarix.music.ui.widgets;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditTextDialog$1 implements TextView.OnEditorActionListener {
	final EditTextDialog  dialog;

	EditTextDialog$1(EditTextDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Not handled unless the action is Search, Done or an Enter key-down; with Shift held it
		// is always unhandled. Sending the text here does not close the dialog.
		if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) || (event != null && event.isShiftPressed())) {
			return false;
		}
		dialog.dispatchResult(dialog, v.getText().toString());
		return true;
	}
}
