/*
 * Produces and checks RSA signatures over request parameters. Parameters are first flattened into
 * a key-sorted "k=v&k=v" string: getSignContent drops blank entries, while getSignCheckContentV2
 * drops only the sign entry. That text is then signed or verified with SHA1WithRSA for type RSA or
 * SHA256WithRSA for type RSA2. Keys arrive as Base64 text that is decoded into PKCS#8 private or
 * X.509 public keys, and signatures travel as Base64 strings.
 */
package com.ixlalor.alita.sdk.sign;

import com.ixlalor.alita.sdk.exception.SdkException;
import com.ixlalor.alita.sdk.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @description ALiTa 签名.
 */
public class AlitaSignature {

    private static final String SIGN_SHA256RSA_ALGORITHMS = "SHA256WithRSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String SIGN_TYPE_RSA = "RSA";
    private static final String SIGN_TYPE_RSA2 = "RSA2";


    /**
     * Loads the private key, signs the text's bytes in the given charset (the platform default
     * when charset is blank), and returns the signature Base64-encoded.
     */
    public static String generateSign(String text, String privateKeyPem, String charset,String algorithmS) throws Exception{

        PrivateKey priKey = getPrivateKeyFromPKCS8(SIGN_TYPE_RSA,new ByteArrayInputStream(privateKeyPem.getBytes()));
        Signature signature = Signature.getInstance(algorithmS);
        signature.initSign(priKey);
        if (StringUtils.isBlank(charset)) {
            signature.update(text.getBytes());
        } else {
            signature.update(text.getBytes(charset));
        }
        byte[] signed = signature.sign();
        return new String(Base64Util.encodeBase64(signed));
    }

    /**
     * 从pkcs8格式密钥流中恢复私钥
     * @param algorithmName 密钥算法
     * @param ins pkcs8格式密钥输入流
     * @return 私钥
     */
    public static PrivateKey getPrivateKeyFromPKCS8(String algorithmName, InputStream ins) throws Exception {
        // Returns null rather than throwing when there is no stream or no algorithm name.
        if (ins == null || StringUtils.isBlank(algorithmName)) {
            return null;
        }

        KeyFactory keyFactory = KeyFactory.getInstance(algorithmName);
        // The stream is read as text in the platform charset, then that Base64 text is decoded
        // into the bytes the PKCS#8 spec is built from.
        byte[] encodedKey = StreamUtil.readText(ins).getBytes();
        encodedKey = Base64Util.decodeBase64(encodedKey);
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
    }

    public static PublicKey getPublicKeyFromX509(
            String algorithm, InputStream ins)
            throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);

        // Takes the same text-then-Base64 route as the private key loader, but with no null check
        // on the stream.
        StringWriter writer = new StringWriter();
        StreamUtil.io(new InputStreamReader(ins), writer);
        byte[] encodedKey = writer.toString().getBytes();

        encodedKey = Base64Util.decodeBase64(encodedKey);

        return keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
    }

    public static String getSignCheckContentV2(Map<String, String> params) {
        if (params == null) {
            return null;
        }

        // Removes sign from the caller's map, so the map is changed; rsaCheckV2 therefore reads
        // sign before calling this.
        params.remove("sign");

        StringBuffer content = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);

        // Unlike getSignContent, null and blank values are kept and appear as "key=null" or
        // "key=".
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            content.append((i == 0 ? "" : "&") + key + "=" + value);
        }

        return content.toString();
    }


    public static String getSignContent(Map<String, String> sortedParams) {
        StringBuffer content = new StringBuffer();
        List<String> keys = new ArrayList<String>(sortedParams.keySet());
        // Keys sort by String.compareTo, so uppercase letters come before lowercase ones.
        Collections.sort(keys);
        int index = 0;
        for (String key : keys) {
            String value = sortedParams.get(key);
            // An entry is included only if both key and value are non-blank. index counts only
            // included entries, so no leading or doubled & appears. Example: {b=2, a=1, c=" "}
            // gives "a=1&b=2".
            if (StringUtils.areNotBlank(key, value)) {
                content.append((index == 0 ? "" : "&") + key + "=" + value);
                index++;
            }
        }
        return content.toString();
    }

    /**
     * RSA2:SHA256WithRSA 签名
     *
     * @param text          请求参数字符串
     * @param privateKeyPem 私钥
     * @param charset       编码
     */
    public static String rsa256Sign(String text, String privateKeyPem, String charset) {
        try {
            return generateSign(text, privateKeyPem, charset, SIGN_SHA256RSA_ALGORITHMS);
        } catch (Exception e) {
            // Any failure is wrapped in SdkException, whose message holds the signed text and the
            // charset.
            throw new SdkException(
                    String.format("RSA content = %s; charset = %s ", text, charset),
                    e
            );
        }
    }

    public static boolean rsaCheck(String content, String sign,String publicKeyPem,String charset,String signType ){

        // "RSA" selects SHA1WithRSA and "RSA2" selects SHA256WithRSA. The match is case-sensitive,
        // and any other value, null included, throws SdkException.
        if (SIGN_TYPE_RSA.equals(signType)) {
            return rsaVerify(content, sign, publicKeyPem, charset,SIGN_ALGORITHMS);
        } else if(SIGN_TYPE_RSA2.equals(signType)) {
            return rsaVerify(content, sign, publicKeyPem, charset, SIGN_SHA256RSA_ALGORITHMS);
        }else {
            throw new SdkException(String.format("Sign Type is not support : signType= %s", signType));
        }

    }
    public static boolean rsaCheckV2(Map<String, String> params, String publicKeyPem, String charset,String signType){
        // sign must be read before getSignCheckContentV2 runs, because that call removes it from
        // params.
        String sign= params.get("sign");
        String text=AlitaSignature.getSignCheckContentV2(params);
        return rsaCheck(text,sign,publicKeyPem,charset,signType);
    }

    /**
     * Always uses SHA1WithRSA over getSignContent's string, whatever sign_type the params hold.
     */
    public static String rsaSign(Map<String, String> params,String privateKeyPem,String charset) throws Exception{
        String text= AlitaSignature.getSignContent(params);
        return generateSign(text,privateKeyPem,charset,SIGN_ALGORITHMS);
    }

    public static boolean rsaVerify(String text,String sign,String publicKeyPem,String charset,String algorithmS)
    {
        try {
            PublicKey pubKey = getPublicKeyFromX509(SIGN_TYPE_RSA,new ByteArrayInputStream(publicKeyPem.getBytes()));

            Signature signature = Signature.getInstance(algorithmS);

            signature.initVerify(pubKey);

            if (StringUtils.isBlank(charset)) {
                signature.update(text.getBytes());
            } else {
                signature.update(text.getBytes(charset));
            }

            // The signature is Base64-decoded before verify. A mismatch returns false, while an
            // unreadable key, a null argument or an unknown algorithm throws SdkException.
            return signature.verify(Base64Util.decodeBase64(sign.getBytes()));
        } catch (Exception e) {
            throw new SdkException(String.format("RSA content = %s,sign= %s,charset = %s", text, sign, charset), e);
        }
    }

    /**
     * @param text          请求参数字符串
     * @param privateKeyPem 私钥
     * @param charset       编码
     */
    public static String rsaSign(String text,String privateKeyPem,String charset,String signType) throws Exception {
        if (SIGN_TYPE_RSA.equals(signType)) {
            return generateSign(text,privateKeyPem,charset,SIGN_ALGORITHMS);
        } else if(SIGN_TYPE_RSA2.equals(signType)) {
            return generateSign(text,privateKeyPem,charset,SIGN_SHA256RSA_ALGORITHMS);
        }else {
            throw new SdkException(String.format("Sign Type is not support : signType= %s", signType));
        }
    }
}
