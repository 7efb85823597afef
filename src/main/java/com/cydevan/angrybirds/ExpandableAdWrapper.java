/*
 * Wraps one expandable ad view for native code, which it identifies by m_handle and passes back in
 * every native callback. The constructor registers for activity lifecycle events and starts an
 * asynchronous installed-app lookup. That lookup's targeting string is either applied to the view
 * at once or held in m_PubTarget until fetchAd creates the view. requestAd lazily builds the view
 * and precaches an ad on the UI thread; success reaches native code as onExpandableAdReady,
 * failure or throttling as onExpandableAdRequestFailed. showAd attaches the view and asks for
 * display, expand and hide events come back through ExpandableListener, and destroy tears the view
 * down so a later requestAd builds a new one.
 */
package com.cydevan.angrybirds;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.networkcomponent.jumptap.IJTOrmmaCallback;
import com.rentavik.lib.component.networkcomponent.jumptap.JumptapAdaptor;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.presence.AppInfo;
import com.rentavik.presence.IInstalledAppListener;
import com.rentavik.presence.InstalledAppTracker;
import com.cydevan.ka3d.App;
import com.cydevan.ka3d.IActivityListener;

import java.util.HashMap;

/**
 * Bridges a RentavikView expandable ad to native code identified by m_handle. View work is posted
 * to the UI thread and every native callback is posted to the GL thread.
 */
public class ExpandableAdWrapper implements IRentavikAdListener, IInstalledAppListener, IActivityListener {
	
	private static final boolean ENABLE_LOGGING = false;
	
	private static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	private static final String ZONE_ID = "YOUR_ZONE_ID";
	private static final String ORGANIZATION_ID = "YOUR_ORGANIZATION_ID";
	private static final String VIEW_ID = "Rentavik_Expandable_Ad";

	private long m_handle;
	private App m_app;
	private boolean m_IsHDDevice;

	/**
	 * Created on the UI thread by fetchAd and set back to null by destroy; every other use is
	 * guarded by a null check, so calls before requestAd or after destroy leave the view alone.
	 */
	private RentavikView m_ad;
	/**
	 * Holds a targeting string that arrived before the view existed; fetchAd applies it once while
	 * creating the view and then clears it.
	 */
	private String m_PubTarget;
	
	ExpandableAdWrapper(App a_app, boolean a_IsHDDevice, long a_handle) {
		log("ExpandableAdWrapper created.");
		
		m_app = a_app;
		m_IsHDDevice = a_IsHDDevice;
		m_handle = a_handle;
		
		// Registration lets onResume, onPause and onDestroy forward the activity lifecycle to the
		// ad view.
		m_app.registerActivityListener(this);
		
		InstalledAppTracker.getPackageNamesAndCheckIstallAsync(m_app, ORGANIZATION_ID, this);
	}

	/**
	 * Receives ORMMA events for VIEW_ID from the adaptor; fetchAd registers one instance when it
	 * first builds the view. mWrapper is the enclosing instance, so its fields and the outer ones
	 * are the same here.
	 */
	private class ExpandableListener implements IJTOrmmaCallback {

		private ExpandableAdWrapper mWrapper;

		ExpandableListener(ExpandableAdWrapper a_wrapper) {
			mWrapper = a_wrapper;
		}
		
		@Override
		public void onCollapse(String adId) {
			log("Expandable collapsed.");
		}

		@Override
		public void onExpand(String adId) {
			log("Expandable expanded.");
			// Notify the App asynchronously.
			m_app.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onExpandableAdWillExpand(m_handle);
				}
			});
		}

		@Override
		public void onHide(String adId) {
            log("Expandable was hidden.");

            // Clean up the RentavikView once it's hidden
            m_app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWrapper.m_ad != null) {
                        mWrapper.m_app.m_rootViewGroup.removeView(mWrapper.m_ad);
                    }
                    m_app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onExpandableAdWasHidden(m_handle);
                        }
                    });
                }
            });
		}
	};

	private void log(String a_msg) {
	}
	
	private void fetchAd() {
		m_app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view is built and configured once; later requests reuse it and only precache
				// again, with the result arriving as didPrecacheAd.
				if (m_ad == null) {
					m_ad = new RentavikView(m_app);
					m_ad.setPublisherId(PUBLISHER_ID);
					m_ad.setZoneId(ZONE_ID);
					// add rentavik ormma listener
		            JumptapAdaptor.addJTOrmmaListener(VIEW_ID, new ExpandableListener(ExpandableAdWrapper.this));					
					m_ad.setRentavikViewId(VIEW_ID);

					m_ad.setRentavikAdListener(ExpandableAdWrapper.this);

					if(m_PubTarget != null) {
						m_ad.setPubTargetingParams(m_PubTarget);
						m_PubTarget = null;
					}
				}

				m_ad.precacheAd();
			}
		});
	}

	protected native void onExpandableAdWasHidden(long a_handle);
	protected native void onExpandableAdWillExpand(long a_handle);
	protected native void onExpandableAdReady(long a_handle);
	protected native void onExpandableAdRequestFailed(long a_handle);

	/************************************************************************************************
	 * RentavikAdListener implementation.
	 ************************************************************************************************/

	@Override
	public void attemptingToLoad(String a_name) {
		// Do nothing.
	}

	@Override
	public void didLoad(String a_name, boolean a_completed) {
		// Do nothing.
	}

	@Override
	public void didPrecacheAd(String a_name) {
		// Notify the App asynchronously.
		log("Expandable is ready.");
		m_app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onExpandableAdReady(m_handle);
			}
		});
	}

	@Override
	public void failedToLoad(String a_name) {
		// Do nothing.
	}

	@Override
	public void failedToDisplayAds() {
		// Notify the App asynchronously.
		log("Failed to receive an expandable.");
		m_app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onExpandableAdRequestFailed(m_handle);
			}
		});
	}

	@Override
	public void startRequestToServer() {
		// Do nothing.
	}

	@Override
	public void finishRequestToServer() {
		// Do nothing.
	}

	@Override
	public void requestThrottled(int a_seconds) {
		// Notify the App asynchronously.
		log("Expandable request throttled.");
		// The throttle duration is ignored; native code sees a throttled request exactly like a
		// failed one.
		m_app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onExpandableAdRequestFailed(m_handle);
			}
		});
	}

	@Override
	public void adNetworkWasClicked(String a_name) {
		// Do nothing.
	}

	@Override
	public void adNetworkPresentFullScreen(String a_name) {
		// Do nothing.
	}

	@Override
	public void adNetworkDismissFullScreen(String a_name) {
		// Do nothing.
	}

	/************************************************************************************************
	 * IInstalledAppListener implementation.
	 ************************************************************************************************/

	@Override
	public synchronized void downloadPackageNamesComplete(String a_organizationName, String[] a_packageNames, HashMap<String, AppInfo> a_installedApps, String a_pubTarget) {
		// Called when the installed-app lookup finishes; if that happens before the first
		// requestAd has built the view, the string waits for fetchAd.
		if(m_ad != null) {
			m_ad.setPubTargetingParams(a_pubTarget);
		} else {
			m_PubTarget = a_pubTarget;
		}
	}

	public void requestAd() {
		log("Requesting expandable.");
		fetchAd();
	}
	
	private void playAd() {
	    m_app.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            if (m_ad != null) {
            		// Pins the view to the top-right corner of the root layout at its natural
            		// size.
            		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            		
            		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            		
            		m_ad.setLayoutParams(layoutParams);
            		
                    // A view that still has a parent cannot be added to another ViewGroup, so it
                    // is detached first, which covers repeated showAd calls.
                    ViewGroup currentParent = (ViewGroup)(m_ad.getParent());
                    if (currentParent != null) {
                        currentParent.removeView(m_ad);
                    }
                    m_app.m_rootViewGroup.addView(m_ad);
                    m_ad.setFocusable(false);
                    m_ad.sendRequestForAd();
	            }
	        }
	    });
	}
	
	/**
	 * Does nothing unless requestAd has already created the view; both post to the UI thread in
	 * call order, so calling requestAd first is enough.
	 */
	public void showAd() {
		log("Show expandable.");		
        playAd();
	}
	
	/**
	 * Nulling m_ad after destroying the view makes the next requestAd build and configure a fresh
	 * one.
	 */
	public void destroy() {
        m_app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		if (m_ad != null) {
        			m_app.m_rootViewGroup.removeView(m_ad);
        			m_ad.destroy();
        			m_ad = null;
        		}
            }
        });
	}
	
	/************************************************************************************************
	 * IActivityListener implementation.
	 ************************************************************************************************/

	@Override
	public void onResume() {
		if (m_ad != null) {
			m_ad.onShowActivity();
		}
	}

	@Override
	public void onPause() {
		if (m_ad != null) {
			m_ad.onHideActivity();
		}
	}

	@Override
	public void onNewIntent(Intent a_intent) {
		// Do nothing.
	}

	@Override
	public synchronized void onDestroy() {
		destroy();
	}

}
