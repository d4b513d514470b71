/*
 * Keeps per-stream queues of frame events that RecordManager fills, and writes matched timing
 * records to a log file from a background thread. startRecording opens a file named by role and
 * time under external storage, then starts one thread. In client mode that thread pairs each sent
 * frame with its encode, input and output times. In server mode it pairs each output frame with
 * its input time. The thread keeps going until running is cleared, then closes the file.
 */
package app.netutil.stats;

import android.os.Environment;

import app.media.buffer.Logger2;
import app.message.NalPacket;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;

public class FileRecordData extends RecordData {

    /**
     * This is volatile so the writer thread sees a false set from another thread, leaves its loop
     * and closes the file.
     */
    public volatile boolean running = true;

    /**
     * These are set by RecordManager.setBounds.
     */
    public int thresholdFrames = 0;
    public int thresholdBytes = 0;

    /**
     * RecordManager fills these queues: sendQueue from recordFrame, inputQueue from
     * recordInputFrame, outputQueue from recordOutputFrame and recordDecoded, and encodedQueue
     * from recordEncoded.
     */
    public LinkedBlockingDeque<FrameEvent> sendQueue    = new LinkedBlockingDeque<>();
    public LinkedBlockingDeque<FrameEvent> inputQueue   = new LinkedBlockingDeque<>();
    public LinkedBlockingDeque<FrameEvent> outputQueue  = new LinkedBlockingDeque<>();
    public LinkedBlockingDeque<FrameEvent> encodedQueue = new LinkedBlockingDeque<>();


    private static String timestamp()
    {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe, and
        // the pattern holds only dashes and digits, so it is safe in a file name.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return df.format(new Date());
    }

    // Drops queued input events older than seq and returns the next one.
    private FrameEvent pollInput(int seq)
    {
        // A seq of Integer.MAX_VALUE returns null and leaves the queue as it is.
        if (seq == Integer.MAX_VALUE) {
            return null;
        }
        // Stale events are dropped one per call. The first event with sequence ≥ seq is returned
        // even if it is larger, so callers compare again: with queued 3, 4, 7 and seq 5, events 3
        // and 4 are dropped and 7 is returned.
        FrameEvent  event = inputQueue.poll();
        if (event !=null && event.sequence < seq) {
            return pollInput(seq);
        }
        return event;
    }

    // Drops queued encoded events older than seq and returns the next one.
    private FrameEvent pollEncoded(int seq)
    {
        // This works like pollInput, but with no sentinel for Integer.MAX_VALUE.
        FrameEvent  event = encodedQueue.poll();
        if (event == null) {
            return null;
        }
        if (event.sequence < seq) {
            return pollEncoded(seq);
        }
        return event;
    }
    
    // Matches each sent frame with its encode, input and output times and writes it to the log.
    private void writeSendLog(RandomAccessFile file)
    {
        // These hold an encoded or input event fetched ahead of its send, so a later send with
        // that sequence can still use it.
        FrameEvent lastSend = null;
        FrameEvent lastInput = null;

        while (running)
        {

            try {
                // Each send is handled only while at least 30 output events are queued. Otherwise
                // the thread sleeps 200 ms and checks running again.
                if ( outputQueue.size() < 30 ) {
                    Thread.sleep(200L);
                    continue;
                }

                FrameEvent sendEvent = sendQueue.poll();

                if ( sendEvent != null ) {

                     // A held encoded event with an equal sequence is used. An older one is
                     // replaced by a fresh poll. A newer one means this send had no encode entry,
                     // so it stays held: with 10 held, send 8 warns and send 10 then matches.
                     if ( lastSend != null ) {
                         if ( lastSend.sequence == sendEvent.sequence ) {
                             sendEvent.encodedTime = lastSend.encodedTime;
                             lastSend = null;
                         }
                         else if (lastSend.sequence < sendEvent.sequence) {
                            lastSend = pollEncoded(sendEvent.sequence);
                            if (lastSend != null && lastSend.sequence == sendEvent.sequence) {
                                sendEvent.encodedTime = lastSend.encodedTime;
                                lastSend = null;
                            }
                        }
                        else  {
                            Logger2.logDefaultWarn(">> maybe data lost:" + sendEvent.sequence +  " " + lastSend.sequence);
                        }

                     }
                    else {
                         lastSend = pollEncoded(sendEvent.sequence);

                         if (lastSend == null) {
                             Logger2.logDefaultError(">> maybe data lost:" + sendEvent.sequence);
                         }
                         else if (lastSend.sequence != sendEvent.sequence) {
                             Logger2.logDefaultWarn(">> maybe data lost2:" + sendEvent.sequence +  " " + lastSend.sequence);
                         }
                         else {
                             sendEvent.encodedTime = lastSend.encodedTime;
                             lastSend = null;
                         }
                    }

                    // Only frame and key-frame sends get input and output times, and other kinds
                    // are written with just their encode time.
                    if (sendEvent.kind == NalPacket.NalFrameType.FRAME.getValue() || sendEvent.kind ==  NalPacket.NalFrameType.KEY_FRAME.getValue()) {

                        if ( lastInput == null ) {

                           lastInput = pollInput(sendEvent.sequence);

                            if (lastInput == null) {
                                Logger2.logDefaultError(">> maybe data lost:" + sendEvent.sequence);
                            }
                            else if (sendEvent.sequence != lastInput.sequence) {
                                Logger2.logDefaultWarn(">> maybe data lost4:" + sendEvent.sequence +  " " + lastInput.sequence);
                            }
                            else {
                                // The output time comes from the event at the head of outputQueue,
                                // taken in order rather than matched by sequence.
                                FrameEvent outEvent = outputQueue.poll();
                                sendEvent.inputTime = lastInput.inputTime ;
                                if(outEvent != null)
                                    sendEvent.outputTime = outEvent.outputTime;
                                lastInput = null;
                            }


                        }


                        else if ( sendEvent.sequence == lastInput.sequence ) {
                            FrameEvent outEvent = outputQueue.poll();
                            sendEvent.inputTime = lastInput.inputTime ;
                            if(outEvent != null)
                                sendEvent.outputTime = outEvent.outputTime;
                            lastInput = null;
                        }
                        else if ( sendEvent.sequence > lastInput.sequence ) {
                            // A send newer than the held input drops that input without polling,
                            // so this send goes unmatched and the next send polls again.
                            lastInput = null;
                        }
                        else  {
                            Logger2.logDefaultWarn(">> maybe data lost3:" + sendEvent.sequence +  " " + lastInput.sequence);
                        }


                    }

                    // Every polled send is written, matched or not, as its toString text in the
                    // platform's default charset.
                    file.write(sendEvent.toString().getBytes());
                }


            } catch (IOException |InterruptedException e) {
                // Write and sleep errors are only printed, and the loop goes on while running is
                // true.
                e.printStackTrace();
            }
        }

        // This is reached only after running turns false, and the thread that owns the file closes
        // it.
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // Matches each output frame with its input time and writes it to the log.
    private void writeOutputLog(RandomAccessFile file)
    {

        FrameEvent lastInput = null;

        while (running)
        {

            try {
                // Output events are handled only while at least 30 input events are queued, so
                // their input entries are likely already present.
                if ( inputQueue.size() < 30 ) {
                    Thread.sleep(200L);
                    continue;
                }

                FrameEvent outputEvent = outputQueue.poll();


                if (outputEvent != null) {

                    // On an equal sequence the held input is kept rather than cleared, so a second
                    // output with the same sequence gets the same input time.
                    if ( lastInput != null && outputEvent.sequence == lastInput.sequence) {

                        outputEvent.inputTime = lastInput.inputTime;

                    }
                    else if (lastInput == null || lastInput.sequence < outputEvent.sequence) {
                        // A new input is polled only when none is held or the held one is older.
                        // If the held one is newer, the output is written without an input time
                        // and the held event stays.
                        lastInput = pollInput(outputEvent.sequence);
                        if (lastInput != null) {
                            if (outputEvent.sequence == lastInput.sequence) {
                                outputEvent.inputTime = lastInput.inputTime;
                                lastInput = null;
                            }
                        }
                    }
                    file.write(outputEvent.toString().getBytes());
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void startRecording()
    {

        // mkdir creates only the last folder, and a failure is just logged. The later
        // createNewFile then throws, the exception is printed, and no writer thread starts.
        String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ARS_Server";

        File dir = new File(saveDir);

        if (!dir.exists()) {
            dir.mkdir();
        }

        if (!dir.exists()) {
            Logger2.logDefaultError("创建存储文件夹失败");
        }

        File file;
        // isClient picks the file prefix here and is read again inside the thread to choose the
        // writer loop.
        if (RecordManager.isClient) {
            file = new File(saveDir, "client_record_" + timestamp() + ".log");
        }
        else {
            file = new File(saveDir, "server_record_" + timestamp() + ".log");
        }

        try {

            if (!file.exists()) {
                file.createNewFile();
            }

            final RandomAccessFile raf = new RandomAccessFile(file, "rw");


            // Each recording gets its own thread, which alone writes to and closes raf.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (RecordManager.isClient) {
                        writeSendLog(raf);
                    }
                    else {
                        writeOutputLog(raf);
                    }

                }
            }).start();

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

}
