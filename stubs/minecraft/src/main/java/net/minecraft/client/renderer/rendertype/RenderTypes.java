// Stand-in for Minecraft's RenderTypes (1.21.11): where the render types are made.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class RenderTypes {
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = RenderType.create("translucent_moving_block",
        com.mojang.blaze3d.vertex.DefaultVertexFormat.BLOCK, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, 786432, null);

    private RenderTypes() {
    }

    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return RenderType.energySwirl(texture, u, v);
    }

    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }
}
