/*
 * Draws each ice shard entity as one ice block model, scaled by the shard's size and turned to a
 * fixed angle worked out from its entity id. Because the angle and block type come only from the
 * id, a shard keeps the same look from frame to frame while neighbouring shards differ.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.entity.IceShardEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 冰晶碎片的渲染器 —— 每颗碎片渲染为一块旋转的冰块。
 *
 * <p>实体 ID 能被 3 整除时用蓝冰，否则用普通冰。按 {@code shardSize()} 缩放，
 * 并按实体 ID 得出固定的旋转角度。
 */
public class IceShardRenderer extends EntityRenderer<IceShardEntity> {

    /**
     * Default block states of the two ice blocks, built once and shared by every shard.
     */
    private static final BlockState ICE = Blocks.f_50126_.m_49966_();
    private static final BlockState BLUE_ICE = Blocks.f_50568_.m_49966_();

    public IceShardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // 阴影半径
        this.f_114477_ = 0.2F;
    }

    @Override
    public void m_7392_(IceShardEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float s = entity.shardSize();
        // 让每颗碎片使用由实体 ID 决定的不同旋转角度
        float yaw = (entity.m_19879_() * 37) % 360;
        float pitch = (entity.m_19879_() * 53) % 360;
        poseStack.m_85836_();
        // Pose changes act on vertices in reverse order: centre the unit cube, scale by s, pitch,
        // yaw, then lift by half the size. The cube therefore spins about its own centre, and that
        // centre sits s/2 above the entity origin.
        poseStack.m_252880_(0.0F, s * 0.5F, 0.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        poseStack.m_85841_(s, s, s);
        // The block model spans 0..1 on each axis, so this shift puts its centre on the pivot.
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        // Ids 0, 3, 6, 9 and so on use blue ice, and the rest use plain ice.
        BlockState state = (entity.m_19879_() % 3 == 0) ? BLUE_ICE : ICE;
        dispatcher.m_110912_(state, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(IceShardEntity entity) {
        return ResourceLocation.parse("textures/block/ice.png");
    }
}
