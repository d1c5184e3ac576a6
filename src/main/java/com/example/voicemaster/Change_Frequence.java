/*
 * Records a voice clip while the large button is held, then on release reshapes it on a background
 * thread at the rate chosen on the seek bar, and lets the user replay or save the result.
 * ExtAudioRecorder writes the clip to sound_system.wav in the external storage root. WaveProcess
 * then reads it, gets 50 and the seek value plus 25 through changeLM, and runs either the speed
 * path or the resample path. The replay and save buttons read sound_process.wav from the same
 * directory. The seek value and the fast-mode check box live in fields that the touch handlers
 * read when they fire, so a change only affects the next recording or replay.
 */
package com.example.voicemaster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("SdCardPath")
public class Change_Frequence extends Activity implements
		OnSeekBarChangeListener {

	private static final String TAG = "activity02";

	private String tempFilePrefix = "recaudio_";

	// 按钮
	private ImageButton  save_button,replay_button;
	private ImageButton start;
	private AudioManager audio;

	// 控件
	private SeekBar mSeekBar;

	// 录音机录音
	private MediaRecorder mMediaRecorder;

	// 录音文件
	private File mRecAudioFile;
	/**
	 * External storage root, set in onCreate only when media is mounted; otherwise it stays null
	 * and a toast is shown.
	 */
	private File mRecAudioPath;

	// 没有存储卡则进行提示
	private String noSdCardMessage = "没有SD卡";

	/**
	 * Screen size in pixels from the display metrics, used to pick the background image and to cap
	 * the button sizes.
	 */
	private float width, height;
	private WaveFileReader reader;
	/**
	 * This value stands until the seek bar first moves. It gives a replay rate of 1.0.
	 */
	private int frequence_M = 25;
	private float frequence_display;
	private boolean flag = true;
	private ImageView  blank_frequence;
	EditText savesound;
	/**
	 * Set by the check box; it picks the processing path in the start handler and the player in
	 * the replay handler.
	 */
	private boolean fast_mode = false;
	private String soundname = null;
	CheckBox checkbox1;
	/**
	 * A new instance is obtained on every press of the start button and released on lift or
	 * cancel, so each instance covers one recording.
	 */
	private ExtAudioRecorder extAudioRecorder;
	ProgressDialog wait_dialog;
	/**
	 * Kept in a field so the previous pool can be released on the next fast replay and in
	 * onDestroy.
	 */
	private SoundPool soundPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.change_frequence);
		Log.v(TAG, "oncreate");

		
		save_button = (ImageButton) findViewById(R.id.save_button_frequence);
		save_button
				.setImageDrawable(getResources().getDrawable(R.drawable.save_button));
		replay_button = (ImageButton) findViewById(R.id.replay_button_frequence);
		start = (ImageButton) findViewById(R.id.start);
		checkbox1 = (CheckBox) findViewById(R.id.fast_mode);
		blank_frequence = (ImageView) findViewById(R.id.blank_frequence);

		replay_button
				.setImageDrawable(getResources().getDrawable(R.drawable.replay_button));
		start.setImageDrawable(getResources().getDrawable(R.drawable.stop));
		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mSeekBar.setOnSeekBarChangeListener(this);

		// 设备分辨率设置
		DisplayMetrics mDisplay = new DisplayMetrics();
		audio = (AudioManager) this.getSystemService(AUDIO_SERVICE);

		getWindowManager().getDefaultDisplay().getMetrics(mDisplay);
		width = mDisplay.widthPixels;
		height = mDisplay.heightPixels;
		// Height over width picks a background drawn for that aspect: 1920x1080 gives 1.78 and the
		// 16:9 image, 800x480 gives 1.67 and the 1667 image, and 1280x800 gives 1.6. Any ratio
		// outside the three bands falls back to the 16:10 image.
		float k = height / width;
		if (k > 1.59 & k < 1.61)
			blank_frequence.setImageResource(R.drawable.blank_status1610);
		else {
			if (k > 1.75 & k < 1.80)
				blank_frequence.setImageResource(R.drawable.blank_status169);
			else {
				if (k > 1.65 & k < 1.7)
					blank_frequence
							.setImageResource(R.drawable.blank_status1667);
				else
					blank_frequence
							.setImageResource(R.drawable.blank_status1610);
			}
		}
		replay_button.setAdjustViewBounds(true);
		// The replay and save buttons are capped square, at 20% and 16% of the screen width.
		replay_button.setMaxWidth((int) (width * 0.2f));
		replay_button.setMaxHeight((int) (width * 0.2f));

		start.setAdjustViewBounds(true);
		// The start button is capped from the screen height, with its width 1.235 times that cap;
		// while pressed, the width grows to 1.3186 times for the start image.
		start.setMaxWidth((int) ((height * 0.38f)*1.235f));
		start.setMaxHeight((int) (height * 0.38f));

		save_button.setAdjustViewBounds(true);
		save_button.setMaxWidth((int) (width * 0.16f));
		save_button.setMaxHeight((int) (width * 0.16f));

		checkbox1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reads the box itself rather than the isChecked argument; both give the same
				// value here.
				if (checkbox1.isChecked())
					fast_mode = true;
				else 
					fast_mode = false;
				
			}
		});
		
		replay_button.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					replay_button.setImageDrawable(getResources()
							.getDrawable(R.drawable.replay_button0));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					replay_button.setImageDrawable(getResources()
							.getDrawable(R.drawable.replay_button));
					// Fast mode replays sound_process.wav through SoundPool at the seek-bar rate,
					// once it has loaded; the last replay's pool is released. Otherwise MediaPlayer
					// plays it at normal speed and is released when done.
					if (fast_mode) {
						if (soundPool != null)
							soundPool.release();
						soundPool = new SoundPool(3,
								AudioManager.STREAM_MUSIC, 0);
						// The rate the processing played it at, M/L = (seek bar value + 25) / 50,
						// so 25 gives 1.0 and 50 gives 1.5.
						final float changevalue= ((frequence_M + 25) / 50.0f);
						// Loading is asynchronous, so playback starts from the load callback
						// rather than right after load(), at volume 1 on both channels, priority 2
						// and no loop.
						soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							public void onLoadComplete(SoundPool pool, int soundID1, int status) {
								pool.play(soundID1, 1, 1, 2, 0, changevalue);
							}
						});
						soundPool.load(Environment
								.getExternalStorageDirectory()
								+ "/sound_process.wav", 0);
					} else {
						try {
							File ProcessWave = new File(
									Environment.getExternalStorageDirectory()
											+ "/sound_process.wav");
							// After normal playback, the completion listener releases the player;
							// if prepare or start throws, it is released at once.
							MediaPlayer mediaPlayer = new MediaPlayer();

							FileInputStream fis = new FileInputStream(
									ProcessWave);
							mediaPlayer.setDataSource(fis.getFD());
							// The descriptor may be closed as soon as setDataSource returns, so
							// the stream is not held during playback.
							fis.close();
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
						} catch (IOException ex) {
							// A missing or unreadable sound_process.wav ends up here, and nothing
							// plays.
							Log.d("String", "string = " + ex);
							ex.printStackTrace();
						}
					}
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					replay_button.setImageDrawable(getResources()
							.getDrawable(R.drawable.replay_button));
				}
			return true;
			}
		});
		
		save_button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					save_button.setImageDrawable(getResources()
							.getDrawable(R.drawable.save_button0));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					save_button.setImageDrawable(getResources()
							.getDrawable(R.drawable.save_button));
					// The dialog view is inflated fresh for each tap. The OK handler looks up the
					// name field from that view, so it reads the text typed in this dialog.
					LayoutInflater factory = LayoutInflater
							.from(Change_Frequence.this);
					final View DialogView = factory.inflate(
							R.layout.savesound, null);
					Dialog dialog = new AlertDialog.Builder(
							Change_Frequence.this)
							.setTitle("请给你的声音取个名字")
							.setView(DialogView)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											savesound = (EditText) DialogView
													.findViewById(R.id.savesound);
											soundname = savesound.getText()
													.toString();
											// The typed name becomes the file name unchanged, and
											// an existing file with that name is overwritten.
											File newfile = new File(
													Environment
															.getExternalStorageDirectory()
															+ "/"
															+ soundname
															+ ".wav");
											File targetfile = new File(
													Environment
															.getExternalStorageDirectory()
															+ "/sound_process.wav");
											try {
												// A failed copy is reported by a toast, and the
												// dialog closes either way.
												copyFile(targetfile, newfile);
											} catch (IOException e) {
												e.printStackTrace();
												DisplayToast("保存失败");
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					save_button.setImageDrawable(getResources()
							.getDrawable(R.drawable.save_button));
				}
				return true;
			}
		});
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mRecAudioPath = Environment.getExternalStorageDirectory();
		} else {
			DisplayToast(noSdCardMessage);
		}
		start.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					start.setMaxWidth((int) ((height * 0.38f)*1.3186f));
					start.setImageDrawable(getResources().getDrawable(
							R.drawable.start));
					// Each press records to the same path, sound_system.wav, in the external
					// storage root.
					mRecAudioFile = new File(Environment
							.getExternalStorageDirectory() +"/sound_system.wav");			
					// The output path is set before prepare and start are called.
					extAudioRecorder = ExtAudioRecorder.getInstance(false);	
					extAudioRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
					extAudioRecorder.prepare();
					extAudioRecorder.start();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					start.setImageDrawable(getResources().getDrawable(
							R.drawable.stop));
					// Stop and release act on the recorder created by ACTION_DOWN of the same
					// gesture.
					extAudioRecorder.stop();
					extAudioRecorder.release();
					if (mRecAudioFile != null) {				
							// An indeterminate progress dialog covers the processing. It is
							// dismissed in finally, so it closes even when processing throws.
							wait_dialog = ProgressDialog.show(Change_Frequence.this,
									"请稍等...", "处理中...", true);
						new Thread() {
							public void run() {

								// Both paths read the recording and call changeLM with 50 and the
								// seek value plus 25; a seek value of 10, for example, gives
								// changeLM(50, 35). Fast mode then runs Solafs_speed and
								// PlayWave_soundpool, while the other mode resamples before Solafs
								// and PlayWave.
								try {
									if (fast_mode) {
										reader = new WaveFileReader(
												"sound_system.wav");
										WaveProcess waveprocess = new WaveProcess();
										waveprocess.changeLM(50,
												frequence_M + 25);
										waveprocess.readwav();
										waveprocess.Solafs_speed();
										waveprocess.PlayWave_soundpool();
									} else {
										reader = new WaveFileReader(
												"sound_system.wav");
										WaveProcess waveprocess = new WaveProcess();
										waveprocess.changeLM(50,
												frequence_M + 25);
										waveprocess.readwav();
										waveprocess.resample();
										waveprocess.Solafs();
										waveprocess.PlayWave();
									}
								} catch (Exception e) {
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
				// A cancelled gesture stops and releases the recorder like a lift, but starts no
				// processing.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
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
	 * Copies in 5 KB chunks until read returns -1, writing only the len bytes each read filled;
	 * FileOutputStream creates or truncates the target. Both streams are closed in finally, and
	 * any IOException, including a missing source, is passed to the caller.
	 */
	public static void copyFile(File sourceFile, File targetFile)
			throws IOException {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
		} finally {
			if (inBuff != null)
				inBuff.close();
			if (outBuff != null)
				outBuff.close();
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The value is stored as is, and the offset of 25 is added where the rate is used, so
		// position 0 maps to a rate of 0.5.
		frequence_M = progress;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	// 提示信息
	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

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
		// Frees the pool of the last fast replay; MediaPlayer instances are released by their own
		// completion listener.
		if (soundPool != null)
			soundPool.release();
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		// Every item returns true, whether it matched a case or not.
		switch (item_id) {
		case R.id.exit:
			finish();
			break;
		case R.id.about:

			// Shows an about box with a single OK button that dismisses it.
			Dialog dialog = new AlertDialog.Builder(Change_Frequence.this)
					.setTitle("关于") .setMessage(
                            "作者:李明    陈华 \n版本:1.1")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮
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
		// Back with no repeat opens Voice_Process and finishes this activity; repeats of a held
		// back key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			intent.setClass(Change_Frequence.this, Voice_Process.class);
			startActivity(intent);
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// The volume keys act on the music stream, the one both players use, and show the
			// volume UI with a feedback sound.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);// 调高声音
			return true;
		}

		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND); // 降低声音
			return true;
		}

		else
			return super.onKeyDown(keyCode, event);
	}

}
