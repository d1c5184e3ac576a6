/*
 * Boots the app under Robolectric the way a phone's launcher would. It resolves the package's
 * launch intent and builds that activity through its whole lifecycle. It then advances the main
 * looper clock by three seconds and launches whatever activity the first one started.
 */
package com.example.voicemaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host (see README): Robolectric launches the activity that the manifest
 * names as launcher, lets the 3-second splash run out and prints which screen is then showing.
 * Not one of the tests; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so launch works for whichever activity the
		// manifest or the splash names.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("VoiceMaster is showing: " + screen.getSimpleName());
		return activity;
	}

	@Test
	public void start() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		// The clock has to move first, because the splash starts its next screen only when its
		// three-second delayed task runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		launch(shadowOf(splash).getNextStartedActivity());
	}
}
