/*
 * Declares a serializable type that holds only a fixed serial version id.
 */
package com.lanrito.games.common.base;

import java.io.Serializable;

/** A promotion's message in one language. */
public class MsgInfo implements Serializable {
	public static final long serialVersionUID = 1L;
}
