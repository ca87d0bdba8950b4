/*
 * Bridges AdColony's signals callbacks to the mediation token-fetch listener: a success forwards
 * the token as given, possibly null, and a failure reports a network error.
 */
package com.unity3d.mediation.adcolonyadapter

import com.adcolony.sdk.AdColonySignalsListener
import com.unity3d.mediation.errors.HeaderBiddingTokenError
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener

class HeaderBiddingTokenListener(
    private val listener: IHeaderBiddingTokenFetchListener) : AdColonySignalsListener() {

    override fun onSuccess(token: String?) {
        listener.onHeaderBiddingTokenReceived(token)
    }

    /**
     * AdColony's failure callback carries no details, so every failure reports the same error code
     * and fixed message.
     */
    override fun onFailure() {
        listener.onHeaderBiddingTokenFailed(
            HeaderBiddingTokenError.AD_NETWORK_ERROR,
            "AdColony failed to retrieve header bidding token.")
    }
}
