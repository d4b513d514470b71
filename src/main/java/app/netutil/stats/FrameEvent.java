package app.netutil.stats;

/**
 * One frame's timestamps as the stats records collect them; toString is the log line.
 */
public class FrameEvent {
    public long startTime;
    public long inputTime;
    public long outputTime;
    public long encodedTime;
    public int sequence;
    public int kind;
    public int size;

    @Override
    public String toString() {
        return sequence + "," + kind + "," + size + "," + startTime + "," + encodedTime + "," + inputTime + "," + outputTime + "\n";
    }
}
