/*
 * Replacement (written from its callers) of the shelf card SDK's channel: its name, its icon and the
 * app's CardProvider that the launcher asks for the channel's cards.
 */
package net.ixlalor.shelf.card;

import android.content.ComponentName;

public class Channel {
    final String name;
    final Image icon;
    final ComponentName provider;

    public Channel(String name, Image icon, ComponentName provider) {
        this.name = name;
        this.icon = icon;
        this.provider = provider;
    }
}
