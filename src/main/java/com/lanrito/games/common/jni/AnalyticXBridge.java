/*
 * Keeps the current activity in a static field so that the analytics session can be ended later.
 * Ending logs the id only when an activity is set and the flag is on, and it always clears the
 * stored activity.
 */
package com.lanrito.games.common.jni;

import android.app.Activity;
import android.util.Log;

import com.lanrito.games.common.config.CommonConfig;

/** The analytics session of the activity; the analytics service itself is not part of this code. */
public class AnalyticXBridge {
	private static Activity sActivity;

	public static void setInstance(Activity pActivity) {
		sActivity = pActivity;
	}

	public static void endFlurrySession() {
		if (sActivity != null && CommonConfig.enableFlurry) {
			Log.i("AnalyticXBridge", "end session " + CommonConfig.FLURRY_ID);
		}
		sActivity = null;
	}
}
