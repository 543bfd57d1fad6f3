/*
 * Opens TrackDetailsActivity with a file path and media-store id in its extras and checks the rows
 * of tag and file values it lists. Edits to an MP3's title and genre must reach the file's tag,
 * the app's own track table and the playing queue. A failed save must be reported, and a non-MP3
 * file must get no editable rows. start() builds the screen and idles the main looper so that
 * text() reads loaded values. It also replaces the list field each time it is called. Each edit is
 * committed through the dialog that confirm() accepts.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.model.TrackInfo;
import com.renrarix.music.provider.MediaStoreUris;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.service.MusicPlayerServiceStub;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.PlaybackQueue;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TrackDetailsActivityTest {
    private ListView list;

    /** "Morning Light" plays while its title and genre are edited. */
    @Test
    public void showsAnMp3sValuesAndWritesEditedTitleAndGenre() throws Exception {
        // Playing album 1 from position 0 makes Morning Light the current item, whose path and id
        // then open the screen.
        IMusicPlayerService service = MusicPlayerServiceStub.asInterface(MusicHost.library().onBind(new Intent()));
        service.playAt(1, MediaCategory.toInt(MediaCategory.Album), 0);
        TrackInfo track = PlaybackQueue.INSTANCE.getCurrentItem();
        start(track.data, track.mediaStoreId);
        // As the asserted values show, row 0 holds the title, 2 the artist, 7 the file name and 14
        // the format.
        assertEquals("Morning Light", text(0));
        assertEquals("The Lanterns", text(2));
        assertEquals("morning_light.mp3", text(7));
        assertEquals("MPEG-2 Layer 3", text(14));

        EditText title = (EditText) list.getChildAt(0).findViewById(R.id.subtitle);
        title.setText("Dawn");
        // IME_ACTION_DONE ends the edit and brings up the confirmation dialog that confirm()
        // accepts.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        confirm();
        // getChildAt takes an index among the visible children. The genre row is scrolled into
        // view, and its adapter position 4 is shifted by the first visible position.
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner genre = (Spinner) list.getChildAt(4 - list.getFirstVisiblePosition()).findViewById(R.id.subtitle);
        assertEquals("Pop", genre.getSelectedItem());
        // Spinner index 17 selects Rock, as the tag read below shows.
        genre.setSelection(17);
        confirm();

        // The edit is checked in the file's tag, in the app's content-provider row for this
        // media-store id, and in the queue's current title.
        Tag tag = AudioFileIO.read(new File(track.data)).getTag();
        assertEquals("Dawn", tag.getFirst(FieldKey.TITLE));
        assertEquals("Rock", tag.getFirst(FieldKey.GENRE));
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStoreUris.CONTENT_URI,
                new String[] { "title", "genre" }, "media_store_id=" + track.mediaStoreId, null, null);
        row.moveToFirst();
        assertEquals("Dawn", row.getString(0));
        assertEquals("Rock", row.getString(1));
        assertEquals("Dawn", PlaybackQueue.INSTANCE.getCurrentTitle());
        // The written file's absolute path is also passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(track.data).getAbsolutePath()));
    }

    @Test
    public void theTrackRowShowsTheTagsTrackNumber() throws Exception {
        File music = MusicHost.testMusic();
        // Row 5 shows the track number from each file's tag: 1 for morning_light and 2 for
        // evening_tide.
        start(new File(music, "morning_light.mp3").getPath(), 2);
        assertEquals("1", text(5));
        start(new File(music, "evening_tide.mp3").getPath(), 1);
        assertEquals("2", text(5));
    }

    @Test
    public void anEditThatCannotBeSavedIsReported() throws Exception {
        File mp3 = new File(MusicHost.testMusic(), "morning_light.mp3");
        start(mp3.getPath(), 2);
        // Deleting the file after the screen has loaded makes the save fail, which must show the
        // toast below.
        assertTrue(mp3.delete());
        EditText title = (EditText) list.getChildAt(0).findViewById(R.id.subtitle);
        title.setText("Dawn");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        confirm();
        assertEquals("Sorry, trouble saving file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsAFileThatIsNotMp3ReadOnly() throws Exception {
        // The WAV is copied from test resources to a temp file, so the screen gets a real path on
        // disk.
        File wav = File.createTempFile("short", ".wav");
        Files.copy(getClass().getResourceAsStream("/details/short.wav"), wav.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        start(wav.getPath(), 1);
        assertEquals(wav.getName(), text(7));
        assertEquals("WAV PCM 8 bits", text(14));
        // Each row, built fresh from the adapter, must show its value in a view that is not an
        // EditText.
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(list.getAdapter().getView(i, null, list).findViewById(R.id.subtitle) instanceof EditText);
        }
    }

    /**
     * The extras file and audio_id are the same ones checked on the details intent that the track
     * popup starts.
     */
    private void start(String path, long audioId) {
        Intent intent = new Intent().putExtra("file", path).putExtra("audio_id", audioId);
        TrackDetailsActivity activity = Robolectric.buildActivity(TrackDetailsActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.subtitle)).getText().toString();
    }

    /**
     * Idles first so the dialog is showing, then again after the click so the save it posts has
     * run.
     */
    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
