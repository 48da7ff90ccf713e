/*
 * Tests the scroll promotion strip. The promoted games form ScrollLinearLayout's children, and the
 * overlay around it is shown by Utils.showSrollPromotion or Utils.showScorllView. The strip
 * scrolls itself in a repeating loop, and touches on a game open its page.
 * PromotionElementEntity's field checks are tested too. A fresh server runs for each test. Icons
 * are cached under the external promotion icon path, and show, click and close lines go first to
 * F2FLogInfo.logPoolList and later to the log file.
 */
package com.lanrito.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.lanrito.games.common.activity.F2FGameActivity;
import com.lanrito.games.common.base.ExtraInfo;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.utils.F2FLogInfo;
import com.lanrito.games.common.utils.TablePath;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.plug.PromotionElementEntity;
import com.obsatia.games.f2f1310002.lite.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import promotionserver.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class ScrollPromotionTest {
	private static final String MARKET = "market://details?id=com.obsatia.games.f2f1310003.lite";

	@Before
	public void server() throws Exception {
		// Each test gets a fresh server on the default data; serverUnreachableShowsNothing stops
		// it again.
		GameTestSupport.startServer(PromotionServer.DEFAULT_DATA);
	}

	@After
	public void stop() {
		GameTestSupport.stopServer();
	}

	private static File icon(String pGameKey) {
		// Path of a game's cached icon, built from the icon directory and the name format filled
		// with the game key.
		return Utils.getExternalFile(TablePath.T_PROMOTION_ICON_PATH + String.format(TablePath.T_ICON_NAME_FORMAT, pGameKey));
	}

	private static long lines(String pType) {
		// Pool lines start with their type and a semicolon, so the prefix with ";" does not match
		// longer types.
		return F2FLogInfo.logPoolList.stream().filter(l -> l.startsWith(pType + ";")).count();
	}

	private static void idle() {
		// Advances the looper clock one second so delayed main-thread tasks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Down at the first x, moves to the next ones, up at the last. */
	private static void touch(View pView, float... pX) {
		// All events use time 0 and y 0; only x changes between them.
		pView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pX[0], 0, 0));
		for (int i = 1; i < pX.length; i++) {
			pView.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == pX.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, pX[i], 0, 0));
		}
	}

	@Test
	public void listLoadsShowsScrollsOpensAndSkips() throws Exception {
		// The icon file comes first: a broken one leaves its entry without a view.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		icon("f2f1310004").getParentFile().mkdirs();
		Files.write(icon("f2f1310004").toPath(), new byte[] { 1, 2, 3 });
		F2FGameActivity activity = GameTestSupport.startActivity();
		ViewGroup list = activity.findViewById(R.id.ScrollLinearLayout);
		View overlay = (View) list.getParent().getParent();
		HorizontalScrollView scroll = activity.findViewById(R.id.horizontalScrollView1);
		GameTestSupport.waitFor(() -> list.getChildCount() > 0 && icon("f2f1310003").exists() && icon("f2f1310005").exists());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/promotionserver/icon_a.png")),
				Files.readAllBytes(icon("f2f1310003").toPath()));
		// Only two views exist: the f2f1310004 entry, whose cached icon does not decode, gets
		// none.
		assertEquals(2, list.getChildCount());
		// Loading alone never shows the overlay.
		assertEquals(View.GONE, overlay.getVisibility());

		Utils.showSrollPromotion(activity);
		idle();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(3, lines("showRollPromotion"));
		// showSrollPromotion shows the strip without scrolling it.
		assertEquals(0, scroll.getScrollX());
		Utils.showSrollPromotion(activity);
		idle();
		// A second show while the strip is already visible adds no log lines.
		assertEquals(3, lines("showRollPromotion"));

		activity.findViewById(R.id.skipBtn).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		// Skipping hides the overlay and moves the pooled lines into the log file, leaving the
		// pool empty.
		assertTrue(F2FLogInfo.logPoolList.isEmpty());
		String log = new String(Files.readAllBytes(Utils.getExternalFile(CommonConst.F2F_LOG_FILE).toPath()));
		assertTrue(log, log.contains("showRollPromotion;" + MARKET) && log.contains("closeRollPromotion;"));

		Utils.showScorllView(activity);
		idle();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(3, lines("showRollPromotion"));
		// showScorllView also starts the scroll loop, so the second of idling has moved the strip.
		assertTrue(scroll.getScrollX() > 0);
		// a second show request restarts the one loop: 5 px every 100 ms
		Utils.showScorllView(activity);
		scroll.scrollTo(0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// 500 ms at 5 px per 100 ms gives 25 px; two loops running together would double that.
		assertEquals(25, scroll.getScrollX());

		// The second child of the first entry's view receives the touches.
		View game = ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		// A move of 50 px before the up counts as a drag and opens nothing.
		touch(game, 0, 50, 50);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Down and up at the same x is a tap. Without a store package it opens the download link.
		touch(game, 0, 0);
		assertEquals("http://127.0.0.1/download/f2f1310003.apk", shadowOf(activity).getNextStartedActivity().getDataString());
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(activity.getPackageManager()).installPackage(market);
		touch(game, 0, 0);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(MARKET, store.getDataString());
		assertEquals("com.android.vending", store.getPackage());
		// Only the two taps are logged; the drag is not.
		assertEquals(2, lines("clickRollPromotion"));
	}

	@Test
	public void foreignAndInstalledGamesAreLeftOut() throws Exception {
		shadowOf((TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
		PackageInfo game = new PackageInfo();
		game.packageName = "com.obsatia.games.f2f1310005.lite";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
		F2FGameActivity activity = GameTestSupport.startActivity();
		ViewGroup list = activity.findViewById(R.id.ScrollLinearLayout);
		GameTestSupport.waitFor(() -> list.getChildCount() > 0 && icon("f2f1310003").exists());
		Utils.showScorllView(activity);
		idle();
		assertEquals(1, list.getChildCount());
		assertEquals(1, lines("showRollPromotion"));
		assertTrue(F2FLogInfo.logPoolList.contains("showRollPromotion;" + MARKET));
	}

	@Test
	public void serverUnreachableShowsNothing() throws Exception {
		GameTestSupport.stopServer();
		F2FGameActivity activity = GameTestSupport.startActivity();
		Utils.showScorllView(activity);
		Utils.showSrollPromotion(activity);
		// A real sleep gives the background request time to fail before the looper is idled.
		Thread.sleep(1000);
		idle();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ScrollLinearLayout)).getChildCount());
		assertEquals(View.GONE, ((View) activity.findViewById(R.id.skipBtn).getParent()).getVisibility());
		assertEquals(0, lines("showRollPromotion"));
		// Nothing was downloaded, so the icon directory holds no files.
		assertEquals(0, icon("f2f1310003").getParentFile().list().length);
	}

	@Test
	public void entityRules() {
		PromotionElementEntity entity = new PromotionElementEntity();
		String date = CommonConst.ERROR_TYPE.SEVICE_DATE_ERROR.mValue;
		// checkDate rejects an empty, a seven-character or a non-digit start, and a start later
		// than the end. It also rejects a current day outside the range. The range is inclusive:
		// the current day equal to the end passes with null.
		assertEquals(date, entity.checkDate("", "20240131", 20240115));
		assertEquals(date, entity.checkDate("2024011", "20240131", 20240115));
		assertEquals(date, entity.checkDate("2024010a", "20240131", 20240115));
		assertEquals(date, entity.checkDate("20240201", "20240131", 20240115));
		assertEquals(date, entity.checkDate("20240101", "20240131", 20231231));
		assertEquals(date, entity.checkDate("20240101", "20240131", 20240201));
		assertNull(entity.checkDate("20240101", "20240131", 20240131));

		String push = CommonConst.ERROR_TYPE.SEVICE_PUSH_ERROR.mValue;
		// Push times are four digits, hours then minutes: "2400" fails on the hour, "1260" on the
		// minute, "123" on length, and "2359" passes.
		assertEquals(push, entity.checkPushTime("2400"));
		assertEquals(push, entity.checkPushTime("1260"));
		assertEquals(push, entity.checkPushTime("123"));
		assertNull(entity.checkPushTime("2359"));

		// With no mCountry set any country passes. Once set, a country must be in the
		// comma-separated list, except that an empty country always passes.
		assertTrue(entity.checkCountry("us"));
		entity.mCountry = "cn,tw";
		assertTrue(entity.checkCountry("tw"));
		assertTrue(entity.checkCountry(""));
		assertFalse(entity.checkCountry("us"));

		entity.mGameKey = "f2f1310003";
		entity.mIconPath = "icon";
		entity.mAppstoreClassName = "com.android.vending";
		entity.mF2FDownloadUrl = "http://127.0.0.1/a.apk";
		entity.mDataInfo.add(MARKET);
		ExtraInfo extra = new ExtraInfo();
		extra.mExtraKey = "key";
		extra.mExtraValue = "value";
		entity.mExtraInfo.add(extra);
		assertEquals("key", entity.getExtraInfoKey());
		PromotionElementEntity copy = new PromotionElementEntity();
		copy.updateElementValue(entity);
		// updateElementValue copies every field checked here. getDataInfo answers the one market
		// URL added to mDataInfo.
		assertEquals("cn,tw|f2f1310003|icon|com.android.vending|http://127.0.0.1/a.apk|" + MARKET,
				String.join("|", copy.mCountry, copy.mGameKey, copy.mIconPath, copy.mAppstoreClassName,
						copy.mF2FDownloadUrl, copy.getDataInfo()));
	}
}
