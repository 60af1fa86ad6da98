/*
 * Shows the remaining ticket counts for one train in a WebView table and lets the user change the
 * date or forward the result by SMS. onCreate parses the train code and stations from the str
 * extra, then queries today's counts on a worker thread. Each date picked runs the same query for
 * that date. Every reply is cut to its outer JSON object, turned into an HTML table posted to the
 * UI thread, and copied into allStr, which the SMS button strips to plain text. Any failure in a
 * query shows the netError dialog.
 */
package com.brirerel.trainQuery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.json.JSONObject;

public class AddYupiao extends Activity {
    WebView wv = null;
    Button ring = null;
    /**
     * Holds the HTML of whichever query finished last. The SMS button rewrites it in place to
     * plain text.
     */
    String allStr = "";
    /**
     * Window width in pixels, read once in onCreate; every table is drawn at 90% of it.
     */
    private int screenWidth;
    /**
     * code is the part of the train code before any slash and is used for the query and the reply
     * lookup. fullCode keeps the whole value for display.
     */
    private String code;
    private String fullCode;
    private String from;
    private String to;
    private Calendar c;
    private DatePicker dpicker;
    private String strUrl;

    /**
     * Escapes HTML special characters. String.valueOf turns a null field into the text null
     * instead of throwing.
     */
    private static String htmlText(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /** Shown on the UI thread when a query or its reply fails. */
    private final Runnable netError = new Runnable() {
        public void run() {
            new AlertDialog.Builder(AddYupiao.this).setTitle("对话框").setMessage("网络故障，请稍候再试！").setPositiveButton("确定", null).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);    
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏    
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        c = Calendar.getInstance();
        WindowManager wm = this.getWindowManager();
    	Display display = wm.getDefaultDisplay();
    	screenWidth = display.getWidth();
        setContentView(R.layout.addyupiao);
        
        wv = (WebView) findViewById(R.id.WebViewYu1);
        
    	// Expects at least three &-separated pairs in the order from, to, train code.
    	strUrl = getIntent().getExtras().getString("str").trim();
		String[] strUrlArray = strUrl.split("&");
		// A malformed extra is swallowed. Any field not yet set stays null, and the queries below
		// still run with null in the URL and headings.
		try{
			// Example: from=A&to=B&trainCode=K1%2FK2 decodes to fullCode K1/K2 and code K1.
			code = URLDecoder.decode(strUrlArray[2].split("=")[1], "UTF-8");
			fullCode = code;
			if (code.indexOf("/") != -1) {
    			code = code.split("/")[0];
			}
	    	from = URLDecoder.decode(strUrlArray[0].split("=")[1], "UTF-8");
	    	to = URLDecoder.decode(strUrlArray[1].split("=")[1], "UTF-8");
    	}catch (Exception e) {
    		
    	}
    	// Runs the first query off the main thread, for the day held in c.
    	new Thread() {
    	public void run() {
    	try{
    		// Here the month is not zero-padded but the day is, and both feed only the heading, so
    		// March 5 shows as 3月05日. The URL date comes from the formatter below.
    		String monthNow = String.valueOf(c.get(Calendar.MONTH)+1);
    		String dayNow = "";
    		if (c.get(Calendar.DAY_OF_MONTH) < 10){
    			dayNow = "0"+String.valueOf(c.get(Calendar.DAY_OF_MONTH));
    		} else {
    			dayNow = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
    		}
    		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
        	String date = sDateFormat.format(new java.util.Date());  
        	// This first query sets no proxy, unlike the picker's queries.
        	String url = "http://www.12306.com/api.php?action=remain&date=" + date + "&startStation=&arriveStation=&trainCode=" + code;
			HttpClient hc = new HttpClient(); 
			HttpConnectionManagerParams httpConnectionManagerParams = hc.getHttpConnectionManager().getParams();
			httpConnectionManagerParams.setConnectionTimeout(15000);// 连接超时
			httpConnectionManagerParams.setSoTimeout(20000);// 读取数据超时
			HttpMethod get = new GetMethod(url);
			hc.executeMethod(get);
			String str = get.getResponseBodyAsString();
			get.releaseConnection();
			hc.getHttpConnectionManager().closeIdleConnections(0L);
			// Keeps the text from the first { to the last }, dropping any wrapper around the JSON
			// object. With no brace, indexOf gives -1, substring throws, and netError is shown.
			str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
			JSONObject jb = new JSONObject(str);
			String item = jb.getString("item");
			// An item of [] or null means no counts for that day, so only the heading row is
			// built.
			if (item.equals("[]") || item.equals("null")) {
				// The width renders as a double; for example, a 480-pixel screen gives 432.0.
				StringBuffer sbTmp = new StringBuffer(
					"<table border=\"1\" align=\"center\" cellpadding=\"4\" bordercolor=#3366cc style=\"border-collapse: collapse\" width=\"" + 
					screenWidth*0.9 +"\">");
				sbTmp.append("<tr><td  bgColor=\"#6699cc\" colSpan=\"2\">" +
						htmlText(fullCode) + "(" + htmlText(from) + "-" + htmlText(to) + ") " + monthNow + "月" + dayNow + "日无余票信息(" + htmlText(jb.getString("title")) + "):</td></tr>");
				sbTmp.append("</table>");
				allStr = sbTmp.toString();
				// The WebView is only touched on the UI thread, so the finished table is posted
				// there. sbTmp is captured by the Runnable and never reassigned.
				runOnUiThread(new Runnable() { public void run() { wv.loadDataWithBaseURL("about:blank", sbTmp.toString(), "text/html","UTF-8", null); } });
			} else {
				// item is a JSON object keyed by train code. The short code picks this train's
				// entry, whose nine fields fill the rows below, and any missing field throws into
				// netError.
				String cont = new JSONObject(item).getString(code);
				JSONObject json = new JSONObject(cont);
				StringBuffer sbTmp = new StringBuffer(
					"<table border=\"1\" align=\"center\" cellpadding=\"4\" bordercolor=#3366cc style=\"border-collapse: collapse\" width=\"" + 
					screenWidth*0.9+"\">");
				sbTmp.append("<tr><td  bgColor=\"#6699cc\" colSpan=\"2\">" + 
						htmlText(fullCode) + "(" + htmlText(from) + "-" + htmlText(to) + ") " + monthNow + "月" + dayNow + "日余票信息(" + htmlText(jb.getString("title")) + "):</td></tr>");
				sbTmp.append("<tr bgColor=\"#efflf3\"><td>硬座</td><td>" + htmlText(json.getString("hard-seat")) + "</td></tr>");
				sbTmp.append("<tr bgColor=\"#efflf3\"><td>软座</td><td>" + htmlText(json.getString("soft-seat")) + "</td></tr>");
				sbTmp.append("<tr bgColor=\"#efflf3\"><td>硬卧</td><td>" + htmlText(json.getString("hard-sleeper")) + "</td></tr>");
				sbTmp.append("<tr bgColor=\"#efflf3\"><td>软卧</td><td>" + htmlText(json.getString("soft-sleeper")) + "</td></tr>");
				sbTmp.append("<tr bgColor=\"#efflf3\"><td>特等座</td><td>" + htmlText(json.getString("best-seat")) + "</td></tr>");
				sbTmp.append("<tr bgColor=\"#efflf3\"><td>一等座</td><td>" + htmlText(json.getString("one-seat")) + "</td></tr>");
				sbTmp.append("<tr bgColor=\"#efflf3\"><td>二等座</td><td>" + htmlText(json.getString("two-seat")) + "</td></tr>");
				sbTmp.append("<tr bgColor=\"#efflf3\"><td>高级软卧</td><td>" + htmlText(json.getString("vag-sleeper")) + "</td></tr>");
				sbTmp.append("<tr bgColor=\"#efflf3\"><td>无座</td><td>" + htmlText(json.getString("none-seat")) + "</td></tr>");
				sbTmp.append("</table>");
				allStr = sbTmp.toString();
				runOnUiThread(new Runnable() { public void run() { wv.loadDataWithBaseURL("about:blank", sbTmp.toString(), "text/html","UTF-8", null); } });
			}
    	}catch (Exception e) {
    		// A network failure, a bad substring or a missing JSON key all end in the same dialog.
    		runOnUiThread(netError);
		}
    	}
    	}.start();
    	
    	dpicker = (DatePicker) findViewById(R.id.datepicker11);
    	// The picker starts at today. Each date change runs a new query on a worker thread.
    	dpicker.init(c.get(Calendar.YEAR),
    			 c.get(Calendar.MONTH),
    			 c.get(Calendar.DAY_OF_MONTH),  
    				new DatePicker.OnDateChangedListener() {
    			@Override  
    			public void onDateChanged(DatePicker view, int year,  
    					int monthOfYear, int dayOfMonth) {
    				// Both parts are zero-padded to fit the yyyy-MM-dd form, so month index 2 and
    				// day 5 give 03 and 05, since the month index starts at zero.
    				String monthNow = "";
    	    		String dayNow = "";
    	    		
    				if (monthOfYear + 1 < 10){
    					monthNow = "0"+String.valueOf(monthOfYear+1);
    	    		} else {
    	    			monthNow = String.valueOf(monthOfYear+1);
    	    		}
    	    		if (dayOfMonth < 10){
    	    			dayNow = "0"+String.valueOf(dayOfMonth);
    	    		} else {
    	    			dayNow = String.valueOf(dayOfMonth);
    	    		} 
    				final String url = "http://www.12306.com/api.php?action=remain&date=" + year+"-"+monthNow+"-"+dayNow + "&startStation=&arriveStation=&trainCode=" + code;
    				// Final copies let the worker thread use the picked date in its heading.
    				final String monthPicked = monthNow, dayPicked = dayNow;
    				new Thread() {
    				public void run() {
    				try {
    					HttpClient hc = new HttpClient(); 
    					// Only picker queries go through this proxy, and only when HttpGet.isCmwap
    					// reports true for this context.
    					if (HttpGet.isCmwap(AddYupiao.this)) {
    						hc.getHostConfiguration().setProxy("10.0.0.172", 80);
    					}
    					HttpConnectionManagerParams httpConnectionManagerParams = hc.getHttpConnectionManager().getParams();
    					httpConnectionManagerParams.setConnectionTimeout(15000);// 连接超时
    					httpConnectionManagerParams.setSoTimeout(20000);// 读取数据超时
    					HttpMethod get = new GetMethod(url);
    					hc.executeMethod(get);
    					String str = get.getResponseBodyAsString();
    					get.releaseConnection();
    					// Each query builds its own client, so pooled idle connections are closed
    					// right after the body is read.
    					hc.getHttpConnectionManager().closeIdleConnections(0L);
    					str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
    					JSONObject jb = new JSONObject(str);
    					String item = jb.getString("item");
    					// Same test as the first query with the branches swapped: the counts are
    					// shown unless item is [] or null.
    					if (!(item.equals("[]") || item.equals("null"))) {
    						String cont = new JSONObject(item).getString(code);
    						JSONObject json = new JSONObject(cont);
    						StringBuffer sbTmp = new StringBuffer("<table border=\"1\" align=\"center\" cellpadding=\"4\" bordercolor=#3366cc style=\"border-collapse: collapse\" width=\"" + 
    								screenWidth*0.9+"\">");
    						sbTmp.append("<tr><td  bgColor=\"#6699cc\" colSpan=\"2\">" + 
    								htmlText(fullCode) + "(" + 
    								htmlText(from) + "-" + 
    								htmlText(to) + ") " + 
    								monthPicked + "月" + 
    								dayPicked + "日余票信息(" + 
    								htmlText(jb.getString("title")) + "):</td></tr>");
    						sbTmp.append("<tr bgColor=\"#efflf3\"><td>硬座</td><td>" + 
    								htmlText(json.getString("hard-seat")) + "</td></tr>");
    						sbTmp.append("<tr bgColor=\"#efflf3\"><td>软座</td><td>" + 
    								htmlText(json.getString("soft-seat")) + "</td></tr>");
    						sbTmp.append("<tr bgColor=\"#efflf3\"><td>硬卧</td><td>" + 
    								htmlText(json.getString("hard-sleeper")) + "</td></tr>");
    						sbTmp.append("<tr bgColor=\"#efflf3\"><td>软卧</td><td>" + 
    								htmlText(json.getString("soft-sleeper")) + "</td></tr>");
    						sbTmp.append("<tr bgColor=\"#efflf3\"><td>特等座</td><td>" + 
    								htmlText(json.getString("best-seat")) + "</td></tr>");
    						sbTmp.append("<tr bgColor=\"#efflf3\"><td>一等座</td><td>" + 
    								htmlText(json.getString("one-seat")) + "</td></tr>");
    						sbTmp.append("<tr bgColor=\"#efflf3\"><td>二等座</td><td>" + 
    								htmlText(json.getString("two-seat")) + "</td></tr>");
    						sbTmp.append("<tr bgColor=\"#efflf3\"><td>高级软卧</td><td>" + 
    								htmlText(json.getString("vag-sleeper")) + "</td></tr>");
    						sbTmp.append("<tr bgColor=\"#efflf3\"><td>无座</td><td>" + 
    								htmlText(json.getString("none-seat")) + "</td></tr>");
    						sbTmp.append("</table>");
    						allStr = sbTmp.toString();
    						runOnUiThread(new Runnable() { public void run() {
    						wv.loadDataWithBaseURL("about:blank", sbTmp.toString(), "text/html","UTF-8", null);
    						// The toast confirms that a picked-date query finished; the first
    						// query shows none.
    						Toast.makeText(AddYupiao.this, AddYupiao.this.getResources().getString(R.string.researchover), Toast.LENGTH_SHORT).show();
    						} });
    					} else {
    						StringBuffer sbTmp = new StringBuffer(
    								"<table border=\"1\" align=\"center\" cellpadding=\"4\" bordercolor=#3366cc style=\"border-collapse: collapse\" width=\"" + 
    								screenWidth*0.9+"\">");
    						sbTmp.append("<tr><td  bgColor=\"#6699cc\" colSpan=\"2\">" + 
    								htmlText(fullCode) + "(" + 
    								htmlText(from) + "-" + 
    								htmlText(to) + ") " + 
    								monthPicked + "月" + 
    								dayPicked + "日无余票信息(" + 
    								htmlText(jb.getString("title")) + "):</td></tr>");
    						sbTmp.append("</table>");
    						allStr = sbTmp.toString();
    						runOnUiThread(new Runnable() { public void run() {
    						wv.loadDataWithBaseURL("about:blank", sbTmp.toString(), "text/html","UTF-8", null);
    						Toast.makeText(AddYupiao.this, AddYupiao.this.getResources().getString(R.string.researchover), Toast.LENGTH_SHORT).show();
    						} });
    					}
	        		} catch (Exception e) {
	        			runOnUiThread(netError);
	        		}
    				}
    				}.start();
    			}  
    		});
    	Button bt = (Button)findViewById(R.id.closeSubmityu1);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		ring = (Button) findViewById(R.id.ringyu1);  
		ring.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// smsto: with no number opens a message for the user to address, with the
				// plain-text table as its body.
				Uri smsToUri = Uri.parse("smsto:");
		        Intent intent = new Intent( Intent.ACTION_SENDTO, smsToUri );
		        // Example: <td>硬座</td><td>12</td> becomes 硬座12 once the tags and then all
		        // whitespace are removed. Because allStr is replaced in place, a second press
		        // sends the same text.
		        allStr = allStr.replaceAll("<.+?>", "");
		        allStr = allStr.replaceAll("\\s|\t|\r|\n", "");
		        intent.putExtra( "sms_body", allStr );
		        startActivity( intent );
			}
		});
		java.util.Date endTimeJava = new java.util.Date(110,11,31, 16, 30);
    	java.util.Date nowTimeJava = new java.util.Date();
    	if (nowTimeJava.after(endTimeJava)) {
    	}
    }
}
