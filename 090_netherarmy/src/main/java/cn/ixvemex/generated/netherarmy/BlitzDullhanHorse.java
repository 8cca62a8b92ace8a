/*
 * Armoured mount that resists harmful effects, replaces its parent's random stats with fixed ones,
 * adds extra effects to successful hits and hops over obstacles while chasing a target. Stats are
 * set both at construction and after randomizeAttributes, so whatever the parent rolls is
 * overwritten and health is refilled to the new maximum. Each server tick first refreshes the
 * galloping flag from the current target, then counts down the jump cooldown, and probes ahead for
 * a wall to clear only while galloping. Spawn setup zeroes the body-slot drop chance, and
 * rollBodyArmorDrop gives the barding its own 1% roll and then empties the slot.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Dullhan 系列闪电战马：重甲、免疫负面效果与摔落伤害，追击时跃过前方障碍。
 */
public class BlitzDullhanHorse extends DullhanHorse {
    /**
     * Fixed stat values shared by createAttributes and applyBlitzConstants, so the registered
     * defaults and a live instance agree.
     */
    private static final double BLITZ_MAX_HEALTH = 40.0D;
    private static final double BLITZ_WALK_SPEED = 0.345D;
    private static final double BLITZ_BASE_ARMOR = 4.0D;
    private static final double BLITZ_ATTACK_DAMAGE = 4.5D;
    /**
     * Probe distances run from 1.5 up to OBSTACLE_REACH in OBSTACLE_SAMPLE_STEP steps, giving four
     * samples with the current values.
     */
    private static final double OBSTACLE_REACH = 3.0D;
    private static final double OBSTACLE_SAMPLE_STEP = 0.5D;
    /**
     * Set on a leap and decremented once per server tick before the next leap check, so the
     * earliest next leap comes ten ticks later.
     */
    private static final int JUMP_COOLDOWN_TICKS = 10;
    /**
     * Compared against nextFloat in rollBodyArmorDrop, so about one barding in a hundred is
     * dropped.
     */
    private static final float BARDING_DROP_CHANCE = 0.01F;

    /** 旧版速度 buff 的稳定 ID（迁移时清理）。 */
    private static final ResourceLocation LEGACY_GALLOP_ID =
            ResourceLocation.fromNamespaceAndPath("netherarmy", "blitz_horse_gallop");

    /**
     * jumpCooldown counts down to zero, galloping is recomputed every server tick, and
     * legacyGallopCleaned starts false on each new instance, so the old modifier is removed once
     * per instance.
     */
    private int jumpCooldown;
    private boolean galloping;
    private boolean legacyGallopCleaned;

    public BlitzDullhanHorse(EntityType<? extends BlitzDullhanHorse> type, Level level) {
        super(type, level);
        // Applied here so a freshly constructed horse already has these values before any
        // spawn-time randomisation.
        applyBlitzConstants();
    }

    /** 固定闪电战马的基础属性值。 */
    private void applyBlitzConstants() {
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(BLITZ_MAX_HEALTH);
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(BLITZ_WALK_SPEED);
        this.getAttribute(Attributes.ARMOR).setBaseValue(BLITZ_BASE_ARMOR);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(BLITZ_ATTACK_DAMAGE);
        this.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0D);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return DullhanHorse.createAttributes()
                .add(Attributes.MAX_HEALTH, BLITZ_MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, BLITZ_WALK_SPEED)
                .add(Attributes.ARMOR, BLITZ_BASE_ARMOR)
                .add(Attributes.ATTACK_DAMAGE, BLITZ_ATTACK_DAMAGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    @Override
    protected void randomizeAttributes(RandomSource random) {
        super.randomizeAttributes(random);
        // The parent roll runs first and is then overwritten; health is refilled because raising
        // the max health base does not raise current health.
        applyBlitzConstants();
        this.setHealth(this.getMaxHealth());
    }

    @Override
    public boolean canBeAffected(MobEffectInstance instance) {
        // Any effect in the HARMFUL category is refused outright; beneficial and neutral effects
        // still go through the parent's checks.
        if (instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
            return false;
        }
        return super.canBeAffected(instance);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource damageSource) {
        // Returning false reports no damage taken, whatever the fall distance.
        return false;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        // Extra effects run only when the parent attack reported a hit on a living target; the
        // area handler also needs a server level.
        if (hurt && target instanceof LivingEntity living) {
            BlitzDullhanBody.applyBlitzWither(living);
            if (this.level() instanceof ServerLevel serverLevel) {
                NetherArmyFlagWitherAoeHandler.triggerBlitzMountImpact(serverLevel, this, living);
            }
        }
        return hurt;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        SpawnGroupData groupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        // Null group data means a standalone spawn, so the horse equips its own saddle and crystal
        // armour; with group data neither item is added here.
        if (groupData == null) {
            this.equipSaddle(new ItemStack(Items.SADDLE), null);
            this.setBodyArmorItem(new ItemStack(GeneratedMod.NETHER_CRYSTAL_HORSE_ARMOR.get()));
        }
        // Zeroed on every spawn so the regular equipment drop does not release the barding.
        this.setDropChance(EquipmentSlot.BODY, 0.0F);
        return result;
    }

    @Override
    protected void rollSaddleDrop() {
        // 鞍不掉落
    }

    @Override
    protected void rollBodyArmorDrop() {
        // The slot is emptied whether or not the roll succeeds, so nothing remains in it
        // afterwards.
        ItemStack barding = this.getItemBySlot(EquipmentSlot.BODY);
        if (!barding.isEmpty() && this.random.nextFloat() < BARDING_DROP_CHANCE) {
            this.spawnAtLocation(barding);
        }
        this.setBodyArmorItem(ItemStack.EMPTY);
    }

    @Override
    public void tick() {
        super.tick();
        // Gallop state, cooldown and leaping are server-only; clients just receive the resulting
        // motion.
        if (this.level().isClientSide()) {
            return;
        }

        updateGallop();

        if (jumpCooldown > 0) {
            jumpCooldown--;
        }
        if (galloping) {
            tryLeapOverObstacle();
        }
    }

    private void updateGallop() {
        LivingEntity target = this.getTarget();
        // A dead or missing target ends galloping at once, which also stops obstacle leaps on the
        // same tick.
        galloping = target != null && target.isAlive();

        // Removes the LEGACY_GALLOP_ID speed modifier once, on the first server tick of this
        // instance, in case the entity still carries it; the null check covers a missing speed
        // attribute.
        if (!legacyGallopCleaned) {
            legacyGallopCleaned = true;
            var speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.removeModifier(LEGACY_GALLOP_ID);
            }
        }
    }

    /**
     * 直线障碍探测：前方 1.5–3m 有方块且上方两格为空时起跳越过。
     */
    private void tryLeapOverObstacle() {
        // Leaps start only from the ground and only after the cooldown has expired, so jumps are
        // not chained mid-air.
        if (!this.onGround() || jumpCooldown > 0) {
            return;
        }

        Vec3 look = this.getLookAngle();
        double horizontal = Math.hypot(look.x, look.z);
        // A near-vertical look has almost no horizontal part, and dividing by it would give a
        // meaningless direction, so no probe is made.
        if (horizontal < 0.001D) {
            return;
        }
        // This is the unit horizontal direction; for example, a look of (0.6, y, 0.8) gives a
        // hypot of 1.0 and probes straight along that line.
        double ux = look.x / horizontal;
        double uz = look.z / horizontal;

        Level level = this.level();
        for (double t = 1.5D; t <= OBSTACLE_REACH; t += OBSTACLE_SAMPLE_STEP) {
            double x = this.getX() + ux * t;
            double z = this.getZ() + uz * t;
            BlockPos feetPos = BlockPos.containing(x, this.getY() + 1.05D, z);
            // Each probe is 1.5, 2.0, 2.5 and 3.0 blocks ahead, taken 1.05 above the feet so a
            // block the horse can simply step onto is not read as an obstacle.
            BlockState state = level.getBlockState(feetPos);
            // Air and blocks that don't block motion are passable, so the next distance is tried.
            if (state.isAir() || !state.blocksMotion()) {
                continue;
            }

            double obstacleTop = feetPos.getY() + 1.0D;
            // Because the probe sits 1.05 above the feet, the obstacle top is between 1.05 and
            // 2.05 blocks higher; for example, at y 64.0 the probe hits block 65 with its top at
            // 66, a rise of 2.0, which counts only if it exceeds maxUpStep plus 0.05.
            if ((obstacleTop - this.getY()) <= this.maxUpStep() + 0.05F) {
                continue;
            }

            // Both blocks above the obstacle must be air to leave a landing gap; otherwise the
            // next distance is checked.
            if (!level.getBlockState(feetPos.above()).isAir()
                    || !level.getBlockState(feetPos.above(2)).isAir()) {
                continue;
            }

            double jumpPower = this.getAttributeValue(Attributes.JUMP_STRENGTH);
            Vec3 motion = this.getDeltaMovement();
            // Upward speed is 75% of jump strength (0.7 gives 0.525), but an already larger upward
            // velocity is kept, as is horizontal motion.
            this.setDeltaMovement(motion.x, Math.max(motion.y, jumpPower * 0.75D), motion.z);
            // Marks the velocity change so it is sent to clients.
            this.hasImpulse = true;
            // Only the nearest qualifying probe triggers a leap.
            jumpCooldown = JUMP_COOLDOWN_TICKS;
            return;
        }
    }
}
