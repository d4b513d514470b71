package com.heytap.accessory.fastpaircore.lan;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds NSD registration state. The single instance keeps the Context from the first getInstance
 * call; later contexts are ignored.
 */
public class LanServiceRegistrar {
    final static String TAG = "LanServiceRegistrar";
    long registerTime = 0L;
    NsdManager nsdManager;
    List<String> serviceNames;
    NsdManager.RegistrationListener registrationListener;
    Context context;
    private static volatile LanServiceRegistrar instance;

    private LanServiceRegistrar(Context context) {
        this.context = context;
        this.serviceNames = new ArrayList<>();
    }

    /**
     * The name always gets the "lan_service_" prefix and type "_http._tcp", which is what
     * NsdDiscoveryManager filters on. A null serviceName becomes "lan_service_null".
     */
    static NsdServiceInfo buildServiceInfo(ServiceAttributes attributes, String serviceName) {
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName("lan_service_".concat(String.valueOf(serviceName)));
        serviceInfo.setServiceType("_http._tcp");
        try (ServerSocket socket = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port, and only its number is advertised. If no
            // socket can be opened, the fixed port 46888 is used.
            serviceInfo.setPort(socket.getLocalPort());
        } catch (IOException e) {
            e.printStackTrace();
            serviceInfo.setPort(46888);
        }
        // Entries with null values are dropped. Values are advertised as hex text, so an n-byte
        // value takes 2n characters; for example, 6 bytes become 12 characters.
        Map attr = attributes.attributes;
        Iterator iter = attr.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            byte[] value = (byte[]) attr.get(key);
            if (value != null) {
                serviceInfo.setAttribute(key, HexUtils.bytesToHex(value));
            }
        }
        return serviceInfo;
    }

    /**
     * Only the first caller's context is stored.
     */
    public static LanServiceRegistrar getInstance(Context context) {
        if (instance == null) {
            synchronized (LanServiceRegistrar.class) {
                if (instance == null) {
                    instance = new LanServiceRegistrar(context);
                }
            }
        }
        return instance;
    }

    public static final class ServiceAttributes {
        Map<String, byte[]> attributes;
        private ServiceAttributes(Map<String, byte[]> attributes) {
            this.attributes = attributes;
        }

    }

    /**
     * Enforces size limits of DNS-SD TXT records on the advertised lengths, after hex encoding:
     * each value byte counts as two characters.
     */
    public static final class ServiceAttributesBuilder {
        Map<String, byte[]> attributes = new HashMap<>();
        byte[] rawValue;
        byte[] data;

        /**
         * Adds an attribute to the record, or replaces it if the key has already been used.
         *
         * @param key   The US-ASCII key to use. Must be printable US-ASCII, excluding '='.  Should be
         *              short.
         * @param value Value to associate with the key; may be {@code null}.
         * @throws IllegalArgumentException if the key contains invalid characters, key length plus
         *                                  hex value length reaches 255 bytes, or the total size
         *                                  of all attributes exceeds 1300 bytes.
         */
        public final ServiceAttributesBuilder addAttribute(String key, byte[] value) {
            for (int i = 0; i < key.length(); ++i) {
                char c = key.charAt(i);
                if (c < 0x20 || c > 0x7e) {
                    throw new IllegalArgumentException("Key strings must be printable US-ASCII");
                } else if (c == '=') {
                    throw new IllegalArgumentException("Key strings must not include '='");
                }
            }

            // For example, key "id" (2) plus a 126-byte value (252 hex characters) totals 254 and
            // is accepted; a 127-byte value is rejected.
            if (key.length() + (value == null ? 0 : value.length * 2) >= 255) {
                throw new IllegalArgumentException("Key length + value length must be < 255 bytes");
            }
            if (key.length() > 9) {
                Logger2.warn(TAG, "Key lengths > 9 are discouraged: " + key);
            }

            // Each entry costs key + hex value + 2 bytes ('=' and the length prefix); for example,
            // key "mac" with a 6-byte value costs 17. The existing total still counts an entry that
            // put would replace.
            int attrEncodedLength = key.length() +
                            (value == null ? 0 : value.length * 2) + 2;
            final int encodedLen = encodedLength() + attrEncodedLength;
            if (encodedLen > 1300) {
                throw new IllegalArgumentException("Total length of attributes must be < 1300 bytes");
            }
            if (encodedLen > 400) {
                Logger2.warn(TAG, "Total length of all attributes exceeds 400 bytes; truncation may occur");
            }

            attributes.put(key, value);
            return this;
        }

        /**
         * Sums the current entries; an empty map gives 0.
         */
        private int encodedLength() {
            int len = 0;
            for (Map.Entry<String, byte[]> entry : attributes.entrySet()) {
                len += 2;  // =, size prefix
                len += entry.getKey().length();
                byte[] value = entry.getValue();
                len += (value == null ? 0 : value.length * 2);
            }
            return len;
        }
    }
}
