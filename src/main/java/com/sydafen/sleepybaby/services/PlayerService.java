/*
 * Plays the chosen sleep sound as a started foreground service, with a notification that offers a
 * stop action. startPlaying shows that notification, takes audio focus and branches on the
 * SleepySession type. Nature sounds and white noise go to MediaLooper with a raw resource picked
 * by subtype. Lullabies and the user's own tracks run through the service's MediaPlayer, which
 * onCompletion reloads with the next track while isPlaying stays true. stopPlaying undoes all of
 * this on destroy or when audio focus is lost; focus loss also posts a BackPressedEvent on the
 * bus.
 */
package com.sydafen.sleepybaby.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.sydafen.sleepybaby.activities.MainActivity;
import com.sydafen.sleepybaby.broadcastreceivers.NotificationStopBroadcastReceiver;
import com.sydafen.sleepybaby.events.BackPressedEvent;
import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.MediaLooper;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybaby.utils.SleepySession;
import com.sydafen.sleepybabylite.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class PlayerService extends Service implements
		AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	// Audio Managers
	private AudioManager audioManager;

	public boolean isPlaying = false;
	/**
	 * Serves as the id for both notify and startForeground, so the foreground notification
	 * replaces the one just posted instead of adding a second.
	 */
	public static final int APP_ID = 1223;
	MediaPlayer mp = new MediaPlayer();
	ArrayList<String> selectedLullabies;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY means the system won't recreate the service with this command after
		// killing it.
		OttoManager.getInstance().register(this);
		startPlaying();
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		OttoManager.getInstance().unregister(this);
		stopPlaying();
		super.onDestroy();
	}

	private void startPlaying() {
		Log.d("SERVICE", "Start Called @ " + System.currentTimeMillis());
		displayNotification();

		isPlaying = true;

		audioManager = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);

		audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		// Session type: 0 lullabies, 1 white noise, 2 nature sounds, 3 own tracks
		switch (SleepySession.getInstance(getBaseContext()).getType()) {
		case AppConstants.SOUND_TYPE_NATURE_SOUNDS:
			// Subtypes outside 0 to 2 here, or outside 0 to 3 for white noise below, match no case
			// and play nothing.
			switch (SleepySession.getInstance(getBaseContext()).getSubType()) {
			case 0:
				MediaLooper.getInstance(getBaseContext()).play(R.raw.forest);
				break;
			case 1:
				MediaLooper.getInstance(getBaseContext()).play(R.raw.ocean);
				break;
			case 2:
				MediaLooper.getInstance(getBaseContext()).play(R.raw.stream);
				break;
			}
			break;
		case AppConstants.SOUND_TYPE_WHITE_NOISE:
			switch (SleepySession.getInstance(getBaseContext()).getSubType()) {
			case 2:
				MediaLooper.getInstance(getBaseContext()).play(R.raw.hairdryer);
				break;
			case 1:
				MediaLooper.getInstance(getBaseContext()).play(R.raw.vacuum);
				break;
			case 3:
				MediaLooper.getInstance(getBaseContext()).play(
						R.raw.tumbledryer);
				break;
			case 0:
				MediaLooper.getInstance(getBaseContext()).play(R.raw.rain);
				break;
			}
			break;
		case AppConstants.SOUND_TYPE_LULLABIES:
			startPlayingMediaPlayer();
			break;
		case AppConstants.SOUND_TYPE_OWN_MUSIC:
			// Own tracks start from the first entry. With an empty track list nothing plays and
			// only a toast is shown.
			SleepySession.getInstance(getBaseContext()).setCurrentTrack(0);
			if (SleepySession.getInstance(PlayerService.this).getOwnTracks().size() != 0)
				startPlayingMediaPlayer();
			else
				Toast.makeText(
						getBaseContext(),
						"Something has gone wrong, please try again",
						Toast.LENGTH_LONG).show();
			break;
		}
	}

	private void stopPlaying() {
		Log.i("Service", "Stopping Sound");
		// Stopping a player that never reached a playable state throws, so errors here are
		// ignored. The field is nulled so the next start builds a new player and a late onPrepared
		// finds nothing to start.
		if (mp != null) {
			try {
				mp.stop();
				mp.release();
			} catch (Exception e) {
			}
			mp = null;
		}
		MediaLooper.getInstance(getBaseContext()).stop();
		isPlaying = false;
		Log.i("Service", "stopForeground");
		// Removes the notification along with foreground status. audioManager is only set in
		// startPlaying, so that must have run first.
		stopForeground(true);
		audioManager.abandonAudioFocus(this);
	}

	private void startPlayingMediaPlayer() {
		// After stopPlaying the field is null, so a fresh player is made here.
		if (mp == null) {
			mp = new MediaPlayer();
		}
		try {
			if (SleepySession.getInstance(getBaseContext()).getType() == AppConstants.SOUND_TYPE_LULLABIES) {
				// Lullabies begin at a random index among the selected files. nextInt needs a size
				// of at least one, which the settings screen keeps by re-checking the last box
				// when it is unchecked.
				Random rand = new Random();
				SleepySession.getInstance(getBaseContext()).setCurrentTrack(
						rand.nextInt(getSelectedLullabies().size()));
			} else
				SleepySession.getInstance(getBaseContext()).setCurrentTrack(0);

			if (SleepySession.getInstance(getBaseContext()).getType() == AppConstants.SOUND_TYPE_LULLABIES) {
				AssetFileDescriptor afd = getAssets().openFd(
						getSelectedLullabies().get(
								SleepySession.getInstance(getBaseContext())
										.getCurrentTrack()));
				// The player reads from the asset's offset and length within the descriptor.
				// MediaPlayer allows closing the descriptor once setDataSource has returned.
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
			} else {
				mp.setDataSource(SleepySession.getInstance(getBaseContext())
						.getOwnTracks()
						.get(SleepySession.getInstance(getBaseContext())
								.getCurrentTrack()));
			}
			mp.setLooping(false);
			// Preparation runs in the background and onPrepared starts playback. setLooping(false)
			// lets onCompletion fire so the track can advance.
			mp.prepareAsync();
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Something has gone wrong, please try again", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// isPlaying is false once stopPlaying has run, so a completion that arrives after stopping
		// doesn't load another track.
		if (isPlaying) {
			int currentTrack = SleepySession.getInstance(getBaseContext())
					.getCurrentTrack();
			// Advances and wraps: with three selected lullabies, track 2 becomes (2 + 1) % 3 = 0.
			if (SleepySession.getInstance(getBaseContext()).getType() == AppConstants.SOUND_TYPE_LULLABIES)
				SleepySession.getInstance(getBaseContext()).setCurrentTrack(
						++currentTrack % getSelectedLullabies().size());
			else
				SleepySession.getInstance(getBaseContext()).setCurrentTrack(
						++currentTrack
								% SleepySession.getInstance(getBaseContext())
										.getOwnTracks().size());

			if (mp == null) {
				mp = new MediaPlayer();
			}
			try {
				// reset returns the finished player to the idle state that setDataSource requires.
				mp.reset();
				if (SleepySession.getInstance(getBaseContext()).getType() == AppConstants.SOUND_TYPE_LULLABIES) {
					AssetFileDescriptor afd = getAssets().openFd(
							getSelectedLullabies().get(
									SleepySession.getInstance(getBaseContext())
											.getCurrentTrack()));
					mp.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
				} else {
					mp.setDataSource(SleepySession
							.getInstance(getBaseContext())
							.getOwnTracks()
							.get(SleepySession.getInstance(getBaseContext())
									.getCurrentTrack()));
				}
				mp.setLooping(false);
				mp.prepareAsync();
				mp.setOnPreparedListener(this);
				mp.setOnCompletionListener(this);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Something has gone wrong, please try again", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Checks the field rather than the argument, so a player that stopPlaying released and
		// nulled before preparation finished isn't started.
		if (PlayerService.this.mp != null)
			PlayerService.this.mp.start();
	}

	private void displayNotification() {
		Intent resultIntent = new Intent(getBaseContext(), MainActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With CLEAR_TOP and SINGLE_TOP, tapping the notification brings back an existing
		// MainActivity instead of stacking a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, 0);

		Intent stopIntent = new Intent(this,
				NotificationStopBroadcastReceiver.class);
		// The stop action sends a broadcast to NotificationStopBroadcastReceiver instead of
		// calling the service directly.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, stopIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle("Sleepy Sounds")
				.setContentText(getString(R.string.notificationclick))
				.setContentIntent(pendingIntent)
				.addAction(R.drawable.ic_action_playback_stop, "Stop Music", pi);

		Notification notification = mBuilder.build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(APP_ID, notification);

		startForeground(APP_ID, notification);
	}

	private ArrayList<String> getSelectedLullabies() {
		// Built once per service instance. Each true position in the saved selection adds the file
		// at the same index of LULLABY_FILES, so [true, false, true] yields files 0 and 2.
		// Selection changes made later are not seen until the service is created again.
		if (selectedLullabies == null) {
			selectedLullabies = new ArrayList<String>();
			ArrayList<Boolean> tempLullabySelectionList = SPHelper.getLullabySelectionList(getBaseContext());

			for (int i = 0; i < tempLullabySelectionList.size(); i++) {
				if (tempLullabySelectionList.get(i)) {
					selectedLullabies.add(AppConstants.LULLABY_FILES[i]);
				}
			}
		}
		return selectedLullabies;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Transient and permanent loss stop playback and post BackPressedEvent. Ducking is only
		// logged.
		switch (focusChange) {
		// Loss transient can duck
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Log.d("AudioManager", "Loss Transient Can Duck");
			break;
		// Loss Transient
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.d("AudioManager", "Loss Transient");
			stopPlaying();
			Log.d("AudioLoss", "sending event");
			OttoManager.getInstance().post(new BackPressedEvent());
			break;
		// Loss Focus
		case AudioManager.AUDIOFOCUS_LOSS:
			Log.d("AudioManager", "Loss");
			// There is no case for regaining focus, so after either loss nothing here restarts
			// playback.
			stopPlaying();
			OttoManager.getInstance().post(new BackPressedEvent());
			break;
		}
	}
}
