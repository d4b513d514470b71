package app.codec;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import app.link.SecureMessageCodec;
import app.message.ControlMessage;
import app.message.ScreenPosition;
import app.message.StreamOptions;
import app.net.conn.AppThreads;

/**
 * Control messages on the wire, big-endian, with no outer length: one kind byte, then the fields that
 * kind carries.
 * <pre>
 * 0        int id, int size, int index
 * 1 8 113 114  text
 * 2        int id, long duration, position, float scale, int frames
 * 3        position, int count, int density
 * 9        int id
 * 51-53    bytes (handshake payload)
 * 55 57    long timestamp, bytes data, bytes extra, byte flag
 * 101      text label, int n, n x int
 * 103      text: the stream options as JSON
 * 117      int primary, int secondary, int tertiary
 * 118      int primary, int secondary, int rotation
 * 121      int primary, int secondary, int tertiary, int width, int height
 * others   nothing
 * </pre>
 * text and bytes are an int length and the bytes (UTF-8 for text; a null goes as length 0);
 * position is ScreenPosition.writeTo's 12 bytes. Once a handshake is set and the codec is enabled,
 * every message goes sealed in SecureMessageCodec's envelope, [50][short N][N bytes]. An envelope
 * that arrives before the keys is handed up unopened as a kind 50 message whose payload is the whole
 * envelope.
 */
public class ControlCodec implements Codec<ControlMessage> {

    /**
     * Off when a session runs without the handshake (Forward mode): nothing is sealed.
     */
    public static boolean enabled = true;

    private static final int KIND_SEALED = 0x32;

    private SecureMessageCodec transport;

    @Override
    public void setTransport(SecureMessageCodec transport) {
        this.transport = transport;
    }

    /**
     * Returns null while the buffer holds only part of a message; the caller keeps the bytes.
     */
    @Override
    public ControlMessage decode(ByteBuffer buffer) {
        try {
            if ((buffer.get(buffer.position()) & 0xFF) != KIND_SEALED) {
                return decodePlain(buffer);
            }
            int start = buffer.position();
            buffer.get();
            int n = buffer.getShort() & 0xFFFF;
            if (buffer.remaining() < n) {
                return null;
            }
            if (transport == null || !enabled) {
                byte[] envelope = new byte[3 + n];
                buffer.position(start);
                buffer.get(envelope);
                return ControlMessage.createBytes(KIND_SEALED, envelope);
            }
            ByteBuffer plain = transport.decrypt(buffer, n);
            try {
                return decodePlain(plain);
            } catch (BufferUnderflowException e) {
                throw new IllegalArgumentException("bad sealed control message", e);
            } finally {
                AppThreads.getLogger().release(plain);
            }
        } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public ByteBuffer encode(ControlMessage msg) {
        byte[] bytes = encodePlain(msg);
        ByteBuffer plain = AppThreads.getLogger().obtain(bytes.length);
        plain.put(bytes);
        plain.flip();
        if (transport != null && enabled) {
            return transport.encrypt(plain, plain.remaining());
        }
        return plain;
    }

    private static ControlMessage decodePlain(ByteBuffer b) {
        int kind = b.get() & 0xFF;
        switch (kind) {
            case 0:
                return ControlMessage.createSize(b.getInt(), b.getInt(), b.getInt());
            case 1:
                return ControlMessage.createText(getText(b));
            case 8:
                return ControlMessage.createClipboard(getText(b));
            case 113:
                return ControlMessage.createTextInput(getText(b));
            case 114:
                return ControlMessage.createLabel(getText(b));
            case 2: {
                int id = b.getInt();
                long duration = b.getLong();
                ScreenPosition position = getPosition(b);
                return ControlMessage.createScroll(id, duration, position, b.getFloat(), b.getInt());
            }
            case 3:
                return ControlMessage.createTouch(getPosition(b), b.getInt(), b.getInt());
            case 9:
                return ControlMessage.createDisplay(b.getInt());
            case 51:
            case 52:
            case 53:
                return ControlMessage.createBytes(kind, getBytes(b));
            case 55:
            case 57:
                return ControlMessage.createPacket(kind, b.getLong(), getBytes(b), getBytes(b), b.get());
            case 101: {
                String label = getText(b);
                int count = b.getInt();
                if (count < 0) {
                    throw new IllegalArgumentException("negative count " + count);
                }
                if (count > b.remaining() / 4) {
                    throw new BufferUnderflowException();
                }
                int[] sizes = new int[count];
                for (int i = 0; i < sizes.length; i++) {
                    sizes[i] = b.getInt();
                }
                return ControlMessage.createNamedArray(label, sizes);
            }
            case 103:
                return ControlMessage.createStart(parseOptions(getText(b)));
            case 117:
                return ControlMessage.createPress(b.getInt(), b.getInt(), b.getInt());
            case 118:
                return ControlMessage.createRotate(b.getInt(), b.getInt(), b.getInt());
            case 121:
                return ControlMessage.createVideoSizeWithDims(b.getInt(), b.getInt(), b.getInt(), b.getInt(), b.getInt());
            default:
                return ControlMessage.createKind(kind);
        }
    }

    private static byte[] encodePlain(ControlMessage m) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(64);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(m.getKind());
            switch (m.getKind()) {
                case 0:
                    out.writeInt(m.getId());
                    out.writeInt(m.getSize());
                    out.writeInt(m.getIndex());
                    break;
                case 1:
                case 8:
                case 113:
                case 114:
                    putText(out, m.getText());
                    break;
                case 2:
                    out.writeInt(m.getId());
                    out.writeLong(m.getDuration());
                    putPosition(out, m.getPosition());
                    out.writeFloat(m.getScale());
                    out.writeInt(m.getFrames());
                    break;
                case 3:
                    putPosition(out, m.getPosition());
                    out.writeInt(m.getCount());
                    out.writeInt(m.getDensity());
                    break;
                case 9:
                    out.writeInt(m.getId());
                    break;
                case 51:
                case 52:
                case 53:
                    putBytes(out, m.getPayload());
                    break;
                case 55:
                case 57:
                    out.writeLong(m.getTimestamp());
                    putBytes(out, m.getData());
                    putBytes(out, m.getExtra());
                    out.writeByte(m.getFlag());
                    break;
                case 101:
                    putText(out, m.getLabel());
                    int[] sizes = m.getSizes() != null ? m.getSizes() : new int[0];
                    out.writeInt(sizes.length);
                    for (int size : sizes) {
                        out.writeInt(size);
                    }
                    break;
                case 103:
                    putText(out, m.getOptions().toJson());
                    break;
                case 117:
                    out.writeInt(m.getPrimary());
                    out.writeInt(m.getSecondary());
                    out.writeInt(m.getTertiary());
                    break;
                case 118:
                    out.writeInt(m.getPrimary());
                    out.writeInt(m.getSecondary());
                    out.writeInt(m.getRotation());
                    break;
                case 121:
                    out.writeInt(m.getPrimary());
                    out.writeInt(m.getSecondary());
                    out.writeInt(m.getTertiary());
                    out.writeInt(m.getWidth());
                    out.writeInt(m.getHeight());
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void putBytes(DataOutputStream out, byte[] data) throws IOException {
        if (data == null) {
            out.writeInt(0);
        } else {
            out.writeInt(data.length);
            out.write(data);
        }
    }

    private static void putText(DataOutputStream out, String text) throws IOException {
        putBytes(out, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    private static void putPosition(DataOutputStream out, ScreenPosition position) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(12);
        position.writeTo(bb);
        out.write(bb.array());
    }

    private static byte[] getBytes(ByteBuffer b) {
        int n = b.getInt();
        if (n < 0) {
            throw new IllegalArgumentException("negative length " + n);
        }
        if (n > b.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] data = new byte[n];
        b.get(data);
        return data;
    }

    private static String getText(ByteBuffer b) {
        return new String(getBytes(b), StandardCharsets.UTF_8);
    }

    private static ScreenPosition getPosition(ByteBuffer b) {
        int x = b.getInt();
        int y = b.getInt();
        return new ScreenPosition(x, y, b.getShort() & 0xFFFF, b.getShort() & 0xFFFF);
    }

    /**
     * The reverse of StreamOptions.toJson.
     */
    static StreamOptions parseOptions(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject connection = obj.getJSONObject("connection");
            JSONObject render = obj.getJSONObject("render");
            StreamOptions.ControlSource source = "pc".equals(connection.optString("source"))
                    ? StreamOptions.ControlSource.PC : StreamOptions.ControlSource.Android;
            StreamOptions.MirrorLevel level = "app".equals(connection.optString("mirrorLevel"))
                    ? StreamOptions.MirrorLevel.App : StreamOptions.MirrorLevel.Device;
            String activity = obj.optString("activty", "");
            return new StreamOptions(source, level,
                    StreamOptions.ResolutionLevel.valueOf(connection.getString("resolutionLevel")),
                    render.getInt("width"), render.getInt("height"), render.getInt("rotation"),
                    render.getInt("densityDpi"), render.getInt("bitrate"),
                    Base64.encodeToString(activity.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        } catch (JSONException | IllegalArgumentException e) {
            throw new IllegalArgumentException("bad stream options: " + json, e);
        }
    }
}
