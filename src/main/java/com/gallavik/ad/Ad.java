package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One ad unit: load it, show it into a container or over the activity, and tear it down. The
 * listener bindings are optional, and loadAndShowAd shows right after a successful load.
 */
public interface Ad {

    void loadAd(Activity activity, ViewGroup container, String adUnitId, AdLoadListener listener);

    void showAd(Activity activity, ViewGroup container, AdShowListener listener);

    /**
     * Units that need no show-time data ignore adUnitId. FeedAd overrides this method to take its
     * paras.
     */
    default void showAd(Activity activity, ViewGroup container, String adUnitId, AdShowListener listener) {
        showAd(activity, container, listener);
    }

    default void bindLoadListener(Activity activity, AdLoadListener listener) {
    }

    default void bindShowListener(Activity activity, AdShowListener listener) {
    }

    default void bindDislikeListener(Activity activity, AdShowListener listener) {
    }

    /**
     * Load failures reach only adLoadListener, and the show listener hears nothing of them.
     * onTimeout is dropped, so a timed-out load neither shows an ad nor notifies anyone.
     */
    default void loadAndShowAd(Activity activity, String adUnitId, ViewGroup container, AdLoadListener adLoadListener, AdShowListener adShowListener) {
        loadAd(activity, container, adUnitId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
                // Runs after the load listener, so that listener always hears onLoaded before
                // onShown.
                showAd(activity, container, adShowListener);
            }

            @Override
            public void onError(String e) {
                if (adLoadListener != null) {
                    adLoadListener.onError(e);
                }
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    boolean isLoaded();

    void destroy();
}
