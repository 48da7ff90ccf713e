/*
 * Fetches the full promotion document over HTTP, saves a copy under the promotion folder, and
 * parses it with AndEngine's LevelLoader into public fields that the plugs read. When the
 * promotion is enabled, it publishes the package to Const and prepares the background: it decodes
 * a picture from the server or only checks that the asset opens. isLoadResoure tells callers the
 * background is ready, and every failure propagates as an exception from showPromtion.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.res.Const;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.anddev.andengine.level.LevelLoader;
import org.anddev.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

/**
 * Fetches the full promotion from the promotion server: an element FullPromotion with enable,
 * packageName, appStoreName, url, url2, pathType (0 a picture on the server, 1 an asset), path,
 * title and detail.
 */
public class FullPromotionHandler {
	public boolean isLoadResoure = false;
	public boolean enableFullPromotion = false;
	public String appStoreName = "";
	/** The promotion's store URL, and its download link for a device without that store. */
	public String pURLString = "";
	public String pURLString2 = "";
	public int XML_PATH_TYPE = 0;
	public Bitmap textBitmap = null;
	public String pBgPath = "";
	public String pTitle = "";
	public String pDetail = "";
	private String pPackageName = "";

	public void showPromtion(Activity pActivity, String pUrl) throws Exception {
		byte[] xml = Utils.readUrl(pUrl);
		// The class lock keeps two threads from writing the shared file at once; the parse below
		// uses the bytes in memory, not the file.
		synchronized (FullPromotionHandler.class) {
			Utils.createDir(Const.T_PROMOTION_USE_PATH);
			FileOutputStream out = new FileOutputStream(
					Utils.getExternalFile(Const.T_PROMOTION_USE_PATH + Const.PROMOTION_XML_NAME));
			out.write(xml);
			out.close();
		}
		LevelLoader levelLoader = new LevelLoader();
		levelLoader.registerEntityLoader("FullPromotion", new LevelLoader.IEntityLoader() {
			@Override
			public void onLoadEntity(String pEntityName, Attributes pAttributes) {
				// Only the exact text 1 enables the promotion. A missing attribute throws, so the
				// element must carry all nine attributes.
				enableFullPromotion = "1".equals(SAXUtils.getAttributeOrThrow(pAttributes, "enable"));
				pPackageName = SAXUtils.getAttributeOrThrow(pAttributes, "packageName");
				appStoreName = SAXUtils.getAttributeOrThrow(pAttributes, "appStoreName");
				pURLString = SAXUtils.getAttributeOrThrow(pAttributes, "url");
				pURLString2 = SAXUtils.getAttributeOrThrow(pAttributes, "url2");
				// A pathType that is not a number throws NumberFormatException out of the parse.
				XML_PATH_TYPE = Integer.parseInt(SAXUtils.getAttributeOrThrow(pAttributes, "pathType"));
				pBgPath = SAXUtils.getAttributeOrThrow(pAttributes, "path");
				pTitle = SAXUtils.getAttributeOrThrow(pAttributes, "title");
				pDetail = SAXUtils.getAttributeOrThrow(pAttributes, "detail");
			}
		});
		levelLoader.loadLevelFromStream(new ByteArrayInputStream(xml));
		// A disabled promotion still leaves the saved file and the parsed fields in place, but
		// Const and isLoadResoure are not touched.
		if (!enableFullPromotion) {
			return;
		}
		Const.PROMOTION_ONE_PACKANME = pPackageName;
		if (XML_PATH_TYPE == 0) {
			byte[] picture = Utils.readUrl(pBgPath);
			textBitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
			// Data that cannot be decoded leaves isLoadResoure false instead of throwing.
			isLoadResoure = textBitmap != null;
		} else {
			InputStream asset = pActivity.getAssets().open(pBgPath);
			// The asset is opened only to prove that it exists; a missing one throws before
			// isLoadResoure is set.
			asset.close();
			isLoadResoure = true;
		}
	}
}
