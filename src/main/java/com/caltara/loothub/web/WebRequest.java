/*
 * Sends one HTTP GET or POST on an AsyncTask background thread and reports the outcome to an
 * AsyncResponse delegate on the UI thread. Constructors only store settings, and doInBackground
 * reads them to build the request. For GET it encodes jsonParams into a query string; for POST it
 * sends jsonParams as the body, or else the name-value pairs as a form. The failed flag and the
 * returned text then decide in onPostExecute whether processError or processFinish runs.
 */
package com.caltara.loothub.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.caltara.loothub.utilities.AppConstants;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebRequest extends AsyncTask<Void, Void, String> {

	Context context;
	String url = null , methodName,filePath = "",fileKey="";
	AppConstants.RequestType requestType;
	AsyncResponse delegate;
	JSONObject jsonParams;
	List<NameValuePair> nameValuePair;

	Callable<Void> viewUpdateCallback;

	ArrayList<File> imageFiles;
	/**
	 * Written only in doInBackground's catch blocks; AsyncTask makes those writes visible to
	 * onPostExecute, which reads it.
	 */
	boolean failed;
	/**
	 * Only constructor that sets methodName; it leaves jsonParams null, so it fits a POST with a
	 * form body, while a GET built with it fails once the query is built.
	 */
	public WebRequest(Context context, AsyncResponse delegate, String url, AppConstants.RequestType requestType,String methodName, List<NameValuePair> nameValuePair) {
		this.context = context;
		this.delegate = delegate;
		this.url = url;
		this.requestType = requestType;
		this.nameValuePair = nameValuePair;
		this.methodName = methodName;

	}

	/**
	 * This and the later constructors leave methodName null, so processFinish receives null as its
	 * first argument.
	 */
	public WebRequest(Context context, AsyncResponse delegate, String url, AppConstants.RequestType requestType,JSONObject jsonParams,List<NameValuePair> nameValuePair) {
		this.context = context;
		this.delegate = delegate;
		this.url = url;
		this.requestType = requestType;
		this.jsonParams = jsonParams;
		this.nameValuePair = nameValuePair;
	}

	public WebRequest(Context context, AsyncResponse delegate, String url, AppConstants.RequestType requestType,JSONObject jsonParams,List<NameValuePair> nameValuePair, Callable<Void> viewUpdateCallback) {
		this.context = context;
		this.delegate = delegate;
		this.url = url;
		this.requestType = requestType;
		this.jsonParams = jsonParams;
		this.nameValuePair = nameValuePair;
		this.viewUpdateCallback = viewUpdateCallback;
	}

	public WebRequest(Context context, AsyncResponse delegate, String url, AppConstants.RequestType requestType,JSONObject jsonParams,List<NameValuePair> nameValuePair,Callable<Void> viewUpdateCallback,String filePath,String fileKey) {
		this.context = context;
		this.delegate = delegate;
		this.url = url;
		this.requestType = requestType;
		this.jsonParams = jsonParams;
		this.nameValuePair = nameValuePair;
		this.viewUpdateCallback = viewUpdateCallback;
		this.filePath = filePath;
		this.fileKey = fileKey;
	}

	public WebRequest(Context context, AsyncResponse delegate, String url, AppConstants.RequestType requestType,JSONObject jsonParams,List<NameValuePair> nameValuePair,Callable<Void> viewUpdateCallback,ArrayList<File> filePath) {
		this.context = context;
		this.delegate = delegate;
		this.url = url;
		this.requestType = requestType;
		this.jsonParams = jsonParams;
		this.nameValuePair = nameValuePair;
		this.viewUpdateCallback = viewUpdateCallback;
		this.imageFiles = filePath;
	}
	@Override
	protected String doInBackground(Void... params) {

		// The setting loothub.server (a system property such as http://127.0.0.1:8080) sends the
		// request to that server, keeping the URL's path.
		String server = System.getProperty("loothub.server");
		if (server != null) {
			url = server + URI.create(url).getPath();
		}

		// A new client is created for every execution, so no cookies or connections carry over
		// between requests; its connections are shut down before returning.
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		String text = null;

		if(requestType == AppConstants.RequestType.GET) {

			StringBuilder builder = new StringBuilder(url);

			// The question mark is added even when there are no parameters, leaving the URL ending
			// in it.
			builder.append("?");

			try {
				// With null jsonParams this throws, and the catch below reports the request as
				// failed.
				Iterator<String> iter = jsonParams.keys();

				while (iter.hasNext()) {
					String key = iter.next();
					try {
						String value = jsonParams.getString(key);
						// Keys and values are trimmed and URL-encoded, spaces as %20.
						builder.append(URLEncoder.encode(key.trim(), "UTF-8").replace("+", "%20")+"="
								+URLEncoder.encode(value.trim(), "UTF-8").replace("+", "%20"));

						// Ampersands go only between pairs: {"q":"red hat","page":"2"} gives
						// ?q=red%20hat&page=2, in whatever order keys() yields.
						if(iter.hasNext()) {
							builder.append("&");
						}
					} catch (JSONException e) {
						// An unreadable value skips only its own key; the loop goes on with the
						// rest.
						e.printStackTrace();
					}
				}

				// Encoded pairs hold no spaces, so this only affects spaces in the base URL.
				String finalurl = builder.toString().replace(" ", "%20");
				HttpGet httpGet = new HttpGet(finalurl);
				httpGet.setHeader("User-Agent", "Android");
				httpGet.setHeader("Content-Type", "application/xml;charset=UTF-8");

				System.out.println("final url : "+finalurl);
				// Lets the client follow redirects that lead back to an already visited URL
				// instead of rejecting them.
				httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
				HttpResponse response = httpClient.execute(httpGet, localContext);
				// The status code is not checked, so an error response's body is returned and
				// later passed to processFinish like any other.
				text = EntityUtils.toString(response.getEntity(), "UTF-8");

			} catch (Exception e) {
				e.printStackTrace();
				// processError runs in onPostExecute, on the UI thread. Because text stays null,
				// processFinish is not called as well.
				failed = true;
			}
		}
		else if(requestType == AppConstants.RequestType.POST) {

			HttpPost httpPost = new HttpPost(url);
			System.out.println("final url : "+url);
			try {
				// jsonParams wins when both bodies are given; with both null the POST goes out
				// with no body.
				if (jsonParams != null) {
					StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
					httpPost.setEntity(entity);
				} else if (nameValuePair != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
				}
				// Sends the body straight away rather than waiting for a 100-continue reply.
				httpClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
				// The User-Agent comes from the runtime's http.agent system property.
				httpClient.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
				HttpResponse response = httpClient.execute(httpPost, localContext);
				text = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.i("check", "response is : " + text);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
		}

		// Reached after both branches and after caught failures, so connections are released on
		// every path that returns normally.
		httpClient.getConnectionManager().shutdown();
		return text;
	}

	@Override
	protected void onPostExecute(String results) {
		// Null means the request failed or was never sent; only failures call processError.
		if(failed) {
			// Runs on the UI thread; delegate must be non-null or this throws.
			delegate.processError();
		} else if(results!=null) {

			// An empty body arrives as an empty string, not null, so it still reaches
			// processFinish.
			delegate.processFinish(methodName, results);

		}
	}
}
