/*
 * Builds the rows of the track details list, one per tag label, pairing each label with the
 * activity's stored tag value. For MP3 files, row 4 becomes a genre spinner and rows 0 to 5 become
 * editable fields wired to the activity's editor callback. Every other row, and every row of a
 * non-MP3 file, is read-only text. The activity is held weakly, and its tagValues must be at least
 * as long as tagLabelIds.
 */
package com.renrarix.music.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrarix.music.R;

import java.lang.ref.WeakReference;

class TrackDetailsAdapter extends BaseAdapter {

	private final WeakReference activityRef;

	@Override
	public Object getItem(int position) {
		return this.getDetail(position);
	}

	public TrackDetailsAdapter(TrackDetailsActivity activity) {
		this.activityRef = new WeakReference(activity);
	}

	@Override
	public int getCount() {
		// The row count follows the label array, and tagValues is indexed with the same positions.
		return TrackDetailsActivity.tagLabelIds.length;
	}

	public String getDetail(int index) {
		String detail;
		TrackDetailsActivity activity = (TrackDetailsActivity) this.activityRef
				.get();
		if (activity != null) {
			detail = activity.tagValues[index];
		} else {
			detail = null;
		}
		return detail;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TrackDetailsActivity activity = (TrackDetailsActivity) this.activityRef
				.get();
		if (activity != null) {
			Context context = parent.getContext();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Position 4 is checked first, so the genre row gets the spinner even though it also
			// falls in the editable range below.
			if (position == 4 && activity.isMp3) {
				view = inflater.inflate(
						R.layout.list_item_for_track_details_spinner, null);
				Spinner genreSpinner = (Spinner) view
						.findViewById(R.id.subtitle);
				genreSpinner.setAdapter(activity.genreAdapter);
				genreSpinner.setOnItemSelectedListener(activity);
				// The initial selection comes from genreIndex, which the genre choice dialog
				// updates.
				activity.selectSpinnerItem(genreSpinner, activity.genreIndex);
			} else if (position <= 5 && activity.isMp3) {
				view = inflater.inflate(
						R.layout.list_item_for_track_details_edittext, null);
				EditText textView = (EditText) view
						.findViewById(R.id.subtitle);
				textView.setText(activity.tagValues[position]);
				textView.setOnEditorActionListener(activity);
				// The position is stored as the view's tag so the shared editor callback can tell
				// which tag was edited.
				textView.setTag(position);
			} else {
				view = inflater.inflate(
						R.layout.list_item_for_track_details_textview, null);
				TextView textView = (TextView) view
						.findViewById(R.id.subtitle);
				textView.setText(activity.tagValues[position]);
			}
			// Every branch inflates a layout whose label has the same id, so this works for all
			// three row kinds.
			TextView label = (TextView) view
					.findViewById(R.id.track_pager_title_text);
			label.setText(context.getResources().getString(
					TrackDetailsActivity.tagLabelIds[position]));
		}
		// If the activity has been collected, the incoming view is returned unchanged.
		return view;
	}
}
