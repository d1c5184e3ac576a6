/*
 * Runs the app's main menu screen: a full-screen layout whose status artwork and button sizes are
 * chosen from the display size, three buttons that each open a voice screen and close this one, a
 * help button, and a tips bubble. A Timer thread picks a random tip index every few seconds and
 * hands it to the Handler, which writes the text on the UI thread. The timer is started in
 * onCreate and cancelled in onDestroy, so tips only run while this screen exists. Volume keys are
 * routed to the music stream, and the options menu offers exit and an about dialog.
 */
package com.example.voicemaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.spot.SpotManager;

//声音处理
public class Voice_Process extends Activity {
	private ImageView choice_status;
	private ImageButton frequence_button,imitate_button,more_button,speed_button;
	private TextView chat_content;
	/**
	 * One Timer thread shared by initChat and onDestroy; once cancelled it accepts no new tasks,
	 * so initChat must not be called after onDestroy.
	 */
	Timer timer=new Timer();
	private AudioManager audio;
	/**
	 * Tip texts chosen by index from the timer task; entries can be added or removed freely,
	 * because the index is drawn from the array's current length.
	 */
	private String[] chat_info={
		  "音调，响度，音色是声音三个主要特征，人们根据他们来区分声音。",
		  "音调:声音的高低（高音、低音），由频率决定，频率越高音调越高。",
		  "音色:声音的特性，由发声物体本身材料、结构决定。又称音品。",
		  "响度:人主观上感觉声音的大小，由振幅和离声源的距离决定。",
		  "人通过基音周期，共振峰频率等特征来区别人声",
		  "普通话中有6000多个常用字，每个汉字是一个音节，汉语中共有1332个有调音阶。",
		  "人的发音器官包括肺，气管，喉，咽，鼻和口。",
		  "声带的长度仅约10~14毫米,比指甲还小。",
		  "成年男子的基音频率在100Hz左右，女人的则在200Hz左右。",
		  "1952年贝尔实验室的Davis等人首次研制能识别10个英语数字的实验装置。",
		  "世界第一台语音打字机是再1956年由Olson和Belar等人利用8个带通滤波器研制而成。",
		  "1971年，美国ARPA主导的 “语音理解系统”研究计划起步，耗时五年时间。",
		  "1971年开始的ARPA的语音理解系统虽然耗资巨大，却没有取得预期的成果。",
		  "1940年Dudley的声码器和Potter等人的可见语音标志着语音处理研究的开始。",
		  "在人声和乐器的频谱分布中有一些固定的频率峰值，这种频率峰值在声音频谱中就叫共振峰。",
		  "作者的Email是author@mail.example，有意见请联系作者哦。",
		  "人的声音分为清音和浊音，只有浊音具有一定规律性，拥有基音周期。",
		  "如果你把人的清音部分波形拉宽了看，就像一团杂乱无章的噪声。",
		  "人的发声频率范围大约在65Hz~1100Hz左右。",
		  "人的耳朵听觉范围大约在20Hz~20000Hz左右。",
		  "次声波是指小于20HZ的声波，它的波长很长，某些次声波能绕地球2~3周。",
		  "某些频率的次声波和人体器官振动频率相近，容易产生共振，可能对人产生很大的伤害。",
		  "超声波指频率高于20000Hz的声波，可用于测距、测速、清洗、焊接、杀毒、碎石等。",
		  "心理学中有听觉掩蔽效应，指在强声音附近小声音将变得不可闻，被掩蔽掉了。",
		  "想单纯的把人声说话时间变长，是需要进行一系列复杂的算法的。",
		  "如果只是修改采样频率来改变人声，会导致人说话发音速度有很大变化。",
		  "Iphone4S的Siri语音机器人，拥有学习说话人音色音调的能力，准度会越来越高。",
		  "汤姆克兰西之终结战争是一种玩家用语音操作的即时战略游戏。",
		  "本软件版本号为1.2,谢谢你支持我们的软件。",
		  "现在的语音专家们可以从人的声音里提取出来人的感情。"
	};
	
	/**
	 * Built while the activity is constructed on the main thread, so it is bound to that thread's
	 * looper and handleMessage may touch views; the timer thread only sends it an index.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			 chat_content.setBackgroundResource(R.drawable.chat);
			 // msg.what is always produced by initChat, which keeps it within chat_info's bounds.
			 chat_content.setText(chat_info[msg.what]);
			super.handleMessage(msg);
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    // Android requires window features to be requested before setContentView, otherwise it
		    // throws.
		    requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏   
			SpotManager.getInstance(this).showSpotAds(this);
		    setContentView(R.layout.voice_process);
		     
		    audio = (AudioManager)getSystemService(AUDIO_SERVICE);
		    
			choice_status=(ImageView)findViewById(R.id.choice_status);
		    chat_content=(TextView)findViewById(R.id.chat_content);
		    
		    chat_content.setTextColor(Color.BLACK);
		    
		    
		    // chat_content must already be assigned here, because every tip message the timer
		    // sends ends up writing to it.
		    initChat();
		    //加载choice_status，根据屏幕大小也就是选择控件初始位置
		    DisplayMetrics mDisplay=new DisplayMetrics();
		    this.getWindowManager().getDefaultDisplay().getMetrics(mDisplay);
		    float width=mDisplay.widthPixels;
		    float height=mDisplay.heightPixels;
		    // Height over width in pixels: 1280x800 gives 1.6, 1920x1080 about 1.78, and 800x480
		    // about 1.67.
		    float division=height/width;
		    // The ranges do not overlap, so their order does not matter; ratios in the gaps, such
		    // as 1.72, and landscape ratios below 1 all fall through to the default image.
		    if(division>1.59&division<1.61)
		    {
		    	choice_status.setImageResource(R.drawable.choice_status1610);
		    }
		    else if(division>1.75&division<1.8)
		    {
		    	choice_status.setImageResource(R.drawable.choice_status169);
		    }
		    else if(division>1.65&division<1.70)
		    {
		    	choice_status.setImageResource(R.drawable.choice_status1667);
		    }
		    else
		    {
		    	choice_status.setImageResource(R.drawable.choice_status1610);
		    }
		    
		    //加载按钮
		    imitate_button=(ImageButton) findViewById(R.id.imitate_button);
		    more_button=(ImageButton) findViewById(R.id.more_button);
		    speed_button=(ImageButton)findViewById(R.id.speed_button);
		    frequence_button=(ImageButton)findViewById(R.id.frequence_button);
		    //加载默认背景
		    more_button.setImageDrawable(getResources().getDrawable(R.drawable.more_button));
		    imitate_button.setImageDrawable(getResources().getDrawable(R.drawable.imitate_button));
		    speed_button.setImageDrawable(getResources().getDrawable(R.drawable.speed_button));
		    frequence_button.setImageDrawable(getResources().getDrawable(R.drawable.frequence_button));
		   
		    
		    frequence_button.setAdjustViewBounds(true);
		    // Wide buttons get 80 percent of the screen width, with height capped at width/5.3: on
		    // a 1080 px wide screen that is 864 px by 163 px.
		    frequence_button.setMaxWidth((int)(width*0.8f));
		    frequence_button.setMaxHeight((int)(width*0.8f/5.3f));
		    // The tip bubble is limited to 36 percent of the width, 388 px on a 1080 px screen, so
		    // long tips wrap onto several lines.
		    chat_content.setMaxWidth((int)(width*0.36f));
		    speed_button.setAdjustViewBounds(true);
		    speed_button.setMaxWidth((int)(width*0.8f));
		    speed_button.setMaxHeight((int)(width*0.8f/5.3f));
		    
		    imitate_button.setAdjustViewBounds(true);
		    imitate_button.setMaxWidth((int)(width*0.8f));
		    imitate_button.setMaxHeight((int)(width*0.8f/5.3f));
		    
		    more_button.setAdjustViewBounds(true);
		    // The help button stays square at 20 percent of the width.
		    more_button.setMaxWidth((int)(width*0.2f));
		    more_button.setMaxHeight((int)(width*0.2f));
		    
		    
		    // Each button listener swaps to the pressed image on down and restores it on up or
		    // cancel; returning true consumes the down event so the later up and cancel events
		    // reach this listener.
		    more_button.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						more_button.setImageDrawable(getResources().getDrawable(R.drawable.more_button0));
					}
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						more_button.setImageDrawable(getResources().getDrawable(R.drawable.more_button));
						  // A new dialog is built on each release; it only shows text and closes
						  // on the positive button.
						  Dialog dialog=new AlertDialog.Builder(Voice_Process.this).
	  						setTitle("帮助").setMessage("模块1 模仿他人\n用法：点击鹦鹉开始说话，释放鹦鹉结束录音，第一次录下模仿声音，完成后再次点击鹦鹉录音，即可将您的声音变成他/她的声音。" +
	  								"\n\n模块2改变语调\n用法：拖动进度条选择语调高低，然后点击鹦鹉开始录音，让声音雌雄莫辨，充满乐趣。"+
	  								"\n\n模块3改变语速\n用法：拖动进度条选择语速快慢，然后点击鹦鹉开始录音，让语速随心所欲。\n\n快速模式在部分机型中不能使用，且使用快速模式保存的声音频率不会有变化。"+
	  								"\n\n改变音色模块作者正在开发中，敬请期待。\n如果有发现bug，请联系作者author@mail.example").setPositiveButton("确定",
	  								new DialogInterface.OnClickListener() { //设置确定按钮

	  									public void onClick(DialogInterface dialog,
	  											int whichButton) {
	  										dialog.dismiss();
	  									}

	  								}).create();

	  						dialog.show();
					}
					if(event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						more_button.setImageDrawable(getResources().getDrawable(R.drawable.more_button));
					}
					return true;
				}
			});
		    
		    
		    
		    imitate_button.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						imitate_button.setImageDrawable(getResources().getDrawable(R.drawable.imitate_button0));
					}
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						imitate_button.setImageDrawable(getResources().getDrawable(R.drawable.imitate_button));
						Intent intent=new Intent();
						intent.setClass(Voice_Process.this, Imitate_Others.class);
						startActivity(intent);
						// Finishing right after starting the next screen removes this menu from
						// the back stack, and onDestroy then stops the tip timer.
						Voice_Process.this.finish();
					}
					if(event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						imitate_button.setImageDrawable(getResources().getDrawable(R.drawable.imitate_button));
					}
					return true;
				}
			});
		    
		    
		    frequence_button.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						frequence_button.setImageDrawable(getResources().getDrawable(R.drawable.frequence_button0));
					}
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						frequence_button.setImageDrawable(getResources().getDrawable(R.drawable.frequence_button));
						Intent intent=new Intent();
						intent.setClass(Voice_Process.this, Change_Frequence.class);
						startActivity(intent);
						Voice_Process.this.finish();
					}
					if(event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						frequence_button.setImageDrawable(getResources().getDrawable(R.drawable.frequence_button));
					}
					return true;
				}
			});
		    
		    speed_button.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						speed_button.setImageDrawable(getResources().getDrawable(R.drawable.speed_button0));
					}
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						speed_button.setImageDrawable(getResources().getDrawable(R.drawable.speed_button));
						Intent intent=new Intent();
						intent.setClass(Voice_Process.this, Change_Speed.class);
						startActivity(intent);
						Voice_Process.this.finish();
					}
					if(event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						speed_button.setImageDrawable(getResources().getDrawable(R.drawable.speed_button));
					}
					return true;
				}
			});
	}
	
	public void initChat()
	{
		// The first tip appears after 3 seconds, then a new one every 5 seconds at a fixed rate;
		// each call adds another task to the same timer.
		timer.scheduleAtFixedRate(new TimerTask() {
			
			public void run() {
				// Math.random() is below 1, so i is always an index into chat_info.
				int i=(int)(Math.random()*chat_info.length);
				// Only the index crosses threads; the string lookup and the view update happen in
				// handleMessage.
				Message message=new Message();
				message.what=i;
				handler.sendMessage(message);
			}
		}, 3000,5000);
	}
	// The tips stop with the screen.
	@Override
	protected void onDestroy() {
		// Cancelling ends the timer thread, so no further index messages are sent to the handler.
		timer.cancel();
		super.onDestroy();
	}

	//设置菜单
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fills the menu from the menu resource; R.id.exit and R.id.about are the ids handled
        // below.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //选择处理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including ids not listed here, reports the selection as handled by returning
        // true.
        int item_id=item.getItemId();
        switch(item_id)
        {
        case R.id.exit:
              finish();
              break;
        case R.id.about:
        	
       	  Dialog dialog=new AlertDialog.Builder(this).
     		setTitle("关于").setMessage("作者:张三    李四 \n版本:1.1").setPositiveButton("确定",
     				new DialogInterface.OnClickListener() { //设置确定按钮

     					public void onClick(DialogInterface dialog,
     							int whichButton) {
     						dialog.dismiss();
     					}

     				}).create();

     		dialog.show();
    	  break;
        }
       
        return true;
    }
    
    //虚拟按键实现调节音量
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    	// Volume keys adjust STREAM_MUSIC directly, with the system volume UI and a feedback
    	// sound, and are consumed by returning true; all other keys keep the default behaviour.
    	boolean flag=true;
    	if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)
    	{
    		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
    		
    	}
    	else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
    	{
    		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
    	}
    	else
    	{
    		flag=super.onKeyDown(keyCode, event);
    	}
    	return flag;
    }


}
