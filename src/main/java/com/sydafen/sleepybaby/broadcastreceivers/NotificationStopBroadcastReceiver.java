package com.sydafen.sleepybaby.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.events.StopSoundEvent;
import com.sydafen.sleepybaby.services.PlayerService;
import com.sydafen.sleepybaby.utils.AlarmHelper;

/**
 * Handles a broadcast when the user presses the stop button in the
 * notification bar
 */
public class NotificationStopBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Notification", "Stop Pressed");

        // The registration lasts only for this call and ends at the unregister below.
        OttoManager.getInstance().register(this);

        // Both the scheduled alarms and their stored copy are removed before the service stops.
        AlarmHelper.getInstance(context).removeAlarms();
        AlarmHelper.getInstance(context).removeAlarmFromSharedPrefs();

        Intent playerService = new Intent(context, PlayerService.class);
        // Has no effect if the service isn't running.
        context.stopService(playerService);

        // Post event so subscribers know the sound has stopped
        OttoManager.getInstance().post(new StopSoundEvent());

        OttoManager.getInstance().unregister(this);
    }
}
