/*
 * Tests the MobileIPA pay plug and the AdView plug through the activity's doPlug bridge. Orders go
 * to payMoney with AdView.callback named as the callback. The main looper is then idled so the
 * posted result is delivered. getPayResult and the ads flag in the ADVIEW_SP preferences then show
 * what the order left behind. Purchase decides whether an order passes, one order at a time.
 */
package com.lanrito.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lanrito.games.common.activity.F2FGameActivity;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.plug.AdView;
import com.lanrito.games.plug.MobileIPA;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Expects an even number of arguments, each key followed by its value; a repeated key keeps
	 * the later value.
	 */
	private static HashMap<String, String> map(String... pKeysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pKeysAndValues.length; i += 2) {
			map.put(pKeysAndValues[i], pKeysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Reads the ads flag AdView persists; the empty string means it was never written.
	 */
	private static String adsFlag(Context pContext) {
		return pContext.getSharedPreferences("ADVIEW_SP", 0).getString("STRING_SHOWAD_FLG", "");
	}

	/**
	 * Returns payMoney's immediate answer. The idle afterwards lets the posted callback run before
	 * the test reads any result.
	 */
	private static HashMap<String, String> order(F2FGameActivity pActivity, String pPayId) {
		HashMap<String, String> answer = pActivity.doPlug("MobileIPA", "payMoney",
				map("PayId", pPayId, "CALLBACK_CLA_KEY", "AdView", "CALLBACK_FUN_KEY", "callback"));
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	@Test
	public void anUnpaidOrderComesBackThroughTheListenerOnceAndReachesTheCaller() throws Exception {
		F2FGameActivity activity = GameTestSupport.startActivity();
		assertEquals("1", order(activity, "1").get("PayResult"));
		// The first read gives the failed order (ErrorCode 1, unlocked); the next gives Lock true
		// and ErrorCode -1, so a result is handed out only once.
		assertEquals(map("Lock", "false", "ErrorCode", "1"), activity.doPlug("MobileIPA", "getPayResult", null));
		assertEquals(map("Lock", "true", "ErrorCode", "-1"), activity.doPlug("MobileIPA", "getPayResult", null));
		assertEquals("Pay Error!", ShadowToast.getTextOfLatestToast());
		// A failed order never writes the ads flag.
		assertEquals("", adsFlag(activity));
	}

	@Test
	public void aPaidOrderReportsSuccessAndTheAdsStayOff() throws Exception {
		F2FGameActivity activity = GameTestSupport.startActivity();
		// Only the next order passes, so later tests start from failing orders again.
		Purchase.getInstance().letNextOrderPass();
		order(activity, "1");
		assertEquals("0", activity.doPlug("MobileIPA", "getPayResult", null).get("ErrorCode"));
		assertEquals("0", adsFlag(activity));
	}

	@Test
	public void payItemsAndPeriods() throws Exception {
		F2FGameActivity activity = GameTestSupport.startActivity();
		// Unknown ids such as 99, non-numeric ids and id 2 answer PayResult 0, unlike id 1 in the
		// first test, which answers 1.
		assertEquals("0", order(activity, "99").get("PayResult"));
		assertEquals("0", order(activity, "abc").get("PayResult"));
		assertEquals("0", order(activity, "2").get("PayResult"));
		MobileIPA pay = (MobileIPA) activity.plugMap.get("MobileIPA");
		assertFalse(pay.isInPeriod(1002, 30));
		// Saving records the first pay date in the game preferences under firstDate_1002, which
		// isInPeriod measures from.
		pay.savePayResult(1002, 30);
		assertTrue(pay.isInPeriod(1002, 30));
		activity.getSharedPreferences(CommonConst.F2F_GAME_NAME, 0).edit()
				.putString("firstDate_1002", String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000)).commit();
		assertFalse(pay.isInPeriod(1002, 30));
	}

	@Test
	public void aPayConfigThatFailsToLoadKeepsMobileIPAFromRegistering() throws Exception {
		// Even though plugname lists MobileIPA, this pay info asset leaves it out of plugMap.
		assertFalse(AssetsActivity.start("config/f2fpropers.properties", "plugname=MobileIPA,AdView\nadsid=a",
				"config/MobileIPA_info.xml", "<PayvipList><PayvipInfo Prop_id=\"1\" payId=\"1\"/></PayvipList>")
				.plugMap.containsKey("MobileIPA"));
	}

	@Test
	public void adViewFlagAndCallbacks() throws Exception {
		F2FGameActivity activity = GameTestSupport.startActivity();
		AdView ads = (AdView) activity.plugMap.get("AdView");
		// With nothing stored, getIsShowAds answers "0".
		assertEquals("0", activity.doPlug("AdView", "getIsShowAds", null).get("IS_SHOWADS"));
		assertTrue(ads.isSupportPay());
		ads.myImage = new ImageView(activity);
		// KEY_SUPPORT "0" shows the image and "1" hides it.
		ads.callback(map("functionName", "isSupportPay", "KEY_SUPPORT", "0"));
		assertEquals(View.VISIBLE, ads.myImage.getVisibility());
		ads.callback(map("functionName", "isSupportPay", "KEY_SUPPORT", "1"));
		assertEquals(View.GONE, ads.myImage.getVisibility());
		// An error callback shows its errormsg as a toast once the looper runs.
		activity.doPlug("AdView", "callback", map("errorcode", "1", "errormsg", "no money"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no money", ShadowToast.getTextOfLatestToast());
		// isSupportPay depends on MobileIPA being registered in plugMap.
		activity.plugMap.remove("MobileIPA");
		assertFalse(ads.isSupportPay());
		activity.doPlug("AdView", "setAdViewShow", null);
		// setAdViewShow persists "0", which a freshly started activity still reads because
		// preferences outlive the activity.
		assertEquals("0", adsFlag(GameTestSupport.startActivity()));
	}
}
