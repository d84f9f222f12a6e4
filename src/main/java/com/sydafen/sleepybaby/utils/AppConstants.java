/*
 * Holds app-wide constants: sound-type codes, the list of choices for each sound type, shared
 * preference keys, fragment tags, and package and key strings. The preference keys are read and
 * written through SPHelper's shared preferences, for example by AlarmHelper and SleepySession. The
 * lists and codes are plain values with no link to each other in code.
 */
package com.sydafen.sleepybaby.utils;

import com.sydafen.sleepybabylite.R;

public class AppConstants {
	
	/**
	 * 60 × 60 × 24 = 86,400 seconds, which is one day.
	 */
	public static final int INDEFINITE_SECONDS = 60 * 60 * 24;
	
	/**
	 * SleepySession.getType returns 0 when nothing is stored, which equals this lullaby code.
	 */
	public static final int SOUND_TYPE_LULLABIES = 0;
	public static final int SOUND_TYPE_WHITE_NOISE = 1;
	public static final int SOUND_TYPE_NATURE_SOUNDS = 2;
	public static final int SOUND_TYPE_OWN_MUSIC = 3;
	
	public static int[] whiteNoiseValues = new int[] { R.string.heavyRain, R.string.vacuum, R.string.hairDryer, R.string.tumbleDryer };
	public static int[] natureSoundsValues = new int[] { R.string.forest, R.string.ocean, R.string.stream};
	/**
	 * Lullaby choices are asset file names, while the other two lists hold string resource ids.
	 */
	public static String[] LULLABY_FILES = new String[] { "twinkle.mp3", "lullaby.mp3", "mockingbird.mp3",
		"rockabye.mp3", "frerejacques.mp3", "littlebopeep.mp3"};
	
	/**
	 * 1000 × 60 = 60,000 milliseconds.
	 */
	public static final long ONE_MINUTE = 1000 * 60;
	
//	SHARED PREF KEYS
	public static final String SP_SESSION_MINS = "sessionMins";
	public static final String SP_SESSION_TYPE = "sessionType";
	public static final String SP_SESSION_SUB_TYPE = "sessionSubType";
	public static final String SP_SESSION_INDEFINITE = "sessionIndefinite";
	public static final String SP_SESSION_OWN_TRACKS = "sessionOwnTracksList";
	public static final String SP_LULLABY_SELECTION = "lullabySelectionList";
	/**
	 * Holds the alarm's absolute trigger time in epoch milliseconds, written by AlarmHelper, where
	 * -1 means unset.
	 */
	public static final String SP_ALARM = "alarm";
	public static final String SP_STARS_ENABLED = "starsOn";
	public static final String SP_COLOR_CHANGE_SECONDS = "colorchangesecondschange";
	public static final String SP_COLOR1 = "color1";
	public static final String SP_COLOR2 = "color2";
	public static final String SP_COLOR3 = "color3";
	public static final String SP_COLOR4 = "color4";
	public static final String SP_COLOR5 = "color5";

	public static final String SP_QUICK_START_ENABLED = "quickstartenabled";
	public static final String SP_QUICK_START_MINUTES = "quickstartminutes";
	public static final String SP_QUICK_START_TYPE = "quickstarttype";
	public static final String SP_QUICK_START_SUB_TYPE = "quickstartsubtype";
	public static final String SP_QUICK_START_INDEFINITE = "quickstartindef";
	
	public static final String FRAGMENT_TAG_MAIN_MENU = "mainMenuFragment";
	public static final String FRAGMENT_TAG_ANIMATION = "animationFragment";
	public static final String FRAGMENT_TAG_TIMER = "timerFragment";
	public static final String FRAGMENT_TAG_SETTINGS = "settingsFragment";
	public static final String FRAGMENT_TAG_COLOR = "colorFragment";
	
	public static final String FREE_PACKAGE_NAME = "com.sydafen.sleepybabylite";
	
	public static final String MM_APPID = "YOUR_MM_APP_ID";
	public static final String AMAZON_KEY = "YOUR_AMAZON_APP_KEY";
}
