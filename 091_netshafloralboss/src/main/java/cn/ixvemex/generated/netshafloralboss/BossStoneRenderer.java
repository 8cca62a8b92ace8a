/*
 * Draws a BossStoneEntity as the block it carries, tumbling on two axes and drawn smaller for
 * debris, using the block renderer taken from the context.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public final class BossStoneRenderer extends EntityRenderer<BossStoneEntity> {
    private final BlockRenderDispatcher blocks;
    public BossStoneRenderer(EntityRendererProvider.Context context) { super(context); blocks = context.m_234597_(); f_114477_ = .35f; }
    @Override public ResourceLocation m_5478_(BossStoneEntity entity) { return TextureAtlas.f_118259_; }
    @Override public void m_7392_(BossStoneEntity entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        float s = entity.debris() ? .45f : 1.1f;
        pose.m_85841_(s, s, s);
        // Both angles grow with f_19797_ plus the partial tick, at 11 and 7 per unit. After 10
        // counts the angles are 110 and 70.
        pose.m_252781_(Axis.f_252529_.m_252977_((entity.f_19797_ + partial) * 11f));
        pose.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_ + partial) * 7f));
        // This shift comes after scaling and rotation, so it moves the unit block to put its
        // centre on the pivot; without it the cube would spin about a corner.
        pose.m_85837_(-.5d, -.5d, -.5d);
        blocks.m_110912_(entity.blockState(), pose, buffers, light, OverlayTexture.f_118083_);
        // Popping here keeps this scale and rotation out of the pose that super.m_7392_ receives.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }
}
