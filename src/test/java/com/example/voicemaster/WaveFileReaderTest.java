/*
 * Checks that a WAV file written through ExtAudioRecorderTest.record reads back unchanged through
 * WaveFileReader, and that a missing or empty recording counts as no sound. Both tests run under
 * Robolectric after SoundTestSupport.setUpDevice.
 */
package com.example.voicemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaveFileReaderTest {

	@Before
	public void setUp() throws Exception {
		SoundTestSupport.setUpDevice();
	}

	@Test
	public void readsARecordingBackSampleForSample() throws Exception {
		short[] tone = SoundTestSupport.tone(300, 2500);
		ExtAudioRecorderTest.record(tone);
		// This relies on record having written the file that SoundTestSupport.file resolves for
		// this name.
		WaveFileReader reader = new WaveFileReader(SoundTestSupport.file("sound_system.wav").getAbsolutePath());
		assertEquals(tone.length, reader.getDataLen());
		// Every sample must match exactly.
		for (int i = 0; i < tone.length; i++)
			assertEquals(tone[i], reader.getDataS(0, i));
	}

	@Test
	public void missingOrEmptyRecordingReadsAsNoSound() throws Exception {
		// A relative name, read before anything is recorded, must give zero length rather than
		// throw.
		assertEquals(0, new WaveFileReader("sound_system.wav").getDataLen());
		assertFalse(new WaveProcess().readwav());
		ExtAudioRecorderTest.record(new short[0]);
		// A zero-sample recording must still make readwav report false.
		assertFalse(new WaveProcess().readwav());
	}
}
