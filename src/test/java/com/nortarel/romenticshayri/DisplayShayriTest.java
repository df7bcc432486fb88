/*
 * Drives DisplayShayri under Robolectric against the local shayri server that RunApp routes the
 * app's HTTP to. The tests cover loading state, the filled list, a refused key, the backup host,
 * the offline list and ads. Constant.BASE_URL and the proxy settings are static and shared across
 * tests, so tearDown puts the URL back and stops whatever server a test started.
 */
package com.nortarel.romenticshayri;

import static com.nortarel.romenticshayri.RunApp.row;
import static com.nortarel.romenticshayri.RunApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import dmax.dialog.SpotsDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisplayShayriTest {
	/**
	 * Read when each test instance is built, before the test runs, so tearDown can undo changes
	 * made by the test or by the app's switch to the backup host.
	 */
	private final String baseUrl = Constant.BASE_URL;
	private HttpServer server;

	@After
	public void tearDown() {
		Constant.BASE_URL = baseUrl;
		if (server != null)
			server.stop(0);
	}

	/** Creates the screen; the main looper is not idled yet, so nothing posted to it has run. */
	private DisplayShayri launch(String secretKey) throws Exception {
		// Stored in the field so tearDown stops this server even when an assertion fails.
		server = RunApp.startServer(secretKey);
		return Robolectric.buildActivity(DisplayShayri.class).create().get();
	}

	/**
	 * Starts no server, so tearDown has nothing to stop. The shadowed connectivity manager reports
	 * no active network before the activity is created.
	 */
	private static DisplayShayri launchOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setDefaultNetworkActive(false);
		return Robolectric.buildActivity(DisplayShayri.class).create().get();
	}

	/**
	 * Only SpotsDialog counts, so the plain AlertDialogs from the ad classes never look like
	 * progress. A dismissed dialog stays in the shown list, hence the isShowing check.
	 */
	private static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof SpotsDialog && dialog.isShowing())
				return true;
		return false;
	}

	/**
	 * Checks the screen before the looper is idled. settle at the end lets the queued work run
	 * before tearDown stops the server.
	 */
	@Test
	public void startShowsScreenWhileKeyIsFetched() throws Exception {
		DisplayShayri app = launch("YOUR_SECRET_KEY");
		assertEquals(View.GONE, app.message.getVisibility());
		assertEquals(View.GONE, app.totalcounter.getVisibility());
		assertNull(app.lv.getAdapter());
		assertTrue(progressShowing());
		settle(app);
	}

	/**
	 * Expects the server's data file to hold exactly three rows for the term the app asks for; row
	 * 2 is the last of them.
	 */
	@Test
	public void listFillsFromWebApi() throws Exception {
		DisplayShayri app = settle(launch("YOUR_SECRET_KEY"));
		assertEquals(3, app.lv.getAdapter().getCount());
		assertEquals("Chand Se Pyari.....", row(app, 0, R.id.title).getText().toString());
		assertEquals("Teri muskaan chand se pyari lage, har raat teri yaad hamari lage.",
				row(app, 0, R.id.description).getText().toString());
		assertEquals("Share:05", row(app, 0, R.id.share_count).getText().toString());
		assertEquals("Share:112", row(app, 2, R.id.share_count).getText().toString());
		assertEquals("We have 144++ Romentic Shayri", app.totalcounter.getText().toString());
		assertFalse(progressShowing());
	}

	/**
	 * With the wrong secret the server answers status false and an empty key, and the test expects
	 * a toast and no adapter at all.
	 */
	@Test
	public void refusedKeyShowsToastAndNoList() throws Exception {
		DisplayShayri app = settle(launch("another secret"));
		assertEquals("ApiKey Getting Problem! Please Reopen App", ShadowToast.getTextOfLatestToast());
		assertNull(app.lv.getAdapter());
	}

	/**
	 * No context matches the Missing path, so the JDK server answers 404. Through the same proxy
	 * the backup host reaches /Webapi/Shayri/ and yields the three rows.
	 */
	@Test
	public void serverErrorSwitchesToBackup() throws Exception {
		Constant.BASE_URL = "http://api.example/Webapi/Missing/";
		DisplayShayri app = settle(launch("YOUR_SECRET_KEY"));
		assertEquals("http://backup.example/Webapi/Shayri/", Constant.BASE_URL);
		assertEquals(3, app.lv.getAdapter().getCount());
	}

	/**
	 * Every path answers 404 and is counted. One request to the main host and one to the backup
	 * make 2, which shows the backup failure is not retried.
	 */
	@Test
	public void backupErrorIsNotRetried() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		RunApp.proxyTo(server);
		settle(Robolectric.buildActivity(DisplayShayri.class).create().get());
		assertEquals("http://backup.example/Webapi/Shayri/", Constant.BASE_URL);
		assertEquals(2, requests.get());
	}

	/**
	 * Five rows with no server running, so they can only come from the app's own list.
	 */
	@Test
	public void offlineShowsBuiltInShayri() throws Exception {
		DisplayShayri app = settle(launchOffline());
		assertEquals(View.VISIBLE, app.message.getVisibility());
		assertEquals(5, app.lv.getAdapter().getCount());
		assertEquals("Bada Hone Se Darta Hai!", row(app, 1, R.id.title).getText().toString());
	}

	/**
	 * Offline, so no network work competes. After create() the banner's loaded callback is still
	 * queued on the main looper, so the container stays hidden until idle runs it.
	 */
	@Test
	public void adsShowOnceLoaded() throws Exception {
		DisplayShayri app = launchOffline();
		LinearLayout ads = app.findViewById(R.id.linear_add);
		assertEquals(View.GONE, ads.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Counting dialogs before the call proves that exactly one new dialog appears once the
		// posted interstitial load has run.
		int shown = ShadowDialog.getShownDialogs().size();
		app.loadFullScreenAds();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.mInterstitialAd.isLoaded());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}
}
