/*
 * Draws the mirror entity as a tinted, translucent copy of its owner's player model and skin. On
 * each frame, render looks up the owner in the client's player list, switches between the wide-arm
 * and slim-arm models to match the skin, and draws at full brightness. The texture comes from the
 * owner's skin, or a default skin when the owner is not in the player list or no owner is set. The
 * inner model overrides the colour passed to it, so every part is drawn with the same blue tint
 * and partial alpha.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class HatredMirrorRenderer extends MobRenderer<HatredMirrorEntity, PlayerModel<HatredMirrorEntity>> {
    private final PlayerModel<HatredMirrorEntity> normal;
    private final PlayerModel<HatredMirrorEntity> slim;

    public HatredMirrorRenderer(EntityRendererProvider.Context context) {
        // The superclass keeps the wide model as its current model; the slim one is built
        // separately, and render swaps between them.
        super(context, new TransparentPlayerModel(context.m_174023_(ModelLayers.f_171162_), false), 0.0F);
        this.normal = this.f_115290_;
        this.slim = new TransparentPlayerModel(context.m_174023_(ModelLayers.f_171166_), true);
    }

    @Override
    public void m_7392_(HatredMirrorEntity mirror, float yaw, float partial, PoseStack poses,
                        MultiBufferSource buffers, int light) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // The connection is null when no world is joined, which gives a null info and falls back
        // to the wide model.
        PlayerInfo info = mirror.getOwner().map(owner -> connection == null ? null : connection.m_104949_(owner)).orElse(null);
        // Only an owner whose skin model is "slim" gets the slim model; anything else, including
        // an unknown owner, uses the normal one.
        this.f_115290_ = info != null && "slim".equals(info.m_105336_()) ? this.slim : this.normal;
        // Forces every part visible, since the shared model field may have been left with hidden
        // parts.
        this.f_115290_.m_8009_(true);
        // Ignores the incoming light level and passes full brightness, so the mirror looks the
        // same in darkness.
        super.m_7392_(mirror, yaw, partial, poses, buffers, 0xF000F0);
    }

    @Override
    public ResourceLocation m_5478_(HatredMirrorEntity mirror) {
        return mirror.getOwner().map(owner -> {
            ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
            PlayerInfo info = connection == null ? null : connection.m_104949_(owner);
            // An owner missing from the player list gets the default skin chosen from their UUID.
            return info == null ? DefaultPlayerSkin.m_118627_(owner) : info.m_105337_();
        }).orElse(DefaultPlayerSkin.m_118626_());
    }

    @Override
    @Nullable
    protected RenderType m_7225_(HatredMirrorEntity mirror, boolean bodyVisible, boolean translucent,
                                 boolean glowing) {
        // Always returns a render type built from the skin texture, whatever the visibility flags
        // are, so the model's alpha is used.
        return RenderType.m_110473_(this.m_5478_(mirror));
    }

    private static final class TransparentPlayerModel extends PlayerModel<HatredMirrorEntity> {
        private TransparentPlayerModel(ModelPart root, boolean slim) {
            super(root, slim);
        }

        @Override
        public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
                            float red, float green, float blue, float alpha) {
            // Replaces the caller's colour and alpha with a fixed pale blue tint at 0.42 alpha.
            super.m_7695_(poseStack, consumer, light, overlay, 0.72F, 0.82F, 1.0F, 0.42F);
        }
    }
}
