/*
 * Dialog that keeps reappearing while ads are enabled. Either button dismisses it and schedules it
 * to show again after a delay, and the back key does not close it. Whether it reappears is read
 * from a shared-preference flag each time, so setting that flag to 0 stops the cycle.
 */
package com.lanrito.games.plug;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.obsatia.games.f2f1310002.lite.R;

/**
 * 
 * <b>RemoveAdsDialog</b>
 * 
 */
public class RemoveAdsDialog extends Dialog {
	
    /**
     * Delay in seconds. delayShowDialog multiplies it by 1000, so 30 gives 30000 milliseconds.
     */
    private int DELAY_TIME = 30;
    private final Handler mHandler  = new Handler();
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {

        	// not on an activity that has finished meanwhile: its window is gone
        	if(isShowAdView() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
        		show();
        	}
        }
    };
	
	Context context;
	private AdView mAdView;
	
	public RemoveAdsDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public RemoveAdsDialog(Context context, AdView pAdView) {
		super(context, R.style.Theme_NoBackground);
		this.context = context;
		this.mAdView = pAdView;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.removeadsdialog);
		Button sureBtn = (Button) findViewById(R.id.dialog_button_ok);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delayShowDialog();
			}
		});
		
		Button cancelBtn = (Button) findViewById(R.id.dialog_button_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delayShowDialog();
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false without calling the superclass skips the default back handling, so the
        // back key cannot dismiss the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * delayShowDialog <br>
	 * dismiss the dialog and show it again after the delay time
	 */
	public void delayShowDialog() {
		this.dismiss();
		// Scheduling happens only while ads are enabled. The runnable checks the flag again when
		// it fires, because the flag may change during the delay.
		if (isShowAdView()) {
			// show it again after DELAY_TIME seconds
			mHandler.postDelayed(showRunnable, DELAY_TIME * 1000);
		}
	}

	/**
	 * isShowAdView <br>
	 * 
	 * @return true if show the addview
	 */
	private boolean isShowAdView() {
		SharedPreferences userinfoSp = context.getSharedPreferences("ADVIEW_SP", Context.MODE_PRIVATE);
		// Ads count as shown unless the stored flag is exactly 0. A missing value reads as an
		// empty string, so ads are shown then too.
		return !(userinfoSp.getString("STRING_SHOWAD_FLG", "").equals("0"));
	}
}
