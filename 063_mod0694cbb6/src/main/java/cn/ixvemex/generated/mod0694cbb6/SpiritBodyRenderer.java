/*
 * Draws a spirit body as a player model wearing its owner's skin, looked up in the client's player
 * list by the synced owner UUID. Each render picks the slim-arm or wide-arm model to match the
 * owner, then hands off to the standard mob rendering.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public final class SpiritBodyRenderer extends MobRenderer<SpiritBodyEntity, PlayerModel<SpiritBodyEntity>> {
    private final PlayerModel<SpiritBodyEntity> normal;
    private final PlayerModel<SpiritBodyEntity> slim;

    public SpiritBodyRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.45F);
        this.normal = this.f_115290_;
        this.slim = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);
    }

    @Override
    public void m_7392_(SpiritBodyEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        var connection = Minecraft.m_91087_().m_91403_();
        var owner = entity.getOwner().map(id -> connection == null ? null : connection.m_104949_(id)).orElse(null);
        // The shared model field is swapped on every call, so an owner missing from the player
        // list falls back to the wide model.
        this.f_115290_ = owner != null && "slim".equals(owner.m_105336_()) ? this.slim : this.normal;
        this.f_115290_.m_8009_(true);
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(SpiritBodyEntity entity) {
        return entity.getOwner().map(id -> {
            var connection = Minecraft.m_91087_().m_91403_();
            var info = connection == null ? null : connection.m_104949_(id);
            // A known player gets their own skin, and an unknown UUID gets the default skin
            // derived from that UUID. A body without an owner gets the plain default skin.
            return info == null ? DefaultPlayerSkin.m_118627_(id) : info.m_105337_();
        }).orElse(DefaultPlayerSkin.m_118626_());
    }
}
