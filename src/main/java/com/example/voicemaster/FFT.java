/*
 * Direct O(n squared) discrete Fourier transform and inverse on separate real and imaginary float
 * arrays, plus a helper giving the next power of two.
 */
package com.example.voicemaster;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;

public class FFT {

	/**
	 * Sums (pr + i*pi)*e^(-2*pi*i*w*t/n) over t for each w; n is n_real, or pr.length when n_real
	 * is 0, and every array needs at least n entries.
	 */
	public static void fft(final float[] pr, final float[] pi,final float[] fr,
			final float[] fi, int n_real) {
		int n = n_real;
		if (n_real == 0) {
			n = pr.length;
		}
		for (int w = 0; w < n; w++) {
			fr[w] = 0;
			fi[w] = 0;
			for (int t = 0; t < n; t++) {
				fr[w] += pr[t] * cos(2 * PI * w * t / n) + pi[t]
						* sin(2 * PI * w * t / n);
				fi[w] += -pr[t] * sin(2 * PI * w * t / n) + pi[t]
						* cos(2 * PI * w * t / n);
			}
		}
	}

	/**
	 * Inverse of fft with the positive exponent and every term divided by n; n is always pr.length
	 * here.
	 */
	public static void ifft(final float[] fr, final float[] fi,
			final float[] pr, final float[] pi) {
		int n = pr.length;
		for (int t = 0; t < n; t++) {
			pr[t] = 0;
			pi[t] = 0;
			for (int w = 0; w < n; w++) {
				pr[t] += fr[w] * cos(2 * PI * w * t / n) / n - fi[w]
						* sin(2 * PI * w * t / n) / n;
				pi[t] += fr[w] * sin(2 * PI * w * t / n) / n + fi[w]
						* cos(2 * PI * w * t / n) / n;
			}
		}
	}

	/**
	 * Returns the smallest power of two (at least 2) that is greater than n.
	 */
	public static int greater2p2(int n) {
		int i = 1;
		// n = 4 stops at i = 3 and returns 8; n = 0 returns 2.
		while (!(n < pow(2, i))) {
			i++;
		}
		return (int) pow(2, i);
	}
}
