/*
 * Runs a full-screen promotion overlay on top of the host activity. newInstance builds two service
 * URLs from the configuration properties, then starts a background thread that posts a check
 * request. If the JSON reply says yes, loadFullAdview fetches the promotion through
 * FullPromotionHandler and, on success, posts message 4 so the overlay is inflated and added on
 * the handler's thread. Later calls through invokeHashMapToJava post message codes to
 * promtionHandler, which shows (9), closes (8) or follows the download link (7). The
 * mPromotionHandler and viewGroup fields are shared state. Each is built once only, because both
 * loaders return early when theirs is already set.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.res.NinePatchTool;
import com.lanrito.games.common.utils.F2FLogInfo;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.res.Const;
import com.obsatia.games.f2f1310002.lite.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FullPromtion extends PlugObject
{	

	public ImageView downloadBtn;
	public ImageView imageBtn ;
	public ImageView myImage ;
	public TempView layout = null ;
	public String filePath = "CommonResource/promotiongame/meinv.png" ;
	public String skipfilePath = "promotion/skip.png" ;
	public FullPromotionHandler mPromotionHandler = null ;
	/**
	 * Kept as a string so getIsLoadFullPromotion can return it directly as FULL_KEY. It becomes
	 * "true" only when the content loaded and the full promotion is enabled.
	 */
	public String isLoadOK = "false" ;
	/**
	 * Base address of the promotion service. PROMOTION_SERVER_PATH replaces it, and newInstance
	 * then appends the check servlet query, so a configured base must end with its own path
	 * separator.
	 */
	private String CHECK_MODEGAME_URL = "http://203.0.113.10:8080/f2fpromtionservice/" ;
	private String PROMTION_XML = "" ;
	/**
	 * Set true when the overlay is first built and cleared when message 9 shows it again. Tapping
	 * download also opens the scroll promotion only while this is true.
	 */
	private boolean isFrowMoreGame = false ;
	
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * this object; background code reaches the views by posting message codes here.
	 */
	public Handler promtionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what ==  3)
			{
				if (layout != null)
				{
					layout.setVisibility(View.GONE);
				}
			}
			else if (msg.what == 4)
			{
				loadNewAdview();				
			}
			else if (msg.what == 5)   //显示Dialog
			{
				Dialog dialog =  new MyDialog(mActivity);				
				dialog.show();						
			}
			else if (msg.what == 6)
			{
				loadFullAdview();	
			}
			
			else if (msg.what == 7)  //点击了广告界面的按钮
			{
				// Acts only while the overlay is visible, so a second tap after it has been hidden
				// does nothing and logs nothing.
				if (viewGroup != null && viewGroup.getVisibility() != ViewGroup.GONE )
				{
					viewGroup.setVisibility(View.GONE);
					// Opens the store detail page when the named market app is installed;
					// otherwise it falls back to the plain link pURLString2 and logs the click
					// itself.
					if (Utils.isHaveMarket(mActivity,mPromotionHandler.appStoreName)) 
					{
						Utils.openNewGameDetailInfo(mActivity,"fullpromtion", mPromotionHandler.pURLString,mPromotionHandler.appStoreName);
					}
					else
					{
						Utils.link(mActivity,mPromotionHandler.pURLString2) ;
						F2FLogInfo.putLogInfo("fullpromtion",mPromotionHandler.pURLString) ;
					}
					F2FLogInfo.submitLog(mActivity);					
					if (isFrowMoreGame)
					    Utils.showSrollPromotion(mActivity) ;
				}
				
			}
			else if (msg.what == 8)
			{
				if (viewGroup != null && viewGroup.getVisibility() != ViewGroup.GONE )
				{
					viewGroup.setVisibility(View.GONE);
					F2FLogInfo.putLogInfo("closefullPromotion",mPromotionHandler.pURLString) ;					
					F2FLogInfo.submitLog(mActivity);					
					Utils.showSrollPromotion(mActivity) ;
				}
				
			}
			//显示全屏广告
			else if (msg.what == 9)  
			{
				// Shows only when the overlay is hidden. Repeated showFullPromotion calls
				// therefore neither duplicate the log entry nor re-raise an overlay that is
				// already visible.
				if (viewGroup != null && viewGroup.getVisibility() == ViewGroup.GONE )
				{		
					isFrowMoreGame = false ;
					viewGroup.setVisibility(View.VISIBLE);
					F2FLogInfo.putLogInfo("showfullPromotion",mPromotionHandler.pURLString) ;
					viewGroup.bringToFront();
					viewGroup.requestFocus() ;
				}
				
			}
			

		}
	};
	
    /**
     * Order matters here: PROMTION_XML falls back to the server base before the check query is
     * appended, so both URLs share one base. For base "B/", package P, channel C and portrait, the
     * result is "B/PromtionOptServlet?type=checkMoreGame" and
     * "B/PromtionOptServlet?type=showFullPromotion&packageName=P&chanelId=C&launchMode=p".
     */
    public boolean newInstance(Activity pActivity,Properties pHaspMap)
    {
    	boolean retValue = super.newInstance(pActivity,pHaspMap) ;
		if (pHaspMap.getProperty("PROMOTION_SERVER_PATH") != null&& !pHaspMap.getProperty("PROMOTION_SERVER_PATH").equals("")) 
		{		
			CHECK_MODEGAME_URL = pHaspMap.getProperty("PROMOTION_SERVER_PATH");	
		}
		if (pHaspMap.getProperty("PROMTION_XML") != null&& !pHaspMap.getProperty("PROMTION_XML").equals(""))
		{
			PROMTION_XML = pHaspMap.getProperty("PROMTION_XML");
		}
		if (PROMTION_XML==null || PROMTION_XML.equals(""))
		{
			PROMTION_XML = CHECK_MODEGAME_URL ;
		}
		// Any value other than "portrait" counts as landscape. It sets the global
		// Const.SCREEN_LANDSCAPE, which loadNewAdview reads later, and sends launchMode "l".
		String setScreenOrientation = "portrait" ;
		if (pHaspMap.getProperty("setScreenOrientation") != null&& !pHaspMap.getProperty("setScreenOrientation").equals("")) 
		{
			setScreenOrientation = pHaspMap.getProperty("setScreenOrientation");
		}
		
		CHECK_MODEGAME_URL = CHECK_MODEGAME_URL + "PromtionOptServlet?type=checkMoreGame" ;
		String launchMode = "p" ;
		if (setScreenOrientation.equals("portrait"))
		{
			Const.SCREEN_LANDSCAPE = false ;
		}
		else
		{			
			Const.SCREEN_LANDSCAPE = true ;
			launchMode = "l" ;
		}
		String packagename =  mActivity.getPackageName() ;
		PROMTION_XML = PROMTION_XML +  "PromtionOptServlet?type=showFullPromotion&packageName=" + packagename;
		PROMTION_XML = PROMTION_XML +  "&chanelId=" + CommonConst.F2F_CHANNEL_VERSION;
		
		PROMTION_XML = PROMTION_XML + "&launchMode="+launchMode ;
		Const.PROMOTION_XML_NAME = String.format(Const.PROMOTION_XML_NAME_FORMAT,packagename,CommonConst.F2F_CHANNEL_VERSION);
    	// Started last because the thread reads CHECK_MODEGAME_URL and, through loadFullAdview,
    	// the finished PROMTION_XML.
    	isLoadPromtionByThread(packagename,CommonConst.F2F_CHANNEL_VERSION);
    	return retValue ;
    }
    ViewGroup viewGroup = null ;
    
    /**
     * Expects mPromotionHandler to be loaded already; it is reached through message 4, which is
     * sent only after a successful load.
     */
    public void loadNewAdview()
    {
		if (viewGroup == null)
		{
			// Pixel sizes of the title and detail bitmaps. Landscape keeps 327x100 and 357x300,
			// and portrait overrides them with 460x80 and 460x200.
			int InfoWidth = 327;
			int InfoHeight = 100 ;
			int InfoMsgWidth = InfoWidth + 30 ;
			int InfoMsgHeight = 300 ;
			if (Const.SCREEN_LANDSCAPE)
			{
				viewGroup =  (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.fullpromotion_l, null);
			}
			else
			{
				viewGroup =  (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.fullpromotion_p, null);
				InfoWidth = 460 ;
				InfoHeight = 80 ;
				InfoMsgWidth = 460 ;
				InfoMsgHeight = 200 ;
			}
		    
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			viewGroup.setBackgroundColor(Color.BLACK) ;
			viewGroup.invalidate() ;
			// The overlay is added before the findViewById lookups below, since those ids resolve
			// only once it is in the activity's hierarchy.
			mActivity.addContentView(viewGroup, lp) ;
			ImageView textView = (ImageView) mActivity.findViewById(R.id.imageView1);
			textView.setScaleType(ImageView.ScaleType.FIT_XY);
			Bitmap p = null ;
			// Type 0 uses the bitmap the handler already holds and type 1 decodes pBgPath from
			// assets; any other value leaves the background null.
			if (mPromotionHandler.XML_PATH_TYPE == 0)
			{
				p = mPromotionHandler.textBitmap;
			}
			else if (mPromotionHandler.XML_PATH_TYPE == 1)
			{
				p = getImageFromAssetsFile(mPromotionHandler.pBgPath) ;
			}
			// A failure while composing the picture is only logged; the overlay is still added and
			// its buttons still work.
			try
			{				
				Bitmap b_tilte = Utils.getNewBitMap(mPromotionHandler.pTitle,InfoWidth,InfoHeight,30,Color.WHITE,true) ;
			    Bitmap b_msg = Utils.getNewBitMap(mPromotionHandler.pDetail,InfoMsgWidth,InfoMsgHeight,25,Color.WHITE,false) ;
			    Bitmap  tempBitMap =  Utils.getFullwBitMap(p,b_tilte,b_msg,Const.SCREEN_LANDSCAPE);
			    textView.setImageBitmap(tempBitMap);
			    
			}
			catch(Exception e)
			{
				Log.e("IMAGE_PING_START_Exception","IMAGE_PING_END");
			}
			
			// swallow clicks on the picture itself
			textView.setOnClickListener(new OnClickListener() {
            

			@Override
			public void onClick(View v) {
			}
		})  ;
			ImageView closeImage = (ImageView) mActivity.findViewById(R.id.imageView2);
			closeImage.setOnClickListener(new OnClickListener() {
            

				@Override
				public void onClick(View v) {
					promtionHandler.sendEmptyMessage(8);
				}
			})  ;
			ImageView downloadImage = (ImageView) mActivity.findViewById(R.id.imageView3);
			downloadImage.setOnClickListener(new OnClickListener() {
            

				@Override
				public void onClick(View v) {
					promtionHandler.sendEmptyMessage(7);
				}
			})  ;
			F2FLogInfo.putLogInfo("showfullPromotion",mPromotionHandler.pURLString) ;
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			// Sizes are scaled against an 800x480 baseline, taking the longer side as width. On
			// 1280x720, xS is 1.6 and yS is 1.5, so everything scales by 1.5 and the layout fits
			// both ways.
			int mWidth = Math.max(display.getWidth(),display.getHeight());
			int mHeight = Math.min(display.getWidth(),display.getHeight());
			float xS = ((float)mWidth) / 800;
			float yS =((float)mHeight) / 480;
			float scaleF = Math.min(xS, yS);
			Utils.scaleViewAndChildren(viewGroup,scaleF,1);
			viewGroup.invalidate() ;
			isFrowMoreGame = true ;
		}
    }
    
    /**
     * Called from the check thread, so showPromtion does its loading off the UI thread. Building
     * the views is passed to the handler with message 4, and any exception posts message 3
     * instead.
     */
    public void loadFullAdview()
    {   	
		if (mPromotionHandler == null)
		{
			try
			{
				mPromotionHandler = new FullPromotionHandler();
				mPromotionHandler.showPromtion(mActivity,PROMTION_XML);
				if (mPromotionHandler.isLoadResoure && mPromotionHandler.enableFullPromotion)
				{
					isLoadOK = "true" ;
					promtionHandler.sendEmptyMessage(4);
				}
				else
				{
					Utils.showSrollPromotion(mActivity) ;
				}
			}
			catch(Exception e)
			{
				promtionHandler.sendEmptyMessage(3);
			}
		}
    }
    
	@Override
	public HashMap<String, String> invokeHashMap(String pMethod,
			HashMap<String, String> pParameterMap) {
		return invokeHashMapToJava(pMethod,pParameterMap);
	}

	/**
	 * Returns a map only for getAppUrl and getIsLoadFullPromotion. Every other method name,
	 * including unknown ones, returns null after posting its message, if any.
	 */
	@Override
	public HashMap<String, String> invokeHashMapToJava(String pMethod,HashMap<String, String> pParameterMap)
	{
		
		if (pMethod.equals("showPromotion"))
		{			
			promtionHandler.sendEmptyMessage(0);
		}
		else if (pMethod.equals("disShowPromotion"))
		{
			promtionHandler.sendEmptyMessage(1);
		}
		else if (pMethod.equals("getAppUrl"))
		{
			HashMap<String,String> retMap = new HashMap<String,String>() ;
			String urlStr = "" ;
			if (mPromotionHandler != null && mPromotionHandler.pURLString != "")
				urlStr = mPromotionHandler.pURLString ;			
    		// APP_URL stays an empty string until a promotion has been loaded.
    		retMap.put("APP_URL", urlStr);
			 return retMap ;
		}
		else if (pMethod.equals("getIsLoadFullPromotion"))
		{
			HashMap<String,String> retMap = new HashMap<String,String>() ;
    		retMap.put("FULL_KEY", isLoadOK);
			 return retMap ;
		}
		//showGameOverDialog
		else if (pMethod.equals("showGameOverDialog"))
		{
			promtionHandler.sendEmptyMessage(5);
		}
		//显示全屏广告 showFullPromotion
		else if (pMethod.equals("showFullPromotion"))
		{
			promtionHandler.sendEmptyMessage(9);
		}		
		return null ;
	}
	
	
	 /**
	  * Returns null when the asset cannot be opened or decoded; callers then pass a null
	  * background on.
	  */
	 private Bitmap getImageFromAssetsFile(String fileName)
	    {
	         Bitmap image = null;
	         AssetManager am = mActivity.getResources().getAssets();
	         try
	         {
	              InputStream is = am.open(fileName);
	             image=NinePatchTool.decodeFromStream(is);
	              
	              is.close();
	         }
	         catch (IOException e)
	         {
	              e.printStackTrace();

	         }catch (Exception e) {
	        	 e.printStackTrace();
			}

	         return image;

	    }	
	 
	 
		/**
		 * Quietly does nothing when there is no network, so no full promotion is loaded for this
		 * instance.
		 */
		private void isLoadPromtionByThread(final String pageName,final String pChanelId)

		{

			Thread thread = new Thread(new Runnable() {



				
				@Override

				public void run() {
					if (!Utils.checkNetWork(mActivity))
					{
						return ;
					}
					DefaultHttpClient checkHttpClient = new DefaultHttpClient(); 

					List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();					
					pairs.add(new BasicNameValuePair("adviewPageName",pageName));
					pairs.add(new BasicNameValuePair("chaneId",pChanelId));

					// ask the server (checkMoreGame) whether the full promotion should be loaded
					try {

						UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,"UTF-8");

						HttpPost post = new HttpPost(CHECK_MODEGAME_URL);

						post.setEntity(p_entity);

						HttpResponse response = checkHttpClient.execute(post); 

						// Any non-200 reply is dropped without a log entry.
						if(response.getStatusLine().getStatusCode()==200)

						{

							StringBuilder builder = new StringBuilder();

							BufferedReader p_reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

							for(String l = p_reader.readLine();null != l; l=p_reader.readLine()) {

								builder.append(l);

							}							

							JSONObject jsonObj = new JSONObject(builder.toString());

							// Both errorcode and isShowMoreGame arrive as numeric strings. A
							// missing key or a non-number throws here and is caught and printed
							// below.
							int errorCode = Integer.parseInt(jsonObj.getString("errorcode"));

							if(errorCode == 0)
							{

								int isShowMoreGame = Integer.parseInt(jsonObj.getString("isShowMoreGame"));	

								if(isShowMoreGame == 1) {

									loadFullAdview() ;

								}

							}
							else
							{
								Log.e("isCloseMoreGameByWeb_errorMsg","get json error");
							}
						}
					}	
					catch (Exception e) 
					{						
						e.printStackTrace();

					}
				}

			});



			thread.start();

		}
		 
		/**
		 * Returns the metrics scale factor, which is 1.0 at the 160 dpi baseline, so a 320 dpi
		 * screen gives 2.0.
		 */
		public float getDisplayDensity(Activity pContext)
		{
			DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
			float density = metrics.density;
			return density ;
		}
    
}
