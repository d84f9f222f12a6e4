/*
 * Gives the rest of the app one cached default SharedPreferences instance and decodes the stored
 * lullaby selection. The first context passed is used to fetch the preferences, and later contexts
 * are ignored.
 */
package com.sydafen.sleepybaby.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SPHelper {

    private static SharedPreferences sharedPreferences;

    public static SharedPreferences getSp(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences;
    }
    
    public static ArrayList<Boolean> getLullabySelectionList(Context context) {
    	Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<Boolean>>(){}.getType();
		// Gson returns null for a null string, so this returns null when no selection is stored.
		ArrayList<Boolean> booleanArray =  gson.fromJson(getSp(context).getString(AppConstants.SP_LULLABY_SELECTION, null), type);
		return booleanArray;
    }

}
