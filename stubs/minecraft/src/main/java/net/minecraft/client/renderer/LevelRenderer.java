// Stand-in for Minecraft's LevelRenderer: draws the world; the stand-in draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class LevelRenderer {
    /** The packed light (block light and sky light, 0..15 each) there: the stand-in's world is lit fully. */
    public static int getLightColor(net.minecraft.world.level.BlockAndTintGetter level, net.minecraft.core.BlockPos pos) {
        // Fixed full light for any level and position, equal to LightTexture.FULL_BRIGHT; the
        // game's reads both.
        return 15 << 20 | 15 << 4;
    }

    /** Writes the twelve edges of a box as lines (nothing to write them into here). */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
    }

    /** Draws the sky (drawing is the engine's: the pose it is drawn with is kept for the frame). */
    public void renderSky(com.mojang.blaze3d.vertex.PoseStack poseStack, org.joml.Matrix4f projection, float partialTick,
            net.minecraft.client.Camera camera, boolean foggy, Runnable setupFog) {
        skyPose = poseStack;
    }

    private com.mojang.blaze3d.vertex.PoseStack skyPose;

    /** The pose the sky was last drawn with. */
    public com.mojang.blaze3d.vertex.PoseStack skyPose() {
        return skyPose;
    }

    /** 1.21's form, by a box (part 059). */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, net.minecraft.world.phys.AABB box, float red, float green, float blue, float alpha) {
        renderLineBox(poseStack, consumer, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, red, green, blue, alpha);
    }
}
