/*
 * Reports whether the device's Android version is at least Lollipop or at least Ice Cream
 * Sandwich.
 */
package com.sydafen.sleepybaby.utils;

import android.os.Build;

public class UtilityMethods {

	public static boolean isLollipopOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public static boolean isIceCreamSandwichOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
}
