/*
 * Builds a canonical request string from parameters and signs it with SHA256WithRSA, using a
 * Base64-encoded PKCS#8 private key and returning a Base64 signature.
 */
package com.ixlalor.membership.sdk.crypto;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * RSA签名 (SHA256WithRSA)
 * 
 */
public final class RsaSigner
{
    private static final Pattern equalsPattern = Pattern.compile("=", Pattern.DOTALL);
    private static final Pattern ampersandPattern = Pattern.compile("&", Pattern.DOTALL);

    /**
     * 构建签名请求字串
     * <p>
     * 
     * @param params
     *            请求参数
     * @return 签名字串
     */
    public static String buildSignContent(Map<String, String> params)
    {
        StringBuffer buffer = new StringBuffer();
        // Keys are sorted by natural String order, so the output does not depend on the map's
        // iteration order. Example: {b:"2", a:"1"} gives "a=1&b=2". Values are not URL-encoded.
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);

        // Counts the pairs actually appended, so '&' only goes between pairs even when some keys
        // are skipped.
        int c = 0;
        for (String key : keys) {
            String value = params.get(key);
            // Any entry for which areNotEmpty returns false is left out of the signed content.
            if (SystemProperties.areNotEmpty(key, value)) {
                buffer.append(c == 0 ? "" : "&");
                buffer.append(key);
                buffer.append("=");
                buffer.append(value);
                c++;
            }
        }

        return buffer.toString();
    }

    /**
     * 生成签名字串
     * <p>
     * 
     * @param content
     *            待签名字串
     * @return 签名字串
     */
    public static String sign(String content, String privateKeyContent, String signCharset)
    {
        try {
            // The key text is read as bare Base64. Header lines are not removed before decoding,
            // so the string must contain only the encoded key.
            ByteArrayInputStream ins = new ByteArrayInputStream(privateKeyContent.getBytes());

            PrivateKey privateKey = null;
            if (!SystemProperties.isEmpty("RSA")) {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");

                StringWriter writer = new StringWriter();
                StreamUtils.copy(new InputStreamReader(ins), writer);

                byte[] encodedKey = Base64Codec.decodeBase64(writer.toString().getBytes());

                PrivateKey priKey = keyFactory
                        .generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
                privateKey = priKey;
            }

            Signature signature = Signature.getInstance("SHA256WithRSA");

            signature.initSign(privateKey);

            // With no charset given, the platform default encoding is used. An unknown charset
            // name throws and is wrapped below.
            if (SystemProperties.isEmpty(signCharset)) {
                signature.update(content.getBytes());
            } else {
                signature.update(content.getBytes(signCharset));
            }

            byte[] signed = signature.sign();

            return new String(Base64Codec.encodeBase64(signed));
        } catch (Exception e) {
            // Every failure here is rethrown as a CryptoException whose message includes the
            // content and charset.
            throw new CryptoException("RSA " + String.format("content = %s; charset = %s ", content, signCharset), e);
        }
    }
}
