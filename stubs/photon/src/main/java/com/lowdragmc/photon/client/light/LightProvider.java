// Stand-in for Photon 2's LightProvider (com.lowdragmc.photon.client.light.LightProvider): fills a frame's lights.
package com.lowdragmc.photon.client.light;

@FunctionalInterface
public interface LightProvider {
    void submit(LightSink sink, float partialTick);
}
