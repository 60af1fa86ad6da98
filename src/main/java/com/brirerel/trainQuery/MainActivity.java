/*
 * Runs three train lookups against a remote schedule site, one per tab: between two stations, by
 * train code, and by station. A query button opens the shared progress dialog pd and starts a
 * worker thread. The worker makes a GET with redirects off, reads the Location header, and uses it
 * to build a follow-up POST. From the reply it builds one row layout per result into l1, l2 or l3.
 * It then posts an update or error Runnable to handler, which fills the tab's list or shows an
 * alert, and cancels pd on the UI thread. Row buttons start detail activities, each given a URL or
 * query string under the extra key "str".
 */
package com.brirerel.trainQuery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.guohead.sdk.GHView;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts three query tabs: station-to-station, train code and station. Each query runs its HTTP
 * work on a background thread, builds result rows there, and hands them to the UI thread through
 * handler.
 */
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	
	/**
	 * Tabs are tagged "One", "Two" and "Three", and onTabChanged matches these exact tags to pick
	 * the menu, so a renamed tag must be renamed in both places.
	 */
	private TabHost myTabhost;
	private TextView start1, end1, stoe1;
	private EditText codetype;
	private EditText stationId;
	private Button query1;
	private Button query2;
	private Button query3;
	private LinearLayout list1;
	private LinearLayout list2;
	private LinearLayout list3;
	/**
	 * Rows built by a worker thread for each tab; the matching updateN method adds them to its
	 * list and then sets the array to null, so each built array is shown once.
	 */
	private LinearLayout[] l1;
	private LinearLayout[] l2;
	private LinearLayout[] l3;
	/**
	 * Shared by all three tabs: each query click replaces it, and every update and error method
	 * ends by cancelling whichever dialog the field holds at that moment.
	 */
	private  ProgressDialog pd;
	private Calendar c;
	private int screenWidth;
	/**
	 * Holds the query string cut from the train-code page, starting at "from=", and is read only
	 * when that tab's ticket button is clicked.
	 */
	private String yupiaoStr;
	/**
	 * HTML block saved by the train-code query; the detail button reads it at click time, so it
	 * shows the latest query's block.
	 */
	private String strList;
	/**
	 * Parallel to the rows of the last direct station-to-station result: entry i is
	 * "traincode:fromstationpy:tostationpy", split on ':' when row i's detail button is clicked.
	 */
	String[] detailKeys1;
	/**
	 * Entry i is the part of row i's yupiaoqurl from the first "from" up to, but not including,
	 * "&date", or up to the end if there is no "&date".
	 */
	String[] yupiaoQueries1;
	/**
	 * Same layout as detailKeys1 and yupiaoQueries1, filled by the station query in init3.
	 */
	String[] detailKeys3;
	String[] yupiaoQueries3;
	
	/**
	 * Bound from the layout in initAdd and destroyed in onDestroy.
	 */
	GHView ghView_1;	//通用广告
	
	/**
	 * Indexed by myMenuSettingTag minus one; onCreateOptionsMenu turns tag 0 (no tab change seen
	 * yet) into the first menu.
	 */
	private static final int[] myMenuResources = { R.menu.a_menu, R.menu.b_menu,
			R.menu.c_menu };
	protected Menu myMenu;
	protected int myMenuSettingTag = 0;

	/**
	 * Order matters here: the main layout must be inflated into the tab content before addTab,
	 * because each setContent names a view inside it. All findViewById calls must come after that
	 * inflation, and each initN call needs the views it wires already looked up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取屏幕宽度
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		screenWidth = display.getWidth();
		// 创建分页组件
		myTabhost = this.getTabHost();
		// 引入主窗口
		LayoutInflater.from(this).inflate(R.layout.main,
				myTabhost.getTabContentView(), true);
		// 设置背景
		myTabhost.setBackgroundColor(Color.argb(150, 22, 70, 150));
		// 加载标签
		myTabhost.addTab(myTabhost.newTabSpec("One").setIndicator("站站查询")
				.setContent(R.id.widget_layout_Blue));
		myTabhost.addTab(myTabhost.newTabSpec("Two").setIndicator("车次查询")
				.setContent(R.id.widget_layout_green));
		myTabhost.addTab(myTabhost.newTabSpec("Three").setIndicator("车站查询")
				.setContent(R.id.widget_layout_red));
		TabWidget myTabwidget = myTabhost.getTabWidget();
		int count = myTabwidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = myTabwidget.getChildAt(i);
			// Tab height is in pixels from the display width: a 480-wide screen gets 60, and a
			// 320-wide screen gets 38, because the test is strictly greater than 320.
			if (screenWidth > 320) {
				child.getLayoutParams().height = 60;
			} else {
				child.getLayoutParams().height = 38;
			}
		}
		myTabhost.setOnTabChangedListener(this);
		// 当前时间
		c = Calendar.getInstance();

		// 初始化
		query1 = (Button) findViewById(R.id.query1);
		start1 = (TextView) findViewById(R.id.start1);
		end1 = (TextView) findViewById(R.id.end1);
		stoe1 = (TextView) findViewById(R.id.stoe1);
		list1 = (LinearLayout) findViewById(R.id.list1);
		
		init1();

		query2 = (Button) findViewById(R.id.query2);
		codetype = (EditText) findViewById(R.id.codetype);
		list2 = (LinearLayout) findViewById(R.id.list2);
		
		init2();

		query3 = (Button) findViewById(R.id.query3);
		stationId = (EditText) findViewById(R.id.stationId);
		list3 = (LinearLayout) findViewById(R.id.list3);

		init3();
		
		initAdd();
		
		Versioned versioned = new Versioned(this);
		versioned.init();
	}
	
	/**
	 * Relies on initAdd having bound ghView_1 during onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ghView_1.destroy();
	}

	// 初始化菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.myMenu = menu;
		myMenu.clear();
		MenuInflater inflater = getMenuInflater();
		switch (myMenuSettingTag) {
		case 1:
			inflater.inflate(myMenuResources[0], menu);
			break;
		case 2:
			inflater.inflate(myMenuResources[1], menu);
			break;
		case 3:
			inflater.inflate(myMenuResources[2], menu);
			break;
		default:
			inflater.inflate(myMenuResources[0], menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	// 标签切换事件处理，设置菜单
	public void onTabChanged(String tagString) {
		if (tagString.equals("One"))
			this.myMenuSettingTag = 1;
		if (tagString.equals("Two"))
			this.myMenuSettingTag = 2;
		if (tagString.equals("Three"))
			this.myMenuSettingTag = 3;
		if (myMenu != null) {
			onCreateOptionsMenu(myMenu);
		}
	}

	private void init1() {
		// 起始点调换
		stoe1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!start1.getText().toString().equals("") && !end1.getText().toString().equals("")) {
					String tmp = start1.getText().toString();
					start1.setText(end1.getText());
					end1.setText(tmp);
				}
			}
		});

		// 查询
		query1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both station fields must be non-empty; otherwise an alert is shown and no thread
				// or dialog is started.
				if (!start1.getText().toString().equals("")&&!end1.getText().toString().equals("")) {
					pd = new ProgressDialog(MainActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage(getResources().getString(R.string.researching));
					pd.setIndeterminate(false);
					pd.setCancelable(true);
					pd.show();
					new Thread() {
						public void run() {
							try {
								String getUrl = null;
								
								// Station names are URL-encoded as UTF-8 before being placed into
								// the query string.
								String from = URLEncoder.encode(start1.getText().toString(), "UTF-8");
								String to = URLEncoder.encode(end1.getText().toString(), "UTF-8");
								
								HttpClient clientInit = new HttpClient();
								// When HttpGet.isCmwap reports true, every request of this client
								// goes through the proxy host and port set here.
								if (HttpGet.isCmwap(MainActivity.this)) {
									clientInit.getHostConfiguration()
											.setProxy("10.0.0.172", 80);
								}
								
								getUrl = "http://huoche.kuxun.cn/index.php?action=segment&method=listbynamepair&from=" + from + "&to=" + to + "&x=34&y=18";
								HttpMethod getInit = new GetMethod(getUrl);
								// The redirect is not followed because the Location value itself
								// carries the station codes parsed below.
								getInit.setFollowRedirects(false);
								clientInit.executeMethod(getInit);
								
								new String(getInit.getResponseBodyAsString().getBytes("ISO-8859-1"), "UTF-8");
								// A reply with no Location header is reported as "no such route"
								// through error1, with no JSON request made.
								if(getInit.getResponseHeader("Location")==null) {
									handler.post(error1);
									getInit.releaseConnection();
								} else {
									String locStr = getInit.getResponseHeader("Location").getValue();
									getInit.releaseConnection();
									
									// The Location is split on '-': part 1 is the start code, and
									// part 2 up to its first '.' is the end code. For example,
									// "/a-bj-sh.html" gives "bj" and "sh". With fewer than three
									// parts, the indexing throws, and the outer catch posts
									// netError.
									String[] tmpArray= locStr.split("-");
									
									String start = tmpArray[1];
									String end = tmpArray[2].substring(0,tmpArray[2].indexOf("."));
									
									// An end code of "q" is handled as an unknown station and
									// reported through error1.
									if (end.trim().equals("q")) {
										handler.post(error1);	//站名错误
									} else {
										String url1 = "http://huoche.kuxun.cn/index.php?action=segment&method=GetJsonListByPinyin&from=" + start + "&to=" + end;
										HttpMethod postMethod = new PostMethod(url1);
										clientInit.executeMethod(postMethod);
										String resp1 = postMethod.getResponseBodyAsString();
										postMethod.releaseConnection();
										
										JSONObject jsonObject = new JSONObject(resp1);
										
										// A reply without "segments" is read as transfer results
										// under "group"; a reply with it is read as a list of
										// direct trains.
										if(!jsonObject.has("segments")) {
											String group = jsonObject.getString("group");
											
											try {
												// The raw group text overwrites the private file
												// group.xml each time. A write failure is ignored so
												// the results are still shown.
												OutputStream outstream = MainActivity.this.openFileOutput("group.xml", Context.MODE_PRIVATE );
												OutputStreamWriter outstreamwriter = new OutputStreamWriter(outstream);
												outstreamwriter.write(group);
												outstreamwriter.close();
												outstream.close();
											} catch (Exception e) {}
											
											// Each level is stored as JSON text and parsed again:
											// group holds "time", which holds "cnt" and "datas".
											// Entries in datas are keyed "1" to "cnt", so cnt 2
											// reads keys "1" and "2" into l1[0] and l1[1].
											JSONObject jo_tmp1 = new JSONObject(group);
											String time = jo_tmp1.getString("time");
											JSONObject jo_tmp2 = new JSONObject(time);
											int cnt = jo_tmp2.getInt("cnt");
											JSONObject jo_arrData = new JSONObject(jo_tmp2.getString("datas"));
											
											l1 = new LinearLayout[cnt];
											LinearLayout tmpLlayout;
											TextView tmpTextV;
											JSONObject jo_tmp;
											for (int i = 1; i <= cnt; i++) {
												jo_tmp = new JSONObject(jo_arrData.getString(String.valueOf(i)));
												// 创建
												tmpLlayout = new LinearLayout(MainActivity.this);
												LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.FILL_PARENT,
														LinearLayout.LayoutParams.WRAP_CONTENT);
												tmpLlayout.setLayoutParams(para);
												tmpLlayout.setBackgroundResource(R.drawable.top);
												tmpLlayout.setOrientation(LinearLayout.VERTICAL);

												// Each transfer row has three lines (first leg,
												// transfer city and wait, second leg) and no
												// buttons, so detailKeys1 and yupiaoQueries1 are
												// left as they were.
												tmpTextV = new TextView(
														MainActivity.this);
												tmpTextV.setPadding(6, 10, 0, 0);
												tmpTextV.setTextColor(Color.RED);
												tmpTextV.setText(jo_tmp.getString("trainCode1")
														+ " " + jo_tmp.getString("fromStation1")
														+ "→"
														+ jo_tmp.getString("toStation1")
														+ " " + jo_tmp.getString("fromTime1")
														+ " "
														+ jo_tmp.getString("toTime1"));
												tmpLlayout.addView(tmpTextV);
												tmpTextV = new TextView(MainActivity.this);
												tmpTextV.setPadding(20, 0, 0, 0);
												tmpTextV.setTextColor(Color.RED);
												tmpTextV.setText(jo_tmp.getString("transferCityName")
														+ "中转  "
														+ jo_tmp.getString("transferTime"));
												tmpLlayout.addView(tmpTextV);
												tmpTextV = new TextView(MainActivity.this);
												tmpTextV.setPadding(6, 0, 0, 10);
												tmpTextV.setTextColor(Color.RED);
												tmpTextV.setText(jo_tmp.getString("trainCode2")
														+ " " + jo_tmp.getString("fromStation2")
														+ "→"
														+ jo_tmp.getString("toStation2")
														+ " " + jo_tmp.getString("fromTime2")
														+ " "
														+ jo_tmp.getString("toTime2"));
												tmpLlayout.addView(tmpTextV);

												l1[i-1] = tmpLlayout;
											}

										} else {
											
											// The segments array is read as text and parsed again;
											// the arrays below are all sized to its length, so
											// indexes line up across them.
											JSONArray jsonArray = new JSONArray(jsonObject.getString("segments"));
	
											l1 = new LinearLayout[jsonArray.length()];
	
											LinearLayout tmpLlayout;
											TextView tmpTextV;
	
											detailKeys1 = new String[jsonArray.length()];
											yupiaoQueries1 = new String[jsonArray.length()];
	
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jb = jsonArray.getJSONObject(i);
												// 创建
												tmpLlayout = new LinearLayout(MainActivity.this);
												LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.FILL_PARENT,
														LinearLayout.LayoutParams.WRAP_CONTENT);
												tmpLlayout.setLayoutParams(para);
												tmpLlayout.setBackgroundResource(R.drawable.top);
												
												String strTmp = jb.getString("traincode");
												String fromstationname = jb.getString("fromstationname");
												String tostationname = jb.getString("tostationname");
												tmpTextV = new TextView(MainActivity.this);
												tmpTextV.setPadding(6, 10, 0, 0);
												tmpTextV.setTextColor(Color.RED);
												tmpTextV.setText(strTmp + " " +fromstationname + "→" + tostationname + " " + jb.getString("fromtime") + " " + jb.getString("totime"));
												// A weight of 1 lets the text take the width the two
												// buttons leave, which keeps the buttons at the
												// right edge.
												LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
												tmpTextV.setLayoutParams(tvParams);
												tmpLlayout.addView(tmpTextV);
												
												// 按钮
												TextView tmpBtn = new TextView(MainActivity.this);
												tmpBtn.setText(getResources().getString(R.string.detail));
												tmpBtn.setTextSize(20);
												tmpBtn.setTextColor(Color.GREEN);
												// The id holds the row index, offset by 100, for the
												// listener below: row 3 gets id 103 and reads
												// detailKeys1[3]. Each listener reads the id of its
												// own view v.
												tmpBtn.setId(i + 100);
												detailKeys1[i] = jb.getString("traincode") + ":" + jb.getString("fromstationpy") + ":" + jb.getString("tostationpy");
												tmpBtn.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														try {
															// detailKeys1 is a field that is replaced by the next
															// query. A button left over from an older list reads
															// the newer array at its index.
															String[] parts = detailKeys1[v.getId() - 100].split(":");
															// The key is split back into train code, from pinyin
															// and to pinyin and placed into the detail URL
															// handed to ToDetail.
															String url1 = "http://huoche.kuxun.cn/index.php?action=segment&method=DetailByCodeAndStation&code=" + parts[0] + "&frompy=" + parts[1] + "&topy=" + parts[2];
															// 实例化意图对象
															Intent intent = new Intent(MainActivity.this, ToDetail.class);
															intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
															// 实例化Bundle对象
															Bundle bundle = new Bundle();
															bundle.putString("str", url1);
															intent.putExtras(bundle);
															// 通过Activity的成员方法，传递这个意图对象
															MainActivity.this.startActivity(intent);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
												tmpLlayout.addView(tmpBtn);
	
												tmpBtn = new TextView(MainActivity.this);
												tmpBtn.setText(getResources().getString(R.string.yupiao));
												
												tmpBtn.setTextSize(20);
												tmpBtn.setTextColor(Color.GREEN);
												tmpBtn.setPadding(8, 10, 6, 0);
												// Ticket buttons carry the row index offset by 1000,
												// so row 2 has id 1002 and reads yupiaoQueries1[2].
												tmpBtn.setId(i + 1000);
												
												String yupiaoqurl = jb.getString("yupiaoqurl");
												// For example, "q?from=a&to=b&date=d" becomes
												// "from=a&to=b". If "from" is absent, indexOf gives
												// -1, substring throws, and the whole query ends in
												// netError.
												if (yupiaoqurl.indexOf("&date") == -1) {
													yupiaoQueries1[i] = yupiaoqurl.substring(yupiaoqurl.indexOf("from"), yupiaoqurl.length());
												}
												else {
													yupiaoQueries1[i] = yupiaoqurl.substring(yupiaoqurl.indexOf("from"), yupiaoqurl.indexOf("&date"));
												}
												
												tmpBtn.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														try {
															String url1 = yupiaoQueries1[v.getId() - 1000];
															// 实例化意图对象
															Intent intent = new Intent(MainActivity.this, YupiaoDetail.class);
															intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
															// 实例化Bundle对象
															Bundle bundle = new Bundle();
															bundle.putString("str", url1);
															intent.putExtras(bundle);
															// 通过Activity的成员方法，传递这个意图对象
															MainActivity.this.startActivity(intent);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
												tmpLlayout.addView(tmpBtn);
	
												l1[i] = tmpLlayout;
											}
										}
										
										// Posted only after every row is built, so a missing key
										// in any row sends the query to netError and leaves the
										// old list on screen.
										handler.post(update1);
										
										// Closes the pooled connections of this per-query client,
										// using an idle time of 0.
										clientInit.getHttpConnectionManager().closeIdleConnections(0);
									}
								}
							} catch (Exception e) {
								// Covers encoding, HTTP, header parsing and JSON failures alike
								// with the one network-error alert.
								handler.post(netError);
							}
						}
					}.start();
				} else {
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("对话框")
							.setMessage("请正确填写输入框！")
							.setPositiveButton(
									"确定",
									null).show();
				}
			}
		});
	}
	
	private void init2() {
		query2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty train code shows the input alert instead of starting a query.
				if (!codetype.getText().toString().equals("")) {
					pd = new ProgressDialog(MainActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage(getResources().getString(R.string.researching));
					pd.setIndeterminate(false);
					pd.setCancelable(true);
					pd.show();
					new Thread() {
						public void run() {
							HttpMethod postMethod;
							String getUrl = null;
							try {
								HttpClient clientInit = new HttpClient();
								if (HttpGet.isCmwap(MainActivity.this)) {
									clientInit.getHostConfiguration()
											.setProxy("10.0.0.172", 80);
								}
								// The train code is URL-encoded, as in the other two tabs.
								getUrl = "http://huoche.kuxun.cn/index.php?action=train&method=ListByCode&code=" + URLEncoder.encode(codetype.getText().toString(), "UTF-8") + "&x=55&y=11";
								HttpMethod getInit = new GetMethod(getUrl);
								getInit.setFollowRedirects(false);
								clientInit.executeMethod(getInit);
								
								// If the reply has no Location header, getResponseHeader returns
								// null, and the NullPointerException reaches the last catch as
								// netError.
								String locStr = getInit.getResponseHeader("Location").getValue();
								getInit.releaseConnection();
									
								// The Location value is a path, so the host is prefixed to form
								// the page URL fetched by POST.
								String uriCurPage = "http://huoche.kuxun.cn" + locStr;
								postMethod = new PostMethod(uriCurPage);
								clientInit.executeMethod(postMethod);
								String resp2 = postMethod.getResponseBodyAsString();
								postMethod.releaseConnection();
									
								// strList is saved before the ticket link is checked, so the
								// detail button's data changes even when error2 follows.
								strList = HtmlResult.readDivByClass(resp2, "ShowRsListInfBox"); //保存信息
									
								// The marker locates the ticket link; adding 15 skips
								// "/yuding-q.html?", and the text runs to the next double quote.
								// For example, '/yuding-q.html?from=a&to=b"' gives "from=a&to=b".
								int startYupiao = resp2.indexOf("/yuding-q.html?from=");
								if (startYupiao==-1) {
									handler.post(error2);	//车次错误
								} else {
									int endYupiao = resp2.indexOf("\"", startYupiao);
									// With no closing quote, endYupiao is -1, substring throws
									// StringIndexOutOfBoundsException, and the catch below turns
									// that into error2.
									yupiaoStr = resp2.substring(startYupiao+15,endYupiao);
									
									LinearLayout tmpLlayout;
									// A train code gives exactly one result row.
									l2 = new LinearLayout[1]; // 创建数组
									TextView tmpTextV; // 创建
									TextView tmpBtn;
									// 创建控件布局
									tmpLlayout = new LinearLayout(
											MainActivity.this);
									LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									tmpLlayout.setLayoutParams(para);
									tmpLlayout.setBackgroundResource(R.drawable.top);
									// 创建文字布局
									tmpTextV = new TextView(MainActivity.this);
									tmpTextV.setPadding(6, 10, 0, 0);
									tmpTextV.setTextColor(Color.RED);
									// Each page fragment has its tags removed by "<.+?>" and its
									// line breaks and tabs dropped, then is trimmed. The arrival
									// part also has the day words 当天 and 第二天 removed.
									tmpTextV.setText(codetype.getText().toString()
											+ " "
											+ HtmlResult.readPByClass(resp2, "RsListStart RsListText").replaceAll("<.+?>", "").replaceAll("\n|\t|\r", "").trim()
											+ "→"
											+ HtmlResult.readPByClass(resp2, "RsListEnd RsListText").replaceAll("<.+?>", "").replaceAll("\n|\t|\r", "").trim()
											+ " "
											+ HtmlResult.readDivByClass(resp2, "RslistWd_3 RslistLh c666").replaceAll("<.+?>", "").replaceAll("\n|\t|\r", "").trim()
											+ " "
											+ HtmlResult.readDivByClass(resp2, "RslistWd_4 RslistLh c666").replaceAll("<.+?>", "").replaceAll("\n|\t|\r", "").trim().replaceAll("当天", "").replaceAll("第二天", ""));
									LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
									tmpTextV.setLayoutParams(tvParams);
									tmpLlayout.addView(tmpTextV);

									// 创建状态按钮
									tmpBtn = new TextView(MainActivity.this);
									tmpBtn.setText(getResources().getString(R.string.detail));
									tmpBtn.setTextSize(20);
									tmpBtn.setTextColor(Color.GREEN);
									// ToDetail2 receives the saved HTML block, read from strList
									// at click time.
									tmpBtn.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											try {
												// 实例化意图对象
												Intent intent = new Intent(MainActivity.this,ToDetail2.class);
												intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												// 实例化Bundle对象
												Bundle bundle = new Bundle();
												bundle.putString("str", strList);
												intent.putExtras(bundle);
												// 通过Activity的成员方法，传递这个意图对象
												MainActivity.this.startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									tmpLlayout.addView(tmpBtn);
									tmpBtn = new TextView(MainActivity.this);
									tmpBtn.setText(getResources().getString(R.string.yupiao));
									
									tmpBtn.setTextSize(20);
									tmpBtn.setTextColor(Color.GREEN);
									tmpBtn.setPadding(8, 10, 6, 0);
									// YupiaoDetail receives yupiaoStr read at click time, in the
									// same "from=..." form as the ticket strings of the other
									// tabs.
									tmpBtn.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											try {
												// 实例化意图对象
												Intent intent = new Intent(MainActivity.this,YupiaoDetail.class);
												intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												// 实例化Bundle对象
												Bundle bundle = new Bundle();
												bundle.putString("str", yupiaoStr);
												intent.putExtras(bundle);
												// 通过Activity的成员方法，传递这个意图对象
												MainActivity.this.startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									tmpLlayout.addView(tmpBtn);
									l2[0] = tmpLlayout;
									
									handler.post(update2);
									
									clientInit.getHttpConnectionManager().closeIdleConnections(0);
								}
							} catch (HttpException e) {
								handler.post(netError);
							} catch (StringIndexOutOfBoundsException e) {
								handler.post(error2);	//车次错误
							} catch (Exception e) {
								handler.post(netError);
							}
						}
					}.start();
				} else {
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("对话框")
							.setMessage("请正确填写输入框！")
							.setPositiveButton("确定",null).show();
				}
			}
		});
	}
	
	private void init3() {
		query3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!stationId.getText().toString().equals("")) {
					pd = new ProgressDialog(MainActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage(getResources().getString(R.string.researching));
					pd.setIndeterminate(false);
					pd.setCancelable(true);
					pd.show();
					new Thread() {
						public void run() {
							try {
								// The encoded name is also logged under tag "AAAAAA" before the
								// request.
								String stationName = URLEncoder.encode(stationId.getText().toString(), "UTF-8");
								Log.v("AAAAAA", "stationName: " + stationName);
								HttpClient clientInit = new HttpClient();
								if (HttpGet.isCmwap(MainActivity.this)) {
									clientInit.getHostConfiguration()
											.setProxy("10.0.0.172", 80);
								}
								
								String getUrl = "http://huoche.kuxun.cn/index.php?action=station&method=listbyname&stationname=" + stationName + "&x=32&y=14";
								HttpMethod getInit = new GetMethod(getUrl);
								getInit.setFollowRedirects(false);
								clientInit.executeMethod(getInit);
								String locStr = getInit.getResponseHeader("Location").getValue();
								getInit.releaseConnection();
									
								// A Location with more than two '-' parts is an invalid city or
								// station; with exactly two, part 1 up to its first '.' is the
								// pinyin. For example, "/x-abc.html" gives "abc". One part, or no
								// '.', throws and ends in netError.
								String[] tmpArray = locStr.split("-");
								// 多于两段说明城市或车站无效
								if (tmpArray.length > 2) {
									handler.post(error3);
								} else {
									String pinyin = tmpArray[1].substring(0, tmpArray[1].indexOf("."));
									String cityUrl = "http://huoche.kuxun.cn/index.php?action=station&method=GetJsonListByPinyin&pinyin=" + pinyin;
									HttpMethod postInit = new PostMethod(cityUrl);
									clientInit.executeMethod(postInit);
									String resp = postInit.getResponseBodyAsString();
									postInit.releaseConnection();
									
									JSONObject jsonObject = new JSONObject(resp);
									// Station replies must carry "segments"; if it is missing,
									// getString throws and the query ends in netError.
									JSONArray jsonArray = new JSONArray(jsonObject.getString("segments"));
									
									// Rows have the same shape as the direct rows in init1, with
									// their own key arrays, so the two tabs never read each
									// other's data.
									l3 = new LinearLayout[jsonArray.length()];
									
									LinearLayout tmpLlayout;
									TextView tmpTextV;
									
									detailKeys3 = new String[jsonArray.length()];
									yupiaoQueries3 = new String[jsonArray.length()];
										
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jb = jsonArray.getJSONObject(i);
										// 创建
										tmpLlayout = new LinearLayout(
												MainActivity.this);
										LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										tmpLlayout.setLayoutParams(para);
										tmpLlayout.setBackgroundResource(R.drawable.top);
										String strTmp = jb.getString("traincode");
										String fromstationname = jb.getString("fromstationname");
										String tostationname = jb.getString("tostationname");
										tmpTextV = new TextView(MainActivity.this);
										tmpTextV.setPadding(6, 10, 0, 0);
										tmpTextV.setTextColor(Color.RED);
										tmpTextV.setText(strTmp + " " +fromstationname + "→" + tostationname + " " + jb.getString("fromtime") + " " + jb.getString("totime"));
										LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
										tmpTextV.setLayoutParams(tvParams);
										tmpLlayout.addView(tmpTextV);

										// 创建状态按钮
										TextView tmpBtn = new TextView(MainActivity.this);
										tmpBtn.setText(getResources().getString(R.string.detail));
										tmpBtn.setTextSize(20);
										tmpBtn.setTextColor(Color.GREEN);
										// Detail buttons carry i + 300 and ticket buttons carry i
										// + 3000, so each listener recovers its row index from its
										// own id.
										tmpBtn.setId(i + 300);
										detailKeys3[i] = jb.getString("traincode") + ":" + jb.getString("fromstationpy") + ":" + jb.getString("tostationpy");
										tmpBtn.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												try {
													String[] parts = detailKeys3[v.getId() - 300].split(":");
													String url1 = "http://huoche.kuxun.cn/index.php?action=segment&method=DetailByCodeAndStation&code=" + parts[0] + "&frompy=" + parts[1] + "&topy=" + parts[2];
													// 实例化意图对象
													Intent intent = new Intent(MainActivity.this, ToDetail.class);
													intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
													// 实例化Bundle对象
													Bundle bundle = new Bundle();
													bundle.putString("str", url1);
													intent.putExtras(bundle);
													// 通过Activity的成员方法，传递这个意图对象
													MainActivity.this.startActivity(intent);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
										tmpLlayout.addView(tmpBtn);
										tmpBtn = new TextView(MainActivity.this);
										tmpBtn.setText(getResources().getString(R.string.yupiao));
										
										tmpBtn.setTextSize(20);
										tmpBtn.setTextColor(Color.GREEN);
										tmpBtn.setPadding(8, 10, 6, 0);
										tmpBtn.setId(i + 3000);
										
										String yupiaoqurl = jb.getString("yupiaoqurl");
										if (yupiaoqurl.indexOf("&date") == -1) {
											yupiaoQueries3[i] = yupiaoqurl.substring(yupiaoqurl.indexOf("from"), yupiaoqurl.length());
										}
										else {
											yupiaoQueries3[i] = yupiaoqurl.substring(yupiaoqurl.indexOf("from"), yupiaoqurl.indexOf("&date"));
										}
											
										tmpBtn.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												try {
													String url1 = yupiaoQueries3[v.getId() - 3000];
													// 实例化意图对象
													Intent intent = new Intent(MainActivity.this, YupiaoDetail.class);
													intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
													// 实例化Bundle对象
													Bundle bundle = new Bundle();
													bundle.putString("str", url1);
													intent.putExtras(bundle);
													// 通过Activity的成员方法，传递这个意图对象
													MainActivity.this.startActivity(intent);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
										tmpLlayout.addView(tmpBtn);
										l3[i] = tmpLlayout;
									}
										
									handler.post(update3);
										
									// Closes the pooled connections of this query's client once
									// the rows have been handed to the UI thread.
									clientInit.getHttpConnectionManager().closeIdleConnections(0);
								}
							} catch (Exception e) {
								Log.v("AAAAAA", "error: "+e.getMessage());
								handler.post(netError);
							}
						}
					}.start();
				} else {
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("对话框")
							.setMessage("请正确填写输入框！")
							.setPositiveButton("确定",null).show();
				}
			}
		});
	}
	
	/**
	 * Created during field initialisation, which runs when the activity is constructed, so the
	 * Runnables below run on that thread's looper. Each Runnable only forwards to the private
	 * method of the same name.
	 */
	final Handler handler = new Handler();
	final Runnable update1 = new Runnable() {
		public void run() {
			update1();
		}
	};
	
	final Runnable update2 = new Runnable() {
		public void run() {
			update2();
		}
	};
	
	final Runnable update3 = new Runnable() {
		public void run() {
			update3();
		}
	};
	
	final Runnable error1 = new Runnable() {
		public void run() {
			error1();
		}
	};
	
	final Runnable error2 = new Runnable() {
		public void run() {
			error2();
		}
	};
	
	final Runnable error3 = new Runnable() {
		public void run() {
			error3();
		}
	};
	
	final Runnable netError = new Runnable() {
		public void run() {
			netError();
		}
	};
	
	/**
	 * Old rows are removed before the new ones are added, so each query replaces the tab's list.
	 * The array is then dropped and the dialog closed.
	 */
	private void update1() {
		list1.removeAllViews();
		for (int i = 0; i < l1.length; i++) {
			list1.addView(l1[i]);
		}
		l1 = null;
		pd.cancel();
	}
	
	/**
	 * Always adds exactly one row, built by the train-code query.
	 */
	private void update2() {
		list2.removeAllViews();
		for (int i = 0; i < l2.length; i++) {
			list2.addView(l2[i]);
		}
		l2 = null;
		pd.cancel();
	}
	
	private void update3() {
		list3.removeAllViews();
		for (int i = 0; i < l3.length; i++) {
			list3.addView(l3[i]);
		}
		l3 = null;
		pd.cancel();
	}

	/**
	 * Leaves list1 unchanged, so the previous results stay visible under the alert.
	 */
	private void error1() {
		new AlertDialog.Builder(MainActivity.this)
				.setTitle("对话框")
				.setMessage("没有此线路信息！")
				.setPositiveButton(
						"确定",
						null).show();
		pd.cancel();
	}
	
	/**
	 * Used both for a page with no ticket link and for substring failures while parsing the train
	 * page.
	 */
	private void error2() {
		new AlertDialog.Builder(MainActivity.this)
				.setTitle("对话框")
				.setMessage("请输入完整正确的车次信息！")
				.setPositiveButton(
						"确定",
						null).show();
		pd.cancel();
	}
	
	/**
	 * Posted when the station redirect splits into more than two '-' parts.
	 */
	private void error3() {
		new AlertDialog.Builder(MainActivity.this)
				.setTitle("对话框")
				.setMessage("请正确填写城市或车站！")
				.setPositiveButton(
						"确定",
						null).show();
		pd.cancel();
	}
	
	/**
	 * Shared by all three tabs for any failure their catch blocks map to the network message.
	 */
	private void netError() {
		new AlertDialog.Builder(MainActivity.this)
				.setTitle("对话框")
				.setMessage("网络故障，请稍候再试！")
				.setPositiveButton(
						"确定",
						null).show();
		pd.cancel();
	}

	/**
	 * Confirming dismisses the dialog and finishes the activity; cancelling only dismisses it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
						MainActivity.this.finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Only the first back-key event (repeat count 0) opens the exit dialog, so holding the key
	 * does not stack dialogs. Every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) { // 不是长按按键
				dialog();
			}
		}
		return false;
	}
	
	/**
	 * Must run after the layout is inflated, since the ad view comes from it. The unit id is set
	 * before startLoadAd.
	 */
	private void initAdd() {
		ghView_1 = (GHView)findViewById(R.id.mGHView_1);
		
		ghView_1.setAdUnitId("YOUR_AD_UNIT_ID");
		ghView_1.startLoadAd();
	}
}
