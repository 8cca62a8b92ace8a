/*
 * Draws each projectile form on the client by switching on the entity's kind. Kinds 0 to 2 are
 * spinning Kanshou/Bakuya blades with ribbons, rings and cones. Kind 3 is an energy streak, and
 * any other kind is a forged sword whose look follows a hover, flight or embedded phase. Each
 * frame interpolates yaw, pitch and age with the partial tick, rotates the pose once, then stacks
 * additive ShaderCompatRenderTypes shapes in that frame, reading its up normal into a shared
 * static vector. Sword geometry for eight archetypes is baked on first use into a static cache
 * that both public sword helpers read.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.EmiyaProjectileEntity;
import cn.ixvemex.generated.mod47ef859b.client.vfx.integration.IshtarEmiyaVfxDirector;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Keeps no per-instance state: the mesh cache and the scratch vector are static, so every instance
 * and both static sword helpers share them.
 */
public final class EmiyaProjectileRenderer extends EntityRenderer<EmiyaProjectileEntity> {

    /**
     * No drawing in this class binds this texture; it is only reported by getTextureLocation,
     * since the effects use their own render types.
     */
    private static final ResourceLocation GLOW_TEX = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_glow.png");

    /**
     * Size of the mesh cache and the modulus applied to sword variants. The palettes in
     * buildUbwArchetype hold exactly eight rows, so raising this needs matching rows there.
     */
    public static final int UBW_ARCHETYPE_COUNT = 8;
    /**
     * Lazily built sword meshes, one per archetype; render only emits them.
     */
    private static EmiyaForgedMesh.BakedMesh[] ubwSwordMeshes;

    /** Shared scratch vector for the frame's up-normal, avoids a per-frame allocation. */
    private static final Vector3f FRAME_UP = new Vector3f(0, 1, 0);

    public EmiyaProjectileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /**
     * The null check is the only guard: the first caller from either sword helper fills all eight
     * slots, and every later call returns at once and reuses them.
     */
    private static void ensureUbwMeshes() {
        if (ubwSwordMeshes != null) return;
        ubwSwordMeshes = new EmiyaForgedMesh.BakedMesh[UBW_ARCHETYPE_COUNT];
        for (int i = 0; i < UBW_ARCHETYPE_COUNT; i++) {
            ubwSwordMeshes[i] = buildUbwArchetype(i);
        }
    }

    @Override
    public void render(EmiyaProjectileEntity entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Emissive VFX must not be drawn into the shader shadow pass; skip the entire render there.
        if (ShaderCompatRenderTypes.isShadowPass()) return;
        int kind = entity.getKind();
        // Interpolating last tick's and this tick's rotation with partialTicks keeps the spin
        // smooth between ticks. Age is fractional for the same reason, so every age-driven phase
        // below advances per frame rather than per tick.
        float yaw = Mth.lerp(partialTicks, entity.yRotO, entity.getYRot());
        float pitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
        float age = entity.tickCount + partialTicks;

        // Every branch draws in this yaw-then-pitch frame. The matching pop comes after the whole
        // branch chain and before super.render.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.XP.rotationDegrees(-pitch));

        if (kind == 0 || kind == 1 || kind == 2) {
            // Thrown Kanshou/Bakuya blades
            boolean bakuya = kind == 1
                    || (kind == 2 && entity.getVariant() == 1);
            // Kind 1 is always Bakuya, and kind 2 picks Bakuya only when its variant is 1, so
            // twins can show either blade. Bakuya also flips every spin sign below.
            boolean twin    = kind == 2;
            boolean empower = entity.isEmpowered();

            // The mesh gets its own push so the 90-degree tilt, the 54-per-tick spin, the scale
            // and the offset stay out of the matrix the effects use after the pop. Empowered
            // blades draw smaller (0.88 vs 1.06) and shifted further, -0.82 instead of -0.46.
            pose.pushPose();
            pose.mulPose(Axis.XP.rotationDegrees(90F));
            pose.mulPose(Axis.ZP.rotationDegrees(age * 54F * (bakuya ? 1F : -1F)));
            float bladeScale = empower ? 0.88F : 1.06F;
            pose.scale(bladeScale, bladeScale, bladeScale);
            pose.translate(0.0, empower ? -0.82 : -0.46, 0.0);
            // Passes the same packed light value the sword branch names fullBright, in place of
            // the entity's packedLight.
            KanshouBakuyaItemRenderer.renderSingleBlade(pose, buffers, 15728880, bakuya, empower, false);
            pose.popPose();

            // Read after the pop, so this matrix carries only yaw and pitch. The up normal lands
            // in the shared FRAME_UP and is copied to locals at once, because the next render call
            // overwrites it.
            Matrix4f mat = pose.last().pose();
            ShaderCompatRenderTypes.extractUpNormal(pose.last().normal(), FRAME_UP);
            float nx = FRAME_UP.x;
            float ny = FRAME_UP.y;
            float nz = FRAME_UP.z;

            // The effect phase grows by 0.88 per tick of age and runs backwards for Kanshou: at
            // age 10 it is 8.8 for Bakuya and -8.8 for Kanshou.
            float spinRate = 0.88F * (bakuya ? 1F : -1F);
            float spinPhase = age * spinRate;

            double bladeLen = empower ? 5.2 : 3.8;

            // The dark under-ribbon is drawn for Kanshou always, and for Bakuya only when
            // empowered. It spans 95% of the blade length, with its phase a quarter turn (π/2)
            // ahead of the main ribbon.
            if (!bakuya || empower) {
                VertexConsumer dark = buffers.getBuffer(ShaderCompatRenderTypes.translucentSolid());
                float shadowR = bakuya ? 0.14F : 0.05F;
                float shadowG = bakuya ? 0.12F : 0.06F;
                float shadowB = bakuya ? 0.24F : 0.10F;
                double shadowLen = bladeLen * 0.95;
                ShaderCompatRenderTypes.drawHelicalRibbon(dark, mat, nx, ny, nz,
                        new Vec3(0, 0, -shadowLen),
                        new Vec3(0, 0, 0.30), empower ? 0.58 : 0.44, 0.060,
                        2.2, spinPhase + (float)(Math.PI * 0.5), empower ? 0.16 : 0.13, 24,
                        shadowR, shadowG, shadowB, 0.72F);
            }

            // The primary colour is red-orange for Kanshou and pale blue-white for Bakuya, shifted
            // slightly when empowered. The secondary set is near-white for a plain single blade
            // and teal when empowered or twin.
            VertexConsumer add = buffers.getBuffer(ShaderCompatRenderTypes.additiveSolid());
            float r = bakuya ? (empower ? 0.86F : 0.9F) : 0.98F;
            float g = bakuya ? (empower ? 0.82F : 0.96F) : (empower ? 0.24F : 0.26F);
            float b = bakuya ? 1.0F : (empower ? 0.2F : 0.16F);
            float r2 = !empower && !twin ? 1.0F : 0.22F;
            float g2 = !empower && !twin ? 0.95F : 0.98F;
            float b2 = !empower && !twin ? 0.92F : 0.88F;
            ShaderCompatRenderTypes.drawSmoothCapsule(add, mat, nx, ny, nz,
                    new Vec3(0, 0, -bladeLen),
                    new Vec3(0, 0, 0.38), empower ? 0.110 : 0.075,
                    r, g, b, 0.76F);

            ShaderCompatRenderTypes.drawHelicalRibbon(add, mat, nx, ny, nz,
                    new Vec3(0, 0, -bladeLen),
                    new Vec3(0, 0, 0.32), empower ? 0.56 : 0.38, 0.060,
                    2.2, spinPhase, empower ? 0.150 : 0.095, 26,
                    r, g, b, 0.8F);

            // The inner ribbon spans 80% of the blade, phased half a turn (π) from the main ribbon
            // and drawn in the secondary colour.
            double subLen = bladeLen * 0.80;
            ShaderCompatRenderTypes.drawHelicalRibbon(add, mat, nx, ny, nz,
                    new Vec3(0, 0, -subLen),
                    new Vec3(0, 0, 0.26), empower ? 0.42 : 0.28, 0.050,
                    2.2, spinPhase + (float)Math.PI, empower ? 0.095 : 0.065, 22,
                    r2, g2, b2, 0.64F);

            // Both rings share the (0,1,0) axis, and the inner one is 0.68 of the outer radius,
            // e.g. about 0.94 inside 1.38 when empowered.
            double ringRadius = empower ? 1.38 : 0.88;
            ShaderCompatRenderTypes.drawGlowingRing(add, mat, nx, ny, nz,
                    Vec3.ZERO, new Vec3(0, 1, 0), ringRadius, empower ? 0.24 : 0.14, 28,
                    r, g, b, 0.72F);
            ShaderCompatRenderTypes.drawGlowingRing(add, mat, nx, ny, nz,
                    Vec3.ZERO, new Vec3(0, 1, 0), ringRadius * 0.68, 0.085, 24,
                    1.0F, 0.96F, 0.98F, 0.56F);

            // The cone starts at z 0.85. For radius, length and alpha the twin values take
            // precedence, so an empowered twin gets the twin numbers.
            if (empower || twin) {
                ShaderCompatRenderTypes.drawVolumetricMachCone(add, mat, nx, ny, nz,
                        new Vec3(0, 0, 0.85),
                        new Vec3(0, 0, 1), new Vec3(1, 0, 0), new Vec3(0, 1, 0),
                        0.050, twin ? 0.52 : 0.44, twin ? 2.25 : 1.95, 20,
                        1.0F, 0.96F, 0.98F,
                        r, g, b,
                        twin ? 0.72F : 0.58F);
            }

            if (twin) {
                ShaderCompatRenderTypes.drawGlowingRing(add, mat, nx, ny, nz,
                        new Vec3(0, 0, 0.15), new Vec3(0, 0, 1),
                        0.72, 0.13, 24, 0.2F, 0.98F, 0.86F, 0.8F);
                // Adding the entity id to the arc seed gives separate twin entities different arc
                // shapes at the same age.
                ShaderCompatRenderTypes.drawRefinedLightningArc(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -4.2), new Vec3(0, 0, 0.35),
                        0.26, 7, age * 2.2 + entity.getId(), 0.036, true,
                        0.2F, 0.98F, 0.86F, 0.82F);
                ShaderCompatRenderTypes.drawSharpLensSlit(add, mat, nx, ny, nz,
                        Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 1, 0), 1.65, 0.090,
                        r, g, b, 0.92F);
                ShaderCompatRenderTypes.drawSharpLensSlit(add, mat, nx, ny, nz,
                        Vec3.ZERO, new Vec3(0, 1, 0), new Vec3(1, 0, 0), 1.10, 0.068,
                        1.0F, 0.95F, 0.98F, 0.86F);
            }

        } else if (kind == 3) {
            // Energy streak with mach cone; extra spirals, arc and lens slits when empowered.
            boolean empower = entity.isEmpowered();
            // The director hook is called on every rendered frame of an empowered streak, with the
            // world position rather than the local frame.
            if (empower) {
                IshtarEmiyaVfxDirector.onEmiyaProjectileGlow(entity.position(), false, false, true);
            }
            VertexConsumer add = buffers.getBuffer(ShaderCompatRenderTypes.additiveSolid());
            Matrix4f mat = pose.last().pose();
            ShaderCompatRenderTypes.extractUpNormal(pose.last().normal(), FRAME_UP);
            float nx = FRAME_UP.x;
            float ny = FRAME_UP.y;
            float nz = FRAME_UP.z;

            // The outer sheath and the white core share one axis. The core starts later (-1.35 vs
            // -1.8) and reaches slightly further forward (1.18 vs 1.08); empowering lengthens the
            // sheath to -2.4 and thickens both.
            ShaderCompatRenderTypes.drawSmoothCapsule(add, mat, nx, ny, nz,
                    new Vec3(0, 0, empower ? -2.4 : -1.8), new Vec3(0, 0, 1.08),
                    empower ? 0.095 : 0.056, 0.18F, 0.86F, 1.0F, 0.92F);
            ShaderCompatRenderTypes.drawSmoothCapsule(add, mat, nx, ny, nz,
                    new Vec3(0, 0, empower ? -1.8 : -1.35), new Vec3(0, 0, 1.18),
                    empower ? 0.038 : 0.024, 1.0F, 1.0F, 1.0F, 1.0F);
            ShaderCompatRenderTypes.drawVolumetricMachCone(add, mat, nx, ny, nz,
                    new Vec3(0, 0, 1.15), new Vec3(0, 0, 1), new Vec3(1, 0, 0), new Vec3(0, 1, 0),
                    0.02, empower ? 0.48 : 0.26, empower ? 2.45 : 1.45, 20,
                    0.88F, 0.99F, 1.0F,
                    0.12F, 0.72F, 1.0F,
                    empower ? 0.82F : 0.64F);
            // A long faint tail reaching 4.8 behind the origin, or 8.4 when empowered.
            ShaderCompatRenderTypes.drawSmoothCapsule(add, mat, nx, ny, nz,
                    new Vec3(0, 0, empower ? -8.4 : -4.8), new Vec3(0, 0, 0.4),
                    empower ? 0.12 : 0.068, 0.16F, 0.8F, 1.0F, 0.62F);
            ShaderCompatRenderTypes.drawGlowingRing(add, mat, nx, ny, nz,
                    new Vec3(0, 0, -0.55), new Vec3(0, 0, 1), empower ? 0.56 : 0.3, empower ? 0.13 : 0.075, 24,
                    0.44F, 0.94F, 1.0F, empower ? 0.8F : 0.58F);
            // The two empowered ribbons counter-rotate at 1.05 per tick of age, the second
            // starting half a turn (π) apart.
            if (empower) {
                ShaderCompatRenderTypes.drawHelicalRibbon(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -6.4), new Vec3(0, 0, 1.02),
                        0.42, 0.07, 2.8, age * 1.05F, 0.13, 32,
                        0.26F, 0.92F, 1.0F, 0.76F);
                ShaderCompatRenderTypes.drawHelicalRibbon(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -5.2), new Vec3(0, 0, 0.96),
                        0.32, 0.05, 2.8, -age * 1.05F + (float)Math.PI, 0.085, 28,
                        0.82F, 0.98F, 1.0F, 0.62F);
                ShaderCompatRenderTypes.drawRefinedLightningArc(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -5.6), new Vec3(0, 0, 0.95),
                        0.28, 8, age * 2.4, 0.042, true,
                        0.36F, 0.94F, 1.0F, 0.84F);
                ShaderCompatRenderTypes.drawSharpLensSlit(add, mat, nx, ny, nz,
                        new Vec3(0, 0, 1.08), new Vec3(1, 0, 0), new Vec3(0, 1, 0), 0.85, 0.065,
                        0.64F, 0.98F, 1.0F, 0.9F);
                ShaderCompatRenderTypes.drawSharpLensSlit(add, mat, nx, ny, nz,
                        new Vec3(0, 0, 1.08), new Vec3(0, 1, 0), new Vec3(1, 0, 0), 0.62, 0.05,
                        0.92F, 1.0F, 1.0F, 0.84F);
            }

        } else {
            int variant = entity.getVariant();
            boolean embedded = entity.isEmbedded();
            // Hovering lasts while the integer tickCount is within the launch delay, and being
            // embedded always ends it.
            boolean isHovering = !embedded && entity.tickCount <= entity.getLaunchDelay();
            // The floor of 1 keeps the gather ratio finite when the launch delay is 0 or negative.
            float launchDelay = Math.max(1F, entity.getLaunchDelay());
            float gather = isHovering ? Mth.clamp(age / launchDelay, 0F, 1F) : 1F;
            float deploy = isHovering ? Mth.clamp(age / 4.2F, 0.08F, 1F) : 1F;
            // gather runs 0 to 1 over the launch delay, and deploy runs over 4.2 ticks from a
            // floor of 0.08. The ease 1-(1-deploy)² front-loads growth: age 2.1 gives deploy 0.5
            // and ease 0.75.
            float deployEase = 1F - (1F - deploy) * (1F - deploy);
            // Stays 0 until gather reaches 0.62, then climbs to 1 at gather 1; gather 0.81 gives
            // 0.5.
            float lockPulse = isHovering ? Mth.clamp((gather - 0.62F) / 0.38F, 0F, 1F) : 0F;
            // Pulls the sword back along -Z. At age 0, deploy 0.08 gives ease 0.1536 and drift
            // about -0.22. The drift fades as the sword deploys, then dips again by up to 0.16 as
            // lockPulse rises.
            float translationalDrift = isHovering ? (-0.26F * (1F - deployEase) - 0.16F * lockPulse * lockPulse) : 0F;
            // Scale grows from about 0.77 at age 0 (1.44 × 0.5345) to 1.44. After launch, drift is
            // 0 and scale is the full 1.44.
            float deployScale = 1.44F * (isHovering ? (0.45F + 0.55F * deployEase) : 1F);

            pose.pushPose();
            // Skipped at zero drift. It runs before the tilt, so the drift moves along the frame's
            // Z axis, not the sword's own axis.
            if (translationalDrift != 0F) pose.translate(0F, 0F, translationalDrift);
            pose.mulPose(Axis.XP.rotationDegrees(90F));
            int fullBright = 15728880;
            renderUbwSwordTemplate(pose, buffers, fullBright, variant, deployScale);
            pose.popPose();

            VertexConsumer add = buffers.getBuffer(ShaderCompatRenderTypes.additiveSolid());
            Matrix4f mat = pose.last().pose();
            ShaderCompatRenderTypes.extractUpNormal(pose.last().normal(), FRAME_UP);
            float nx = FRAME_UP.x;
            float ny = FRAME_UP.y;
            float nz = FRAME_UP.z;
            // This seed, scaled from the entity id, offsets arc and spin phases, so swords of the
            // same age do not animate identically.
            double entitySeed = entity.getId() * 1.73;

            if (isHovering) {
                // The two rings sweep past each other as gather rises: start goes from -0.55 to
                // 1.65 and end from 1.55 to -0.45. Both meet at 0.55 (plus drift) when gather is
                // 0.5.
                float startZ = Mth.lerp(gather, -0.55F, 1.65F) + translationalDrift;
                float endZ   = Mth.lerp(gather,  1.55F, -0.45F) + translationalDrift;
                ShaderCompatRenderTypes.drawGlowingRing(add, mat, nx, ny, nz,
                        new Vec3(0, 0, startZ), new Vec3(0, 0, 1), 0.46 * deployEase, 0.095, 24,
                        0.18F, 0.98F, 0.88F, 0.88F);
                ShaderCompatRenderTypes.drawGlowingRing(add, mat, nx, ny, nz,
                        new Vec3(0, 0, endZ), new Vec3(0, 0, 1), 0.34 * deployEase, 0.072, 20,
                        0.56F, 1.0F, 1.0F, 0.72F);
                // Capsule alpha dims from 0.42 to 0.273 as gather reaches 1.
                ShaderCompatRenderTypes.drawSmoothCapsule(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -0.42 + translationalDrift), new Vec3(0, 0, 1.65 * deployEase + translationalDrift),
                        0.068, 0.22F, 0.96F, 0.96F,
                        0.42F * (1F - 0.35F * gather));
                ShaderCompatRenderTypes.drawRefinedLightningArc(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -0.35 + translationalDrift), new Vec3(0, 0, 1.60 * deployEase + translationalDrift),
                        0.16, 6, age * 1.9 + entitySeed, 0.032, true,
                        0.28F, 0.98F, 0.96F, 0.74F);
                // flash = sin(lockPulse·π) peaks at lockPulse 0.5 and is 0 again at 1, when gather
                // hits 1 at the launch delay. The 0.02 cut skips near-invisible draws.
                if (lockPulse > 0.02F) {
                    float flash = Mth.sin(lockPulse * (float) Math.PI);
                    Vec3 lensCenter = new Vec3(0, 0, 0.18 + translationalDrift);
                    ShaderCompatRenderTypes.drawSharpLensSlit(add, mat, nx, ny, nz, lensCenter,
                            new Vec3(1, 0, 0), new Vec3(0, 1, 0), 0.95 * (0.45 + 0.55 * lockPulse), 0.055,
                            0.52F, 1.0F, 0.98F, 0.92F * flash);
                    ShaderCompatRenderTypes.drawSharpLensSlit(add, mat, nx, ny, nz, lensCenter,
                            new Vec3(0, 1, 0), new Vec3(1, 0, 0), 0.65 * (0.45 + 0.55 * lockPulse), 0.042,
                            0.92F, 1.0F, 1.0F, 0.85F * flash);
                    ShaderCompatRenderTypes.drawSoftBokehStar(add, mat, nx, ny, nz,
                            lensCenter, 0.24 * (0.6 + 0.4 * lockPulse),
                            0.72F, 1.0F, 1.0F, 0.85F * flash);
                }
            } else if (!embedded) {
                // In flight the phase turns at 0.95 per tick of age, offset by the entity seed.
                float spinPhase = age * 0.95F + (float) entitySeed;

                // Two trailing capsules: a wide warm-orange sheath to -7.4 and a thin near-white
                // core to -4.6.
                ShaderCompatRenderTypes.drawSmoothCapsule(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -7.4), new Vec3(0, 0, 1.38),
                        0.135, 1.0F, 0.7F, 0.22F, 0.64F);
                ShaderCompatRenderTypes.drawSmoothCapsule(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -4.6), new Vec3(0, 0, 1.62),
                        0.052, 1.0F, 0.98F, 0.88F, 0.94F);

                ShaderCompatRenderTypes.drawVolumetricMachCone(add, mat, nx, ny, nz,
                        new Vec3(0, 0, 1.68), new Vec3(0, 0, 1), new Vec3(1, 0, 0), new Vec3(0, 1, 0),
                        0.030, 0.44, 2.65, 20,
                        1.0F, 0.96F, 0.82F,
                        1.0F, 0.54F, 0.14F,
                        0.78F);

                ShaderCompatRenderTypes.drawHelicalRibbon(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -6.6), new Vec3(0, 0, 1.25),
                        0.40, 0.075, 2.3, spinPhase, 0.125, 28,
                        1.0F, 0.78F, 0.26F, 0.76F);
                ShaderCompatRenderTypes.drawHelicalRibbon(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -5.4), new Vec3(0, 0, 1.10),
                        0.29, 0.055, 2.3, spinPhase + (float)Math.PI, 0.082, 24,
                        0.36F, 0.96F, 1.0F, 0.62F);

                ShaderCompatRenderTypes.drawGlowingRing(add, mat, nx, ny, nz,
                        new Vec3(0, 0, -0.32), new Vec3(0, 0, 1), 0.48, 0.115, 24,
                        1.0F, 0.82F, 0.36F, 0.70F);
                ShaderCompatRenderTypes.drawSoftBokehStar(add, mat, nx, ny, nz,
                        new Vec3(0, 0, 1.65), 0.22,
                        1.0F, 0.95F, 0.78F, 0.76F);
            } else {
                // Counts from the entity's client embed ticks, so the impact timeline starts when
                // the sword sticks. The director glow fires on every frame during the first 2.2
                // ticks.
                float t = entity.getClientEmbedTicks() + partialTicks;
                if (t < 2.2F) {
                    IshtarEmiyaVfxDirector.onEmiyaProjectileGlow(entity.position(), true, true, false);
                }
                // The impact burst lasts 9.5 ticks, with p = t/9.5 and fade = (1-p)². At t 4.75, p
                // is 0.5, fade is 0.25 and the outer ring radius is 0.24+1.075 = 1.315.
                if (t < 9.5F) {
                    float p = Mth.clamp(t / 9.5F, 0F, 1F);
                    float fade = (1F - p) * (1F - p);
                    Vec3 impact = new Vec3(0, 0, 0.12);
                    ShaderCompatRenderTypes.drawGlowingRing(add, mat, nx, ny, nz,
                            impact, new Vec3(0, 0, 1), 0.24 + p * 2.15, 0.26 * (1.0 - p * 0.45),
                            28, 1.0F, 0.78F, 0.28F, 0.88F * fade);
                    ShaderCompatRenderTypes.drawGlowingRing(add, mat, nx, ny, nz,
                            impact, new Vec3(0, 0, 1), 0.16 + p * 1.38, 0.14 * (1.0 - p * 0.4),
                            24, 0.52F, 0.98F, 1.0F, 0.78F * fade);
                    double flare = 0.80 + p * 1.45;
                    ShaderCompatRenderTypes.drawSharpLensSlit(add, mat, nx, ny, nz,
                            impact, new Vec3(1, 0, 0), new Vec3(0, 1, 0), flare, 0.085 * (1.0 - p * 0.35),
                            1.0F, 0.92F, 0.64F, 0.92F * fade);
                    ShaderCompatRenderTypes.drawSharpLensSlit(add, mat, nx, ny, nz,
                            impact, new Vec3(0, 1, 0), new Vec3(1, 0, 0), flare * 0.82, 0.070 * (1.0 - p * 0.35),
                            0.78F, 0.98F, 1.0F, 0.84F * fade);
                    // Six sparks sit 60 degrees apart, rotated by the entity seed. Each is a
                    // capsule from radius r0 out to r1, and both ends sink further along -Z as p
                    // grows.
                    for (int s = 0; s < 6; s++) {
                        float a = (float)(s * (Math.PI * 2.0 / 6.0) + entitySeed);
                        float ca = Mth.cos(a), sa = Mth.sin(a);
                        double r0 = 0.14 + p * 0.75, r1 = 0.48 + p * 1.95;
                        ShaderCompatRenderTypes.drawSmoothCapsule(add, mat, nx, ny, nz,
                                new Vec3(ca * r0, sa * r0, 0.06 - p * 0.32),
                                new Vec3(ca * r1, sa * r1, -0.18 - p * 0.85),
                                0.028 * (1.0 - p * 0.4), 1.0F, 0.88F, 0.48F, 0.84F * fade);
                    }
                } else if (t >= 22F) {
                    // Between t 9.5 and 22 nothing extra is drawn. From t 22 an afterglow runs for
                    // 38 ticks: env = sin(p·π) rises and falls while the ring sweeps from z 1.35
                    // to -0.45. After t 60, p stays at 1 and env is near 0.
                    float p = Mth.clamp((t - 22F) / 38F, 0F, 1F);
                    float env = Mth.sin(p * (float) Math.PI);
                    float sweep = Mth.lerp(p, 1.35F, -0.45F);
                    ShaderCompatRenderTypes.drawGlowingRing(add, mat, nx, ny, nz,
                            new Vec3(0, 0, sweep), new Vec3(0, 0, 1), 0.32, 0.065,
                            20, 0.3F, 0.96F, 0.98F, 0.65F * env);
                    ShaderCompatRenderTypes.drawRefinedLightningArc(add, mat, nx, ny, nz,
                            new Vec3(0, 0, -0.35), new Vec3(0, 0, 1.35),
                            0.11, 5, t * 1.6 + entitySeed, 0.022, true,
                            0.32F, 0.96F, 1.0F, 0.50F * env);
                }
            }
        }

        // Closes the yaw/pitch push before super.render, so the base renderer's own drawing, such
        // as the name tag, sees the caller's pose.
        pose.popPose();
        super.render(entity, entityYaw, partialTicks, pose, buffers, packedLight);
    }

    // ----------------------------------------------------------------
    // UBW sword handle + blade
    // ----------------------------------------------------------------

    /**
     * Templates render with the UBW blade axis up (model +Y) before entity pitch/yaw.
     * Offsets: grip/pommel toward -Y, guard at Y≈0, blade toward +Y.
     * Callers apply the X rotation of 90° first.
     */
    public static void renderUbwSwordTemplate(PoseStack pose, MultiBufferSource buffers,
                                               int packedLight, int variant, float scale) {
        // Fixed to an entity-solid type over the white texture with alpha multiplier 1. A caller
        // needing fading passes its own consumer and alphaMul to renderUbwSwordToConsumer.
        ensureUbwMeshes();
        VertexConsumer vc = buffers.getBuffer(RenderType.entitySolid(ShaderCompatRenderTypes.WHITE_TEX));
        renderUbwSwordToConsumer(pose, vc, variant, scale, 1f);
    }

    public static void renderUbwSwordToConsumer(PoseStack pose, VertexConsumer vc,
                                                int variant, float scale, float alphaMul) {
        ensureUbwMeshes();
        // floorMod wraps any variant into 0..7, so -1 picks archetype 7 and 9 picks 1, and no
        // variant indexes outside the cache.
        int idx = Math.floorMod(variant, UBW_ARCHETYPE_COUNT);
        pose.pushPose();
        // The scale sits inside its own push, so the caller's pose is unchanged on return.
        pose.scale(scale, scale, scale);
        // Wall-clock seconds, wrapped every two minutes, drive the metallic shimmer.
        double time = System.currentTimeMillis() % 120000L / 1000.0;
        // The time depends only on the clock, so every sword drawn at the same moment gets the
        // same shimmer phase. For example, at 125000 ms it is 5.0.
        EmiyaForgedMesh.emitMetallic(ubwSwordMeshes[idx],
                pose.last().pose(), pose.last().normal(),
                vc, OverlayTexture.NO_OVERLAY, time, -99f, false, alphaMul);
        pose.popPose();
    }

    // ----------------------------------------------------------------
    // Unlimited Blade Works sword archetypes
    // ----------------------------------------------------------------

    private static EmiyaForgedMesh.BakedMesh buildUbwArchetype(int variant) {
        EmiyaForgedMesh.Builder b = new EmiyaForgedMesh.Builder();
        // Per-archetype blade and guard colours.
        byte bladeMat = (variant % 3 == 0) ? (byte) 8
                : (variant % 3 == 1) ? (byte) 5
                : (byte) 2;
        // Indexed directly by variant, so the variant must be 0..7; ensureUbwMeshes passes only 0
        // to 7.
        int[][] bladePal = {
                {154, 152, 162}, {122, 114, 118}, {192, 198, 214},
                {172, 158, 138}, {204, 210, 224}, {148, 136, 132},
                { 92,  86,  94}, {166, 164, 174}
        };
        int[][] accentPal = {
                {178, 136, 68}, {96, 86, 82}, {188, 148, 72},
                {154, 128, 86}, {200, 172, 98}, {162, 112, 58},
                {78, 70, 72}, {152, 146, 142}
        };
        // All blade tones come from one core colour. Edge adds 55/55/60, capped at 255, and dark
        // subtracts 48/46/44, floored at 12. For variant 0, core 154,152,162 gives edge
        // 209,207,222 and dark 106,106,118.
        int[] core = bladePal[variant];
        int[] edge = {Math.min(255, core[0] + 55), Math.min(255, core[1] + 55), Math.min(255, core[2] + 60)};
        int[] dark = {Math.max(12, core[0] - 48), Math.max(12, core[1] - 46), Math.max(12, core[2] - 44)};
        int[] ar   = accentPal[variant];
        // The second accent shade halves the accent with integer division, e.g. 178,136,68 becomes
        // 89,68,34.
        int[] ar2  = {ar[0] / 2, ar[1] / 2, ar[2] / 2};
        int[] grip = {74, 46, 36};
        int[] gripLow = {32, 20, 16};

        // Blade axis is model +Y: guard near Y=0, grip below (-Y), blade above (+Y).
        float bladeLen = variant == 1 ? 1.48F : variant == 7 ? 1.48F
                : variant == 6 ? 1.32F : variant == 4 ? 1.18F : variant == 2 ? 1.18F : 1.08F;
        // Variants 1 and 7, the two longest blades, get the longer grip (0.42 vs 0.28), and the
        // pommel ring is placed from this length.
        float grip2In3d = variant == 1 || variant == 7 ? 0.42F : 0.28F;
        float baseW = variant == 1 || variant == 7 ? 0.088F
                : variant == 6 ? 0.125F : variant == 4 ? 0.032F
                : variant == 2 ? 0.044F : 0.068F;
        // Only variants 2, 3 and 5 curve. curveAmp is the sideways offset reached at the blade's
        // end, and any value above 0.01 also cuts the second width to 45%.
        float curveAmp = variant == 2 ? 0.095F : variant == 3 ? 0.145F
                : variant == 5 ? 0.210F : 0F;

        // --- Grip
        b.addFrustum(6, 0, -grip2In3d, 0, 0.024F, 0.020F,
                0, 0, 0, 0.028F, 0.022F, grip, gripLow, 0xFF, (byte) 4);

        // --- Pommel ring at the grip's end
        b.addBeveledRing(8, -grip2In3d - 0.065F, -grip2In3d + 0.005F, 0.018F, 0.048F,
                ar, ar2, 0xFF, (byte) 9);

        // --- Guard / quillons at Y≈0
        if (variant == 4) {
            // Variant 4 gets a tapered collar plus a narrow crossbar, and variant 2 a ring guard.
            // Variants 1 and 7 get two tubes rising 0.06 to each side, and 7 adds a bar at y 0.30
            // to 0.34. All others get one wide box.
            b.addFrustum(10, 0, -0.02F, 0, 0.088F, 0.088F,
                    0, 0.055F, 0, 0.034F, 0.034F, ar, ar2, 0xFF, (byte) 9);
            b.addBox(-0.14F, -0.010F, -0.018F, 0.14F, 0.025F, 0.018F, ar, ar2, 0xFF, (byte) 9);
        } else if (variant == 2) {
            b.addBeveledRing(10, -0.015F, 0.022F, 0.032F, 0.095F, ar, ar2, 0xFF, (byte) 9);
        } else if (variant == 1 || variant == 7) {
            b.addTubeSegment(-0.26F, 0.06F, 0, 0.022F, 0.022F,
                    0, 0, 0, 0.034F, 0.032F, 6, ar, ar2, 0xFF, (byte) 5);
            b.addTubeSegment(0, 0, 0, 0.034F, 0.032F,
                    0.26F, 0.06F, 0, 0.022F, 0.022F, 6, ar, ar2, 0xFF, (byte) 5);
            if (variant == 7) {
                b.addBox(-0.14F, 0.30F, -0.018F, 0.14F, 0.34F, 0.018F,
                        ar, ar2, 0xFF, (byte) 5);
            }
        } else {
            b.addBox(-0.20F, -0.018F, -0.026F, 0.20F, 0.036F, 0.026F, ar, ar2, 0xFF, (byte) 9);
        }

        // Eight sections span y 0.030 to 0.030 + bladeLen. The offset grows with u², so the blade
        // leaves the guard straight, bends most near the tip and ends at exactly curveAmp.
        int segs = 8;
        // --- Blade sections from guard to tip
        for (int i = 0; i < segs; i++) {
            float u0 = (float) i / segs, u1 = (float) (i + 1) / segs;
            float y0f = 0.030F + u0 * bladeLen, y1f = 0.030F + u1 * bladeLen;
            float cx0 = curveAmp * u0 * u0, cx1 = curveAmp * u1 * u1;
            float width0, width1;
            // Variant 5 swells, then narrows: width 0.85 at the guard, about 1.40 near u 0.59 and
            // about 1.10 at u 1. All others taper linearly from 1 to 0.68.
            if (variant == 5) {
                width0 = 0.85F + 0.55F * Mth.sin(u0 * (float) Math.PI * 0.85F);
                width1 = 0.85F + 0.55F * Mth.sin(u1 * (float) Math.PI * 0.85F);
            } else {
                width0 = 1F - u0 * 0.32F;
                width1 = 1F - u1 * 0.32F;
            }
            float w0hf = baseW * width0, w1hf = baseW * width1;
            float w0ht = curveAmp > 0.01F ? w0hf * 0.45F : w0hf;
            float w1ht = curveAmp > 0.01F ? w1hf * 0.45F : w1hf;
            // Thickness falls from 0.022 to 0.008, the value the tip section starts with.
            float h0 = Mth.lerp(u0, 0.022F, 0.008F);
            float h1 = Mth.lerp(u1, 0.022F, 0.008F);
            b.addDiamondBladeSection(y0f, cx0, w0hf, w0ht, h0,
                    y1f, cx1, w1hf, w1ht, h1,
                    edge, core, dark, 0xFF, bladeMat);
        }

        // --- Tapered tip section for a sharp point.
        float tipY0 = 0.030F + bladeLen;
        // The tip starts where the last section ends, at the full curve offset. For non-5 variants
        // its 0.68 width factor matches the last section's end width. It narrows to 0.002 over
        // 0.22 units while curving a further 0.28 × curveAmp.
        float tipX0 = curveAmp;
        float tipWf = baseW * (variant == 5 ? 0.90F : 0.68F);
        float tipWt = curveAmp > 0.01F ? tipWf * 0.45F : tipWf;
        float tipY1 = tipY0 + 0.22F;
        float tipX1 = tipX0 + curveAmp * 0.28F;
        b.addDiamondBladeSection(tipY0, tipX0, tipWf, tipWt, 0.008F,
                tipY1, tipX1, 0.002F, 0.002F, 0.001F,
                edge, edge, core, 0xFF, bladeMat);

        // Called once per archetype, and ensureUbwMeshes caches the baked result for every later
        // draw.
        return b.bake();
    }

    @Override
    public ResourceLocation getTextureLocation(EmiyaProjectileEntity entity) {
        return GLOW_TEX;
    }
}
