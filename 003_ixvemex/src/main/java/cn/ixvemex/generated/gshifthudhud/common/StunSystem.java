/*
 * Starts, counts down and clears melee stuns kept in the STUN_STATE attachment. A player riding an
 * XiGundamEntity is redirected to the gundam, so the stun lands on the mount. stun() writes and
 * syncs the new state. tick() then freezes the entity each server tick while the attacking gundam
 * keeps its melee attack going, and clears and syncs the state once that ends. cannotAct() merges
 * the stun with DownSystem and the gundam's death sequence.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class StunSystem {
    public static StunState state(Entity entity) {
        return entity.getData(ModAttachments.STUN_STATE);
    }

    public static boolean isStunned(Entity entity) {
        if (entity == null) return false;
        Entity controlled = controlledEntity(entity);
        return controlled.getData(ModAttachments.STUN_STATE).active();
    }

    public static boolean cannotAct(Entity entity) {
        if (entity == null) return false;
        Entity controlled = controlledEntity(entity);
        return DownSystem.isDown(controlled) || isStunned(controlled)
                || controlled instanceof XiGundamEntity gundam && gundam.isDeathSequence();
    }

    public static void stun(Entity target, XiGundamEntity attacker, int fallbackTicks) {
        if (target == null || attacker == null || target.level().isClientSide) return;
        Entity controlled = controlledEntity(target);
        if (DownSystem.isDown(controlled)) return;
        StunState current = state(controlled);
        // A new stun only replaces an active one when it is longer: with 10 ticks left, a request
        // for 8 is ignored, while 12 replaces it and takes the new attacker.
        if (current.active() && current.fallbackTicks() >= fallbackTicks) return;
        // Clamping to at least 1 keeps a zero or negative request from storing an inactive state.
        StunState next = new StunState(attacker.getUUID(), Math.max(1, fallbackTicks));
        setAndSync(controlled, next);
    }

    public static void tick(Entity entity) {
        if (entity.level().isClientSide || !entity.hasData(ModAttachments.STUN_STATE)) return;
        StunState old = state(entity);
        if (!old.active()) return;
        // The attacker is looked up by UUID in this server level only; if it is not found, the
        // stun ends.
        Entity attacker = entity.level() instanceof ServerLevel level ? level.getEntity(old.attacker()) : null;
        boolean attackStillActive = attacker instanceof XiGundamEntity gundam && gundam.isMeleeAttacking();
        // Requiring more than 1 tick means the counter never reaches 0 through the plain setData
        // path, so a stun of 3 goes 3, 2, 1 and is then cleared and synced.
        if (attackStillActive && old.fallbackTicks() > 1 && !DownSystem.isDown(entity)) {
            freeze(entity);
            // The countdown is not synced, so clients only see the stun start and end.
            entity.setData(ModAttachments.STUN_STATE, new StunState(old.attacker(), old.fallbackTicks() - 1));
        } else {
            setAndSync(entity, StunState.EMPTY);
        }
    }

    /**
     * Zeroes velocity, fall distance and movement input. It also stops mob pathing and targeting
     * and halts the gundam's actions, or the ridden gundam's when the entity is a player.
     */
    public static void freeze(Entity entity) {
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0.0F;
        if (entity instanceof LivingEntity living) {
            living.xxa = 0.0F;
            living.yya = 0.0F;
            living.zza = 0.0F;
            living.stopUsingItem();
            living.setNoActionTime(0);
        }
        if (entity instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setTarget(null);
        }
        if (entity instanceof XiGundamEntity gundam) gundam.stopAllActions();
        else if (entity instanceof Player player && player.getVehicle() instanceof XiGundamEntity vehicleGundam) vehicleGundam.stopAllActions();
    }

    private static Entity controlledEntity(Entity entity) {
        return entity instanceof Player player && player.getVehicle() instanceof XiGundamEntity gundam ? gundam : entity;
    }

    private static void setAndSync(Entity entity, StunState state) {
        entity.setData(ModAttachments.STUN_STATE, state);
        entity.syncData(ModAttachments.STUN_STATE);
    }

    private StunSystem() {
    }
}
