/*
 * Renders an attached charge entity from axis-aligned boxes, all drawn with one textured render
 * type. Each box picks its material by a v coordinate on a shared texture. The entity's mode
 * selects between two shapes: a tilted canister with spinning whiskers and a glowing tip, or three
 * drifting flame blobs. Both shapes are animated from the entity's tick count plus the partial
 * tick.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.entity.StuckChargeEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 黏附炸药的渲染器。
 *
 * <p>铝热剂模式画一个倾斜的柱体、三根绕轴旋转的细须和一个微微呼吸的发光点；
 * 其余模式画三团上下浮动、大小脉动的火团。贴图按纹理行区分金属、铝热剂与火焰。
 */
public class StuckChargeRenderer extends EntityRenderer<StuckChargeEntity> {

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "swarm_drones", "textures/entity/charge.png");
    /**
     * A single render type serves every box, so the material depends only on the v row passed to
     * VoxelBox.box.
     */
    private static final RenderType TYPE = RenderType.m_110458_(TEX);

    /** 贴图中各材质所在行的 v 坐标。 */
    private static final float V_METAL = 0.125f;
    private static final float V_THERMITE = 0.375f;
    private static final float V_FLAME = 0.625f;

    public StuckChargeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(final StuckChargeEntity entity, final float entityYaw, final float partialTicks,
                        final PoseStack pose, final MultiBufferSource buffer, final int packedLight) {
        pose.m_85836_();
        final VertexConsumer vc = buffer.m_6299_(TYPE);
        // Adding partialTicks keeps the spin and pulsing smooth between game ticks.
        final float tick = entity.f_19797_ + partialTicks;

        // Any mode other than THERMITE falls through to the flame branch.
        if (entity.mode() == StuckChargeEntity.Mode.THERMITE) {
            // ---- 铝热剂：整体倾斜 ----
            pose.m_252781_(Axis.f_252403_.m_252977_(12f));
            pose.m_252781_(Axis.f_252529_.m_252977_(-18f));
            // 主体：金属柱
            VoxelBox.box(pose, vc, -0.05f, 0.02f, -0.05f, 0.05f, 0.17f, 0.05f, V_METAL);
            // 顶部颈带
            VoxelBox.box(pose, vc, -0.058f, 0.16f, -0.058f, 0.058f, 0.235f, 0.058f, V_THERMITE);
            for (int i = 0; i < 3; i++) {
                pose.m_85836_();
                // Example: at tick 10 the three whiskers sit at 6°, 126° and 246°, turning 0.6°
                // per tick.
                pose.m_252781_(Axis.f_252436_.m_252977_(tick * 0.6f + i * 120f));
                // 三根细须，各相差 120° 随时间绕 Y 轴旋转
                VoxelBox.box(pose, vc, -0.008f, -0.06f, 0.045f, 0.008f, 0.06f, 0.075f, V_METAL);
                pose.m_85849_();
            }
            // 发光点：尺寸随时间微微呼吸
            final float glow = 0.035f + 0.012f * Mth.m_14031_(tick * 0.9f);
            // This rotation is undone straight after the tip box, so it does not affect the other
            // boxes.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252529_.m_252977_(90f));
            VoxelBox.box(pose, vc, -glow, -glow, 0.24f, glow, glow, 0.245f, V_THERMITE);
            pose.m_85849_();
        } else {
            // ---- 其余模式：三团错相脉动的火团 ----
            for (int i = 0; i < 3; i++) {
                // The blobs advance at 0.55, 0.72 and 0.89 per tick and start 2.1 apart, so they
                // never pulse together.
                final float phase = tick * (0.55f + i * 0.17f) + i * 2.1f;
                final float s = 0.085f + 0.030f * Mth.m_14031_(phase);
                // 纵向脉动 + 横向漂移，制造那一点漂浮感
                final float up = 0.030f * Mth.m_14089_(phase * 1.3f);
                final float ox = 0.045f * Mth.m_14031_(phase * 0.7f);
                final float oz = 0.045f * Mth.m_14089_(phase * 0.8f);
                // Each box spans 2s across but 2.2s upward from just below up; at s = 0.085 that
                // is 0.17 wide and 0.207 tall.
                VoxelBox.box(pose, vc, -s + ox, up - 0.02f, -s + oz, s + ox, up + s * 2.2f, s + oz,
                        V_FLAME);
            }
        }

        pose.m_85849_();
        // Called after the pose changes above are undone, so the base class sees the entity's
        // untransformed pose.
        super.m_7392_(entity, entityYaw, partialTicks, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(final StuckChargeEntity entity) {
        return TEX;
    }

}
