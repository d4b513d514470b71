package com.heytap.accessory.fastpaircore.utils;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;

/**
 * Elliptic curve Diffie-Hellman as the pairing uses it: public keys travel as 64 bytes, X then Y
 * (32 bytes each, big-endian), and the key both sides derive is the first 16 bytes of SHA-256
 * over the agreed secret, an AES-128 key. Failures give null.
 */
public final class EcdhCrypto {
    private static final int COORDINATE_LENGTH = 32;

    private EcdhCrypto() {
    }

    public static KeyPair generateKeyPair(String curve) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec(curve));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static byte[] encodePublicKey(ECPublicKey publicKey) {
        byte[] encoded = new byte[COORDINATE_LENGTH * 2];
        ECPoint point = publicKey.getW();
        copyCoordinate(point.getAffineX(), encoded, 0);
        copyCoordinate(point.getAffineY(), encoded, COORDINATE_LENGTH);
        return encoded;
    }

    private static void copyCoordinate(BigInteger value, byte[] into, int offset) {
        byte[] bytes = value.toByteArray();
        // toByteArray may add a sign byte or drop leading zeros; keep the low 32 bytes right-aligned
        int length = Math.min(bytes.length, COORDINATE_LENGTH);
        System.arraycopy(bytes, bytes.length - length, into, offset + COORDINATE_LENGTH - length, length);
    }

    public static PublicKey decodePublicKey(byte[] encoded, ECParameterSpec params) {
        if (encoded == null || encoded.length != COORDINATE_LENGTH * 2) {
            return null;
        }
        try {
            BigInteger x = new BigInteger(1, Arrays.copyOfRange(encoded, 0, COORDINATE_LENGTH));
            BigInteger y = new BigInteger(1, Arrays.copyOfRange(encoded, COORDINATE_LENGTH, COORDINATE_LENGTH * 2));
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), params));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static byte[] computeSharedSecret(PrivateKey privateKey, PublicKey peerKey) {
        if (privateKey == null || peerKey == null) {
            return null;
        }
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(privateKey);
            agreement.doPhase(peerKey, true);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            return Arrays.copyOf(digest, 16);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static IvParameterSpec createIvParameterSpec(byte[] iv) {
        return new IvParameterSpec(iv);
    }
}
