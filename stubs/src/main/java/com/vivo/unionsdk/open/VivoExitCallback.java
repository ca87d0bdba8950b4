// Stand-in for the vivo union SDK's VivoExitCallback (not the real SDK): answer of the exit dialog.
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
