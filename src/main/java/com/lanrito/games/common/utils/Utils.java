/*
 * Static helpers shared by the activity and the plugs: device and package queries, files named
 * relative to the external storage root, blocking HTTP reads, intents that open pages and pool a
 * log line, bitmap drawing and view scaling, and the calls that show or fetch promotions. The only
 * shared state is the log pool and the settings in CommonConst. readUrl and the downloads block
 * the calling thread, so they belong off the UI thread, as updateServerPromotionInfo arranges with
 * its own thread.
 */
package com.lanrito.games.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrito.games.common.activity.F2FGameActivity;
import com.lanrito.games.common.base.DownLoadFile;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.plug.MyDialog;
import com.lanrito.games.plug.PromotionElementEntity;
import com.lanrito.games.plug.ScrollPromotionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

public class Utils {
	/** The manifest meta-data that names the channel. */
	public static final String CHANNEL_META_DATA = "F2F_CHANNEL";
	/** The SNS pages that gotoSns opens: 0 Facebook, 1 Twitter, 2 Sina, 3 Renren. */
	public static final String[] SNS_URLS = { "http://www.facebook.com/", "http://twitter.com/",
			"http://weibo.com/", "http://www.renren.com/" };

	/** A new activity starts: the log pool of an earlier activity in this process is dropped. */
	public static void initance(Activity pActivity) {
		F2FLogInfo.clearPoolList();
	}

	/** The customer's UUID, made on the first start and kept from then on. */
	public static String getCustomerUUId(Context pContext) {
		// Kept in private preferences, so the id lasts until the app's data is cleared. commit
		// writes synchronously, so a second call made right after sees the same value.
		SharedPreferences sp = pContext.getSharedPreferences("F2F_CUSTOMER", Context.MODE_PRIVATE);
		String uuid = sp.getString("CUSTOMER_UUID", "");
		// An empty string means no id is stored, because it is the default passed to getString.
		if (uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("CUSTOMER_UUID", uuid).commit();
		}
		return uuid;
	}

	/** The game's name in its package: the last part, less a trailing "lite". */
	public static String getGameName(String pPackageName) {
		// Example: com.example.snake.lite loses .lite (5 characters) and becomes
		// com.example.snake, and then only the part after the last dot is kept: snake. A name with
		// no dot comes back whole, because lastIndexOf answers -1 and substring then starts at 0.
		String name = pPackageName.endsWith(".lite") ? pPackageName.substring(0, pPackageName.length() - 5) : pPackageName;
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static String getF2FShortName(Context pContext) {
		return getGameName(pContext.getPackageName());
	}

	public static String getChanelId(Context pContext) {
		try {
			// Without GET_META_DATA, metaData stays null. The value is read as an Object because a
			// numeric meta-data value arrives as a number, not a string.
			ApplicationInfo info = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(CHANNEL_META_DATA);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package, like a missing key, answers empty rather than null.
			return "";
		}
	}

	public static boolean checkNetWork(Context pContext) {
		ConnectivityManager manager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline; a
		// network that is still connecting also answers false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A path relative to the external storage root, as the plugs name their files. */
	public static File getExternalFile(String pPath) {
		// Built anew from the current external storage directory on each call; nothing is created
		// on disk.
		return new File(Environment.getExternalStorageDirectory(), pPath);
	}

	public static boolean createDir(String pPath) {
		File dir = getExternalFile(pPath);
		// True when the folder already exists or was made along with its missing parents; false
		// when a plain file sits there or mkdirs fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean deleteFile(String pPath) {
		return getExternalFile(pPath).delete();
	}

	public static boolean isFileExist(String pPath) {
		return getExternalFile(pPath).exists();
	}

	/** The body of an HTTP GET; an answer other than 200 throws. */
	public static byte[] readUrl(String pUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(pUrl).openConnection();
		try {
			// Any status other than 200 throws, including other 2xx codes such as 204, and the
			// finally block still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(pUrl + " answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read answers -1, so the whole body is held in
			// memory. A 10000-byte body takes reads of 4096, 4096 and 1808 bytes.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	public static boolean checkGameInstall(Context pContext, String pPackageName) {
		try {
			// Flags 0 asks for no extra data; an absent package is detected only through the
			// thrown NameNotFoundException.
			pContext.getPackageManager().getPackageInfo(pPackageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when a game with this key (the name in its package) is installed. */
	public static boolean checkF2FGameInstall(Context pContext, String pGameKey) {
		// Compares every installed package through getGameName, so com.a.snake and
		// com.b.snake.lite both match the key snake, and the first match wins.
		for (PackageInfo info : pContext.getPackageManager().getInstalledPackages(0)) {
			if (getGameName(info.packageName).equals(pGameKey)) {
				return true;
			}
		}
		return false;
	}

	/** True when the app store of this package is installed. */
	public static boolean isHaveMarket(Context pContext, String pAppStoreName) {
		// A null or empty name answers false before the package manager is asked.
		return pAppStoreName != null && !pAppStoreName.equals("") && checkGameInstall(pContext, pAppStoreName);
	}

	/** Opens the game's page in the app store and pools the log line. */
	public static void openNewGameDetailInfo(Context pContext, String pLogType, String pUrl, String pAppStoreName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
		// setPackage sends the intent only to that store app, and NEW_TASK lets a context that is
		// not an activity start it. The line is pooled only after startActivity returns, so a
		// throw there pools nothing.
		intent.setPackage(pAppStoreName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(intent);
		F2FLogInfo.putLogInfo(pLogType, pUrl);
	}

	/** Opens the promotion's page and pools the log line. */
	public static void openGameDetailInfo(Context pContext, String pLogType, String pUrl) {
		// Same order as above: the page opens first, and the line is pooled only if link did not
		// throw.
		link(pContext, pUrl);
		F2FLogInfo.putLogInfo(pLogType, pUrl);
	}

	public static void link(Context pContext, String pUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(intent);
	}

	public static void gotoSns(Context pContext, int pSnsIndex) {
		// Only the indexes 0 to 3 listed above are valid; any other index throws
		// ArrayIndexOutOfBoundsException before an intent is made.
		link(pContext, SNS_URLS[pSnsIndex]);
	}

	/** The SIM's country code in lower case, "" without one. */
	public static String getSimCountry(Context pContext) {
		TelephonyManager manager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
		String country = manager == null ? null : manager.getSimCountryIso();
		// Lower-cased, so CN becomes cn; a missing telephony service or a null answer gives an
		// empty string.
		return country == null ? "" : country.toLowerCase();
	}

	/** The text drawn in lines that fit the width, on a clear picture of that size. */
	public static Bitmap getNewBitMap(String pText, int pWidth, int pHeight, int pTextSize, int pColor, boolean pBold) {
		Bitmap bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(pTextSize);
		paint.setColor(pColor);
		paint.setFakeBoldText(pBold);
		// y is the baseline of a line, so the first line sits one text size down, and each
		// following line sits 1.2 text sizes lower.
		float y = pTextSize;
		int start = 0;
		// Stops at the end of the text or once a baseline passes the height, and the rest of the
		// text is dropped. Example: height 100 and size 20 give baselines 20, 44, 68 and 92; the
		// next one, 116, ends the loop after four lines.
		while (start < pText.length() && y <= pHeight) {
			// breakText answers how many characters fit the width. Forcing at least one keeps the
			// loop moving when a single character is wider than the width, where 0 would repeat
			// forever.
			int count = Math.max(1, paint.breakText(pText, start, pText.length(), true, pWidth, null));
			canvas.drawText(pText, start, start + count, 0, y, paint);
			start += count;
			y += pTextSize * 1.2f;
		}
		return bitmap;
	}

	/** The promotion's picture filling the screen (800x480, or 480x800 upright), title and detail on it. */
	public static Bitmap getFullwBitMap(Bitmap pPicture, Bitmap pTitle, Bitmap pDetail, boolean pLandscape) {
		// The size is fixed rather than taken from the screen, and the picture is stretched to
		// fill it without keeping its aspect ratio.
		int width = pLandscape ? 800 : 480;
		int height = pLandscape ? 480 : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Black shows through when no picture is given; the title and detail are drawn
		// unconditionally, so they must not be null.
		canvas.drawColor(Color.BLACK);
		if (pPicture != null) {
			canvas.drawBitmap(pPicture, null, new Rect(0, 0, width, height), null);
		}
		canvas.drawBitmap(pTitle, 20, 20, null);
		// The detail starts right below the title, and both are indented 20 pixels; for example, a
		// 40-pixel title puts the detail at y 60.
		canvas.drawBitmap(pDetail, 20, 20 + pTitle.getHeight(), null);
		return bitmap;
	}

	/** Scales the view's and its children's sizes, margins, padding and text; no scaled size falls below pMinSize. */
	public static void scaleViewAndChildren(View pView, float pScale, int pMinSize) {
		ViewGroup.LayoutParams params = pView.getLayoutParams();
		if (params != null) {
			// Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay as
			// they are. Example: width 100 at scale 0.5 gives 50, and with pMinSize 60 it becomes
			// 60.
			if (params.width > 0) {
				params.width = Math.max(pMinSize, (int) (params.width * pScale));
			}
			if (params.height > 0) {
				params.height = Math.max(pMinSize, (int) (params.height * pScale));
			}
			// Margins and padding are truncated toward zero and have no minimum.
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
				margins.setMargins((int) (margins.leftMargin * pScale), (int) (margins.topMargin * pScale),
						(int) (margins.rightMargin * pScale), (int) (margins.bottomMargin * pScale));
			}
			pView.setLayoutParams(params);
		}
		pView.setPadding((int) (pView.getPaddingLeft() * pScale), (int) (pView.getPaddingTop() * pScale),
				(int) (pView.getPaddingRight() * pScale), (int) (pView.getPaddingBottom() * pScale));
		if (pView instanceof TextView) {
			TextView text = (TextView) pView;
			// getTextSize is in pixels, so the new size is set in pixels; that avoids a second
			// scaling by density.
			text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * pScale);
		}
		if (pView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) pView;
			// Recurses through every descendant with the same scale, so calling this twice on one
			// tree scales it twice.
			for (int i = 0; i < group.getChildCount(); i++) {
				scaleViewAndChildren(group.getChildAt(i), pScale, pMinSize);
			}
		}
	}

	/**
	 * Assumes the activity is an F2FGameActivity, so any other activity throws ClassCastException.
	 * The call is routed by the plug's short name with no parameters.
	 */
	public static void showScorllView(Activity pActivity) {
		((F2FGameActivity) pActivity).doJavaPlug("ScrollPromtion", "showScrollView", null);
	}

	public static void showSrollPromotion(Activity pActivity) {
		((F2FGameActivity) pActivity).doJavaPlug("ScrollPromtion", "showScrollPromotion", null);
	}

	public static void showFullPomotion(Activity pActivity) {
		((F2FGameActivity) pActivity).doJavaPlug("FullPromtion", "showFullPromotion", null);
	}

	/** Shows the exit dialog on the UI thread, whether FullPromtion is loaded or not. */
	public static void showGameOverDialog(final Activity pActivity) {
		pActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is made and shown on the UI thread, so this may be called from any
				// thread.
				new MyDialog(pActivity).show();
			}
		});
	}

	/** Off the UI thread: brings the promotions' icons from the server to this device. */
	public static void updateServerPromotionInfo(final Activity pActivity) {
		new Thread(new Runnable() {
			public void run() {
				// With no network, nothing is fetched and no folder is made.
				if (!checkNetWork(pActivity)) {
					return;
				}
				createDir(TablePath.T_PROMOTION_ICON_PATH);
				// The constructor itself reads the server list over the network; if it fails, the
				// list stays empty and the loop does nothing.
				ScrollPromotionHandler handler = new ScrollPromotionHandler(pActivity);
				for (PromotionElementEntity entity : handler.mWebPromotionXml.mMsgInfo.mMsgInfoList) {
					String fileName = TablePath.T_PROMOTION_ICON_PATH
							+ String.format(TablePath.T_ICON_NAME_FORMAT, entity.mGameKey);
					// An icon already on disk is kept and never fetched again. A failed download
					// leaves no file behind, so it is tried again on the next run.
					if (!isFileExist(fileName)) {
						DownLoadFile.downLoadFile(entity.mIconPath, fileName);
					}
				}
			}
		}).start();
	}

	/** Appends the lines to the game's log file, each after its time. */
	public static void writeMiltLog(Context pContext, ArrayList<String> pLines) {
		// The path is read from CommonConst on each call, so it reflects the latest
		// setCommonSettings.
		File file = getExternalFile(CommonConst.F2F_LOG_FILE);
		file.getParentFile().mkdirs();
		try {
			// Opened in append mode, so earlier lines stay. Each line carries the time of writing,
			// not the time it was pooled, and an I/O error logs and drops the remaining lines.
			FileWriter writer = new FileWriter(file, true);
			for (String line : pLines) {
				writer.write(System.currentTimeMillis() + ";" + line + "\n");
			}
			writer.close();
		} catch (IOException e) {
			android.util.Log.e("writeMiltLog", e.toString());
		}
	}

	public static long getMillisSencod(float pHours) {
		// Example: 1.5 hours gives 5400000. The product is a float, so very large hour counts lose
		// precision before the cast.
		return (long) (pHours * 60 * 60 * 1000);
	}

	public static boolean isNumeric(String pValue) {
		// Accepts only unsigned ASCII digits: 12 is numeric, while -1, 1.5 and the empty string
		// are not.
		return pValue != null && pValue.matches("[0-9]+");
	}
}
