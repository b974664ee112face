/*
 * Lists saved recordings in a RecyclerView and lets each row play, delete, share or set its WAV
 * file as the ringtone. Each file lives in the "Voice Magic" folder on external storage under the
 * record name plus ".wav". Playback runs playWaveFile on a background thread, which streams PCM
 * into one static AudioTrack. The flags playingFile and deleting, together with the stream and
 * track fields, are static, so every row and every adapter instance shares them, and one handler
 * can stop a track that another started. Delete and the options menu do nothing while a file
 * plays.
 */
package milatia.net.voicemorph;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class SavedRecordsAdapter extends RecyclerView.Adapter<SavedRecordsAdapter.RecordsHolder> {

    /**
     * Playback sample rate in Hz; with 16-bit stereo output, one second uses 16000 × 2 × 2 = 64000
     * bytes of file data.
     */
    int SAMPLE_RATE = 16000;
    /**
     * The thread running playWaveFile; a new one starts only when this is null or has finished.
     */
    static Thread startPlayThread;
    /**
     * Streams for the file now playing; they are static so that click handlers and stop can close
     * them from the UI thread.
     */
    static FileInputStream fin;
    static DataInputStream dis;
    /**
     * playingFile is true from the start of the track until the file ends or is stopped; deleting
     * is true only inside the delete confirmation handler.
     */
    static boolean playingFile = false, deleting = false;
    /**
     * Shared by every adapter instance; each new adapter replaces it with an empty list.
     */
    static List<SavedRecord> savedRecordList;
    Toast tst;
    /**
     * The track now playing, or null when idle; the play thread sets it, and whichever side stops
     * playback clears it.
     */
    static AudioTrack at;


    public SavedRecordsAdapter() {
        savedRecordList = new ArrayList<>();
    }

    @Override
    public RecordsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params without adding the row to the parent.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_records, parent, false);
        return new RecordsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecordsHolder holder, int position) {
        // The position and record are captured at bind time for the click handlers below; pos is
        // used later to remove the row.
        final int pos = position;
        final SavedRecord savedRecord = savedRecordList.get(position);
        holder.recordingTv.setText(savedRecord.getRecordingName());
        holder.playRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!deleting) {
                    // During playback, the first tap only stops the current track and returns, so
                    // the tapped row needs a second tap to play. If a step throws, the remaining
                    // steps are skipped and the code falls through to the thread check.
                    if (playingFile && at != null) {
                        try {
                            at.stop();
                            at.flush();
                            at.release();
                            fin.close();
                            dis.close();
                            playingFile = false;
                            at = null;
                            tst = Toast.makeText(v.getContext(), "Previous Voice stopped. Tap Again", Toast.LENGTH_LONG);
                            if (tst != null)
                                tst.show();
                            return;
                        } catch (Exception e) {

                        }
                    }

                    // A thread still creating its track, or still ending, is left alone, so only
                    // one track plays.
                    if (startPlayThread != null && startPlayThread.isAlive())
                        return;
                    if (startPlayThread != null)
                        startPlayThread = null;
                    // Playback runs off the UI thread because playWaveFile blocks until the whole
                    // file has been written to the track.
                    startPlayThread = new Thread(new Runnable() {
                        public void run() {
                            playWaveFile(savedRecord.getRecordingName() + ".wav");
                        }
                    }, "Thread Record");
                    startPlayThread.start();
                }

            }
        });

        holder.deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Delete is offered only when nothing is playing and no delete is under way, and
                // it asks for confirmation first.
                if( !deleting) {
                    if(!playingFile) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setTitle("Are You sure you want to delete this file");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // While this is set, play, delete and menu taps are ignored until
                                // the file and the list entry are removed.
                                deleting = true;
                                File root = Environment.getExternalStorageDirectory();

                                File baseDir = new File(root.getAbsolutePath() + "/Voice Magic");
                                File file = new File(baseDir, savedRecord.getRecordingName() + ".wav");
                                // The row below is removed whether or not the file delete
                                // succeeds.
                                file.delete();
                                // pos is the position from the last bind; notifyDataSetChanged
                                // below rebinds every row, so the later handlers capture the
                                // shifted positions.
                                savedRecordList.remove(pos);


                                tst = Toast.makeText(v.getContext(), "File deleted", Toast.LENGTH_SHORT);
                                if (tst != null)
                                    tst.show();
                                deleting = false;
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create();
                        builder.show();
                    }
                }
            }
        });

        holder.record_menu_optn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options menu opens only when no file is playing and no delete is under way.
                if(!playingFile && !deleting) {
                    showMenuOptions(v.getContext(), savedRecord.getRecordingName() + ".wav");
                }
            }
        });
    }

    /**
     * Row view holder that looks up the name label and the play, delete and menu icons once for
     * each inflated row.
     */
    class RecordsHolder extends RecyclerView.ViewHolder {

        TextView recordingTv;
        ImageView playRecord, deleteRecord;
        ImageView  record_menu_optn;

        public RecordsHolder(View itemView) {
            super(itemView);
            recordingTv = (TextView) itemView.findViewById(R.id.recordTv);
            playRecord = (ImageView) itemView.findViewById(R.id.play_record);
            deleteRecord = (ImageView) itemView.findViewById(R.id.delete_record);
            record_menu_optn = (ImageView) itemView.findViewById(R.id.optionsMenu);

        }
    }

    @Override
    public int getItemCount() {
        return savedRecordList.size();
    }

    /**
     * Appends to the current list rather than replacing it, then redraws every row; passing the
     * same records twice lists them twice.
     */
    public void updateRecyclerView(List<SavedRecord> recordList) {
        savedRecordList.addAll(recordList);
        notifyDataSetChanged();
    }

    /**
     * Streams one WAV file from the Voice Magic folder to the speaker and blocks the calling
     * thread until the file ends or its streams are closed. It skips a 44-byte header and plays
     * the rest as 16-bit stereo PCM at SAMPLE_RATE, whatever the file's actual format.
     */
    public void playWaveFile(String fName) {
        System.out.println("Entering playWaveFile");
        File root = Environment.getExternalStorageDirectory();

        File baseDir = new File(root.getAbsolutePath() + "/Voice Magic");
        File file = new File(baseDir, fName);

        // 512-byte chunks; the track's own buffer is 4096 bytes, so write blocks once about eight
        // chunks are queued.
        int bufferSize = 512;
        Environment.getExternalStorageDirectory().getAbsolutePath();

        byte[] buffer = new byte[bufferSize];
        int bytesRead;

        try {


            // Stored in the static fields so that a tap on another row, or stop, can close them
            // during playback; the loop then fails on its next read or write and leaves through
            // the catch, skipping the cleanup below.
            fin = new FileInputStream(file);
            dis = new DataInputStream(fin);

            //here we skip the wave header of length 44 and start the datainputstream
            dis.read(buffer, 0, 44);
            // A 4096-byte streaming track; play is called before any write, so each chunk sounds
            // as soon as it is written.
            at = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, 4096,
                    AudioTrack.MODE_STREAM);
            at.play();
            // Set only once the track is playing, so an earlier tap sees playingFile false and is
            // held back only by the alive-thread check.
            playingFile = true;
            // Loops until read returns -1 at end of file, writing each chunk to the track exactly
            // as it was read.
            while ((bytesRead = dis.read(buffer, 0, bufferSize)) > -1)
                at.write(buffer, 0, bytesRead);

            //stop and release all the resources
            playingFile = false;
            // at can already be null here if stop or a play tap released it at the end of the
            // file.
            if (at != null) {
                at.stop();
                at.flush();
                at.release();
                at = null;
            }
            dis.close();
            fin.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a dialog for one file name, including ".wav", with that name as its header and options
     * to close, share, or set the file as the ringtone.
     */
    private void showMenuOptions(final Context context, final String recordingName) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.recordlist_item_menu, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();


        promptsView.findViewById(R.id.menu_closeOptn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView header = (TextView) promptsView.findViewById(R.id.menu_haederTV);
        header.setText(recordingName);

        promptsView.findViewById(R.id.share_optnLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tst = Toast.makeText(context, "Share clicked", Toast.LENGTH_LONG);
                if (tst != null) tst.show();


                File root = Environment.getExternalStorageDirectory();
                File baseDir = new File(root.getAbsolutePath() + "/Voice Magic");
                File file = new File(baseDir, recordingName);

                // Sends a file Uri to the WAV through the system chooser with the audio/wav MIME
                // type.
                final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                Uri fileUri = Uri.fromFile(file);

                sharingIntent.setType("audio/wav");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                context.startActivity(Intent.createChooser(sharingIntent, "Share image using"));
            }
        });
        promptsView.findViewById(R.id.ringtone_optnLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                File root = Environment.getExternalStorageDirectory();
                File baseDir = new File(root.getAbsolutePath() + "/Voice Magic");
                File file = new File(baseDir, recordingName);

                // Describes the file as a MediaStore audio row marked as a ringtone and an alarm
                // but not as a notification or music, with the app name as the artist.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "Voice Magic ringtone");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                // The MediaStore table, internal or external, is chosen from the file's path.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // remove any existing entry for this file before inserting it again
                context.getContentResolver().delete(
                        uri,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{file.getAbsolutePath()}
                );

                Uri newUri = context.getContentResolver().insert(uri, values);
                // Without a new row the ringtone is left as it was; any failure is reported.
                boolean set = newUri != null;
                // setActualDefaultRingtoneUri can throw, for example a SecurityException when the
                // app may not write system settings; any Throwable counts as failure.
                try {
                    if (set)
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);

                } catch (Throwable t) {
                    set = false;
                }
                // The dialog closes and a toast reports the outcome in both cases.
                alertDialog.dismiss();
                tst = Toast.makeText(context, set ? "Recording set as ringtone" : "Could not set ringtone", Toast.LENGTH_SHORT);
                if (tst != null) tst.show();
            }
        });
    }

    /**
     * Stops a track started from this adapter, closes its streams, and releases RecordFragment's
     * equalizer, reverb and boost if they exist; it does nothing while idle or deleting. If any
     * step throws, the remaining steps, including the effect releases, are skipped. The play
     * thread then fails on its next read or write and exits.
     */
    public void stop(){
        if (!deleting && playingFile && at != null) {
            try {
                at.stop();
                at.flush();
                at.release();
                fin.close();
                dis.close();
                playingFile = false;
                at = null;
                if (RecordFragment.equalizer != null) {

                    RecordFragment.equalizer.release();
                }
                if (RecordFragment.mReverb != null) {
                    RecordFragment.mReverb.release();
                }
                if (RecordFragment.mBoost != null) {
                    RecordFragment.mBoost.release();
                }
            } catch (Exception e) {

            }
        }
    }
}
