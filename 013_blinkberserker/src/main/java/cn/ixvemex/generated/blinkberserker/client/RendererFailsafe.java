/*
 * Wraps an entity renderer provider so that any Throwable thrown while the renderer is being built
 * is logged with its full stack trace. The failed renderer is replaced by one that draws nothing.
 * Only construction is guarded; a renderer that builds successfully renders without this
 * protection.
 */
package cn.ixvemex.generated.blinkberserker.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

/**
 * 实体渲染器构造兜底 —— 构造期抛出的任何异常都被兜住：记错误日志（含完整堆栈），
 * 改用什么也不画的空白渲染器顶替，避免整局崩溃。
 */
public final class RendererFailsafe {

    private static final Logger LOGGER = LogUtils.getLogger();

    private RendererFailsafe() {
    }

    /** 包一层构造期异常吞噬：坏渲染器只不画自己，不炸模组/游戏。 */
    public static <T extends Entity> EntityRendererProvider<T> guard(
            EntityRendererProvider<T> maker, String who) {
        // The wrapped maker runs only when the returned provider is invoked, not when guard is
        // called.
        return context -> {
            try {
                return maker.m_174009_(context);
            } catch (Throwable t) {
                // Passing t after the values for the placeholders makes SLF4J log its stack trace
                // as well as its text.
                LOGGER.error("[{}] {} 的渲染器建不出来，本局改用空白画法顶替（这只生物不画，但不会再让整局崩）："
                                + "{}", "blink_berserker", who, t.toString(), t);
                // Built from the same context, so its own constructor has nothing left to fail on.
                return new Blank<>(context);
            }
        };
    }

    /** 空白画法：什么也不画。 */
    private static final class Blank<T extends Entity> extends EntityRenderer<T> {

        /**
         * Needed to satisfy the abstract texture method; the empty render never draws with it.
         */
        private static final ResourceLocation UNUSED_TEXTURE =
                ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/sheep.png");

        Blank(EntityRendererProvider.Context context) {
            super(context);
        }

        /**
         * Not calling super also leaves out the base renderer's name tag, so nothing at all is
         * drawn.
         */
        @Override
        public void m_7392_(T entity, float entityYaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            // 不画
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            return UNUSED_TEXTURE;
        }
    }
}
