/*
 * Shows a full-screen loading overlay in the host activity: either a fetched promotion or, failing
 * that, a panel of two social-network buttons. newInstance reads the properties, builds two
 * request URLs and starts a background thread. After a one-second pause that thread calls
 * loadFullAdview, which loads the promotion through FullPromotionHandler and posts message 1
 * (promotion ready) or 5 (fallback) to promtionHandler. promtionHandler then builds the overlay
 * with loadNewAdview. The overlay starts hidden. invokeHashMapToJava then shows it, hides it or
 * arms a timed hide by posting messages. viewGroup, isCN and mPromotionHandler are the state these
 * paths share.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.res.NinePatchTool;
import com.lanrito.games.common.utils.F2FLogInfo;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.res.Const;
import com.obsatia.games.f2f1310002.lite.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class LoadingPromtion extends PlugObject{
	private String CHECK_MODEGAME_URL = "http://203.0.113.10:8080/f2fpromtionservice/";
	private String PROMTION_XML = "";
	
	public TempView layout = null;
	public ImageView myImage;
	public ImageView downloadBtn;
	public ImageView imageBtn;
	/**
	 * Stays null until loadFullAdview creates it on the background thread; messages 3 and 7 and
	 * writeShowLog read its URLs.
	 */
	public FullPromotionHandler mPromotionHandler = null;
	/**
	 * Set to "true" only when the promotion loaded and is enabled; nothing here sets it back.
	 */
	public String isLoadOK = "false";
	/**
	 * In seconds; showLoading uses it when TIMEOUT is absent or cannot be parsed.
	 */
	private int LOADING_TIME_OUT = 5;
	
	ViewGroup viewGroup = null;
	/**
	 * The no-argument Handler runs messages on the looper of the thread that created this object,
	 * so all view work goes through here.
	 */
	public Handler promtionHandler = new Handler(){
		public void handleMessage(Message pMsg){
			// Messages 1 and 5 both build the overlay; loadNewAdview does nothing once viewGroup
			// exists, so only the first of them takes effect.
			if(pMsg.what == 1){
				loadNewAdview(true);
			}else if(pMsg.what == 2) {
				// Acting only on a change from GONE means the show log is written once per
				// appearance.
				if(viewGroup!=null&&viewGroup.getVisibility() == View.GONE){
					viewGroup.setVisibility(View.VISIBLE);
					writeShowLog();
				}

			}else if(pMsg.what == 3) {
				// Hides the overlay, logs the close with the promotion URL, then submits the
				// collected log.
				if(viewGroup!=null&&viewGroup.getVisibility() != View.GONE){
					viewGroup.setVisibility(View.GONE);
					F2FLogInfo.putLogInfo("closeLoadingPromtion", mPromotionHandler.pURLString);
					F2FLogInfo.submitLog(mActivity);
				}
						
			}else if(pMsg.what == 5) {
				loadNewAdview(false);
			}else if(pMsg.what == 7){
				if(viewGroup!=null&&viewGroup.getVisibility() != View.GONE){
					// With a store app present, the game page opens there and the log key is
					// passed along; otherwise pURLString2 is opened and the click is logged here.
					boolean flag = Utils.isHaveMarket(mActivity, mPromotionHandler.appStoreName);
					if(flag) {
						Utils.openNewGameDetailInfo(mActivity, "clickLoadingPromtion", mPromotionHandler.pURLString, mPromotionHandler.appStoreName);
					} else {
						Utils.link(mActivity, mPromotionHandler.pURLString2);
						F2FLogInfo.putLogInfo("clickLoadingPromtion", mPromotionHandler.pURLString);
					}
				}			
			}
		}
	};
	
	/**
	 * Posts message 3 rather than hiding directly, so the timed hide goes through the same
	 * visibility check and close log.
	 */
	private Runnable loadingRunnable = new Runnable() {

		@Override
		public void run() {

			promtionHandler.sendEmptyMessage(3);			
		}
		
	};
	/**
	 * For a base B, PROMTION_XML becomes B +
	 * "PromtionOptServlet?type=showFullPromotion&packageName=<pkg>&chanelId=<channel>&launchMode=p"
	 * in portrait.
	 */
	public boolean newInstance(Activity pActivity, Properties pHaspMap) {
		boolean retValue = super.newInstance(pActivity, pHaspMap);
		
		// An empty property counts as absent and keeps the default value.
		if(((pHaspMap.getProperty("PROMOTION_SERVER_PATH") != null) && !pHaspMap.getProperty("PROMOTION_SERVER_PATH").equals(""))) {
			this.CHECK_MODEGAME_URL = pHaspMap.getProperty("PROMOTION_SERVER_PATH");
		}
		if ((pHaspMap.getProperty("PROMTION_XML") != null && !pHaspMap.getProperty("PROMTION_XML").equals(""))) {
			this.PROMTION_XML = pHaspMap.getProperty("PROMTION_XML");
		}
		// This fallback runs before CHECK_MODEGAME_URL gets its query appended, so PROMTION_XML
		// takes the bare base.
		if (PROMTION_XML == null || PROMTION_XML.equals("")) {
			PROMTION_XML = CHECK_MODEGAME_URL;
		}
		
		String setScreenOrientation="portrait";
		if(((pHaspMap.getProperty("setScreenOrientation") != null) && !pHaspMap.getProperty("setScreenOrientation").equals(""))) {
			setScreenOrientation = pHaspMap.getProperty("setScreenOrientation");
		}
		   // The base must end with "/" because the servlet name is appended directly.
		   CHECK_MODEGAME_URL += "PromtionOptServlet"+"?type=checkMoreGame";
		   String launchMode="p";
		   // Any value other than "portrait" selects landscape; the global Const.SCREEN_LANDSCAPE
		   // set here later picks the layout and bitmap sizes in loadNewAdview.
		   if(setScreenOrientation.equals("portrait")){
				Const.SCREEN_LANDSCAPE = false;
				launchMode = "p";
			}else {
				Const.SCREEN_LANDSCAPE = true;
				launchMode = "l";
			}
		   String packagename = mActivity.getPackageName();
		   PROMTION_XML += "PromtionOptServlet"+"?type=showFullPromotion"+"&packageName="+packagename;
		   PROMTION_XML += "&chanelId="+ CommonConst.F2F_CHANNEL_VERSION;
		   PROMTION_XML += "&launchMode="+ launchMode;
		   Const.PROMOTION_XML_NAME =String.format(Const.PROMOTION_XML_NAME_FORMAT, packagename, CommonConst.F2F_CHANNEL_VERSION);
		   // Started last, so the URLs and orientation flag are complete before the background
		   // thread reads them.
		   isLoadPromtionByThread(packagename, CommonConst.F2F_CHANNEL_VERSION);
		   return retValue;
	}
	
	boolean isCN = false;
	
	@SuppressWarnings("deprecation")
	public void loadNewAdview(boolean pIsHavePromotion){

		if(viewGroup == null){
			// Landscape keeps a 327x100 title and 357x300 detail area; portrait overrides these
			// with 460x80 and 460x200.
			int titleWidth = 327;
			int titleHeight = 100;
			int detailWidth = 327 + 30;
			int detailHeight = 300;
			//加载新的引导页面layout
			if(Const.SCREEN_LANDSCAPE){
				viewGroup = (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.loadingpromotion_l, null);
			}else {
				viewGroup = (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.loadingpromotion_p, null);
				titleWidth = 460;
				titleHeight = 80;
				detailWidth = 460;
				detailHeight = 200;
			}
			
			//加载初始化视图

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);    
		    viewGroup.invalidate();   
			// The overlay is added on top of the existing content, and the activity-wide
			// findViewById calls below only find its children after this add.
			mActivity.addContentView(viewGroup, lp); 
			//加载加载图片
			final ImageView textView1 = (ImageView)mActivity.findViewById(R.id.loadingview);
			textView1.setScaleType(ScaleType.FIT_XY);
			// An empty listener still makes the image clickable, so taps on it are consumed and do
			// not reach the content beneath.
			textView1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
			if(pIsHavePromotion){
				viewGroup.setBackgroundColor(Color.BLACK);
				Bitmap picBitmap = null;
				// Type 0 uses a bitmap the handler already holds and type 1 decodes an asset file;
				// any other value leaves picBitmap null.
				if(mPromotionHandler.XML_PATH_TYPE == 0){
					picBitmap = mPromotionHandler.textBitmap; 
					
				}else if(mPromotionHandler.XML_PATH_TYPE== 1){

					picBitmap = getImageFromAssetsFile(mPromotionHandler.pBgPath); 

				}
				// If composing fails, the image stays empty, but the rest of the overlay is still
				// built.
				try {
					Bitmap titleBitmap = Utils.getNewBitMap(mPromotionHandler.pTitle, titleWidth, titleHeight,30,Color.WHITE,true);
					Bitmap textBitmap = Utils.getNewBitMap(mPromotionHandler.pDetail,detailWidth,detailHeight,25,Color.WHITE,false);
					Bitmap tempBitMap = Utils.getFullwBitMap(picBitmap,titleBitmap,textBitmap,Const.SCREEN_LANDSCAPE);
					textView1.setImageBitmap(tempBitMap);
				} catch(Exception e) {
					Log.e("IMAGE_PING_START_Exception","IMAGE_PING_END");
				}

				final ImageView openView = (ImageView)mActivity.findViewById(R.id.loadingget);
				openView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						promtionHandler.sendEmptyMessage(7);
					}
				});
			}else{
				viewGroup.setBackgroundColor(Color.WHITE);
				final ImageView openView = (ImageView)mActivity.findViewById(R.id.loadingget);
				openView.setVisibility(View.INVISIBLE);
				final ImageView loadingTextView = (ImageView)mActivity.findViewById(R.id.loadingtext);
				loadingTextView.setVisibility(View.INVISIBLE);
				// For CN, the two slots show Sina and Renren instead of Facebook and Twitter; isCN
				// records the choice for touchSns and writeShowLog.
				CommonConst.ENUM_LANGUAGE_TYPE languageType = Const.getLanguageType(Utils.getSimCountry(mActivity));
				final ImageView facebookView = (ImageView)mActivity.findViewById(R.id.loadingfacebook);
				facebookView.setVisibility(View.VISIBLE);
				facebookView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						touchSns(1);
					}
				});
				final ImageView sinaView = (ImageView)mActivity.findViewById(R.id.loadingsina);
				sinaView.setVisibility(View.VISIBLE);
				sinaView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						touchSns(2);
					}
				});
				if(languageType == CommonConst.ENUM_LANGUAGE_TYPE.CN){
					facebookView.setImageResource(R.drawable.sina);
					sinaView.setImageResource(R.drawable.renren);
					ImageView facebookText =((ImageView)mActivity.findViewById(R.id.facebooktext));
					facebookText.setVisibility(View.VISIBLE);
					ImageView sinaText = ((ImageView)mActivity.findViewById(R.id.sinatext));
					sinaText.setVisibility(View.VISIBLE);
					if(Const.SCREEN_LANDSCAPE){
						facebookText.setImageResource(R.drawable.sinatext);
						sinaText.setImageResource(R.drawable.renrentext);
					}else {
						facebookText.setImageResource(R.drawable.sinatext_p);
						sinaText.setImageResource(R.drawable.renrentext_p);
					}
					isCN = true;
				}else {
					facebookView.setImageResource(R.drawable.facebook);
					sinaView.setImageResource(R.drawable.twitter);
					ImageView facebookText =((ImageView)mActivity.findViewById(R.id.facebooktext));
					facebookText.setVisibility(View.VISIBLE);
					ImageView sinaText = ((ImageView)mActivity.findViewById(R.id.sinatext));
					sinaText.setVisibility(View.VISIBLE);
					if(Const.SCREEN_LANDSCAPE){
						facebookText.setImageResource(R.drawable.getit);
						sinaText.setImageResource(R.drawable.twittertext);
					}else {
						facebookText.setImageResource(R.drawable.getit);
						sinaText.setImageResource(R.drawable.twittertext_p);
					}
					isCN = false;

				}
			}
			// Taking max and min makes the scale independent of orientation: a 720x1280 screen
			// gives width 1280 and height 720, so xScale 1.6, yScale 1.5 and scale 1.5.
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			int width = Math.max(display.getWidth(), display.getHeight());
			int height = Math.min(display.getWidth(), display.getHeight());
			float xScale = width / 800f;
			float yScale = height / 480f;
			float scale = Math.min(xScale, yScale);
			Utils.scaleViewAndChildren(viewGroup, scale,1);
			viewGroup.invalidate();  
			// Kept hidden until message 2 shows it.
			viewGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the background thread and does work only on the first call; any exception falls back
	 * to message 5, so an overlay is still built.
	 */
	public void  loadFullAdview(){
		if(mPromotionHandler == null){
			try{
				mPromotionHandler = new FullPromotionHandler();
				mPromotionHandler.showPromtion(mActivity,PROMTION_XML);
				if(mPromotionHandler.isLoadResoure&&mPromotionHandler.enableFullPromotion){
					isLoadOK = "true";
					promtionHandler.sendEmptyMessage(1);
				}else{
					promtionHandler.sendEmptyMessage(5);
				}
			}catch(Exception e){
				promtionHandler.sendEmptyMessage(5);
			}
		}

	}

	@Override
	public HashMap<String, String> invokeHashMap(String pMethod,HashMap<String, String> pParameterMap) {
		return this.invokeHashMapToJava(pMethod, pParameterMap);
	}
	
	@Override
	public HashMap<String, String> invokeHashMapToJava(String pMethod,
			HashMap<String, String> pParameterMap) {
		// Each method only posts a message to promtionHandler, and null is returned in every case.
		if(pMethod.equals("showPromotion")){
			promtionHandler.sendEmptyMessage(0);
		}else if(pMethod.equals("disShowPromotion")){
			promtionHandler.sendEmptyMessage(3);
		}else if(pMethod.equals("showLoading")){
			promtionHandler.sendEmptyMessage(2);
			// TIMEOUT is in seconds: "3" gives a 3000 ms delay, and an unparsable value keeps the
			// 5-second default.
			int timeOutValue = LOADING_TIME_OUT;
			if(pParameterMap != null && pParameterMap.get("TIMEOUT") != null){
				try{
					timeOutValue = Integer.parseInt(pParameterMap.get("TIMEOUT"));
				}catch(Exception e){
					
				}
			}
			// Dropping a pending hide first means a repeated showLoading restarts the countdown
			// rather than an older one closing the overlay early.
			promtionHandler.removeCallbacks(loadingRunnable);
			promtionHandler.postDelayed(loadingRunnable, timeOutValue*1000);
		}else if(pMethod.equals("disAppearLoading")){			
			promtionHandler.sendEmptyMessage(3);
		}
		return null;
	}
	/**
	 * Returns null if the asset cannot be opened or decoded; exceptions are printed, not rethrown.
	 */
	private Bitmap getImageFromAssetsFile(String fileName){    
        Bitmap image = null;    
        AssetManager am = mActivity.getResources().getAssets();  
        try {    
            InputStream is = am.open(fileName);   
            image = NinePatchTool.decodeFromStream(is);
            
            is.close();    
        } catch (IOException e) {    
            e.printStackTrace();  
        }catch(Exception ex){  
        	ex.printStackTrace();  
        }
        return image;  
  
  }   
	private void isLoadPromtionByThread(final String pageName,final String pChanelId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					// An interrupt only cuts the pause short; the load still runs.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				loadFullAdview();

			}
		}).start();
	}
	
	public float getDisplayDensity(Activity pContext) {
		float density = pContext.getResources().getDisplayMetrics().density;
		return density;
	}
	/**
	 * Slot 1 opens Sina (2) or Facebook (0) and slot 2 opens Renren (3) or Twitter (1), depending
	 * on isCN; other indices do nothing.
	 */
	public void touchSns( int pSnsIndexValue) {
		switch (pSnsIndexValue) {
		case 1:
			if(isCN){
				Utils.gotoSns(mActivity,2);
				F2FLogInfo.putLogInfo("clickLoadingPromtion", "SINA");
			}else {
				Utils.gotoSns(mActivity,0);
				F2FLogInfo.putLogInfo("clickLoadingPromtion", "FACEBOOK");
			}
			break;
		case 2:
			if(isCN){
				Utils.gotoSns(mActivity, 3);
				F2FLogInfo.putLogInfo("clickLoadingPromtion", "RENREN");
			}else {
				Utils.gotoSns(mActivity,1);
				F2FLogInfo.putLogInfo("clickLoadingPromtion", "TWITTER");
			}
			break;
		default:
			break;
		}
	}
	
	public void writeShowLog(){
		// With no promotion URL, both social names for the current language are logged, matching
		// the fallback panel.
		if(mPromotionHandler != null && mPromotionHandler.pURLString != null && !mPromotionHandler.pURLString.equals("")){
			F2FLogInfo.putLogInfo("showLoadingPromtion", mPromotionHandler.pURLString);
		}else {
			if(isCN){
				F2FLogInfo.putLogInfo("showLoadingPromtion", "SINA");
				F2FLogInfo.putLogInfo("showLoadingPromtion", "RENREN");
			}else {
				F2FLogInfo.putLogInfo("showLoadingPromtion", "FACEBOOK");
				F2FLogInfo.putLogInfo("showLoadingPromtion", "TWITTER");
			}
		}

	}
	
}
