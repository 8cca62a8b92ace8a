/*
 * A wither skeleton variant that fights by timed spell casts instead of melee or bow attacks. Its
 * cast goal keeps the target in view, backs off when the target is closer than 10 blocks, holds
 * still within 30 blocks, and otherwise paths toward it. Whenever it is in range and no cast or
 * lockout is active, the goal picks a random skill that is off cooldown and loads a synced 25-tick
 * counter. The server-side aiStep counts this down and runs the skill when 5 ticks remain. The
 * skill is a five-skull fan, one tracking blue skull, or four DullahanHead minions, whose UUIDs
 * are saved and re-resolved so they share its target.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class HeadDominator extends WitherSkeleton {
    /**
     * Public so other code can read the same follow range given to the attribute builder below.
     */
    public static final double FOLLOW_RANGE = 35.0D;
    /**
     * Both distances are compared squared by the cast goal: 30 becomes 900 and 10 becomes 100.
     */
    private static final float CAST_RANGE = 30.0F;
    private static final float RETREAT_DISTANCE = 10.0F;
    /**
     * Package-visible because it is the cast length that castAnimationTime measures from.
     */
    static final int CAST_TOTAL_TICKS = 25;
    /**
     * A cast starting at 25 reaches this value after 20 decrements, so the skill fires one second
     * after the cast starts, with 5 idle casting ticks left.
     */
    private static final int CAST_TRIGGER_AT = 5;
    /**
     * Cooldowns and lockout are in ticks: 6, 15 and 12 seconds for the three skills, and 2 seconds
     * between any two casts.
     */
    private static final int SKULLS_COOLDOWN = 120;
    private static final int BLUE_COOLDOWN = 300;
    private static final int HEADS_COOLDOWN = 240;
    private static final int CAST_LOCKOUT_TICKS = 40;
    /**
     * Total spread in degrees. With five skulls the yaw offsets are -27, -13.5, 0, 13.5 and 27.
     */
    private static final float SKULL_FAN_ANGLE = 54.0F;
    private static final int XP_REWARD = 15;
    private static final float MAGIC_RESISTANCE = 0.5F;
    /**
     * Compared squared, so heads farther than 4096 squared blocks are pruned from the live list.
     */
    private static final double HEAD_TRACK_RANGE = 64.0D;
    private static final int HEAD_REFRESH_TICKS = 10;
    /**
     * Synced to clients so that isCasting and castAnimationTime give the same answer on both
     * sides.
     */
    private static final EntityDataAccessor<Integer> DATA_CAST_TICKS = SynchedEntityData.defineId(HeadDominator.class, EntityDataSerializers.INT);

    private static final String CAST_TICKS_TAG = "generated_mod_head_dominator_cast_ticks";
    private static final String CASTING_SKILL_TAG = "generated_mod_head_dominator_casting_skill";
    private static final String SKULLS_COOLDOWN_TAG = "generated_mod_head_dominator_skulls_cooldown";
    private static final String BLUE_COOLDOWN_TAG = "generated_mod_head_dominator_blue_cooldown";
    private static final String HEADS_COOLDOWN_TAG = "generated_mod_head_dominator_heads_cooldown";
    private static final String CAST_LOCKOUT_TAG = "generated_mod_head_dominator_cast_lockout";
    private static final String SUMMONED_HEADS_TAG = "generated_mod_head_dominator_summoned_heads";

    /**
     * 0 means no pending skill. 1 is the skull fan, 2 the blue skull and 3 the head summon. The
     * cast goal sets it and aiStep consumes it.
     */
    private int castingSkill;
    private int skullsCooldown;
    private int blueCooldown;
    private int headsCooldown;
    private int castLockoutTicks;
    /**
     * Persisted head UUIDs. The live references in the next list are rebuilt from these, which
     * lets heads be found again after loading.
     */
    private final List<UUID> summonedHeadIds = new ArrayList<>();
    private final List<DullahanHead> summonedHeads = new ArrayList<>();
    /**
     * Starts at 0, so the first server aiStep refreshes the head list at once.
     */
    private int headRefreshCountdown;

    public HeadDominator(EntityType<? extends WitherSkeleton> type, Level level) {
        super(type, level);
        this.xpReward = XP_REWARD;
        this.setLeftHanded(false);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // 0 means not casting.
        builder.define(DATA_CAST_TICKS, 0);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractSkeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    /**
     * Returns -1 when idle, otherwise seconds since the cast began, with sub-tick smoothing. For
     * example, a counter of 25 with a frame 0.5 into the tick gives 0.5 ticks, or 0.025 s. A
     * counter of 5 gives 20 ticks, or 1.0 s.
     */
    public float castAnimationTime(float ageInTicks) {
        int ticks = this.entityData.get(DATA_CAST_TICKS);
        if (ticks <= 0) {
            return -1.0F;
        }
        // The fraction of the current tick that this frame sits at, so the animation moves between
        // server ticks.
        float partial = ageInTicks - (float) this.tickCount;
        float t = (CAST_TOTAL_TICKS - ticks) + partial;
        if (t < 0.0F) {
            t = 0.0F;
        }
        return t / 20.0F;
    }

    public boolean isCasting() {
        return this.entityData.get(DATA_CAST_TICKS) > 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Timers and skills run only on the server. The synced counter carries the casting state
        // to clients.
        if (this.level().isClientSide() || !this.isAlive()) {
            return;
        }
        // Each timer stops at 0 and never goes negative. A value of 0 means ready.
        if (this.skullsCooldown > 0) {
            this.skullsCooldown--;
        }
        if (this.blueCooldown > 0) {
            this.blueCooldown--;
        }
        if (this.headsCooldown > 0) {
            this.headsCooldown--;
        }
        if (this.castLockoutTicks > 0) {
            this.castLockoutTicks--;
        }

        int ticks = this.entityData.get(DATA_CAST_TICKS);
        if (ticks > 0) {
            ticks--;
            this.entityData.set(DATA_CAST_TICKS, ticks);
            // Clearing castingSkill makes the skill fire only once. The counter keeps running to 0
            // and keeps the mob standing still for the last 5 ticks.
            if (ticks == CAST_TRIGGER_AT && this.castingSkill != 0) {
                this.executeSkill(this.castingSkill);
                this.castingSkill = 0;
            }
        }

        // The list of heads is rebuilt only every 10 ticks, but the target is pushed to the heads
        // on every tick below.
        if (--this.headRefreshCountdown <= 0) {
            this.headRefreshCountdown = HEAD_REFRESH_TICKS;
            this.refreshSummonedHeads();
        }

        LivingEntity target = this.getTarget();
        // Heads never receive a target that is a faction member, a creative or spectator player,
        // or the dominator itself.
        if (target != null && target.isAlive() && isShareableAggro(target)) {
            for (DullahanHead head : this.summonedHeads) {
                if (head.getTarget() != target) {
                    head.setTarget(target);
                }
            }
        }
    }

    /**
     * Two passes. First, live references that died, left this level or are beyond 64 blocks are
     * dropped. Then each stored UUID is looked up in the server level. A UUID whose entity is
     * missing or not a living DullahanHead is removed for good, and any head that resolves is
     * added back to the live list if absent.
     */
    private void refreshSummonedHeads() {
        this.summonedHeads.removeIf(head -> !head.isAlive() || head.level() != this.level() || head.distanceToSqr(this) > HEAD_TRACK_RANGE * HEAD_TRACK_RANGE);
        // On clients, or with no stored UUIDs, only the first pass runs.
        if (!(this.level() instanceof ServerLevel level) || this.summonedHeadIds.isEmpty()) {
            return;
        }
        this.summonedHeadIds.removeIf(id -> {
            Entity entity = level.getEntity(id);
            if (!(entity instanceof DullahanHead head) || !head.isAlive()) {
                return true;
            }
            if (!this.summonedHeads.contains(head)) {
                this.summonedHeads.add(head);
            }
            return false;
        });
    }

    private void executeSkill(int skill) {
        // The lockout is set for every value of skill, including unknown ones, so casts stay
        // spaced apart.
        this.castLockoutTicks = CAST_LOCKOUT_TICKS;
        switch (skill) {
            case 1 -> {
                this.fireSkullFan(5);
                this.skullsCooldown = SKULLS_COOLDOWN;
            }
            case 2 -> {
                this.fireTrackingBlueSkull();
                this.blueCooldown = BLUE_COOLDOWN;
            }
            case 3 -> {
                this.summonHeads();
                this.headsCooldown = HEADS_COOLDOWN;
            }
            default -> {
            }
        }
    }

    /**
     * Each skull gets a yaw offset of (i/(count-1) - 0.5) times the fan angle around the aim
     * direction. With count 5 and i = 1 this is (0.25 - 0.5) * 54 = -13.5 degrees. A count of 1
     * uses fraction 0 to avoid dividing by zero.
     */
    private void fireSkullFan(int count) {
        if (!(this.level() instanceof ServerLevel level) || count <= 0) {
            return;
        }
        Vec3 eye = this.getEyePosition();
        Vec3 base = aimDirection(eye);
        for (int i = 0; i < count; i++) {
            double fraction = count == 1 ? 0.0D : (double) i / (double) (count - 1);
            float yawOffset = (float) ((fraction - 0.5D) * SKULL_FAN_ANGLE);
            Vec3 direction = base.yRot(yawOffset * Mth0.PI_180).normalize();
            // Speed 1.6 along the unit direction. The skull spawns 0.75 blocks ahead of the eye so
            // it starts clear of the caster's own body.
            WitherSkull skull = new WitherSkull(level, this, direction.scale(1.6D));
            skull.setPos(eye.add(direction.scale(0.75D)));
            skull.setDangerous(false);
            level.addFreshEntity(skull);
        }
        this.playSound(net.minecraft.sounds.SoundEvents.WITHER_SHOOT, 1.0F, 0.9F + this.getRandom().nextFloat() * 0.2F);
    }

    /**
     * setDangerous(true) makes this the blue wither skull. HeadDominatorSkullHandler is given the
     * current target, which may be null, to steer it.
     */
    private void fireTrackingBlueSkull() {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 eye = this.getEyePosition();
        Vec3 direction = aimDirection(eye);
        WitherSkull skull = new WitherSkull(level, this, direction.scale(1.6D));
        skull.setPos(eye.add(direction.scale(0.75D)));
        skull.setDangerous(true);
        HeadDominatorSkullHandler.markTracking(skull, this.getTarget());
        level.addFreshEntity(skull);
        this.playSound(net.minecraft.sounds.SoundEvents.WITHER_SHOOT, 1.0F, 1.05F + this.getRandom().nextFloat() * 0.15F);
    }

    /**
     * Returns a unit vector toward the target's eye, or the facing direction with no target. It
     * falls back to facing when the eyes almost coincide, since normalizing a near-zero vector
     * gives no usable direction.
     */
    private Vec3 aimDirection(Vec3 eye) {
        LivingEntity target = this.getTarget();
        Vec3 direction = target != null
                ? target.getEyePosition().subtract(eye)
                : this.getForward();
        if (direction.lengthSqr() < 1.0e-6D) {
            return this.getForward().normalize();
        }
        return direction.normalize();
    }

    /**
     * Places up to four heads one block in front, behind, right and left, half a block up. Forward
     * is flattened to the horizontal plane first. If that leaves almost nothing, as when looking
     * straight up or down, it is rebuilt from body yaw as (-sin yaw, 0, cos yaw).
     */
    private void summonHeads() {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 forward = this.getForward();
        forward = new Vec3(forward.x, 0.0D, forward.z);
        if (forward.lengthSqr() < 1.0e-6D) {
            forward = new Vec3(-Math.sin(this.getYRot() * Mth0.PI_180), 0.0D, Math.cos(this.getYRot() * Mth0.PI_180));
        } else {
            forward = forward.normalize();
        }
        // Forward rotated 90 degrees about the vertical axis, giving the sideways offset.
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        Vec3[] offsets = {forward, forward.scale(-1.0D), right, right.scale(-1.0D)};
        LivingEntity target = this.getTarget();
        for (Vec3 offset : offsets) {
            DullahanHead head = GeneratedMod.DULLAHAN_HEAD.get().create(level);
            // A head whose create call returns null is skipped. The other heads are still spawned.
            if (head == null) {
                continue;
            }
            head.setPos(this.getX() + offset.x, this.getY() + 0.5D, this.getZ() + offset.z);
            head.setYRot(this.getYRot());
            head.finalizeSpawn(level, level.getCurrentDifficultyAt(head.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
            // Summoned heads are marked to never despawn. Their UUIDs are recorded so aiStep can
            // find them again and share the target.
            head.setPersistenceRequired();
            if (target != null && target.isAlive() && isShareableAggro(target)) {
                head.setTarget(target);
            }
            level.addFreshEntity(head);
            this.summonedHeadIds.add(head.getUUID());
            level.sendParticles(ParticleTypes.LARGE_SMOKE, head.getX(), head.getY() + 0.25D, head.getZ(), 5, 0.22D, 0.18D, 0.22D, 0.012D);
            level.sendParticles(ParticleTypes.SMOKE, head.getX(), head.getY() + 0.35D, head.getZ(), 3, 0.18D, 0.14D, 0.18D, 0.018D);
        }
        this.playSound(net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL, 0.9F, 0.8F);
    }

    /**
     * Decides whether a target may be handed to summoned heads. It rejects null, self, dead
     * entities, LegionAuraHandler faction members, and players in creative or spectator mode.
     */
    private boolean isShareableAggro(LivingEntity aggro) {
        return aggro != null
                && aggro != this
                && aggro.isAlive()
                && !LegionAuraHandler.isFactionMember(aggro)
                && !(aggro instanceof Player player && (player.isCreative() || player.isSpectator()));
    }

    /**
     * Degrees-to-radians factor, used for the fan yaw and the summon fallback direction.
     */
    private static final class Mth0 {
        private static final float PI_180 = (float) (Math.PI / 180.0D);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The amount is scaled by MagicDamageResistance with factor 0.5 before normal damage
        // handling, so any reduction also affects knockback and hurt logic in super.
        return super.hurt(source, MagicDamageResistance.reduce(source, amount, MAGIC_RESISTANCE));
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // The goal selector stores goals wrapped, so isGoalType also checks the inner goal. This
        // strips the inherited melee and bow goals.
        this.goalSelector.removeAllGoals(goal ->
                isGoalType(goal, MeleeAttackGoal.class) || isGoalType(goal, RangedBowAttackGoal.class));
        // Every inherited target goal is replaced. Retaliation comes first, then players, iron
        // golems, piglins and brutes, each filtered through MesmerizerControl.canAttack.
        this.targetSelector.removeAllGoals(goal -> true);
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new InstantLockTargetGoal<>(this, Player.class, 10, true, false, target -> MesmerizerControl.canAttack(this, target)));
        this.targetSelector.addGoal(3, new InstantLockTargetGoal<>(this, IronGolem.class, 10, true, false, target -> MesmerizerControl.canAttack(this, target)));
        this.targetSelector.addGoal(4, new InstantLockTargetGoal<>(this, Piglin.class, 10, true, false, target -> MesmerizerControl.canAttack(this, target)));
        this.targetSelector.addGoal(5, new InstantLockTargetGoal<>(this, PiglinBrute.class, 10, true, false, target -> MesmerizerControl.canAttack(this, target)));
        this.goalSelector.addGoal(2, new HeadDominatorCastGoal(this));
    }

    private static boolean isGoalType(Goal goal, Class<? extends Goal> type) {
        return type.isInstance(goal)
                || goal instanceof WrappedGoal wrapped && type.isInstance(wrapped.getGoal());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(CAST_TICKS_TAG, this.entityData.get(DATA_CAST_TICKS));
        tag.putInt(CASTING_SKILL_TAG, this.castingSkill);
        tag.putInt(SKULLS_COOLDOWN_TAG, this.skullsCooldown);
        tag.putInt(BLUE_COOLDOWN_TAG, this.blueCooldown);
        tag.putInt(HEADS_COOLDOWN_TAG, this.headsCooldown);
        tag.putInt(CAST_LOCKOUT_TAG, this.castLockoutTicks);
        // Each UUID is stored as two longs, most significant then least significant, so UUID i
        // sits at indices 2i and 2i+1.
        long[] ids = new long[this.summonedHeadIds.size() * 2];
        for (int i = 0; i < this.summonedHeadIds.size(); i++) {
            UUID uuid = this.summonedHeadIds.get(i);
            ids[i * 2] = uuid.getMostSignificantBits();
            ids[i * 2 + 1] = uuid.getLeastSignificantBits();
        }
        tag.putLongArray(SUMMONED_HEADS_TAG, ids);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loaded values are clamped: the cast counter to 0..25, the skill to 0..3, and cooldowns
        // to non-negative values.
        this.entityData.set(DATA_CAST_TICKS, Math.max(0, Math.min(CAST_TOTAL_TICKS, tag.getInt(CAST_TICKS_TAG))));
        this.castingSkill = Math.max(0, Math.min(3, tag.getInt(CASTING_SKILL_TAG)));
        this.skullsCooldown = Math.max(0, tag.getInt(SKULLS_COOLDOWN_TAG));
        this.blueCooldown = Math.max(0, tag.getInt(BLUE_COOLDOWN_TAG));
        this.headsCooldown = Math.max(0, tag.getInt(HEADS_COOLDOWN_TAG));
        this.castLockoutTicks = Math.max(0, tag.getInt(CAST_LOCKOUT_TAG));
        this.summonedHeadIds.clear();
        long[] ids = tag.getLongArray(SUMMONED_HEADS_TAG);
        // Pairs are read two at a time, and an odd trailing long is ignored. The heads are
        // resolved on the next refresh, not here.
        for (int i = 0; i + 1 < ids.length; i += 2) {
            this.summonedHeadIds.add(new UUID(ids[i], ids[i + 1]));
        }
    }

    /**
     * Left empty so spawning gives no gear or enchantments.
     */
    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    @Override
    protected void populateDefaultEquipmentEnchantments(ServerLevelAccessor level, RandomSource random, DifficultyInstance difficulty) {
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData) {
        // The main hand is cleared after super, which drops any weapon the wither skeleton spawn
        // logic added.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        this.setLeftHanded(false);
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.setCanPickUpLoot(false);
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
     * Left empty so a weapon change never re-adds a melee or bow goal.
     */
    @Override
    public void reassessWeaponGoal() {
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // Skulls are fired by executeSkill once a cast reaches its trigger tick.
    }

    /**
     * Claims MOVE and LOOK, so no other goal moves or aims the mob while this one runs.
     */
    private static final class HeadDominatorCastGoal extends Goal {
        private static final int PATH_RECALCULATION_INTERVAL = 8;

        private final HeadDominator dominator;
        private LivingEntity target;
        private int strafingTime = -1;
        private boolean strafingClockwise;
        private int pathRecalculationCountdown;

        private HeadDominatorCastGoal(HeadDominator dominator) {
            this.dominator = dominator;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity candidate = this.dominator.getTarget();
            if (candidate == null || !candidate.isAlive()) {
                return false;
            }
            // The target is cached so the goal ends as soon as the mob switches to another target.
            this.target = candidate;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            return this.target != null && this.target.isAlive() && this.dominator.getTarget() == this.target;
        }

        @Override
        public void start() {
            this.strafingTime = -1;
            this.pathRecalculationCountdown = 0;
            this.strafingClockwise = this.dominator.getRandom().nextBoolean();
        }

        @Override
        public void stop() {
            this.target = null;
            this.strafingTime = -1;
            this.dominator.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        /**
         * Three bands by line of sight and distance. A visible target closer than 10 blocks makes
         * the mob back off while trying to cast. A visible target within 30 blocks makes it stand
         * and try to cast. Anything else makes it path toward the target, re-planning every 8
         * ticks.
         */
        @Override
        public void tick() {
            LivingEntity currentTarget = this.dominator.getTarget();
            if (currentTarget == null || !currentTarget.isAlive()) {
                return;
            }
            this.target = currentTarget;
            this.dominator.getLookControl().setLookAt(currentTarget, 30.0F, 30.0F);

            // While the cast counter runs, all movement stops and the mob only keeps looking at
            // the target.
            if (this.dominator.isCasting()) {
                this.dominator.getNavigation().stop();
                this.dominator.stopInPlace();
                return;
            }

            double distanceSqr = this.dominator.distanceToSqr(currentTarget);
            boolean canSee = this.dominator.getSensing().hasLineOfSight(currentTarget);
            if (canSee && distanceSqr < RETREAT_DISTANCE * RETREAT_DISTANCE) {
                this.strafeBackward(currentTarget);
                this.tryStartCast();
            } else if (canSee && distanceSqr <= CAST_RANGE * CAST_RANGE) {
                this.strafingTime = -1;
                this.dominator.getNavigation().stop();
                this.dominator.stopInPlace();
                this.tryStartCast();
            } else {
                this.strafingTime = -1;
                // The countdown starts at 0, so the first out-of-range tick paths at once.
                if (--this.pathRecalculationCountdown <= 0) {
                    this.pathRecalculationCountdown = PATH_RECALCULATION_INTERVAL;
                    this.dominator.getNavigation().moveTo(currentTarget, 1.0D);
                }
            }
        }

        /**
         * Does nothing while a skill is pending, a cast runs or the lockout holds. Otherwise it
         * builds a bitmask of ready skills and picks one uniformly. With the fan and heads ready
         * the mask is 0b101 and options is 2. A pick of 1 skips skill 1 by decrementing to 0,
         * passes skill 2 because it is not ready, and selects skill 3.
         */
        private void tryStartCast() {
            if (this.dominator.castingSkill != 0 || this.dominator.isCasting() || this.dominator.castLockoutTicks > 0) {
                return;
            }
            int ready = 0;
            int options = 0;
            if (this.dominator.skullsCooldown <= 0) {
                ready |= 1;
                options++;
            }
            if (this.dominator.blueCooldown <= 0) {
                ready |= 1 << 1;
                options++;
            }
            if (this.dominator.headsCooldown <= 0) {
                ready |= 1 << 2;
                options++;
            }
            if (options == 0) {
                return;
            }
            int pick = this.dominator.getRandom().nextInt(options);
            int skill = 0;
            for (int candidate = 1; candidate <= 3; candidate++) {
                if ((ready & (1 << (candidate - 1))) != 0) {
                    if (pick == 0) {
                        skill = candidate;
                        break;
                    }
                    pick--;
                }
            }
            this.dominator.castingSkill = skill;
            // aiStep counts this down and runs the chosen skill when the counter reaches 5.
            this.dominator.entityData.set(DATA_CAST_TICKS, CAST_TOTAL_TICKS);
        }

        /**
         * The strafe side is re-rolled once the timer runs out, lasting 4 to 10 ticks. The test
         * happens before the decrement, so the timer first expires one tick after reaching 0.
         */
        private void strafeBackward(LivingEntity target) {
            if (this.strafingTime-- <= 0) {
                this.strafingClockwise = this.dominator.getRandom().nextBoolean();
                this.strafingTime = 4 + this.dominator.getRandom().nextInt(7);
            }
            // The flat direction away from the target. Standing exactly on the target falls back
            // to +Z so normalizing never divides by zero.
            Vec3 away = this.dominator.position().subtract(target.position());
            away = new Vec3(away.x, 0.0D, away.z);
            if (away.lengthSqr() < 1.0e-6D) {
                away = new Vec3(0.0D, 0.0D, 1.0D);
            } else {
                away = away.normalize();
            }
            Vec3 side = new Vec3(-away.z, 0.0D, away.x);
            // The step is weighted 0.625 away and 0.5 sideways, then normalized. The result is a
            // backward diagonal one block from the current position.
            Vec3 retreat = away.scale(0.625D).add(side.scale(this.strafingClockwise ? 0.5D : -0.5D));
            retreat = retreat.normalize();
            // Navigation is stopped first so a queued path does not override the direct
            // move-control target.
            this.dominator.getNavigation().stop();
            this.dominator.getMoveControl().setWantedPosition(
                    this.dominator.getX() + retreat.x,
                    this.dominator.getY(),
                    this.dominator.getZ() + retreat.z,
                    1.0D);
        }
    }
}
