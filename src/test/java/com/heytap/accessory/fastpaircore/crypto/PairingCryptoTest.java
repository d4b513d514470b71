package com.heytap.accessory.fastpaircore.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.heytap.accessory.fastpaircore.utils.BloomFilter;
import com.heytap.accessory.fastpaircore.utils.EcdhCrypto;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The key and id rules of pairing: the salted 6-byte device tag a TV advertises, the Bloom filter
 * of account keys, and the P-256 key agreement that gives both sides the AES key.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingCryptoTest {
    private static final byte[] DEVICE_ID = {1, 2, 3, 4, 5, 6};

    @Test
    public void saltedTagIsSaltThenFirstThreeBytesOfSha256() {
        // salt 102030, then SHA-256(102030 || 010203040506)[0..3]
        byte[] tag = HexUtils.hexToBytes("1020301A9974");
        assertTrue(SaltedCodec.getInstance().verifyChecksum(DEVICE_ID, tag));
        assertFalse(SaltedCodec.getInstance().verifyChecksum(new byte[]{1, 2, 3, 4, 5, 7}, tag));
        assertTrue(SaltedCodec.getInstance().verifyChecksum(DEVICE_ID, SaltedCodec.getInstance().wrap(DEVICE_ID)));
        assertFalse(SaltedCodec.getInstance().verifyChecksum(DEVICE_ID, Arrays.copyOf(tag, 5)));
    }

    @Test
    public void bloomFilterFindsEachStoredKeyByIndex() throws Exception {
        byte[] first = new byte[16];
        byte[] second = new byte[16];
        Arrays.fill(first, (byte) 0x04);
        Arrays.fill(second, (byte) 0x11);
        List<byte[]> keys = Arrays.asList(first, second);
        byte[] filter = BloomFilter.buildFilter(keys, 16);
        assertEquals(5, filter.length);
        assertEquals(0, BloomFilter.mightContain(keys, 16, filter, null));
        assertEquals(1, BloomFilter.mightContain(Arrays.asList(new byte[16], second), 16, filter, null));
        assertEquals(-1, BloomFilter.mightContain(Arrays.asList(new byte[16]), 16, filter, null));
    }

    @Test
    public void agreedKeyIsSha256OfTheSharedXTruncatedTo16Bytes() throws Exception {
        KeyPair seeker = EcdhCrypto.generateKeyPair("secp256r1");
        ECParameterSpec params = ((ECPublicKey) seeker.getPublic()).getParams();
        // With private key 1 the peer's point itself is the shared point: the generator G here.
        byte[] g = HexUtils.hexToBytes("6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296"
                + "4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5");
        PrivateKey one = KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(BigInteger.ONE, params));
        assertEquals("40577091D962D2C36217B8E1A3C7EEE4",
                HexUtils.bytesToHex(EcdhCrypto.computeSharedSecret(one, EcdhCrypto.decodePublicKey(g, params))));

        KeyPair provider = EcdhCrypto.generateKeyPair("secp256r1");
        byte[] seekerPublic = EcdhCrypto.encodePublicKey((ECPublicKey) seeker.getPublic());
        byte[] providerPublic = EcdhCrypto.encodePublicKey((ECPublicKey) provider.getPublic());
        assertEquals(64, seekerPublic.length);
        assertArrayEquals(
                EcdhCrypto.computeSharedSecret(seeker.getPrivate(), EcdhCrypto.decodePublicKey(providerPublic, params)),
                EcdhCrypto.computeSharedSecret(provider.getPrivate(), EcdhCrypto.decodePublicKey(seekerPublic, params)));
    }
}
