/*
 * Plug-in that fetches cross-promotion data from a server when it is created and answers queries
 * from the game through invokeHashMap. newInstance builds two endpoint URLs and starts two
 * independent background threads. One asks whether the more-game feature should be shown and
 * stores the answer in isCloseMoreGame. The other downloads an XML list of promoted games into
 * mPromtionList and fetches their icons when exactly two arrive. The threads run in no fixed
 * order, so readers may see defaults until both finish. promtionHandler moves show requests onto
 * the handler's thread.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanrito.games.common.activity.F2FGameActivity;
import com.lanrito.games.common.base.DownLoadFile;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.res.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.anddev.andengine.level.LevelLoader;
import org.anddev.andengine.util.SAXUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * Promtion <br>
 * <b>promotion Plug-In</b><br>
 * <br>
 */
public class Promtion extends PlugObject {

	/**
	 * url to check if the more game is shown
	 */
	private String CHECK_MODEGAME_URL = "http://203.0.113.10:8080/f2fpromtionservice/";

	/**
	 * Guards showWebView so that only one show request is queued until the handler clears the flag
	 * after displaying a view.
	 */
	public boolean isStart = false;
	/**
	 * promtion get web xml information url
	 */
	private String MOREGAME_URL = "http://203.0.113.20:8080/f2fpromtionservice_test/";

	/**
	 * Starts true, so iShowMoreGame reports 0 until the server answers with isShowMoreGame set to
	 * 1.
	 */
	boolean isCloseMoreGame = true;
	
	/**
	 * all promotion list
	 */
	public ArrayList<PromotionInfo> mPromtionList = new ArrayList<PromotionInfo>();

	String mCountry = "";
	/**
	 * promtion web dialog
	 */
	public Handler promtionHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			if (msg.what == 1) {// 普通插屏
				// When no single-promotion package is configured, or that package is already
				// installed, the scroll view is shown instead of the full-screen promotion. Either
				// way isStart is reset so a later showWebView can post again.
				if (Const.PROMOTION_ONE_PACKANME == null || Const.PROMOTION_ONE_PACKANME.equals("")
					|| Utils.checkGameInstall(mActivity, Const.PROMOTION_ONE_PACKANME)) {
					Utils.showScorllView(mActivity);
					isStart = false;
				} else {
					Utils.showFullPomotion(mActivity);
					isStart = false;
				}
			} else if (msg.what == 2) {

			}
		}
	};

	public String iShowMoreGame() {
		return (isCloseMoreGame ? "0" : "1");
	}

	@Override
	public boolean newInstance(Activity pActivity, Properties pHaspMap) {
		boolean retValue = super.newInstance(pActivity, pHaspMap);
		String packagename = mActivity.getPackageName();
		// A configured server path replaces both base URLs, so the check request and the list
		// request then go to the same server.
		if (pHaspMap.getProperty("PROMOTION_SERVER_PATH") != null && !pHaspMap.getProperty("PROMOTION_SERVER_PATH").equals("")) {
			CHECK_MODEGAME_URL = pHaspMap.getProperty("PROMOTION_SERVER_PATH");
			MOREGAME_URL = pHaspMap.getProperty("PROMOTION_SERVER_PATH");
		}
		// 2 check if need show the more game
		CHECK_MODEGAME_URL = CHECK_MODEGAME_URL + "PromtionOptServlet?type=checkMoreGame";
		// The suffixes are appended to whatever the fields already hold, so this method must run
		// only once per instance or the query strings would repeat. The three %s slots are filled
		// later by setMoreGameInfoByWeb with the package name, channel id and language.
		MOREGAME_URL = MOREGAME_URL + "PromtionOptServlet?type=getPromtionList&packageName=%s&chanelId=%s&currentLang=%s";

		// Both requests start on their own threads and return at once, so mCountry below is set
		// before either of them finishes.
		isCloseMoreGameByWeb(packagename, CommonConst.F2F_CHANNEL_VERSION);
		// 3 set the more game information
		setMoreGameInfoByWeb(packagename, CommonConst.F2F_CHANNEL_VERSION, Locale.getDefault().getCountry().toLowerCase(), Locale.getDefault().getLanguage()
			.toLowerCase());
		mCountry = Locale.getDefault().getCountry().toLowerCase();
		return retValue;
	}

	/**
	 * loadPromtionInfo
	 */
	private void loadPromtionInfo() {

	}

	/**
	 * isCloseMoreGameByWeb <br>
	 * get if show the more game
	 */
	private void isCloseMoreGameByWeb(final String pageName, final String pChanelId) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// With no network the thread ends quietly and isCloseMoreGame keeps its current
				// value.
				if (!Utils.checkNetWork(mActivity)) {
					return;
				}

				DefaultHttpClient httpClient = new DefaultHttpClient();
				List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
				values.add(new BasicNameValuePair("adviewPageName", pageName));
				values.add(new BasicNameValuePair("chaneId", pChanelId));
				UrlEncodedFormEntity uef;
				try {
					uef = new UrlEncodedFormEntity(values, "UTF-8");
					HttpPost httpRequest = new HttpPost(CHECK_MODEGAME_URL);
					httpRequest.setEntity(uef);
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						StringBuilder builder = new StringBuilder();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
						String line = bufferedReader.readLine();
						while (line != null) {
							builder.append(line);
							line = bufferedReader.readLine();
						}
						JSONObject jsonObject = new JSONObject(builder.toString());
						// The reply must be JSON holding errorcode and isShowMoreGame as numeric
						// strings. A missing key or a non-numeric value throws and is caught
						// below, leaving the flag unchanged. Values other than 0 or 1 also leave
						// it unchanged.
						int errorcode = Integer.parseInt(jsonObject.getString("errorcode"));
						if (errorcode == 0) {
							int isShowAd = Integer.parseInt(jsonObject.getString("isShowMoreGame"));
							if (isShowAd == 0) {
								isCloseMoreGame = true;
							} else if (isShowAd == 1) {
								isCloseMoreGame = false;
								promtionHandler.sendEmptyMessage(2);
							}
						} else {
							Log.e("isCloseMoreGameByWeb_errorMsg", "get json error");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * setMoreGameInfoByWeb <br>
	 * set the more game information
	 */
	private void setMoreGameInfoByWeb(final String pageName, final String pChanelId, final String country, final String pLang) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!Utils.checkNetWork(mActivity)) {
					return;
				}
				// 1 first get the pageName,Channel ID,game short name
				// down the more game xml

				try {
					Utils.createDir(Const.T_PROMOTION_USE_PATH);
				} catch (Exception e) {
				}

				String language = pLang;
				// The language sent is normally the device language, but Chinese with country cn
				// is sent as cn. For example, zh with country tw stays zh.
				if (country.equals("cn") && pLang.equals("zh")) {
					language = "cn";
				}
				String moreGameUrl = String.format(MOREGAME_URL, pageName, pChanelId, language);
				// add installed game flg
				moreGameUrl = moreGameUrl + "&installedGame=" + Utils.getF2FShortName(mActivity);

				//get promtion list for xml
				checkXmlUpdate(moreGameUrl);
				Const.gameOverIcon0 = 0;
				Const.gameOverIcon1 = 1;
				
				((F2FGameActivity) mActivity).mPromtionList = mPromtionList;
				// Icons are fetched only when exactly two promotions came back. Each target file
				// is deleted first, and isDownloadIcon records whether its download succeeded.
				if(mPromtionList.size() == 2) {
					try {
						String iconName = Const.T_PROMOTION_USE_PATH + Const.F2F_GAME_NAME + "c1.png";
						Utils.deleteFile(iconName);
						boolean DownLoadFlg = DownLoadFile.downLoadFile(mPromtionList.get(0).iconPath, iconName);
						mPromtionList.get(0).isDownloadIcon = DownLoadFlg;
						mPromtionList.get(0).iconName = iconName;
						iconName = Const.T_PROMOTION_USE_PATH + Const.F2F_GAME_NAME +"c2.png";
						Utils.deleteFile(iconName);
						DownLoadFlg = DownLoadFile.downLoadFile(mPromtionList.get(1).iconPath, iconName);
						mPromtionList.get(1).isDownloadIcon = DownLoadFlg;
						mPromtionList.get(1).iconName = iconName;
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	@Override
	public HashMap<String, String> invokeHashMap(String pMethod, HashMap<String, String> pParameterMap) {

		// A showWebView call posts message 1 at most once while a show is pending. It matches
		// neither branch below, so it returns null.
		if (!isStart && pMethod.equals("showWebView")) {
			isStart = true;
			promtionHandler.sendEmptyMessage(1);
		}
		HashMap<String, String> retHashMap = null;
		if (pMethod.equals("iShowMoreGame")) {
			String retValue = iShowMoreGame();
			retHashMap = new HashMap<String, String>();
			retHashMap.put("IS_SHOWMOREGAME", retValue);
		} else if (pMethod.equals("getCountry")) {
			retHashMap = new HashMap<String, String>();
			retHashMap.put("COUNTRY", mCountry);
		}
		// Null for any method other than iShowMoreGame and getCountry.
		return retHashMap;
	}
	
	public void checkXmlUpdate (String pUrlPath) {
		InputStream in = null;
		HttpURLConnection connection = null;
		LevelLoader levelLoader = new LevelLoader();
		try {
			// Message elements get an empty loader so the parser accepts them and takes no action.
			levelLoader.registerEntityLoader("Message", new LevelLoader.IEntityLoader() {
				@Override
				public void onLoadEntity(final String pEntityName, final Attributes pAttributes) { }
			});

			levelLoader.registerEntityLoader("messageInfo", new LevelLoader.IEntityLoader() {
				@Override
				public void onLoadEntity(final String pEntityName, final Attributes pAttributes) {
					try {
						// Any missing attribute throws, and the catch drops that element, so only
						// complete entries are appended. Entries are added to the existing list
						// and never replace it.
						String packageName = SAXUtils.getAttributeOrThrow(pAttributes, "packageName");
						String downloadUrl = SAXUtils.getAttributeOrThrow(pAttributes, "downloadUrl");
						String title = SAXUtils.getAttributeOrThrow(pAttributes, "title");
						String detail = SAXUtils.getAttributeOrThrow(pAttributes, "detail");
						String iconUrl = SAXUtils.getAttributeOrThrow(pAttributes, "iconUrl");
						mPromtionList.add(new PromotionInfo(packageName, downloadUrl, title, detail, iconUrl));
					} catch (Exception e) { }
				}
			});
			URL url = new URL(pUrlPath);
			connection = (HttpURLConnection) url.openConnection();
			in = connection.getInputStream();

			levelLoader.loadLevelFromStream(in);

		} catch (Exception e) {
			// Network or parse failures are only logged, and entries parsed before the failure
			// stay in the list.
			Log.e("Promtion_checkXmlUpdate_error", e.toString());
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					Log.e("Promtion_checkXmlUpdate_error", e.toString());
				}
			if (connection != null)
				connection.disconnect();

		}
	}

}
