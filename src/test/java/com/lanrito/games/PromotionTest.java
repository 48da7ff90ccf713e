/*
 * Drives the Promtion, FullPromtion and LoadingPromtion plugs against the local server. start runs
 * or stops the server and builds the activity. The helpers query plugs through doPlug, tap views,
 * idle the looper, and read the next started Intent or the log file. startAndLoad waits until
 * background loading has filled mPromtionList with two entries, downloaded the second icon, and
 * built the full, loading and scroll overlays. Each test then checks which views are shown, which
 * Intent is opened, and which lines reach the log pool or the log file.
 */
package com.lanrito.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.lanrito.games.common.activity.F2FGameActivity;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.utils.F2FLogInfo;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.plug.FullPromtion;
import com.lanrito.games.plug.MyDialog;
import com.lanrito.games.plug.PromotionInfo;
import com.obsatia.games.f2f1310002.lite.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import promotionserver.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	/**
	 * Market URL of the first promoted game; it appears in log lines and in getAppUrl.
	 */
	static final String GAME = "market://details?id=com.obsatia.games.f2f1310003.lite";
	/**
	 * Reassigned by every start, so helpers always act on the latest activity.
	 */
	F2FGameActivity activity;

	@After
	public void stop() {
		GameTestSupport.stopServer();
	}

	void start(String pData) throws Exception {
		// A null data path runs the activity with no server reachable.
		if (pData == null) {
			GameTestSupport.stopServer();
		} else {
			GameTestSupport.startServer(pData);
		}
		activity = GameTestSupport.startActivity();
	}

	String ask(String pPlug, String pMethod, String pKey) {
		// Calls the plug with null parameters and picks one value out of its answer map.
		return activity.doPlug(pPlug, pMethod, null).get(pKey);
	}

	boolean shown(int pId) {
		View view = activity.findViewById(pId);
		// A view that is not inflated yet is null and counts as not shown.
		return view != null && view.isShown();
	}

	void tap(int pId) {
		activity.findViewById(pId).performClick();
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void call(String pPlug, String pMethod) {
		activity.doPlug(pPlug, pMethod, null);
		idle();
	}

	String opened() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity consumes the queued Intent, so each call reads the next one. The
		// package is null when none was set, so "null <url>" means a plain view Intent.
		return intent.getPackage() + " " + intent.getDataString();
	}

	String log() throws Exception {
		// Reads the log file on external storage, where pooled log lines end up once written.
		return new String(Files.readAllBytes(Utils.getExternalFile(CommonConst.F2F_LOG_FILE).toPath()));
	}

	void install(String pPackage) {
		PackageInfo info = new PackageInfo();
		info.packageName = pPackage;
		// Registering with the shadow package manager makes the package count as installed.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** All plugs loaded: the list with its icons, the full overlay, the loading overlay, the scroll list. */
	void startAndLoad() throws Exception {
		start(PromotionServer.DEFAULT_DATA);
		// All five conditions must hold at once, within waitFor's ten seconds.
		GameTestSupport.waitFor(() -> activity.mPromtionList.size() == 2 && activity.mPromtionList.get(1).isDownloadIcon
				&& shown(R.id.imageView3) && activity.findViewById(R.id.loadingget) != null
				&& ((android.view.ViewGroup) activity.findViewById(R.id.ScrollLinearLayout)).getChildCount() > 0);
	}

	@Test
	public void promtionLoadsTheListAndShowWebViewPicksFullOrScrollPromotion() throws Exception {
		startAndLoad();
		String[] icons = { "icon_a.png", "icon_b.png" };
		for (int i = 0; i < 2; i++) {
			PromotionInfo info = activity.mPromtionList.get(i);
			// Entries are built as i + 3, so entry 0 is the f2f1310003 package and entry 1 the
			// f2f1310004 package.
			assertEquals("com.obsatia.games.f2f131000" + (i + 3) + ".lite", info.packageName);
			// Each cached icon must be byte-for-byte the file the server sent.
			assertArrayEquals(Files.readAllBytes(new File("stubs/promotionserver/" + icons[i]).toPath()),
					Files.readAllBytes(Utils.getExternalFile(info.iconName).toPath()));
		}
		// iShowMoreGame becomes "1" only after loading completes, so the test waits for it rather
		// than asserting once.
		GameTestSupport.waitFor(() -> "1".equals(ask("Promtion", "iShowMoreGame", "IS_SHOWMOREGAME")));
		// getCountry answers the default locale's country in lower case.
		assertEquals(java.util.Locale.getDefault().getCountry().toLowerCase(), ask("Promtion", "getCountry", "COUNTRY"));
		// the promoted game is not installed: the full promotion
		tap(R.id.imageView2);
		tap(R.id.skipBtn);
		// With the promoted game not installed, showWebView brings the full promotion back and
		// leaves the scroll overlay hidden.
		call("Promtion", "showWebView");
		assertTrue(shown(R.id.imageView3));
		assertFalse(shown(R.id.skipBtn));
		// installed: the scroll list
		tap(R.id.imageView2);
		tap(R.id.skipBtn);
		install("com.obsatia.games.f2f1310003.lite");
		// Once the first promoted game is installed, showWebView shows the scroll list instead.
		call("Promtion", "showWebView");
		assertFalse(shown(R.id.imageView3));
		assertTrue(shown(R.id.skipBtn));
	}

	@Test
	public void fullPromtionOverlayTapsAndAnswers() throws Exception {
		startAndLoad();
		// built from fullpromotion_l with the landscape picture, and shown at once (loadNewAdview logs the show)
		FullPromtion full = (FullPromtion) activity.plugMap.get("FullPromtion");
		assertEquals(80, full.mPromotionHandler.textBitmap.getWidth());
		ImageView picture = (ImageView) activity.findViewById(R.id.imageView1);
		assertEquals(800, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals(GAME, ask("FullPromtion", "getAppUrl", "APP_URL"));
		assertEquals("true", ask("FullPromtion", "getIsLoadFullPromotion", "FULL_KEY"));
		// close: hidden, the scroll promotion shows, the log is written
		tap(R.id.imageView2);
		assertFalse(shown(R.id.imageView3));
		assertTrue(shown(R.id.skipBtn));
		// Closing writes its line to the log file at once, prefixed by other fields before the
		// semicolon.
		assertTrue(log().contains(";closefullPromotion;" + GAME));
		tap(R.id.skipBtn);
		call("FullPromtion", "showFullPromotion");
		assertTrue(shown(R.id.imageView3));
		// Showing only adds to the in-memory pool; nothing reaches the file yet.
		assertTrue(F2FLogInfo.logPoolList.contains("showfullPromotion;" + GAME));
		// download without the store: the download link
		tap(R.id.imageView3);
		assertFalse(shown(R.id.imageView3));
		assertEquals("null http://127.0.0.1/download/f2f1310003.apk", opened());
		assertTrue(log().contains(";fullpromtion;" + GAME));
		// with the store: its page
		install("com.android.vending");
		call("FullPromtion", "showFullPromotion");
		tap(R.id.imageView3);
		// With the store package installed, the same tap opens the market URL inside that package.
		assertEquals("com.android.vending " + GAME, opened());
		call("FullPromtion", "showGameOverDialog");
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loadingPromtionShowsForTimeoutSecondsAndHides() throws Exception {
		startAndLoad();
		// Pairs of TIMEOUT parameter and expected seconds. "2" gives 2 s, while a missing or
		// non-numeric value falls back to 5 s.
		String[][] cases = { { "2", "2" }, { null, "5" }, { "x", "5" } };
		for (String[] c : cases) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("TIMEOUT", c[0]);
			activity.doPlug("LoadingPromtion", "showLoading", params);
			long ms = Long.parseLong(c[1]) * 1000;
			// For the "x" case ms is 5000: at 4999 ms the overlay is still shown, and the last
			// millisecond hides it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - 1));
			assertTrue(shown(R.id.loadingget));
			assertTrue(F2FLogInfo.logPoolList.contains("showLoadingPromtion;" + GAME));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			assertFalse(c[0], shown(R.id.loadingview));
			// The close line is the last line of the log file, so it was written when the timeout
			// fired.
			assertTrue(log().endsWith(";closeLoadingPromtion;" + GAME + "\n"));
		}
		// Shows with the default timeout. Tapping the overlay picture then opens the download
		// link.
		call("LoadingPromtion", "showLoading");
		tap(R.id.loadingget);
		assertEquals("null http://127.0.0.1/download/f2f1310003.apk", opened());
		// disAppearLoading hides the overlay at once, without waiting for the timeout.
		call("LoadingPromtion", "disAppearLoading");
		assertFalse(shown(R.id.loadingview));
	}

	/** The loading overlay without a promotion: the two SNS images of the SIM country, their taps open the pages. */
	void checkSns(String pData, String pCountry, int pImage1, int pImage2, String pPage1, String pPage2) throws Exception {
		// The SIM country chosen here decides which pair of SNS images and pages the loading
		// overlay uses.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso(pCountry);
		start(pData);
		// a hide request before anything is loaded builds nothing
		call("LoadingPromtion", "disShowPromotion");
		assertNull(activity.findViewById(R.id.loadingview));
		// The loading overlay is built later by background work, so the test waits for it to
		// exist.
		GameTestSupport.waitFor(() -> activity.findViewById(R.id.loadingview) != null);
		// Without any promotion, iShowMoreGame answers "0" and FullPromtion never creates
		// mPromotionHandler.
		assertEquals("0", ask("Promtion", "iShowMoreGame", "IS_SHOWMOREGAME"));
		assertNull(((FullPromtion) activity.plugMap.get("FullPromtion")).mPromotionHandler);
		call("LoadingPromtion", "showLoading");
		assertTrue(shown(R.id.loadingview));
		// The promotion picture stays hidden; only the SNS images appear.
		assertFalse(shown(R.id.loadingget));
		ImageView first = (ImageView) activity.findViewById(R.id.loadingfacebook);
		ImageView second = (ImageView) activity.findViewById(R.id.loadingsina);
		assertEquals(pImage1, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertEquals(pImage2, shadowOf(second.getDrawable()).getCreatedFromResId());
		first.performClick();
		assertEquals("null " + pPage1, opened());
		second.performClick();
		assertEquals("null " + pPage2, opened());
	}

	@Test
	public void errorPathsLeaveNoListAndLoadingFallsBackToSns() throws Exception {
		// With no server and a "cn" SIM, the sina and renren images appear and the promotion list
		// stays empty.
		checkSns(null, "cn", R.drawable.sina, R.drawable.renren, "http://weibo.com/", "http://www.renren.com/");
		assertEquals(0, activity.mPromtionList.size());
		// errorcode 1: the check says no although the data holds games, and nothing else is served
		File data = File.createTempFile("promotions", ".xml");
		String xml = new String(Files.readAllBytes(new File(PromotionServer.DEFAULT_DATA).toPath()));
		// A copy of the default data with errorcode set to 1.
		Files.write(data.toPath(), xml.replace("errorcode=\"0\"", "errorcode=\"1\"").getBytes());
		// An empty SIM country gives the other SNS pair.
		checkSns(data.getPath(), "", R.drawable.facebook, R.drawable.twitter, "http://www.facebook.com/", "http://twitter.com/");
		// getAppUrl answers the empty string when no full promotion was loaded.
		assertEquals("", ask("FullPromtion", "getAppUrl", "APP_URL"));
		assertEquals(0, activity.mPromtionList.size());
		data.delete();
	}
}
