/*
 * Stand-in for the outside device-link library that OPTVAssistApp initialises at start (not served by
 * any registry). Written from its one caller: it keeps the configuration the app gives it; nothing in
 * the app reads it back.
 */
package device.link.core;

import android.content.Context;

public final class DeviceLink {
    private static Config config;

    private DeviceLink() {
    }

    /** A source of device identity for the link; the primary one comes first. */
    public static final class Provider {
        private final boolean primary;

        Provider(boolean primary) {
            this.primary = primary;
        }
    }

    public static final class Config {
        private final Context context;
        private final Provider primary;
        private final Provider secondary;

        Config(Builder builder) {
            this.context = builder.context;
            this.primary = builder.primary;
            this.secondary = builder.secondary;
        }
    }

    public static final class Builder {
        private final Context context;
        private Provider primary;
        private Provider secondary;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setPrimaryProvider(Provider provider) {
            this.primary = provider;
            return this;
        }

        public Builder setSecondaryProvider(Provider provider) {
            this.secondary = provider;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static Provider createPrimaryProvider(Context context) {
        return new Provider(true);
    }

    public static Provider createSecondaryProvider(Context context) {
        return new Provider(false);
    }

    public static synchronized void init(Config newConfig) {
        config = newConfig;
    }
}
