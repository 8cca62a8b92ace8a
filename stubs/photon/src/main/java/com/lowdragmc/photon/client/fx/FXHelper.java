// Stand-in for Photon 2's FXHelper (com.lowdragmc.photon.client.fx.FXHelper): the FX loaded by id from resource
// packs. Effect files are art and none ships here, so no id resolves.
package com.lowdragmc.photon.client.fx;

import net.minecraft.resources.ResourceLocation;

public class FXHelper {
    public static FX getFX(ResourceLocation fxLocation) {
        return null;
    }
}
