/*
 * Immutable result pairing a status code with a registration flag, which is false when only the
 * code is given.
 */
package net.ixlalor.shelf.card.result;

public class IsChannelRegisteredResult extends Result {
    private final boolean registered;

    public IsChannelRegisteredResult(int resultCode) {
        this(resultCode, false);
    }

    public IsChannelRegisteredResult(int resultCode, boolean isRegistered) {
        super(resultCode);
        registered = isRegistered;
    }

    public boolean isRegistered() {
        return registered;
    }
}
