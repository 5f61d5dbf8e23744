/*
 * Fetches the ad server's raw response for a fixed query and shows it as text, so reachability and
 * content can be checked on the device. The server URL comes from a debug preference. The HTTP GET
 * runs on a background thread, and its string result is posted to the TextView on the UI thread.
 */
package com.qualetia.android.demos.tests;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.qualetia.android.demos.NamoReflection;
import com.qualetia.android.demos.R;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This activity retrieves the list of ads from ad server and displays the raw response.
 * Use this activity to ensure device can reach to ad server or debug content
 */
public class HelloAdServerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_text_activity);

		String adServerUrl = NamoReflection.getDebugPref("ad_server_url");
		// If the preference returns null, string concatenation yields a URL starting with "null".
		final String fullUrl = adServerUrl + "?android_id=1&app_id=YOUR_APP_ID";

		final TextView textView = (TextView) findViewById(R.id.text);
		AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
				protected String doInBackground(Object... params) {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(fullUrl);										
					ResponseHandler<String> resHandler = new BasicResponseHandler();
					try {
						return httpClient.execute(httpGet, resHandler);
					} catch (IOException e) {
						return "server error";
					} finally {
						// Runs whether the request succeeded or failed, releasing the connections
						// of the client built for this run.
						httpClient.getConnectionManager().shutdown();
					}					                    
				 }
	
				// Runs on the UI thread, so the TextView can be updated here.
				protected void onPostExecute(String result) {					
					textView.setText(result);
				}
			};
			// No parameters are passed, because the URL is captured from the enclosing method.
			task.execute();
	}
}
