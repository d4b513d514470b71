/*
 * Builds the subtype-specific advertising data for account keys. The builder takes one of two
 * payloads: a filter built from every stored account key (subtype 3), or a fixed 3-byte payload
 * (subtype 1). The shared validatePayload check lets a builder hold only one payload. The built
 * object is serialized by the parent's toBytes.
 */
package com.heytap.accessory.fastpaircore.sdk.provider.advertise;

import com.heytap.accessory.fastpaircore.account.AccountInfo;
import com.heytap.accessory.fastpaircore.account.AccountInfoList;
import com.heytap.accessory.fastpaircore.utils.BloomFilter;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountKeyData extends SpecificAdvertiseData {
    /**
     * Package-private, so instances normally come from the nested builder.
     */
    AccountKeyData(int major, int subType, byte[] payload, byte[] extraPayload, byte flags) {
        super(major, subType, payload, extraPayload, flags);
    }

    public static final class AccountKeyDataBuilder extends SpecificAdvertiseDataBuilder {

        /**
         * subType becomes 3 before any check runs, so it stays 3 even when this method throws.
         */
        public final AccountKeyDataBuilder addAccountKeyFilter() throws SpecificDataException {
            this.subType = 3;
            List<AccountInfo> accounts = AccountInfoList.getInstance().accountInfos;
            // A null list, an empty list and a list of more than five accounts all end in the same
            // "AccountKey is empty!" exception.
            if (accounts != null && accounts.size() > 0
                    && accounts.size() <= 5) {
                List<byte[]> keys = new ArrayList<>();
                for (AccountInfo info : accounts) {
                    byte[] bytes = HexUtils.hexToBytes(info.accountKey);
                    keys.add(bytes);
                }
                // Keys are passed in list order, and 16 is forwarded unchanged to buildFilter.
                byte[] bytes = BloomFilter.buildFilter(keys, 16);
                // The length check always passes here because the filter is compared with its own
                // length. What the call enforces is that the filter is not null and that no
                // payload was stored earlier.
                validatePayload(bytes, bytes.length);
                this.payload = new byte[bytes.length + 1];
                // The first byte carries the filter length shifted into its upper bits. For
                // example, an 8-byte filter gives 8 << 3 = 64, and the payload becomes 9 bytes.
                payload[0] = (byte) (bytes.length << 3);
                ByteArrayUtils2.arrayCopy(bytes, 0, payload, 1, bytes.length);
                return this;
            } else {
                throw new SpecificDataException("AccountKey is empty!");
            }
        }

        public final AccountKeyDataBuilder setExtraPayload(byte[] extraPayload) {
            this.extraPayload = extraPayload;
            return this;
        }

        public final AccountKeyDataBuilder setFlag(boolean flag) {
            this.flags = (byte) (flag ? 1 : 0);
            return this;
        }

        public final AccountKeyDataBuilder setMajorType(int major) {
            this.majorType = major;
            return this;
        }

        public final AccountKeyDataBuilder setPayload(byte[] payload) throws SpecificDataException {
            // Needs exactly 3 bytes, and throws if a filter or payload was already added.
            validatePayload(payload, 3);
            this.subType = 1;
            this.payload = payload;
            return this;
        }

        /**
         * Payload presence is not checked, so a builder with no payload yields the two header
         * bytes plus any extra payload.
         */
        public final AccountKeyData build() {
            return new AccountKeyData(this.majorType, this.subType, this.payload, this.extraPayload,
                    this.flags);
        }
    }
}
