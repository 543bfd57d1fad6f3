/*
 * Shows a dialog with a single text field, prefilled with an unused playlist name, and reports the
 * entered text to a listener. onCreateDialog builds the field and the buttons. The OK button and
 * the keyboard's done or search action both go through dispatchResult, which does nothing when no
 * listener is set. The default name comes from a media store query of the existing playlist names.
 */
package com.renrarix.music.ui.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.music.App;
import com.renrarix.music.R;

public class EditTextDialog extends DialogFragment
{
	EditText input;
	
	// Event listener
	private EditTextDialogListener listener;
	
	public void setListener(EditTextDialogListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The listener receives this dialog instance together with the text.
	 */
	final void dispatchResult(DialogFragment dialogFragment, String result)
	{
		if (listener != null)
		{
			listener.onTextEntered(this, result);
		}
	}
	
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Inflate custom layout
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		input = (EditText) inflater.inflate(R.layout.popup_edittext, null);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The done action lets the keyboard submit the text without tapping OK.
		input.setOnEditorActionListener(new DoneActionListener(this));
		input.clearComposingText();

		// Selecting all the text lets typing replace the suggested name at once.
		input.setText(defaultPlaylistName());
		input.selectAll();

		// Build dialog
		builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
		
		builder.setPositiveButton(android.R.string.ok, new OkClickListener(this));
		
		builder.setTitle(R.string.add_to_playlist);
		builder.setView(input);
		
		return builder.create();
	}

	/**
	 * Helper method to create a default name from the playlist name template,
	 * using the first number not taken by an existing playlist.
	 *
	 * @return a new playlist name, or null if the playlists could not be queried.
	 */
	private String defaultPlaylistName() {
		// The template is formatted with a number that keeps growing until the result matches no
		// existing name.
		String placeholder = getString(R.string.new_playlist_name_template);
		String rc = null;
		int count = 1;
		String[] cols = new String[] { MediaStore.Audio.Playlists.NAME };
		ContentResolver resolver = App.getInstance().getContentResolver();
		String whereclause = MediaStore.Audio.Playlists.NAME + " != ''";
		Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, whereclause,
			null,
			MediaStore.Audio.Playlists.NAME);

		// If the cursor is null, the result stays null.
		if (c != null) {
			rc = String.format(placeholder, count);
			// Each pass rescans every row from the first; a clash bumps the number, and only a
			// pass with no clash ends the loop. Example: if the names made with 1 and 2 both exist
			// and sort in that order, the first pass moves the count from 1 to 3 and the second
			// pass finds no match.
			while (true) {
				boolean done = true;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					String name = c.getString(0);
					// The comparison ignores case, so a name that differs only in letter case also
					// counts as taken.
					if (name.compareToIgnoreCase(rc) == 0) {
						rc = String.format(placeholder, ++count);
						done = false;
					}
					c.moveToNext();
				}
				if (done) {
					break;
				}
			}

			// Closed only after the search finishes, because every pass reuses the same cursor.
			c.close();
		}
		return rc;
	}

	public interface EditTextDialogListener
	{
		void onTextEntered(DialogFragment dialog, String result);
	}

	static class DoneActionListener implements TextView.OnEditorActionListener {
		final EditTextDialog  dialog;

		DoneActionListener(EditTextDialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returns false without dispatching when the action is neither search nor done and the
			// event is not an Enter key-down, and also whenever shift is held.
			if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) || (event != null && event.isShiftPressed())) {
				return false;
			}
			dialog.dispatchResult(dialog, v.getText().toString());
			return true;
		}
	}

	static class CancelClickListener implements DialogInterface.OnClickListener {
		final EditTextDialog  dialog;

		CancelClickListener(EditTextDialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	static class OkClickListener implements DialogInterface.OnClickListener {
		final EditTextDialog  dialog;

		OkClickListener(EditTextDialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// Reads the field's current text at the moment OK is tapped.
			dialog.dispatchResult(dialog, dialog.input.getText().toString());
		}
	}
}
