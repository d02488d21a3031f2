/*
 * Runs MusicPinkActivity against a fake media provider registered under the "media" authority. The
 * list shows the provider's songs, a tapped row plays through Robolectric's MediaPlayer shadow,
 * and search, song or ringtone choice, reset and back navigation are driven through buttons found
 * by their label text. Before each test, AsyncTasks are set to run inline and every media source
 * to report a 200-second duration. Loading is therefore done once the main looper idles, and the
 * end of a song can be reached by advancing the clock. Song choices land in the shared prefs
 * alarmSongPath, asn, isRingTone and ringToneUri.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicPinkActivityTest {

    /** The device's audio library as MediaStore serves it (authority "media"). */
    public static class Songs extends ContentProvider {
        /**
         * Three songs given as id, artist and title; the id also forms each row's item path and
         * its "/m/<id>.mp3" data path.
         */
        static final String[][] ROWS = {{"1", "Ann", "Morning Song"}, {"2", "Bob", "Night Walk"}, {"3", "Cy", "Rain"}};
        /**
         * The cursor the latest query returned, kept so a test can check that it was closed.
         */
        static Cursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Columns as the activity reads them; album and album_id are the same for every row.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "artist", "title", "album", "_data", "album_id"});
            for (String[] r : ROWS) {
                // The collection path returns all three rows, a path ending in an id returns only
                // that row, and any other path yields an empty cursor.
                if (uri.getPath().equals("/external/audio/media") || uri.getPath().equals("/external/audio/media/" + r[0])) {
                    c.addRow(new Object[]{r[0], r[1], r[2], "album", "/m/" + r[0] + ".mp3", 7});
                }
            }
            return last = c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private final Context ctx = TestBattery.context();

    @Before
    public void setUp() {
        // AsyncTask work runs on the calling thread, so song loading is complete by the time open
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source reports 200000 ms, which becomes the seek bar's maximum.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    private MusicPinkActivity open(String parent) {
        // parentview, MAIN or SETTING, picks the screen that back returns to.
        Intent i = new Intent(ctx, MusicPinkActivity.class).putExtra("parentview", parent);
        MusicPinkActivity a = Robolectric.buildActivity(MusicPinkActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static View tap(Activity a, int label) {
        // Finds the button by its label through ChargeHistoryTest.find, clicks it and drains the
        // looper so dialogs and tasks it posts are in place.
        View b = ChargeHistoryTest.find(a.getWindow().getDecorView(), a.getString(label));
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return b;
    }

    private static String row(ListView list, int pos) {
        // The row_artist view's text; the tests compare it with song titles.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.row_artist)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void songsListedAndPlayPauseNextPreviousSeekStop() {
        Robolectric.setupContentProvider(Songs.class, "media");
        MusicPinkActivity a = open("MAIN");
        ListView list = a.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Night Walk", row(list, 1));

        // Row 0 is Morning Song by Ann; tapping it starts playback and fills the title, the artist
        // and the seek bar range.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(a.playing);
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals("Morning Song", a.titleText.getText().toString());
        assertEquals("Ann", a.artistText.getText().toString());
        assertEquals(200000, a.seekBar.getMax());

        // The play button toggles: the first tap pauses and the second resumes.
        a.playButton.performClick();
        assertFalse(a.playing);
        assertFalse(a.mediaPlayer.isPlaying());
        a.playButton.performClick();
        assertTrue(a.mediaPlayer.isPlaying());

        tap(a, R.string.label_next);
        assertEquals("Night Walk", a.titleText.getText().toString());
        a.prevButton.performClick();
        assertEquals("Morning Song", a.titleText.getText().toString());

        // Seeking goes through the listener's start and stop calls, as a drag does. After stopping
        // at 30000 ms, the player must be playing again at a position from 30000 to just under
        // 31000 ms, which leaves room for a little playback time.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(a.seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(a.seekBar);
        a.seekBar.setProgress(30000);
        seek.onStopTrackingTouch(a.seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.mediaPlayer.isPlaying());
        int pos = a.mediaPlayer.getCurrentPosition();
        assertTrue(String.valueOf(pos), pos >= 30000 && pos < 31000);

        tap(a, R.string.label_stop);
        // Stop releases the player and drops the reference to it.
        assertNull(a.mediaPlayer);

        // Played again after the stop, a song still goes on to the next one when it ends.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // 201 s passes the 200 s duration by one second, so playback completes and moves on to
        // Night Walk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
        assertEquals("Night Walk", a.titleText.getText().toString());
    }

    @Test
    public void searchFiltersByTitleOrArtistAndNoMatchToasts() {
        Robolectric.setupContentProvider(Songs.class, "media");
        MusicPinkActivity a = open("MAIN");
        // Each pair is a query and the expected row count. zzz matches nothing, keeps all three
        // rows and shows the content_txt_99 toast. RAIN matches the title Rain despite case, bob
        // matches the artist Bob, and an empty query brings back all three rows.
        String[][] cases = {{"zzz", "3"}, {"RAIN", "1"}, {"bob", "1"}, {"", "3"}};
        for (String[] c : cases) {
            // Reset each round, so any toast found later can only come from this search.
            ShadowToast.reset();
            tap(a, R.string.label_search);
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.searchText)).setText(c[0]);
            d.findViewById(R.id.btnClose).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(d.isShowing());
            assertEquals(c[0], Integer.parseInt(c[1]), a.getListView().getAdapter().getCount());
            assertEquals(c[0].equals("zzz") ? a.getString(R.string.content_txt_99) : null, ShadowToast.getTextOfLatestToast());
        }
        // After the empty search the list is back in provider order.
        assertEquals("Night Walk", row(a.getListView(), 1));
    }

    @Test
    public void pickSongOrRingtoneShowCurrentAndReset() {
        Robolectric.setupContentProvider(Songs.class, "media");
        MusicPinkActivity a = open("SETTING");
        String label = a.getString(R.string.content_txt_49) + "\n";
        ListView list = a.getListView();
        // The option button on row 1, followed by the dialog's btnLayout, picks Night Walk: its
        // item path, its "artist - title" name and a false isRingTone are saved.
        list.getAdapter().getView(1, null, list).findViewById(R.id.musicOptionBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLayout).performClick();
        assertEquals("/external/audio/media/2", TestBattery.prefs().getString("alarmSongPath", null));
        assertEquals("Bob - Night Walk", TestBattery.prefs().getString("asn", null));
        assertFalse(TestBattery.prefs().getBoolean("isRingTone", true));
        tap(a, R.string.label_current_sound);
        // The current-sound dialog shows content_txt_49, a newline and the saved asn.
        assertEquals(label + "Bob - Night Walk", dialogText(R.id.txtContent));

        tap(a, R.string.label_ringtone);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://settings/system/ringtone");
        // Returning a picked URI from the ringtone picker saves it as ringToneUri and turns
        // isRingTone on.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), TestBattery.prefs().getString("ringToneUri", null));
        assertTrue(TestBattery.prefs().getBoolean("isRingTone", false));
        assertEquals(a.getString(R.string.info_song_complete_text), dialogText(R.id.txt_content));

        tap(a, R.string.label_reset);
        assertEquals(a.getString(R.string.content_txt_47), dialogText(R.id.txtContent));
        // Confirming content_txt_47 empties the path and the name and turns isRingTone off; the
        // current-sound dialog then falls back to content_txt_50.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        assertEquals("", TestBattery.prefs().getString("alarmSongPath", null));
        assertEquals("", TestBattery.prefs().getString("asn", null));
        assertFalse(TestBattery.prefs().getBoolean("isRingTone", true));
        assertEquals(a.getString(R.string.content_txt_48), dialogText(R.id.txt_content));
        tap(a, R.string.label_current_sound);
        assertEquals(label + a.getString(R.string.content_txt_50), dialogText(R.id.txtContent));

        // From here on, Robolectric fails any activity start that nothing resolves, and the
        // ringtone button then shows cont_24 instead of the picker.
        shadowOf((Application) ctx).checkActivities(true);
        tap(a, R.string.label_ringtone);
        assertEquals(a.getString(R.string.cont_24), dialogText(R.id.txt_content));
    }

    @Test
    public void currentSoundCheckClosesItsCursor() {
        Robolectric.setupContentProvider(Songs.class, "media");
        // A song is already chosen before the screen opens; the current-sound check must leave the
        // provider's latest cursor closed.
        TestBattery.prefs().edit().putString("alarmSongPath", "/external/audio/media/2").putString("asn", "Bob - Night Walk").commit();
        MusicPinkActivity a = open("SETTING");
        tap(a, R.string.label_current_sound);
        assertEquals(a.getString(R.string.content_txt_49) + "\nBob - Night Walk", dialogText(R.id.txtContent));
        assertTrue(Songs.last.isClosed());
    }

    @Test
    public void noSongsToastAndBackReturnsToCaller() {
        // No provider is registered here, so the list is empty and the info_scan_result_text toast
        // appears.
        MusicPinkActivity a = open("MAIN");
        assertEquals(a.getString(R.string.info_scan_result_text), ShadowToast.getTextOfLatestToast());
        // Back from MAIN finishes the screen and starts PinkMainActivity; from SETTING, the back
        // button starts SettingActivity instead.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(PinkMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a = open("SETTING");
        tap(a, R.string.label_back);
        assertTrue(a.isFinishing());
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
