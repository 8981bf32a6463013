package com.mivedex.screenrecorder;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsHomePage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Screen Recorder", activity.getTitle().toString());
		assertNotNull(activity.findViewById(R.id.btnRecord));
	}
}
