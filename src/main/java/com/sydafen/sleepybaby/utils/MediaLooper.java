/*
 * Loops one raw audio resource without a gap. On Jelly Bean and later, play builds two
 * MediaPlayers for the same resource and chains them with setNextMediaPlayer so one starts as the
 * other ends. When a player completes, its listener waits two seconds, then releases it, builds a
 * fresh one and queues it after the other player, so the pair keeps alternating. On older versions
 * a SoundPool loops the sound instead. All state is static and shared, and stop releases the
 * players and the pool.
 */
package com.sydafen.sleepybaby.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

public class MediaLooper {

	/**
	 * Replaced on every getInstance call, so play and the completion handlers create players with
	 * whichever context was passed last.
	 */
	public static Context ctx;
	
	public static  MediaLooper instance;
	
	public static boolean isPlaying = false;
	
	public static  MediaPlayer mp1;
	public static MediaPlayer mp2;
	public static AudioManager audioManager;
	public static SoundPool soundpool;
	public static int soundId = 0;

	/**
	 * Kept so the completion handlers rebuild players for the same sound that play was last given.
	 */
	public static int rawIdentifier = 0;

    // When a player finishes, release it and recreate it after a delay, chained after the other
    // player to keep looping
    public static MediaPlayer.OnCompletionListener mp1OnCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d("MediaLooper", "MP1 Completed");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A stop or a new play since then has already released this player.
                    if (mp1 != mp) {
                        return;
                    }
                    mp1.release();
                    mp1 = null;
                    mp1 = MediaPlayer.create(ctx, rawIdentifier);
                    mp1.setOnCompletionListener(mp1OnCompletion);
                    if (mp2 != null) {
                        // The fresh mp1 becomes the player that follows mp2, so playback runs mp1,
                        // mp2, mp1 and so on.
                        mp2.setNextMediaPlayer(mp1);
                    }
                }
            }, 2000);
        }
    };

    public static MediaPlayer.OnCompletionListener mp2OnCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d("MediaLooper", "MP2 Completed");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A stop or a new play since then has already released this player.
                    if (mp2 != mp) {
                        return;
                    }
                    mp2.release();
                    mp2 = null;
                    mp2 = MediaPlayer.create(ctx, rawIdentifier);
                    mp2.setOnCompletionListener(mp2OnCompletion);
                    if (mp1 != null) {
                        mp1.setNextMediaPlayer(mp2);
                    }
                }
            }, 2000);
        }
    };
	
	public static MediaLooper getInstance(Context context) {
		if (instance == null) {
			instance = new MediaLooper();
		}
		ctx = context;
		return instance;
	}
	
	public void play(int rawIdentifier) {
        MediaLooper.rawIdentifier = rawIdentifier;
		// Releases any players left from an earlier play. Completion handlers still pending then
		// see different players and return without touching the new ones.
		stop();
		isPlaying = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Log.d("MediaLooper", "Playing MediaPlayer");
			mp1 = MediaPlayer.create(ctx, MediaLooper.rawIdentifier);
			mp2 = MediaPlayer.create(ctx, MediaLooper.rawIdentifier);

			mp1.setOnCompletionListener(mp1OnCompletion);
            mp2.setOnCompletionListener(mp2OnCompletion);

			mp1.start();
			// Starting mp1 and queuing mp2 behind it begins the alternation that the completion
			// handlers keep going.
			mp1.setNextMediaPlayer(mp2);
		} else {
            Log.d("MediaLooper", "Playing SoundPool");
			soundpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			SoundPool.OnLoadCompleteListener mOnLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
			    @Override
			    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			        // A loop value of -1 repeats the sound until it is stopped, and the rate 1f
			        // plays it at normal speed.
			        soundpool.play(soundId, volume, volume, 1, -1, 1f);
			    }
			};
				
			soundpool.setOnLoadCompleteListener(mOnLoadCompleteListener);
			// Assigned before load, so audioManager is already set when the load-complete callback
			// reads it.
			audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
			try {
				soundId = soundpool.load(ctx, MediaLooper.rawIdentifier, 1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	public void stop() {
		isPlaying = false;
		if (mp1 != null) {
			try {
				// stop() throws IllegalStateException when a player is in a state it can't stop
				// from. The exception is ignored so both players are always released and cleared.
				mp1.stop();
			} catch (IllegalStateException e) {
			}
			mp1.release();
			mp1 = null;
		}
		
		if (mp2 != null) {
			try {
				mp2.stop();
			} catch (IllegalStateException e) {
			}
			mp2.release();
			mp2 = null;
		}
		
		if (soundpool != null) {
			soundpool.release();
		}
	}

}
