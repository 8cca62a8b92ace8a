// Stand-in for Photon 2's LightSink (com.lowdragmc.photon.client.light.LightSink): hands a provider the next free
// light slot of a frame, null when none is left.
package com.lowdragmc.photon.client.light;

public interface LightSink {
    DynamicLight next();
}
