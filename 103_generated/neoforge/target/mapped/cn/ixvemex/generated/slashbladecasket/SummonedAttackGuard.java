package cn.ixvemex.generated.slashbladecasket;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mods.flammpfeil.slashblade.entity.IShootable;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** 标记召唤假人的攻击及其衍生实体，并取消失效或超出预算的衍生实体进入世界。 */
public final class SummonedAttackGuard {
    private static final String MARK = "slashblade_casket_summoned_attack";
    /**
     * expires is an absolute game time; join sets it 100 ticks after the spawn.
     */
    private record Attack(SummonedCaster caster, long expires) {}
    /**
     * Identity maps key on the object, not on equals, so each entity or controller counts once.
     */
    private static final Map<Entity, Attack> ATTACKS = new IdentityHashMap<>();
    private static final Map<CabinetCombat.Controller, Integer> COUNTS = new IdentityHashMap<>();
    private static final SummonedAttackContext<SummonedCaster> CONTEXT = new SummonedAttackContext<>();

    public static boolean run(SummonedCaster caster, BooleanSupplier action) {
        return caster.isActive() && CONTEXT.run(caster, action);
    }

    /** 命中回调沿用当前召唤者的上下文。 */
    static boolean runHit(SummonedCaster caster, BooleanSupplier action) {
        return caster.isActive() && CONTEXT.runHit(caster, action);
    }

    private static SummonedCaster source(Entity entity) {
        // The owner chain is followed at most 8 steps, which stops cycles longer than a
        // self-reference.
        for (int depth = 0; entity != null && depth < 8; depth++) {
            if (entity instanceof SummonedCaster caster) return caster;
            Attack attack = ATTACKS.get(entity);
            if (attack != null) return attack.caster;
            Entity owner = entity instanceof TraceableEntity projectile ? projectile.getOwner()
                    : entity instanceof IShootable shootable ? shootable.getShooter()
                    : entity instanceof OwnableEntity ownable ? ownable.getOwner() : null;
            // An entity that owns itself would otherwise loop until the depth limit.
            if (owner == entity) break;
            entity = owner;
        }
        return null;
    }

    public static SummonedCaster source(DamageSource damage) {
        SummonedCaster caster = source(damage.getDirectEntity());
        if (caster == null) caster = source(damage.getEntity());
        // Falls back to the blade currently attacking on this thread when neither entity leads to
        // a caster.
        return caster == null ? CONTEXT.current() : caster;
    }

    public static void join(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity entity = event.getEntity();
        if (entity instanceof ItemEntity item) {
            // Dropped items marked as summoned projections are always cancelled, and items never
            // enter the tracking below.
            if ((Boolean) item.getItem()
                    .getOrDefault((DataComponentType) ModComponents.SUMMONED_PROJECTION.get(), false)) {
                event.setCanceled(true);
            }
            return;
        }
        // 从磁盘加载的已标记衍生实体不再进入世界。
        if (event.loadedFromDisk() && entity.getPersistentData().getBoolean(MARK)) {
            event.setCanceled(true);
            return;
        }
        // Experience orbs are neither tracked nor cancelled.
        if (entity instanceof ExperienceOrb) return;
        SummonedCaster caster = source(entity);
        // Entities spawned during a blade's attack with no traceable owner are credited to that
        // blade.
        if (caster == null) caster = CONTEXT.current();
        if (caster == null) return;
        CabinetCombat.Controller controller = caster.controller;
        // Budget: at most 1024 tracked entities overall, 128 per controller, and whatever the
        // controller's spawn limiter allows.
        if (caster.isActive() && !controller.swordFlying && !(entity instanceof SummonedCaster)
                && !(entity instanceof LivingEntity)
                && ATTACKS.size() < 1024
                && COUNTS.getOrDefault(controller, 0) < 128
                && controller.spawns.claim(event.getLevel().getGameTime(), 20, 48)) {
            // The persistent mark makes join cancel this entity if it is later loaded from disk.
            entity.getPersistentData().putBoolean(MARK, true);
            ATTACKS.put(entity, new Attack(caster, event.getLevel().getGameTime() + 100L));
            COUNTS.merge(controller, 1, Integer::sum);
            return;
        }
        // 召唤者失效、剑飞行中、生物实体或超出预算时，取消该衍生实体。
        event.setCanceled(true);
    }

    public static void incoming(LivingIncomingDamageEvent event) {
        SummonedCaster caster = source(event.getSource());
        if (caster == null) return;
        // A hit counts only if the target is valid, visible to the owner, and within the hit
        // limiter; otherwise the damage is cancelled.
        if (caster.isActive() && caster.controller.validTarget(event.getEntity())
                && caster.controller.owner.hasLineOfSight(event.getEntity())
                && caster.controller.hits.claim(caster.level().getGameTime(), 1, 24)) {
            float scaled = CombatLimits.scaledDamage(event.getAmount());
            // A non-positive scaled amount cancels the hit instead of applying zero damage.
            if (scaled <= 0.0F) {
                event.setCanceled(true);
            } else {
                event.setAmount(scaled);
                // Credits the owner as the last player attacker, so drops and experience count as
                // a player kill.
                event.getEntity().setLastHurtByPlayer(caster.controller.owner);
            }
            return;
        }
        event.setCanceled(true);
    }

    public static void damage(LivingDamageEvent.Pre event) {
        SummonedCaster caster = source(event.getSource());
        if (caster == null) return;
        // An inactive caster or an invalid target turns the damage to zero rather than cancelling
        // it.
        event.setNewDamage(caster.isActive() && caster.controller.validTarget(event.getEntity())
                ? CombatLimits.finalDamage(event.getNewDamage(), event.getOriginalDamage()) : 0.0F);
    }

    public static void afterDamage(LivingDamageEvent.Post event) {
        // Zero-damage hits never trigger the blade's on-hit flow.
        if (event.getNewDamage() <= 0.0F) return;
        SummonedCaster caster = source(event.getSource());
        if (caster != null) caster.onHit(event.getEntity(), event.getSource().getDirectEntity() == caster);
    }

    private static boolean expired(Entity entity, Attack attack) {
        return entity.isRemoved() || !attack.caster.isActive() || attack.caster.controller.swordFlying
                || entity.level() != attack.caster.level()
                || entity.level().getGameTime() >= attack.expires
                || entity.distanceToSqr(attack.caster.controller.owner) > 1024.0;
    }

    /** 衍生实体在自身刻更新时检查是否过期，过期则移除。 */
    public static void entityTick(EntityTickEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) return;
        Attack attack = ATTACKS.get(event.getEntity());
        if (attack != null && expired(event.getEntity(), attack)) {
            forget(event.getEntity());
            event.getEntity().discard();
            event.setCanceled(true);
        }
    }

    /** 每 20 刻对管理表做一次快照，清理本世界中过期的衍生实体。 */
    public static void levelTick(LevelTickEvent.Post event) {
        // Runs every 20 ticks, and only on the server level being ticked.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 20L != 0L) return;
        // Iterates a copy, because forget removes entries during the loop.
        for (Entity entity : ATTACKS.keySet().toArray(Entity[]::new)) {
            Attack attack = ATTACKS.get(entity);
            if (attack != null && entity.level() == level && expired(entity, attack)) {
                forget(entity);
                if (!entity.isRemoved()) entity.discard();
            }
        }
    }

    private static void forget(Entity entity) {
        Attack removed = ATTACKS.remove(entity);
        // The count entry is removed when it reaches zero, so COUNTS holds no zero values.
        if (removed != null) COUNTS.computeIfPresent(removed.caster.controller, (ignored, n) -> n <= 1 ? null : n - 1);
    }

    public static void leave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().isClientSide()) forget(event.getEntity());
    }

    static void retire(SummonedCaster caster) {
        for (Entity entity : ATTACKS.keySet().toArray(Entity[]::new)) {
            Attack attack = ATTACKS.get(entity);
            if (attack != null && attack.caster == caster) {
                forget(entity);
                entity.discard();
            }
        }
    }

    /** 移除所有受管理的衍生实体并清空全部状态。 */
    static void clear() {
        for (Entity entity : ATTACKS.keySet().toArray(Entity[]::new)) {
            forget(entity);
            entity.discard();
        }
        // Clearing again also drops entries that discard may have left through leave events.
        ATTACKS.clear();
        COUNTS.clear();
        CONTEXT.clear();
    }

    private SummonedAttackGuard() {
    }
}
