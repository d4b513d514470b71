/*
 * Immutable result carrying a status code plus a channel's id, icon checksum and provider.
 */
package net.ixlalor.shelf.card.result;

public class GetChannelResult extends Result {
    private final long channelId;
    private final long channelIconChecksum;
    private final String channelProvider;

    public GetChannelResult(int resultCode) {
        // The code-only form fills in fixed values: id -1, checksum 1 and a null provider.
        this(resultCode, -1, 1, null);
    }

    public GetChannelResult(int resultCode, long id, long iconChecksum, String provider) {
        super(resultCode);
        channelId = id;
        channelIconChecksum = iconChecksum;
        channelProvider = provider;
    }

    public long getChannelIconChecksum() {
        return channelIconChecksum;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getChannelProvider() {
        return channelProvider;
    }
}
