/*
 * Shows the tag, file and audio-header details of one audio file and lets the user edit some tag
 * fields. onCreate takes the path and media id, then loadDetails fills the 17-slot tagValues array
 * in three passes: file facts, tag fields with a MediaMetadataRetriever fallback, and header data.
 * The list is backed by TrackDetailsAdapter, whose rows line up with tagLabelIds. Genre text is
 * mapped onto the genres list by resolveGenre, which may append entries and always updates
 * genreIndex. Edits go through confirmation dialogs; updateTag then changes the cached value, the
 * file's tag and the media store row, broadcasts an update and rescans the file.
 */
package com.renrarix.music.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renrarix.music.R;
import com.renrarix.music.util.FormatUtils;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaQueries;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class TrackDetailsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {
    
    /**
     * Genre names wrapped by genreAdapter. It starts as the R.array.genres resource and grows each
     * time addGenre runs, so indices past the resource length hold appended entries.
     */
    private ArrayList genres;
    
    private TrackDetailsAdapter detailsAdapter;
        
    ArrayAdapter genreAdapter;

    private String filePath;
    private long audioId;
    
    /**
     * Slots: 0 title, 1 album, 2 artist, 3 album artist, 4 genre, 5 disc/track, 6 folder, 7 file
     * name, 8 path, 9 size, 10 bit rate, 11 sample rate, 12 channels, 13 encoding type, 14 format,
     * 15 length, 16 variable bit rate, the same order as tagLabelIds.
     */
    String[] tagValues = new String[17];  

    /**
     * Position in genres of the genre most recently resolved or appended.
     */
    int genreIndex = 0;
    
    boolean isMp3 = false;

    /**
     * Set by selectSpinnerItem so the next onItemSelected is swallowed instead of opening the
     * confirmation dialog.
     */
    private boolean ignoreSelection = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        detailsAdapter = new TrackDetailsAdapter(this);
        
        // Saved state is read first, but when an intent is present its extras overwrite both
        // values, so the intent decides; a missing audio_id extra gives -1.
        if (icicle != null) {
            filePath = icicle.getString("file");
            audioId = icicle.getLong("audio_id");
        }
        if (getIntent() != null) {
            filePath = getIntent().getStringExtra("file");
            audioId = getIntent().getLongExtra("audio_id", -1);
        }
        // A mutable copy of the resource genres is needed because resolveGenre may append to it
        // during loadDetails; the adapter wraps this same list.
        String[] genreValues = getResources().getStringArray(R.array.genres);
        genres = new ArrayList(Arrays.asList(genreValues));        
        genreAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, genres);
        
        // Checked before loadDetails and setContentView: with no path the activity shows a toast
        // and finishes without inflating its layout.
        if(filePath == null || filePath.isEmpty()){
            Toast.makeText(this, "Sorry, trouble loading file." , Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        loadDetails(filePath);
        
        setContentView(R.layout.activity_track_details);
        ListView detailsList = (ListView)findViewById(android.R.id.list);
        detailsList.setAdapter(detailsAdapter);
        detailsList.setOnItemClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_logo);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        LibraryStats.logEvent("DETAILS");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            handled = true;
            break;

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
    
    /**
     * Every slot is reset to "" first, so values from an earlier file never linger and a field no
     * source supplies shows empty. File facts come from File alone and are kept even if parsing
     * fails. Tag fields come from readTagFields, and only when that fails (and on API 10 or later)
     * from MediaMetadataRetriever. The header is then read in a second, independent pass. A
     * failure in the fallback or header step sets hasError and shows one toast, while slots
     * already filled are kept.
     */
    private void loadDetails(String path){
        File infile = new File(path);
        for (int i = 0; i < tagValues.length; i++) {
            tagValues[i] = "";
        }
        
        tagValues[7] = infile.getName();
        tagValues[8] = infile.getPath();
        // SI units: 3,500,000 bytes gives exp 2, prefix 'M' and "3.5 MB", with the decimal
        // separator of the default locale.
        tagValues[9] = formatFileSize(infile.length(), true);
        
        // getParent() is null for a bare file name, in which case the folder slot stays empty.
        if (infile.getParent() != null) {
            File parent = new File(infile.getParent());
            tagValues[6] = parent.getName();
        }
        
        boolean hasId3Fields = readTagFields(path);
        boolean hasError = false;
        
        try {            
            // MediaMetadataRetriever and its album-artist key need API 10 (GINGERBREAD_MR1). On
            // older devices a failed tag read leaves those slots empty and shows no error toast.
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
                if(!hasId3Fields){
                    readMetadataRetriever(path);
                }
            }
        } catch (Exception e) {
            hasError = true;
        }
        
        try {
            AudioFile audioFile = AudioFileIO.read(infile);
            AudioHeader audioHeader = audioFile.getAudioHeader();
            
            tagValues[12] = audioHeader.getChannels();
            tagValues[13] = audioHeader.getEncodingType();
            tagValues[14] = audioHeader.getFormat();
            // For example "44100" becomes "44,100" in an English locale, while non-numeric text
            // becomes "".
            tagValues[11] = formatSampleRate(audioHeader.getSampleRate());
            tagValues[15] = FormatUtils.formatDuration(this, audioHeader.getTrackLength());
            tagValues[16] = audioHeader.isVariableBitRate() + "";
            tagValues[10] = audioHeader.getBitRate();
            
            // Exact, case-sensitive match on the encoding type; isMp3 stays false if the header
            // read throws before this line.
            isMp3 = tagValues[13].equals("mp3");
        } catch (Exception e) {
            Log.e("Audio Header", e.toString());
            hasError = true;
        } 
        
        if(hasError){
            Toast.makeText(this, "Sorry, trouble loading file." , Toast.LENGTH_LONG).show();
        } 
    }
    
    /**
     * Returns false when reading or parsing throws. If getTag() returns null, the first getFirst
     * throws and the result is also false. Slots assigned before an exception keep their values.
     */
    private boolean readTagFields(String path) {
        boolean hasId3Fields = true;
        
        try {            
            File f = new File(path);
            AudioFile audioFile = AudioFileIO.read(f); 
            Tag tag = audioFile.getTag();
            
            tagValues[0] = tag.getFirst(FieldKey.TITLE);
            tagValues[2] = tag.getFirst(FieldKey.ARTIST);
            tagValues[1] = tag.getFirst(FieldKey.ALBUM);
            tagValues[3] = tag.getFirst(FieldKey.ALBUM_ARTIST);
            tagValues[4] = resolveGenre(tag.getFirst(FieldKey.GENRE));
            tagValues[5] = tag.getFirst(FieldKey.TRACK);
            
        } catch (Exception e) {
            hasId3Fields = false;
            Log.e("iTag", e.toString());
        } 
        return hasId3Fields;
    }
    
    /**
     * Fallback source for the same tag slots plus slot 5. extractMetadata returns null for an
     * absent key, so slots can hold null here, and resolveGenre turns a null genre into
     * "<unknown>". Exceptions propagate to loadDetails, which flags the error.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void readMetadataRetriever(String path) throws IOException {
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        mediaRetriever.setDataSource(path);
        tagValues[0] = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        tagValues[2] = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        tagValues[1] = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        tagValues[3] = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        tagValues[5] = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
        tagValues[4] = resolveGenre(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
        mediaRetriever.release();
    }
    
    private String formatSampleRate(String rate) {
        NumberFormat format = NumberFormat.getInstance();
        String sampleRate = "";
        try {
            // Integer.valueOf throws NumberFormatException for null or non-numeric text, and the
            // empty default is then returned.
            sampleRate = format.format(Integer.valueOf(rate));
            
        } catch (NumberFormatException e) {}
        return sampleRate;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in onCreate.
        outState.putString("file", this.filePath);
        outState.putLong("audio_id", this.audioId);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Maps raw genre text onto the genres list and sets genreIndex. Parentheses are stripped
     * first, so "(17)" becomes "17" and, being in range, yields genres.get(17) with index 17. A
     * known genre name yields itself and its resource index. An unknown name is appended via
     * addGenre, while null, empty or out-of-range numbers such as "(999)" or "-3" append
     * "<unknown>".
     */
    private String resolveGenre(String genre) {
        String result = "";
        boolean needsNewGenre = false;
        String cleanGenre = null;
        if (genre != null && !genre.isEmpty()) {
            cleanGenre = genre.replace(")", "").replace("(", "");
            if (isInteger(cleanGenre) && isGenreIndex(cleanGenre)) {
                // The range test uses the current list, so a number can also select a name
                // appended earlier, not only resource entries.
                result = (String) genres.get(Integer.parseInt(cleanGenre));
                genreIndex = Integer.parseInt(cleanGenre);
            } else {
                // Name lookup uses a fresh resource copy, so appended genres never match here and
                // the same custom name is appended again on each call.
                String[] genreArr = getResources().getStringArray(R.array.genres);
                ArrayList genreArrList = new ArrayList(Arrays.asList(genreArr));
                if (genreArrList.contains(cleanGenre)) {
                    result = cleanGenre;
                    genreIndex = genreArrList.indexOf(cleanGenre);
                } else {
                    if(isInteger(cleanGenre)){ 
                        needsNewGenre = true;                        
                    }
                    else {
                        result = addGenre(cleanGenre);
                    }
                }
            }

        } else {
            needsNewGenre = true;
        }
        if (needsNewGenre) {
            result = addGenre("<unknown>");
        }

        return result;
    }

    /**
     * Appends even when the name is already present. indexOf returns the first occurrence, so
     * genreIndex then points at the earlier copy rather than the new last entry.
     */
    private String addGenre(String genre) {
        genres.add(genre);
        genreIndex = genres.indexOf(genre);
        return genre;
    }
    
    /**
     * The caller must pass text that isInteger accepted, otherwise parseInt throws; the valid
     * range is 0 to genres.size()-1.
     */
    private boolean isGenreIndex(String test) {
        boolean found = false;
        int value = Integer.parseInt(test);
        if (value >= 0 && value < genres.size()) {
            found = true;
        }
        return found;
    }
    
    private boolean isInteger(String input) {
        boolean found = false;
        try {
            Integer.parseInt(input);
            found = true;
        } catch (NumberFormatException e) {}
        return found; 
    }
    
    /**
     * Below one unit the raw count is returned, so 0 gives "0 B" and 999 with si gives "999 B".
     * Otherwise exp is the floor of the logarithm in the chosen base and picks the prefix at
     * exp-1. Binary units add an "i", so 1536 bytes gives exp 1 and "1.5 KiB". The long range tops
     * out at exp 6, the 'E' prefix.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
    
    void selectSpinnerItem(Spinner spinner ,int position) {
        ignoreSelection = true;
        spinner.setSelection(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
        // The flag swallows only one callback and is cleared here.
        if (ignoreSelection) {
            ignoreSelection = false;
        } else {
            final String genre = (String) genres.get(position);
            final String indexValue = Integer.toString(position);   
            String idValue = indexValue;
            String[] defaultGenres = getResources().getStringArray(R.array.genres);
            // The last entry of the default genre array is passed by name; every other position is
            // passed as its index in text form.
            if (position == defaultGenres.length - 1) { 
                idValue = (String) genres.get(position);
            }

            // Nothing is written until the user confirms; cancel hands the spinner to
            // SpinnerSelectListener.
            AlertDialog.Builder build = new AlertDialog.Builder(this)
            .setMessage(getString(R.string.genre_update_confirmation, genre))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes, new TrackDetailsChoiceListener(this, position, idValue))
            .setNegativeButton(android.R.string.cancel, new SpinnerSelectListener(this, parent));
            AlertDialog alert = build.create();
            alert.show();
        }
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
    
    /**
     * Label for each tagValues slot. The order must match the slot layout, because list positions
     * and editor view tags index both arrays.
     */
    static final int[] tagLabelIds = {
        R.string.tag_track,
        R.string.tag_album,
        R.string.tag_artist,
        R.string.tag_albumartist,
        R.string.tag_genre,
        R.string.tag_disc_track,
        R.string.tag_folder,
        R.string.tag_file_name,
        R.string.tag_path,
        R.string.tag_size,
        R.string.tag_bit_rate,
        R.string.tag_sample_rate,            
        R.string.tag_channels,
        R.string.tag_encoder,
        R.string.tag_format,
        R.string.tag_track_length,
        R.string.tag_variable_bit_rate
    };
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes tagLabelIds directly, so the list must not have more than 17 rows.
        Toast.makeText(this, getString(tagLabelIds[position]) + ": " + detailsAdapter.getDetail(position), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden before the confirmation dialog appears.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        
        // The field's view tag must be an Integer slot index from 0 to 16; a null tag fails on
        // unboxing.
        int tagId = (Integer) v.getTag();
        String label = getString(tagLabelIds[tagId]);
        final String newValue = v.getText().toString();
        // The current value is captured now so that cancelling can put it back into the field.
        final String oldValue = tagValues[tagId];
        new AlertDialog.Builder(this)
        .setMessage(getString(R.string.itag_update_confirmation, label, newValue))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.yes, new TrackDetailsFieldListener(this, tagId, newValue))
        .setNegativeButton(android.R.string.cancel, new TrackDetailsTextSetListener(this, v, oldValue))
        .create().show();
        // Returning true consumes the editor action.
        return true;
    }

    /**
     * Uses the path stored in slot 8 by loadDetails. Slots 0 to 5 each update the cached value and
     * the file tag, and all except the album artist also update the media store row for audioId.
     * Other ids change nothing but still trigger the broadcast, file write and rescan. Any
     * exception stops the remaining steps and is shown to the user, while media store updates
     * already made remain.
     */
    void updateTag(int tagId, String newValue){
        File file = new File(tagValues[8]);
        try {
            AudioFile f = AudioFileIO.read(file);
            Tag tag = f.getTag();
            switch (tagId) {
            case 0: 
                tagValues[0] = newValue;
                setTagField(tag, FieldKey.TITLE, tagValues[0]);
                MediaQueries.updateTrackField(this, audioId, "title", newValue);
                break;
                
            case 1:
                tagValues[1] = newValue;
                setTagField(tag, FieldKey.ALBUM, tagValues[1]);
                MediaQueries.updateTrackField(this, audioId, "album", newValue);
                
                // The album id is the name's hashCode, so tracks given the same album name get the
                // same id; the artist and genre ids below follow the same rule.
                int albumHash = newValue.hashCode();
                MediaQueries.updateTrackField(this, audioId, "album_id", Integer.toString(albumHash));
                break;
                
            case 2:
                tagValues[2] = newValue;
                setTagField(tag, FieldKey.ARTIST, tagValues[2]);
                MediaQueries.updateTrackField(this, audioId, "artist", newValue);
                
                int artistHash = newValue.hashCode();
                MediaQueries.updateTrackField(this, audioId, "artist_id", Integer.toString(artistHash));
                break;
                
            case 3:
                tagValues[3] = newValue;
                setTagField(tag, FieldKey.ALBUM_ARTIST, tagValues[3]);
                break;
                
            case 4: 
                // The tag takes the spinner's ID3 form ("17"); the cache and the library take the
                // genre's name ("Rock"), as the library scan stores it.
                tagValues[4] = resolveGenre(newValue);
                setTagField(tag, FieldKey.GENRE, newValue);
                MediaQueries.updateTrackField(this, audioId, "genre", tagValues[4]);
                
                int genreHash = tagValues[4].hashCode();
                MediaQueries.updateTrackField(this, audioId, "genre_id", Integer.toString(genreHash));
                break;
                
            case 5:
                tagValues[5] = newValue;
                setTagField(tag, FieldKey.TRACK, tagValues[5]);
                MediaQueries.updateTrackField(this, audioId, "track", newValue);
                break;
            }
            
            // The update broadcast carrying audioId goes out before the tag is written to the
            // file.
            Intent update = new Intent("com.renrarix.music.ui.TrackDetailsActivity.UPDATE");
            update.putExtra("media_id", audioId);
            sendBroadcast(update);
            f.setTag(tag);
            AudioFileIO.write(f);
            
            // Rescanning makes the system media index read the rewritten file.
            MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Sorry, trouble saving file." , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null, empty and the literal text "null" are skipped, so clearing a field never reaches the
     * file, though updateTag has already changed the cache and media store. Errors from the tag
     * library are printed and passed on, so updateTag stops before the media store and the file.
     */
    private void setTagField(Tag tag, FieldKey key, String value) throws Exception {
        if ((value == null) || value.equals("") || value.equals("null")) {
            return;
        }
        try {
            tag.setField(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }    
}
