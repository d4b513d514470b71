/*
 * Represents one control message as a value object: each static factory creates an instance
 * through the private constructor, sets kind to a fixed number or the caller's value, and fills
 * only the fields that kind uses, leaving the rest at 0, null or false. There are no setters, so
 * fields change only inside the factories, and arrays and objects are stored by reference, not
 * copied. A receiver reads kind first, then the getters that kind fills, and isExtended splits the
 * kind numbers into two ranges.
 */
package app.message;

import app.auth.challenge.AuthState;
import app.config.MirrorConfig;

// 控制数据
public final class ControlMessage {
    /**
     * Selects which other fields are meaningful; only the factories tie a kind number to the
     * fields it uses.
     */
    private int kind;  // 控制数据种类
    // 当包里有宽和高的时候，需要用这两个字段
    private int width;
    private int height;

    private int id;

    /**
     * size and index are set only by createSize, together with id.
     */
    private int size;
    private int index;

    // 触摸点位置
    private ScreenPosition position;
    /**
     * scale is set only by createScroll, which also fills frames and duration.
     */
    private float scale;
    /**
     * primary, secondary and tertiary are filled by createPress and both video-size factories;
     * createRotate fills only primary and secondary, plus rotation.
     */
    private int primary;
    private int secondary;
    private String text;
    private int count;
    private int density;
    private int tertiary;
    private String label;
    private byte[] extra;
    private long duration;
    private long timestamp;
    // 握手数据
    private byte[] data;
    /**
     * payload is set only by createBytes, while data, extra and flag are set only by createPacket
     * and fromMediaInfo.
     */
    private byte[] payload;
    private byte flag;

    private int[] sizes;
    private StreamOptions options;
    private int frames;
    private int rotation;

    private ControlMessage() {
    }

    /**
     * @param kind  种类
     */
    public static ControlMessage createPacket(int kind, long timestamp, byte[] data, byte[] extra, byte flag) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = kind;
        controlMessage.timestamp = timestamp;
        controlMessage.data = data;
        controlMessage.extra = extra;
        controlMessage.flag = flag;
        return controlMessage;
    }

    /**
     * @param kind      种类
     * @param mediaInfo mediaInfo
     */
    public static ControlMessage fromMediaInfo(int kind, AuthState mediaInfo) {
        // Maps the AuthState fields as follows: challenge to data, mac to extra, status to flag
        // and timestamp to timestamp.
        return createPacket(kind, mediaInfo.timestamp, mediaInfo.challenge, mediaInfo.mac, mediaInfo.status);
    }

    /**
     * Gives the same result as createKind(102).
     */
    public static ControlMessage createEmpty() {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 102;
        return controlMessage;
    }

    public static ControlMessage createKind(int kind) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = kind;
        return controlMessage;
    }

    /**
     * Uses kind 0; id, size and index are the only other fields set.
     */
    public static ControlMessage createSize(int id, int size, int index) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 0;
        controlMessage.id = id;
        controlMessage.size = size;
        controlMessage.index = index;
        return controlMessage;
    }

    public static ControlMessage createTouch(ScreenPosition position, int count, int density) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 3;
        controlMessage.position = position;
        controlMessage.count = count;
        controlMessage.density = density;
        return controlMessage;
    }

    /**
     * createText, createTextInput, createLabel and createClipboard all store their string in text
     * and differ only in kind: 1, 113, 114 and 8.
     */
    public static ControlMessage createText(String text) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 1;
        controlMessage.text = text;
        return controlMessage;
    }

    /**
     * The timestamp argument lands in duration, so read it with getDuration while getTimestamp
     * stays 0; count lands in frames, so getCount stays 0.
     */
    public static ControlMessage createScroll(int id, long timestamp, ScreenPosition position, float scale, int count) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 2;
        controlMessage.id = id;
        controlMessage.duration = timestamp;
        controlMessage.scale = scale;
        controlMessage.position = position;
        controlMessage.frames = count;
        return controlMessage;
    }

    /**
     * The label is stored in text, not in label, so getLabel returns null for this message and
     * getText returns the label.
     */
    public static ControlMessage createLabel(String label) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 114;
        controlMessage.text = label;
        return controlMessage;
    }

    public static ControlMessage createTextInput(String text) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 113;
        controlMessage.text = text;
        return controlMessage;
    }

    public static ControlMessage createBack() {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 116;
        return controlMessage;
    }

    /**
     * The parameters shift by one field: value goes to primary, primaryId to secondary and
     * secondaryId to tertiary. Both video-size factories use the same mapping.
     */
    public static ControlMessage createPress(int value, int primaryId, int secondaryId) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 117;
        controlMessage.primary = value;
        controlMessage.secondary = primaryId;
        controlMessage.tertiary = secondaryId;
        return controlMessage;
    }

    // 宽高取 MirrorConfig 中的默认值
    public static ControlMessage createVideoSize(int value, int primaryId, int secondaryId) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 121;
        controlMessage.primary = value;
        controlMessage.secondary = primaryId;
        controlMessage.tertiary = secondaryId;
        // The MirrorConfig values are read when this factory runs, so later changes to them do not
        // alter messages already built.
        controlMessage.width = MirrorConfig.defaultWidth;
        controlMessage.height = MirrorConfig.defaultHeight;
        return controlMessage;
    }

    /**
     * Shares kind 121 with createVideoSize, so kind alone does not show whether the width and
     * height came from MirrorConfig or from the caller.
     */
    public static ControlMessage createVideoSizeWithDims(int value, int primaryId, int secondaryId, int width, int height) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 121;
        controlMessage.primary = value;
        controlMessage.secondary = primaryId;
        controlMessage.tertiary = secondaryId;
        controlMessage.width = width;
        controlMessage.height = height;
        return controlMessage;
    }

    public static ControlMessage createPower() {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 54;
        return controlMessage;
    }

    public static ControlMessage createClipboard(String text) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 8;
        controlMessage.text = text;
        return controlMessage;
    }

    public static ControlMessage createDisplay(int id) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 9;
        controlMessage.id = id;
        return controlMessage;
    }

    /**
     * The sizes array is kept by reference, not copied.
     */
    public static ControlMessage createNamedArray(String label, int[] sizes) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 101;
        controlMessage.label = label;
        controlMessage.sizes = sizes;
        return controlMessage;
    }

    public static ControlMessage createStart(StreamOptions options) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 103;
        controlMessage.options = options;
        return controlMessage;
    }

    public static ControlMessage createHide() {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 104;
        return controlMessage;
    }

    /**
     * Accepts any kind and puts the bytes in payload, unlike createPacket, which uses data;
     * getData returns null for this message.
     */
    public static ControlMessage createBytes(int kind, byte[] data) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = kind;
        controlMessage.payload = data;
        return controlMessage;
    }

    /**
     * Fills primary, secondary and rotation under kind 118; tertiary stays 0.
     */
    public static ControlMessage createRotate(int primary, int secondary, int rotation) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.kind = 118;
        controlMessage.primary = primary;
        controlMessage.secondary = secondary;
        controlMessage.rotation = rotation;
        return controlMessage;
    }

    public byte[] getExtra() {
        return extra;
    }

    public byte getFlag() {
        return flag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public int getSecondary() {
        return secondary;
    }

    public int getSize() {
        return size;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getIndex() {
        return index;
    }

    public int getWidth() {
        return width;
    }

    public StreamOptions getOptions() {
        return options;
    }

    public long getDuration() {
        return duration;
    }

    public int[] getSizes() {
        return sizes;
    }

    public ScreenPosition getPosition() {
        return position;
    }

    public float getScale() {
        return scale;
    }

    public int getTertiary() {
        return tertiary;
    }

    public String getText() {
        return text;
    }

    public int getKind() {
        return kind;
    }

    public int getDensity() {
        return density;
    }

    public int getHeight() {
        return height;
    }

    public int getPrimary() {
        return primary;
    }

    /**
     * True below 50 or above 100. For example, createTouch (3) and createVideoSize (121) give
     * true, createPower (54) gives false, and the bounds 50 and 100 themselves give false.
     */
    public boolean isExtended() {
        return kind < 50 || kind > 100;
    }

    public int getId() {
        return id;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFrames() {
        return frames;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Prints only kind; all other fields are left out.
     */
    public String describe() {
        return "ControlMessage{kind=" + kind + '}';
    }
}
