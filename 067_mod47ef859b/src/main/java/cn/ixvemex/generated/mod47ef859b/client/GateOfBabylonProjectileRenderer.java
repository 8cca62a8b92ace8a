/*
 * Draws the in-flight look and the post-impact effects of one projectile entity, plus the weapon
 * model it carries. `render` builds an orthonormal frame from the interpolated view direction and
 * the camera position: `axis` points along flight, `normal` is the part of the to-camera vector
 * square to the axis, and `side` completes the frame. In normal passes it draws flight effects
 * while the entity is not stuck, or timed impact effects keyed to `stuckAge` once it is. It then
 * rotates the pose into that frame and hands the weapon to `GateWeaponRenderer`. Shader shadow
 * passes skip every effect and draw only the weapon.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GateOfBabylonProjectile;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * 王之财宝投射物渲染器。飞行中绘制朝向镜头的光束、光环、星芒与螺旋尾迹，
 * 命中后在落点绘制冲击波、闪光与飞散火花，并渲染武器本体。
 */
public final class GateOfBabylonProjectileRenderer extends EntityRenderer<GateOfBabylonProjectile> {
    /**
     * Texture returned by `getTextureLocation`; the helix vertices sample it only at its centre
     * (0.5, 0.5).
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_white_pixel.png");
    /**
     * Distance of the outer beam tail behind the entity origin, multiplied by the clamped scale:
     * at scale 1.0 the tail sits 8.4 blocks back along `axis`.
     */
    private static final float BEAM_LENGTH = 8.4F;
    /**
     * Half-width of the outer beam ribbons before scale and the 0.8–1.0 pulse are applied.
     */
    private static final float BEAM_HALF_WIDTH = 0.44F;
    /**
     * Value passed to the weapon renderer in normal passes; shadow passes pass 0 instead.
     */
    private static final int FLIGHT_GLOW = 0xF0;

    public GateOfBabylonProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F; // 不投射地面阴影。
    }

    @Override
    public void render(GateOfBabylonProjectile entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Uses the interpolated view vector as the flight axis; a near-zero vector falls back to
        // +Z so the later normalize and cross products never see a zero vector.
        Vec3 axis = entity.getViewVector(partialTick);
        if (axis.lengthSqr() < 1.0E-6) {
            axis = new Vec3(0.0D, 0.0D, 1.0D);
        }
        axis = axis.normalize();

        // 以插值后的朝向与位置求出朝向镜头的平面，使光条始终面对视角。
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        Vec3 entityPos = entity.getPosition(partialTick);
        Vec3 toCamera = camera.subtract(entityPos);
        if (toCamera.lengthSqr() < 1.0E-6) {
            toCamera = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // Removes the axis component of the to-camera vector, leaving the direction from the beam
        // line toward the camera, so the ribbons face the viewer while staying aligned with
        // flight.
        Vec3 normal = toCamera.subtract(axis.scale(toCamera.dot(axis)));
        if (normal.lengthSqr() < 0.09D) { // 直视镜头时取一个稳定世界轴，杜绝浮点让光条沿视线闪烁。
            // World up is avoided when the axis is almost vertical (|y| ≥ 0.9), because crossing
            // two nearly parallel vectors would give a near-zero normal.
            Vec3 reference = Math.abs(axis.y) < 0.9D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
            normal = axis.cross(reference);
        }
        normal = normal.normalize();
        // With `axis` and `normal` unit length and perpendicular, `side` is unit length too, and
        // (`side`, `axis`, `normal`) forms a right-handed orthonormal frame, which `basis`
        // requires.
        Vec3 side = axis.cross(normal).normalize();

        poseStack.pushPose();
        // The effect methods receive this matrix before `basis` rotates the pose, so their offsets
        // are world-aligned and measured from the entity origin.
        Matrix4f matrix = poseStack.last().pose();
        Matrix3f normals = poseStack.last().normal();
        float age = entity.tickCount + partialTick;
        // The clamp to 0.55–1.45 only limits the effect sizes; the weapon further down receives
        // the unclamped `renderScale()`.
        float scale = Mth.clamp(entity.renderScale(), 0.55F, 1.45F);
        int seed = entity.visualSeed();
        boolean shadowPass = ShaderCompatRenderTypes.isShadowPass();

        if (!shadowPass) {
            if (!entity.isStuck()) {
                renderFlightEffects(matrix, normals, buffer, axis, side, normal, age, seed, scale);
            } else {
                float stuckTicks = entity.stuckAge() + partialTick;
                // The impact fade stays 1 until 70 stuck ticks and reaches 0 at 90; at 80 ticks it
                // is (90−80)/20 = 0.5.
                float fade = Mth.clamp((90.0F - stuckTicks) / 20.0F, 0.0F, 1.0F);
                if (fade > 0.02F) {
                    renderImpactEffects(matrix, normals, buffer, axis, side, normal, toCamera, stuckTicks, seed, scale, fade);
                }
            }
        }

        // Weapon detail level 1 is used only outside shadow passes and within 52 blocks; the
        // squared distance avoids a square root.
        int detail = shadowPass ? 0 : entityPos.distanceToSqr(camera) < 52.0D * 52.0D ? 1 : 0;
        // Rotates the model so local X maps to `side`, Y to `axis` and Z to `normal`, so the
        // weapon's local +Y points along flight.
        poseStack.mulPose(basis(axis, side, normal));
        if (entity.isStuck()) { // 落地后的短暂微震，强度随时间衰减，只存在数帧。
            float stuckTicks = entity.stuckAge() + partialTick;
            if (stuckTicks < 6.5F) {
                float damp = 1.0F - stuckTicks / 6.5F;
                // The squared damping brings the amplitude down to zero at 6.5 ticks; at 3.25
                // ticks damp is 0.5, so the swing peaks at 4.2 × 0.25 = 1.05 degrees.
                float vib = Mth.sin(stuckTicks * 3.8F + (seed & 7)) * 4.2F * damp * damp;
                poseStack.mulPose(Axis.XP.rotationDegrees(vib));
                poseStack.mulPose(Axis.ZP.rotationDegrees(vib * 0.65F));
            }
        }
        GateWeaponRenderer.render(poseStack, buffer, entity.weaponKind(), entity.renderScale(),
                Float.NEGATIVE_INFINITY, shadowPass ? 0 : FLIGHT_GLOW, detail);
        poseStack.popPose();
        // Called after `popPose` so the base renderer sees the untouched entity pose.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Draws, in order: the crossed beam ribbons, two counter-rotating rings behind the tip, a star
     * flare at the tip and two helical trail strands.
     */
    private static void renderFlightEffects(Matrix4f matrix, Matrix3f normals, MultiBufferSource buffer, Vec3 axis, Vec3 side, Vec3 normal, float age, int seed, float scale) {
        // `pulse` oscillates between 0.8 and 1.0, and the seed's low byte shifts its phase per
        // projectile.
        float pulse = 0.90F + 0.10F * Mth.sin(age * 1.70F + (seed & 0xFF));
        float ax = (float) axis.x;
        float ay = (float) axis.y;
        float az = (float) axis.z;
        float sx = (float) side.x;
        float sy = (float) side.y;
        float sz = (float) side.z;
        float nx = (float) normal.x;
        float ny = (float) normal.y;
        float nz = (float) normal.z;

        RenderType bType = GateOfBabylonRenderer.beamStreakType();
        VertexConsumer bc = buffer.getBuffer(bType);
        float headOff = 0.42F * scale;
        float tailOff = -BEAM_LENGTH * scale;
        float outerHW = BEAM_HALF_WIDTH * scale * pulse;
        float coreHW = 0.1848F * scale;
        float hx = ax * headOff;
        float hy = ay * headOff;
        float hz = az * headOff;
        float tx = ax * tailOff;
        float ty = ay * tailOff;
        float tz = az * tailOff;

        // Each beam pair is drawn twice with the width along `normal` and then along `side`, so
        // the streak keeps visible width from angles where one ribbon would be edge-on.
        GateOfBabylonRenderer.emitStreakRibbon(matrix, normals, bc, hx, hy, hz, tx, ty, tz, nx, ny, nz, outerHW, 0xFF, 0xD6, 0x70, 0xE0);
        GateOfBabylonRenderer.emitStreakRibbon(matrix, normals, bc, hx, hy, hz, tx, ty, tz, sx, sy, sz, outerHW * 0.85F, 0xFF, 0xD6, 0x70, 0xC8);
        // The bright core is 5.712/8.4 = 68% of the outer beam length and shares the same head
        // point.
        float coreTail = -5.712F * scale;
        GateOfBabylonRenderer.emitStreakRibbon(matrix, normals, bc, hx, hy, hz, ax * coreTail, ay * coreTail, az * coreTail, nx, ny, nz, coreHW, 0xFF, 0xFC, 0xE8, 0xFA);
        GateOfBabylonRenderer.emitStreakRibbon(matrix, normals, bc, hx, hy, hz, ax * coreTail, ay * coreTail, az * coreTail, sx, sy, sz, coreHW, 0xFF, 0xFC, 0xE8, 0xEE);

        RenderType sType = GateOfBabylonRenderer.shockringType();
        VertexConsumer sc = buffer.getBuffer(sType);
        float r1 = 0.42F * scale * pulse;
        float r2 = 0.66F * scale * (0.94F + 0.06F * Mth.cos(age * 1.40F));
        // The two rings sit 0.24 and 1.05 blocks (times scale) behind the origin and spin in
        // opposite directions, driven by +0.28 and −0.22 times age.
        GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc, -ax * 0.24F * scale, -ay * 0.24F * scale, -az * 0.24F * scale, sx, sy, sz, nx, ny, nz, r1, r1, age * 0.28F + (seed & 7), 0xFF, 0xF8, 0xD4, 0xDA);
        GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc, -ax * 1.05F * scale, -ay * 1.05F * scale, -az * 1.05F * scale, sx, sy, sz, nx, ny, nz, r2, r2, -age * 0.22F + (seed & 15), 0xFF, 0xDA, 0x74, 0x8A);

        RenderType fType = GateOfBabylonRenderer.starFlareType();
        VertexConsumer fc = buffer.getBuffer(fType);
        float tipOff = 0.24F * scale;
        float starSz = 0.88F * scale * pulse;
        GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, fc, ax * tipOff, ay * tipOff, az * tipOff, sx, sy, sz, nx, ny, nz, starSz * 1.25F, starSz, 0.0F, 0xFF, 0xFC, 0xE4, 0xF2);

        // 飞行中两股相位相差半圈的螺旋尾迹，沿光束向后逐渐展开。
        VertexConsumer solid = buffer.getBuffer(EaSwordItemRenderer.auraSolidType());
        // Nine sample points per strand give eight quads, sweeping 1.55 turns around the axis.
        int steps = 8;
        float helixLen = 4.20F * scale;
        float basePhase = age * 1.05F + (seed & 0xFF) * 0.13F;
        for (int strand = 0; strand < 2; strand++) {
            // Strand 1 is offset by π, so it stays diametrically opposite strand 0.
            float strandOff = strand * (float) Math.PI;
            Vec3 prevA = null;
            Vec3 prevB = null;
            int prevAlpha = 0;
            for (int i = 0; i <= steps; i++) {
                float f = (float) i / (float) steps;
                float ang = basePhase + strandOff + f * (float) (Math.PI * 2.0) * 1.55F;
                // The radius widens from 0.09 at the head to 0.33 at the end, each times scale.
                float r = (0.09F + 0.24F * f) * scale;
                Vec3 rad = side.scale(Mth.cos(ang)).add(normal.scale(Mth.sin(ang)));
                Vec3 c = axis.scale(-0.14D - f * helixLen).add(rad.scale(r));
                // `sin(f·π)` is zero at both ends, so width and alpha taper to nothing at the head
                // and at the end of the trail.
                float env = Mth.sin(f * (float) Math.PI);
                float w = 0.026F * env * scale;
                // The strip thickness runs mostly along the flight axis (2.9w) with a small radial
                // part (0.45w).
                Vec3 half = axis.scale(w * 2.9D).add(rad.scale(w * 0.45D));
                Vec3 curA = c.subtract(half);
                Vec3 curB = c.add(half);
                int curAlpha = (int) (182.0F * env);
                // The first point only seeds `prevA`/`prevB`; segments whose two ends both have
                // alpha ≤ 3 are skipped.
                if (prevA != null && (prevAlpha > 3 || curAlpha > 3)) {
                    int gCol = strand == 0 ? 0xF8 : 0xC8;
                    int bCol = strand == 0 ? 0xCE : 0x4A;
                    // The quad is emitted as prev A, prev B, cur B, cur A, which keeps the winding
                    // consistent from one segment to the next.
                    vertex(matrix, normals, solid, prevA, 0.5F, 0.5F, 0xFF, gCol, bCol, prevAlpha);
                    vertex(matrix, normals, solid, prevB, 0.5F, 0.5F, 0xFF, gCol, bCol, prevAlpha);
                    vertex(matrix, normals, solid, curB, 0.5F, 0.5F, 0xFF, gCol, bCol, curAlpha);
                    vertex(matrix, normals, solid, curA, 0.5F, 0.5F, 0xFF, gCol, bCol, curAlpha);
                }
                prevA = curA;
                prevB = curB;
                prevAlpha = curAlpha;
            }
        }
    }

    /**
     * Impact timeline in stuck ticks: two expanding rings until 15, a camera-facing flash until
     * 9.5, sparks until 14.5, and a ground ring scaled by `fade` for the whole visible period.
     */
    private static void renderImpactEffects(Matrix4f matrix, Matrix3f normals, MultiBufferSource buffer, Vec3 axis, Vec3 side, Vec3 normal, Vec3 toCamera, float stuckTicks, int seed, float scale, float fade) {
        float sx = (float) side.x;
        float sy = (float) side.y;
        float sz = (float) side.z;
        float nx = (float) normal.x;
        float ny = (float) normal.y;
        float nz = (float) normal.z;

        RenderType sType = GateOfBabylonRenderer.shockringType();
        VertexConsumer sc = buffer.getBuffer(sType);
        if (stuckTicks < 15.0F) {
            float p = stuckTicks / 15.0F;
            // The ease-out grows quickly at first; at p = 0.5 ease is 1 − 0.5^2.5 ≈ 0.82, giving
            // `rAxis` ≈ (0.42 + 1.77) × scale = 2.19 × scale.
            float ease = 1.0F - (float) Math.pow(1.0F - p, 2.5D);
            float env = (1.0F - p) * (1.0F - p * 0.45F);
            float rAxis = scale * (0.42F + ease * 2.15F);
            GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc, 0.0F, 0.0F, 0.0F, sx, sy, sz, nx, ny, nz, rAxis, rAxis, p * 0.85F + (seed & 7), 0xFF, 0xF4, 0xBA, (int) (248.0F * env));
            float rGround = scale * (0.48F + ease * 2.55F);
            // This ring uses the fixed world X and Z axes, so it lies flat 0.08 above the origin
            // whatever the flight direction.
            GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc, 0.0F, 0.08F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, rGround, rGround, -p * 0.65F, 0xFF, 0xD6, 0x72, (int) (210.0F * env));
        }
        // A lingering ground ring whose alpha follows `fade`, so it dims out between 70 and 90
        // stuck ticks.
        GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, sc, 0.0F, 0.05F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.58F * scale, 0.58F * scale, stuckTicks * 0.02F, 0xFF, 0xD8, 0x6C, (int) (108.0F * fade));

        if (stuckTicks < 9.5F) {
            float p = stuckTicks / 9.5F;
            float env = (1.0F - p) * (1.0F - p);
            // The flash builds its own billboard from the camera direction instead of the beam
            // frame, so it faces the viewer fully even when the camera looks along the flight
            // axis.
            Vec3 camDir = toCamera.lengthSqr() > 1.0E-5D ? toCamera.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
            Vec3 ref = Math.abs(camDir.y) < 0.92D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
            Vec3 camR = ref.cross(camDir).normalize();
            Vec3 camU = camDir.cross(camR).normalize();
            RenderType fType = GateOfBabylonRenderer.starFlareType();
            VertexConsumer fc = buffer.getBuffer(fType);
            float wF = scale * (1.55F + p * 1.40F);
            float hF = scale * (1.05F + p * 0.90F);
            GateOfBabylonRenderer.emitRotatedQuad(matrix, normals, fc, 0.0F, 0.08F, 0.0F, (float) camR.x, (float) camR.y, (float) camR.z, (float) camU.x, (float) camU.y, (float) camU.z, wF, hF, 0.0F, 0xFF, 0xFC, 0xE2, (int) (255.0F * env));
        }

        // 冲击瞬间向外飞散的金色火花短条，随时间扩散、下坠并淡出。
        if (stuckTicks < 14.5F) {
            float p = stuckTicks / 14.5F;
            float env = (1.0F - p) * (1.0F - p * 0.40F);
            VertexConsumer straight = buffer.getBuffer(GateOfBabylonRenderer.beamStreakType());
            int sparks = 12;
            int alpha = (int) (245.0F * env);
            for (int i = 0; i < sparks; i++) {
                // Masking to 16 bits keeps `h` within [0, 1) even for negative seeds; it jitters
                // each spark's angle, travel and length.
                float h = ((seed * 31 + i * 197) & 0xFFFF) / 65536.0F;
                float ang = i * ((float) (Math.PI * 2.0) / sparks) + h * 0.42F;
                // `(i·7 + (seed & 7)) % 11` yields 0–10, so `tilt` ranges from −0.25 to 0.60.
                float tilt = -0.25F + 0.85F * ((i * 7 + (seed & 7)) % 11 / 10.0F);
                Vec3 radial = side.scale(Mth.cos(ang)).add(normal.scale(Mth.sin(ang)));
                // Sparks spread evenly around the axis, 30 degrees apart plus jitter, and lean
                // backward against the flight direction by 0.32 + 0.45·tilt.
                Vec3 dir = radial.scale(0.86D).subtract(axis.scale(0.32D + tilt * 0.45D)).normalize();
                Vec3 perp = dir.cross(axis);
                // Falls back to `side` when `dir` is almost parallel to the axis, which would make
                // the cross product vanish.
                perp = perp.lengthSqr() < 1.0E-5D ? side : perp.normalize();
                double travel = scale * (0.42D + 2.45D * p) * (0.72D + 0.54D * h);
                double streakLen = scale * (0.48D + 0.64D * (1.0F - p)) * (0.75D + 0.46D * h);
                float hx = (float) (dir.x * travel);
                // The head drops by 0.38p² and the tail by only 0.19p², so streaks bend downward
                // as they spread.
                float hy = (float) (dir.y * travel) - 0.38F * p * p;
                float hz = (float) (dir.z * travel);
                // Clamping at zero keeps the tail from passing behind the origin while `travel` is
                // still shorter than `streakLen`.
                double tDist = Math.max(0.0D, travel - streakLen);
                float tx = (float) (dir.x * tDist);
                float ty = (float) (dir.y * tDist) - 0.19F * p * p;
                float tz = (float) (dir.z * tDist);
                float hw = scale * 0.082F * (1.0F - p * 0.42F);
                int gCol = i % 3 == 0 ? 0xF8 : 0xCA;
                int bCol = i % 3 == 0 ? 0xCC : 0x58;
                GateOfBabylonRenderer.emitStreakRibbon(matrix, normals, straight, hx, hy, hz, tx, ty, tz,
                        (float) perp.x, (float) perp.y, (float) perp.z, hw, 0xFF, gCol, bCol, alpha);
            }
        }
    }

    /**
     * JOML's `Matrix3f` constructor is column-major, so `side`, `axis` and `normal` become the
     * columns; `setFromNormalized` assumes they are orthonormal.
     */
    private static Quaternionf basis(Vec3 axis, Vec3 side, Vec3 normal) {
        Matrix3f matrix = new Matrix3f((float) side.x, (float) side.y, (float) side.z,
                (float) axis.x, (float) axis.y, (float) axis.z,
                (float) normal.x, (float) normal.y, (float) normal.z);
        return new Quaternionf().setFromNormalized(matrix);
    }

    /**
     * Writes one helix vertex at the texture centre with a fixed up normal and no overlay.
     */
    private static void vertex(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 point, float u, float v, int red, int green, int blue, int alpha) {
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, matrix, normals,
                (float) point.x, (float) point.y, (float) point.z, u, v,
                red, green, blue, alpha, OverlayTexture.NO_OVERLAY,
                0.0F, 1.0F, 0.0F);
    }

    /**
     * Always returns the white pixel texture, whatever the entity.
     */
    @Override
    public ResourceLocation getTextureLocation(GateOfBabylonProjectile entity) {
        return WHITE;
    }
}
