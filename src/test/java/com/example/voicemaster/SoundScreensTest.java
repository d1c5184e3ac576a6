/*
 * Drives the three sound screens the way a user would. A record button is held while the fake
 * microphone delivers a tone, processing runs behind a wait dialog, and sound_process.wav is
 * checked for length and for its pitch measured by zero crossings. Playback is checked through the
 * shadowed MediaPlayer states and the SoundPool rates recorded by SoundTestSupport. A fast-mode
 * sound is ready to play only after LOAD milliseconds of clock. setUp empties storage and the
 * shared records before each test, so counts start from zero.
 */
package com.example.voicemaster;

import static com.example.voicemaster.SoundTestSupport.awaitProcessing;
import static com.example.voicemaster.SoundTestSupport.file;
import static com.example.voicemaster.SoundTestSupport.idleFor;
import static com.example.voicemaster.SoundTestSupport.pitch;
import static com.example.voicemaster.SoundTestSupport.players;
import static com.example.voicemaster.SoundTestSupport.press;
import static com.example.voicemaster.SoundTestSupport.speak;
import static com.example.voicemaster.SoundTestSupport.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SoundTestSupport.RecordingSoundPool.class, SoundTestSupport.DevicePlayer.class })
public class SoundScreensTest {
	private static final String PROCESSED = "sound_process.wav";
	private static final int LOAD = SoundTestSupport.RecordingSoundPool.LOAD_MILLIS;

	@Before
	public void setUp() throws Exception {
		SoundTestSupport.setUpDevice();
	}

	private static WaveFileReader processed() {
		return new WaveFileReader(file(PROCESSED).getAbsolutePath());
	}

	private static void assertPlaying() {
		// The newest shadow is the player the screen made last; the list grows during a test
		// because every playback creates a player.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
	}

	/** The last player plays to its end, then lets go of the phone's player. */
	private static void assertPlayedAndReleased() {
		assertPlaying();
		// 1500 ms of clock passes the 1000 ms duration the media info provider gives every file,
		// so the player completes and the screen releases it.
		idleFor(1500);
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void changePitchKeepsTheLengthAndRaisesTheTone() throws Exception {
		Change_Frequence screen = open(Change_Frequence.class);
		((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(50);
		speak(screen.findViewById(R.id.start), tone(200, 8000));
		awaitProcessing();

		WaveFileReader out = processed();
		// Changing the pitch leaves the length at 8000 samples, within 40.
		assertEquals(8000, out.getDataLen(), 40);
		// Pitch is measured from sample 1000 to 7000, away from both ends of the take.
		assertEquals(300, pitch(out, 1000, 7000), 5);// 200 Hz * (50 + 25) / 50
		assertPlayedAndReleased();
	}

	@Test
	public void changePitchInFastModeTimeScalesAndPlaysFaster() throws Exception {
		Change_Frequence screen = open(Change_Frequence.class);
		screen.findViewById(R.id.fast_mode).performClick();
		((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(50);
		speak(screen.findViewById(R.id.start), tone(200, 8000));
		awaitProcessing();

		WaveFileReader out = processed();
		// Fast mode time-stretches the file by 1.5 (8000 becomes 12000) at an unchanged 200 Hz,
		// and SoundPool then plays it at rate 1.5.
		assertEquals(12000, out.getDataLen(), 40);
		assertEquals(200, pitch(out, 1000, 10000), 5);
		// The loaded sample becomes ready only after LOAD ms of clock, so no rate is recorded
		// before this.
		idleFor(LOAD);
		assertEquals(Arrays.asList(1.5f), SoundTestSupport.RecordingSoundPool.rates);
	}

	@Test
	public void changeSpeedTimeScalesTheTakeByTheSeekBar() throws Exception {
		Change_Speed screen = open(Change_Speed.class);
		((SeekBar) screen.findViewById(R.id.seekBar2)).setProgress(50);
		speak(screen.findViewById(R.id.start_speed), tone(200, 8000));
		awaitProcessing();

		WaveFileReader out = processed();
		assertEquals(16000, out.getDataLen(), 40);// 8000 * (50 + 10) / 30
		// The stretched take keeps its 200 Hz pitch, measured up to sample 15000 of 16000.
		assertEquals(200, pitch(out, 1000, 15000), 5);
		assertPlaying();
	}

	@Test
	public void imitateShiftsTheUsersTakeToTheReferencePitch() throws Exception {
		Imitate_Others screen = open(Imitate_Others.class);
		View record = screen.findViewById(R.id.start_imitate);
		TextView reference = screen.findViewById(R.id.imitate_text1);
		TextView user = screen.findViewById(R.id.imitate_text2);

		// The first take becomes the reference and the second the user's, and each label shows the
		// pitch found in its own take.
		speak(record, tone(200, 8000));
		assertEquals("模仿频率    200 HZ", reference.getText().toString());
		speak(record, tone(100, 8000));
		assertEquals("你的频率    100 HZ", user.getText().toString());
		awaitProcessing();
		WaveFileReader out = processed();
		assertEquals(8000, out.getDataLen(), 40);
		// The result moves the user's 100 Hz take to the reference's 200 Hz and keeps its
		// 8000-sample length.
		assertEquals(200, pitch(out, 1000, 7000), 5);
		assertPlaying();

		// Clearing empties both labels, so the next take is treated as a new reference.
		press(screen.findViewById(R.id.clear_button));
		assertEquals("模仿频率  ", reference.getText().toString());
		assertEquals("你的频率  ", user.getText().toString());
		speak(record, tone(160, 8000));
		assertEquals("模仿频率    160 HZ", reference.getText().toString());
	}

	@Test
	public void imitateAsksAgainForASilentOrTooShortReference() throws Exception {
		Imitate_Others screen = open(Imitate_Others.class);
		View record = screen.findViewById(R.id.start_imitate);
		TextView reference = screen.findViewById(R.id.imitate_text1);

		// A 250-sample take (about 31 ms at 8000 Hz) and one second of silence both leave the
		// reference label showing the same message.
		speak(record, tone(200, 250));
		assertEquals("没听到声音，请按清除", reference.getText().toString());
		speak(record, new short[8000]);
		assertEquals("没听到声音，请按清除", reference.getText().toString());

		press(screen.findViewById(R.id.clear_button));
		// Once a valid reference exists, the user's take gets its own message when it is too short
		// or silent.
		speak(record, tone(200, 8000));
		TextView user = screen.findViewById(R.id.imitate_text2);
		for (int samples : new int[] { 150, 250 }) {// too short for a frame, or for a whole one
			speak(record, tone(200, samples));
			assertEquals("请说大点声", user.getText().toString());
			user.setText("");
		}
		// Fast mode changes nothing here: a silent user take stops before processing, so no wait
		// dialog appears and no processed file is written.
		screen.findViewById(R.id.fast_mode1).performClick();
		speak(record, new short[8000]);
		assertEquals("请说大点声", user.getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(file(PROCESSED).exists());
	}

	@Test
	public void replayPlaysTheResultAgainAtTheScreensRate() throws Exception {
		Change_Speed speed = open(Change_Speed.class);
		speak(speed.findViewById(R.id.start_speed), tone(200, 4000));
		awaitProcessing();
		int played = players.size();
		press(speed.findViewById(R.id.replay_button_speed));
		// Replay must create exactly one new player rather than reuse the last one.
		assertEquals(played + 1, players.size());
		assertPlayedAndReleased();

		Change_Frequence pitch = open(Change_Frequence.class);
		pitch.findViewById(R.id.fast_mode).performClick();
		((SeekBar) pitch.findViewById(R.id.seekBar1)).setProgress(50);
		speak(pitch.findViewById(R.id.start), tone(200, 4000));
		awaitProcessing();
		ImageView replay = pitch.findViewById(R.id.replay_button_frequence);
		press(replay);
		// Each fast-mode play reloads the file, so after this clock advance both the take's own
		// play and the replay have recorded a rate of 1.5.
		idleFor(LOAD);
		assertEquals(Arrays.asList(1.5f, 1.5f), SoundTestSupport.RecordingSoundPool.rates);
		// A press that is cancelled must still leave the button showing the replay_button image.
		SoundTestSupport.touch(replay, MotionEvent.ACTION_DOWN);
		SoundTestSupport.touch(replay, MotionEvent.ACTION_CANCEL);
		assertEquals(R.drawable.replay_button, shadowOf(replay.getDrawable()).getCreatedFromResId());

		// Cleared so that only the imitate screen's rates are counted below.
		SoundTestSupport.RecordingSoundPool.rates.clear();
		Imitate_Others imitate = open(Imitate_Others.class);
		imitate.findViewById(R.id.fast_mode1).performClick();
		speak(imitate.findViewById(R.id.start_imitate), tone(200, 4000));
		speak(imitate.findViewById(R.id.start_imitate), tone(100, 4000));
		awaitProcessing();
		assertEquals("the last fast take's pool is let go", 1, SoundTestSupport.RecordingSoundPool.released.get());
		press(imitate.findViewById(R.id.replay_imitate));
		idleFor(LOAD);
		// The imitate screen's fast mode plays at rate 2, and two plays are recorded once the
		// loads complete.
		assertEquals(Arrays.asList(2f, 2f), SoundTestSupport.RecordingSoundPool.rates);
		// With fast mode switched off again, replay goes through MediaPlayer, which must play to
		// its end and be released.
		imitate.findViewById(R.id.fast_mode1).performClick();
		press(imitate.findViewById(R.id.replay_imitate));
		assertPlayedAndReleased();
	}

	@Test
	public void replayOfAFileThatCannotBePreparedPlaysNothing() throws Exception {
		// An empty file is shorter than a WAV header, so DevicePlayer's prepare throws, and each
		// screen's replay must leave its player released (END) rather than started.
		file(PROCESSED).createNewFile();
		int[] replays = { R.id.replay_button_frequence, R.id.replay_button_speed, R.id.replay_imitate };
		Class<?>[] screens = { Change_Frequence.class, Change_Speed.class, Imitate_Others.class };
		for (int i = 0; i < screens.length; i++) {
			press(open(screens[i].asSubclass(Activity.class)).findViewById(replays[i]));
			assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		}
	}

	@Test
	public void saveCopiesTheResultUnderTheGivenNameAndCancelSavesNothing() throws Exception {
		Change_Speed screen = open(Change_Speed.class);
		speak(screen.findViewById(R.id.start_speed), tone(200, 4000));
		awaitProcessing();

		press(screen.findViewById(R.id.save_button_speed));
		// The save button opens a dialog with a name field; the positive button copies the
		// processed file to that name plus .wav, byte for byte.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.savesound)).setText("mine");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click queued on the main looper before the files are compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(Files.readAllBytes(file(PROCESSED).toPath()), Files.readAllBytes(file("mine.wav").toPath()));

		press(screen.findViewById(R.id.save_button_speed));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.savesound)).setText("other");
		// The negative button must close the dialog and write no file.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(file("other.wav").exists());
	}
}
