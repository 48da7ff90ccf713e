/*
 * Shared helpers for the Robolectric tests. One static PromotionServer serves a data file on the
 * default port, and the tests start it before the activity so the plugs can reach it while they
 * load. startActivity resets static launcher state and builds a fully set-up F2FGameActivity.
 * waitFor repeatedly runs posted main-thread work until background work has produced the expected
 * state.
 */
package com.lanrito.games;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrito.games.common.activity.F2FGameActivity;
import com.lanrito.games.common.utils.F2FLogInfo;
import com.lanrito.games.res.Const;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import promotionserver.PromotionServer;

/** Starts the promotion server stand-in and the launcher activity, as the program joins them. */
public class GameTestSupport {
	/**
	 * Holds at most one running server; every access goes through the synchronized methods.
	 */
	private static PromotionServer sServer;

	public static synchronized void startServer(String pData) throws Exception {
		// Stopping any previous server first frees the default port before the new one binds it.
		stopServer();
		sServer = new PromotionServer(PromotionServer.DEFAULT_PORT, new File(pData));
		sServer.start();
	}

	public static synchronized void stopServer() {
		if (sServer != null) {
			sServer.stop();
			// Clearing the field makes a second stopServer a no-op.
			sServer = null;
		}
	}

	/** Starts the launcher activity with no full promotion known and the log pool empty. */
	public static F2FGameActivity startActivity() throws Exception {
		Const.PROMOTION_ONE_PACKANME = "";
		F2FLogInfo.clearPoolList();
		// setup() drives create, start and resume, so the plugs are registered and begin loading
		// before this returns.
		return Robolectric.buildActivity(F2FGameActivity.class).setup().get();
	}

	/** Idles the main looper until the condition holds, while the plugs' threads work. */
	public static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
		// Ten-second deadline, so a condition that never holds fails with "timed out" instead of
		// hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before every check so results posted by background threads are
			// applied. The sleep then gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (pCondition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
