/*
 * An Android Cocos2d-x game activity that sets up shared static settings and a set of plug objects
 * before the game runs. On creation it makes the window fullscreen and resets several static
 * config values. It then reads config/f2fpropers.properties from the assets, records screen size,
 * version and channel, and builds the plugs into plugMap. Each pause, resume, destroy and
 * configuration change is passed on to every registered plug, and a partial wake lock is held
 * between resume and pause. doPlug and doJavaPlug forward calls to a plug chosen by its name.
 */
package com.lanrito.games.common.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lanrito.games.common.config.CommonConfig;
import com.lanrito.games.common.jni.AnalyticXBridge;
import com.lanrito.games.common.jni.F2FJNIInterface;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.plug.PlugFactory;
import com.lanrito.games.plug.PlugObject;
import com.lanrito.games.plug.PromotionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

public class F2FGameActivity extends Cocos2dxActivity {

	/**
	 * A new lock is created on each resume and released on pause only if it is held, so a failed
	 * acquire leaves nothing to release.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Set to the newest instance in onCreate, so other code can reach the running activity through
	 * a static field.
	 */
	public static F2FGameActivity signActivity = null;

	Class<?> adsOwnerClass = null;

	/**
	 * Keyed by the exact plug name from the plugname list, holding only plugs whose newInstance
	 * returned true; the lifecycle methods below iterate it.
	 */
	public HashMap<String, PlugObject> plugMap = new HashMap<String, PlugObject>();

	/**
	 * Prefixed to each plug name to build the class name given to PlugFactory, so "AdView" becomes
	 * "com.lanrito.games.plug.AdView".
	 */
	final String plug_pageName = "com.lanrito.games.plug.";

	public ArrayList<PromotionInfo> mPromtionList = new ArrayList<PromotionInfo>();

	
	// load so for jni
	static {
		// Loaded in the static initializer so the native code is present before any instance or
		// JNI bridge is used.
		System.loadLibrary("testcpp");  
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before content is added to the window, so the window
		// setup comes ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.onCreate(savedInstanceState);
		CommonConst.ADS_UPDATE_COUNT = 0;
		CommonConst.DEBUG_MODE = false;
		CommonConfig.enableFlurry =true;
		CommonConst.CUSTOMER_UUID = Utils.getCustomerUUId(this);
		signActivity = this;
		Utils.initance(this);	//init utils

		// This sets CommonConfig.FLURRY_ID, so it must run before the log line that prints it.
		loadAdsProperties();
		Log.e("F2FGameActivity", "onCreate");
		Log.e("f2f", "FLURRY API KEY"+ CommonConfig.FLURRY_ID);

		
		// 对应JNI接口的静态实例方法：主要用于java调用c++
		F2FJNIInterface.setInstance(this);
		AnalyticXBridge.setInstance(this);
		
		loadCommonSettings();
		//当前视图
		loadDisplay();
		//load切换插件
		loadPlugs();
		//加载我们公司提供的服务（暂不支持）
		loadService();
	}

	// 暂不支持，如要支持，自己实现
	private void loadService() {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Of the keys read, only a non-empty flurryid changes state: it is copied to FLURRY_ID and the
	 * loop stops there. If the file cannot be opened or read, FLURRY_ID keeps its earlier value.
	 */
	private void loadAdsProperties() {
		Properties pro = new Properties();
		try {
			InputStream is = getAssets().open("config/f2fpropers.properties");
			pro.load(is);
			is.close();

			Set<?> s = pro.keySet();
			Iterator<?> it = s.iterator();
			while (it.hasNext()) {
				String id = (String) it.next();
				String value = pro.getProperty(id);
				if (id.equals("adsid") && value != null && !value.equals(""))
					;
				else if (id.equals("flurryid") && value != null
						&& !value.equals("")) {
					CommonConfig.FLURRY_ID = value;
					break;
				} else if (id.equals("appid") && value != null
						&& !value.equals(""))
					;
				else if (id.equals("secretkey") && value != null
						&& !value.equals(""))
					;
			}
		} catch (IOException e) {
			Log.v("adsid.properties load failed!", e.toString());
		}
		Log.v("ads id", CommonConfig.ADVIEW_ID);
	}

	public void loadDisplay() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The longer side becomes the width, giving landscape sizes whatever the current
		// orientation; a 720x1280 display gives width 1280 and height 720.
		CommonConst.CAMERA_WIDTH = Math.max(display.getWidth(),
				display.getHeight());
		CommonConst.CAMERA_HEIGHT = Math.min(display.getWidth(),
				display.getHeight());
	}

	/**
	 * If the package lookup fails, version and channel keep their earlier values, but
	 * setCommonSettings still runs.
	 */
	public void loadCommonSettings() {
		String packagename = this.getPackageName();
		CommonConst.F2F_GAME_NAME = Utils.getGameName(packagename);

		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo pinfo = packageManager.getPackageInfo(packagename,
					PackageManager.GET_CONFIGURATIONS);
			CommonConst.F2F_VERSION = pinfo.versionName;
			CommonConst.F2F_CHANNEL_VERSION = Utils.getChanelId(this);
			Log.i("f2f", "channel:" + CommonConst.F2F_CHANNEL_VERSION);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Get Package Name Error!", e.toString());
		}
		CommonConst.setCommonSettings();

		Log.i("f2f", String.valueOf(CommonConfig.enableFlurry));
	}

	protected void onPause() {
		super.onPause();
		Iterator<Map.Entry<String, PlugObject>> iter = plugMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			PlugObject val = iter.next().getValue();
			val.onPause();
		}
		releaseWakeLock();
	}

	protected void onResume() {
		super.onResume();
		Iterator<Map.Entry<String, PlugObject>> iter = plugMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			PlugObject val = iter.next().getValue();
			val.onResume();
		}
		acquireWakeLock();
	}

	/**
	 * The Flurry session ends before teardown, and the process is then killed, so no static state
	 * carries over to the next launch.
	 */
	protected void onDestroy() {
		AnalyticXBridge.endFlurrySession();
		super.onDestroy();
		Iterator<Map.Entry<String, PlugObject>> iter = plugMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			PlugObject val = iter.next().getValue();
			val.onDestroy();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Iterator<Map.Entry<String, PlugObject>> iter = plugMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			PlugObject val = iter.next().getValue();
			val.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Reads the properties file again, separately from loadAdsProperties. If the file cannot be
	 * read, no plugs are registered and the promotion update is skipped.
	 */
	public void loadPlugs() {
		Properties pro = new Properties();
		try {
			InputStream is = getAssets().open("config/f2fpropers.properties");
			pro.load(is);
			is.close();
			String plugsName = pro.getProperty("plugname");

			if (plugsName == null || plugsName.equals("")) {
				// Used when plugname is absent or empty.
				plugsName = "Promtion,AdView";
			}
			
			if (pro.getProperty("F2F_PUSH_URL") != null && !pro.getProperty("F2F_PUSH_URL").equals("")) {
				CommonConst.F2F_PUSH_URL =  pro.getProperty("F2F_PUSH_URL");
			}
			// Checked after F2F_PUSH_URL, so a non-empty PROMOTION_SERVER_PATH also replaces
			// F2F_PUSH_URL even when that key was set.
			if (pro.getProperty("PROMOTION_SERVER_PATH") != null && !pro.getProperty("PROMOTION_SERVER_PATH").equals("")) {
				CommonConst.PROMOTION_SERVER_PATH =  pro.getProperty("PROMOTION_SERVER_PATH");
				CommonConst.F2F_PUSH_URL = CommonConst.PROMOTION_SERVER_PATH;
			}
			
			// Names are not trimmed, so "Promtion, AdView" yields " AdView" as both the class
			// suffix and the map key. A repeated name replaces the earlier entry.
			String[] plugsList = plugsName.split(",");
			for (int i = 0; i < plugsList.length; i++) {
				PlugObject plug = PlugFactory
						.getInstance(plug_pageName + plugsList[i]);
				// A plug is kept only if the factory returns one and its newInstance with this
				// activity and the properties reports success.
				if (plug != null && plug.newInstance(this, pro)) {
					plugMap.put(plugsList[i], plug);
				}
			}
			
			Utils.updateServerPromotionInfo(this);
		} catch (IOException e) {
			Log.v("adsid.properties load failed!", e.toString());
		}
	}

	/**
	 * Returns null when no plug is registered under that exact name, for example "AdView".
	 */
	public HashMap<String, String> doPlug(String pClassName, String pMethod,
			HashMap<String, String> pParameterMap) {
		PlugObject plug = plugMap.get(pClassName);
		if (plug != null)
			return plug.invokeHashMap(pMethod, pParameterMap);
		return null;
	}

	public HashMap<String, String> doJavaPlug(String pClassName,
			String pMethod, HashMap<String, String> pParameterMap) {
		PlugObject plug = plugMap.get(pClassName);
		if (plug != null)
			return plug.invokeHashMapToJava(pMethod, pParameterMap);
		return null;
	}

	/**
	 * The back key is consumed on key up and shows the game-over dialog instead of closing the
	 * activity.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gameFinish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	public void gameFinish() {
		Utils.showGameOverDialog(this);
	}

	/**
	 * If the wake lock permission is missing, the SecurityException is only logged and the lock
	 * stays unheld.
	 */
	private void acquireWakeLock() {
		this.mWakeLock = ((PowerManager) this
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "AndEngine");
		try {
			this.mWakeLock.acquire();
		} catch (SecurityException se) {
			Log.e("You have to add\n\t<uses-permission android:name=\"android.permission.WAKE_LOCK\"/>\nto your AndroidManifest.xml !",
					"");
		}
	}

	/**
	 * The isHeld check keeps a pause before any resume, or after a failed acquire, from releasing
	 * an unheld lock.
	 */
	private void releaseWakeLock() {
		if (this.mWakeLock != null && this.mWakeLock.isHeld())
			this.mWakeLock.release();
	}
}
