/*
 * Puts the icon folder f2f/promotion/icon/ under the promotion folder and sets the icon names, so
 * key abc gives abc.png.
 */
package com.lanrito.games.common.utils;

import com.lanrito.games.res.Const;

public class TablePath {
	/** Relative to the external storage root. */
	public static final String T_PROMOTION_ICON_PATH = Const.T_PROMOTION_USE_PATH + "icon/";
	/** Formatted with the game key. */
	public static final String T_ICON_NAME_FORMAT = "%s.png";
}
