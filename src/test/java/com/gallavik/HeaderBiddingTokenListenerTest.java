/*
 * Wraps a listener that records each call in a HeaderBiddingTokenListener, then calls onSuccess
 * and onFailure once each. The recorded list must hold exactly two entries, the token and then the
 * network error with its message, so each adapter call forwards once and in order.
 */
package com.gallavik;

import static org.junit.Assert.assertEquals;

import com.unity3d.mediation.adcolonyadapter.HeaderBiddingTokenListener;
import com.unity3d.mediation.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** AdColony's signals answers reach the mediation token listener once each. */
public class HeaderBiddingTokenListenerTest {

    @Test
    public void tokenAndFailureReachTheMediationListener() {
        List<String> calls = new ArrayList<>();
        HeaderBiddingTokenListener adapter = new HeaderBiddingTokenListener(new IHeaderBiddingTokenFetchListener() {
            @Override
            public void onHeaderBiddingTokenReceived(String token) {
                calls.add("token " + token);
            }

            @Override
            public void onHeaderBiddingTokenFailed(HeaderBiddingTokenError error, String message) {
                calls.add(error + " " + message);
            }
        });

        adapter.onSuccess("tok-123");
        // onFailure takes no arguments; the error kind AD_NETWORK_ERROR and the message are
        // supplied by the adapter.
        adapter.onFailure();

        assertEquals(List.of("token tok-123",
                "AD_NETWORK_ERROR AdColony failed to retrieve header bidding token."), calls);
    }
}
