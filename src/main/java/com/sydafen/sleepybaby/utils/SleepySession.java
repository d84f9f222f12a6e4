/*
 * Exposes the current sleep session's settings. Each is read from and written straight to
 * SPHelper's shared preferences, except the track index, which lives only in memory on the
 * singleton. Each preference setter commits at once, so a getter called afterwards sees the new
 * value. Getters fall back to 0, false or an empty list when nothing is stored.
 */
package com.sydafen.sleepybaby.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SleepySession {

	private static Context mContext;
	private static SleepySession instance;
	
	public int currentTrack;
	
	public static SleepySession getInstance(Context context) {
		// Overwritten on every call, though SPHelper keeps the preferences it fetched with the
		// first context it was given.
		mContext = context;
		if (instance == null) {
			instance = new SleepySession();
			instance.setCurrentTrack(0);
		}
		return instance;
	}
	
	public int getMinutes() {
		return getSp().getInt(AppConstants.SP_SESSION_MINS, 0);
	}
	
	public void setMinutes(int minutes) {
		getEditor().putInt(AppConstants.SP_SESSION_MINS, minutes).commit();
	}
	
	public int getType() {
		return getSp().getInt(AppConstants.SP_SESSION_TYPE, 0);
	}
	
	public void setType(int type) {
		getEditor().putInt(AppConstants.SP_SESSION_TYPE, type).commit();
	}
	
	public int getSubType() {
		return getSp().getInt(AppConstants.SP_SESSION_SUB_TYPE, 0);
	}
	
	public void setSubType(int subtype) {
		getEditor().putInt(AppConstants.SP_SESSION_SUB_TYPE, subtype).commit();
	}
	
	public boolean isIndefinite() {
		return getSp().getBoolean(AppConstants.SP_SESSION_INDEFINITE, false);
	}
	
	public void setIndefinite(boolean indefinite) {
		getEditor().putBoolean(AppConstants.SP_SESSION_INDEFINITE, indefinite).commit();
	}
	
	public ArrayList<String> getOwnTracks() {
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<String>>(){}.getType();
		// Own tracks are stored as one JSON array string. Gson gives null when the key is absent,
		// and that null is replaced below with an empty list.
		ArrayList<String> stringArray =  gson.fromJson(getSp().getString(AppConstants.SP_SESSION_OWN_TRACKS, null), type);
		if (stringArray == null) {
			stringArray = new ArrayList<String>();
		}
		return stringArray;
	}
	
	public void setOwnTracks(ArrayList<String> ownTracks) {
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<String>>(){}.getType();
		getEditor().putString(AppConstants.SP_SESSION_OWN_TRACKS, gson.toJson(ownTracks, type)).commit();
	}
	
	public int getCurrentTrack() {
		return currentTrack;
	}
	
	public void setCurrentTrack(int currentTrack) {
		this.currentTrack = currentTrack;
	}
	
	private SharedPreferences getSp() {
		return SPHelper.getSp(mContext);
	}
	
	private SharedPreferences.Editor getEditor() {
		return SPHelper.getSp(mContext).edit();
	}
	
}
