package com.google.android.gms.nearby.connection;

/**
 * Stand-in for Nearby Connections' advertising options; the in-process stand-in needs none.
 */
public final class AdvertisingOptions {
    private AdvertisingOptions() {
    }

    public static final class Builder {
        /**
         * Ignores the strategy, which the real builder records.
         */
        public Builder setStrategy(Strategy strategy) {
            return this;
        }

        public AdvertisingOptions build() {
            return new AdvertisingOptions();
        }
    }
}
