package com.mironia.sc;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: opens MainActivity under Robolectric, its host here, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView number = activity.findViewById(R.id.imageNumberTextViewId);
		System.out.println(activity.getTitle() + " started, showing image " + number.getText());
	}
}
