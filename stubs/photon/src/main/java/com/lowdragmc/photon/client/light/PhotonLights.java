// Stand-in for Photon 2's PhotonLights (com.lowdragmc.photon.client.light.PhotonLights): the dynamic-lighting
// switches, the registered providers and the timed flashes. Lighting needs the GPU pipeline, which is not here, so
// it starts switched off.
package com.lowdragmc.photon.client.light;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhotonLights {
    public static volatile boolean enabled = false;
    public static volatile boolean volumetricEnabled = false;
    public static final List<LightProvider> PROVIDERS = new CopyOnWriteArrayList<>();
    public static final Map<DynamicLight, Integer> FLASHES = new ConcurrentHashMap<>();

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isVolumetricEnabled() {
        return volumetricEnabled;
    }

    public static void addProvider(LightProvider provider) {
        PROVIDERS.add(provider);
    }

    public static void flash(DynamicLight light, int ticks) {
        FLASHES.put(light, ticks);
    }
}
