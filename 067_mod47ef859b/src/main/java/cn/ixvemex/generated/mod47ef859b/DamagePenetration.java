/*
 * Deals noble_phantasm damage and puts back reductions that other listeners apply. hurt checks the
 * target, swaps the source to the noble_phantasm type and guards each target against re-entry.
 * resolve then calls hurt up to four times, measuring the real health drop each time, and can
 * write health directly at the end. Each call pushes a Frame holding the intended amount onto a
 * per-thread stack before vanilla hurt runs. The LOWEST-priority damage listeners look that Frame
 * up and raise the event amount back, and a HIGHEST-priority listener records sword melee amounts
 * the same way.
 */
package cn.ixvemex.generated.mod47ef859b;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.slf4j.Logger;

/**
 * 宝具伤害的穿透入口：以 noble_phantasm 伤害类型调用 hurt 并记录预期伤害，
 * 再于 LOWEST 优先级的受伤事件中把被其它 mod 削减的数值恢复回去。
 */
public final class DamagePenetration {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Sources of this type pass through piercing unchanged; other sources are rebuilt with it when
     * the registry has the entry.
     */
    private static final ResourceKey<DamageType> NOBLE_PHANTASM = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "noble_phantasm")
    );
    /**
     * Health drops and leftovers at or below this size count as no progress, so float rounding
     * cannot cause extra attempts.
     */
    private static final float EPSILON = 0.0001F;
    private static final int MAX_RECOVERY_ATTEMPTS = 4;
    /**
     * Newest call is on top; it is searched by the event listeners during the synchronous hurt
     * call and is removed from the thread once empty.
     */
    private static final ThreadLocal<Deque<Frame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Identity map of targets currently inside hurt on this thread.
     */
    private static final ThreadLocal<Map<LivingEntity, Boolean>> GUARD =
            ThreadLocal.withInitial(IdentityHashMap::new);
    /** EA 剑近战命中时按目标 + 伤源记下原始伤害，供后续事件恢复。 */
    private static final ThreadLocal<Deque<MeleeCapture>> MELEE_CAPTURES =
            ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Bounds the capture stack if no pre-damage event ever clears an entry.
     */
    private static final int MAX_MELEE_CAPTURES = 8;

    private DamagePenetration() {
    }

    /** 攻击侧入口：宝具伤害走此方法，参数与原版 hurt 一致。 */
    public static boolean hurt(LivingEntity target, DamageSource source, float amount) {
        if (target == null || source == null || amount <= 0.0F) {
            return false;
        }
        // Creative, spectator, or invincible in any of the four managers means no damage is
        // attempted.
        if (target instanceof Player player
                && (player.isCreative()
                || player.isSpectator()
                || RhongomyniadManager.isInvincible(player.getUUID())
                || LionKingRhongomyniadManager.isInvincible(player.getUUID())
                || IshtarVenusManager.isInvincible(player.getUUID())
                || EaCinematicManager.isInvincible(player.getUUID()))) {
            return false;
        }
        // A failing level lookup is treated like the client side: no damage.
        try {
            if (target.level().isClientSide()) {
                return false;
            }
        } catch (RuntimeException ignored) {
            return false;
        }
        if (!target.isAlive() || target.isRemoved() || target.isDeadOrDying()) {
            return false;
        }

        DamageSource piercing = piercing(target, source);
        // Owner check uses the converted source, so pets of the attacker are spared.
        if (isOwnedByAttacker(target, piercing)) {
            return false;
        }

        Map<LivingEntity, Boolean> guard = GUARD.get();
        // A repeat hit on a target already being resolved makes one plain call and skips the retry
        // loop, so the loop cannot nest; restore is allowed only when invulnerableTime is 10 or
        // less.
        boolean nested = guard.putIfAbsent(target, Boolean.TRUE) != null;
        if (nested) {
            return safeHurt(target, piercing, amount, target.invulnerableTime <= 10);
        }

        try {
            return resolve(target, piercing, amount);
        } catch (Throwable throwable) {
            LOGGER.error("[天地乖離] 寶具傷害結算失敗，已跳過本次傷害以免影響其它模組", throwable);
            return false;
        } finally {
            // Runs even when resolve throws, so a target is never left marked as busy.
            guard.remove(target);
            if (guard.isEmpty()) {
                GUARD.remove();
            }
        }
    }

    private static boolean resolve(LivingEntity target, DamageSource source, float amount) {
        // The dragon gets one call with restore always on, with no retries or direct health
        // writes.
        if (target instanceof EnderDragon) {
            return safeHurt(target, source, amount, true);
        }
        if (!ModConfig.PIERCE_MOD_REDUCTIONS.get()) {
            return safeHurt(target, source, amount, target.invulnerableTime <= 10);
        }

        boolean ignoreFrames = ModConfig.IGNORE_IFRAMES.get();
        // Above 10 invulnerability ticks the target counts as still protected, unless the config
        // clears the ticks up front.
        boolean iframeBlocked = !ignoreFrames && target.invulnerableTime > 10;
        if (ignoreFrames) {
            target.invulnerableTime = 0;
        }

        boolean accepted = false;
        float dealt = 0.0F;
        // Example: amount 20 and the first call removes 12, so dealt is 12; attempt 2 clears the
        // ticks and sends the remaining 8. The loop stops on death, when the leftover is at most
        // EPSILON, or after 4 attempts.
        for (int attempt = 1; attempt <= MAX_RECOVERY_ATTEMPTS; attempt++) {
            float remaining = amount - dealt;
            if (remaining <= EPSILON) {
                break;
            }
            if (attempt > 1) {
                target.invulnerableTime = 0;
            }
            float before = target.getHealth();
            // A first attempt made during invulnerability may not have its amount raised back by
            // the listeners.
            boolean allowRestore = attempt > 1 || !iframeBlocked;
            boolean applied = safeHurt(target, source, remaining, allowRestore);
            if (applied) {
                accepted = true;
            }
            // Progress is judged by the health change, not by hurt's return value.
            float gained = before - target.getHealth();
            if (gained > EPSILON) {
                dealt += gained;
                if (!target.isAlive()) {
                    break;
                }
                continue;
            }
            // 无进展：被无敌帧阻断时直接停止；首次未被阻断则清空无敌帧再试，之后仍无进展则停止。
            if (attempt == 1 && iframeBlocked) {
                break;
            }
            if (attempt == 1) {
                target.invulnerableTime = 0;
                continue;
            }
            break;
        }

        // Any leftover is written straight to health only for non-players outside invulnerability
        // and only when FORCE_TRUE_DAMAGE is on; the result is true if this or any earlier call
        // took effect.
        if (target.isAlive() && dealt < amount - EPSILON) {
            if (!iframeBlocked && !(target instanceof Player) && ModConfig.FORCE_TRUE_DAMAGE.get()) {
                return force(target, source, amount - dealt) || accepted;
            }
        }
        return accepted;
    }

    /**
     * The Frame must be pushed before hurt, because the listeners fire inside that call and find
     * it by target and source identity.
     */
    private static boolean safeHurt(LivingEntity target, DamageSource source, float amount, boolean allowEventRestore) {
        Deque<Frame> stack = FRAMES.get();
        stack.push(new Frame(target, source, amount, allowEventRestore));
        try {
            return target.hurt(source, amount);
        } catch (Exception e) {
            LOGGER.error("[天地乖離] 目標的 hurt 拋異常，已按『本次傷害被擋下』處理", e);
            return false;
        } finally {
            stack.pop();
            if (stack.isEmpty()) {
                FRAMES.remove();
            }
        }
    }

    /**
     * Writes health directly, bypassing hurt; the last-hurt fields are set first, so death credit
     * goes to the attacker.
     */
    private static boolean force(LivingEntity target, DamageSource source, float amount) {
        if (amount <= EPSILON || target.isRemoved() || target.isDeadOrDying()
                || target instanceof EnderDragon || target instanceof Player) {
            return false;
        }
        try {
            Entity killer = source.getEntity();
            if (killer instanceof LivingEntity living) {
                target.setLastHurtByMob(living);
                target.setLastHurtByPlayer(killer instanceof Player player ? player : null);
            }
            float before = target.getHealth();
            if (before <= 0.0F) {
                return false;
            }
            target.setHealth(Math.max(0.0F, before - amount));
            float now = target.getHealth();
            // If the health write did not take effect, the damage is reported as not applied.
            if (now >= before - EPSILON) {
                return false;
            }
            if (now <= 0.0F) {
                target.die(source);
            }
            return true;
        } catch (Exception e) {
            LOGGER.error("[天地乖離] 強打寫血量失敗，已放棄本次傷害", e);
            return false;
        }
    }

    public static DamageSource piercing(Entity target, DamageSource source) {
        if (source == null || source.is(NOBLE_PHANTASM)) {
            return source;
        }
        Holder<DamageType> type = typeHolder(target);
        if (type == null) {
            return source;
        }
        // Keeps direct entity, causing entity and raw position, changing only the damage type.
        return new DamageSource(type, source.getDirectEntity(), source.getEntity(), source.sourcePositionRaw());
    }

    private static Holder<DamageType> typeHolder(Entity target) {
        if (target == null) {
            return null;
        }
        try {
            return target.level().registryAccess()
                    .registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(NOBLE_PHANTASM);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static boolean isOwnedByAttacker(LivingEntity target, DamageSource source) {
        if (!(target instanceof OwnableEntity ownable)) {
            return false;
        }
        LivingEntity owner = ownable.getOwner();
        if (owner == null) {
            return false;
        }
        // Causing entity first, falling back to the direct entity.
        Entity attacker = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
        if (attacker == null) {
            return false;
        }
        // 按引用或 UUID 判定攻击者是否就是主人。
        return owner == attacker || owner.getUUID().equals(attacker.getUUID());
    }

    /**
     * Returns the recorded amount, or -1 when there is none. A matching Frame with restore off
     * ends the search at -1 without checking melee captures.
     */
    private static float intendedFor(Entity entity, DamageSource source) {
        if (!(entity instanceof LivingEntity living)) {
            return -1.0F;
        }
        for (Frame frame : FRAMES.get()) {
            if (frame.target() == living && frame.source() == source) {
                return frame.allowEventRestore() ? frame.intended() : -1.0F;
            }
        }
        for (MeleeCapture capture : MELEE_CAPTURES.get()) {
            if (capture.entity() == entity && capture.source() == source) {
                return capture.amount();
            }
        }
        return -1.0F;
    }

    private static boolean isSwordMelee(DamageSource source) {
        if (!(source.getDirectEntity() instanceof Player player) || source.getEntity() != player) {
            return false;
        }
        // Only a direct player attack with the EA sword in the main hand counts.
        return source.is(DamageTypes.PLAYER_ATTACK) && player.getMainHandItem().is((Item) GeneratedMod.EA_SWORD.get());
    }

    /**
     * Runs first, so the amount is recorded before other listeners lower it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void captureSwordMelee(LivingIncomingDamageEvent event) {
        if (!ModConfig.PIERCE_MOD_REDUCTIONS.get() || !isSwordMelee(event.getSource())) {
            return;
        }
        Deque<MeleeCapture> stack = MELEE_CAPTURES.get();
        while (stack.size() >= MAX_MELEE_CAPTURES) {
            // push adds at the head, so this evicts the oldest entries.
            stack.removeLast();
        }
        stack.push(new MeleeCapture(event.getEntity(), event.getSource(), event.getAmount()));
    }

    /**
     * Runs last, even on cancelled events. It raises the amount, then uncancels only the hits this
     * class tracks, and never those where the attacker is the target's owner by reference.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (!ModConfig.PIERCE_MOD_REDUCTIONS.get()) {
            return;
        }
        restore(event.getEntity(), event.getSource(), event.getAmount(), event::setAmount);
        if (!event.isCanceled()) {
            return;
        }
        if (intendedFor(event.getEntity(), event.getSource()) < 0.0F && !isSwordMelee(event.getSource())) {
            return;
        }
        Entity attacker = event.getSource().getEntity();
        if (event.getEntity() instanceof OwnableEntity ownable
                && attacker != null && attacker == ownable.getOwner()) {
            return;
        }
        event.setCanceled(false);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        // A second restore on the final amount; the melee capture for this source is then dropped,
        // so a capture lives from the incoming event to this one.
        restore(event.getEntity(), event.getSource(), event.getNewDamage(), event::setNewDamage);
        dropMeleeCapture(event.getSource());
    }

    private static void dropMeleeCapture(DamageSource source) {
        Deque<MeleeCapture> stack = MELEE_CAPTURES.get();
        stack.removeIf(capture -> capture.source() == source);
        if (stack.isEmpty()) {
            MELEE_CAPTURES.remove();
        }
    }

    /**
     * Only raises: with intended 20 and current 12 it sets 20, with current 25 it leaves 25.
     */
    private static void restore(Entity entity, DamageSource source, float current, FloatSetter setter) {
        if (!ModConfig.PIERCE_MOD_REDUCTIONS.get()) {
            return;
        }
        float intended = intendedFor(entity, source);
        if (intended > current) {
            setter.set(intended);
        }
    }

    @FunctionalInterface
    private interface FloatSetter {
        void set(float value);
    }

    private record Frame(LivingEntity target, DamageSource source, float intended, boolean allowEventRestore) {
    }

    private record MeleeCapture(Entity entity, DamageSource source, float amount) {
    }
}
