/*
 * Renders seat rider entities without overriding render, so only the base renderer's drawing takes
 * place, and sets the shadow radius to zero. getTextureLocation returns one fixed location for
 * every entity.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.common.LinearSeatRiderEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** 座椅骑乘实体不绘制本体。 */
public final class InvisibleEntityRenderer extends EntityRenderer<LinearSeatRiderEntity> {
    private static final ResourceLocation EMPTY = ResourceLocation.fromNamespaceAndPath(
            "g_shift_hud_hud", "textures/entity/cockpit_seat.png");

    public InvisibleEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0f;
    }

    @Override public ResourceLocation getTextureLocation(LinearSeatRiderEntity entity) { return EMPTY; }
}
