package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The lock for the Behind variant: holds a player at a fixed position, with
 * gravity off and motion cleared, for a number of server ticks.
 *
 * Locks clear on death, dimension change and logout. All bookkeeping is keyed
 * by player UUID, and failures are reported through the mod's error capture
 * instead of being thrown into the events.
 */
@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BehindLock {

    private static final class Entry {
        final ServerPlayer player;
        final Vec3 pos;
        final int entityId;
        int ticksLeft;

        Entry(ServerPlayer player, Vec3 pos, int entityId, int ticksLeft) {
            this.player = player;
            this.pos = pos;
            this.entityId = entityId;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * A plain HashMap with no locking, so it is only touched from the server thread's events and
     * callers.
     */
    private static final Map<UUID, Entry> LOCKS = new HashMap<>();

    private BehindLock() {
    }

    /** Locks {@code player} to {@code pos} for {@code durationTicks} (at least one),
     *  remembering {@code entity}'s id. Returns false when the player or position
     *  is null or the lock could not be stored. */
    public static boolean lock(ServerPlayer player, Vec3 pos, StalkerEntity entity, int durationTicks) {
        if (player == null || pos == null) {
            return false;
        }
        try {
            // Locking a player who is already locked replaces the old entry and restarts the
            // count; the duration is raised to at least one tick.
            LOCKS.put(player.m_20148_(), new Entry(player, pos, entity == null ? -1 : entity.m_19879_(), Math.max(1, durationTicks)));
            return true;
        } catch (Throwable error) {
            GeneratedMod.reportError("背后跟踪者（上锁）", error);
            return false;
        }
    }

    /** Whether the player is currently locked. */
    public static boolean isLocked(ServerPlayer player) {
        return player != null && LOCKS.containsKey(player.m_20148_());
    }

    /** Unlocks the player and restores their gravity (best-effort). */
    public static void release(ServerPlayer player) {
        if (player == null) {
            return;
        }
        Entry entry = LOCKS.remove(player.m_20148_());
        if (entry != null) {
            try {
                // Gravity is only restored when an entry existed, so releasing an unlocked player
                // leaves gravity alone.
                player.m_20242_(false);
            } catch (Throwable error) {
                GeneratedMod.reportError("背后跟踪者（解锁）", error);
            }
        }
    }

    /** Unlocks by UUID, looking the player up on the server if the entry holds none. */
    public static void releaseById(ServerLevel level, UUID id) {
        Entry entry = LOCKS.remove(id);
        if (entry == null) {
            return;
        }
        ServerPlayer player = entry.player;
        if (player == null && level != null) {
            // The player list lookup returns null when the player is offline, and then nothing
            // else is done.
            player = level.m_7654_().m_6846_().m_11259_(id);
        }
        if (player != null) {
            try {
                player.m_20242_(false);
            } catch (Throwable error) {
                GeneratedMod.reportError("背后跟踪者（解锁）", error);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Running at the end of the tick overrides any movement applied earlier in that tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        Entry entry = LOCKS.get(player.m_20148_());
        if (entry == null) {
            return;
        }
        try {
            // A dead player is released rather than held in place.
            if (!player.m_6084_()) {
                release(player);
                return;
            }
            // Pin position, disable gravity, clear motion and fall distance.
            player.m_20242_(true);
            player.m_20256_(Vec3.f_82478_);
            // Clearing fall distance every tick stops damage built up before or during the lock
            // from landing on release.
            player.f_19789_ = 0.0f;
            // The teleport goes through the connection so the client is snapped to the pinned
            // position too, keeping its own rotation.
            player.f_8906_.m_9780_(entry.pos.f_82479_, entry.pos.f_82480_, entry.pos.f_82481_,
                    player.m_146908_(), player.m_146909_(), RelativeMovement.f_263774_);
            // Counts down after pinning, so a duration of 1 still pins for exactly one tick.
            if (--entry.ticksLeft <= 0) {
                release(player);
            }
        } catch (Throwable error) {
            GeneratedMod.reportError("背后跟踪者（钉位）", error);
            // Any failure while pinning releases the player so they are not left stuck without
            // gravity.
            release(player);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        try {
            if (event.getEntity() instanceof ServerPlayer player) {
                release(player);
            }
        } catch (Throwable error) {
            GeneratedMod.reportError("背后跟踪者（掉线清理）", error);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        try {
            if (event.getEntity() instanceof ServerPlayer player) {
                release(player);
            }
        } catch (Throwable error) {
            GeneratedMod.reportError("背后跟踪者（死亡解锁）", error);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        try {
            if (event.getEntity() instanceof ServerPlayer player) {
                release(player);
            }
        } catch (Throwable error) {
            GeneratedMod.reportError("背后跟踪者（换维度解锁）", error);
        }
    }
}
