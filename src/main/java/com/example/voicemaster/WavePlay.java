package com.example.voicemaster;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds sound_process.wav from the 44-byte header of sound_system.wav plus the given samples,
 * then plays it. The header's format fields are copied unchanged, so output is only right if the
 * source describes 16-bit PCM.
 */
public class WavePlay {
	//-------------------------------------------------
	// 音樂檔形式
	private static FileInputStream fis_Original_wave = null;
	private static File wavePath;
	/**
	 * Static buffer shared by both play methods; each call overwrites its size fields.
	 */
	private static byte[] Original_byte = new byte[44]; // 檔頭為44個 byte
	private static File ProcessWave;
	private static SoundPool soundPool;
	// 原始wave 的檔名稱,須與sdcard上的檔名相同;
	private static File Original_wave = new File(
			Environment.getExternalStorageDirectory() + "/sound_system.wav");
	//=====================================
	public static void PlayWav(int []byteWav,int byteWav_length) {
		byte[] result_1 = new byte[4]; // 長度為4個byte
		byte[] result_2 = new byte[4]; // 長度為4個byte
		byte[] result_3 = new byte[2]; // 長度為2個byte
		long filetimes;
		// 判斷是否有外接記憶卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 取得外接記憶卡路徑
			wavePath = Environment.getExternalStorageDirectory();
		}
		try {
			fis_Original_wave = new FileInputStream(Original_wave); // 載入原始wave檔

			fis_Original_wave.read(Original_byte, 0, 44); // 讀取wave檔的檔頭
			fis_Original_wave.close();
			// 從byte陣列中取出要改變的4 byte資料(檔頭的資料包括Chunk Size與Data Chunk Size)
			// *********************************************
			// 合併Data Chunk Size
			filetimes = byteWav_length * 2;
			// Little-endian byte split, e.g. 1000 samples -> 2000 = 0x07D0 -> D0 07 00 00.
			for (int i = 0; i < 4; i++) {
				result_1[i] = (byte) (filetimes >> (i * 8));
			}
			// Offset 40 holds the data chunk size in the 44-byte header.
			for (int i = 0; i < 4; i++) {
				Original_byte[i + 40] = result_1[i];
			}
			// **********************************
			// 合併Chunk Size
			filetimes = 36 + byteWav_length * 2;
			// Same split of 36 + data bytes, e.g. 1000 samples -> 2036.
			for (int i = 0; i < 4; i++) {
				result_2[i] = (byte) (filetimes >> (i * 8));
			}
			// Offset 4 holds the RIFF chunk size.
			for (int i = 0; i < 4; i++) {
				Original_byte[i + 4] = result_2[i];
			}
			// 新檔(處理後的wave檔)
			ProcessWave = new File(Environment.getExternalStorageDirectory()
					+ "/sound_process.wav");

			FileOutputStream fos = new FileOutputStream(ProcessWave); // 開啟新的輸出檔案

			try {
				fos.write(Original_byte, 0, 44); // 寫44個byte //先將原始檔的檔頭寫入新檔中
				// Each int keeps only its low 16 bits, low byte first; out-of-range values wrap, e.g.
				// 40000 -> 0x9C40, read back as -25536.
				for (int i = 0; i < byteWav_length; i++) { // 將處理後的資料寫入新檔中
					result_3[0] = (byte) byteWav[i];
					result_3[1] = (byte) (byteWav[i] >> 8);
					fos.write(result_3[0]); // 必須將result寫入2個byte.for 16bits
					fos.write(result_3[1]);
				}
			} finally {
				// Close before reopening the file for playback so every byte is on disk first.
				fos.close(); // 關檔
			}
			
			
			MediaPlayer mediaPlayer = new MediaPlayer();
	          FileInputStream fis = new FileInputStream(ProcessWave);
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
	              // Playback runs asynchronously; the method returns while the sound plays.
	              mediaPlayer.start();
	          } catch (IllegalStateException e) {
	              mediaPlayer.release();
	              e.printStackTrace();
	          } catch (IOException e) {
	              mediaPlayer.release();
	              e.printStackTrace();
	          }
			

		} catch (IOException e) {
			// Any I/O failure is only logged; nothing plays.
			Log.d("String", "string = " + e);
			e.printStackTrace();
		}

	}
	//===============================================
	public static void PlayWav_soundpool(int []byteWav,int byteWav_length,float value) {
		byte[] result_1 = new byte[4]; // 長度為4個byte
		byte[] result_2 = new byte[4]; // 長度為4個byte
		byte[] result_3 = new byte[2]; // 長度為2個byte
		long filetimes;
		// A new pool per call, up to 3 streams on the music stream; the last call's pool is released.
		if (soundPool != null)
			soundPool.release();
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		// 判斷是否有外接記憶卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 取得外接記憶卡路徑
			wavePath = Environment.getExternalStorageDirectory();
		}
		try {
			fis_Original_wave = new FileInputStream(Original_wave); // 載入原始wave檔

			fis_Original_wave.read(Original_byte, 0, 44); // 讀取wave檔的檔頭
			fis_Original_wave.close();
			// 從byte陣列中取出要改變的4 byte資料(檔頭的資料包括Chunk Size與Data Chunk Size)
			// *********************************************
			// 合併Data Chunk Size
			filetimes = byteWav_length * 2;
			for (int i = 0; i < 4; i++) {
				result_1[i] = (byte) (filetimes >> (i * 8));
			}
			for (int i = 0; i < 4; i++) {
				Original_byte[i + 40] = result_1[i];
			}
			// **********************************
			// 合併Chunk Size
			filetimes = 36 + byteWav_length * 2;
			for (int i = 0; i < 4; i++) {
				result_2[i] = (byte) (filetimes >> (i * 8));
			}
			for (int i = 0; i < 4; i++) {
				Original_byte[i + 4] = result_2[i];
			}
			// 新檔(處理後的wave檔)
			ProcessWave = new File(Environment.getExternalStorageDirectory()
					+ "/sound_process.wav");
			FileOutputStream fos = new FileOutputStream(ProcessWave); // 開啟新的輸出檔案

			try {
				fos.write(Original_byte, 0, 44); // 寫44個byte //先將原始檔的檔頭寫入新檔中
				for (int i = 0; i < byteWav_length; i++) { // 將處理後的資料寫入新檔中
					result_3[0] = (byte) byteWav[i];
					result_3[1] = (byte) (byteWav[i] >> 8);
					fos.write(result_3[0]); // 必須將result寫入2個byte.for 16bits
					fos.write(result_3[1]);
				}
			} finally {
				fos.close(); // 關檔
			}
			// 等待載入完成: load completes asynchronously, so the sample is played when the
			// listener hears that it is ready.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// Full volume on both channels, priority 2, no loop. SoundPool limits the rate
					// to 0.5..2.0.
					pool.play(sampleId, 1, 1, 2, 0, value);
				}
			});
			FileInputStream fis1 = new FileInputStream(ProcessWave);
			soundPool.load(fis1.getFD(), 0, 44 + byteWav_length * 2, 1);// the header and every sample
			fis1.close();
			

		} catch (IOException e) {
			Log.d("String", "string = " + e);
			e.printStackTrace();
		}

	}
}
