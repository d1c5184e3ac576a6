/*
 * Exercises navigation and menus. The launcher intent opens FullscreenActivity, which starts
 * Voice_Process three seconds later unless it has been left before then. Every screen's options
 * menu shows an about dialog and can exit. The main menu shows tips on a timer, opens a help
 * dialog and changes the music volume with the volume keys. Each main menu button opens its
 * screen, and Back returns from that screen to the menu. started pops the next intent an activity
 * has started.
 */
package com.example.voicemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {

	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void launcherShowsTheSplashForTheScreenThenTheMainMenu() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(FullscreenActivity.class.getName(), launch.getComponent().getClassName());
		FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class, launch).setup().get();
		ImageView image = splash.findViewById(R.id.master_status);
		assertEquals(R.drawable.master_status169, shadowOf(image.getDrawable()).getCreatedFromResId());

		// At 2900 ms nothing has started yet; the next 100 ms brings the clock to 3000 ms, when
		// the menu starts and the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Voice_Process.class.getName(), started(splash));
		assertTrue(splash.isFinishing());

		ActivityController<FullscreenActivity> left = Robolectric.buildActivity(FullscreenActivity.class, launch).setup();
		// Exiting and destroying a splash before its delay runs out must cancel the pending start:
		// 3000 ms later it has started nothing.
		left.get().onOptionsItemSelected(new RoboMenuItem(R.id.exit));
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void everyScreensMenuShowsAboutAndExits() {
		for (Class<? extends Activity> screen : Arrays.asList(FullscreenActivity.class, Voice_Process.class,
				Change_Frequence.class, Change_Speed.class, Imitate_Others.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// A PopupMenu supplies the Menu that the activity fills in onCreateOptionsMenu.
			Menu menu = new PopupMenu(activity, null).getMenu();
			activity.onCreateOptionsMenu(menu);
			activity.onOptionsItemSelected(menu.findItem(R.id.about));
			assertTrue(screen.getSimpleName(), ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// The about dialog must leave the screen open; exit must finish it.
			assertFalse(activity.isFinishing());
			activity.onOptionsItemSelected(menu.findItem(R.id.exit));
			assertTrue(screen.getSimpleName(), activity.isFinishing());
		}
	}

	@Test
	public void mainMenuShowsTipsHelpAndSetsTheVolume() throws InterruptedException {
		// This first menu is left for another screen before any tip appears; its chat text must
		// stay empty afterwards.
		ActivityController<Voice_Process> left = Robolectric.buildActivity(Voice_Process.class).setup();
		SoundTestSupport.press(left.get().findViewById(R.id.speed_button));
		left.pause().stop().destroy();
		Voice_Process menu = Robolectric.buildActivity(Voice_Process.class).setup().get();
		TextView chat = menu.findViewById(R.id.chat_content);
		Thread.sleep(3300);// the tips run on a java.util.Timer, in real time
		// idle runs whatever the timer thread has queued on the main looper before the text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(chat.getText().toString().isEmpty());
		assertEquals("", ((TextView) left.get().findViewById(R.id.chat_content)).getText().toString());

		SoundTestSupport.press(menu.findViewById(R.id.more_button));
		// The more button must open the help dialog, which is identified by its title.
		assertEquals("帮助", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		AudioManager audio = (AudioManager) menu.getSystemService(Context.AUDIO_SERVICE);
		// From volume 5, volume up must be handled and raise the music stream one step to 6, and
		// volume down must bring it back to 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		menu.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void mainMenuButtonsOpenEachScreenAndBackReturns() {
		int[] buttons = { R.id.imitate_button, R.id.frequence_button, R.id.speed_button };
		Class<?>[] screens = { Imitate_Others.class, Change_Frequence.class, Change_Speed.class };
		for (int i = 0; i < buttons.length; i++) {
			Voice_Process menu = Robolectric.buildActivity(Voice_Process.class).setup().get();
			SoundTestSupport.press(menu.findViewById(buttons[i]));
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Each button also finishes the menu, so only one screen is open at a time.
			assertTrue(menu.isFinishing());

			// The screen is built from the intent that the menu sent.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			// Back must be consumed, start the menu again and finish the screen.
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(Voice_Process.class.getName(), started(screen));
			assertTrue(screen.isFinishing());
		}
	}
}
