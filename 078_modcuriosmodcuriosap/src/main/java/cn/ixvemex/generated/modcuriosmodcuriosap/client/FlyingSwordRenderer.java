/*
 * Renders flying sword entities. Each frame it first builds a camera-facing ribbon from the
 * entity's trail points, then draws the sword stack as a fixed-display item turned by the entity's
 * yaw and pitch, then calls the base renderer. The ribbon begins at the sword's centre and has one
 * quad per segment. Its width comes from taper, its colour (white near the head, the entity's
 * trail colour later, darker toward the end) from argb, and its side axis from cameraFacingSide.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap.client;

import cn.ixvemex.generated.modcuriosmodcuriosap.FlyingSwordEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 飞剑实体渲染器：以物品模型绘制剑本体，并在其后绘制流星拖尾。
 * <p>
 * 拖尾渲染为朝向相机的带状几何：每个顶点的横向轴由相机连线与前进方向叉乘得到，
 * 宽度沿拖尾逐渐收窄，颜色由头部的白色过渡到拖尾色并逐渐变暗。
 */
public class FlyingSwordRenderer extends EntityRenderer<FlyingSwordEntity> {

    /** 流星拖尾的初始带状半宽（方块）。 */
    private static final float TRAIL_WIDTH = 0.30f;
    /** 流星拖尾的整体亮度系数。 */
    private static final float TRAIL_BRIGHTNESS = 0.95f;

    private final ItemRenderer itemRenderer;

    public FlyingSwordRenderer(EntityRendererProvider.Context context) {
        super(context);
        itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(FlyingSwordEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 先画流星拖尾，再画剑本体
        renderMeteorTrail(entity, partialTick, poseStack, bufferSource);
        ItemStack sword = entity.getSwordStack();
        if (!sword.m_41619_()) {
            poseStack.m_85836_();
            // The sword is raised to half the entity height so it is centred; fixed 90 degree
            // turn, then yaw + 180, then pitch.
            poseStack.m_85837_(0.0, entity.m_20206_() * 0.5, 0.0);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_146908_() + 180f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));
            poseStack.m_85841_(1.05f, 1.05f, 1.05f);
            // OR with 0xf0 sets the block-light bits to full (15 << 4), so the blade stays lit in
            // darkness.
            int light = packedLight | 0xf0;
            itemRenderer.m_269128_(
                    sword,
                    ItemDisplayContext.FIXED,
                    light,
                    OverlayTexture.f_118083_,
                    poseStack,
                    bufferSource,
                    entity.m_9236_(),
                    entity.m_19879_()
            );
            poseStack.m_85849_();
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** 按历史位置构建流星拖尾的带状几何（尾部收窄、颜色由白向拖尾色过渡并变暗）。 */
    private void renderMeteorTrail(FlyingSwordEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        java.util.List<Vec3> tail = entity.getTrailPoints();
        if (tail.isEmpty()) {
            return;
        }
        double ix = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
        double iy = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
        double iz = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
        Vec3 origin = new Vec3(ix, iy, iz);
        java.util.List<Vec3> pts = new java.util.ArrayList<>(tail.size() + 1);
        pts.add(origin.m_82520_(0.0, entity.m_20206_() * 0.5, 0.0)); // 剑身中心（拖尾起点）
        pts.addAll(tail);
        int n = pts.size(); // 段数 = n - 1
        // The tail is non-empty here, so n < 3 means a single trail point; that one segment is not
        // drawn.
        if (n < 3) {
            return;
        }
        Camera camera = this.f_114476_.f_114358_;
        Vec3 camPos = camera.m_90583_();
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        VertexConsumer buf = bufferSource.m_6299_(MeteorTrailRenderType.METEOR_TRAIL);
        int rgb = entity.getTrailColor();
        // The trail colour is unpacked from 0xRRGGBB, e.g. 0x40A0FF gives 0.25, about 0.63 and
        // 1.0.
        float cr = ((rgb >> 16) & 0xFF) / 255f;
        float cg = ((rgb >> 8) & 0xFF) / 255f;
        float cb = (rgb & 0xFF) / 255f;
        for (int i = 0; i + 1 < n; i++) {
            Vec3 a = pts.get(i);
            Vec3 b = pts.get(i + 1);
            Vec3 dir = b.m_82546_(a);
            double segLen = dir.m_82553_();
            if (segLen < 1.0E-4) {
                continue; // 重合点：此段直接不画
            }
            dir = dir.m_82490_(1.0 / segLen);
            // Parameter t along the trail, from 0 at the head to 1 at the last point. With n = 5
            // the last segment spans 0.75 to 1, where taper reaches 0.
            float ta = (float) i / (n - 1);
            float tb = (float) (i + 1) / (n - 1);
            Vec3 sideA = cameraFacingSide(camPos.m_82546_(a), dir, camera).m_82490_(TRAIL_WIDTH * taper(ta));
            Vec3 sideB = cameraFacingSide(camPos.m_82546_(b), dir, camera).m_82490_(TRAIL_WIDTH * taper(tb));
            // Vertices are made relative to the interpolated origin, because the pose matrix
            // already sits at the entity's render position.
            Vec3 la = a.m_82546_(origin); // 相对实体渲染原点的坐标
            Vec3 lb = b.m_82546_(origin);
            // The vertex order is a-minus, b-minus, b-plus, a-plus, tracing one quad around its
            // edge.
            buf.m_252986_(pose, (float) (la.f_82479_ - sideA.f_82479_), (float) (la.f_82480_ - sideA.f_82480_), (float) (la.f_82481_ - sideA.f_82481_)).m_193479_(argb(ta, cr, cg, cb)).m_5752_();
            buf.m_252986_(pose, (float) (lb.f_82479_ - sideB.f_82479_), (float) (lb.f_82480_ - sideB.f_82480_), (float) (lb.f_82481_ - sideB.f_82481_)).m_193479_(argb(tb, cr, cg, cb)).m_5752_();
            buf.m_252986_(pose, (float) (lb.f_82479_ + sideB.f_82479_), (float) (lb.f_82480_ + sideB.f_82480_), (float) (lb.f_82481_ + sideB.f_82481_)).m_193479_(argb(tb, cr, cg, cb)).m_5752_();
            buf.m_252986_(pose, (float) (la.f_82479_ + sideA.f_82479_), (float) (la.f_82480_ + sideA.f_82480_), (float) (la.f_82481_ + sideA.f_82481_)).m_193479_(argb(ta, cr, cg, cb)).m_5752_();
        }
    }

    /** 宽度衰减：尾部窄到零（pow(1-t, 1.35)）。 */
    private static float taper(float t) {
        // For example, t = 0.5 gives 0.5^1.35, about 0.39, so the half-width is about 0.118
        // blocks.
        return (float) Math.pow(Math.max(0f, 1f - t), 1.35d);
    }

    /** 拖尾顶点颜色：alpha 固定不透明，亮度沿拖尾衰减。 */
    private static int argb(float t, float cr, float cg, float cb) {
        // 头部偏白，到 t = 0.4 处完全过渡为拖尾色
        float white = Mth.m_14036_(1f - t * 2.5f, 0f, 1f);
        // For example, t = 0.2 gives white = 0.5, halfway to white. Intensity at t = 0.5 is 0.75 *
        // 0.95, about 0.71.
        cr = Mth.m_14179_(white, cr, 1f);
        cg = Mth.m_14179_(white, cg, 1f);
        cb = Mth.m_14179_(white, cb, 1f);
        float intensity = Mth.m_14036_(1f - t * t, 0f, 1f) * TRAIL_BRIGHTNESS;
        int a = 255;
        int r = (int) (Mth.m_14036_(cr * intensity, 0f, 1f) * 255f);
        int g = (int) (Mth.m_14036_(cg * intensity, 0f, 1f) * 255f);
        int b = (int) (Mth.m_14036_(cb * intensity, 0f, 1f) * 255f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** 带状几何的横向轴 = 相机连线方向 × 前进方向（每顶点独立计算）。 */
    private static Vec3 cameraFacingSide(Vec3 toCam, Vec3 dir, Camera camera) {
        // The cross product collapses when the view runs along the segment, hence the fallbacks
        // below.
        Vec3 side = toCam.m_82541_().m_82537_(dir);
        if (side.m_82556_() < 1.0E-6) {
            Vector3f up = camera.m_253028_(); // 退化时改用相机上方向
            side = new Vec3(up.x, up.y, up.z).m_82537_(dir);
        }
        if (side.m_82556_() < 1.0E-6) {
            return new Vec3(1d, 0d, 0d); // 仍退化：任取横向轴
        }
        return side.m_82541_();
    }

    @Override
    public ResourceLocation m_5478_(FlyingSwordEntity entity) {
        // 飞剑以物品渲染，无实体贴图
        return new ResourceLocation("minecraft", "missing");
    }
}
