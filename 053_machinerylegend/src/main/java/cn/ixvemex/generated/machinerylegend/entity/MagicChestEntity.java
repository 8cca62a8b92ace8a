/*
 * Implements a stationary chest machine that baits nearby mobs, opens when hostiles come close,
 * and swallows the nearest eligible creature or player, then drops a star shard and vanishes. The
 * server tick is a priority chain: a pending summon countdown comes first, then an active consume
 * countdown, then closing the lid while short-circuited, and only then the aggro, lid and swallow
 * checks. The lid flag is synced, and each client animates its own lidProgress from it. Bosses
 * qualify only when config allows and the world allows commands, found through a reflection check
 * cached per class.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.MachineryConfig;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;
import cn.ixvemex.generated.machinerylegend.effect.SilentKill;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 魔法箱——特殊场景机械：半径 9 格吸引生物攻击自己；4.5 格有敌对生物开箱；进入 2.5 格直接吞入；吞入完成后掉落凝星碎片并消失。 */
public class MagicChestEntity extends MachineryEntity {

    public static final int LID_ANIM_TICKS = 10;
    public static final double LID_RANGE = 4.5D;
    public static final double PURGE_RANGE = 2.5D;
    public static final int CONSUME_TICKS = 40;
    /**
     * Delay in ticks between an empowered trigger and the mini ghast appearing.
     */
    public static final int SUMMON_DELAY_TICKS = 90;
    public static final float SUMMONED_FIREBALL_DAMAGE = 15.0F;
    private static final double AGGRO_RADIUS = 9.0D;
    private static final EntityDataAccessor<Boolean> DATA_LID_OPEN =
            SynchedEntityData.defineId(MagicChestEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Client-side animation counter in ticks, kept within 0 to LID_ANIM_TICKS; it is neither
     * synced nor saved.
     */
    private float lidProgress;
    /**
     * Server countdown after a victim is swallowed; while it is above zero, tick does nothing
     * else.
     */
    private int consumeTicks;
    private Vec3 consumeFrom;
    /**
     * Server countdown to the mini ghast summon; while nonzero it blocks further empowerment and
     * all other chest behaviour.
     */
    private int summonTicks;

    public MagicChestEntity(EntityType<? extends MagicChestEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LID_OPEN, false);
    }

    @Override
    protected BlockState getDeathParticleState() {
        return Blocks.CHEST.defaultBlockState();
    }

    @Override
    protected boolean isShortCircuitImmune() {
        return true;
    }

    public boolean isLidOpen() {
        return this.entityData.get(DATA_LID_OPEN);
    }

    private void setLidOpen(boolean open) {
        this.entityData.set(DATA_LID_OPEN, open);
    }

    /** 0=关闭，1=完全打开；客户端按 tick 模拟开关动画。 */
    public float getLidOpenProgress(float partialTick) {
        // Interpolates in the direction the lid is moving. Example: lidProgress 5 with the lid
        // open and partialTick 0.5 gives 5.5 / 10 = 0.55; while closing it gives 4.5 / 10 = 0.45.
        // The result is clamped to 0..1.
        float ticks = lidProgress + (isLidOpen() ? partialTick : -partialTick);
        return Mth.clamp(ticks / LID_ANIM_TICKS, 0.0F, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Steps one tick toward open or closed per client tick, so a full swing takes
            // LID_ANIM_TICKS ticks.
            lidProgress = Mth.clamp(lidProgress + (isLidOpen() ? 1.0F : -1.0F), 0.0F, LID_ANIM_TICKS);
            return;
        }
        if (summonTicks > 0) {
            // A short circuit during the countdown cancels the summon and closes the lid without
            // spawning anything.
            if (isShortCircuited()) {
                summonTicks = 0;
                setLidOpen(false);
                playChestSound(SoundEvents.CHEST_CLOSE);
                return;
            }
            // The decrement comes first, so the summon fires on the tick the counter hits zero,
            // exactly 90 server ticks after triggering.
            if (--summonTicks == 0) {
                summonMiniGhast();
                setLidOpen(false);
                playChestSound(SoundEvents.CHEST_CLOSE);
            }
            return;
        }
        // The victim is already dead at this point; this only waits out the countdown before
        // closing and discarding.
        if (consumeTicks > 0) {
            tickConsume();
            return;
        }
        if (isShortCircuited()) {
            if (isLidOpen()) {
                setLidOpen(false);
                playChestSound(SoundEvents.CHEST_CLOSE);
            }
            return;
        }
        attractAggro();
        boolean monsterNear = hasMonsterWithin(LID_RANGE);
        // The open or close sound plays only when the state changes, not on every tick.
        if (monsterNear != isLidOpen()) {
            setLidOpen(monsterNear);
            playChestSound(monsterNear ? SoundEvents.CHEST_OPEN : SoundEvents.CHEST_CLOSE);
        }
        if (!monsterNear) {
            return;
        }
        // Swallowing needs the lid check to pass first, so a player, which only findPurgeTarget
        // accepts, is taken only while a counted hostile is also within LID_RANGE.
        LivingEntity victim = findPurgeTarget();
        if (victim != null) {
            startConsume(victim);
        }
    }

    /** 视线内可攻击的生物若尚无目标，则以本箱为攻击目标；已有其他目标的不强行抢夺。 */
    private void attractAggro() {
        // Growing the bounding box by 9 gives a box, not a sphere, of candidate mobs.
        AABB area = this.getBoundingBox().inflate(AGGRO_RADIUS);
        level().getEntitiesOfClass(Mob.class, area,
                mob -> mob != this && mob.isAlive() && RebellionLogic.canMachineAttack(this, mob))
                .forEach(mob -> {
                    // Only mobs with no target that the chest can see are redirected; this runs on
                    // every active server tick.
                    if (mob.getTarget() == null && hasLineOfSight(mob)) {
                        mob.setTarget(this);
                    }
                });
    }

    private boolean hasMonsterWithin(double half) {
        // The cube is centred at mid-height and reaches half in each axis, so LID_RANGE 4.5 gives
        // a 9-block cube.
        Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.5D, 0.0D);
        AABB area = new AABB(center.x - half, center.y - half, center.z - half,
                center.x + half, center.y + half, center.z + half);
        boolean devourBoss = canDevourBoss();
        // Counts bosses when devouring is allowed, plus any Enemy that RebellionLogic lets the
        // machine attack; an attackable Enemy boss can therefore open the lid even when devouring
        // is off, though findPurgeTarget will not pick it.
        return !level().getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity != this && entity.isAlive()
                        && (devourBoss && isBoss(entity)
                        || entity instanceof Enemy && RebellionLogic.canMachineAttack(this, entity))).isEmpty();
    }

    /** 玩家也可被吞入，但不参与"箱旁有怪就开箱"判定。 */
    private LivingEntity findPurgeTarget() {
        Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.5D, 0.0D);
        AABB area = new AABB(center.x - PURGE_RANGE, center.y - PURGE_RANGE, center.z - PURGE_RANGE,
                center.x + PURGE_RANGE, center.y + PURGE_RANGE, center.z + PURGE_RANGE);
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        boolean devourBoss = canDevourBoss();
        // Bosses qualify only through devourBoss; non-bosses must be an Enemy or Player that
        // RebellionLogic allows. The candidate with the smallest squared distance wins.
        for (LivingEntity candidate : level().getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity != this && entity.isAlive()
                        && (devourBoss && isBoss(entity)
                        || !isBoss(entity) && (entity instanceof Enemy || entity instanceof Player)
                        && RebellionLogic.canMachineAttack(this, entity)))) {
            double distance = this.distanceToSqr(candidate);
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    private boolean canDevourBoss() {
        if (!MachineryConfig.magicChestDevourBoss()) {
            return false;
        }
        // Besides the config switch, the level must be a server level whose world data allows
        // commands; on a client level this is always false.
        return level() instanceof ServerLevel serverLevel
                && serverLevel.getServer() != null
                && serverLevel.getServer().getWorldData().isAllowCommands();
    }

    /**
     * Static cache of reflection results keyed by entity class, so each class is scanned once and
     * later calls only look it up.
     */
    private static final Map<Class<?>, Boolean> BOSS_BAR_CLASSES =
            new ConcurrentHashMap<>();

    /** 末影龙、凋灵，或声明了 BossEvent 实例字段的类视为 Boss；按类缓存判定结果。 */
    private static boolean isBoss(LivingEntity entity) {
        if (entity instanceof EnderDragon || entity instanceof WitherBoss) {
            return true;
        }
        // The dragon and wither are matched by type without touching the cache.
        return BOSS_BAR_CLASSES.computeIfAbsent(entity.getClass(), MagicChestEntity::declaresBossBar);
    }

    private static boolean declaresBossBar(Class<?> type) {
        try {
            // Walks from the class up to, but not including, Object, so a non-static boss bar
            // field inherited from a superclass also counts.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())
                            && BossEvent.class.isAssignableFrom(f.getType())) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
        return false;
    }

    private void startConsume(LivingEntity victim) {
        consumeTicks = CONSUME_TICKS;
        // Mid-body point of the victim, taken before the kill, where the orb particle and sound
        // appear.
        consumeFrom = victim.position().add(0.0D, victim.getBbHeight() * 0.5D, 0.0D);
        // 吞入期间获得抗性提升，实际免伤。
        this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 4, false, false, false));
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(GeneratedMod.MAGIC_ORB.get(),
                    consumeFrom.x, consumeFrom.y, consumeFrom.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        level().playSound(null, consumeFrom.x, consumeFrom.y, consumeFrom.z,
                GeneratedMod.MAGIC_ORB_SPAWN.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        // 立即静默击杀被吞入的目标。
        clearTarget(victim);
    }

    private void clearTarget(LivingEntity victim) {
        SilentKill.kill(victim, damageSources().genericKill());
    }

    private void tickConsume() {
        // finishConsume runs on the tick the counter reaches zero, 40 ticks after startConsume.
        consumeTicks--;
        if (consumeTicks <= 0) {
            finishConsume();
        }
    }

    private void finishConsume() {
        setLidOpen(false);
        playChestSound(SoundEvents.CHEST_CLOSE);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.POOF,
                    this.getX(), this.getY() + this.getBbHeight() * 0.5D, this.getZ(),
                    20, 0.3D, 0.4D, 0.3D, 0.02D);
            // The shard drops at the chest's position; if spawnAtLocation returns null,
            // prepareDrop is skipped but the drop sound still plays.
            ItemEntity shard = this.spawnAtLocation(
                    new ItemStack(GeneratedMod.STAR_SHARD.get()));
            if (shard != null) {
                StarShardCarrier.prepareDrop(shard);
            }
            StarShardCarrier.playDropSound(level(), this.blockPosition());
        }
        // 吞入结束后魔法箱直接消失。
        this.discard();
    }

    @Override
    public void triggerEmpowered() {
        // Ignored on clients and while a summon is pending, so repeated triggers cannot stack or
        // restart the 90-tick countdown.
        if (level().isClientSide || summonTicks > 0) {
            return;
        }
        startEvocationEffect();
        summonTicks = SUMMON_DELAY_TICKS;
        if (!isLidOpen()) {
            setLidOpen(true);
            playChestSound(SoundEvents.CHEST_OPEN);
        }
    }

    private void summonMiniGhast() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        MiniGhastEntity ghast = GeneratedMod.MINI_GHAST.get().create(serverLevel);
        if (ghast == null) {
            return;
        }
        ghast.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
        ghast.setPersistenceRequired();
        ghast.setFireballDamageOverride(SUMMONED_FIREBALL_DAMAGE);
        // A duration of -1 makes both effects infinite; health boost amplifier 4 is level V.
        ghast.addEffect(new MobEffectInstance(GeneratedMod.REBELLION, -1, 0, false, false, true));
        ghast.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, -1, 4, false, false, true));
        // Health is set after the boost so the ghast starts at its raised maximum instead of the
        // base value.
        ghast.setHealth(ghast.getMaxHealth());
        serverLevel.addFreshEntity(ghast);
    }

    private void playChestSound(SoundEvent sound) {
        level().playSound(null, this.blockPosition(), sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Lid state and the pending summon countdown are saved so a chest reloaded mid-summon
        // resumes the countdown.
        tag.putBoolean("LidOpen", isLidOpen());
        tag.putInt("SummonTicks", summonTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setLidOpen(tag.getBoolean("LidOpen"));
        // Negative stored values become 0, meaning no summon pending; a missing key also reads as
        // 0.
        summonTicks = Math.max(0, tag.getInt("SummonTicks"));
    }
}
