/*
 * Shows a list of shayri, with banner and full-screen ads. The list is loaded from a server in two
 * chained background requests: the first posts credentials to get an API key, and its post-execute
 * step stores the key in Constant and starts the second, which posts a term id plus that key and
 * fills the ListView from the JSON reply. Both requests build their URLs from the shared
 * Constant.BASE_URL, and the first may switch it to a backup host. With no connected network, five
 * built-in entries are shown instead and no request is made. Both tasks append to the shared
 * shayriList and totalshayri fields and reset the adapter on the UI thread.
 */
package com.nortarel.romenticshayri;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import dmax.dialog.SpotsDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayShayri extends Activity {
	/**
	 * Backing list for the ListView adapter; filled either by the offline branch of onCreate or by
	 * LongOperation, and never cleared here.
	 */
	ArrayList<SearchResultsSecond> shayriList = new ArrayList<SearchResultsSecond>();
	TextView message, totalcounter;
	ListView lv;
	String PACKAGE_NAME;
	com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	/**
	 * Running sum of the parsed share counts of the fetched posts; starts at 0 and is only ever
	 * added to.
	 */
	int totalshayri;
	InterstitialAd interstitialAdFb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shayri_main);
		// Ad setup sits in its own try so a failure there is only logged and the list loading
		// below still runs.
		try {
			final AdView mAdView = new AdView(this);
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
			AdRequest adRequest = new AdRequest.Builder().build();
			final LinearLayout layout = (LinearLayout) findViewById(R.id.linear_add);
			layout.addView(mAdView);
			// The banner container starts hidden and is only revealed once an ad actually loads,
			// so no empty strip shows when none is served.
			layout.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
			});
			// The com.facebook.ads interstitial shows itself as soon as it loads (see
			// loadInterstitialAdFB), so it can appear over the list at any time.
			loadInterstitialAdFB();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		message = (TextView) findViewById(R.id.message);
		totalcounter = (TextView) findViewById(R.id.totalcounter);
		lv = (ListView) findViewById(R.id.strGridView);
		PACKAGE_NAME = getApplicationContext().getPackageName();
		// Online, the list is filled later by the two chained tasks; offline, the fixed entries
		// below are shown at once.
		if (isNetworkAvailable(DisplayShayri.this)) {
			new LongOperationGetApiKey().execute(new String[]{"demo_user", PACKAGE_NAME, "YOUR_SECRET_KEY"});
		} else {
			// These built-in entries store share counts as bare strings such as "00" or "681",
			// without the "Share:" prefix and "....." title suffix that LongOperation adds, and
			// totalcounter stays hidden.
			message.setVisibility(View.VISIBLE);
			SearchResultsSecond sr = new SearchResultsSecond();
			sr.setId("3677");
			sr.setTitle("Dariya Mein Jo Habab The Aankhein Chuppa Chale!");
			sr.setDescription("Teri Gali Mein Main Na Chalun Aur Saba Chale; Yun Hi Khuda Jo Chahe To Bande Kee Kya Chale; Kis Kee Ye Mauj-e-Husan Hui Jalvagar Ki Yun; Dariya Mein Jo Habab The Aankhein Chuppa Chale!");
			sr.setShareCount("00");
			shayriList.add(sr);
			SearchResultsSecond sr1 = new SearchResultsSecond();
			sr1.setId("3675");
			sr1.setTitle("Bada Hone Se Darta Hai!");
			sr1.setDescription("Haadson Ke Shehar Mein Haadson Se Darta Hai; Mitti Ka Khilona Hai Fanaa Hone Se Darta Hai; Mere Dil Ke Kone Mein Masoom Sa Bachha; Bado Ki Dekh Ke Ye Duniya, Bada Hone Se Darta Hai!");
			sr1.setShareCount("00");
			shayriList.add(sr1);
			SearchResultsSecond sr2 = new SearchResultsSecond();
			sr2.setId("1966");
			sr2.setTitle("Chaahat Ke Yeh Kaise Afsane Huye");
			sr2.setDescription("Chaahat Ke Yeh Kaise Afsane Huye, Khud Nazron Mein Apni Begane Huye, Kisi Bhi Riste Ka Khayal Nahi Mujhe, Ishq Mein Tere Is Kadar Diwaane Huye.");
			sr2.setShareCount("681");
			shayriList.add(sr2);
			SearchResultsSecond sr3 = new SearchResultsSecond();
			sr3.setId("1963");
			sr3.setTitle("khata-pahli-samajh-kar-maaf-kar-dena");
			sr3.setDescription("Khata Pahli Samajh Kar Maaf Kar Dena, Raah E Wafa Mein Ho Jaaye Jo Gunaah Hamse, Mohabbat Ki Hadein Paar Kar Chuke Hain Sanam, Phir Kaise Hain Dilbar Yeh Parde Hum Se.");
			sr3.setShareCount("213");
			shayriList.add(sr3);
			SearchResultsSecond sr4 = new SearchResultsSecond();
			sr4.setId("1961");
			sr4.setTitle("Is Se Pahle Ki Saare Khwab Toot Jaayein");
			sr4.setDescription("Is Se Pahle Ki Saare Khwab Toot Jaayein, Aur Yeh Zindagi Hum Se Rooth Jaaye, Ek Doosre Ke Pyar Mein Kho Jaayein Iss Kadar , Ke Hum Saare Ghamon Ko Bhool Jayein.");
			sr4.setShareCount("338");
			shayriList.add(sr4);
			lv.setAdapter(new MyCustomBaseAdapterSecond(this, shayriList));

		}
	}

	/**
	 * Returns true as soon as any network the system reports is in the CONNECTED state; returns
	 * false if the connectivity service or its network list is null, or if none is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Builds a Google Mobile Ads interstitial from the FULLSCREEN unit id and shows it through
	 * displayInterstitial once its listener reports a load.
	 */
	void loadFullScreenAds() throws Exception {
		// Create the interstitial.
		mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.FULLSCREEN));
		// Create ad request.
		AdRequest adRequest1 = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		mInterstitialAd.loadAd(adRequest1);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});

	}

	/**
	 * Shows the Google Mobile Ads interstitial only if it has been created and has finished
	 * loading; otherwise it does nothing.
	 */
	public void displayInterstitial() {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	/**
	 * First request of the chain: posts the username, package name and secret key (in that order
	 * in params) and, on success, starts LongOperation with the returned key.
	 */
	private class LongOperationGetApiKey extends AsyncTask<String, Void, String> {
		private String responseStr = null;
		private AlertDialog progressDialog = new SpotsDialog(DisplayShayri.this, R.style.Custom);

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				// The URL is read from the mutable Constant.BASE_URL at run time, so a retry after
				// the switch below reaches the backup host.
				String url_login = Constant.BASE_URL + "getApiKey.php";
				URL url = new URL(url_login);
				connection = (HttpURLConnection) url.openConnection();
				// Request setup
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				// Send request
				List<NameValuePair> params_request = new ArrayList<NameValuePair>();
				params_request.add(new BasicNameValuePair("username", params[0]));
				params_request.add(new BasicNameValuePair("packageid", params[1]));
				params_request.add(new BasicNameValuePair("secretkey", params[2]));
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				// The body is form-encoded by getQuery, for example
				// username=demo_user&packageid=<package>&secretkey=<key>.
				wr.writeBytes(getQuery(params_request));
				wr.flush();
				wr.close();

				BufferedInputStream in = null;
				// On an HTTP status of 400 or above, a new task is queued on the UI thread against
				// the backup host, but only while BASE_URL is not yet the backup, so there is at
				// most one retry. This task still goes on to read the error body and pass it to
				// onPostExecute.
				if (connection.getResponseCode() >= 400) {
					// Switch to the fallback server and retry, unless this was the fallback
					if (!Constant.BASE_URL.equals("http://backup.example/Webapi/Shayri/")) {
						Constant.BASE_URL = "http://backup.example/Webapi/Shayri/";
						runOnUiThread(new Runnable() {
							public void run() {
								new LongOperationGetApiKey().execute(new String[]{"demo_user", PACKAGE_NAME, "YOUR_SECRET_KEY"});
							}
						});
					}
					in = new BufferedInputStream(connection.getErrorStream());
				} else
					in = new BufferedInputStream(connection.getInputStream());
				// Lines are joined with '\r' in place of the stripped line breaks; the JSON parser
				// treats these as whitespace.
				BufferedReader rd = new BufferedReader(new InputStreamReader(in));
				StringBuffer response = new StringBuffer();
				String line;
				while ((line = rd.readLine()) != null) {
					response.append(line);
					response.append('\r');
				}
				rd.close();
				responseStr = response.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			// Stays null if any step above threw, so onPostExecute then gets null, its parse
			// throws into the catch, and only the dialog is dismissed.
			return responseStr;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply must hold the status, Message and ApiKey keys; a missing one throws
				// before the check and is only logged.
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				String Message = json.getString("Message");
				String ApiKey = json.getString("ApiKey");
				// Both the status string and the exact message text must match; any other reply
				// shows a toast and no list is loaded.
				if (status.equals("true") && Message.equals("ApiKey Fetch Successfully")) {
					Constant.ApiKey = ApiKey;
					// Term id "40" is passed as params[0] and the stored key as params[1],
					// matching the order LongOperation reads them.
					new LongOperation().execute(new String[]{"40", Constant.ApiKey});
				} else {
					Toast.makeText(DisplayShayri.this, "ApiKey Getting Problem! Please Reopen App", 300).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not parsing succeeded, so the spinner from onPreExecute never
				// stays up after this task ends.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Second request of the chain: posts term_id and ApiKey, then turns each entry of the reply's
	 * data array into a list row and a share total.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		private String responseStr = null;
		private AlertDialog progressDialog = new SpotsDialog(DisplayShayri.this, R.style.Custom);

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				// Uses the same BASE_URL as the key request, so after a switch to the backup host
				// the list also comes from there.
				String url_login = Constant.BASE_URL + "getRomenticShayri.php";
				URL url = new URL(url_login);
				connection = (HttpURLConnection) url.openConnection();
				// Request setup
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				// Send request
				List<NameValuePair> params_request = new ArrayList<NameValuePair>();
				params_request.add(new BasicNameValuePair("term_id", params[0]));
				params_request.add(new BasicNameValuePair("ApiKey", params[1]));
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.writeBytes(getQuery(params_request));
				wr.flush();
				wr.close();
				BufferedInputStream in = null;
				// Unlike the key request there is no retry here; an error body is read and handed
				// to onPostExecute the same way as a normal reply.
				if (connection.getResponseCode() >= 400) {
					in = new BufferedInputStream(connection.getErrorStream());
				} else
					in = new BufferedInputStream(connection.getInputStream());
				BufferedReader rd = new BufferedReader(new InputStreamReader(in));
				StringBuffer response = new StringBuffer();
				String line;
				while ((line = rd.readLine()) != null) {
					response.append(line);
					response.append('\r');
				}
				rd.close();
				responseStr = response.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return responseStr;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String id = null, post_content = null, share_shayri = null, title, post_title = null;
				// Each element of data must carry ID, post_title, post_content and share_shayri;
				// one missing key aborts the loop, leaving earlier rows in shayriList but the
				// adapter unset.
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject post = data.getJSONObject(i);
					id = post.getString("ID");
					post_title = post.getString("post_title");
					post_content = post.getString("post_content");
					share_shayri = post.getString("share_shayri");
					title = post_title + ".....";
					// share_shayri must parse as an int, or the loop stops here the same way. For
					// example, counts "681" and "213" raise totalshayri to 894.
					totalshayri = totalshayri + Integer.parseInt(share_shayri);
					// Pad single-digit share counts with a leading zero
					if (share_shayri.length() == 1)
						share_shayri = "0" + share_shayri;
					// A count of "7" becomes "07" above and then "Share:07"; "681" becomes
					// "Share:681".
					share_shayri = "Share:" + share_shayri;
					SearchResultsSecond sr = new SearchResultsSecond();
					sr.setId(id);
					sr.setTitle(title);
					sr.setDescription(post_content);
					sr.setShareCount(share_shayri);
					shayriList.add(sr);
				}
				// With the totals above, this reads "We have 894++ Romentic Shayri".
				String datatotal = "We have " + String.valueOf(totalshayri) + "++" + " Romentic Shayri";
				totalcounter.setVisibility(View.VISIBLE);
				totalcounter.setText(datatotal);
				// A new adapter is created over the whole list instead of notifying the old one,
				// which also covers the first load when no adapter exists.
				lv.setAdapter(new MyCustomBaseAdapterSecond(DisplayShayri.this, shayriList));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Joins the pairs into an application/x-www-form-urlencoded body, putting "&" before every
	 * pair but the first and UTF-8 encoding names and values; [("term_id","40"),("ApiKey","a b")]
	 * gives term_id=40&ApiKey=a+b, and an empty list gives an empty string.
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (NameValuePair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	private void loadInterstitialAdFB() {
		// The listener shows the ad straight from onAdLoaded, so the full-screen ad appears as
		// soon as it arrives; load errors are only passed to the base listener.
		interstitialAdFb = new InterstitialAd(this, getResources().getString(R.string.fb_ads_fullScreen_id));
		interstitialAdFb.setAdListener(new AbstractAdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
				super.onError(ad, adError);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				interstitialAdFb.show();
			}
		});
		// Start the download
		interstitialAdFb.loadAd();
	}
}
