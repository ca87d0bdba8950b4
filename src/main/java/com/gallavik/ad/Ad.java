package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One ad unit: load it, show it into a container or over the activity, and tear it down.
 */
public interface Ad {

    void loadAd(Activity activity, ViewGroup container, String adUnitId, AdLoadListener listener);

    void showAd(Activity activity, ViewGroup container, AdShowListener listener);

    void showAd(Activity activity, ViewGroup container, String adUnitId, AdShowListener listener);

    void bindLoadListener(Activity activity, AdLoadListener listener);

    void bindShowListener(Activity activity, AdShowListener listener);

    void bindDislikeListener(Activity activity, AdShowListener listener);

    void loadAndShowAd(Activity activity, String adUnitId, ViewGroup container, AdLoadListener adLoadListener, AdShowListener adShowListener);

    boolean isLoaded();

    void destroy();
}
