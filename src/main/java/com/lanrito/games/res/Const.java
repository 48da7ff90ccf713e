/*
 * Game constants, including mutable statics for the full promotion's package, the exit icons, the
 * orientation and the promotion file name. PROMOTION_XML_NAME starts as the unformatted pattern.
 */
package com.lanrito.games.res;

import com.lanrito.games.common.res.CommonConst;

/** The game's constants; the common ones are inherited, so both names reach one static. */
public class Const extends CommonConst {
	/** Package of the one full promotion, set when FullPromotionHandler loads it. */
	public static String PROMOTION_ONE_PACKANME = "";
	public static final String T_PROMOTION_USE_PATH = "f2f/promotion/";
	public static int gameOverIcon0 = 0;
	public static int gameOverIcon1 = 1;
	public static boolean SCREEN_LANDSCAPE = true;
	/** Formatted with the package name and the channel into PROMOTION_XML_NAME. */
	public static final String PROMOTION_XML_NAME_FORMAT = "fullpromotion_%s_%s.xml";
	public static String PROMOTION_XML_NAME = PROMOTION_XML_NAME_FORMAT;

	public static ENUM_LANGUAGE_TYPE getLanguageType(String pSimCountry) {
		// Trims and ignores case, so both " CN " and cn pick CN; null or any other code picks EN.
		if (pSimCountry != null && pSimCountry.trim().equalsIgnoreCase("cn")) {
			return ENUM_LANGUAGE_TYPE.CN;
		}
		return ENUM_LANGUAGE_TYPE.EN;
	}
}
