/*
 * Records a reference voice and then the user's imitation of it, finds the pitch of each take, and
 * reshapes the user's take toward the reference pitch for replay and saving. Press-and-hold on the
 * start button records sound_system.wav through ExtAudioRecorder, and release analyses it with
 * WaveProcess. The first take after a clear sets the reference pitch; later takes set the user's
 * pitch and start a background WaveProcess pass. Replay and save both read sound_process.wav. The
 * fast-mode checkbox chooses both the processing path and the replay player, and the clear button
 * makes the next take the reference again.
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
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("SdCardPath")
public class Imitate_Others extends Activity{
	private static final String TAG="activity02";
	private AudioManager audio;
	private MediaRecorder mMediaRecorder;
	private File mRecAudioFile;
	private File mRecAudioPath;
	private WaveFileReader reader;
	/**
	 * Last pitch returned by PitchesDetect, in Hz; a value of 1 is treated everywhere as "no pitch
	 * found".
	 */
	private int frequence;
	private int []pitch;
	ProgressDialog wait_dialog;
	private String soundname=null;
	/**
	 * Reference pitch from the first take after a clear; it is the numerator of the replay rate.
	 */
	private int frequence_M;
	/**
	 * User's pitch from a later take; it is the denominator of the replay rate and the first
	 * argument to changeLM.
	 */
	private int frequence_L;
	private float width;
	private float height;
    private boolean flag=true;
    /**
     * True until a reference pitch has been detected, so it decides whether the next take on the
     * start button is the reference or the imitation.
     */
    private boolean clear_flag=true;
    /**
     * Set at the start of each start-button phase and cleared at its end, all on the UI thread;
     * the checkbox listener ignores changes while it is set.
     */
    private boolean processflag=false;
    /**
     * Read both by the processing thread and by replay, so the mode at replay time picks the
     * player.
     */
    private boolean fast_mode; 
	ImageButton replay_button;
	ImageButton save_button;
	ImageButton start;
	ImageButton clear_button;
	CheckBox checkbox1;
	EditText savesound;
	private ExtAudioRecorder extAudioRecorder;
	Button Button_1,Button_2,Button_3;
	private TextView tv1,tv2;
	private String strTempFile = "recaudio_"; 
	private String str = "没有SD卡";
	private ImageView blank_imitate;
	private SoundPool soundPool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏


		setContentView(R.layout.imitate_others);

		Log.v(TAG,"oncreate");
		tv1 = (TextView)findViewById(R.id.imitate_text1);
		tv1.setText("模仿频率  ");
		tv2 = (TextView)findViewById(R.id.imitate_text2);
		tv2.setText("你的频率  ");
		start = (ImageButton)findViewById(R.id.start_imitate);
		replay_button = (ImageButton)findViewById(R.id.replay_imitate);
		save_button = (ImageButton)findViewById(R.id.save_button_imitate);
		save_button.setImageDrawable(getResources().getDrawable(R.drawable.save_button));
		clear_button = (ImageButton)findViewById(R.id.clear_button);
		checkbox1 = (CheckBox)findViewById(R.id.fast_mode1);
		blank_imitate = (ImageView)findViewById(R.id.blank_imitate);


		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE); //得到音量控制对象 
		
		DisplayMetrics mDisplay = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplay);
		width = mDisplay.widthPixels;
		height = mDisplay.heightPixels;
		// Height over width picks the background image, e.g. 1920x1080 gives 1.78 and the 16:9
		// image, 1280x800 gives 1.60, 800x480 gives 1.67; any other ratio falls back to the 16:10
		// image.
		float k = (height/width);
		if(k>1.59 & k<1.61){//1610
			blank_imitate.setImageResource(R.drawable.blank_status1610);
		}else if(k>1.75 & k<1.8){//169
			blank_imitate.setImageResource(R.drawable.blank_status169);
		}else if(k>1.65 & k<1.7){//1667
			blank_imitate.setImageResource(R.drawable.blank_status1667);
		}else{
			blank_imitate.setImageResource(R.drawable.blank_status1610);
		}
		replay_button.setAdjustViewBounds(true);
		// Button caps scale with the screen: at 1080 px wide, replay is capped at 216 px, save at
		// 172 px, and clear at 163 px high by 500 px wide.
		replay_button.setMaxWidth((int)(width*0.200f));
		replay_button.setMaxHeight((int)(width*0.200f));
		clear_button.setAdjustViewBounds(true);
		clear_button.setMaxWidth((int)(width*0.8f/5.3f*3.071f));
		clear_button.setMaxHeight((int)(width*0.8f/5.3f));
		start.setAdjustViewBounds(true);
		// At 1920 px high the start button is capped at 729 px high and 901 px wide; pressing it
		// widens the cap to 962 px for the larger pressed image.
		start.setMaxWidth((int)(height*0.380f*1.235f));
		start.setMaxHeight((int)(height*0.380f));
		save_button.setAdjustViewBounds(true);
		save_button.setMaxWidth((int)(width*0.160f));
		save_button.setMaxHeight((int)(width*0.160f));
		

		replay_button.setImageDrawable(getResources().getDrawable(R.drawable.replay_button));
		start.setImageDrawable(getResources().getDrawable(R.drawable.stop));
		clear_button.setImageDrawable(getResources().getDrawable(R.drawable.clear_button));
		tv1.setTextColor(Color.WHITE);
		tv2.setTextColor(Color.WHITE);		
										
	    checkbox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {				
				// A change made while processflag is set leaves fast_mode at its old value even
				// though the box shows the new state.
				if(!processflag)
				{
					if (checkbox1.isChecked())
					{
						fast_mode=true;
						
					}
					else
						{
						fast_mode=false;
						}
				}
			}
		});
	    
        
        save_button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					save_button.setImageDrawable(getResources().getDrawable(R.drawable.save_button0));
				}
				
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					save_button.setImageDrawable(getResources().getDrawable(R.drawable.save_button));
					// Releasing the button asks for a name and copies the processed sound to
					// <name>.wav in the external storage root.
					final View DialogView = LayoutInflater.from(Imitate_Others.this).inflate(R.layout.savesound, null);//将布局文件转换成View对象
					Dialog dialog=new AlertDialog.Builder(Imitate_Others.this).
							setTitle("请给你的声音取个名字"). 
							setView(DialogView).
							setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {								
									savesound=(EditText)DialogView.findViewById(R.id.savesound);
									// An empty name still produces a file called ".wav" in the
									// storage root, and an existing file with the same name is
									// overwritten.
									soundname = savesound.getText().toString();
									File newfile = new File(Environment.getExternalStorageDirectory()+"/"+soundname + ".wav");
									File targetfile = new File(Environment.getExternalStorageDirectory()+"/sound_process.wav");
									try {
										// A missing sound_process.wav (nothing processed yet)
										// raises an IOException here and shows the save-failed
										// toast.
										copyFile(targetfile, newfile);
									} catch (IOException e) {
										e.printStackTrace();
										DisplayToast("保存失败");
									}
									
								}
							}).
							setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}	
				
				if(event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					save_button.setImageDrawable(getResources().getDrawable(R.drawable.save_button));
				}
				
				return true;
			}

		});
        
        //按下重放按钮
        replay_button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					replay_button.setImageDrawable(getResources().getDrawable(R.drawable.replay_button0));
				}
				
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					replay_button.setImageDrawable(getResources().getDrawable(R.drawable.replay_button));
					// The checkbox state now, not when the take was processed, decides which
					// player replays the file.
					if(fast_mode)
					{
						// The last replay's pool is released; this one plays once it has loaded.
						if(soundPool!=null)
						{
							soundPool.release();
						}
						// Three simultaneous streams on the music stream; the last argument is the
						// sample-rate quality and is ignored by the platform.
						soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC,0); 
						// The rate the processing played it at, M/L: the reference pitch over the
						// user's, so 200 Hz over 100 Hz gives 2.0.
						final float changevalue=(float)frequence_M/frequence_L;
						soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							public void onLoadComplete(SoundPool pool, int soundID1, int status) {
								// Full volume on both channels, priority 2, no loop, at the M/L
								// rate; SoundPool limits the rate to between 0.5 and 2.0.
								pool.play(soundID1, 1, 1, 2, 0, changevalue);
							}
						});
						soundPool.load(Environment.getExternalStorageDirectory()+"/sound_process.wav", 0);
					}		
					else
					{
						try {
							File ProcessWave=new File(Environment.getExternalStorageDirectory()+"/sound_process.wav");
							MediaPlayer mediaPlayer = new MediaPlayer();	
							FileInputStream fis = new FileInputStream(ProcessWave);
							// Closing the stream right after setDataSource is allowed, because the
							// player keeps its own handle to the descriptor.
							mediaPlayer.setDataSource(fis.getFD());	
							fis.close();
							// The player is released once it has played the sound.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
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
						} catch (IOException e) {							
					        Log.d("String", "string = "+e); 
							e.printStackTrace();
						}						
					}
				}
				
				if(event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					replay_button.setImageDrawable(getResources().getDrawable(R.drawable.replay_button));
				}
				return true;
			}				
		});	
         
        clear_button.setOnTouchListener(new OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					clear_button.setImageDrawable(getResources().getDrawable(R.drawable.clear_button0));
				}
				
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					clear_button.setImageDrawable(getResources().getDrawable(R.drawable.clear_button));
					tv1.setText("模仿频率  ");
					tv2.setText("你的频率  ");
					// Dropping the reader and setting clear_flag makes the next take a new
					// reference; the stored pitches stay until overwritten.
					if(reader!=null)
					{
						reader=null;
					}
					flag=true;
					clear_flag=true;
				}
				return true;
			}
		});
        
        // Only reports a missing card; recording and replay still use the external storage
        // directory.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {       
        	mRecAudioPath = Environment.getExternalStorageDirectory();
        }
        else
        {
      	DisplayToast(str);
        }
        
        start.setOnTouchListener(new OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				// All three actions on the start button are skipped while processflag is set.
				if(!processflag)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						processflag=true;
						start.setImageDrawable(getResources().getDrawable(R.drawable.start));
						start.setMaxWidth((int)(height*0.380f*1.3186f));
						mRecAudioFile =new File(Environment.getExternalStorageDirectory()+"/sound_system.wav");				
						// A new recorder is made for each press and is released on ACTION_UP or
						// ACTION_CANCEL.
						extAudioRecorder = ExtAudioRecorder.getInstance(false); //Get instance of recorder
						extAudioRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
	        
						//Start recording
						extAudioRecorder.prepare();
						extAudioRecorder.start();
						processflag=false;
					}
				
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						processflag=true;				
						start.setImageDrawable(getResources().getDrawable(R.drawable.stop));				
						extAudioRecorder.stop();
						extAudioRecorder.release();
						// Reference take: its pitch goes to frequence_M and tv1, and no audio is
						// processed.
						if(clear_flag)
						{
							WaveProcess waveprocess=new WaveProcess();
							waveprocess.readwav();
							// With one frame or none there is no pitch to find, so clear_flag
							// stays true and the next take is again the reference.
							if(waveprocess.returnframenum()<=1)
							{
								tv1.setText("没听到声音，请按清除");
							}
							else
							{								
								pitch=new int[waveprocess.returnframenum()];
								frequence=waveprocess.PitchesDetect(pitch);
								// Set even when detection returns 1, so a failed reference still
								// makes the next take an imitation; the message therefore asks for
								// a clear.
								clear_flag=false;
								
								if(frequence==1)
								{
									tv1.setText("没听到声音，请按清除");
								}
								else
								{
									tv1.setText("模仿频率    "+frequence+" HZ");
									frequence_M=frequence;
								}
								
							}

						}
						else
						{   
							// Imitation take: its pitch goes to frequence_L and tv2, and on
							// success the reshaping pass starts.
							reader = new WaveFileReader("sound_system.wav");	
							WaveProcess waveprocess=new WaveProcess();
							if(!waveprocess.readwav())
							{
								tv2.setText("没听到声音");
							}
							else
							{
								
								pitch=new int[waveprocess.returnframenum()];
								frequence=waveprocess.PitchesDetect(pitch);	
								
								if(frequence==1)
								{
									tv2.setText("请说大点声");
								}
								else
								{
									tv2.setText("你的频率    "+frequence+" HZ");
									frequence_L=frequence;
								}	
								// Processing only starts when a pitch was found, so frequence_L is
								// never 1 when the thread reads it.
								if(mRecAudioFile!=null && frequence!=1)
								{
									// The indeterminate dialog is shown on the UI thread and
									// dismissed by the worker in its finally block, whether the
									// pass succeeds or throws.
									wait_dialog = ProgressDialog.show(   
									Imitate_Others.this, "请稍等...", "处理中...", true); 
									new Thread()
									{
						    			public void run()
						    			{			
											try
											{
												// Normal mode resamples and then runs Solafs before
												// PlayWave; fast mode skips resampling, runs
												// Solafs_speed and plays through PlayWave_soundpool.
												if(!fast_mode)
												{
									    			reader = new WaveFileReader("sound_system.wav");
									    			WaveProcess waveprocess=new WaveProcess();
									    			waveprocess.changeLM(frequence_L, frequence_M);
									    			waveprocess.readwav();
						    	    				waveprocess.resample();
						    	    				waveprocess.Solafs();
													waveprocess.PlayWave();
												}
												else//speed_mode
												{
													reader = new WaveFileReader("sound_system.wav");
													WaveProcess waveprocess=new WaveProcess();
									    			waveprocess.changeLM(frequence_L, frequence_M);
									    			waveprocess.readwav();	    			
													waveprocess.Solafs_speed();
													waveprocess.PlayWave_soundpool();
												}
										     }  										
												catch (Exception e) 
								    			{
								    				e.printStackTrace();		
								    			}
											finally
											{
												wait_dialog.dismiss();									
											}
						    			}

									}.start();
								
								}

							}
						
						}
						// Cleared before the worker finishes, so a new press can start recording
						// while the previous take is still processing.
						processflag=false;				
					}
				
					// A cancelled gesture stops and releases the recorder without analysing the
					// take.
					if(event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						start.setImageDrawable(getResources().getDrawable(R.drawable.stop));
						extAudioRecorder.stop();
						extAudioRecorder.release();
					}
				}
				
				return true;
			}				
		});			         
	}

	/**
	 * Copies the file in 5 KiB blocks, then flushes and closes both streams in the finally block;
	 * an existing target is overwritten, and an empty source gives an empty target.
	 */
	public static void copyFile(File sourceFile, File targetFile) throws IOException { 
 	   BufferedInputStream inBuff = null;
 	   BufferedOutputStream outBuff = null;
 	   try {
 	    // 新建文件输入流并对它进行缓冲
 	    inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
 	       
 	    // 新建文件输出流并对它进行缓冲
 	    outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
 	 
 	    // 缓冲数组
 	    byte[] b = new byte[1024 * 5];
 	    int len;
 	    // read returns -1 only at end of file, and len can be less than the buffer size, so only
 	    // the first len bytes are written.
 	    while ((len = inBuff.read(b)) != -1) {
 	     outBuff.write(b, 0, len);
 	    }
 	    // 刷新此缓冲的输出流
 	    outBuff.flush();
 	   } finally {
 	    // 关闭流
 	    if (inBuff != null)
 	     inBuff.close();
 	    if (outBuff != null)
 	     outBuff.close();
 	   }
    }

	/**
	 * Short toast on this activity; used for the missing-card and save-failure messages.
	 */
	public void DisplayToast(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
	}
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	@Override
	public void onPause()
	{
		super.onPause();
		
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		// Frees the pool kept by the last fast-mode replay before the activity is torn down.
		if(soundPool!=null)
		{
			soundPool.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Both menu items are handled here and the event is always reported as consumed, including
		// ids that match neither.
		int item_id=item.getItemId();
		switch(item_id)
		{
		case R.id.about:
		{
			// Shows a plain information dialog whose only button dismisses it.
			Dialog dialog=new AlertDialog.Builder(Imitate_Others.this).setTitle("关于").setMessage("作者:张三    李四"+"\n"+"版本:1.1").
			setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {	
					dialog.dismiss();

				}
			}).create();
			dialog.show();
			break;
		}
		case R.id.exit:
		{
			finish();
			break;
		}
		default:
			break;
		}
		return true;
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back event returns to Voice_Process and finishes this activity; repeats
		// fall through to the default handling, and the volume keys change the music stream with
		// the system volume panel and a feedback sound.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
		{
			Intent intent=new Intent();
			intent.setClass(Imitate_Others.this, Voice_Process.class);
			startActivity(intent);
			finish();
		}

		else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);	
		else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
		else
		{
			// Keys not handled above keep their default behaviour; the handled ones return true so
			// the system does not act on them again.
			return super.onKeyDown(keyCode, event);				
		}				
		return true;
	}
}
