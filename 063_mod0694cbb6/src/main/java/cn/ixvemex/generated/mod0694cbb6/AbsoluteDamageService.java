/*
 * Applies "absolute" damage. Invulnerability and absorption are cleared for the hit, and
 * afterwards the target's health is capped at the value the scaled damage predicts. tryApply finds
 * the attacker through the source and checks active, which is cached once per tick; forceApply
 * skips that check. Both go to applyAbsolute, which checks the vetoes, scales the amount, seals
 * health, deals the hit, clamps health, sends feedback, and ends with finishDeath when health
 * reaches zero. The per-thread APPLYING set stops re-entry for the same target, and DYING lets
 * isAbsoluteDeath recognise the death this class triggers. Health seals are kept in a weak map,
 * enforced by blocksHealthIncrease and tick, and dropped by clear along with the other caches.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.SlashBladeConfig;
import mods.flammpfeil.slashblade.entity.IShootable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.entity.PartEntity;

public final class AbsoluteDamageService {
    /**
     * This is the key in the damage type registry under this mod's "absolute" id. isAbsoluteSource
     * tests sources against it, and absoluteSource builds new sources from it.
     */
    public static final ResourceKey<DamageType> ABSOLUTE_TYPE = ResourceKey.m_135785_(Registries.f_268580_, GeneratedMod.id("absolute"));
    /**
     * The set is per thread and compares entities by reference, so two entities that are equal but
     * distinct are tracked separately.
     */
    private static final ThreadLocal<Set<LivingEntity>> APPLYING = ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));
    private static final ThreadLocal<DeathContext> DYING = new ThreadLocal<>();
    /**
     * Because the maps are weak, an entry goes away once its key entity or level is no longer
     * strongly reachable.
     */
    private static final Map<LivingEntity, ActiveCache> ACTIVE_CACHE = new WeakHashMap<>();
    private static final Map<LivingEntity, HealthSeal> HEALTH_SEALS = new WeakHashMap<>();
    private static final Map<Object, Holder<DamageType>> TYPE_CACHE = new WeakHashMap<>();

    private AbsoluteDamageService() {}

    private record DeathContext(LivingEntity target, DamageSource source) {}
    private record ActiveCache(long tick, boolean active) {}
    private record HealthSeal(float maximum, long expiresAt) {}

    /**
     * Returns false early for a null attacker or when the global, SE or per-effect switch is off.
     * Otherwise, the blade lookup happens once per attacker per tick: two hits at tick 100 reuse
     * the first result, and tick 101 looks it up again.
     */
    public static boolean active(LivingEntity attacker) {
        if (attacker == null || attacker.m_9236_().f_46443_ || attacker.m_5833_()
                || !AddonConfig.get().enabled() || !AddonConfig.get().seEnabled()
                || !AddonData.effectEnabled(GeneratedMod.ABSOLUTE_DAMAGE)) return false;
        long tick = attacker.m_9236_().m_46467_();
        ActiveCache cached = ACTIVE_CACHE.get(attacker);
        if (cached != null && cached.tick() == tick) return cached.active();
        boolean active = BladeCompat.state(attacker.m_21205_())
                .map(state -> BladeCompat.hasEffect(state, GeneratedMod.ABSOLUTE_DAMAGE))
                .orElse(false);
        ACTIVE_CACHE.put(attacker, new ActiveCache(tick, active));
        return active;
    }

    public static LivingEntity attacker(DamageSource source) {
        LivingEntity owner = owner(source.m_7639_());
        return owner != null ? owner : owner(source.m_7640_());
    }

    /**
     * Follows the shooter or owner links for at most four steps and returns the first LivingEntity
     * found. For example, a projectile whose shooter is living is not living itself at depth 0, so
     * the loop moves to its shooter and returns that at depth 1. If an entity points to itself,
     * the walk stops and null is returned.
     */
    private static LivingEntity owner(Entity entity) {
        for (int depth = 0; entity != null && depth < 4; depth++) {
            if (entity instanceof LivingEntity living) return living;
            Entity next = entity instanceof IShootable shootable ? shootable.getShooter()
                    : entity instanceof TraceableEntity traceable ? traceable.m_19749_()
                    : null;
            if (next == entity) break;
            entity = next;
        }
        return null;
    }

    /**
     * For a multi-part entity, the parent is returned when the parent is living; any other entity
     * gives null.
     */
    public static LivingEntity target(Entity entity) {
        if (entity instanceof LivingEntity living) return living;
        return entity instanceof PartEntity<?> part && part.getParent() instanceof LivingEntity parent ? parent : null;
    }

    /**
     * When the attacker is a boss, its own rule decides alone. A player target also needs PVP
     * switched on in SlashBladeConfig, must not be flagged by m_7500_, and, when hit by a player,
     * must pass m_7099_ and the server check.
     */
    public static boolean allowed(LivingEntity attacker, LivingEntity target) {
        if (target == null || target == attacker || target.m_213877_() || target.m_5833_()
                || target instanceof HatredMirrorEntity || target.m_21223_() <= 0F) return false;
        if (MyriadBossCombat.boss(attacker) != null) return MyriadBossCombat.allowed(attacker, target);
        if (target instanceof Player player) {
            if (player.m_7500_() || !SlashBladeConfig.PVP_ENABLE.get()) return false;
            if (attacker instanceof Player from && (!from.m_7099_(player)
                    || from instanceof ServerPlayer serverPlayer && !serverPlayer.f_8924_.m_129799_()))
                return false;
        }
        return true;
    }

    public static boolean isApplying(LivingEntity entity) {
        return APPLYING.get().contains(entity);
    }

    public static boolean isAbsoluteSource(DamageSource source) {
        return source != null && source.m_276093_(ABSOLUTE_TYPE);
    }

    /**
     * A boss that rejects the source blocks the bypass before the attacker or switches are even
     * looked at.
     */
    public static boolean bypassInvulnerability(Entity entity, DamageSource source) {
        LivingEntity attacker = attacker(source);
        MyriadSwordBoss boss = MyriadBossCombat.boss(entity);
        if (boss != null && MyriadBossCombat.rejectsDamage(boss, source)) return false;
        return entity instanceof LivingEntity target && active(attacker) && allowed(attacker, target);
    }

    public static boolean hurt(Entity entity, DamageSource source, float amount) {
        return BladeContactService.hurt(entity, source, amount);
    }

    public static boolean tryApply(Entity entity, DamageSource original, float amount) {
        LivingEntity attacker = attacker(original);
        if (!active(attacker)) return false;
        return applyAbsolute(entity, original, amount, attacker, true);
    }

    public static boolean forceApply(Entity entity, DamageSource original, float amount, LivingEntity attacker) {
        return applyAbsolute(entity, original, amount, attacker, false);
    }

    /**
     * Returns true when the hit is consumed here, which includes the vetoes, where the damage is
     * simply dropped. Returns false when the absolute path declines: a client-side level, an
     * amount that is not finite or is not positive, or a target that is not allowed.
     */
    private static boolean applyAbsolute(Entity entity, DamageSource original, float amount, LivingEntity attacker, boolean scaleDamage) {
        amount = MyriadBossCombat.scale(original, amount);
        if (entity.m_9236_().f_46443_ || !Float.isFinite(amount) || amount <= 0F) return false;
        LivingEntity target = target(entity);
        if (!allowed(attacker, target)) return false;
        MyriadSwordBoss boss = MyriadBossCombat.boss(target);
        if (boss != null && MyriadBossCombat.rejectsDamage(boss, original)) return true;
        if (DaoAuthorityService.denyDamage(target, original)) return true;
        if (ThreeFlowersService.ultimate(target)) return true;
        // 同一目标结算期间不再重复进入。
        Set<LivingEntity> applying = APPLYING.get();
        // A nested call for a target already being processed returns true without dealing damage
        // again.
        if (!applying.add(target)) return true;
        try {
            // Only tryApply scales by FpsPowerService; forceApply passes false and keeps the
            // amount it was given.
            if (scaleDamage) amount = FpsPowerService.scale(attacker, amount);
            if (!Float.isFinite(amount) || amount <= 0F) return false;

            float before = target.m_21223_();
            if (!Float.isFinite(before) || before <= 0F) return false;
            // The scaled expectedAmount only sets the health cap. The unscaled amount is what goes
            // to onLivingAttack and the hurt call.
            float expectedAmount = ThreeFlowersService.ultimate(attacker)
                    ? ThreeFlowersTiming.scaleDamage(amount)
                    : amount;
            expectedAmount = DaoAuthorityService.scaleDamage(attacker, expectedAmount);
            expectedAmount = BloodSeaService.scaleDamage(attacker, expectedAmount);
            if (boss != null) expectedAmount = MyriadDynamicDefense.reduce(before,
                    boss.m_21233_(), expectedAmount);
            // If before is 20 and the scaled damage is 5, expected is 15, and health ends no
            // higher than 15 even if the hurt call dealt less.
            float expected = remainingHealth(before, expectedAmount);
            DamageSource source = absoluteSource(target, original, attacker);
            AbsoluteLivingAccess access = (AbsoluteLivingAccess) target;

            // 预期剩余生命大于 0 时封住生命上限，短时间内不能回升。
            if (expected > 0F) sealHealth(target, expected);

            // 临时清除无敌帧与伤害吸收后结算伤害。
            int invulnerability = target.f_19802_;
            // Both values are restored in the finally block, so an exception from the hurt call
            // still leaves them as they were.
            float absorption = target.m_6103_();
            target.f_19802_ = 0;
            target.m_7911_(0F);
            try {
                ForgeHooks.onLivingAttack(target, source, amount);
                access.brainhole$actuallyHurt(source, amount);
            } finally {
                target.f_19802_ = invulnerability;
                target.m_7911_(absorption);
            }
            // 结算过程中可能被补血；最终生命不能超过预期值。
            if (target.m_21223_() > expected) access.brainhole$writeRawHealth(expected);
            MyriadDamageTracking.damage(target, source, before, target.m_21223_());
            MyriadBossCombat.lifeSteal(target, source, before - target.m_21223_());

            access.brainhole$setLastDamageSource(source);
            access.brainhole$setLastDamageStamp(target.m_9236_().m_46467_());
            target.m_6703_(attacker);
            if (attacker instanceof Player player) target.m_6598_(player);
            attacker.m_21335_(target);
            long tick = target.m_9236_().m_46467_();
            // At most one feedback per target per tick: several absolute hits in the same tick set
            // the two fields and send the packet only once.
            if (access.brainhole$getFeedbackTick() != tick) {
                access.brainhole$setFeedbackTick(tick);
                target.f_20917_ = 10;
                target.f_20916_ = 10;
                if (target.m_9236_() instanceof ServerLevel level)
                    level.m_7726_().m_8394_(target, new ClientboundDamageEventPacket(target, source));
            }
            // Death is handled here because health is written directly and the normal death path
            // may not run.
            if (target.m_21223_() <= 0F) finishDeath(target, source, access);
            return true;
        } finally {
            applying.remove(target);
            // Dropping the thread-local once the set is empty leaves no set behind on the thread.
            if (applying.isEmpty()) APPLYING.remove();
        }
    }

    /**
     * Sources of the "hongmeng" type and SevenArrowsService's type are returned unchanged, so
     * their own type survives. Any other source is rebuilt with the absolute type and the
     * original's m_269181_ value, using the attacker as the direct entity when the original has
     * none.
     */
    private static DamageSource absoluteSource(LivingEntity target, DamageSource original, LivingEntity attacker) {
        if (original.m_276093_(ResourceKey.m_135785_(Registries.f_268580_, GeneratedMod.id("hongmeng")))
                || original.m_276093_(SevenArrowsService.DAMAGE_TYPE)) return original;
        // The type holder is looked up once per level object and then reused.
        Holder<DamageType> holder = TYPE_CACHE.computeIfAbsent(target.m_9236_(),
                level -> target.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(ABSOLUTE_TYPE));
        Entity direct = original.m_7640_();
        if (direct == null) direct = attacker;
        return new DamageSource(holder, direct, attacker, original.m_269181_());
    }

    /**
     * DYING is set around the totem check and the death call, so isAbsoluteDeath can recognise
     * this death from code called inside them. Any earlier context is put back afterwards, which
     * keeps nested deaths correct.
     */
    private static void finishDeath(LivingEntity target, DamageSource source, AbsoluteLivingAccess access) {
        DeathContext previous = DYING.get();
        DYING.set(new DeathContext(target, source));
        try {
            boolean totem = access.brainhole$checkTotem(source);
            // When a totem is used, the seal is dropped so the totem's healing is not capped.
            if (totem) HEALTH_SEALS.remove(target);
            else target.m_6667_(source);
        } finally {
            if (previous == null) DYING.remove();
            else DYING.set(previous);
        }
    }

    /**
     * A seal lasts ABSOLUTE_SEAL ticks from now, and an earlier seal that has not expired keeps
     * the lower cap. For example, with a seal of 10 expiring at tick 120 and a new hit at tick 110
     * that expects 14, the cap stays 10 and the expiry moves to tick 110 plus the seal length.
     */
    private static void sealHealth(LivingEntity target, float maximum) {
        long expires = target.m_9236_().m_46467_() + AbilityTuning.ABSOLUTE_SEAL.ticks();
        HealthSeal previous = HEALTH_SEALS.get(target);
        float cap = previous != null && previous.expiresAt() >= target.m_9236_().m_46467_()
                ? Math.min(previous.maximum(), maximum)
                : maximum;
        HEALTH_SEALS.put(target, new HealthSeal(cap, expires));
    }

    /**
     * Only a rise above current health is checked. An expired seal is removed here, and the rise
     * is allowed.
     */
    public static boolean blocksHealthIncrease(LivingEntity target, float proposed) {
        if (target == null || target.m_9236_().f_46443_ || proposed <= target.m_21223_()) return false;
        HealthSeal seal = HEALTH_SEALS.get(target);
        if (seal == null) return false;
        if (target.m_9236_().m_46467_() > seal.expiresAt()) {
            HEALTH_SEALS.remove(target);
            return false;
        }
        return proposed > seal.maximum();
    }

    /**
     * Runs each tick to catch health raised without going through blocksHealthIncrease. The seal
     * is removed once it expires or when m_6084_() is false.
     */
    public static void tick(LivingEntity target) {
        HealthSeal seal = HEALTH_SEALS.get(target);
        if (seal == null) return;
        long now = target.m_9236_().m_46467_();
        if (now > seal.expiresAt() || !target.m_6084_()) {
            HEALTH_SEALS.remove(target);
        } else if (target.m_21223_() > seal.maximum()) {
            ((AbsoluteLivingAccess) target).brainhole$writeRawHealth(seal.maximum());
        }
    }

    /**
     * When amount is positive, the result is strictly below before. For example, with before at
     * 1e8 and amount at 1, the float subtraction rounds back to 1e8, so nextDown gives 99999992. A
     * NaN, zero or negative amount returns before unchanged.
     */
    public static float remainingHealth(float before, float amount) {
        if (!(amount > 0F)) return before;
        float after = Math.max(0F, before - amount);
        return after < before ? after : Math.max(0F, Math.nextDown(before));
    }

    /**
     * Both the entity and the source must be the same objects that finishDeath stored.
     */
    public static boolean isAbsoluteDeath(LivingEntity entity, DamageSource source) {
        DeathContext context = DYING.get();
        return context != null && context.target() == entity && context.source() == source;
    }

    /**
     * Empties the shared maps only; the per-thread APPLYING and DYING values are left as they are.
     */
    public static void clear() {
        ACTIVE_CACHE.clear();
        HEALTH_SEALS.clear();
        TYPE_CACHE.clear();
    }
}
