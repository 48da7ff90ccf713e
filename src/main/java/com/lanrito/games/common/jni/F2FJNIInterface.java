/*
 * Static entry points route plug calls to the one registered activity. setInstance must run first;
 * until then, or after it is set to null, every call answers null. Native calls go through doPlug
 * and calls between plugs go through doJavaPlug.
 */
package com.lanrito.games.common.jni;

import com.lanrito.games.common.activity.F2FGameActivity;

import java.util.HashMap;

/** The bridge to the plugs: the native game and the plugs themselves call a plug by its short name. */
public class F2FJNIInterface {
	private static F2FGameActivity sActivity;

	public static void setInstance(F2FGameActivity pActivity) {
		sActivity = pActivity;
	}

	public static HashMap<String, String> invokeMethod(String pClassName, String pMethod,
			HashMap<String, String> pParameterMap) {
		return sActivity == null ? null : sActivity.doPlug(pClassName, pMethod, pParameterMap);
	}

	public static HashMap<String, String> invokeJavaMethod(String pClassName, String pMethod,
			HashMap<String, String> pParameterMap) {
		return sActivity == null ? null : sActivity.doJavaPlug(pClassName, pMethod, pParameterMap);
	}
}
