/*
 * Runs a media-library sync as a started, bound service. onStartCommand calls startSync, which
 * reuses or replaces the ArtworkSyncTask and, unless it is already running, starts it on a
 * one-thread executor and promotes the service to the foreground with an ongoing notification. The
 * static helpers read MediaStore and the app's own provider. syncMediaLibrary rebuilds the app's
 * track table in one batch, a delete of all rows followed by inserts, and keeps each track's
 * artwork columns by matching file paths. buildArtworkMap groups artwork paths under genre, artist
 * and folder keys.
 */
package com.renrarix.music.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.model.MediaKey;
import com.renrarix.music.model.TrackInfo;
import com.renrarix.music.operations.TrackInsertOperations;
import com.renrarix.music.provider.AlbumContract;
import com.renrarix.music.provider.ArtistProvider;
import com.renrarix.music.provider.GenreContract;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.ui.MainActivity;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaKeyUtils;
import com.renrarix.music.util.MediaQueries;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.TrackColumns;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;

/**
 * Keeps one foreground artwork-sync task per service and hands itself out through its binder,
 * with a single-thread executor, so sync tasks never run at the same time.
 */
public class MetaSyncService extends Service {
	
	static final String TAG = MetaSyncService.class.getSimpleName();
	/**
	 * The same binder goes to every client in onBind, and it is built around this service
	 * instance.
	 */
	private final IBinder mBinder = new SyncBinder(this); 
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(1);
	
	/**
	 * An AsyncTask can be executed only once, so startSync swaps in a new instance after this one
	 * reaches FINISHED.
	 */
	private ArtworkSyncTask syncTask = new ArtworkSyncTask(this);
	
	int lastStartId;
	NotificationCompat.Builder notificationBuilder;
	/**
	 * The fixed id passed to startForeground; posting another notification with this id replaces
	 * the sync notification instead of adding a second one.
	 */
	int notificationId = 99;

	/**
	 * The intent is not read, so the null intent that START_STICKY can bring after the system
	 * recreates the service takes the same path.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startSync();
		this.lastStartId = startId;
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onDestroy() {
		// Each instance has its own executor; its worker thread ends with the service.
		mExecutor.shutdown();
		super.onDestroy();
	}
	
	/**
	 * This works by task status: PENDING runs the current task, RUNNING does nothing, and FINISHED
	 * builds a fresh task and runs it. Repeated start commands during a sync therefore start no
	 * second task.
	 */
	public void startSync() {
		if (syncTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (syncTask.getStatus() == AsyncTask.Status.FINISHED) {
				syncTask = new ArtworkSyncTask(this);
			}
			
			startSyncForeground();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void startSyncForeground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The single-thread executor queues any later task behind the one already running,
            // instead of sharing a pool.
            syncTask.executeOnExecutor(mExecutor, new Void[0]);
        } else {
            syncTask.execute(new Void[0]);
        }
	
		Intent activityIntent = new Intent(this, MainActivity.class);
		activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		activityIntent.putExtra("music_player", true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
		// replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notificationBuilder = new NotificationCompat.Builder(this)
			.setContentTitle(getString(R.string.music_database))  
			.setContentText(getString(R.string.sync_in_progress))
			.setSmallIcon(R.drawable.ic_status_sync)
			.setContentIntent(pendingIntent);
	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The bar is indeterminate, so max 100 and progress 0 are not shown; the version check
			// keeps setProgress off older releases.
			notificationBuilder.setProgress(100, 0, true);
		}
		
		// The service becomes foreground after the task has been handed to the executor, and the
		// notification stays up while the sync runs.
		startForeground(notificationId, notificationBuilder.build());
	}
	
	/**
	 * Chooses a provider URI by category, asks only for _ID and returns the row count. A null
	 * cursor gives 0. Any other category leaves query null, and it is passed to MediaQueries.query
	 * as it is.
	 */
	static int countItems(MediaCategory type) {
		Uri query = null;
		
		switch (type) {
			case Album:
				query = AlbumContract.CONTENT_URI;
				break;
			case Artist:
				query = ArtistProvider.CONTENT_URI;
				break;
			case Genre:
				query = GenreContract.CONTENT_URI;
				break;
			default:
				break;
		}
	
		Cursor cursor = MediaQueries.query(App.getContext(), query,
				new String[] { BaseColumns._ID }, null, null, null);

		int itemCount = 0;
		
		if (cursor != null) {
			itemCount = cursor.getCount();
			cursor.close();
		}
		
		return itemCount;
	}
	
	static String toSafeFileName(String fileString) {
    	// This lowercases the name and keeps only letters, digits, '_' and '-'; other characters
    	// are dropped, so "Rock & Roll" becomes "rockroll".
    	fileString = fileString.toLowerCase().replaceAll("[^a-z0-9_-]*", "");
    	// For an input longer than 64 characters, the last 64 characters remain. For example, a
    	// 100-char name keeps indexes 36 to 99.
    	if (fileString.length() > 64) {
    		fileString = fileString.substring(fileString.length() - 64);
    	}
    	
    	return fileString;
    }
    
    
    /**
     * Writes the bitmap as JPEG at quality 90 and replaces any file at path. Errors are printed,
     * not thrown. If the stream never opened, outStream is null and the exception from close is
     * absorbed by the Throwable catch.
     */
    static void saveBitmap(Bitmap bitmap, File path) {
    	OutputStream outStream = null;
    	try {                  
    		outStream = new BufferedOutputStream(
    				new FileOutputStream(path));
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
    		outStream.flush();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			outStream.close();
    		} catch (Throwable ignore) {
    			// ignore error
    		}
    	}
    }

	/**
	 * Keeps a set of labels for each key. The first MediaKey stored stays as the map key, and
	 * equal keys later only add their label. For example, two tracks of artist 5 with art paths A
	 * and B give one entry holding {A, B}, and a repeated path adds nothing.
	 */
	static void addToMultiMap(HashMap mapping, MediaKey key) {
    	if (mapping.containsKey(key)) {
    		((HashSet)mapping.get(key)).add(key.label);
    	} else {
    		HashSet<String> labels = new HashSet<String>();
    		labels.add(key.label);
    		mapping.put(key, labels);
    	}
    }
    
	// Maps genre, artist and folder keys to the artwork paths of their tracks
	static HashMap buildArtworkMap() {
		HashMap artworkHash = new HashMap();
    	// The numeric column indexes below refer to positions in TrackColumns.TRACK_COLUMNS, so
    	// they must change if that array's order changes.
    	Cursor c = MediaQueries.query(App.getInstance(), MediaStoreUris.CONTENT_URI,
                TrackColumns.TRACK_COLUMNS, null, null, null);
    	int foundCount = 0;
    	
    	if (c != null) {
    		if (c.moveToFirst()) {
    			do {
    				long songId = c.getLong(7);
    				long songGenreId = c.getLong(10);
    				long songArtistId = c.getLong(5);
    				long songFolderId = c.getLong(11);
    				
    				String songGenreName = c.getString(9);
    				String songArtistName = c.getString(4);
    				String songFolderName = c.getString(13);
    				
    				String songArtPath = ArtLoader.getAlbumArtUri(songId);
    				
    				// Only tracks whose art exists add keys. Each such track adds one genre, one
    				// artist and one folder key, with the name in path and the art path in label.
    				if (ArtLoader.hasArt(App.getContext(), songArtPath)) {
    					++foundCount;
    					
    					MediaKey genreKey = new MediaKey(MediaCategory.toInt(MediaCategory.Genre), songGenreId);
    					genreKey.path = songGenreName;
    					genreKey.label = songArtPath;
    					
    					MediaKey artistKey = new MediaKey(MediaCategory.toInt(MediaCategory.Artist), songArtistId);
    					artistKey.path = songArtistName;
    					artistKey.label = songArtPath;
    					
    					MediaKey folderKey = new MediaKey(MediaCategory.toInt(MediaCategory.FolderList), songFolderId);
    					folderKey.path = songFolderName;
    					folderKey.label = songArtPath;
    					
    					addToMultiMap(artworkHash, genreKey);
    					addToMultiMap(artworkHash, artistKey);
    					addToMultiMap(artworkHash, folderKey);
    				}
    			} while (c.moveToNext());
    			
    			// Integer math rounds the share of tracks with art down to a multiple of 10. For
    			// example, 37 of 50 gives 370 / 50 = 7, then 7 * 10 = 70.
    			foundCount = ((foundCount * 10) / c.getCount()) * 10;

    			Log.i(TAG, "Artwork Percentage: " + foundCount);
    			c.close();
    		} else {
    	    	foundCount = 0;
    	    	c.close();
    		}
    	}
    	
    	// This logs 0 when the cursor was null or empty.
    	LibraryStats.logTimedEvent("SYSTEM", "ARTWORK_COUNT", String.valueOf(foundCount), 0);
    	return artworkHash;
    }
    
	/**
	 * For "/sdcard/Music/a.mp3" this returns "/sdcard/Music"; a bare "a.mp3" has no parent and
	 * returns "<unknown>". path must not be null, because new File rejects null.
	 */
	private static String getParentPath(String path) {
		File track = new File(path);
		return (track.getParent() != null) ? track.getParentFile().getPath() : "<unknown>";
	}
  	
  	/**
  	 * Maps each track's data path to its artwork columns, using the projection order as the column
  	 * index. When two rows share a path, the later row wins.
  	 */
  	private static HashMap loadArtworkPaths() {
    	HashMap artworkPaths = new HashMap();
    	String[] projection = new String[] { 
    		"data",
    		"folder_artwork",
    		"genre_artwork",
    		"artist_artwork" };
    	
    	Cursor artworkCursor = MediaQueries.query(App.getContext(), MediaStoreUris.CONTENT_URI, projection, null, null, null);
    	
    	if (artworkCursor != null) {
    		if (artworkCursor.moveToFirst()) {
    			do {
    				ArtworkInfo curArt = new ArtworkInfo();
    				curArt.artistArtwork = artworkCursor.getString(3);
    				curArt.genreArtwork = artworkCursor.getString(2);
    				curArt.folderArtwork = artworkCursor.getString(1);
    				artworkPaths.put(artworkCursor.getString(0), curArt);
    			} while (artworkCursor.moveToNext());
    		}
    		
    		artworkCursor.close();
    	}
    	
    	return artworkPaths;
    }
  	
  	static void syncMediaLibrary() {
    	long startTime = System.currentTimeMillis();
    	String[] projection = {
    			"_id",
    			"title",
    			"artist",
    			"album",
    			"track",
    			"_data",
    			"album_id"
    	};
    	
    	String selection = "is_music=1";
    	String sortOrder = "title_key";
    	
        Cursor cursor = MediaQueries.query(App.getContext(),
        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);
        
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    	TrackInsertOperations insertOp = new TrackInsertOperations(App.getContext());
    	// The old artwork is read before the batch below deletes every row, because it is the only
    	// copy that gets carried into the new rows.
    	HashMap artworkPaths = loadArtworkPaths();
    	HashSet<TrackInfo> tracks = new HashSet<TrackInfo>();
    	HashSet<String> extensions = new HashSet<String>();
    	
    	if (cursor != null) {
    		if (cursor.moveToFirst()) {
    			do {
    				long id = cursor.getLong(0);
    	        	String title = cursor.getString(1);
    	        	String artist = cursor.getString(2);
    	        	String album = cursor.getString(3);
    	        	int track_number = cursor.getInt(4);
    	        	String path = cursor.getString(5);
        	        String folder = getParentPath(path);
        	        String genre = MediaKeyUtils.getGenre(path, id);
    	        	
    	        	if (artist == null) {
        	        	artist = "<unknown>";
        	        }
    	        	
    	        	if (genre == null) {
    	        		genre = "<unknown>";
    	        	}
    	        	
    	        	// Artist, genre and folder ids are String.hashCode values widened to long, so
    	        	// equal names share an id. Every track without an artist gets the id of
    	        	// "<unknown>", and two different names can map to the same id.
    	        	long artist_hash = artist.hashCode();
    	        	long album_id = cursor.getLong(6);
    	        	long genre_hash = genre.hashCode();
    	        	long folder_hash = folder.hashCode();
    	        	
    	        	TrackInfo trackInfo = new TrackInfo();
    	        	trackInfo.mediaStoreId = id;
    	        	trackInfo.title = title;
    	        	trackInfo.type = 1;
    	          	trackInfo.data = path;
    	        	trackInfo.artist = artist;
    	        	trackInfo.genre = genre;
    	        	trackInfo.album = album;
    	        	trackInfo.track = track_number;
    	        	trackInfo.folder = folder;
    	        	trackInfo.artistId = artist_hash;
    	        	trackInfo.albumId = album_id;
    	        	trackInfo.genreId = genre_hash;
    	        	trackInfo.folderId = folder_hash;
    	        	// This is the last element of the folder path: "/sdcard/Music" becomes
    	        	// "Music", and "<unknown>" stays "<unknown>".
    	        	trackInfo.directory = new File(folder).getName();
    	        	
    	        	ArtworkInfo art = (ArtworkInfo)artworkPaths.get(path);
    	        	
    	        	if (art != null) {
    	        		trackInfo.genreArtwork = art.genreArtwork;
    	        		trackInfo.artistArtwork = art.artistArtwork;
    	        		trackInfo.folderArtwork = art.folderArtwork;
    	        	}

    	        	// Whether two rows collapse into one entry depends on TrackInfo's equals and
    	        	// hashCode.
    	        	tracks.add(trackInfo);
    	        	
    	        	// FilenameUtils.getExtension gives "" for a path without an extension, and
    	        	// "song.MP3" is logged as "mp3". Each extension is logged only once.
    	        	String extension = FilenameUtils.getExtension(path);
    	        	extension = extension.toLowerCase();
    	        	extensions.add(extension);
    	        } while (cursor.moveToNext());
    		}
    		
    		cursor.close();
    	}
    	
    	for (String ext : extensions) {
    		LibraryStats.logTimedEvent("SYSTEM", "EXTENSION2", ext, 0);
        }
    	
    	int fileCount = tracks.size();
    	LibraryStats.reportFileCount(fileCount);
    	// This delete has no selection, so it removes every row. It goes first in the list so the
    	// inserts that follow are not removed.
    	operations.add(ContentProviderOperation.newDelete(MediaStoreUris.CONTENT_URI).build());
    	operations.addAll(insertOp.buildInsertOperations(tracks));
    	tracks.clear();

    	long syncTime = System.currentTimeMillis() - startTime;
    	Log.i(TAG, "File sync Time: " + syncTime);
    	Log.i(TAG, "File Count: " + fileCount);
    	
    	try {
    		// The whole list goes to the "com.renrarix.music" authority in one applyBatch. A
    		// failure is only logged, and the list is not cleared in that case.
    		App.getContext().getContentResolver().applyBatch("com.renrarix.music", operations);
    		operations.clear();
    		Log.e(TAG, "batch complete, DB tables are up to date.");
    	} catch (Exception e) {
    		Log.e(TAG, e.toString());
    	}
    }
}
