package com.brisarel;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Renders shot arrows: arrows flagged with {@code EternityRiftstringArrow} in
 * their persistent data use the rift texture, all others Minecraft's stock
 * arrow texture.
 */
@OnlyIn(Dist.CLIENT)
public class EternityArrowRenderer extends ArrowRenderer<AbstractArrow> {
    /**
     * Namespaced under "eternity", so the texture must ship in this mod's assets at that exact
     * path.
     */
    private static final ResourceLocation RIFTSTRING_ARROW =
            new ResourceLocation("eternity", "textures/entity/riftstring_arrow.png");
    /** Minecraft's stock arrow texture. */
    private static final ResourceLocation VANILLA_ARROW =
            new ResourceLocation("textures/entity/projectiles/arrow.png");

    public EternityArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(AbstractArrow arrow) {
        // Only a stored boolean true selects the rift texture; a missing key or a false value
        // falls back to the stock arrow, so unflagged arrows never need the tag written.
        return arrow.getPersistentData().m_128471_("EternityRiftstringArrow")
                ? RIFTSTRING_ARROW : VANILLA_ARROW;
    }
}
