package com.brirerel.trainQuery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import trainservices.TrainServices;

/** Runs the train services' stand-in around the tests that query it. */
public abstract class ServerTest {
	/**
	 * Shared by every test of a class. A test that stops it must start it again and reassign it
	 * before it ends.
	 */
	static TrainServices services;
	private ProxySelector jvmDefault;
	private final List<URI> mainThreadConnections = Collections.synchronizedList(new ArrayList<URI>());

	@BeforeClass
	public static void startServices() throws Exception {
		services = TrainServices.start(Paths.get("stubs/timetable.txt"));
	}

	@AfterClass
	public static void stopServices() {
		services.stop();
	}

	/**
	 * Android refuses network access on the main thread. The JVM asks the default ProxySelector
	 * before every connection, so this one refuses it too, and notes it: a library may retry on
	 * a thread of its own while the main thread waits, which Android refuses all the same.
	 */
	@Before
	public void forbidNetworkOnMainThread() {
		jvmDefault = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					mainThreadConnections.add(uri);
					throw new NetworkOnMainThreadException();
				}
				// Off the main thread every connection goes direct, whatever proxy the JVM default
				// would pick.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void allowNetwork() {
		// Restored first, so a failing check still leaves the JVM default in place. A refused
		// connection fails the test even when the code caught the exception.
		ProxySelector.setDefault(jvmDefault);
		assertEquals(Collections.emptyList(), mainThreadConnections);
	}

	/** Lets the main looper run until the worker threads have brought about the condition. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Sleeps 20 ms and then runs what the workers posted to the main looper. Gives up
			// after 10 s.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Types into the fields, clicks the query button and waits until its progress dialog closes. */
	static void query(MainActivity a, int button, Object... fieldsAndTexts) throws InterruptedException {
		// Pairs of view id and text, for example R.id.start1, "北京".
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			((TextView) a.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
		}
		a.findViewById(button).performClick();
		// The click must show the progress dialog itself, or this waits on an older dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
