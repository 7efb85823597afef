/*
 * Adapts the Torroza interstitial SDK to AdsSdkBase: configure builds the interstitial and
 * requests an ad, and Torroza callbacks are passed on as ready, shown, clicked and hidden events.
 * The displayed flag links the display callback to onResume, which reports a hide if neither a
 * dismiss nor a completion callback arrived while the ad was up. onPause and onResume forward the
 * activity lifecycle to TorrozaAdManager.
 */
package com.cydevan.rcs.ads;

import android.util.Log;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.TorrozaInterstitial;
import com.torroza.android.TorrozaInterstitialListener;
import com.cydevan.fusion.Globals;

import java.util.HashMap;

/**
 * Torroza Interstitial
 */

class TorrozaSdkInterstitial extends AdsSdkBase implements TorrozaInterstitialListener {
    private static final String TAG = "TorrozaSdkInterstitial";
    private String zoneId;
    private TorrozaInterstitial interstitial;
    private boolean displayed;

    @Override
    void configure(HashMap config) {
        String appId = (String) config.get("appId");
        zoneId = (String) config.get("zoneId");
        if (appId != null && zoneId != null) {
            // COPPA is on only for the exact string "true"; any other value, or no value, turns it
            // off.
            String coppaEnabled = (String)config.get("coppaEnabled");
            TorrozaSdk.configureTorroza(appId, coppaEnabled != null && coppaEnabled.equals("true"));
            interstitial = new TorrozaInterstitial(zoneId, Globals.getActivity(), this);
            interstitial.getNewAd(Globals.getActivity(), this);
        } else {
            // Invalid configuration leaves interstitial null and sends no onAdReady, so show and
            // release do nothing.
            Log.e(TAG, "Invalid configuration");
        }
    }

    @Override
    void checkReady() {
        // Always answers not ready; readiness is signalled only by onInterstitialReceived.
        if (listener != null)
            listener.onAdReady(false);
    }

    @Override
    void show() {
        if (interstitial != null)
            interstitial.display();
    }

    @Override
    void hide() {
    }

    @Override
    void release() {
        if (interstitial != null) {
            // Detaching the listener stops late SDK callbacks from reaching this instance after
            // release.
            interstitial.setListener(null);
            interstitial = null;
        }
    }

    @Override
    public void onResume() {
        if (displayed && listener != null)
            listener.onAdHidden(false); // If resuming after show, assume interstitial is closed
        displayed = false;
        TorrozaAdManager.resumeTorrozaSDK();
    }

    @Override
    public void onPause() {
        TorrozaAdManager.pauseTorrozaSDK();
    }

    @Override
    public void onInterstitialReceived(TorrozaInterstitial torrozaInterstitial) {
        if (listener != null)
            listener.onAdReady(true);
    }

    @Override
    public void onInterstitialFailedToReceive(TorrozaInterstitial torrozaInterstitial) {
        if (listener != null)
            listener.onAdReady(false);
    }

    @Override
    public void onInterstitialDisplay(TorrozaInterstitial torrozaInterstitial) {
        displayed = true;
        if (listener != null)
            listener.onAdShown();
    }

    @Override
    public void onInterstitialClicked(TorrozaInterstitial torrozaInterstitial) {
        if (listener != null)
            listener.onClick();
    }

    @Override
    public void onInterstitialDismiss(TorrozaInterstitial torrozaInterstitial) {
        // Clearing displayed here keeps the next onResume from reporting a second hide, this time
        // with false.
        displayed = false;
        if (listener != null)
            listener.onAdHidden(true);
    }

    @Override
    public void onInterstitialCompleted(TorrozaInterstitial torrozaInterstitial) {
        // Completion is reported the same way as dismissal.
        displayed = false;
        if (listener != null)
            listener.onAdHidden(true);
    }
}
