/*
 * Hands out one interstitial provider per network id from a process-wide singleton.
 * getInterstitialProvider looks the id up in a cache and builds a provider on a miss. With
 * thirdParty set, it matches the id against the supported networks; otherwise "RTB" gets the RTB
 * provider and every other id gets the Torroza one. The built provider is stored under the id,
 * null included, so later calls reuse it whatever their context or thirdParty flag.
 */
package com.torroza.android.v2.provider.interstitial;

import android.app.Activity;
import android.content.Context;

import com.torroza.android.internal.TorrozaLog;

import java.util.HashMap;

public class InterstitialProvider$Factory {

    private static InterstitialProvider$Factory instance = new InterstitialProvider$Factory();
    HashMap<String, InterstitialProvider> providerCache = new HashMap<String, InterstitialProvider>(10);
    static String logTag = "TorrozaInterstitialProvider";

    public static InterstitialProvider$Factory getInstance() {
        return instance;
    }

    /**
     * A null entry, from an unknown network or a missing library, reads back as null, so the next
     * call for that id tries construction again.
     */
    public InterstitialProvider getInterstitialProvider(String providerId, Context context, boolean thirdParty) {
        InterstitialProvider provider = providerCache.get(providerId);
        if (provider == null) {

            if (thirdParty) {
                // NoClassDefFoundError and VerifyError are Errors, not Exceptions, raised when a
                // provider refers to library classes that are absent or incompatible. Catching
                // them leaves provider null instead of ending the app.
                try {
                    if ("ADMOB".equals(providerId)) {
                        provider = new GoogleInterstitialProvider();
                    } else if ("GREYSTRIPE".equals(providerId)) {
                        provider = new GreystripeInterstitialProvider();
                    } else if ("INMOBI".equals(providerId)) {
                        // Only the InMobi provider receives the context, cast to Activity, so for
                        // this id it must be an Activity.
                        provider = new InMobiInterstitialProvider((Activity) context, providerId);
                    } else if ("ADCOLONY".equals(providerId)) {
                        provider = new AdColonyInterstitialProvider();
                    } else if ("CHARTBOOST".equals(providerId)) {
                        provider = new ChartboostInterstitialProvider();
                    } else if ("MILLENNIAL".equals(providerId)) {
                        provider = new MillenialMediaInterstitialProvider();
                    } else if ("FACEBOOK".equals(providerId)) {
                        provider = new FacebookInterstitialProvider();
                    } else {
                        TorrozaLog.e(logTag, "Network '" + providerId + "' is not supported");
                    }
                }
                catch (NoClassDefFoundError e) {
                    TorrozaLog.e(logTag, providerId + " specified but supporting library not present;  check that thrid party library is included in build", e);
                }
                catch (VerifyError e) {
                    TorrozaLog.e(logTag, providerId + " specified but supporting library not present;  check that thrid party library is included in build", e);
                }
            }
            else if ("RTB".equals(providerId)) {
                provider = new RTBInterstitialProvider();
            }
            else {
                provider = new TorrozaInterstitialProvider();
            }

            providerCache.put(providerId, provider);
        }

        return provider;
    }

}
