/*
 * Fetches and displays Greystripe full-screen ads through classes and methods looked up by
 * reflection. The constructor resolves members of GSSdkInfo, GSAdListener and GSFullscreenAd and
 * calls getVersion once, so the provider is enabled only if that call also succeeds. getAd stores
 * context and task only for a valid request and posts a GreystripeLoader; display posts a
 * GreystripeDisplayer; cancel detaches the listener from the current ad. The ad and adListener
 * fields are not assigned here, and cancel acts only once both have been set.
 */
package com.torroza.android.v2.provider.interstitial;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.v2.Task;
import com.torroza.android.v2.provider.BaseProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class GreystripeInterstitialProvider extends BaseProvider implements InterstitialProvider {
    public static final String TAG = "GreystripeIntProvider";
    private Class sdkInfoClass;
    private Method getVersionMethod;
    Method updateLocationMethod;
    Class adListenerClass;
    private Class fullscreenAdClass;
    Constructor fullscreenAdConstructor;
    Method addListenerMethod;
    Method fetchMethod;
    Method displayMethod;
    Method isAdReadyMethod;
    private Method removeListenerMethod;
    Object adListener;
    Object ad;
    private Context context;
    Task task;

    public GreystripeInterstitialProvider() {
        TorrozaLog.d("GreystripeIntProvider", "entering constructor");

        try {
            // isSdkInitialized is set only after every lookup and the version call succeed; the
            // catch leaves it untouched.
            sdkInfoClass = Class.forName("com.greystripe.sdk.GSSdkInfo");
            getVersionMethod = sdkInfoClass.getDeclaredMethod("getVersion");
            updateLocationMethod = sdkInfoClass.getDeclaredMethod("updateLocation", Location.class);
            adListenerClass = Class.forName("com.greystripe.sdk.GSAdListener");
            fullscreenAdClass = Class.forName("com.greystripe.sdk.GSFullscreenAd");
            fullscreenAdConstructor = fullscreenAdClass.getConstructor(Context.class, String.class);
            addListenerMethod = fullscreenAdClass.getDeclaredMethod("addListener", adListenerClass);
            displayMethod = fullscreenAdClass.getDeclaredMethod("display");
            fetchMethod = fullscreenAdClass.getDeclaredMethod("fetch");
            isAdReadyMethod = fullscreenAdClass.getDeclaredMethod("isAdReady");
            removeListenerMethod = fullscreenAdClass.getDeclaredMethod("removeListener", adListenerClass);
            
            // Invoking with a null receiver works only for a static method; otherwise it throws
            // and the flag is never set. The version string is used only for the log.
            String version = (String)getVersionMethod.invoke(null);
            isSdkInitialized = true;
            TorrozaLog.d(TAG, "SDK is initialized using Greystripe version " + version);
        }
        catch (Exception e) {
            TorrozaLog.e(TAG, "Failed to initialize Greystripe SDK.");
            TorrozaLog.e(TAG, "Make sure that the Greystripe SDK JAR is in your classpath.");
            TorrozaLog.e(TAG, "Failed here:", e);
        }
    }

    @Override
    public void getAd(Context context, Task task) {
        TorrozaLog.d(TAG, "entering getAd");
        // There is no API-level check here. Failure is reported before the fields are written, so
        // a rejected call keeps the previous context and task.
        if (!isSdkInitialized || context == null || task == null) {
            fireAdFailed(task);
        }
        else {
            this.context = context;
            this.task = task;
            ((Activity)context).runOnUiThread(new GreystripeLoader(this, task, context));
        }
    }

    @Override
    public void display(Task task) {
        // Without an SDK or a stored context this only logs; no failure callback reaches the task.
        if (!isSdkInitialized || context == null) {
            TorrozaLog.e(TAG, "display failed");
        }
        else {
            ((Activity)context).runOnUiThread(new GreystripeDisplayer(this, task));
        }
    }

    @Override
    public void cancel() {
        TorrozaLog.d(TAG, "entering cancel");
        if (!isSdkInitialized) {
            return;
        }

        try {
            // Both the ad and its listener must exist. Exceptions from the reflective call,
            // including InvocationTargetException wrapping one from the SDK, are logged as
            // warnings instead of being propagated.
            if (ad != null && adListener != null) {
                removeListenerMethod.invoke(ad, adListener);
            }
        }
        catch (Exception e) {
            TorrozaLog.w(TAG, "cancel failed " + e.getLocalizedMessage());
        }
    }

    @Override
    public synchronized String getProviderId() {
        return "GREYSTRIPE";
    }

}
