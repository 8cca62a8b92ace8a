/*
 * Draws a charge ring on the riftstring item while its holder is using it. render takes untyped
 * arguments and casts them. It goes on only for the matching item, in the hand in use, in a first-
 * or third-person hand context. It then applies the model's camera transforms and emits quads into
 * one RenderType buffer through arc, line and point. Charge builds over 20 units of m_21252_,
 * shrinks and thickens the ring and raises its opacity, and at full charge a flashing cross is
 * added.
 */
package cn.ixvemex.generated.bossboss5f6f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/** 在使用中的 riftstring 上绘制蓄力光环；其他物品和手不受影响。 */
public final class BowChargeClient {
    private static final ResourceLocation RIFTSTRING =
            new ResourceLocation("eternity", "riftstring");

    /**
     * Any argument of the wrong type makes the call a no-op.
     */
    public static void render(Object entityObject, Object itemObject, Object contextObject,
                              boolean left, Object stackObject, Object bufferObject) {
        if (!(entityObject instanceof LivingEntity entity)
                || !(itemObject instanceof ItemStack item)
                || !(contextObject instanceof ItemDisplayContext context)
                || !(stackObject instanceof PoseStack stack)
                || !(bufferObject instanceof MultiBufferSource buffers)) return;
        if (!entity.m_6117_() || entity.m_21211_().m_41720_() != item.m_41720_()
                || !RIFTSTRING.equals(ForgeRegistries.ITEMS.getKey(item.m_41720_()))) return;
        // An off-hand use maps to the arm opposite m_5737_, so left is compared against the arm
        // that actually holds the item.
        boolean usingLeft = (entity.m_7655_() == InteractionHand.MAIN_HAND
                ? entity.m_5737_() : entity.m_5737_().m_20828_()) == HumanoidArm.LEFT;
        if (left != usingLeft) return;
        if (context != ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                && context != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                && context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) return;

        Minecraft mc = Minecraft.m_91087_();
        float n = entity.m_21252_() + mc.m_91296_();
        float progress = Math.min(1f, Math.max(0f, n / 20f));
        // Curve (p^2+2p)/3 maps 0..1 onto 0..1 with a faster start; at p = 0.5 it gives about
        // 0.417, and alpha becomes about 0.38.
        float charge = (progress * progress + 2f * progress) / 3f;
        float alpha = 0.15f + 0.55f * charge;
        float flash = charge >= 0.999f ? 0.5f + 0.5f * (float)Math.sin(n * 0.65f) : 0f;

        // The push is paired with the pop in finally, so the camera transforms do not carry over
        // into later rendering.
        stack.m_85836_();
        try {
            BakedModel model = mc.m_91291_().m_174264_(item, entity.m_9236_(), entity, entity.m_19879_());
            ForgeHooksClient.handleCameraTransforms(stack, model, context, left);
            Matrix4f m = stack.m_85850_().m_252922_();
            VertexConsumer v = buffers.m_6299_(RenderType.m_110502_());
            // Ring radius shrinks from 0.70 with no charge to 0.49 at full charge.
            double r = 0.70 - 0.21 * charge;
            arc(v, m, r, 0.015 + 0.013 * charge, n * 0.055, alpha, 0.48f, 0.65f, 1.0f);
            arc(v, m, r * 0.82, 0.012, -n * 0.045, alpha * 0.65f, 0.76f, 0.35f, 1.0f);
            for (int i = 0; i < 6; i++) {
                double a = n * 0.060 + i * Math.PI / 3.0;
                // The outer end of each tick slides inward by up to 0.14 as the fractional part
                // advances, and the six ticks are offset by sixths.
                double outer = r + 0.14 * (1.0 - ((n * 0.060 + i / 6.0) % 1.0));
                line(v, m, Math.cos(a) * outer, Math.sin(a) * outer,
                        Math.cos(a) * (outer - 0.10 * charge), Math.sin(a) * (outer - 0.10 * charge),
                        0.008, alpha, 0.65f, 0.80f, 1.0f);
            }
            if (charge >= 0.999f) {
                double size = 0.065 + 0.025 * flash;
                line(v, m, -size, 0.0, size, 0.0, 0.010, 0.45f + 0.35f * flash, 0.85f, 0.95f, 1.0f);
                line(v, m, 0.0, -size, 0.0, size, 0.010, 0.45f + 0.35f * flash, 0.85f, 0.95f, 1.0f);
            }
        } finally { stack.m_85849_(); }
    }

    private static void arc(VertexConsumer v, Matrix4f m, double r, double width, double spin,
                            float a, float red, float green, float blue) {
        // 48 segments of π/24 each make a full circle; skipping the last 3 of every 12 leaves four
        // arcs of 9 segments separated by gaps.
        for (int i = 0; i < 48; i++) if (i % 12 < 9) {
            double first = Math.PI * i / 24.0 + spin, second = Math.PI * (i + 1) / 24.0 + spin;
            point(v, m, Math.cos(first) * r, Math.sin(first) * r, red, green, blue, a);
            point(v, m, Math.cos(second) * r, Math.sin(second) * r, red, green, blue, a);
            point(v, m, Math.cos(second) * (r + width), Math.sin(second) * (r + width), red, green, blue, a);
            point(v, m, Math.cos(first) * (r + width), Math.sin(first) * (r + width), red, green, blue, a);
        }
    }

    private static void line(VertexConsumer v, Matrix4f m, double x1, double y1, double x2, double y2,
                             double width, float a, float red, float green, float blue) {
        double dx = x2 - x1, dy = y2 - y1, length = Math.sqrt(dx * dx + dy * dy);
        if (length < 0.0001) return;
        // (px, py) is the unit perpendicular scaled by width, so the quad extends width on each
        // side; near-zero segments were skipped above to avoid dividing by zero.
        double px = -dy / length * width, py = dx / length * width;
        point(v, m, x1 + px, y1 + py, red, green, blue, a);
        point(v, m, x2 + px, y2 + py, red, green, blue, a);
        point(v, m, x2 - px, y2 - py, red, green, blue, a);
        point(v, m, x1 - px, y1 - py, red, green, blue, a);
    }

    private static void point(VertexConsumer v, Matrix4f m, double x, double y,
                              float red, float green, float blue, float a) {
        // All vertices sit at z 0.055 in the transformed item space.
        v.m_252986_(m, (float)x, (float)y, 0.055f).m_85950_(red, green, blue, a).m_5752_();
    }
}
