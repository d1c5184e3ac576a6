/*
 * Records the user's voice while the start button is held, then processes and plays back the
 * recording on a worker thread, and offers replay and save of the processed file. onCreate wires
 * three touch handlers and sizes the buttons from the screen size; the seek bar updates
 * frequence_M, which is read when the start button is released. Replay and save both read
 * sound_process.wav from external storage, while recording writes sound_system.wav there. The
 * recorder must be created on a DOWN event before UP or CANCEL stop and release it. The Back key
 * returns to Voice_Process.
 */
package com.example.voicemaster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns off the SdCardPath lint check for this class.
 */
@SuppressLint("SdCardPath")
public class Change_Speed extends Activity implements SeekBar.OnSeekBarChangeListener {
    private float frequence_display;
	private MediaRecorder mMediaRecorder;
	private String strTempFile = "recaudio_";
	private String sdCardMissingMessage = "没有SD卡";
	/**
	 * Screen size in pixels, filled in by onCreate and used both to pick the background image and
	 * to cap the button sizes.
	 */
	private float width; 
	private float height;
	private File mRecAudioFile;
	private File mRecAudioPath;
	/**
	 * Seek bar progress, 25 until the bar is moved; the worker passes it as frequence_M+10, so the
	 * default gives 35.
	 */
	private int frequence_M = 25;
	private static final String TAG = "activity02";
	private AudioManager audio;
	private ImageView blank_speed;
	private SeekBar mSeekBar;
	private ImageButton replay_button;
	private ImageButton start;
	private ImageButton save_button;
	private TextView tv1;
	private TextView tv2;
	/**
	 * A new instance is created on every DOWN of the start button; the UP and CANCEL branches act
	 * on the most recent one.
	 */
	private ExtAudioRecorder  extAudioRecorder;
	private WaveFileReader reader;
    EditText savesound;
    private boolean flag = true;
	/**
	 * Text typed into the save dialog, used as the saved file's base name.
	 */
	private String soundname =null;
	/**
	 * Shown on the UI thread before processing starts and dismissed in the worker's finally block,
	 * so it closes even if processing throws.
	 */
	ProgressDialog wait_dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.change_speed);
	    Log.v(TAG,"oncreate");	
		
	    save_button=(ImageButton)findViewById(R.id.save_button_speed);
		save_button.setImageDrawable(getResources().getDrawable(
				R.drawable.save_button));
		replay_button = (ImageButton)findViewById(R.id.replay_button_speed);
		start = (ImageButton) findViewById(R.id.start_speed);
		replay_button.setImageDrawable(getResources().getDrawable(
				R.drawable.replay_button));
		start.setImageDrawable(getResources().getDrawable(R.drawable.stop));
		mSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		// This activity is the listener, so every progress change lands in onProgressChanged.
		mSeekBar.setOnSeekBarChangeListener(this);		
		blank_speed = (ImageView)findViewById(R.id.blank_speed);
		 //获取屏幕分辨率
	    DisplayMetrics   mDisplay   =   new   DisplayMetrics();   
	    audio=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    getWindowManager().getDefaultDisplay().getMetrics(mDisplay);   
	    width   =   mDisplay.widthPixels;
	    height =	mDisplay.heightPixels;
	    // The aspect ratio selects the background: 1920x1080 gives 1.78 and the 169 image,
	    // 1280x800 gives 1.6 and the 1610 image, 800x480 gives 1.67 and the 1667 image, and any
	    // other ratio, landscape included, falls back to 1610.
	    float tan=height/width;
	    if(tan>1.59 & tan<1.61)
	    {
	    	blank_speed.setImageResource(R.drawable.blank_status1610);
	    }
	    else if(tan>1.75 & tan<1.8)
	    {
	    	blank_speed.setImageResource(R.drawable.blank_status169);
	    }
	    else if(tan>1.65 & tan<1.70)
	    {
	    	blank_speed.setImageResource(R.drawable.blank_status1667);
	    }
	    else 
	    	blank_speed.setImageResource(R.drawable.blank_status1610);
	    
	    // Max width and height only take effect while adjustViewBounds is true; on a 1080 px wide
	    // screen the replay button is capped at 216 px square.
	    replay_button.setAdjustViewBounds(true);
	    replay_button.setMaxWidth((int) (width*0.2F));
	    replay_button.setMaxHeight((int)(width*0.2F));
	    
	    save_button.setAdjustViewBounds(true);
	    // The save button gets 16 percent of the width, about 172 px on a 1080 px screen.
	    save_button.setMaxWidth((int) (width*0.16F));
	    save_button.setMaxHeight((int)(width*0.16F));
	    
		start.setAdjustViewBounds(true);
		// The start button's height is capped at 38 percent of screen height and its width at
		// 1.235 times that, e.g. 729 by 900 px on a 1920 px tall screen.
		start.setMaxWidth((int) (height*0.38F*1.235F));
	    start.setMaxHeight((int)(height*0.38F));
		
	    replay_button.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN shows the pressed image; the handler returns true so the later UP or CANCEL
				// is delivered here as well.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					replay_button.setImageDrawable(getResources().getDrawable(
							R.drawable.replay_button0));
				}		
				 // Playback starts only on UP, after the pressed image is restored.
				 if(event.getAction() == MotionEvent.ACTION_UP)//恢复原样
				 {
					 replay_button.setImageDrawable(getResources().getDrawable(
							 R.drawable.replay_button));
					 try {
						    File ProcessWave = new File(Environment
									.getExternalStorageDirectory()+"/sound_process.wav"); 
						    MediaPlayer mediaPlayer = new MediaPlayer();							    
							// The stream is closed as soon as the data source is set; the player
							// reads through the descriptor it was given.
							FileInputStream fis = new FileInputStream(ProcessWave);
							mediaPlayer.setDataSource(fis.getFD());
							fis.close();
							// The player is released once it has played the sound.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});

							// prepare is synchronous; if it or start fails the completion listener
							// never runs, so the player is released here instead.
							try {
								mediaPlayer.prepare(); 
								mediaPlayer.start();
							} catch (IllegalStateException e) {
								mediaPlayer.release();
								e.printStackTrace();
							} catch (IOException e) {
								mediaPlayer.release();
								e.printStackTrace();
							}
						} catch (IOException ex) {
							Log.d("String", "string = " + ex);
							ex.printStackTrace();
						}

				 }
				 if(event.getAction() == MotionEvent.ACTION_CANCEL)//恢复原样
				 {
					 replay_button.setImageDrawable(getResources().getDrawable(
							 R.drawable.replay_button));
				 }
				return true;
			}      	
        });  
	    save_button.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN)
		        {
		            	save_button.setImageDrawable(getResources().getDrawable(
		                        R.drawable.save_button0));
		            }
		            if (event.getAction() == MotionEvent.ACTION_UP){//恢复原样
		            	save_button.setImageDrawable(getResources().getDrawable(
		                        R.drawable.save_button));
		         	   // Inflated with no parent; the EditText is looked up only when OK is
		         	   // clicked, so it reads what the user typed.
		         	   final View  DialogView=LayoutInflater.from(Change_Speed.this).inflate(R.layout.savesound, null);
		            		Dialog dialog = new AlertDialog.Builder(Change_Speed.this).setTitle("请给你的声音取个名字").setView(DialogView)
		        					.setPositiveButton("确定",
		        							new DialogInterface.OnClickListener() {
		        								@Override
		        								public void onClick(DialogInterface dialog,
		        										int which) {
		     	                                   savesound=(EditText)DialogView.findViewById(R.id.savesound);
		     	                                   soundname=savesound.getText().toString();
		                                           // The entered name is used as is, e.g. "hello"
		                                           // becomes hello.wav at the storage root;
		                                           // FileOutputStream overwrites an existing file of
		                                           // that name.
		                                           File newfile = new File(Environment
		     	               	                   .getExternalStorageDirectory()+"/"+soundname+".wav");
		                                        	// Despite its name, targetfile is the copy's source
		                                        	// and newfile its destination, matching
		                                        	// copyFile(source, target).
		                                        	File targetfile=new File(Environment.getExternalStorageDirectory()+"/sound_process.wav");
		                                        	try {
		             							    	copyFile(targetfile,newfile);
		             								} catch (IOException e) {
		             									e.printStackTrace();
		             									DisplayToast("保存失败");
		             								}
		        								}
		        							}).setNegativeButton("取消",
		        							new DialogInterface.OnClickListener() {

		        								@Override
		        								public void onClick(DialogInterface dialog,
		        										int which) {
		        									dialog.dismiss();
		        								}
		        							}).create();
		        			dialog.show();

		         	   
		            }
		        // CANCEL only restores the image, so no dialog opens.
		        if (event.getAction() == MotionEvent.ACTION_CANCEL){//恢复原样
		        	save_button.setImageDrawable(getResources().getDrawable(
		                    R.drawable.save_button));
		    	    } 
		            
				return true;
			}      	
        }); 
	    
	    //设置路径
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mRecAudioPath = Environment.getExternalStorageDirectory();
		} else {
			DisplayToast(sdCardMissingMessage);
		}
		
		
		// Press and hold: DOWN starts recording, UP stops it and starts processing, CANCEL stops
		// it without processing.
		start.setOnTouchListener(new View.OnTouchListener() {//改变图标大小
			
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
	                if (event.getAction() == MotionEvent.ACTION_DOWN)
	                {
	                    	start.setImageDrawable(getResources().getDrawable(
	                                R.drawable.start));
	                    	// While pressed the width cap grows to 1.3186 times 38 percent of the
	                    	// height, e.g. 729 to 961 px on a 1920 px screen.
	                    	start.setMaxWidth((int) (height*0.38F*1.3186F));
	            		    
	                	   mRecAudioFile = new File(Environment
	               				.getExternalStorageDirectory()+"/sound_system.wav");
	               		   // Recording runs only while the button is held: a fresh recorder starts
	               		   // on DOWN and is stopped and released on UP or CANCEL.
	               		   extAudioRecorder = ExtAudioRecorder.getInstance(false);
		               	   extAudioRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
		               	   extAudioRecorder.prepare();
		               	   extAudioRecorder.start();
	                    }
	                    if (event.getAction() == MotionEvent.ACTION_UP)
	                    {//恢复原样
	                    	start.setImageDrawable(getResources().getDrawable(
	                                R.drawable.stop));
	                    	//存储录音并返回文件  	                        
	             	       extAudioRecorder.stop();
		             	   extAudioRecorder.release();
	                    	if (mRecAudioFile != null) {
		                    	   // Indeterminate dialog that stays up while the worker thread
		                    	   // runs.
		                    	   wait_dialog=ProgressDialog.show(Change_Speed.this,"请稍等...", "正在处理中...", true);
		                    	   // Reading, processing and playback run off the UI thread so
		                    	   // touch handling keeps responding.
		                    	   new Thread(){
	           						public void run(){
	           						try{		   
	           		                //定义WaveFileReader    
	           		                reader=new WaveFileReader("sound_system.wav");
	                 				WaveProcess waveprocess=new WaveProcess();
	                 				// frequence_M is read at release time, so the seek bar value
	                 				// at that moment applies; progress 40 passes 50.
	                 				waveprocess.changeLM(30,frequence_M+10);
	                 				// Order matters: settings first, then read the wave, run
	                 				// Solafs_speed on it, then play the result.
	                 				waveprocess.readwav();
                  				    waveprocess.Solafs_speed();
                  				    waveprocess.PlayWave();
	           						}catch (Exception e) {
	           							e.printStackTrace();
	           						}finally{
	           							wait_dialog.dismiss();
	           						}
	           						}  					    			                    	
		                    	}.start();
		                    }
	                }
	                // Ends the recording without processing, so sound_process.wav is left as it
	                // was.
	                if (event.getAction() == MotionEvent.ACTION_CANCEL)
	                {
	                	start.setImageDrawable(getResources().getDrawable(
	                            R.drawable.stop));
	                	extAudioRecorder.stop();
	                	extAudioRecorder.release();
	                }
	                return true;
            }
        });  

	}
	
	   /**
	    * Copies in 5 KB chunks until read returns -1; the target is created or truncated, an empty
	    * source gives an empty target, and both streams are closed in finally even when a read or
	    * write throws.
	    */
	   public static void copyFile(File sourceFile,File targetFile) throws IOException{
			
	        BufferedInputStream inBuff=null;
	        BufferedOutputStream outBuff=null;
	        try {
	           
	            inBuff=new BufferedInputStream(new FileInputStream(sourceFile));                  
	            outBuff=new BufferedOutputStream(new FileOutputStream(targetFile));
	            
	            byte[] b=new byte[1024*5];
	            int len;
	            while((len=inBuff.read(b))!=-1){
	                outBuff.write(b, 0, len);
	            }
	          
	            // Buffered bytes are flushed before the streams are closed.
	            outBuff.flush();
	        } finally{           
	            
	            if(inBuff!=null)
	                inBuff.close();
	            if(outBuff!=null)
	                outBuff.close();
	      } 
	   } 

	   
	   @Override
	   public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		   // Runs for every change, including those not from the user, and only stores the value;
		   // nothing is reprocessed until the next recording.
		   frequence_M = progress;
	   }
	   @Override
	   public void onStartTrackingTouch(SeekBar seekBar) {

	   }
	   @Override
	   public void onStopTrackingTouch(SeekBar seekBar) {
	   }
	   
	/**
	 * Short toast used for the storage and save-failure messages.
	 */
	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}
	/**
	 * Inflates the shared menu resource that holds the exit and about items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();

		// exit finishes this activity only; about shows a dialog; true is returned for every item,
		// handled or not.
		switch (item_id) {
		case R.id.exit:
			finish();
			break;
		case R.id.about:
			Dialog dialog = new AlertDialog.Builder(Change_Speed.this)
					.setTitle("关于")
					.setMessage("作者:Alex Doe    Sam Roe \n版本:1.1")
					.setPositiveButton("确定",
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
	        // Only the first Back event opens Voice_Process and finishes this one; repeats of a
	        // held Back key fall through to super.onKeyDown.
	        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
	            Intent intent = new Intent();
	            intent.setClass(Change_Speed.this, Voice_Process.class);
	            startActivity(intent);
	            finish();
	        }
	        else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)
	        {
	        	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
	        }
	        else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
	        {
	        	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
	        }
	        else{
	            ret = super.onKeyDown(keyCode,event);
	        }
			return ret;   
	}
	

}
