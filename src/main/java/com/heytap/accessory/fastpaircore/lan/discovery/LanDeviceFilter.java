/*
 * Checks a resolved LAN service against a set of device ids and, when one matches and the host is
 * a plain IPv4 address, reports it to the listener as a LanInfo. accept reads a hex-text filter
 * and a salt from the service's TXT attributes. It then matches against either the ids preset in
 * deviceIds or, when none are set, ids loaded from the database on a single background thread. Its
 * boolean result only says the filter data was readable; the match outcome arrives later through
 * onServiceResolved, and on the executor's thread when the ids come from the database.
 */
package com.heytap.accessory.fastpaircore.lan.discovery;

import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;
import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilterDao;
import com.heytap.accessory.fastpaircore.common.db.FastPairDatabase;
import com.heytap.accessory.fastpaircore.device.DeviceRole;
import com.heytap.accessory.fastpaircore.lan.LanServiceListener;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.sdp.bean.LanInfo;
import com.heytap.accessory.fastpaircore.utils.BloomFilter;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LanDeviceFilter implements DeviceFilter {
    private final String tag = LanDeviceFilter.class.getSimpleName();
    /**
     * One thread shared by every instance, so database loads run one at a time and off the
     * caller's thread.
     */
    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Preset ids to match against; when null or empty, each accept call reads the ids from the
     * database instead.
     */
    public byte[][] deviceIds;

    /**
     * Reports the service only if some candidate matches the filter and the host is IPv4, not
     * loopback and not link-local; null or empty candidates are only logged.
     */
    private void dispatchMatch(final NsdServiceInfo serviceInfo, byte[] filter, byte[] salt, LanServiceListener lanServiceListener, byte[]... candidateIds) {
        if (candidateIds != null && candidateIds.length != 0) {
            List candidates = Arrays.asList(candidateIds);
            // Returns -1 when nothing matches; any other value indexes candidateIds and picks the id
            // handed to LanInfo.
            int matchIndex = BloomFilter.mightContain(candidates, 12, filter, salt);
            if (matchIndex == -1) {
                Logger2.error(this.tag, "not found target device");
                return;
            }
            InetAddress host = serviceInfo.getHost();
            if (!(host instanceof Inet4Address) || host.isLoopbackAddress() || host.isLinkLocalAddress()) {
                Logger2.error(this.tag, "inetAddress not ipv4, return.." + host.getHostAddress());
                return;
            }
            LanInfo lanInfo = new LanInfo(serviceInfo, candidateIds[matchIndex]);
            if (lanServiceListener != null) {
                lanServiceListener.onServiceResolved(lanInfo);
            }
        } else {
            Logger2.error(this.tag, "spDeviceIds is null");
        }
    }

    @Override
    public final boolean accept(final NsdServiceInfo serviceInfo, final LanServiceListener lanServiceListener) {
        Map attributes = serviceInfo.getAttributes();
        // data holds the filter as hex text in UTF-8 bytes; salt may be absent and is then passed
        // on as null.
        final byte[] data = (byte[]) attributes.get("data");
        final byte[] salt = (byte[]) attributes.get("salt");
        if (data == null) {
            Logger2.error(this.tag, "filter data must not be null or empty");
            return false;
        }
        // Text that yields no bytes is rejected below, just like missing data.
        final byte[] filter = HexUtils.hexToBytes(new String(data, StandardCharsets.UTF_8));
        if (filter == null || filter.length == 0) {
            Logger2.error(this.tag, "filter data must not be null or empty");
            return false;
        }
        // Read once into a local so the check and the match use the same array even if deviceIds
        // is reassigned meanwhile.
        byte[][] presetIds = this.deviceIds;
        if (presetIds == null || presetIds.length == 0) {
            Logger2.info(this.tag, "Lan getDpSpDviceIds filter: start");
            // The task captures the service, filter, salt and listener and runs later, so this
            // call returns true before any match is known.
            DB_EXECUTOR.execute(new Runnable() {
                @Override
                public final void run() {
                    // Load the known non-provider device ids from the database
                    DeviceIdFilterDao deviceIdFilterDao = FastPairDatabase.getInstance().deviceIdFilterDao();
                    LinkedList linkedList = new LinkedList();
                    for (DeviceIdFilter deviceIdFilter : deviceIdFilterDao.getAll()) {
                        // Keeps rows that have an sp id and whose role, stored as an ordinal int,
                        // is not the PROVIDER ordinal.
                        if (!TextUtils.isEmpty(deviceIdFilter.spDeviceId) && deviceIdFilter.role != DeviceRole.PROVIDER.ordinal()) {
                            linkedList.addLast(deviceIdFilter);
                        }
                    }
                    // Empty when no row qualifies, which dispatchMatch then logs and drops.
                    byte[][] spDeviceIds = new byte[linkedList.size()][];
                    for (int i = 0; i < linkedList.size(); i++) {
                        spDeviceIds[i] = HexUtils.hexToBytes(((DeviceIdFilter) linkedList.get(i)).spDeviceId);
                    }
                    // Only the first id is logged, and it is masked.
                    Logger2.info(LanDeviceFilter.this.tag, "Lan getDpSpDviceIds filter:" + (spDeviceIds.length > 0 ? LogMasker.maskBytes(spDeviceIds[0]) : ""));
                    LanDeviceFilter.this.dispatchMatch(serviceInfo, filter, salt, lanServiceListener, spDeviceIds);
                }
            });
        } else {
            dispatchMatch(serviceInfo, filter, salt, lanServiceListener, presetIds);
        }
        return true;
    }
}
