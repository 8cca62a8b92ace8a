/*
 * Draws a stasis emitter block entity on the client. Each frame the per-block call m_6922_ draws
 * the floating crystal. Without a field it also draws an idle circle and stops. With a field it
 * draws beams, circles and glyphs and spawns particles, using the box bounds, apex target,
 * animation kind, start time and style synced onto the block entity. A master emitter is also
 * added to the static PENDING_APEX list, and flushApexAfterWeather later draws its apex, pyramid,
 * floor and wall runes and lasers in camera-relative space, then empties the list. Some drawing
 * steps write back onto the block entity: the burst flags and the deathFx array.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.GeneratedMod;
import cn.ixvemex.generated.stasisward.StasisEmitterBlock;
import cn.ixvemex.generated.stasisward.StasisEmitterBlockEntity;
import cn.ixvemex.generated.stasisward.StasisGeometry;
import cn.ixvemex.generated.stasisward.StasisStyle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 禁锢装置渲染器。无领域时只画微型终界晶体与待机法阵；在场时画光柱、法阵与粒子，
 * 主装置的领域效果（顶点、金字塔、符文、激光）延后到 {@link #flushApexAfterWeather} 统一绘制。
 */
public class StasisEmitterRenderer implements BlockEntityRenderer<StasisEmitterBlockEntity> {

    /**
     * Beam texture taken from BeaconRenderer's static field. drawBeaconBeam uses it for both the
     * solid core pass and the translucent haze pass.
     */
    private static final ResourceLocation BEAM_TEXTURE =
            BeaconRenderer.f_112102_;
    /**
     * Vanilla end crystal skin, drawn with the glass and cube parts that the constructor takes
     * from EndCrystalRenderer's model.
     */
    private static final ResourceLocation CRYSTAL_TEXTURE =
            new ResourceLocation("minecraft", "textures/entity/end_crystal/end_crystal.png");
    /**
     * Shared circle sprite: the idle circle, the two magic circles, the satellites around the mega
     * rune and the counter-rotating ring on each wall sigil all use it.
     */
    private static final ResourceLocation CIRCLE_TEXTURE =
            new ResourceLocation("stasis_ward", "textures/entity/stasis_circle.png");
    /**
     * Used by drawGuardianLaser for the core planes and the wider haze planes, so victim, item and
     * death lasers all share one texture.
     */
    private static final ResourceLocation LASER_TEXTURE =
            new ResourceLocation("stasis_ward", "textures/entity/stasis_laser.png");
    /**
     * Tiles the pyramid side triangles and the fading floor quad. drawPyramid scales UVs by 0.18
     * per block, so the texture repeats roughly every 5.6 blocks.
     */
    private static final ResourceLocation FIELD_TEXTURE =
            new ResourceLocation("stasis_ward", "textures/entity/stasis_field.png");
    /**
     * Glow sprite drawn on the four panel sides of the emitter block while the field is active.
     */
    private static final ResourceLocation PANEL_GLOW_TEXTURE =
            new ResourceLocation("stasis_ward", "textures/block/emitter_panel_crystal_glow.png");
    /**
     * Soft spot sprite. It marks the four sides of the crystal holder in drawPanelGlow and forms
     * the wide halo behind each wall sigil.
     */
    private static final ResourceLocation GLOW_SPOT_TEXTURE =
            new ResourceLocation("stasis_ward", "textures/entity/stasis_glow.png");
    /**
     * The three mega rune sprites are picked by the floor rune radius: A below 3 blocks, B below
     * 7, and C from 7 up.
     */
    private static final ResourceLocation MEGA_RUNE_A =
            new ResourceLocation("stasis_ward", "textures/entity/stasis_mega_rune_a.png");
    private static final ResourceLocation MEGA_RUNE_B =
            new ResourceLocation("stasis_ward", "textures/entity/stasis_mega_rune_b.png");
    private static final ResourceLocation MEGA_RUNE_C =
            new ResourceLocation("stasis_ward", "textures/entity/stasis_mega_rune_c.png");
    /**
     * Sprite for the gold circle drawn above living entities whose m_21233_ exceeds
     * BOSS_BODY_RUNE_HEALTH.
     */
    private static final ResourceLocation SIMPLE_RUNE_TEXTURE =
            new ResourceLocation("stasis_ward", "textures/entity/stasis_simple_rune.png");
    /**
     * Sigil sprite drawn at the centre of each pyramid side by drawWallRunes, spinning in the face
     * plane.
     */
    private static final ResourceLocation FACE_SIGIL_TEXTURE =
            new ResourceLocation("stasis_ward", "textures/entity/stasis_face_sigil.png");
    /** 标准银河字母字体（minecraft:alt）。 */
    private static final ResourceLocation GALACTIC_FONT =
            new ResourceLocation("minecraft", "alt");

    /**
     * Used with the same value for X and Z, (SIN_45, 0, SIN_45) has length sqrt(0.5 + 0.5) = 1.
     * That makes it a unit axis halfway between X and Z for the crystal's tilted rotations.
     */
    private static final float SIN_45 = (float) Math.sin(Math.PI / 4.0);

    /** 形成 / 激活 / 收缩动画时长（tick）。 */
    private static final int FORM_TICKS = 45;
    /**
     * Divisors in animOf for kinds 2 and 3. For example, 17.5 ticks into an activation gives a raw
     * progress of 17.5 / 35 = 0.5.
     */
    private static final int ACT_TICKS = 35;
    /**
     * Shrink duration. During a running kind-3 animation, the effects fade over these ticks
     * because revealOf returns 1 - progress.
     */
    private static final int DEACT_TICKS = 30;
    /** 生物激光上限（较远时降为 8） */
    private static final int LASER_CAP = 24;
    /** 头顶下落文字的数量上限 */
    private static final int SCRIPT_CAP = 48;
    /**
     * Item lasers are counted separately from living-entity lasers. They are only drawn while the
     * camera is within 88 blocks of the apex.
     */
    private static final int ITEM_LASER_CAP = 20;
    /** 生物激光的最小半径 */
    private static final float LASER_MIN_RADIUS = 0.09f;
    /** 最大生命值超过此值的生物头顶显示符文圈 */
    private static final float BOSS_BODY_RUNE_HEALTH = 100.0f;
    /** 死亡激光能量飞向顶点的时长（tick） */
    private static final float DEATH_FX_TICKS = 46.0f;
    /** 环绕与下落的符文文字 */
    private static final String[] GLYPHS = {
            "stasis", "bind", "seal", "ward", "lock", "hold", "null", "void"};

    /**
     * The end crystal's "glass" part. drawMiniCrystal draws it twice at nested scales, and it is
     * also handed to StasisApexRenderer.
     */
    private final ModelPart crystalGlass;
    /**
     * The end crystal's "cube" part, drawn innermost in drawMiniCrystal and also shared with
     * StasisApexRenderer.
     */
    private final ModelPart crystalInner;
    /**
     * Used to measure and draw the orbit glyphs and the falling script, both with the
     * GALACTIC_FONT style.
     */
    private final net.minecraft.client.gui.Font font;
    /** 领域顶点效果的绘制器 */
    private final StasisApexRenderer apex;
    /** 本帧等待在 flushApexAfterWeather 中绘制的主装置 */
    private static final List<StasisEmitterBlockEntity> PENDING_APEX = new ArrayList<>();

    /**
     * Builds one model root from EndCrystalRenderer and keeps its "glass" and "cube" children. The
     * apex renderer gets the same parts and the context font, so the apex crystal matches the mini
     * crystal.
     */
    public StasisEmitterRenderer(BlockEntityRendererProvider.Context context) {
        ModelPart root = EndCrystalRenderer.m_173971_()
                .m_171564_();
        this.crystalGlass = root.m_171324_("glass");
        this.crystalInner = root.m_171324_("cube");
        this.font = context.m_173586_();
        // The apex helper is an instance field, so the static flush must get hold of a renderer
        // instance before it can use it.
        this.apex = new StasisApexRenderer(this.crystalGlass, this.crystalInner,
                context.m_173586_());
    }

    /**
     * Can return null when no world is loaded. m_6922_ and flushApexAfterWeather both return early
     * in that case.
     */
    private ClientLevel clientLevel() {
        return Minecraft.m_91087_().f_91073_;
    }

    /**
     * Returns true for every emitter, whether or not it is in a field.
     */
    @Override
    public boolean m_5932_(StasisEmitterBlockEntity be) {
        return true;
    }

    /**
     * Besides being returned here, 256 is reused by m_142756_, which squares it into the distance
     * limit 65536.
     */
    @Override
    public int m_142163_() {
        return 256;
    }

    /**
     * When in a field, the test measures from the field box after m_82400_(16.0) instead of from
     * the block. An emitter whose own block is far away still renders while the camera is near its
     * field. The m_272282_ result is compared with 256 * 256 = 65536. Outside a field, the
     * interface's default test is used.
     */
    @Override
    public boolean m_142756_(StasisEmitterBlockEntity be, Vec3 cameraPos) {
        if (be.inField) {
            AABB box = new AABB(be.boxMinX, be.boxMinY, be.boxMinZ, be.boxMaxX, be.boxMaxY, be.boxMaxZ)
                    .m_82400_(16.0);
            return box.m_272282_(cameraPos) < m_142163_() * m_142163_();
        }
        return BlockEntityRenderer.super.m_142756_(be, cameraPos);
    }

    /**
     * Per-block entry point. The pose stack is at the block origin here, so world-space data on
     * the block entity is turned into block-local offsets by subtracting the block position.
     * Master emitters end by queueing themselves for the later flush.
     */
    @Override
    public void m_6922_(StasisEmitterBlockEntity be, float partialTick, PoseStack poseStack,
                                   MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ClientLevel level = clientLevel();
        if (level == null) {
            return;
        }
        // In a field, the synced style picks the colour. Otherwise the style comes from the block
        // state through stateStyle, which falls back to 1.
        float[] col = StasisStyle.color(be.inField ? be.style : stateStyle(be));
        long gameTime = level.m_46467_();
        // A continuous clock for all animation: tick 1000 with partialTick 0.25 gives 1000.25.
        float time = gameTime + partialTick;
        // The packed light for the crystal model. emit and beamVert hard-code the same constant
        // for every other vertex.
        int fullBright = 15728880;

        // Drawn before the field check, so the crystal appears in every state.
        drawMiniCrystal(poseStack, bufferSource, time, col, fullBright);

        // Without a field nothing is queued, so flushApexAfterWeather never sees this emitter.
        if (!be.inField) {
            drawIdleCircle(poseStack, bufferSource, col, time);
            return;
        }

        // Block origin in world coordinates. The target, box corners and pedestal are all shifted
        // by it to match the block-local pose.
        double bx = be.m_58899_().m_123341_();
        double by = be.m_58899_().m_123342_();
        double bz = be.m_58899_().m_123343_();
        Anim anim = animOf(be, gameTime, partialTick);
        // The larger horizontal side picks the band. For example, a 12 x 30 box gives span 30 and
        // the LARGE band.
        float span = fieldSpan(be);
        ScaleBand band = ScaleBand.of(span);
        float intensity = band.intensity;
        // Detail falls off with the distance from the camera to the field centre, not to the
        // block.
        float lod = lodFactor(cameraDistance(be));
        // 形成动画期间光束从晶体向顶点生长
        float grow = anim.kind == 1 ? anim.progress : 1f;
        revealOf(be, anim);
        // Field effects stay visible through a running shrink so they can fade out, even though
        // active is already false.
        boolean fieldVisible = be.active || (anim.kind == 3 && anim.running);
        // 形成动画期间未激活法阵随之放大
        float crystalScale = anim.kind == 1 ? anim.progress : 1f;

        float bob = Mth.m_14031_(time * 0.12f) * 0.06f;
        // The beam starts at the crystal's height of 1.92 above the block origin, the same base
        // height drawMiniCrystal translates to.
        final Vec3 from = new Vec3(0.5, 1.92 + bob, 0.5);
        final Vec3 target;
        target = new Vec3(be.targetX - bx, be.targetY - by, be.targetZ - bz);
        // Beam tip is from + (target - from) * grow. With from.y = 1.92, target.y = 11.92 and grow
        // = 0.5, the tip sits at y = 6.92.
        final Vec3 beamEnd = from.m_82549_(target.m_82546_(from).m_82490_(grow));

        // Sparks appear only while the formation is still playing. They follow the growing tip,
        // not the final apex.
        if (anim.kind == 1 && anim.running) {
            spawnGrowSparks(level, bx, by, bz, beamEnd);
        }

        // When active, the full-width beam, the orbit glyphs, both circles, the panel glow and the
        // beam particles are all drawn at band intensity.
        if (be.active) {
            drawBeaconBeam(poseStack, bufferSource, from, beamEnd, col, time, gameTime, partialTick,
                    band.beamRadius, band.beamGlow, 1.0f);
            // lod is 0 beyond 256 blocks from the field centre, which removes the text glyphs
            // entirely.
            if (lod > 0.0f) {
                drawOrbitGlyphs(poseStack, bufferSource, col, time, 0.85f * intensity,
                        band.glyphCount);
            }
            drawMagicCircles(poseStack, bufferSource, col, time, 0.85f * intensity, band, 1.0f);
            drawPanelGlow(poseStack, bufferSource, col, time);
            spawnBeamParticles(level, bx, by, bz, from, beamEnd, band, lod);
        } else {
            // 未激活：变细变暗的光柱与淡法阵
            drawBeaconBeam(poseStack, bufferSource, from, beamEnd, col, time, gameTime, partialTick,
                    band.beamRadius * 0.45f, band.beamGlow * 0.45f, 0.28f);
            drawMagicCircles(poseStack, bufferSource, col, time, 0.28f, band, crystalScale);
        }

        // Only the master emitter owns the pyramid, the pedestal beam, the bursts and the apex
        // queue. Non-master emitters stop after their own beam and circles.
        if (be.master) {
            // The four bottom corners run around the perimeter: minX/minZ, maxX/minZ, maxX/maxZ,
            // minX/maxZ. Entry i and entry (i + 1) & 3 are always adjacent, which drawPyramid,
            // drawPyramidWire and drawWallRunes rely on.
            Vec3[] corners = new Vec3[]{
                    new Vec3(be.boxMinX - bx, be.boxMinY - by, be.boxMinZ - bz),
                    new Vec3(be.boxMaxX - bx, be.boxMinY - by, be.boxMinZ - bz),
                    new Vec3(be.boxMaxX - bx, be.boxMinY - by, be.boxMaxZ - bz),
                    new Vec3(be.boxMinX - bx, be.boxMinY - by, be.boxMaxZ - bz)};
            AABB worldBox = new AABB(be.boxMinX, be.boxMinY, be.boxMinZ, be.boxMaxX, be.boxMaxY, be.boxMaxZ);
            // A visible field gets edge particles, with the apex converted back to world space.
            // Otherwise only a faint wireframe at alpha 0.32 outlines where the pyramid will be.
            if (fieldVisible) {
                spawnBoundaryParticles(level, worldBox, corners, target.m_82520_(bx, by, bz), col, band, lod);
            } else {
                drawPyramidWire(poseStack, bufferSource, corners, target, col, 0.32f);
            }

            // The white beam from apex to pedestal exists only while active or during a running
            // shrink.
            if (be.hasPedestal && (be.active || (anim.kind == 3 && anim.running))) {
                // 顶点到基座的白色光束
                Vec3 pedestal = new Vec3(be.pedestalX - bx, be.pedestalY - by, be.pedestalZ - bz);
                // During a shrink the alpha is 1 - progress, so a progress of 0.25 gives 0.75. The
                // result is clamped to [0, 1] before use.
                float beamAlpha = be.active ? 0.72f + 0.16f * Mth.m_14031_(time * 0.12f)
                        : 1.0f - anim.progress;
                // The target is already block-local here, so both ends of the pedestal beam are in
                // the same frame as the pose stack.
                drawBeaconBeam(poseStack, bufferSource, target, pedestal,
                        new float[]{1.0f, 1.0f, 1.0f}, time, gameTime, partialTick, 0.055f, 0.16f,
                        Mth.m_14036_(beamAlpha, 0.0f, 1.0f));
            }

            // Bursts fire once each, after their animation has finished, and are guarded by flags
            // on the block entity.
            triggerBursts(be, level, anim, band, col);

            // The list is cleared only by flushApexAfterWeather, which must run once per frame
            // after block entities have rendered.
            PENDING_APEX.add(be);
        }
    }

    /** 动画状态：类型、平滑后的进度与是否仍在播放。 */
    private static final class Anim {
        /** 0 无、1 形成、2 激活、3 收缩 */
        final int kind;
        /**
         * Smoothed progress in [0, 1]. IDLE uses 1, so callers that scale by progress draw at full
         * size.
         */
        final float progress;
        /**
         * False both when idle and once the duration has passed. triggerBursts waits for false
         * before it fires.
         */
        final boolean running;

        Anim(int kind, float progress, boolean running) {
            this.kind = kind;
            this.progress = progress;
            this.running = running;
        }

        /**
         * Shared result for kind 0 or an unset start time: kind 0, full progress, not running.
         */
        static final Anim IDLE = new Anim(0, 1.0f, false);
    }

    private static Anim animOf(StasisEmitterBlockEntity be, long gameTime, float partialTick) {
        int kind = be.animKind;
        // Long.MIN_VALUE in animStart marks a start time that has not been set. It is treated like
        // no animation at all.
        if (kind == 0 || be.animStart == Long.MIN_VALUE) {
            return Anim.IDLE;
        }
        int dur = kind == 1 ? FORM_TICKS : kind == 2 ? ACT_TICKS : DEACT_TICKS;
        // Elapsed ticks divided by the duration. Started at 100, gameTime 110 and partialTick 0.5
        // during a formation give 10.5 / 45 ≈ 0.233.
        float raw = (gameTime - be.animStart + partialTick) / dur;
        // A start time in the future yields progress 0 but running true, so the animation counts
        // as pending, not finished.
        if (raw <= 0.0f) {
            return new Anim(kind, 0.0f, true);
        }
        // At or past the end, progress is 1 and running is false. This is the state that triggers
        // the one-time bursts.
        if (raw >= 1.0f) {
            return new Anim(kind, 1.0f, false);
        }
        // smootherstep 缓入缓出
        float smooth = raw * raw * raw * (raw * (raw * 6.0f - 15.0f) + 10.0f);
        return new Anim(kind, smooth, true);
    }

    /** 领域效果的显现比例：激活时渐显、收缩时渐隐。 */
    private static float revealOf(StasisEmitterBlockEntity be, Anim anim) {
        // Activation fades effects in with progress, and a shrink fades them out. Any other kind,
        // formation included, shows everything or nothing depending on active.
        if (anim.kind == 2) {
            return anim.progress;
        }
        if (anim.kind == 3) {
            return 1.0f - anim.progress;
        }
        return be.active ? 1.0f : 0.0f;
    }

    /** 顶点晶体缩放：形成动画的最后 22% 才长出。 */
    private static float crystalScaleOf(Anim anim) {
        // Outside a formation the apex crystal is full size.
        if (anim.kind != 1) {
            return 1.0f;
        }
        // Progress 0.78 gives 0, 0.89 gives (0.11 / 0.22) = 0.5, and 1.0 gives 1. The crystal only
        // appears in the last stretch of formation.
        return Mth.m_14036_((anim.progress - 0.78f) / 0.22f, 0.0f, 1.0f);
    }

    /** 形成完成 / 激活完成时各爆发一次粒子。 */
    private static void triggerBursts(StasisEmitterBlockEntity be, ClientLevel level, Anim anim,
                                      ScaleBand band, float[] col) {
        // Nothing fires while an animation is playing. IDLE is also not running, but its kind 0
        // matches neither branch.
        if (anim.running) {
            return;
        }
        // Setting the flag first means later frames, which also see a finished formation, do not
        // burst again.
        if (anim.kind == 1 && !be.formBurstDone) {
            be.formBurstDone = true;
            // Formation burst: 70 particles at the apex, scaled down by band intensity.
            burst(level, be.targetX, be.targetY, be.targetZ, band, 70);
        } else if (anim.kind == 2 && !be.activateBurstDone) {
            be.activateBurstDone = true;
            // Activation burst: 110 particles plus dust, raised 1.3 * apexScale above the apex. In
            // the LARGE band that is 1.3 * 2.45 = 3.185 blocks.
            burst(level, be.targetX, be.targetY + 1.3f * band.apexScale, be.targetZ, band, 110);
            burstDust(level, be.targetX, be.targetY + 1.3f * band.apexScale, be.targetZ, col, band);
        }
    }

    /** 向四周扩散的混合粒子圈（随机方向）。 */
    private static void burst(ClientLevel level, double x, double y, double z, ScaleBand band, int count) {
        // Truncated count. 110 * 0.55 = 60.5 gives 60 particles in the SMALL band.
        int spawnCount = (int) (count * band.intensity);
        for (int i = 0; i < spawnCount; i++) {
            // A random angle and radius place each particle on a ring of 0.25 to 0.25 + 1.6 *
            // apexScale blocks, with height jittered by ±0.9.
            double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double r = 0.25 + level.f_46441_.m_188500_() * 1.6 * band.apexScale;
            // About 45% of particles use f_123810_ with a fixed upward speed of 0.06. The rest use
            // f_123760_ with small random drift on all axes.
            boolean rod = level.f_46441_.m_188501_() < 0.45f;
            level.m_7106_(
                    rod ? ParticleTypes.f_123810_ : ParticleTypes.f_123760_,
                    x + Math.cos(ang) * r,
                    y + (level.f_46441_.m_188500_() - 0.5) * 1.8,
                    z + Math.sin(ang) * r,
                    (level.f_46441_.m_188500_() - 0.5) * 0.04,
                    rod ? 0.06 : (level.f_46441_.m_188500_() - 0.5) * 0.04,
                    (level.f_46441_.m_188500_() - 0.5) * 0.04);
        }
    }

    /**
     * One dust particle at the centre plus 24 scattered in a cube of side 2.4 * apexScale, all
     * tinted with the field colour at size 1.1 and drifting up at 0.01.
     */
    private static void burstDust(ClientLevel level, double x, double y, double z, float[] col,
                                  ScaleBand band) {
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(col[0], col[1], col[2]), 1.1f);
        level.m_7106_(dust, x, y, z, 0.0, 0.0, 0.0);
        for (int i = 0; i < 24; i++) {
            level.m_7106_(dust,
                    x + (level.f_46441_.m_188500_() - 0.5) * 2.4 * band.apexScale,
                    y + (level.f_46441_.m_188500_() - 0.5) * 2.4 * band.apexScale,
                    z + (level.f_46441_.m_188500_() - 0.5) * 2.4 * band.apexScale,
                    0.0,
                    0.01,
                    0.0);
        }
    }

    /**
     * 形成期间在生长中的光束尖端随机冒出火花。
     *
     * @param tipLocal 尖端的装置局部坐标
     */
    private static void spawnGrowSparks(ClientLevel level, double bx, double by, double bz, Vec3 tipLocal) {
        // Called every time the block renders during a formation. Each call has a 55% chance of
        // one jittered particle within ±0.25 of the tip.
        if (level.f_46441_.m_188501_() < 0.55f) {
            level.m_7106_(ParticleTypes.f_123760_,
                    bx + tipLocal.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                    by + tipLocal.f_82480_ + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                    bz + tipLocal.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                    0.0, 0.02, 0.0);
        }
        // An independent 18% chance adds a rising particle exactly at the tip.
        if (level.f_46441_.m_188501_() < 0.18f) {
            level.m_7106_(ParticleTypes.f_123810_,
                    bx + tipLocal.f_82479_, by + tipLocal.f_82480_, bz + tipLocal.f_82481_,
                    0.0, 0.03, 0.0);
        }
    }

    /**
     * 在天气之后绘制本帧登记的主装置领域效果（顶点、金字塔、符文、激光），然后清空列表。
     */
    static void flushApexAfterWeather(PoseStack poseStack, MultiBufferSource bufferSource,
                                      float partialTick, Vec3 camPos) {
        // The first entry is only looked up when the list is non-empty, so the empty check comes
        // before the lookup.
        if (PENDING_APEX.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Fetches the renderer registered for the first queued emitter. This static method needs
        // an instance for its apex helper and font, and every queued entry uses that same
        // instance.
        BlockEntityRenderer<StasisEmitterBlockEntity> raw =
                mc.m_167982_().m_112265_(PENDING_APEX.get(0));
        // Without a level or the expected renderer type nothing can be drawn. The queue is still
        // emptied so it cannot grow across frames.
        if (level == null || !(raw instanceof StasisEmitterRenderer renderer)) {
            PENDING_APEX.clear();
            return;
        }
        long gameTime = level.m_46467_();
        float time = gameTime + partialTick;
        for (StasisEmitterBlockEntity be : PENDING_APEX) {
            // An emitter may have left its field or lost master status between queueing and the
            // flush. Such entries are skipped.
            if (!be.inField || !be.master) {
                continue;
            }
            float[] col = StasisStyle.color(be.style);
            float span = fieldSpan(be);
            ScaleBand band = ScaleBand.of(span);
            Anim anim = animOf(be, gameTime, partialTick);
            float crystalScale = crystalScaleOf(anim);
            float reveal = revealOf(be, anim);
            // The pose stack here is camera-relative, not block-local, so the apex is expressed
            // relative to the camera position.
            Vec3 camRelativeApex = new Vec3(be.targetX - camPos.f_82479_,
                    be.targetY - camPos.f_82480_, be.targetZ - camPos.f_82481_);
            double camDist = Math.sqrt(camRelativeApex.m_82556_());
            // The same 176-block cutoff as the 0.5 step in lodFactor. Beyond it, the apex drawing
            // and the mega rune satellites are reduced.
            boolean dense = camDist < 176.0;
            // Matches fieldVisible in m_6922_: active, or a shrink still running.
            boolean fxVisible = be.active || (anim.kind == 3 && anim.running);
            renderer.apex.render(poseStack, bufferSource, camRelativeApex, col, time,
                    fxVisible, band.apexScale, crystalScale, reveal, dense);
            if (fxVisible) {
                double bx = be.m_58899_().m_123341_();
                double by = be.m_58899_().m_123342_();
                double bz = be.m_58899_().m_123343_();
                Vec3[] corners = new Vec3[]{
                        new Vec3(be.boxMinX - bx, be.boxMinY - by, be.boxMinZ - bz),
                        new Vec3(be.boxMaxX - bx, be.boxMinY - by, be.boxMinZ - bz),
                        new Vec3(be.boxMaxX - bx, be.boxMinY - by, be.boxMaxZ - bz),
                        new Vec3(be.boxMinX - bx, be.boxMinY - by, be.boxMaxZ - bz)};
                Vec3 target = new Vec3(be.targetX - bx, be.targetY - by, be.targetZ - bz);
                // 切换到以装置为原点的相机相对坐标
                poseStack.m_85836_();
                poseStack.m_85837_(bx - camPos.f_82479_, by - camPos.f_82480_, bz - camPos.f_82481_);
                renderer.drawPyramid(poseStack, bufferSource, corners, target, col, time, band.intensity, reveal);
                renderer.drawMegaRune(poseStack, bufferSource, be, col, time, reveal, band, dense);
                // Wall sigils are dropped beyond 224 blocks, a shorter range than the pyramid and
                // floor rune.
                if (camDist < 224.0) {
                    renderer.drawWallRunes(poseStack, bufferSource, corners, target, col, time, reveal, band);
                }
                poseStack.m_85849_();
            }
            if (be.active) {
                // Lasers aim at the apex raised by a bob whose amplitude scales with apexScale
                // (0.12 * 2.45 = 0.294 in the LARGE band).
                float bob = Mth.m_14031_(time * 0.08f) * 0.12f * band.apexScale;
                AABB worldBox = new AABB(be.boxMinX, be.boxMinY, be.boxMinZ,
                        be.boxMaxX, be.boxMaxY, be.boxMaxZ);
                renderer.drawVictimLasers(poseStack, bufferSource, level, camPos, worldBox,
                        camRelativeApex.m_82520_(0.0, bob, 0.0), col, time, camDist);
                renderer.drawDeathLasers(poseStack, bufferSource, be, level, camPos,
                        camRelativeApex.m_82520_(0.0, bob, 0.0), col, time);
            }
        }
        // Clearing after the loop keeps entries that were skipped from carrying over to the next
        // frame.
        PENDING_APEX.clear();
    }

    private static int stateStyle(StasisEmitterBlockEntity be) {
        // Only an emitter block state supplies a style. Any other block yields style 1.
        return be.m_58900_().m_60734_() instanceof StasisEmitterBlock eb ? eb.style() : 1;
    }

    /** 领域水平方向的最大边长，决定尺度档位。 */
    private static float fieldSpan(StasisEmitterBlockEntity be) {
        // Uses only the X and Z extents, so field height never affects the band.
        return (float) Math.max(be.boxMaxX - be.boxMinX, be.boxMaxZ - be.boxMinZ);
    }

    /** 相机到领域中心（无领域时到装置）的距离。 */
    private static double cameraDistance(StasisEmitterBlockEntity be) {
        // With no f_91063_, the distance is 0 and lodFactor gives full detail.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91063_ == null) {
            return 0.0;
        }
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        // The field centre is the box midpoint. Without a field the point is the block's
        // horizontal centre at its base height.
        double fx = be.inField ? (be.boxMinX + be.boxMaxX) * 0.5 : be.m_58899_().m_123341_() + 0.5;
        double fy = be.inField ? (be.boxMinY + be.boxMaxY) * 0.5 : be.m_58899_().m_123342_();
        double fz = be.inField ? (be.boxMinZ + be.boxMaxZ) * 0.5 : be.m_58899_().m_123343_() + 0.5;
        return cam.m_82554_(new Vec3(fx, fy, fz));
    }

    /** 按距离分档的细节系数（粒子概率与环绕文字），超过 256 格为 0。 */
    private static float lodFactor(double dist) {
        // Step function: under 96 gives 1, under 176 gives 0.5, under 256 gives 0.25, otherwise 0.
        // For example, 120 blocks gives 0.5.
        if (dist < 96.0) {
            return 1.0f;
        }
        if (dist < 176.0) {
            return 0.5f;
        }
        if (dist < 256.0) {
            return 0.25f;
        }
        return 0.0f;
    }

    /** 按领域边长划分的三档视觉参数。 */
    private enum ScaleBand {
        /**
         * Each constant lists intensity, beam radius, beam glow radius, glyph count, beam particle
         * chance, edge particle chance and apex scale, in constructor order.
         */
        SMALL(0.55f, 0.05f, 0.09f, 4, 0.08f, 0.18f, 1.35f),
        MEDIUM(0.85f, 0.08f, 0.145f, 6, 0.22f, 0.38f, 1.85f),
        LARGE(1.2f, 0.11f, 0.195f, 8, 0.42f, 0.62f, 2.45f);

        /**
         * Multiplies circle and pyramid alpha and burst particle counts. At 1.2 in the LARGE band
         * some alphas go above 1 and are clamped in emit.
         */
        final float intensity;
        final float beamRadius;
        final float beamGlow;
        /**
         * drawOrbitGlyphs clamps this to between 3 and GLYPHS.length (8). The listed values 4, 6
         * and 8 pass through unchanged.
         */
        final int glyphCount;
        /**
         * The chance of one beam particle per render call, multiplied by lod. At 0.42 and lod 0.5
         * it becomes 0.21.
         */
        final float beamChance;
        /**
         * The per-call chance of one boundary particle, also multiplied by lod.
         */
        final float edgeChance;
        /** 顶点效果的缩放 */
        final float apexScale;

        ScaleBand(float intensity, float beamRadius, float beamGlow, int glyphCount,
                  float beamChance, float edgeChance, float apexScale) {
            this.intensity = intensity;
            this.beamRadius = beamRadius;
            this.beamGlow = beamGlow;
            this.glyphCount = glyphCount;
            this.beamChance = beamChance;
            this.edgeChance = edgeChance;
            this.apexScale = apexScale;
        }

        static ScaleBand of(float span) {
            // A span of exactly 10 is already MEDIUM, and a span of exactly 22 is already LARGE.
            if (span < 10.0f) {
                return SMALL;
            }
            if (span < 22.0f) {
                return MEDIUM;
            }
            return LARGE;
        }
    }

    /** 装置上方旋转浮动的微型终界晶体。 */
    private void drawMiniCrystal(PoseStack poseStack, MultiBufferSource bufferSource, float time,
                                 float[] col, int packedLight) {
        // Three layers are drawn without popping between them, so each later transform builds on
        // the earlier ones.
        float bob = Mth.m_14031_(time * 0.12f) * 0.05f;
        float spin = time * 3.0f;
        VertexConsumer consumer =
                bufferSource.m_6299_(RenderType.m_110473_(CRYSTAL_TEXTURE));

        poseStack.m_85836_();
        // Centred over the block at the 1.92 base height, then shrunk to 0.65 of model size.
        poseStack.m_252880_(0.5f, 1.92f + bob, 0.5f);
        poseStack.m_85841_(0.65f, 0.65f, 0.65f);
        // The spin about Axis.f_252436_ comes first, then a fixed π/3 turn about the unit XZ
        // diagonal, which tilts the cube onto a corner.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        poseStack.m_252781_(new org.joml.Quaternionf().setAngleAxis(
                (float) (Math.PI / 3.0), SIN_45, 0.0f, SIN_45));
        // Outer glass in the field colour at 0.85 alpha.
        crystalGlass.m_104306_(poseStack, consumer, packedLight, OverlayTexture.f_118083_,
                col[0], col[1], col[2], 0.85f);

        // Second glass shell at 0.65 * 0.875 ≈ 0.569 scale. It is tinted white at 0.55 alpha, with
        // the tilt and spin applied again in reverse order.
        poseStack.m_85841_(0.875f, 0.875f, 0.875f);
        poseStack.m_252781_(new org.joml.Quaternionf().setAngleAxis(
                (float) (Math.PI / 3.0), SIN_45, 0.0f, SIN_45));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        crystalGlass.m_104306_(poseStack, consumer, packedLight, OverlayTexture.f_118083_,
                1.0f, 1.0f, 1.0f, 0.55f);

        // Inner cube at 0.65 * 0.875 * 0.875 ≈ 0.498 scale, drawn opaque in the field colour.
        poseStack.m_85841_(0.875f, 0.875f, 0.875f);
        poseStack.m_252781_(new org.joml.Quaternionf().setAngleAxis(
                (float) (Math.PI / 3.0), SIN_45, 0.0f, SIN_45));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        crystalInner.m_104306_(poseStack, consumer, packedLight, OverlayTexture.f_118083_,
                col[0], col[1], col[2], 1.0f);
        poseStack.m_85849_();
    }

    /**
     * 仿信标的双层光柱：实心旋转核心加半透明外焰，从 from 指向 to。
     */
    private void drawBeaconBeam(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 from, Vec3 to,
                                float[] col, float time, long gameTime, float partialTick, float radius,
                                float glow, float alphaScale) {
        // The beam is built along +Y and then rotated, so any direction works without special
        // cases.
        Vec3 dir = to.m_82546_(from);
        double len = dir.m_82553_();
        // Shorter segments are skipped. This also keeps the division by len below away from zero,
        // for example when grow is near 0 at the start of formation.
        if (len < 0.05) {
            return;
        }
        Vec3 unit = dir.m_82490_(1.0 / len);

        poseStack.m_85836_();
        poseStack.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
        // Rotates local +Y onto the beam direction, so beamTube's height axis runs from `from` to
        // `to`.
        org.joml.Quaternionf orient =
                new org.joml.Quaternionf().rotationTo(0.0f, 1.0f, 0.0f,
                        (float) unit.f_82479_, (float) unit.f_82480_, (float) unit.f_82481_);
        poseStack.m_252781_(orient);

        // The phase loops every 40 ticks: floorMod keeps it in [0, 40) even for negative game
        // times, and partialTick smooths it.
        float phase = Math.floorMod(gameTime, 40L) + partialTick;
        float vOff = Mth.m_14187_(-phase * 0.2f - Mth.m_14143_(-phase * 0.1f));
        // The core texture repeats once every two blocks of beam length, scrolled by vOff.
        float vEnd = (float) len * 0.5f + vOff;
        // Over one 40-tick loop the rotation covers 40 * 2.25 = 90 degrees. The square tube looks
        // the same after a quarter turn, so the loop has no visible seam.
        float rot = phase * 2.25f - 45.0f;

        // The spin is pushed separately so it rotates the solid core only. The haze keeps the
        // unspun orientation.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rot));
        VertexConsumer solid = bufferSource.m_6299_(RenderType.m_110460_(BEAM_TEXTURE, false));
        beamTube(poseStack, solid, col, 1.0f * alphaScale, (float) len, radius, 0.0f, 1.0f, vEnd, vOff);
        poseStack.m_85849_();

        // Haze pass: a translucent render type at 18% alpha with the wider glow radius. Its
        // texture is stretched to one repeat per block.
        VertexConsumer haze = bufferSource.m_6299_(RenderType.m_110460_(BEAM_TEXTURE, true));
        beamTube(poseStack, haze, col, 0.18f * alphaScale, (float) len, glow, 0.0f, 1.0f,
                (float) len + vOff, vOff);
        poseStack.m_85849_();
    }

    /**
     * 沿 Y 轴、边长 2r 的四面光柱管。
     *
     * @param vTop    顶端的 v 坐标
     * @param vBottom 底端的 v 坐标
     */
    private void beamTube(PoseStack poseStack, VertexConsumer consumer, float[] col, float alpha,
                          float height, float r, float u0, float u1, float vTop, float vBottom) {
        // Sixteen vertices make four side quads, at z = +r, z = -r, x = +r and x = -r, each
        // spanning u1 to u0 across the face.
        org.joml.Matrix4f matrix = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normals = poseStack.m_85850_().m_252943_();
        float nr = -r;
        beamVert(consumer, matrix, normals, col, alpha, r, 0.0f, r, u1, vBottom);
        beamVert(consumer, matrix, normals, col, alpha, r, height, r, u1, vTop);
        beamVert(consumer, matrix, normals, col, alpha, nr, height, r, u0, vTop);
        beamVert(consumer, matrix, normals, col, alpha, nr, 0.0f, r, u0, vBottom);
        beamVert(consumer, matrix, normals, col, alpha, nr, 0.0f, nr, u1, vBottom);
        beamVert(consumer, matrix, normals, col, alpha, nr, height, nr, u1, vTop);
        beamVert(consumer, matrix, normals, col, alpha, r, height, nr, u0, vTop);
        beamVert(consumer, matrix, normals, col, alpha, r, 0.0f, nr, u0, vBottom);
        beamVert(consumer, matrix, normals, col, alpha, r, 0.0f, nr, u1, vBottom);
        beamVert(consumer, matrix, normals, col, alpha, r, height, nr, u1, vTop);
        beamVert(consumer, matrix, normals, col, alpha, r, height, r, u0, vTop);
        beamVert(consumer, matrix, normals, col, alpha, r, 0.0f, r, u0, vBottom);
        beamVert(consumer, matrix, normals, col, alpha, nr, 0.0f, r, u1, vBottom);
        beamVert(consumer, matrix, normals, col, alpha, nr, height, r, u1, vTop);
        beamVert(consumer, matrix, normals, col, alpha, nr, height, nr, u0, vTop);
        beamVert(consumer, matrix, normals, col, alpha, nr, 0.0f, nr, u0, vBottom);
    }

    /**
     * Every beam vertex gets normal (0, 1, 0), light 15728880 and no overlay. Unlike emit, alpha
     * is passed through without clamping.
     */
    private static void beamVert(VertexConsumer consumer, org.joml.Matrix4f matrix,
                                  org.joml.Matrix3f normals, float[] col, float alpha,
                                  float x, float y, float z, float u, float v) {
        consumer.m_252986_(matrix, x, y, z)
                .m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normals, 0.0f, 1.0f, 0.0f)
                .m_5752_();
    }

    /** 绕装置旋转的符文文字，始终面向相机。 */
    private void drawOrbitGlyphs(PoseStack poseStack, MultiBufferSource bufferSource, float[] col,
                                 float time, float alpha, int count) {
        // The glyphs are billboarded with the camera rotation, so they need the game renderer.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91063_ == null) {
            return;
        }
        int argb = packColor(col, alpha);
        Style style = Style.f_131099_.m_131150_(GALACTIC_FONT);
        // At least three glyphs are shown and never more than the eight words. A count of 4 shows
        // "stasis" through "lock".
        int shown = Math.max(3, Math.min(count, GLYPHS.length));
        for (int i = 0; i < shown; i++) {
            // The glyphs are spread evenly around the circle and the whole ring turns together.
            float ang = time * 0.045f + (float) (i * Math.PI * 2.0 / shown);
            // i % 3 stacks the glyphs on three tiers at heights 0.45, 0.93 and 1.41 above the
            // block base, each with a small wobble.
            float y = 0.45f + (i % 3) * 0.48f + Mth.m_14031_(time * 0.08f + i) * 0.05f;
            float radius = 0.95f;
            float x = 0.5f + Mth.m_14089_(ang) * radius;
            float z = 0.5f + Mth.m_14031_(ang) * radius;

            poseStack.m_85836_();
            poseStack.m_252880_(x, y, z);
            // Turns the text to face the camera before scaling.
            poseStack.m_252781_(mc.f_91063_.m_109153_().m_253121_());
            // The negative X and Y scale flips the font's downward-growing glyphs upright. One
            // font unit becomes 0.018 blocks.
            poseStack.m_85841_(-0.018f, -0.018f, 0.018f);
            Component text = Component.m_237113_(GLYPHS[i]).m_130948_(style);
            // Shifting by half the measured width centres each word on its orbit point.
            float w = font.m_92852_(text);
            font.m_272077_(text, -w * 0.5f, 0.0f, argb, false,
                    poseStack.m_85850_().m_252922_(), bufferSource,
                    Font.DisplayMode.SEE_THROUGH, 0, 15728880);
            poseStack.m_85849_();
        }
    }

    /** 底部与晶体高度两圈旋转法阵（SMALL 档只画底圈）。 */
    private void drawMagicCircles(PoseStack poseStack, MultiBufferSource bufferSource, float[] col,
                                  float time, float alpha, ScaleBand band, float scale) {
        // Skips drawing while crystalScale is still near zero at the start of formation.
        if (scale <= 0.02f) {
            return;
        }
        // Lifts the colour 38% toward white before drawing.
        float[] bright = brighten(col, 0.38f);
        // Ground circle 0.08 above the block base, radius 1.22. Alpha 0.85 * 1.2 * 1.15 ≈ 1.17 in
        // the LARGE band, which emit clamps to 1.
        drawCircle(poseStack, bufferSource, 0.5f, 0.08f, 0.5f, 1.22f * scale, bright, time * 1.4f, alpha * 1.15f);
        // The second circle sits at crystal height, turning the opposite way and faster.
        if (band != ScaleBand.SMALL) {
            drawCircle(poseStack, bufferSource, 0.5f, 1.92f, 0.5f, 0.58f * scale, bright, -time * 2.6f, alpha * 0.95f);
        }
    }

    /** 无领域时晶体下方的待机法阵。 */
    private void drawIdleCircle(PoseStack poseStack, MultiBufferSource bufferSource, float[] col,
                                float time) {
        // Floats below the crystal at about 1.55 with its own slower bob, using the same
        // brightened colour as the active ground circle.
        float bob = Mth.m_14031_(time * 0.05f) * 0.04f;
        drawCircle(poseStack, bufferSource, 0.5f, 1.55f + bob, 0.5f, 0.42f,
                brighten(col, 0.38f), time * 1.4f, 0.85f);
    }

    /**
     * Moves to the centre point and turns about the vertical axis before the flat quad is emitted.
     */
    private void drawCircle(PoseStack poseStack, MultiBufferSource bufferSource, float x, float y,
                            float z, float radius, float[] col, float angle, float alpha) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(angle));
        drawCircleRaw(poseStack, bufferSource, radius, col, alpha, CIRCLE_TEXTURE);
        poseStack.m_85849_();
    }

    /** 单片水平法阵四边形，全亮。 */
    private void drawCircleRaw(PoseStack poseStack, MultiBufferSource bufferSource, float radius,
                               float[] col, float alpha, ResourceLocation texture) {
        // One flat square of side 2 * radius in the XZ plane, with UVs 0 to 1 and an upward
        // normal. Each texture gets its own buffer from StasisRenderTypes.fx.
        VertexConsumer consumer =
                bufferSource.m_6299_(StasisRenderTypes.fx(texture));
        org.joml.Matrix4f matrix = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normals = poseStack.m_85850_().m_252943_();
        float r = radius;
        emit(consumer, matrix, normals, col, alpha, -r, 0.0f, -r, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        emit(consumer, matrix, normals, col, alpha, -r, 0.0f, r, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f);
        emit(consumer, matrix, normals, col, alpha, r, 0.0f, r, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f);
        emit(consumer, matrix, normals, col, alpha, r, 0.0f, -r, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f);
    }

    /**
     * 装置面板与晶体托四个侧面上的发光贴片，随时间脉动。
     */
    private void drawPanelGlow(PoseStack poseStack, MultiBufferSource bufferSource, float[] col, float time) {
        // The panel glow and the holder spots below share this pulse.
        float pulse = 0.55f + 0.30f * Mth.m_14031_(time * 0.18f);
        VertexConsumer consumer =
                bufferSource.m_6299_(RenderType.m_234338_(PANEL_GLOW_TEXTURE));
        org.joml.Matrix4f matrix = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normals = poseStack.m_85850_().m_252943_();
        // Horizontal span of the panel faces. Each quad is pushed 0.004 beyond the span edge, so
        // it lies just outside the surface at that coordinate instead of on it.
        float uMin = 0.252f;
        float uMax = 0.748f;
        float y0 = 0.58f;
        float y1 = 1.08f;
        // With Axis.f_252403_, glowFace places quads in z = off planes. The other axis places them
        // in x = off planes, which covers all four sides.
        glowFace(consumer, matrix, normals, col, pulse, uMin, uMax, y0, y1, uMin - 0.004f, Axis.f_252403_);
        glowFace(consumer, matrix, normals, col, pulse, uMin, uMax, y0, y1, uMax + 0.004f, Axis.f_252403_);
        glowFace(consumer, matrix, normals, col, pulse, uMin, uMax, y0, y1, uMin - 0.004f, Axis.f_252529_);
        glowFace(consumer, matrix, normals, col, pulse, uMin, uMax, y0, y1, uMax + 0.004f, Axis.f_252529_);

        // 上方晶体托（u∈[0.372,0.628], y∈[1.55,1.70]）的光斑
        VertexConsumer spot =
                bufferSource.m_6299_(RenderType.m_234338_(GLOW_SPOT_TEXTURE));
        org.joml.Matrix4f spotMatrix = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f spotNormals = poseStack.m_85850_().m_252943_();
        float spotU0 = 0.372f;
        float spotU1 = 0.628f;
        float spotY0 = 1.55f;
        float spotY1 = 1.70f;
        // The spots follow the same pulse but stay brighter, from 0.45 plus a quarter of the
        // pulse.
        float spotAlpha = 0.45f + 0.25f * pulse;
        glowFace(spot, spotMatrix, spotNormals, col, spotAlpha,
                spotU0, spotU1, spotY0, spotY1, spotU0 - 0.004f, Axis.f_252403_);
        glowFace(spot, spotMatrix, spotNormals, col, spotAlpha,
                spotU0, spotU1, spotY0, spotY1, spotU1 + 0.004f, Axis.f_252403_);
        glowFace(spot, spotMatrix, spotNormals, col, spotAlpha,
                spotU0, spotU1, spotY0, spotY1, spotU0 - 0.004f, Axis.f_252529_);
        glowFace(spot, spotMatrix, spotNormals, col, spotAlpha,
                spotU0, spotU1, spotY0, spotY1, spotU1 + 0.004f, Axis.f_252529_);
    }

    /** 单片双面发光面：axis 为 Z 时贴在 z=off 平面，否则贴在 x=off 平面；u0/u1 为面内水平范围。 */
    private static void glowFace(VertexConsumer consumer, org.joml.Matrix4f matrix,
                                  org.joml.Matrix3f normals, float[] col, float alpha,
                                  float u0, float u1, float y0, float y1, float off, Axis axis) {
        // The quads are double-sided. V runs from 1 at y0 to 0 at y1, so the texture stands
        // upright on the face.
        if (axis == Axis.f_252403_) {
            quad2(consumer, matrix, normals, col, alpha,
                    u0, y0, off, 0.0f, 1.0f,
                    u1, y0, off, 1.0f, 1.0f,
                    u1, y1, off, 1.0f, 0.0f,
                    u0, y1, off, 0.0f, 0.0f,
                    0.0f, 0.0f, 1.0f);
        } else {
            quad2(consumer, matrix, normals, col, alpha,
                    off, y0, u0, 0.0f, 1.0f,
                    off, y0, u1, 1.0f, 1.0f,
                    off, y1, u1, 1.0f, 0.0f,
                    off, y1, u0, 0.0f, 0.0f,
                    1.0f, 0.0f, 0.0f);
        }
    }

    /** 双面四边形：正反两面各发出四个顶点，法线固定。 */
    private static void quad2(VertexConsumer consumer, org.joml.Matrix4f matrix,
                              org.joml.Matrix3f normals, float[] col, float alpha,
                              float x0, float y0, float z0, float u0, float v0,
                              float x1, float y1, float z1, float u1, float v1,
                              float x2, float y2, float z2, float u2, float v2,
                              float x3, float y3, float z3, float u3, float v3,
                              float nx, float ny, float nz) {
        // The first four vertices give one winding and the last four repeat them in reverse. Both
        // sides are emitted with the same fixed normal.
        emit(consumer, matrix, normals, col, alpha, x0, y0, z0, u0, v0, nx, ny, nz);
        emit(consumer, matrix, normals, col, alpha, x1, y1, z1, u1, v1, nx, ny, nz);
        emit(consumer, matrix, normals, col, alpha, x2, y2, z2, u2, v2, nx, ny, nz);
        emit(consumer, matrix, normals, col, alpha, x3, y3, z3, u3, v3, nx, ny, nz);
        emit(consumer, matrix, normals, col, alpha, x3, y3, z3, u3, v3, nx, ny, nz);
        emit(consumer, matrix, normals, col, alpha, x2, y2, z2, u2, v2, nx, ny, nz);
        emit(consumer, matrix, normals, col, alpha, x1, y1, z1, u1, v1, nx, ny, nz);
        emit(consumer, matrix, normals, col, alpha, x0, y0, z0, u0, v0, nx, ny, nz);
    }

    /** 四面汇聚到顶点的能量面：随 reveal 从顶点向底边展开，接近完全显现时再淡入底面。 */
    private void drawPyramid(PoseStack poseStack, MultiBufferSource bufferSource, Vec3[] corners,
                             Vec3 apex, float[] col, float time, float intensity, float reveal) {
        // Below this reveal the faces would collapse into the apex, so nothing is drawn.
        if (reveal <= 0.02f) {
            return;
        }
        VertexConsumer faces = bufferSource
                .m_6299_(StasisRenderTypes.fxTriangles(FIELD_TEXTURE));
        org.joml.Matrix4f matrix = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normals = poseStack.m_85850_().m_252943_();
        // Face alpha is small (about 0.24) and scaled by band intensity.
        float pulse = (0.24f + 0.025f * Mth.m_14031_(time * 0.045f)) * intensity;
        float scroll = time * 0.008f;
        float uvScale = 0.18f;
        Vec3[] revealedCorners = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            // Base corners are pulled toward the apex by 1 - reveal. At reveal 0.25 each corner is
            // 75% of the way to the apex, so the faces grow down from the tip.
            Vec3 start = lerpTo(corners[i], apex, 1.0f - reveal);
            // i + 1 & 3 parses as (i + 1) & 3 because + binds tighter than &, which wraps corner 3
            // back to corner 0.
            Vec3 end = lerpTo(corners[i + 1 & 3], apex, 1.0f - reveal);
            revealedCorners[i] = start;
            // U runs along the base edge and V up the slant, both in blocks times uvScale. The
            // apex takes the middle U, so the texture keeps its size as the faces grow.
            float edge = (float) start.m_82554_(end) * uvScale;
            float rise = (float) start.m_82554_(apex) * uvScale;
            triangle(faces, matrix, normals, col, pulse,
                    (float) start.f_82479_, (float) start.f_82480_, (float) start.f_82481_,
                    0.0f, scroll,
                    (float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_,
                    edge, scroll,
                    (float) apex.f_82479_, (float) apex.f_82480_, (float) apex.f_82481_,
                    edge * 0.5f, scroll + rise);
        }

        Vec3 c0 = corners[0];
        Vec3 c1 = corners[1];
        Vec3 c2 = corners[2];
        Vec3 c3 = corners[3];
        // The floor fades in over the last quarter of reveal: 0.875 gives 0.5. The floor uses the
        // full, unshrunk corners.
        float bottomFade = Mth.m_14036_((reveal - 0.75f) / 0.25f, 0.0f, 1.0f);
        if (bottomFade > 0.01f) {
            VertexConsumer floor = bufferSource
                    .m_6299_(StasisRenderTypes.fx(FIELD_TEXTURE));
            org.joml.Matrix4f floorMatrix = poseStack.m_85850_().m_252922_();
            org.joml.Matrix3f floorNormals = poseStack.m_85850_().m_252943_();
            float ux = (float) (c1.f_82479_ - c0.f_82479_) * uvScale;
            float uz = (float) (c3.f_82481_ - c0.f_82481_) * uvScale;
            // With c0 to c1 along +X and c0 to c3 along +Z, quad computes the cross product
            // (1,0,0) × (0,0,1) = (0,-1,0), so the floor normal points down. The quad is
            // double-sided.
            quad(floor, floorMatrix, floorNormals, col, pulse * 0.55f * bottomFade,
                    (float) c0.f_82479_, (float) c0.f_82480_, (float) c0.f_82481_, 0.0f, 0.0f,
                    (float) c1.f_82479_, (float) c1.f_82480_, (float) c1.f_82481_, ux, 0.0f,
                    (float) c2.f_82479_, (float) c2.f_82480_, (float) c2.f_82481_, ux, uz,
                    (float) c3.f_82479_, (float) c3.f_82480_, (float) c3.f_82481_, 0.0f, uz);
        }
        float edgePulse = 0.86f + 0.08f * Mth.m_14031_(time * 0.075f);
        // Outlines the shrunken corners in a brighter colour, with alpha also scaled by reveal so
        // the edges fade with the faces.
        drawPyramidWire(poseStack, bufferSource, revealedCorners, apex, brighten(col, 0.30f), 0.72f * intensity * edgePulse * reveal);
    }

    /**
     * t = 0 returns `from` and t = 1 returns `to`, blending each axis with Mth.m_14139_.
     */
    private static Vec3 lerpTo(Vec3 from, Vec3 to, float t) {
        return new Vec3(Mth.m_14139_(t, from.f_82479_, to.f_82479_),
                Mth.m_14139_(t, from.f_82480_, to.f_82480_),
                Mth.m_14139_(t, from.f_82481_, to.f_82481_));
    }

    /** 金字塔线框：四条底边与四条侧棱。 */
    private void drawPyramidWire(PoseStack poseStack, MultiBufferSource bufferSource,
                                 Vec3[] corners, Vec3 apex, float[] col, float alpha) {
        // Eight segments: the four base edges and the four slant edges. When corners coincide with
        // the apex, the zero-length slant edges are dropped inside line.
        VertexConsumer lines = bufferSource.m_6299_(RenderType.m_110504_());
        PoseStack.Pose pose = poseStack.m_85850_();
        for (int i = 0; i < 4; i++) {
            Vec3 a = corners[i];
            Vec3 b = corners[(i + 1) & 3];
            line(lines, pose, a, b, col, alpha);
            line(lines, pose, a, apex, col, alpha);
        }
    }

    /** 领域底面中心的巨型法阵；近处且足够大时再环绕一圈小法阵。 */
    private void drawMegaRune(PoseStack poseStack, MultiBufferSource bufferSource,
                              StasisEmitterBlockEntity be, float[] col, float time, float reveal,
                              ScaleBand band, boolean dense) {
        // Skips drawing at almost no reveal, the same threshold drawPyramid uses.
        if (reveal <= 0.02f) {
            return;
        }
        double bx = be.m_58899_().m_123341_();
        double by = be.m_58899_().m_123342_();
        double bz = be.m_58899_().m_123343_();
        double cx = (be.boxMinX + be.boxMaxX) * 0.5 - bx;
        // 略高于底面以免与地面重叠
        double cy = be.boxMinY - by + 0.03;
        double cz = (be.boxMinZ + be.boxMaxZ) * 0.5 - bz;
        // The radius is 44% of the shorter side. A 10 x 14 box gives 4.4, which picks MEGA_RUNE_B
        // below.
        float radius = (float) Math.min(be.boxMaxX - be.boxMinX, be.boxMaxZ - be.boxMinZ) * 0.44f;
        // Radius below 0.6 means a shorter side under about 1.36 blocks. Such fields get no floor
        // rune.
        if (radius < 0.6f) {
            return;
        }
        ResourceLocation tex = radius < 3.0f ? MEGA_RUNE_A
                : radius < 7.0f ? MEGA_RUNE_B : MEGA_RUNE_C;
        // The rune grows from 20% to full size as reveal goes from 0 to 1. Y stays 1 because the
        // quad is flat.
        float scale = 0.2f + 0.8f * reveal;

        poseStack.m_85836_();
        poseStack.m_85837_(cx, cy, cz);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 0.7f));
        poseStack.m_85841_(scale, 1.0f, scale);
        drawCircleRaw(poseStack, bufferSource, radius, col, 0.95f * reveal, tex);
        poseStack.m_85849_();

        // Satellites need a radius of at least 1.8 and a camera within 176 blocks of the apex.
        if (radius < 1.8f || !dense) {
            return;
        }
        // 4, 6 or 8 satellites by band, spaced evenly.
        int count = band == ScaleBand.SMALL ? 4 : band == ScaleBand.MEDIUM ? 6 : 8;
        // The orbit is 80% of the rune radius. Each satellite has a radius of at least 0.5, so a
        // radius-4.4 rune gives max(0.5, 0.748) = 0.748. Both shrink with the reveal scale.
        float orbit = radius * 0.80f * scale;
        float satR = Math.max(0.5f, radius * 0.17f) * scale;
        float[] bright = brighten(col, 0.35f);
        poseStack.m_85836_();
        // Raised 0.012 more, so the satellites sit just above the mega rune instead of on the same
        // plane.
        poseStack.m_85837_(cx, cy + 0.012, cz);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 0.45f));
        for (int i = 0; i < count; i++) {
            float ang = (float) (i * Math.PI * 2.0 / count);
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(ang) * orbit, 0.0f, Mth.m_14031_(ang) * orbit);
            // The i * 40 term offsets each satellite's own spin, so neighbours do not turn in
            // lockstep.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-time * 1.6f + i * 40.0f));
            drawCircleRaw(poseStack, bufferSource, satR, bright, 0.9f * reveal, CIRCLE_TEXTURE);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    /**
     * 四个侧面上的旋转符印（光晕 + 符印 + 反转小环），在显现末段弹出；SMALL 档不画。
     */
    private void drawWallRunes(PoseStack poseStack, MultiBufferSource bufferSource, Vec3[] corners,
                               Vec3 apex, float[] col, float time, float reveal, ScaleBand band) {
        // Skipped at SMALL band, regardless of reveal.
        if (band == ScaleBand.SMALL) {
            return;
        }
        // Smoothstep over the last 22% of reveal. Reveal 0.89 gives 0.5, which remaps to 0.5.
        float pop = Mth.m_14036_((reveal - 0.78f) / 0.22f, 0.0f, 1.0f);
        pop = pop * pop * (3.0f - 2.0f * pop);
        if (pop <= 0.02f) {
            return;
        }

        VertexConsumer sigil = bufferSource
                .m_6299_(StasisRenderTypes.fx(FACE_SIGIL_TEXTURE));
        VertexConsumer halo = bufferSource
                .m_6299_(StasisRenderTypes.fx(GLOW_SPOT_TEXTURE));
        VertexConsumer ring = bufferSource
                .m_6299_(StasisRenderTypes.fx(CIRCLE_TEXTURE));
        // All three layers share one matrix. The face placement is computed by hand in faceQuad,
        // not with pose stack pushes.
        org.joml.Matrix4f matrix = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normals = poseStack.m_85850_().m_252943_();
        float[] bright = brighten(col, 0.62f);
        float[] soft = brighten(col, 0.25f);
        float breathe = 0.5f + 0.5f * Mth.m_14031_(time * 0.05f);
        float alpha = (0.88f + 0.06f * Mth.m_14031_(time * 0.065f)) * pop;
        float spin = time * 0.22f;
        float counter = -time * 0.34f;
        for (int i = 0; i < 4; i++) {
            Vec3 a = corners[i];
            Vec3 b = corners[i + 1 & 3];
            Vec3 mid = a.m_82549_(b).m_82490_(0.5);
            // u runs along the base edge. v points from the edge's midpoint up to the apex, so
            // both lie in the face plane.
            Vec3 u = b.m_82546_(a);
            Vec3 v = apex.m_82546_(mid);
            double uLen = u.m_82553_();
            double vLen = v.m_82553_();
            // Edges or slants shorter than 0.2 blocks give no stable basis, so that face is
            // skipped.
            if (uLen < 0.2 || vLen < 0.2) {
                continue;
            }
            u = u.m_82490_(1.0 / uLen);
            v = v.m_82490_(1.0 / vLen);
            // v × u gives the face normal. It comes out near zero when v and u are parallel, which
            // the next check catches.
            Vec3 outward = v.m_82537_(u);
            if (outward.m_82556_() < 1.0e-8) {
                continue;
            }
            outward = outward.m_82541_();
            // 放在侧面中线 42% 高处，并沿法线外移一点
            Vec3 face = mid.m_82549_(v.m_82490_(vLen * 0.42));
            // Lifting 0.075 along the normal keeps the sigil off the pyramid face it covers.
            Vec3 origin = face.m_82549_(outward.m_82490_(0.075));
            // Half-size is the smaller of 17% of the base and 15% of the slant, times pop. A base
            // of 10 and a slant of 8 give min(1.7, 1.2) = 1.2.
            float size = (float) Math.min(uLen * 0.17, vLen * 0.15) * pop;
            // Small faces, or faces early in the pop-in, are skipped. At pop 0.4 the 1.2 example
            // drops to 0.48, under 0.52.
            if (size < 0.52f) {
                continue;
            }
            // Three layers, back to front: a breathing halo at 1.75x, the sigil at 1.18x spinning
            // one way, and a ring at 0.52x spinning the other.
            faceQuad(halo, matrix, normals, soft, (0.16f + 0.10f * breathe) * pop, origin, u, v, outward,
                    size * 1.75f, 0.0f);
            faceQuad(sigil, matrix, normals, bright, alpha, origin, u, v, outward,
                    size * 1.18f, spin);
            faceQuad(ring, matrix, normals, bright, alpha * 0.85f, origin, u, v, outward,
                    size * 0.52f, counter);
        }
    }

    /** 在侧面平面内按角度旋转的贴面四边形。 */
    private static void faceQuad(VertexConsumer consumer, org.joml.Matrix4f matrix,
                                 org.joml.Matrix3f normals, float[] col, float alpha,
                                 Vec3 origin, Vec3 u, Vec3 v, Vec3 outward, float size,
                                 float degrees) {
        // 0.017453292 is π / 180, converting the degree argument to radians.
        float rad = degrees * 0.017453292f;
        float cs = Mth.m_14089_(rad);
        float sn = Mth.m_14031_(rad);
        // Rotates the in-plane basis: u' = u·cos + v·sin and v' = v·cos − u·sin. The quad turns
        // within the face without leaving its plane.
        double ux = u.f_82479_ * cs + v.f_82479_ * sn;
        double uy = u.f_82480_ * cs + v.f_82480_ * sn;
        double uz = u.f_82481_ * cs + v.f_82481_ * sn;
        double vx = v.f_82479_ * cs - u.f_82479_ * sn;
        double vy = v.f_82480_ * cs - u.f_82480_ * sn;
        double vz = v.f_82481_ * cs - u.f_82481_ * sn;
        // size is a half-extent, so a quad spans 2 * size along each rotated axis. The quad is
        // single-sided, facing outward.
        float extent = size;
        emit(consumer, matrix, normals, col, alpha,
                (float) (origin.f_82479_ - ux * extent - vx * extent),
                (float) (origin.f_82480_ - uy * extent - vy * extent),
                (float) (origin.f_82481_ - uz * extent - vz * extent), 0.0f, 1.0f,
                (float) outward.f_82479_, (float) outward.f_82480_, (float) outward.f_82481_);
        emit(consumer, matrix, normals, col, alpha,
                (float) (origin.f_82479_ + ux * extent - vx * extent),
                (float) (origin.f_82480_ + uy * extent - vy * extent),
                (float) (origin.f_82481_ + uz * extent - vz * extent), 1.0f, 1.0f,
                (float) outward.f_82479_, (float) outward.f_82480_, (float) outward.f_82481_);
        emit(consumer, matrix, normals, col, alpha,
                (float) (origin.f_82479_ + ux * extent + vx * extent),
                (float) (origin.f_82480_ + uy * extent + vy * extent),
                (float) (origin.f_82481_ + uz * extent + vz * extent), 1.0f, 0.0f,
                (float) outward.f_82479_, (float) outward.f_82480_, (float) outward.f_82481_);
        emit(consumer, matrix, normals, col, alpha,
                (float) (origin.f_82479_ - ux * extent + vx * extent),
                (float) (origin.f_82480_ - uy * extent + vy * extent),
                (float) (origin.f_82481_ - uz * extent + vz * extent), 0.0f, 0.0f,
                (float) outward.f_82479_, (float) outward.f_82480_, (float) outward.f_82481_);
    }

    /**
     * 从领域内的掉落物与非玩家生物连向顶点的激光，并在近处画头顶符文圈与下落文字。
     */
    private void drawVictimLasers(PoseStack poseStack, MultiBufferSource bufferSource,
                                  ClientLevel level, Vec3 camPos, AABB worldBox, Vec3 apexCamRel,
                                  float[] col, float time, double camDist) {
        // The caps count entities in level iteration order, so the entities found first get lasers
        // when there are many.
        int drawn = 0;
        int scripts = 0;
        int itemDrawn = 0;
        // Beyond 88 blocks only 8 creature lasers are drawn, and item lasers stop altogether.
        int laserCap = camDist < 88.0 ? LASER_CAP : 8;
        boolean showScript = camDist < 56.0;
        boolean showRune = camDist < 64.0;
        boolean showItemBeam = camDist < 88.0;
        // Walks all entities from level.m_104735_(), skipping those for which m_213877_ is true.
        for (Entity e : level.m_104735_()) {
            if (e.m_213877_()) {
                continue;
            }
            AABB bb = e.m_20191_();
            Vec3 center = bb.m_82399_();

            // Only entities whose box StasisGeometry.overlaps reports as touching the field box
            // are handled.
            if (!StasisGeometry.overlaps(worldBox, bb)) {
                continue;
            }

            // Items get a thin 0.07 laser and nothing else. Their entity id sets the spin phase.
            if (e instanceof ItemEntity) {
                if (showItemBeam && itemDrawn < ITEM_LASER_CAP) {
                    itemDrawn++;
                    Vec3 from = center.m_82546_(camPos);
                    drawGuardianLaser(poseStack, bufferSource, from, apexCamRel, col, time,
                            0.07f, e.m_19879_());
                }
                continue;
            }

            // Players and non-living entities get no effects.
            if (!(e instanceof LivingEntity living) || e instanceof Player) {
                continue;
            }
            Vec3 from = center.m_82546_(camPos);
            // Body size is the largest box dimension. It sizes both the boss rune and the laser.
            float body = (float) Math.max(Math.max(bb.m_82362_(), bb.m_82376_()), bb.m_82385_());
            // Shown within 64 blocks when m_21233_ exceeds BOSS_BODY_RUNE_HEALTH.
            if (showRune && living.m_21233_() > BOSS_BODY_RUNE_HEALTH) {
                drawBossBodyRune(poseStack, bufferSource, from, body, time, living);
            }
            // Script is shown within 56 blocks, for up to 48 entities.
            if (showScript && scripts < SCRIPT_CAP) {
                scripts++;
                drawFallingScript(poseStack, bufferSource, e, camPos, col, time);
            }
            // The laser cap skips only the laser. Runes and script are still drawn for entities
            // past the cap.
            if (drawn >= laserCap) {
                continue;
            }
            drawn++;
            // 16% of body size, clamped to [0.09, 0.48]. A body of 0.6 gives 0.096, 2 gives 0.32,
            // and 4 gives 0.64, which is clamped to 0.48.
            float radius = Math.max(LASER_MIN_RADIUS, body * 0.16f);
            radius = Math.min(radius, 0.48f);
            drawGuardianLaser(poseStack, bufferSource, from, apexCamRel, col, time, radius, e.m_19879_());
        }
    }

    /**
     * 高生命值生物头顶旋转的金色符文圈，半径随体型变化。
     */
    private void drawBossBodyRune(PoseStack poseStack, MultiBufferSource bufferSource,
                                  Vec3 centerCamRel, float bodySize, float time,
                                  LivingEntity living) {
        // 85% of body size, clamped to [0.85, 4.2].
        float radius = Mth.m_14036_(bodySize * 0.85f, 0.85f, 4.2f);
        float[] gold = new float[]{1.0f, 0.88f, 0.42f};
        float bob = Mth.m_14031_(time * 0.09f) * 0.08f;
        // Floats above the box centre by 55% of m_20206_ plus 0.55 and a small bob.
        double yOff = living.m_20206_() * 0.55 + 0.55 + bob;
        poseStack.m_85836_();
        poseStack.m_85837_(centerCamRel.f_82479_, centerCamRel.f_82480_ + yOff, centerCamRel.f_82481_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 1.6f));
        drawCircleRaw(poseStack, bufferSource, radius, gold, 0.92f, SIMPLE_RUNE_TEXTURE);
        poseStack.m_85849_();
    }

    /** 在生物头顶分四列循环下落的符文文字。 */
    private void drawFallingScript(PoseStack poseStack, MultiBufferSource bufferSource, Entity e,
                                   Vec3 camPos, float[] col, float time) {
        // The script is billboarded with the camera rotation, so it needs the game renderer.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91063_ == null) {
            return;
        }
        AABB bb = e.m_20191_();
        float cycle = 28.0f;
        float cx = (float) (bb.m_82399_().f_82479_ - camPos.f_82479_);
        float cz = (float) (bb.m_82399_().f_82481_ - camPos.f_82481_);
        float top = (float) (bb.f_82292_ - camPos.f_82480_);
        // Width is capped at 1.8, so wide entities do not spread the columns or enlarge the text
        // without limit.
        float width = Math.min((float) bb.m_82362_(), 1.8f);
        Style style = Style.f_131099_.m_131150_(GALACTIC_FONT);
        int columns = 4;
        for (int colIdx = 0; colIdx < columns; colIdx++) {
            // Each column cycles every 28 time units. The entity id * 7 and column * 11 offsets
            // keep entities and columns out of step.
            float phase = (time * 1.35f + e.m_19879_() * 7.0f + colIdx * 11.0f) % cycle;
            float drop = phase / cycle;
            // Fades in over the first 8% of the drop and out over the last 22%. A drop of 0.9
            // gives 0.1 / 0.22 ≈ 0.45.
            float fade = drop < 0.08f ? drop / 0.08f : drop > 0.78f ? (1.0f - drop) / 0.22f : 1.0f;
            if (fade <= 0.02f) {
                continue;
            }
            // 每完成一次下落换下一个文字
            float xOff = (colIdx - (columns - 1) * 0.5f) * (0.22f + width * 0.12f);
            // Text falls from 1.15 above the box top to 0.9 below it over one cycle.
            float y = top + 1.15f - drop * 2.05f;
            // The integer part of the same expression divided by cycle goes up by one each time
            // phase wraps, so the word changes with every fall. floorMod keeps the index in [0,
            // 8).
            int idx = Math.floorMod(e.m_19879_() + colIdx * 3
                    + (int) ((time * 1.35f + e.m_19879_() * 7.0f + colIdx * 11.0f) / cycle),
                    GLYPHS.length);
            Component text = Component.m_237113_(GLYPHS[idx]).m_130948_(style);
            int argb = packColor(col, 0.95f * fade);
            poseStack.m_85836_();
            poseStack.m_252880_(cx + xOff, y, cz);
            poseStack.m_252781_(mc.f_91063_.m_109153_().m_253121_());
            // The text scale grows slightly with entity width, from 0.02 up to about 0.03 at the
            // 1.8 cap.
            float scale = 0.02f + width * 0.0055f;
            poseStack.m_85841_(-scale, -scale, scale);
            float w = font.m_92852_(text);
            font.m_272077_(text, -w * 0.5f, 0.0f, argb, false,
                    poseStack.m_85850_().m_252922_(), bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 15728880);
            poseStack.m_85849_();
        }
    }

    /** 由十字交叉平面构成的旋转激光，带外层光晕。 */
    static void drawGuardianLaser(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 from,
                                  Vec3 to, float[] col, float time, float radius, int id) {
        // Full alpha for item and creature lasers.
        drawGuardianLaser(poseStack, bufferSource, from, to, col, time, radius, id, 1.0f);
    }

    /**
     * Builds the laser along +Y, then rotates it from `from` toward `to`. The extra spin of time *
     * 9 + id * 47 degrees keeps neighbouring lasers out of phase.
     */
    static void drawGuardianLaser(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 from,
                                  Vec3 to, float[] col, float time, float radius, int id,
                                  float alphaScale) {
        Vec3 dir = to.m_82546_(from);
        double len = dir.m_82553_();
        // Lengths under 0.08 are skipped, which also keeps the division that forms the unit vector
        // away from zero.
        if (len < 0.08) {
            return;
        }
        Vec3 unit = dir.m_82490_(1.0 / len);

        poseStack.m_85836_();
        poseStack.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
        poseStack.m_252781_(new org.joml.Quaternionf().rotationTo(
                0.0f, 1.0f, 0.0f, (float) unit.f_82479_, (float) unit.f_82480_, (float) unit.f_82481_));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 9.0f + id * 47.0f));

        // U scrolls along the length at 0.09 per tick, with one texture repeat per 1/0.35 ≈ 2.9
        // blocks.
        float u0 = time * 0.09f;
        float u1 = u0 + (float) len * 0.35f;
        // The core colour is 65% white blended with 35% of the field colour. A colour channel of 0
        // becomes 0.65.
        float[] core = new float[]{
                Mth.m_14036_(col[0] * 0.35f + 0.65f, 0.0f, 1.0f),
                Mth.m_14036_(col[1] * 0.35f + 0.65f, 0.0f, 1.0f),
                Mth.m_14036_(col[2] * 0.35f + 0.65f, 0.0f, 1.0f)};

        VertexConsumer inner =
                bufferSource.m_6299_(RenderType.m_110460_(LASER_TEXTURE, true));
        // 核心：两个互相垂直的平面
        laserPlane(poseStack, inner, core, 0.95f * alphaScale, (float) len, radius, u0, u1);
        // The second core plane is turned 90 degrees, giving a cross shape.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0f));
        laserPlane(poseStack, inner, core, 0.95f * alphaScale, (float) len, radius, u0, u1);

        // 外层光晕：更宽、更淡
        VertexConsumer haze =
                bufferSource.m_6299_(RenderType.m_110460_(LASER_TEXTURE, true));
        // The haze's first plane inherits the core's 90-degree turn. Its own turn brings it to 180
        // degrees, which for a plane through the axis is the same as 0, so the haze also covers
        // both orientations.
        laserPlane(poseStack, haze, col, 0.26f * alphaScale, (float) len, radius * 2.6f,
                u0 * 0.6f, u1 * 0.6f);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0f));
        laserPlane(poseStack, haze, col, 0.26f * alphaScale, (float) len, radius * 2.6f,
                u0 * 0.6f, u1 * 0.6f);
        poseStack.m_85849_();
    }

    /** 死亡激光：金色能量从死亡位置向顶点收拢，结束后移除过期条目。 */
    private void drawDeathLasers(PoseStack poseStack, MultiBufferSource bufferSource,
                                 StasisEmitterBlockEntity be, ClientLevel level, Vec3 camPos,
                                 Vec3 apexRel, float[] col, float time) {
        // deathFx is a flat array of groups of four: x, y, z and start time. A trailing group
        // shorter than four is neither drawn nor kept when the array is rebuilt.
        double[] fx = be.deathFx;
        if (fx.length < 4) {
            return;
        }
        float[] gold = new float[]{1.0f, 0.88f, 0.42f};
        // The apex is returned to world coordinates so it can be blended with the world-space
        // death positions.
        double ax = apexRel.f_82479_ + camPos.f_82479_;
        double ay = apexRel.f_82480_ + camPos.f_82480_;
        double az = apexRel.f_82481_ + camPos.f_82481_;
        // Surviving groups are compacted into keep in their original order. It is sized to the
        // full array, since at most every group survives.
        double[] keep = new double[fx.length];
        int kept = 0;
        boolean expired = false;
        for (int i = 0; i + 3 < fx.length; i += 4) {
            double age = time - fx[i + 3];
            // Entries starting more than 2 ticks in the future are kept but not drawn.
            if (age < -2.0D) { // 尚未开始，保留
                System.arraycopy(fx, i, keep, (kept++) * 4, 4);
                continue;
            }
            // After 46 ticks an entry is dropped. Only this case marks the array for rewriting.
            if (age > DEATH_FX_TICKS) { // 死亡激光回收完成
                expired = true;
                continue;
            }
            System.arraycopy(fx, i, keep, (kept++) * 4, 4);
            // Normalised age through smoothstep. Age 23 gives t = 0.5 and ease 0.5, so the tail
            // end is halfway to the apex.
            float t = Mth.m_14036_((float) (age / DEATH_FX_TICKS), 0.0f, 1.0f);
            float ease = t * t * (3.0f - 2.0f * t); // smoothstep
            double tx = Mth.m_14139_(ease, fx[i], ax);
            double ty = Mth.m_14139_(ease, fx[i + 1], ay);
            double tz = Mth.m_14139_(ease, fx[i + 2], az);
            // The tail radius shrinks from 0.26 to 0.065 at ease 1, with a floor of 0.05. Alpha
            // falls to 0.15 as t reaches 1.
            float radius = Math.max(0.05f, 0.26f * (1.0f - ease * 0.75f));
            drawGuardianLaser(poseStack, bufferSource,
                    new Vec3(tx - camPos.f_82479_, ty - camPos.f_82480_, tz - camPos.f_82481_),
                    apexRel, gold, time, radius, (int) fx[i + 3], 1.0f - t * 0.85f);
            // The tail end has a 75% chance of a rising particle and a 40% chance of gold dust per
            // draw.
            if (level.f_46441_.m_188501_() < 0.75f) {
                level.m_7106_(ParticleTypes.f_123810_,
                        tx + (level.f_46441_.m_188500_() - 0.5) * 0.26,
                        ty + (level.f_46441_.m_188500_() - 0.5) * 0.26,
                        tz + (level.f_46441_.m_188500_() - 0.5) * 0.26, 0.0, 0.05, 0.0);
            }
            if (level.f_46441_.m_188501_() < 0.4f) {
                level.m_7106_(new DustParticleOptions(new Vector3f(gold[0], gold[1], gold[2]), 1.05f),
                        tx + (level.f_46441_.m_188500_() - 0.5) * 0.34,
                        ty + (level.f_46441_.m_188500_() - 0.5) * 0.34,
                        tz + (level.f_46441_.m_188500_() - 0.5) * 0.34, 0.0, 0.02, 0.0);
            }
            // Over the last 12% of the flight, a 50% chance adds particles that spread as the
            // energy reaches the apex.
            if (t > 0.88f && level.f_46441_.m_188501_() < 0.5f) {
                level.m_7106_(ParticleTypes.f_123760_, tx, ty, tz,
                        (level.f_46441_.m_188500_() - 0.5) * 0.06, 0.08,
                        (level.f_46441_.m_188500_() - 0.5) * 0.06);
            }
        }
        // The array is replaced only when something expired. Arrays.copyOf trims keep to the kept
        // groups.
        if (expired) {
            be.deathFx = Arrays.copyOf(keep, kept * 4);
        }
    }

    /**
     * 沿 Y 轴、以原点为中心的双面激光平面。
     */
    private static void laserPlane(PoseStack poseStack, VertexConsumer consumer, float[] col,
                                   float alpha, float height, float half, float u0, float u1) {
        // The plane spans x in [-half, half] and y from 0 to height, emitted twice with opposite
        // winding and normals ±Z. U runs along the length and V across the width.
        PoseStack.Pose pose = poseStack.m_85850_();
        org.joml.Matrix4f matrix = pose.m_252922_();
        org.joml.Matrix3f normals = pose.m_252943_();
        emit(consumer, matrix, normals, col, alpha, -half, 0.0f, 0.0f, u0, 0.0f, 0.0f, 0.0f, 1.0f);
        emit(consumer, matrix, normals, col, alpha, -half, height, 0.0f, u1, 0.0f, 0.0f, 0.0f, 1.0f);
        emit(consumer, matrix, normals, col, alpha, half, height, 0.0f, u1, 1.0f, 0.0f, 0.0f, 1.0f);
        emit(consumer, matrix, normals, col, alpha, half, 0.0f, 0.0f, u0, 1.0f, 0.0f, 0.0f, 1.0f);
        emit(consumer, matrix, normals, col, alpha, half, 0.0f, 0.0f, u0, 1.0f, 0.0f, 0.0f, -1.0f);
        emit(consumer, matrix, normals, col, alpha, half, height, 0.0f, u1, 1.0f, 0.0f, 0.0f, -1.0f);
        emit(consumer, matrix, normals, col, alpha, -half, height, 0.0f, u1, 0.0f, 0.0f, 0.0f, -1.0f);
        emit(consumer, matrix, normals, col, alpha, -half, 0.0f, 0.0f, u0, 0.0f, 0.0f, 0.0f, -1.0f);
    }

    /** 点是否位于由包围盒向上收成顶点的金字塔内（侧边放宽 0.08）。 */
    private static boolean insidePyramid(AABB box, double x, double y, double z) {
        if (y < box.f_82289_ - 0.05 || y > box.f_82292_ + 0.05) {
            return false;
        }
        double h = box.f_82292_ - box.f_82289_;
        if (h < 1e-4) {
            return box.m_82393_(x, y, z);
        }
        double t = Mth.m_14008_((y - box.f_82289_) / h, 0.0, 1.0);
        double scale = 1.0 - t;
        double cx = box.m_82399_().f_82479_;
        double cz = box.m_82399_().f_82481_;
        double hw = (box.f_82291_ - box.f_82288_) * 0.5 * scale + 0.08;
        double hd = (box.f_82293_ - box.f_82290_) * 0.5 * scale + 0.08;
        return Math.abs(x - cx) <= hw && Math.abs(z - cz) <= hd;
    }

    /**
     * Line vertices carry the segment's unit direction as their normal, the same for both ends.
     */
    private static void line(VertexConsumer consumer, PoseStack.Pose pose, Vec3 a, Vec3 b,
                             float[] col, float alpha) {
        org.joml.Matrix4f matrix = pose.m_252922_();
        org.joml.Matrix3f normals = pose.m_252943_();
        float dx = (float) (b.f_82479_ - a.f_82479_);
        float dy = (float) (b.f_82480_ - a.f_82480_);
        float dz = (float) (b.f_82481_ - a.f_82481_);
        float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        // Zero-length segments are skipped before the direction is normalised, which would
        // otherwise divide by zero.
        if (len < 1e-4f) {
            return;
        }
        dx /= len;
        dy /= len;
        dz /= len;
        consumer.m_252986_(matrix, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_)
                .m_85950_(col[0], col[1], col[2], alpha)
                .m_252939_(normals, dx, dy, dz).m_5752_();
        consumer.m_252986_(matrix, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_)
                .m_85950_(col[0], col[1], col[2], alpha)
                .m_252939_(normals, dx, dy, dz).m_5752_();
    }

    /** 双面四边形，法线由 0→1 与 0→3 两边求得。 */
    private static void quad(VertexConsumer consumer, org.joml.Matrix4f matrix, org.joml.Matrix3f normals,
                             float[] col, float alpha, float x0, float y0, float z0, float u0,
                             float v0, float x1, float y1, float z1, float u1, float v1, float x2,
                             float y2, float z2, float u2, float v2, float x3, float y3, float z3,
                             float u3, float v3) {
        // The normal is edge 0→1 crossed with edge 0→3. A degenerate quad falls back to straight
        // up. Both windings are emitted, so the quad shows from either side.
        Vec3 normal = new Vec3(x1 - x0, y1 - y0, z1 - z0)
                .m_82537_(new Vec3(x3 - x0, y3 - y0, z3 - z0));
        if (normal.m_82556_() < 1.0e-8) {
            normal = new Vec3(0.0, 1.0, 0.0);
        } else {
            normal = normal.m_82541_();
        }
        emit(consumer, matrix, normals, col, alpha, x0, y0, z0, u0, v0, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        emit(consumer, matrix, normals, col, alpha, x1, y1, z1, u1, v1, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        emit(consumer, matrix, normals, col, alpha, x2, y2, z2, u2, v2, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        emit(consumer, matrix, normals, col, alpha, x3, y3, z3, u3, v3, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        emit(consumer, matrix, normals, col, alpha, x3, y3, z3, u3, v3, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        emit(consumer, matrix, normals, col, alpha, x2, y2, z2, u2, v2, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        emit(consumer, matrix, normals, col, alpha, x1, y1, z1, u1, v1, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        emit(consumer, matrix, normals, col, alpha, x0, y0, z0, u0, v0, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
    }

    /**
     * A single-sided triangle for the pyramid faces' triangle render type. Its normal is edge 0→1
     * crossed with edge 0→2, falling back to up.
     */
    private static void triangle(VertexConsumer consumer, org.joml.Matrix4f matrix, org.joml.Matrix3f normals,
                                 float[] col, float alpha, float x0, float y0, float z0, float u0,
                                 float v0, float x1, float y1, float z1, float u1, float v1,
                                 float x2, float y2, float z2, float u2, float v2) {
        Vec3 normal = new Vec3(x1 - x0, y1 - y0, z1 - z0)
                .m_82537_(new Vec3(x2 - x0, y2 - y0, z2 - z0));
        if (normal.m_82556_() < 1.0e-8) {
            normal = new Vec3(0.0, 1.0, 0.0);
        } else {
            normal = normal.m_82541_();
        }
        emit(consumer, matrix, normals, col, alpha, x0, y0, z0, u0, v0,
                (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        emit(consumer, matrix, normals, col, alpha, x1, y1, z1, u1, v1,
                (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        emit(consumer, matrix, normals, col, alpha, x2, y2, z2, u2, v2,
                (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
    }

    /**
     * Clamps alpha to [0, 1], so callers can pass products such as 0.85 * 1.2 * 1.15 ≈ 1.17
     * without overflowing. Every vertex gets light 15728880 and no overlay.
     */
    private static void emit(VertexConsumer consumer, org.joml.Matrix4f matrix, org.joml.Matrix3f normals, float[] col, float alpha,
                             float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        consumer.m_252986_(matrix, x, y, z)
                .m_85950_(col[0], col[1], col[2], Mth.m_14036_(alpha, 0.0f, 1.0f))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normals, nx, ny, nz)
                .m_5752_();
    }

    /**
     * Moves each channel toward white by amount. A channel of 0.2 with amount 0.38 becomes 0.2 +
     * 0.8 * 0.38 = 0.504.
     */
    private static float[] brighten(float[] col, float amount) {
        return new float[]{
                Mth.m_14036_(col[0] + (1.0f - col[0]) * amount, 0.0f, 1.0f),
                Mth.m_14036_(col[1] + (1.0f - col[1]) * amount, 0.0f, 1.0f),
                Mth.m_14036_(col[2] + (1.0f - col[2]) * amount, 0.0f, 1.0f)};
    }

    /**
     * Clamps each channel, scales it to 0–255 with truncation and packs the result as ARGB. Alpha
     * 0.95 gives 242.
     */
    private static int packColor(float[] col, float alpha) {
        int a = (int) (Mth.m_14036_(alpha, 0.0f, 1.0f) * 255.0f);
        int r = (int) (Mth.m_14036_(col[0], 0.0f, 1.0f) * 255.0f);
        int g = (int) (Mth.m_14036_(col[1], 0.0f, 1.0f) * 255.0f);
        int b = (int) (Mth.m_14036_(col[2], 0.0f, 1.0f) * 255.0f);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * 按档位概率在光束上随机一点生成粒子（非 SMALL 档偶尔为符文粒子）。
     */
    private void spawnBeamParticles(ClientLevel level, double bx, double by, double bz,
                                    Vec3 localFrom, Vec3 localTarget, ScaleBand band, float lod) {
        // The per-call chance is beamChance * lod. LARGE at full lod gives 0.42, and lod 0
        // disables particles entirely.
        if (lod <= 0.0f || level.f_46441_.m_188501_() >= band.beamChance * lod) {
            return;
        }
        // A uniform point along the beam. localTarget is the grown tip passed in, so particles
        // stay on the part already drawn.
        double t = level.f_46441_.m_188500_();
        // Outside the SMALL band, 20% of beam particles use the mod's rune particle, lifted 0.05.
        boolean rune = band != ScaleBand.SMALL && level.f_46441_.m_188501_() < 0.2f;
        if (rune) {
            level.m_7106_(GeneratedMod.STASIS_RUNE.get(),
                    bx + localFrom.f_82479_ + (localTarget.f_82479_ - localFrom.f_82479_) * t,
                    by + localFrom.f_82480_ + (localTarget.f_82480_ - localFrom.f_82480_) * t + 0.05,
                    bz + localFrom.f_82481_ + (localTarget.f_82481_ - localFrom.f_82481_) * t,
                    (level.f_46441_.m_188500_() - 0.5) * 0.008,
                    0.01 + level.f_46441_.m_188500_() * 0.015,
                    (level.f_46441_.m_188500_() - 0.5) * 0.008);
        } else {
            level.m_7106_(ParticleTypes.f_123809_,
                    bx + localFrom.f_82479_ + (localTarget.f_82479_ - localFrom.f_82479_) * t,
                    by + localFrom.f_82480_ + (localTarget.f_82480_ - localFrom.f_82480_) * t,
                    bz + localFrom.f_82481_ + (localTarget.f_82481_ - localFrom.f_82481_) * t,
                    0.0, 0.01, 0.0);
        }
    }

    /** 在四条底边或四条通向顶点的侧棱上随机一点生成边界粒子。 */
    private void spawnBoundaryParticles(ClientLevel level, AABB box, Vec3[] localCorners, Vec3 apex,
                                        float[] col, ScaleBand band, float lod) {
        // The chance is edgeChance * lod. When it passes, one particle appears on one of eight
        // randomly chosen edges.
        if (lod <= 0.0f || level.f_46441_.m_188501_() >= band.edgeChance * lod) {
            return;
        }
        int edge = level.f_46441_.m_188503_(8);
        double t = level.f_46441_.m_188500_();
        double x;
        double y;
        double z;
        // Edges 0–3 walk the bottom perimeter in the same order as the corner arrays, in world
        // coordinates from the box.
        if (edge < 4) {
            double wx0 = box.f_82288_;
            double wx1 = box.f_82291_;
            double wz0 = box.f_82290_;
            double wz1 = box.f_82293_;
            double wy0 = box.f_82289_;
            switch (edge) {
                case 0 -> {
                    x = wx0 + (wx1 - wx0) * t;
                    y = wy0;
                    z = wz0;
                }
                case 1 -> {
                    x = wx1;
                    y = wy0;
                    z = wz0 + (wz1 - wz0) * t;
                }
                case 2 -> {
                    x = wx1 - (wx1 - wx0) * t;
                    y = wy0;
                    z = wz1;
                }
                default -> {
                    x = wx0;
                    y = wy0;
                    z = wz1 - (wz1 - wz0) * t;
                }
            }
        } else {
            // Edges 4–7 start at a bottom corner and run toward the world-space apex, so t = 1
            // lands exactly on the apex.
            double wx0 = box.f_82288_;
            double wx1 = box.f_82291_;
            double wz0 = box.f_82290_;
            double wz1 = box.f_82293_;
            double wy0 = box.f_82289_;
            double sx;
            double sz;
            switch (edge) {
                case 4 -> {
                    sx = wx0;
                    sz = wz0;
                }
                case 5 -> {
                    sx = wx1;
                    sz = wz0;
                }
                case 6 -> {
                    sx = wx1;
                    sz = wz1;
                }
                default -> {
                    sx = wx0;
                    sz = wz1;
                }
            }
            x = sx + (apex.f_82479_ - sx) * t;
            y = wy0 + (apex.f_82480_ - wy0) * t;
            z = sz + (apex.f_82481_ - sz) * t;
        }
        // In the LARGE band, 20% of edge particles are rune particles. The rest are field-coloured
        // dust, smaller in the SMALL band (0.55 against 0.85).
        if (band == ScaleBand.LARGE && level.f_46441_.m_188501_() < 0.2f) {
            level.m_7106_(GeneratedMod.STASIS_RUNE.get(), x, y, z, 0.0, 0.015, 0.0);
        } else {
            level.m_7106_(new DustParticleOptions(new Vector3f(col[0], col[1], col[2]),
                    band == ScaleBand.SMALL ? 0.55f : 0.85f), x, y, z, 0.0, 0.02, 0.0);
        }
    }

}
