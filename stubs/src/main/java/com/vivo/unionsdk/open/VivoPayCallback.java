// Stand-in for the vivo union SDK's pay callback (not the real SDK): whether the goods were paid.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(boolean paid);
}
