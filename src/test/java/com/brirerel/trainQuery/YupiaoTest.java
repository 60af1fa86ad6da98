package com.brirerel.trainQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YupiaoTest extends ServerTest {
	/** The ticket screen as a user reaches it: the 余票 button of tab 1's G101 row, 北京 to 上海. */
	private static YupiaoDetail openTickets() throws Exception {
		MainActivity a = start();
		query(a, R.id.query1, R.id.start1, "北京", R.id.end1, "上海");
		((ViewGroup) ((LinearLayout) a.findViewById(R.id.list1)).getChildAt(0)).getChildAt(2).performClick();
		Intent intent = shadowOf((Activity) a).getNextStartedActivity();
		return Robolectric.buildActivity(YupiaoDetail.class, intent).setup().get();
	}

	private static String shown(Activity screen, int webView) {
		WebView wv = screen.findViewById(webView);
		// Gives an empty string while nothing has been loaded yet, so waitFor can poll it from the
		// very start.
		return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	private static String monthDay(Calendar c) {
		// Pads both parts to two digits, so March 7 gives 03月07日; Calendar.MONTH counts from 0,
		// hence the +1.
		return String.format("%02d月%02d日", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private static Calendar daysAhead(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries over month and year ends, so 40 days after December 25 lands on
		// February 3.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/**
	 * DatePicker.updateDate takes a month counted from 0, the same as Calendar.MONTH, so no shift
	 * is needed here.
	 */
	private static void pick(Activity screen, int picker, Calendar c) {
		((DatePicker) screen.findViewById(picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void ticketScreenShowsTodayThenAPickedDate() throws Exception {
		YupiaoDetail y = openTickets();
		waitFor(() -> shown(y, R.id.WebViewYu).contains("余票信息"));
		assertTrue(shown(y, R.id.WebViewYu).contains("G101(北京-上海) " + monthDay(daysAhead(0)) + "余票信息"));
		assertTrue(shown(y, R.id.WebViewYu).contains("<td>二等座</td><td>25</td>"));
		pick(y, R.id.datepicker1, daysAhead(3));
		waitFor(() -> shown(y, R.id.WebViewYu).contains(monthDay(daysAhead(3))));
		assertTrue(shown(y, R.id.WebViewYu).contains("<td>二等座</td><td>100</td>"));
		// The toast is read after the fetch for the picked date has been shown.
		assertEquals("查询完毕", ShadowToast.getTextOfLatestToast());
		pick(y, R.id.datepicker1, daysAhead(40));
		waitFor(() -> shown(y, R.id.WebViewYu).contains(monthDay(daysAhead(40))));
		assertTrue(shown(y, R.id.WebViewYu).contains("日无余票信息"));
	}

	@Test
	public void ticketScreenButtonsOpen12306SendSmsAndCall() throws Exception {
		YupiaoDetail y = openTickets();
		waitFor(() -> shown(y, R.id.WebViewYu).contains("余票信息"));
		y.findViewById(R.id.addyupiao).performClick();
		Intent more = shadowOf((Activity) y).getNextStartedActivity();
		assertEquals(AddYupiao.class.getName(), more.getComponent().getClassName());
		assertEquals(y.getIntent().getStringExtra("str"), more.getStringExtra("str"));
		y.findViewById(R.id.ringyu).performClick();
		String sms = shadowOf((Activity) y).getNextStartedActivity().getStringExtra("sms_body");
		// Tags and whitespace are removed from the shown table, which is why the classes and
		// counts run together and the space that the screen shows after (北京-上海) is gone.
		assertEquals("G101(北京-上海)" + monthDay(daysAhead(0)) + "余票信息(0-2小时延时):特等座1一等座5二等座25无座2", sms);
		y.findViewById(R.id.ringing).performClick();
		assertEquals("确定拨打吗?", latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The call Intent only appears once the positive button has been clicked and the main
		// looper has been idled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf((Activity) y).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95105105", call.getDataString());
	}

	@Test
	public void screen12306ShowsNineClassesForTodayAndAPickedDate() throws Exception {
		YupiaoDetail y = openTickets();
		y.findViewById(R.id.addyupiao).performClick();
		Intent intent = shadowOf((Activity) y).getNextStartedActivity();
		AddYupiao add = Robolectric.buildActivity(AddYupiao.class, intent).setup().get();
		waitFor(() -> shown(add, R.id.WebViewYu1).contains("余票信息"));
		String today = shown(add, R.id.WebViewYu1);
		// This screen's heading is checked only as far as the month.
		assertTrue(today.contains("G101(北京-上海) " + (daysAhead(0).get(Calendar.MONTH) + 1) + "月"));
		// split gives one piece more than there are "<tr" tags, so 10 rows: one more than the nine
		// classes the test's name counts.
		assertEquals(10, today.split("<tr").length - 1);
		// 硬座 is shown with -- where other classes show a count.
		assertTrue(today.contains("<td>硬座</td><td>--</td>") && today.contains("<td>二等座</td><td>25</td>"));
		pick(add, R.id.datepicker11, daysAhead(3));
		waitFor(() -> shown(add, R.id.WebViewYu1).contains(monthDay(daysAhead(3)) + "余票信息"));
		assertTrue(shown(add, R.id.WebViewYu1).contains("<td>二等座</td><td>100</td>"));
		pick(add, R.id.datepicker11, daysAhead(40));
		waitFor(() -> shown(add, R.id.WebViewYu1).contains(monthDay(daysAhead(40)) + "无余票信息"));
		add.findViewById(R.id.closeSubmityu1).performClick();
		assertTrue(add.isFinishing());
	}
}
