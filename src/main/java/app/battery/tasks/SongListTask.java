/*
 * Loads every audio entry from the device's external MediaStore in the background and lists them
 * in a ListView with album art. doInBackground calls queryAudioFiles, which appends one AlertInfo
 * per cursor row to the songs list given at construction. onPostExecute then installs a
 * SongAdapter, or for an empty result shows a toast whose text depends on whether permission was
 * denied. Each row's option button opens showPlayDialog, whose confirm button saves the song to
 * PNK_PREF as the alarm sound and shows a guide dialog for three seconds. The context is held in a
 * static field and must be an Activity.
 */
package app.battery.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import altelix.app.battery.charge.notification.R;

import app.battery.model.AlertInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SongListTask extends AsyncTask {

    /**
     * This field is static, so every SongListTask shares it. Each constructor overwrites it, and
     * all instances use whichever context was given last.
     */
    public static Context context = null;
    public Cursor cursor;
    public ListView listView;
    /**
     * Set only when a SecurityException escapes queryAudioFiles; showResultToast uses it to pick
     * the message.
     */
    public boolean permissionDenied;
    /**
     * This is the caller's own list, which queryAudioFiles appends to directly, unless a failure
     * there replaces it with a new empty list.
     */
    public List<AlertInfo> songs;

    static {
        // 외부 저장소 루트 경로 (사용되지 않음)
        String rootPath = Environment.getExternalStorageDirectory() + "/";
    }

    public SongListTask(Context context, ListView listView, List<AlertInfo> songs) {
        SongListTask.context = context;
        this.listView = listView;
        this.songs = songs;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // A SecurityException from the MediaStore query lands here and sets permissionDenied. Any
        // other exception that escapes yields an empty list and leaves the flag false.
        try {
            queryAudioFiles();
        } catch (SecurityException e) {
            songs = new ArrayList<>();
            permissionDenied = true;
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    @Override
    public void onPostExecute(Object obj) {
        List<AlertInfo> result = (List) obj;
        super.onPostExecute(result);
        try {
            // An empty result can mean no audio was found, permission was denied, or another
            // failure occurred; showResultToast chooses the text.
            if (result.size() < 1) {
                showResultToast();
                return;
            }
            SongAdapter songAdapter = new SongAdapter(context, R.layout.music_row_for_list, result);
            listView.setAdapter(songAdapter);
        } catch (Exception e) {
        }
    }

    public final void showResultToast() {
        // A denied permission shows "[" + info_auth_text + "]" followed by info_2; otherwise the
        // scan-result text is shown.
        String msg = permissionDenied ? "[" + context.getResources().getString(R.string.info_auth_text) + "]" + context.getResources().getString(R.string.info_2) : context.getResources().getString(R.string.info_scan_result_text);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public class SongAdapter extends ArrayAdapter<AlertInfo> {
        public Bitmap albumArt;
        public ContentResolver resolver;
        public List<AlertInfo> songs;
        public LayoutInflater inflater;


        public SongAdapter(Context context, int resource, List<AlertInfo> songs) {
            super(context, resource, songs);
            this.songs = songs;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Declared outside the try block so that the catch below can close a stream left open
            // when decoding throws.
            InputStream inputStream = null;
            View view = null;
            // Blocking descendants keeps the option button from taking focus away
            // from the row.
            parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            try {
                if (convertView == null) {
                    view = inflater.inflate(R.layout.music_row_for_list, parent, false);
                } else {
                    view = convertView;
                }
                // Recycled rows are rebound here, so the text, album art and click listener are
                // set on every call.
                final AlertInfo song = this.songs.get(position);
                if (song != null) {
                    ImageView albumArtImageView = view.findViewById(R.id.row_album_art);
                    TextView artistTextView = view.findViewById(R.id.row_artist);
                    TextView titleTextView = view.findViewById(R.id.row_title);
                    final ImageView imageView = view.findViewById(R.id.musicOptionBtn);
                    if (artistTextView != null) {
                        artistTextView.setText(song.message);
                    }
                    if (titleTextView != null) {
                        titleTextView.setText(song.title);
                    }
                    resolver = context.getContentResolver();
                    inputStream = null;
                    try {
                        // If the album-art URI cannot be opened, the stream stays null and the
                        // image is set to null, so a recycled row does not keep the previous
                        // song's art.
                        inputStream = this.resolver.openInputStream(song.imageUri);
                    } catch (Exception e) {
                    }
                    albumArt = null;
                    if (inputStream != null) {
                        albumArt = BitmapFactory.decodeStream(inputStream);
                    }
                    if (albumArt != null) {
                        albumArtImageView.setImageBitmap(albumArt);
                    } else {
                        albumArtImageView.setImageBitmap(null);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPlayDialog(song);
                        }
                    });
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                return view;
            } catch (OutOfMemoryError | Exception e2) {
                // The album-art stream is closed, and the row is returned as far as it got, or
                // null if inflation failed.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e3) {
                }
                return view;
            }
        }
    }

    /**
     * The song dialog is built and shown only while the Activity is not finishing; otherwise the
     * call does nothing.
     */
    public final void showPlayDialog(final AlertInfo song) {

        if (context != null && !((Activity) context).isFinishing()) {

            final Dialog dialog = new Dialog(context);
            // The feature must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_music_view);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView songImageView = dialog.findViewById(R.id.albumImageView);
            final TextView songDescriptionView = dialog.findViewById(R.id.subjectTextView);
            final TextView songTitleView = dialog.findViewById(R.id.singerTextView);
            RelativeLayout musicMainLayout = dialog.findViewById(R.id.musicMainLayout);
            if (song != null) {
                Uri albumArt = song.imageUri;
                Bitmap bitmap = null;
                try {
                    InputStream albumArtStream = context.getContentResolver().openInputStream(albumArt);
                    bitmap = BitmapFactory.decodeStream(albumArtStream);
                    albumArtStream.close();
                } catch (Exception e) {
                }
                if (bitmap != null) {
                    songImageView.setImageBitmap(bitmap);
                }

                String desc = song.message;
                // Text longer than 26 characters is cut the same way as the title below: 40
                // characters become the first 26 plus "...".
                songDescriptionView.setText(desc.length() > 26 ? desc.substring(0, 26) + "..." : desc);

                String title = song.title;
                songTitleView.setText(title.length() > 26 ? title.substring(0, 26) + "..." : title);
            }

            dialog.findViewById(R.id.btnLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

                    SharedPreferences.Editor editor = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
                    // Stores the path of the song's sound URI, built in queryAudioFiles from the
                    // media id, together with the "title - message" display name and isRingTone
                    // false.
                    editor.putString("alarmSongPath", song.soundUri.getPath());
                    editor.putString("asn", song.title + " - " + song.message);
                    editor.putBoolean("isRingTone", false);
                    editor.apply();

                    if (!(context == null || ((Activity) context).isFinishing())) {
                        // The song dialog is dismissed first, and the guide dialog is built only
                        // if the song dialog was still showing.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();

                            final Dialog guideDialog = new Dialog(context);
                            guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            guideDialog.setContentView(R.layout.dialog_guide);

                            // getWindow can return null, so the transparent background is set only
                            // when a window exists.
                            if (guideDialog.getWindow() != null) {
                                guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }

                            TextView txtContent = guideDialog.findViewById(R.id.txt_content);
                            TextView txtTitle = guideDialog.findViewById(R.id.txtTitle);
                            txtTitle.setText(R.string.info_info_text);
                            txtContent.setText(R.string.info_song_complete_text);


                            if (context != null && !((Activity) context).isFinishing() && !guideDialog.isShowing()) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        guideDialog.show();
                                    }
                                });
                            }

                            // The guide is dismissed after 3000 ms from the timer's own thread,
                            // and the timer then cancels itself so its thread ends.
                            Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    if (!((Activity) context).isFinishing() && guideDialog != null && guideDialog.isShowing()) {
                                        guideDialog.dismiss();
                                    }
                                    timer.cancel();

                                }
                            };
                            timer.schedule(task, 3000);
                        }
                    }
                }
            });
            // runOnUiThread runs the show at once on the UI thread, or posts it there from any
            // other thread.
            if (context != null && !((Activity) context).isFinishing() && !dialog.isShowing()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            }


        }
    }

    /**
     * Queries every row of the external audio table with six columns and no selection or sort
     * order, turning each row into an AlertInfo appended to songs.
     */
    public void queryAudioFiles() {
        int id;
        int artist;
        int album;
        int data;
        int title;
        long songId;
        long albumId;
        Uri albumArtUri;
        Uri songUri;
        AlertInfo songInfo;
        String resultAlbum;
        String resultData;
        String resultTitle;
        String resultArtist;
        String[] projections = {"_id", "artist", "title", "album", "_data", "album_id"};
        cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projections, null, null, null);

        // Rows are read only when the cursor exists and has at least one row; moveToFirst places
        // it on the first row.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            id = cursor.getColumnIndex("_id");
            title = cursor.getColumnIndex("title");

            artist = cursor.getColumnIndex("artist");
            album = cursor.getColumnIndex("album");
            data = cursor.getColumnIndex("_data");

            try {
                cursor.moveToFirst();
                do {
                    resultTitle = cursor.getString(title);
                    resultArtist = cursor.getString(artist);
                    resultAlbum = cursor.getString(album);
                    resultData = cursor.getString(data);
                    songId = cursor.getLong(id);
                    // The album_id column index is looked up on each row instead of being cached
                    // like the others.
                    albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                    albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                    songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
                    // Null text columns become "" so that later code can call string methods on
                    // them.
                    songInfo = new AlertInfo(resultArtist == null ? "" : resultArtist, resultTitle == null ? "" : resultTitle, resultAlbum == null ? "" : resultAlbum, null, resultData == null ? "" : resultData, albumArtUri, songUri);
                    songs.add(songInfo);
                } while (cursor.moveToNext());

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SecurityException e2) {
                songs = new ArrayList<>();
            } catch (Exception e3) {
                songs = new ArrayList<>();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // This also closes the cursor when it had no rows and the block above was skipped.
        if (cursor != null) {
            cursor.close();
        }
    }
}
