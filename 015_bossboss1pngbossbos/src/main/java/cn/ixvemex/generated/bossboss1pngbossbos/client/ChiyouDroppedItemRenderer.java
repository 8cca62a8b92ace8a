/*
 * Renders dropped item entities and changes the look only for Chiyou swords. Other stacks go
 * through the vanilla ItemEntityRenderer with its saved shadow settings. A Chiyou sword instead
 * turns off the vanilla shadow and draws the stack enlarged, spun and tilted by amounts taken from
 * the entity id. It then paints a flat sword-shaped shadow on the ground. The shadow rebuilds the
 * same transform chain as the item pose in a separate matrix to find where the blade lies, then
 * shades a strip outlined by two parallel tables.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.AxisAngle4f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ChiyouDroppedItemRenderer extends ItemEntityRenderer {
    /**
     * Applied both to the item pose and to the shadow matrix, so the two must stay equal or the
     * shadow drifts away from the blade.
     */
    private static final float DROP_SCALE = 4.857143F;
    private static final double TIP_HEIGHT = 0.6281249999999999;
    private static final double SWORD_LENGTH = 4.0;
    private static final double INSERT_DEPTH = SWORD_LENGTH / 3.0;

    /**
     * The shadow is drawn at this fixed height above the entity's origin, ignoring the tip's own
     * height.
     */
    private static final float SHADOW_Y = 0.018F;
    /**
     * Distances along the blade from the tip, paired index for index with SHADOW_HALF; both hold
     * 39 entries, which gives 38 segments.
     */
    private static final float[] SHADOW_ALONG = {
            0.000f, 0.103f, 0.172f, 0.240f, 0.309f, 0.378f, 0.446f, 0.515f, 0.583f,
            0.652f, 0.721f, 0.789f, 0.858f, 0.927f, 0.995f, 1.064f, 1.133f, 1.201f,
            1.270f, 1.338f, 1.407f, 1.476f, 1.544f, 1.613f, 1.682f, 1.750f, 1.819f,
            1.888f, 1.956f, 2.025f, 2.093f, 2.162f, 2.231f, 2.299f, 2.368f, 2.437f,
            2.505f, 2.574f, 2.600f};
    /**
     * Half-width at the matching SHADOW_ALONG station, mirrored to both sides of the blade line.
     */
    private static final float[] SHADOW_HALF = {
            0.020f, 0.132f, 0.149f, 0.202f, 0.202f, 0.202f, 0.167f, 0.167f, 0.167f,
            0.167f, 0.167f, 0.167f, 0.167f, 0.167f, 0.167f, 0.167f, 0.167f, 0.167f,
            0.167f, 0.167f, 0.167f, 0.167f, 0.167f, 0.167f, 0.167f, 0.167f, 0.273f,
            0.378f, 0.431f, 0.484f, 0.501f, 0.501f, 0.079f, 0.079f, 0.079f, 0.167f,
            0.273f, 0.273f, 0.273f};
    private static final float SHADOW_RED = 0.016F;
    private static final float SHADOW_ALPHA = 0.38F;

    /**
     * Captured at construction because m_7392_ overwrites these shared fields for Chiyou swords
     * and must put them back for every other item.
     */
    private final float defaultShadowRadius = super.f_114477_;
    private final float defaultShadowStrength = super.f_114478_;

    // 关闭纹理和光照：实体阴影是离散矩形，不是物品软阴影
    private static final class ShadowRenderTypes extends RenderType {
        private ShadowRenderTypes() {
            super("chiyou_sword_shadow_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.TRIANGLES,
                    256, false, true, () -> {}, () -> {});
        }

        /**
         * Triangle mode, to match the six vertices per segment that renderSwordShadow writes.
         */
        private static final RenderType SWORD_SHADOW = m_173215_(
                "chiyou_sword_shadow", DefaultVertexFormat.f_85815_, VertexFormat.Mode.TRIANGLES, 512,
                false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173104_)
                        .m_110685_(f_110139_)
                        .m_110663_(f_110113_)
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110691_(false));
    }

    public ChiyouDroppedItemRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ItemEntity entity, float yaw, float partialTicks,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        if (!ChiyouSwordItem.isChiyou(entity.m_32055_())) {
            // Restored on every call because an earlier Chiyou render through this same renderer
            // may have zeroed them.
            super.f_114477_ = this.defaultShadowRadius;
            super.f_114478_ = this.defaultShadowStrength;
            super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
            return;
        }

        // 固定剑形阴影替代原版柔和阴影
        super.f_114477_ = 0.0F;
        super.f_114478_ = 0.0F;

        // Spin and tilt come from the id, so a given drop keeps its pose; id 10 gives 470 % 360 =
        // 110 degrees of spin and a cant of 8 + 3 * 1.6 = 12.8 degrees. Cant ranges from 8 to
        // 17.6.
        double spin = ((entity.m_19879_() * 47) % 360) * (Math.PI / 180.0);
        double cant = 8.0 + (entity.m_19879_() % 7) * 1.6;
        pose.m_85836_();
        // The lift is scaled by the cosine of the cant, so the raised height shrinks as the tilt
        // grows.
        double lift = 1.7175595665971437 * Math.cos(Math.toRadians(cant));
        pose.m_85837_(0.0, lift, 0.0);

        pose.m_85841_(DROP_SCALE, DROP_SCALE, DROP_SCALE);
        // Rotations apply spin about Y, then cant about X, then a half turn about Z, and
        // renderSwordShadow repeats exactly this order.
        pose.m_252781_(new Quaternionf(new AxisAngle4f((float) spin, 0.0F, 1.0F, 0.0F)));
        pose.m_252781_(new Quaternionf(new AxisAngle4f((float) Math.toRadians(cant), 1.0F, 0.0F, 0.0F)));
        // 原版地面物品模型的剑身沿 Y 竖直；旋转到 Y-
        pose.m_252781_(new Quaternionf(new AxisAngle4f((float) Math.PI, 0.0F, 0.0F, 1.0F)));

        Minecraft.m_91087_().m_91291_().m_269128_(
                entity.m_32055_(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_,
                pose, buffers, entity.m_9236_(), entity.m_19879_());
        // Popped before the shadow so the shadow uses the entity's base pose and its own computed
        // offsets.
        pose.m_85849_();

        renderSwordShadow(pose, buffers, lift, spin, cant);
    }

    /** 在地面绘制与剑身走向一致的剑形阴影。 */
    private void renderSwordShadow(PoseStack pose, MultiBufferSource buffers,
                                   double lift, double spin, double cant) {
        // Rebuilds the item transform in a standalone matrix rather than reading the pose, so
        // model points on the blade can be mapped into entity space.
        Matrix4f model = new Matrix4f();
        model.translate(0.0F, (float) lift, 0.0F);
        model.scale(DROP_SCALE);
        model.rotateY((float) spin);
        model.rotateX((float) Math.toRadians(cant));
        model.rotateZ((float) Math.PI);
        // GROUND 变换内部会额外缩放 0.35；这里沿用同一基变换来映射模型顶点。
        model.translate(0.0F, 0.125F, 0.0F);
        model.scale(0.35F);

        // Three model points give the blade's ground footprint: tip to pommel sets the unit
        // direction (dx, dz), and tip to the offset cross point sets the unit side direction (sx,
        // sz). If either projects to less than 0.0001 on the ground plane, as with a blade
        // standing straight up, no shadow is drawn.
        Vector3f tip = model.transformPosition(new Vector3f(0.0052F, 1.4375F, 0.0F), new Vector3f());
        Vector3f pommel = model.transformPosition(new Vector3f(0.0052F, -0.9300F, 0.0F), new Vector3f());
        Vector3f cross = model.transformPosition(new Vector3f(0.0677F, 1.4375F, 0.0F), new Vector3f());
        float dx = pommel.x - tip.x;
        float dz = pommel.z - tip.z;
        float length = (float) Math.hypot(dx, dz);
        if (length < 0.0001F) return;
        dx /= length;
        dz /= length;
        float sx = cross.x - tip.x;
        float sz = cross.z - tip.z;
        float sideLength = (float) Math.hypot(sx, sz);
        if (sideLength < 0.0001F) return;
        sx /= sideLength;
        sz /= sideLength;

        // The shader color is forced to white and restored afterward, so a tint left by other
        // rendering does not change the shadow color.
        float[] previousColor = RenderSystem.getShaderColor().clone();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        VertexConsumer shadows = buffers.m_6299_(ShadowRenderTypes.SWORD_SHADOW);
        Matrix4f positions = pose.m_85850_().m_252922_();
        // Each pair of stations becomes two triangles covering the quad from (a0, ±h0) to (a1,
        // ±h1); 38 segments make 228 vertices.
        for (int i = 0; i + 1 < SHADOW_ALONG.length; i++) {
            float a0 = SHADOW_ALONG[i], h0 = SHADOW_HALF[i];
            float a1 = SHADOW_ALONG[i + 1], h1 = SHADOW_HALF[i + 1];
            shadowVertex(positions, shadows, tip, dx, dz, sx, sz, a0, -h0);
            shadowVertex(positions, shadows, tip, dx, dz, sx, sz, a1, -h1);
            shadowVertex(positions, shadows, tip, dx, dz, sx, sz, a1, h1);
            shadowVertex(positions, shadows, tip, dx, dz, sx, sz, a0, -h0);
            shadowVertex(positions, shadows, tip, dx, dz, sx, sz, a1, h1);
            shadowVertex(positions, shadows, tip, dx, dz, sx, sz, a0, h0);
        }
        RenderSystem.setShaderColor(previousColor[0], previousColor[1], previousColor[2], previousColor[3]);
    }

    private static void shadowVertex(Matrix4f positions, VertexConsumer shadows,
                                     Vector3f tip, float dx, float dz, float sx, float sz,
                                     float along, float width) {
        // Moves from the tip along the blade and sideways by width in the ground plane; along 1.0
        // with width 0.167 lands at tip + 1.0 * d + 0.167 * s, at height SHADOW_Y.
        shadows.m_252986_(positions, tip.x + along * dx + width * sx, SHADOW_Y,
                        tip.z + along * dz + width * sz)
                .m_85950_(SHADOW_RED, SHADOW_RED, SHADOW_RED, SHADOW_ALPHA)
                .m_5752_();
    }
}
