package com.brirerel.trainQuery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Greets the first start of each installed version: the version code last greeted is kept in
 * SharedPreferences, and a start of the same version shows nothing.
 */
public class Versioned {
	private Context context;

	public Versioned(Context context) {
		this.context = context;
	}

	public void init() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			SharedPreferences prefs = context.getSharedPreferences("versioned", Context.MODE_PRIVATE);
			// Any difference greets, both on a first install, where the key is missing and -1 is
			// read, and on a downgrade.
			if (prefs.getInt("versionCode", -1) != info.versionCode) {
				new AlertDialog.Builder(context)
						.setTitle("对话框")
						.setMessage(context.getString(R.string.app_name) + " " + info.versionName)
						.setPositiveButton("确定", null).show();
				// Saved as soon as the dialog is shown, not when it is dismissed.
				prefs.edit().putInt("versionCode", info.versionCode).commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
