package com.brirerel.trainQuery;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric fakes TabActivity and TabHost (its TabHost has no TabWidget). These empty shadows,
 * registered in robolectric.properties, take their place so that the real classes run.
 */
public class RealTabs {
	/**
	 * Each class shadows nothing of its own, so the real TabActivity, TabHost and TabSpec methods
	 * run.
	 */
	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
