package app.media.buffer;

import java.io.ByteArrayOutputStream;

/**
 * Reads the picture size from an H.264 sequence parameter set (ITU-T H.264 7.3.2.1.1). The input is
 * one NAL unit as the encoder writes it: an optional start code, the one-byte NAL header, then the
 * SPS. Returns {width, height} after the cropping window.
 */
public final class SpsParser {

    private SpsParser() {
    }

    public static int[] parseSps(byte[] sps) {
        BitReader r = new BitReader(sps, 1);
        int profileIdc = r.bits(8);
        r.bits(16); // constraint flags, level_idc
        r.ue(); // seq_parameter_set_id
        int chromaFormatIdc = 1;
        boolean separateColourPlane = false;
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244
                || profileIdc == 44 || profileIdc == 83 || profileIdc == 86 || profileIdc == 118
                || profileIdc == 128 || profileIdc == 138 || profileIdc == 139 || profileIdc == 134
                || profileIdc == 135) {
            chromaFormatIdc = r.ue();
            if (chromaFormatIdc == 3) {
                separateColourPlane = r.bit();
            }
            r.ue(); // bit_depth_luma_minus8
            r.ue(); // bit_depth_chroma_minus8
            r.bit(); // qpprime_y_zero_transform_bypass_flag
            if (r.bit()) { // seq_scaling_matrix_present_flag
                int lists = chromaFormatIdc != 3 ? 8 : 12;
                for (int i = 0; i < lists; i++) {
                    if (r.bit()) {
                        skipScalingList(r, i < 6 ? 16 : 64);
                    }
                }
            }
        }
        r.ue(); // log2_max_frame_num_minus4
        int picOrderCntType = r.ue();
        if (picOrderCntType == 0) {
            r.ue(); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            r.bit(); // delta_pic_order_always_zero_flag
            r.se(); // offset_for_non_ref_pic
            r.se(); // offset_for_top_to_bottom_field
            int cycle = r.ue();
            for (int i = 0; i < cycle; i++) {
                r.se();
            }
        }
        r.ue(); // max_num_ref_frames
        r.bit(); // gaps_in_frame_num_value_allowed_flag
        int widthInMbs = r.ue() + 1;
        int heightInMapUnits = r.ue() + 1;
        boolean frameMbsOnly = r.bit();
        if (!frameMbsOnly) {
            r.bit(); // mb_adaptive_frame_field_flag
        }
        r.bit(); // direct_8x8_inference_flag
        int width = widthInMbs * 16;
        int height = (frameMbsOnly ? 1 : 2) * heightInMapUnits * 16;
        if (r.bit()) { // frame_cropping_flag
            int left = r.ue();
            int right = r.ue();
            int top = r.ue();
            int bottom = r.ue();
            int arrayType = separateColourPlane ? 0 : chromaFormatIdc;
            int cropUnitX = arrayType == 0 ? 1 : (arrayType == 3 ? 1 : 2);
            int cropUnitY = (arrayType == 1 ? 2 : 1) * (frameMbsOnly ? 1 : 2);
            width -= cropUnitX * (left + right);
            height -= cropUnitY * (top + bottom);
        }
        return new int[]{width, height};
    }

    private static void skipScalingList(BitReader r, int size) {
        int last = 8;
        int next = 8;
        for (int j = 0; j < size; j++) {
            if (next != 0) {
                next = (last + r.se() + 256) % 256;
            }
            last = next == 0 ? last : next;
        }
    }

    /**
     * MSB-first reader over the SPS payload with emulation prevention bytes (00 00 03) removed.
     */
    static final class BitReader {
        private final byte[] data;
        private int bitPos;

        /**
         * headerBytes is the NAL header length that follows the start code.
         */
        BitReader(byte[] nal, int headerBytes) {
            int start = 0;
            if (nal.length >= 4 && nal[0] == 0 && nal[1] == 0 && nal[2] == 0 && nal[3] == 1) {
                start = 4;
            } else if (nal.length >= 3 && nal[0] == 0 && nal[1] == 0 && nal[2] == 1) {
                start = 3;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(nal.length);
            int zeros = 0;
            for (int i = start + headerBytes; i < nal.length; i++) {
                int b = nal[i] & 0xFF;
                if (zeros >= 2 && b == 3) {
                    zeros = 0;
                    continue;
                }
                zeros = b == 0 ? zeros + 1 : 0;
                out.write(b);
            }
            data = out.toByteArray();
        }

        boolean bit() {
            if (bitPos >= data.length * 8) {
                throw new IllegalArgumentException("SPS ends early");
            }
            int b = (data[bitPos >> 3] >> (7 - (bitPos & 7))) & 1;
            bitPos++;
            return b == 1;
        }

        int bits(int n) {
            int v = 0;
            for (int i = 0; i < n; i++) {
                v = (v << 1) | (bit() ? 1 : 0);
            }
            return v;
        }

        void skip(int n) {
            for (int i = 0; i < n; i++) {
                bit();
            }
        }

        int ue() {
            int zeros = 0;
            while (!bit()) {
                zeros++;
                if (zeros > 31) {
                    throw new IllegalArgumentException("bad Exp-Golomb code");
                }
            }
            return (int) ((1L << zeros) - 1 + bits(zeros));
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
