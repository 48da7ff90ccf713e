package com.lanrito.games.common.res;

import android.content.Context;

/** Looks up the game's resources by name. */
public class R {
	public static String getString(Context pContext, String pName) {
		int id = pContext.getResources().getIdentifier(pName, "string", pContext.getPackageName());
		return pContext.getString(id);
	}
}
