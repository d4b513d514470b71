/*
 * Builds the subtype-0 specific advertising data: one 3-byte payload plus optional extra bytes and
 * a one-bit flag. It is serialized by SpecificAdvertiseData.toBytes.
 */
package com.heytap.accessory.fastpaircore.sdk.provider.advertise;

public class ModelIdData extends SpecificAdvertiseData {

    /**
     * Private, so only the nested builder can create instances.
     */
    private ModelIdData(int major, int subType, byte[] payload, byte[] extraPayload, byte flags) {
        super(major, subType, payload, extraPayload, flags);
    }

    public static final class ModelIdDataBuilder extends SpecificAdvertiseDataBuilder {

        public final ModelIdDataBuilder setExtraPayload(byte[] extraPayload) {
            this.extraPayload = extraPayload;
            return this;
        }

        public final ModelIdDataBuilder setFlag(boolean flag) {
            this.flags = (byte) (flag ? 1 : 0);
            return this;
        }

        public final ModelIdDataBuilder setMajorType(int major) {
            this.majorType = major;
            return this;
        }

        public final ModelIdDataBuilder setPayload(byte[] payload) throws SpecificDataException {
            // Validation happens before subType and payload change, so a rejected array leaves the
            // builder untouched. A second call throws because a payload is already stored.
            validatePayload(payload, 3);
            this.subType = 0;
            this.payload = payload;
            return this;
        }
        public final ModelIdData build() {
            return new ModelIdData(majorType, subType, payload, extraPayload, flags);
        }
    }
}
