// Stand-in for the live player's stream address (outside engine that can't be had): the main
// address, a backup address and stream parameters, as player.live.LiveCastPlayer builds it.
package com.ss.videoarch.liveplayer.model;

public class LiveURL {
    public final String mainUrl;
    public final String backupUrl;
    public final String params;

    public LiveURL(String mainUrl, String backupUrl, String params) {
        this.mainUrl = mainUrl;
        this.backupUrl = backupUrl;
        this.params = params;
    }
}
