// Stand-in for the vivo ad SDK's VInitCallback (not the real SDK): init result callback.
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface VInitCallback {
    // spelt as the SDK spells it
    void suceess();

    void failed(VivoAdError vivoAdError);
}
