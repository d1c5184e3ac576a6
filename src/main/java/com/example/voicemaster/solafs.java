/*
 * Time-scales a signal by synchronized overlap-add, making output of round(xpts/F) samples. The
 * first Wov samples are copied. Then every Wov output samples take input near F*ypos plus an
 * offset km in 0..Kmax, cross-fade Wov samples with a linear ramp, and copy the next Wov. km is
 * kept while the previous alignment still fits, and is found otherwise by normalized
 * cross-correlation. Call the constructor, then setdata_length, then solafs_process, and only then
 * read the results.
 */
package com.example.voicemaster;

public class solafs {
	private float[] Y;
	private float[] wave;
	private float F = 1;// time scale rate (L/M)
	private final int W = 200;
	/**
	 * Step between output blocks; each block cross-fades Wov samples and copies Wov more.
	 */
	private final int Wov = 100;// Wov/W < 1
	/**
	 * Largest input offset, in samples, tried when searching for alignment.
	 */
	private final int Kmax = 400;
	private final int Wsim = 100;
	/**
	 * The correlation uses every 8th sample of the overlap.
	 */
	private final int xdecim = 8;
	private final int kdecim = 2;
	private final int Ss = 100;
	private int xpts = 1;
	private int ypts = 1;

	public solafs(float[] data, float change_value) {
		this.wave = data;
		this.F = change_value;
	}

	public void setdata_length(int data_length) {
		this.xpts = data_length;
	}

	public int returnypts() {
		return this.ypts;
	}

	public float[] returnY() {
		return this.Y;
	}

	public void solafs_process() {
		int i;
		int xpos, ypos, kmpred, km = 0, lastxpos = 0, lastypos = 0;
		double sum1 = 0, sum2 = 0;
		double Rxy_max = 0;
		int Rxy_max_num = 0;
		// E.g. xpts=1200 and F=1.2 give 1000 output samples.
		ypts = Math.round(xpts / F);
		Y = new float[ypts];
		float xfwin[] = new float[Wov];
		for (i = 0; i < Wov; i++)
			xfwin[i] = (i + 1) / ((float) Wov + 1);// xfwin=(1:Wov)/(Wov+1)
		int ovix[] = new int[Wov];
		for (i = 0; i < Wov; i++)
			ovix[i] = i + 1 - Wov;
		int newix[] = new int[Wov];
		for (i = 0; i < Wov; i++)
			newix[i] = i + 1;
		// ceil(100/8) = 13 offsets, -99, -91, …, -3, reaching back into the last overlap.
		int simix_num = (int) Math.ceil((float) Wov / xdecim);
		int simix[] = new int[simix_num];
		for (i = 0; i < simix_num; i++)
			simix[i] = i * xdecim + 1 - Wov;
		// 前面補Wsim個0,後面補Kmax+W-Wov個0
		float padwave[] = new float[xpts + Wsim + Kmax + W - Wov];
		for (i = 0; i < Wsim; i++) {
			padwave[i] = 0;
		}
		for (i = 0; i < Kmax + W - Wov; i++) {
			padwave[xpts + i + Wsim] = 0;
		}
		for (i = 0; i < xpts; i++) {
			padwave[i + Wsim] = wave[i];
		}
		// The input must hold at least Wov samples.
		for (i = 0; i < Wov; i++) {
			Y[i] = wave[i];
		}
		float[] ysim = new float[simix_num];
		float[] xsim = new float[simix_num];
		// Stopping W before the end keeps ypos + Wov inside Y; samples past the final block stay
		// zero.
		for (ypos = Wov; ypos < ypts - W; ypos = ypos + Wov) {
			xpos = (int) (F * ypos);
			// The predicted offset keeps the previous alignment (xabs moves on by as much as ypos,
			// so the copy continues); a new search runs only when it falls outside 0..Kmax.
			kmpred = km + (ypos - lastypos - (xpos - lastxpos));
			lastxpos = xpos;
			lastypos = ypos;
			if (kmpred > Kmax || kmpred < 0)
			{
				for (i = 0; i < simix_num; i++) {
					ysim[i] = Y[simix[i] + ypos];
				}
				double[] rxx = new double[Kmax + 1];
				double[] rxy = new double[Kmax + 1];
				double[] Rxy = new double[Kmax + 1];
				int Kmin = 0;
				// Only even lags are scored; odd lags keep zero scores, and only a positive
				// normalized correlation can set km.
				for (int k = Kmin; k < Kmax; k = k + kdecim) {
					for (i = 0; i < simix_num; i++) {
						xsim[i] = padwave[xpos + Wsim + k + simix[i]];
						sum1 += xsim[i] * xsim[i];
						sum2 += xsim[i] * ysim[i];
					}
					rxx[k] = Math.sqrt(sum1);
					rxy[k] = sum2;
					sum1 = sum2 = 0;
				}
				// Rxy=rxy.^abs(sign(rxx))./(rxx+(rxx==0));
				for (i = 0; i < Kmax + 1; i++) {
					int flag = rxx[i] != 0 ? 1 : 0;
					// Where rxx is zero, the score is 0 and the divisor becomes 1.
					Rxy[i] = flag * rxy[i] / (rxx[i] + (flag ^ 1));
					if (Rxy[i] > Rxy_max) {
						Rxy_max = Rxy[i];
						Rxy_max_num = i;
					}
				}
				// [foo,km]=max(Rxy);
				km = Rxy_max_num;
				Rxy_max = 0;
			} else
				km = kmpred;

			// The absolute input position whose samples are blended into and copied after ypos.
			int xabs = xpos + km;
			// Y(ypos+ovix)=(1 - xfwin').*Y(ypos+ovix) + xfwin'.*padwave(xabs+Wsim+ovix);
			for (i = 0; i < Wov; i++)
				Y[ovix[i] + ypos] = (1 - xfwin[i]) * Y[ovix[i] + ypos]
						+ xfwin[i] * padwave[xabs + Wsim + ovix[i]];
			// Y(ypos+newix)=padwave(xabs+Wsim+newix);
			for (i = 0; i < Wov; i++)
				Y[newix[i] + ypos] = padwave[xabs + Wsim + newix[i]];
		}
	}
}
