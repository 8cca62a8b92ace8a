/*
 * A vanilla wither renderer with the legendary model swapped in, and m_5478_ returning one fixed
 * texture for every entity.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WitherBossRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.wither.WitherBoss;

public class LegendaryWitherRenderer extends WitherBossRenderer {
    private static final ResourceLocation TEXTURE = new ResourceLocation("boss_boss_1_png_boss_bos",
            "textures/entity/legendary_wither.png");

    public LegendaryWitherRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Overwrites the inherited model field, which only works once super(context) has already
        // run.
        this.f_115290_ = new LegendaryWitherModel();
    }

    @Override public ResourceLocation m_5478_(WitherBoss entity) { return TEXTURE; }
}
