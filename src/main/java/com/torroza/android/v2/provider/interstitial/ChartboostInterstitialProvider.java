/*
 * Loads and shows Chartboost interstitials through an adapter class found by reflection, so the
 * app builds without the adapter or SDK on the classpath. The constructor resolves the adapter's
 * constructor and its has, show and cache methods. getAd builds a dynamic proxy for the adapter's
 * listener interface, backed by ChartboostListenerProxy, and posts a ChartboostLoader on the UI
 * thread. display posts a ChartboostDisplayer with the context saved by the last getAd.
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
import java.lang.reflect.Proxy;

public final class ChartboostInterstitialProvider extends BaseProvider implements InterstitialProvider {
    Context context;
    Task task;
    Object adapter, listenerProxy;

    Constructor adapterConstructor;
    Method hasInterstitialMethod, showInterstitialMethod, cacheInterstitialMethod;
    Class adapterClass, listenerClass;

    public ChartboostInterstitialProvider() {
        TorrozaLog.d("ChartboostProvider", "entering constructor");
        try {
            listenerClass = Class.forName("com.torroza.middleman.ChartboostListener");
            adapterClass = Class.forName("com.torroza.middleman.ChartboostAdapter");
            
            // The adapter is built from a Context, two Strings and a listener; listenerProxy,
            // created in getAd, has the listener type this constructor expects.
            adapterConstructor = adapterClass.getConstructor(new Class[] { Context.class, String.class, String.class, listenerClass });
            hasInterstitialMethod = adapterClass.getDeclaredMethod("hasInterstitial");
            showInterstitialMethod = adapterClass.getDeclaredMethod("showInterstitial");
            cacheInterstitialMethod = adapterClass.getDeclaredMethod("cacheInterstitial");
            isSdkInitialized = true;

        } catch (Exception e) {
            TorrozaLog.e("ChartboostProvider", "Failed to initialize Chartboost SDK.");
            TorrozaLog.e("ChartboostProvider", "Make sure that the Chartboost SDK jar AND the ChartboostAdapter jar is in your classpath.");
            TorrozaLog.e("ChartboostProvider", "Failed here:", e);
            isSdkInitialized = false;
        }
    }

    @Override
    public synchronized void getAd(Context context, Task task) {
        TorrozaLog.d("ChartboostProvider", "entering getAd");
        this.context = context;
        this.task = task;

        // Proceeds only on API level 10 or newer, with the SDK resolved and non-null arguments;
        // otherwise failure is reported at once. The context must be an Activity for the UI-thread
        // post.
        if (!isSdkInitialized || context == null || task == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            fireAdFailed(task);
        }
        else {
            // Each request replaces the previous proxy. Proxy.newProxyInstance throws
            // IllegalArgumentException if listenerClass cannot be proxied, for example when it is
            // not an interface, and that case becomes an ad failure.
            try {
                // proxy for the callbacks coming from Chartboost
                listenerProxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[] { listenerClass }, new ChartboostListenerProxy(this));
                ((Activity) context).runOnUiThread(new ChartboostLoader(this, context, task));
            }
            catch (IllegalArgumentException e) {
                fireAdFailed(task);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {
    }

    /**
     * Ignores its task argument and depends on the context stored by getAd.
     */
    @Override
    public void display(Task task) {
        ((Activity) context).runOnUiThread(new ChartboostDisplayer(this));
    }

    @Override
    public String getProviderId() {
        return "CHARTBOOST";
    }
}
