/*
 * Enforces the lives rules on the server. Each death spends a life. A player at zero lives is
 * flagged, switched to one fixed class_1934 mode, and blocked from breaking, placing, using and
 * attacking unless the held stack passes its block checks. All counts live in LivesState.
 * applyRestrictionState brings the flag and mode in line with the count, and it runs again on
 * join, on respawn, every tick and after each adjustment. sync pushes the count, the HUD flag and
 * the restricted flag to clients that accept the packet, and a client packet toggles the HUD flag.
 */
package cn.ixvemex.generated.simplelive;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_2694;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class LivesManager {
    /**
     * Holds the server tick of each player's last restriction warning, keyed by UUID, for
     * throttling. It is in memory only and is not saved with LivesState.
     */
    private static final Map<UUID, Integer> LAST_RESTRICTION_WARNING_TICK = new HashMap<>();

    private LivesManager() {
    }

    /**
     * Must run after CONFIG is loaded, because every handler reaches LivesState and clamps against
     * maximumLives.
     */
    public static void initialize() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            // Joining applies the flag and mode before syncing, so changes adjustAll made while
            // the player was offline take effect on return.
            applyRestrictionState(player);
            sync(player);
        });

        // Respawn yields a new player object, so its mode is applied again and the client is
        // resynced. A player who died down to zero lives gets switched here.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            applyRestrictionState(newPlayer);
            sync(newPlayer);
        });

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof class_3222 player) {
                handleDeath(player);
            }
        });

        // Runs every tick for every online player, so a restricted player whose mode is changed
        // elsewhere is switched back on the next tick. A packet is sent only when
        // applyRestrictionState reports a change, so a player whose flag and mode already match
        // the count costs no traffic.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                if (applyRestrictionState(player)) {
                    sync(player);
                }
            }
        });

        // Fabric runs play-packet receivers off the server thread, so toggleHud is scheduled with
        // server.execute and touches LivesState on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(GeneratedMod.TOGGLE_HUD_PACKET, (server, player, handler, buffer, responseSender) -> {
            server.execute(() -> toggleHud(player));
        });

        registerRestrictionCallbacks();
    }

    /**
     * Reading the count of an unknown player creates an entry with default lives, which counts as
     * a change to the saved state.
     */
    public static int getLives(class_3222 player) {
        return LivesState.get(player.field_13995).getOrCreate(player.method_5667()).lives();
    }

    /**
     * Clamps through addClamped, stores the result, sets the flag at zero, then brings the mode in
     * line and syncs. For example, 2 lives with delta -5 stores 0 and switches the player at once.
     * Returns the stored count.
     */
    public static int adjustLives(class_3222 player, int delta, boolean notifyPlayer) {
        LivesState state = LivesState.get(player.field_13995);
        LivesState.PlayerData data = state.getOrCreate(player.method_5667());
        int updated = addClamped(data.lives(), delta);
        state.setLives(player.method_5667(), updated);
        if (updated <= 0) {
            state.setRestrictedBySimpleLive(player.method_5667(), true);
        }
        applyRestrictionState(player);
        sync(player);
        if (notifyPlayer) {
            player.method_7353(class_2561.method_43469("message.simplelive.lives_changed", updated)
                .method_27692(updated <= 0 ? class_124.field_1061 : class_124.field_1060), false);
        }
        return updated;
    }

    /**
     * Creates entries for online players that lack one, so they are included. Offline players are
     * updated only in LivesState and get their mode change on their next join.
     */
    public static int adjustAll(MinecraftServer server, int delta) {
        LivesState state = LivesState.get(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            state.getOrCreate(player.method_5667());
        }

        // A copy, so the loop is not affected when getOrCreate adds entries.
        Set<UUID> playerIds = state.getKnownPlayerIds();
        int changed = 0;
        for (UUID playerId : playerIds) {
            LivesState.PlayerData data = state.getOrCreate(playerId);
            int updated = addClamped(data.lives(), delta);
            // Unchanged entries are skipped and are neither counted nor messaged. For example, a
            // player at 0 stays at 0 under a negative delta.
            if (updated == data.lives()) {
                continue;
            }
            state.setLives(playerId, updated);
            if (updated <= 0) {
                state.setRestrictedBySimpleLive(playerId, true);
            }
            changed++;

            // A null lookup means the player is not online, so the immediate mode change, sync and
            // message are skipped.
            class_3222 onlinePlayer = server.method_3760().method_14602(playerId);
            if (onlinePlayer != null) {
                applyRestrictionState(onlinePlayer);
                sync(onlinePlayer);
                onlinePlayer.method_7353(class_2561.method_43469("message.simplelive.lives_changed", updated)
                    .method_27692(updated <= 0 ? class_124.field_1061 : class_124.field_1060), false);
            }
        }
        return changed;
    }

    /**
     * Only class_3222 instances can be restricted; any other class_1657 gives false. This is what
     * makes the class_3222 casts in the callbacks below hold.
     */
    public static boolean isRestricted(class_1657 player) {
        return player instanceof class_3222 serverPlayer && getLives(serverPlayer) <= 0;
    }

    /**
     * Adds in long arithmetic so extreme deltas cannot wrap around. For example, current 5 with
     * delta Integer.MAX_VALUE gives 2147483652, which is clamped to maximumLives; negative sums
     * clamp to 0.
     */
    private static int addClamped(int current, int delta) {
        long result = (long) current + delta;
        return (int) Math.max(0L, Math.min(GeneratedMod.CONFIG.maximumLives, result));
    }

    /**
     * A player already at 0 stays at 0 but gets the exhausted message again. The mode is not
     * changed here; the respawn and tick handlers apply it.
     */
    private static void handleDeath(class_3222 player) {
        LivesState state = LivesState.get(player.field_13995);
        LivesState.PlayerData data = state.getOrCreate(player.method_5667());
        int remaining = data.lives();
        // For example, 1 life becomes 0 and takes the exhausted branch, while 3 becomes 2 and
        // reports 2 remaining.
        if (remaining > 0) {
            remaining--;
            state.setLives(player.method_5667(), remaining);
        }

        if (remaining <= 0) {
            state.setRestrictedBySimpleLive(player.method_5667(), true);
            player.method_7353(class_2561.method_43471("message.simplelive.exhausted")
                .method_27695(class_124.field_1061, class_124.field_1067), false);
        } else {
            player.method_7353(class_2561.method_43469("message.simplelive.death", remaining)
                .method_27692(class_124.field_1054), false);
        }
        sync(player);
    }

    /**
     * Returns true when the flag or the mode changed, which tells callers a sync is due. A player
     * who has lives and no flag is left alone, so this only undoes modes it imposed itself.
     */
    private static boolean applyRestrictionState(class_3222 player) {
        LivesState state = LivesState.get(player.field_13995);
        LivesState.PlayerData data = state.getOrCreate(player.method_5667());
        boolean changed = false;

        if (data.lives() <= 0) {
            if (!data.restrictedBySimpleLive()) {
                state.setRestrictedBySimpleLive(player.method_5667(), true);
                changed = true;
            }
            if (player.field_13974.method_14257() != class_1934.field_9216) {
                // The mode is set only when it differs, and the boolean from method_7336 is folded
                // into changed.
                changed |= player.method_7336(class_1934.field_9216);
            }
        } else if (data.restrictedBySimpleLive()) {
            // Restoring always uses field_9215, whatever mode the player had before being
            // restricted.
            if (player.field_13974.method_14257() != class_1934.field_9215) {
                changed |= player.method_7336(class_1934.field_9215);
            }
            // The flag is cleared even if the mode call reported no change, so this branch runs
            // only once per restore.
            state.setRestrictedBySimpleLive(player.method_5667(), false);
            changed = true;
        }
        return changed;
    }

    /**
     * Flips and stores the flag, then syncs so the client HUD matches the stored value.
     */
    private static void toggleHud(class_3222 player) {
        LivesState state = LivesState.get(player.field_13995);
        LivesState.PlayerData data = state.getOrCreate(player.method_5667());
        boolean visible = !data.hudVisible();
        state.setHudVisible(player.method_5667(), visible);
        sync(player);
        player.method_7353(class_2561.method_43471(visible ? "message.simplelive.hud_on" : "message.simplelive.hud_off"), true);
    }

    /**
     * Clients that have not registered the channel are skipped. Fields are written in the order
     * lives, HUD flag, restricted flag, and the client reader must use the same order. The
     * restricted flag is derived from lives rather than taken from the stored flag.
     */
    private static void sync(class_3222 player) {
        if (!ServerPlayNetworking.canSend(player, GeneratedMod.SYNC_LIVES_PACKET)) {
            return;
        }
        LivesState.PlayerData data = LivesState.get(player.field_13995).getOrCreate(player.method_5667());
        var buffer = PacketByteBufs.create();
        buffer.method_10804(data.lives());
        buffer.writeBoolean(data.hudVisible());
        buffer.writeBoolean(data.lives() <= 0);
        ServerPlayNetworking.send(player, GeneratedMod.SYNC_LIVES_PACKET, buffer);
    }

    /**
     * Every callback checks isRestricted first and lets unrestricted players through unchanged. A
     * restricted attempt that is denied ends in warnRestricted.
     */
    private static void registerRestrictionCallbacks() {
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (!isRestricted(player)) {
                return true;
            }
            // Breaking checks the main-hand stack, while the attack and use callbacks below check
            // the stack in the event's hand.
            class_1799 stack = player.method_6047();
            boolean allowed = stack.method_7940(class_7923.field_41175,
                new class_2694(world, pos, false));
            // Returning false from this BEFORE event cancels the break.
            if (!allowed) {
                warnRestricted((class_3222) player);
            }
            return allowed;
        });

        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            if (!isRestricted(player)) {
                return class_1269.field_5811;
            }
            class_1799 stack = player.method_5998(hand);
            boolean allowed = stack.method_7940(class_7923.field_41175,
                new class_2694(world, pos, false));
            if (!allowed) {
                warnRestricted((class_3222) player);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!isRestricted(player)) {
                return class_1269.field_5811;
            }
            class_1799 stack = player.method_5998(hand);
            // Only class_1747 items may be placed, and only where method_7944 accepts the targeted
            // block. Any other held stack is denied.
            boolean allowedPlacement = stack.method_7909() instanceof class_1747
                && stack.method_7944(class_7923.field_41175,
                new class_2694(world, hitResult.method_17777(), false));
            if (!allowedPlacement) {
                warnRestricted((class_3222) player);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        // Restricted players cannot use any item; there is no stack check.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (!isRestricted(player)) {
                return class_1271.method_22430(player.method_5998(hand));
            }
            warnRestricted((class_3222) player);
            return class_1271.method_22431(player.method_5998(hand));
        });

        // Interacting with entities is denied outright while restricted, and the attack callback
        // below does the same.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!isRestricted(player)) {
                return class_1269.field_5811;
            }
            warnRestricted((class_3222) player);
            return class_1269.field_5814;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!isRestricted(player)) {
                return class_1269.field_5811;
            }
            warnRestricted((class_3222) player);
            return class_1269.field_5814;
        });
    }

    /**
     * Shows the restriction message at most once per 40 ticks per player. For example, a warning
     * at tick 100 suppresses an attempt at tick 120 and allows one at 140.
     */
    private static void warnRestricted(class_3222 player) {
        int currentTick = player.field_13995.method_3780();
        // Far enough in the past that the first warning always shows, without overflowing the subtraction below
        int lastTick = LAST_RESTRICTION_WARNING_TICK.getOrDefault(player.method_5667(), Integer.MIN_VALUE / 2);
        if (currentTick - lastTick < 40) {
            return;
        }
        LAST_RESTRICTION_WARNING_TICK.put(player.method_5667(), currentTick);
        player.method_7353(class_2561.method_43471("message.simplelive.restricted").method_27692(class_124.field_1061), true);
    }
}
