// Stand-in for Photon 2's Iris bridge (com.lowdragmc.photon.client.compat.iris.IrisCompat): whether a shader pack
// is in use and whether the shadow pass is drawing. No Iris here: neither.
package com.lowdragmc.photon.client.compat.iris;

public class IrisCompat {
    public static boolean isUsingShaderPack() {
        return false;
    }

    public static boolean isShadowPass() {
        return false;
    }
}
