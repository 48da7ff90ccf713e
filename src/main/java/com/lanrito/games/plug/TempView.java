/*
 * A plain FrameLayout made from a context, with no added behavior.
 */
package com.lanrito.games.plug;

import android.content.Context;
import android.widget.FrameLayout;

/** The view group that holds a plug's overlay. */
public class TempView extends FrameLayout {
	public TempView(Context pContext) {
		super(pContext);
	}
}
