/*
 * Splash screen that initialises two third-party SDKs, goes fullscreen and picks a status image by
 * screen aspect ratio. After a 3 second delay it opens Voice_Process, finishes itself and fades
 * between the two screens. onDestroy removes the pending callback, so a splash closed early does
 * not launch Voice_Process afterwards.
 */
package com.example.voicemaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jmp.sfc.uti.JuMiManager;

import net.youmi.android.AdManager;

public class FullscreenActivity extends Activity {
	private ImageView master_status;
	/**
	 * Shared by onCreate, which posts the delayed launch, and onDestroy, which cancels it.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdManager.getInstance(this).init("YOUR_APP_ID",
                "YOUR_APP_SECRET", false);
		JuMiManager manager = new JuMiManager();
		manager.startService(this, 1);
		// Must come before setContentView, or Android throws when the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fullscreen);
		master_status = (ImageView)findViewById(R.id.master_status);
		//获取屏幕分辨率
		DisplayMetrics   mDisplay   =   new   DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(mDisplay);   
        float width   =   mDisplay.widthPixels;   
	    float height =	mDisplay.heightPixels;
	    // Same ratio ranges as Change_Speed, e.g. 1920x1080 gives 1.78 and the 169 image;
	    // unmatched ratios use the 1610 image.
	    float tan=height/width;
	    if(tan>1.59 & tan<1.61)
	    {
	    	master_status.setImageResource(R.drawable.master_status1610);
	    }
	    else if(tan>1.75 & tan<1.8)
	    {
	    	master_status.setImageResource(R.drawable.master_status169);
	    }
	    else if(tan>1.65 & tan<1.70)
	    {
	    	master_status.setImageResource(R.drawable.master_status1667);
	    }
	    else 
	    	master_status.setImageResource(R.drawable.master_status1610);
	    
		// The Handler is bound to the main looper, so the runnable runs on the UI thread after
		// 3000 ms, unless the splash is destroyed first.
		handler.postDelayed(new Runnable() {  
            @Override
            public void run() {  
            	Intent intent = new Intent(FullscreenActivity.this, Voice_Process.class);
    			startActivity(intent);
    			FullscreenActivity.this.finish();  
    			// Called right after finish so the fade applies to this transition.
    			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);       	
            }      
        }, 3000);  		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		// exit finishes the splash; about shows a dialog; every item returns true.
		switch (item_id) {
		case R.id.exit:
			finish();
			break;
		case R.id.about:
			Dialog dialog = new AlertDialog.Builder(FullscreenActivity.this)
					.setTitle("About")
					.setMessage("Author:alexdoe                                         Version:1.0.0")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.show();
			break;
		}
		return true;
	}
	
}
