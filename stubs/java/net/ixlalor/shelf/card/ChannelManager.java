/*
 * Replacement (written from its callers) of the shelf card SDK's channel manager: asks the launcher's
 * provider whether a channel is registered, and registers one.
 */
package net.ixlalor.shelf.card;

import android.content.Context;
import android.os.Bundle;

import net.ixlalor.shelf.card.result.IsChannelRegisteredResult;
import net.ixlalor.shelf.card.result.Result;

public class ChannelManager {
    private static ChannelManager instance;
    private final Context context;

    private ChannelManager(Context context) {
        this.context = context;
    }

    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelManager(context.getApplicationContext());
        }
        return instance;
    }

    public IsChannelRegisteredResult isChannelRegistered(String channel) {
        Bundle reply = CardManager.call(context, "isChannelRegistered", channel, new Bundle());
        return new IsChannelRegisteredResult(reply.getInt("result_code"), reply.getBoolean("is_registered"));
    }

    public Result registerChannel(String token, Channel channel) {
        Bundle extras = new Bundle();
        extras.putString("token", token);
        extras.putString("provider", channel.provider.flattenToString());
        extras.putByteArray("icon", channel.icon.png);
        return new Result(CardManager.call(context, "registerChannel", channel.name, extras).getInt("result_code"));
    }
}
