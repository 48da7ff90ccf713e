/*
 * Receives the purchase SDK's callbacks and reports them to MobileIPA. Billing, query and
 * unsubscribe results each end by dismissing MobileIPA's progress dialog. Billing and init also
 * record a pay result, and init forwards its reason text to the game's IAPHandler as message
 * 10000.
 */
package com.lanrito.games.plug;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;
	private Context context;
	private MobileIPA mIPA  ;

	
	public IAPListener(Context context, IAPHandler iapHandler,MobileIPA pIPA) {
		// 引用打开本Activity的Activity
		// 游戏中的IAPHandler，用来接收消息、刷新UI
		this.context = context;
		this.iapHandler = iapHandler;
		this.mIPA = pIPA ;

	}

	public void onAfterApply() {
	}

	public void onAfterDownload() {
	}

	public void onBeforeApply() {
	}

	public void onBeforeDownload() {
	}

	/**
	 * Codes 102 and 104 record pay result 0 and any other code records 1. The progress dialog is
	 * dismissed in either case.
	 */
	public void onBillingFinish(int code, HashMap arg1) {
		Log.e(TAG, "billing finish, status code = " + code);
		String result = "";
		Message m = iapHandler.obtainMessage(10001);
		// 102: order succeeded, 104: already subscribed
		if (code == 102
				|| code == 104) 
		{
			// The detail map may be null on success, so its fields are read only when it is
			// present.
			if (arg1 != null) {

				String s = "";

				String tradeID = (String) arg1.get("LeftDay");

				if (tradeID != null && tradeID.trim().length() != 0)
					s = s + "," + tradeID;

				tradeID = (String) arg1.get("OrderId");

				if (tradeID != null && tradeID.trim().length() != 0)
					s = s + ",OrderID " + tradeID;				

				tradeID = (String) arg1.get("Paycode");

				if (tradeID != null && tradeID.trim().length() != 0)
					s = s + ",Paycode:" + tradeID;

				tradeID = (String) arg1.get("TradeID");

				if (tradeID != null && tradeID.trim().length() != 0)
					s = s + ",tradeID:" + tradeID;

				String ordertype = (String) arg1.get("OrderType");

				if (tradeID != null && tradeID.trim().length() != 0)
					s = s + ",ORDERTYPE:" + ordertype;
			}
			mIPA.setPayResult(0);
			

		} else {
			result = result + Purchase.getReason(code);
			mIPA.setPayResult(1);
			
		}
		mIPA.dismissProgressDialog() ;
	}

	/**
	 * The reason text is sent whatever the code. Code 100 records pay result 1, the same value
	 * onBillingFinish uses for a failed purchase.
	 */
	public void onInitFinish(int code) {
		Log.e(TAG, "Init finish, status code = " + code);
		Message m = iapHandler.obtainMessage(10000);
		String result = "" + Purchase.getReason(code);
		m.obj = result;
		m.sendToTarget();
		// 100: init succeeded
		if (code == 100) {
			mIPA.setPayResult(1);
		}
	}

	/**
	 * The progress dialog is dismissed for every code; the detail map is read only for code 101.
	 */
	public void onQueryFinish(int code, HashMap arg1) {
		Log.e(TAG, "license finish, status code = " + code);
		Message m = iapHandler.obtainMessage(10002);
		String result = "";

		// 101: license remains
		if (code == 101) {

			String s = "";
			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0) {
				s = s + "," + leftday;
			}
			String tradeid = (String) arg1.get("OrderId");
			if (tradeid != null && tradeid.trim().length() != 0) {
				s = s + ",OrderID " + tradeid;
			}
			String paycode = (String) arg1.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				s = s + ",Paycode:" + paycode;
			}
		}
		mIPA.dismissProgressDialog() ;
	}

	/**
	 * Only dismisses the progress dialog; the code is not checked.
	 */
	public void onUnsubscribeFinish(int code) {
		String result = "";

		System.out.println(result);
		mIPA.dismissProgressDialog() ;

	}

}
