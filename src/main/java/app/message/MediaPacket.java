/*
 * Base class that holds a public, mutable mediaType, which the EncodedFrame and NalPacket
 * constructors set; MediaType2 maps that type to a single byte.
 */
package app.message;

public class MediaPacket {
    public enum MediaType2 {
        VIDEO((byte) 1),
        AUDIO((byte) 0);

        private byte value;

        MediaType2(byte value) {
            this.value = value;
        }

        /**
         * Returns null for any byte other than 0 or 1.
         */
        public static MediaType2 fromValue(byte type) {
            for (MediaType2 t : MediaType2.values()) {
                if (t.getValue() == type)
                    return t;
            }

            return null;
        }

        public byte getValue() {
            return value;
        }
    }

    public MediaType2 mediaType;
}
