/*
 * Loads the take's samples as floats, then resamples them, time-scales them, or both, and passes
 * the result to WavePlay for playback. readwav must run first: it fills wavedata and sizes
 * waveprocess by L/M. resample stretches each frame of wavedata into waveprocess by sinc
 * interpolation. Solafs then time-scales waveprocess, while Solafs_speed time-scales wavedata
 * directly, and either playback method rounds waveprocess to ints. PitchesDetect reads wavedata
 * only: it estimates one pitch per overlapping frame by centre clipping and autocorrelation, then
 * averages them into a frequency.
 */
package com.example.voicemaster;

import android.os.Environment;

public class WaveProcess {
	// -----------------------------------------------------------------------------------------------------------------------------------
	public float wavedata[];
	/**
	 * Sized in readwav and summed into by resample, then replaced by the solafs output and scaled
	 * in place by translate; only its first dataprocess_length entries are played.
	 */
	private float waveprocess[];// 處理後的訊號
	private int[] wavetemp;
	private int dataprocess_length;
	private int data_length;
	private WaveFileReader reader;
	private WavePlay waveplaytemp;
	private int L = 50;
	/**
	 * L/M sets both the resampled length and the solafs rate; with the defaults 50/50, both steps
	 * keep the length unchanged.
	 */
	private int M = 50;// L/M = change parameter.
	/**
	 * Written only by Solafs and Solafs_speed; PlayWave_soundpool plays at its inverse.
	 */
	private float changevalue;
	public float[] wavedata_ex = { 5, 6, 7, 4, 3, 5, 6, 7, 8, 3, 4, 5, 5, 6, 7,
			3, 31, 1, 5, 7, 89, 3, 4, 5, 6, 7, 8, 9, 0, 2, 43, 45, 67, 8, 9,
			4, 2, 5 };

	// -----------------------------------------------------------------------------------------------------------------------------------
	private final float PI = 3.1415925f;// pai
	/**
	 * 882 input samples make one resample frame.
	 */
	private final int N1 = (441 + 441);// original wavdata points for one frame
	private final int FRAME = N1;// frame number for upsample or down sample
									// method.
	private final int BETWEEN = N1 / 3;// frame alpha for upsample or down
										// sample method.
	private final int FRAME_PITCH = 300;// for pitch detection
	/**
	 * A hop of 100 with 300-sample frames makes consecutive pitch frames overlap by 200 samples.
	 */
	private final int BETWEEN_PITCH = 100;// for pitch detection
	/**
	 * Turns a pitch lag in samples into Hz in PitchesDetect.
	 */
	private final int Fs = 8000;// Sampling rate for pitch_detection.

	// -----------------------------------------------------------------------------------------------------------------------------------
	// --------------------------------------------set
	// value.------------------------------------------------------------------
	public void changeLM(int Lpresetup, int Mpresetup) {
		this.L = Lpresetup;
		this.M = Mpresetup;
	}

	public int getdataprocess_length() {
		return this.dataprocess_length;
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// -------------------------------------------------------set
	// process------------------------------------------------------------------

	public boolean readwav() {
		reader = new WaveFileReader(Environment.getExternalStorageDirectory()
				+ "/sound_system.wav");// 將wav檔讀入後將資訊儲存到reader物件中
		data_length = reader.getDataLen();// data_length為wav檔的資料量，由reader物件取得資料量
		wavedata = new float[data_length];// 將wavedata產生長度為data_length的空array
		// Integer math, e.g. 1000 samples with L=60 and M=50 gives 1200 output slots.
		dataprocess_length = data_length * L / M;
		waveprocess = new float[dataprocess_length];// 將waveprocess產生長度為dataprocess_length的空array
		if (data_length > 0) {// 當wav檔有資料時:
			for (int i = 0; i < data_length; i++) {// 把wav檔讀入到wavedata裡
				wavedata[i] = reader.getDataS(0, i);
			}
			// resample adds into these slots with +=, so they must start at zero.
			for (int i = 0; i < dataprocess_length; i++)// 把waveprocess值初設為0
				waveprocess[i] = 0;
			return true;
		}
		// An empty take still leaves both arrays allocated with length zero.
		return false;

	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// ---------up_sample&&down_sample
	// methods------------------------------------------------------
	public void resample() {
		// Output samples per frame, e.g. 882 with L=M and 1058 with L=60, M=50.
		int N2 = L * N1 / M;
		int k = 0;
		// Only whole frames are processed, so input past the last full frame is never copied and
		// its output slots stay zero; 2000 samples give 2 frames and drop the last 236.
		int frame_num = data_length / N1;
		float t, y;
		for (int jj = 0; jj < frame_num; jj++) {
			for (int i = 0; i < N2; i++) {
				for (int j = 0; j < N1; j++) {
					// sinc 內插
					t = PI / L * (M * i - L * j);
					// When L equals M, t is PI times (i - j), so the weight is 1 at i == j and
					// near zero elsewhere, and each output sample is close to a copy of its input.
					if (t == 0)
						y = 1;
					else
						y = (float) Math.sin(t) / t;
					// k counts frames in step with jj, so frame k reads input block k*N1 and
					// writes output block k*N2.
					waveprocess[k * N2 + i] = waveprocess[k * N2 + i]
							+ wavedata[k * N1 + j] * y;

				}
			}
			k++;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	public void Solafs() {
		changevalue = (float) L / M;
		// Needs resample to have filled waveprocess; with F=1.2, 1200 resampled samples are scaled
		// back to round(1200/1.2) = 1000.
		solafs wave_solafs = new solafs(waveprocess, changevalue);
		wave_solafs.setdata_length(dataprocess_length);
		wave_solafs.solafs_process();
		dataprocess_length = wave_solafs.returnypts();
		waveprocess = wave_solafs.returnY();

	}

	public void Solafs_speed() {// 如果單純速度改變funciton.
		changevalue = (float) L / M;
		// Skips resampling, so only the duration changes, e.g. 1000 samples at F=1.2 become 833.
		solafs wave_solafs = new solafs(wavedata, changevalue);
		wave_solafs.setdata_length(data_length);
		wave_solafs.solafs_process();
		dataprocess_length = wave_solafs.returnypts();
		waveprocess = wave_solafs.returnY();

	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	public void PlayWave() {
		wavetemp = new int[dataprocess_length];
		for (int i = 0; i < dataprocess_length; i++)
			wavetemp[i] = Math.round(waveprocess[i]);
		waveplaytemp = new WavePlay();
		waveplaytemp.PlayWav(wavetemp, dataprocess_length);
	}
	
	public void PlayWave_soundpool() {
		wavetemp = new int[dataprocess_length];
		for (int i = 0; i < dataprocess_length; i++)
			wavetemp[i] = Math.round(waveprocess[i]);
		waveplaytemp = new WavePlay();
		// Playback runs at 1/changevalue, e.g. 1/1.2 ≈ 0.83 of normal speed.
		waveplaytemp.PlayWav_soundpool(wavetemp, dataprocess_length,1/changevalue);
	}

	// -----------------------------------------------------------------------------------------------------------------------------------

	private void FrameEnergy(float[] wave_data, float[] y, int i, long[] x,
			float[] y1) {
		long sum = 0;
		int q;
		for (q = 0; q < FRAME_PITCH; q++) {
			y[q] = (wave_data[q + i] * wave_data[q + i]);
			// Each squared sample is truncated to int before it is added to the frame's energy.
			sum += (int) y[q];
			y1[q] = wave_data[q + i];

		}
		// Energy is filed by frame number, since i is always a multiple of BETWEEN_PITCH.
		x[i / BETWEEN_PITCH] = sum;
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------------------------
	public int returnframenum() {
		// At least as many as the frames PitchesDetect visits, e.g. 1000 samples -> 8 slots for 7
		// frames; a take under 200 samples has none.
		int t = (data_length / BETWEEN_PITCH) - 2;
		return Math.max(t, 0);
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	public int PitchesDetect(int[] Pitch) {
		int fre = 0;
		float[] y = new float[FRAME_PITCH];
		float[] y1 = new float[FRAME_PITCH];
		long[] x = new long[returnframenum()];
		int i;
		int k = 0;
		long sum = 0;
		// Raising data_length makes the frame loop run zero times; the raised value also stays in
		// place for later calls.
		if (data_length < FRAME_PITCH)
			this.data_length = FRAME_PITCH;
		// Frames start every 100 samples while a full 300 samples remain; Pitch must hold at least
		// returnframenum() entries.
		for (i = 0; i < data_length - FRAME_PITCH; i += BETWEEN_PITCH) {
			this.FrameEnergy(this.wavedata, y, i, x, y1);
			Pitch[k] = this.PitchDetect(y1);
			k++;
		}

		int j = k;
		for (i = 0; i < k; i++)
			sum += x[i];

		if (k > 0)// a take of 300 samples or fewer has no whole frame, and no pitch
			sum /= k;
		for (i = 0; i < k; i++) {
			// Frames below a tenth of the mean energy, or with no detected lag, are left out of
			// the average and of the divisor j.
			if (x[i] <= 0.1 * sum) {
				j--;
			} else if (Pitch[i] == 0) {

				j--;
			} else {
				fre += Pitch[i];
			}
		}
		if (j <= 0)
			j = 1;
		// fre is the mean lag in samples, converted to Hz, e.g. a mean lag of 40 gives 8000 / 40 =
		// 200; 1 is returned when no frame counts.
		fre /= j;
		if (fre <= 0)
			fre = 1;
		else
			fre = Fs / fre;
		return fre;
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	private int PitchDetect(float[] sample)// 由自我相關法與中央消去法得到音高週期
	{
		int[] N = new int[1];
		float[] R = new float[FRAME_PITCH];
		this.setmem(R, FRAME_PITCH, 0);
		float Maxhead = this.MaxFloatAbs(sample, FRAME_PITCH / 2, 0);// 切一半
		float Maxtail = this.MaxFloatAbs(sample, FRAME_PITCH / 2,
				FRAME_PITCH / 2);// 切另一半
		// Sample magnitudes below this level are zeroed before correlation, e.g. half-frame peaks
		// of 1000 and 800 give 544.
		float Max = 0.68f * this.minor(Maxhead, Maxtail);// 取兩半最大值中較小者的0.68倍作為消去門檻
		this.AutoCorrelate(sample, FRAME_PITCH, Max, R);// 做中央消去法
		this.MaxFloat(R, FRAME_PITCH - 20, N, 20);// 找中央消去波形的函數找最大值
		// The search covers lags 20 to 299, and the index found is relative to lag 20, so adding
		// 20 turns it into a lag in samples, e.g. 80 means 100 Hz at Fs.
		N[0] += 20;
		return N[0];
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	private float MaxFloat(float[] Buffer, int length, int[] Maxindex,
			int start_point) {
		// Maxindex is a one-element out parameter that holds the offset from start_point, not the
		// absolute index.
		float Max = Buffer[start_point];
		int i;
		for (i = 1; i < length; i++) {
			if (Max < Buffer[i + start_point]) {
				Max = Buffer[i + start_point];
				Maxindex[0] = i;
			}
		}
		return Max;
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	private void AutoCorrelate(float[] Buffer, int length, float Max, float[] R)// 中央消去後做自我相關
	{
		float[] X = new float[FRAME_PITCH];
		int[] V = new int[FRAME_PITCH];
		// R[0] holds the clipped signal's total magnitude, not a correlation.
		R[0] = this.MiddleClip(Buffer, length, V, X, Max);// 中央消去法

		int i, j;
		// Only lags 20 to 199 are summed, and they are added into R, so R must arrive zeroed, as
		// setmem does in PitchDetect.
		for (j = 20; j < 200; j++) {
			for (i = 0; i < length; i++) {
				if (i + j < length) {
					// V is -1, 0 or 1, so the product is 1 where the signs agree and -1 where they
					// differ. The wrapped index makes the correlation circular.
					R[j] += V[i] * V[j + i];
				} else {
					R[j] += V[i] * V[j + i - length];
				}

			}
		}
	}

	// --------------------------------------------------------------------------------
	private float MiddleClip(float[] Buffer, int length, int[] V, float[] X,
			float Max)// 中央消去法的function
	{
		int i;
		int RO = 0;
		for (i = 0; i < length; i++) {
			// With Max=10, a sample of 15 gives V=1 and X=5, while -12 gives V=-1 and X=-2.
			if (Math.abs(Buffer[i]) < Max) {
				V[i] = 0;
				X[i] = 0;

			} else if (Buffer[i] > 0) {
				V[i] = 1;
				X[i] = Buffer[i] - Max;
				// RO is an int, so each compound addition truncates the float.
				RO += X[i];
			} else {
				V[i] = -1;
				X[i] = Buffer[i] + Max;
				RO -= X[i];
			}

		}
		return RO;
	}

	// --------------------------------------------------------------------------------
	private float MaxIntAbs(int[] Buffer, int length)// 尋找最大值最大消去振幅
	{
		int Max = Math.abs(Buffer[0]);
		int i;
		for (i = 1; i < length; i++) {
			if (Max < Math.abs(Buffer[i])) {
				Max = Math.abs(Buffer[i]);
			}
		}
		return Max;
	}

	// --------------------------------------------------------------------------------
	private float MaxFloatAbs(float[] sample, int length, int start_point)// 尋找最大值
	{
		float Max = Math.abs(sample[start_point]);
		int i;
		for (i = 1; i < length; i++) {
			if (Max < Math.abs(sample[i + start_point]))
			{
				Max = Math.abs(sample[i + start_point]);
			}
		}
		return Max;
	}

	// --------------------------------------------------------------------------------
	private float minor(float x1, float x2)// 取兩個值中較小者
	{
		float x = x1;
		if (x1 > x2)
			x = x2;
		return x;
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	private void Filter(float[] x, float[] y, int length, int start_point)// 偵測音高所使用的FIR低通濾波器
	{
		int i, j;
		// This is a symmetric 20-tap FIR. Only outputs from 10 to length-12 are computed; the
		// outputs at both ends stay zero.
		float[] H = { 0.0035270585f, -0.0075853243f, -0.022130724f,
				-0.037701912f, -0.04079255f, -0.07161854f, 0.037134223f,
				0.1139423f, 0.18955371f, 0.23657782f, 0.23657782f, 0.18955371f,
				0.1139423f, 0.037134223f, -0.07161854f, -0.04079255f,
				-0.037701912f, -0.022130724f, -0.0075853243f, 0.0035270585f };
		setmem(y, length, 0);
		for (i = 10; i < length - 11; i++)
			for (j = 0; j < 20; j++) {
				y[i] += x[start_point + i - j + 10] * H[j];
			}
	}

	// --------------------------------------------------------------------------------
	private void filter(float[] x, float[] y, float[] p)// 偵測音高所使用的FIR低通濾波器
	{
		int i, j;
		setmem(y, y.length, 0);
		// Same loop as Filter, with caller-given taps p over all of y.
		for (i = 10; i < y.length - 11; i++)
			for (j = 0; j < 20; j++) {
				y[i] += x[i - j + 10] * p[j];
			}
	}

	// --------------------------------------------------------------------------------
	public void pickpitch() {
	}

	// --------------------------------------------------------------------------------
	private void setmem(float[] n, int m, int x)// 將陣列前m個值設為x
	{
		int i;
		for (i = 0; i < m; i++) {
			n[i] = x;
		}
	}

	// --------------------------------------------------------------------------------
	public void translate(int m)
	{
		int i;
		double temp;

		for (i = 0; i < dataprocess_length; i++) {
			// Multiplies by a cosine at about m Hz for Fs, e.g. m=500 and i=8 give cos(3.14),
			// about -1, and truncates each result to a short.
			temp = Math.cos(6.28 * m * i / Fs);
			waveprocess[i] = (short) (waveprocess[i] * temp);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------
	private void spectrumshift(float[] wavedata2)// 波形
	{
		float[] h = new float[401];
		for (int i = -10; i <= 10; i = (int) (i + 0.5))
			h[i] = (float) Math.exp(50 * i * Math.PI);

	}

}
