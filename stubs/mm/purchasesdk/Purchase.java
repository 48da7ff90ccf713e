/*
 * Stand-in for the purchase SDK (a billing service, not rebuilt). init reports its result to the
 * listener; every order answers unpaid, on the main thread as after the user's choice. Only a
 * test's own call to letNextOrderPass makes one order pass.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int INIT_FAILED = 110;
	public static final int ORDER_UNPAID = 401;

	private static Purchase sInstance;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mAppId;
	private String mAppKey;
	private boolean mPassNextOrder = false;

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public void setAppInfo(String pAppId, String pAppKey) {
		mAppId = pAppId;
		mAppKey = pAppKey;
	}

	public void init(Context pContext, final OnPurchaseListener pListener) {
		final int code = (mAppId == null || mAppId.length() == 0 || mAppKey == null || mAppKey.length() == 0)
				? INIT_FAILED : INIT_OK;
		mMainHandler.post(new Runnable() {
			public void run() {
				pListener.onInitFinish(code);
			}
		});
	}

	public void order(Context pContext, final String pPaycode, int pCount, final OnPurchaseListener pListener) {
		final boolean pass = mPassNextOrder;
		mPassNextOrder = false;
		mMainHandler.post(new Runnable() {
			public void run() {
				if (pass) {
					HashMap<String, String> result = new HashMap<String, String>();
					result.put("Paycode", pPaycode);
					pListener.onBillingFinish(ORDER_OK, result);
				} else {
					pListener.onBillingFinish(ORDER_UNPAID, null);
				}
			}
		});
	}

	/** For tests only: the next order is answered as paid. */
	public void letNextOrderPass() {
		mPassNextOrder = true;
	}

	public static String getReason(int pCode) {
		switch (pCode) {
		case INIT_OK:
			return "init ok";
		case ORDER_OK:
			return "order ok";
		case INIT_FAILED:
			return "init failed: no app info";
		case ORDER_UNPAID:
			return "order not paid";
		default:
			return "unknown code " + pCode;
		}
	}
}
