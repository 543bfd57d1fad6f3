/*
 * Folder grid tab. The host activity supplies the cursor adapter, and this fragment handles its
 * images, clicks and popups. Tapping a folder opens the track subset screen for it, and the
 * overflow shows the shared genre-and-folder popup. The adapter and grid references are valid only
 * between onActivityCreated and onDestroyView.
 */
package com.renrarix.music.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.ui.activity.AdapterFactory;
import com.renrarix.music.ui.activity.PlayerPanelHost;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaPacket;
import com.renrarix.music.util.MediaTypes;
import com.renrarix.music.util.PopupMenuBuilder;

import java.io.File;

public class FoldersFragment extends AbstractListFragment {

	public FoldersFragment() {
		super(R.layout.fragment_folders, R.id.grid, R.menu.popup_genre_and_folder);
	}

	@Override
	public void onStart() {
		super.onStart();
		LibraryStats.logEvent("DIRECTORIES");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must implement AdapterFactory and return a TrackCursorAdapter for FolderList;
		// otherwise these casts throw.
		adapter = (TrackCursorAdapter) ((AdapterFactory) getActivity())
				.createAdapter(MediaTypes.MediaCategory.FolderList);
		adapter.setListener(this);
		((GridView) listView).setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		// The listener is cleared before the references are dropped, so no callbacks reach a
		// fragment without a view.
		adapter.setListener(null);
		adapter = null;
		listView = null;
		super.onDestroyView();
	}

	@Override
	public void bindImage(ImageView imageView, int position, long id) {
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		// Column 14 holds a local image path. A null path shows the default folder drawable
		// directly; otherwise the file is loaded with that drawable as placeholder and error
		// fallback.
		String artPath = cursor.getString(14);
		if (artPath == null) {
			imageView.setImageResource(R.drawable.ic_default_folder);
		} else {
			App.getImageLoader().load(new File(artPath))
					.placeholder(R.drawable.ic_default_folder)
					.error(R.drawable.ic_default_folder).into(imageView);
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		// Column 11 is read as the folder id and column 13 as its path. The artist slot of the
		// packet gets a fixed localized label instead of a cursor value.
		long folderId = cursor.getLong(11);
		String folderPath = cursor.getString(13);
		String artistName = App.getContext().getString(R.string.my_folder);
		Intent intent = new Intent(getActivity(), SubsetOfTracksActivity.class);
		intent.putExtra("packet", new MediaPacket(folderId,
				MediaTypes.MediaCategory.FolderList, folderPath, artistName));
		startActivity(intent);
		LibraryStats.logTimedEvent("ITEM_CLICK", "CLICK", "FOLDER_ITEM", 0L);
	}

	@Override
	public void bindView(View anchorView, String folderName, int position, long id) {
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		long folderId = cursor.getLong(11);
		IMusicPlayerService service = ((PlayerPanelHost) getActivity())
				.getPlayerService();
		// The folder popup uses the menu shared with genres and receives only the folder id and
		// the type, with no title.
		new PopupMenuBuilder(getActivity(), anchorView,
				R.menu.popup_genre_and_folder).setSourceId(folderId)
				.setType(MediaTypes.MediaCategory.FolderList)
				.setFragmentManager(getChildFragmentManager())
				.setPlaybackService(service).build().show();
	}
}
