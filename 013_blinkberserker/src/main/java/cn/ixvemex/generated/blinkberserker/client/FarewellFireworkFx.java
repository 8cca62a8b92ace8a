/*
 * Client-side firework effects for the boss's farewell charge, driven by clientTick once per
 * client tick. Each tick it finds bosses near the local player that are in the FAREWELL_CHARGE
 * phase, records each one's position and weapon tier, and spawns trail sparks behind it. When a
 * boss recorded on the last tick is no longer charging, it starts a BurstFx and a distance-scaled
 * camera shake at that spot. BurstFx draws nothing itself; it spawns FlashFx, RingFx, GroundRingFx
 * and SparkFx particles on fixed beats. Those four share GlowFx's quad builders and draw through
 * one of three additive render types, one per texture.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client fireworks for Blink Berserker's farewell charge.
 *
 * This client observer notices when a boss leaves FAREWELL_CHARGE or disappears
 * and plays a short firework burst at the last position it saw. Living charges
 * also leave a tier-coloured trail.
 */
public final class FarewellFireworkFx {
    private FarewellFireworkFx() {}

    private static ResourceLocation tex(String name) {
        // Every texture resolves under textures/particle/ in the blink_berserker namespace, so
        // tex("firework_ring.png") names blink_berserker:textures/particle/firework_ring.png.
        return new ResourceLocation("blink_berserker", "textures/particle/" + name);
    }

    private static final ResourceLocation FLASH_TEX  = tex("firework_flash.png");
    private static final ResourceLocation RING_TEX   = tex("firework_ring.png");
    private static final ResourceLocation SPARK_TEX  = tex("firework_spark.png");

    /* Own render type per texture: additive blend (src*a + dst*1), depth write off,
     * back-face culling off. */
    private static ParticleRenderType additiveType(ResourceLocation texture, String name) {
        // The begin callback binds the shader and texture and changes GL state, then opens the
        // buffer for quads. The end callback draws what was buffered, then turns culling and depth
        // writes back on and blending off, so later rendering does not inherit those three
        // settings.
        return new ParticleRenderType() {
            @Override public void m_6505_(BufferBuilder buffer, TextureManager textureManager) {
                RenderSystem.setShader(GameRenderer::m_172829_);
                RenderSystem.setShaderTexture(0, texture);
                // A white shader colour leaves all tinting to the per-vertex colours written by
                // GlowFx.
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                // With depth writes off, overlapping glow quads in one batch do not cut holes in
                // each other.
                RenderSystem.depthMask(false);
                RenderSystem.enableBlend();
                // Because the destination is added at full weight, overlapping glows only ever
                // brighten and vertex alpha acts as brightness; an alpha of 0 adds nothing.
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                // With culling off a quad shows from both sides, so the flat ground ring stays
                // visible from below and vertex winding order does not matter.
                RenderSystem.disableCull();
                // The vertex calls in GlowFx write position, texture coordinates, colour and
                // packed light, in that order, four vertices per quad, to fill this quad buffer.
                buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
            }
            @Override public void m_6294_(Tesselator tesselator) {
                tesselator.m_85914_();
                RenderSystem.enableCull();
                RenderSystem.depthMask(true);
                RenderSystem.disableBlend();
            }
            @Override public String toString() { return name; }
        };
    }

    /**
     * Each texture gets its own render-type instance so its particles batch under that one texture
     * binding; RingFx and GroundRingFx share FIREWORK_RING.
     */
    private static final ParticleRenderType FIREWORK_FLASH = additiveType(FLASH_TEX,  "BLINK_FIREWORK_FLASH");
    private static final ParticleRenderType FIREWORK_RING  = additiveType(RING_TEX,   "BLINK_FIREWORK_RING");
    private static final ParticleRenderType FIREWORK_SPARK = additiveType(SPARK_TEX,  "BLINK_FIREWORK_SPARK");

    /** Firework colour palettes by weapon tier (see {@link #tierOf}). */
    private static final float[][] PALETTES = {
            {1.00f, 0.72f, 0.26f},   // tier 0 / other weapons (amber)
            {0.78f, 0.86f, 1.00f},   // tier 1 / stone (icy blue)
            {1.00f, 0.98f, 0.90f},   // tier 2 / iron (near white)
            {0.30f, 0.98f, 0.92f},   // tier 3 / diamond (cyan)
    };

    /** Full-bright packed light — fireworks are self-lit. */
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    /** Range around the player in which charging bosses are tracked. */
    private static final double TRAIL_SCAN_RADIUS = 72.0;
    /**
     * Distance in blocks at which the impact shake reaches zero; impactShake applies the curve.
     */
    private static final double SHAKE_RANGE = 26.0;

    /**
     * Maps entity id to {x, y + 1, z, tier} for every boss seen charging on the previous tick.
     * clientTick fills chargingNow, compares it against this map and then swaps the two, so the
     * maps take turns and none is allocated per tick.
     */
    private static Int2ObjectOpenHashMap<double[]> chargingLast =
            new Int2ObjectOpenHashMap<>();
    /**
     * Scratch map for the current tick; clientTick clears it before filling, so between ticks it
     * holds nothing that matters.
     */
    private static Int2ObjectOpenHashMap<double[]> chargingNow =
            new Int2ObjectOpenHashMap<>();
    /**
     * The level both maps were filled in; when the level changes both maps are emptied, so ids
     * from the old level are never compared and no burst fires on the change.
     */
    private static ClientLevel chargingWorld = null;

    /** Tracks charging bosses each tick and ignites a firework when one stops charging. */
    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;

        // With no level or no local player there is nothing to scan, so all tracking state is
        // dropped.
        if (level == null || mc.f_91074_ == null) {
            chargingLast.clear(); chargingNow.clear(); chargingWorld = null;
            return;
        }
        if (level != chargingWorld) {
            chargingWorld = level;
            chargingLast.clear(); chargingNow.clear();
        }

        // Needed on every tick because, after the swap at the end, this map still holds the
        // entries from two ticks back.
        chargingNow.clear();
        // The scan area is the player's bounding box grown by TRAIL_SCAN_RADIUS on every side, so
        // it is a box, not a sphere.
        for (BlinkBerserker boss : level.m_45976_(BlinkBerserker.class,
                mc.f_91074_.m_20191_().m_82400_(TRAIL_SCAN_RADIUS))) {
            if (boss.combatPhase() != BlinkBerserker.Phase.FAREWELL_CHARGE) continue;
            // The stored y is one block above the feet, where the burst is centred; the tier is
            // kept as a double in slot 3 and cast back to an int at ignition.
            chargingNow.put(boss.m_19879_(), new double[]{
                    boss.m_20185_(), boss.m_20186_() + 1.0, boss.m_20189_(),
                    tierOf(boss.weapon())});
            // Trail sparks spawn on every tick that a boss is charging within the scan area.
            spawnChargeTrail(boss);
        }

        // Every id charging last tick but absent now either is still charging outside the scan box
        // or has ended its charge.
        for (int id : chargingLast.keySet()) {
            if (chargingNow.containsKey(id)) continue;
            double[] last = chargingLast.get(id);
            // Looking the id up still finds a boss that has left the scan box, as long as the
            // level still holds it.
            Entity gone = level.m_6815_(id);
            // Still charging, only out of range: refresh the record in place and carry it forward,
            // so the burst later fires where the charge really ends.
            if (gone instanceof BlinkBerserker boss
                    && boss.combatPhase() == BlinkBerserker.Phase.FAREWELL_CHARGE) {
                last[0] = boss.m_20185_();
                last[1] = boss.m_20186_() + 1.0;
                last[2] = boss.m_20189_();
                last[3] = tierOf(boss.weapon());
                chargingNow.put(id, last);
                continue;
            }
            // The charge has ended. If the entity still exists, for example after it changed
            // phase, the burst uses its current position; if it is gone, the last recorded one.
            // The tier always comes from the record.
            double x = last[0], y = last[1], z = last[2];
            if (gone != null) { x = gone.m_20185_(); y = gone.m_20186_() + 1.0; z = gone.m_20189_(); }
            ignite((int) last[3], x, y, z);
            impactShake(x, y, z);
        }

        // After the swap, chargingLast holds this tick's bosses and chargingNow holds the old map,
        // which the next tick clears before use.
        var swap = chargingLast; chargingLast = chargingNow; chargingNow = swap;
    }

    private static void ignite(int tier, double x, double y, double z) {
        Minecraft mc = Minecraft.m_91087_();
        // Adds a single BurstFx, which then runs the whole detonation timeline by itself.
        if (mc.f_91073_ != null)
            mc.f_91061_.m_107344_(new BurstFx(mc.f_91073_, x, y, z, tier));
    }

    /** Comet trail — the charge reads as bright falling stars behind the boss. */
    private static void spawnChargeTrail(BlinkBerserker boss) {
        // The pattern both checks for a client level and binds it, so the particles go into that
        // level.
        if (!(boss.m_9236_() instanceof ClientLevel level)) return;
        ParticleEngine engine = Minecraft.m_91087_().f_91061_;
        float[] pal = PALETTES[tierOf(boss.weapon())];
        Vec3 motion = boss.m_20184_();
        // backX and backZ form the unit horizontal vector opposite the boss's motion. For motion
        // (0.6, y, 0.8), speedXZ is 1.0 and back is (-0.6, -0.8). Below 1e-4 both become 0, and
        // the sideways spread below then cancels too, so sparks spawn straight above the boss with
        // only their height varying.
        double speedXZ = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        double backX = speedXZ > 1.0e-4 ? -motion.f_82479_ / speedXZ : 0.0;
        double backZ = speedXZ > 1.0e-4 ? -motion.f_82481_ / speedXZ : 0.0;

        // Five sparks per tick start 1.15 blocks behind the boss. They sit up to 0.95 blocks to
        // either side along the perpendicular (-backZ, backX), at 0.75 to 2.1 blocks above the
        // feet. They drift backwards at 0.05 with jitter, and their vertical speed leans upward,
        // from -0.0245 to +0.0455. They live 13 to 24 ticks, and gravity 0.16 puts them on
        // SparkFx's low-gravity path.
        for (int i = 0; i < 5; i++) {
            double spread = (level.f_46441_.m_188500_() - 0.5) * 1.9;
            double x = boss.m_20185_() + backX * 1.15 - backZ * spread;
            double z = boss.m_20189_() + backZ * 1.15 + backX * spread;
            double y = boss.m_20186_() + 0.75 + level.f_46441_.m_188500_() * 1.35;
            engine.m_107344_(new SparkFx(level, x, y, z, pal,
                    backX * 0.05 + (level.f_46441_.m_188500_() - 0.5) * 0.055,
                    (level.f_46441_.m_188500_() - 0.35) * 0.07,
                    backZ * 0.05 + (level.f_46441_.m_188500_() - 0.5) * 0.055,
                    13 + level.f_46441_.m_188503_(12), 0.10f + level.f_46441_.m_188501_() * 0.12f,
                    0.16f));
        }

        // On one tick in four on average, a small flash also appears 1.3 blocks behind the boss, 1
        // to 2 blocks above the feet.
        if (level.f_46441_.m_188503_(4) == 0)
            engine.m_107344_(new FlashFx(level, boss.m_20185_() + backX * 1.3, boss.m_20186_() + 1.0
                    + level.f_46441_.m_188500_(), boss.m_20189_() + backZ * 1.3, pal, 1.25f, 5, 0.42f));
    }

    /**
     * Maps a weapon to a PALETTES row: STONE 1, IRON 2, DIAMOND 3, any other weapon 0. The result
     * is therefore always 0 to 3, inside the four-row table.
     */
    private static int tierOf(BlinkBerserker.Weapon weapon) {
        return switch (weapon) {
            case STONE -> 1;
            case IRON -> 2;
            case DIAMOND -> 3;
            default -> 0;
        };
    }

    /** Camera shake with local-player distance falloff. */
    private static void impactShake(double x, double y, double z) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // falloff is clamp(1 - distance / SHAKE_RANGE, 0, 1) and is squared into the strength. At
        // 13 blocks falloff is 0.5, giving 2.15 * 0.25 ≈ 0.54; at 26 blocks or more nothing is
        // added.
        float falloff = Mth.m_14036_(
                (float) (1.0 - Math.sqrt(mc.f_91074_.m_20275_(x, y, z)) / SHAKE_RANGE), 0f, 1f);
        if (falloff <= 0f) return;
        SlamImpactFx.addShake(2.15f * falloff * falloff);
    }

    /* ------------------------------------------------------------------ */
    /* The coordinator: one BurstFx per detonation. It owns no quads — its */
    /* job is purely to schedule the pyrotechnic beats on a timeline.      */
    /* age 1 ignition · +3 second ring · +8 crackles · +14 late crackles   */
    /* ------------------------------------------------------------------ */

    private static final class BurstFx extends Particle {
        /**
         * Palette row 0 to 3, fixed at creation and used for every child particle.
         */
        private final int tier;

        BurstFx(ClientLevel level, double x, double y, double z, int tier) {
            super(level, x, y, z);
            this.tier = tier;
            // Lives long enough to fire every beat.
            this.f_107225_ = 22;
            // Zero gravity, zero speed and no collision keep the coordinator fixed at the
            // detonation point, so every beat spawns from the same centre. The 22-tick life
            // outlasts the last beat at 14.
            this.f_107226_ = 0f;
            this.f_107219_ = false;
            this.m_172260_(0.0, 0.0, 0.0);
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            ParticleEngine engine = Minecraft.m_91087_().f_91061_;
            float[] pal = PALETTES[tier];
            // The age has already been advanced, so the first tick is beat 0.
            int beat = f_107224_ - 1;

            // Ignition stacks four flashes of falling size and rising life, from 10.5 wide for 3
            // ticks down to 2.2 wide for 17, so a big pop leaves a lingering core. Ring, ground
            // ring, 64 sparks and the willows all start on the same tick.
            if (beat == 0) { // ignition
                engine.m_107344_(new FlashFx(f_107208_, f_107212_, f_107213_, f_107214_, pal, 10.5f, 3, 1.00f));
                engine.m_107344_(new FlashFx(f_107208_, f_107212_, f_107213_, f_107214_, pal, 6.8f, 9, 1.00f));
                engine.m_107344_(new FlashFx(f_107208_, f_107212_, f_107213_, f_107214_, pal, 3.8f, 13, 0.85f));
                engine.m_107344_(new FlashFx(f_107208_, f_107212_, f_107213_, f_107214_, pal, 2.2f, 17, 0.70f));
                engine.m_107344_(new RingFx(f_107208_, f_107212_, f_107213_, f_107214_, pal, 8.2f, 15, 1.00f));
                // Ground-hugging ring, laid flat.
                engine.m_107344_(new GroundRingFx(f_107208_, f_107212_, f_107213_ - 0.9, f_107214_, pal, 17.0f, 20, 0.85f));
                // Burst sparks move at 0.22 to 0.64 blocks/tick, live 22 to 37 ticks and are 0.28
                // to 0.52 wide; spawnSpark gives them gravity 0.85, the fast-fading path in
                // SparkFx.
                for (int i = 0; i < 64; i++)
                    spawnSpark(engine, f_107212_, f_107213_, f_107214_, pal,
                            0.22 + f_107223_.m_188500_() * 0.42, 22 + f_107223_.m_188503_(16),
                            0.28f + f_107223_.m_188501_() * 0.24f);
                willows(engine, pal);
            }
            // The second wave is smaller than the first but lasts longer, 18 and 22 ticks against
            // 15 and 20, so it trails the first one outward.
            if (beat == 3) { // second shockwave
                engine.m_107344_(new RingFx(f_107208_, f_107212_, f_107213_, f_107214_, pal, 5.6f, 18, 0.72f));
                engine.m_107344_(new GroundRingFx(f_107208_, f_107212_, f_107213_ - 0.9, f_107214_, pal, 11.5f, 22, 0.55f));
            }
            if (beat == 8) crackles(engine, pal, 4);   // first crackle volley
            if (beat == 14) crackles(engine, pal, 3);  // second, smaller volley
        }

        /** Weeping-willow tails — long low-gravity sparks that droop. */
        private void willows(ParticleEngine engine, float[] pal) {
            // The 22 sparks are spaced evenly around a circle, each turned by up to 0.28 rad at
            // random. They move outward at 0.09 to 0.24 and upward at 0.26 to 0.48, so they rise
            // and arc. Gravity 0.30 and lives of 42 to 63 ticks keep them drooping long after the
            // burst sparks are gone.
            for (int i = 0; i < 22; i++) {
                double a = (i / 22.0) * (Math.PI * 2) + f_107223_.m_188500_() * 0.28;
                double r = 0.09 + f_107223_.m_188500_() * 0.15;
                engine.m_107344_(new SparkFx(f_107208_, f_107212_, f_107213_, f_107214_, pal,
                        Mth.m_14089_((float) a) * r, 0.26 + f_107223_.m_188500_() * 0.22,
                        Mth.m_14031_((float) a) * r, 42 + f_107223_.m_188503_(22),
                        0.15f + f_107223_.m_188501_() * 0.13f, 0.30f));
            }
        }

        /** One crackle volley: a few scattered micro-flashes plus a burst of tiny sparks each. */
        private void crackles(ParticleEngine engine, float[] pal, int count) {
            // Each of count centres lies 2.6 to 5.0 blocks out from the burst at a random angle,
            // and from 0.65 below to 1.95 above it. Its height is clamped one block in from the
            // level's lower and upper bounds. Each centre gets a 1.8-wide flash for 7 ticks and 12
            // sparks moving at 0.10 to 0.30, living 10 to 18 ticks.
            for (int i = 0; i < count; i++) {
                double a = f_107223_.m_188500_() * Math.PI * 2;
                double r = 2.6 + f_107223_.m_188500_() * 2.4;
                double bx = f_107212_ + Mth.m_14089_((float) a) * r;
                double bz = f_107214_ + Mth.m_14031_((float) a) * r;
                double by = Mth.m_14008_(f_107213_ + (f_107223_.m_188500_() - 0.25) * 2.6,
                        f_107208_.m_141937_() + 1.0, f_107208_.m_151558_() - 1.0);
                engine.m_107344_(new FlashFx(f_107208_, bx, by, bz, pal, 1.8f, 7, 0.85f));
                for (int j = 0; j < 12; j++)
                    spawnSpark(engine, bx, by, bz, pal, 0.10 + f_107223_.m_188500_() * 0.20,
                            10 + f_107223_.m_188503_(9), 0.14f + f_107223_.m_188501_() * 0.14f);
            }
        }

        private void spawnSpark(ParticleEngine engine, double x, double y, double z, float[] pal,
                                double speed, int life, float size) {
            // Gaussian random direction, biased upward by taking |y| plus an offset.
            double ux = f_107223_.m_188583_(), uy = Math.abs(f_107223_.m_188583_()) * 0.9 + 0.25,
                    uz = f_107223_.m_188583_();
            // Because uy is at least 0.25, every spark starts with an upward component; dividing
            // by len makes the spawn speed exactly speed, whatever the random draw.
            double len = Math.sqrt(ux * ux + uy * uy + uz * uz);
            if (len < 1.0e-4) { ux = 0; uy = 1; uz = 0; len = 1; }
            engine.m_107344_(new SparkFx(f_107208_, x, y, z, pal,
                    ux / len * speed, uy / len * speed, uz / len * speed, life, size, 0.85f));
        }

        /**
         * Draws nothing, so the render type it returns only has to accept a particle with no
         * vertices.
         */
        @Override public void m_5744_(VertexConsumer vertexConsumer, Camera camera, float partialTick) {}
        @Override public ParticleRenderType m_7556_() { return ParticleRenderType.f_107434_; }
    }

    /* ------------------------------------------------------------------ */
    /* Shared quad builder (camera-facing glow billboard).                  */
    /* ------------------------------------------------------------------ */

    private abstract static class GlowFx extends Particle {
        /**
         * Holds the PALETTES row by reference; it is only read, never written.
         */
        protected final float[] pal;

        GlowFx(ClientLevel level, double x, double y, double z, float[] pal) {
            super(level, x, y, z);
            this.pal = pal;
            // Zero gravity by default; SparkFx replaces it with its own value.
            this.f_107226_ = 0f;
            this.f_107219_ = false; // collision off — don't snuff on walls
        }

        /** Camera-facing glow quad. size = full billboard width (unstretched). intensity is the
         *  alpha; tintWhite (0..1) whitens the colour. */
        protected void renderGlowQuad(VertexConsumer vc, Camera camera, float partialTick,
                                      float size, float intensity, float tintWhite) {
            // Uses the particle's roll, converted from degrees to radians, with no stretch.
            renderGlowQuad(vc, camera, partialTick, size, intensity, tintWhite,
                    f_107231_ * (float) (Math.PI / 180), 1.0f);
        }

        /** Billboard quad rotated by {@code angleRad} inside the screen plane, then stretched along
         *  the rotated up axis by {@code stretch}. */
        protected void renderGlowQuad(VertexConsumer vc, Camera camera, float partialTick,
                                      float size, float intensity, float tintWhite,
                                      float angleRad, float stretch) {
            // Below this intensity the alpha byte is 1 or 0, which adds next to nothing under
            // additive blending, so the quad is skipped.
            if (intensity <= 0.004f) return;

            Vec3 camPos = camera.m_90583_();
            // Position is blended between the previous tick and the current one by partialTick and
            // taken relative to the camera, which is the space the particle buffer expects.
            double dx = Mth.m_14139_(partialTick, f_107209_, f_107212_) - camPos.f_82479_;
            double dy = Mth.m_14139_(partialTick, f_107210_, f_107213_) - camPos.f_82480_;
            double dz = Mth.m_14139_(partialTick, f_107211_, f_107214_) - camPos.f_82481_;

            // The camera rotation is copied into a new quaternion before use, so the camera's own
            // rotation is left unchanged. It turns the unit x and y axes into the screen's right
            // and up in world space.
            Quaternionf rot = new Quaternionf(camera.m_253121_());
            Vector3f right = rot.transform(new Vector3f(1, 0, 0));
            Vector3f up = rot.transform(new Vector3f(0, 1, 0));
            float cos = Mth.m_14089_(angleRad), sin = Mth.m_14031_(angleRad);
            // Rotates the right and up axes by angleRad within the screen plane. At 90 degrees the
            // new right is the old up and the new up is the old right negated.
            float rx = right.x * cos + up.x * sin;
            float ry = right.y * cos + up.y * sin;
            float rz = right.z * cos + up.z * sin;
            float ux = up.x * cos - right.x * sin;
            float uy = up.y * cos - right.y * sin;
            float uz = up.z * cos - right.z * sin;
            // h is the half-width and v the half-height along the rotated up axis. For size 0.4
            // and stretch 2, the quad is 0.4 wide and 0.8 tall.
            float h = size * 0.5f;
            float v = h * stretch;

            // tintWhite moves each channel toward 1 by that fraction. An amber blue of 0.26 with
            // tintWhite 0.85 gives 0.26 + 0.74 * 0.85 ≈ 0.889, or 226 of 255, while a channel
            // already at 1 stays at 255.
            int r = (int) (255f * Mth.m_14036_(pal[0] + (1f - pal[0]) * tintWhite, 0f, 1f));
            int g = (int) (255f * Mth.m_14036_(pal[1] + (1f - pal[1]) * tintWhite, 0f, 1f));
            int b = (int) (255f * Mth.m_14036_(pal[2] + (1f - pal[2]) * tintWhite, 0f, 1f));
            int a = (int) (255f * Mth.m_14036_(intensity, 0f, 1f));

            // The corners go bottom-left, bottom-right, top-right, top-left, with v = 0 at the
            // top, so the texture's top edge points along the rotated up axis.
            vc.m_5483_(dx - rx * h - ux * v, dy - ry * h - uy * v, dz - rz * h - uz * v)
                    .m_7421_(0f, 1f).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
            vc.m_5483_(dx + rx * h - ux * v, dy + ry * h - uy * v, dz + rz * h - uz * v)
                    .m_7421_(1f, 1f).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
            vc.m_5483_(dx + rx * h + ux * v, dy + ry * h + uy * v, dz + rz * h + uz * v)
                    .m_7421_(1f, 0f).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
            vc.m_5483_(dx - rx * h + ux * v, dy - ry * h + uy * v, dz - rz * h + uz * v)
                    .m_7421_(0f, 0f).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
        }

        /** Horizontal (XZ-plane) quad for ground shells, rotated by {@code angleRad} around the
         *  vertical axis. */
        protected void renderFlatQuad(VertexConsumer vc, Camera camera, float partialTick,
                                      float size, float intensity, float tintWhite, float angleRad) {
            // Same skip, interpolation and colour rules as renderGlowQuad, but every vertex shares
            // the height dy, so the quad lies flat whatever the camera angle.
            if (intensity <= 0.004f) return;
            Vec3 camPos = camera.m_90583_();
            double dx = Mth.m_14139_(partialTick, f_107209_, f_107212_) - camPos.f_82479_;
            double dy = Mth.m_14139_(partialTick, f_107210_, f_107213_) - camPos.f_82480_;
            double dz = Mth.m_14139_(partialTick, f_107211_, f_107214_) - camPos.f_82481_;
            float cos = Mth.m_14089_(angleRad), sin = Mth.m_14031_(angleRad);
            float h = size * 0.5f;
            int r = (int) (255f * Mth.m_14036_(pal[0] + (1f - pal[0]) * tintWhite, 0f, 1f));
            int g = (int) (255f * Mth.m_14036_(pal[1] + (1f - pal[1]) * tintWhite, 0f, 1f));
            int b = (int) (255f * Mth.m_14036_(pal[2] + (1f - pal[2]) * tintWhite, 0f, 1f));
            int a = (int) (255f * Mth.m_14036_(intensity, 0f, 1f));
            // i picks the corners (-h,-h), (h,-h), (h,h), (-h,h). This sequence is a cyclic
            // polygon order, so the quad draws as a flat square.
            for (int i = 0; i < 4; i++) {
                float sx = (i == 1 || i == 2) ? h : -h;
                float sz = i < 2 ? -h : h;
                // A standard 2D rotation in the XZ plane. Texture coordinates follow the unrotated
                // corner signs, so the texture spins with the quad.
                float rx = sx * cos - sz * sin;
                float rz = sx * sin + sz * cos;
                vc.m_5483_(dx + rx, dy, dz + rz)
                        .m_7421_(sx > 0 ? 1f : 0f, sz > 0 ? 1f : 0f)
                        .m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /* BLINK_FIREWORK_FLASH — a fast flash that grows from 35% to full size */
    /* and then fades out. Random roll velocity makes parallel flashes read */
    /* as varied, not stamped.                                              */
    /* ------------------------------------------------------------------ */

    private static final class FlashFx extends GlowFx {
        private final float maxSize;
        private final float bright;
        private final float rollSpeed; // deg/tick

        FlashFx(ClientLevel level, double x, double y, double z, float[] pal,
                float maxSize, int life, float bright) {
            super(level, x, y, z, pal);
            this.maxSize = maxSize;
            this.bright = bright;
            // Roll speed is up to 13 degrees per tick either way, and the starting roll is random,
            // so stacked flashes do not line up.
            this.rollSpeed = (f_107223_.m_188501_() - 0.5f) * 26f;
            this.f_107225_ = life;
            this.f_107231_ = f_107223_.m_188501_() * 360f;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            f_107231_ += rollSpeed;
        }

        @Override
        public void m_5744_(VertexConsumer vc, Camera camera, float partialTick) {
            // Progress through life: age + partialTick - 1 divided by the lifetime. With a life of
            // 10, age 3 and partialTick 0.5, t is 0.25. Outside 0 to 1 nothing is drawn.
            float t = (f_107224_ + partialTick - 1f) / f_107225_;
            if (t < 0f || t > 1f) return;
            // Pop: quick expansion (0-22%), then a fade.
            float pop = Math.min(1f, t / 0.22f);
            float size = maxSize * (0.35f + 0.65f * pop);
            float fade = t < 0.22f ? pop : (1f - (t - 0.22f) / 0.78f);
            fade *= fade;
            renderGlowQuad(vc, camera, partialTick, size, bright * fade, 0.85f * fade + 0.15f);
        }

        @Override
        public ParticleRenderType m_7556_() { return FIREWORK_FLASH; }
    }

    /* ------------------------------------------------------------------ */
    /* BLINK_FIREWORK_RING — a camera-facing expanding ring.                */
    /* ------------------------------------------------------------------ */

    private static final class RingFx extends GlowFx {
        private final float maxSize;
        private final float bright;

        RingFx(ClientLevel level, double x, double y, double z, float[] pal, float maxSize, int life, float bright) {
            super(level, x, y, z, pal);
            this.maxSize = maxSize;
            this.bright = bright;
            this.f_107225_ = life;
        }

        @Override
        public void m_5744_(VertexConsumer vc, Camera camera, float partialTick) {
            float t = (f_107224_ + partialTick - 1f) / f_107225_;
            if (t < 0f || t > 1f) return;
            // Ease-out growth: at t = 0.5, ease is 1 - 0.5^2.2 ≈ 0.78, so the ring is already near
            // full size while the cubic fade has brightness at 0.125.
            float ease = 1f - (float) Math.pow(1f - t, 2.2);
            float size = 0.9f + maxSize * ease;
            float fade = (1f - t) * (1f - t) * (1f - t);
            renderGlowQuad(vc, camera, partialTick, size, bright * fade, 0.86f);
        }

        @Override
        public ParticleRenderType m_7556_() { return FIREWORK_RING; }
    }

    /* ---------------------------------------------------------------- */
    /* BLINK_FIREWORK_RING, read as a HORIZONTAL shockwave on the ground */
    /* ---------------------------------------------------------------- */

    private static final class GroundRingFx extends GlowFx {
        private final float maxSize;
        private final float bright;
        private final float spin;

        GroundRingFx(ClientLevel level, double x, double y, double z, float[] pal, float maxSize, int life, float bright) {
            super(level, x, y, z, pal);
            this.maxSize = maxSize;
            this.bright = bright;
            this.f_107225_ = life;
            // A random starting angle, taken from the level's random source, so repeated ground
            // rings are not aligned.
            this.spin = level.f_46441_.m_188501_() * (float) (Math.PI * 2);
        }

        @Override
        public void m_5744_(VertexConsumer vc, Camera camera, float partialTick) {
            float t = (f_107224_ + partialTick - 1f) / f_107225_;
            if (t < 0f || t > 1f) return;
            // The size grows from 1.4 by maxSize with a steeper ease-out than RingFx. Alpha fades
            // quadratically, and the rotation advances by at most 0.5 rad over the ring's life.
            float ease = 1f - (float) Math.pow(1f - t, 2.6);
            renderFlatQuad(vc, camera, partialTick, 1.4f + maxSize * ease,
                    bright * ((1f - t) * (1f - t)), 0.88f, spin + ease * 0.5f);
        }

        @Override
        public ParticleRenderType m_7556_() { return FIREWORK_RING; }
    }

    /* ------------------------------------------------------------------ */
    /* BLINK_FIREWORK_SPARK — gravity sparks; while moving fast enough they */
    /* render as a velocity-aligned streak, otherwise as a round blob.      */
    /* ------------------------------------------------------------------ */

    private static final class SparkFx extends GlowFx {
        private final float baseSize;
        private final float flickSpeed;
        private final float flickPhase;

        SparkFx(ClientLevel level, double x, double y, double z, float[] pal,
                double vx, double vy, double vz, int life, float size, float gravity) {
            super(level, x, y, z, pal);
            this.baseSize = size;
            this.f_107225_ = life;
            this.flickSpeed = 0.7f + level.f_46441_.m_188501_() * 1.1f;
            this.flickPhase = level.f_46441_.m_188501_() * (float) (Math.PI * 2);
            // Callers pass 0.16 or 0.30 for trail and willow sparks and 0.85 for burst and crackle
            // sparks; the 0.5 threshold in tick and render splits them into these two groups.
            this.f_107226_ = gravity;
            this.m_172260_(vx, vy, vz);
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // Low-gravity sparks (willows, trail) keep their speed longer than bursting embers.
            double drag = f_107226_ < 0.5f ? 0.988 : 0.972;
            this.f_107215_ *= drag;
            this.f_107216_ *= drag;
            this.f_107217_ *= drag;
        }

        @Override
        public void m_5744_(VertexConsumer vc, Camera camera, float partialTick) {
            float t = (f_107224_ + partialTick - 1f) / f_107225_;
            if (t < 0f || t > 1f) return;

            // Size shrinks from 1.15 to 0.5 times baseSize over the lifetime.
            float size = baseSize * (1.15f - 0.65f * t);
            // Slow irregular flicker.
            float flick = 0.72f + 0.28f * Mth.m_14031_((f_107224_ + partialTick) * flickSpeed + flickPhase);
            // Low-gravity sparks hold their brightness longer; bursting sparks fade quicker.
            float fade = f_107226_ < 0.5f ? 1f - t * t * t * t : 1f - t * t * t;

            // Velocity-align: project the movement vector onto the billboard plane and stretch.
            Quaternionf rot = new Quaternionf(camera.m_253121_());
            Vector3f right = rot.transform(new Vector3f(1, 0, 0));
            Vector3f up = rot.transform(new Vector3f(0, 1, 0));
            // The motion is the last tick's displacement, previous position to current, projected
            // onto the screen's right and up axes.
            double mx = f_107212_ - f_107209_, my = f_107213_ - f_107210_, mz = f_107214_ - f_107211_;
            float svx = (float) (mx * right.x + my * right.y + mz * right.z);
            float svy = (float) (mx * up.x + my * up.y + mz * up.z);
            float speed = Mth.m_14116_(svx * svx + svy * svy);
            float angle = f_107231_ * (float) (Math.PI / 180);
            float stretch = 1f;
            // Above 0.012 blocks/tick on screen, atan2(-svx, svy) turns the quad's up axis along
            // the on-screen motion. The stretch grows with speed: 0.1 gives 1.9, and from about
            // 0.267 it is capped at 3.4. Slower sparks keep the roll angle and stay round.
            if (speed > 0.012f) {
                angle = (float) Mth.m_14136_(-svx, svy);
                stretch = 1f + Math.min(2.4f, speed * 9f);
            }

            // Whitening scales with fade, so a spark starts pale and ends in its pure palette
            // colour.
            renderGlowQuad(vc, camera, partialTick, size, flick * fade, 0.60f * fade, angle, stretch);
        }

        @Override
        public ParticleRenderType m_7556_() { return FIREWORK_SPARK; }
    }
}
