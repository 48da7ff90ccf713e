/*
 * Process-wide analytics settings held as mutable statics: a switch that starts off and two ids
 * that start empty.
 */
package com.lanrito.games.common.config;

public class CommonConfig {
	public static boolean enableFlurry = false;
	public static String FLURRY_ID = "";
	public static String ADVIEW_ID = "";
}
