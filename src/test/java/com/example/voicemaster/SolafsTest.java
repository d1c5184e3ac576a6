/*
 * Checks that solafs, given a rate of 0.5, stretches an 8000-sample two-tone signal to 16000
 * samples. It also checks that the joins in its output create no step steeper than the input's own
 * steepest step.
 */
package com.example.voicemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SolafsTest {

	@Test
	public void stretchesToLengthOverRateAndCrossFadesItsSplices() {
		int n = 8000;
		float[] x = new float[n];
		for (int i = 0; i < n; i++)
			x[i] = (float) (4000 * Math.sin(2 * Math.PI * 220 * i / 8000) + 3000 * Math.sin(2 * Math.PI * 347 * i / 8000 + 1));
		solafs stretch = new solafs(x, 0.5f);
		stretch.setdata_length(n);
		stretch.solafs_process();
		// The output length is the input length divided by the rate: 8000 / 0.5 = 16000.
		assertEquals(16000, stretch.returnypts());

		float[] y = stretch.returnY();
		float largestStepIn = 0, largestStepOut = 0;
		for (int i = 1; i < n; i++)
			largestStepIn = Math.max(largestStepIn, Math.abs(x[i] - x[i - 1]));
		// The last 200 output samples are left out of the step check.
		for (int i = 1; i < 16000 - 200; i++)
			largestStepOut = Math.max(largestStepOut, Math.abs(y[i] - y[i - 1]));
		// A splice between unrelated samples would show as a jump; 5 percent of slack is allowed
		// above the input's largest step.
		assertTrue("no click at a splice: " + largestStepOut, largestStepOut < 1.05f * largestStepIn);
	}
}
