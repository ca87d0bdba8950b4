package com.gallavik.ad;

/**
 * What happens to a shown ad.
 */
public interface AdShowListener {

    void onShown();

    void onClose();

    /**
     * Reward videos call this once the SDK verifies the reward.
     */
    void onRewarded();

    void onError(String e);
}
