/*
 * Switches audio playback between the loudspeaker and the earpiece through the system
 * AudioManager, which is fetched once in the constructor, and reports whether the speakerphone is
 * on.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioRouter {
	Context context;
	AudioManager audioManager;
	public AudioRouter(Context context){
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	/**
	 * 判断是否扬声器打开状态
	 */
	public boolean isSpeakerOn(){
		return audioManager.isSpeakerphoneOn();
	}
	
	/**
	 * 用扬声器播放
	 */
	public void enableSpeaker(){
		// The mode is set before the speakerphone is turned on.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
	}
	
	/**
	 * 用听筒播放
	 */
	public void useEarpiece(){
		audioManager.setSpeakerphoneOn(false);
	    // MODE_IN_COMMUNICATION exists from API 11 on, so older devices fall back to MODE_IN_CALL;
	    // in both cases the speakerphone is switched off first.
	    if (Build.VERSION.SDK_INT >= 11) { // AudioManager.MODE_IN_COMMUNICATION
	        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	    } else {
	        audioManager.setMode(AudioManager.MODE_IN_CALL);
	    }
	}
}
