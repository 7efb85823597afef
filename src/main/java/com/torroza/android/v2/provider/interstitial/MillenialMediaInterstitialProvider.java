/*
 * Serves Millennial Media interstitials, importing that SDK directly and acting as its
 * RequestListener. getAd stores context and task and posts a MillenialMediaLoader on the UI
 * thread; display posts a MillenialMediaDisplayer using the context stored by getAd. The SDK's
 * callbacks then become task events: a completed request fires adReceived and a failed one
 * adFailed. The overlay opening pauses global ad serving and records a display, closing it resumes
 * serving and fires adDismissed, and a tap records a click. createMetaData turns
 * TorrozaAdManager's targeting data into a map.
 */
package com.torroza.android.v2.provider.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.RequestListener;
import com.torroza.android.TorrozaAdManager;
import com.torroza.android.internal.TorrozaGlobalHandler;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.reports2.ReportManager;
import com.torroza.android.v2.Task;
import com.torroza.android.v2.provider.BaseProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public final class MillenialMediaInterstitialProvider extends BaseProvider implements RequestListener, InterstitialProvider {

	MMInterstitial interstitial;
	Context context;
	Task task;
	
	public MillenialMediaInterstitialProvider() {
		TorrozaLog.d("MillenialMediaInterstitialProvider", "entering constructor");
        // The SDK is referenced directly rather than by reflection, so the flag is set
        // unconditionally. A missing SDK shows up when this class fails to load, which the factory
        // catches as NoClassDefFoundError or VerifyError.
        isSdkInitialized = true; // no external dependencies	
	}

	@Override
    public synchronized void getAd(Context context, Task task) {
		TorrozaLog.d("MillenialMediaInterstitialProvider", "entering getAd");
		this.context = context;
		this.task = task;
		// Requires API level 10 or newer. Context and task are stored before the check, so display
		// uses them even after a rejected request.
		if (!isSdkInitialized || context == null || task == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			fireAdFailed(task);
		} else {
			((Activity)context).runOnUiThread(new MillenialMediaLoader(this, context, task));
		}
	}

	@Override
    public void cancel() {
	}

	/**
	 * Must follow a getAd that stored an Activity context; the task argument is not passed on.
	 */
	@Override
    public void display(Task task) {
		((Activity)context).runOnUiThread(new MillenialMediaDisplayer(this));
	}

	@Override
	public String getProviderId() {
        return "MILLENNIAL";
	}
	
	@Override
	public void requestCompleted(MMAd ad) {
		TorrozaLog.d("MillenialMediaInterstitialProvider", ">>>> requestCompleted <<<<");
		// A null ad fires no event at all.
		if (ad != null) {
	       this.fireAdReceived(this.task);
		}
	}

	@Override
	public void requestFailed(MMAd ad, MMException exception) {
		TorrozaLog.d("MillenialMediaInterstitialProvider", ">>>> requestFailed <<<<");
		TorrozaLog.e("MillenialMediaInterstitialProvider", exception.getLocalizedMessage());
	
		// Fails the task stored by the latest getAd, so overlapping requests report against the
		// newer task.
		this.fireAdFailed(this.task);
	}

	
	@Override
	public void MMAdOverlayLaunched(MMAd ad) {
		TorrozaLog.d("MillenialMediaInterstitialProvider", ">>>> MMAdOverlayLaunched <<<<");
	    // Serving stays disabled until MMAdOverlayClosed re-enables it, so these two callbacks
	    // must come in pairs. The display is recorded when the overlay opens, not when display is
	    // called.
	    TorrozaGlobalHandler.setGlobalAdServingEnabled(false);
	    ReportManager.addDisplayEvent(task.adService, task);
	}

	@Override
	public void MMAdOverlayClosed(MMAd ad) {
		TorrozaLog.d("MillenialMediaInterstitialProvider", ">>>> MMAdOverlayClosed <<<<");
	    TorrozaGlobalHandler.setGlobalAdServingEnabled(true);
		this.fireAdDismissed(this.task);
	}

	@Override
	public void MMAdRequestIsCaching(MMAd ad) {
		TorrozaLog.d("MillenialMediaInterstitialProvider", ">>>> MMAdRequestIsCaching <<<<");
	}
	
	@Override
    public void onSingleTap(MMAd ad) {
		TorrozaLog.d("MillenialMediaInterstitialProvider", ">>>> onSingleTap <<<<");
		// Reports a click for each tap, against the adService of the stored task.
		ReportManager.addClickEvent(task.adService, task);
	}

	/**
	 * Builds the targeting map from TorrozaAdManager; every value is a string.
	 */
	protected Map createMetaData() {
        Map metaData = new HashMap();
    
        // An age of -1 means unset; the age is then taken from the birthday, and without a
        // birthday no age key is written.
        final int UNSET_AGE_VALUE = -1;
        if (TorrozaAdManager.getAge() == UNSET_AGE_VALUE) {
            GregorianCalendar bDay = TorrozaAdManager.getBirthday();
            if (bDay != null) {
            	Calendar today = Calendar.getInstance();
            	// Example: a year difference of 30 gives 29 when the current month is before the
            	// birth month, or is the same month with an earlier day; on the birthday itself it
            	// stays 30. Calendar.MONTH counts from 0 in both values, so the comparison is
            	// unaffected.
            	int diff =  today.get(Calendar.YEAR) - bDay.get(Calendar.YEAR);
            	if (today.get(Calendar.MONTH) < bDay.get(Calendar.MONTH)
            			|| (today.get(Calendar.MONTH) == bDay.get(Calendar.MONTH)
            				&& today.get(Calendar.DAY_OF_MONTH) < bDay.get(Calendar.DAY_OF_MONTH))) {
            		diff--;
            	}
            	metaData.put("age", Integer.toString(diff) );
            }
        } else {
            // An explicit age is written as given, without checking it against the birthday.
            metaData.put("age", Integer.toString(TorrozaAdManager.getAge()));
        }
 
    		// A gender other than Male, Female or Other writes no gender key; marital status and
    		// ethnicity below follow the same rule.
    		if (TorrozaAdManager.getGender() == TorrozaAdManager.Gender.Male) {
    			metaData.put("gender", "male");
    		} else if (TorrozaAdManager.getGender() == TorrozaAdManager.Gender.Female) {
    			metaData.put("gender", "female");
    		} else if (TorrozaAdManager.getGender() == TorrozaAdManager.Gender.Other) {
    			metaData.put("gender", "other");
    		} 
    
            // HashMap accepts null values, so zip and keywords are stored exactly as the getters
            // return them.
            metaData.put("zip", TorrozaAdManager.getPostalCode());
    
            if (TorrozaAdManager.getMarital() == TorrozaAdManager.MaritalStatus.Married) {
                metaData.put("marital", "married");
            } else if (TorrozaAdManager.getMarital() == TorrozaAdManager.MaritalStatus.Single) {
                metaData.put("marital", "single");
            } else if (TorrozaAdManager.getMarital() == TorrozaAdManager.MaritalStatus.Other) {
                metaData.put("marital", "other");
            } else if (TorrozaAdManager.getMarital() == TorrozaAdManager.MaritalStatus.Divorced) {
                metaData.put("marital", "divorced");
            }
    
            // African_American is sent as "black"; the other values are sent as lower-case names.
            if (TorrozaAdManager.getEthnicity() == TorrozaAdManager.Ethnicity.African_American) {
                metaData.put("ethnicity", "black");
            } else if (TorrozaAdManager.getEthnicity() == TorrozaAdManager.Ethnicity.Asian) {
                metaData.put("ethnicity", "asian");
            } else if (TorrozaAdManager.getEthnicity() == TorrozaAdManager.Ethnicity.Hispanic) {
                metaData.put("ethnicity", "hispanic");
            } else if (TorrozaAdManager.getEthnicity() == TorrozaAdManager.Ethnicity.Other) {
                metaData.put("ethnicity", "other");
            } else if (TorrozaAdManager.getEthnicity() == TorrozaAdManager.Ethnicity.White) {
                metaData.put("ethnicity", "white");
            }
    
            
            // Income and children are always written; children becomes "true" or "false".
            metaData.put("income", Integer.toString(TorrozaAdManager.getHouseholdIncome()));
    
            metaData.put("children", Boolean.toString(TorrozaAdManager.hasKids()));

            metaData.put("keywords", TorrozaAdManager.getKeywords());
            
            // Every map gets the same fixed vendor entry.
            metaData.put("vendor",  "torroza");
            
        return metaData;    	
    }


	
}
