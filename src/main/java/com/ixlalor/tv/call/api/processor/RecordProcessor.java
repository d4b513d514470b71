/*
 * Writes a screen recording that arrives in load type 54 packets to a local file, one chunk per
 * packet. Each packet's action is reported to the ScreenRecordListener bound by the base class.
 * Action 1 opens and truncates the file, 2 appends a chunk, 3 rewrites the start, and 4 writes
 * 5000 bytes before the end and closes the file. The open file is kept in a field between packets,
 * so actions 2, 3 and 4 write only after a 1 has opened it.
 */
package com.ixlalor.tv.call.api.processor;

import android.text.TextUtils;
import android.util.Log;

import com.ixlalor.tv.call.api.ScreenRecordListener;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.bean.DataHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecordProcessor extends ListenerProcessor<ScreenRecordListener> {

    /**
     * Set only by action 1, and it keeps the last path used.
     */
    private String filePath;
    /**
     * Null until the first action 1, so chunks that arrive earlier are dropped.
     */
    private RandomAccessFile recordFile;

    @Override
    public void process(DataHeader header, byte[] body, PacketContext context) {

        PacketReader reader = new PacketReader(body);
        int action = reader.readInt();
        // The payload size comes from the header, not the body. For example, a packet length of
        // 1014 asks for 1000 bytes, and readBytes trims that to what the body still holds after
        // the action.
        int length = header.getPacketLength() - 8 - 2 - 4;
        byte[]returnData=null;
        returnData = reader.readBytes(length);

        Log.i("client", "TV_RECORD doResponse");
        switch (action) {
            case 1:
                try {
                    Log.i("client", "TV_RECORD_START");
                    // The session id is used directly as the file path. A null or empty id falls
                    // back to the fixed path below.
                    filePath = TvCallApi.getInstance().getScreenSessionId();
                    if (TextUtils.isEmpty(filePath)) {
                        filePath = "/sdcard/tv_record.mp4";
                    }
                    File file = new File(filePath);
                    // A failed mkdirs is only logged. Opening the file below would then throw, and
                    // the catch clauses swallow that exception.
                    if (!file.getParentFile().exists()) {
                        boolean ret = file.getParentFile().mkdirs();
                        Log.i("client", "TV_RECORD_START" + ret+file.getParentFile().getPath());
                    }
                    // Mode "rw" creates the file if needed; existing contents are cleared so the
                    // first chunks are written from the beginning.
                    if (recordFile != null) {
                        // Closes a file left open by an earlier action 1 that got no action 4,
                        // before the field is replaced.
                        recordFile.close();
                    }
                    recordFile = new RandomAccessFile(file, "rw");
                    recordFile.setLength(0);
                    Log.i("client", "RandomAccessFile");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case 2:
                Log.i("client", "TV_RECORDING");
                if (recordFile == null) {
                    break;
                }
                try {
                    // Chunks are written in arrival order, since the body carries no offset.
                    recordFile.write(returnData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Overwrites the start of the file with the final data.
                if (recordFile == null) {
                    break;
                }
                try {
                    // The file pointer stays where this write ends, so a later action 2 would
                    // continue from there rather than from the end of the file.
                    recordFile.seek(0L);
                    recordFile.write(returnData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("client", "TV_RECORDED");
                break;
            case 4:
                // Overwrites the last 5000 bytes, then closes the file.
                if (recordFile == null) {
                    break;
                }
                try {
                    // Example: a 20000-byte file seeks to 15000. A file under 5000 bytes gives a
                    // negative offset, so seek throws and nothing is written, but the finally
                    // block still closes the file.
                    recordFile.seek(recordFile.length() - 5000);
                    recordFile.write(returnData);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        recordFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("client", "TV_RECORDED");
            default:
                break;
        }
        if (listener != null) {
            // The bound listener hears every action, including unknown ones, once the file is
            // written (on 4 it saves the finished file).
            listener.onRecordState(action);
        }
        reader.close();
    }

    @Override
    public boolean accepts(DataHeader header) {
        super.accepts(header);
        // super.accepts rebinds the listener on every header tested, including headers of other
        // load types.
        return header.getLoad_type() == 54;
    }

    @Override
    void bind() {
        listener = findListener(ScreenRecordListener.class);
    }
}
