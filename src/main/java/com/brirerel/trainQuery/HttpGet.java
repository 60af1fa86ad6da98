package com.brirerel.trainQuery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGet {
	/**
	 * Returns the body decoded as gb2312 when the status is 200, and an empty string for any other
	 * status. Network and parsing failures are thrown to the caller.
	 */
	public static String getResult(String url, Context activity)
			throws Exception {
		int pathStart = url.indexOf("/", 8);

		String host = url.substring(7, pathStart);
		String requestPath = url.substring(pathStart, url.length());
		ConnectivityManager cManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mWifi = cManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		// A missing mobile NetworkInfo yields a null APN, which the check below treats as a direct
		// connection.
		String apn = info == null ? null : info.getExtraInfo();
		String result = "";
		HttpClient c = new DefaultHttpClient();
		HttpHost h = new HttpHost(host);
		org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(
				requestPath);
		if (apn != null && apn.equalsIgnoreCase("cmwap")) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			// Sets the client-wide default route, so the request goes through the proxy while the
			// target host stays h.
			c.getParams().setParameter("http.route.default-proxy", proxy);
		}
		// The request path is relative, so the target host has to be passed separately here.
		HttpResponse response = c.execute(h, httpGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(response.getEntity(), "gb2312");
		}

		return result;
	}
	
	/**
	 * Same flow as the two-argument overload, except that the body is decoded with the charset
	 * name in code instead of gb2312.
	 */
	public static String getResult(String url, Context activity,String code)
	throws Exception {
	int pathStart = url.indexOf("/", 8);
	
	String host = url.substring(7, pathStart);
	String requestPath = url.substring(pathStart, url.length());
	ConnectivityManager cManager = (ConnectivityManager) activity
	.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo info = cManager
	.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	NetworkInfo.State mWifi = cManager.getNetworkInfo(
	ConnectivityManager.TYPE_WIFI).getState();
	String apn = info == null ? null : info.getExtraInfo();
	String result = "";
	HttpClient c = new DefaultHttpClient();
	HttpHost h = new HttpHost(host);
	org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(
	requestPath);
	if (apn != null && apn.equalsIgnoreCase("cmwap")) {
	HttpHost proxy = new HttpHost("10.0.0.172", 80);
	c.getParams().setParameter("http.route.default-proxy", proxy);
	}
	HttpResponse response = c.execute(h, httpGet);
	if (response.getStatusLine().getStatusCode() == 200) {
	result = EntityUtils.toString(response.getEntity(), code);
	}

	return result;
	}

	/**
	 * Saves the body into directory path under a generated name and returns that name. It returns
	 * an empty string if any step throws, including a URL with no path slash.
	 */
	public static String downFile(String url, String path, Context activity) {
		String name = "";
		try {
			int pathStart = url.indexOf("/", 8);
			String host = url.substring(7, pathStart);
			String requestPath = url.substring(pathStart, url.length());
			ConnectivityManager cManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mWifi = cManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			String apn = info == null ? null : info.getExtraInfo();


			HttpClient c = new DefaultHttpClient();
			HttpHost h = new HttpHost(host);
			org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(
					requestPath);
			if (apn != null && apn.equalsIgnoreCase("cmwap")) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				c.getParams().setParameter("http.route.default-proxy", proxy);
			}
			HttpResponse response = c.execute(h, httpGet);

			String hz = ".png";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			name = sdf.format(new java.util.Date());
			// The name is the 14-digit local timestamp, then the digits of abs(random * 100000),
			// then ".png". The random part lowers the chance that two downloads in the same second
			// share a name.
			name += Long.toString(Math.abs(new Random().nextInt() * 100000))
					+ hz;
			// path is joined without a separator, so it must end with one; for example
			// "/sdcard/x/" gives "/sdcard/x/<name>.png".
			File file = new File(path + name);

			File dirs = new File(path);
			// mkdir creates only the last directory level. If the parent is missing, the
			// FileOutputStream below throws and the method returns an empty string.
			if (!dirs.exists()) {
				dirs.mkdir();
			}
			// For any status other than 200, nothing is written, but the generated name is still
			// returned.
			if (HttpURLConnection.HTTP_OK == response.getStatusLine()
					.getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					FileOutputStream f = new FileOutputStream(file);
					try {
						InputStream is = entity.getContent();
						int l = -1;
						byte[] tmp = new byte[1024];
						while ((l = is.read(tmp)) != -1) {
							f.write(tmp, 0, l);
						}
						f.flush();
					} finally {
						// Closing in finally releases the file handle even when reading the entity
						// fails partway.
						f.close();
					}
				}
				if (entity != null) {
					// Consuming the entity after writing releases the connection resources held by
					// the response.
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			name = "";
		}
		return name;
	}

	/**
	 * Downloads into /sdcard/download under the caller's fileName and returns the File. If
	 * anything throws, it prints the stack trace and returns null.
	 */
	public static File downLoadFile(String url, String fileName,
			Context activity) {
		String path = "/sdcard/download";
		File tmpFile = new File(path);
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		final File file = new File(path + "/" + fileName);
		if (file.exists()) {
			// Because any previous copy is removed first, a non-200 response returns a File that
			// does not exist, which callers can detect with exists().
			file.delete();
		}
		try {

			int pathStart = url.indexOf("/", 8);
			String host = url.substring(7, pathStart);
			String requestPath = url.substring(pathStart, url.length());
			ConnectivityManager cManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			String apn = info == null ? null : info.getExtraInfo();

			HttpClient c = new DefaultHttpClient();
			HttpHost h = new HttpHost(host);
			org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(
					requestPath);
			if (apn != null && apn.equalsIgnoreCase("cmwap")) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				c.getParams().setParameter("http.route.default-proxy", proxy);
			}
			HttpResponse response = c.execute(h, httpGet);
			if (HttpURLConnection.HTTP_OK == response.getStatusLine()
					.getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					FileOutputStream f = new FileOutputStream(file);
					try {
						InputStream is = entity.getContent();
						int l = -1;
						byte[] tmp = new byte[1024];
						while ((l = is.read(tmp)) != -1) {
							f.write(tmp, 0, l);
						}
						f.flush();
					} finally {
						f.close();
					}
				}
				if (entity != null) {
					entity.consumeContent();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
	/**
	 * Reports whether the mobile network's APN extra info equals "cmwap" ignoring case. This is
	 * the same test the fetch and download methods use to choose the proxy.
	 */
	public static boolean isCmwap(Context activity){
		 ConnectivityManager cManager = (ConnectivityManager) activity
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		 
	NetworkInfo info = cManager
			.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	String apn = info == null ? null : info.getExtraInfo();
	return apn != null && apn.equalsIgnoreCase("cmwap");
	}
}
