/*
 * Runnable that builds an app-start InterstitialAd, passing the given wrapper to its constructor,
 * and stores it in that wrapper's m_ad field.
 */
package com.cydevan.angrybirds;

import com.admob.android.ads.InterstitialAd;

class CreateInterstitialAdWrapperInstanceRunnable implements Runnable
{
    private InterstitialAdWrapper m_wrapper;
    
    CreateInterstitialAdWrapperInstanceRunnable(InterstitialAdWrapper instance)
    {
        m_wrapper = instance;
    }
    
    @Override
    public void run()
    {
        // Each run replaces whatever ad the wrapper already holds.
        m_wrapper.m_ad = new InterstitialAd(InterstitialAd.Event.APP_START, m_wrapper);
    }

}
