package com.heytap.accessory.fastpaircore.wifip2p;

/**
 * A Wi-Fi P2P group as two peers agreed on it: its SSID, passphrase and frequency (MHz), and the
 * negotiated decision (the confirm message sent to the peer). role 1 makes this side the group
 * owner, role 2 a client. The status bytes say where each side stands (0 no group, 1 own group
 * up, 3 already in the target group); providerMac is the peer's P2P MAC when known.
 */
public final class GroupInfo {
    public byte[] ssid;
    public byte[] passphrase;
    public int frequency;
    public String decision;
    public int role;
    public byte seekerStatus;
    public byte providerStatus;
    public String providerMac;
    public String peerMac;
}
