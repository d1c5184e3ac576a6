/*
 * Parses a RIFF/WAVE file chunk by chunk. The channel count and sample width come from the fmt
 * chunk, and the data chunk is then decoded into one int array per channel, which ends the parse.
 * A missing RIFF or WAVE tag, an end of file before any data chunk, or an I/O error all leave the
 * default single empty channel, so getDataLen returns 0 instead of failing.
 */
package com.example.voicemaster;

import android.util.Log;

import java.io.DataInputStream;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a PCM WAV file: the channel count and sample size from the "fmt " chunk, the samples
 * from the "data" chunk. A file that is missing or unreadable gives a reader with no data.
 */
public class WaveFileReader {
	private static final String TAG = "WaveFileReader";
	private int numChannels = 1;
	private int bitsPerSample = 16;
	private int[][] data = new int[1][0];// data[channel][sample]

	public WaveFileReader(String filename) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
			if (!"RIFF".equals(readTag(in)))
				return;
			in.readInt();// RIFF size: not relied on
			if (!"WAVE".equals(readTag(in)))
				return;
			// The loop ends only when a data chunk is read or when the stream runs out and a read
			// throws EOFException.
			while (true) {
				String chunk = readTag(in);
				// Chunk sizes are little-endian and DataInputStream reads big-endian, hence the
				// reversal.
				int size = Integer.reverseBytes(in.readInt());
				if ("fmt ".equals(chunk)) {
					in.readShort();// audio format, PCM
					numChannels = Short.reverseBytes(in.readShort());
					in.readInt();// sample rate
					in.readInt();// byte rate
					in.readShort();// block align
					bitsPerSample = Short.reverseBytes(in.readShort());
					// Skips any extension bytes beyond the 16 standard fmt bytes.
					in.skipBytes(size - 16);
				} else if ("data".equals(chunk)) {
					readData(in, size);
					return;
				} else {
					// Chunks are padded to an even length, so an odd size skips one more byte.
					in.skipBytes(size + (size & 1));
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + filename + ": " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String readTag(DataInputStream in) throws IOException {
		byte[] tag = new byte[4];
		in.readFully(tag);
		return new String(tag, "US-ASCII");
	}

	/**
	 * Reads interleaved little-endian samples.
	 */
	private void readData(DataInputStream in, int size) throws IOException {
		int bytesPerSample = bitsPerSample / 8;
		// Counts only whole frames; 6000 bytes of 16-bit mono give 3000 frames, and a trailing
		// partial frame is never read.
		int frames = size / (bytesPerSample * numChannels);
		int[][] samples = new int[numChannels][frames];
		for (int n = 0; n < frames; n++) {
			for (int c = 0; c < numChannels; c++) {
				if (bytesPerSample == 1)
					samples[c][n] = in.readUnsignedByte() - 128;// 8-bit WAV is unsigned
				else
					samples[c][n] = Short.reverseBytes(in.readShort());
			}
		}
		data = samples;
	}

	/**
	 * Samples per channel.
	 */
	public int getDataLen() {
		// Uses channel 0's length, which is the same for every channel.
		return data[0].length;
	}

	public int getDataS(int channel, int i) {
		// No bounds check: an out-of-range channel or index throws ArrayIndexOutOfBoundsException.
		return data[channel][i];
	}
}
