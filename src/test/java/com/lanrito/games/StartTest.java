package com.lanrito.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import com.lanrito.games.common.activity.F2FGameActivity;
import com.lanrito.games.common.config.CommonConfig;
import com.lanrito.games.common.res.CommonConst;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		assertEquals(6, activity.plugMap.size());
		GameTestSupport.startActivity();
		assertEquals(uuid, CommonConst.CUSTOMER_UUID);
		GameTestSupport.waitFor(() -> activity.mPromtionList.size() == 2);
	}
}
