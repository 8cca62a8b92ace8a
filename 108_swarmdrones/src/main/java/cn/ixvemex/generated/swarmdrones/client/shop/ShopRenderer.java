/*
 * Draws the shop block entity from the shared ShopModel, and draws nothing while that model is
 * unavailable. Each frame it works out an animation time from the block's open state and start
 * tick. It then turns the whole model about the block's vertical center according to its facing.
 * For each bone it pushes a pose built from the sampled position and rotation, draws that bone,
 * and pops the pose. Render types are created per texture index on first use and cached in static
 * arrays.
 */
package cn.ixvemex.generated.swarmdrones.client.shop;

import cn.ixvemex.generated.swarmdrones.content.ShopBlock;
import cn.ixvemex.generated.swarmdrones.content.ShopBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 骨骼式商店终端渲染器，由 {@link ShopModel} 驱动。
 * <p>
 * 每根骨骼的变换是
 * {@code 枢轴 + T -> Rz*Ry*Rx（静止 + 旋转）-> -枢轴}，每帧计算。
 * 方块朝向绕中心（0.5,0,0.5）旋转。
 * <p>
 * 发光块（{@link ShopModel.Quad#emissive}）在全亮下单独一遍绘制
 * （15728880），其余面按法线方向着色。
 */
@OnlyIn(Dist.CLIENT)
public class ShopRenderer implements BlockEntityRenderer<ShopBlockEntity> {

    public ShopRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public int m_142163_() {
        return 96;
    }

    @Override
    public void m_6922_(ShopBlockEntity be, float tickDelta, PoseStack pose, MultiBufferSource buffers, int light,
            int overlay) {
        ShopModel model = ShopModel.get();
        if (model == null) {
            return;
        }
        float time = animationTime(be, tickDelta, model.duration);
        Direction facing = be.m_58900_().m_61143_(ShopBlock.f_54117_);

        // The outer push is matched by the pop at the end, so the facing rotation does not leak to
        // later renderers.
        pose.m_85836_();
        // Moving to the block center before rotating and back afterwards keeps the turned model
        // inside its own block space.
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(facingAngle(facing)));
        pose.m_85837_(-0.5, 0.0, -0.5);

        // Scratch arrays are reused across bones; sample() overwrites all three slots each call.
        float[] pos = new float[3];
        float[] rot = new float[3];
        for (int bi = 0; bi < model.bones.length; bi++) {
            ShopModel.Bone b = model.bones[bi];
            ShopModel.sample(b.position, time, pos);
            ShopModel.sample(b.rotation, time, rot);
            // A push and pop per bone keeps one bone's transform from piling onto the next.
            pose.m_85836_();
            pose.m_252880_(b.pivot[0] + pos[0], b.pivot[1] + pos[1], b.pivot[2] + pos[2]);
            pose.m_252781_(Axis.f_252403_.m_252977_(b.restRotation[2] + rot[2]));
            pose.m_252781_(Axis.f_252436_.m_252977_(b.restRotation[1] + rot[1]));
            pose.m_252781_(Axis.f_252529_.m_252977_(b.restRotation[0] + rot[0]));
            // Undoing the pivot offset after rotating makes each bone turn about its pivot rather
            // than the model origin.
            pose.m_252880_(-b.pivot[0], -b.pivot[1], -b.pivot[2]);
            drawBone(pose, buffers, light, overlay, model, bi);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /**
     * Indexed the same way as ShopModel.texture(i), one cached render type per texture for each
     * pass.
     */
    private static final RenderType[] TYPES = new RenderType[ShopModel.textureCount()];
    private static final RenderType[] GLOW = new RenderType[ShopModel.textureCount()];

    private static RenderType type(int i) {
        RenderType t = TYPES[i];
        if (t == null) {
            t = RenderType.m_110458_(ShopModel.texture(i));
            TYPES[i] = t;
        }
        return t;
    }

    private static RenderType glow(int i) {
        RenderType t = GLOW[i];
        if (t == null) {
            t = RenderType.m_234338_(ShopModel.texture(i));
            GLOW[i] = t;
        }
        return t;
    }

    private static void drawBone(PoseStack pose, MultiBufferSource buffers, int light, int overlay, ShopModel model,
            int bone) {
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f mat = last.m_252922_();
        Matrix3f nrm = last.m_252943_();
        // Pass 0 draws only non-emissive quads with the incoming light, and pass 1 draws only
        // emissive quads with the fixed light value.
        for (int pass = 0; pass < 2; pass++) {
            boolean emissivePass = pass == 1;
            int drawLight = emissivePass ? 15728880 : light;
            for (int t = 0; t < ShopModel.textureCount(); t++) {
                ShopModel.Quad[] quads = model.batches[bone][t];
                if (quads.length == 0) {
                    continue;
                }
                // The buffer is fetched only once a quad of this pass turns up, so a batch holding
                // only the other kind requests none.
                VertexConsumer vc = null;
                for (ShopModel.Quad q : quads) {
                    if (q.emissive != emissivePass) {
                        continue;
                    }
                    if (vc == null) {
                        vc = buffers.m_6299_(emissivePass ? glow(t) : type(t));
                    }
                    float b = emissivePass ? 1f : shade(q.n);
                    for (int i = 0; i < 4; i++) {
                        // Each vertex takes five floats, x, y, z, u, v, so vertex 2 starts at
                        // offset 10.
                        int o = i * 5;
                        vc.m_252986_(mat, q.v[o], q.v[o + 1], q.v[o + 2]).m_85950_(b, b, b, 1f)
                                .m_7421_(q.v[o + 3], q.v[o + 4]).m_86008_(overlay).m_85969_(drawLight)
                                .m_252939_(nrm, q.n[0], q.n[1], q.n[2]).m_5752_();
                    }
                }
            }
        }
    }

    private static float shade(float[] n) {
        // Up-facing faces get 1.0 and down-facing faces 0.5; other faces get 0.82 when mostly
        // along Z and 0.64 otherwise, so the normal (0, 0, -1) gives 0.82.
        if (n[1] > 0.5f) {
            return 1.0f;
        }
        if (n[1] < -0.5f) {
            return 0.50f;
        }
        return Math.abs(n[2]) > 0.5f ? 0.82f : 0.64f;
    }

    private static float facingAngle(Direction f) {
        // NORTH and any vertical direction fall through to 0.
        return switch (f) {
        case EAST -> -90f;
        case SOUTH -> 180f;
        case WEST -> 90f;
        default -> 0f;
        };
    }

    /** 动画时间（秒）：关闭时为 0，打开时从开始刻起算，钳位到 [0, duration]。 */
    private static float animationTime(ShopBlockEntity be, float tickDelta, float duration) {
        if (!be.isOpen()) {
            return 0f;
        }
        long start = be.animStart();
        // With no start tick or no level, the final frame is shown.
        if (start < 0 || be.m_58904_() == null) {
            return duration; // 没有开始时间时直接显示末帧
        }
        // The partial tick is added for smooth motion, and the result is divided by 20 to get
        // seconds; 30 ticks with tickDelta 0.5 gives 1.525 before clamping.
        float elapsedTicks = (be.m_58904_().m_46467_() - start) + tickDelta;
        return Math.min(duration, Math.max(0f, elapsedTicks / 20f));
    }
}
