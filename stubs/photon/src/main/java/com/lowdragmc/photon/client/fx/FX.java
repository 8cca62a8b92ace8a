// Stand-in for Photon 2's FX (com.lowdragmc.photon.client.fx.FX): a loaded effect project, known by its id.
package com.lowdragmc.photon.client.fx;

import net.minecraft.resources.ResourceLocation;

public class FX {
    private final ResourceLocation fxLocation;

    public FX(ResourceLocation fxLocation) {
        this.fxLocation = fxLocation;
    }

    public ResourceLocation getFxLocation() {
        return fxLocation;
    }
}
