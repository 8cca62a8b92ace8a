// Stand-in for Minecraft's BeaconRenderer: the beacon's beam texture and its beam drawing (draws nothing).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public class BeaconRenderer {
    public static final ResourceLocation BEAM_LOCATION = new ResourceLocation("textures/entity/beacon_beam.png");

    /**
     * Draws nothing; Minecraft's draws the beam.
     */
    public static void renderBeaconBeam(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture, float partialTick,
            float textureScale, long gameTime, int yOffset, int height, float[] colors, float beamRadius, float glowRadius) {
    }
}
