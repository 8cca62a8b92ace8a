// Stand-in for Minecraft's CustomHeadLayer: here only its move of the pose onto the head (the
// transforms are the engine's).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

public class CustomHeadLayer {
    /**
     * Leaves the pose unmoved, unlike the game's.
     */
    public static void translateToHead(PoseStack poseStack, boolean villager) {
    }
}
