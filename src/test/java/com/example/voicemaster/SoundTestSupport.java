/*
 * Stands in for the phone in the sound tests. setUpDevice points external storage at one temporary
 * directory, empties it, clears the shared records and installs the MediaPlayer hooks. Microphone
 * and speak feed samples through ShadowAudioRecord while a real recorder thread reads them. press,
 * touch and idleFor drive views and the main looper clock, and awaitProcessing waits for a
 * screen's worker thread. The static players, rates and released records persist across tests, so
 * setUpDevice must run before each one.
 */
package com.example.voicemaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The device's part for the sound tests: mounted storage at one path for the whole run (as on a
 * phone; WavePlay keeps the path in a static field), a microphone that gives a test's samples,
 * media info for MediaPlayer, players and a SoundPool that refuse what a phone refuses, and a
 * record of the players and SoundPool rates used.
 */
class SoundTestSupport {
	static final int RATE = 8000;
	private static Path storage;
	static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

	static void setUpDevice() throws IOException {
		if (storage == null)
			storage = Files.createTempDirectory("voicemaster-sdcard");
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deletes only the directory's direct entries; File.delete does not remove a subdirectory
		// that still holds files.
		for (File f : storage.toFile().listFiles())
			f.delete();
		players.clear();
		RecordingSoundPool.rates.clear();
		RecordingSoundPool.released.set(0);
		// Every source reports a 1000 ms duration and no preparation delay, so a started player
		// completes once the clock passes 1000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);// start() unprepared throws
			players.add(shadow);
		});
	}

	static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** 16-bit samples of a sine at the given pitch. */
	static short[] tone(double hz, int samples) {
		short[] s = new short[samples];
		for (int i = 0; i < samples; i++)
			s[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE));
		return s;
	}

	/** A microphone that gives the samples once, then nothing. */
	static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final short[] samples;
		/**
		 * Advanced on the recorder thread and polled by awaitRead on the test thread.
		 */
		private volatile int position;

		Microphone(short[] samples) {
			this.samples = samples;
		}

		@Override
		public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
			// Hands out at most size samples per call and 0 once exhausted, so the recorder loop
			// keeps getting empty reads until it is stopped.
			int n = Math.min(size, samples.length - position);
			System.arraycopy(samples, position, buffer, offset, n);
			position += n;
			return n;
		}

		void awaitRead() throws InterruptedException {
			// Polls every 2 ms for up to 10 s, and the assert fails the test if the samples were
			// never all read.
			long end = System.currentTimeMillis() + 10000;
			while (position < samples.length && System.currentTimeMillis() < end)
				Thread.sleep(2);
			assertTrue("the recorder read every sample", position == samples.length);
		}
	}

	static void touch(View view, int action) {
		// Down time, event time and coordinates are all 0; only the action varies.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	static void press(View view) {
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
	}

	/** Holds the record button while the microphone gives the samples, then lets go. */
	static void speak(View recordButton, short[] samples) throws InterruptedException {
		Microphone microphone = new Microphone(samples);
		// The source has to be set before the press, so the recorder started by the press reads
		// these samples.
		ShadowAudioRecord.setSource(microphone);
		touch(recordButton, MotionEvent.ACTION_DOWN);
		microphone.awaitRead();
		// The button is let go only after every sample is read, so the take holds all of them.
		touch(recordButton, MotionEvent.ACTION_UP);
	}

	/** Lets the phone's clock run on, so that samples load and sounds play to their end. */
	static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until the screen's processing thread has closed the wait dialog. */
	static void awaitProcessing() throws InterruptedException {
		// Takes the latest dialog, so this must be called after the screen has shown its wait
		// dialog.
		Dialog wait = ShadowDialog.getLatestDialog();
		long end = System.currentTimeMillis() + 60000;
		while (wait.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			// Between polls, idle runs anything queued on the main looper, so a dismissal posted
			// there can take effect.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("processing finished", !wait.isShowing());
	}

	/** The pitch of the samples between from and to, from how often they cross zero upwards. */
	static double pitch(WaveFileReader reader, int from, int to) {
		int crossings = 0;
		for (int i = from + 1; i < to; i++)
			if (reader.getDataS(0, i - 1) < 0 && reader.getDataS(0, i) >= 0)
				crossings++;
		// Upward crossings times the rate over the span give Hz: 150 crossings over 6000 samples
		// at 8000 Hz give 200.
		return crossings * (double) RATE / (to - from);
	}

	/**
	 * A phone's SoundPool: a sample is ready LOAD_MILLIS after load() returns, when the load
	 * listener hears of it, and playing a sample that is not ready plays nothing. Keeps the rate of
	 * every sound played, and counts the pools released.
	 */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool {
		static final int LOAD_MILLIS = 300;
		static final List<Float> rates = new CopyOnWriteArrayList<>();
		static final AtomicInteger released = new AtomicInteger();
		@RealObject
		private SoundPool pool;
		private SoundPool.OnLoadCompleteListener onLoaded;
		private final Set<Integer> ready = ConcurrentHashMap.newKeySet();
		/**
		 * Numbers the file-descriptor sounds 1001, 1002 and so on.
		 */
		private int fileSounds = 1000;// ids of samples loaded from a file descriptor

		@Implementation
		@Override
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
			super.setOnLoadCompleteListener(listener);
			onLoaded = listener;
		}

		@Implementation
		@Override
		protected int load(String path, int priority) {
			// The shadow assigns the id; only its readiness is delayed.
			return loadLater(super.load(path, priority));
		}

		@Implementation
		protected int load(FileDescriptor fd, long offset, long length, int priority) {
			return loadLater(++fileSounds);
		}

		private int loadLater(int soundID) {
			// Readiness and the listener callback come through the main looper after LOAD_MILLIS
			// of clock, so a test must call idleFor to reach them.
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				ready.add(soundID);
				if (onLoaded != null)
					onLoaded.onLoadComplete(pool, soundID, 0);
			}, LOAD_MILLIS);
			return soundID;
		}

		@Implementation
		protected void release() {
			// Only counts the call; the shadow does nothing else on release.
			released.incrementAndGet();
		}

		@Implementation
		@Override
		protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop,
				float rate, int playerIId) {
			// An unloaded sound returns stream id 0, which SoundPool uses for a failed play, and
			// records no rate.
			if (!ready.contains(soundID))
				return 0;
			rates.add(rate);
			return super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
		}
	}

	/** A phone's MediaPlayer: a file too short for a WAV header fails to prepare. */
	@Implements(MediaPlayer.class)
	public static class DevicePlayer extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void prepare() {
			// Always checks the processed file, whatever source was set; 44 bytes is the size of a
			// WAV header.
			if (file("sound_process.wav").length() < 44)
				DevicePlayer.<RuntimeException>fail(new IOException("Prepare failed.: status=0x1"));
			super.prepare();
		}

		/** Throws the IOException that a phone's prepare() throws, which the shadow's signature lacks. */
		@SuppressWarnings("unchecked")
		private static <E extends Exception> void fail(Exception e) throws E {
			// The cast is erased at run time, so the IOException is thrown unchanged.
			throw (E) e;
		}
	}
}
