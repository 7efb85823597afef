/*
 * Wraps a Google Mobile Ads interstitial behind AdsSdkBase and relays its events to listener. load
 * builds a fresh InterstitialAd, attaches the callback adapter before setting the unit id and
 * sending the request, so every load outcome is reported. Loaded or failed map to onAdReady,
 * opened to onAdShown, closed to onAdHidden(true), and leaving the app to onClick. queryReady and
 * show both test isLoaded on the current instance, and destroy detaches the adapter and drops the
 * instance.
 */
package com.cydevan.rcs.ads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cydevan.fusion.Globals;

import java.util.HashMap;

class AdMobSdkInterstitial extends AdsSdkBase {
	
	private static final String TAG = "AdMobSdkInterstitial";
	
	private InterstitialAd interstitialAd = null;
	
	@Override
	void queryReady() {
		if (listener != null)
			listener.onAdReady(interstitialAd != null && interstitialAd.isLoaded());
	}
	
	@Override
	void load(HashMap<String, String> adData) {
		
		String appId = adData.get("appId"); // adUnitId
		
		if (appId == null) {
			Log.e(TAG, "Invalid appId");
			if (listener != null)
				listener.onAdReady(false);
			return;
		}
		
		String coppaEnabledStr = adData.get("coppaEnabled"); 
		
		interstitialAd = new InterstitialAd(Globals.getActivity());
		setupAdListener();
		interstitialAd.setAdUnitId(appId);
		// COPPA is enabled only by the exact string "true"; a missing value or "TRUE" counts as
		// false.
		AdRequest adRequest = AdMobSdk.createRequest(adData.get("zoneId"), coppaEnabledStr != null && coppaEnabledStr.equals("true"));
		interstitialAd.loadAd(adRequest);
	}
	
	@Override
	void pause() {
	}

	@Override
	void show() {
		// Not loaded yet: report the ad as hidden without a reward
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			if (listener != null)
				listener.onAdHidden(false);
		}
	}
	
	@Override
	void destroy() {
		if (interstitialAd != null) {
			// Clearing the adapter keeps later SDK callbacks from reaching listener once this
			// object is destroyed.
			interstitialAd.setAdListener(null);
			interstitialAd = null;
		}
	}
	
	private void setupAdListener() {
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// A closed interstitial always reports true, while show's not-loaded path reports
				// false.
				if (listener != null)
					listener.onAdHidden(true);
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e(TAG, "failed to load AdMob interstitial. code: " + errorCode);
				if (listener != null)
					listener.onAdReady(false);
			}
			
			@Override
			public void onAdLeftApplication() {
				if (listener != null)
					listener.onClick();
			}
			
			@Override
			public void onAdLoaded() {
				if (listener != null)
					listener.onAdReady(true);
			}
			
			@Override
			public void onAdOpened() {
				if (listener != null)
					listener.onAdShown();
			}
		});
	}
	
}
