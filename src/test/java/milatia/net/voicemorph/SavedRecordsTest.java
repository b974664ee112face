/*
 * Drives the saved-records list end to end: each test writes fake WAV files, opens the list
 * through the menu, taps row buttons and checks files, rows, toasts, dialogs, started intents and
 * content-resolver calls. Playback is observed through a ShadowAudioTrack listener that copies
 * every written chunk into played and can park the playback thread inside its first write, so the
 * test can act mid-playback. Files are written before openSavedRecords because rows reflect the
 * folder as it was when the list opened.
 */
package milatia.net.voicemorph;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saved Records reached as a user reaches it: MainActivity started, then its options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedRecordsTest {

    /**
     * The folder the list reads; record() creates it on demand, so a test that writes no file
     * leaves it absent.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Voice Magic");
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Count 1 each: writing lets the test wait for playback's first write, and finish releases a
     * playback thread blocked by hold or by the println override; once at zero, later awaits
     * return at once.
     */
    private final CountDownLatch writing = new CountDownLatch(1), finish = new CountDownLatch(1);
    private AudioFormat format;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void reset() {
        // Adapter state is static and outlives each activity; a leftover flag, track or thread
        // would make a tap look like playback in progress, or make waitForPlayback join a stale
        // thread.
        SavedRecordsAdapter.playingFile = false;
        SavedRecordsAdapter.deleting = false;
        SavedRecordsAdapter.at = null;
        SavedRecordsAdapter.startPlayThread = null;
    }

    /** A WAV file: a 44-byte header of 1s, then the given samples. */
    private File record(String name, byte[] samples) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        // The header bytes never reach the track if it is skipped; any that did would make played
        // longer than the samples and fail the equality checks.
        byte[] header = new byte[44];
        Arrays.fill(header, (byte) 1);
        out.write(header);
        out.write(samples);
        out.close();
        return file;
    }

    private void openSavedRecords() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.savedRecords);
        // The menu handler's replace transaction commits asynchronously; idling the main looper
        // runs it, so recyclerView exists before it is looked up.
        shadowOf(getMainLooper()).idle();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private String rowName(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.recordTv)).getText().toString();
    }

    private void tap(int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Collects what is played; with hold, the first write waits until finish is counted down. */
    private void listen(final boolean hold) {
        // The listener runs on the thread calling write, the playback thread, so awaiting inside
        // it parks playback and never the test thread.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat audioFormat) {
                format = audioFormat;
                played.write(data, 0, data.length);
                writing.countDown();
                try {
                    if (hold) finish.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private void waitForPlayback() throws InterruptedException {
        // join returns quietly on timeout, so a stuck playback shows up as playingFile still true
        // and a failed assertion rather than a hung test.
        SavedRecordsAdapter.startPlayThread.join(10000);
        assertFalse(SavedRecordsAdapter.playingFile);
    }

    private AlertDialog latestDialog() {
        // The delete confirmation and the options menu are both read through this cast, so each
        // must be a support AlertDialog or a ClassCastException is thrown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsFilesSortedByFullNameAndCutAtLastDot() throws IOException {
        // Full-name sorting puts a-b.wav before a.wav since '-' (45) sorts before '.' (46),
        // whereas sorting the cut names would put a first; cutting at the last dot keeps take.1.
        for (String name : new String[]{"b.wav", "a.wav", "take.1.wav", "a-b.wav"}) record(name, new byte[4]);
        openSavedRecords();
        assertEquals("Saved Records", activity.getSupportActionBar().getTitle());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("a-b", "a", "b", "take.1"),
                Arrays.asList(rowName(0), rowName(1), rowName(2), rowName(3)));
    }

    @Test
    public void noFolderOrUnlistableFolderListsNothing() throws IOException {
        openSavedRecords();
        assertEquals(0, list.getAdapter().getItemCount());

        folder.getParentFile().mkdirs();
        // A plain file at the folder's path: listFiles on it returns null and the list must still
        // be empty; a fresh activity is opened so the folder is read again.
        assertTrue(folder.createNewFile());
        openSavedRecords();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void playWritesSamplesAfterHeader() throws Exception {
        byte[] samples = new byte[1500];
        // i * 7 wraps on the cast (i = 37 gives 259, stored as 3), a pattern in which any dropped,
        // repeated or reordered byte breaks equality.
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) (i * 7);
        record("voice.wav", samples);
        openSavedRecords();
        listen(false);
        tap(0, R.id.play_record);
        assertEquals("Thread Record", SavedRecordsAdapter.startPlayThread.getName());
        waitForPlayback();
        // Writes are 512 bytes, as the held test shows, so 1500 bytes play as 512 + 512 + 476;
        // equality also proves the short last chunk is written at its read length.
        assertArrayEquals(samples, played.toByteArray());
        // The all-1s header cannot encode 16000 Hz, so the format comes from the player, not from
        // the file.
        assertEquals(16000, format.getSampleRate());
        assertEquals(2, format.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, format.getEncoding());
        assertNull(SavedRecordsAdapter.at);
    }

    @Test
    public void vanishedFileIsCaughtAndNothingPlays() throws Exception {
        File file = record("voice.wav", new byte[64]);
        openSavedRecords();
        // Deleted after the list was built, so the row remains but opening the file fails inside
        // the playback thread; waitForPlayback then shows the flag is cleared on that path too.
        file.delete();
        listen(false);
        tap(0, R.id.play_record);
        waitForPlayback();
        assertEquals(0, played.size());
    }

    @Test
    public void tapWhilePlayingStopsThenNextTapPlays() throws Exception {
        // 2048 bytes make four 512-byte writes; hold parks the thread in the first.
        record("voice.wav", new byte[2048]);
        openSavedRecords();
        listen(true);
        tap(0, R.id.play_record);
        writing.await();
        assertTrue(SavedRecordsAdapter.playingFile);
        AudioTrack track = SavedRecordsAdapter.at;

        // A tap during playback stops rather than restarts: a toast is shown, at is cleared and
        // the track is released, leaving it STATE_UNINITIALIZED.
        tap(0, R.id.play_record);
        assertEquals("Previous Voice stopped. Tap Again", ShadowToast.getTextOfLatestToast());
        assertNull(SavedRecordsAdapter.at);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        // Lets the parked write return on the released track; the loop then ends without writing
        // the other 1536 bytes, so played holds only 512.
        finish.countDown();
        waitForPlayback();
        assertEquals(512, played.size());

        // finish is already at zero, so nothing is held and the whole file plays: 512 + 2048 =
        // 2560 bytes in total.
        tap(0, R.id.play_record);
        waitForPlayback();
        assertEquals(512 + 2048, played.size());
    }

    @Test
    public void quickSecondTapStartsNoSecondPlayback() throws Exception {
        record("voice.wav", new byte[2048]);
        openSavedRecords();
        listen(false);
        PrintStream out = System.out;
        // Holds the first playback thread at its first line, before it creates its track.
        System.setOut(new PrintStream(out) {
            @Override
            public void println(String line) {
                try {
                    // Timed, so a lost countDown holds playback for at most 10 seconds instead of
                    // forever.
                    finish.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                super.println(line);
            }
        });
        try {
            tap(0, R.id.play_record);
            Thread first = SavedRecordsAdapter.startPlayThread;
            // This tap arrives before the first thread has made any track; assertSame shows it
            // neither replaces nor starts a thread.
            tap(0, R.id.play_record);
            assertSame(first, SavedRecordsAdapter.startPlayThread);
        } finally {
            finish.countDown();
            System.setOut(out);
        }
        waitForPlayback();
        // Exactly one playback; a second thread would have doubled this to 4096.
        assertEquals(2048, played.size());
    }

    @Test
    public void deleteAsksThenYesRemovesFileAndRowNoKeepsThem() throws IOException {
        File first = record("first.wav", new byte[4]);
        File second = record("second.wav", new byte[4]);
        openSavedRecords();

        tap(1, R.id.delete_record);
        AlertDialog dialog = latestDialog();
        assertEquals("Are You sure you want to delete this file",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(second.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        tap(1, R.id.delete_record);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("first", rowName(0));
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuIsHeadedWithFileNameAndCloseDismissesIt() throws IOException {
        record("voice.wav", new byte[4]);
        openSavedRecords();
        tap(0, R.id.optionsMenu);
        Dialog dialog = latestDialog();
        // The header shows the full file name with its extension, while rows show it cut at the
        // last dot.
        assertEquals("voice.wav", ((TextView) dialog.findViewById(R.id.menu_haederTV)).getText());
        dialog.findViewById(R.id.menu_closeOptn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareStartsChooserForTheFile() throws IOException {
        File file = record("voice.wav", new byte[4]);
        openSavedRecords();
        tap(0, R.id.optionsMenu);
        latestDialog().findViewById(R.id.share_optnLL).performClick();
        assertEquals("Share clicked", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/wav", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ringtoneReplacesMediaStoreRowAndDismissesMenu() throws IOException {
        File file = record("voice.wav", new byte[100]);
        openSavedRecords();
        tap(0, R.id.optionsMenu);
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.ringtone_optnLL).performClick();

        // The shadow resolver logs calls in order: the delete of any row for this path comes
        // before the insert, so setting the same file twice replaces its row rather than adding
        // another.
        List<ShadowContentResolver.Statement> statements = shadowOf(activity.getContentResolver()).getStatements();
        assertEquals(2, statements.size());
        ShadowContentResolver.DeleteStatement delete = (ShadowContentResolver.DeleteStatement) statements.get(0);
        ShadowContentResolver.InsertStatement insert = (ShadowContentResolver.InsertStatement) statements.get(1);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        assertEquals(uri, delete.getUri());
        assertArrayEquals(new String[]{file.getAbsolutePath()}, delete.getSelectionArgs());
        assertEquals(uri, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Voice Magic ringtone", values.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals("audio/wav", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // 144 = 44 header bytes + 100 samples, so SIZE is the whole file length.
        assertEquals(Long.valueOf(144), values.getAsLong(MediaStore.MediaColumns.SIZE));
        assertEquals("Voice Magic", values.getAsString(MediaStore.Audio.Media.ARTIST));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertFalse(values.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertFalse(values.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
        // The ringtone setting must point at the inserted row: the insert's Uri followed by its
        // id.
        assertTrue(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE)
                .startsWith(uri + "/"));
        assertFalse(dialog.isShowing());
        assertEquals("Recording set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneRefusedByMediaStoreIsReportedAndOldRingtoneKept() throws IOException {
        record("voice.wav", new byte[4]);
        openSavedRecords();
        Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE, "content://media/old");
        // Replaces the MediaStore provider for this test with one whose insert returns null, so
        // the insert fails.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        tap(0, R.id.optionsMenu);
        latestDialog().findViewById(R.id.ringtone_optnLL).performClick();
        assertEquals("content://media/old",
                Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("Could not set ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWhilePlayingStopsTrackAndReleasesEffects() throws Exception {
        record("voice.wav", new byte[2048]);
        openSavedRecords();
        // Equalizer(priority 0, session 1) gives stop() a live effect to release.
        RecordFragment.equalizer = new Equalizer(0, 1);
        listen(true);
        tap(0, R.id.play_record);
        writing.await();

        // Pops the back-stack entry; the recreated record view sets the title back to Record.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("Record", activity.getSupportActionBar().getTitle());
        assertFalse(SavedRecordsAdapter.playingFile);
        assertNull(SavedRecordsAdapter.at);
        // Methods on a released AudioEffect throw IllegalStateException, so reaching the catch is
        // the pass.
        try {
            RecordFragment.equalizer.hasControl();
            fail("equalizer not released");
        } catch (IllegalStateException released) {
        }
        // Frees the parked write so the playback thread can exit; waitForPlayback confirms it did.
        finish.countDown();
        waitForPlayback();
    }
}
