package app.media.buffer;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Parameter sets written by x264 and x265 for the sizes named.
 */
public class SpsParserTest {

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void avcSizeIsCroppedToThePicture() {
        assertArrayEquals(new int[]{1080, 2340},
                SpsParser.parseSps(hex("000000016742c032da0110049f967840000003004000000f23c60ca8")));
    }

    @Test
    public void hevcSizeIsCroppedToTheConformanceWindow() {
        assertArrayEquals(new int[]{1080, 2340}, VideoSpsParser.parseSps(hex(
                "00000001420101037000000300900000030000030096a00220800931cb3e595952930b80400000fa00001d4c02")));
        assertArrayEquals(new int[]{736, 1600}, VideoSpsParser.parseSps(hex(
                "0000000142010103700000030090000003000003007" + "8a005c2006416595952930b80400000fa00001d4c02")));
    }
}
