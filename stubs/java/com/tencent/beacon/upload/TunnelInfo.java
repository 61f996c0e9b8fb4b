/*
 * Stand-in for the Beacon analytics SDK's TunnelInfo (the maker's SDK, not to be had here):
 * the app key, version and channel of a report tunnel.
 */
package com.tencent.beacon.upload;

public class TunnelInfo {
    public final String appKey;
    public final String version;
    public final String channel;

    public TunnelInfo(String appKey, String version, String channel) {
        this.appKey = appKey;
        this.version = version;
        this.channel = channel;
    }
}
