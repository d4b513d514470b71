/*
 * Keeps one channel per app.message.ChannelType and tells a listener when the number of distinct
 * types registered reaches the count given at construction. Channels can be found by type or by
 * local address, and stopAll stops each registered one.
 */
package app.channel;

import app.media.buffer.Logger2;
import app.media.buffer.NetUtils2;
import app.message.ChannelType;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按通道类型管理各个Channel，全部注册后通知监听者
 *
 */
public class ChannelManager2 {

    private ConcurrentHashMap<ChannelType, Channel2> channels;
    private int channelCount;
    private ManagerListener listener;

    public ChannelManager2(int channelCount) {
        channels = new ConcurrentHashMap<>();
        this.channelCount = channelCount;
    }

    public Channel2 findChannel(InetSocketAddress address) {
        Channel2 channel = null;
        // Linear scan comparing formatted local addresses; the first match wins, and null is
        // returned after logging when nothing matches.
        for(Channel2 ch : channels.values()) {
            InetSocketAddress loc = ch.getLocalAddress();
            if(NetUtils2.formatAddress(loc).equals(NetUtils2.formatAddress(address))) {
                channel = ch;
                break;
            }
        }
        if (channel == null) {
            Logger2.logError("ars", "can not find channel" + address.toString());
        }
        return channel;
    }

    public Channel2 getChannel(ChannelType type) {
        return channels.get(type);
    }

    public ControlChannel getControlChannel() {
        // Returns null when no control channel is registered; the cast throws if something other
        // than a ControlChannel sits under that type.
        ControlChannel control = (ControlChannel)getChannel(ChannelType.Control);
        return control;
    }

    public void putChannel(ChannelType type, Channel2 channel) {
        // Only a new type grows the map, so with channelCount 3 the listener fires on the third
        // distinct type; replacing a channel for an existing type never fires it again.
        if (!channels.containsKey(type)) {
            channels.put(type, channel);
            Logger2.logError("ars", "register channel: size=" + channels.size() + ", channel count=" + channelCount);
            // The listener must be set before the last distinct type is added, otherwise the
            // notification is never delivered.
            if(listener != null && channels.size() == channelCount) {
                listener.onAllRegistered(this);
            }
        } else {
            channels.put(type, channel);
        }
    }

    public void stopAll() {
        for(Channel2 ch : channels.values()) {
            ch.stop();
        }
    }

    public void setListener(ManagerListener listener) {
        this.listener = listener;
    }

    public interface ManagerListener {

         void onAllRegistered(ChannelManager2 manager);
    }
}
