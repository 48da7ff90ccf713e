/*
 * A serializable key and value pair whose fields start as empty strings.
 */
package com.lanrito.games.common.base;

import java.io.Serializable;

public class ExtraInfo implements Serializable {
	public static final long serialVersionUID = 1L;
	public String mExtraKey = "";
	public String mExtraValue = "";
}
