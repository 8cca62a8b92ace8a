/*
 * Manages one server-wide active state kept in player persistent data; only one online player may
 * hold it at a time. While it is active, tick drains essence every 20 ticks and, when essence runs
 * short, starts a 100-tick countdown that ends the state. rescue spends essence to restore health
 * and grant brief invincibility in place of death. Login, logout and clone handlers carry the
 * flags over or clear them. sync sends DivineDescentPayload only when the state signature changes,
 * or once per second while active, using SYNCED as the record of what was last sent.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class DivineDescent {

    private DivineDescent() {
    }


    public static final int INTERRUPT_SLOT = 1;
    public static final int COUNTDOWN_TICKS = 100;

    /**
     * Example: a max essence of 500 costs 10 per 20-tick drain.
     */
    public static final float DRAIN_RATIO = 0.02F;


    public static final float DAMAGE_BONUS = 0.5F;
    public static final float ESSENCE_REGEN_BONUS = 0.15F;
    public static final float MAX_LOSS_RATIO = 0.1F;
    public static final float REVIVE_COST_RATIO = 0.3F;


    /**
     * 40 ticks is two seconds of invincibility after a rescue.
     */
    private static final long REVIVE_INVINCIBLE_TICKS = 40L;

    public static final float INVULNERABLE_MULTIPLIER = 1.5F;


    private static final String ACTIVE_KEY = "eschaton_divine_descent";

    private static final String REMAINING_KEY = "eschaton_divine_descent_remaining";

    private static final String MEND_KEY = "eschaton_divine_descent_mend";

    private static final String SESSION_KEY = "eschaton_divine_descent_session";

    /**
     * 6000 ticks is five minutes.
     */
    public static final int EXIT_COOLDOWN_TICKS = 6000;

    /**
     * Removing an entry forces the next sync for that player to send.
     */
    private static final Map<UUID, Integer> SYNCED = new ConcurrentHashMap<>();

    public static void activate(ServerPlayer player) {
        if (isActive(player)) {
            return;
        }
        // A second caster while another online player is active gets only the cooldown.
        if (activeOwner(player.getServer()) != null) {
            DivineDescentCastAccess.applyCooldown(player, EXIT_COOLDOWN_TICKS);
            return;
        }
        var data = player.getPersistentData();
        data.putBoolean(ACTIVE_KEY, true);
        // The value -1 means active with no countdown running.
        data.putInt(REMAINING_KEY, -1);
        // Wall-clock milliseconds stored here are sent as the session value in every payload.
        data.putLong(SESSION_KEY, System.currentTimeMillis());
        // Dropping the cached signature makes the sync below always send.
        SYNCED.remove(player.getUUID());
        sync(player, true, -1);
        if (player.getServer() != null) {
            DivineDescentBell.schedule(player.getServer());
        }
        broadcastSubtitle(player);
    }

    private static void broadcastSubtitle(ServerPlayer caster) {
        var server = caster.getServer();
        if (server == null) {
            return;
        }
        // View distance is in chunks, times 16 blocks; for example, 10 chunks gives 160 blocks.
        // Squared distances are compared to avoid a square root.
        double range = server.getPlayerList().getViewDistance() * 16.0;
        double rangeSqr = range * range;
        for (var target : server.getPlayerList().getPlayers()) {
            if (target == caster || target.level() != caster.level()) {
                continue;
            }
            if (target.distanceToSqr(caster) > rangeSqr) {
                continue;
            }
            PacketDistributor.sendToPlayer(target, new DivineDescentSubtitlePayload());
        }
    }

    public static void interrupt(ServerPlayer player) {
        if (!isActive(player)) {
            return;
        }
        clear(player);
        sync(player, false, -1);
    }

    public static boolean isActive(Player player) {
        return player != null && player.getPersistentData().getBoolean(ACTIVE_KEY);
    }

    public static ServerPlayer activeOwner(MinecraftServer server) {
        if (server == null) {
            return null;
        }
        for (var player : server.getPlayerList().getPlayers()) {
            if (isActive(player)) {
                return player;
            }
        }
        return null;
    }

    public static void tick(ServerPlayer player) {
        var data = player.getPersistentData();
        if (!data.getBoolean(ACTIVE_KEY)) {
            sync(player, false, -1);
            return;
        }
        int remaining = data.getInt(REMAINING_KEY);
        // While counting down, no essence is drained and regained essence does not stop the
        // countdown. Starting from 100, remaining values 100 to 1 take 100 ticks, and the state
        // clears when next reaches 0.
        if (remaining > 0) {
            int next = remaining - 1;
            if (next <= 0) {
                clear(player);
                sync(player, false, -1);
                return;
            }
            data.putInt(REMAINING_KEY, next);
            sync(player, true, next);
            return;
        }
        if (player.tickCount % 20 == 0) {
            float cost = EschatonMana.getMax(player) * DRAIN_RATIO;
            // The negated comparison also catches NaN, so the cost falls back to 1.
            if (!(cost > 0f)) {
                cost = 1.0f;
            }
            float essenceNow = EschatonMana.get(player);
            // Running short starts the countdown without deducting any essence.
            if (essenceNow < cost) {
                data.putInt(REMAINING_KEY, COUNTDOWN_TICKS);
                sync(player, true, COUNTDOWN_TICKS);
                return;
            }
            EschatonMana.set(player, essenceNow - cost);
        }
        sync(player, true, -1);
    }

    /**
     * Returns true when the player is kept alive; on false, the state has already been ended.
     */
    public static boolean rescue(Player player) {
        if (!isActive(player)) {
            return false;
        }
        float cap = EschatonMana.getMax(player);
        // Example: a cap of 200 costs 60 essence per rescue.
        float cost = cap * 0.30f;
        float essence = EschatonMana.get(player);
        // The negated checks also reject NaN. Any failure ends the state, so a death goes through.
        if (!(cap > 0f) || !(cost > 0f) || essence < cost) {
            end(player);
            return false;
        }
        EschatonMana.set(player, essence - cost);

        EschatonPassives.grantInvincibility(player, REVIVE_INVINCIBLE_TICKS, "终焉帷幕");
        // Falls back to 1 health when the balanced maximum is not positive.
        float max = EschatonBalance.health(player.getMaxHealth());
        player.setHealth(max > 0f ? max : 1.0f);
        player.deathTime = 0;

        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    80, 0.7, 1.0, 0.7, 0.2);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.TOTEM_USE, player.getSoundSource(), 1.0f, 1.0f);
        }
        return true;
    }


    private static void end(Player player) {
        clear(player);
        // Only a ServerPlayer can be sent a client sync.
        if (player instanceof ServerPlayer sp) {
            sync(sp, false, -1);
        }
    }

    public static void forget(UUID uuid) {
        SYNCED.remove(uuid);
    }


    /**
     * The cooldown applies if the state is active or a cast is in progress. MEND_KEY is set only
     * for an active state, so the next login sends a mend payload.
     */
    public static void onLogout(ServerPlayer player) {
        boolean active = isActive(player);
        final boolean astride =
                DivineDescentCastAccess.isCastingDivineDescent(player);
        if (!active && !astride) {
            return;
        }
        clear(player);
        if (active) {
            player.getPersistentData().putBoolean(MEND_KEY, true);
        }
        DivineDescentCastAccess.applyCooldown(player, EXIT_COOLDOWN_TICKS);
    }

    /**
     * An ACTIVE_KEY still set at login is cleared and given the cooldown. In either case the mend
     * payload tells the client the state is inactive, with the mend flag set.
     */
    public static void onLogin(ServerPlayer player) {
        var data = player.getPersistentData();
        boolean stale = data.getBoolean(ACTIVE_KEY);
        boolean mend = data.getBoolean(MEND_KEY);
        data.remove(MEND_KEY);
        if (stale) {
            clear(player);
            mend = true;
            DivineDescentCastAccess.applyCooldown(player, EXIT_COOLDOWN_TICKS);
        }
        SYNCED.remove(player.getUUID());
        if (mend) {
            PacketDistributor.sendToPlayer(player,
                    new DivineDescentPayload(false, -1, true, 0L));
        }
    }

    /**
     * Copies the flags onto the new player entity and resets SYNCED, so the new entity receives a
     * fresh payload on its next sync.
     */
    public static void copyOnClone(PlayerEvent.Clone event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        var old = event.getOriginal().getPersistentData();
        if (!old.getBoolean(ACTIVE_KEY)) {
            return;
        }
        var data = event.getEntity().getPersistentData();
        data.putBoolean(ACTIVE_KEY, true);
        data.putInt(REMAINING_KEY, old.getInt(REMAINING_KEY));
        data.putLong(SESSION_KEY, old.getLong(SESSION_KEY));
        SYNCED.remove(event.getEntity().getUUID());
    }


    private static void clear(Player player) {
        var data = player.getPersistentData();
        data.remove(ACTIVE_KEY);
        data.remove(REMAINING_KEY);
        data.remove(SESSION_KEY);
    }

    private static void sync(ServerPlayer player, boolean active, int remaining) {
        // -1: active without countdown, 0: inactive, otherwise ticks left
        int signature = active ? (remaining < 0 ? -1 : remaining) : 0;
        Integer last = SYNCED.get(player.getUUID());
        // Sends when no signature is recorded or it differs. While active, it also resends every
        // 20 ticks even if nothing changed.
        if (last == null || last != signature
                || (active && player.tickCount % 20 == 0)) {
            SYNCED.put(player.getUUID(), signature);
            long session = player.getPersistentData().getLong(SESSION_KEY);
            PacketDistributor.sendToPlayer(player,
                    new DivineDescentPayload(active, remaining, false, session));
        }
    }
}
