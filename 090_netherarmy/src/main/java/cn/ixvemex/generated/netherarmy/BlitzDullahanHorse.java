/*
 * A fixed-stat variant of the headless horse: its base attributes are pinned to constants at
 * construction and again after the parent randomizes them. It ignores harmful effects and fall
 * damage. On a successful melee hit it applies blitz wither and, on the server, a mount impact. A
 * server-side tick first refreshes a galloping flag from the current target, then counts down a
 * jump cooldown, then, while galloping, scans ahead for an obstacle it can leap. Naturally spawned
 * horses without group data come with a saddle and barding. The barding drops only through a
 * separate 1-in-100 roll.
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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** 闪击骑马：属性固定的鬼刀骑马变体。免疫有害状态、无摔落伤害，
 *  命中目标时施加闪击凋零并触发坐骑冲击；有目标时遇到前方障碍会自动起跳。 */
public class BlitzDullahanHorse extends DullahanHorse {

    /** 最大生命值。 */
    private static final double BLITZ_MAX_HEALTH = 40.0D;
    /** 移动速度。 */
    private static final double BLITZ_WALK_SPEED = 0.345D;
    /**
     * Base armor and melee damage, pinned alongside health and speed.
     */
    private static final double BLITZ_BASE_ARMOR = 4.0D;
    private static final double BLITZ_ATTACK_DAMAGE = 4.5D;

    /** 遇障多远就起跳。 */
    private static final double OBSTACLE_REACH = 3.0D;
    /**
     * Distance between obstacle samples. From 1.5 up to the reach of 3.0 this gives four probes:
     * 1.5, 2.0, 2.5 and 3.0 blocks ahead.
     */
    private static final double OBSTACLE_SAMPLE_STEP = 0.5D;
    /** 自动起跳冷却，防止卡在障碍前连跳。 */
    private static final int JUMP_COOLDOWN_TICKS = 10;
    /** 马甲掉落概率。 */
    private static final float BARDING_DROP_CHANCE = 0.01F;

    /** 旧存档里 {@code blitz_horse_gallop} 加成的固定 id——首个 tick 清掉一次。 */
    private static final ResourceLocation LEGACY_GALLOP_ID =
            ResourceLocation.fromNamespaceAndPath("netherarmy", "blitz_horse_gallop");

    /**
     * True while the horse has a living target; recomputed every server tick and never saved.
     */
    private boolean galloping;
    /**
     * Not saved, so the legacy modifier cleanup runs once for each entity instance, including
     * after each load.
     */
    private boolean legacyGallopCleaned;
    /**
     * Ticks left before another automatic leap is allowed; 0 means ready.
     */
    private int jumpCooldown;

    /**
     * Pinning here makes the base values match the constants even before any randomization runs.
     */
    public BlitzDullahanHorse(EntityType<? extends BlitzDullahanHorse> type, Level level) {
        super(type, level);
        repinBlitzStats();
    }

    /** 把各项基础属性钉死为闪击马的固定数值。 */
    private void repinBlitzStats() {
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(BLITZ_MAX_HEALTH);
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(BLITZ_WALK_SPEED);
        this.getAttribute(Attributes.ARMOR).setBaseValue(BLITZ_BASE_ARMOR);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(BLITZ_ATTACK_DAMAGE);
        // 满击退抗性。
        this.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0D);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return DullahanHorse.createAttributes()
                .add(Attributes.MAX_HEALTH, BLITZ_MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, BLITZ_WALK_SPEED)
                .add(Attributes.ARMOR, BLITZ_BASE_ARMOR)
                .add(Attributes.ATTACK_DAMAGE, BLITZ_ATTACK_DAMAGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    // 父类随机化属性后重新钉死固定数值，并把生命回满。
    @Override
    protected void randomizeAttributes(RandomSource pRandom) {
        // The parent may roll random stats, so the constants are reapplied afterwards. Health is
        // refilled because max health has just been reset to 40.
        super.randomizeAttributes(pRandom);
        this.repinBlitzStats();
        this.setHealth(this.getMaxHealth());
    }

    // 免疫一切有害状态效果。
    @Override
    public boolean canBeAffected(MobEffectInstance pEffectInstance) {
        // Harmful effects are rejected before the parent gets a say; beneficial and neutral ones
        // fall through to the normal check.
        if (pEffectInstance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) return false;
        return super.canBeAffected(pEffectInstance);
    }

    /**
     * Falls never hurt the horse, whatever the distance.
     */
    @Override
    public boolean causeFallDamage(float pFallDistance, float pMultiplier, DamageSource pDamageSource) {
        return false;
    }

    // 命中后施加闪击凋零，并在服务端触发坐骑冲击。
    @Override
    public boolean doHurtTarget(Entity pEntity) {
        // Extra effects are added only when the parent reports a hit and the target is living. The
        // impact also needs a server level.
        boolean hurt = super.doHurtTarget(pEntity);
        if (hurt && pEntity instanceof LivingEntity living) {
            BlitzDullahanBody.applyBlitzWither(living);
            if (this.level() instanceof ServerLevel sl) {
                NetherArmyFlagWitherAoeHandler.triggerBlitzMountImpact(sl, this, living);
            }
        }
        return hurt;
    }

    /**
     * Any group data the parent returns is passed through unchanged.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor pLevel, DifficultyInstance pDifficulty,
                                        MobSpawnType pReason, SpawnGroupData pSpawnData) {
        SpawnGroupData data = super.finalizeSpawn(pLevel, pDifficulty, pReason, pSpawnData);
        // Only spawns without incoming group data get the default saddle and nether crystal
        // barding.
        if (pSpawnData == null) {
            // 没有生成组数据时自带鞍具与下界水晶马甲。
            this.equipSaddle(new ItemStack(Items.SADDLE), null);
            this.setBodyArmorItem(new ItemStack(
                    (ItemLike) GeneratedMod.NETHER_CRYSTAL_HORSE_ARMOR.get()));
        }
        // Zeroes the standard body-slot drop chance; the barding's own chance is applied in
        // rollBodyArmorDrop instead.
        this.setDropChance(EquipmentSlot.BODY, 0.0F);
        return data;
    }

    /** 不掉鞍具。 */
    @Override
    protected void rollSaddleDrop() {
    }

    /** 马甲掉落：身上有马甲时按 {@link #BARDING_DROP_CHANCE} 的概率掉落，
     *  之后无论是否掉落都清空马甲槽。 */
    @Override
    protected void rollBodyArmorDrop() {
        // With a chance of 0.01, about one death in a hundred drops the barding.
        ItemStack barding = this.getItemBySlot(EquipmentSlot.BODY);
        if (!barding.isEmpty() && this.random.nextFloat() < BARDING_DROP_CHANCE) {
            this.spawnAtLocation(barding);
        }
        // The slot is cleared whether or not the roll succeeded, so the barding cannot be dropped
        // a second time.
        this.setBodyArmorItem(net.minecraft.world.item.ItemStack.EMPTY);
    }

    @Override
    public void tick() {
        super.tick();
        // Gallop state, cooldown and leaps are handled only on the server.
        if (this.level().isClientSide()) return;

        updateGallop();

        // The countdown runs before the leap check. After a leap sets it to 10, ten ticks must
        // pass before the next leap.
        if (jumpCooldown > 0) jumpCooldown--;
        if (galloping) {
            tryLeapOverObstacle();
        }
    }

    /**
     * 有存活目标时进入冲刺状态；首次调用时顺带清除旧存档遗留的冲刺速度修饰符。
     */
    private void updateGallop() {
        net.minecraft.world.entity.LivingEntity target = this.getTarget();
        // A dead or missing target ends galloping at once.
        this.galloping = target != null && target.isAlive();
        // 清掉旧存档遗留的冲刺速度加成，只做一次。
        if (!legacyGallopCleaned) {
            legacyGallopCleaned = true;
            var speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            // The modifier is removed by its fixed id; the null check covers an entity without a
            // speed attribute.
            if (speed != null) speed.removeModifier(LEGACY_GALLOP_ID);
        }
    }

    private void tryLeapOverObstacle() {
        // Leaps start only from the ground, and only once the cooldown has reached 0.
        if (!this.onGround() || jumpCooldown > 0) return;

        Vec3 look = this.getLookAngle();
        // Only the horizontal part of the look vector matters. When the horse looks almost
        // straight up or down there is no usable heading, so the scan is skipped.
        double hLen = Math.hypot(look.x, look.z);
        if (hLen < 1.0E-3) return;
        double dx = look.x / hLen;
        double dz = look.z / hLen;

        Level level = this.level();
        // The first probe is 1.5 blocks out, so blocks right at the horse's feet are never
        // sampled.
        for (double d = 1.5D; d <= OBSTACLE_REACH; d += OBSTACLE_SAMPLE_STEP) {
            double px = this.getX() + dx * d;
            double pz = this.getZ() + dz * d;
            BlockPos feet = BlockPos.containing(px, this.getY() + 0.05D, pz);
            BlockState ground = level.getBlockState(feet);
            // Air, and blocks that do not block motion, count as clear ground, so the next probe
            // is tried.
            if (ground.isAir() || !ground.blocksMotion()) continue;
            // Climbs to the top solid block of the obstacle column.
            BlockPos top = feet;
            while (level.getBlockState(top.above()).blocksMotion()) top = top.above();

            // Surface height is the top of the highest solid block stacked above the probe.
            double surface = top.getY() + 1.0D;
            // Rises the horse can step up are ignored. With a step height of 1.0, a single block
            // at foot level (1.0 above) is skipped, while two stacked blocks (2.0 above) count as
            // an obstacle.
            if (surface - this.getY() <= this.maxUpStep() + 0.05F) continue;
            // Two air blocks above the obstacle are needed as landing headroom; otherwise the next
            // probe is tried.
            if (!level.getBlockState(top.above()).isAir()) continue;
            if (!level.getBlockState(top.above(2)).isAir()) continue;

            double jumpPower = this.getAttributeValue(Attributes.JUMP_STRENGTH);
            Vec3 v = this.getDeltaMovement();
            // Vertical speed becomes 0.75 times the jump strength, unless the horse is already
            // rising faster. Horizontal speed is kept. The first matching probe ends the scan.
            this.setDeltaMovement(v.x, Math.max(v.y, jumpPower * 0.75D), v.z);
            this.hasImpulse = true;
            this.jumpCooldown = JUMP_COOLDOWN_TICKS;
            return;
        }
    }

}
