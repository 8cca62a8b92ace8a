/*
 * Defines an elite mounted mob that pins its own attribute bases, wears fixed gear and runs its
 * shield logic only on the server. A main-hand swing starts a short lock and a longer attack
 * interval. Each tick, tick() counts the lock down and then lets incoming projectiles, the
 * remaining interval and a nearby target extend a shared hold counter; hurt() extends the same
 * counter from outside the tick. isDamageSourceBlocked reads that state through isShieldRaised and
 * a facing test, and hurtCurrentlyUsedShield wears the offhand shield. Each tick also turns
 * missing health into an armor modifier.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 闪电无头骑士本体：精英变体，手持战斧与盾牌。
 * <p>
 * 40 血 / 0.25 速 / 4 甲 / 1 抗击退，骑乘闪电战马并召唤闪电头颅，免疫所有负面状态：
 * <ul>
 *   <li>持盾姿态：挥斧后短暂放下盾牌，攻击间隔内、目标靠近时举盾，只挡正面；</li>
 *   <li>自动招架：检测到来袭弹射物时举盾并看向它；受伤后举盾一段时间；</li>
 *   <li>盾牌耐久：不低于 3 点的伤害才消耗盾牌耐久，盾牌碎裂后放下；</li>
 *   <li>护甲成长：缺损血量经 ARMOR 的 ADD_VALUE 永久加成转化为护甲点数。</li>
 * </ul>
 */
public class BlitzDullahanBody extends DullahanBody {

    /**
     * These values serve both as builder defaults in createAttributes and as base values in
     * repinBlitzStats, so a spawned body ends up with the same numbers either way.
     */
    private static final double BLITZ_MAX_HEALTH = 40.0;
    private static final double BLITZ_WALK_SPEED = 0.25;
    private static final double BLITZ_BASE_ARMOR = 4.0;

    /** 挥斧后的攻击间隔，期间保持举盾。 */
    private static final int AXE_ATTACK_INTERVAL_TICKS = 24;
    /** 挥斧后盾牌举不起来（≈0.5 秒）。 */
    private static final int ATTACK_SWING_LOCK_TICKS = 10;
    /** 检测到弹射物来袭后的举盾时长。 */
    private static final int SHIELD_REACT_TICKS = 14;
    /** 目标在近距离内时的持续举盾窗口（≈0.3 秒）。 */
    private static final int SHIELD_COMBAT_GUARD_TICKS = 6;
    /**
     * Squared distance, so 49 means 7 blocks; it is compared against distanceToSqr, which avoids a
     * square root.
     */
    private static final double SHIELD_COMBAT_GUARD_RANGE_SQR = 49.0;
    /** 挨打后举盾的窗口。 */
    private static final int SHIELD_ON_HURT_GUARD_TICKS = 24;
    /** 低于 3 点的伤害不消耗盾牌耐久。 */
    private static final float SHIELD_WEAR_DAMAGE_FLOOR = 3.0f;

    /** 触发举盾的飞行物必须处于此横向误差内并在前方距离内。 */
    private static final double PROJECTILE_CORRIDOR = 1.2;
    /**
     * Measured along the projectile's unit velocity toward the body's bounding-box center;
     * candidates are first gathered from the bounding box inflated by 16 blocks.
     */
    private static final double PROJECTILE_LOOKAHEAD = 18.0;

    /** 盔甲/斧/盾掉落率。 */
    private static final float EQUIPMENT_DROP_CHANCE = 1.0e-5f;
    /** 缺损血量 → 护甲点数的 ARMOR 永久加成 id。 */
    private static final ResourceLocation ARMOR_GROWTH_ID = ResourceLocation.fromNamespaceAndPath(
            "netherarmy", "blitz_body_missing_health_armor");

    /**
     * Starts at -1 because missing health is clamped to at least 0. The first tick therefore
     * always differs by 1 or more and runs the modifier update: with full health it removes the
     * modifier and adds nothing.
     */
    private float lastArmorBonus = -1f;
    /**
     * Remaining ticks the shield should stay up. raiseShield only ever raises it (max), and
     * updateShieldStance lowers it by one per tick.
     */
    private int shieldHoldTicks;
    /**
     * Ticks left after an axe swing during which the shield is kept down; while this is above 0,
     * updateShieldStance does nothing but count it down.
     */
    private int shieldSwingLockTicks;
    /**
     * Absolute tickCount at which the post-swing interval ends; it is compared against tickCount
     * each tick, so no separate countdown is needed.
     */
    private int attackIntervalEndTick;

    /**
     * Repinning in the constructor makes the base values hold even before finalizeSpawn runs.
     */
    public BlitzDullahanBody(EntityType<? extends BlitzDullahanBody> type, Level level) {
        super(type, level);
        repinBlitzStats();
    }

    /**
     * Setting health to the new maximum means every call, including the one from finalizeSpawn,
     * also refills health to 40.
     */
    private void repinBlitzStats() {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(BLITZ_MAX_HEALTH);
        setHealth(getMaxHealth());
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(BLITZ_WALK_SPEED);
        getAttribute(Attributes.ARMOR).setBaseValue(BLITZ_BASE_ARMOR);
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
    }

    /**
     * Starts from the parent builder and overrides four attributes with the blitz values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return DullahanBody.createAttributes()
                .add(Attributes.MAX_HEALTH, BLITZ_MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, BLITZ_WALK_SPEED)
                .add(Attributes.ARMOR, BLITZ_BASE_ARMOR)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected DullahanHorse createMount(ServerLevel level) {
        return GeneratedMod.BLITZ_DULLAHAN_HORSE.get().create(level);
    }

    @Override
    protected DullahanHead createHead(ServerLevel level) {
        return GeneratedMod.BLITZ_DULLAHAN_HEAD.get().create(level);
    }

    /** 免疫所有负面状态效果。 */
    @Override
    public boolean canBeAffected(MobEffectInstance effectInstance) {
        // Any effect in the HARMFUL category is refused before the parent is asked; beneficial and
        // neutral effects still go through super.
        if (effectInstance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
            return false;
        }
        return super.canBeAffected(effectInstance);
    }

    /**
     * Stacks wither: a first hit gives amplifier 1, and each later hit adds 1 up to 9 (existing 3
     * becomes 4, existing 9 stays 9), always with a fresh 600-tick duration. Removing the old
     * instance first lets the new one replace it instead of being merged with it. The head also
     * calls this.
     */
    static void applyBlitzWither(LivingEntity target) {
        MobEffectInstance existing = target.getEffect(MobEffects.WITHER);
        int amplifier = existing == null ? 1 : Math.min(existing.getAmplifier() + 1, 9);
        if (existing != null) target.removeEffect(MobEffects.WITHER);
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 600, amplifier, false, true));
    }

    /** 命中时叠加凋零。 */
    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // Wither is added only when the parent reports a hit and the target is a living entity.
        if (hit && target instanceof LivingEntity living) {
            applyBlitzWither(living);
        }
        return hit;
    }

    @Override
    public void swing(InteractionHand hand, boolean sendSwing) {
        super.swing(hand, sendSwing);
        // Shield state lives only on the server, so the client just plays the swing.
        if (level().isClientSide()) return;
        // A main-hand swing with a non-shield item locks the shield for 10 ticks and sets an
        // interval ending 24 ticks later. Once the lock runs out, the remaining interval of about
        // 14 ticks holds the shield up. The hold is cleared here so any raised shield drops at
        // once.
        if (hand == InteractionHand.MAIN_HAND && !(getItemBySlot(EquipmentSlot.MAINHAND).getItem() instanceof ShieldItem)) {
            shieldSwingLockTicks = ATTACK_SWING_LOCK_TICKS;
            attackIntervalEndTick = tickCount + AXE_ATTACK_INTERVAL_TICKS;
            shieldHoldTicks = 0;
            if (isUsingItem()) stopUsingItem();
        }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData groupData) {
        // The parent's spawn setup runs first, so the stats and gear set afterwards override
        // whatever it left in place.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        repinBlitzStats();
        equipBlitzGear();
        return data;
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // Ignores random and difficulty: the gear is always the same fixed set.
        equipBlitzGear();
    }

    private void equipBlitzGear() {
        setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY); // 头盔由头颅实体佩戴
        setItemSlot(EquipmentSlot.CHEST, new ItemStack(GeneratedMod.NETHER_CRYSTAL_CHESTPLATE.get()));
        setItemSlot(EquipmentSlot.LEGS, new ItemStack(GeneratedMod.NETHER_CRYSTAL_LEGGINGS.get()));
        setItemSlot(EquipmentSlot.FEET, new ItemStack(GeneratedMod.NETHER_CRYSTAL_BOOTS.get()));
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GeneratedMod.DISHA_BATTLE_AXE.get()));
        setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(GeneratedMod.SOUL_SHIELD.get()));
        // 关闭原版掉落，装备掉落由 dropEquipment 决定
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setDropChance(slot, 0.0f);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Armor growth and shield stance run only on the server, after the parent tick.
        if (level().isClientSide()) return;
        updateMissingHealthArmor();
        updateShieldStance();
    }

    /** 缺损血量 → 护甲加成。 */
    private void updateMissingHealthArmor() {
        // Example: max 40 with health 25 gives missing 15, so ARMOR gets +15 on top of base 4.
        // Changes under 0.01 are skipped. The old modifier is removed before adding because a
        // modifier id can be present only once.
        float missing = Math.max(0f, getMaxHealth() - getHealth());
        if (Math.abs(missing - lastArmorBonus) < 0.01f) return;
        lastArmorBonus = missing;
        AttributeInstance armor = getAttribute(Attributes.ARMOR);
        if (armor == null) return;
        armor.removeModifier(ARMOR_GROWTH_ID);
        if (missing > 0f) {
            armor.addPermanentModifier(new AttributeModifier(
                    ARMOR_GROWTH_ID, missing, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Steps in order: disarmed or no shield clears all state, then the swing lock short-circuits,
     * then three sources may extend the hold, and last the hold counts down and the item-use state
     * is made to match.
     */
    private void updateShieldStance() {
        // 被缴械时放下盾牌
        if (ShieldEnchantmentHandler.isDisarmed(this)) {
            shieldHoldTicks = 0;
            shieldSwingLockTicks = 0;
            if (isUsingItem()) stopUsingItem();
            return;
        }
        // Covers a shield that broke or was swapped out: nothing is left to raise.
        if (!(getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof ShieldItem)) {
            shieldHoldTicks = 0;
            shieldSwingLockTicks = 0;
            if (isUsingItem()) stopUsingItem();
            return;
        }
        // During the lock, projectile detection and target guarding are skipped entirely, so a
        // swing leaves the body open for 10 ticks.
        if (shieldSwingLockTicks > 0) {
            shieldSwingLockTicks--;
            if (isUsingItem()) stopUsingItem();
            return; // 挥斧后的锁定期内不举盾
        }
        // The body also turns toward the projectile's mid-height, at up to 90 degrees of yaw and
        // 30 of pitch per tick.
        Projectile incoming = detectIncomingProjectile();
        if (incoming != null) {
            raiseShield(SHIELD_REACT_TICKS);
            Vec3 pos = incoming.position();
            getLookControl().setLookAt(pos.x, pos.y + incoming.getBbHeight() * 0.5, pos.z, 90f, 30f);
        }
        // The +1 offsets the decrement further down in this same call. Example: 13 ticks remaining
        // sets the hold to 14, which ends this tick at 13.
        int attackIntervalRemaining = attackIntervalEndTick - tickCount;
        if (attackIntervalRemaining > 0) {
            raiseShield(attackIntervalRemaining + 1);
        }
        // A living target within 7 blocks renews a 6-tick window on every tick, so the shield
        // stays up for as long as the target is close.
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()
                && distanceToSqr(target) <= SHIELD_COMBAT_GUARD_RANGE_SQR) {
            raiseShield(SHIELD_COMBAT_GUARD_TICKS);
        }
        // Makes item use follow the counter: a positive hold keeps the offhand raised, and zero
        // lowers it.
        if (shieldHoldTicks > 0) {
            shieldHoldTicks--;
            if (!isUsingItem()) startUsingItem(InteractionHand.OFF_HAND);
        } else if (isUsingItem()) {
            stopUsingItem();
        }
    }

    /** 延长举盾时长；不在挥斧锁定期时立即举盾。 */
    private void raiseShield(int ticks) {
        if (ShieldEnchantmentHandler.isDisarmed(this)) return;
        if (!(getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof ShieldItem)) return;
        shieldHoldTicks = Math.max(shieldHoldTicks, ticks);
        if (shieldSwingLockTicks <= 0 && !isUsingItem()) {
            startUsingItem(InteractionHand.OFF_HAND);
        }
    }

    /**
     * Judged from the counters and the offhand item rather than from isUsingItem.
     */
    private boolean isShieldRaised() {
        return !ShieldEnchantmentHandler.isDisarmed(this)
                && shieldSwingLockTicks <= 0
                && shieldHoldTicks > 0
                && getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof ShieldItem;
    }

    /** 盾牌只防正面：来自侧后方的攻击直接穿透。 */
    @Override
    public boolean isDamageSourceBlocked(DamageSource source) {
        // When the shield is down or the damage type bypasses shields, the parent decides.
        // Otherwise only the facing test counts.
        if (!isShieldRaised() || source.is(DamageTypeTags.BYPASSES_SHIELD)) {
            return super.isDamageSourceBlocked(source);
        }
        return isAttackFromFront(source);
    }

    /**
     * The source position comes first, then the direct entity's eye, then the causing entity's
     * eye; with none of these the hit counts as not frontal. Blocking needs a negative dot with
     * either the head-yaw or body-yaw view vector. Example: facing +z with the attacker at z+5
     * gives direction (0,0,-1) and dot -1, so the hit is blocked.
     */
    private boolean isAttackFromFront(DamageSource source) {
        Vec3 sourcePos = source.getSourcePosition();
        if (sourcePos == null) {
            Entity attacker = source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();
            if (attacker == null) return false; // 无方向可判的伤害不算正面
            sourcePos = attacker.getEyePosition();
        }
        Vec3 toSelf = sourcePos.vectorTo(position());
        Vec3 horizontal = new Vec3(toSelf.x, 0.0, toSelf.z);
        if (horizontal.lengthSqr() < 1.0e-6) return true; // 水平位置重合算正面
        Vec3 toSource = horizontal.normalize();
        return toSource.dot(calculateViewVector(0.0f, getYHeadRot())) < 0.0
                || toSource.dot(calculateViewVector(0.0f, getYRot())) < 0.0;
    }

    /**
     * 伤害不低于阈值时消耗副手盾牌耐久；盾牌碎裂时清空副手、放下盾牌并播放碎裂音效。
     */
    protected void hurtCurrentlyUsedShield(float damage) {
        // Hits under 3 cause no wear. At or above it, wear is 1 + floor(damage): a hit of 5 costs
        // 6 durability.
        if (level().isClientSide() || damage < SHIELD_WEAR_DAMAGE_FLOOR) return;
        EquipmentSlot slot = EquipmentSlot.OFFHAND;
        ItemStack stack = getItemBySlot(slot);
        if (!(stack.getItem() instanceof ShieldItem)) return;
        stack.hurtAndBreak(1 + Mth.floor(damage), this, slot);
        // A shield that breaks leaves an empty stack. The slot is then cleared, the hold is reset
        // and the shield-break sound plays at a pitch between 0.8 and 1.2.
        if (stack.isEmpty()) {
            setItemSlot(slot, ItemStack.EMPTY);
            shieldHoldTicks = 0;
            if (isUsingItem()) stopUsingItem();
            playSound(SoundEvents.SHIELD_BREAK, 0.8f, 0.8f + level().random.nextFloat() * 0.4f);
        }
    }

    /**
     * Returns the nearest projectile on a collision course. A projectile qualifies if it is
     * flying, not this body's own, moving faster than 0.001, ahead by 0 to 18 blocks along its
     * path, and passes within max(1.2, body width) of the center. Example: one flying straight at
     * the body from 10 blocks gives along 10 and miss 0, so it qualifies; one flying sideways has
     * a miss of about 10 and is rejected.
     */
    private Projectile detectIncomingProjectile() {
        AABB box = getBoundingBox().inflate(16.0);
        Vec3 center = getBoundingBox().getCenter();
        Projectile best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Projectile projectile : level().getEntitiesOfClass(Projectile.class, box)) {
            if (!ProjectileFlightTracker.isActuallyFlying(projectile)) continue;
            if (projectile.getOwner() == this) continue;
            Vec3 toMe = center.subtract(projectile.position());
            Vec3 velocity = projectile.getDeltaMovement();
            double speed = velocity.length();
            if (speed < 0.001) continue;
            Vec3 direction = velocity.scale(1.0 / speed);
            double along = toMe.dot(direction);
            if (along < 0.0 || along > PROJECTILE_LOOKAHEAD) continue;
            double perpendicular = toMe.subtract(direction.scale(along)).length();
            if (perpendicular <= Math.max(PROJECTILE_CORRIDOR, getBbWidth()) && along < bestDistance) {
                bestDistance = along;
                best = projectile;
            }
        }
        return best;
    }

    /** 受伤后举盾一段时间。 */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Guards only after real, positive, shield-blockable damage; raiseShield itself still
        // refuses when disarmed or holding no shield.
        boolean tookDamage = super.hurt(source, amount);
        if (tookDamage && amount > 0f && !source.is(DamageTypeTags.BYPASSES_SHIELD)) {
            raiseShield(SHIELD_ON_HURT_GUARD_TICKS);
        }
        return tookDamage;
    }

    /**
     * Reuses the loot table of the type registered as DULLAHAN_BODY.
     */
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return GeneratedMod.DULLAHAN_BODY.get().getDefaultLootTable();
    }

    /** 死亡掉落：以极低概率掉落满耐久的装备副本。 */
    @Override
    protected void dropEquipment() {
        // Drop chances were set to 0 in equipBlitzGear, so the extra drop here is a single
        // 1-in-100,000 roll for all five slots together: either every present piece drops as an
        // undamaged copy, or none does.
        if (isAlive()) return;
        super.dropEquipment();
        if (random.nextFloat() < EQUIPMENT_DROP_CHANCE) {
            EquipmentSlot[] heavy = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
                    EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
            for (EquipmentSlot slot : heavy) {
                ItemStack stack = getItemBySlot(slot);
                if (!stack.isEmpty()) {
                    ItemStack copy = stack.copy();
                    copy.setDamageValue(0);
                    spawnAtLocation(copy);
                }
            }
        }
    }
}
