/*
 * Thin ECDH helpers over EcdhCrypto: they generate a secp256r1 key pair, encode its public key,
 * and combine a local key pair with a peer's encoded public key into a shared secret.
 */
package com.heytap.accessory.fastpaircore.utils;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

public class EcKeyPairUtils {
    public static byte[] deriveSharedSecret(KeyPair keyPair, byte[] peerPublicKeyBytes) {
        ECPublicKey ecPublicKey = (ECPublicKey) keyPair.getPublic();
        // The peer key is decoded with the local key's curve parameters, so both sides must use
        // the same curve.
        PublicKey peerKey = EcdhCrypto.decodePublicKey(peerPublicKeyBytes, ecPublicKey.getParams());
        return EcdhCrypto.computeSharedSecret(keyPair.getPrivate(), peerKey);
    }

    public static byte[] encodePublicKey(KeyPair keyPair) {
        return EcdhCrypto.encodePublicKey((ECPublicKey) keyPair.getPublic());
    }

    public static KeyPair generateKeyPair() {
        return EcdhCrypto.generateKeyPair("secp256r1");
    }
}
