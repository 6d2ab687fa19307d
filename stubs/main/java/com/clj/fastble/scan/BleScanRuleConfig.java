/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement on android.bluetooth with only the members this app calls.
 */
package com.clj.fastble.scan;

import java.util.UUID;

/**
 * Which devices a scan reports: those offering one of the service UUIDs (when given) and
 * named one of the names (when given); fuzzy, a name only has to contain one of them.
 */
public class BleScanRuleConfig {

    private UUID[] serviceUuids;
    private String[] deviceNames;
    private boolean fuzzy;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    /** Whether a device of this name passes the name rule. */
    public boolean nameMatches(String name) {
        if (deviceNames == null || deviceNames.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String wanted : deviceNames) {
            if (fuzzy ? name.contains(wanted) : name.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {

        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setServiceUuids(UUID[] uuids) {
            config.serviceUuids = uuids;
            return this;
        }

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.deviceNames = names;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
