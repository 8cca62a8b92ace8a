/*
 * Draws the sentry gun entity from the lazily loaded SentryMesh. The base is drawn at the entity
 * origin, and the turret is rotated about Y by the aimed yaw plus the idle sweep, then pushed back
 * along its local X axis by recoil. When recoil exceeds a small threshold, a tinted, camera-facing
 * muzzle flash is also drawn as an immediate GLOW batch. The muzzle position is computed by hand
 * from the same yaw and recoil, so the flash follows the rotated, recoiled barrel. If the mesh
 * cannot load, nothing is drawn and the texture falls back to an empty texture path.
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
 * 哨戒机枪的体素渲染：底座不动、炮塔绕 Y 转向，射击时炮塔沿炮管后坐并在枪口画闪光。
 * 网格数据来自 {@link SentryMesh}（base + turret 两组面）。
 */
public class SentryGunRenderer extends EntityRenderer<SentryGunEntity> {

    /** 最大后坐位移（世界格），乘以后坐强度。 */
    private static final float RECOIL_DISTANCE = 0.055f;

    public SentryGunRenderer(EntityRendererProvider.Context context) {
        super(context);
        // 固定阴影半径与阴影强度
        this.f_114477_ = 0.55F;
        this.f_114478_ = 0.7F;
    }

    @Override
    public void m_7392_(SentryGunEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // SentryMesh.get keeps returning null after a failed load, so from then on the entity
        // draws only what the super call adds.
        SentryMesh mesh = SentryMesh.get();
        if (mesh == null) {
            return; // 网格加载失败时退化为不画
        }
        // Both values are interpolated with partialTicks. Their sum, in degrees, drives both the
        // turret rotation and the muzzle position.
        float yawDeg = entity.clientYaw(partialTicks) + entity.idleSweep(partialTicks);
        float recoil = entity.recoil(partialTicks);

        poseStack.m_85836_();
        try {
            // Base and turret share one vertex consumer built for the mesh's palette texture.
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(mesh.texture));

            // 底座：原点（实体位置）处，不随转向
            mesh.renderBase(poseStack.m_85850_(), vc, packedLight);

            // 炮塔：绕 Y 转向 + 后坐沿炮管后移
            poseStack.m_85836_();
            try {
                // Rotating before translating makes the recoil offset run along the turret's own
                // -X axis; a recoil of 1 moves it back 0.055 blocks.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(yawDeg));
                poseStack.m_252880_(-recoil * RECOIL_DISTANCE, 0f, 0f);
                mesh.renderTurret(poseStack.m_85850_(), vc, packedLight);
            } finally {
                poseStack.m_85849_();
            }

            // 后坐明显时画枪口闪光
            if (recoil > 0.02f) {
                renderMuzzleFlash(entity, mesh, yawDeg, recoil, poseStack, partialTicks);
            }
        } finally {
            poseStack.m_85849_();
        }
        // Called after the pushes are popped, so the base renderer receives the stack in the state
        // it was passed in.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /** 枪口闪光：弹种同色、朝向相机的发光板（走 {@link FxRenderTypes#GLOW}）。 */
    private void renderMuzzleFlash(SentryGunEntity entity, SentryMesh mesh, float yawDeg,
                                   float recoil, PoseStack poseStack, float partialTicks) {
        // 枪口偏移：按炮塔转向旋转，再叠加沿炮管的后坐位移
        double yaw = Math.toRadians(yawDeg);
        float localX = mesh.muzzleX;
        float localZ = mesh.muzzleZ;
        // Rotates the pivot-relative muzzle offset about Y by yaw and adds the recoil shift
        // (-d·cos yaw, d·sin yaw), where d = recoil × RECOIL_DISTANCE. This is the same -X push as
        // the turret gets after the same rotation; at yaw 0 the result is simply (muzzleX − d,
        // muzzleZ).
        float wx = (float) (localX * Math.cos(yaw) + localZ * Math.sin(yaw))
                - recoil * RECOIL_DISTANCE * (float) Math.cos(yaw);
        float wz = (float) (-localX * Math.sin(yaw) + localZ * Math.cos(yaw))
                + recoil * RECOIL_DISTANCE * (float) Math.sin(yaw);
        float wy = mesh.muzzleY;
        int tint = entity.muzzleTint();
        float cr = ((tint >> 16) & 0xFF) / 255f;
        float cg = ((tint >> 8) & 0xFF) / 255f;
        float cb = (tint & 0xFF) / 255f;

        // 由枪口指向相机的视线向量，求朝向相机的板面基向量
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // Unit direction from the muzzle's world position to the camera. The 1e-4 floors keep the
        // divisions finite when the camera is very close to the muzzle.
        float dx = (float) (cam.f_82479_ - (entity.m_20185_() + wx));
        float dy = (float) (cam.f_82480_ - (entity.m_20186_() + wy));
        float dz = (float) (cam.f_82481_ - (entity.m_20189_() + wz));
        float len = Math.max(1e-4f, Mth.m_14116_(dx * dx + dy * dy + dz * dz));
        dx /= len; dy /= len; dz /= len;
        // Right is the horizontal perpendicular of that direction, and up is right × direction, so
        // both flash quads face the camera.
        float rx = -dz; float ry = 0f; float rz = dx;
        float rl = Math.max(1e-4f, Mth.m_14116_(rx * rx + rz * rz));
        rx /= rl; rz /= rl;
        float ux = ry * dz - rz * dy;
        float uy = rz * dx - rx * dz;
        float uz = rx * dy - ry * dx;

        // At recoil 1 the core scale is 0.23 with alpha 0.95, and the halo scale is 0.4255 with
        // alpha about 0.40. Just above the 0.02 threshold, the scale is about 0.132 and alpha
        // about 0.019.
        float s = 0.13f + 0.10f * recoil; // 闪板尺寸随后坐强度变化
        float alpha = Mth.m_14036_(recoil, 0f, 1f) * 0.95f;

        poseStack.m_85836_();
        try {
            Tesselator tes = Tesselator.m_85913_();
            BufferBuilder bb = tes.m_85915_();
            // This is the pose as passed in, so wx, wy and wz are offsets from the entity origin,
            // the same origin the base was drawn at.
            Matrix4f m = poseStack.m_85850_().m_252922_();
            FxRenderTypes.GLOW.m_110185_();
            try {
                bb.m_166779_(VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
                // 核心闪板 + 更大更淡的光晕板（板面朝相机）。
                FxSprites.quad(bb, m,
                        wx, wy, wz,
                        rx * s, ry * s, rz * s,
                        ux * s, uy * s, uz * s,
                        cr, cg, cb, alpha);
                float halo = s * 1.85f;
                FxSprites.quad(bb, m,
                        wx, wy, wz,
                        rx * halo, ry * halo, rz * halo,
                        ux * halo, uy * halo, uz * halo,
                        cr, cg, cb, alpha * 0.42f);
                // Drawn immediately through the Tesselator rather than the MultiBufferSource; the
                // upload happens only when ending the builder produced a buffer.
                BufferBuilder.RenderedBuffer rendered = bb.m_231168_();
                if (rendered != null) {
                    BufferUploader.m_231202_(rendered);
                }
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
        // Fallback used when the mesh failed to load.
        return mesh != null ? mesh.texture : ResourceLocation.parse("textures/entity/empty.png");
    }
}
