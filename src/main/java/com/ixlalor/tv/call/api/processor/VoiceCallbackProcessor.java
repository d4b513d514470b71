/*
 * Handles load type 65 by reading one integer and passing it to onSecondary of the
 * DualValueListener found by the base class, if one was found.
 */
package com.ixlalor.tv.call.api.processor;

import android.util.Log;

import com.ixlalor.tv.call.api.DualValueListener;
import com.ixlalor.tv.call.api.bean.DataHeader;

public class VoiceCallbackProcessor extends ListenerProcessor<DualValueListener> {
    @Override
    public void process(DataHeader header, byte[] body, PacketContext context) {
        PacketReader reader = new PacketReader(body);
        int difference = reader.readInt();
        if (listener != null) {
            listener.onSecondary(difference);
        }
        Log.i("client","VoiceCallbackProcesser");
        reader.close();

    }

    @Override
    public boolean accepts(DataHeader header) {
        // Calling super.accepts first refreshes listener before process uses it.
        super.accepts(header);
        return header.getLoad_type() == 65;
    }

    @Override
    void bind() {
        listener = findListener(DualValueListener.class);
    }
}
