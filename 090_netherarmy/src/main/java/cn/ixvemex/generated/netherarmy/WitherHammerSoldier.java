/*
 * Turns a wither skeleton into a heavy melee unit that uses two timed attacks instead of the
 * inherited sword and bow goals. HammerAttackGoal chases the target. When the target is close,
 * visible and in front, the goal calls beginAttack with kind 1 (smash) or kind 2 (sweep). The
 * server tick then advances attackTick and resolves the smash on one impact tick or the sweep over
 * a window of ticks, and finishAttack sets a cooldown and a short stun. The attack kind and tick
 * are mirrored into synced entity data so clients can read animation progress through
 * getAttackSeconds. Each hit deals fixed damage, adds debuffs, wears armor or shields, knocks the
 * victim back and may break soft blocks.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FleeSunGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.RestrictSunGoal;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;

public class WitherHammerSoldier extends WitherSkeleton {
    public static final float MODEL_SCALE = 1.45f;
    private static final double SIZE_FACTOR = 1.2083333333333333;

    private static final float ATTACK_DAMAGE = 20.0f;
    private static final double KNOCKBACK_RESISTANCE = 0.9;
    private static final double MAX_HEALTH = 80.0;

    private static final int ATTACK1_TICKS = 30;
    private static final int ATTACK2_TICKS = 20;
    /**
     * A smash lasts 30 ticks (1.5 s) and a sweep lasts 20 ticks (1.0 s). These lengths cap the
     * value that getAttackSeconds returns.
     */
    private static final float ATTACK1_SECONDS = ATTACK1_TICKS / 20.0f;
    private static final float ATTACK2_SECONDS = ATTACK2_TICKS / 20.0f;
    /**
     * The smash resolves exactly once, when attackTick reaches 15, halfway through its 30 ticks.
     */
    private static final int IMPACT_TICK = 15;

    /**
     * After every attack, 15 cooldown ticks block a new attack. During the first 5 of them, stun
     * also stops navigation and chasing.
     */
    private static final int ATTACK_COOLDOWN_TICKS = 15;
    private static final int STUN_TICKS = 5;

    /**
     * This range is compared squared against distanceToSqr, so an attack can start within about
     * 14.95 squared blocks.
     */
    private static final double ATTACK_START_RANGE = 3.8666666666666667;
    private static final double CHASE_SPEED = 1.2;
    /**
     * The goal repaths after a random 4 to 11 ticks, inclusive: nextInt(8) adds 0 to 7 to the
     * minimum.
     */
    private static final int PATH_RECALC_MIN = 4;
    private static final int PATH_RECALC_MAX = 11;

    /**
     * The smash centre lies SMASH_REACH ahead on the flattened facing. Its box spans SMASH_RADIUS
     * on each horizontal side, SMASH_DOWN below the feet and SMASH_UP above them.
     */
    private static final double SMASH_REACH = 2.658333333333333;
    private static final double SMASH_RADIUS = 1.5;
    private static final double SMASH_UP = 2.4166666666666665;
    private static final double SMASH_DOWN = 1.2083333333333333;
    /**
     * Blocks break only if their destroy speed is at or below these limits: 1.0 for the smash and
     * 1.5 for the sweep.
     */
    private static final float SMASH_MAX_HARDNESS = 1.0f;
    /**
     * A target within 45° of facing may be smashed. A target within 90° can only be swept.
     */
    private static final double SMASH_HALF_FOV = 45.0;

    private static final double SWEEP_HALF_FOV = 90.0;
    private static final int SWEEP_FIRST_TICK = 7;
    private static final int SWEEP_LAST_TICK = 16;
    /**
     * 16 − 7 + 1 = 10 sweep ticks, so each tick covers a 20° slice of the 200° arc from +100° to
     * −100°.
     */
    private static final int SWEEP_TICKS = SWEEP_LAST_TICK - SWEEP_FIRST_TICK + 1;
    private static final double SWEEP_HALF_ANGLE = 100.0;
    /**
     * Points closer than this horizontal distance count as inside every sweep slice, whatever
     * their angle.
     */
    private static final double SWEEP_INNER_RANGE = 0.48333333333333334;
    private static final double SWEEP_REACH = 4.591666666666666;
    private static final double SWEEP_DOWN = 0.9666666666666667;
    private static final double SWEEP_UP = 2.9;
    private static final float SWEEP_MAX_HARDNESS = 1.5f;

    private static final float SMASH_KNOCKBACK_Y = 0.7f;
    private static final float SWEEP_KNOCKBACK_POWER = 1.95f;
    private static final float SWEEP_KNOCKBACK_Y = 0.35f;

    /**
     * Slowness and vulnerability both last 200 ticks. Amplifier 1 is the second level of slowness.
     */
    private static final int HIT_DEBUFF_TICKS = 200;
    private static final int SLOWNESS_AMPLIFIER = 1;
    /**
     * The packed RGB value is split into its channels in spawnSlownessParticles.
     */
    private static final int SLOWNESS_COLOR = 0x5A6C81;

    /**
     * Incoming damage is scaled by 0.75 when the attacker's horizontal direction has a cosine of
     * at least 0.5 with the facing, which means within 60°.
     */
    private static final float FRONT_DAMAGE_MULTIPLIER = 0.75f;
    private static final double FRONT_DOT_THRESHOLD = 0.5;

    /**
     * When an attack begins on the ground, there is a 35% chance to jump with it.
     */
    private static final float JUMP_ATTACK_CHANCE = 0.35f;

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * The server writes these two values and clients read them. Their only purpose is to drive the
     * attack animation through getAttackSeconds.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_KIND = SynchedEntityData.defineId(
            WitherHammerSoldier.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICK = SynchedEntityData.defineId(
            WitherHammerSoldier.class, EntityDataSerializers.INT);

    /**
     * This is server-side attack state: 0 is idle, 1 is smash and 2 is sweep. It always changes
     * together with DATA_ATTACK_KIND.
     */
    private int attackKind;
    private int attackTick;
    private int attackCooldown;
    private int stunTicks;
    /**
     * Holds the ids of entities already struck during the current sweep. Each victim is hit at
     * most once, although the arc is tested on ten ticks. beginAttack clears it.
     */
    private final Set<Integer> sweepHitIds = new HashSet<>();

    public WitherHammerSoldier(EntityType<? extends WitherSkeleton> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 25;
        // Strips the inherited melee, bow and sun-avoidance goals so that HammerAttackGoal alone
        // decides when to attack.
        this.goalSelector.removeAllGoals(goal ->
                goal instanceof MeleeAttackGoal
                        || goal instanceof RangedBowAttackGoal
                        || goal instanceof RestrictSunGoal
                        || goal instanceof FleeSunGoal);
        this.goalSelector.addGoal(4, new HammerAttackGoal(this));
    }

    /**
     * Knockback resistance is given here as the literal 0.9. finalizeSpawn sets the attack damage
     * base again after spawning.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return WitherSkeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ARMOR, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1875)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.FOLLOW_RANGE, 35.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACK_KIND, 0);
        builder.define(DATA_ATTACK_TICK, 0);
    }

    public int getAttackKind() {
        return this.entityData.get(DATA_ATTACK_KIND);
    }

    /**
     * Converts the synced tick to seconds. Only on the client is partialTick added, for smooth
     * interpolation. For example, a sweep at synced tick 12 with partial 0.5 gives 12.5 / 20 =
     * 0.625 s, clamped to at most 1.0. An idle soldier returns 0.
     */
    public float getAttackSeconds(float partialTick) {
        int kind = getAttackKind();
        if (kind == 0) {
            return 0.0f;
        }
        float tick = this.entityData.get(DATA_ATTACK_TICK) + (this.level().isClientSide() ? partialTick : 0.0f);
        float length = kind == 1 ? ATTACK1_SECONDS : ATTACK2_SECONDS;
        return Mth.clamp(tick / 20.0f, 0.0f, length);
    }

    /**
     * The goal calls this only when no attack is running and the cooldown is zero. Clearing
     * sweepHitIds lets the new sweep hit earlier victims again.
     */
    void beginAttack(int kind) {
        this.attackKind = kind;
        this.attackTick = 0;
        this.sweepHitIds.clear();
        this.entityData.set(DATA_ATTACK_KIND, kind);
        this.entityData.set(DATA_ATTACK_TICK, 0);
        if (this.onGround() && this.getRandom().nextFloat() < JUMP_ATTACK_CHANCE) {
            this.getJumpControl().jump();
        }
    }

    /**
     * Any kind other than 2 uses the smash length, so the default is 30 ticks.
     */
    private static int attackTicks(int kind) {
        return kind == 2 ? ATTACK2_TICKS : ATTACK1_TICKS;
    }

    /**
     * Cooldown and stun are set even when death triggers this, and both synced values return to 0
     * so clients stop the animation.
     */
    private void finishAttack() {
        this.attackKind = 0;
        this.attackTick = 0;
        this.attackCooldown = ATTACK_COOLDOWN_TICKS;
        this.stunTicks = STUN_TICKS;
        this.entityData.set(DATA_ATTACK_KIND, 0);
        this.entityData.set(DATA_ATTACK_TICK, 0);
    }

    private boolean isStunned() {
        return this.stunTicks > 0;
    }

    /**
     * All countdowns and attack resolution run only on the server. Clients see the result only
     * through synced data.
     */
    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        if (this.stunTicks > 0) {
            this.stunTicks--;
            this.getNavigation().stop();
        }
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.attackKind == 0) {
            return;
        }

        // The increment comes before resolution, so the first resolved tick is 1. This makes the
        // smash land on tick 15 and the sweep run on ticks 7 through 16.
        this.attackTick++;
        if (this.attackKind == 1) {
            if (this.attackTick == IMPACT_TICK) {
                resolveSmashAttack();
            }
        } else if (this.attackTick >= SWEEP_FIRST_TICK && this.attackTick <= SWEEP_LAST_TICK) {
            resolveSweepTick();
        }

        // On the tick where the attack ends, finishAttack overwrites this value with 0 straight
        // away.
        this.entityData.set(DATA_ATTACK_TICK, this.attackTick);
        if (this.attackTick >= attackTicks(this.attackKind)) {
            finishAttack();
        }
    }

    @Override
    public void die(DamageSource source) {
        finishAttack();
        super.die(source);
    }

    /**
     * Claims MOVE and LOOK so other goals cannot steer or turn the soldier while it pursues its
     * target.
     */
    private static final class HammerAttackGoal extends Goal {
        private final WitherHammerSoldier soldier;
        private int pathRecalcTicks;

        private HammerAttackGoal(WitherHammerSoldier soldier) {
            this.soldier = soldier;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.soldier.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        /**
         * Higher-priority goals may take over only between attacks, never in the middle of a
         * swing.
         */
        @Override
        public boolean isInterruptable() {
            return this.soldier.attackKind == 0;
        }

        @Override
        public void start() {
            this.pathRecalcTicks = 0;
        }

        @Override
        public void stop() {
            this.soldier.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = this.soldier.getTarget();
            if (target == null) {
                return;
            }
            this.soldier.getLookControl().setLookAt(target, 30.0f, 30.0f);
            // Resetting the counter makes the goal repath on the first tick after the stun ends.
            if (this.soldier.isStunned()) {
                this.soldier.getNavigation().stop();
                this.pathRecalcTicks = 0;
                return;
            }

            double distanceSqr = this.soldier.distanceToSqr(target);
            // Because of short-circuiting, the repath counter only counts down while the target is
            // more than 1.5 blocks away (2.25 squared). Closer than that, the soldier stops
            // re-issuing paths.
            if (distanceSqr > SMASH_RADIUS * SMASH_RADIUS && --this.pathRecalcTicks <= 0) {
                this.pathRecalcTicks = PATH_RECALC_MIN + this.soldier.getRandom().nextInt(PATH_RECALC_MAX - PATH_RECALC_MIN + 1);
                this.soldier.getNavigation().moveTo(target, CHASE_SPEED);
            }

            // Chasing above carries on during an attack or cooldown. Only the start of a new
            // attack is held back.
            if (this.soldier.attackKind != 0 || this.soldier.attackCooldown > 0) {
                return;
            }

            if (distanceSqr > ATTACK_START_RANGE * ATTACK_START_RANGE) {
                return;
            }
            if (!this.soldier.getSensing().hasLineOfSight(target)) {
                return;
            }

            // The angle is unsigned, from 0 to 180. A target within 45° whose position falls in
            // the smash square gets a coin flip between smash and sweep. Within 90° it always gets
            // a sweep, and beyond that no attack starts this tick.
            double angle = this.soldier.horizontalAngleToTarget(target);
            int kind;
            if (angle <= SMASH_HALF_FOV && this.soldier.smashCoversTarget(target)) {
                kind = this.soldier.getRandom().nextBoolean() ? 1 : 2;
            } else if (angle <= SWEEP_HALF_FOV) {
                kind = 2;
            } else {
                return;
            }
            this.soldier.beginAttack(kind);
        }
    }

    private void resolveSmashAttack() {
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        Vec3 direction = forwardDirection();
        double impactX = this.getX() + direction.x * SMASH_REACH;
        double impactZ = this.getZ() + direction.z * SMASH_REACH;
        double feetY = this.getY();
        // Lifting the point 0.1 above the feet picks the block at foot level for the impact
        // effects.
        BlockPos impactPos = BlockPos.containing(impactX, feetY + 0.1, impactZ);
        playSmashEffects(server, impactPos);

        AABB area = new AABB(
                impactX - SMASH_RADIUS, feetY - SMASH_DOWN, impactZ - SMASH_RADIUS,
                impactX + SMASH_RADIUS, feetY + SMASH_UP, impactZ + SMASH_RADIUS);
        List<LivingEntity> victims = server.getEntitiesOfClass(LivingEntity.class, area, entity ->
                entity != this && entity.isAlive() && !entity.isSpectator());
        for (LivingEntity victim : victims) {
            boolean landed = strike(victim);
            if (landed) {
                // Knockback pushes away from the impact point, not from the soldier, and only
                // victims whose hurt call returned true get it.
                smashKnockback(victim, new Vec3(impactX, feetY, impactZ));
            }
        }
        breakBlocks(area, SMASH_MAX_HARDNESS, null);
        this.resetFallDistance();
    }

    private void resolveSweepTick() {
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        Vec3 forward = forwardDirection();
        Vec3 center = this.position();
        // sweepAngle decreases with each step, so the current and next step bound this tick's
        // slice. For example, at tick 7 the slice is [80°, 100°], and at tick 16 it is [−100°,
        // −80°].
        double firstAngle = sweepAngle(this.attackTick - SWEEP_FIRST_TICK);
        double secondAngle = sweepAngle(this.attackTick - SWEEP_FIRST_TICK + 1);
        double fromAngle = Math.min(firstAngle, secondAngle);
        double toAngle = Math.max(firstAngle, secondAngle);

        // Sound and ground effects play once, on the first sweep tick, at 2.175 blocks ahead.
        if (this.attackTick == SWEEP_FIRST_TICK) {
            Vec3 impact = center.add(forward.scale(2.175));
            playSmashEffects(server, BlockPos.containing(impact.x, this.getY() + SWEEP_DOWN, impact.z));
        }

        // The entity box is a square of the full reach. insideSweepArc then narrows it to the
        // current slice.
        AABB area = new AABB(
                center.x - SWEEP_REACH, this.getY() - SWEEP_DOWN, center.z - SWEEP_REACH,
                center.x + SWEEP_REACH, this.getY() + SWEEP_UP, center.z + SWEEP_REACH);
        List<LivingEntity> victims = server.getEntitiesOfClass(LivingEntity.class, area, entity ->
                entity != this && entity.isAlive() && !entity.isSpectator() && !this.sweepHitIds.contains(entity.getId()));
        for (LivingEntity victim : victims) {
            if (!insideSweepArc(victim.position(), center, forward, fromAngle, toAngle)) {
                continue;
            }
            // The id is recorded before striking, so a blocked or failed hit still uses up that
            // victim's one hit for this sweep.
            this.sweepHitIds.add(victim.getId());
            if (strike(victim)) {
                sweepKnockback(victim, forward);
            }
        }

        // Unlike the entity box, the block box starts at foot level and does not reach below, so
        // the floor under the soldier is spared.
        AABB blockArea = new AABB(
                center.x - SWEEP_REACH, this.getY(), center.z - SWEEP_REACH,
                center.x + SWEEP_REACH, this.getY() + SWEEP_UP, center.z + SWEEP_REACH);
        breakBlocks(blockArea, SWEEP_MAX_HARDNESS, pos -> insideSweepArc(pos, center, forward, fromAngle, toAngle));
        this.resetFallDistance();
    }

    /**
     * Maps a step in 0..10 linearly from +100° to −100°. For example, step 5 gives 100 − 200·5/10
     * = 0°.
     */
    private static double sweepAngle(int step) {
        int clamped = Mth.clamp(step, 0, SWEEP_TICKS);
        return SWEEP_HALF_ANGLE - (2.0 * SWEEP_HALF_ANGLE * clamped / SWEEP_TICKS);
    }

    /**
     * The test is horizontal only. atan2 of the cross and dot products gives a signed angle from
     * −180° to 180°. For example, with forward (0,0,1) and a point 2 blocks straight ahead, the
     * angle is 0°. That angle lies on the boundary of both the tick 11 and tick 12 slices, which
     * is why sweepHitIds prevents a double hit.
     */
    private static boolean insideSweepArc(Vec3 point, Vec3 center, Vec3 forward, double fromAngle, double toAngle) {
        double dx = point.x - center.x;
        double dz = point.z - center.z;
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance > SWEEP_REACH) {
            return false;
        }
        if (distance < SWEEP_INNER_RANGE) {
            return true;
        }
        double cross = forward.x * dz - forward.z * dx;
        double dot = forward.x * dx + forward.z * dz;
        double angle = Math.toDegrees(Math.atan2(cross, dot));
        return angle >= fromAngle && angle <= toAngle;
    }

    /**
     * Pushes along the soldier's facing rather than away from it. For example, resistance 0.9
     * gives 1.95 × 0.1 = 0.195, and resistance of 1 or more gives no push.
     */
    private void sweepKnockback(LivingEntity victim, Vec3 direction) {
        double resistance = 1.0 - victim.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        double power = SWEEP_KNOCKBACK_POWER * Math.max(0.0, resistance);
        if (power <= 0.0) {
            return;
        }
        Vec3 push = direction.scale(power);
        victim.push(push.x, SWEEP_KNOCKBACK_Y, push.z);
        syncMotion(victim);
    }

    /**
     * Shield state is read before hurt so punishShield can tell how much wear the block itself
     * caused. Debuffs apply whether the hit landed or was blocked. Armor wears only on a landed,
     * unblocked hit.
     */
    private boolean strike(LivingEntity target) {
        ItemStack shield = target.getUseItem();
        boolean blocking = target.isBlocking()
                && shield.canPerformAction(ItemAbilities.SHIELD_BLOCK);
        InteractionHand shieldHand = blocking ? target.getUsedItemHand() : null;
        int shieldWearBefore = blocking ? shield.getDamageValue() : 0;

        DamageSource source = this.damageSources().mobAttack(this);
        boolean landed = target.hurt(source, ATTACK_DAMAGE);

        if (this.level() instanceof ServerLevel server) {
            inflictHitDebuffs(server, target);
        }

        if (blocking) {
            punishShield(target, shieldHand, shieldWearBefore);
        } else if (landed) {
            wearArmor(target, source);
        }
        return landed;
    }

    private void inflictHitDebuffs(ServerLevel server, LivingEntity target) {
        // The three flags are ambient = false, visible particles = true and icon shown = true.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                HIT_DEBUFF_TICKS, SLOWNESS_AMPLIFIER, false, true, true));
        VulnerabilityMobEffect.apply(target, HIT_DEBUFF_TICKS);
        VulnerabilityMobEffect.spawnParticles(server, target);
        spawnSlownessParticles(server, target);
    }

    private static void spawnSlownessParticles(ServerLevel level, LivingEntity entity) {
        int r = (SLOWNESS_COLOR >> 16) & 0xFF;
        int g = (SLOWNESS_COLOR >> 8) & 0xFF;
        int b = SLOWNESS_COLOR & 0xFF;
        ColorParticleOption particle = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT,
                r / 255.0f, g / 255.0f, b / 255.0f);
        // Sends 8 particles at 65% of the entity's height, spread half its width horizontally and
        // 30% of its height vertically, with zero speed.
        level.sendParticles(particle,
                entity.getX(), entity.getY() + entity.getBbHeight() * 0.65, entity.getZ(),
                8, entity.getBbWidth() * 0.5, entity.getBbHeight() * 0.3, entity.getBbWidth() * 0.5, 0.0);
    }

    private void wearArmor(LivingEntity target, DamageSource source) {
        // With 20 damage, normal = max(1, 5) = 5, so each worn armor piece takes 20 extra
        // durability damage.
        int normal = (int) Math.max(1.0f, ATTACK_DAMAGE / 4.0f);
        int extra = normal * 4;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = target.getItemBySlot(slot);
            // The item must be an ArmorItem that this damage source can hurt. Other slot contents
            // are left alone.
            if (!(stack.getItem() instanceof ArmorItem) || !stack.canBeHurtBy(source)) {
                continue;
            }
            stack.hurtAndBreak(extra, target, slot);
        }
    }

    /**
     * Brings the shield's total wear from this hit up to 5 × 21 = 105 durability. If the block
     * already cost 21, then only 84 more is applied. Creative-style targets with infinite
     * materials are skipped.
     */
    private void punishShield(LivingEntity target, InteractionHand hand, int wearBefore) {
        if (!(this.level() instanceof ServerLevel server) || hand == null) {
            return;
        }
        if (target.hasInfiniteMaterials()) {
            return;
        }
        EquipmentSlot slot = hand == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        ItemStack shield = target.getItemInHand(hand);
        if (shield.isEmpty()) {
            return;
        }

        int normal = 1 + Mth.floor(ATTACK_DAMAGE);
        int alreadyWorn = Math.max(0, shield.getDamageValue() - wearBefore);
        int extra = Math.max(0, normal * 5 - alreadyWorn);
        if (extra > 0) {
            shield.hurtAndBreak(extra, target, slot);
        }
        // The held stack is read again because hurtAndBreak may have broken the shield. In that
        // case there is no disarm and no sound.
        ItemStack afterWear = target.getItemInHand(hand);
        if (afterWear.isEmpty()) {
            return;
        }

        ShieldEnchantmentHandler.disarm(target, afterWear, true);
        server.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.SHIELD_BREAK, SoundSource.NEUTRAL, 1.0f, 0.9f);
    }

    /**
     * Power falls off linearly over 3.5 blocks from the impact point. For example, a victim 1
     * block away with no resistance gets (3.5 − 1) × 0.7 = 1.75. Victims beyond 3.5 blocks, or
     * with resistance of 1 or more, are not pushed.
     */
    private void smashKnockback(LivingEntity victim, Vec3 impact) {
        double radius = SMASH_RADIUS + 2.0;
        Vec3 offset = victim.position().subtract(impact);
        double distance = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
        double resistance = 1.0 - victim.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        double power = (radius - distance) * 0.7 * Math.max(0.0, resistance);
        if (power <= 0.0) {
            return;
        }
        Vec3 horizontal = new Vec3(offset.x, 0.0, offset.z);
        // A victim standing almost exactly on the impact point has no usable direction, so it gets
        // no push.
        if (horizontal.lengthSqr() < 1.0E-4) {
            return;
        }
        horizontal = horizontal.normalize().scale(power);
        victim.push(horizontal.x, SMASH_KNOCKBACK_Y, horizontal.z);
        syncMotion(victim);
    }

    /**
     * Sends the player their new velocity at once so the push takes effect on their client. Other
     * entities get no packet here.
     */
    private void syncMotion(LivingEntity victim) {
        if (victim instanceof ServerPlayer player) {
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }

    private void playSmashEffects(ServerLevel server, BlockPos pos) {
        // The sound depends on the soldier's state: airborne, falling more than 5 blocks, or a
        // normal ground hit.
        SoundEvent sound = !this.onGround()
                ? SoundEvents.MACE_SMASH_AIR
                : this.fallDistance > 5.0f
                ? SoundEvents.MACE_SMASH_GROUND_HEAVY
                : SoundEvents.MACE_SMASH_GROUND;
        server.playSound(null, this.getX(), this.getY(), this.getZ(), sound,
                this.getSoundSource(), 1.0f, 1.0f);
        server.levelEvent(2013, pos, 750);
    }

    /**
     * Does nothing unless the mob griefing game rule is on. BlockPos.containing floors each
     * corner, so every block touched by the box is visited. Air, blocks with negative hardness and
     * blocks harder than maxHardness are skipped, and a null filter accepts the whole box.
     */
    private void breakBlocks(AABB area, float maxHardness, Predicate<Vec3> filter) {
        if (!(this.level() instanceof ServerLevel server)
                || !server.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            return;
        }
        BlockPos min = BlockPos.containing(area.minX, area.minY, area.minZ);
        BlockPos max = BlockPos.containing(area.maxX, area.maxY, area.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = server.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            float hardness = state.getDestroySpeed(server, pos);
            if (hardness < 0.0f || hardness > maxHardness) {
                continue;
            }
            if (filter != null && !filter.test(pos.getCenter())) {
                continue;
            }
            // betweenClosed reuses one mutable position, so a copy is passed on. Broken blocks
            // drop nothing.
            server.destroyBlock(pos.immutable(), false, this);
        }
    }

    /**
     * Returns the facing as a unit vector on the ground plane. When looking straight up or down,
     * the look vector has no horizontal part, so the yaw gives (−sin, 0, cos) instead.
     */
    private Vec3 forwardDirection() {
        Vec3 look = this.getLookAngle();
        double horizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        if (horizontal < 1.0E-4) {
            float yaw = this.getYRot() * Mth.DEG_TO_RAD;
            return new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
        }
        return new Vec3(look.x / horizontal, 0.0, look.z / horizontal);
    }

    /**
     * A target at the same horizontal spot returns 0°, which counts as directly ahead. The clamp
     * keeps acos defined when rounding pushes the dot product past ±1.
     */
    private double horizontalAngleToTarget(LivingEntity target) {
        Vec3 forward = forwardDirection();
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-4) {
            return 0.0;
        }
        double dot = (forward.x * dx + forward.z * dz) / distance;
        return Math.toDegrees(Math.acos(Mth.clamp(dot, -1.0, 1.0)));
    }

    /**
     * Checks the target's position against the same horizontal square the smash box uses. Height
     * and the target's width are ignored.
     */
    private boolean smashCoversTarget(LivingEntity target) {
        Vec3 forward = forwardDirection();
        double impactX = this.getX() + forward.x * SMASH_REACH;
        double impactZ = this.getZ() + forward.z * SMASH_REACH;
        return Math.abs(target.getX() - impactX) <= SMASH_RADIUS
                && Math.abs(target.getZ() - impactZ) <= SMASH_RADIUS;
    }

    /**
     * The frontal reduction applies before super.hurt, so later damage handling works on the
     * reduced amount.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (amount > 0.0f && isFrontalAttack(source)) {
            amount *= FRONT_DAMAGE_MULTIPLIER;
        }
        return super.hurt(source, amount);
    }

    /**
     * Prefers the direct entity, such as a projectile, and falls back to the causing entity. An
     * attacker at the same horizontal spot counts as frontal. A look with no horizontal part
     * counts as not frontal.
     */
    private boolean isFrontalAttack(DamageSource source) {
        Entity attacker = source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();
        if (attacker == null || attacker == this) {
            return false;
        }
        Vec3 offset = attacker.position().subtract(this.position());
        double horizontal = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
        if (horizontal < 1.0E-4) {
            return true;
        }
        Vec3 look = this.getLookAngle();
        double lookLength = Math.sqrt(look.x * look.x + look.z * look.z);
        if (lookLength < 1.0E-4) {
            return false;
        }
        double dot = (offset.x * look.x + offset.z * look.z) / (horizontal * lookLength);
        return dot >= FRONT_DOT_THRESHOLD;
    }

    /**
     * Left empty so that spawning adds no inherited gear.
     */
    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // 不生成默认装备。
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, SpawnGroupData groupData) {
        // Every slot is emptied after super.finalizeSpawn, so no item set during it remains.
        // Attack damage is forced back to 20.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(ATTACK_DAMAGE);
        return result;
    }

    @Override
    public boolean canHoldItem(ItemStack stack) {
        return false;
    }

    @Override
    public boolean wantsToPickUp(ItemStack stack) {
        return false;
    }

    /**
     * Left empty so weapon reassessment never adds a bow or melee goal back beside
     * HammerAttackGoal.
     */
    @Override
    public void reassessWeaponGoal() {
    }

    /**
     * The empty table means all drops come from dropCustomDeathLoot.
     */
    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return BuiltInLootTables.EMPTY;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        RandomSource random = this.getRandom();
        // nextInt(3) gives 0 to 2 bones. The skull needs a recent player hit and a 2.5% roll. Each
        // later roll draws its own random number.
        this.spawnAtLocation(new ItemStack(Items.BONE, random.nextInt(3)));
        if (random.nextFloat() < 0.3333f) {
            this.spawnAtLocation(new ItemStack(Items.COAL));
        }
        if (recentlyHit && random.nextFloat() < 0.025f) {
            this.spawnAtLocation(new ItemStack(Items.WITHER_SKELETON_SKULL));
        }
        if (random.nextFloat() < 0.01f) {
            this.spawnAtLocation(new ItemStack(Items.NETHERITE_SCRAP));
        }
        if (random.nextFloat() < 0.15f) {
            this.spawnAtLocation(new ItemStack(Items.QUARTZ, 1 + random.nextInt(2)));
        }
        if (random.nextFloat() < 0.5f) {
            this.spawnAtLocation(new ItemStack(Items.WITHER_ROSE));
        }
        if (random.nextFloat() < 0.8f) {
            this.spawnAtLocation(new ItemStack(Items.IRON_NUGGET, 1 + random.nextInt(3)));
        }
        if (random.nextFloat() < 0.8f) {
            this.spawnAtLocation(new ItemStack(Items.GOLD_NUGGET, 1 + random.nextInt(3)));
        }
    }
}
