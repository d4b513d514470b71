/*
 * Static helpers that turn socket addresses and four-byte IPv4 arrays into dotted text, parse
 * dotted text back into bytes, and build hex ids from a per-process UUID string, the clock and a
 * counter.
 */
package app.media.buffer;

import android.annotation.SuppressLint;

import java.net.InetSocketAddress;
import java.util.UUID;

public class NetUtils2 {

    private static String uuid = UUID.randomUUID().toString();
    private static short sequence;


    static public String formatAddress(InetSocketAddress addr) {
        return addr.getAddress().getHostAddress() + ":" + addr.getPort();
    }

    @SuppressLint("DefaultLocale")
    static public String formatIp(byte[] ip) {
        if (ip[0] == 0 && ip[1] == 0 && ip[2] == 0 && ip[3] == 0) {
            return "";
        }
        // Masking with 0xFF turns Java's signed bytes into 0–255, so a byte of -64 prints as 192.
        return String.format("%d.%d.%d.%d", ip[0] & 0xFF, ip[1] & 0xFF, ip[2] & 0xFF, ip[3] & 0xFF);
    }

    // Builds an id from the process uuid, the current time and a running sequence number.
    static public String generateId() {
        byte[] aUuid = uuid.getBytes();
        byte[] aTimestamp = ByteUtil.longToBytes(System.currentTimeMillis());
        // The counter is a short, so after 32767 it wraps to -32768 and later ids repeat their
        // last two bytes.
        byte[] aSequence = ByteUtil.shortToBytes(sequence++);
        byte[] bytes = new byte[aUuid.length + aTimestamp.length + aSequence.length];
        System.arraycopy(aUuid, 0, bytes, 0, aUuid.length);
        System.arraycopy(aTimestamp, 0, bytes, aUuid.length, aTimestamp.length);
        System.arraycopy(aSequence, 0, bytes, aUuid.length + aTimestamp.length, aSequence.length);

        return ByteUtil.bytesToHex(bytes);
    }

    public static byte [] parseIp(String ipString)
    {
         byte[] result = new byte[4];
         // Null, empty, or fewer than four dot-separated parts all give an all-zero array, and
         // parts after the fourth are ignored.
         if (ipString == null || ipString.equals("") )
            return result;

        String [] ips = ipString.split("\\.");
        if(ips == null || ips.length < 4)
            return result;

        for(int i=0; i<4; i++)
        {
            // A part that is not a number makes Integer.valueOf throw NumberFormatException, and
            // values above 255 keep only their low 8 bits, so 256 becomes 0.
            result[i] = (byte) (Integer.valueOf(ips[i]) & 0xFF);
        }

        return result;

    }


}
