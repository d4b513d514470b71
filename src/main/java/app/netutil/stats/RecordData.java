/*
 * Holds one stream's frame counters, start times, rate figures and timestamp queues, which
 * RecordManager updates by key.
 */
package app.netutil.stats;

import java.util.concurrent.LinkedBlockingDeque;

public class RecordData {

    public int inputFps;
    public int outputFps;

    public long latency;
    public long frameHz;

    public int inputCount = 0;
    public long inputStartTime;

    public int outputCount = 0;
    public long outputStartTime;

    public int bitrate;
    public int packetCount;
    public int totalBytes;
    public int frameSize;

    /**
     * Each queue holds at most 80 entries. Once full, offer returns false and the new timestamp is
     * dropped.
     */
    public LinkedBlockingDeque<Long> inputTimes  = new LinkedBlockingDeque<>(80);
    public LinkedBlockingDeque<Long> outputTimes = new LinkedBlockingDeque<>(80);

    public LinkedBlockingDeque<FrameEvent> eventQueue = new LinkedBlockingDeque<>();

    /**
     * Starts a new counting window from the current time, and resetOutput does the same for
     * output.
     */
    public void resetInput()
    {
        inputCount = 0;
        inputStartTime = System.currentTimeMillis();
    }

    public void resetOutput()
    {
        outputCount = 0;
        outputStartTime = System.currentTimeMillis();
    }

    @Override
    public String toString()
    {
        // Only the rate and timing fields are printed, not bitrate, byte and packet totals, or the
        // queues.
        return "RecordData{" +
                "inputFps=" + inputFps +
                ", outputFps=" + outputFps +
                ", latency=" + latency +
                ", frameHz=" + frameHz +
                ", inputCount=" + inputCount +
                ", inputStartTime=" + inputStartTime +
                ", outputCount=" + outputCount +
                ", outputStartTime=" + outputStartTime +
                '}';
    }
}
