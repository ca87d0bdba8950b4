// Stand-in for the vivo ad SDK's BackUrlInfo (not the real SDK): a back link and its button name.
package com.vivo.mobilead.model;

public class BackUrlInfo {
    private final String url;
    private final String btnName;

    public BackUrlInfo(String url, String btnName) {
        this.url = url;
        this.btnName = btnName;
    }
}
