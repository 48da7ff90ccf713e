/*
 * All the work happens in the constructor, which blocks on the network and so belongs off the UI
 * thread. It reads the list for this package and channel and keeps only the entries that
 * chkF2FInfoEanble accepts for the installed packages and the SIM country. It then decodes up to
 * three icons into textBitmaplist, keyed by icon URL. isEnablePromotion tells whether any entry
 * survived; a failed read or parse leaves every field empty.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanrito.games.common.base.ExtraInfo;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.utils.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.anddev.andengine.level.LevelLoader;
import org.anddev.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

/**
 * Loads the scroll promotion list from the promotion server: promotion elements with gameKey,
 * iconPath, country, appstoreClassName, downloadUrl, data and extra. Only the entries that this
 * device may show are kept; the icons of the first three are fetched.
 */
public class ScrollPromotionHandler {
	public static class PromotionMsgInfo {
		public ArrayList<PromotionElementEntity> mMsgInfoList = new ArrayList<PromotionElementEntity>();
	}

	public static class WebPromotionXml {
		public PromotionMsgInfo mMsgInfo = new PromotionMsgInfo();
	}

	public boolean isEnablePromotion = false;
	public WebPromotionXml mWebPromotionXml = new WebPromotionXml();
	public HashMap<String, Bitmap> textBitmaplist = new HashMap<String, Bitmap>();

	public ScrollPromotionHandler(Activity pActivity) {
		final ArrayList<PromotionElementEntity> all = new ArrayList<PromotionElementEntity>();
		try {
			// The channel comes from CommonConst, so it must be set before this runs.
			String url = CommonConst.F2F_PUSH_URL + "PromtionOptServlet?type=getScrollPromotion&packageName="
					+ pActivity.getPackageName() + "&chanelId=" + CommonConst.F2F_CHANNEL_VERSION;
			LevelLoader levelLoader = new LevelLoader();
			// Each promotion element adds one entity, in document order. The entities go into a
			// local list first, so a parse that throws partway through keeps none of them.
			levelLoader.registerEntityLoader("promotion", new LevelLoader.IEntityLoader() {
				@Override
				public void onLoadEntity(String pEntityName, Attributes pAttributes) {
					PromotionElementEntity entity = new PromotionElementEntity();
					entity.mGameKey = SAXUtils.getAttributeOrThrow(pAttributes, "gameKey");
					entity.mIconPath = SAXUtils.getAttributeOrThrow(pAttributes, "iconPath");
					entity.mCountry = SAXUtils.getAttributeOrThrow(pAttributes, "country");
					entity.mAppstoreClassName = SAXUtils.getAttributeOrThrow(pAttributes, "appstoreClassName");
					entity.mF2FDownloadUrl = SAXUtils.getAttributeOrThrow(pAttributes, "downloadUrl");
					String data = SAXUtils.getAttributeOrThrow(pAttributes, "data");
					// An empty data or extra attribute adds nothing here; a non-empty one adds
					// exactly one item.
					if (!data.equals("")) {
						entity.mDataInfo.add(data);
					}
					String extra = SAXUtils.getAttributeOrThrow(pAttributes, "extra");
					if (!extra.equals("")) {
						// Only the value is set; the key keeps its empty default.
						ExtraInfo extraInfo = new ExtraInfo();
						extraInfo.mExtraValue = extra;
						entity.mExtraInfo.add(extraInfo);
					}
					all.add(entity);
				}
			});
			levelLoader.loadLevelFromStream(new ByteArrayInputStream(Utils.readUrl(url)));
		} catch (Exception e) {
			Log.e("ScrollPromotionHandler", e.toString());
			return;
		}
		// The installed packages and the country are read once and shared by every entry's check.
		List<PackageInfo> packs = pActivity.getPackageManager().getInstalledPackages(0);
		String country = Utils.getSimCountry(pActivity);
		ArrayList<PromotionElementEntity> list = mWebPromotionXml.mMsgInfo.mMsgInfoList;
		for (PromotionElementEntity entity : all) {
			if (entity.chkF2FInfoEanble(pActivity, packs, country)) {
				list.add(entity);
			}
		}
		// Only the first three kept entries get an icon. One that fails to load is logged and
		// skipped, so the map can hold fewer than three, and entries that share an icon URL share
		// one slot.
		for (int i = 0; i < list.size() && i < 3; i++) {
			try {
				byte[] icon = Utils.readUrl(list.get(i).mIconPath);
				Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
				if (bitmap != null) {
					textBitmaplist.put(list.get(i).mIconPath, bitmap);
				}
			} catch (Exception e) {
				Log.e("ScrollPromotionHandler", e.toString());
			}
		}
		// True as soon as one entry passed the check, even if none of the icons loaded.
		isEnablePromotion = list.size() > 0;
	}
}
