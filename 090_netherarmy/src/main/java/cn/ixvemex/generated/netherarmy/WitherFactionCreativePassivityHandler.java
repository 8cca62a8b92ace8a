/*
 * Stops Wither faction mobs from attacking players in creative or spectator mode. The
 * target-change handler cancels a new target that is such a player. The tick handler clears a
 * current target or revenge target that is such a player, which also covers targets that were
 * already set. The helpers are public so other faction handlers can use the same player and
 * membership checks.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class WitherFactionCreativePassivityHandler {
    private WitherFactionCreativePassivityHandler() {}

    public static boolean isWitherFactionMob(Entity entity) {
        return entity instanceof WitherBoss || LegionAuraHandler.isFactionMember(entity);
    }

    public static boolean isIgnoredPlayer(Entity entity) {
        // A null entity fails the instanceof test, so null counts as not ignored.
        return entity instanceof Player player && (player.isCreative() || player.isSpectator());
    }

    public static boolean shouldBlockTarget(Mob mob, LivingEntity target) {
        // A null new target is never blocked, so clearing a target always goes through.
        return target != null && isWitherFactionMob(mob) && isIgnoredPlayer(target);
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (shouldBlockTarget(mob, event.getNewAboutToBeSetTarget())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()) {
            return;
        }
        LivingEntity target = mob.getTarget();
        LivingEntity revengeTarget = mob.getLastHurtByMob();
        // Both null checks come before the faction lookup, so mobs with nothing to clear return
        // early.
        if (target == null && revengeTarget == null) {
            return;
        }
        if (!isWitherFactionMob(mob)) {
            return;
        }
        if (isIgnoredPlayer(target)) {
            mob.setTarget(null);
        }
        if (isIgnoredPlayer(revengeTarget)) {
            mob.setLastHurtByMob(null);
        }
    }
}
