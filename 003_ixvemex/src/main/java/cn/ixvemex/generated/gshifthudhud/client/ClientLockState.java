/*
 * Holds the lock target and friendly entity IDs from the last LockStatePayload, replacing both on
 * each apply. lockedTarget resolves the ID by scanning the entities the client level renders, and
 * returns null when nothing is locked, no level is loaded or no entity matches; a null entity
 * never counts as friendly.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.network.LockStatePayload;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class ClientLockState { private static UUID lockedTarget; private static Set<UUID> friendlyEntities = Set.of();
 public static void apply(LockStatePayload payload) { lockedTarget = payload.lockedTarget(); friendlyEntities = payload.friendlyEntities(); }
 public static UUID lockedTargetId() { return lockedTarget; }
 public static Entity lockedTarget() { Minecraft minecraft = Minecraft.getInstance(); if (lockedTarget == null || minecraft.level == null) return null;
  for (Entity entity : minecraft.level.entitiesForRendering()) if (lockedTarget.equals(entity.getUUID())) return entity; return null; }
 public static boolean isFriendly(Entity entity) { return entity != null && friendlyEntities.contains(entity.getUUID()); }
 public static Set<UUID> friendlyEntities() { return friendlyEntities; } private ClientLockState() {} }
