package app.alert.device;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechSpeaker extends PinkPrefsActivity implements
		TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener 
	{
	
	public TextToSpeech tts = null;
	public Context context;
	public AudioManager audioManager;
	public String pendingText;
	public int savedVolume = 0;

	public TextToSpeechSpeaker(Context context) {
	    this.context = context;
	    audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
	    // Remember the current volume so it can be restored after speaking
	    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    // Overrides media volume with the stored nVolume, default 5, until the utterance
	    // completes.
	    int streamVolume = this.context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).getInt("nVolume", 5);
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume,AudioManager.FLAG_PLAY_SOUND);
	  }
	
	public static void openTtsInstaller(Context context) {
	    Intent intent = new Intent();
	    intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
	    // NEW_TASK is required when context is not an Activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);	    
    }
	
    /**
     * Only a call made while no engine exists starts speech and returns true; later calls are
     * ignored and return false.
     */
    public boolean speak(String text){
		boolean ret = false;
		if(tts == null){
			pendingText = text;
			tts = new TextToSpeech(context, this);
			ret = true;
		}
		return ret;
  }

	@Override
	public void onInit(int status) {
		try {
			if (status == TextToSpeech.SUCCESS) {
				int result = tts.setLanguage(Locale.getDefault());
				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					// Nothing is spoken: the volume goes back and the engine is freed, which also
					// clears tts so a later speak call can create a new engine.
					onUtteranceCompleted(null);
				} else {
					float speechRate = 0.9f;
					tts.setSpeechRate(speechRate);
					tts.setOnUtteranceCompletedListener(this);
					HashMap<String, String> alarmParams = new HashMap<String, String>();
					alarmParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
					int sdkVersion = Build.VERSION.SDK_INT;
					String utteranceId = this.hashCode() + "";
					// QUEUE_FLUSH drops any queued speech; this object's hash code serves as the
					// utterance ID.
					tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null,utteranceId);					
				}
			} else {
				onUtteranceCompleted(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// Restores the volume saved at construction, then frees the engine so speak can run again.
		// tts is still null when the engine fails inside the TextToSpeech constructor.
		if (audioManager != null) {
		      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
			      AudioManager.FLAG_PLAY_SOUND);
		}
	    if (tts != null) {
	        tts.shutdown();
	    }
	    tts = null;		
	}	
}
