/*
 * Robolectric tests of the back-key exit dialog and the remove-ads dialog, driven on the main
 * looper. Without a server, the exit dialog shows SNS links chosen by SIM country; with the test
 * server, it shows two promotions. Its taps open pages and pool log lines that cancel flushes to
 * the game's log file. Every test starts and ends with the test server stopped, so no test
 * inherits another's server.
 */
package com.lanrito.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrito.games.common.activity.F2FGameActivity;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.utils.F2FLogInfo;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.plug.AdView;
import com.lanrito.games.plug.MyDialog;
import com.lanrito.games.plug.PromotionInfo;
import com.lanrito.games.plug.RemoveAdsDialog;
import com.obsatia.games.f2f1310002.lite.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	@Before
	@After
	public void stop() {
		GameTestSupport.stopServer();
	}

	private static Dialog back(F2FGameActivity pActivity) {
		// onKeyUp must answer true, meaning the activity took the back key; idling the main looper
		// runs anything the key posted before the latest dialog is read.
		assertTrue(pActivity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyDialog && dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog pDialog, int pId) {
		return ((TextView) pDialog.findViewById(pId)).getText().toString();
	}

	/** Taps the view and answers the page that opened. */
	private static String tap(F2FGameActivity pActivity, Dialog pDialog, int pId) {
		assertTrue(pDialog.findViewById(pId).performClick());
		// getNextStartedActivity consumes the recorded intent, so each tap is read once and in
		// order.
		return shadowOf(pActivity).getNextStartedActivity().getDataString();
	}

	private static int image(Dialog pDialog, int pId) {
		// Compares backgrounds by the drawable resource they were made from.
		return shadowOf(((ImageView) pDialog.findViewById(pId)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void backKeyShowsTheSnsLinksOfTheSimCountry() throws Exception {
		F2FGameActivity activity = GameTestSupport.startActivity();
		Dialog dialog = back(activity);
		assertEquals("Follow us on Facebook", text(dialog, R.id.text_value1));
		assertEquals("Follow us on Twitter", text(dialog, R.id.text_value2));
		assertEquals(R.drawable.facebook, image(dialog, R.id.dialog_title_image));
		assertEquals(R.drawable.twitter, image(dialog, R.id.dialog_title_image2));
		assertEquals("http://www.facebook.com/", tap(activity, dialog, R.id.dialog_back_image));
		assertEquals("http://twitter.com/", tap(activity, dialog, R.id.dialog_back_image2));
		dialog.dismiss();
		// Switching the SIM country to CN must swap both texts, images and links to the Chinese
		// services in the same slots.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("CN");
		dialog = back(activity);
		assertEquals("Follow us on Sina Weibo", text(dialog, R.id.text_value1));
		assertEquals("Follow us on Renren", text(dialog, R.id.text_value2));
		assertEquals(R.drawable.sina, image(dialog, R.id.dialog_title_image));
		assertEquals(R.drawable.renren, image(dialog, R.id.dialog_title_image2));
		assertEquals("http://weibo.com/", tap(activity, dialog, R.id.dialog_back_image));
		assertEquals("http://www.renren.com/", tap(activity, dialog, R.id.dialog_back_image2));
	}

	@Test
	public void exitDialogShowsTwoPromotionsAndLogsTheirShowAndTap() throws Exception {
		GameTestSupport.startServer(promotionserver.PromotionServer.DEFAULT_DATA);
		F2FGameActivity activity = GameTestSupport.startActivity();
		// The fetch runs on another thread, so this waits for both entries and both saved icons
		// before the dialog is opened.
		GameTestSupport.waitFor(() -> activity.mPromtionList.size() == 2
				&& activity.mPromtionList.get(0).isDownloadIcon && activity.mPromtionList.get(1).isDownloadIcon);
		File log = Utils.getExternalFile(CommonConst.F2F_LOG_FILE);
		// Deleting the log first means only the lines written during this test are read.
		log.delete();
		Dialog dialog = back(activity);
		PromotionInfo first = activity.mPromtionList.get(0);
		PromotionInfo second = activity.mPromtionList.get(1);
		assertEquals(first.detail, text(dialog, R.id.text_value1));
		assertEquals(second.detail, text(dialog, R.id.text_value2));
		for (int id : new int[] { R.id.dialog_title_image, R.id.dialog_title_image2 }) {
			assertTrue(((ImageView) dialog.findViewById(id)).getBackground() instanceof BitmapDrawable);
		}
		assertEquals(first.downloadUrl, tap(activity, dialog, R.id.dialog_back_image));
		assertEquals(second.downloadUrl, tap(activity, dialog, R.id.dialog_back_image2));
		// FullPromtion pools its own show line at start: only the exit dialog's lines are checked
		List<String> lines = Files.readAllLines(log.toPath()).stream().map(l -> l.substring(l.indexOf(';') + 1))
				.filter(l -> l.contains("xitGame")).collect(Collectors.toList());
		// Each line is read after its time and semicolon, and the filter on xitGame matches both
		// showExitGame and exitGamepromtion. Both show lines must come before both tap lines,
		// first entry before second.
		assertEquals(Arrays.asList("showExitGame;" + first.downloadUrl, "showExitGame;" + second.downloadUrl,
				"exitGamepromtion;" + first.downloadUrl, "exitGamepromtion;" + second.downloadUrl), lines);
		// After the flush the pool must be empty, so nothing is written twice.
		assertTrue(F2FLogInfo.logPoolList.isEmpty());
	}

	@Test
	public void cancelSubmitsThePooledLinesExceptInDebugMode() throws Exception {
		F2FGameActivity activity = GameTestSupport.startActivity();
		File log = Utils.getExternalFile(CommonConst.F2F_LOG_FILE);
		log.delete();
		// One pooled line before cancel must reach the file as exactly one line that ends in
		// type;info after its time.
		F2FLogInfo.putLogInfo("type", "info");
		Dialog dialog = back(activity);
		assertTrue(dialog.findViewById(R.id.dialog_button_cancel).performClick());
		assertFalse(dialog.isShowing());
		assertTrue(F2FLogInfo.logPoolList.isEmpty());
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).endsWith(";type;info"));
		// In debug mode, cancel still empties the pool but must leave the file unchanged; the
		// finally block restores the static so later tests are not affected.
		CommonConst.DEBUG_MODE = true;
		try {
			F2FLogInfo.putLogInfo("debug", "info");
			back(activity).findViewById(R.id.dialog_button_cancel).performClick();
			assertTrue(F2FLogInfo.logPoolList.isEmpty());
			assertEquals(lines, Files.readAllLines(log.toPath()));
		} finally {
			CommonConst.DEBUG_MODE = false;
		}
	}

	@Test
	public void removeAdsDialogComesBackUntilAdsAreRemoved() throws Exception {
		F2FGameActivity activity = GameTestSupport.startActivity();
		// The dialog is built directly around the plug registered under the short name AdView.
		RemoveAdsDialog dialog = new RemoveAdsDialog(activity, (AdView) activity.plugMap.get("AdView"));
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		// A full back press, down then up, must not dismiss this dialog.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			dialog.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		// Both buttons hide the dialog, and it returns after 30 seconds of looper time: still
		// hidden at 29 seconds, shown after one more.
		for (int id : new int[] { R.id.dialog_button_ok, R.id.dialog_button_cancel }) {
			assertTrue(dialog.findViewById(id).performClick());
			assertFalse(dialog.isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
			assertFalse(dialog.isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(dialog.isShowing());
		}
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		// setAdViewShow must store 0 under STRING_SHOWAD_FLG; from then on, a dismissed dialog
		// stays hidden even after 60 seconds.
		activity.doPlug("AdView", "setAdViewShow", null);
		assertEquals("0", activity.getSharedPreferences("ADVIEW_SP", Context.MODE_PRIVATE)
				.getString("STRING_SHOWAD_FLG", ""));
		dialog.show();
		dialog.findViewById(R.id.dialog_button_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertFalse(dialog.isShowing());
		// ads on again, and the activity finishes while the dialog waits: it does not come back
		activity.getSharedPreferences("ADVIEW_SP", Context.MODE_PRIVATE).edit().clear().commit();
		dialog.show();
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		// Finishing the activity during the 30-second wait must keep the dialog from showing
		// again.
		activity.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(dialog.isShowing());
	}
}
