/*
 * Connects the game's payment requests to the Purchase SDK. newInstance loads pay items from an
 * XML asset and initialises the SDK only if that load succeeds. A "payMoney" call looks up the
 * item by PayId and posts it to promtionHandler, which places the order and shows a progress
 * dialog. setPayResult ends a purchase: it stores errorCode, clears isLock, hides the dialog and
 * calls the JNI callback named in the last payMoney parameters. The game can also poll
 * "getPayResult" to read the shared isLock and errorCode state.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanrito.games.common.jni.F2FJNIInterface;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.res.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import mm.purchasesdk.Purchase;

import org.anddev.andengine.level.LevelLoader;
import org.anddev.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class MobileIPA extends PlugObject {
	/**
	 * Static defaults for the SDK credentials. newInstance overwrites them when MM_APPID or
	 * MM_APPKEY is present, and because they are static the new values carry over to later
	 * instances.
	 */
	private static String APPID = "YOUR_MM_APPID";
	private static String APPKEY = "YOUR_MM_APPKEY";
	private IAPListener mListener;
	public static final int ITEM0 = 1;
	public static final int ITEM1 = 2;
	private int lastPropId = -1;
	private ProgressDialog mProgressDialog;
	private int mPeriod = -1;
	public static Purchase purchase;
	/**
	 * Kept as the strings "true" or "false" because it is returned directly to callers in a String
	 * map. It is "true" while an order is pending and again after a finished result has been read.
	 */
	private String isLock = "false";
	/**
	 * -1 means no result is available yet. Any other value is the code passed to setPayResult,
	 * except 10, which is stored as 0.
	 */
	private int errorCode = -1;
	//PayInfo
	PayVipMcc mpayInfo;
	PayVipMccOpt mPayInfo = null;
	private HashMap<String, String> mParameterMap = null;
	String mPayId = "";
	@Override
	public boolean newInstance(Activity pActivity, Properties pHaspMap) {
		boolean retValue = super.newInstance(pActivity, pHaspMap);
		// If the config cannot be parsed, the method returns false before the credentials are read
		// or payInit runs, so the SDK stays uninitialised.
		mPayInfo = new PayVipMccOpt(mActivity, "config/MobileIPA_info.xml");
		if (!mPayInfo.isHavePayVip) {
			retValue = false;
			return retValue;
		}
		if (pHaspMap.getProperty("MM_APPID") != null) {
			APPID = pHaspMap.getProperty("MM_APPID");
		}
		if (pHaspMap.getProperty("MM_APPKEY") != null) {
			APPKEY = pHaspMap.getProperty("MM_APPKEY");
		}
		payInit();
		return retValue;
	}
	@Override
	public HashMap<String, String> invokeHashMap(String pMethod,
			HashMap<String, String> pParameterMap) {
		return invokeHashMapToJava(pMethod, pParameterMap);
	}
	
	@Override
	public HashMap<String, String> invokeHashMapToJava(String pMethod,
			HashMap<String, String> pParameterMap) {
		HashMap<String, String> map = null;
		//show money dialog
		if (pMethod.equals("payMoney")) {
			// Stored so that payResultHashMap can later read CALLBACK_CLA_KEY and CALLBACK_FUN_KEY
			// from this request.
			this.mParameterMap = pParameterMap;
			errorCode = -1;
			boolean payResult = payMoney(pParameterMap);
			map = new HashMap<String, String>();
			// "1" only means the order was queued to the handler. The payment outcome arrives
			// later through setPayResult.
			map.put("PayResult", String.valueOf(payResult?1:0));
		} else if (pMethod.equals("getPayResult")) {
			map = new HashMap<String, String>();
			map.put("Lock", isLock);
			map.put("ErrorCode", String.valueOf(errorCode));
			// Each result is handed out only once. For example, after setPayResult(0) the first
			// poll returns Lock=false and ErrorCode=0, and the next poll returns Lock=true and
			// ErrorCode=-1.
			if (isLock.equals("false")) {
				errorCode = -1;
				isLock = "true";
			}
		} else if (pMethod.equals("IsHavePay")) {
			map = new HashMap<String, String>();
			map.put("KEY_SUPPORT", "0");
		}
		return map;
	}
	
	public boolean payMoney(HashMap<String, String> pParameterMap) {
		boolean retValue = false;
		// Set before the lookup. Only setPayResult sets it back to "false".
		isLock = "true";
		String pMethod = "";
		mPayId = pParameterMap.get("PayId");
		// Returns null when the PayId is unknown or not numeric.
		mpayInfo = mPayInfo.getPayInfo(mPayId);
		if (mpayInfo != null) {
			// Only items whose payType is "once" lead to an order; the value was lowercased at
			// load time. Any other type makes the method return false.
			if (mpayInfo.payType.equals("once")) {
				pMethod = "payProp";
			}
			if (pMethod.equals("payProp")) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mpayInfo;
				// Posting to the handler means the order and the dialog run on the looper thread
				// the handler was created on, not on the caller's thread.
				promtionHandler.sendMessage(msg);
				retValue = true;
			}
		}
		return retValue;
	}
	private void payInit() {
		// Prepare the Progress Dialog
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Please Wait...");
		IAPHandler iapHandler = new IAPHandler(mActivity,this);
		mListener = new IAPListener(mActivity, iapHandler,this);
		// setAppInfo must run before init. A failure in either call is printed and swallowed, so
		// newInstance still returns true.
		purchase = Purchase.getInstance();
		
		

		try {
			// @param appId, appKey
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// @param context, listener
			purchase.init(mActivity, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Handler promtionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					PayVipMcc msgInfo = (PayVipMcc)msg.obj;
					// Mulit is the order count. A non-numeric Mulit, or a failure while placing
					// the order, is reported to the game as error code 1.
					int pMulit = Integer.parseInt(msgInfo.Mulit);
					String pProp_id = msgInfo.Prop_id;
					payProp(pMulit, pProp_id);
				} catch (Exception e) {
					setPayResult(1);
				}
			}
			if (msg.what == 4){
				PayVipMcc msgInfo = (PayVipMcc)msg.obj;
				Integer.parseInt(msgInfo.Period);
				Integer.parseInt(msgInfo.Prop_id);
				Integer.parseInt(msgInfo.Mulit);
			}
			
		}
	};


	private void payProp(int pMulit, String pPaycode) {
		try {
			// @param context, paycode, count, listener
			purchase.order(mActivity, pPaycode, pMulit, mListener);
			// The dialog is shown only if order returns without throwing. setPayResult dismisses
			// it.
			showProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			setPayResult(1);
		}
	}
	
	/**
	 * A code of 0 means success. It saves the purchase time when lastPropId is set and logs
	 * "payOK". A code of 10 is reported as errorCode 0 and writes no log. Any other code is logged
	 * as "payFail" and passed on unchanged. For example, setPayResult(10) sends errorcode "0" to
	 * the callback.
	 */
	public void setPayResult(int pErrorCode) {
		if (pErrorCode == 0) {
			if (lastPropId != -1) {
				this.savePayResult(lastPropId, mPeriod);
			}
		}
		isLock = "false";
		if (pErrorCode == 0) {
			this.writeLog("payOK", mPayId, "");
		}else if (pErrorCode != 10) {
			this.writeLog("payFail", mPayId, "ErrorCode is " + pErrorCode);
		}
		if (pErrorCode == 10) {
			errorCode = 0;
		}else{
			errorCode = pErrorCode;
		}
		HashMap<String, String> rethashMapValue = new HashMap<String, String>();
		rethashMapValue.put("errorcode", String.valueOf(errorCode));
		rethashMapValue.put("errormsg", "Pay Error!");
		rethashMapValue.put("isLock", "false");
		this.payResultHashMap("payResult", rethashMapValue);
		dismissProgressDialog();
		// Reset so that a saved purchase period cannot be applied to a later result.
		mPeriod = -1;
		lastPropId = -1;
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/********* Misc Methods **************************************************/

	public void writeLog(String pType, String pPayId, String pMoney) {
	}

	/**
	 * Stores only the current time, under the key "firstDate_" plus the prop id. isInPeriod
	 * measures elapsed time from this value.
	 */
	public void savePayResult(int pPropId, int pPeriod) {
		SharedPreferences gamePreferences = mActivity.getSharedPreferences(
				Const.F2F_GAME_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = gamePreferences.edit();
		editor.putString("firstDate_" + pPropId, String
				.valueOf(System.currentTimeMillis()));
		editor.commit();
	}

	/**
	 * Returns true when the stored time is earlier than now and less than pPeriod days have
	 * passed. For example, pPeriod 3 gives 72 hours, which Utils.getMillisSencod converts.
	 * DEBUG_MODE shortens the window to 0.1 hours. A missing key returns false.
	 */
	public boolean isInPeriod(int pPropId, int pPeriod) {
		boolean retValue = false;
		SharedPreferences gamePreferences = mActivity.getSharedPreferences(
				Const.F2F_GAME_NAME, Activity.MODE_PRIVATE);
		long sysDate = System.currentTimeMillis();
		String firstDate = gamePreferences.getString("firstDate_" + pPropId, "");
		if (firstDate.equals("")) {
			retValue = false;
		} else {

			float periodHours = pPeriod * 24;
			if (Const.DEBUG_MODE) {
				periodHours = 0.1f;
			}
			if (sysDate > Long.parseLong(firstDate)
					&& sysDate - Long.parseLong(firstDate) < Utils
							.getMillisSencod(periodHours)) {
				retValue = true;
			}
		}
		return retValue;
	}

	private void showProgressDialog() {
		// Rebuilds the dialog if it is null, so this method does not depend on payInit having run.
		if (mProgressDialog == null) {
			// Prepare the Progress Dialog
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("wait.....");
		}
		if (mProgressDialog.isShowing() == false) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing() == true) {
				mProgressDialog.dismiss();
			}
		}
	}
	/**
	 * One PayvipInfo entry from the config. Numeric fields other than payId are kept as strings
	 * and parsed where they are used.
	 */
	public class PayVipMcc{
		public String Prop_id = "";
		public String Mulit = "";
		public int payId = -1;
		public String payType = "";
		public String Period = "";
	}
	/**
	 * Parses the pay config with LevelLoader. PayvipList elements are accepted but ignored, and
	 * each PayvipInfo element adds a PayVipMcc to palyList in document order. isHavePayVip is true
	 * only when the whole load finishes without an exception.
	 */
	public class PayVipMccOpt {
		private static final String payvipList = "PayvipList";
		private static final String PayvipInfo = "PayvipInfo";
		private static final String Prop_id = "Prop_id";
		private static final String Mulit = "Mulit";
		private static final String payId = "payId";
		private static final String payType = "payType";
		public boolean isHavePayVip = false;
		ArrayList<PayVipMcc> palyList = new ArrayList<PayVipMcc>();
		public PayVipMccOpt(Context pContext,String pFilePath){
			try {
				loadPayVipInfo(pContext, pFilePath);
				isHavePayVip = true;
			} catch (Exception e) {
				isHavePayVip = false;
			}
		}
		public void loadPayVipInfo(Context pContext,String pFilePath)
				throws Exception {
			LevelLoader levelLoader = new LevelLoader();

			try {
				setElement(pContext, levelLoader);

				levelLoader.loadLevelFromAsset(pContext,pFilePath );

			} catch (Exception e) {

				Log.e("loadPayVipInfo_error", e.toString());
				// Rethrown so that the constructor can set isHavePayVip to false.
				throw e;
			}
		}
		public void setElement(Context pContext,
				final LevelLoader pLevelLoader) {
			pLevelLoader.registerEntityLoader(payvipList,
					new LevelLoader.IEntityLoader() {
						@Override
						public void onLoadEntity(String pEntityName,
								Attributes pAttributes) {
						}
					});
			setSencondElement(pLevelLoader );
		}

		public void setSencondElement(LevelLoader pLevelLoader) {
			pLevelLoader.registerEntityLoader(PayvipInfo,
					new LevelLoader.IEntityLoader() {
						@Override
						public void onLoadEntity(String pEntityName,
								final Attributes pAttributes) {
							PayVipMcc payVip = new PayVipMcc();
							// Every attribute is required, including Period. A missing attribute,
							// or a non-numeric payId, throws and aborts the whole load.
							payVip.Prop_id = SAXUtils.getAttributeOrThrow(pAttributes,
									Prop_id);
							payVip.Mulit = SAXUtils.getAttributeOrThrow(pAttributes,			
									Mulit);
							payVip.payType = SAXUtils.getAttributeOrThrow(pAttributes,
									payType).toLowerCase();
							payVip.payId = Integer.parseInt(SAXUtils.getAttributeOrThrow(pAttributes,
									payId));
							payVip.Period = SAXUtils.getAttributeOrThrow(pAttributes,
									"Period").toLowerCase();
							palyList.add(payVip);

						}
					});

		}
		/**
		 * Returns the first entry in list order whose payId matches. A null or non-numeric pPayId
		 * is caught when the list is not empty, and the method returns null.
		 */
		public PayVipMcc getPayInfo(String pPayId){
			PayVipMcc retPayInfo = null;
			try {
				for (int i=0; i<palyList.size();i++) {
					PayVipMcc payVip = palyList.get(i);
					if (Integer.parseInt(pPayId) == payVip.payId) {
						retPayInfo = payVip;
						break;
					}
				}
			} catch (Exception e) {
				Log.e("loadPayVipInfo_getPayInfo_error", e.toString());
				retPayInfo = null;
			}
			return retPayInfo;
		}
	}
	/**
	 * Only "payResult" is forwarded. If the last payMoney map has no callback class or function,
	 * the result is dropped without notice.
	 */
	public void payResultHashMap(String pCallBackFunction,
			HashMap<String, String> pResultHashMap) {
		if (pCallBackFunction.equals("payResult")) {
			if (this.mParameterMap != null) {
				String className = mParameterMap.get("CALLBACK_CLA_KEY");
				String function = mParameterMap.get("CALLBACK_FUN_KEY");
				if (className != null && function != null) {
					F2FJNIInterface.invokeMethod(className, function,
							pResultHashMap);	
				}
			}
		}
	}
}
