/*
 * Keeps one EaCinematicState per casting player in ACTIVE, keyed by UUID. startCast adds the entry
 * and freezes the area, and tickServer advances every entry once per server tick. stopCast,
 * cleanupPlayer and clearAll remove entries early. Every removal path gives frozen entities back
 * their recorded AI and gravity flags, and byte 0 and byte 1 packets tell clients when a cast
 * starts and when it ends.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Enuma Elish cinematic on the server, in the shape of ExcaliburCinematicManager: the caster is
 * pinned at the origin with the hotbar locked, nearby mobs and projectiles are frozen until the beam
 * is released, and the rift itself (damage and carving from the [ea] config) is carried by
 * EaAbility, started with the cast. The cast runs EaCinematicState.TOTAL_TICKS, then stays
 * invincible for GRACE_TICKS.
 */
public class EaCinematicManager {

    /**
     * A concurrent map, so tickServer can drop entries through its iterator while other calls read
     * the map.
     */
    private static final Map<UUID, EaCinematicState> ACTIVE = new ConcurrentHashMap<>();

    /**
     * False during the grace ticks, when the entry is still listed but marked finished.
     */
    public static boolean isCasting(UUID playerId) {
        EaCinematicState state = ACTIVE.get(playerId);
        return state != null && !state.finished;
    }

    /** Listed through the cast and its grace ticks. */
    public static boolean isInvincible(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

    /** Ticks from the start to the beam's release, as EaAbility schedules it from the [ea] config. */
    private static int releaseTick() {
        // E.g. with 20 charge, 30 spin and 10 delay ticks configured, release comes at 20 + 30 +
        // 42 = 92, since the delay never counts below 42.
        return ModConfig.CHARGE_TICKS.get() + ModConfig.SPIN_TICKS.get() + Math.max(42, ModConfig.RELEASE_DELAY_TICKS.get());
    }

    public static boolean startCast(ServerPlayer player) {
        UUID id = player.getUUID();
        // Refused while the shared handler already reports a cinematic cast for this player.
        if (RhongomyniadServerHandler.isCinematicCasting(id)) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        // The beam is at least 256 long whatever RIFT_LENGTH says; the origin and angles taken
        // here fix the beam for the whole cast.
        EaCinematicState state = new EaCinematicState(id, level.dimension(), player.position(),
                player.getYRot(), player.getXRot(), Math.max(256, ModConfig.RIFT_LENGTH.get()));
        ACTIVE.put(id, state);

        player.setDeltaMovement(Vec3.ZERO);
        player.setNoGravity(true);
        player.fallDistance = 0.0F;
        RhongomyniadServerHandler.lockHotbarSlot(player);

        // Entities are frozen before EaAbility starts, so nothing near the rift moves on the first
        // tick.
        captureAndFreezeEntities(level, player, state);
        EaAbility.start(level, player, player.getMainHandItem());
        ModNetwork.sendEaCinematicState(level, state, (byte) 0);
        return true;
    }

    public static boolean stopCast(ServerPlayer player) {
        // Removing the entry ends invincibility at once, with no grace ticks. The result is false
        // when no cast was listed, though hotbar and gravity are reset either way.
        EaCinematicState state = ACTIVE.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (state != null) {
            unfreezeAllEntities(player.serverLevel(), state);
            ModNetwork.sendEaCinematicState(player.serverLevel(), state, (byte) 1);
            return true;
        }
        return false;
    }

    /**
     * Same as stopCast without a result; the unfreeze and packet are skipped when the player has
     * no level.
     */
    public static void cleanupPlayer(ServerPlayer player) {
        EaCinematicState state = ACTIVE.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (state != null && player.serverLevel() != null) {
            unfreezeAllEntities(player.serverLevel(), state);
            ModNetwork.sendEaCinematicState(player.serverLevel(), state, (byte) 1);
        }
    }

    public static void clearAll(MinecraftServer server) {
        if (server != null) {
            // Restores frozen entities only; hotbar locks and the casters' gravity are not touched
            // here.
            for (EaCinematicState state : ACTIVE.values()) {
                ServerLevel level = server.getLevel(state.dimension);
                if (level != null) {
                    unfreezeAllEntities(level, state);
                }
            }
        }
        ACTIVE.clear();
    }

    public static void tickServer(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, EaCinematicState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            EaCinematicState state = it.next().getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(state.playerId);
            // A caster who left, died or changed dimension ends the cast without grace, and
            // entities are restored in the cast's own dimension.
            if (player == null || !player.isAlive() || !player.level().dimension().equals(state.dimension)) {
                ServerLevel dimLevel = server.getLevel(state.dimension);
                if (dimLevel != null) {
                    unfreezeAllEntities(dimLevel, state);
                }
                if (player != null) {
                    player.setNoGravity(false);
                }
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                it.remove();
                continue;
            }

            // During grace only fall distance is reset, until graceRemaining reaches 0 and the
            // entry goes, ending isInvincible.
            if (state.finished) {
                state.graceRemaining--;
                player.fallDistance = 0.0F;
                if (state.graceRemaining <= 0) {
                    it.remove();
                }
                continue;
            }

            player.setDeltaMovement(Vec3.ZERO);
            player.setNoGravity(true);
            player.fallDistance = 0.0F;
            // Pulled back when more than 0.2 blocks (0.04 squared) from the origin.
            if (player.position().distanceToSqr(state.origin) > 0.04D) {
                player.teleportTo(state.origin.x, state.origin.y, state.origin.z);
            }
            RhongomyniadServerHandler.enforceLockedHotbarSlot(player);

            ServerLevel level = player.serverLevel();
            if (state.tickAge < releaseTick()) {
                // Recapturing every 10 ticks picks up entities that arrived after the start.
                if (state.tickAge % 10 == 0) {
                    captureAndFreezeEntities(level, player, state);
                }
                maintainFrozenEntities(level, state);
            } else if (!state.entitiesUnfrozen) {
                unfreezeAllEntities(level, state);
            }

            state.tickAge++;
            // tickAge is raised before the check, so the end packet goes out on the tick it
            // reaches TOTAL_TICKS.
            if (state.tickAge >= EaCinematicState.TOTAL_TICKS) {
                unfreezeAllEntities(level, state);
                state.finished = true;
                state.graceRemaining = EaCinematicState.GRACE_TICKS;
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                player.setNoGravity(false);
                player.setDeltaMovement(Vec3.ZERO);
                ModNetwork.sendEaCinematicState(level, state, (byte) 1);
            }
        }
    }

    private static void captureAndFreezeEntities(ServerLevel level, ServerPlayer caster, EaCinematicState state) {
        // A cube around the middle of the rift, wide enough for the whole beam.
        Vec3 center = state.origin.add(state.getBeamDirection().scale(state.beamLength * 0.5D));
        // E.g. a 256-block beam with radius 4 gives a cube centred 128 along the beam with
        // half-width 132, which also covers the caster's end.
        AABB box = new AABB(center, center).inflate(state.beamLength * 0.5D + ModConfig.BEAM_RADIUS.get());
        // Players, the caster included, are never frozen; only living entities and projectiles
        // are.
        List<Entity> nearby = level.getEntities(caster, box, candidate -> candidate.isAlive()
                && !(candidate instanceof Player)
                && (candidate instanceof LivingEntity || candidate instanceof Projectile));
        for (Entity e : nearby) {
            // Entities already recorded are skipped so their original flags are not overwritten by
            // the frozen ones.
            if (state.frozenEntities.containsKey(e.getUUID())) {
                continue;
            }
            boolean wasNoAi = e instanceof Mob mob && mob.isNoAi();
            float headRot = e instanceof LivingEntity le ? le.getYHeadRot() : e.getYRot();
            state.frozenEntities.put(e.getUUID(), new RhongomyniadCastState.FrozenEntityRecord(
                    e.position(), e.getYRot(), e.getXRot(), headRot, wasNoAi, e.isNoGravity()));
            if (e instanceof Mob mob) {
                mob.setNoAi(true);
            }
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            // hurtMarked makes the server send the zeroed motion to clients.
            e.hurtMarked = true;
        }
    }

    private static void maintainFrozenEntities(ServerLevel level, EaCinematicState state) {
        for (Map.Entry<UUID, RhongomyniadCastState.FrozenEntityRecord> entry : state.frozenEntities.entrySet()) {
            Entity e = level.getEntity(entry.getKey());
            // Unloaded or dead entities are skipped here but keep their records for the restore.
            if (e == null || !e.isAlive()) {
                continue;
            }
            RhongomyniadCastState.FrozenEntityRecord rec = entry.getValue();
            if (e instanceof Mob mob && !mob.isNoAi()) {
                mob.setNoAi(true);
            }
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            // Snaps back beyond 0.05 blocks (0.0025 squared).
            if (e.position().distanceToSqr(rec.pos) > 0.0025D) {
                e.setPos(rec.pos.x, rec.pos.y, rec.pos.z);
            }
            e.fallDistance = 0.0F;
            e.hurtMarked = true;
        }
    }

    private static void unfreezeAllEntities(ServerLevel level, EaCinematicState state) {
        // Nothing is left to restore after an earlier unfreeze.
        if (state.entitiesUnfrozen && state.frozenEntities.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, RhongomyniadCastState.FrozenEntityRecord> entry : state.frozenEntities.entrySet()) {
            RhongomyniadCastState.FrozenEntityRecord rec = entry.getValue();
            // Entities not currently loaded get their flags back when they are next loaded.
            RhongomyniadServerHandler.restoreNowOrWhenLoaded(level, entry.getKey(), rec.pos, e -> {
                if (e instanceof Mob mob) {
                    mob.setNoAi(rec.wasNoAi);
                }
                e.setNoGravity(rec.wasNoGravity);
            });
        }
        // The flag stops tickServer unfreezing again after release; captureAndFreezeEntities does
        // not read it.
        state.frozenEntities.clear();
        state.entitiesUnfrozen = true;
    }
}
