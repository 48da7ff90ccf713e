/*
 * Base plug with do-nothing defaults: subclasses override the calls they answer and the lifecycle
 * hooks that the activity forwards. newInstance must run before any call that uses mActivity,
 * which stays null until then.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Properties;

/** A plug-in of the game: made by PlugFactory, registered by the activity under its short name. */
public class PlugObject {
	public Activity mActivity;

	/** Keeps the activity; a plug that cannot start answers false and is not registered. */
	public boolean newInstance(Activity pActivity, Properties pHaspMap) {
		mActivity = pActivity;
		return true;
	}

	/** A call from the native game; null when the method gives no answer. */
	public HashMap<String, String> invokeHashMap(String pMethod, HashMap<String, String> pParameterMap) {
		return null;
	}

	/** A call from another plug; unless a plug answers it otherwise, it is the native call. */
	public HashMap<String, String> invokeHashMapToJava(String pMethod, HashMap<String, String> pParameterMap) {
		// A plug that overrides only invokeHashMap therefore serves native callers and plug
		// callers alike.
		return invokeHashMap(pMethod, pParameterMap);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration pNewConfig) {
	}
}
