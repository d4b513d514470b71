/*
 * Encrypts strings with an RSA public key given as Base64 X.509 text and returns Base64 output.
 * Parsed keys are kept in a static map, keyed by the key text in parsePublicKey or by a fixed name
 * in parsePublicKeyCached. Input bytes are cut into pieces of at most 117 bytes, and each piece is
 * encrypted on its own with PKCS#1 v1.5 padding. The resulting blocks are joined with the "#PART#"
 * marker.
 */
package com.ixlalor.membership.sdk.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public final class RsaCrypto {

	/**
	 * Written between ciphertext blocks; the bytes come from the platform default charset.
	 */
	public static final byte[] partSeparator = "#PART#".getBytes();

	/**
	 * Unsynchronized and shared by both parse methods.
	 */
	private static final Map<String, PublicKey> publicKeyCache = new HashMap<>(1);
	private static final Map<String, PrivateKey> privateKeyCache = new HashMap<>(1);

	/**
	 * Rebuilds the key and a new Cipher for every block. PKCS#1 padding uses 11 bytes, so a
	 * 1024-bit key accepts at most 117 input bytes and produces 128.
	 */
	private static byte[] encryptBlock(byte[] data, byte[] publicKey) throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey keyPublic = keyFactory.generatePublic(keySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyPublic);
		return cipher.doFinal(data);
	}

	/**
	 * Example: 300 bytes split into 117, 117 and 66, giving block + marker + block + marker +
	 * block. With 128-byte blocks that is 3*128 + 2*6 = 396 bytes.
	 */
	private static byte[] encryptChunked(byte[] data, byte[] publicKey) throws Exception {
		int length = data.length;
		if (length <= 117) {
			// No need for chunking
			return encryptBlock(data, publicKey);
		}

		List<Byte> encryptedData = new ArrayList<>(2048);

		byte[] chunk = new byte[117];
		int chunkNumber = 0;
		int chunkOffset = 0;
		for (int i = 0; i < length; i++) {
			chunk[chunkOffset] = data[i];
			chunkOffset++;
			// A block is emitted when the chunk fills or the input ends.
			if (chunkOffset == 117 || i == length - 1) {
				chunkNumber++;
				// The marker goes before every block except the first.
				if (chunkNumber != 1) {
					for (byte aPartSeparator : partSeparator) {
						encryptedData.add(aPartSeparator);
					}
				}

				byte[] result = encryptBlock(chunk, publicKey);
				for (byte block : result) {
					encryptedData.add(block);
				}

				// reset chunkOffset
				chunkOffset = 0;
				if (i == length - 1) {
					// last
					chunk = null;
				} else {
					// The final chunk is sized to the leftover bytes, so no trailing zeros get
					// encrypted.
					chunk = new byte[Math.min(117, length - i - 1)];
				}
			}
		}

		byte[] result = new byte[encryptedData.size()];
		int pos = 0;
		for (Byte resultByte : encryptedData) {
			result[pos] = resultByte;
			pos++;
		}

		return result;
	}

	/**
	 * Caches by the Base64 text itself, so each distinct key gets its own entry. Decode and spec
	 * errors become generic Exceptions with short messages.
	 */
	private static PublicKey parsePublicKey(String publicKey) throws Exception {
		try {
			if (publicKeyCache.containsKey(publicKey)) {
				return publicKeyCache.get(publicKey);
			} else {
				byte[] buffer = Base64.decode(publicKey, Base64.DEFAULT);

				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);

				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

				publicKeyCache.put(publicKey, rsaPublicKey);
				return rsaPublicKey;
			}
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("public key noSuchAlgorithm");
		} catch (InvalidKeySpecException e) {
			throw new Exception("public key invalid");
		} catch (NullPointerException e) {
			throw new Exception("public key null");
		}
	}

	/**
	 * Key parsing errors throw, while an encryption failure returns null. Base64.DEFAULT wraps
	 * lines every 76 characters and adds a trailing newline.
	 */
	public static String encryptWithBuiltinKey(String data) throws Exception {
		PublicKey publicKey = parsePublicKeyCached("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmX+bEIVJfGs9+Khz21zYlr4nFHCTj2JsHT1OgFAklhApmFAVkV9AzSx21RuXvO6Dn/6btsTtoVQUoe2qrkBUB5CELW6lIKaw25imRl6o6hd2mtprl+HM+zSS36bbugR8DEvFQFJxH4COd3WdhV7mB9t/csA0yhAl7h8he0G2FeQIDAQAB");
		if (publicKey == null) {
			return null;
		}
		try {
			byte[] input = data.getBytes();

			byte[] output = encryptChunked(input, publicKey.getEncoded());

			return Base64.encodeToString(output, Base64.DEFAULT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static String encryptWithKey(String data, String key) throws Exception {
		// As above, parsing errors throw and encryption errors give null.
		PublicKey publicKey = parsePublicKey(key);
		if (publicKey == null) {
			return null;
		}
		try {
			byte[] inputArray = data.getBytes();

			byte[] finalEncrypted = encryptChunked(inputArray, publicKey.getEncoded());

			return Base64.encodeToString(finalEncrypted, Base64.DEFAULT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks up the fixed name "RSAPublicKey" rather than the argument, so once a key is stored
	 * every later call returns it whatever text is passed.
	 */
	private static PublicKey parsePublicKeyCached(String publicKey) throws Exception {
		try {
			if (publicKeyCache.containsKey("RSAPublicKey")) {
				return publicKeyCache.get("RSAPublicKey");
			} else {
				byte[] buffer = Base64.decode(publicKey, Base64.DEFAULT);

				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);

				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

				publicKeyCache.put("RSAPublicKey", rsaPublicKey);
				return rsaPublicKey;
			}
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("public key noSuchAlgorithm");
		} catch (InvalidKeySpecException e) {
			throw new Exception("public key invalid");
		} catch (NullPointerException e) {
			throw new Exception("public key null");
		}
	}

}
