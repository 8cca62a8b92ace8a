/*
 * Draws a sentry gun from a shared mesh. The base uses the entity pose, and the turret is turned
 * by interpolated yaw and pitch about a pivot height, then pushed back by recoil. While recoil is
 * above a small threshold, a two-layer flash facing the camera is drawn at the muzzle. The muzzle
 * position is worked out by hand in the same order as the turret transforms, so the flash lines up
 * with the drawn barrel. When SentryMesh.get() returns null, the mesh is not drawn and a fallback
 * texture path is returned.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.FxRenderTypes;
import cn.ixvemex.generated.swarmdrones.client.fx.FxSprites;
import cn.ixvemex.generated.swarmdrones.entity.SentryGunEntity;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 哨戒炮渲染：基座固定，炮塔按实体 Yaw/Pitch 绕枢轴旋转并后坐；
 * 开火时在炮口处叠加 Billboard 闪光。
 */
public class SentryGunRenderer extends EntityRenderer<SentryGunEntity> {

    /** 后坐力最大后退距离（格），沿炮轴 -X 后坐。 */
    private static final float RECOIL_DISTANCE = 0.055f;

    public SentryGunRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.55f;
        this.f_114478_ = 0.7f;
    }

    @Override
    public void m_7392_(SentryGunEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        SentryMesh mesh = SentryMesh.get();
        if (mesh == null) return; // 资源未就绪时不渲染

        // The idle sweep is added here, so the turret and the flash share one combined yaw.
        float yaw = entity.clientYaw(partialTicks) + entity.idleSweep(partialTicks);
        float pitch = entity.clientPitch(partialTicks);
        float recoil = entity.recoil(partialTicks);
        // Pivot height; it must stay equal to ty in renderMuzzleFlash, or the flash drifts off the
        // muzzle.
        float trunnion = 1.445f;

        // Each pose change is undone in a finally, so the flash and the super call start from the
        // entity-level pose.
        poseStack.m_85836_();
        try {
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(mesh.texture));

            // 基座：不跟随瞄准旋转。
            mesh.renderBase(poseStack.m_85850_(), vc, packedLight);

            // 炮塔：先 Yaw（Y 轴），再绕枢轴高度转 Pitch（Z 轴），最后沿局部 -X 后坐。
            poseStack.m_85836_();
            try {
                poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
                // Lifting before the pitch and dropping after it makes the pitch pivot at height
                // 1.445 rather than at the feet; at pitch 0 the two moves cancel.
                poseStack.m_252880_(0f, trunnion, 0f);
                poseStack.m_252781_(Axis.f_252403_.m_252977_(pitch));
                poseStack.m_252880_(0f, -trunnion, 0f);
                // Applied after pitch, so the turret slides along the tilted barrel; recoil 1
                // gives 0.055 blocks.
                poseStack.m_252880_(-recoil * RECOIL_DISTANCE, 0f, 0f);
                mesh.renderTurret(poseStack.m_85850_(), vc, packedLight);
            } finally {
                poseStack.m_85849_();
            }

            // Below 0.02 the flash would be nearly invisible, so it is skipped.
            if (recoil > 0.02f) {
                renderMuzzleFlash(entity, mesh, yaw, pitch, recoil, poseStack, partialTicks);
            }
        } finally {
            poseStack.m_85849_();
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /** 炮口 Billboard 闪光：内核光团 + 外圈光晕。 */
    private void renderMuzzleFlash(SentryGunEntity entity, SentryMesh mesh, float yaw, float pitch, float recoil,
                                   PoseStack poseStack, float partialTicks) {
        // 炮口相对实体的坐标（与 render 同序推导）：绕枢轴 Pitch，后坐沿 -X，再转 Yaw。
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double cp = Math.cos(pitchRad), sp = Math.sin(pitchRad);
        float ty = 1.445f;
        float px = mesh.muzzleX, py = mesh.muzzleY - ty, pz = mesh.muzzleZ;
        // Pitch（绕局部 Z）
        float rx = (float) (px * cp - py * sp);
        // Subtracting ty before the rotation and adding it back afterwards mirrors the pivot
        // transform; at pitch 90°, an offset (1, 0) above the pivot becomes (0, 1).
        float ry = (float) (px * sp + py * cp + ty);
        float rz = pz;
        // 后坐沿局部 -X
        rx -= recoil * RECOIL_DISTANCE;
        // Yaw（绕 Y）
        float wx = (float) (rx * Math.cos(yawRad) + rz * Math.sin(yawRad));
        // Yaw 90° maps (1, 0, 0) to (0, 0, -1).
        float wz = (float) (-rx * Math.sin(yawRad) + rz * Math.cos(yawRad));
        float wy = ry;

        int tint = entity.muzzleTint();
        // Unpacks 0xRRGGBB into the range 0..1, so 0xFF8000 gives 1, 0.502, 0; the top byte is
        // ignored.
        float cr = ((tint >> 16) & 0xFF) / 255f;
        float cg = ((tint >> 8) & 0xFF) / 255f;
        float cb = (tint & 0xFF) / 255f;

        // Billboard 方向（面向相机）
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        float e4x = (float) (cam.f_82479_ - (entity.m_20185_() + wx));
        float e4y = (float) (cam.f_82480_ - (entity.m_20186_() + wy));
        float e4z = (float) (cam.f_82481_ - (entity.m_20189_() + wz));
        // The 1e-4 floor avoids dividing by zero when the camera sits on the muzzle.
        float fl = Math.max(1e-4f, Mth.m_14116_(e4x * e4x + e4y * e4y + e4z * e4z));
        e4x /= fl; e4y /= fl; e4z /= fl;
        // right = up × flash，up=(0,1,0)
        float r4x = -e4z, r4y = 0f, r4z = e4x;
        float rl = Math.max(1e-4f, Mth.m_14116_(r4x * r4x + r4z * r4z));
        r4x /= rl; r4z /= rl;
        // up’ = right × flash
        float u4x = r4y * e4z - r4z * e4y;
        float u4y = r4z * e4x - r4x * e4z;
        float u4z = r4x * e4y - r4y * e4x;

        // Size runs from 0.13 up to 0.23 at full recoil.
        float size = 0.13f + 0.1f * recoil;
        float alpha = Mth.m_14036_(recoil, 0f, 1f) * 0.95f;

        poseStack.m_85836_();
        try {
            var tesselator = Tesselator.m_85913_();
            var bb = tesselator.m_85915_();
            // The muzzle offset is already in entity space, so the untransformed pose matrix is
            // used.
            Matrix4f m4 = poseStack.m_85850_().m_252922_();

            FxRenderTypes.GLOW.m_110185_();
            try {
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                // 内核光团
                FxSprites.quad(bb, m4, wx, wy, wz,
                        r4x * size, r4y * size, r4z * size,
                        u4x * size, u4y * size, u4z * size,
                        cr, cg, cb, alpha);
                // 外圈较淡的光晕
                float hs = size * 1.85f;
                // Halo at 1.85 times the size and 0.42 times the alpha; at recoil 1 it is 0.4255
                // across.
                FxSprites.quad(bb, m4, wx, wy, wz,
                        r4x * hs, r4y * hs, r4z * hs,
                        u4x * hs, u4y * hs, u4z * hs,
                        cr, cg, cb, alpha * 0.42f);
                BufferBuilder.RenderedBuffer built = bb.m_231168_();
                // Upload is skipped when the builder returns nothing.
                if (built != null) BufferUploader.m_231202_(built);
            } finally {
                FxRenderTypes.GLOW.m_110188_();
            }
        } finally {
            poseStack.m_85849_();
        }
    }

    @Override
    public ResourceLocation m_5478_(SentryGunEntity entity) {
        SentryMesh mesh = SentryMesh.get();
        // Fallback path used while the mesh is missing.
        return mesh != null ? mesh.texture : ResourceLocation.parse("textures/entity/empty.png");
    }
}
