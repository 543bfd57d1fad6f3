package com.renrarix.music.ui.widgets;

import android.support.v4.app.DialogFragment;

/**
 * Receives the name typed into an EditTextDialog, possibly empty.
 */
public interface EditTextDialog$EditTextDialogListener 
{
	void onTextEntered(DialogFragment dialog, String result);
}
