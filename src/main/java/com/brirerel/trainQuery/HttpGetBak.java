package com.brirerel.trainQuery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Random;

public class HttpGetBak {

	/**
	 * Returns the whole body decoded as gb2312, with no status check. Errors from connecting or
	 * reading propagate to the caller.
	 */
	public static String getResult(String url,Context activity) throws Exception {
		int pathStart=url.indexOf("/", 8);
	
		String host=url.substring(7, pathStart);
		String requestPath=url.substring(pathStart, url.length());
		ConnectivityManager cManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mWifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        String apn = info == null ? null : info.getExtraInfo();
        
    	URLConnection conn;
    	
    	if(apn != null && apn.equalsIgnoreCase("cmwap")){
    		 // The proxy receives only the path, so the X-Online-Host header is what names the
    		 // server the request is for.
    		 conn = new URL("http://10.0.0.172:80"+requestPath).openConnection();
    		 conn.setRequestProperty("X-Online-Host", host);
    		 conn.setRequestProperty("Accept", "*/*");
    	}else{
    		 conn = new URL(url).openConnection();
    		conn.setDoInput(true);
    	}
		
        InputStream in = conn.getInputStream();
        InputStreamReader isr = new InputStreamReader(in, "gb2312");
        StringBuffer sb = new StringBuffer();
        String inputLine = "";
        BufferedReader inBR = new BufferedReader(isr);
        try {
            while ((inputLine = inBR.readLine()) != null) {
                // readLine strips line terminators, so each line is re-terminated with "\n"; a
                // body of "a\r\nb" comes back as "a\nb\n".
                sb.append(inputLine).append("\n");    
            }  
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and the connection's input
            // stream.
            inBR.close();
        }
        return sb.toString();
	}
	
	/**
	 * Identical to the two-argument version except that the charset name comes from code. An
	 * unknown name throws UnsupportedEncodingException before anything is read.
	 */
	public static String getResult(String url,Context activity,String code) throws Exception {
		int pathStart=url.indexOf("/", 8);
	
		String host=url.substring(7, pathStart);
		String requestPath=url.substring(pathStart, url.length());
		ConnectivityManager cManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mWifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        String apn = info == null ? null : info.getExtraInfo();
        
    	URLConnection conn;
    	
    	if(apn != null && apn.equalsIgnoreCase("cmwap")){
    		 conn = new URL("http://10.0.0.172:80"+requestPath).openConnection();
    		 conn.setRequestProperty("X-Online-Host", host);
    		 conn.setRequestProperty("Accept", "*/*");
    	}else{
    		 conn = new URL(url).openConnection();
    		conn.setDoInput(true);
    	}
		
        InputStream in = conn.getInputStream();
        InputStreamReader isr = new InputStreamReader(in, code);
        StringBuffer sb = new StringBuffer();
        String inputLine = "";
        BufferedReader inBR = new BufferedReader(isr);
        try {
            while ((inputLine = inBR.readLine()) != null) {
                sb.append(inputLine).append("\n");    
            }  
        } finally {
            inBR.close();
        }
        return sb.toString();
	}

	/**
	 * Writes the body under a generated timestamp-plus-random ".png" name inside path, which must
	 * end with a separator. Returns that name, or an empty string if anything throws.
	 */
	public static String downFile(String url,String path,Context activity) {
		String name="";
		try{  
			 int pathStart=url.indexOf("/", 8);
				
				String host=url.substring(7, pathStart);
				String requestPath=url.substring(pathStart, url.length());
				ConnectivityManager cManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		        NetworkInfo.State mWifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		        String apn = info == null ? null : info.getExtraInfo();
		        URLConnection connection;
		    	if(apn != null && apn.equalsIgnoreCase("cmwap")){
		    		connection = new URL("http://10.0.0.172:80"+requestPath).openConnection();
		    		connection.setRequestProperty("X-Online-Host", host);
		    		connection.setRequestProperty("Accept", "*/*");
		    	}else{
		    		connection = new URL(url).openConnection();
		    		connection.setDoInput(true);
		    	}

	        

			String hz=".png";
			      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			      name = sdf.format(new java.util.Date());
			      name += Long.toString(Math.abs(new Random().nextInt()*100000)) + hz;
			     File file = new File(path+name);
			      
			     File dirs = new File(path); 
			     if(!dirs.exists())
			      {
			      	dirs.mkdir();
			      }
			      // The output file is created before the input stream is requested, so a failed
			      // request can leave an empty file behind while the method returns an empty
			      // string.
			      OutputStream os = new FileOutputStream(file);
			      InputStream is = null;
			      try {
			    	is = connection.getInputStream();			    
			      byte[] buff = new byte[1024];
			      while(true)
			      {
			     		int readed = is.read(buff);
			      	if(readed == -1)
			      	{
			      		break;
			      	}
			      	// Each chunk is copied into an array of exactly the bytes read, so
			      	// write(byte[]) writes only those bytes.
			      	byte[] temp = new byte[readed];
			      	System.arraycopy(buff, 0, temp, 0, readed);
			      	os.write(temp);
			      }
			      } finally {
			      // is stays null if getInputStream throws, hence the null check before closing.
			      if (is != null) is.close();
			      os.close();
			      }
		 }catch(Exception e){ name = ""; }
		 return name;
	}
	
	/**
	 * Downloads into /sdcard/download/fileName after deleting any previous copy. Returns the File,
	 * or null after printing the stack trace on any failure.
	 */
	public static File downLoadFile(String url,String fileName,Context activity) {
		String path="/sdcard/download";
		File tmpFile = new File(path);
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		final File file = new File(path + "/" + fileName);
		if(file.exists()){
			file.delete();
		}
		try {
			int pathStart=url.indexOf("/", 8);
			String host=url.substring(7, pathStart);
			String requestPath=url.substring(pathStart, url.length());
			ConnectivityManager cManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        String apn = info == null ? null : info.getExtraInfo();
	        URLConnection conn;
	    	if(apn != null && apn.equalsIgnoreCase("cmwap")){
	    		 conn = new URL("http://10.0.0.172:80"+requestPath).openConnection();
	    		 conn.setRequestProperty("X-Online-Host", host);
	    		 conn.setRequestProperty("Accept", "*/*");
	    	}else{
	    		 conn = new URL(url).openConnection();
	    		conn.setDoInput(true);
	    	}
	        
	        try {
				InputStream in;
					in = conn.getInputStream();
				
					FileOutputStream fos = new FileOutputStream(file);
					try {

					// The copy uses a 256-byte buffer and writes each chunk as it is read.
					byte[] buf = new byte[256];
					conn.connect();
					double count = 0;
					{
						// count stays 0, so the loop exits only when read returns 0 or less or
						// when the stream is null.
						while (count <= 100) {
							if (in != null) {
								int numRead = in.read(buf);
								if (numRead <= 0) {
									break;
								} else {
									fos.write(buf, 0, numRead);
								}
							} else {
								break;
							}
						}
					}
					} finally {
					// The file is closed before the input stream; both closes run even when a read
					// fails.
					fos.close();
					in.close();
					}
				
	        } catch (IOException e) {
				// An IOException while opening or copying returns null here; other exceptions
				// reach the outer catch, which also returns null.
				e.printStackTrace();
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
		/**
		 * Same APN test as the other helper: true only when the mobile NetworkInfo exists and its
		 * extra info is "cmwap" ignoring case.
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
