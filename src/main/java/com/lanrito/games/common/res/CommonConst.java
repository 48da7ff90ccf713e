/*
 * Process-wide settings held as mutable statics, with two enums for the language and the error
 * text. setCommonSettings must run after the game name, version and channel are set. The derived
 * paths copy those values at that moment and do not follow later changes.
 */
package com.lanrito.games.common.res;

public class CommonConst {
	public static int ADS_UPDATE_COUNT = 0;
	public static boolean DEBUG_MODE = false;
	public static String CUSTOMER_UUID = "";
	public static int CAMERA_WIDTH = 800;
	public static int CAMERA_HEIGHT = 480;
	public static String F2F_GAME_NAME = "";
	public static String F2F_VERSION = "";
	public static String F2F_CHANNEL_VERSION = "";
	public static String F2F_PUSH_URL = "";
	public static String PROMOTION_SERVER_PATH = "";
	public static boolean isAdsShown = false;
	/** The game's folder and its log file, relative to the external storage root. */
	public static String F2F_GAME_PATH = "";
	public static String F2F_LOG_FILE = "";

	public enum ENUM_LANGUAGE_TYPE {
		EN, CN
	}

	public enum ERROR_TYPE {
		SEVICE_DATE_ERROR("service date error"), SEVICE_PUSH_ERROR("service push time error");

		public final String mValue;

		ERROR_TYPE(String pValue) {
			mValue = pValue;
		}
	}

	/** Derives the settings that depend on the game's name, version and channel. */
	public static void setCommonSettings() {
		F2F_GAME_PATH = "f2f/" + F2F_GAME_NAME + "/";
		// For example, name demo, version 1.0 and channel 7 give f2f/demo/log/1.0_7.log.
		F2F_LOG_FILE = F2F_GAME_PATH + "log/" + F2F_VERSION + "_" + F2F_CHANNEL_VERSION + ".log";
	}
}
