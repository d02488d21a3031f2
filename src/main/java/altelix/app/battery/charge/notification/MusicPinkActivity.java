/*
 * A list screen that plays the audio rows loaded into songList, with play and pause, previous and
 * next, a seek bar and a music-stream volume bar. A single MediaPlayer field is shared by every
 * playback path: playSong resets and reloads it for an adapter row, and its completion listener
 * either replays the track or calls playNext, depending on repeatMode and shuffle. progressUpdater
 * runs on the handler and copies the player position to the seek bar and the time label while
 * playing. The screen also picks a ringtone, shows or clears the alarm sound stored in the
 * "PNK_PREF" preferences, filters the list by search text, and loads an adaptive banner once its
 * container is laid out. Close and Back release the player and open the parent screen named by the
 * "parentview" extra.
 */
package altelix.app.battery.charge.notification;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.battery.model.AlertInfo;
import app.alert.device.MusicPathStore;
import app.battery.tasks.SongFilterTask;
import app.battery.tasks.SongListTask;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPinkActivity extends ListActivity {

   /**
    * SongListTask fills this list in onCreate, and SongFilterTask uses it as the source for
    * searches; playback reads songs through the list adapter instead.
    */
   public ArrayList<AlertInfo> songList = new ArrayList<>();

   /**
    * Decides which image the play button shows; every start path sets it true, and only the pause
    * branch of btnPlayClicked sets it false.
    */
   public Boolean playing = Boolean.FALSE;
   /**
    * Row index of the current song in the list view's adapter; it stays -1 until a row is played,
    * and btnPlayClicked ignores taps while it is negative.
    */
   public int currentIndex = -1;
   /**
    * Milliseconds into the track; the seek bar, progressUpdater and pause all write it, and it is
    * read back when the seek bar is released or playback resumes.
    */
   public int playPosition = 0;
   /**
    * Track length already formatted by formatTime, worked out once per song in playSong so
    * progressUpdater does not need to recompute it.
    */
   public String totalTime = "";
   /**
    * When this is 1, the completion listener replays the current track; any other value moves on
    * through playNext.
    */
   public int repeatMode;
   /**
    * When true, playNext picks a random row instead of the following one.
    */
   public boolean shuffle = false;
   /**
    * Holds the "parentview" extra; only "SETTING" sends close and Back to SettingActivity, and any
    * other value, including null, goes to PinkMainActivity.
    */
   public String parentView = "MAIN";
   /**
    * Created along with the activity, so progressUpdater runs on the UI thread and may update
    * views directly.
    */
   public Handler handler = new Handler();

   /**
    * Releases the player first so audio stops, then finishes this screen and starts the parent
    * chosen by parentView.
    */
   public void onCloseBtnClicked(View v) {
	  this.releaseMediaPlayer();
	  finish();
	  Intent intent = new Intent(getApplicationContext(), PinkMainActivity.class);
	  if("SETTING".equals(this.parentView))
		 intent = new Intent(getApplicationContext(), SettingActivity.class);
	  startActivity(intent);
   }

   /**
    * Plays the adapter row at songIndex, so after a search the index refers to the filtered rows.
    * The player is created here if releaseMediaPlayer has nulled it, and it gets the shared
    * completion listener. reset() must come before setDataSource on a player that was already
    * used, and prepare() blocks until the source is ready. Any exception, such as a bad URI or an
    * index outside the adapter, is printed, and the method stops at that point.
    */
   public void playSong(int songIndex) {
	  try {
		 AlertInfo song = (AlertInfo) this.songListView.getAdapter().getItem(songIndex);
		 if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(completionListener);
		 }
		 mediaPlayer.reset();
		 mediaPlayer.setDataSource(this, song.soundUri);
		 mediaPlayer.prepare();
		 mediaPlayer.start();
		 playing = Boolean.TRUE;
		 playButton.setBackgroundResource(R.drawable.pause_btn_selector2);

		 // Text longer than 16 characters is cut to its first 15 plus "...", so a 20-character
		 // message shows as 18 characters; the row's message goes to the title view and its title
		 // goes to the artist view.
		 String shortTitle = song.message;
		 if(shortTitle.length() > 16)
			shortTitle = shortTitle.substring(0,15)+"..."; 
		 this.titleText.setText(shortTitle);

		 shortTitle = song.title;
		 if(shortTitle.length() > 16)
			shortTitle = shortTitle.substring(0,15)+"..."; 
		 this.artistText.setText(shortTitle);

		 // getDuration is in milliseconds, the same unit the seek bar uses, so seek bar progress
		 // maps directly onto seek positions.
		 this.totalTime = this.formatTime(mediaPlayer.getDuration());
		 seekBar.setMax(mediaPlayer.getDuration());
		 // Starts the progress loop; after this first run, progressUpdater reposts itself every
		 // second.
		 handler.postDelayed(progressUpdater, 800);
	  }
	  catch (Exception ex) {
		 ex.printStackTrace();
	  }
   }

   @Override
   public void onListItemClick(ListView parent, View view, int pos, long id) {
	  // Stored before playing so that next and previous step from the row the user tapped.
	  this.currentIndex = pos;
	  // Fades the tapped row from 30% to full opacity over four seconds as feedback.
	  Animation mAnim = new AlphaAnimation(0.3f, 1.0f);
	  mAnim.setDuration(4000);
	  if (view != null) {
		 view.startAnimation(mAnim);
	  }
	  playSong(pos);
   }

   public void onBtn2Clicked(View view) {
	  finish();
   }

   /**
    * Asks for confirmation before clearing the stored alarm sound; the clearing itself happens in
    * the confirm handler of showQuestionDialog.
    */
   public void btnInitClicked(View view) {
	  showQuestionDialog(getResources().getString(R.string.content_txt_47));
   }

   /**
    * Shows a search dialog whose only button, with the id btnClose, both closes the dialog and
    * runs the search on the typed text, which may be empty.
    */
   public void onBtnSearch(View view) {
	  final Dialog searchDialog = new Dialog(this);
	  searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  searchDialog.setContentView(R.layout.dialog_search_view);
	  searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	  final Button searchBtn = searchDialog.findViewById(R.id.btnClose);
	  searchBtn.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View pView) {
			if (pView.getId() == R.id.btnClose) {
			   final EditText et = searchDialog.findViewById(R.id.searchText);
			   if (!isFinishing() && (null != searchDialog) && searchDialog.isShowing()) //Dialog를 클리어하고 끝냄.
			   {
				  searchDialog.dismiss();
			   }
			   startSearch(MusicPinkActivity.this, et.getText().toString());
			}
		 }
	  });
	  searchDialog.show();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // The theme has to be set before setContentView to apply to the inflated views; the "bcc"
	  // flag picks it, and the default false gives the light theme.
	  SharedPreferences prefs = this.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
	  boolean darkTheme = prefs.getBoolean("bcc", false);
	  if (darkTheme) {
		 setTheme(R.style.DarkTheme);
	  }
	  else {
		 setTheme(R.style.LightTheme);
	  }
	  setContentView(R.layout.activity_pink_music);

	  Intent srcIntent = this.getIntent();
	  if(srcIntent!=null) {
		 // getStringExtra yields null when the extra is absent; the close paths compare with
		 // "SETTING".equals, so a null value is handled.
		 this.parentView = srcIntent.getStringExtra("parentview");
	  }

	  this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	  // Fallback values used only when the audio service is unavailable, so the volume bar still
	  // gets a range.
	  int maxVolume = 15;
	  int currentVolume = 10;
	  if (audioManager != null) {
		 maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		 currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	  }

	  playButton = findViewById(R.id.button3);
	  prevButton = findViewById(R.id.prevSong);
	  this.songListView = this.getListView();

	  seekBar = findViewById(R.id.seekBar);
	  seekBar.setThumb(null);  // hide the seek bar thumb

	  volumeBar = findViewById(R.id.seekVolumn);  // volume
	  timeText = findViewById(R.id.totTime);
	  titleText = findViewById(R.id.playGok);
	  artistText = findViewById(R.id.playSinger);

	  try {
		 seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Pausing while the user drags keeps the audio from running ahead of the thumb; the
			// drag position is collected in onProgressChanged and applied on release.
			public void onStartTrackingTouch(SeekBar seekBar) {
			   if (mediaPlayer != null) {
				  mediaPlayer.pause();
			   }
			}
			// This also fires for the programmatic setProgress calls from progressUpdater, so
			// playPosition follows playback as well as drags.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			   playPosition = progress;
			}
			public void onStopTrackingTouch(SeekBar seekBar) {

			   // resume playback from the chosen position
			   if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				  // Seeks before starting, so playback resumes at the released position rather
				  // than where the drag paused it.
				  mediaPlayer.seekTo(playPosition);
				  mediaPlayer.start();
				  playing = Boolean.TRUE;
				  updatePlayButton();
			   }

			}
		 });
	  }
	  catch (Exception ex) {
		 ex.printStackTrace();
	  }

	  // The bar's range is the device's music-stream volume steps, so progress values go to
	  // setStreamVolume unchanged.
	  volumeBar.setMax(maxVolume);
	  volumeBar.setProgress(currentVolume);

	  volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		 public void onStartTrackingTouch(SeekBar volumeBar) {
		 }
		 // A flags value of 0 changes the volume without showing the system volume panel.
		 public void onProgressChanged(SeekBar volumeBar, int volumn, boolean fromUser) {
			if (audioManager != null)
			   audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumn, 0);
		 }
		 public void onStopTrackingTouch(SeekBar volumeBar) {
		 }
	  });

	  if(this.songListView != null)
		 this.songListView.smoothScrollToPosition(0);

	  prevButton.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View pView) {
			MusicPinkActivity.this.playPrevious();
		 }
	  });
	  this.initAds();
	  // This listener drives repeat and auto-advance; playSong gives it to each new player too.
	  mediaPlayer = new MediaPlayer();
	  completionListener = new MediaPlayer.OnCompletionListener() {
		 public void onCompletion(MediaPlayer mp) {

			// Repeat mode 1 rewinds and restarts the same track; otherwise playNext chooses the
			// next or a random row.
			if (repeatMode == 1) {
			   mediaPlayer.seekTo(0);
			   mediaPlayer.start();
			}
			else {
			   playNext();
			}
		 }
	  };
	  // This first player has no data source yet; on the first play, playSong reuses it through
	  // reset and setDataSource.
	  mediaPlayer.setOnCompletionListener(completionListener);
	  // Loads songList and the list view's rows through SongListTask.
	  SongListTask taskSongList = new SongListTask(this, songListView, songList);
	  taskSongList.execute();
   }

   /**
    * Nulling the field after release tells the rest of the code there is no player: playSong then
    * builds a new one, and progressUpdater and the seek callbacks skip their work.
    */
   public final void releaseMediaPlayer() {
	  if (mediaPlayer != null) {
		 mediaPlayer.release();
		 mediaPlayer = null;
	  }
   }

   @Override
   public void onDestroy() {
	  if (adView != null) {
		 adView.destroy();
	  }
	  this.releaseMediaPlayer();

	  // Removing the pending runs stops progressUpdater from reposting itself after the activity
	  // is gone.
	  handler.removeCallbacks(progressUpdater);
	  super.onDestroy();
   }

   /**
    * Turns milliseconds into zero-padded "mm:ss" with integer division: 125000 gives 2 minutes and
    * 5 seconds, so "02:05". Minutes are not folded into hours, so 3700000 gives "61:40".
    */
   public final String formatTime(int time) {
	  int min = (int) Math.floor(time / (1000 * 60));
	  int sec = (int) Math.floor((time - (min * 1000 * 60)) / 1000);
	  String strTime = "";
	  if (min < 10) {
		 strTime += "0";
	  }
	  strTime += min + ":";
	  if (sec < 10) {
		 strTime += "0";
	  }
	  return strTime += sec + "";
   }

   /**
    * Runs on the handler about once a second. Once the player is released, it returns without
    * reposting, which ends the loop; while paused, it keeps reposting without touching the views.
    */
   public Runnable progressUpdater = new Runnable() {
	  @Override
	  public void run() {
		 if (mediaPlayer == null) { //mediaPlayer가 비정상일때는 빠졈..
			return;
		 }
		 if (mediaPlayer.isPlaying()) {
			// update position and elapsed / total time
			playPosition = mediaPlayer.getCurrentPosition();
			seekBar.setProgress(playPosition);
			timeText.setText(MusicPinkActivity.this.formatTime(playPosition) + " / " + totalTime);
		 }
		 handler.postDelayed(this, 1000);
	  }
   };

   /**
    * Opens the system ringtone picker with the stored ringtone URI preselected; request code 777
    * ties the result to onActivityResult. If the picker cannot be started, a guide dialog appears
    * instead.
    */
   public void onBtnRingTone(View view) {
	  SharedPreferences prefs = this.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
	  try {
		 String strRing = prefs.getString("ringToneUri", "");
		 Uri currentRingtone = Uri.parse(strRing);
		 Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.cont_22));
		 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentRingtone);
		 startActivityForResult(intent, 777);
	  }
	  catch (Exception ex) {
		 showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.cont_24));
	  }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);

	  // Only a successful ringtone pick is handled, and a null picked URI leaves the preferences
	  // as they were.
	  if (resultCode == RESULT_OK && requestCode == 777) {
		 Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		 if (uri != null) {
			String sRingName = uri.toString();
			SharedPreferences prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Stores the choice and sets isRingTone, so btnHelpClicked reports the ringtone title
			// instead of the alarm song.
			editor.putString("ringToneUri", sRingName);
			editor.putBoolean("isRingTone", true);
			editor.apply();

			final Dialog guideDialog = new Dialog(this);
			guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			guideDialog.setContentView(R.layout.dialog_guide);
			guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView txtContent = guideDialog.findViewById(R.id.txt_content);
			TextView txtTitle = guideDialog.findViewById(R.id.txtTitle);
			txtTitle.setText(R.string.info_info_text);
			txtContent.setText(R.string.info_song_complete_text);
			guideDialog.show();
			//2秒後にダイアログを閉じる
			final java.util.Timer timer = new java.util.Timer();
			TimerTask task = new TimerTask() {
			   @Override
			   public void run() {
				  timer.cancel();
				  if (!isFinishing() && (null != guideDialog) && guideDialog.isShowing()) //Dialog를 클리어하고 끝냄.
				  {
					 guideDialog.dismiss();
				  }
			   }
			};
			timer.schedule(task, 2000L);

		 }
	  }
   }

   /**
    * react to user clicking on the back button:
    * release the player and return to the parent screen
    */
   @Override
   public void onBackPressed() {
	  this.releaseMediaPlayer();
	  finish();
	  Intent intent = new Intent(this.getApplicationContext(), PinkMainActivity.class);
	  if("SETTING".equals(this.parentView))
		 intent = new Intent(getApplicationContext(), SettingActivity.class);
	  startActivity(intent);
   }

   /**
    * Reports which sound is currently set: the ringtone title when isRingTone is true, otherwise
    * the text from getRingtoneInfo. Any exception in the ringtone branch also falls back to
    * getRingtoneInfo.
    */
   public void btnHelpClicked(View view) {
	  if (isFinishing()) {
		 return;
	  }
	  try {
		 String strMessage;
		 SharedPreferences prefs = this.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
		 boolean isRingTone = prefs.getBoolean("isRingTone", false);
		 if (!isRingTone) {
			strMessage = this.getRingtoneInfo();
		 }
		 else {
			String sRingTone = prefs.getString("ringToneUri", "");
			Uri ringtoneUri = Uri.parse(sRingTone);
			RingtoneManager rm = new RingtoneManager(this);
			Ringtone sRing = rm.getRingtone(this, ringtoneUri);
			strMessage = getResources().getString(R.string.content_txt_49) + "\n" + sRing.getTitle(this);
		 }
		 this.showConfirmDialog(strMessage);
	  }
	  catch (Exception ex) {
		 this.showConfirmDialog(this.getRingtoneInfo());
	  }
   }
   public final String getRingtoneInfo() {
	  String strMessage = getResources().getString(R.string.content_txt_49) + "\n" + getResources().getString(R.string.content_txt_50);

	  SharedPreferences prefs = this.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
	  try {
		 String sUri = prefs.getString("alarmSongPath", "");
		 Uri contentUri = Uri.parse("content://media" + sUri);
		 if(MusicPathStore.uriExists(this.getApplicationContext(), contentUri)) {
			strMessage = getResources().getString(R.string.content_txt_49) + "\n" + prefs.getString("asn", "");
		 }
	  } catch ( Exception ex ) {
		 ex.printStackTrace();
	  }
	  return strMessage;
   }

   /**
    * Shows msg in a dialog that its confirm button closes; it does nothing once the activity is
    * finishing, and any exception while building the dialog is ignored.
    */
   public void showConfirmDialog(String msg) {
	  try {
		 if (isFinishing()) {
			return;
		 }
		 final Dialog confDialog = new Dialog(this);
		 confDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 confDialog.setContentView(R.layout.dialog_confirm);
		 confDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 TextView txtContent = confDialog.findViewById(R.id.txtContent);
		 txtContent.setText(msg);
		 Button btnConfirm = confDialog.findViewById(R.id.buttonConfirm);
		 btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   switch (v.getId()) {
				  case R.id.buttonConfirm:
					 if (!isFinishing() && (null != confDialog) && confDialog.isShowing()) {
						confDialog.dismiss();
					 }
					 break;
			   }
			}
		 });
		 confDialog.show();
	  }
	  catch (Exception ex) {

	  }
   }

   /**
    * Like the confirm dialog, but with a title and no button; it closes itself after three seconds
    * through a one-shot Timer.
    */
   public void showGuideDialog(String title, String msg) {
	  try {
		 if (isFinishing()) {
			return;
		 }
		 final Dialog guideDialog = new Dialog(this);
		 guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 guideDialog.setContentView(R.layout.dialog_guide);
		 guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 TextView txtContent = guideDialog.findViewById(R.id.txt_content);
		 TextView txtTitle = guideDialog.findViewById(R.id.txtTitle);
		 txtTitle.setText(title);
		 txtContent.setText(msg);
		 guideDialog.show();
		 //3秒後にダイアログを閉じる
		 final java.util.Timer timer = new java.util.Timer();
		 TimerTask task = new TimerTask() {
			@Override
			public void run() {
			   timer.cancel();
			   if (!isFinishing() && (null != guideDialog) && guideDialog.isShowing()) //Dialog를 클리어하고 끝냄.
			   {
				  guideDialog.dismiss();
			   }
			}
		 };
		 timer.schedule(task, 3000L);
	  }
	  catch (Exception ex) {

	  }
   }

   /**
    * Starts Mobile Ads initialization without waiting for it to finish; the completion callback is
    * empty.
    */
   public void initAds() {
	  MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
		 @Override
		 public void onInitializationComplete(InitializationStatus initializationStatus) {
		 }
	  });

	  this.adContainer = findViewById(R.id.ad_view_container);
	  // Since we're loading the banner based on the adContainerView size, we need to wait until this
	  // view is laid out before we can get the width.
	  this.adContainer.post(new Runnable() {
		 @Override
		 public void run() {
			MusicPinkActivity.refreshBannerAd(MusicPinkActivity.this);
		 }
	  });

   }

   /**
    * Builds a fresh AdView on each call, replaces the container's content with it, and sizes an
    * anchored adaptive banner to the container width in dp. For example, a 1080 px container at
    * density 2.75 gives 392 dp after truncation.
    */
   public final void loadBannerAd() {
	  // Create a new ad view.
	  this.adView = new AdView(this.getApplicationContext());
	  this.adView.setAdUnitId(this.getString(R.string.banner_ad_unit_id));

	  // Replace ad container with new ad view.
	  this.adContainer.removeAllViews();
	  this.adContainer.addView(this.adView);

	  // Calculate the width of the ad in dp.
	  Display display = this.getWindowManager().getDefaultDisplay();
	  DisplayMetrics outMetrics = new DisplayMetrics();
	  display.getMetrics(outMetrics);

	  float density = outMetrics.density;

	  float adWidthPixels = this.adContainer.getWidth();

	  // If the ad hasn't been laid out, default to the full screen width.
	  if (adWidthPixels == 0) {
		 adWidthPixels = outMetrics.widthPixels;
	  }

	  int adWidth = (int) (adWidthPixels / density);

	  // Get Ad size.
	  AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.getApplicationContext(), adWidth);

	  // Set the adaptive ad size on the ad view.
	  this.adView.setAdSize(adSize);

	  AdRequest adRequest = new AdRequest.Builder().build();
	  this.adView.loadAd(adRequest);
   }

   /**
    * Stops the progress loop and releases the player; the next playSong call creates a new one.
    */
   public void onsssClick(View view) {
	  handler.removeCallbacks(progressUpdater);
	  this.releaseMediaPlayer();
   }

   public void NextClicked(View view) {
	  playNext();
   }

   /**
    * Moves to the following row and stays on the last row instead of wrapping, or picks a random
    * row when shuffle is set. With 5 rows and index 4, the index stays 4 and the last song plays
    * again. With an empty list and shuffle off, the index becomes -1 and nothing plays.
    */
   public final void playNext() {
	  if (this.songListView != null) {
		 int songCount = this.songListView.getCount();
		 if (!shuffle) {
			if (this.currentIndex >= (songCount - 1))
			   this.currentIndex = songCount - 1;
			else
			   this.currentIndex++;
		 }
		 else {
			this.currentIndex = new Random().nextInt(songCount);
		 }
		 if(songCount > 0) {
			playSong(this.currentIndex);
			this.songListView.smoothScrollToPosition(this.currentIndex);
		 }
	  }
   }

   @Override
   public void onPause() {
	  // The banner is paused and resumed together with the activity.
	  if (this.adView != null) {
		 this.adView.pause();
	  }
	  super.onPause();
   }

   @Override
   public void onResume() {
	  super.onResume();
	  if (this.adView != null) {
		 this.adView.resume();
	  }
   }

   /**
    * Does nothing while the index is 0 or -1; otherwise it steps back one row and plays it. An
    * index at or past the end of a filtered list steps back to its last row.
    */
   public void playPrevious() {
	  if (this.songListView != null) {
		 if (this.currentIndex > 0) {
			int songCount = this.songListView.getCount();
			if (this.currentIndex > songCount) this.currentIndex = songCount;
			if (this.currentIndex > 0 && this.currentIndex <= songCount) {
			   this.currentIndex--;
			}
			if (songCount > 0) {
			   playSong(this.currentIndex);
			   this.songListView.smoothScrollToPosition(this.currentIndex);
			}
		 }
	  }
   }

   /**
    * Static entry point used by the search dialog's listener.
    */
   public static void startSearch(MusicPinkActivity activity, String search) {
	  activity.searchSongs(search);
   }

   /**
    * Runs SongFilterTask with the search text over songList and songListView; the text is passed
    * on unchanged, even when it is empty.
    */
   public final void searchSongs(String search) {
	  if (search.isEmpty()) {
	  }
	  SongFilterTask songFilterTask = new SongFilterTask(this, this.songListView, this.songList);
	  songFilterTask.execute(search);
   }

   /**
    * Works only when a player exists and a row has been chosen. Pausing saves the position and
    * vibrates for 50 ms; resuming starts the player and then seeks to the saved position.
    */
   public void btnPlayClicked(View view) {
	  try {
		 if (mediaPlayer != null && this.currentIndex >= 0) {
			if (playing) {
			   playPosition = mediaPlayer.getCurrentPosition();
			   mediaPlayer.pause();
			   Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			   vb.vibrate(50);
			   playing = Boolean.FALSE;
			}
			else {
			   mediaPlayer.start();
			   mediaPlayer.seekTo(playPosition);
			   playing = Boolean.TRUE;
			}
			this.updatePlayButton();
		 }
	  }
	  catch (Exception ex) {

	  }
   }
   /**
    * Shows the pause image while playing and the play image otherwise.
    */
   public final void updatePlayButton() { //업데이트
	  playButton.setBackgroundResource((this.playing) ? R.drawable.pause_btn_selector2 : R.drawable.play_btn_selector2);
   }
   public TextView artistText, titleText;
   public ListView songListView;
   public MediaPlayer mediaPlayer;
   public MediaPlayer.OnCompletionListener completionListener;
   public AudioManager audioManager = null;
   public SeekBar seekBar;
   public SeekBar volumeBar;
   public TextView timeText;
   public Button playButton;
   public Button prevButton;

   public FrameLayout adContainer; //광고배너 초기화
   public AdView adView;
   /**
    * Static bridge that the runnable posted in initAds uses to reach loadBannerAd.
    */
   public static void refreshBannerAd(MusicPinkActivity activity) {
	  activity.loadBannerAd();
   }

   /**
    * Confirm clears the stored alarm song: it empties the MusicPathStore path, resets isRingTone,
    * alarmSongPath and asn in PNK_PREF, and then shows a three-second notice. Cancel only closes
    * the dialog.
    */
   public void showQuestionDialog(String msg) {
	  try {
		 if (isFinishing()) {
			return;
		 }
		 final Dialog confDialog = new Dialog(this);
		 confDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 confDialog.setContentView(R.layout.dialog_question);
		 confDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 TextView txtContent = confDialog.findViewById(R.id.txtContent);
		 txtContent.setText(msg);
		 Button btnCancel = confDialog.findViewById(R.id.buttonCancel);
		 btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   switch (v.getId()) {
				  case R.id.buttonCancel:
					 if (!isFinishing() && (null != confDialog) && confDialog.isShowing()) {
						confDialog.dismiss();
					 }
					 break;
			   }
			}
		 });
		 Button btnConfirm = confDialog.findViewById(R.id.buttonConfirm);
		 btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   switch (v.getId()) {
				  case R.id.buttonConfirm:
					 if (!isFinishing() && (null != confDialog) && confDialog.isShowing()) {
						confDialog.dismiss();
					 }
					 MusicPathStore.writeMusicPath("");
					 SharedPreferences prefs = MusicPinkActivity.this.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
					 SharedPreferences.Editor editor = prefs.edit();
					 editor.putBoolean("isRingTone", false);
					 editor.putString("alarmSongPath", "");
					 editor.putString("asn", "");
					 editor.apply();
					 MusicPinkActivity.this.showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.content_txt_48));
					 break;
			   }
			}
		 });
		 confDialog.show();
	  }
	  catch (Exception ex) {

	  }
   }
}
