/*
 * Adapts the LoopMe interstitial SDK to the AdsSdkBase contract. It turns configure, show, hide
 * and release calls into LoopMeInterstitial operations, and turns LoopMe callbacks into listener
 * events. All instances share one static SdkListener, which becomes the interstitial's LoopMe
 * listener and fans callbacks out: load and expiry events go to the instances using that
 * interstitial, and display events go only to the instance that called show. configure must run
 * first, because the other methods do nothing or report failure while interstitial is null. show
 * sets the delegate and the hide callback clears it, so display callbacks reach one instance at a
 * time.
 */
package com.cydevan.rcs.ads;

import android.util.Log;

import com.loopme.LoopMeInterstitial;
import com.cydevan.fusion.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class LoopMeSdk extends AdsSdkBase implements LoopMeInterstitial.Listener {
    private static final String TAG = "LoopMeSdk";
    /**
     * Static so every instance registers with the same dispatcher; it is created on first use in
     * configure and never set back to null.
     */
    private static SdkListener m_sdkListener = null;
    private LoopMeInterstitial interstitial;
    /**
     * Set when playback reaches the end and reported by the hide callback; each show resets it so
     * an earlier ad's completion is not carried over.
     */
    private boolean videoCompleted;

    public static AdsSdkBase createSdk(boolean reward) {
        return new LoopMeSdk();
    }

    @Override
    void configure(HashMap config) {
        String appId = (String) config.get("appId");
        // A missing appId fails at once with onAdReady(false), without touching the SDK.
        if (appId == null) {
            Log.e(TAG, "Invalid configuration");
            if (listener != null)
                listener.onAdReady(false);
        } else {
            String zoneId = (String) config.get("zoneId");
            // The demo zone swaps in a fixed appId in place of the configured one.
            if (zoneId != null && zoneId.equals("demo-interstitials"))
                appId = "test_interstitial_l";
            if (m_sdkListener == null)
                m_sdkListener = new SdkListener();
            interstitial = LoopMeInterstitial.getInstance(appId, Globals.getActivity());
            if (interstitial == null) {
                Log.e(TAG, "LoopMeInterstitial.getInstance() returned null");
                if (listener != null)
                    listener.onAdReady(false);
            } else {
                interstitial.useMobileNetworkForCaching(true);
                // Registration has to come before load, because load results are delivered through
                // SdkListener, which forwards only to instances in its list for this interstitial.
                m_sdkListener.addListener(interstitial, this);
                // An interstitial that is already loaded is reported ready at once; otherwise
                // load() starts and the outcome arrives through onLoopMeInterstitialLoadSuccess or
                // LoadFail.
                if (interstitial.isReady() && listener != null)
                    listener.onAdReady(true);
                else
                    interstitial.load();
            }
        }
    }

    @Override
    void checkReady() {
        // Both a null and a not-ready interstitial report false.
        if (listener != null)
            listener.onAdReady(interstitial != null && interstitial.isReady());
    }

    @Override
    void show() {
        videoCompleted = false;
        if (interstitial != null && interstitial.isReady()) {
            // Making this instance the delegate routes show, hide, click and video-end callbacks
            // here only; other instances sharing the interstitial see none of them.
            if (m_sdkListener != null)
                m_sdkListener.setDelegate(this);
            interstitial.show();
        } else if (listener != null) {
            // Reported as a hide without completion so the caller is not left waiting for a show
            // that will not happen.
            listener.onAdHidden(false);
        }
    }

    @Override
    void hide() {
        if (interstitial != null)
            interstitial.dismiss();
    }

    @Override
    void release() {
        if (interstitial != null) {
            // SdkListener destroys the interstitial only when its last registered instance leaves;
            // nulling the field makes later show and checkReady calls fail fast.
            if (m_sdkListener != null)
                m_sdkListener.removeListener(interstitial, this);
            interstitial = null;
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onLoopMeInterstitialLoadSuccess(LoopMeInterstitial loopMeInterstitial) {
        if (listener != null)
            listener.onAdReady(true);
    }

    @Override
    public void onLoopMeInterstitialLoadFail(LoopMeInterstitial loopMeInterstitial, int error) {
        if (listener != null)
            listener.onAdReady(false);
    }

    @Override
    public void onLoopMeInterstitialShow(LoopMeInterstitial loopMeInterstitial) {
        if (listener != null)
            listener.onAdShown();
    }

    @Override
    public void onLoopMeInterstitialHide(LoopMeInterstitial loopMeInterstitial) {
        if (listener != null)
            listener.onAdHidden(videoCompleted);
        if (m_sdkListener != null) {
            // A shown ad is used up; let the other users of this interstitial know
            if (interstitial != null && !interstitial.isReady())
                m_sdkListener.onLoopMeInterstitialExpired(interstitial);
            // The delegate is cleared after the expiry broadcast, and the order matters:
            // SdkListener skips the delegate, so the shown instance gets onAdHidden without an
            // extra onAdReady(false). With instance A shown and instance B sharing the
            // interstitial, only B is told it expired.
            m_sdkListener.setDelegate(null);
        }
    }

    @Override
    public void onLoopMeInterstitialClicked(LoopMeInterstitial loopMeInterstitial) {
        if (listener != null)
            listener.onClick();
    }

    @Override
    public void onLoopMeInterstitialLeaveApp(LoopMeInterstitial loopMeInterstitial) {
    }

    @Override
    public void onLoopMeInterstitialExpired(LoopMeInterstitial loopMeInterstitial) {
        // Another instance's shown ad used up the shared interstitial, so this one is no longer
        // ready.
        if (listener != null)
            listener.onAdReady(false);
    }

    @Override
    public void onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial loopMeInterstitial) {
        videoCompleted = true;
    }

    /**
     * Shares one interstitial's callbacks among all instances using it. Load and expiry
     * events go to every registered listener, display events only to the showing delegate.
     */
    @SuppressWarnings("WeakerAccess")
    class SdkListener implements LoopMeInterstitial.Listener {
        /**
         * Keyed by the interstitial object, so instances holding the same interstitial share one
         * list; the list allows duplicate entries.
         */
        private HashMap<LoopMeInterstitial, List<LoopMeInterstitial.Listener>> listenersByBanner = new HashMap<>();
        /**
         * The instance currently showing, or null between shows; removeListener clears it if that
         * instance leaves.
         */
        private LoopMeInterstitial.Listener delegate;

        void addListener(LoopMeInterstitial banner, LoopMeInterstitial.Listener listener) {
            // The first registration for an interstitial installs this object as its LoopMe
            // listener; later ones only append, so adding the same listener twice stores two
            // entries.
            List<LoopMeInterstitial.Listener> listeners;
            if (!listenersByBanner.containsKey(banner)) {
                listeners = new ArrayList<>();
                listenersByBanner.put(banner, listeners);
                banner.setListener(this);
            } else {
                listeners = listenersByBanner.get(banner);
            }
            listeners.add(listener);
        }

        void removeListener(LoopMeInterstitial banner, LoopMeInterstitial.Listener listener) {
            // List.remove drops one matching entry, so a listener added twice needs two removals;
            // when the list empties, the interstitial is unregistered and destroyed.
            if (listenersByBanner.containsKey(banner)) {
                List<LoopMeInterstitial.Listener> listeners = listenersByBanner.get(banner);
                listeners.remove(listener);
                if (listeners.isEmpty()) {
                    listenersByBanner.remove(banner);
                    banner.setListener(null);
                    banner.destroy();
                }
                if (delegate == listener)
                    delegate = null;
            }
        }

        void setDelegate(LoopMeInterstitial.Listener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLoopMeInterstitialLoadSuccess(LoopMeInterstitial banner) {
            // Load success goes to every registered instance, the delegate included.
            if (listenersByBanner.containsKey(banner)) {
                List<LoopMeInterstitial.Listener> listeners = listenersByBanner.get(banner);
                Iterator<LoopMeInterstitial.Listener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    LoopMeInterstitial.Listener listener = iterator.next();
                    listener.onLoopMeInterstitialLoadSuccess(banner);
                }
            }
        }

        @Override
        public void onLoopMeInterstitialLoadFail(LoopMeInterstitial banner, int error) {
            if (listenersByBanner.containsKey(banner)) {
                List<LoopMeInterstitial.Listener> listeners = listenersByBanner.get(banner);
                Iterator<LoopMeInterstitial.Listener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    LoopMeInterstitial.Listener listener = iterator.next();
                    // The delegate is skipped, so an instance that is showing does not receive a
                    // load failure.
                    if (delegate != listener)
                        listener.onLoopMeInterstitialLoadFail(banner, error);
                }
            }
        }

        @Override
        public void onLoopMeInterstitialShow(LoopMeInterstitial banner) {
            // Display callbacks are dropped when no instance has called show.
            if (delegate != null)
                delegate.onLoopMeInterstitialShow(banner);
        }

        @Override
        public void onLoopMeInterstitialHide(LoopMeInterstitial banner) {
            if (delegate != null)
                delegate.onLoopMeInterstitialHide(banner);
        }

        @Override
        public void onLoopMeInterstitialClicked(LoopMeInterstitial banner) {
            if (delegate != null)
                delegate.onLoopMeInterstitialClicked(banner);
        }

        @Override
        public void onLoopMeInterstitialLeaveApp(LoopMeInterstitial banner) {
            if (delegate != null)
                delegate.onLoopMeInterstitialLeaveApp(banner);
        }

        @Override
        public void onLoopMeInterstitialExpired(LoopMeInterstitial banner) {
            if (listenersByBanner.containsKey(banner)) {
                List<LoopMeInterstitial.Listener> listeners = listenersByBanner.get(banner);
                Iterator<LoopMeInterstitial.Listener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    LoopMeInterstitial.Listener listener = iterator.next();
                    // Skipping the delegate is what lets the hide handler notify only the other
                    // instances.
                    if (delegate != listener)
                        listener.onLoopMeInterstitialExpired(banner);
                }
            }
        }

        @Override
        public void onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial banner) {
            if (delegate != null)
                delegate.onLoopMeInterstitialVideoDidReachEnd(banner);
        }
    }
}
