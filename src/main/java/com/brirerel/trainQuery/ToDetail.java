package com.brirerel.trainQuery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.guohead.sdk.GHView;

/**
 * Shows a train's stops: the page at the URL in the "str" extra is fetched off the UI thread and
 * its stop list is shown in WebView2. The shown text can be sent by SMS.
 */
public class ToDetail extends Activity {
	WebView wv = null;
	String allStr = "";
	GHView ghView_2;
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line);
		wv = (WebView) findViewById(R.id.WebView2);

		// Here the extra is a URL. In ToDetail2 it is HTML that has already been fetched, and its
		// load override shows that HTML directly.
		load(getIntent().getExtras().getString("str"));

		findViewById(R.id.ring).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				// Tags and then all whitespace are removed, as YupiaoDetail does.
				String text = allStr.replaceAll("<.+?>", "").replaceAll("\\s|	|\r|\n", "");
				sendIntent.putExtra("sms_body", text);
				startActivity(sendIntent);
			}
		});
		findViewById(R.id.ringings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YupiaoDetail.dialog(ToDetail.this);
			}
		});
		findViewById(R.id.closeSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ghView_2 = (GHView) findViewById(R.id.mGHView_2);
		ghView_2.setAdUnitId("YOUR_AD_UNIT_ID");
		ghView_2.startLoadAd();
	}

	/** Fetches the page at url and shows its ShowRsListInfBox block; any failure says so. */
	protected void load(final String url) {
		// Android refuses network access on the main thread. The handler was made on that thread,
		// so show and the dialog run there.
		new Thread() {
			public void run() {
				try {
					final String page = HttpGet.getResult(url, ToDetail.this, "utf8");
					final String block = HtmlResult.readDivByClass(page, "ShowRsListInfBox");
					handler.post(new Runnable() {
						public void run() {
							show(block);
						}
					});
				} catch (Exception e) {
					// A page without the block throws StringIndexOutOfBoundsException and gets the
					// same network-fault dialog as a failed fetch.
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(ToDetail.this).setTitle("对话框").setMessage("网络故障，请稍候再试！")
									.setPositiveButton("确定", null).show();
						}
					});
				}
			}
		}.start();
	}

	protected void show(String html) {
		// Until show runs, allStr is empty and the SMS button sends an empty body.
		allStr = html;
		wv.loadDataWithBaseURL("about:blank", html, "text/html", "UTF-8", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ghView_2.destroy();
	}
}
