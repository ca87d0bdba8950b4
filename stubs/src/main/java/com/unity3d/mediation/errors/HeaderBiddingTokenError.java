// Stand-in for Unity mediation's HeaderBiddingTokenError (not the real SDK): why a bidding token failed.
package com.unity3d.mediation.errors;

public enum HeaderBiddingTokenError {
    AD_NETWORK_ERROR
}
