package com.brirerel.trainQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trainservices.TrainServices;

/** HttpGetBak, the URLConnection form of HttpGet's reads and downloads. */
@RunWith(RobolectricTestRunner.class)
public class HttpGetBakTest extends ServerTest {
	private static <T> T offMainThread(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// get blocks until the call has finished, and rethrows any exception it threw wrapped in
		// an ExecutionException.
		return task.get();
	}

	@Test
	public void readsWithoutAMobileRadioAndReportsFailedDownloads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null mobile network info stands for a device that has no mobile radio.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		String page = offMainThread(() -> HttpGetBak.getResult("http://huoche.kuxun.cn/yuding-q.html?from=a&to=b", app, "utf8"));
		assertTrue(page.contains("kx_skb_yupiao.G.FROM = \"a\""));
		String dir = Files.createTempDirectory("down").toString() + "/";
		// From here on no connection can succeed: downFile gives an empty string and downLoadFile
		// gives null.
		services.stop();
		try {
			assertEquals("", offMainThread(() -> HttpGetBak.downFile("http://huoche.kuxun.cn/a.png", dir, app)));
			assertNull(offMainThread(() -> HttpGetBak.downLoadFile("http://huoche.kuxun.cn/a.apk", "a.apk", app)));
		} finally {
			services = TrainServices.start(Paths.get("stubs/timetable.txt"));
		}
	}
}
