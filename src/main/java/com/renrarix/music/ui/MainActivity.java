/*
 * Runs the home screen: a side drawer whose entries swap the fragment in the content pane, plus
 * six cursor adapters that outlive any one fragment. onCreate builds the adapters before it
 * registers one loader per MediaCategory, so every result routed through updateAdapter finds its
 * adapter ready. createAdapter hands out those same instances. currentSection is the shared state:
 * onCreate restores it from the saved bundle, replaceFragment changes it and onSaveInstanceState
 * writes it back. The drawer's swipe is disabled while the sliding player panel is expanded and
 * enabled again when it collapses.
 */
package com.renrarix.music.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renrarix.music.R;
import com.renrarix.music.ui.activity.AdapterFactory;
import com.renrarix.music.ui.widgets.AppUpgrader;
import com.renrarix.music.ui.widgets.ConfigurableDrawerLayout;
import com.renrarix.music.util.AdManager;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.FormatUtils;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaQueries;
import com.renrarix.music.util.MediaTypes.MediaCategory;

import org.codechimp.apprater.AppRater;
import org.codechimp.apprater.GoogleMarket;

public class MainActivity extends BasePlayerActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener,
		AdapterFactory {
	private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
	private ConfigurableDrawerLayout drawerLayout;

	/**
	 * Section shown in the content pane. It is null until onCreate restores it or falls back to
	 * LIBRARY, and it is saved under "my_selection".
	 */
	private DrawerSection currentSection;

	/**
	 * Created at the end of onCreate, resumed in onStart and released in onStop, so it exists for
	 * the whole visible lifetime.
	 */
	private AdManager mediaStateMonitor;

	/**
	 * One adapter per MediaCategory, created once in onCreate and given a new cursor by
	 * updateAdapter whenever its loader delivers data.
	 */
	private TrackCursorAdapter genreAdapter, artistAdapter, albumAdapter, trackAdapter, playlistAdapter, folderAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With readAgain false, the defaults are applied only if they have not been applied
		// before, so values the user has changed are kept.
		PreferenceManager.setDefaultValues(this, ArtLoader.getPreferencesResId(), false);

		drawerLayout = (ConfigurableDrawerLayout) findViewById(R.id.drawer_layout);

		findViewById(R.id.drawer_navi_library).setOnClickListener(this);
		findViewById(R.id.drawer_navi_playlists).setOnClickListener(this);
		findViewById(R.id.drawer_navi_folders).setOnClickListener(this);

		findViewById(R.id.drawer_navi_eq).setOnClickListener(this);
		findViewById(R.id.drawer_navi_settings).setOnClickListener(this);
		findViewById(R.id.drawer_navi_feedback).setOnClickListener(this);

		findViewById(R.id.drawer_empty_space).setOnClickListener(this);

		FormatUtils.applyAllCaps(this, (TextView) findViewById(R.id.drawer_navi_eq));
		FormatUtils.applyAllCaps(this, (TextView) findViewById(R.id.drawer_navi_settings));
		FormatUtils.applyAllCaps(this, (TextView) findViewById(R.id.drawer_navi_feedback));

		// The integer arguments go straight to TrackCursorAdapter. The album and track adapters
		// take a third one.
		genreAdapter = new TrackCursorAdapter(this, R.layout.grid_item_genre, 10, 9);
		artistAdapter = new TrackCursorAdapter(this, R.layout.grid_item_genre, 5, 4);
		albumAdapter = new TrackCursorAdapter(this, R.layout.grid_item_album, 7, 6, 4);
		trackAdapter = new TrackCursorAdapter(this, R.layout.list_item_track, 3, 1, 4);
		playlistAdapter = new TrackCursorAdapter(this, R.layout.grid_item_playlist, 0, 1);
		folderAdapter = new TrackCursorAdapter(this, R.layout.grid_item_folder, 11, 13);

		// The six ids registered here, with this activity as the callback, are the ones onCreateLoader
		// and updateAdapter decode with MediaCategory.fromValue.
		android.support.v4.app.LoaderManager loaderManager = getSupportLoaderManager();
		loaderManager.initLoader(MediaCategory.toInt(MediaCategory.Genre), new Bundle(), this);
		loaderManager.initLoader(MediaCategory.toInt(MediaCategory.Artist), new Bundle(), this);
		loaderManager.initLoader(MediaCategory.toInt(MediaCategory.Album), new Bundle(), this);
		loaderManager.initLoader(MediaCategory.toInt(MediaCategory.Track), new Bundle(), this);
		loaderManager.initLoader(MediaCategory.toInt(MediaCategory.Playlist), new Bundle(), this);
		loaderManager.initLoader(MediaCategory.toInt(MediaCategory.FolderList), new Bundle(), this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		drawerToggle = new MainDrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer, R.string.nav_drawer_open,
				R.string.nav_drawer_close);

		drawerLayout.setDrawerListener(drawerToggle);

		// A launch intent carrying "music_player" = true asks for the player panel to start
		// expanded.
		boolean expandPlayer = false;
		if (getIntent() != null)
			expandPlayer = getIntent().getBooleanExtra("music_player", false);

		// A restored bundle overrides the intent. Both the panel flag and the section come from
		// it.
		if (savedInstanceState != null) {
			expandPlayer = savedInstanceState.getBoolean("slideup_pane");
			currentSection = (DrawerSection) savedInstanceState.getSerializable("my_selection");
		}

		// A fresh launch, or a bundle without a section, falls back to LIBRARY before the first
		// showSection.
		if (currentSection == null)
			currentSection = DrawerSection.LIBRARY;

		showSection(currentSection);

		// The two branches differ in which action bar call they make. In both, the panel is expanded only
		// when the flag is set.
		if (expandPlayer) {
			getSlidingPanel().expandPanel();
			getSupportActionBar().hide();
		} else
			getSupportActionBar().show();
		getSupportActionBar().setLogo(R.drawable.ic_logo);

		AppRater.setMarket(new GoogleMarket());

		// AppRater.app_launched runs only when AppUpgrader.checkUpgrade returns false.
		if (!AppUpgrader.checkUpgrade(this)) {
			AppRater.app_launched(this);
		}

		mediaStateMonitor = new AdManager(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If request 1001 is cancelled, a toast is shown and the activity finishes. Other results
		// of 1001 are ignored, and every other request code goes to the superclass.
		switch (requestCode) {
		// Google Play Services request
		case 1001:
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void setUpLayout() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with release in onStop. The monitor is resumed after super.onStart and released
		// before super.onStop.
		mediaStateMonitor.resume(this);
		LibraryStats.logEvent("HOME");
	}

	@Override
	public void onStop() {
		mediaStateMonitor.release();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Only references are dropped here. After this, createAdapter returns null for every
		// category.
		mediaStateMonitor = null;

		genreAdapter = null;
		artistAdapter = null;
		albumAdapter = null;
		trackAdapter = null;
		playlistAdapter = null;
		folderAdapter = null;

		super.onDestroy();
	}

	@Override
	public void onPanelExpanded(View panel) {
		super.onPanelExpanded(panel);
		// While the panel covers the screen, drawer swipes are disabled so they cannot compete
		// with the panel.
		drawerLayout.setSwipeEnabled(false);
	}

	@Override
	public void onPanelCollapsed(View panel) {
		super.onPanelCollapsed(panel);
		drawerLayout.setSwipeEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.library, menu);
		return true;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overridden so the section titles set by showSection are passed to the action bar instead of the
		// framework default.
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putSerializable("my_selection", currentSection);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The drawer toggle sees every item first. If drawerToggle.onOptionsItemSelected returns true, the item counts
		// as handled and nothing below runs.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		// After the search activity starts, control still falls through to the superclass call.
		case R.id.menu_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();

		// Open the drawer once, on the first launch.
		SharedPreferences prefs = getSharedPreferences("drawer", Context.MODE_PRIVATE);
		// The flag defaults to true, so only the first run takes this branch. It is then stored as
		// false with a synchronous commit.
		if (prefs.getBoolean("show_drawer", true)) {
			drawerLayout.openDrawer(Gravity.LEFT);

			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("show_drawer", false);
			edit.commit();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		// Section entries swap the content pane, and the EQ, settings and feedback entries start
		// other activities. Every case except the empty space then reaches drawerLayout.closeDrawers() at the
		// end.
		switch (v.getId()) {
		case R.id.drawer_navi_library:
			selectSection(DrawerSection.LIBRARY);
			break;
		case R.id.drawer_navi_playlists:
			selectSection(DrawerSection.PLAYLISTS);
			break;
		case R.id.drawer_navi_folders:
			selectSection(DrawerSection.FOLDERS);
			break;

		case R.id.drawer_empty_space:
			// Returning here skips the drawerLayout.closeDrawers() call below.
			return;

		case R.id.drawer_navi_eq:
			Intent launchEq = new Intent(this, EqualizerActivity.class);
			launchEq.putExtra("session_id", getAudioSessionId());
			startActivity(launchEq);
			break;
		case R.id.drawer_navi_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.drawer_navi_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		}

		drawerLayout.closeDrawers();
	}

	/**
	 * Force a reload of the current section.
	 */
	final void reloadSection() {
		showSection(currentSection);
	}

	/**
	 * Show the contents of the given section in the right hand panel.
	 * 
	 * @param section
	 *            Section to show
	 */
	private void showSection(DrawerSection section) {
		// Nothing changes once the activity is finishing: no transaction, no title, no highlight,
		// and currentSection keeps its old value.
		if (!isFinishing()) {
			replaceFragment(section);

			// Update the title and the navigation highlight
			setTitle(section.getTitle());
			updateNavHighlight(section);
		}
	}

	/**
	 * Make sure the navigation item is highlighted and the others are not.
	 */
	private void updateNavHighlight(DrawerSection selected) {
		// Every entry is reset to normal first, so exactly one, the selected one, ends up bold
		// whatever was bold before.
		DrawerSection[] sections = DrawerSection.values();
		for (final DrawerSection section : sections) {
			setNavItemNormal(section.getNavId());
		}
		setNavItemBold(selected.getNavId());
	}

	/**
	 * Remove the navigation highlight from the given view.
	 */
	private void setNavItemNormal(int id) {
		((TextView) findViewById(id)).setTypeface(null, Typeface.NORMAL);
	}

	/**
	 * Set the given navigation item as being selected.
	 * 
	 * @param id
	 *            ID of the navigation view
	 */
	private void setNavItemBold(int id) {
		((TextView) findViewById(id)).setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Show the contents of the given section in the right hand panel.
	 * 
	 * @param section
	 *            Section to show
	 */
	private void replaceFragment(DrawerSection section) {
		// New fragments are tagged with their section title, so this finds the section's fragment
		// when it is already there, as after a recreation.
		Fragment old = getSupportFragmentManager().findFragmentByTag(section.getTitle());

		// If any fragment manager call throws IllegalStateException, the rest of the transaction
		// is skipped, but execution continues to the assignment below.
		try {
			getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
			android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (old != null)
				transaction.show(old);
			else
				transaction.replace(R.id.content_pane, section.createFragment(), section.getTitle());
			transaction.commit();
		} catch (IllegalStateException e) {
			// Not a big deal, just swallow this exception.
		}

		// Assigned even when the transaction threw, so the title, highlight and saved state follow
		// the requested section.
		currentSection = section;
	}

	/**
	 * Select the given navigation item and display the contents in the right
	 * panel.
	 * 
	 * @param section
	 *            Item to select
	 */
	private void selectSection(DrawerSection section) {
		showSection(section);
	}

	@Override
	public ListAdapter createAdapter(MediaCategory category) {
		// Returns null for any category without a case, for example SingleTrack.
		TrackCursorAdapter adapter = null;

		switch (category) {
		case Genre:
			adapter = genreAdapter;
			break;
		case Artist:
			adapter = artistAdapter;
			break;
		case Album:
			adapter = albumAdapter;
			break;
		case Track:
			adapter = trackAdapter;
			break;
		case Playlist:
			adapter = playlistAdapter;
			break;
		case FolderList:
			adapter = folderAdapter;
			break;
		}

		return adapter;
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		// The id is mapped back to its category and the matching query is built. Only the track
		// loader gets extra arguments, with "title" as the third. Categories without a case
		// produce a null loader.
		android.support.v4.content.Loader loader = null;

		MediaCategory category = MediaCategory.fromValue(id);
		switch (category) {
		case Genre:
			loader = MediaQueries.genreLoader(this);
			break;
		case Artist:
			loader = MediaQueries.artistLoader(this);
			break;
		case Album:
			loader = MediaQueries.albumLoader(this);
			break;
		case Track:
			loader = MediaQueries.trackLoader(this, null, "title");
			break;
		case Playlist:
			loader = MediaQueries.playlistLoader(this);
			break;
		case FolderList:
			loader = MediaQueries.folderLoader(this);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		updateAdapter(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {

	}

	public void updateAdapter(android.support.v4.content.Loader loader, Cursor data) {
		// Ignore results delivered while the activity is finishing.
		if (!isFinishing()) {
			// loader.getId() is decoded with the same MediaCategory.fromValue as in onCreateLoader,
			// so each result reaches the adapter of the category that requested it.
			MediaCategory category = MediaCategory.fromValue(loader.getId());

			switch (category) {
			case Genre:
				genreAdapter.changeCursor(data);
				break;
			case Artist:
				artistAdapter.changeCursor(data);
				break;
			case Album:
				albumAdapter.changeCursor(data);
				break;
			case Track:
				trackAdapter.changeCursor(data);
				break;
			case Playlist:
				playlistAdapter.changeCursor(data);
				break;
			case FolderList:
				folderAdapter.changeCursor(data);
				break;
			}
		}
	}
}
