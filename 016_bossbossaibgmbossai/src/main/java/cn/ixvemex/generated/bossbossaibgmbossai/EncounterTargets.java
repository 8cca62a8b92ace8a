/*
 * Chooses which living entities a boss mob treats as enemies. It combines an area scan that is
 * repeated at most every 10 ticks with per-call rechecks. Players count as enemies whenever they
 * are attackable. Other mobs count only while they are angered or are targeting the boss or
 * something it owns. All of this state belongs to one owner, and clear resets it.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Throttled enemy selection for a boss. */
final class EncounterTargets {
    private final Mob owner;
    /**
     * Maps an entity UUID to the game time when its anger expires.
     */
    private final Map<UUID,Long> anger=new HashMap<>();
    /**
     * Records the last game time at which the owner had line of sight to the entity.
     */
    private final Map<UUID,Long> lastSeen=new HashMap<>();
    private List<LivingEntity> nearby=List.of();
    /**
     * MIN_VALUE marks that no scan has run yet, which forces the next call to scan.
     */
    private long scanned=Long.MIN_VALUE;
    EncounterTargets(Mob owner) { this.owner=owner; }
    /**
     * Bosses do not target themselves, their allies, their own golem pieces or their Empress-side
     * companions.
     */
    static boolean friendly(LivingEntity owner, LivingEntity target) {
        return target==owner || owner.isAlliedTo(target) || target.isAlliedTo(owner)
                || (owner instanceof GolemBody && (target instanceof GolemBody || target instanceof GolemPart))
                || (owner instanceof EmpressEntity && (target instanceof EmpressEntity || target instanceof LightCrystalEntity || target instanceof PrismaticLacewingEntity));
    }
    static boolean attackable(LivingEntity owner, LivingEntity target) {
        if (target == null || !target.isAlive() || target.isRemoved() || target.level() != owner.level() || friendly(owner, target)) return false;
        // Players in creative or spectator mode are excluded, and so are armor stands.
        return target instanceof Player player ? !player.isCreative() && !player.isSpectator() : !(target instanceof ArmorStand);
    }
    /**
     * Anger lasts 600 ticks. Resetting scanned makes the next scan pick up the attacker at once.
     */
    void provoke(LivingEntity attacker) { if (!attackable(owner,attacker)) return; long now=owner.level().getGameTime(); anger.put(attacker.getUUID(),now+600L); lastSeen.put(attacker.getUUID(),now); scanned=Long.MIN_VALUE; }
    /**
     * A mob counts as defending if it targets the owner, one of the owner's golem parts or a
     * crystal owned by the owner.
     */
    private boolean defending(LivingEntity target){if(!(target instanceof Mob mob))return false;LivingEntity threat=mob.getTarget();return threat==owner||(threat instanceof GolemPart part&&part.owner()==owner)||(threat instanceof LightCrystalEntity crystal&&owner.getUUID().equals(crystal.ownerId()));}
    boolean enemy(LivingEntity target){return attackable(owner,target)&&(target instanceof Player||anger.getOrDefault(target.getUUID(),Long.MIN_VALUE)>=owner.level().getGameTime()||defending(target));}
    /** Targets are rescanned at most every 10 ticks, filtered on every call and dropped 200 ticks after last being seen. */
    List<LivingEntity> scan(AABB area) {
        long now=owner.level().getGameTime(); if(scanned==Long.MIN_VALUE||now-scanned>=10){scanned=now;anger.entrySet().removeIf(e->e.getValue()<now);
            nearby=owner.level().getEntitiesOfClass(LivingEntity.class,area,this::enemy);Set<UUID> present=new HashSet<>();
            // Only line of sight refreshes lastSeen. The owner's current non-player target also
            // has its anger extended while visible. Entries for entities no longer present are
            // pruned.
            for(LivingEntity entity:nearby){UUID id=entity.getUUID();present.add(id);if(owner.hasLineOfSight(entity))lastSeen.put(id,now);if(!(entity instanceof Player)&&entity==owner.getTarget()&&owner.hasLineOfSight(entity))anger.put(id,now+600L);}lastSeen.keySet().retainAll(present);}
        // An entity never seen defaults to now-201, so it is filtered out. For example, one seen
        // at tick 1000 stays in the list through tick 1200.
        return nearby.stream().filter(this::enemy).filter(e->area.intersects(e.getBoundingBox())&&now-lastSeen.getOrDefault(e.getUUID(),now-201L)<=200).toList();
    }
    void clear(){nearby=List.of();anger.clear();lastSeen.clear();scanned=Long.MIN_VALUE;}
}
