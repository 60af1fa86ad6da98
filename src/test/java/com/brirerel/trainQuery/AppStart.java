package com.brirerel.trainQuery;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import trainservices.TrainServices;

/**
 * The app's start (README): the train services' stand-in comes up, MainActivity is launched, what
 * its screen shows is printed and the screen is written to target/start.png. Not part of the
 * test run: its name matches none of surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		TrainServices services = TrainServices.start(Paths.get("stubs/timetable.txt"));
		try {
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			View screen = a.getWindow().getDecorView();
			print(screen, "");
			// Only the most recent dialog is printed, such as the greeting that a first start
			// shows.
			if (ShadowAlertDialog.getLatestAlertDialog() != null) {
				System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			}
			// The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode set on
			// the class lets draw put real pixels into it.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to target/start.png");
		} finally {
			services.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button are both TextViews, so they must be tested before the TextView
		// branch: a field prints its hint, not the text typed into it.
		if (view instanceof EditText) {
			System.out.println(indent + "field: " + ((EditText) view).getHint());
		} else if (view instanceof Button) {
			System.out.println(indent + "button: " + ((Button) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
