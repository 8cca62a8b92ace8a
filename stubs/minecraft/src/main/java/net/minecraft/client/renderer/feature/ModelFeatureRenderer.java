// Stand-in for Minecraft's ModelFeatureRenderer (1.21.9): draws submitted models.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    /** The breaking animation drawn over a block being mined: its progress and pose. */
    public record CrumblingOverlay(int progress, com.mojang.blaze3d.vertex.PoseStack.Pose cameraPose) {
    }
}
