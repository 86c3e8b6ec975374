/*
 * Talks to the update server. checkUpdate fetches a one-line version description and parses it
 * into a Result. downloadSofeWare streams the named package into the download folder while posting
 * percent progress to a dialog through a Handler. Both methods block on network I/O, catch and log
 * every exception, and report failure only through a Result whose fields were left unfilled.
 */
package com.leo.incomingcall;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpRequestUtil {
	
	// 更新服务器，可由系统属性 sicm.update.host 指定
	private static final String update_host = System.getProperty("sicm.update.host", "updates.example");
	/**
	 * The host comes from the sicm.update.host system property when it is set, and both URLs are
	 * built once at class load.
	 */
	private static final String update_check_url = "https://" + update_host + "/sicm/version_info.txt";
	private static final String update_software_url = "https://" + update_host + "/download/";
	
	/**
	 * The version is substituted for %s to form the package file name.
	 */
	private static final String software_name  = "SuperIncomingCallManager(%s).apk";
	
	public static Result checkUpdate(){
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpPost request = new HttpPost(update_check_url);
		
		Result result = new Result();
		try 
		{
			// Read timeout of 60 seconds.
			httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			HttpResponse response = httpClient.execute(request);
			
			int resCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == resCode)
			{
				InputStream reader = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(reader));
				String text = br.readLine();
				
				// 格式：版本级别 版本号
				if (text != null)
				{
					text = text.trim();
					
					String[] temp = text.split(" ");
					// The first line holds "level version", e.g. "3 1.3" gives level 3 and version
					// "1.3".
					result.lastestLevel = Integer.parseInt(temp[0]);
					result.lastestVersion = temp[1];
					result.success = true;
					result.code = 0;
				}
				
				reader.close();
			} 
		}
		catch (Exception e) 
		{
			Log.e(HttpRequestUtil.class.getSimpleName(), "", e);
		} finally {
			// Runs on success and failure alike and releases the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		
		
		return result;
	}
	
	public static Result downloadSofeWare(String version, final Handler handler, final ProgressDialog dialog){
		String fileName = String.format(software_name, version);
		Result result = new Result();
		try 
		{
			URL url = new URL(update_software_url + fileName);
			URLConnection conn = url.openConnection();
			conn.connect();
			
			InputStream is = conn.getInputStream();
			int total = conn.getContentLength(); 
			FileOutputStream os = new FileOutputStream(Constant.DOWNLOAD_DIR + fileName);
			byte[] buffer = new byte[1024];
			int len = -1;
			int total_len = 0;
			
			
			// read returns -1 only at the end of the stream, which ends the loop.
			while ((len = is.read(buffer)) >= 0) 
			{
				os.write(buffer, 0, len);
				
				total_len += len;
				// Percent of the reported content length, e.g. 512000 of 1024000 bytes gives 50;
				// it is posted to the handler so the dialog is updated on that handler's thread.
				final int progress = (total_len * 100) / total;
				
				handler.post(new Runnable(){

					@Override
					public void run() {
						dialog.setProgress(progress);
					}
				});
			}
			
			os.flush();
			os.close();
			is.close();
			
			// Code 0 and the file name are set only after the whole stream has been written and
			// closed.
			result.code = 0;
			result.fileName = fileName;
		}
		catch(Exception ex){
			Log.e(HttpRequestUtil.class.getSimpleName(), "", ex);
		}
		
		return result;
	}
}
