/*
 * Render layer that, for living entities DemonWingsWear reports as chest-worn, passes the chest
 * stack, the parent model and the age in ticks to DemonWingsRender.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.item.DemonWingsWear;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class DemonWingsLayer<T extends LivingEntity, M extends EntityModel<T>>
        extends RenderLayer<T, M> {
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/demon_wings.png");

    public DemonWingsLayer(RenderLayerParent<T, M> parent, EntityModelSet set) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                        float limbSwing, float limbAmount, float pt, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Returns before reading equipment when the wings are not chest-worn or the entity's
        // m_20145_ check is true.
        if (!DemonWingsWear.isChestWorn(entity) || entity.m_20145_()) return;
        ItemStack chest = entity.m_6844_(EquipmentSlot.CHEST);
        // The parent model from m_117386_ is passed along, so the wings are drawn against the host
        // renderer's own model.
        DemonWingsRender.render(pose, buffers, light, entity, m_117386_(), chest, ageInTicks);
    }
}
