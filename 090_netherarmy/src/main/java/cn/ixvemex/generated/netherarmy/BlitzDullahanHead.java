/*
 * Defines the blitz head: it pins flight and combat stat bases, refuses harmful effects and stacks
 * wither on hits through the body's shared helper. It wears a fixed helmet whose vanilla drop is
 * turned off, with a rare extra copy dropped on death instead. On server-side death it runs a
 * single explosion that affects nothing by itself, then deals damage or healing to nearby living
 * entities by faction.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.resources.ResourceKey;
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
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 闪电无头骑士头颅：40 血 / 4 甲 / 4.5 攻 / 0.35 飞行速度，免疫所有负面状态，命中叠加凋零。
 * <p>
 * 死亡时在眼睛位置爆炸，对 3 格内的非凋零阵营生物造成 5 点伤害，凋零阵营生物则回复 5 血。
 */
public class BlitzDullahanHead extends DullahanHead {

    /**
     * Used for both movement speed and flying speed.
     */
    private static final double BLITZ_FLIGHT_SPEED = 0.35;
    private static final double BLITZ_MAX_HEALTH = 40.0;
    private static final double BLITZ_BASE_ARMOR = 4.0;
    private static final double BLITZ_ATTACK_DAMAGE = 4.5;

    private static final float DEATH_EXPLOSION_RADIUS = 3.0f;
    private static final float DEATH_EXPLOSION_DAMAGE = 5.0f;
    /** 凋零阵营生物被死亡爆炸波及时回复的血量。 */
    private static final float DEATH_EXPLOSION_HEAL = 5.0f;

    private static final float EQUIPMENT_DROP_CHANCE = 1.0e-5f;

    /**
     * Makes sure die() runs the death explosion at most once.
     */
    private boolean deathExplosionDone;

    public BlitzDullahanHead(EntityType<? extends BlitzDullahanHead> type, Level level) {
        super(type, level);
        repinBlitzStats();
    }

    /**
     * Only base values change here; current health is not touched.
     */
    private void repinBlitzStats() {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(BLITZ_MAX_HEALTH);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(BLITZ_FLIGHT_SPEED);
        getAttribute(Attributes.FLYING_SPEED).setBaseValue(BLITZ_FLIGHT_SPEED);
        getAttribute(Attributes.ARMOR).setBaseValue(BLITZ_BASE_ARMOR);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(BLITZ_ATTACK_DAMAGE);
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return DullahanHead.createAttributes()
                .add(Attributes.MAX_HEALTH, BLITZ_MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, BLITZ_FLIGHT_SPEED)
                .add(Attributes.FLYING_SPEED, BLITZ_FLIGHT_SPEED)
                .add(Attributes.ARMOR, BLITZ_BASE_ARMOR)
                .add(Attributes.ATTACK_DAMAGE, BLITZ_ATTACK_DAMAGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** 免疫所有负面状态效果。 */
    @Override
    public boolean canBeAffected(MobEffectInstance effectInstance) {
        // Harmful effects are refused first; other effects still go through the parent check.
        if (effectInstance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
            return false;
        }
        return super.canBeAffected(effectInstance);
    }

    /** 命中时叠加凋零。 */
    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity living) {
            // Uses the same stacking rule as the body: amplifier +1 per hit, capped at 9, duration
            // reset to 600 ticks.
            BlitzDullahanBody.applyBlitzWither(living);
        }
        return hit;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        // Repinning after super overrides any base values the parent's spawn setup may have set.
        repinBlitzStats();
        return data;
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // The helmet goes on the head, since the body clears its own head slot; its vanilla drop
        // chance is 0.
        setItemSlot(EquipmentSlot.HEAD, new ItemStack(GeneratedMod.NETHER_CRYSTAL_HELMET.get()));
        setDropChance(EquipmentSlot.HEAD, 0.0f);
    }

    protected ResourceKey<LootTable> getDefaultLootTable() {
        return GeneratedMod.DULLAHAN_HEAD.get().getDefaultLootTable();
    }

    /** 死亡掉落：以极低概率掉落满耐久的头盔副本。 */
    @Override
    protected void dropEquipment() {
        // Same pattern as the body: one 1-in-100,000 roll for an undamaged copy of the helmet, if
        // it is present.
        if (isAlive()) return;
        super.dropEquipment();
        if (random.nextFloat() < EQUIPMENT_DROP_CHANCE) {
            ItemStack helmet = getItemBySlot(EquipmentSlot.HEAD);
            if (!helmet.isEmpty()) {
                ItemStack copy = helmet.copy();
                copy.setDamageValue(0);
                spawnAtLocation(copy);
            }
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Runs after the parent's death handling, on the server only, and at most once per entity.
        if (level().isClientSide() || deathExplosionDone) return;
        deathExplosionDone = true;
        explodeOnDeath();
    }

    /**
     * 在眼睛位置生成不伤实体、不破坏方块的爆炸效果，再对范围内的生物单独结算：
     * 凋零阵营回复血量，其余受到爆炸伤害。
     */
    private void explodeOnDeath() {
        // The explosion gives sound and particles only: its calculator refuses all entity damage,
        // and it sets no fire and uses interaction NONE. Effects are then applied by hand inside
        // the bounding box grown by 3, a box rather than a sphere, so diagonal corners reach past
        // 3 blocks. Each other living entity in it either heals 5 if in the wither faction or
        // takes 5 explosion damage credited to this head, reduced as usual by armor.
        if (!(level() instanceof ServerLevel serverLevel)) return;
        Vec3 center = getEyePosition();
        // 爆炸本身不对实体造成伤害，伤害在下面单独结算
        serverLevel.explode(this, serverLevel.damageSources().explosion(this, this),
                new ExplosionDamageCalculator() {
                    @Override
                    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                        return false;
                    }
                },
                center.x, center.y, center.z,
                DEATH_EXPLOSION_RADIUS, false, Level.ExplosionInteraction.NONE);
        DamageSource damage = serverLevel.damageSources().explosion(this, this);
        AABB box = getBoundingBox().inflate(DEATH_EXPLOSION_RADIUS);
        for (LivingEntity victim : serverLevel.getEntitiesOfClass(LivingEntity.class, box,
                entity -> entity != this && entity.isAlive())) {
            if (NetherArmyFlagWitherAoeHandler.isWitherFaction(victim)) {
                victim.heal(DEATH_EXPLOSION_HEAL);
            } else {
                victim.hurt(damage, DEATH_EXPLOSION_DAMAGE);
            }
        }
    }
}
