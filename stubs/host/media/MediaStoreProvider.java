package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have. It is
 * registered by runs and tests, not by the app, and filled from the audio files of a folder with
 * {@link #scan(File)}: title, artist, album, track, genre and duration come from each file's tags,
 * album covers from the artwork embedded in the files. Subfolders are scanned too; a deleted
 * playlist takes its members with it. It serves Audio.Media (with a track's
 * genres), Audio.Playlists with their members (moveItem included) and album art, on SQLite.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final Uri ROOT = Uri.parse("content://media");

    private SQLiteDatabase db;
    private final Map<String, Long> albumIds = new HashMap<String, Long>();
    private final Map<String, Long> artistIds = new HashMap<String, Long>();

    @Override
    public boolean onCreate() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        // SQLiteDatabase.create(null) gives an in-memory database. In this stub the store is
        // therefore empty after each onCreate and is lost with the provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_key TEXT,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, track INTEGER, _data TEXT,"
                + " duration INTEGER, genre TEXT, is_music INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW members AS SELECT m._id, m.playlist_id, m.audio_id, m.play_order, a.title,"
                + " a.artist, a.artist_id, a.album, a.album_id, a._data, a.duration FROM playlist_members m"
                + " JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    /** Adds every audio file of the folder and its subfolders, in name order, as the media scanner would. */
    public void scan(File folder) throws Exception {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                scan(file);
            } else if (name.endsWith(".mp3") || name.endsWith(".ogg") || name.endsWith(".flac") || name.endsWith(".m4a")) {
                add(file);
            }
        }
    }

    private void add(File file) throws Exception {
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTag();
        String title = text(tag, FieldKey.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        String artist = text(tag, FieldKey.ARTIST, "<unknown>");
        String album = text(tag, FieldKey.ALBUM, file.getParentFile().getName());
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("title_key", title.toLowerCase());
        values.put("artist", artist);
        values.put("artist_id", idOf(artistIds, artist));
        values.put("album", album);
        values.put("album_id", idOf(albumIds, album));
        values.put("track", Integer.parseInt(text(tag, FieldKey.TRACK, "0").replaceFirst("/.*", "")));
        values.put("_data", file.getAbsolutePath());
        values.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
        values.put("genre", text(tag, FieldKey.GENRE, null));
        values.put("is_music", 1);
        db.insert("audio", null, values);
    }

    private static String text(Tag tag, FieldKey key, String fallback) {
        String value = tag == null ? null : tag.getFirst(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static long idOf(Map<String, Long> ids, String name) {
        if (!ids.containsKey(name)) {
            ids.put(name, (long) ids.size() + 1);
        }
        return ids.get(name);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        Cursor cursor;
        // Genres here come from the track's single genre tag, as rows with only a name column.
        // Android's provider keeps genres in a table of their own, with their own ids.
        if (path.size() == 5 && path.get(4).equals("genres")) {
            cursor = db.rawQuery("SELECT genre AS name FROM audio WHERE _id = ? AND genre IS NOT NULL",
                    new String[] { path.get(3) });
        } else {
            Target target = target(uri, true);
            cursor = db.query(target.table, projection, target.where(selection), target.args(selectionArgs), null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), ROOT);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = target(uri, false);
        ContentValues row = new ContentValues(values);
        if (target.playlistId != null) {
            row.put("playlist_id", target.playlistId);
        }
        long id = db.insert(target.table, null, row);
        notifyChange();
        return target.playlistId != null ? uri : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri, false);
        int count;
        if ("true".equals(uri.getQueryParameter("move"))) {
            count = move(target.playlistId, Integer.parseInt(uri.getLastPathSegment()), values.getAsInteger("play_order"));
        } else {
            count = db.update(target.table, values, target.where(selection), target.args(selectionArgs));
        }
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri, false);
        int count = db.delete(target.table, target.where(selection), target.args(selectionArgs));
        // The store deletes a playlist's members with it.
        db.execSQL("DELETE FROM playlist_members WHERE playlist_id NOT IN (SELECT _id FROM playlists)");
        notifyChange();
        return count;
    }

    /** Moves the member at play-order position from to position to, renumbering the playlist. */
    private int move(String playlistId, int from, int to) {
        Cursor cursor = db.rawQuery("SELECT _id FROM playlist_members WHERE playlist_id = ? ORDER BY play_order",
                new String[] { playlistId });
        List<Long> ids = new java.util.ArrayList<Long>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) {
            return 0;
        }
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            db.execSQL("UPDATE playlist_members SET play_order = ? WHERE _id = ?", new Object[] { i, ids.get(i) });
        }
        return 1;
    }

    /** Album covers are the artwork embedded in the first file of the album. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 4 || !path.get(2).equals("albumart")) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor cursor = db.rawQuery("SELECT _data FROM audio WHERE album_id = ? ORDER BY _id", new String[] { path.get(3) });
        try {
            while (cursor.moveToNext()) {
                Tag tag = AudioFileIO.read(new File(cursor.getString(0))).getTag();
                Artwork artwork = tag == null ? null : tag.getFirstArtwork();
                if (artwork != null) {
                    File cover = new File(getContext().getCacheDir(), "albumart-" + path.get(3));
                    FileOutputStream out = new FileOutputStream(cover);
                    out.write(artwork.getBinaryData());
                    out.close();
                    return ParcelFileDescriptor.open(cover, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
        } catch (Exception e) {
            throw new FileNotFoundException(e.toString());
        } finally {
            cursor.close();
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, unlike Android's media provider, which answers with
        // MIME types for its media URIs.
        return null;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ROOT, null);
    }

    /**
     * The table behind a URI of the form external/audio/(media|playlists)[/id[/members[/position]]],
     * with the row or playlist it is limited to.
     */
    private static Target target(Uri uri, boolean reading) {
        List<String> path = uri.getPathSegments();
        Target target = new Target();
        if (path.size() < 3 || !path.get(1).equals("audio")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (path.get(2).equals("media")) {
            target.table = "audio";
            target.rowId = path.size() > 3 ? path.get(3) : null;
        } else if (path.get(2).equals("playlists") && path.size() > 4 && path.get(4).equals("members")) {
            target.table = reading ? "members" : "playlist_members";
            target.playlistId = path.get(3);
        } else if (path.get(2).equals("playlists")) {
            target.table = "playlists";
            target.rowId = path.size() > 3 ? path.get(3) : null;
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return target;
    }

    private static class Target {
        String table;
        String rowId;
        String playlistId;

        /** The caller's selection, limited to the URI's row or playlist. */
        String where(String selection) {
            String limit = rowId != null ? "_id = ?" : playlistId != null ? "playlist_id = ?" : null;
            if (limit == null) {
                return selection;
            }
            return selection == null || selection.isEmpty() ? limit : limit + " AND (" + selection + ")";
        }

        /** The selection's arguments, after the row or playlist id the limit takes first. */
        String[] args(String[] selectionArgs) {
            String id = rowId != null ? rowId : playlistId;
            if (id == null) {
                return selectionArgs;
            }
            List<String> args = new java.util.ArrayList<String>();
            args.add(id);
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            return args.toArray(new String[0]);
        }
    }
}
