package com.gallavik.ad;

/**
 * Result of one ad load.
 */
public interface AdLoadListener {

    void onLoaded();

    /**
     * e is the SDK error message or the text of a caught exception.
     */
    void onError(String e);

    void onTimeout();
}
