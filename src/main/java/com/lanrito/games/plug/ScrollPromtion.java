/*
 * Shows a full-screen promotion overlay of game tiles. newInstance reads the orientation and the
 * server base path from the properties and inflates the hidden overlay. It then starts a worker
 * thread that posts the package name and channel to the server. Only a JSON reply with errorcode 0
 * and isShowMoreGame 1 leads, through loadView and message 2, to initData, which builds the tiles
 * and sets isLoadPromotion. Show requests arrive through invokeHashMapToJava as messages 1 or 3.
 * isNeedShowLoadPromotion lets a show request that comes before loading finishes take effect once
 * initData completes.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.res.F2FFile;
import com.lanrito.games.common.utils.F2FLogInfo;
import com.lanrito.games.common.utils.TablePath;
import com.lanrito.games.common.utils.Utils;
import com.lanrito.games.res.Const;
import com.obsatia.games.f2f1310002.lite.R;

import java.io.BufferedReader;
import java.io.File;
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

public class ScrollPromtion extends PlugObject {

	/**
	 * Default base path; a non-empty PROMOTION_SERVER_PATH property replaces it, and newInstance
	 * appends the servlet name directly, so the base must end with a separator.
	 */
	private String CHECK_MODEGAME_URL = "http://203.0.113.10:8080/f2fpromtionservice/";

	ViewGroup viewGroup = null;
	private HorizontalScrollView horizontalScrollView;
	private ScrollView mScrollView;
	private LinearLayout linearLayout;
	private int child_count;
	/**
	 * One gesture state shared by every tile's touch listener, because each listener writes this
	 * same field.
	 */
	private int flag = 0;
	/**
	 * A horizontal move of more than 6 px within 500 ms of the press marks a swipe; e.g. down at
	 * x=100, move to x=108 after 300 ms sets flag to 1, so the release opens nothing.
	 */
	private float diff = 6;
	private long timeout = 500;
	private float Down_x;
	private long Down_t;
	private boolean isLoadPromotion = false;

	ScrollPromotionHandler mScrollHandler = null;
	/**
	 * Set by message 1 so that a show request made before the tiles exist is honoured at the end
	 * of initData.
	 */
	private boolean isNeedShowLoadPromotion = false;

	@Override
	public boolean newInstance(Activity activity, Properties properties) {
		boolean retValue = super.newInstance(activity, properties);
		// Any orientation value other than exactly "portrait" selects the landscape layout and
		// horizontal scrolling.
		String setScreenOrientation = "portrait";
		if (properties.getProperty("setScreenOrientation") != null
				&& !properties.getProperty("setScreenOrientation").equals("")) {
			setScreenOrientation = properties
					.getProperty("setScreenOrientation");
		}

		if (properties.getProperty("PROMOTION_SERVER_PATH") != null
				&& !properties.getProperty("PROMOTION_SERVER_PATH").equals("")) {
			CHECK_MODEGAME_URL = properties.getProperty("PROMOTION_SERVER_PATH");
		}

		CHECK_MODEGAME_URL += "PromtionOptServlet?type=checkMoreGame";
		if (setScreenOrientation.equals("portrait")) {
			Const.SCREEN_LANDSCAPE = false;
		} else {
			Const.SCREEN_LANDSCAPE = true;
		}

		String packagename = mActivity.getPackageName();
		// init must run before the request thread starts, because loadView and initData later fill
		// the views it looks up.
		init();
		try {
			// A failure here is only printed, and the server check still starts.
			F2FFile.inizillie();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isLoadPromtionByThread(packagename, CommonConst.F2F_CHANNEL_VERSION);
		return retValue;
	}

	private void init() {
		if (Const.SCREEN_LANDSCAPE) {
			viewGroup = (ViewGroup) mActivity.getLayoutInflater().inflate(
					R.layout.scrollpromotion_l, null);
			// Placeholder count for either orientation; initData replaces it with the size of the
			// promotion list.
			child_count = 4;
		} else {
			viewGroup = (ViewGroup) mActivity.getLayoutInflater().inflate(
					R.layout.scrollpromotion_p, null);
			child_count = 4;
		}

		final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		viewGroup.setBackgroundColor(Color.BLACK);
		viewGroup.invalidate();
		// The overlay is attached now but set to GONE at the end of init, so nothing shows until a
		// show request arrives.
		mActivity.addContentView(viewGroup, lp);

		// Only one of the two scroll fields is assigned, and ScrollRunnable uses whichever is
		// non-null to choose the scroll direction.
		if (Const.SCREEN_LANDSCAPE) {
			this.horizontalScrollView = (HorizontalScrollView) mActivity
					.findViewById(R.id.horizontalScrollView1);
		} else {
			this.mScrollView = (ScrollView) mActivity
					.findViewById(R.id.horizontalScrollView1);
		}

		this.linearLayout = (LinearLayout) mActivity
				.findViewById(R.id.ScrollLinearLayout);

		ImageView skipImage = (ImageView) mActivity
				.findViewById(R.id.skipBtn);

		skipImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				clickSkip();
			}
		});
		viewGroup.setVisibility(View.GONE);
	}

	@Override
	public HashMap<String, String> invokeHashMap(String pMethod,
			HashMap<String, String> pParameterMap) {
		return invokeHashMapToJava(pMethod, pParameterMap);
	}

	@Override
	public HashMap<String, String> invokeHashMapToJava(String pMethod,
			HashMap<String, String> pParameterMap) {
		// Any other method name is ignored; the result is always null.
		if (pMethod.equals("showScrollView")) {
			promtionHandler.sendEmptyMessage(1);
		} else if (pMethod.equals("showScrollPromotion")) {
			promtionHandler.sendEmptyMessage(3);
		}
		return null;
	}

	public void loadView() {
		mScrollHandler = new ScrollPromotionHandler(mActivity);
		if (mScrollHandler.isEnablePromotion) {
			promtionHandler.sendEmptyMessage(2);
		}
	}

	public void showScrollView() {
		// Before initData has finished, this does nothing; message 1 still records the request, so
		// initData calls this again later.
		if (isLoadPromotion) {
			viewGroup.setVisibility(View.VISIBLE);
			writeShowScrollLog();
			// One auto-scroll loop at a time: a repeated show request restarts it.
			mHandler.removeCallbacks(ScrollRunnable);
			mHandler.post(ScrollRunnable);
			viewGroup.bringToFront();
			viewGroup.requestFocus();
		}
	}

	public void clickSkip() {
		viewGroup.setVisibility(View.GONE);
		writeLog("closeRollPromotion", "");
		F2FLogInfo.submitLog(mActivity);
	}

	private void initData() {
		// Base sizes are divided by 1.2 and truncated: frame 433x238 becomes 360x198, game image
		// 385x188 becomes 320x156, and the download bar 385x43 becomes 320x35.
		float rateValue = 1.2f;
		if (mScrollHandler.isEnablePromotion) {
			child_count = mScrollHandler.mWebPromotionXml.mMsgInfo.mMsgInfoList
					.size();
			for (int i = 0; i < child_count; i++) {
				PromotionElementEntity tempEntity = mScrollHandler.mWebPromotionXml
						.mMsgInfo.mMsgInfoList.get(i);
				Bitmap picBitmap = loadImageInfo(tempEntity, i);
				// Entries without a bitmap get no tile, yet child_count still counts them.
				if (picBitmap != null) {
					RelativeLayout layout = new RelativeLayout(mActivity);
					RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.setGravity(Gravity.CENTER_HORIZONTAL);
					ImageView frameView = new ImageView(mActivity);
					frameView
							.setBackgroundResource(R.drawable.l_down);
					RelativeLayout.LayoutParams framelp = new RelativeLayout.LayoutParams(
							(int) (433 / rateValue), (int) (238 / rateValue));
					framelp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					framelp.addRule(RelativeLayout.CENTER_IN_PARENT);

					layout.addView(frameView, framelp);
					ImageView gameView = new ImageView(mActivity);
					// The tag carries the entity, so the listener can read which item was tapped
					// from the view it receives.
					gameView.setTag(tempEntity);
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
							(int) (385 / rateValue), (int) (188 / rateValue));
					lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lp2.addRule(RelativeLayout.CENTER_IN_PARENT);

					gameView.setImageBitmap(picBitmap);
					layout.addView(gameView, lp2);
					// flag: 0 = pressed, 1 = swiped (no click), -1 = gesture done
					gameView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								flag = 0;
								Down_t = System.currentTimeMillis();
								Down_x = event.getX();
								break;
							case MotionEvent.ACTION_UP:
								// A release that did not follow a swipe opens the entry: the store
								// detail page when the store app is present, otherwise a plain
								// link plus a click log entry.
								if (flag != 1) {
										PromotionElementEntity tempPromtion = (PromotionElementEntity) v
												.getTag();
										String extraValue = tempPromtion
												.getDataInfo();
										if (Utils.isHaveMarket(mActivity,
												tempPromtion.mAppstoreClassName)) { 
											Utils.openNewGameDetailInfo(mActivity,
													"clickRollPromotion",
													extraValue,
													tempPromtion.mAppstoreClassName);
										} else {
											Utils.link(
													mActivity, 
													tempPromtion.mF2FDownloadUrl);
											writeLog("clickRollPromotion",
													extraValue);
										}
								}
								flag = -1;
								break;
							case MotionEvent.ACTION_MOVE:
								if (Math.abs(event.getX() - Down_x) > diff
										&& System.currentTimeMillis() - Down_t <= timeout) {
									flag = 1;
								}
								break;
							case MotionEvent.ACTION_CANCEL:
								if (flag == 0 || flag == 1) {
									flag = -1;
								}
								break;
							}

							// Returning true consumes every event, so the view keeps receiving
							// MOVE and UP for the gesture it started.
							return true;
						}
					});
					ImageView downloadView = new ImageView(mActivity);
					downloadView.setBackgroundResource(R.drawable.msg1_icon);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							(int) (385 / rateValue), (int) (43 / rateValue));
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lp.setMargins(0, 0, 0, 135);

					layout.addView(downloadView, lp);
					linearLayout.addView(layout, lp0);
				}
			}
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			// Uses the longer and shorter screen sides against an 800x480 reference, whatever the
			// orientation; e.g. 1280x720 gives xScale 1.6 and yScale 1.5, so everything scales by
			// 1.5.
			int width = Math.max(display.getWidth(), display.getHeight());
			int height = Math.min(display.getWidth(), display.getHeight());
			float xScale = width / 800.f;
			float yScale = height / 480.f;
			float scale = Math.min(xScale, yScale);
			Utils.scaleViewAndChildren(viewGroup, scale, 1);
			viewGroup.invalidate();
			isLoadPromotion = true;
			// A show request that arrived during loading is carried out now.
			if (isNeedShowLoadPromotion) {
				showScrollView();
			}
		}
	}

	// 加载图片
	public Bitmap loadImageInfo(PromotionElementEntity tempEntity,
			int pIndexValue) {
		Bitmap retValue = null;
		String fileName = TablePath.T_PROMOTION_ICON_PATH
				+ String.format(TablePath.T_ICON_NAME_FORMAT,
						tempEntity.mGameKey);
		// For the first three entries, a bundled bitmap from the handler's textBitmaplist is used
		// when no file is on storage; later entries rely on the file alone and may yield null.
		if (pIndexValue < 3) {
			if (Utils.isFileExist(fileName)) {
				retValue = getImageFromSDCardFile(fileName);
			} else {
				retValue = mScrollHandler.textBitmaplist
						.get(tempEntity.mIconPath);
			}
		} else {
			retValue = getImageFromSDCardFile(fileName);
		}
		return retValue;
	}

	private Bitmap getImageFromSDCardFile(String fileName) {
		Bitmap image = null;
		// The icon path is resolved relative to the external storage root; a missing file yields
		// null rather than an error.
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		if (file.exists()) {
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			image = BitmapFactory.decodeFile(file.getPath(), decodeOptions);
		}
		return image;
	}

	public Handler promtionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 2 builds the tiles, 1 shows the overlay with auto-scroll, and 3 shows it without
			// starting the scroll loop.
			if (msg.what == 2) {
				initData();
			} else if (msg.what == 1) {
				isNeedShowLoadPromotion = true;
				showScrollView();
			} else if (msg.what == 3) {
				if (isLoadPromotion) {
					// Acts only when the overlay is currently hidden, so repeated requests while
					// it is visible log nothing more.
					if (viewGroup != null
							&& viewGroup.getVisibility() == View.GONE) {
						viewGroup.setVisibility(View.VISIBLE);
						writeShowScrollLog();
						viewGroup.bringToFront();
						viewGroup.requestFocus();
					}
				}
			}
		}
	};
	private final Handler mHandler = new Handler();

	// Keeps auto-scrolling the promotion list every 100 ms
	private Runnable ScrollRunnable = new Runnable() {

		public void run() {
			// Each tick moves 5 px and reposts itself after 100 ms, about 50 px per second; only
			// showScrollView removes pending ticks.
			if (horizontalScrollView != null) {
				horizontalScrollView.scrollBy(5, 0);
				mHandler.postDelayed(this, 100);
			}

			if (mScrollView != null) {
				mScrollView.scrollBy(0, 5);
				mHandler.postDelayed(this, 100);
			}
		}
	};

	private void isLoadPromtionByThread(final String pageName,
			final String pChanelId) {
		new Thread(new Runnable() {
			public void run() {

				// Without a network the check is skipped entirely and the promotion never loads in
				// this session.
				if (Utils.checkNetWork(mActivity)) {
					DefaultHttpClient client = new DefaultHttpClient();
					List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
					list.add(new BasicNameValuePair("adviewPageName", pageName));
					list.add(new BasicNameValuePair("chaneId", pChanelId));
					UrlEncodedFormEntity entity;
					try {
						entity = new UrlEncodedFormEntity(list, "UTF-8");
						HttpPost post = new HttpPost(CHECK_MODEGAME_URL);
						post.setEntity(entity);
						HttpResponse response = client.execute(post);
						// Non-200 replies are ignored, and malformed JSON or missing keys end in
						// the catch below; in every such case the overlay stays unloaded.
						if (response.getStatusLine().getStatusCode() == 200) {
							StringBuilder builder = new StringBuilder();
							BufferedReader bufferedReader = new BufferedReader(
									new InputStreamReader(response.getEntity()
											.getContent()));
							for (String s = bufferedReader.readLine(); s != null; s = bufferedReader
									.readLine()) {
								builder.append(s);
							}
							JSONObject jsonObject = new JSONObject(builder
									.toString());
							// Both flags arrive as strings and are parsed, so a non-numeric value
							// also ends in the catch.
							int errorCode = Integer.parseInt(jsonObject
									.getString("errorcode"));
							if (errorCode == 0) {
								int isShowAd = Integer.parseInt(jsonObject
										.getString("isShowMoreGame"));
								if (isShowAd == 1) {
									// Runs on this worker thread; loadView hands the view building
									// to promtionHandler through message 2.
									loadView();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			}
		}).start();
	}
	
	private void writeShowScrollLog() {
		// Writes one entry per list item, including items that got no tile because their bitmap
		// was missing.
		int logSize = mScrollHandler.mWebPromotionXml.mMsgInfo.mMsgInfoList
				.size();
		for (int i = 0; i < logSize; i++) {
			PromotionElementEntity tempEntity = mScrollHandler.mWebPromotionXml
					.mMsgInfo.mMsgInfoList.get(i);
			String extraValue = tempEntity.getDataInfo();
			writeLog("showRollPromotion", extraValue);
		}
	}

	/**
	 * Entries are only collected here; clickSkip calls F2FLogInfo.submitLog to send them.
	 */
	private void writeLog(String pType, String pLogInfo) {
		F2FLogInfo.putLogInfo(pType, pLogInfo);
	}
}
