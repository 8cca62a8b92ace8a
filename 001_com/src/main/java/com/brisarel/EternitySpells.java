/*
 * Defines five Scar-school spells, registered under the "eternity" namespace through one deferred
 * spell register, plus the shared targeting, damage, status and particle helpers they call. Each
 * spell's onCast first computes its power as baseSpellPower + (level - 1) * spellPowerPerLevel,
 * then picks targets (mostly through coneTargets), applies hit, obstruct (Scar) and blockHealing,
 * and finally calls super.onCast. Scar amounts live in LifeScar and are read, added and cleared
 * across spells: Life Erosion and Life Sever build it up, while Final Echo spreads it and Blood
 * Reckoning detonates and clears it. Every particle helper returns early unless the level is a
 * ServerLevel, so client calls draw nothing. Like any DeferredRegister, SPELLS only fills its
 * RegistryObject fields once it has been registered to the mod event bus.
 */
package com.brisarel;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.registries.SoundRegistry;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class EternitySpells {

    public static final float EROSION_TICK_PER_LEVEL = 2.0F;

    // Floor for Life Erosion's hit damage.
    public static final float EROSION_MIN_DAMAGE = 4.0F;

    /**
     * Same value as the literal 3 that Final Echo passes to hit for each splashed entity.
     */
    public static final float ECHO_SPLASH_DAMAGE = 3.0F;

    // Blood Reckoning's flat hit on a target that carries no Scar.
    public static final float RECKONING_BASE_DAMAGE = 6.0F;

    /**
     * The "eternity" namespace here matches the namespace of every spell's spellId, so registry
     * names and getSpellResource agree.
     */
    public static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister
            .create(SpellRegistry.SPELL_REGISTRY_KEY, "eternity");

    /**
     * Each supplier builds a fresh spell instance when the register fires; the path strings match
     * the spellId paths declared inside each spell class.
     */
    public static final RegistryObject<AbstractSpell> LIFE_SEVER = SPELLS.register("life_sever",
            LifeSeverSpell::new);
    public static final RegistryObject<AbstractSpell> WITHERED_BLOOD = SPELLS.register("withered_blood",
            WitheredBloodSpell::new);
    public static final RegistryObject<AbstractSpell> LIFE_EROSION = SPELLS.register("life_erosion",
            LifeErosionSpell::new);
    public static final RegistryObject<AbstractSpell> FINAL_ECHO = SPELLS.register("final_echo",
            FinalEchoSpell::new);
    public static final RegistryObject<AbstractSpell> BLOOD_RECKONING = SPELLS.register("blood_reckoning",
            BloodReckoningSpell::new);

    /**
     * Holder of statics and nested spell classes only; the private constructor stops
     * instantiation.
     */
    private EternitySpells() {
    }

    /**
     * Shared default config: every spell uses the Scar school resource and allows crafting,
     * varying only rarity, max level and cooldown, e.g. Life Sever passes RARE, 5, 8 seconds.
     */
    private static DefaultConfig config(SpellRarity rarity, int maxLevel, double cooldownSeconds) {
        return new DefaultConfig().setMinRarity(rarity).setSchoolResource(ModSchools.SCAR_ID).setMaxLevel(maxLevel)
                .setCooldownSeconds(cooldownSeconds).setAllowCrafting(true).build();
    }

    // Living, non-spectator targets within `radius` whose direction from the eye
    // meets `dotThreshold` against the view (1 = dead ahead, 0 = the front half).
    private static List<LivingEntity> coneTargets(LivingEntity caster, double radius, double dotThreshold) {
        // The view vector is normalized so that its dot product with the normalized direction
        // below is the cosine of the off-axis angle.
        Vec3 forward = caster.m_20156_().m_82541_();
        Vec3 eye = caster.m_146892_();
        List<LivingEntity> out = new ArrayList<>();
        // The search area is the caster's bounding box grown by radius on every side, so it is a
        // box, not a sphere, and its corners reach past radius.
        for (LivingEntity candidate : caster.m_9236_().m_45976_(LivingEntity.class,
                caster.m_20191_().m_82400_(radius))) {
            // The caster, dead entities and spectators are skipped before any direction math.
            if (candidate == caster || !candidate.m_6084_() || candidate.m_5833_())
                continue;
            // Direction runs from the caster's eye to the candidate's bounding-box center, so tall
            // or short targets are judged by their middle.
            Vec3 toTarget = candidate.m_20191_().m_82399_().m_82546_(eye).m_82541_();
            // Threshold 0.2 keeps targets within about 78 degrees of the view line, 0.15 about 81
            // degrees, and 0.0 everything up to 90 degrees, the whole front half.
            if (toTarget.m_82526_(forward) >= dotThreshold)
                out.add(candidate);
        }
        return out;
    }

    // Damages the target as the caster; non-positive amounts are skipped.
    private static boolean hit(LivingEntity caster, LivingEntity target, float amount) {
        // Zero or negative damage returns false without calling the damage method at all.
        if (amount <= 0)
            return false;
        // The damage source names the caster as both the direct and the causing entity; the
        // boolean result from the damage call is returned unchanged.
        return target.m_6469_(caster.m_269291_().m_269104_(caster, caster), amount);
    }

    // Particle burst, sent from the server only.
    private static void burst(Level level, Vec3 pos, ParticleOptions type, int count, double spread, double speed) {
        // The same spread value is passed for all three axes, so the burst is a cube-shaped
        // scatter around pos.
        if (level instanceof ServerLevel server)
            server.m_8767_(type, pos.f_82479_, pos.f_82480_, pos.f_82481_, count, spread, spread, spread, speed);
    }

    // Evenly spaced points on a horizontal circle of `radius` around `center`.
    static List<Vec3> ringPoints(Vec3 center, double radius, int points) {
        // Zero points gives an empty list; a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        List<Vec3> out = new ArrayList<>(points);
        for (int i = 0; i < points; i++) {
            // Angle step is a full turn divided by points; with 4 points and radius 1 the offsets
            // are (1,0), (0,1), (-1,0), (0,-1) in x and z, all at center's y.
            double angle = (Math.PI * 2.0 / points) * i;
            out.add(new Vec3(center.f_82479_ + Math.cos(angle) * radius, center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * radius));
        }
        return out;
    }

    // Cone points marching from the eye along `look` to `range`, widening by
    // `spreadRatio` with distance. Two dots per step (no central line), one on
    // each side.
    static List<Vec3> conePoints(Vec3 eye, Vec3 look, double range, double spreadRatio, int steps) {
        List<Vec3> out = new ArrayList<>();
        // side is look turned 90 degrees in the horizontal plane, (-z, 0, x), then normalized, so
        // the cone widens only sideways and never up or down.
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
        // Starting at 1 places no dots at the eye and puts the last pair exactly at range.
        for (int i = 1; i <= steps; i++) {
            // Example: range 8, steps 4, spreadRatio 0.2 gives distances 2, 4, 6, 8 and
            // half-widths 0.4, 0.8, 1.2, 1.6, for 8 points in total.
            double dist = range * i / steps;
            double radius = dist * spreadRatio;
            for (int s = -1; s <= 1; s += 2)
                out.add(eye.m_82549_(look.m_82490_(dist))
                        .m_82549_(side.m_82490_(radius * s)));
        }
        return out;
    }

    // Ring of particles pushed outward from its center.
    private static void ring(Level level, Vec3 center, double radius, int points, ParticleOptions type,
            double speed) {
        if (!(level instanceof ServerLevel server))
            return;
        // Each point sends one particle, passing its x and z offset from center scaled by speed as
        // spread arguments, plus 0.02 vertically.
        for (Vec3 point : ringPoints(center, radius, points)) {
            // Roughly push dots outward from center; low velocity so the ring stays put.
            double dx = point.f_82479_ - center.f_82479_;
            double dz = point.f_82481_ - center.f_82481_;
            server.m_8767_(type, point.f_82479_, point.f_82480_, point.f_82481_, 1, dx * speed, 0.02, dz * speed, speed);
        }
    }

    // Wobbling vertical column of particles rising from `base`.
    private static void column(Level level, Vec3 base, double height, int points, ParticleOptions type, double speed) {
        if (!(level instanceof ServerLevel server))
            return;
        for (int i = 0; i < points; i++) {
            // Dividing by max(1, points - 1) puts the last point exactly at base + height and
            // avoids a zero divisor when points is 1; with 5 points and height 2, y rises 0, 0.5,
            // 1, 1.5, 2.
            double y = base.f_82480_ + height / Math.max(1, points - 1) * i;
            // The wobble is added to x and subtracted from z, so the column sways diagonally
            // within plus or minus 0.12 blocks.
            double wobble = Math.sin(i * 1.7) * 0.12;
            server.m_8767_(type, base.f_82479_ + wobble, y, base.f_82481_ - wobble, 1, 0.05, speed, 0.05, speed);
        }
    }

    /**
     * Single-tick version of the cone trail: all conePoints from the current eye and view
     * direction are sent at once, each as one particle with a 0.06 spread.
     */
    private static void coneTrail(Level level, LivingEntity caster, double range, double spreadRatio,
            ParticleOptions type, int steps, double speed) {
        if (!(level instanceof ServerLevel server))
            return;
        for (Vec3 point : conePoints(caster.m_146892_(), caster.m_20154_(), range, spreadRatio, steps))
            server.m_8767_(type, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.06, 0.06, 0.06, speed);
    }

    // Same cone trail over a few frames, so it draws instead of popping on.
    private static void scheduleConeTrail(Level world, LivingEntity caster,
            double range, double spreadRatio, ParticleOptions type, int frames, double speed) {
        if (!(world instanceof ServerLevel server))
            return;
        // Eye, look and side are captured once at cast time, so the trail stays where it was cast
        // even if the caster turns during the frames.
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20154_();
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
        // SpellFx.play runs the callback once per frame; its frame and total values go straight
        // into SpellShapes.coneFrame, so the trail is built up over the frames instead of all at
        // once.
        SpellFx.play(server, frames, (l, f, t) -> {
            for (Vec3 point : SpellShapes.coneFrame(eye, look, side, range, spreadRatio, f, t, 5, true))
                SpellFx.dot(l, point, type, 0.06);
        });
    }

    // A ring widening to `maxRadius` over a few frames.
    private static void scheduleExpandingRings(Level world, Vec3 center,
            double maxRadius, ParticleOptions type, int frames) {
        if (!(world instanceof ServerLevel server))
            return;
        SpellFx.play(server, frames, (l, f, t) -> {
            // Radius grows linearly from 0.5 at frame 0 to maxRadius at the last frame; for
            // maxRadius 6 and 16 frames, frame 5 gives 0.5 + 5.5 * 5 / 15, about 2.33. Math.max
            // keeps a one-frame call from dividing by zero.
            double radius = 0.5 + (maxRadius - 0.5) * f / Math.max(1, t - 1);
            // f % 2 alternates 0 and 1 between frames, so successive frames pass different halves
            // to halfRing.
            SpellFx.halfRing(l, center, radius, 48, f % 2, type, 0.1);
        });
    }

    // Blood rising out of the target one patch at a time, instead of a column
    // that just appears whole.
    private static void scheduleRisingColumn(Level world, LivingEntity target, int frames) {
        if (!(world instanceof ServerLevel server))
            return;
        // Base and height are read once, so the column rises from where the target stood at cast
        // time; the extra 0.8 carries it above the head.
        Vec3 base = target.m_20182_();
        double height = target.m_20206_() + 0.8;
        SpellFx.play(server, frames, (l, f, t) -> {
            // (f + 1) / t puts the first dot one step above the base and the last at the full
            // height; with 10 frames they rise in tenths.
            double y = base.f_82480_ + height * (f + 1) / t;
            double wobble = Math.sin(f * 1.7) * 0.12;
            SpellFx.dot(l, new Vec3(base.f_82479_ + wobble, y, base.f_82481_ - wobble),
                    ParticleHelper.BLOOD, 0.05);
        });
    }

    // A ring around the target's center over 12 frames, marking it as hit.
    private static void markHit(Level world, LivingEntity target, ParticleOptions type) {
        if (!(world instanceof ServerLevel server))
            return;
        Vec3 center = target.m_20191_().m_82399_();
        // Radius is 70% of the target's width but never below 0.4, e.g. width 0.6 gives 0.42 while
        // width 0.5 is raised to 0.4.
        double radius = Math.max(0.4, target.m_20205_() * 0.7);
        SpellFx.play(server, 12,
                (l, f, t) -> SpellFx.halfRing(l, center, radius, 16, f % 2, type, -0.02));
    }

    private static void burstOn(LivingEntity target, ParticleOptions type, int count, double spread,
            double speed) {
        burst(target.m_9236_(), target.m_20191_().m_82399_(), type, count, spread, speed);
    }

    // Adds Scar to the target and keeps the long-lived life scar effect on it.
    private static double obstruct(LivingEntity caster, LivingEntity target, double amount, int seconds) {
        int duration = seconds * 20;
        MobEffect effect = ModMobEffects.lifeScar();
        if (effect != null) {
            MobEffectInstance existing = target.m_21124_(effect);
            // Integer.MAX_VALUE / 20 ticks is effectively permanent; the effect is reapplied only
            // when missing or below that length, so repeated casts keep one long instance instead
            // of stacking calls.
            if (existing == null || existing.m_19557_() < Integer.MAX_VALUE / 20)
                target.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE / 20, 0, false, false, true));
        }
        // Returns whatever LifeScar.add reports; Life Erosion uses this value as its damage, so
        // the Scar and the hit stay tied together.
        return LifeScar.add(target, amount, caster);
    }

    // Puts the healing-blocked effect on the target.
    private static void blockHealing(LivingEntity target, int seconds) {
        // If the effect is not available, the target is left untouched and nothing signals it.
        MobEffect effect = ModMobEffects.healingBlocked();
        if (effect == null)
            return;
        MobEffectInstance existing = target.m_21124_(effect);
        // Seconds convert to ticks at 20 per second, so 6 seconds is 120 ticks.
        int duration = seconds * 20;
        // The effect lasts the requested seconds and is reapplied only when it is missing or its
        // remaining time is shorter than that.
        if (existing == null || existing.m_19557_() < duration)
            target.m_7292_(new MobEffectInstance(effect, duration, 0, false, false, true));
    }

    @AutoSpellConfig
    public static class LifeSeverSpell extends AbstractSpell {
        @Override
        public SchoolType getSchoolType() {
            return ModSchools.SCAR.get();
        }

        private final ResourceLocation spellId = new ResourceLocation("eternity", "life_sever");
        /**
         * Rare, up to level 5, 8-second cooldown.
         */
        private final DefaultConfig defaultConfig = config(SpellRarity.RARE, 5, 8);

        public LifeSeverSpell() {
            this.baseManaCost = 30;
            this.manaCostPerLevel = 5;
            this.baseSpellPower = 8; // % of the target's max health
            this.spellPowerPerLevel = 2;
            this.castTime = 0;
        }


        @Override
        public Optional<SoundEvent> getCastStartSound() {
            return Optional.of(SoundRegistry.KEEPER_SWING.get());
        }

        @Override
        public void onClientCast(Level level, int spellLevel, LivingEntity entity, ICastData castData) {
            super.onClientCast(level, spellLevel, entity, castData);
            entity.m_5618_(entity.m_146908_());
        }

        @Override
        public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
            return List.of(
                    Component.m_237110_("ui.eternity.percent_of_max", percent(spellLevel)),
                    Component.m_237110_("ui.eternity.scar_share", "50%"));
        }

        private int percent(int spellLevel) {
            // Level 1 gives 8% and each level adds 2, so level 5 gives 16%.
            return baseSpellPower + (spellLevel - 1) * spellPowerPerLevel;
        }

        @Override
        public DefaultConfig getDefaultConfig() {
            return defaultConfig;
        }

        @Override
        public CastType getCastType() {
            return CastType.INSTANT;
        }

        @Override
        public ResourceLocation getSpellResource() {
            return spellId;
        }

        @Override
        public AnimationHolder getCastStartAnimation() {
            return SpellAnimations.ONE_HANDED_HORIZONTAL_SWING_ANIMATION;
        }

        @Override
        public void onCast(Level world, int spellLevel, LivingEntity caster, CastSource source,
                MagicData magicData) {
            // The integer percent becomes a fraction, 0.08 to 0.16 across levels 1 to 5.
            double pct = percent(spellLevel) / 100.0;
            // A travelling wave projectile, configured with the max-health fraction.
            LifeSeverProjectile wave = new LifeSeverProjectile(ModEntities.LIFE_SEVER.get(), world, caster);
            // The 0.5 here and the fixed "50%" in the tooltip both state a half share; the tooltip
            // does not read this value, so they must be changed together.
            wave.configure((float) pct, 0.5);
            // No damage is done in this method; it happens through the spawned projectile.
            world.m_7967_(wave);
            // Visuals: an arc from the eye to 8 blocks ahead.
            if (world instanceof ServerLevel fxServer) {
                Vec3 eye = caster.m_146892_();
                // The visual arc ends 8 blocks along the view vector from the eye, independent of
                // where the projectile actually travels.
                Vec3 tip = eye.m_82549_(caster.m_20154_().m_82490_(8));
                SpellVfx.lifeSever(fxServer, eye, tip, 12);
            }

            super.onCast(world, spellLevel, caster, source, magicData);
        }
    }

    @AutoSpellConfig
    public static class WitheredBloodSpell extends AbstractSpell {
        @Override
        public SchoolType getSchoolType() {
            return ModSchools.SCAR.get();
        }

        private final ResourceLocation spellId = new ResourceLocation("eternity", "withered_blood");
        /**
         * Uncommon, up to level 5, 25-second cooldown.
         */
        private final DefaultConfig defaultConfig = config(SpellRarity.UNCOMMON, 5, 25);

        public WitheredBloodSpell() {
            this.baseManaCost = 25;
            this.manaCostPerLevel = 4;
            this.baseSpellPower = 6; // seconds blocked
            this.spellPowerPerLevel = 2;
            this.castTime = 0;
        }

        @Override
        public AnimationHolder getCastStartAnimation() {
            return SpellAnimations.ANIMATION_INSTANT_CAST;
        }

        @Override
        public Optional<SoundEvent> getCastStartSound() {
            return Optional.of(SoundRegistry.HEARTSTOP_CAST.get());
        }

        @Override
        public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
            return List.of(Component.m_237110_("ui.eternity.heal_blocked_seconds",
                    baseSpellPower + (spellLevel - 1) * spellPowerPerLevel));
        }

        @Override
        public DefaultConfig getDefaultConfig() {
            return defaultConfig;
        }

        @Override
        public CastType getCastType() {
            return CastType.INSTANT;
        }

        @Override
        public ResourceLocation getSpellResource() {
            return spellId;
        }

        @Override
        public void onCast(Level world, int spellLevel, LivingEntity caster, CastSource source,
                MagicData magicData) {
            // Healing-block length: 6 seconds at level 1, up to 14 seconds at level 5.
            int seconds = baseSpellPower + (spellLevel - 1) * spellPowerPerLevel;

            scheduleConeTrail(world, caster, 8, 0.20, ParticleHelper.SIPHON, 12, 0.02);
            if (world instanceof ServerLevel fxServer) {
                SpellVfx.witheredBlood(fxServer, caster.m_146892_(), caster.m_20154_(), 8, 14);
            }

            // The 8-block radius and 0.2 threshold match the trail's range and spread ratio, so
            // the particles roughly outline the area that is hit.
            for (LivingEntity target : coneTargets(caster, 8, 0.2)) {
                // Direct damage is 2 per spell level, so level 3 deals 6; it is sent before the
                // healing block is applied.
                hit(caster, target, 2.0f * spellLevel);
                blockHealing(target, seconds);
                markHit(world, target, ParticleHelper.SIPHON);
                // Negative speed on the burst.
                burstOn(target, ParticleHelper.SIPHON, 14, 0.3, -0.05);
            }
            super.onCast(world, spellLevel, caster, source, magicData);
        }
    }

    @AutoSpellConfig
    public static class LifeErosionSpell extends AbstractSpell {
        @Override
        public SchoolType getSchoolType() {
            return ModSchools.SCAR.get();
        }

        private final ResourceLocation spellId = new ResourceLocation("eternity", "life_erosion");
        /**
         * Epic, up to level 5, 15-second cooldown.
         */
        private final DefaultConfig defaultConfig = config(SpellRarity.EPIC, 5, 15);

        public LifeErosionSpell() {
            this.baseManaCost = 40;
            this.manaCostPerLevel = 8;
            this.baseSpellPower = 6; // % of max health — also the Scar it leaves behind
            this.spellPowerPerLevel = 2;
            this.castTime = 0;
        }

        @Override
        public AnimationHolder getCastStartAnimation() {
            return SpellAnimations.CHARGE_RAISED_HAND;
        }

        @Override
        public AnimationHolder getCastFinishAnimation() {
            return SpellAnimations.ANIMATION_INSTANT_CAST;
        }

        @Override
        public Optional<SoundEvent> getCastStartSound() {
            return Optional.of(SoundRegistry.DARK_SPELL_02.get());
        }

        @Override
        public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
            return List.of(Component.m_237110_("ui.eternity.scar_percent",
                    baseSpellPower + (spellLevel - 1) * spellPowerPerLevel));
        }

        @Override
        public DefaultConfig getDefaultConfig() {
            return defaultConfig;
        }

        @Override
        public CastType getCastType() {
            return CastType.INSTANT;
        }

        @Override
        public ResourceLocation getSpellResource() {
            return spellId;
        }

        @Override
        public void onCast(Level world, int spellLevel, LivingEntity caster, CastSource source,
                MagicData magicData) {
            // Fraction of max health: 0.06 at level 1, 0.14 at level 5.
            double pct = (baseSpellPower + (spellLevel - 1) * spellPowerPerLevel) / 100.0;

            scheduleConeTrail(world, caster, 7, 0.15, ParticleHelper.UNSTABLE_ENDER, 11, 0.01);
            if (world instanceof ServerLevel fxServer) {
                SpellVfx.lifeErosion(fxServer, caster.m_146892_(), caster.m_20154_(), 7, caster.m_20182_(), 16);
            }

            // Cone of 7 blocks with a 0.15 threshold, matching the trail drawn above.
            for (LivingEntity target : coneTargets(caster, 7, 0.15)) {
                // Adds Scar scaled by the target's max health…
                double applied = obstruct(caster, target, target.m_21233_() * pct, 30);
                // …and deals what was applied as damage, with a floor.
                applied = Math.max(applied, EROSION_MIN_DAMAGE);
                // Example: a 20-health target at level 1 asks for 1.2 Scar; if add reports 1.2,
                // the floor raises the hit to 4. A 200-health target at level 5 asks for 28, which
                // is above the floor and hits for 28.
                hit(caster, target, (float) applied);
                markHit(world, target, ParticleHelper.UNSTABLE_ENDER);

            }

            super.onCast(world, spellLevel, caster, source, magicData);
        }
    }

    @AutoSpellConfig
    public static class FinalEchoSpell extends AbstractSpell {
        @Override
        public SchoolType getSchoolType() {
            return ModSchools.SCAR.get();
        }

        private final ResourceLocation spellId = new ResourceLocation("eternity", "final_echo");
        /**
         * Epic, up to level 5, 35-second cooldown.
         */
        private final DefaultConfig defaultConfig = config(SpellRarity.EPIC, 5, 35);

        public FinalEchoSpell() {
            this.baseManaCost = 60;
            this.manaCostPerLevel = 10;
            this.baseSpellPower = 4; // blocks radius
            this.spellPowerPerLevel = 1;
            this.castTime = 0;
        }

        @Override
        public AnimationHolder getCastStartAnimation() {
            return SpellAnimations.STOMP;
        }

        @Override
        public Optional<SoundEvent> getCastStartSound() {
            return Optional.of(SoundRegistry.EARTHQUAKE_CAST.get());
        }

        @Override
        public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
            return List.of(Component.m_237110_("ui.eternity.echo_radius",
                    baseSpellPower + (spellLevel - 1) * spellPowerPerLevel));
        }

        @Override
        public DefaultConfig getDefaultConfig() {
            return defaultConfig;
        }

        @Override
        public CastType getCastType() {
            return CastType.INSTANT;
        }

        @Override
        public ResourceLocation getSpellResource() {
            return spellId;
        }

        @Override
        public void onCast(Level world, int spellLevel, LivingEntity caster, CastSource source,
                MagicData magicData) {
            // Echo radius in blocks: 4 at level 1, 8 at level 5.
            int radius = baseSpellPower + (spellLevel - 1) * spellPowerPerLevel;
            // Rings are centered on the caster's bounding-box center, not on the carriers.
            Vec3 center = caster.m_20191_().m_82399_();
            // A ring expanding out to the echo radius.
            scheduleExpandingRings(world, center, radius, ParticleHelper.BLOOD, 16);
            if (world instanceof ServerLevel fxServer) {
                SpellVfx.finalEcho(fxServer, center, 16);
            }

            // Spread half of each scarred carrier's Scar onto the living entities around them.
            for (LivingEntity carrier : coneTargets(caster, 10, 0.0D)) {
                // Scar is read fresh for each carrier, so a carrier processed later in the list
                // also spreads Scar it received from an earlier carrier in this same cast.
                double scar = LifeScar.of(carrier);
                if (scar <= 0)
                    continue;
                // An entity near several carriers is matched once for each of them and takes Scar,
                // healing block and splash damage from each.
                for (LivingEntity spread : world.m_45976_(LivingEntity.class, carrier.m_20191_().m_82400_(radius))) {
                    if (spread == carrier || spread == caster || !spread.m_6084_())
                        continue;
                    // The carrier, not the caster, is passed as Scar source; half is added to each
                    // neighbor, e.g. 10 Scar gives each neighbor a 5 request, and the carrier's
                    // own Scar is not reduced here.
                    obstruct(carrier, spread, scar * 0.5D, 20);
                    // Five seconds of blocked healing, which is 100 ticks.
                    blockHealing(spread, 5);
                    // Flat splash damage, independent of the Scar spread.
                    hit(caster, spread, 3);
                    burstOn(spread, ParticleHelper.BLOOD, 10, 0.3, 0.06);
                }
                // The carrier's burst is sent after all of its neighbors are processed.
                burstOn(carrier, ParticleHelper.BLOOD_GROUND, 26, 0.7, 0.1);
            }

            super.onCast(world, spellLevel, caster, source, magicData);
        }
    }

    @AutoSpellConfig
    public static class BloodReckoningSpell extends AbstractSpell {
        @Override
        public SchoolType getSchoolType() {
            return ModSchools.SCAR.get();
        }

        private final ResourceLocation spellId = new ResourceLocation("eternity", "blood_reckoning");
        /**
         * Legendary, up to level 5, 20-second cooldown.
         */
        private final DefaultConfig defaultConfig = config(SpellRarity.LEGENDARY, 5, 20);

        public BloodReckoningSpell() {
            this.baseManaCost = 45;
            this.manaCostPerLevel = 9;
            this.baseSpellPower = 100; // % of the target's Scar dealt as damage
            this.spellPowerPerLevel = 25;
            this.castTime = 0;
        }

        @Override
        public AnimationHolder getCastStartAnimation() {
            return SpellAnimations.OVERHEAD_MELEE_SWING_ANIMATION;
        }

        @Override
        public Optional<SoundEvent> getCastStartSound() {
            return Optional.of(SoundRegistry.BLOOD_EXPLOSION.get());
        }

        @Override
        public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
            return List.of(Component.m_237110_("ui.eternity.reckoning_ratio",
                    baseSpellPower + (spellLevel - 1) * spellPowerPerLevel + "%"));
        }

        @Override
        public DefaultConfig getDefaultConfig() {
            return defaultConfig;
        }

        @Override
        public CastType getCastType() {
            return CastType.INSTANT;
        }

        @Override
        public ResourceLocation getSpellResource() {
            return spellId;
        }

        @Override
        public void onCast(Level world, int spellLevel, LivingEntity caster, CastSource source,
                MagicData magicData) {
            // Damage ratio: 1.0 at level 1, rising 0.25 per level to 2.0 at level 5.
            double ratio = (baseSpellPower + (spellLevel - 1) * spellPowerPerLevel) / 100.0;

            // Front half within 10 blocks, the same selection Final Echo uses for its carriers.
            for (LivingEntity target : coneTargets(caster, 10, 0.0D)) {
                double scar = LifeScar.of(target);
                // A target with zero Scar takes only the flat hit and is skipped before any Edge
                // charge is consumed or any clearing is done.
                if (scar <= 0) {
                    // No Scar to detonate: a flat hit instead.
                    hit(caster, target, RECKONING_BASE_DAMAGE);
                    markHit(world, target, ParticleHelper.BLOOD_GROUND);
                    if (world instanceof ServerLevel emptyFx) {
                        SpellVfx.bloodReckoningEmpty(emptyFx, target.m_20191_().m_82399_());
                    }
                    continue;
                }
                // Consume this target's Edge charge, if they had one; it doubles the detonation.
                boolean edgeBonus = ScarredEdgeAbilities.consumeEdgeScarBonus(target);

                // The detonation is the target's Scar scaled by the ratio.
                float detonation = (float) (scar * ratio);
                // Example: 12 Scar at level 3 is 12 * 1.5 = 18 damage, or 36 when the Edge bonus
                // was consumed.
                if (edgeBonus)
                    detonation *= 2.0F;
                hit(caster, target, detonation);
                // Read it going UP, torn out of the body — not a static circle.
                scheduleRisingColumn(world, target, 10);
                burstOn(target, ParticleHelper.BLOOD, 40, 0.6, 0.28);
                if (world instanceof ServerLevel fxServer) {
                    // Charge is Scar as a share of max health, doubled and capped at 1: 5 Scar on
                    // a 20-health target gives 0.5, while 10 or more gives 1. Math.max keeps max
                    // health below 1 from inflating it.
                    double charge = Math.min(1.0, scar / Math.max(1.0, target.m_21233_()) * 2.0);
                    SpellVfx.bloodReckoning(fxServer, target.m_20191_().m_82399_(), charge, 26);
                }

                // Clearing comes after the hit, so the detonation used the Scar value read at the
                // top of this iteration.
                LifeScar.clear(target);
                // Edge resets with the scar it was holding for.
                ScarredEdgeAbilities.clearEdgeScar(target);
                // Also removes the long-lived life scar effect that obstruct applied, so the
                // target carries neither Scar nor its marker effect afterwards.
                MobEffect effect = ModMobEffects.lifeScar();
                if (effect != null)
                    target.m_21195_(effect);
            }

            // Called once after every target has been processed, as each spell here does at the
            // end of onCast.
            super.onCast(world, spellLevel, caster, source, magicData);
        }
    }
}
