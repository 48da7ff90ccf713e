/*
 * Configures an ad plug-in from startup properties and drives it through string commands. Commands
 * arriving in invokeHashMap are either answered at once or posted as numbered messages to
 * adsHandler, which calls the view methods. A show/hide flag is persisted in SharedPreferences,
 * where "0" disables ads until changed. Payment checks and purchases go through F2FJNIInterface to
 * the plugin named by payType, and the plugin's replies come back through the "callback" command
 * into callback.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrito.games.common.config.CommonConfig;
import com.lanrito.games.common.jni.F2FJNIInterface;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.res.Const;

import java.util.HashMap;
import java.util.Properties;

public class AdView extends PlugObject {
    /**
     * Root view of the ad; showAds only acts when this is non-null.
     */
    public TempView layout = null;
    /**
     * Preference file and key holding the persisted show flag written by setAdViewShow and read by
     * isShowAdView.
     */
    private final static String SP = "ADVIEW_SP";
    private final static String STRING_SHOWAD_FLG = "STRING_SHOWAD_FLG";
    private Resources res;
    /**
     * These three defaults stay unless newInstance finds a matching non-null property; payType
     * names the payment plugin passed to F2FJNIInterface.
     */
    private String adVAlUE = "AdView.VAlUE";
    private String payType = "AdView.PAY_TYPE";
    private String payMethod = "AdView.PAY_METHOD";
    private String payGetMoneyMethod = "getPayMoney"; 
    /**
     * Static, so a non-empty CHECK_ADVIEW_URL property seen by any instance replaces it for all
     * instances.
     */
    private static String CHECK_ADVIEW_URL  ="http://203.0.113.10:8080/f2fpromtionservice/PromtionOptServlet?type=showAdview";
    private String AD_IS_TOP = "1";
    /**
     * While true, getIsShowAds reports "0" and showAds does nothing.
     */
    private boolean isCloseAds = true;
    public ImageView myImage;
    public String getIsShowAds(){
        if (isCloseAds){
            return "0";
        }
        return "1";
    }
    
    @Override
    public boolean newInstance(Activity pActivity, Properties pHaspMap) {
        // Base setup runs first, and its result is returned unchanged after the property overrides
        // below.
        boolean retValue = super.newInstance(pActivity, pHaspMap);
        // Resets the shared shown flag; only showAds sets it back to true.
        CommonConst.isAdsShown = false;
        CommonConfig.ADVIEW_ID = pHaspMap.getProperty("adsid");
        
        if (Const.DEBUG_MODE){
            Log.e("ADVIEW_ID", CommonConfig.ADVIEW_ID);
        }
        
        if (pHaspMap.getProperty("AdViewVAlUE") != null){
            adVAlUE = pHaspMap.getProperty("AdViewVAlUE");
        }
        
        if (pHaspMap.getProperty("payplugn") != null){
            payType = pHaspMap.getProperty("payplugn");
        }
        
        if (pHaspMap.getProperty("AdViewPAY_METHOD") != null){
            payMethod = pHaspMap.getProperty("AdViewPAY_METHOD");
        }
        
        // Empty strings are ignored for the URL and AD_IS_TOP, unlike the three keys above, which
        // accept any non-null value.
        if (pHaspMap.getProperty("CHECK_ADVIEW_URL") != null && !pHaspMap.getProperty("CHECK_ADVIEW_URL").equals("")){
            CHECK_ADVIEW_URL  = pHaspMap.getProperty("CHECK_ADVIEW_URL");
        }
        
        if (pHaspMap.getProperty("AD_IS_TOP") != null && !pHaspMap.getProperty("AD_IS_TOP").equals("")){
            AD_IS_TOP  = pHaspMap.getProperty("AD_IS_TOP");
        }
        
        return retValue;
    }
    
    public void loadAdsView(){}
    
    /**
     * Asks the payment plugin synchronously through IsHavePay and returns true only when the reply
     * has KEY_SUPPORT "0"; a null reply or any other value gives false. The callback keys point
     * the plugin at this class's callback command.
     */
    public boolean isSupportPay(){
        boolean retValue = false;
        HashMap<String, String> hashInfo = new HashMap<String, String>();
        hashInfo.put("CALLBACK_CLA_KEY", "AdView");
        hashInfo.put("CALLBACK_FUN_KEY", "callback");
        HashMap<String, String> hashPay = F2FJNIInterface.invokeJavaMethod(payType, "IsHavePay", hashInfo);
        if (hashPay != null){
            String isSupport = hashPay.get("KEY_SUPPORT");
               if (isSupport != null && isSupport.equals("0")){
                   retValue = true;
               }
            } else {
                retValue = false;
            }
     return retValue;
}
    
    @Override
    public HashMap<String, String> invokeHashMap(String pMethod,
            HashMap<String, String> pParameterMap) {
        // Commands that touch views are posted to adsHandler, so they run on the looper of the
        // thread that created this object; only getIsShowAds and getUUID return a map, every other
        // command returns null.
        if (pMethod.equals("showAds")) {
            adsHandler.sendEmptyMessage(1);
        } else if (pMethod.equals("hideAds")) {
            adsHandler.sendEmptyMessage(0);
        } else if (pMethod.equals("setAdViewPos")) {
            Message msg = new Message();
            msg.what = 2;
            // Packed as "x,y", for example PERCENTPX 0.5 and PERCENTPY 0.1 give "0.5,0.1", which
            // message 2 splits back into two floats.
            msg.obj = pParameterMap.get("PERCENTPX") + "," + pParameterMap.get("PERCENTPY");
            adsHandler.sendMessage(msg);
        } else if (pMethod.equals("callback")) {
            callback(pParameterMap);
        } else if (pMethod.equals("getIsShowAds")){
            String retValue = getIsShowAds();
            HashMap<String, String> rethashMapValue = new HashMap<String, String>();
            rethashMapValue.put("IS_SHOWADS",retValue);
            return rethashMapValue;
        } else if (pMethod.equals("getUUID")){
            HashMap<String, String> rethashMapValue = new HashMap<String, String>();
            rethashMapValue.put("UUID",CommonConst.CUSTOMER_UUID);
            return rethashMapValue;
        } else if (pMethod.equals("setAdViewShow")){
            // Persists the disabled flag directly, without going through the handler.
            setAdViewShow(false);
        } 
        return null;
    }

    public void showAds(){
        // Needs a layout, a stored flag other than "0", and isCloseAds false.
        if (layout != null && isShowAdView() && !isCloseAds){
            CommonConst.isAdsShown = true;
            layout.setVisibility(View.VISIBLE);
            
        }
    }
    
    public void showCloseIcon(){}
    
    public void hideAds(){}
    
    public void setAdViewPos(float pPercentPX, float pPercentPY){}
    
    // 0: hide, 1: show, 2: move, 3: toast, 4: disable ads, 6: load ads
    public Handler adsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                hideAds();
            } else if (msg.what == 1) {
                showAds();
                showCloseIcon();
            } else if (msg.what == 2){
                // A missing parameter arrives as the text "null" and makes parseFloat throw here.
                String[] posInfo =  ((String)msg.obj).split(",");
                setAdViewPos(Float.parseFloat(posInfo[0]),Float.parseFloat(posInfo[1]));
                showCloseIcon();
            } else if (msg.what == 3){
                // obj carries the errormsg text posted by callback.
                Toast.makeText(mActivity, (String)msg.obj, Toast.LENGTH_LONG).show();
            } else if (msg.what == 4) {
                setAdViewShow(false);
            } else if (msg.what == 5) {
            } else if (msg.what == 6){
                // Loading is skipped once the stored flag is "0".
                if (isShowAdView()){
                    loadAdsView();
                }
            }
        }
    };
    
    /**
     * Without a functionName, errorcode "0" hides the ads and persists them as disabled, "1" shows
     * errormsg as a toast, and other codes are ignored. With functionName "isSupportPay",
     * KEY_SUPPORT "0" shows myImage and sets pIsHavePay, while any other value hides myImage and
     * clears it; nothing changes when myImage or KEY_SUPPORT is null.
     */
    public void callback(HashMap<String, String> pParameterMap){
        String functionName = pParameterMap.get("functionName");
        
        if (functionName == null || functionName.equals("")){
            String errorcode = pParameterMap.get("errorcode");
            String errormsg = pParameterMap.get("errormsg");
            if (errorcode != null){
                if (errorcode.equals("0")){
                    adsHandler.sendEmptyMessage(0);
                    setAdViewShow(false);
                } else if (errorcode.equals("1")){
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = errormsg;
                    adsHandler.sendMessage(msg);
                }
            }
        } else {
         if (functionName.equals("isSupportPay")){
            if (pParameterMap != null){
                String isSupport = pParameterMap.get("KEY_SUPPORT");
                if (isSupport != null && myImage != null){
                    if (isSupport.equals("0")){
                      myImage.setVisibility(View.VISIBLE);
                      pIsHavePay = true;
                      showCloseIcon();
                    }else {
                      myImage.setVisibility(View.GONE);
                      pIsHavePay = false;
                      showCloseIcon();
                    }
                }
            }
        }
        }
    }
    
    /**
     * Payment support as last reported through callback; false until a reply arrives.
     */
    boolean pIsHavePay = false;

    /**
     * Starts a payment for the adVAlUE id, with the plugin's reply routed to callback through the
     * two callback keys.
     */
    private void showMoneyDialog() {
        HashMap<String, String> pOrderInfo = new HashMap<String, String>();
        pOrderInfo.put("PayId", adVAlUE);
        pOrderInfo.put("CALLBACK_CLA_KEY", "AdView");
        pOrderInfo.put("CALLBACK_FUN_KEY", "callback");
        F2FJNIInterface.invokeJavaMethod(payType, "payMoney", pOrderInfo);
    }

    // Ads stay enabled unless the stored flag is "0"
    private boolean isShowAdView(){
        // Mode 0 is MODE_PRIVATE; this reads the same file that setAdViewShow writes.
        SharedPreferences sp = this.mActivity.getSharedPreferences(SP, 0);
        String retValue = sp.getString(STRING_SHOWAD_FLG, "");
        if (retValue.equals("0")){
            return false;
        } else {
            return true;
        }
        
    }
    
    private void setAdViewShow(boolean pIsShow){
        SharedPreferences sp = this.mActivity.getSharedPreferences(SP, 0);
        String stringValue = "1";
        if (!pIsShow) {
            stringValue = "0";
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(STRING_SHOWAD_FLG, stringValue);
        // commit writes synchronously, so the log line below already reads the new value.
        editor.commit();
        Log.e("retValue",sp.getString(STRING_SHOWAD_FLG, ""));        
    }


    /**
     * Reads a manifest meta-data entry as a string. Integer values pass through parseInt, so "007"
     * becomes "7", and other values are returned as they are. Any exception, including a missing
     * metaData bundle, yields null.
     */
    private String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object value = null;
            if (appInfo != null) {
                value = appInfo.metaData.get(key);
                if (value == null) {
                    return null;
                }
            }
            String v = value.toString();
            try {
                int n = Integer.parseInt(v);
                return "" + n;
            } catch (Exception nfe) {
                return v;
            }
        } catch (Exception nnfe) {
            return null;
        }
    }

}
