/*
 * Shows remaining-ticket counts for one train and station pair as an HTML table in a WebView.
 * onCreate decodes the train code and station names from the intent's query string, then calls
 * init. init works on a worker thread: it fetches a page to extract station values, builds
 * strUrlNew and fetches today's counts, which m_handler renders on the UI thread. Picking a date
 * starts a new query for that day on another thread, and the result is rendered via runOnUiThread.
 * The last table built is kept in allStr, which the SMS button reduces to plain text.
 */
package com.brirerel.trainQuery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.guohead.sdk.GHView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONObject;

public class YupiaoDetail extends Activity {
	WebView wv = null;
	Button ring = null;
	private TextView addyupiao;
	private Calendar c;
	private DatePicker dpicker;
	private int screenWidth;
	/**
	 * Raw query string from the intent extra str, read by position as from, to, code; it is also
	 * passed unchanged to AddYupiao.
	 */
	private String strUrl;
	private String code;
	private String from;
	private String to;
	private String fromNew;
	private String toNew;
	/**
	 * The from/to/code query built by init; the date listener appends it to its URL, so date
	 * queries depend on init having set it.
	 */
	private String strUrlNew;
	/**
	 * HTML of the last table built, written by both render paths and turned into plain text by the
	 * SMS button.
	 */
	String allStr = "";
	/**
	 * Today's reply fetched by init with any wrapping parentheses removed; m_handler parses it.
	 */
	private String responseFirst = "";
	private String urlDate = "";
	private String yearDate = "";
	private String monthDate = "";
	private String dayDate = "";
	GHView ghView_3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		c = Calendar.getInstance();

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();

		setContentView(R.layout.yupiao);

		wv = (WebView) findViewById(R.id.WebViewYu);
		addyupiao = (TextView) findViewById(R.id.addyupiao);
		dpicker = (DatePicker) findViewById(R.id.datepicker1);
		dpicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				yearDate = String.valueOf(year);
				// monthOfYear is zero-based, so one is added and both parts are padded to two
				// digits: March 5 arrives as 2 and 5 and becomes 03 and 05.
				monthDate = ((monthOfYear + 1) < 10) ? "0" + String.valueOf(monthOfYear + 1) : String.valueOf(monthOfYear + 1);
				dayDate = (dayOfMonth < 10) ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);

				urlDate = "http://yupiao.huoche.kuxun.cn/yupiao.php?action=yupiao&method=checkyupiao&month=" + monthDate + "&day=" + dayDate + "&" + strUrlNew
						+ "&t=21510120";

				new Thread() {
					public void run() {
						try {

							HttpClient client = new HttpClient();
							// When HttpGet.isCmwap reports true, the request goes through a fixed
							// proxy on port 80.
							if (HttpGet.isCmwap(YupiaoDetail.this)) {
								client.getHostConfiguration().setProxy("10.0.0.172", 80);
							}
							HttpMethod method = new GetMethod(urlDate);
							client.executeMethod(method);
							String response = method.getResponseBodyAsString();
							method.releaseConnection();
							client.getHttpConnectionManager().closeIdleConnections(0);

							// A reply wrapped in parentheses loses its first and last characters
							// so JSONObject can parse the inner object.
							if (String.valueOf(response.charAt(0)).equals("(")) {
								response = response.substring(1, response.length() - 1);
							}

							JSONObject json = new JSONObject(response);

							String yps = json.getString("yps");

							StringBuffer sbTmp = new StringBuffer(
									"<table border=\"1\" align=\"center\" cellpadding=\"4\" bordercolor=#3366cc style=\"border-collapse: collapse\" width=\"92%\">");

							// An empty yps array means there is no data for the date; the short
							// message is shown at once, then replaced by the table with its header
							// row.
							if (yps.equals("[]")) {
								final String none = yearDate + "年" + monthDate + "月" + dayDate + "日无余票信息！";
								runOnUiThread(new Runnable() {
									public void run() {
										wv.loadDataWithBaseURL("about:blank", none, "text/html", "UTF-8", null);
									}
								});
								sbTmp.append("<tr><td  bgColor=\"#6699cc\" colSpan=\"2\">" + escapeHtml(code) + "(" + escapeHtml(fromNew) + "-" + escapeHtml(toNew) + ") " + monthDate + "月"
										+ dayDate + "日无余票信息(0-2小时延时)</td></tr>");
							} else {

								sbTmp.append("<tr><td  bgColor=\"#6699cc\" colSpan=\"2\">" + escapeHtml(code) + "(" + escapeHtml(fromNew) + "-" + escapeHtml(toNew) + ") " + monthDate + "月"
										+ dayDate + "日余票信息(0-2小时延时):</td></tr>");

								// Otherwise yps is an object, and each key and value becomes one
								// escaped row, in the order JSONObject.keys returns them.
								JSONObject jsonTmp = new JSONObject(yps);

								Iterator iter = jsonTmp.keys();

								while (iter.hasNext()) {

									String key = (String) iter.next();
									String value = jsonTmp.getString(key);

									sbTmp.append("<tr bgColor=\"#efflf3\"><td>" + escapeHtml(key) + "</td><td>" + escapeHtml(value) + "</td></tr>");

								}

							}

							sbTmp.append("</table>");
							allStr = sbTmp.toString();
							Log.v("AAAAAA",allStr);
							final String table = allStr;

							final String tips = getResources().getString(R.string.researchover);
							runOnUiThread(new Runnable() {
								public void run() {
									wv.loadDataWithBaseURL("about:blank", table, "text/html", "UTF-8", null);
									Toast.makeText(YupiaoDetail.this, tips, Toast.LENGTH_SHORT).show();
								}
							});
						} catch (Exception e) {
							// Any failure, including an empty reply where charAt(0) throws or
							// unparsable JSON, shows the error dialog on the UI thread.
							runOnUiThread(netError);
						}
					}
				}.start();

			}
		});

		Bundle bd = getIntent().getExtras();
		strUrl = bd.getString("str");
		strUrl = strUrl.trim();

		/** 解析APP传递过来的字符串 */
		String[] strUrlArray = strUrl.split("&");

		// Each value is the URL-decoded text after the first '=' of its field, so
		// from=A&to=B&code=K1 gives fromNew A, toNew B and code K1. On any error the fields stay
		// null, and the headers then print them as the text null.
		try {
			code = URLDecoder.decode(strUrlArray[2].split("=")[1], "UTF-8");
			fromNew = URLDecoder.decode(strUrlArray[0].split("=")[1], "UTF-8");
			toNew = URLDecoder.decode(strUrlArray[1].split("=")[1], "UTF-8");
		} catch (Exception e) {
		}

		// Must run after code is decoded, because strUrlNew embeds it.
		init();

		addyupiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YupiaoDetail.this, AddYupiao.class);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Bundle bundle = new Bundle();
				bundle.putString("str", strUrl);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		Button bt = (Button) findViewById(R.id.closeSubmityu);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		ring = (Button) findViewById(R.id.ringyu);
		ring.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri smsToUri = Uri.parse("smsto:");
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);

				// The non-greedy pattern removes each tag separately, then all whitespace is
				// dropped, so <tr><td>A</td><td>B 1</td></tr> becomes AB1. allStr keeps the plain
				// text until the next query stores HTML again.
				allStr = allStr.replaceAll("<.+?>", "");
				allStr = allStr.replaceAll("\\s|	|\r|\n", "");
				sendIntent.putExtra("sms_body", allStr);
				startActivity(sendIntent);
			}
		});

		Button ringing = (Button) findViewById(R.id.ringing);
		ringing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog(YupiaoDetail.this);
			}
		});

		initAdd();
	}

	/**
	 * Static so any activity can reuse it; confirm starts ACTION_CALL for a fixed number, which
	 * needs the CALL_PHONE permission, and cancel only dismisses.
	 */
	static void dialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确定拨打吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 拨打电话
				Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:95105105"));
				activity.startActivity(myIntentDial);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void init() {

		new Thread() {
			public void run() {
				try {
					String str = "";
					str = HttpGet.getResult("http://huoche.kuxun.cn/yuding-q.html?" + strUrl, YupiaoDetail.this, "utf8");

					// Each station value is the text between the first two double quotes after its
					// marker; the URL-encoded results feed strUrlNew.
					int startPre = str.indexOf("kx_skb_yupiao.G.FROM");
					int startIndex = str.indexOf("\"", startPre);
					int endIndex = str.indexOf("\"", startIndex + 1);

					int endPre = str.indexOf("kx_skb_yupiao.G.TO");
					int endFir = str.indexOf("\"", endPre);
					int endSec = str.indexOf("\"", endFir + 1);

					from = URLEncoder.encode(str.substring(startIndex + 1, endIndex), "UTF-8");
					to = URLEncoder.encode(str.substring(endFir + 1, endSec), "UTF-8");

					strUrlNew = "from=" + from + "&to=" + to + "&code=" + code;

					// Today's month and day are padded to two digits in the same way as in the
					// date listener, so 9 becomes 09.
					String monthNow = String.valueOf(c.get(Calendar.MONTH) + 1);
					if ((Integer.parseInt(monthNow)) < 10) {
						monthNow = "0" + monthNow.trim();
					} else {
						monthNow = monthNow.trim();
					}

					String dayNow = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
					if (c.get(Calendar.DAY_OF_MONTH) < 10) {
						dayNow = "0" + dayNow;
					}

					/**
					 * 设定加载yupiao 信息的网址的URL
					 */
					String url1 = "http://huoche.kuxun.cn/api/yuding.php?action=yupiao&method=checkyupiao&month=" + monthNow + "&day=" + dayNow + "&"
							+ strUrlNew + "&t=215556420";
					responseFirst = HttpGet.getResult(url1, YupiaoDetail.this, "utf8");
					if (String.valueOf(responseFirst.charAt(0)).equals("(")) {
						responseFirst = responseFirst.substring(1, responseFirst.length() - 1);
					}

					// Rendering goes through m_handler because the WebView must be touched on the
					// UI thread.
					m_handler.sendEmptyMessage(0);
				} catch (Exception e) {
					m_handler.post(netError);
				}
			};
		}.start();
	}

	/**
	 * This turns responseFirst into an HTML table for today's date; a parse failure leaves the
	 * WebView unchanged and shows the network error dialog.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				// Recomputed from c, the Calendar captured in onCreate, so the header shows the
				// same date that init queried.
				String monthNow = String.valueOf(c.get(Calendar.MONTH) + 1);
				if ((Integer.parseInt(monthNow)) < 10) {
					monthNow = "0" + monthNow.trim();
				} else {
					monthNow = monthNow.trim();
				}

				String dayNow = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
				if (c.get(Calendar.DAY_OF_MONTH) < 10) {
					dayNow = "0" + dayNow;
				}

				JSONObject json = new JSONObject(responseFirst);
				String yps = json.getString("yps");
				StringBuffer sbTmp = new StringBuffer(
						"<table border=\"1\" align=\"center\" cellpadding=\"4\" bordercolor=#3366cc style=\"border-collapse: collapse\" width=\"92%\">");

				if (yps.equals("[]")) {
					sbTmp.append("<tr><td  bgColor=\"#6699cc\" colSpan=\"2\">" + escapeHtml(code) + "(" + escapeHtml(fromNew) + "-" + escapeHtml(toNew) + ") " + monthNow + "月" + dayNow
							+ "日无余票信息(0-2小时延时)</td></tr>");
				} else {
					sbTmp.append("<tr><td  bgColor=\"#6699cc\" colSpan=\"2\">" + escapeHtml(code) + "(" + escapeHtml(fromNew) + "-" + escapeHtml(toNew) + ") " + monthNow + "月" + dayNow
							+ "日余票信息(0-2小时延时):</td></tr>");

					JSONObject jsonTmp = new JSONObject(yps);
					Iterator iter = jsonTmp.keys();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						String value = jsonTmp.getString(key);

						// A value that reads as null gets a fixed row saying there is nothing that
						// day and suggesting another date, in place of its key and value.
						if ((value == null) || value.equals("null")) {
							sbTmp.append("<tr bgColor=\"#efflf3\"><td>当天无</td><td>请查询其他日期</td></tr>");
						} else {
							sbTmp.append("<tr bgColor=\"#efflf3\"><td>" + escapeHtml(key) + "</td><td>" + escapeHtml(value) + "</td></tr>");
						}

					}

				}

				sbTmp.append("</table>");
				allStr = sbTmp.toString();
				wv.loadDataWithBaseURL("about:blank", sbTmp.toString(), "text/html", "UTF-8", null);

			} catch (Exception e) {
				// Called directly because handleMessage already runs on the UI thread.
				netError.run();
			}

		}
	};

	/** Shown on the UI thread when a query or its reply fails. */
	private final Runnable netError = new Runnable() {
		public void run() {
			new AlertDialog.Builder(YupiaoDetail.this).setTitle("对话框").setMessage("网络故障，请稍候再试！").setPositiveButton("确定", null).show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ghView_3 is assigned in initAdd at the end of onCreate.
		ghView_3.destroy();
	}
	
	/**
	 * Null passes through as null; otherwise TextUtils.htmlEncode escapes characters such as < and
	 * &, so reply text cannot add markup to the table.
	 */
	private static String escapeHtml(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Finds the ad view, sets its unit id and starts loading; onDestroy releases it.
	 */
	private void initAdd(){
		ghView_3=(GHView)findViewById(R.id.mGHView_3);
		ghView_3.setAdUnitId("YOUR_AD_UNIT_ID");
		ghView_3.startLoadAd();
	}
}
