/*
 * Handles messages on the looper it was created on and acts only on INIT_FINISH. For that message
 * it logs the result text with the package name and dismisses the MobileIPA progress dialog; other
 * codes are ignored.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/** Receives what IAPListener sends on the UI thread. */
public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;
	private final Activity mActivity;
	private final MobileIPA mIPA;

	public IAPHandler(Activity pActivity, MobileIPA pIPA) {
		mActivity = pActivity;
		mIPA = pIPA;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == INIT_FINISH) {
			// the purchase SDK's init result, as text
			Log.i("IAPHandler", mActivity.getPackageName() + " pay init: " + msg.obj);
			mIPA.dismissProgressDialog();
		}
	}
}
