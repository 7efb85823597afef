/*
 * Stand-in for the ad SDK (an ad service is not rebuilt): what a RentavikView tells its listener.
 */
package com.rentavik.lib.ui;

public interface IRentavikAdListener {
	void attemptingToLoad(String name);
	void didLoad(String name, boolean completed);
	void didPrecacheAd(String name);
	void failedToLoad(String name);
	void failedToDisplayAds();
	void startRequestToServer();
	void finishRequestToServer();
	void requestThrottled(int seconds);
	void adNetworkWasClicked(String name);
	void adNetworkPresentFullScreen(String name);
	void adNetworkDismissFullScreen(String name);
}
