/*
 * Bound service that streams audio from a URL through one MediaPlayer. It reports progress by
 * broadcasting the actions "buffering", "playing" and "stoped", and sets playState alongside each
 * broadcast. play resets the player, prepares it asynchronously and sets autoPlay; the prepared
 * listener starts playback only while autoPlay is still true. Completion, player errors and
 * exceptions in play all go through stop, which also calls stopSelf. Callers reach the service
 * through MusicBinder.
 */
package com.ralreno.oncon.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.ralreno.oncon.application.MyApplication;

import java.io.IOException;

import unnamed.NetworkChecker;

public class MusicService extends Service {
	public NetworkChecker networkChecker;
	public MusicBinder binder = new MusicBinder();
	public PlayState playState = PlayState.STOPED;
	public static enum PlayState{PREPARING, PLAYING, STOPED, ERROR, BUFFERING}
	public MediaPlayer mediaPlayer;
	private boolean autoPlay = false;
	private static MusicService instance = null;
	
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener(){
        @Override
        public void onPrepared(MediaPlayer mp) {		
        	// stop clears autoPlay, so a player that finishes preparing after stop stays silent.
        	if(autoPlay){
        		mp.start();
				Intent intent = new Intent("playing");
				sendBroadcast(intent);
				playState = PlayState.PLAYING;
        	}
        }
    };
    
    MediaPlayer.OnCompletionListener completionListener =new MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mp) {
        	stop();
        }
	};
	MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener(){
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			stop();
			// Returning false means MediaPlayer also calls the completion listener after this one.
			return false;
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		networkChecker = new NetworkChecker(MyApplication.getInstance());
		if (mediaPlayer != null) {
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
	}

	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	public void play(String url) {
		if(!networkChecker.isNetworkAvailable()){
			Toast.makeText(MyApplication.getInstance(), "网络错误", Toast.LENGTH_SHORT).show();
		}
		else{
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
	
				// reset returns the player to the idle state, so setDataSource is allowed even
				// when a previous track is prepared or playing.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(preparedListener);
				mediaPlayer.setOnCompletionListener(completionListener);
				mediaPlayer.setOnErrorListener(errorListener);
				// prepareAsync returns at once and playback begins in preparedListener, which is
				// why the state here is BUFFERING and autoPlay is set.
				mediaPlayer.prepareAsync();
				autoPlay = true;
				Intent intent = new Intent("buffering");
				sendBroadcast(intent);
				playState = PlayState.BUFFERING;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				stop();
			} catch (SecurityException e) {
				e.printStackTrace();
				stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				stop();
			} catch (IOException e) {
				e.printStackTrace();
				stop();
			}
		}
	}
	
	public void stop() {
		try {
			// Only a player that is actually playing is stopped. An IllegalStateException from
			// these calls skips the broadcast, the state change and stopSelf.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			autoPlay = false;
			Intent intent = new Intent("stoped");
			sendBroadcast(intent);
			playState = PlayState.STOPED;
			// stopSelf ends a started service; while clients remain bound, the service stays
			// alive.
			stopSelf();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isPlaying() {
		if (mediaPlayer != null) {
			try {
				return mediaPlayer.isPlaying();
			} catch (IllegalStateException e) {
				// player is not in a queryable state; fall back to the tracked state
				return playState == PlayState.PLAYING || playState == PlayState.BUFFERING
						|| playState == PlayState.PREPARING;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// reset before release drops any pending preparation. The broadcast below is sent even
			// if stop already sent one.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		autoPlay = false;
		Intent intent = new Intent("stoped");
		sendBroadcast(intent);
		playState = PlayState.STOPED;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
}
