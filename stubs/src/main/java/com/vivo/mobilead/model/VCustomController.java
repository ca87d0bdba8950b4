// Stand-in for the vivo ad SDK's VCustomController (not the real SDK): what device data the SDK may use.
package com.vivo.mobilead.model;

public abstract class VCustomController {
    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUseLocation();

    public abstract boolean isCanPersonalRecommend();

    public abstract String getImei();

    public abstract VLocation getLocation();
}
