/*
 * Holds one more-games entry. The constructor fills the server fields, while the icon file name
 * and isDownloadIcon start empty and false for later code to set.
 */
package com.lanrito.games.plug;

/** One game of the more-games list. */
public class PromotionInfo {
	public String packageName;
	public String downloadUrl;
	public String title;
	public String detail;
	/** The icon's URL on the server. */
	public String iconPath;
	/** The downloaded icon, relative to the external storage root. */
	public String iconName = "";
	public boolean isDownloadIcon = false;

	public PromotionInfo(String pPackageName, String pDownloadUrl, String pTitle, String pDetail, String pIconUrl) {
		packageName = pPackageName;
		downloadUrl = pDownloadUrl;
		title = pTitle;
		detail = pDetail;
		iconPath = pIconUrl;
	}
}
