// Stand-in for Facebook Audience Network's InterstitialAd: loads on the main looper, shows a plain "Ad" dialog.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Context context;
	private AbstractAdListener listener;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
	}

	public void setAdListener(AbstractAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Never calls onError, unlike the library's network load.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onAdLoaded(this);
		});
	}

	public void show() {
		new AlertDialog.Builder(context).setMessage("Ad").show();
	}
}
