/*
 * Runs an area attack around a caster: charging spawns or reuses a caster-owned field entity
 * during windup, and tick pays essence (except in creative), blocks the caster's healing,
 * re-centres that field, then scans living entities in a 128-block cube around the caster. Each
 * scanned player is grounded; allies are buffed, and the other targets have healing blocked and
 * are damaged on hit ticks. A persisted flag selects strong mode, which hits every tick with
 * forced health loss, watermark-based healing suppression and execution at 10% health, or normal
 * mode, which hits every 20 ticks with flat plus max-health-scaled damage. tick never spawns the
 * field and only moves one that charging created. WATERMARKS and the per-class reflection cache
 * CUSTOM_DAMAGE are shared static state.
 */
package cn.ixvemex.generated.eschatondragon;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ReGenesisDomain {
    /**
     * Calls the target's own {@code addDamage(float, DamageSource)} if its class has one;
     * the lookup is cached per class. Returns false when there is none or the call fails.
     */
    private static boolean applyCustomDamage(net.minecraft.world.entity.LivingEntity killTarget,
                                             float totalDamage,
                                             net.minecraft.world.damagesource.DamageSource strongSource) {
        // The cache stores a result per class, including an empty Optional when there is no
        // method, so each class is looked up once; getMethod finds only public methods, including
        // inherited ones.
        java.util.Optional<java.lang.reflect.Method> addDamage = CUSTOM_DAMAGE.computeIfAbsent(
                killTarget.getClass(), clazz -> {
                    try {
                        java.lang.reflect.Method method = clazz.getMethod("addDamage",
                                float.class, net.minecraft.world.damagesource.DamageSource.class);
                        method.setAccessible(true);
                        return java.util.Optional.of(method);
                    } catch (NoSuchMethodException | RuntimeException ignored) {
                        return java.util.Optional.empty();
                    }
                });
        if (addDamage.isEmpty()) {
            return false;
        }
        try {
            // An exception thrown inside the target's method arrives wrapped as a
            // ReflectiveOperationException, so any failure returns false and the caller falls back
            // to a plain hurt.
            addDamage.get().invoke(killTarget, totalDamage, strongSource);
            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private ReGenesisDomain() {
    }

    /**
     * Weak keys let an entity's mark be collected once nothing else references the entity.
     */
    private static final Map<LivingEntity, Watermark> WATERMARKS = new WeakHashMap<>();
    private static final Map<Class<?>, Optional<Method>> CUSTOM_DAMAGE = new HashMap<>();

    /**
     * Half of the side length, so the damage area is a 128-block cube centred on the caster.
     */
    private static final double HALF_EXTENT = 64.0;
    /**
     * 12000 ticks, which is ten minutes at 20 ticks per second; it is passed to the cooldown when
     * essence runs out.
     */
    public static final int COOLDOWN_TICKS = 12000;

    /** Persisted flag that switches the domain to strong mode. */
    private static final String STRONG_MODE_KEY = "EschatonReGenesisStrong";
    /**
     * Normal mode deals 6 damage plus true damage of 1% of max health, once every 20 ticks.
     */
    private static final float NORMAL_MODE_DAMAGE = 6.0F;
    private static final float NORMAL_MODE_RATIO = 0.01F;
    private static final int NORMAL_MODE_INTERVAL = 20;

    private static final ResourceLocation STRONG_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("eschaton_dragon",
            "re_genesis");
    private static final ResourceLocation NORMAL_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("eschaton_dragon",
            "re_genesis_normal");
    /**
     * Strong mode per tick: one hurt of 1 plus 0.5% direct true damage, then 19 forced steps of
     * 0.25% max health each, for 4.75% in total; for example, max health 200 gives steps of 0.5
     * and 9.5 in total.
     */
    private static final int NORMAL_HITS = 1;
    private static final int FORCED_HITS = 19;
    private static final float NORMAL_DAMAGE = 1.0F;
    private static final float NORMAL_RATIO = 0.005F;
    private static final float FORCED_RATIO = 0.0025F;
    private static final float EXECUTE_RATIO = 0.1F;
    /**
     * 1.5 essence per tick, which is 30 per second.
     */
    private static final float ESSENCE_DRAIN_PER_TICK = 1.5F;
    private static final int HEAL_BLOCK_REFRESH = 40;
    private static final int REGEN_AMPLIFIER = 4;
    private static final int RESISTANCE_AMPLIFIER = 3;
    public static final int WINDUP_TICKS = 200;

    public static boolean isStrongMode(net.minecraft.server.level.ServerPlayer caster) {
        // A player without stored flags counts as normal mode, and this read uses the accessor
        // that may return null.
        var flags = EschatonCurses.persistedFlagsOrNull(caster);
        return flags != null && flags.getBoolean(STRONG_MODE_KEY);
    }

    public static void setStrongMode(net.minecraft.server.level.ServerPlayer caster, boolean strong) {
        EschatonCurses.persistedFlags(caster).putBoolean(STRONG_MODE_KEY, strong);
    }

    /**
     * The lowest health seen for a target and the game time after which that record is treated as
     * expired.
     */
    private static final class Watermark {
        float health;
        long expiry;

        private Watermark(float health, long expiry) {
            this.health = health;
            this.expiry = expiry;
        }
    }

    public static void charging(net.minecraft.server.level.ServerPlayer caster) {
        // Caster-owned field entity: spawned on first use, then kept on the caster.
        net.minecraft.server.level.ServerLevel level = caster.serverLevel();
        // The field must stay within 48 blocks to be found again; tick re-centres it on the caster
        // every tick, which keeps it in range.
        net.minecraft.world.phys.AABB search = caster.getBoundingBox().inflate(48.0);
        java.util.List<ReGenesisFieldEntity> existing = level.getEntitiesOfClass(
                ReGenesisFieldEntity.class, search,
                f -> caster.getUUID().equals(f.getOwnerId()));
        ReGenesisFieldEntity field;
        if (existing.isEmpty()) {
            field = new ReGenesisFieldEntity(GeneratedMod.RE_GENESIS_FIELD.get(), level);
            field.setOwnerId(caster.getUUID());
            // The stored start time lets refresh get elapsed ticks, for example a start at 5000
            // with now at 5100 gives refresh(100, 200).
            field.setStartGameTime(level.getGameTime());
            field.setPos(caster.getX(), caster.getY(), caster.getZ());
            level.addFreshEntity(field);
        } else {
            // If several owned fields are in range, only the first one returned is used.
            field = existing.get(0);
        }
        field.setPos(caster.getX(), caster.getY(), caster.getZ());
        field.refresh((int) (level.getGameTime() - field.getStartGameTime()), WINDUP_TICKS);
    }

    /** The first field entity owned by the caster within 48 blocks, or null. */
    private static ReGenesisFieldEntity findField(net.minecraft.server.level.ServerPlayer caster) {
        net.minecraft.server.level.ServerLevel level = caster.serverLevel();
        net.minecraft.world.phys.AABB search = caster.getBoundingBox().inflate(48.0);
        java.util.List<ReGenesisFieldEntity> existing = level.getEntitiesOfClass(
                ReGenesisFieldEntity.class, search,
                f -> caster.getUUID().equals(f.getOwnerId()));
        return existing.isEmpty() ? null : existing.get(0);
    }

    public static void tick(net.minecraft.server.level.ServerPlayer caster) {
        net.minecraft.server.level.ServerLevel level = caster.serverLevel();
        // Essence upkeep (not in creative).
        if (!caster.isCreative()) {
            float essence = EschatonMana.get(caster);
            // Without a full tick of essence, the cooldown starts and the method returns before
            // healing block, field update or any damage happens this tick.
            if (essence < ESSENCE_DRAIN_PER_TICK) {
                // Out of essence: start the Re: Genesis cooldown.
                EschatonCurses.startReGenesisCooldown(caster, COOLDOWN_TICKS);
                return;
            }
            EschatonMana.set(caster, essence - ESSENCE_DRAIN_PER_TICK);
        }
        // The caster also receives the same healing block as the targets.
        HealingBlock.apply(caster, HEAL_BLOCK_REFRESH);
        // Keep the caster-owned field centred on the caster.
        ReGenesisFieldEntity field = findField(caster);
        if (field != null) {
            field.setPos(caster.getX(), caster.getY(), caster.getZ());
            field.refresh((int) (level.getGameTime() - field.getStartGameTime()), WINDUP_TICKS);
        }
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(
                caster.getX() - HALF_EXTENT, caster.getY() - HALF_EXTENT, caster.getZ() - HALF_EXTENT,
                caster.getX() + HALF_EXTENT, caster.getY() + HALF_EXTENT, caster.getZ() + HALF_EXTENT);
        // Strong mode hits every tick; normal mode every NORMAL_MODE_INTERVAL ticks.
        boolean secondStage = isStrongMode(caster);
        // In normal mode only ticks where tickCount is a multiple of 20 hit, for example 40 and
        // 60, but not 41 to 59.
        boolean hitThisTick = secondStage || caster.tickCount % NORMAL_MODE_INTERVAL == 0;
        // Each source is built only on ticks that use it, and each hit path uses only its own
        // source.
        net.minecraft.world.damagesource.DamageSource strongSource = secondStage ? damageSource(level, caster, STRONG_DAMAGE_ID) : null;
        net.minecraft.world.damagesource.DamageSource normalSource = !secondStage && hitThisTick ? damageSource(level, caster, NORMAL_DAMAGE_ID) : null;
        for (net.minecraft.world.entity.LivingEntity target : level.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class, area, ReGenesisDomain::canConsider)) {
            // This runs before the ally test, so the caster and allied players in range are
            // grounded as well.
            if (target instanceof net.minecraft.world.entity.player.Player groundedPlayer) {
                // Players inside the domain are kept grounded.
                GenesisNoFly.ground(groundedPlayer, level.getGameTime());
            }
            // Allies receive buffs and skip healing block and damage entirely.
            if (isAlly(caster, target)) {
                applyAllyBuffs(caster, target);
                continue;
            }
            if (target instanceof net.minecraft.world.entity.player.Player player
                    && (player.isCreative() || player.isSpectator())) {
                continue;
            }
            // Health-floor-protected players are never hit by the domain.
            if (target instanceof net.minecraft.world.entity.player.Player p
                    && EschatonPassives.isHealthFloorProtected(p)) {
                continue;
            }
            // Healing block is applied to every non-ally target each tick, including normal-mode
            // ticks that deal no damage.
            HealingBlock.apply(target, HEAL_BLOCK_REFRESH);
            if (!hitThisTick) {
                continue;
            }
            if (secondStage) {
                hit(level, caster, target, strongSource);
            } else {
                hitNormal(target, normalSource);
            }
        }
    }

    private static boolean canConsider(net.minecraft.world.entity.LivingEntity target) {
        return target.isAlive() && !target.isSpectator();
    }

    /** Normal-mode hit: flat damage plus true damage by a share of max health. */
    private static void hitNormal(net.minecraft.world.entity.LivingEntity target,
                                  net.minecraft.world.damagesource.DamageSource source) {
        // Unlike the strong path, invulnerability time is not cleared here, so this hurt obeys
        // normal hit cooldowns.
        target.hurt(source, NORMAL_MODE_DAMAGE);
        GeneratedMod.trueDamageByMaxHealth(target, source, NORMAL_MODE_RATIO);
    }

    private static void hit(ServerLevel level, ServerPlayer caster, LivingEntity target, DamageSource strongSource) {
        // The starting health is recorded to detect later whether any of the damage actually
        // lowered health.
        float before = target.getHealth();
        for (int i = 0; i < NORMAL_HITS && target.isAlive(); i++) {
            // Cleared before and after, so invulnerability frames never block this hurt or the
            // next tick's hurt.
            target.invulnerableTime = 0;
            target.hurt(strongSource, NORMAL_DAMAGE);
            target.invulnerableTime = 0;
            GeneratedMod.trueDamageDirect(target, strongSource, NORMAL_RATIO);
        }
        float perTick = EschatonBalance.finite(target.getMaxHealth() * FORCED_RATIO, 0.0F);
        float expectedDamage = EschatonBalance.finite(perTick * FORCED_HITS, 0.0F);
        // The steps set health directly, bypassing hurt and armour; each step re-reads health and
        // the loop stops once health reaches 0, for example 3.0 health at 0.5 per step reaches 0
        // after 6 steps.
        for (int i = 0; i < FORCED_HITS && target.isAlive(); i++) {
            float current = EschatonBalance.finite(target.getHealth(), 0.0F);
            if (current <= 0.0F) {
                break;
            }
            target.setHealth(Math.max(0.0F, current - perTick));
        }
        // If health did not go down at all, try the entity's own damage method, then a plain hit.
        if (target.isAlive() && target.getHealth() >= before - 0.01F
                && !applyCustomDamage(target, expectedDamage, strongSource)) {
            target.invulnerableTime = 0;
            target.hurt(strongSource, expectedDamage);
            target.invulnerableTime = 0;
        }
        // Runs after the damage, so the watermark records the health left after this hit.
        suppressHealing(level, target, strongSource);
        // Execution at 10% of max health, for example a target with max health 200 is killed at 20
        // or below.
        if (target.isAlive() && (target.getHealth() <= 0.0F || target.getHealth() <= target.getMaxHealth() * EXECUTE_RATIO)) {
            target.kill();
        }
    }

    /**
     * Health watermark: health above the lowest value recorded within the last 40 ticks
     * is set back down, and any excess that stays is dealt as damage.
     */
    private static void suppressHealing(ServerLevel level, LivingEntity target, DamageSource source) {
        long now = level.getGameTime();
        float current = target.getHealth();
        Watermark mark = WATERMARKS.get(target);
        // With no mark or an expired one, the current health becomes the new mark and nothing is
        // suppressed on this call.
        if (mark == null || mark.expiry < now) {
            WATERMARKS.put(target, new Watermark(current, now + 40L));
            return;
        }
        // Example: mark 50 and current health 58 gives an excess of 8; health is set back to 50,
        // and if that does not stick, the 8 is dealt through addDamage or a hurt.
        if (current > mark.health + 0.01f) {
            float excess = current - mark.health;
            target.setHealth(Math.max(0.0F, EschatonBalance.finite(mark.health, 0.0F)));
            if (target.getHealth() > mark.health + 0.01f && !applyCustomDamage(target, excess, source)) {
                target.invulnerableTime = 0;
                target.hurt(source, excess);
                target.invulnerableTime = 0;
            }
            current = target.getHealth();
        }
        // Keep the lower of the old mark and the current health.
        WATERMARKS.put(target, new Watermark(Math.min(mark.health, current), now + 40L));
    }

    /** Every 20 ticks, give allies short regeneration and resistance without particles. */
    private static void applyAllyBuffs(ServerPlayer caster, LivingEntity ally) {
        // Effects last 60 ticks and are renewed every 20, so they stay active without gaps;
        // amplifiers 4 and 3 are shown as levels V and IV.
        if (caster.tickCount % 20 != 0) {
            return;
        }
        ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, REGEN_AMPLIFIER, false, false, true));
        ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, RESISTANCE_AMPLIFIER, false, false, true));
    }

    /**
     * The caster, entities allied to the caster, and entities owned by the caster or by a
     * player allied to the caster count as allies.
     */
    private static boolean isAlly(ServerPlayer caster, LivingEntity target) {
        // The caster counts as its own ally, so the domain never damages them.
        if (target == caster || target.isAlliedTo(caster)) {
            return true;
        }
        // Only player owners count; entities owned by non-players are treated as targets.
        if (target instanceof net.minecraft.world.entity.OwnableEntity ownable
                && ownable.getOwner() instanceof Player owner) {
            return owner == caster || owner.isAlliedTo(caster);
        }
        return false;
    }

    private static DamageSource damageSource(ServerLevel level, ServerPlayer caster, ResourceLocation typeId) {
        // Throws if no damage type with this id is registered; the caster becomes both the direct
        // and the causing entity of the source.
        Holder<DamageType> type = level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, typeId));
        return new DamageSource(type, caster);
    }
}
