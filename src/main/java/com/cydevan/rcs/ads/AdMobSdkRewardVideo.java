/*
 * Adapts the shared rewarded-video loader, AdMobSdkRewardVideoGlobalListener, to AdsSdkBase. load
 * hands adData and this object to that singleton, and queryReady and show ask it about readiness
 * by appId. The RewardedVideoAdListener callbacks that come back are relayed to listener.
 * onRewarded sets a flag that the next close reports and then clears. destroy unregisters this
 * object from the singleton and resets appId.
 */
package com.cydevan.rcs.ads;

import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;

class AdMobSdkRewardVideo extends AdsSdkBase implements RewardedVideoAdListener {
	private static final String TAG = "AdMobSdkRewardVideo";
	/**
	 * Set by load and used as the readiness key in queryReady and show.
	 */
	private String appId = "";
	/**
	 * Set only by onRewarded, passed to onAdHidden when the video closes, and cleared then.
	 */
	private boolean rewarded = false;

	@Override
	void queryReady() {
		boolean ready = AdMobSdkRewardVideoGlobalListener.instance().isReady(appId);
		if (listener != null)
			listener.onAdReady(ready);
	}

	@Override
	void load(HashMap<String, String> adData) {
		appId = adData.get("appId");
		if (appId == null) {
			Log.e(TAG, "Invalid appId");
			if (listener != null)
				listener.onAdReady(false);
			return;
		}

		// A false result means no load began, so failure is reported at once; otherwise the
		// outcome arrives later through the load callbacks below.
		if (!AdMobSdkRewardVideoGlobalListener.instance().startLoading(adData, this)) {
			Log.e(TAG, "Failed to start loading reward video.");
			if (listener != null)
				listener.onAdReady(false);
		}
	}

	@Override
	void show() {
		if (!AdMobSdkRewardVideoGlobalListener.instance().isReady(appId)) {
			if (listener != null)
				listener.onAdHidden(false);
		} else {
			// No appId is passed here, so the singleton shows whatever video it currently holds.
			AdMobSdkRewardVideoGlobalListener.instance().show();
		}
	}

	@Override
	void pause() {
	}

	@Override
	void destroy() {
		AdMobSdkRewardVideoGlobalListener.instance().removeListener(this);
		appId = "";
	};
	
	// RewardedVideoAdListener
	@Override
	public void onRewarded(RewardItem rewardItem) {
		rewarded = true;
	}
	
	@Override
	public void onRewardedVideoAdClosed() {
		if (listener != null)
			listener.onAdHidden(rewarded);
		// Reset after reporting, so a later close with no onRewarded call reports false.
		rewarded = false;
	}
	
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		Log.e(TAG, "Failed to load AdMob rewarded video. Error code: " + errorCode);
		if (listener != null)
			listener.onAdReady(false);
	}
	
	@Override
	public void onRewardedVideoAdLeftApplication() {
		if (listener != null)
			listener.onClick();
	}
	
	@Override
	public void onRewardedVideoAdLoaded() {
		if (listener != null)
			listener.onAdReady(true);
	}
	
	@Override
	public void onRewardedVideoAdOpened() {
		if (listener != null)
			listener.onAdShown();
	}

	@Override
	public void onRewardedVideoStarted() { }
}
