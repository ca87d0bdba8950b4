// Stand-in for AdColony's AdColonySignalsListener (not the real SDK): the answer to a signals (token) request.
package com.adcolony.sdk;

public abstract class AdColonySignalsListener {
    public AdColonySignalsListener() {
    }

    public abstract void onSuccess(String token);

    public abstract void onFailure();
}
