/*
 * Shared helpers for the DisplayShayri tests, plus a runnable test that starts the shayri server,
 * launches the screen and prints the message, counter, rows and latest toast. startServer and
 * proxyTo send all plain HTTP in the JVM to one local server by setting proxy properties, which
 * stay set afterwards. settle waits for the background tasks by polling the main looper. row
 * renders a single adapter row to read its text.
 */
package com.nortarel.romenticshayri;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webapi.ShayriServer;

/** Starts the web API stand-in and the app, as its host does, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	/**
	 * Port 0 lets the server pick a free port, which proxyTo reads back from its address.
	 */
	static HttpServer startServer(String secretKey) throws Exception {
		return proxyTo(ShayriServer.start(0, secretKey));
	}

	/** Points the app's hosts at the given server, through the JVM's HTTP proxy properties. */
	static HttpServer proxyTo(HttpServer server) {
		// Any host the app names lands on this server, because the proxy ignores the host and
		// forwards only the path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** Idles the main looper until the list, the offline message or a toast shows, as the background tasks finish. */
	static DisplayShayri settle(DisplayShayri app) throws InterruptedException {
		// Gives up after 200 rounds of 50 ms, about 10 seconds. It returns either way, so callers
		// must assert the outcome themselves.
		for (int i = 0; i < 200 && app.totalcounter.getVisibility() != View.VISIBLE
				&& app.message.getVisibility() != View.VISIBLE && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs work posted by the callback that ended the wait.
		shadowOf(Looper.getMainLooper()).idle();
		return app;
	}

	static TextView row(DisplayShayri app, int position, int view) {
		// A null convertView makes the adapter inflate a fresh row, so text is read without any
		// ListView layout pass.
		return app.lv.getAdapter().getView(position, null, app.lv).findViewById(view);
	}

	@Test
	public void run() throws Exception {
		HttpServer server = startServer("YOUR_SECRET_KEY");
		// setup() runs the full lifecycle, whereas the tests stop after create().
		DisplayShayri app = settle(Robolectric.buildActivity(DisplayShayri.class).setup().get());
		if (app.message.getVisibility() == View.VISIBLE)
			System.out.println(app.message.getText());
		if (app.totalcounter.getVisibility() == View.VISIBLE)
			System.out.println(app.totalcounter.getText());
		ListAdapter list = app.lv.getAdapter();
		for (int i = 0; list != null && i < list.getCount(); i++)
			System.out.println(row(app, i, R.id.title).getText() + "\n  " + row(app, i, R.id.description).getText()
					+ "\n  " + row(app, i, R.id.share_count).getText());
		if (ShadowToast.getLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		server.stop(0);
	}
}
