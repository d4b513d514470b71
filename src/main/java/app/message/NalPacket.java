/*
 * Holds one encoded video packet (frame type, timestamp, flags and data) and offers static helpers
 * that split a buffer of NAL units on the four-byte start code 00 00 00 01. Each helper scans from
 * the buffer's position to its limit with absolute gets and records where each start code begins.
 * It then moves the buffer's position to the first start code and copies the units out with
 * relative gets, so the caller's buffer ends up positioned after the last unit copied. Frame sizes
 * come from SpsParser or VideoSpsParser, which receive unit bytes that still include their start
 * code.
 */
package app.message;

import java.nio.ByteBuffer;

import app.media.buffer.SpsParser;
import app.media.buffer.VideoSpsParser;

// 视频包
public class NalPacket extends MediaPacket {
    public static class ParsedFrame {
        public ByteBuffer header;
        public ByteBuffer body;
        public int width;
        public int height;
    }

    public enum NalFrameType {
        FRAME((byte) 0),
        KEY_FRAME((byte) 0x01),
        CONFIG((byte) 0x02),
        END((byte) 0x04),
        ROTATE((byte) 0x08),
        NEWCONFIG((byte) 0x10);

        private byte value;

        NalFrameType(byte value) {
            this.value = value;
        }

        /**
         * Matches the exact byte only, so a flag combination such as 0x09 returns null.
         */
        public static NalFrameType fromValue(byte type) {
            for (NalFrameType t : NalFrameType.values()) {
                if (t.getValue() == type)
                    return t;
            }

            return null;
        }

        public byte getValue() {
            return value;
        }
    }

    private NalFrameType frameType;
    private long timestamp;
    private int flags;
    private ByteBuffer data;

    /**
     * Shared by every scan; the counter steps through these bytes one match at a time.
     */
    private static final byte[] START_CODE = new byte[]{0, 0, 0, 1};

    public NalPacket() {
    }

    public NalFrameType getFrameType() {
        return frameType;
    }

    public int getFlags() {
        return flags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ByteBuffer getData() {
        return data;
    }

    public NalPacket(MediaType2 mediaType,
                     NalFrameType frameType,
                     long timestamp,
                     int flags,
                     ByteBuffer data) {
        this.mediaType = mediaType;
        this.frameType = frameType;
        this.timestamp = timestamp;
        this.flags = flags;
        this.data = data;
    }

    /**
     * Expects at least two start codes. The first unit, from the first start code to the second,
     * is treated as the SPS and wrapped as header. The second unit runs to the third start code,
     * or to the limit when there is none, and becomes body. For example, start codes at 0, 20 and
     * 28 give a 20-byte header and an 8-byte body, and bytes from 28 on are not copied.
     */
    public static ParsedFrame parseThreeNalUnits(ByteBuffer threeNalFrame) {
        int[] nextStartCodePositions = new int[3];
        int startCodePosCounter = 0;
        // 第三个起始码不存在时设为-1
        nextStartCodePositions[2] = -1;

        int startCodeCounter = 0;
        // 开始遍历，当前所遍历的字节是否属于起始码
        // 找到所有起始码，并记录他们的位置（起始码前）
        for (int i = threeNalFrame.position(); i < threeNalFrame.limit() && startCodePosCounter < 3; i++) {
            // A start code is recorded one iteration after its last byte matched, at i minus 4, so
            // a start code whose last byte is the buffer's final byte is not recorded; the loop
            // stops once three positions are found.
            if (startCodeCounter == START_CODE.length) {
                startCodeCounter = 0;
                nextStartCodePositions[startCodePosCounter++] = i - START_CODE.length;
            }

            if (threeNalFrame.get(i) == START_CODE[startCodeCounter]) {
                // 属于起始码
                startCodeCounter++;
            } else {
                // 不属于起始码
                startCodeCounter = 0;
            }
        }

        // 第一个单元：sps
        byte[] sps = new byte[nextStartCodePositions[1] - nextStartCodePositions[0]];

        // Slot 2 still holding -1 means no third start code was seen, so the second unit takes
        // everything up to the limit.
        byte[] data;
        // 第二个单元：没有第三个起始码时取到末尾
        if (nextStartCodePositions[2] == -1) {
            // 剩下的全是
            data = new byte[threeNalFrame.limit() - nextStartCodePositions[1]];
        } else {
            data = new byte[nextStartCodePositions[2] - nextStartCodePositions[1]];
        }

        // 然后我们把起始码的位置记录了下来，只需要通过起始码为边界重新把数据复制出来
        threeNalFrame.position(nextStartCodePositions[0]);
        // 复制得到开头的数据
        threeNalFrame.get(sps);
        // 复制得到第二个单元
        threeNalFrame.get(data);

        // Both wraps share the freshly copied arrays, so the returned buffers are independent of
        // the input.
        ByteBuffer headerBuf = ByteBuffer.wrap(sps);
        ByteBuffer bodyBuf = ByteBuffer.wrap(data);

        ParsedFrame frame = new ParsedFrame();

        // The parser's result must hold the width at index 0 and the height at index 1.
        int[] sizes = SpsParser.parseSps(sps);
        frame.width = sizes[0];
        frame.height = sizes[1];
        frame.header = headerBuf;
        frame.body = bodyBuf;

        return frame;
    }

    // 此处获得视频宽和高数值，然后读取得视频帧的相关数据
    public static ParsedFrame parseFourNalUnits(ByteBuffer fourNalFrame) {
        // Uses the same scan as parseThreeNalUnits, for up to four start codes, and expects at
        // least three. Units one and two span consecutive start codes, and unit two goes to
        // VideoSpsParser for the size. Unit three runs to the fourth start code or to the limit.
        // For example, start codes at 0, 10 and 40 with limit 100 give units of 10, 30 and 60
        // bytes.
        int[] nextStartCodePositions = new int[4];
        int startCodePosCounter = 0;
        // 第四个起始码不存在时设为-1
        nextStartCodePositions[3] = -1;
        int startCodeCounter = 0;
        // 找到所有起始码，并记录他们的位置（起始码前）
        for (int i = fourNalFrame.position(); i < fourNalFrame.limit() && startCodePosCounter < 4; i++) {
            if (startCodeCounter == START_CODE.length) {
                startCodeCounter = 0;
                nextStartCodePositions[startCodePosCounter++] = i - START_CODE.length;
            }

            if (fourNalFrame.get(i) == START_CODE[startCodeCounter]) {
                // 属于起始码
                startCodeCounter++;
            } else {
                // 不属于起始码
                startCodeCounter = 0;
            }
        }
        // 第一个单元
        byte[] frmae = new byte[nextStartCodePositions[1] - nextStartCodePositions[0]];
        // 第二个数据就是sps
        byte[] sps = new byte[nextStartCodePositions[2] - nextStartCodePositions[1]];
        byte[] data;
        // 第三个单元，没有第四个起始码时取到末尾
        if (nextStartCodePositions[3] == -1) {
            // 没有第四个起始码
            data = new byte[fourNalFrame.limit() - nextStartCodePositions[2]];
        } else {
            data = new byte[nextStartCodePositions[3] - nextStartCodePositions[2]];
        }
        // 然后我们把起始码的位置记录了下来，只需要通过起始码为边界重新把数据复制出来
        fourNalFrame.position(nextStartCodePositions[0]);
        fourNalFrame.get(frmae);
        fourNalFrame.get(sps);
        fourNalFrame.get(data);
        ParsedFrame frame = new ParsedFrame();
        // 这里进行sps的解析
        // 让帧的数据获得具体的宽和长
        int[] sizes = VideoSpsParser.parseSps(sps);
        frame.width = sizes[0];
        frame.height = sizes[1];
        // 然后把数据存起来
        frame.header = ByteBuffer.allocate(frmae.length + sps.length + data.length);
        frame.header.put(frmae).put(sps).put(data);

        // All three units, start codes included, are joined back into header and flipped so
        // reading starts at index 0; body stays null on this path.
        frame.header.flip();

        return frame;
    }

    /**
     * Needs two start codes. It copies only the first unit and compares the byte right after that
     * unit's four-byte start code with 0x40. A first unit of exactly 4 bytes makes frame[4] throw
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean hasKeyFrameNal(ByteBuffer frameNals) {
        int[] nextStartCodePositions = new int[2];
        int startCodePosCounter = 0;
        int startCodeCounter = 0;
        // 查找前两个起始码
        for (int i = frameNals.position(); i < frameNals.limit() && startCodePosCounter < 2; i++) {
            // 找到起始码
            if (startCodeCounter == START_CODE.length) {
                startCodeCounter = 0;
                nextStartCodePositions[startCodePosCounter++] = i - START_CODE.length;
            }

            if (frameNals.get(i) == START_CODE[startCodeCounter]) {
                // 属于起始码
                startCodeCounter++;
            } else {
                // 不属于起始码
                startCodeCounter = 0;
            }
        }
        // 读取第一个帧数据
        byte[] frame = new byte[nextStartCodePositions[1] - nextStartCodePositions[0]];
        frameNals.position(nextStartCodePositions[0]);
        frameNals.get(frame);

        // 然后检索4位置确定帧的类型
        return frame[4] == 0x40;
    }
}
