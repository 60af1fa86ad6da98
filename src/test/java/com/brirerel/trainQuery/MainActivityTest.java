/*
 * Drives MainActivity through Robolectric without starting the train services, so it checks only
 * what needs no network: the tabs and a menu that follows the current tab, the swap button,
 * empty-field checks, the exit confirmation and the version greeting. Each test builds a fresh
 * activity through start. Dialogs are read back through ShadowAlertDialog, which remembers the one
 * shown last.
 */
package com.brirerel.trainQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startShowsThreeTabsAndEachTabHasItsMenu() {
		MainActivity a = start();
		TabHost host = a.getTabHost();
		assertEquals(3, host.getTabWidget().getTabCount());
		String[] labels = { "站站查询", "车次查询", "车站查询" };
		for (int i = 0; i < 3; i++) {
			TextView title = host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(labels[i], title.getText().toString());
		}
		a.openOptionsMenu();
		// The menu is opened once; the asserts below read this same Menu after setCurrentTab, so
		// changing tabs must change its first item without the menu being opened again.
		Menu menu = shadowOf((Activity) a).getOptionsMenu();
		assertEquals(R.id.item_a, menu.getItem(0).getItemId());
		host.setCurrentTab(1);
		assertEquals(R.id.item_b, menu.getItem(0).getItemId());
		host.setCurrentTab(2);
		assertEquals(R.id.item_c, menu.getItem(0).getItemId());
		// One item after three tab changes shows that each tab replaces the item rather than
		// adding another.
		assertEquals(1, menu.size());
	}

	@Test
	public void swapButtonSwapsOnlyAFilledPair() {
		MainActivity a = start();
		TextView start1 = a.findViewById(R.id.start1), end1 = a.findViewById(R.id.end1);
		start1.setText("北京");
		a.findViewById(R.id.stoe1).performClick();
		assertEquals("北京", start1.getText().toString());
		assertEquals("", end1.getText().toString());
		end1.setText("上海");
		a.findViewById(R.id.stoe1).performClick();
		assertEquals("上海", start1.getText().toString());
		assertEquals("北京", end1.getText().toString());
	}

	@Test
	public void eachTabAsksForItsEmptyField() {
		MainActivity a = start();
		((TextView) a.findViewById(R.id.start1)).setText("北京");
		for (int query : new int[] { R.id.query1, R.id.query2, R.id.query3 }) {
			// Resetting first makes sure the message read back comes from this click and not from
			// an earlier dialog.
			ShadowAlertDialog.reset();
			a.findViewById(query).performClick();
			assertEquals("请正确填写输入框！", latestMessage());
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity a = start();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", latestMessage());
		assertFalse(a.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs whatever the button click posted to the main looper before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void versionIsGreetedOnlyOnItsFirstStart() {
		start();
		AlertDialog greeting = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(latestMessage().endsWith(" 1.0"));
		// The second start runs in the same application, where the versionCode stored by the first
		// start is still held, so no new dialog is made and assertSame finds the first one.
		start();
		assertSame(greeting, ShadowAlertDialog.getLatestAlertDialog());
	}
}
