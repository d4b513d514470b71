/*
 * Holds process-wide mutable settings that sessions and streams read directly. They include codec,
 * direction, device type, size and bitrate limits, the version thresholds checked on connect, and
 * one port per channel. No locking guards these fields, so a change made while sessions are
 * running is not coordinated with them.
 */
package app.config;

public final class MirrorConfig {
    public static boolean udt = false;
    public static boolean useUdt = false;
    public static boolean audioEnabled = false;

    public static boolean verbose = true;
    public static boolean tracking = false;
    /**
     * ClientSession.checkVersions compares these thresholds against the version fields of an
     * incoming kind 121 message.
     */
    public static int minSourceVersion = 0;
    public static int minSinkVersion = 0;
    public static DeviceType deviceType = DeviceType.TV;
    public static VideoCodec codec = VideoCodec.HEVC;
    public static Direction direction = Direction.Reverse;
    public static int maxWidth = 1080;
    public static int maxHeight = 2340;
    /**
     * Evaluates to 4,194,304.
     */
    public static int bitRate = 4 * 1024 * 1024;
    public static int maxFps = 60;
    public static int retryCount = 3;
    public static int defaultWidth = 480;
    public static int defaultHeight = 720;
    public static int portControl = 53291;
    public static int portVideo = 53292;
    public static int portAudio = 53293;
    public static int portKeys = 53294;
    public static int portClipboard = 53295;

    public enum VideoCodec {
        AVC,
        HEVC;

        private VideoCodec() {
        }
    }

    public enum Direction {
        Forward,
        Reverse;

        private Direction() {
        }
    }

    public enum DeviceType {
        Phone,
        TV,
        PC;

        private DeviceType() {
        }
    }


}
