/*
 * Builds a plug by reflection through its no-argument constructor. Any failure, including a class
 * that is not a PlugObject, logs and answers null.
 */
package com.lanrito.games.plug;

import android.util.Log;

public class PlugFactory {
	/** Makes the plug of that class; null when there is no such plug class. */
	public static PlugObject getInstance(String pClassName) {
		try {
			return (PlugObject) Class.forName(pClassName).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.e("PlugFactory", "no plug " + pClassName + ": " + e);
			return null;
		}
	}
}
