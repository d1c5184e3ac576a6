/*
 * Checks the recorder end to end by feeding a known tone through Robolectric's AudioRecord shadow
 * and reading back the exact bytes it wrote. record follows the screens' order of calls and is
 * static so that other tests can reuse it.
 */
package com.example.voicemaster;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class ExtAudioRecorderTest {

	/** Records the samples through the real recorder into sound_system.wav, as the screens do. */
	static void record(short[] samples) throws Exception {
		SoundTestSupport.Microphone microphone = new SoundTestSupport.Microphone(samples);
		ShadowAudioRecord.setSource(microphone);
		ExtAudioRecorder recorder = ExtAudioRecorder.getInstance(false);
		recorder.setOutputFile(SoundTestSupport.file("sound_system.wav").getAbsolutePath());
		recorder.prepare();
		recorder.start();
		// stop must wait until the microphone is drained, otherwise the loop could end before
		// every sample was written and the length checks would fail.
		microphone.awaitRead();
		recorder.stop();
		recorder.release();
	}

	@Test
	public void recordsTheMicrophoneAs16BitMonoPcmWav() throws Exception {
		SoundTestSupport.setUpDevice();
		short[] tone = SoundTestSupport.tone(440, 3000);
		record(tone);

		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(SoundTestSupport.file("sound_system.wav").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		// 3000 samples of 16-bit mono are 6000 bytes after the 44-byte header.
		assertEquals(44 + 6000, wav.limit());
		assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
		assertEquals(36 + 6000, wav.getInt(4));
		assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
		assertEquals(16, wav.getInt(16));
		assertEquals(1, wav.getShort(20));// PCM
		assertEquals(1, wav.getShort(22));// mono
		assertEquals(8000, wav.getInt(24));
		// Byte rate is 8000 samples per second times 2 bytes, which is 16000; block align is 2.
		assertEquals(16000, wav.getInt(28));
		assertEquals(2, wav.getShort(32));
		assertEquals(16, wav.getShort(34));
		assertEquals("data", new String(wav.array(), 36, 4, "US-ASCII"));
		assertEquals(6000, wav.getInt(40));
		// Each sample must come back unchanged, which confirms the writer thread's low-byte-first
		// conversion.
		for (int i = 0; i < tone.length; i++)
			assertEquals(tone[i], wav.getShort(44 + 2 * i));
	}
}
