/*
 * Creates the promotion folder and its icon subfolder under external storage; createDir makes any
 * missing parents, so the order does not matter.
 */
package com.lanrito.games.common.res;

import com.lanrito.games.common.utils.TablePath;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.res.Const;

public class F2FFile {
	/** Makes the folders that the promotion files go to. */
	public static void inizillie() throws Exception {
		Utils.createDir(Const.T_PROMOTION_USE_PATH);
		Utils.createDir(TablePath.T_PROMOTION_ICON_PATH);
	}
}
