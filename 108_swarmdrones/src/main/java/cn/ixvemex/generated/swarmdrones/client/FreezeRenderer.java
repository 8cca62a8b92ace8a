/*
 * Wraps a frozen entity in twelve scaled ice and blue-ice block models placed on an ellipsoid
 * sized from hostWidth and hostHeight. Positions and sizes come from pseudoRandom seeded by the
 * entity's m_19879_ value, so they stay fixed from frame to frame. Only a small sway after tick 45
 * changes with time. Each cube is drawn through the block render dispatcher between its own pose
 * push and pop.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.entity.FreezeEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 冰冻渲染器（客户端）。在宿主周围的椭球面上摆放若干冰块与蓝冰块，把宿主
 * 包进冰中。用游戏自带方块模型渲染。
 */
public class FreezeRenderer extends EntityRenderer<FreezeEntity> {
    private static final BlockState ICE = Blocks.f_50126_.m_49966_();
    private static final BlockState BLUE_ICE = Blocks.f_50568_.m_49966_();


    public FreezeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(FreezeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 包住宿主的冰球轮廓：椭球扁度跟随宿主。
        float w = entity.hostWidth();
        float h = entity.hostHeight();
        // 椭球半径略大于宿主。
        float rx = w * 0.6F + 0.12F;
        // The ellipsoid is centred at half the host height, so the ice wraps the whole body.
        float ry = h * 0.5F + 0.1F;
        // 冰块大小随宿主等比放大，但限定在上下限之间。
        float sizeFactor = Mth.m_14036_(Math.min(w, h) / 0.6F, 0.6F, 2.0F);
        float tick = entity.f_19797_ + partialTicks;
        // 用实体 id 作种子，保证每次冰冻位置确定（不闪烁）。
        long seed = entity.m_19879_() * 31L;
        int count = 12;
        for (int i = 0; i < count; i++) {
            // 球面均匀分布，形成不规则的冰球。
            float u = pseudoRandom(seed + i * 7L);
            float v = pseudoRandom(seed + i * 13L + 5L);
            float wgt = pseudoRandom(seed + i * 29L + 11L);
            float theta = u * 2.0F * (float) Math.PI;
            // Taking acos(2v − 1) rather than v × π keeps the points from bunching at the poles.
            float phi = (float) Math.acos(2.0F * v - 1.0F);
            float ox = rx * (float) Math.sin(phi) * (float) Math.cos(theta);
            float oy = ry * (float) Math.cos(phi) + h * 0.5F;
            float oz = rx * (float) Math.sin(phi) * (float) Math.sin(theta);
            float s = (0.32F + wgt * 0.3F) * sizeFactor;
            // 奇数位为蓝冰，尺寸略小。
            boolean blue = i % 2 == 1;
            if (blue) {
                s *= 0.7F;
            }
            // 冻结一段时间后冰块轻微抖动。
            if (entity.f_19797_ > 45) {
                ox += Mth.m_14031_(tick * 1.4F + i) * 0.03F;
                oz += Mth.m_14089_(tick * 1.2F + i) * 0.03F;
            }
            // The translate and scale for each cube sit between this call and the matching one
            // after rendering, so they don't carry into the next cube or the superclass call.
            poseStack.m_85836_();
            poseStack.m_252880_(ox, oy, oz);
            poseStack.m_85841_(s, s, s);
            renderIceCube(poseStack, buffer, packedLight, blue ? BLUE_ICE : ICE);
            poseStack.m_85849_();
        }


        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    // 用方块模型渲染一块冰。
    private void renderIceCube(PoseStack poseStack, MultiBufferSource buffer, int packedLight, BlockState state) {
        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        dispatcher.m_110912_(state, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
    }

    // 确定性伪随机：值域 [0,1]，由种子哈希得出，保证同一次冰冻位置固定。
    private static float pseudoRandom(long seed) {
        // Mixes the seed with multiply and xor-shift steps, then masks the sign bit and divides by
        // Long.MAX_VALUE to give a value in [0, 1].
        long x = seed * 6364136223846793005L + 1442695040888963407L;
        x = (x ^ (x >>> 33)) * -49064778989728563L;
        x = (x ^ (x >>> 33)) * -4265267296055464877L;
        x ^= x >>> 33;
        return (float) ((x & Long.MAX_VALUE) / (double) Long.MAX_VALUE);
    }

    @Override
    public ResourceLocation m_5478_(FreezeEntity entity) {
        return ResourceLocation.parse("textures/block/ice.png");
    }
}
