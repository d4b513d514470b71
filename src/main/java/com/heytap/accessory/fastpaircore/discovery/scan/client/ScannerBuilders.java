/*
 * Supplies a log tag and a builder that assembles a BaseScanner from a device resolver, a seeker
 * session and a device id generator. Each part starts as a default instance. Only the generator
 * can be replaced, through addGenerator, before build is called.
 */
package com.heytap.accessory.fastpaircore.discovery.scan.client;

import com.heytap.accessory.fastpaircore.seeker.DeviceResolver;
import com.heytap.accessory.fastpaircore.seeker.SeekerSession;
import com.heytap.accessory.fastpaircore.nego.p2p.SeekerNegoSession;
import com.heytap.accessory.fastpaircore.impl.session.DefaultGenerator;
import com.heytap.accessory.fastpaircore.pair.DeviceIdGenerator;
import com.heytap.accessory.fastpaircore.session.ModelConfigLoader;
import com.heytap.accessory.fastpaircore.log.Logger2;

public interface ScannerBuilders {
    String TAG = createTag();

    static String createTag() {
        return "f";
    }

    final class ScannerBuilder {
        DeviceResolver scanStrategy = new ModelConfigLoader();
        SeekerSession filterChain = new SeekerNegoSession();
        DeviceIdGenerator generator = new DefaultGenerator();

        /**
         * Returns the same builder so calls can chain, and build uses whichever generator was set
         * last.
         */
        public final ScannerBuilder addGenerator(DeviceIdGenerator generator) {
            Logger2.debug(ScannerBuilders.TAG, "add generator");
            this.generator = generator;
            return this;
        }

        public final BaseScanner build() {
            Logger2.debug(ScannerBuilders.TAG, "base scanner build");
            return new BaseScanner(scanStrategy, filterChain, generator);
        }
    }
}
