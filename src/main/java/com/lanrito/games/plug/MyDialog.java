/*
 * Shows an exit dialog: OK ends the process, and Cancel submits logs and closes the dialog. When
 * the hosting activity's mPromtionList holds exactly two entries, the dialog shows those
 * promotions with their downloaded icons and download links. Otherwise it shows two social-network
 * links whose text and icons depend on the SIM country's language. The context must be an
 * F2FGameActivity, because several methods cast it.
 */
package com.lanrito.games.plug;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrito.games.common.activity.F2FGameActivity;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.res.NinePatchTool;
import com.lanrito.games.common.utils.F2FLogInfo;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.res.Const;
import com.obsatia.games.f2f1310002.lite.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MyDialog extends Dialog {
	boolean isCN = false;
	Context context;
	
	public MyDialog(Context context) {
		// Uses R.style.MyDialog when no theme is given.
		super(context, R.style.MyDialog);
		this.context = context;
	}
	
	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		Button sureBtn = (Button) findViewById(R.id.dialog_button_ok);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the dialog and ends the app's own process. System.exit follows as a
				// second exit path.
				dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		Button cancelBtn = (Button)findViewById(R.id.dialog_button_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel leaves the game running and submits the pending log data first.
				F2FLogInfo.submitLog(context);
				dismiss();
			}
		});
		// Throws ClassCastException if the dialog was built with any other kind of Context.
		F2FGameActivity gameActivity = (F2FGameActivity)context;
		// A null list, or any size other than exactly 2, selects the social-link layout.
		if (gameActivity.mPromtionList == null
				|| gameActivity.mPromtionList.size() != 2) {
			//Show Facebook Twitter
			TextView textView1 = (TextView)findViewById(R.id.text_value1);
			TextView textView2 = (TextView)findViewById(R.id.text_value2);		
			// The SIM country decides the language. isCN records the choice so that touchSns can
			// open the matching pair of links.
			CommonConst.ENUM_LANGUAGE_TYPE pLanguageType = Const.getLanguageType(Utils.getSimCountry(context));
			String content1;
			String content2;
			if (pLanguageType == CommonConst.ENUM_LANGUAGE_TYPE.CN) {
				content1 = com.lanrito.games.common.res.R.getString(context, "str_sina_content");
				content2 = com.lanrito.games.common.res.R.getString(context, "str_renren_content");
				isCN = true;
			}else{
				content1 = com.lanrito.games.common.res.R.getString(context, "str_facebook_content");
				content2 = com.lanrito.games.common.res.R.getString(context, "str_tweer_content");
				isCN = false;
			}
			textView1.setText(content1);
			textView2.setText(content2);
			ImageView mTitleImage = (ImageView) findViewById(R.id.dialog_title_image);
			ImageView mBackImage = (ImageView) findViewById(R.id.dialog_back_image);
			mBackImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					touchSns(1);
				}
			});
			
			
			ImageView mTitleImage2 = (ImageView) findViewById(R.id.dialog_title_image2);
			ImageView mBackImage2 = (ImageView) findViewById(R.id.dialog_back_image2);
			mBackImage2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					touchSns(2);
				}
			});		
			
			if (!isCN) {
				mTitleImage.setBackgroundResource(R.drawable.facebook);
				mTitleImage2.setBackgroundResource(R.drawable.twitter);	
			}else{
				mTitleImage.setBackgroundResource(R.drawable.sina);
				mTitleImage2.setBackgroundResource(R.drawable.renren);	
			}
			
		}else{
			//Show Promotion Infomation
			writeShowScrollLog();
			TextView textView1 = (TextView)findViewById(R.id.text_value1);
			TextView textView2 = (TextView)findViewById(R.id.text_value2);
			// Index 1 of the returned array is the detail text, not the title.
			String[] gameTitle1 =  getGameTitle(Const.gameOverIcon0);
			String[] gameTitle2 =  getGameTitle(Const.gameOverIcon1);
			textView1.setText(gameTitle1[1]);
			textView2.setText(gameTitle2[1]);
			//Icon 1
			ImageView mTitleImage = (ImageView) findViewById(R.id.dialog_title_image);
			// The layout's default image stays in place unless the icon was downloaded and decodes
			// as a plain bitmap.
			if (gameActivity.mPromtionList.get(0).isDownloadIcon) {
				Drawable iconDraw = decodeDrawableSDCardFile(context, 
						gameActivity.mPromtionList.get(0).iconName);
				if (iconDraw != null) {
					mTitleImage.setBackgroundDrawable(iconDraw);
				}
			}
			ImageView mBackImage = (ImageView) findViewById(R.id.dialog_back_image);
			mBackImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setDownLoadInfo(Const.gameOverIcon0);
				}
			});	
			
			//Icon 2
			ImageView mTitleImage2 = (ImageView) findViewById(R.id.dialog_title_image2);
			
			if (gameActivity.mPromtionList.get(1).isDownloadIcon) {
				Drawable iconDraw = decodeDrawableSDCardFile(context, 
						gameActivity.mPromtionList.get(1).iconName);
				if (iconDraw != null) {
					mTitleImage2.setBackgroundDrawable(iconDraw);
				}
			}
			
			ImageView mBackImage2 = (ImageView) findViewById(R.id.dialog_back_image2);	
			mBackImage2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setDownLoadInfo(Const.gameOverIcon1);
				}
			});				
		}
	}
	/**
	 * Returns null if the asset cannot be opened or decoded.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = NinePatchTool.decodeFromStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * The path is relative to the external storage root. Returns null when the file does not exist
	 * or cannot be decoded.
	 */
	private Bitmap getImageFromSDCardFile(String filePath) {
		Bitmap rtnImage = null;
		File f = new File(Environment.getExternalStorageDirectory(), filePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (f.exists()) {
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			rtnImage = BitmapFactory.decodeFile(f.getPath(), opts);
		}
		return rtnImage;
	}
	/**
	 * Returns null when the file is missing, because the null bitmap throws and the exception is
	 * swallowed. It also returns null when the bitmap carries a nine-patch chunk. Only plain
	 * bitmaps are wrapped.
	 */
	public Drawable decodeDrawableSDCardFile(Context ctx, String filePath) {
		Drawable rtnImage = null;
		Bitmap tmpImage;
		try {
			tmpImage = getImageFromSDCardFile(filePath);
			byte[] chunk = tmpImage.getNinePatchChunk();
			if (chunk == null) {
				rtnImage = new BitmapDrawable(tmpImage);
			}
		} catch (Exception e) {

		}
		return rtnImage;
	}
	
	
	/**
	 * Maps the button and language to a Utils.gotoSns index. Outside CN, button 1 gives 0 and
	 * button 2 gives 1. In CN, button 1 gives 2 and button 2 gives 3. Any other value does
	 * nothing.
	 */
	public void touchSns(int pSnsIndexValue) {
		switch (pSnsIndexValue) {
			case 1:
				if (isCN) {
					Utils.gotoSns(context,2);
				}else{
					Utils.gotoSns(context,0);
				}
				break;
			case 2:
				if (isCN) {
					Utils.gotoSns(context,3);
				}else{
					Utils.gotoSns(context,1);
				}
				break;
		}
	}	
	public String[] getGameTitle(int pIndexValue) {
		F2FGameActivity gameActivity = (F2FGameActivity)context;
		String[] gameTitleStr = new String[2];
		// Throws IndexOutOfBoundsException when the index is outside the list.
		PromotionInfo promotionInfo = gameActivity.mPromtionList.get(pIndexValue);
		gameTitleStr[0] = promotionInfo.title;
		gameTitleStr[1] = promotionInfo.detail;
		return gameTitleStr;
	}
	/**
	 * The log is submitted whether or not the entry is null.
	 */
	public void setDownLoadInfo(int pIndexValue) {
		F2FGameActivity gameActivity = (F2FGameActivity)context;
		PromotionInfo promotionInfo = gameActivity.mPromtionList.get(pIndexValue);
		if (promotionInfo != null) {
			Utils.openGameDetailInfo(context, "exitGamepromtion", promotionInfo.downloadUrl);
		}
		F2FLogInfo.submitLog(context);
	}
	
	/**
	 * Queues one "showExitGame" entry per promotion, then submits them all once.
	 */
	private void writeShowScrollLog() {
		F2FGameActivity gameActivity = (F2FGameActivity)context;
		int logSize = gameActivity.mPromtionList.size();
		for (int i = 0; i < logSize; i++) {
			F2FLogInfo.putLogInfo("showExitGame", gameActivity.mPromtionList.get(i).downloadUrl);
		}
		F2FLogInfo.submitLog(context);
	}
}
