/*
 * Implements a summoned fighter whose server-side behaviour runs in tick instead of vanilla goals.
 * Each tick it checks its lifetime, that its owner is present and wearing the crane, keeps up with
 * the owner, then strikes the nearest valid target with magic damage on a 20-tick cooldown. Live
 * instances are tracked in WarriorSoulCrane.LIVE_SHADOWS: added in the server-side constructor,
 * removed in remove. Strikes reach clients as swings through a synced counter, and hits are
 * counted in hurt separately from the health pool.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 战士灵之影。
 * <p>由战士灵之鹤召唤：以召唤者攻击力 2 倍的魔法伤害攻击附近目标，并跟随召唤者。
 * 受击 <b>15 次</b> 后消失；召唤者死亡、离开或不再佩戴战士灵之鹤时随之消散。
 * <p>存在 <b>2 分钟</b> 后自行消逝。不写入存档；服务端登记自身以支持多个并存。
 */
public class WarriorShadowEntity extends PathfinderMob {

    /**
     * 受击达到此次数后消失。
     */
    private static final int MAX_HITS = 15;
    /**
     * 召唤物寿命：2 分钟。
     */
    public static final int LIFETIME_TICKS = 2 * 60 * 20;

    /**
     * The server increments this on each strike; clients swing when it differs from the last value
     * they saw, so only changes matter, not the value.
     */
    private static final EntityDataAccessor<Integer> ATTACK_ANIM =
        SynchedEntityData.defineId(WarriorShadowEntity.class, EntityDataSerializers.INT);
    /**
     * Client-side copy of the last ATTACK_ANIM value seen.
     */
    private int lastAttackAnim;
    /**
     * 召唤者 UUID。
     */
	private UUID owner;
    /**
     * Hurt calls accepted on the server, counted whatever the damage amount.
     */
    private int hits;
	/**
	 * Ticks before the next strike may land.
	 */
	private int attackCooldown;
    /**
     * 生成时间，用于计算寿命。
     */
    private long spawnGameTime;

    public WarriorShadowEntity(EntityType<? extends WarriorShadowEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        // Lifetime is measured in level game time from construction, not by tickCount.
        this.spawnGameTime = level.getGameTime();
        // 登记自身以支持多个并存；移除时注销
        if (!level.isClientSide()) {
            // Only server instances enter the shared registry.
            WarriorSoulCrane.LIVE_SHADOWS.add(this);
        }
    }

    /**
     * MAX_HEALTH here is only a default that setOwner replaces; strikes use the owner's attack
     * damage, not this ATTACK_DAMAGE.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.MOVEMENT_SPEED, 0.35)
            .add(Attributes.ATTACK_DAMAGE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_ANIM, 0);
    }

    /**
     * 绑定召唤者：最大生命为其 2 倍，并设置可见名称。
     */
    public void setOwner(Player player) {
        this.owner = player.getUUID();
        this.setCustomName(Component.translatable("entity.eschaton_dragon.warrior_shadow"));
        this.setCustomNameVisible(true);
        // Example: an owner with 20 max health gives 40. The 1.0 floor applies only below 0.5
        // owner health.
        double max = Math.max(1.0, player.getMaxHealth() * 2.0);
        if (getAttribute(Attributes.MAX_HEALTH) != null) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(max);
        }
        // Raising the base first lets setHealth fill past the old maximum of 20.
        this.setHealth((float) max);
    }

    public UUID owner() {
        return owner;
    }

    @Override
    protected void registerGoals() {
        // 不使用原版 AI；寻敌由 tick 内直接驱动
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // On the client, only the swing animation is driven.
            int sync = entityData.get(ATTACK_ANIM);
            if (sync != lastAttackAnim) {
                lastAttackAnim = sync;
                swing(InteractionHand.MAIN_HAND);
            }
            return;
        }

        // 寿命：2 分钟后自行消逝
        if (level().getGameTime() - spawnGameTime >= LIFETIME_TICKS) {
            // 2400 ticks is two minutes at 20 ticks per second.
            vanish();
            return;
        }

        // 周身飘散少量灵魂粒子（仅视觉表现）
        if (tickCount % 4 == 0 && level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL,
                getX() + (random.nextDouble() - 0.5) * 0.6,
                getY() + random.nextDouble() * getBbHeight(),
                getZ() + (random.nextDouble() - 0.5) * 0.6,
                1, 0.0, 0.02, 0.0, 0.0);
        }

        // This is null when the owner player is not in this level.
        Player owner = getOwnerPlayer();
        // 召唤者在场且仍佩戴战士灵之鹤方可维持，否则消散
        if (owner == null || !owner.isAlive() || !WarriorSoulCrane.wearing(owner)) {
            // Losing the owner discards the shadow without vanish's particles and sound.
            discard();
            return;
        }
        double d2 = this.distanceToSqr(owner);
        // Squared distances: beyond 32 blocks the shadow teleports to the owner, between 3 and 32
        // blocks it walks back, and within 3 it stays put.
        if (d2 > 32.0 * 32.0) {
            this.teleportTo(owner.getX(), owner.getY(), owner.getZ());
        } else if (d2 > 3.0 * 3.0) {
            this.getNavigation().moveTo(owner, 1.2);
        }

        // The cooldown counts down whether or not there is a target.
        if (attackCooldown > 0) attackCooldown--;
        LivingEntity target = findTarget(owner);
        if (target != null) {
            // This replaces the path toward the owner set earlier in the same tick.
            this.getNavigation().moveTo(target, 1.2);
            this.getLookControl().setLookAt(target, 30.0f, 30.0f);
            // Strike range is 2.5 blocks (6.25 squared).
            if (this.distanceToSqr(target) <= 2.5 * 2.5 && attackCooldown <= 0) {
                // 召唤者攻击力 2 倍的魔法伤害
                float dmg = (float) (owner.getAttributeValue(Attributes.ATTACK_DAMAGE) * 2.0);
                // Example: owner attack damage 7 gives 14. Negative values are clamped to 0.
                target.hurt(this.level().damageSources().magic(), Math.max(0.0f, dmg));
                attackCooldown = 20;
                this.swing(InteractionHand.MAIN_HAND);
                // The counter is bumped after the server-side swing so clients replay it.
                entityData.set(ATTACK_ANIM, entityData.get(ATTACK_ANIM) + 1);
                if (this.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.SOUL,
                        target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                        6, 0.3, 0.4, 0.3, 0.01);
                }
            }
        }
    }

    /**
     * Scans 12 blocks around the bounding box and keeps the closest candidate by squared distance;
     * on equal distance the first one found stays. Returns null when none qualify.
     */
    private LivingEntity findTarget(Player owner) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
            getBoundingBox().inflate(12.0),
            e -> e != this
                && e != owner
                && e.isAlive()
                && !e.isSpectator()
                && !e.isAlliedTo(owner)
                && !(e instanceof WarriorShadowEntity)
                && !(e instanceof ArmorStand)
                && !(e instanceof Player p0 && p0.isCreative())
                && !isOwnedBy(e, owner))) {
            double d = this.distanceToSqr(e);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * 排除召唤者的同伴生物。
     */
    private static boolean isOwnedBy(LivingEntity e, Player owner) {
        // Ownable entities with no owner UUID are not excluded, since equals(null) is false.
        return e instanceof OwnableEntity oe && owner.getUUID().equals(oe.getOwnerUUID());
    }

    private Player getOwnerPlayer() {
        return owner == null ? null : level().getPlayerByUUID(owner);
    }

    /**
     * 受伤计数：受击达 {@link #MAX_HITS} 次消散。
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Client calls, already-removed shadows and sources it is immune to are not counted.
        if (level().isClientSide() || isRemoved() || isInvulnerableTo(source)) return false;
        hits++;
        // Clearing invulnerableTime makes every rapid hit count, instead of being absorbed by
        // vanilla's hurt cooldown.
        invulnerableTime = 0;
        // The fifteenth hit vanishes the shadow and returns true without applying the damage;
        // earlier hits take normal damage and can kill it first.
        if (hits >= MAX_HITS) {
            vanish();
            return true;
        }
        return super.hurt(source, amount);
    }

    private void vanish() {
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL,
                getX(), getY() + getBbHeight() * 0.5, getZ(),
                24, 0.4, 0.7, 0.4, 0.02);
            // A null player plays the sound for everyone nearby.
            sl.playSound(null, blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.6f, 0.6f);
        }
        discard();
    }

    @Override
    public boolean shouldBeSaved() {
        // Returning false keeps the shadow out of chunk saves.
        return false;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Deregistering here covers discard and every other removal reason.
        WarriorSoulCrane.LIVE_SHADOWS.remove(this);
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The owner is written only when set.
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Hits", hits);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
        // Missing keys read as 0, and a stored owner is kept when the tag has none.
        hits = tag.getInt("Hits");
    }

    /**
     * 兜底贴图（标准玩家模型）。
     */
    public static final ResourceLocation TEXTURE =
        ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
}
