// Stand-in for the Audience Network ad SDK: it only keeps the registered test device IDs.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    public static final Set<String> testDevices = new LinkedHashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static void clearTestDevices() {
        testDevices.clear();
    }
}
