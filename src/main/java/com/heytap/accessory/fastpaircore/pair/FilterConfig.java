package com.heytap.accessory.fastpaircore.pair;

/**
 * Which kinds of advertisement the seeker acts on: fast pair (model id, account key and device id
 * advertisements), discovery, plugin and account advertisements. A config with none set filters
 * nothing; with any set, pairing runs one device at a time and early connects are off.
 */
public final class FilterConfig {
    private final boolean fastPair;
    private final boolean discovery;
    private final boolean plugin;
    private final boolean account;

    private FilterConfig(boolean fastPair, boolean discovery, boolean plugin, boolean account) {
        this.fastPair = fastPair;
        this.discovery = discovery;
        this.plugin = plugin;
        this.account = account;
    }

    public static FilterConfig create(boolean fastPair, boolean discovery, boolean plugin, boolean account) {
        return new FilterConfig(fastPair, discovery, plugin, account);
    }

    public boolean isFastPairSupported() {
        return fastPair;
    }

    public boolean isEmpty() {
        return !(fastPair || discovery || plugin || account);
    }
}
