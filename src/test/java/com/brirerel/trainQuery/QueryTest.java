package com.brirerel.trainQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trainservices.TrainServices;

@RunWith(RobolectricTestRunner.class)
public class QueryTest extends ServerTest {
	private static String text(ViewGroup row, int child) {
		return ((TextView) row.getChildAt(child)).getText().toString();
	}

	private static Intent clickAndTakeStarted(MainActivity a, ViewGroup row, int child) {
		row.getChildAt(child).performClick();
		// getNextStartedActivity removes the Intent from the shadow's queue, so each click is read
		// exactly once.
		return shadowOf((Activity) a).getNextStartedActivity();
	}

	@Test
	public void tab1ListsDirectTrainsWithDetailAndTicketButtons() throws Exception {
		MainActivity a = start();
		query(a, R.id.query1, R.id.start1, "北京", R.id.end1, "上海");
		LinearLayout list = a.findViewById(R.id.list1);
		assertEquals(2, list.getChildCount());
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertEquals("G101 北京→上海 07:00 12:30", text(row, 0));
		assertEquals("T109 北京→上海 19:33 09:20", text((ViewGroup) list.getChildAt(1), 0));
		Intent detail = clickAndTakeStarted(a, row, 1);
		assertEquals(ToDetail.class.getName(), detail.getComponent().getClassName());
		// The detail URL carries the train code and the pinyin of both station names.
		assertEquals("http://huoche.kuxun.cn/index.php?action=segment&method=DetailByCodeAndStation&code=G101&frompy=beijing&topy=shanghai",
				detail.getStringExtra("str"));
		Intent yupiao = clickAndTakeStarted(a, row, 2);
		assertEquals(YupiaoDetail.class.getName(), yupiao.getComponent().getClassName());
		// The ticket extra is a query string whose station names are percent-encoded as UTF-8: 北京
		// becomes %E5%8C%97%E4%BA%AC.
		assertEquals("from=%E5%8C%97%E4%BA%AC&to=%E4%B8%8A%E6%B5%B7&code=G101", yupiao.getStringExtra("str"));
	}

	@Test
	public void tab1ListsOneChangeRoutesWhenNoTrainIsDirect() throws Exception {
		MainActivity a = start();
		query(a, R.id.query1, R.id.start1, "济南", R.id.end1, "武汉");
		LinearLayout list = a.findViewById(R.id.list1);
		// A one-change route takes up a single row of three texts: the first train, the change,
		// and the second train.
		assertEquals(1, list.getChildCount());
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertEquals("T109 济南→南京 23:50 05:10", text(row, 0));
		// The wait is worked out from the first train's arrival and the second train's departure
		// at 南京: 05:10 to 09:12 is 4 hours 2 minutes.
		assertEquals("南京中转  4小时2分", text(row, 1));
		assertEquals("D3006 南京→武汉 09:12 12:50", text(row, 2));
	}

	@Test
	public void tab2ShowsTheTrainAndItsStops() throws Exception {
		MainActivity a = start();
		query(a, R.id.query2, R.id.codetype, "T109");
		ViewGroup row = (ViewGroup) ((LinearLayout) a.findViewById(R.id.list2)).getChildAt(0);
		assertEquals("T109 北京→上海 19:33 09:20", text(row, 0));
		Intent detail = clickAndTakeStarted(a, row, 1);
		assertEquals(ToDetail2.class.getName(), detail.getComponent().getClassName());
		String block = detail.getStringExtra("str");
		assertTrue(block.startsWith("<div class=\"ShowRsListInfBox\">") && block.endsWith("</div>"));
		// Tab 2 has already cut out the block and passes it in "str", so ToDetail2 shows it
		// without fetching and no waitFor is needed.
		ToDetail2 stops = Robolectric.buildActivity(ToDetail2.class, detail).setup().get();
		WebView wv = stops.findViewById(R.id.WebView2);
		assertEquals(block, shadowOf(wv).getLastLoadDataWithBaseURL().data);
		assertEquals(YupiaoDetail.class.getName(), clickAndTakeStarted(a, row, 2).getComponent().getClassName());
	}

	@Test
	public void tab3ListsEveryTrainCallingThere() throws Exception {
		MainActivity a = start();
		query(a, R.id.query3, R.id.stationId, "郑州");
		LinearLayout list = a.findViewById(R.id.list3);
		// Both trains that call at 郑州 are listed, whether it is the first station of their run or
		// the last.
		assertEquals(2, list.getChildCount());
		assertEquals("Z11 郑州→武汉 02:36 07:00", text((ViewGroup) list.getChildAt(0), 0));
		assertEquals("K1155 天津→郑州 10:05 19:40", text((ViewGroup) list.getChildAt(1), 0));
	}

	@Test
	public void eachTabReportsUnknownInputInItsOwnWords() throws Exception {
		MainActivity a = start();
		query(a, R.id.query1, R.id.start1, "北京", R.id.end1, "火星");
		assertEquals("没有此线路信息！", latestMessage());
		query(a, R.id.query2, R.id.codetype, "X999");
		assertEquals("请输入完整正确的车次信息！", latestMessage());
		query(a, R.id.query3, R.id.stationId, "火星");
		assertEquals("请正确填写城市或车站！", latestMessage());
	}

	@Test
	public void queryWithoutTheServiceReportsANetworkFault() throws Exception {
		MainActivity a = start();
		services.stop();
		try {
			query(a, R.id.query3, R.id.stationId, "郑州");
		} finally {
			services = TrainServices.start(Paths.get("stubs/timetable.txt"));
		}
		assertEquals("网络故障，请稍候再试！", latestMessage());
	}

	@Test
	public void stopsScreenShowsTheSegmentAndSendsItBySms() throws Exception {
		MainActivity a = start();
		query(a, R.id.query1, R.id.start1, "天津", R.id.end1, "南京");
		Intent detail = clickAndTakeStarted(a, (ViewGroup) ((LinearLayout) a.findViewById(R.id.list1)).getChildAt(0), 1);
		ToDetail stops = Robolectric.buildActivity(ToDetail.class, detail).setup().get();
		WebView wv = stops.findViewById(R.id.WebView2);
		// ToDetail fetches on a worker thread and posts the result back, so the test keeps idling
		// the main looper until the WebView has been loaded.
		waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		String shown = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.contains("<td>济南</td><td>08:50</td><td>08:52</td>") && !shown.contains("北京"));
		stops.findViewById(R.id.ring).performClick();
		Intent sms = shadowOf((Activity) stops).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS text is the shown block with tags and then all whitespace removed, so the cells
		// run together, and a stop with no time shows as --.
		assertEquals("车站到达开车天津--07:37济南08:5008:52南京11:10--", sms.getStringExtra("sms_body"));
	}

	@Test
	public void aDeviceWithoutAMobileRadioQueriesAndShowsStops() throws Exception {
		MainActivity a = start();
		// The query and the stops page must still load when the device reports no mobile network.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		query(a, R.id.query1, R.id.start1, "天津", R.id.end1, "南京");
		Intent detail = clickAndTakeStarted(a, (ViewGroup) ((LinearLayout) a.findViewById(R.id.list1)).getChildAt(0), 1);
		WebView wv = Robolectric.buildActivity(ToDetail.class, detail).setup().get().findViewById(R.id.WebView2);
		waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("<td>济南</td><td>08:50</td>"));
	}
}
