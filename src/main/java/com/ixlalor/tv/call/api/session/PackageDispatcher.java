package com.ixlalor.tv.call.api.session;

import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.processor.CallStateProcessor;
import com.ixlalor.tv.call.api.processor.ControlProcessor;
import com.ixlalor.tv.call.api.processor.DisconnectProcessor;
import com.ixlalor.tv.call.api.processor.InputProcessor;
import com.ixlalor.tv.call.api.processor.ModeProcessor;
import com.ixlalor.tv.call.api.processor.PacketContext;
import com.ixlalor.tv.call.api.processor.PacketProcessor;
import com.ixlalor.tv.call.api.processor.RecordProcessor;
import com.ixlalor.tv.call.api.processor.ScreenStateProcessor;
import com.ixlalor.tv.call.api.processor.ScreenshotProcessor;
import com.ixlalor.tv.call.api.processor.VoiceCallbackProcessor;
import com.ixlalor.tv.call.api.processor.VolumeProcessor;

import java.util.ArrayList;

public class PackageDispatcher {
    private static volatile PackageDispatcher instance;
    private ReceiverListener listener;
    private ArrayList<PacketProcessor> handlers;

    private PackageDispatcher() {
        handlers = new ArrayList<>();
        handlers.add(new ScreenshotProcessor());
        handlers.add(new InputProcessor());
        handlers.add(new RecordProcessor());
        handlers.add(new DisconnectProcessor());
        handlers.add(new VoiceCallbackProcessor());
        handlers.add(new ModeProcessor());
        handlers.add(new VolumeProcessor());
        handlers.add(new ControlProcessor());
        handlers.add(new CallStateProcessor());
        handlers.add(new ScreenStateProcessor());
    }

    public static PackageDispatcher getInstance() {
        if (instance == null) {
            synchronized (PackageDispatcher.class) {
                if (instance == null)
                    instance = new PackageDispatcher();
            }
        }
        return instance;
    }

    public void dispatch(DataHeader dataHeader, byte[] content) {
        for (PacketProcessor handler : handlers) {
            if (handler.accepts(dataHeader)) {
                handler.process(dataHeader, content, new PacketContext() {

                });
                break;
            }
        }
        // 59 is the heartbeat packet type
        if (dataHeader.getLoad_type() == 59) {
            listener.onHeartBeat();
        }
    }

    public void setListener(ReceiverListener listener) {
        this.listener = listener;
    }

    public interface ReceiverListener {
        void onHeartBeat();

        void onDisconnected();
    }

}
