/*
 * Filters a list of AlertInfo songs by a search string in the background and shows the matches in
 * a ListView. doInBackground matches the query case-insensitively against each song's title or
 * message and replaces the songs field with the matches. onPostExecute then shows a toast when
 * nothing matched, or installs a FilteredSongAdapter over the result. Each row's option button
 * opens showPlayDialog, whose confirm button stores the chosen song in PNK_PREF as the alarm sound
 * and briefly shows a guide dialog. The context must be an Activity, because the dialog code casts
 * it to one.
 */
package app.battery.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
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

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SongFilterTask extends AsyncTask {
    public Context context;
    public ListView listView;
    public List<AlertInfo> songs;

    public SongFilterTask(Context context, ListView listView, List<AlertInfo> songs) {
        this.context = context;
        this.listView = listView;
        this.songs = songs;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // The task must be run with at least one String argument: the array copy rejects
        // non-String elements, and params[0] is read without checking the length.
        String[] params = java.util.Arrays.copyOf(objects, objects.length, String[].class);
        // An empty query skips filtering and returns the songs as given. A null first argument
        // still enters the block and becomes "", which matches every song whose title or message
        // is non-null, because every string contains "".
        if (params != null && !"".equals(params[0])) {
            String query;
            if (params[0] != null && params[0].length() >= 1) {
                query = params[0].toLowerCase();
            } else {
                query = "";
            }
            ArrayList<AlertInfo> filteredSongs = new ArrayList<>();
            if (songs != null && songs.size() > 0) {
                for (int i = 0; i < songs.size(); i++) {
                    AlertInfo song = songs.get(i);
                    boolean findMatch = false;
                    if (song != null) {
                        // The title is tested first, and the message only when the title did not
                        // match. Example: query "LOVE" is lowered to "love", so a song titled
                        // "Lovely Day" matches on its title.
                        if (song.title != null && song.title.toLowerCase().contains(query)) {
                            findMatch = true;
                        }
                        if (!findMatch && song.message != null && song.message.toLowerCase().contains(query)) {
                            findMatch = true;
                        }
                        if (findMatch) {
                            // Null fields of matched songs are set to "" on the shared AlertInfo
                            // objects themselves, so the source list sees the change too. The
                            // adapter and showPlayDialog then read non-null text.
                            if (song.title == null) {
                                song.title = "";
                            }
                            if (song.message == null) {
                                song.message = "";
                            }
                            filteredSongs.add(song);
                        }
                    }
                }
            }
            // The field is replaced by the matches, and the returned list is what onPostExecute
            // receives.
            songs = filteredSongs;
        }

        return songs;
    }

    @Override
    public void onPostExecute(Object obj) {
        List<AlertInfo> filteredSongs = (List) obj;
        super.onPostExecute(filteredSongs);
        try {
            // With no matches, the ListView keeps its current adapter, and a centred toast is the
            // only feedback.
            if (filteredSongs.size() < 1) {
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.content_txt_99), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            listView.clearAnimation();
            listView.setAdapter(null);
            // The layout id passed here is not used for rows, because getView is overridden and
            // inflates music_row_for_list itself.
            FilteredSongAdapter filteredSongAdapter = new FilteredSongAdapter(context, R.layout.music_row, filteredSongs);
            listView.setAdapter(filteredSongAdapter);
        } catch (Exception e) {
        }
    }

    public class FilteredSongAdapter extends ArrayAdapter<AlertInfo> {
        public Bitmap albumArt;
        public ContentResolver resolver;
        public List<AlertInfo> songs;
        public LayoutInflater inflater;

        public FilteredSongAdapter(Context context, int resource, List<AlertInfo> songs) {
            super(context, resource, songs);
            this.songs = songs;
            this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // Blocking descendants means child buttons do not take focus from the row.
            parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            try {
                // A recycled convertView is rebound, so every field below, including the album art
                // and the click listener, is set on each call to replace the previous row's
                // content.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.music_row_for_list, parent, false);
                } else {
                    view = convertView;
                }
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
                    // Album art is decoded synchronously on the UI thread on every bind. If the
                    // URI cannot be opened, the stream stays null and the image is set to null, so
                    // a recycled row does not keep the old art.
                    resolver = context.getContentResolver();
                    InputStream inputStream = null;
                    try {
                        inputStream = this.resolver.openInputStream(song.imageUri);
                    } catch (Exception e) {
                    }
                    albumArt = null;
                    if (inputStream != null) {
                        albumArt = BitmapFactory.decodeStream(inputStream);
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (albumArt != null) {
                        albumArtImageView.setImageBitmap(albumArt);
                    } else {
                        albumArtImageView.setImageBitmap(null);
                    }
                    // The listener is replaced on each bind so that it captures this row's song.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPlayDialog(song);
                        }
                    });
                    // The zoom animation restarts every time a row is bound, including when a row
                    // is recycled during scrolling.
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
                }
            } catch (Exception e2) {
            }
            // Any failure is swallowed. The row is returned as far as it was filled, or null if
            // inflation itself threw.
            return view;
        }
    }

    /**
     * Builds and shows a dialog for one song, with its album art and with text cut to 26
     * characters. The no-title feature is requested before setContentView, which Android requires.
     */
    public final void showPlayDialog(final AlertInfo song) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_music_view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView songImageView = dialog.findViewById(R.id.albumImageView);

        final TextView songDescriptionView = dialog.findViewById(R.id.subjectTextView);
        final TextView songTitleView = dialog.findViewById(R.id.singerTextView);
        RelativeLayout musicMainLayout = dialog.findViewById(R.id.musicMainLayout);
        if (song != null) {
            Uri albumArt = song.imageUri;
            ContentResolver contentResolver = context.getContentResolver();
            Bitmap bitmap = null;
            try {
                InputStream inputStream = contentResolver.openInputStream(albumArt);
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (Exception e2) {
                }
            } catch (FileNotFoundException e) {
            }
            if (bitmap != null) {
                songImageView.setImageBitmap(bitmap);
            }

            String desc = song.message;
            // Example: a 30-character message keeps its first 26 characters plus "...", 29
            // characters in all; a message of exactly 26 characters is shown unchanged.
            songDescriptionView.setText(desc.length() > 26 ? desc.substring(0, 26) + "..." : desc);

            String title = song.title;
            songTitleView.setText(title.length() > 26 ? title.substring(0, 26) + "..." : title);
        }

        dialog.findViewById(R.id.btnLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

                SharedPreferences.Editor editor = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
                // Stores the path part of the song's sound URI, the display name as "title -
                // message", and isRingTone false to mark a chosen song rather than a ringtone.
                editor.putString("alarmSongPath", song.soundUri.getPath());
                editor.putString("asn", song.title + " - " + song.message);
                editor.putBoolean("isRingTone", false);
                editor.apply();


                // The guide dialog is shown here, before the music dialog is dismissed further
                // down. The isFinishing checks keep dialogs from being shown on an Activity that
                // is closing.
                if (context != null && !((Activity) context).isFinishing()) {
                    final Dialog guideDialog = new Dialog(context);
                    guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    guideDialog.setContentView(R.layout.dialog_guide);
                    guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView txtContent = guideDialog.findViewById(R.id.txt_content);
                    TextView txtTitle = guideDialog.findViewById(R.id.txtTitle);
                    txtTitle.setText(R.string.info_info_text);
                    txtContent.setText(R.string.info_song_complete_text);


                    if (context != null && !((Activity) context).isFinishing()) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                guideDialog.show();
                            }
                        });
                    }

                    // The Timer runs its task on its own background thread after 3000 ms. The task
                    // dismisses the guide if it is still showing, then cancels the timer so its
                    // thread ends after this single run.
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


                // The music dialog closes only after the choice is saved and the guide is set up.
                if (dialog != null && dialog.isShowing() && !((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }


            }
        });
        // runOnUiThread runs the show at once when called on the UI thread; otherwise it posts the
        // show to that thread.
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
