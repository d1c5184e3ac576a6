/*
 * Captures the microphone into a WAV file through a fixed call order: setOutputFile, then prepare,
 * then start, then stop, then release. prepare writes a 44-byte header whose two size fields are
 * zero. start runs a thread that reads 16-bit samples, appends them little-endian and adds their
 * byte count to payloadSize. stop ends and joins that thread, then seeks back to fill in the sizes
 * and closes the file. The file handle and payloadSize are shared by the caller's thread and the
 * writer thread, and the join in stop is what makes the final count safe to read.
 */
package com.example.voicemaster;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into an uncompressed WAV file: PCM, 16-bit, mono, 8000 Hz, behind the
 * canonical 44-byte header that WaveFileReader and WavePlay read.
 */
public class ExtAudioRecorder {
	private static final String TAG = "ExtAudioRecorder";
	private static final int SAMPLE_RATE = 8000;// WaveProcess assumes Fs = 8000.
	private static final int CHANNELS = 1;
	private static final int BITS_PER_SAMPLE = 16;

	private AudioRecord audioRecord;
	private String filePath;
	private RandomAccessFile randomAccessWriter;
	private int payloadSize;// bytes of samples written after the header
	private short[] buffer;
	private Thread recordThread;
	/**
	 * Set by stop on the caller's thread and polled by the writer loop; volatile makes the loop
	 * see the change.
	 */
	private volatile boolean recording = false;

	/**
	 * Only uncompressed recording is supported; every caller passes false.
	 */
	public static ExtAudioRecorder getInstance(boolean compressed) {
		return new ExtAudioRecorder();
	}

	private ExtAudioRecorder() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// getMinBufferSize is in bytes, so half of it is the number of 16-bit samples each read
		// can take.
		buffer = new short[bufferSize / 2];
	}

	public void setOutputFile(String path) {
		filePath = path;
	}

	/**
	 * Opens the output file and writes the header; the sizes in it are filled in by stop().
	 */
	public void prepare() {
		try {
			randomAccessWriter = new RandomAccessFile(filePath, "rw");
			// Truncates an existing file first, so a longer earlier take cannot leave stale bytes
			// after the new samples.
			randomAccessWriter.setLength(0);
			randomAccessWriter.writeBytes("RIFF");
			// Placeholder for the RIFF size at offset 4, filled in by stop; zero needs no byte
			// reversal.
			randomAccessWriter.writeInt(0);
			randomAccessWriter.writeBytes("WAVE");
			randomAccessWriter.writeBytes("fmt ");
			// RandomAccessFile writes big-endian, so each numeric field is byte-reversed into the
			// little-endian order that WAV requires.
			randomAccessWriter.writeInt(Integer.reverseBytes(16));// fmt chunk size
			randomAccessWriter.writeShort(Short.reverseBytes((short) 1));// PCM
			randomAccessWriter.writeShort(Short.reverseBytes((short) CHANNELS));
			randomAccessWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE));
			// Byte rate is 8000 * 1 * 16 / 8 = 16000, and the block align below is 2 bytes per
			// frame.
			randomAccessWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8));
			randomAccessWriter.writeShort(Short.reverseBytes((short) (CHANNELS * BITS_PER_SAMPLE / 8)));
			randomAccessWriter.writeShort(Short.reverseBytes((short) BITS_PER_SAMPLE));
			randomAccessWriter.writeBytes("data");
			// Placeholder for the data size at offset 40.
			randomAccessWriter.writeInt(0);
			payloadSize = 0;
		} catch (IOException e) {
			Log.e(TAG, "cannot open " + filePath, e);
			// A null writer turns start into a no-op, and stop then returns at once because no
			// thread was made.
			randomAccessWriter = null;
		}
	}

	/**
	 * Starts the microphone and a thread that appends what it reads to the file.
	 */
	public void start() {
		if (randomAccessWriter == null)
			return;
		audioRecord.startRecording();
		recording = true;
		recordThread = new Thread() {
			public void run() {
				byte[] bytes = new byte[buffer.length * 2];
				while (recording) {
					// read can return fewer samples than requested, zero, or a negative error
					// code; in the last two cases nothing is converted or written.
					int n = audioRecord.read(buffer, 0, buffer.length);
					for (int i = 0; i < n; i++) {// little-endian 16-bit samples
						bytes[2 * i] = (byte) buffer[i];
						bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
					}
					try {
						if (n > 0) {
							randomAccessWriter.write(bytes, 0, n * 2);
							payloadSize += n * 2;
						}
					} catch (IOException e) {
						Log.e(TAG, "cannot write " + filePath, e);
						// A failed write ends the loop, and stop still fills in the header with
						// the bytes counted up to then.
						recording = false;
					}
				}
			}
		};
		recordThread.start();
	}

	/**
	 * Ends the recording: every sample read so far is in the file and the header's RIFF and
	 * data sizes are filled in.
	 */
	public void stop() {
		if (recordThread == null)
			return;
		// The flag is cleared before the join, so the read in progress finishes and its bytes are
		// written before payloadSize is used.
		recording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recordThread = null;
		audioRecord.stop();
		try {
			randomAccessWriter.seek(4);
			// The RIFF size counts everything after its own 8 bytes, which is 36 header bytes plus
			// the samples; 6000 bytes of samples give 6036.
			randomAccessWriter.writeInt(Integer.reverseBytes(36 + payloadSize));
			randomAccessWriter.seek(40);
			randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));
			randomAccessWriter.close();
		} catch (IOException e) {
			Log.e(TAG, "cannot finish " + filePath, e);
		}
		randomAccessWriter = null;
	}

	public void release() {
		audioRecord.release();
	}
}
