/*
 * Turns load type 124 packets into RemoteControlListener callbacks. Every body starts with two
 * integers, a sub-type and an action, and both are read before the switch, so each case reads only
 * the fields that follow them. Every RemoteControlListener in the list is notified, not just the
 * first. Sub-types outside 127 to 133 are consumed and ignored.
 */
package com.ixlalor.tv.call.api.processor;

import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.RemoteControlListener;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.bean.DataHeader;

import java.util.List;

public class ControlProcessor implements PacketProcessor {
    @Override
    public void process(DataHeader header, byte[] body, PacketContext context) {
        PacketReader reader = new PacketReader(body);
        List<EventListener> listeners = TvCallApi.getInstance().getListeners();
        int subType = reader.readInt();
        // The action is read for every sub-type, including unknown ones. If the body runs short it
        // becomes -1 and is still passed on.
        int action = reader.readInt();
        switch (subType) {
            case 127:
                for (EventListener listener : listeners) {
                    if (listener instanceof RemoteControlListener) {
                        ((RemoteControlListener) listener).onSwitch(action);
                    }
                }
                break;
            case 128:
                for (EventListener listener : listeners) {
                    if (listener instanceof RemoteControlListener) {
                        ((RemoteControlListener) listener).onReset(action);
                    }
                }
                break;
            case 129:
                for (EventListener listener : listeners) {
                    if (listener instanceof RemoteControlListener) {
                        ((RemoteControlListener) listener).onProgress(action);
                    }
                }
                break;
            case 130:
                for (EventListener listener : listeners) {
                    if (listener instanceof RemoteControlListener) {
                        ((RemoteControlListener) listener).onStop(action);
                    }
                }
                break;
            case 131:
                // Sub-type 131 bodies are laid out as sub-type, action, then position.
                int position = reader.readInt();
                for (EventListener listener : listeners) {
                    if (listener instanceof RemoteControlListener) {
                        ((RemoteControlListener) listener).onPosition(action, position);
                    }
                }
                break;
            case 132:
                // Sub-type 132 has three more fields in this fixed order: two integers, then a
                // string in modified UTF-8 with its two-byte length prefix. Reading them out of
                // order would shift every later field.
                int progress = reader.readInt();
                int size = reader.readInt();
                String file = reader.readString();
                for (EventListener listener : listeners) {
                    if (listener instanceof RemoteControlListener) {
                        ((RemoteControlListener) listener).onResult(action,progress,size,file);
                    }
                }
                break;
            case 133:
                // Only an extra value of exactly 1 becomes true. A value of 0, 2, or the -1 from a
                // short body all become false.
                int extra = reader.readInt();
                for (EventListener listener : listeners) {
                    if (listener instanceof RemoteControlListener) {
                        ((RemoteControlListener) listener).onToggle(action, extra == 1);
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    public boolean accepts(DataHeader header) {
        return header.getLoad_type() == 124;
    }
}
