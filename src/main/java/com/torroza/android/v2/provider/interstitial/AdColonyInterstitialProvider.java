/*
 * Loads and shows interstitial ads through the AdColony SDK without a compile-time dependency on
 * it. The constructor looks up the SDK's classes, methods and video-ad constructor by reflection
 * and records the result in isSdkInitialized. getAd saves the context and task, then either
 * reports failure at once or posts an AdColonyLoader to the UI thread. display later posts an
 * AdColonyDisplayer using the context saved by getAd, so getAd must run first. The reflected
 * members and proxy fields are package-private, so classes in this package, such as the loader and
 * displayer, can reach them.
 */
package com.torroza.android.v2.provider.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.v2.Task;
import com.torroza.android.v2.provider.BaseProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class AdColonyInterstitialProvider extends BaseProvider implements InterstitialProvider {

    Context context;
    Task task;
    Object adProxy, listenerProxy, availabilityProxy;
    boolean displayPending = false;

    Constructor videoAdConstructor;
    Method showMethod, isReadyMethod, withListenerMethod;
    Method configureMethod, addAvailabilityListenerMethod, statusForZoneMethod, shownMethod;
    Class availabilityListenerClass, adListenerClass, adColonyClass, adClass, videoAdClass;

    public AdColonyInterstitialProvider() {
        TorrozaLog.d("AdColonyProvider", "entering constructor");
        // A missing class or member throws ClassNotFoundException or NoSuchMethodException. The
        // catch below turns that into isSdkInitialized = false, so later getAd calls fail fast
        // instead of failing inside reflection.
        try {
            availabilityListenerClass = Class.forName("com.jirbo.adcolony.AdColonyAdAvailabilityListener");
            adListenerClass = Class.forName("com.jirbo.adcolony.AdColonyAdListener");
            adColonyClass = Class.forName("com.jirbo.adcolony.AdColony");
            // getDeclaredMethod finds only methods declared on AdColony itself, while getMethod
            // below also accepts public inherited ones.
            configureMethod = adColonyClass.getDeclaredMethod("configure", Activity.class, String.class, String.class, String[].class);
            addAvailabilityListenerMethod = adColonyClass.getDeclaredMethod("addAdAvailabilityListener", availabilityListenerClass);
            statusForZoneMethod = adColonyClass.getDeclaredMethod("statusForZone", String.class);
            adClass = Class.forName("com.jirbo.adcolony.AdColonyAd");
            shownMethod = adClass.getMethod("shown");
            videoAdClass = Class.forName("com.jirbo.adcolony.AdColonyVideoAd");
            videoAdConstructor = videoAdClass.getConstructor(String.class);
            showMethod = videoAdClass.getMethod("show");
            isReadyMethod = videoAdClass.getMethod("isReady");
            withListenerMethod = videoAdClass.getMethod("withListener", adListenerClass);

            isSdkInitialized = true;
            displayPending = false;

        } catch (Exception e) {
            TorrozaLog.e("AdColonyProvider", "Failed to initialize AdColony SDK.");
            TorrozaLog.e("AdColonyProvider", "Make sure that the AdColony SDK JAR is in your classpath.");
            TorrozaLog.e("AdColonyProvider", "Failed here:", e);
            isSdkInitialized = false;
        }
    }

    @Override
    public synchronized void getAd(Context context, Task task) {
        TorrozaLog.d("AdColonyProvider", "entering getAd");
        // The fields are overwritten before the checks, so even a rejected request replaces the
        // context that display will use.
        this.context = context;
        this.task = task;

        // GINGERBREAD_MR1 is API level 10. Older devices, a missing SDK or a null argument are
        // reported through fireAdFailed without touching the UI thread; otherwise context must be
        // an Activity, because the loader is posted with runOnUiThread.
        if (!isSdkInitialized || context == null || task == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            fireAdFailed(task);
        }
        else {
            ((Activity) context).runOnUiThread(new AdColonyLoader(this, context, task));
        }
    }

    @Override
    public void cancel() {
    }

    /**
     * Uses the context stored by the latest getAd, so it throws if getAd has not stored one; the
     * task argument is handed to the displayer.
     */
    @Override
    public void display(Task task) {
        ((Activity) context).runOnUiThread(new AdColonyDisplayer(this, task));
    }

    @Override
    public String getProviderId() {
        return "ADCOLONY";
    }

}
