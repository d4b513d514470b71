package app.media.buffer;

/**
 * Reads the picture size from an H.265 sequence parameter set (ITU-T H.265 7.3.2.2). The input is
 * one NAL unit: an optional start code, the two-byte NAL header, then the SPS. Returns
 * {width, height} after the conformance window.
 */
public final class VideoSpsParser {

    private VideoSpsParser() {
    }

    public static int[] parseSps(byte[] sps) {
        SpsParser.BitReader r = new SpsParser.BitReader(sps, 2);
        r.bits(4); // sps_video_parameter_set_id
        int maxSubLayersMinus1 = r.bits(3);
        r.bit(); // sps_temporal_id_nesting_flag
        skipProfileTierLevel(r, maxSubLayersMinus1);
        r.ue(); // sps_seq_parameter_set_id
        int chromaFormatIdc = r.ue();
        if (chromaFormatIdc == 3 && r.bit()) { // separate_colour_plane_flag
            chromaFormatIdc = 0;
        }
        int width = r.ue();
        int height = r.ue();
        if (r.bit()) { // conformance_window_flag
            int left = r.ue();
            int right = r.ue();
            int top = r.ue();
            int bottom = r.ue();
            int subWidthC = chromaFormatIdc == 1 || chromaFormatIdc == 2 ? 2 : 1;
            int subHeightC = chromaFormatIdc == 1 ? 2 : 1;
            width -= subWidthC * (left + right);
            height -= subHeightC * (top + bottom);
        }
        return new int[]{width, height};
    }

    private static void skipProfileTierLevel(SpsParser.BitReader r, int maxSubLayersMinus1) {
        // general profile space, tier, profile idc, compatibility flags, constraint flags: 88 bits,
        // then general_level_idc
        r.skip(88 + 8);
        boolean[] profilePresent = new boolean[maxSubLayersMinus1];
        boolean[] levelPresent = new boolean[maxSubLayersMinus1];
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            profilePresent[i] = r.bit();
            levelPresent[i] = r.bit();
        }
        if (maxSubLayersMinus1 > 0) {
            r.skip(2 * (8 - maxSubLayersMinus1));
        }
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            if (profilePresent[i]) {
                r.skip(88);
            }
            if (levelPresent[i]) {
                r.skip(8);
            }
        }
    }
}
