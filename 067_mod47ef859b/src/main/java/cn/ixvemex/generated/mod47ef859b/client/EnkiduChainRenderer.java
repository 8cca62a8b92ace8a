/*
 * Renders a chain entity as forged metal links ending in a spinning stake, with a portal at the
 * chain's origin and extra binding effects once a target is held. render decides visibility from
 * the client level and camera distance, then derives a fade alpha and flash strengths from
 * chainState and stateAge. It builds the link path as a straight origin-to-position line, the
 * entity's client trail, or a helical coil around the target's bounding box, using two static
 * scratch lists. Geometry is then emitted in order: cutout metal, additive solid overlays,
 * camera-facing glow sprites, the portal, and a shock ring with a star flare. Every vertex is
 * expressed relative to the entity position, which the pose stack is already translated to.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.EnkiduChainEntity;
import cn.ixvemex.generated.mod47ef859b.EnkiduData;
import cn.ixvemex.generated.mod47ef859b.GateOfBabylonData;
import cn.ixvemex.generated.mod47ef859b.client.vfx.integration.GilgameshVfxDirector;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Holds no per-entity state of its own. The two scratch lists are overwritten by each render call,
 * so the paths they hold stay valid only until the next entity is drawn.
 */
public final class EnkiduChainRenderer extends EntityRenderer<EnkiduChainEntity> {
    /**
     * Backs every cutout and solid quad, and every vertex here sets UV 0.5, 0.5, so colour comes
     * entirely from per-vertex RGBA.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_white_pixel.png");
    /**
     * A squared distance, which avoids a square root each frame: nothing is drawn beyond 192
     * blocks from the camera.
     */
    private static final double RENDER_DISTANCE_SQR = 192.0 * 192.0;
    /**
     * Both light directions are normalized once, so the dot products in the shading helpers stay
     * within -1..1.
     */
    private static final Vec3 LIGHT = new Vec3(0.45, 0.84, 0.30).normalize();
    /**
     * A second, weaker light from the opposite side. emitMetallicFace scales its contribution by
     * 0.45.
     */
    private static final Vec3 LIGHT2 = new Vec3(-0.62, 0.42, -0.66).normalize();

    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 X_AXIS = new Vec3(1.0, 0.0, 0.0);
    /**
     * Caps the number of links on a main path. Links are spaced about 0.3864 apart, so paths
     * longer than about 37 blocks get stretched links instead of more of them.
     */
    private static final int MAX_LINKS = 96;
    /**
     * Cap for the coil path. The coil is 27 points long and usually far shorter than 32 links.
     */
    private static final int MAX_COIL_LINKS = 32;
    /**
     * Reused for the straight two-point path in states 0 and 2, so no list is allocated per frame.
     */
    private static final List<Vec3> SCRATCH_PATH = new ArrayList<>(128);
    /**
     * Filled by buildCoilPath on every render with a target. The caller reads its size right after
     * the fill, because leftover points from another entity may still be in it.
     */
    private static final List<Vec3> SCRATCH_COIL = new ArrayList<>(48);

    public EnkiduChainRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The chain draws no ground shadow.
        this.shadowRadius = 0.0F;
    }

    /**
     * Culls by level and distance, picks an alpha and flash timings from state and stateAge, then
     * emits the layers in a fixed order. When fading out, the additive layer replaces the metal
     * pass, because a cutout type cannot blend.
     */
    @Override
    public void render(EnkiduChainEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // With no client level there is nothing to look up targets in and no camera, so the frame
        // is skipped.
        if (level == null) {
            return;
        }
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        Vec3 base = entity.getPosition(partialTick);
        double distanceSqr = base.distanceToSqr(camera);
        // The same squared value later chooses the level of detail, so it is computed once here.
        if (distanceSqr > RENDER_DISTANCE_SQR) {
            return;
        }

        byte state = entity.chainState();
        float age = entity.tickCount + partialTick;
        float stateAge = entity.stateAge() + partialTick;
        float alpha = 1.0F;
        // State 3 feeds 1 - stateAge/24 through EnkiduData.smooth. That input reaches 0 at
        // stateAge 24. State 0 instead ramps in linearly over 4 ticks of total age, for example
        // age 2 gives alpha 0.5.
        if (state == 3) {
            alpha = EnkiduData.smooth(1.0F - stateAge / 24.0F);
        } else if (state == 0) {
            alpha = Mth.clamp(age / 4.0F, 0.0F, 1.0F);
        }
        // Near-invisible chains are dropped entirely, including the portal and glows.
        if (alpha <= 0.02F) {
            return;
        }

        Matrix4f matrix = poseStack.last().pose();
        Matrix3f normals = poseStack.last().normal();

        // For example, a squared distance of 1000 (about 31.6 blocks) is under 1600, giving detail
        // 2. A value of 5000 is under 7744, giving 1. Anything beyond 88 blocks gives 0, which
        // makes emitForgedLinkSolid use two crossed quads instead of a four-sided bar.
        int detail = distanceSqr < 40.0 * 40.0 ? 2 : distanceSqr < 88.0 * 88.0 ? 1 : 0;
        // A quadratic decay over the first 16 ticks of state 2. At stateAge 8 it is (1 - 0.5)^2 =
        // 0.25.
        float wrapFlash = (state == 2 && stateAge < 16.0F) ? (1.0F - stateAge / 16.0F) * (1.0F - stateAge / 16.0F) : 0.0F;
        // A linear flash between stateAge 46 and 66 of state 2. At stateAge 56 it is 1 - 10/20 =
        // 0.5. Both windows feed blazePower below.
        float tightenFlash = state == 2 && stateAge >= 46.0F && stateAge < 66.0F
                ? 1.0F - (stateAge - 46.0F) / 20.0F
                : 0.0F;
        float blazePower = Mth.clamp(Math.max(wrapFlash, tightenFlash), 0.0F, 1.0F);
        // Heat for the links: state 1 has a fixed 0.72 and state 0 a faint 0.18. Other states
        // never drop below 0.24, but they rise with the current flash.
        float chainBlaze = state == 1 ? 0.72F : state == 0 ? 0.18F : Math.max(0.24F, blazePower);
        // During state 3, metal keeps drawing opaque until alpha falls to 0.72. After that the
        // chain is redrawn in the additive layer with a scaled alpha instead.
        boolean solidPass = state != 3 || alpha > 0.72F;
        boolean flying = state == 1;

        // The stake points along the view vector. A near-zero vector falls back to +Z, so the
        // normalize below never divides by zero.
        Vec3 axis = entity.getViewVector(partialTick);
        if (axis.lengthSqr() < 1.0e-6) {
            axis = new Vec3(0.0, 0.0, 1.0);
        }
        axis = axis.normalize();

        // The result may be SCRATCH_PATH itself, or the entity's trail list, which may be null.
        // Every use below checks for null and for at least two points.
        List<Vec3> mainPath = resolveMainPath(entity, state, base);
        // In state 0 the chain is limited to 10 links regardless of distance.
        int mainMaxLinks = state == 0 ? 10 : MAX_LINKS;

        AABB targetBox = null;
        boolean hasCoil = false;
        // Only states 2 and 3 look up the target. A negative id or an unloaded entity leaves
        // targetBox null, which disables the coil and all binding effects.
        if (state == 2 || state == 3) {
            int targetId = entity.targetEntityId();
            Entity target = targetId >= 0 ? level.getEntity(targetId) : null;
            if (target != null) {
                targetBox = target.getBoundingBox();
                buildCoilPath(targetBox, base, entity, stateAge, state);
                // Gating on the fresh size keeps stale points in SCRATCH_COIL, left over from
                // another entity, from being drawn.
                hasCoil = SCRATCH_COIL.size() >= 2;
            }
        }

        Vec3 portalWorld = entity.origin();
        // The VFX director is told about this frame before any geometry is emitted, whether or not
        // the portal ends up visible.
        GilgameshVfxDirector.onEnkiduRender(entity, state, stateAge, base, portalWorld);
        Vec3 portalLocal = portalWorld.subtract(base);
        // The portal faces from the origin toward the target's centre when there is a target.
        // Otherwise it faces the camera. If both are degenerate it falls back to +Z.
        Vec3 face = doorFacing(entity, level, partialTick);
        Vec3 pNorm = face != null ? face : camera.subtract(portalWorld);
        if (pNorm.lengthSqr() < 1.0e-6) {
            pNorm = camera.subtract(portalWorld);
        }
        if (pNorm.lengthSqr() < 1.0e-6) {
            pNorm = new Vec3(0.0, 0.0, 1.0);
        }
        pNorm = pNorm.normalize();
        // The same basis construction is used throughout: cross with world up, or with +X when the
        // normal is within about 20 degrees of vertical, so the cross product never collapses. pU
        // and pV span the portal plane.
        Vec3 pRef = Math.abs(pNorm.y) < 0.94 ? UP : X_AXIS;
        Vec3 pU = pNorm.cross(pRef).normalize();
        Vec3 pV = pU.cross(pNorm).normalize();

        // The low 16 bits of the seed map to a phase in 0..2π. A seed ending in 0x8000 gives
        // 32768/65536 × 2π = π.
        float portalPhase = (entity.visualSeed() & 0xFFFF) / 65536.0F * Mth.TWO_PI;
        GateOfBabylonData.Portal portalObj = new GateOfBabylonData.Portal(0.0F, 0.0F, 0.0F, portalPhase, 0.72F, 0);
        // For example, state 1 at stateAge 3 gives 3. State 3 at stateAge 4 gives 1.5 + 3 = 4.5.
        // Every other case passes -1.
        float portalFiredAgo = state == 1 && stateAge < 9.5F ? stateAge : (state == 3 ? 1.5F + stateAge * 0.75F : -1.0F);

        // The cutout pass draws at full alpha 255. Main path, coil and stake all share one buffer.
        if (solidPass) {
            VertexConsumer metal = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
            if (mainPath != null && mainPath.size() >= 2) {
                emitChainSolid(matrix, normals, metal, mainPath, base, age, chainBlaze, 255, detail, mainMaxLinks);
            }
            if (hasCoil) {
                emitChainSolid(matrix, normals, metal, SCRATCH_COIL, base, age, chainBlaze, 255, detail, MAX_COIL_LINKS);
            }
            emitAnimeStakeSolid(matrix, normals, metal, Vec3.ZERO, axis, age, entity.visualSeed(), flying, blazePower, 255);
        }

        // This buffer is fetched whatever the pass, because pulse overlays, stake glints and
        // binding rings always go through it.
        VertexConsumer addSolid = buffer.getBuffer(EaSwordItemRenderer.auraSolidType());
        if (!solidPass) {
            // For example, alpha 0.5 gives fadeAlpha 112. Detail is forced to 0 so the fading
            // chain uses the cheaper crossed bars.
            int fadeAlpha = (int) (alpha * 225.0F);
            if (mainPath != null && mainPath.size() >= 2) {
                emitChainSolid(matrix, normals, addSolid, mainPath, base, age, chainBlaze, fadeAlpha, 0, mainMaxLinks);
            }
            if (hasCoil) {
                emitChainSolid(matrix, normals, addSolid, SCRATCH_COIL, base, age, chainBlaze, fadeAlpha, 0, MAX_COIL_LINKS);
            }
            emitAnimeStakeSolid(matrix, normals, addSolid, Vec3.ZERO, axis, age, entity.visualSeed(), flying, blazePower, fadeAlpha);
        }
        // The pulse overlays are drawn on top of either pass.
        if (mainPath != null && mainPath.size() >= 2) {
            emitChainPulseOverlay(matrix, normals, addSolid, mainPath, base, alpha, age, chainBlaze, mainMaxLinks);
        }
        if (hasCoil) {
            emitChainPulseOverlay(matrix, normals, addSolid, SCRATCH_COIL, base, alpha, age, chainBlaze, MAX_COIL_LINKS);
        }
        emitAnimeStakeAddSolid(matrix, normals, addSolid, Vec3.ZERO, axis, alpha, age, flying);
        // Binding effects are drawn only by chain index 0. Other chains on the same target still
        // draw their own coil.
        if (targetBox != null && entity.chainIndex() == 0) {
            drawBindingSolidEffects(matrix, normals, addSolid, targetBox, base, stateAge, state, alpha, wrapFlash);
        }

        VertexConsumer addGlow = buffer.getBuffer(EaSwordItemRenderer.auraGlowType());
        // Oscillates between 0.52 and 1.0, since sin spans -1..1. It scales both the size and the
        // alpha of the tip glow.
        float tipPulse = 0.76F + 0.24F * Mth.sin(age * 0.55F);
        // A camera-facing sprite at the stake tip, which sits at the local origin. It is larger
        // while flying (0.54) than otherwise (0.32).
        emitGlowQuad(matrix, normals, addGlow, Vec3.ZERO, camera.subtract(base), (flying ? 0.54F : 0.32F) * tipPulse, (int) (alpha * 208.0F * tipPulse), 255, 246, 206);
        if (targetBox != null && entity.chainIndex() == 0) {
            drawBindingGlowEffects(matrix, normals, addGlow, camera, targetBox, base, stateAge, state, alpha, age, wrapFlash);
        }

        // The portal is placed at the origin relative to the entity and spanned by the pU and pV
        // basis. It fades with the same alpha as the chain.
        GateOfBabylonRenderer.renderStandaloneTexturedPortal(
                matrix,
                normals,
                buffer,
                (float) portalLocal.x,
                (float) portalLocal.y,
                (float) portalLocal.z,
                (float) pU.x, (float) pU.y, (float) pU.z,
                (float) pV.x, (float) pV.y, (float) pV.z,
                portalObj,
                age,
                alpha,
                portalFiredAgo,
                1.0F
        );

        // The shock ring and star flare exist only while a flash is active, so they appear in the
        // wrap and tighten windows of state 2.
        if (targetBox != null && entity.chainIndex() == 0 && blazePower > 0.03F) {
            Vec3 tc = targetBox.getCenter().subtract(base);
            // The radius never goes below 0.85. For a box 0.6 wide, max(0.85, 0.51) gives 0.85.
            float tRad = (float) Math.max(0.85, Math.max(targetBox.getXsize(), targetBox.getZsize()) * 0.85);
            // The ring contracts as blazePower rises. With tRad 0.85, blazePower 1 gives 0.9775
            // and blazePower 0.5 gives 1.891.
            float ringR = tRad * (1.15F + (1.0F - blazePower) * 2.15F);
            VertexConsumer ringVc = buffer.getBuffer(GateOfBabylonRenderer.shockringType());
            // The ring lies flat in the world XZ plane, centred on the target, and rotates slowly
            // with age.
            GateOfBabylonRenderer.emitRotatedQuad(
                    matrix,
                    normals,
                    ringVc,
                    (float) tc.x,
                    (float) tc.y,
                    (float) tc.z,
                    1.0F, 0.0F, 0.0F,
                    0.0F, 0.0F, 1.0F,
                    ringR,
                    ringR,
                    age * 0.08F,
                    255,
                    228,
                    126,
                    (int) (230.0F * blazePower * alpha)
            );

            // The flare is skipped when the camera is almost at the target's centre, because there
            // would be no direction to face.
            Vec3 toCam = camera.subtract(targetBox.getCenter());
            if (toCam.lengthSqr() > 1.0e-4) {
                Vec3 cn = toCam.normalize();
                Vec3 ru = Math.abs(cn.y) < 0.94 ? UP : X_AXIS;
                Vec3 cr = ru.cross(cn).normalize();
                Vec3 cu = cn.cross(cr).normalize();
                VertexConsumer starVc = buffer.getBuffer(GateOfBabylonRenderer.starFlareType());
                // The flare is wider than it is tall, and both dimensions grow as the flash
                // weakens.
                float fw = tRad * (2.6F + (1.0F - blazePower) * 1.4F);
                float fh = tRad * (1.45F + (1.0F - blazePower) * 0.75F);
                GateOfBabylonRenderer.emitRotatedQuad(
                        matrix,
                        normals,
                        starVc,
                        (float) tc.x,
                        (float) tc.y,
                        (float) tc.z,
                        (float) cr.x, (float) cr.y, (float) cr.z,
                        (float) cu.x, (float) cu.y, (float) cu.z,
                        fw,
                        fh,
                        0.0F,
                        255, 248, 204,
                        (int) (240.0F * blazePower * alpha)
                );
            }
        }
    }

    /**
     * States 0 and 2 use a straight line from the origin to the current position. Every other
     * state returns the entity's trail, which may hold many points or none.
     */
    private static List<Vec3> resolveMainPath(EnkiduChainEntity entity, byte state, Vec3 base) {
        if (state == 0 || state == 2) {
            SCRATCH_PATH.clear();
            SCRATCH_PATH.add(entity.origin());
            SCRATCH_PATH.add(base);
            return SCRATCH_PATH;
        }
        return entity.clientTrail();
    }

    /**
     * Fills SCRATCH_COIL with 27 points of a helix that starts at the angle where the chain end
     * sits relative to the target's centre. It winds 1.65 turns while moving between the box's
     * bottom and top margins.
     */
    private static void buildCoilPath(AABB box, Vec3 base, EnkiduChainEntity entity, float stateAge, byte state) {
        SCRATCH_COIL.clear();
        Vec3 center = box.getCenter();
        // Each half-extent gets a 0.14 margin. A box 0.6 wide gives 0.44.
        double halfX = (box.maxX - box.minX) * 0.5 + 0.14;
        double halfZ = (box.maxZ - box.minZ) * 0.5 + 0.14;
        // ⭐ 链条绕在包围盒外侧（最大径向系数 1.07）
        double radius = Math.max(halfX, halfZ);
        // The vertical limits sit slightly inside the box's top margin and above its floor. Every
        // sample's y is clamped between them.
        double yTop = box.maxY + 0.12;
        double yBottom = box.minY + 0.06;
        // Tightening runs over the first 46 ticks of the state, matching the tenderness window
        // that render's tightenFlash starts at.
        float tighten = Mth.clamp(stateAge / 46.0F, 0.0F, 1.0F);
        double scale = 1.07 - 0.15 * EnkiduData.smooth(tighten); // 1.07 → 0.92
        // On fade-out the coil expands outward, with 1.65 × smooth(stateAge/24) added to the
        // scale.
        if (state == 3) {
            scale += 1.65 * EnkiduData.smooth(stateAge / 24.0F);
        }

        // ⭐ 螺旋算法：相邻的链沿相反方向旋转，使用三角函数在 XZ 平面形成螺旋
        // 每条链绕约 1.65 圈，同时在上下边界之间移动
        int idx = entity.chainIndex();
        // Even and odd chain indices wind in opposite directions.
        double spinSign = (idx % 2 == 0) ? 1.0 : -1.0;
        // The coil's first point lies on the chain's own bearing around the target, so it joins
        // the main path without a jump.
        double startAngle = Math.atan2(base.z - center.z, base.x - center.x);

        // For example, a box from y 0 to 1.8 gives a range of 0.06..1.92, and a chain end at y 0.5
        // keeps startY 0.5.
        double startY = Mth.clamp(base.y, yBottom, yTop);
        double endY = (idx % 2 == 0) ? yBottom : yTop;
        // Prevents a coil that barely moves vertically. In the example the span is 1.86 and its
        // 35% is 0.651. An even index would end at 0.06, only 0.44 away, so startY 0.5 lies below
        // the midpoint 0.99 and endY becomes the top, 1.92.
        if (Math.abs(endY - startY) < (yTop - yBottom) * 0.35) {
            endY = startY > (yTop + yBottom) * 0.5 ? yBottom : yTop;
        }
        // (idx % 3) - 1 yields -1, 0 or 1. Index 0 tilts one way, index 1 is level, and index 2
        // tilts the other way, by 16% of the span.
        double tiltAmp = (yTop - yBottom) * 0.16 * ((idx % 3) - 1);

        // 26 intervals give 27 points, with index running through 26 inclusive.
        int samples = 26;
        double turns = 1.65;
        for (int index = 0; index <= samples; index++) {
            double t = (double) index / samples;
            double angle = startAngle + spinSign * turns * Mth.TWO_PI * t;
            // The radius shrinks by 3% from start to end. At scale 1.07 with radius 0.44, it goes
            // from 0.4708 down to about 0.4567.
            double ringRadius = radius * scale * (1.0 - 0.03 * t); // 螺旋略微向内收
            // The sine tilt can push y outside the box, so it is clamped again.
            double y = Mth.clamp(startY + (endY - startY) * t + Math.sin(angle) * tiltAmp, yBottom, yTop);
            SCRATCH_COIL.add(new Vec3(center.x + Math.cos(angle) * ringRadius, y, center.z + Math.sin(angle) * ringRadius));
        }
    }

    /**
     * Returns the unnormalized direction from the origin to the target's mid-height, or null with
     * no target or a zero-length direction. render then falls back to facing the camera.
     */
    private static Vec3 doorFacing(EnkiduChainEntity entity, ClientLevel level, float partialTick) {
        int targetId = entity.targetEntityId();
        if (targetId < 0) return null;
        Entity target = level.getEntity(targetId);
        if (target == null) return null;
        Vec3 center = target.getPosition(partialTick).add(0.0, target.getBbHeight() * 0.5, 0.0);
        Vec3 direction = center.subtract(entity.origin());
        return direction.lengthSqr() < 1.0e-6 ? null : direction;
    }

    /**
     * Places evenly spaced links along a polyline by arc length. It walks the segments forward
     * once, because link distances only increase.
     */
    private static void emitChainSolid(Matrix4f matrix, Matrix3f normals, VertexConsumer vc, List<Vec3> world, Vec3 base, float age, float blazePower, int bodyAlpha, int detail, int maxLinks) {
        int size = world.size();
        // Nearly transparent bodies (alpha 4 or less) are skipped, as are paths with fewer than
        // two points.
        if (size < 2 || bodyAlpha <= 4) return;
        double total = 0.0;
        for (int i = 1; i < size; i++) {
            total += world.get(i).distanceTo(world.get(i - 1));
        }
        // Paths shorter than 0.06 are treated as empty, which avoids a single, almost zero-length
        // link.
        if (total < 0.06) return;

        double linkLen = 0.3864;
        // For example, a 5.0-long path gives 5.0/0.3864 = 12.94, truncated to 12 links. The step
        // is then 0.4167, so link centres fall at 0.208, 0.625 and so on. At least one link is
        // always drawn.
        int links = (int) Math.min(maxLinks, Math.max(1.0, total / linkLen));
        double step = total / links;
        int segment = 0;
        double segmentStart = 0.0;
        // The segment cursor starts on the first segment. segmentStart is the arc length where
        // that segment begins.
        double segmentLength = world.get(1).distanceTo(world.get(0));

        for (int index = 0; index < links; index++) {
            double distance = (index + 0.5) * step;
            // Advances until the link centre falls inside the current segment. It stops at the
            // last segment so that rounding past the end clamps t instead of reading past the
            // list.
            while (segment < size - 2 && distance > segmentStart + segmentLength) {
                segmentStart += segmentLength;
                segment++;
                segmentLength = world.get(segment + 1).distanceTo(world.get(segment));
            }
            // Duplicate consecutive points give a zero-length segment, and links landing on one
            // are skipped instead of dividing by zero.
            if (segmentLength < 1.0e-6) continue;
            double t = Mth.clamp((distance - segmentStart) / segmentLength, 0.0, 1.0);
            Vec3 from = world.get(segment);
            Vec3 to = world.get(segment + 1);
            Vec3 center = from.lerp(to, t);
            Vec3 tangent = to.subtract(from);
            if (tangent.lengthSqr() < 1.0e-9) continue;
            tangent = tangent.normalize();

            // Each link turns a further 90° about the tangent, so neighbouring links sit at right
            // angles like real chain.
            Vec3 across = rotateAcross(tangent, index);
            emitForgedLinkSolid(matrix, normals, vc, center.subtract(base), tangent, across, age, blazePower, bodyAlpha, detail, index, step);
        }
    }

    /**
     * Draws one link as a closed loop of eight bars: two long straight sides joined by tapered
     * caps. The loop lies in the plane of tangent and across, so the bars' thickness runs along
     * linkNormal.
     */
    private static void emitForgedLinkSolid(Matrix4f matrix, Matrix3f normals, VertexConsumer vc, Vec3 center, Vec3 tangent, Vec3 across, float age, float blazePower, int bodyAlpha, int detail, int linkIndex, double step) {
        Vec3 linkNormal = tangent.cross(across);
        if (linkNormal.lengthSqr() < 1.0e-9) return;
        linkNormal = linkNormal.normalize();

        // Half-length is 62% of the spacing, so neighbouring loops overlap and read as
        // interlocked. A step of 0.4167 gives halfLen 0.258, straight 0.170, capLen 0.266 and capW
        // 0.0765.
        float halfLen = (float) (step * 0.62);
        float halfW = 0.1416F;
        float barThick = halfW * 0.30F;
        // Cubing sharpens the sine into short bright peaks. The phase lag of 0.48 rad per link
        // makes the peak travel along the chain over time.
        float pulseRaw = 0.5F + 0.5F * Mth.sin(age * 0.42F - linkIndex * 0.48F);
        float pulse = pulseRaw * pulseRaw * pulseRaw;
        // With blazePower 0.72 and pulse 0.5, heat is 0.612 + 0.21 = 0.822.
        float heat = Mth.clamp(blazePower * 0.85F + pulse * 0.42F, 0.0F, 1.0F);
        float straight = halfLen * 0.66F;
        float capLen = halfLen * 1.03F;
        float capW = halfW * 0.54F;

        // The points run around the loop in order, so each consecutive pair is one bar and the
        // last pair closes back to the first.
        Vec3[] loop = new Vec3[] {
                center.add(tangent.scale(capLen)).add(across.scale(capW)),
                center.add(tangent.scale(straight)).add(across.scale(halfW)),
                center.subtract(tangent.scale(straight)).add(across.scale(halfW)),
                center.subtract(tangent.scale(capLen)).add(across.scale(capW)),
                center.subtract(tangent.scale(capLen)).subtract(across.scale(capW)),
                center.subtract(tangent.scale(straight)).subtract(across.scale(halfW)),
                center.add(tangent.scale(straight)).subtract(across.scale(halfW)),
                center.add(tangent.scale(capLen)).subtract(across.scale(capW)),
        };

        for (int s = 0; s < 8; s++) {
            Vec3 p0 = loop[s];
            // & 7 wraps index 7 to 0, which closes the loop.
            Vec3 p1 = loop[(s + 1) & 7];
            Vec3 segDir = p1.subtract(p0);
            if (segDir.lengthSqr() < 1e-8) continue;
            segDir = segDir.normalize();
            // inPlane is perpendicular to the bar inside the link's plane. Together with
            // linkNormal it gives the bar's two cross-section axes.
            Vec3 inPlane = segDir.cross(linkNormal).normalize();

            // Detail 1 or 2 draws four faces per bar. Detail 0 draws two crossed quads, half the
            // vertices.
            if (detail >= 1) {
                emitSolidSquareBar(matrix, normals, vc, p0, p1, inPlane, linkNormal, barThick, heat, bodyAlpha);
            } else {
                emitShadedCrossBar(matrix, normals, vc, p0, p1, inPlane, linkNormal, barThick, heat, bodyAlpha);
            }
        }
    }

    /**
     * Extrudes a square tube of half-width halfThick from a to b. Corners 0 to 3 go around the
     * cross-section, and each side face is lit with the outward axis it faces.
     */
    private static void emitSolidSquareBar(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 u, Vec3 v, float halfThick, float heat, int alpha) {
        Vec3 uOff = u.scale(halfThick);
        Vec3 vOff = v.scale(halfThick);
        Vec3 a0 = a.add(uOff).add(vOff);
        Vec3 a1 = a.subtract(uOff).add(vOff);
        Vec3 a2 = a.subtract(uOff).subtract(vOff);
        Vec3 a3 = a.add(uOff).subtract(vOff);

        Vec3 b0 = b.add(uOff).add(vOff);
        Vec3 b1 = b.subtract(uOff).add(vOff);
        Vec3 b2 = b.subtract(uOff).subtract(vOff);
        Vec3 b3 = b.add(uOff).subtract(vOff);

        // The ends of the tube are left open. Only the four sides are emitted.
        emitMetallicFace(matrix, normals, consumer, a0, b0, b1, a1, v, heat, alpha);
        emitMetallicFace(matrix, normals, consumer, a1, b1, b2, a2, u.scale(-1.0), heat, alpha);
        emitMetallicFace(matrix, normals, consumer, a2, b2, b3, a3, v.scale(-1.0), heat, alpha);
        emitMetallicFace(matrix, normals, consumer, a3, b3, b0, a0, u, heat, alpha);
    }

    /**
     * Shades a quad as gold metal: diffuse from both lights, a specular term from the main light,
     * and heat pushing the colour toward pale yellow-white.
     */
    private static void emitMetallicFace(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 faceNormal, float heat, int alpha) {
        float d1 = Math.max(0.0F, (float) faceNormal.dot(LIGHT));
        float d2 = Math.max(0.0F, (float) faceNormal.dot(LIGHT2)) * 0.45F;
        // Even a face turned away from both lights keeps 0.24 ambient.
        float shade = Mth.clamp(0.24F + 0.72F * d1 + d2, 0.0F, 1.0F);
        // Raising to the fourth power confines the highlight to faces nearly facing LIGHT. At d1
        // 0.5 the specular is only 0.04.
        float spec = (float) Math.pow(d1, 4.0) * 0.65F;

        // For a face turned away from both lights, shade is 0.24 and r = 98 + 0.24 × 152 = 134,
        // plus 48 × heat. Each channel is clamped into 0..255 after the additions.
        int r = Mth.clamp((int) (Mth.lerp(shade, 98.0F, 250.0F) + spec * 45.0F + heat * 48.0F), 0, 255);
        int g = Mth.clamp((int) (Mth.lerp(shade, 70.0F, 196.0F) + spec * 72.0F + heat * 65.0F), 0, 255);
        int b = Mth.clamp((int) (Mth.lerp(shade, 22.0F, 68.0F) + spec * 145.0F + heat * 135.0F), 0, 255);

        float nx = (float) faceNormal.x;
        float ny = (float) faceNormal.y;
        float nz = (float) faceNormal.z;

        vertexNormal(matrix, normals, consumer, p0, nx, ny, nz, r, g, b, alpha);
        vertexNormal(matrix, normals, consumer, p1, nx, ny, nz, r, g, b, alpha);
        vertexNormal(matrix, normals, consumer, p2, nx, ny, nz, r, g, b, alpha);
        vertexNormal(matrix, normals, consumer, p3, nx, ny, nz, r, g, b, alpha);
    }

    /**
     * A cheaper bar made of two quads crossed along the bar axis. Each quad uses the other quad's
     * axis as its normal.
     */
    private static void emitShadedCrossBar(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 u, Vec3 v, float r, float heat, int alpha) {
        Vec3 uo = u.scale(r);
        Vec3 vo = v.scale(r);
        emitMetallicFace(matrix, normals, consumer, a.add(uo), b.add(uo), b.subtract(uo), a.subtract(uo), v, heat, alpha);
        emitMetallicFace(matrix, normals, consumer, a.add(vo), b.add(vo), b.subtract(vo), a.subtract(vo), u, heat, alpha);
    }

    /**
     * Adds a glowing pair of rails along each link's straight sides. It uses the same spacing and
     * segment walk as emitChainSolid, so glows line up with the metal links.
     */
    private static void emitChainPulseOverlay(Matrix4f matrix, Matrix3f normals, VertexConsumer addVc, List<Vec3> world, Vec3 base, float alpha, float age, float blazePower, int maxLinks) {
        int size = world.size();
        if (size < 2 || alpha <= 0.02F) return;
        double total = 0.0;
        for (int i = 1; i < size; i++) {
            total += world.get(i).distanceTo(world.get(i - 1));
        }
        if (total < 0.06) return;

        double linkLen = 0.3864;
        int links = (int) Math.min(maxLinks, Math.max(1.0, total / linkLen));
        double step = total / links;
        int segment = 0;
        double segmentStart = 0.0;
        double segmentLength = world.get(1).distanceTo(world.get(0));
        // These dimensions match emitForgedLinkSolid, except straight is 0.64 of halfLen instead
        // of 0.66.
        float halfLen = (float) (step * 0.62);
        float halfW = 0.1416F;
        float barThick = halfW * 0.30F;
        float straight = halfLen * 0.64F;

        for (int index = 0; index < links; index++) {
            float pulseRaw = 0.5F + 0.5F * Mth.sin(age * 0.42F - index * 0.48F);
            float pulse = pulseRaw * pulseRaw * pulseRaw;
            // Pulses add only above 0.6. For example, blazePower 0.18 with pulse 0.8 gives 0.1656
            // + 0.37 = 0.5356, so at alpha 1 the glow alpha is 92.
            float glowStrength = Mth.clamp(blazePower * 0.92F + (pulse > 0.60F ? (pulse - 0.60F) * 1.85F : 0.0F), 0.0F, 1.0F);
            int ga = (int) (alpha * 172.0F * glowStrength);
            // Dim links skip the segment walk as well. This is sound because distances still rise
            // monotonically, and the next drawn link advances the cursor as far as it needs.
            if (ga <= 6) continue;
            double distance = (index + 0.5) * step;
            while (segment < size - 2 && distance > segmentStart + segmentLength) {
                segmentStart += segmentLength;
                segment++;
                segmentLength = world.get(segment + 1).distanceTo(world.get(segment));
            }
            if (segmentLength < 1.0e-6) continue;
            double t = Mth.clamp((distance - segmentStart) / segmentLength, 0.0, 1.0);
            Vec3 from = world.get(segment);
            Vec3 to = world.get(segment + 1);
            Vec3 center = from.lerp(to, t).subtract(base);
            Vec3 tangent = to.subtract(from);
            if (tangent.lengthSqr() < 1.0e-9) continue;
            tangent = tangent.normalize();
            Vec3 across = rotateAcross(tangent, index);
            Vec3 linkNormal = tangent.cross(across);
            if (linkNormal.lengthSqr() < 1.0e-9) continue;
            linkNormal = linkNormal.normalize();

            // The endpoints of the two straight sides, offset ±halfW across the link.
            Vec3 aFwd = center.add(tangent.scale(straight)).add(across.scale(halfW));
            Vec3 aBack = center.subtract(tangent.scale(straight)).add(across.scale(halfW));
            Vec3 bFwd = center.add(tangent.scale(straight)).subtract(across.scale(halfW));
            Vec3 bBack = center.subtract(tangent.scale(straight)).subtract(across.scale(halfW));

            // Glow bars are thicker and whiter as blazePower rises. At blazePower 1 the colour is
            // 255, 250, 198.
            float gw = barThick * (1.28F + 0.55F * blazePower);
            int gCol = (int) Mth.lerp(blazePower, 224.0F, 250.0F);
            int bCol = (int) Mth.lerp(blazePower, 96.0F, 198.0F);
            emitAddCrossBar(matrix, normals, addVc, aBack, aFwd, across, linkNormal, gw, 255, gCol, bCol, ga);
            emitAddCrossBar(matrix, normals, addVc, bBack, bFwd, across, linkNormal, gw, 255, gCol, bCol, ga);
        }
    }

    /**
     * Returns a unit vector perpendicular to the tangent, turned linkIndex × 90° about it.
     * Successive indices cycle through side, up, -side and -up.
     */
    private static Vec3 rotateAcross(Vec3 tangent, int linkIndex) {
        Vec3 reference = Math.abs(tangent.y) < 0.94 ? UP : X_AXIS;
        Vec3 side = tangent.cross(reference).normalize();
        Vec3 up = side.cross(tangent).normalize();
        double angle = linkIndex * (Math.PI / 2.0);
        return side.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
    }

    /**
     * Two crossed additive quads along a to b. They are dropped when alpha is 2 or less.
     */
    private static void emitAddCrossBar(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer,
                                        Vec3 a, Vec3 b, Vec3 u, Vec3 v, float r, int red, int green, int blue, int alpha) {
        if (alpha <= 2) return;
        Vec3 uo = u.scale(r);
        Vec3 vo = v.scale(r);
        quad(matrix, normals, consumer, a.add(uo), b.add(uo), b.subtract(uo), a.subtract(uo), red, green, blue, alpha);
        quad(matrix, normals, consumer, a.add(vo), b.add(vo), b.subtract(vo), a.subtract(vo), red, green, blue, alpha);
    }

    /**
     * Builds the stake pointing forward from the tip: a four-sided dark pyramid blade, a dark
     * collar down to the dome, gold ridge plates on each face, and gold and grey frustums for the
     * neck, bulb and socket. The whole stake spins about its axis.
     */
    private static void emitAnimeStakeSolid(Matrix4f matrix, Matrix3f normals, VertexConsumer bodyVc, Vec3 tip, Vec3 axis, float age, int visualSeed, boolean flying, float blazePower, int bodyAlpha) {
        Vec3 reference = Math.abs(axis.y) < 0.94 ? UP : X_AXIS;
        Vec3 side = axis.cross(reference).normalize();
        Vec3 up = side.cross(axis).normalize();
        // Spin is 0.55 rad per tick while flying and 0.08 otherwise. The seed's low byte adds a
        // fixed offset of up to 255 × 0.024 = 6.12 rad, so stakes are not in sync.
        double spin = age * (flying ? 0.55 : 0.08) + (visualSeed & 0xFF) * 0.024;

        double bladeLen = 1.184;
        double shoulderR = 0.2414;
        double neckR = 0.10540000000000001;
        double bulbR = 0.17850000000000002;

        // Stations measured back from the tip as fractions of bladeLen 1.184. The shoulder sits
        // 1.018 behind it and the socket end 1.729 behind it.
        Vec3 bladeMid = tip.subtract(axis.scale(bladeLen * 0.42));
        Vec3 shoulder = tip.subtract(axis.scale(bladeLen * 0.86));
        Vec3 domeEnd = tip.subtract(axis.scale(bladeLen * 1.04));
        Vec3 neckMid = tip.subtract(axis.scale(bladeLen * 1.18));
        Vec3 bulbCenter = tip.subtract(axis.scale(bladeLen * 1.32));
        Vec3 socketEnd = tip.subtract(axis.scale(bladeLen * 1.46));

        // Four points each on the shoulder ring and on the narrower dome ring, rotated by spin.
        // Matching indices line up for the collar quads.
        Vec3[] shPts = new Vec3[4];
        Vec3[] dmPts = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            double ang = spin + i * (Math.PI / 2.0);
            double ca = Math.cos(ang), sa = Math.sin(ang);
            shPts[i] = shoulder.add(side.scale(ca * shoulderR)).add(up.scale(sa * shoulderR));
            dmPts[i] = domeEnd.add(side.scale(ca * neckR * 1.08)).add(up.scale(sa * neckR * 1.08));
        }

        for (int i = 0; i < 4; i++) {
            Vec3 p0 = shPts[i]; Vec3 p1 = shPts[(i + 1) & 3];
            // The face normal comes from the cross product of the two edge vectors from the tip.
            // If it degenerates it falls back to up so normalize is never given a zero vector.
            Vec3 fn = p0.subtract(tip).cross(p1.subtract(tip));
            Vec3 unitFn = fn.lengthSqr() > 1e-8 ? fn.normalize() : up;
            float l = Mth.clamp(0.28F + 0.72F * Math.max(0.0F, (float) unitFn.dot(LIGHT)), 0.0F, 1.0F);
            int sr = (int) Mth.lerp(l, 26.0F, 68.0F); int sg = (int) Mth.lerp(l, 28.0F, 72.0F); int sb = (int) Mth.lerp(l, 38.0F, 88.0F);
            triNormal(matrix, normals, bodyVc, tip, p0, p1, unitFn, sr, sg, sb, bodyAlpha);
            Vec3 d0 = dmPts[i]; Vec3 d1 = dmPts[(i + 1) & 3];
            Vec3 sFn = p1.subtract(p0).cross(d0.subtract(p0));
            Vec3 uSFn = sFn.lengthSqr() > 1e-8 ? sFn.normalize() : unitFn;
            float sl = Mth.clamp(0.25F + 0.75F * Math.max(0.0F, (float) uSFn.dot(LIGHT)), 0.0F, 1.0F);
            quadNormal(matrix, normals, bodyVc, p0, p1, d1, d0, uSFn, (int) Mth.lerp(sl, 34.0F, 82.0F), (int) Mth.lerp(sl, 36.0F, 84.0F), (int) Mth.lerp(sl, 44.0F, 94.0F), bodyAlpha);
        }
        // One gold ridge per blade face. It runs from just off the tip, peaks at mid-blade, then
        // runs out past the shoulder radius and is flanked by left and right facets.
        for (int i = 0; i < 4; i++) {
            double ang = spin + i * (Math.PI / 2.0);
            double ca = Math.cos(ang), sa = Math.sin(ang);
            Vec3 rDir = side.scale(ca).add(up.scale(sa));
            Vec3 tDir = side.scale(-sa).add(up.scale(ca));
            Vec3 gTip = tip.add(rDir.scale(0.012));
            Vec3 gMidPeak = bladeMid.add(rDir.scale(shoulderR * 0.56 + 0.022));
            Vec3 gShPeak = shoulder.add(rDir.scale(shoulderR * 1.06 + 0.018));
            double wMid = shoulderR * 0.24; double wSh = shoulderR * 0.34;
            Vec3 mL = gMidPeak.subtract(tDir.scale(wMid)).subtract(rDir.scale(0.028));
            Vec3 mR = gMidPeak.add(tDir.scale(wMid)).subtract(rDir.scale(0.028));
            Vec3 sL = gShPeak.subtract(tDir.scale(wSh)).subtract(rDir.scale(0.04));
            Vec3 sR = gShPeak.add(tDir.scale(wSh)).subtract(rDir.scale(0.04));
            // The facet normals lean ±0.65 toward the tangent, so the two sides of a ridge catch
            // the light differently.
            Vec3 nL = rDir.subtract(tDir.scale(0.65)).normalize(); Vec3 nR = rDir.add(tDir.scale(0.65)).normalize();
            emitGoldPlateTri(matrix, normals, bodyVc, gTip, gMidPeak, mL, nL, blazePower, bodyAlpha);
            emitGoldPlateTri(matrix, normals, bodyVc, gTip, mR, gMidPeak, nR, blazePower, bodyAlpha);
            emitGoldPlateQuad(matrix, normals, bodyVc, gMidPeak, gShPeak, sL, mL, nL, blazePower, bodyAlpha);
            emitGoldPlateQuad(matrix, normals, bodyVc, gMidPeak, mR, sR, gShPeak, nR, blazePower, bodyAlpha);
        }

        // Neck, bulb and socket are drawn back to back. Each frustum's end radius equals the next
        // one's start radius, so there are no steps between them.
        emitSolidFrustum(matrix, normals, bodyVc, domeEnd, neckMid, side, up, (float) (neckR * 1.05), (float) (neckR * 0.78), 8, true, blazePower, bodyAlpha);
        emitSolidFrustum(matrix, normals, bodyVc, neckMid, bulbCenter, side, up, (float) (neckR * 0.78), (float) bulbR, 8, false, blazePower, bodyAlpha);
        emitSolidFrustum(matrix, normals, bodyVc, bulbCenter, socketEnd, side, up, (float) bulbR, (float) (neckR * 0.72), 8, true, blazePower, bodyAlpha);
    }

    /**
     * Additive glints on the stake: a pulsing needle star at the tip always, plus a shoulder ring
     * and a long tapered wake only while flying.
     */
    private static void emitAnimeStakeAddSolid(Matrix4f matrix, Matrix3f normals, VertexConsumer addSolid, Vec3 tip, Vec3 axis, float alpha, float age, boolean flying) {
        Vec3 reference = Math.abs(axis.y) < 0.94 ? UP : X_AXIS;
        Vec3 side = axis.cross(reference).normalize();
        Vec3 up = side.cross(axis).normalize();
        float pulse = 0.76F + 0.24F * Mth.sin(age * 0.55F);
        // The pulse spans 0.52..1.0 and scales both the arm length and the alpha. A flying stake's
        // arms reach 1.05 × pulse.
        emitNeedleCross(matrix, normals, addSolid, tip, side, up, (flying ? 1.05F : 0.48F) * pulse, 0.028F, 255, 252, 232, (int) (alpha * 220.0F * pulse));
        if (flying) {
            double bladeLen = 1.184;
            double shoulderR = 0.2414;
            Vec3 shoulder = tip.subtract(axis.scale(bladeLen * 0.86));
            emitAxisRing(matrix, normals, addSolid, shoulder, side, up, (float) (shoulderR * 1.48 * pulse),
                    0.032F, 18, 255, 250, 224, (int) (alpha * 218.0F));
            // 长跟随拖影
            Vec3 wakeEnd = tip.subtract(axis.scale(4.6));
            emitTaperedTailWake(matrix, normals, addSolid, tip, wakeEnd, side, up, 0.12F, 255, 244, 178, (int) (alpha * 215.0F));
        }
    }

    /**
     * Gold shading for a triangle: at least 0.32 ambient, lerped toward bright gold by lighting,
     * with heat shifting the blue channel most, by up to 125.
     */
    private static void emitGoldPlateTri(Matrix4f matrix, Matrix3f normals, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 n, float heat, int alpha) {
        float l = Mth.clamp(0.32F + 0.68F * Math.max(0.0F, (float) n.dot(LIGHT)), 0.0F, 1.0F);
        int r = Mth.clamp((int) (Mth.lerp(l, 212.0F, 255.0F) + heat * 35.0F), 0, 255); int g = Mth.clamp((int) (Mth.lerp(l, 168.0F, 236.0F) + heat * 45.0F), 0, 255); int bCol = Mth.clamp((int) (Mth.lerp(l, 32.0F, 92.0F) + heat * 125.0F), 0, 255);
        triNormal(matrix, normals, vc, a, b, c, n, r, g, bCol, alpha);
    }

    /**
     * Same as emitGoldPlateTri but with slightly darker base tones, used for the quad facets next
     * to the triangles.
     */
    private static void emitGoldPlateQuad(Matrix4f matrix, Matrix3f normals, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 n, float heat, int alpha) {
        float l = Mth.clamp(0.32F + 0.68F * Math.max(0.0F, (float) n.dot(LIGHT)), 0.0F, 1.0F);
        int r = Mth.clamp((int) (Mth.lerp(l, 206.0F, 255.0F) + heat * 35.0F), 0, 255); int g = Mth.clamp((int) (Mth.lerp(l, 162.0F, 234.0F) + heat * 45.0F), 0, 255); int bCol = Mth.clamp((int) (Mth.lerp(l, 28.0F, 88.0F) + heat * 125.0F), 0, 255);
        quadNormal(matrix, normals, vc, a, b, c, d, n, r, g, bCol, alpha);
    }

    /**
     * Draws the side of a truncated cone between centres c0 and c1 as segs flat quads. There are
     * no end caps. goldTone chooses gold with heat, or an unheated grey.
     */
    private static void emitSolidFrustum(Matrix4f matrix, Matrix3f normals, VertexConsumer vc, Vec3 c0, Vec3 c1, Vec3 u, Vec3 v, float r0, float r1, int segs, boolean goldTone, float heat, int alpha) {
        for (int i = 0; i < segs; i++) {
            // With 8 segments each quad covers 45°.
            double a0 = i * (2.0f * 3.1415927f) / segs, a1 = (i + 1) * (2.0f * 3.1415927f) / segs;
            // Each quad's normal is the bisector of its two edge directions, which is the outward
            // direction through the facet's middle.
            Vec3 d0 = u.scale(Math.cos(a0)).add(v.scale(Math.sin(a0))); Vec3 d1 = u.scale(Math.cos(a1)).add(v.scale(Math.sin(a1))); Vec3 n = d0.add(d1).normalize();
            float l = Mth.clamp(0.28F + 0.72F * Math.max(0.0F, (float) n.dot(LIGHT)), 0.0F, 1.0F); int r, g, b;
            if (goldTone) { r = Mth.clamp((int) (Mth.lerp(l, 178.0F, 255.0F) + heat * 40.0F), 0, 255); g = Mth.clamp((int) (Mth.lerp(l, 136.0F, 226.0F) + heat * 48.0F), 0, 255); b = Mth.clamp((int) (Mth.lerp(l, 26.0F, 92.0F) + heat * 125.0F), 0, 255); }
            else { r = (int) Mth.lerp(l, 56.0F, 128.0F); g = (int) Mth.lerp(l, 58.0F, 126.0F); b = (int) Mth.lerp(l, 64.0F, 120.0F); }
            quadNormal(matrix, normals, vc, c0.add(d0.scale(r0)), c0.add(d1.scale(r0)), c1.add(d1.scale(r1)), c1.add(d0.scale(r1)), n, r, g, b, alpha);
        }
    }

    /**
     * Draws the flat rings and flying sparks around the bound target. Rings lie in the world XZ
     * plane at the box centre.
     */
    private static void drawBindingSolidEffects(Matrix4f matrix, Matrix3f normals, VertexConsumer addSolid, AABB box, Vec3 base, float stateAge, byte state, float alpha, float wrapFlash) {
        Vec3 centerLocal = box.getCenter().subtract(base);
        double halfW = Math.max(box.maxX - box.minX, box.maxZ - box.minZ) * 0.5;
        // The cage radius is never below 1.05. For a box 0.6 wide it is max(1.05, 0.85) = 1.05.
        double cageR = Math.max(1.05, halfW + 0.55);
        Vec3 zAxis = new Vec3(0.0, 0.0, 1.0);
        if (wrapFlash > 0.02F) {
            // The wrap ring grows as the flash fades, from 0.75 × cageR up toward 2.7 × cageR,
            // while its thickness and alpha shrink with wrapFlash.
            emitAxisRing(matrix, normals, addSolid, centerLocal, X_AXIS, zAxis, (float) (cageR * (0.75 + (1.0F - wrapFlash) * 1.95)), 0.095F * wrapFlash, 24, 255, 248, 206, (int) (210.0F * wrapFlash * alpha));
        }
        // This window matches tightenFlash in render. p runs 0..1 over 20 ticks, and env is a
        // quadratic fade scaled by alpha.
        if (state == 2 && stateAge >= 46.0F && stateAge < 66.0F) {
            float p = (stateAge - 46.0F) / 20.0F;
            float env = (1.0F - p) * (1.0F - p) * alpha;
            double waveR = cageR * (0.65 + p * 3.4);
            emitAxisRing(matrix, normals, addSolid, centerLocal, X_AXIS, zAxis, (float) waveR, (float) (0.18 * (1.0F - p * 0.45F)), 28, 255, 250, 220, (int) (238.0F * env));
            emitAxisRing(matrix, normals, addSolid, centerLocal, X_AXIS, zAxis, (float) (waveR * 0.68), 0.10F, 24, 255, 212, 82, (int) (198.0F * env));
            // 向外飞散的火花拖尾
            int sparkA = (int) (245.0F * env);
            // Each spark is a quad with two bright head vertices and a doubled tail vertex at zero
            // alpha. The doubled vertex makes a triangle that fades out toward the tail.
            for (int i = 0; i < 22; i++) {
                // Sparks are spread around the circle at about 16.4° steps. i % 3 adds a small
                // offset to break regularity.
                double ang = i * 0.2855993400920521 + i % 3 * 0.14;
                // A fixed elevation per spark. For i = 1, 7 % 11 = 7 gives (0.7 - 0.45) × 1.15 =
                // 0.2875 rad. The full range is -0.5175..0.6325.
                double el = ((i * 7 % 11) / 10.0 - 0.45) * 1.15;
                Vec3 dir = new Vec3(Math.cos(ang) * Math.cos(el), Math.sin(el), Math.sin(ang) * Math.cos(el)).normalize();
                // perp is the sideways axis that gives the head its width. The fallback to X_AXIS
                // covers a direction that is nearly vertical.
                Vec3 perp = dir.cross(UP);
                if (perp.lengthSqr() < 1e-5) perp = X_AXIS;
                else perp = perp.normalize();
                // Speed uses the fractional part of i × 0.61803, giving each spark a steady spread
                // in the range 0.72..1.27.
                double speed = 0.72 + 0.55 * ((i * 0.61803) % 1.0);
                double travel = (cageR * 0.65 + p * 3.2) * speed;
                double sLen = (0.42 + 0.65 * (1.0F - p)) * speed;
                // The head drops 0.45p² and the tail 0.25p², so the streaks arc downward as they
                // travel.
                Vec3 head = centerLocal.add(dir.scale(travel)).add(0.0, -0.45 * p * p, 0.0);
                Vec3 tail = centerLocal.add(dir.scale(Math.max(0.1, travel - sLen))).add(0.0, -0.25 * p * p, 0.0);
                double hw = 0.032 * (1.0F - p * 0.45F);
                int gCol = i % 3 == 0 ? 250 : 216;
                int bCol = i % 3 == 0 ? 212 : 84;
                vertex(matrix, normals, addSolid, head.subtract(perp.scale(hw)), 0.5F, 0.5F, 255, gCol, bCol, sparkA);
                vertex(matrix, normals, addSolid, head.add(perp.scale(hw)), 0.5F, 0.5F, 255, gCol, bCol, sparkA);
                vertex(matrix, normals, addSolid, tail, 0.5F, 0.5F, 255, 178, 48, 0);
                vertex(matrix, normals, addSolid, tail, 0.5F, 0.5F, 255, 178, 48, 0);
            }
        }
    }

    /**
     * Two crossed quads, each a triangle from a 2 × baseHalfW base at start to a single point at
     * end. The doubled end vertex has zero alpha, so the wake fades out along its length.
     */
    private static void emitTaperedTailWake(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 start, Vec3 end, Vec3 u, Vec3 v, float baseHalfW, int red, int green, int blue, int alpha) {
        if (alpha <= 3) {
            return;
        }

        for (int k = 0; k < 2; k++) {
            Vec3 side = k == 0 ? u : v;
            Vec3 sLo = start.subtract(side.scale(baseHalfW));
            Vec3 sHi = start.add(side.scale(baseHalfW));

            vertex(matrix, normals, consumer, sLo, 0.5F, 0.5F, red, green, blue, alpha);
            vertex(matrix, normals, consumer, sHi, 0.5F, 0.5F, red, green, blue, alpha);
            vertex(matrix, normals, consumer, end, 0.5F, 0.5F, 255, 196, 62, 0);
            vertex(matrix, normals, consumer, end, 0.5F, 0.5F, 255, 196, 62, 0);
        }
    }

    /**
     * Camera-facing glows for the bound target: a wrap burst, a tighten burst, and twelve motes
     * orbiting the cage while in state 2.
     */
    private static void drawBindingGlowEffects(Matrix4f matrix, Matrix3f normals, VertexConsumer addGlow, Vec3 camera, AABB box, Vec3 base, float stateAge, byte state, float alpha, float age, float wrapFlash) {
        Vec3 centerLocal = box.getCenter().subtract(base);
        double halfW = Math.max(box.maxX - box.minX, box.maxZ - box.minZ) * 0.5;
        // The mote column is at least 1.2 tall, and the motes travel 1.15 times this height.
        double height = Math.max(1.2, box.maxY - box.minY);
        double cageR = Math.max(1.05, halfW + 0.55);
        Vec3 toCam = camera.subtract(box.getCenter());
        if (wrapFlash > 0.02F) {
            float glowR = (float) (cageR * (1.25 + (1.0F - wrapFlash) * 1.15));
            emitGlowQuad(matrix, normals, addGlow, centerLocal, toCam, glowR, (int) (215.0F * wrapFlash * alpha), 255, 246, 188);
        }
        if (state == 2 && stateAge >= 46.0F && stateAge < 66.0F) {
            float p = (stateAge - 46.0F) / 20.0F;
            float env = (1.0F - p) * (1.0F - p) * alpha;
            emitGlowQuad(matrix, normals, addGlow, centerLocal, toCam, (float) (cageR * (1.4 + p * 1.4)), (int) (225.0F * env), 255, 248, 198);
        }
        // Unlike the bursts, the motes play through all of state 2.
        if (state == 2) {
            for (int m = 0; m < 12; m++) {
                // Each mote loops every 1/0.022 ≈ 45.5 ticks. Offsets of 1/12 stagger them evenly
                // through the cycle.
                float cycle = ((age * 0.022F) + m * 0.0833F) % 1.0F;
                // A golden-angle step of about 137.5° spreads the twelve motes around the cage,
                // and the whole set drifts slowly with age.
                double ang = m * 2.39996 + age * 0.025;
                double rad = cageR * (0.82 + 0.25 * Math.sin(m * 1.7));
                double y = (cycle - 0.5) * height * 1.15;
                Vec3 mp = centerLocal.add(Math.cos(ang) * rad, y, Math.sin(ang) * rad);
                // sin(cycle × π) is zero at both ends of the cycle, so motes appear and vanish at
                // the bottom and top without popping.
                float env = Mth.sin(cycle * 3.1415927F);
                float twinkle = 0.55F + 0.45F * Mth.sin(age * 0.75F + m * 3.1F);
                int ma = (int) (195.0F * alpha * env * twinkle);
                if (ma > 5) {
                    emitGlowQuad(matrix, normals, addGlow, mp, toCam, 0.14F, ma, 255, 236, 148);
                }
            }
        }
    }

    /**
     * A four-pointed star: for each axis, two triangles from a thin core of width 2 × coreHalfW
     * out to zero-alpha points at ±len. Each triangle is a quad with a doubled tip vertex.
     */
    private static void emitNeedleCross(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 center, Vec3 u, Vec3 v, float armLen, float coreHalfW, int red, int green, int blue, int alpha) {
        if (alpha <= 3) {
            return;
        }

        for (int k = 0; k < 2; k++) {
            Vec3 ax = k == 0 ? u : v;
            Vec3 px = k == 0 ? v : u;
            // The second arm is 72% as long as the first, so the star is not symmetric.
            float len = k == 0 ? armLen : armLen * 0.72F;
            Vec3 tPos = center.add(ax.scale(len));
            Vec3 tNeg = center.subtract(ax.scale(len));
            Vec3 lo = center.subtract(px.scale(coreHalfW));
            Vec3 hi = center.add(px.scale(coreHalfW));

            // The second triangle lists the core vertices in reverse order, which keeps the same
            // winding when facing the opposite direction.
            vertex(matrix, normals, consumer, lo, 0.5F, 0.5F, red, green, blue, alpha);
            vertex(matrix, normals, consumer, hi, 0.5F, 0.5F, red, green, blue, alpha);
            vertex(matrix, normals, consumer, tPos, 0.5F, 0.5F, red, green, blue, 0);
            vertex(matrix, normals, consumer, tPos, 0.5F, 0.5F, red, green, blue, 0);
            vertex(matrix, normals, consumer, hi, 0.5F, 0.5F, red, green, blue, alpha);
            vertex(matrix, normals, consumer, lo, 0.5F, 0.5F, red, green, blue, alpha);
            vertex(matrix, normals, consumer, tNeg, 0.5F, 0.5F, red, green, blue, 0);
            vertex(matrix, normals, consumer, tNeg, 0.5F, 0.5F, red, green, blue, 0);
        }
    }

    /**
     * A flat annulus in the plane spanned by u and v, drawn as segments quads from the inner to
     * the outer radius.
     */
    private static void emitAxisRing(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 center, Vec3 u, Vec3 v, float radius, float thickness, int segments, int red, int green, int blue, int alpha) {
        if (alpha <= 3 || radius <= 0.005F) {
            return;
        }

        // The inner radius is kept at 0.005 or more, so a thick ring on a small radius does not
        // invert into negative radius.
        float rIn = Math.max(0.005F, radius - thickness * 0.5F);
        float rOut = radius + thickness * 0.5F;
        for (int i = 0; i < segments; i++) {
            double a0 = i * Mth.TWO_PI / segments;
            double a1 = (i + 1) * Mth.TWO_PI / segments;
            Vec3 d0 = u.scale(Math.cos(a0)).add(v.scale(Math.sin(a0)));
            Vec3 d1 = u.scale(Math.cos(a1)).add(v.scale(Math.sin(a1)));

            quad(matrix, normals, consumer,
                    center.add(d0.scale(rIn)), center.add(d0.scale(rOut)),
                    center.add(d1.scale(rOut)), center.add(d1.scale(rIn)),
                    red, green, blue, alpha);
        }
    }

    /**
     * A camera-facing square of half-size radius centred at center. Its UVs span the full 0..1
     * range, unlike the solid quads, so the glow texture of the render type is mapped across it.
     */
    private static void emitGlowQuad(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 center, Vec3 toCamera, float radius, int alpha, int red, int green, int blue) {
        if (alpha <= 2 || radius <= 0.001F) {
            return;
        }

        Vec3 normal = toCamera;
        if (normal.lengthSqr() < 1.0e-8) {
            normal = new Vec3(0.0, 0.0, 1.0);
        }
        normal = normal.normalize();

        // The same fallback basis as elsewhere keeps the cross product valid when looking almost
        // straight up or down.
        Vec3 reference = Math.abs(normal.y) < 0.94 ? UP : X_AXIS;
        Vec3 u = normal.cross(reference).normalize();
        Vec3 v = u.cross(normal).normalize();

        vertex(matrix, normals, consumer, center.add(u.scale(-radius)).add(v.scale(-radius)), 0.0F, 1.0F, red, green, blue, alpha);
        vertex(matrix, normals, consumer, center.add(u.scale(radius)).add(v.scale(-radius)), 1.0F, 1.0F, red, green, blue, alpha);
        vertex(matrix, normals, consumer, center.add(u.scale(radius)).add(v.scale(radius)), 1.0F, 0.0F, red, green, blue, alpha);
        vertex(matrix, normals, consumer, center.add(u.scale(-radius)).add(v.scale(radius)), 0.0F, 0.0F, red, green, blue, alpha);
    }

    /**
     * Emits four vertices through the additive path with the fixed 0.5, 0.5 UV, so it carries no
     * facing or lighting.
     */
    private static void quad(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int red, int green, int blue, int alpha) {
        vertex(matrix, normals, consumer, a, 0.5F, 0.5F, red, green, blue, alpha);
        vertex(matrix, normals, consumer, b, 0.5F, 0.5F, red, green, blue, alpha);
        vertex(matrix, normals, consumer, c, 0.5F, 0.5F, red, green, blue, alpha);
        vertex(matrix, normals, consumer, d, 0.5F, 0.5F, red, green, blue, alpha);
    }

    /**
     * A lit quad: all four vertices share the one face normal n.
     */
    private static void quadNormal(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                   Vec3 n, int red, int green, int blue, int alpha) {
        float nx = (float) n.x;
        float ny = (float) n.y;
        float nz = (float) n.z;

        vertexNormal(matrix, normals, consumer, a, nx, ny, nz, red, green, blue, alpha);
        vertexNormal(matrix, normals, consumer, b, nx, ny, nz, red, green, blue, alpha);
        vertexNormal(matrix, normals, consumer, c, nx, ny, nz, red, green, blue, alpha);
        vertexNormal(matrix, normals, consumer, d, nx, ny, nz, red, green, blue, alpha);
    }

    /**
     * Emits a triangle as a quad whose last vertex repeats c, because the buffers here take four
     * vertices per primitive.
     */
    private static void triNormal(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 n,
                                  int red, int green, int blue, int alpha) {
        float nx = (float) n.x;
        float ny = (float) n.y;
        float nz = (float) n.z;

        vertexNormal(matrix, normals, consumer, a, nx, ny, nz, red, green, blue, alpha);
        vertexNormal(matrix, normals, consumer, b, nx, ny, nz, red, green, blue, alpha);
        vertexNormal(matrix, normals, consumer, c, nx, ny, nz, red, green, blue, alpha);
        vertexNormal(matrix, normals, consumer, c, nx, ny, nz, red, green, blue, alpha);
    }

    /**
     * A full-bright vertex for the lit buffers. The light value 0xF000F0 packs maximum block and
     * sky light. The normal is the pose's normal matrix times n, written out per component from
     * the JOML column-major accessors.
     */
    private static void vertexNormal(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 point,
                                     float nx, float ny, float nz, int red, int green, int blue, int alpha) {
        consumer.addVertex(matrix, (float) point.x, (float) point.y, (float) point.z)
                .setColor(red, green, blue, alpha)
                .setUv(0.5F, 0.5F)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(
                        normals.m00() * nx + normals.m10() * ny + normals.m20() * nz,
                        normals.m01() * nx + normals.m11() * ny + normals.m21() * nz,
                        normals.m02() * nx + normals.m12() * ny + normals.m22() * nz
                );
    }

    /**
     * Every additive vertex goes through ShaderCompatRenderTypes with a fixed +Y normal and no
     * overlay. Only position, UV and colour vary.
     */
    private static void vertex(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer, Vec3 point, float u, float v, int red, int green, int blue, int alpha) {
        ShaderCompatRenderTypes.emitAdditiveTexturedVertex(consumer, matrix, normals, (float) point.x, (float) point.y, (float) point.z, u, v, red, green, blue, alpha, OverlayTexture.NO_OVERLAY, 0.0F, 1.0F, 0.0F);
    }

    /**
     * The entity texture is never sampled for real, since every vertex here sets its own colour
     * and UV.
     */
    @Override
    public ResourceLocation getTextureLocation(EnkiduChainEntity entity) {
        return WHITE;
    }
}
