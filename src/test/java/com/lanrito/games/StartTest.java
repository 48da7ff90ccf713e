/*
 * Checks launcher start-up and how plugs are reached. It covers the constants read from the
 * manifest and config, and which plugs plugname registers. It tests the doPlug, doJavaPlug and
 * F2FJNIInterface bridges that reach a plug by its short name. It also checks that lifecycle calls
 * are forwarded to every plug in plugMap and that a wake lock is held while the activity is
 * resumed. One server runs for the whole class because the plugs contact it at start.
 */
package com.lanrito.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.PowerManager;

import com.lanrito.games.common.activity.F2FGameActivity;
import com.lanrito.games.common.config.CommonConfig;
import com.lanrito.games.common.jni.F2FJNIInterface;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.plug.PlugObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void server() throws Exception {
		GameTestSupport.startServer(promotionserver.PromotionServer.DEFAULT_DATA);
	}

	@AfterClass
	public static void stop() {
		GameTestSupport.stopServer();
	}

	@Test
	public void startsFromTheManifestAndRegistersThePlugs() throws Exception {
		F2FGameActivity activity = GameTestSupport.startActivity();
		String uuid = CommonConst.CUSTOMER_UUID;
		assertFalse(uuid.isEmpty());
		assertEquals("f2f1310002", CommonConst.F2F_GAME_NAME);
		assertEquals("1.0", CommonConst.F2F_VERSION);
		assertEquals("f2f", CommonConst.F2F_CHANNEL_VERSION);
		assertEquals("F2F_FLURRY_KEY", CommonConfig.FLURRY_ID);
		assertTrue(CommonConst.CAMERA_WIDTH >= CommonConst.CAMERA_HEIGHT);
		// Sorting the keys in a TreeSet makes the comparison independent of map order.
		assertEquals("[AdView, FullPromtion, LoadingPromtion, MobileIPA, Promtion, ScrollPromtion]",
				new TreeSet<String>(activity.plugMap.keySet()).toString());
		GameTestSupport.startActivity();
		// A second start in the same process keeps the UUID made by the first.
		assertEquals(uuid, CommonConst.CUSTOMER_UUID);
	}

	@Test
	public void aSecondStartInTheSameProcessBuildsTheFullPromotionUrlAnew() throws Exception {
		GameTestSupport.startActivity();
		F2FGameActivity activity = GameTestSupport.startActivity();
		// The expected URL after a single start; the second activity must build exactly this,
		// carrying nothing over from the first.
		String url = "http://127.0.0.1:18765/f2fpromtionservice/PromtionOptServlet?type=showFullPromotion"
				+ "&packageName=com.obsatia.games.f2f1310002.lite&chanelId=f2f&launchMode=l";
		for (String name : new String[] { "FullPromtion", "LoadingPromtion" }) {
			PlugObject plug = activity.plugMap.get(name);
			// PROMTION_XML is read by reflection because the test has no other access to it.
			Field field = plug.getClass().getDeclaredField("PROMTION_XML");
			field.setAccessible(true);
			assertEquals(name, url, field.get(plug));
		}
	}

	@Test
	public void plugnameSkipsWhatIsNoClassAndDefaultsToPromtionAndAdView() throws Exception {
		String config = "config/f2fpropers.properties";
		// A minimal config with an ads id and the server path, so only plugname varies between the
		// cases.
		String server = "adsid=a\nPROMOTION_SERVER_PATH=http://127.0.0.1:18765/f2fpromtionservice/\n";
		// Bogus names no class and is skipped, while AdView still registers.
		assertEquals("[AdView]", AssetsActivity.start(config, server + "plugname=Bogus,AdView").plugMap.keySet().toString());
		// Both an empty plugname and none at all give the default AdView and Promtion.
		assertEquals("[AdView, Promtion]", new TreeSet<String>(
				AssetsActivity.start(config, server + "plugname=").plugMap.keySet()).toString());
		assertEquals("[AdView, Promtion]", new TreeSet<String>(
				AssetsActivity.start(config, server).plugMap.keySet()).toString());
	}

	@Test
	public void bridgeReachesThePlugByItsShortName() throws Exception {
		F2FGameActivity activity = GameTestSupport.startActivity();
		assertEquals(CommonConst.CUSTOMER_UUID, activity.doPlug("AdView", "getUUID", null).get("UUID"));
		// An unknown plug name answers null through both bridges.
		assertNull(activity.doPlug("NoSuchPlug", "getUUID", null));
		assertNull(activity.doJavaPlug("NoSuchPlug", "getUUID", null));
		// The JNI bridge reaches MobileIPA by short name too; IsHavePay answers KEY_SUPPORT "0"
		// here.
		assertEquals("0", F2FJNIInterface.invokeJavaMethod("MobileIPA", "IsHavePay", new HashMap<String, String>())
				.get("KEY_SUPPORT"));
		assertEquals(Locale.getDefault().getCountry().toLowerCase(),
				F2FJNIInterface.invokeMethod("Promtion", "getCountry", null).get("COUNTRY"));
	}

	/**
	 * Records, in order, each lifecycle call the activity forwards to it.
	 */
	static class ProbePlug extends PlugObject {
		ArrayList<String> calls = new ArrayList<String>();

		public void onPause() {
			calls.add("pause");
		}

		public void onResume() {
			calls.add("resume");
		}

		public void onConfigurationChanged(Configuration pNewConfig) {
			calls.add("configuration");
		}
	}

	@Test
	public void lifecycleReachesEveryPlugAndHoldsTheWakeLockWhileResumed() {
		ActivityController<F2FGameActivity> controller = Robolectric.buildActivity(F2FGameActivity.class).setup();
		ProbePlug probe = new ProbePlug();
		// Added after setup, so the probe only sees calls made from here on.
		controller.get().plugMap.put("Probe", probe);
		// setup's resume has already taken the wake lock.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		// The latest lock is fetched again because resume may take a new one.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		// Changing only the orientation; the probe recording "configuration" shows the change
		// reached onConfigurationChanged.
		controller.configurationChange(config);
		assertEquals("[pause, resume, configuration]", probe.calls.toString());
	}
}
