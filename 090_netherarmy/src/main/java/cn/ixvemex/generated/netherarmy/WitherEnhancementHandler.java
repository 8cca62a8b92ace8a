/*
 * Strengthens every non-overlord Wither through NeoForge event handlers that keep their state in
 * each entity's persistent NBT, so it survives saves and is shared between handlers. Each server
 * tick, onEntityTick drives tickWither (attributes, retargeting, extra skulls, contact damage, the
 * phase-one summon timer or the phase-two patrol and dash cycle) and tickSkull (speed growth and
 * homing for blue skulls), and relays a summoner's target to the mobs it marked. Damage events
 * trigger the rise, the suffocation dash and random reinforcements, while projectile and damage
 * hooks let blue skulls pass through blocks and hit harder. isPhaseTwo recomputes phase two from
 * health on every call, and it gates most of the stronger behaviour.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Enhances the vanilla Wither without replacing its entity registry ID.
 * <p>
 * Overlord Withers are left untouched. Regular Withers get a 100 block target range,
 * doubled flight speed, faster and phase-dependent skulls, contact damage, rise and dash
 * attacks, summoned reinforcements and a custom XP reward. Attack checks go through
 * {@link MesmerizerControl}.
 */
public final class WitherEnhancementHandler {
    /**
     * Keys in persistent data: the skull keys live on a WitherSkull, SUMMONER_WITHER on a summoned
     * mob, and the rest on the Wither. A key absent from the tag reads back as false or zero,
     * which the tick logic treats as not started.
     */
    private static final String SKULL_SPEED_BOOSTED = "generated_mod_wither_skull_speed_boosted";
    private static final String SKULL_SPEED = "generated_mod_wither_skull_speed";
    private static final String EXTRA_SHOT_TICKS = "generated_mod_wither_extra_shot_ticks";
    private static final String DASH_COOLDOWN = "generated_mod_wither_dash_cooldown";
    private static final String DASH_TICKS = "generated_mod_wither_dash_ticks";
    private static final String DASH_X = "generated_mod_wither_dash_x";
    private static final String DASH_Y = "generated_mod_wither_dash_y";
    private static final String DASH_Z = "generated_mod_wither_dash_z";
    private static final String DASH_HIT_ENTITIES = "generated_mod_wither_dash_hit_entities";
    private static final String PHASE_TWO_INITIALIZED = "generated_mod_wither_phase_two_initialized";
    private static final String PHASE_ONE_SUMMON_TICKS = "generated_mod_wither_phase_one_summon_ticks";
    private static final String SUMMONER_WITHER = "generated_mod_wither_summoner";
    private static final String RISE_ACTIVE = "generated_mod_wither_rise_active";
    private static final String RISE_BASE_Y = "generated_mod_wither_rise_base_y";
    private static final String RISE_RETURN_TICKS = "generated_mod_wither_rise_return_ticks";

    /**
     * Distances are in blocks and compared squared. Targets are kept or found within 100 blocks,
     * but skulls, whether vanilla or extra, only fly while some target is within 50.
     */
    private static final double WITHER_TARGET_RANGE = 100.0;
    private static final double WITHER_RANGED_ATTACK_RANGE = 50.0;
    /**
     * Both flying and movement speed base values are forced to 0.6 × 2 = 1.2 every tick.
     */
    private static final double WITHER_BASE_FLIGHT_SPEED = 0.6;
    private static final double WITHER_FLIGHT_SPEED_MULTIPLIER = 2.0;
    /**
     * Durations and intervals are in ticks. The blue skull's Wither effect lasts 2400 ticks at
     * amplifier 5, which is level VI.
     */
    private static final int BLUE_WITHER_DURATION = 2400;
    private static final int BLUE_WITHER_AMPLIFIER = 5;
    /**
     * One extra skull volley is due every 34 ticks, and contact damage lands every 20.
     */
    private static final int EXTRA_SHOT_INTERVAL = 34;
    private static final int CONTACT_DAMAGE_INTERVAL = 20;
    /**
     * A dash starts at most every 600 ticks and lasts 10 ticks at 2 blocks per tick, covering 20
     * blocks, and each entity in its path is hit once for a quarter of its current health.
     */
    private static final int DASH_INTERVAL = 600;
    private static final int DASH_DURATION = 10;
    private static final double DASH_DISTANCE_PER_TICK = 2.0;
    private static final float DASH_DAMAGE_HEALTH_FRACTION = 0.25F;
    /**
     * Hitting gold during a dash costs the Wither 10 void damage, and stripping sacred food also
     * gives it Weakness III (amplifier 2) for 600 ticks.
     */
    private static final float DASH_GOLD_VOID_DAMAGE = 10.0F;
    private static final int DASH_WEAKNESS_DURATION = 600;
    private static final int DASH_WEAKNESS_AMPLIFIER = 2;
    /**
     * Slots searched when stripping gold, in this order. BODY is included, so body armour is
     * covered as well as hands and the four worn slots.
     */
    private static final EquipmentSlot[] GOLD_EQUIPMENT_SLOTS = new EquipmentSlot[] {
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
            EquipmentSlot.BODY
    };
    /**
     * Skull speed model: the first boost doubles the launch speed, then each tick the speed
     * becomes (speed + 0.1) × 0.95. That settles at 1.9, since 1.9 × 0.05 = 0.095, and blue skulls
     * are steered at half of it, close to 0.95 per tick.
     */
    private static final double SKULL_SPEED_MULTIPLIER = 2.0;
    private static final double NORMAL_SKULL_INERTIA = 0.95;
    /**
     * Used only as a ratio with the normal inertia, 0.95 / 0.73 ≈ 1.30.
     */
    private static final double BLUE_SKULL_INERTIA = 0.73;
    private static final double SKULL_ACCELERATION_POWER = 0.1;
    private static final double BLUE_SKULL_SPEED_SCALE = 0.5;
    /**
     * The Wither heals by this much for each kill credited to it. SUMMON_CHANCE is the 10% chance
     * per accepted hit on the Wither to call reinforcements.
     */
    private static final float KILL_HEAL_AMOUNT = 5.0F;
    private static final float SUMMON_CHANCE = 0.10F;
    /**
     * A rise lifts the Wither 2 blocks above its base Y and holds it there for 100 ticks after the
     * latest hit.
     */
    private static final int RISE_HEIGHT = 2;
    private static final int RISE_RETURN_DELAY = 100;
    /**
     * Phase-one ghouls appear every 200 ticks in a ring 2 to 10 blocks around the Wither.
     */
    private static final int PHASE_ONE_SUMMON_INTERVAL = 200;
    private static final double PHASE_ONE_SUMMON_RADIUS = 10.0;
    /**
     * Blue skulls older than 1200 ticks are discarded. DASH_SWEEP_INFLATE widens the dash's damage
     * and gold box by half a block per side, and CONTACT_EPSILON lets a block that only touches a
     * swept box count as touching it.
     */
    private static final int PIERCING_SKULL_LIFETIME = 1200;
    private static final double DASH_SWEEP_INFLATE = 0.5;
    private static final double CONTACT_EPSILON = 1.0E-7;
    /**
     * Health restored every 10th tick while the spawn invulnerability countdown runs.
     */
    private static final float SPAWN_ANIMATION_TOP_OFF = 10.0F;

    /**
     * NONE means nothing was removed, so that entity does not block the dash.
     */
    private enum GoldStripResult {
        NONE,
        GOLD,
        SACRED_FOOD
    }

    private WitherEnhancementHandler() {
    }

    /**
     * Runs when a Wither skull enters a server level, whether a vanilla head shot or one from
     * shootExtraSkull. Cancelling the join drops the skull when no target of any head is within 50
     * blocks, so the Wither only fires at close range. Skulls that survive are made blue in phase
     * two and get their one-time speed boost here, before their first tick.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof WitherSkull skull)) {
            return;
        }
        Entity owner = skull.getOwner();
        // Overlord Withers and skulls without a Wither owner keep their own behaviour.
        if (!(owner instanceof WitherBoss wither) || wither instanceof OverlordWitherBoss) {
            return;
        }
        if (!hasRangedAttackTarget(wither)) {
            event.setCanceled(true);
            return;
        }
        if (isPhaseTwo(wither)) {
            skull.setDangerous(true);
        }
        boostSkullSpeed(skull);
    }

    /**
     * Post-tick hook, so the motion set here is used on the skull's next move. Every Mob passes
     * through syncSummonedMobTarget, which returns early unless the mob carries the summoner tag.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) {
            return;
        }
        if (entity instanceof WitherSkull skull
                && skull.getOwner() instanceof WitherBoss wither
                && !(wither instanceof OverlordWitherBoss)) {
            tickSkull(skull, wither);
        }
        if (entity instanceof WitherBoss wither && !(wither instanceof OverlordWitherBoss)) {
            tickWither(wither);
        }
        if (entity instanceof Mob mob) {
            syncSummonedMobTarget(mob);
        }
    }

    /**
     * A fixed 12000 XP for a non-overlord Wither, replacing whatever amount the event held.
     */
    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof WitherBoss wither && !(wither instanceof OverlordWitherBoss)) {
            event.setDroppedExperience(12000);
        }
    }

    /**
     * Heals the Wither by 5 when a non-Wither victim dies from a hit credited to it, either as
     * causing entity, through its skull or by direct contact. A Wither that is dead or in another
     * level gets nothing.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || victim instanceof WitherBoss) {
            return;
        }
        DamageSource source = event.getSource();
        WitherBoss wither = findWither(source.getDirectEntity(), source.getEntity());
        if (wither != null && wither.isAlive() && wither.level() == victim.level() && !(wither instanceof OverlordWitherBoss)) {
            wither.heal(KILL_HEAL_AMOUNT);
        }
    }

    /**
     * Serves two roles: when the victim is a Wither it reacts to damage taken, and otherwise it
     * boosts hits from a Wither's blue skull. Only positive, uncancelled hits count, so
     * zero-damage events trigger nothing.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim instanceof WitherBoss wither) {
            if (wither instanceof OverlordWitherBoss || wither.level().isClientSide() || event.isCanceled() || event.getAmount() <= 0.0F) {
                return;
            }
            // In phase two the Wither takes no explosion damage at all.
            if (isPhaseTwo(wither) && event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
                event.setCanceled(true);
                return;
            }
            // Suffocating in a wall during phase two starts a random horizontal dash, unless a
            // dash is already running. After that, every accepted hit lifts the Wither and, 10% of
            // the time, calls 1 to 3 reinforcements.
            if (isPhaseTwo(wither) && event.getSource().is(DamageTypes.IN_WALL)) {
                triggerSuffocationDash(wither);
            }
            triggerRise(wither);
            if (wither.getRandom().nextFloat() < SUMMON_CHANCE && wither.level() instanceof ServerLevel level) {
                summonReinforcements(level, wither);
            }
            return;
        }

        Entity direct = event.getSource().getDirectEntity();
        Entity causing = event.getSource().getEntity();
        WitherBoss wither = findWither(direct, causing);
        if (wither == null || wither instanceof OverlordWitherBoss || victim == wither || event.getAmount() <= 0.0F) {
            return;
        }
        // Only a direct hit from a dangerous skull owned by this same Wither counts, and wither
        // skeleton faction victims are spared. The amount goes through DamageGuard.scale with
        // factor 2, and the Wither VI effect is applied only if nothing cancelled the event by
        // then.
        if (direct instanceof WitherSkull skull
                && skull.isDangerous()
                && skull.getOwner() == wither
                && !MesmerizerControl.isWitherSkeletonFaction(victim)) {
            event.setAmount(DamageGuard.scale(event.getAmount(), 2.0F));
            if (!event.isCanceled()) {
                victim.addEffect(new MobEffectInstance(MobEffects.WITHER, BLUE_WITHER_DURATION, BLUE_WITHER_AMPLIFIER), wither);
            }
        }
    }

    /**
     * A blue skull that hits a block is cancelled, so it flies on through terrain. Other
     * projectiles that strike a Wither whose isPowered is true are thrown back at their shooter.
     * HolyBomb projectiles are left to their own logic.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile.level().isClientSide()) {
            return;
        }
        if (projectile instanceof HolyBomb) {
            return;
        }
        if (projectile instanceof WitherSkull skull
                && skull.isDangerous()
                && skull.getOwner() instanceof WitherBoss
                && event.getRayTraceResult() instanceof BlockHitResult) {
            event.setCanceled(true);
            return;
        }
        if (event.getRayTraceResult() instanceof EntityHitResult hit
                && hit.getEntity() instanceof WitherBoss wither
                && !(wither instanceof OverlordWitherBoss)
                && wither.isPowered()) {
            Entity attacker = projectile.getOwner();
            if (!(attacker instanceof LivingEntity) || attacker == wither || !attacker.isAlive()) {
                return;
            }
            // The 1e-6 check avoids normalizing a zero vector when both eye positions coincide.
            // The projectile is then placed 1.6 blocks from the Wither's eyes toward the shooter
            // and sent that way at its own speed, but no slower than 0.8, so an arrow moving at
            // 0.5 leaves at 0.8. Cancelling the impact keeps the Wither from taking the hit.
            Vec3 direction = attacker.getEyePosition().subtract(wither.getEyePosition());
            if (direction.lengthSqr() < 1.0E-6) {
                return;
            }
            direction = direction.normalize();
            double speed = Math.max(projectile.getDeltaMovement().length(), 0.8);
            projectile.setPos(wither.getEyePosition().add(direction.scale(1.6)));
            projectile.setDeltaMovement(direction.scale(speed));
            projectile.hasImpulse = true;
            event.setCanceled(true);
        }
    }

    /**
     * Doubles a skull's launch speed once, and the flag turns repeat calls into no-ops. A nearly
     * still skull is treated as moving at 0.5, so it ends at 1.0, and one with no direction at all
     * is sent along +X. The final speed is stored as the starting point for
     * advanceNormalSkullSpeed.
     */
    private static void boostSkullSpeed(WitherSkull skull) {
        if (skull.getPersistentData().getBoolean(SKULL_SPEED_BOOSTED)) {
            return;
        }
        double speed = skull.getDeltaMovement().length();
        if (speed < 1.0E-4) {
            speed = 0.5;
        }
        speed *= SKULL_SPEED_MULTIPLIER;
        skull.setDeltaMovement(skull.getDeltaMovement().lengthSqr() < 1.0E-8
                ? new Vec3(speed, 0.0, 0.0)
                : skull.getDeltaMovement().normalize().scale(speed));
        skull.getPersistentData().putBoolean(SKULL_SPEED_BOOSTED, true);
        skull.getPersistentData().putDouble(SKULL_SPEED, speed);
    }

    /**
     * In phase two every skull of this Wither turns blue, even ones fired earlier. Speed advances
     * for all of its skulls, but only blue ones are aged out after 1200 ticks and steered toward
     * the Wither's current target within 100 blocks, at half the tracked speed.
     */
    private static void tickSkull(WitherSkull skull, WitherBoss wither) {
        if (isPhaseTwo(wither)) {
            skull.setDangerous(true);
        }
        double speed = advanceNormalSkullSpeed(skull);
        if (!skull.isDangerous()) {
            return;
        }
        if (skull.tickCount > PIERCING_SKULL_LIFETIME) {
            skull.discard();
            return;
        }
        steerBlueSkull(skull, wither, wither.getTarget(), speed * BLUE_SKULL_SPEED_SCALE, WITHER_TARGET_RANGE);
    }

    /**
     * Public entry for callers that run their own tracking blue skull. It forces the skull
     * dangerous, applies the same lifetime and speed model, and homes on the given target with no
     * range limit. Unlike tickSkull it checks the lifetime before advancing speed, so an expired
     * skull's stored speed is left as it was.
     */
    public static void tickTrackingBlueSkull(WitherSkull skull, LivingEntity owner, LivingEntity target) {
        if (!skull.isDangerous()) {
            skull.setDangerous(true);
        }
        if (skull.tickCount > PIERCING_SKULL_LIFETIME) {
            skull.discard();
            return;
        }
        double speed = advanceNormalSkullSpeed(skull);
        steerBlueSkull(skull, owner, target, speed * BLUE_SKULL_SPEED_SCALE, Double.MAX_VALUE);
    }

    /**
     * Returns and stores the next tick's speed. Taking the larger of the stored and measured
     * values means drag, collisions or steering cannot pull the skull below the model. For
     * example, a stored 1.0 gives (1.0 + 0.1) × 0.95 = 1.045, and a skull with no stored speed and
     * no motion restarts from 0.2, giving 0.285.
     */
    private static double advanceNormalSkullSpeed(WitherSkull skull) {
        double actual = skull.getDeltaMovement().length();
        if (skull.isDangerous()) {
            // Blue skulls lose more speed to inertia than normal ones; scale back up by the inertia ratio.
            actual *= NORMAL_SKULL_INERTIA / BLUE_SKULL_INERTIA;
        }
        // A skull with no stored speed reads 0 here, so the measured speed decides.
        double remembered = skull.getPersistentData().getDouble(SKULL_SPEED);
        double speed = Math.max(remembered, actual);
        if (speed < 1.0E-4) {
            speed = 0.2;
        }
        speed = (speed + SKULL_ACCELERATION_POWER) * NORMAL_SKULL_INERTIA;
        skull.getPersistentData().putDouble(SKULL_SPEED, speed);
        return speed;
    }

    /**
     * Points the skull at the target's eyes when the target is alive, in the same level and within
     * range, and otherwise keeps its current heading. A skull with no motion is left alone.
     * Capping the step at the distance to the aim point stops it overshooting: a speed of 0.95
     * with the eyes 0.4 away moves exactly 0.4.
     */
    private static void steerBlueSkull(WitherSkull skull, LivingEntity owner, LivingEntity target, double speed, double targetRange) {
        Vec3 motion = skull.getDeltaMovement();
        if (motion.lengthSqr() < 1.0E-8) {
            return;
        }
        Vec3 heading = motion.normalize();
        Vec3 aimPoint = null;
        if (target != null && target.isAlive() && target.level() == skull.level() && target.distanceToSqr(skull) <= targetRange * targetRange) {
            aimPoint = target.getEyePosition();
            Vec3 aim = aimPoint.subtract(skull.position());
            if (aim.lengthSqr() >= 1.0E-6) {
                heading = aim.normalize();
            }
        }
        double step = speed;
        if (aimPoint != null) {
            step = Math.min(speed, skull.position().distanceTo(aimPoint));
        }
        if (lockBlueSkullImpact(skull, owner, heading, step)) {
            return;
        }
        skull.setDeltaMovement(heading.scale(step));
        skull.hasImpulse = true;
    }

    /**
     * Searches along this tick's step for a strikable entity before the skull moves, so a fast
     * skull cannot skip past a target between ticks. The scan box is the swept skull box grown by
     * one block. If the ray misses, the closest strikable entity within half a block of the skull
     * is used instead. On a hit the impact is resolved here, and returning true tells the caller
     * not to set motion.
     */
    private static boolean lockBlueSkullImpact(WitherSkull skull, LivingEntity owner, Vec3 heading, double step) {
        Vec3 start = skull.position();
        Vec3 movement = heading.scale(step);
        AABB scanArea = sweptBox(skull.getBoundingBox(), movement).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                skull,
                start,
                start.add(movement),
                scanArea,
                entity -> canBlueSkullStrike(owner, entity),
                Double.MAX_VALUE);
        if (hit == null) {
            hit = overlappingBlueSkullHit(skull, owner);
            if (hit == null) {
                return false;
            }
        }
        Entity victim = hit.getEntity();
        Vec3 center = victim.getBoundingBox().getCenter();
        Vec3 location = hit.getLocation();
        // When the hit point lies outside the skull's box, the skull moves 35% of the way from
        // that point toward the victim's centre, so the explosion happens on the victim.
        if (!skull.getBoundingBox().inflate(1.0E-4).contains(location)) {
            Vec3 inside = location.add(center.subtract(location).scale(0.35));
            skull.setPos(inside.x, inside.y, inside.z);
        }
        resolveBlueSkullImpactDirect(skull, victim);
        return true;
    }

    /**
     * Fallback for entities already overlapping the skull, which a ray starting at the skull's own
     * position can miss. It picks the closest by squared distance and reports the skull's position
     * as the hit location.
     */
    private static EntityHitResult overlappingBlueSkullHit(WitherSkull skull, LivingEntity owner) {
        List<Entity> overlaps = skull.level().getEntities(
                skull,
                skull.getBoundingBox().inflate(0.5),
                entity -> canBlueSkullStrike(owner, entity));
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity candidate : overlaps) {
            double distance = candidate.distanceToSqr(skull);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        if (best == null) {
            return null;
        }
        return new EntityHitResult(best, skull.position());
    }

    /**
     * Overlord skulls hand off to their own impact code. Otherwise the victim takes 8 wither-skull
     * damage when the owner is a LivingEntity, or 5 magic damage when it is not. A victim that
     * survives receives enchantment post-attack effects, and a kill heals the owner by 5. The
     * skull then explodes with power 1, without fire, and is discarded whether or not the damage
     * landed.
     */
    private static void resolveBlueSkullImpactDirect(WitherSkull skull, Entity victim) {
        if (skull instanceof OverlordWitherSkull overlordSkull) {
            overlordSkull.resolveGuidedImpact(victim);
            return;
        }
        Level level = skull.level();
        Entity owner = skull.getOwner();
        DamageSource source;
        boolean damaged;
        if (owner instanceof LivingEntity ownerLiving) {
            source = skull.damageSources().witherSkull(skull, ownerLiving);
            damaged = victim.hurt(source, 8.0F);
        } else {
            source = skull.damageSources().magic();
            damaged = victim.hurt(source, 5.0F);
        }
        if (damaged && level instanceof ServerLevel serverLevel) {
            if (victim.isAlive()) {
                EnchantmentHelper.doPostAttackEffects(serverLevel, victim, source);
            } else if (owner instanceof LivingEntity ownerLiving) {
                ownerLiving.heal(KILL_HEAL_AMOUNT);
            }
        }
        level.explode(skull, skull.getX(), skull.getY(), skull.getZ(), 1.0F, false, Level.ExplosionInteraction.MOB);
        skull.discard();
    }

    /**
     * Filter for blue skull victims. It excludes the owner, any Wither, non-living or dead
     * entities and the wither skeleton faction, and lets MesmerizerControl.canAttack decide the
     * rest. The Ender Dragon is exempt from the pickable and noPhysics checks.
     */
    private static boolean canBlueSkullStrike(LivingEntity owner, Entity entity) {
        if (entity == owner
                || entity instanceof WitherBoss
                || !(entity instanceof LivingEntity living)
                || !living.isAlive()
                || MesmerizerControl.isWitherSkeletonFaction(entity)) {
            return false;
        }
        if (!(living instanceof EnderDragon) && (!living.isPickable() || entity.noPhysics)) {
            return false;
        }
        return MesmerizerControl.canAttack(owner, living);
    }

    /**
     * Per-tick Wither driver that runs only on the server and only while the Wither is alive. The
     * attributes are re-applied every tick, so other changes to their base values do not last. The
     * target is refreshed before the rise countdown, the extra shot and the dash read it.
     */
    public static void tickWither(WitherBoss wither) {
        if (!(wither.level() instanceof ServerLevel level) || !wither.isAlive()) {
            return;
        }
        setTargetRange(wither);
        doubleFlightSpeed(wither);
        topOffSpawnAnimation(wither);
        updateTarget(level, wither);
        tickRise(wither);
        CompoundTag data = wither.getPersistentData();
        // The counter climbs to 34 and resets whether or not a shot fires, so an out-of-range
        // target skips that volley rather than delaying it. Extra skulls are blue whenever the
        // Wither is in phase two.
        int extraShotTicks = data.getInt(EXTRA_SHOT_TICKS) + 1;
        if (extraShotTicks >= EXTRA_SHOT_INTERVAL) {
            extraShotTicks = 0;
            LivingEntity target = wither.getTarget();
            if (isWithinRangedAttackRange(wither, target)) {
                shootExtraSkull(level, wither, target, isPhaseTwo(wither));
            }
        }
        data.putInt(EXTRA_SHOT_TICKS, extraShotTicks);
        if (wither.tickCount % CONTACT_DAMAGE_INTERVAL == 0) {
            applyContactDamage(level, wither);
        }
        if (isPhaseTwo(wither)) {
            // The patrol is summoned once per Wither. The flag is set only when summonSquadAt
            // reports success, so a failed attempt is retried on the next tick, and success also
            // starts the first 600-tick dash cooldown.
            if (!data.getBoolean(PHASE_TWO_INITIALIZED) && summonPhaseTwoPatrol(level, wither)) {
                data.putBoolean(PHASE_TWO_INITIALIZED, true);
                data.putInt(DASH_COOLDOWN, DASH_INTERVAL);
            }
            tickDash(level, wither);
        } else if (wither.getInvulnerableTicks() <= 0) {
            int summonTicks = data.getInt(PHASE_ONE_SUMMON_TICKS) + 1;
            if (summonTicks >= PHASE_ONE_SUMMON_INTERVAL) {
                data.putInt(PHASE_ONE_SUMMON_TICKS, 0);
                summonPhaseOneGhouls(level, wither);
            } else {
                data.putInt(PHASE_ONE_SUMMON_TICKS, summonTicks);
            }
        }
    }

    /**
     * Summons a squad at the Wither's position through NetherPatrolSpawner. Each mob is made
     * persistent and linked to this Wither so it shares the Wither's target, and the spawner's
     * success flag is returned.
     */
    private static boolean summonPhaseTwoPatrol(ServerLevel level, WitherBoss wither) {
        return NetherPatrolSpawner.summonSquadAt(level, wither.position(), mob -> {
            mob.setPersistenceRequired();
            markSummonedBy(mob, wither);
        });
    }

    /**
     * Spawns 1 to 3 wither zombies, each at its own searched spot, finalized as MOB_SUMMONED, made
     * persistent and linked to the Wither. A null from create is skipped rather than retried, so
     * fewer may appear.
     */
    private static void summonPhaseOneGhouls(ServerLevel level, WitherBoss wither) {
        int count = 1 + wither.getRandom().nextInt(3);
        for (int index = 0; index < count; index++) {
            Vec3 spot = findPhaseOneSummonSpot(level, wither);
            WitherZombie ghoul = GeneratedMod.WITHER_ZOMBIE.get().create(level);
            if (ghoul == null) {
                continue;
            }
            ghoul.setPos(spot.x, spot.y, spot.z);
            DifficultyInstance difficulty = level.getCurrentDifficultyAt(ghoul.blockPosition());
            ghoul.finalizeSpawn(level, difficulty, MobSpawnType.MOB_SUMMONED, null);
            ghoul.setPersistenceRequired();
            markSummonedBy(ghoul, wither);
            level.addFreshEntity(ghoul);
        }
    }

    /**
     * Tries 12 random points in the ring 2 to 10 blocks from the Wither, at its floored Y. A point
     * is used when the feet and head cells are free and the cell below passes canStandAt. If all
     * 12 fail, the ghoul spawns at the Wither's own position.
     */
    private static Vec3 findPhaseOneSummonSpot(ServerLevel level, WitherBoss wither) {
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = wither.getRandom().nextDouble() * Math.PI * 2.0;
            double distance = 2.0 + wither.getRandom().nextDouble() * (PHASE_ONE_SUMMON_RADIUS - 2.0);
            double x = wither.getX() + Math.cos(angle) * distance;
            double z = wither.getZ() + Math.sin(angle) * distance;
            int y = (int) Math.floor(wither.getY());
            BlockPos feet = BlockPos.containing(x, y, z);
            if (isSummonCellFree(level, feet)
                    && isSummonCellFree(level, feet.above())
                    && canStandAt(level, feet.below())) {
                return new Vec3(x, y, z);
            }
        }
        return wither.position();
    }

    /**
     * A cell is free when its collision shape is not a full block and its fluid is empty or lava,
     * so water cells are refused.
     */
    private static boolean isSummonCellFree(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isCollisionShapeFullBlock(level, pos) && isAirOrLava(state);
    }

    /**
     * The floor cell passes when its fluid is empty or lava, or when it conducts redstone.
     */
    private static boolean canStandAt(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return isAirOrLava(state) || state.isRedstoneConductor(level, pos);
    }

    private static boolean isAirOrLava(BlockState state) {
        FluidState fluid = state.getFluidState();
        return fluid.isEmpty() || fluid.is(FluidTags.LAVA);
    }

    /**
     * The inequality check avoids rewriting the base value when it is already 100.
     */
    private static void setTargetRange(WitherBoss wither) {
        AttributeInstance followRange = wither.getAttribute(Attributes.FOLLOW_RANGE);
        if (followRange != null && followRange.getBaseValue() != WITHER_TARGET_RANGE) {
            followRange.setBaseValue(WITHER_TARGET_RANGE);
        }
    }

    private static void doubleFlightSpeed(WitherBoss wither) {
        double target = WITHER_BASE_FLIGHT_SPEED * WITHER_FLIGHT_SPEED_MULTIPLIER;
        AttributeInstance flying = wither.getAttribute(Attributes.FLYING_SPEED);
        if (flying != null && flying.getBaseValue() != target) {
            flying.setBaseValue(target);
        }
        AttributeInstance movement = wither.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement != null && movement.getBaseValue() != target) {
            movement.setBaseValue(target);
        }
    }

    /**
     * While the spawn invulnerability counts down, heals 10 on every 10th tick.
     */
    private static void topOffSpawnAnimation(WitherBoss wither) {
        if (wither.getInvulnerableTicks() > 0 && wither.tickCount % 10 == 0) {
            wither.heal(SPAWN_ANIMATION_TOP_OFF);
        }
    }

    /**
     * Keeps the current target while it stays valid and within 100 blocks. Otherwise it picks the
     * nearest valid entity inside a 100-block sphere, since the squared-distance check trims the
     * box search to that sphere. If none qualifies, the target is cleared to null.
     */
    private static void updateTarget(ServerLevel level, WitherBoss wither) {
        LivingEntity current = wither.getTarget();
        if (isValidTarget(wither, current) && current.distanceToSqr(wither) <= WITHER_TARGET_RANGE * WITHER_TARGET_RANGE) {
            return;
        }
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        AABB searchArea = wither.getBoundingBox().inflate(WITHER_TARGET_RANGE);
        for (LivingEntity candidate : level.getEntitiesOfClass(
                LivingEntity.class,
                searchArea,
                entity -> isValidTarget(wither, entity)
                        && entity.distanceToSqr(wither) <= WITHER_TARGET_RANGE * WITHER_TARGET_RANGE)) {
            double distance = candidate.distanceToSqr(wither);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        wither.setTarget(nearest);
    }

    /**
     * Rejects null, the Wither itself, dead entities and players in creative or spectator mode,
     * then lets MesmerizerControl.canAttack have the final say.
     */
    private static boolean isValidTarget(WitherBoss wither, LivingEntity candidate) {
        if (candidate == null || candidate == wither || !candidate.isAlive()) {
            return false;
        }
        if (candidate instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        return MesmerizerControl.canAttack(wither, candidate);
    }

    /**
     * Extra skulls and every skull join require a valid target within 50 blocks, half the
     * targeting range.
     */
    private static boolean isWithinRangedAttackRange(WitherBoss wither, LivingEntity target) {
        return isValidTarget(wither, target)
                && target.distanceToSqr(wither) <= WITHER_RANGED_ATTACK_RANGE * WITHER_RANGED_ATTACK_RANGE;
    }

    /**
     * Checks the main target and the three alternative head targets, each looked up by id in the
     * Wither's level, so a skull is allowed when any head's target is in range.
     */
    private static boolean hasRangedAttackTarget(WitherBoss wither) {
        if (isWithinRangedAttackRange(wither, wither.getTarget())) {
            return true;
        }
        for (int head = 0; head < 3; head++) {
            Entity candidate = wither.level().getEntity(wither.getAlternativeTarget(head));
            if (candidate instanceof LivingEntity target && isWithinRangedAttackRange(wither, target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fires from 1.2 blocks in front of the eyes with unit-length motion. Adding the skull raises
     * the join event, which applies the speed boost and, in phase two, the blue flag.
     */
    private static void shootExtraSkull(ServerLevel level, WitherBoss wither, LivingEntity target, boolean dangerous) {
        Vec3 direction = target.getEyePosition().subtract(wither.getEyePosition());
        if (direction.lengthSqr() < 1.0E-6) {
            return;
        }
        direction = direction.normalize();
        WitherSkull skull = new WitherSkull(level, wither, direction);
        skull.setPos(wither.getEyePosition().add(direction.scale(1.2)));
        skull.setDangerous(dangerous);
        skull.setDeltaMovement(direction);
        level.addFreshEntity(skull);
    }

    /**
     * Deals 1 magic damage to attackable living entities touching the Wither's box grown by a
     * quarter block, skipping those with inverted heal and harm. Clearing invulnerableTime before
     * the hit lets it land despite recent damage, and clearing it again afterwards keeps this
     * small hit from shielding the victim against the next attack.
     */
    private static void applyContactDamage(ServerLevel level, WitherBoss wither) {
        AABB area = wither.getBoundingBox().inflate(0.25);
        DamageSource source = witherMagicDamage(level, wither);
        for (LivingEntity victim : level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                entity -> entity != wither
                        && entity.isAlive()
                        && !entity.isInvertedHealAndHarm()
                        && MesmerizerControl.canAttack(wither, entity))) {
            victim.invulnerableTime = 0;
            victim.hurt(source, 1.0F);
            victim.invulnerableTime = 0;
        }
    }

    /**
     * Because the Wither is the causing entity, findWither credits contact and dash kills to it,
     * so they heal it in onLivingDeath.
     */
    private static DamageSource witherMagicDamage(ServerLevel level, WitherBoss wither) {
        // Magic damage type with the Wither as both direct and causing entity.
        return new DamageSource(level.damageSources().magic().typeHolder(), wither, wither);
    }

    /**
     * Lifts the Wither 2 blocks above its base Y and restarts the 100-tick return timer. While a
     * rise is active the stored base is reused, so hits do not stack: a Wither at Y 64 goes to 66,
     * and a second hit during the rise keeps it at 66 and only resets the timer. Blocks in the way
     * that a Wither can destroy are broken first, and vertical motion is zeroed.
     */
    public static void triggerRise(WitherBoss wither) {
        if (!(wither.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = wither.getPersistentData();
        double baseY = data.getBoolean(RISE_ACTIVE) ? data.getDouble(RISE_BASE_Y) : wither.getY();
        double targetY = baseY + RISE_HEIGHT;
        destroyVerticalPath(level, wither, targetY);
        wither.setPos(wither.getX(), targetY, wither.getZ());
        wither.setDeltaMovement(new Vec3(wither.getDeltaMovement().x, 0.0, wither.getDeltaMovement().z));
        data.putBoolean(RISE_ACTIVE, true);
        data.putDouble(RISE_BASE_Y, baseY);
        data.putInt(RISE_RETURN_TICKS, RISE_RETURN_DELAY);
    }

    /**
     * Counts the timer down, and the snap back happens on the 100th call after the latest rise.
     * setPosRaw with setOldPosAndRot moves the Wither without collision or interpolation, and
     * clearing fall distance prevents fall damage from the drop. A missing timer reads as 0 and
     * returns the Wither at once.
     */
    public static void tickRise(WitherBoss wither) {
        CompoundTag data = wither.getPersistentData();
        if (!data.getBoolean(RISE_ACTIVE)) {
            return;
        }
        int ticks = data.getInt(RISE_RETURN_TICKS);
        if (ticks > 1) {
            data.putInt(RISE_RETURN_TICKS, ticks - 1);
            return;
        }
        double baseY = data.getDouble(RISE_BASE_Y);
        wither.setPosRaw(wither.getX(), baseY, wither.getZ());
        wither.setOldPosAndRot();
        wither.setDeltaMovement(new Vec3(wither.getDeltaMovement().x, 0.0, wither.getDeltaMovement().z));
        wither.resetFallDistance();
        data.putBoolean(RISE_ACTIVE, false);
        data.remove(RISE_BASE_Y);
        data.remove(RISE_RETURN_TICKS);
    }

    /**
     * Covers the Wither's box swept from its current Y to endY. The epsilon widens the integer
     * bounds for boxes that end exactly on a block edge, and touchesSweptBox then drops blocks
     * whose real collision shape misses the sweep. Only blocks that WitherBoss.canDestroy accepts
     * are broken, and they drop nothing.
     */
    private static void destroyVerticalPath(ServerLevel level, WitherBoss wither, double endY) {
        AABB start = wither.getBoundingBox();
        double deltaY = endY - wither.getY();
        AABB swept = sweptBox(start, new Vec3(0.0, deltaY, 0.0));
        int minX = (int) Math.floor(swept.minX - 1.0E-7);
        int minY = (int) Math.floor(swept.minY - 1.0E-7);
        int minZ = (int) Math.floor(swept.minZ - 1.0E-7);
        int maxX = (int) Math.floor(swept.maxX + 1.0E-7);
        int maxY = (int) Math.floor(swept.maxY + 1.0E-7);
        int maxZ = (int) Math.floor(swept.maxZ + 1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            BlockState state = level.getBlockState(pos);
            if (WitherBoss.canDestroy(state) && touchesSweptBox(level, pos, state, swept)) {
                level.destroyBlock(pos, false, wither);
            }
        }
    }

    /**
     * Summons 1 to 3 random mobs, each a wither skeleton, berserker or nether hunter, spaced
     * evenly around the Wither with up to 0.5 radians of jitter, 2 to 3.5 blocks out at its Y. A
     * count of 3 puts them near 0, 120 and 240 degrees. A result that is not a Mob, including a
     * null from create, is skipped.
     */
    private static void summonReinforcements(ServerLevel level, WitherBoss wither) {
        int count = 1 + wither.getRandom().nextInt(3);
        for (int index = 0; index < count; index++) {
            Entity entity = switch (wither.getRandom().nextInt(3)) {
                case 0 -> EntityType.WITHER_SKELETON.create(level);
                case 1 -> GeneratedMod.BERSERKER.get().create(level);
                default -> GeneratedMod.NETHER_HUNTER.get().create(level);
            };
            if (!(entity instanceof Mob mob)) {
                continue;
            }
            double angle = Math.PI * 2.0 * index / count + wither.getRandom().nextDouble() * 0.5;
            double distance = 2.0 + wither.getRandom().nextDouble() * 1.5;
            mob.setPos(
                    wither.getX() + Math.cos(angle) * distance,
                    wither.getY(),
                    wither.getZ() + Math.sin(angle) * distance);
            DifficultyInstance difficulty = level.getCurrentDifficultyAt(mob.blockPosition());
            mob.finalizeSpawn(level, difficulty, MobSpawnType.MOB_SUMMONED, null);
            mob.setPersistenceRequired();
            markSummonedBy(mob, wither);
            level.addFreshEntity(mob);
        }
    }

    /**
     * A dash is in progress while the stored tick counter is positive.
     */
    public static boolean isDashing(WitherBoss wither) {
        return wither.getPersistentData().getInt(DASH_TICKS) > 0;
    }

    /**
     * Returns the stored dash direction normalized, or the Wither's forward vector when no dash is
     * running or the stored vector is near zero.
     */
    public static Vec3 dashDirection(WitherBoss wither) {
        CompoundTag data = wither.getPersistentData();
        if (data.getInt(DASH_TICKS) <= 0) {
            return wither.getForward();
        }
        Vec3 direction = new Vec3(
                data.getDouble(DASH_X),
                data.getDouble(DASH_Y),
                data.getDouble(DASH_Z));
        return direction.lengthSqr() < 1.0E-8 ? wither.getForward() : direction.normalize();
    }

    // 标记第二形态已初始化，并开始冲刺冷却。
    public static void initDashCycle(WitherBoss wither) {
        CompoundTag data = wither.getPersistentData();
        data.putBoolean(PHASE_TWO_INITIALIZED, true);
        data.putInt(DASH_COOLDOWN, DASH_INTERVAL);
    }

    /**
     * Either advances a running dash or counts down to the next one. Each dash tick damages
     * entities and checks for gold in the swept box before moving, so entities ahead are hit even
     * if terrain stops the move. Gold ends the dash at once and resets the cooldown. It also deals
     * 10 void damage, with invulnerableTime cleared so recent hits do not absorb it.
     */
    public static void tickDash(ServerLevel level, WitherBoss wither) {
        CompoundTag data = wither.getPersistentData();
        int dashTicks = data.getInt(DASH_TICKS);
        if (dashTicks > 0) {
            Vec3 direction = new Vec3(data.getDouble(DASH_X), data.getDouble(DASH_Y), data.getDouble(DASH_Z));
            Vec3 start = wither.position();
            Vec3 movement = direction.scale(DASH_DISTANCE_PER_TICK);
            Vec3 end = start.add(movement);
            AABB sweptArea = sweptBox(wither.getBoundingBox(), movement).inflate(DASH_SWEEP_INFLATE);
            damageDashEntities(level, wither, sweptArea, data);
            if (blockDashOnGold(level, wither, sweptArea)) {
                data.putInt(DASH_TICKS, 0);
                data.putInt(DASH_COOLDOWN, DASH_INTERVAL);
                wither.invulnerableTime = 0;
                wither.hurt(level.damageSources().fellOutOfWorld(), DASH_GOLD_VOID_DAMAGE);
                return;
            }
            // Blocks are broken before the move, so a collision-checked move can cover the full 2
            // blocks, and motion is zeroed so no velocity carries over into the next tick.
            destroyDashBlocks(level, wither, start, end);
            wither.move(MoverType.SELF, movement);
            wither.setDeltaMovement(Vec3.ZERO);
            data.putInt(DASH_TICKS, dashTicks - 1);
            return;
        }
        // The cooldown stops at 0. With no living target it stays there, and a dash begins on the
        // first tick that a target exists.
        int cooldown = Math.max(0, data.getInt(DASH_COOLDOWN) - 1);
        if (cooldown <= 0) {
            LivingEntity target = wither.getTarget();
            if (target != null && target.isAlive()) {
                startDash(wither, target);
                cooldown = DASH_INTERVAL;
            }
        }
        data.putInt(DASH_COOLDOWN, cooldown);
    }

    /**
     * The hit list persists across the dash's 10 ticks and is reset by startDashInDirection.
     * getList with type 10 returns an empty list when the key is missing. For example, a victim at
     * 20 health loses 5.
     */
    private static void damageDashEntities(ServerLevel level, WitherBoss wither, AABB sweptArea, CompoundTag data) {
        DamageSource source = witherMagicDamage(level, wither);
        ListTag hitEntities = data.getList(DASH_HIT_ENTITIES, 10);
        for (Entity entity : level.getEntities(
                wither,
                sweptArea,
                candidate -> candidate instanceof LivingEntity living && living.isAlive() && MesmerizerControl.canAttack(wither, living))) {
            if (!(entity instanceof LivingEntity victim) || containsEntity(hitEntities, entity)) {
                continue;
            }
            // 每次冲刺对同一实体只命中一次，扣除其当前生命的一部分；命中的 UUID 记入列表。
            float amount = victim.getHealth() * DASH_DAMAGE_HEALTH_FRACTION;
            if (amount <= 0.0F) {
                continue;
            }
            // As with contact damage, invulnerableTime is cleared on both sides of the hit.
            victim.invulnerableTime = 0;
            victim.hurt(source, amount);
            victim.invulnerableTime = 0;
            CompoundTag hit = new CompoundTag();
            hit.putUUID("UUID", entity.getUUID());
            hitEntities.add(hit);
        }
        data.put(DASH_HIT_ENTITIES, hitEntities);
    }

    /**
     * Linear scan of the stored UUID compounds, ignoring entries without a UUID.
     */
    private static boolean containsEntity(ListTag hitEntities, Entity entity) {
        for (int index = 0; index < hitEntities.size(); index++) {
            CompoundTag hit = hitEntities.getCompound(index);
            if (hit.hasUUID("UUID") && hit.getUUID("UUID").equals(entity.getUUID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Union of the box at its start and after moving by the vector. A box spanning x 0 to 1 moved
     * by +2 yields x 0 to 3.
     */
    private static AABB sweptBox(AABB box, Vec3 movement) {
        return new AABB(
                Math.min(box.minX, box.minX + movement.x),
                Math.min(box.minY, box.minY + movement.y),
                Math.min(box.minZ, box.minZ + movement.z),
                Math.max(box.maxX, box.maxX + movement.x),
                Math.max(box.maxY, box.maxY + movement.y),
                Math.max(box.maxZ, box.maxZ + movement.z));
    }

    /**
     * Grows the sweep by 1e-7 and tests each part of the block's collision shape moved into world
     * space, so a block with an empty collision shape, such as air, never counts.
     */
    private static boolean touchesSweptBox(ServerLevel level, BlockPos pos, BlockState state, AABB sweptBox) {
        AABB expanded = new AABB(
                sweptBox.minX - CONTACT_EPSILON,
                sweptBox.minY - CONTACT_EPSILON,
                sweptBox.minZ - CONTACT_EPSILON,
                sweptBox.maxX + CONTACT_EPSILON,
                sweptBox.maxY + CONTACT_EPSILON,
                sweptBox.maxZ + CONTACT_EPSILON);
        for (AABB local : state.getCollisionShape(level, pos).toAabbs()) {
            AABB worldShape = local.move(pos.getX(), pos.getY(), pos.getZ());
            if (worldShape.intersects(expanded)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the path for one dash step using the un-inflated swept box. Bedrock is broken along
     * with anything WitherBoss.canDestroy accepts, but only where the block's collision shape
     * touches the sweep, and nothing drops.
     */
    private static void destroyDashBlocks(ServerLevel level, WitherBoss wither, Vec3 start, Vec3 end) {
        Vec3 movement = end.subtract(start);
        AABB area = sweptBox(wither.getBoundingBox(), movement);
        int minX = (int) Math.floor(area.minX - 1.0E-7);
        int minY = (int) Math.floor(area.minY - 1.0E-7);
        int minZ = (int) Math.floor(area.minZ - 1.0E-7);
        int maxX = (int) Math.floor(area.maxX + 1.0E-7);
        int maxY = (int) Math.floor(area.maxY + 1.0E-7);
        int maxZ = (int) Math.floor(area.maxZ + 1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            BlockState state = level.getBlockState(pos);
            if ((!state.is(Blocks.BEDROCK) && !WitherBoss.canDestroy(state))
                    || !touchesSweptBox(level, pos, state, area)) {
                continue;
            }
            level.destroyBlock(pos, false, wither);
        }
    }

    /**
     * 冲刺扫掠区域内的黄金相关方块会被破坏，非凋灵骷髅阵营生物的黄金装备会被剥除；
     * 任一发生即阻断冲刺并播放反应音效。剥除神圣金食物时凋灵获得虚弱。
     */
    private static boolean blockDashOnGold(ServerLevel level, WitherBoss wither, AABB sweptArea) {
        // Both passes run in full, so every gold block in the box is removed and every eligible
        // entity stripped, even after the first find has already blocked the dash.
        boolean blocked = false;
        boolean sacredFoodStripped = false;
        Vec3 reactionPos = null;
        BlockPos min = BlockPos.containing(sweptArea.minX, sweptArea.minY, sweptArea.minZ);
        BlockPos max = BlockPos.containing(sweptArea.maxX, sweptArea.maxY, sweptArea.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(pos);
            if (!isGoldRelatedBlock(state) || !touchesSweptBox(level, pos, state, sweptArea)) {
                continue;
            }
            if (reactionPos == null) {
                reactionPos = Vec3.atCenterOf(pos);
            }
            level.destroyBlock(pos, false, wither);
            blocked = true;
        }

        // In the entity pass, faction members keep their gold, and the first stripped entity's
        // mid-height gives the sound position when no block did.
        for (Entity entity : level.getEntities(
                wither,
                sweptArea,
                candidate -> candidate instanceof LivingEntity living && living.isAlive())) {
            LivingEntity living = (LivingEntity) entity;
            if (MesmerizerControl.isWitherSkeletonFaction(living)) {
                continue;
            }
            GoldStripResult result = stripGoldEquipment(living);
            if (result == GoldStripResult.NONE) {
                continue;
            }
            if (reactionPos == null) {
                reactionPos = new Vec3(living.getX(), living.getY() + living.getBbHeight() * 0.5, living.getZ());
            }
            blocked = true;
            if (result == GoldStripResult.SACRED_FOOD) {
                sacredFoodStripped = true;
            }
        }
        if (blocked) {
            playGoldReaction(level, reactionPos == null ? wither.position() : reactionPos);
        }
        if (sacredFoodStripped) {
            wither.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, DASH_WEAKNESS_DURATION, DASH_WEAKNESS_AMPLIFIER));
        }
        return blocked;
    }

    public static void playGoldReaction(ServerLevel level, Vec3 pos) {
        level.playSound(null, pos.x, pos.y, pos.z, GeneratedMod.GOLD_REACTION.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /**
     * Matches the gold ores tag, gilded blackstone, or any block whose registry path contains
     * "gold", such as gold_block.
     */
    private static boolean isGoldRelatedBlock(BlockState state) {
        if (state.isAir()) {
            return false;
        }
        if (state.is(BlockTags.GOLD_ORES) || state.is(Blocks.GILDED_BLACKSTONE)) {
            return true;
        }
        return registryNameHasGold(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /**
     * Matches gilded blackstone, glistering melon, the mesmerizer crown, or any item whose
     * registry path contains "gold", such as golden_helmet.
     */
    private static boolean isGoldRelatedItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.is(Items.GILDED_BLACKSTONE)
                || stack.is(Items.GLISTERING_MELON_SLICE)
                || stack.is(GeneratedMod.MESMERIZER_CROWN.get())) {
            return true;
        }
        return registryNameHasGold(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /**
     * Glistering melon is also on the gold item list, but stripGoldEquipment checks this list
     * first, so it yields SACRED_FOOD.
     */
    private static boolean isSacredGoldFood(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return stack.is(Items.GOLDEN_CARROT)
                || stack.is(Items.GLISTERING_MELON_SLICE)
                || stack.is(Items.GOLDEN_APPLE)
                || stack.is(Items.ENCHANTED_GOLDEN_APPLE);
    }

    private static boolean registryNameHasGold(ResourceLocation id) {
        return id != null && id.getPath().contains("gold");
    }

    /**
     * 优先剥除神圣金食物；若没有，才剥除普通黄金相关物品。
     * 结果显式区分，冲刺调用方可在剥除神圣金食物时追加虚弱，而不会对普通黄金结果误判。
     */
    private static GoldStripResult stripGoldEquipment(LivingEntity entity) {
        // Every matching slot of the seven is emptied, not just the first. A golden apple in hand
        // together with a golden helmet removes only the apple and returns SACRED_FOOD.
        boolean sacred = false;
        for (EquipmentSlot slot : GOLD_EQUIPMENT_SLOTS) {
            if (isSacredGoldFood(entity.getItemBySlot(slot))) {
                entity.setItemSlot(slot, ItemStack.EMPTY);
                sacred = true;
            }
        }
        if (sacred) {
            return GoldStripResult.SACRED_FOOD;
        }
        boolean stripped = false;
        for (EquipmentSlot slot : GOLD_EQUIPMENT_SLOTS) {
            if (isGoldRelatedItem(entity.getItemBySlot(slot))) {
                entity.setItemSlot(slot, ItemStack.EMPTY);
                stripped = true;
            }
        }
        return stripped ? GoldStripResult.GOLD : GoldStripResult.NONE;
    }

    /**
     * Before charging, the Wither backs off 5 blocks horizontally away from the target, with
     * terrain collision, then aims at the target's position from wherever it ended up, vertical
     * offset included. If it stands straight above or below the target, it backs off along +X. If
     * it ends exactly on the target, no dash starts, though the caller still resets the cooldown.
     */
    private static void startDash(WitherBoss wither, LivingEntity target) {
        Vec3 away = wither.position().subtract(target.position());
        away = new Vec3(away.x, 0.0, away.z);
        if (away.lengthSqr() < 1.0E-6) {
            away = new Vec3(1.0, 0.0, 0.0);
        }
        away = away.normalize();
        wither.move(MoverType.SELF, away.scale(5.0));
        Vec3 toward = target.position().subtract(wither.position());
        if (toward.lengthSqr() < 1.0E-6) {
            return;
        }
        startDashInDirection(wither, toward.normalize());
    }

    /**
     * Stores the direction, arms 10 dash ticks and clears the hit list, so every entity can be hit
     * once more in this dash.
     */
    private static void startDashInDirection(WitherBoss wither, Vec3 direction) {
        CompoundTag data = wither.getPersistentData();
        data.putDouble(DASH_X, direction.x);
        data.putDouble(DASH_Y, direction.y);
        data.putDouble(DASH_Z, direction.z);
        data.putInt(DASH_TICKS, DASH_DURATION);
        data.put(DASH_HIT_ENTITIES, new ListTag());
    }

    /**
     * Picks a random horizontal unit direction, does nothing if a dash is already running, and
     * pushes the normal cooldown back to 600.
     */
    public static void triggerSuffocationDash(WitherBoss wither) {
        CompoundTag data = wither.getPersistentData();
        if (data.getInt(DASH_TICKS) > 0) {
            return;
        }
        double angle = wither.getRandom().nextDouble() * Math.PI * 2.0;
        startDashInDirection(wither, new Vec3(Math.cos(angle), 0.0, Math.sin(angle)));
        data.putInt(DASH_COOLDOWN, DASH_INTERVAL);
    }

    /**
     * Tags the summoned mob with the summoner's UUID for syncSummonedMobTarget. It also hands over
     * the summoner's current target at once when that target is alive, is not the mob itself and
     * MesmerizerControl allows the attack.
     */
    public static void markSummonedBy(Mob summoned, Mob summoner) {
        summoned.getPersistentData().putUUID(SUMMONER_WITHER, summoner.getUUID());
        LivingEntity target = summoner.getTarget();
        if (target != null && target.isAlive() && target != summoned && MesmerizerControl.canAttack(summoned, target)) {
            summoned.setTarget(target);
        }
    }

    /**
     * Looks the summoner up by UUID in the mob's own level. When the lookup finds no living Mob,
     * the tag is removed so later ticks stop looking. Otherwise the summoner's target is copied
     * whenever it differs from the mob's and the mob may attack it.
     */
    private static void syncSummonedMobTarget(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (!data.hasUUID(SUMMONER_WITHER) || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        Entity summoner = level.getEntity(data.getUUID(SUMMONER_WITHER));
        if (!(summoner instanceof Mob summonerMob) || !summonerMob.isAlive()) {
            data.remove(SUMMONER_WITHER);
            return;
        }
        LivingEntity target = summonerMob.getTarget();
        if (target != null && target.isAlive() && target != mob && mob.getTarget() != target) {
            if (MesmerizerControl.canAttack(mob, target)) {
                mob.setTarget(target);
            }
        }
    }

    /**
     * Phase two holds once spawn invulnerability is over and health is at or below half, for
     * example 150 of 300. Healing back above half returns the Wither to phase-one behaviour.
     */
    private static boolean isPhaseTwo(WitherBoss wither) {
        return wither.getInvulnerableTicks() <= 0 && wither.getHealth() <= wither.getMaxHealth() * 0.5F;
    }

    /**
     * Credits a hit to a Wither: the causing entity takes priority, then the owner of a direct
     * skull, then a Wither that hit directly, and otherwise null.
     */
    private static WitherBoss findWither(Entity direct, Entity causing) {
        if (causing instanceof WitherBoss wither) {
            return wither;
        }
        if (direct instanceof WitherSkull skull && skull.getOwner() instanceof WitherBoss owningWither) {
            return owningWither;
        }
        return direct instanceof WitherBoss directWither ? directWither : null;
    }
}
