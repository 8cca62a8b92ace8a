// Stand-in for Touhou Little Maid's bundled GeckoLib 3 RenderUtils: moves the pose to a locator (the
// stand-in's bones have no transforms).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.util;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;

public final class RenderUtils {
    private RenderUtils() {
    }

    /**
     * This stub leaves the pose as is; GeckoLib moves it through each bone's transform.
     */
    public static void prepMatrixForLocator(PoseStack poseStack, List<?> bones) {
    }
}
