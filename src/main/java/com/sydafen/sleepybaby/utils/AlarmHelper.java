/*
 * Schedules one wake-up alarm that fires AlarmBroadcastReceiver and records its trigger time in
 * shared preferences. setAlarm cancels any earlier alarm and clears the stored time before
 * scheduling, so at most one alarm and one stored time exist at once. removeAlarms can find the
 * scheduled alarm because both methods build their PendingIntent from createAlarmIntent with
 * request code 0.
 */
package com.sydafen.sleepybaby.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sydafen.sleepybaby.broadcastreceivers.AlarmBroadcastReceiver;

import java.util.Calendar;

public class AlarmHelper {
	public Context context;
	private static AlarmHelper instance;
	private AlarmManager alarmManager;
	
	public AlarmHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * The first context passed is kept for the life of the singleton, and contexts given on later
	 * calls are ignored.
	 */
	public static AlarmHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmHelper(context);
		}
		return instance;
	}
	
	public AlarmManager getAlarmManager() {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		return alarmManager;
	}
	
	public void setAlarm(int secondsUntilAlarm) {
		removeAlarms();
		removeAlarmFromSharedPrefs();
		PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, createAlarmIntent(context), 0);
		// The trigger time is absolute wall-clock milliseconds, and this same value is what gets
		// stored: for example, 1800 seconds gives now plus 1,800,000 ms.
		long alarmTime = Calendar.getInstance().getTimeInMillis() + (secondsUntilAlarm * 1000);
		getAlarmManager().set(AlarmManager.RTC_WAKEUP, alarmTime, pending);
		addAlarmToSharedPrefs(alarmTime);
	}
	
	public Intent createAlarmIntent(Context context) {
		Intent intent = new Intent(context.getApplicationContext(), AlarmBroadcastReceiver.class);
		// The target class, data and action together decide whether two PendingIntents match, so
		// these fixed values let cancel find the alarm set earlier.
		intent.setData(Uri.parse("sleepysounds://" + 1));
		intent.setAction("" + 1);
		return intent;
	}
	
	public void removeAlarms() {
		PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, createAlarmIntent(context), 0);
		try {
			getAlarmManager().cancel(pending);
		} catch (Exception e) {
			
		}
	}
	
	public void addAlarmToSharedPrefs(long alarm) {
		SharedPreferences.Editor editor = SPHelper.getSp(context).edit();
		// The value -1 marks that no alarm time is stored.
		if (SPHelper.getSp(context).getLong(AppConstants.SP_ALARM, -1) != -1) {
			editor.remove(AppConstants.SP_ALARM);
			editor.commit();			
		}
		editor.putLong(AppConstants.SP_ALARM, alarm);
		editor.commit();
	}
	
	public void removeAlarmFromSharedPrefs() {
		SharedPreferences.Editor editor = SPHelper.getSp(context).edit();
		editor.remove(AppConstants.SP_ALARM);
		editor.commit();
	}

}
