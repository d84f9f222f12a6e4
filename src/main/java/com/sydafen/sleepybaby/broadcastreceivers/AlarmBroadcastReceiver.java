package com.sydafen.sleepybaby.broadcastreceivers;

/**
 * Receives the alarm that AlarmHelper schedules for the session's end, and ends the session as the
 * notification's Stop does: the alarm cleared, PlayerService stopped, StopSoundEvent posted.
 */
public class AlarmBroadcastReceiver extends NotificationStopBroadcastReceiver {
}
