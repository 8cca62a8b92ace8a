/*
 * Defines the mod's four packet ids and the server side of title sync: on join a player gets a
 * snapshot of every online profile and everyone gets that player's profile, while SUBMIT_EDIT
 * packets are decoded on arrival and applied later through server.execute. Accepted edits are
 * stored in TitleState and pushed to all clients as single-profile updates, while rejected edits
 * send the player a message and a fresh snapshot. The per-player cooldown map is the only mutable
 * state here; it is written by the edit path and cleared on disconnect.
 */
package cn.ixvemex.generated.generatedmod.title;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Packet names and server-side handling of title synchronization and edits. */
public final class TitleNetworking {
    public static final class_2960 SYNC_ALL = id("sync_all");
    public static final class_2960 SYNC_ONE = id("sync_one");
    public static final class_2960 SUBMIT_EDIT = id("submit_edit");
    public static final class_2960 OPEN_EDITOR = id("open_editor");
    /**
     * Minimum gap between two accepted edit attempts by one player, compared against LAST_EDIT_AT.
     */
    private static final long EDIT_COOLDOWN_MS = 500L;
    /**
     * Holds the time of each player's last edit attempt that got past the cooldown check, even if
     * that attempt then failed validation; entries are removed on disconnect.
     */
    private static final Map<UUID, Long> LAST_EDIT_AT = new HashMap<>();

    private TitleNetworking() {
    }

    /** Registers join/disconnect handlers and the edit packet receiver. */
    public static void registerServer() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            // The joining player first receives the full snapshot, then every compatible client,
            // including the joiner, gets the joiner's profile.
            sendSnapshot(player);
            broadcastProfile(server, player.method_5667());
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                LAST_EDIT_AT.remove(handler.method_32311().method_5667()));
        ServerPlayNetworking.registerGlobalReceiver(SUBMIT_EDIT, (server, player, handler, buffer, responseSender) -> {
            // Clients must write the fields in exactly this order and within these limits,
            // matching the order writeProfile uses.
            String title = buffer.method_10800(64);
            String shortTag = buffer.method_10800(32);
            String colorId = buffer.method_10800(32);
            boolean visible = buffer.readBoolean();
            // Fields are read immediately, but the state change is queued through server.execute
            // so that TitleState and LAST_EDIT_AT are only touched inside that queued task.
            server.execute(() -> applyPlayerEdit(server, player, title, shortTag, colorId, visible));
        });
    }

    /** Sends the complete online profile snapshot to one player. */
    public static void sendSnapshot(class_3222 recipient) {
        MinecraftServer server = recipient.method_5682();
        if (server == null || !ServerPlayNetworking.canSend(recipient, SYNC_ALL)) return;
        TitleState state = TitleState.get(server);
        class_2540 buffer = PacketByteBufs.create();
        // Payload layout: editing switch, recipient UUID, profile count, then that many
        // writeProfile entries.
        buffer.writeBoolean(state.isPlayerEditingEnabled());
        buffer.method_10797(recipient.method_5667());
        Map<UUID, TitleProfile> onlineProfiles = new HashMap<>();
        for (class_3222 online : server.method_3760().method_14571()) {
            onlineProfiles.put(online.method_5667(), state.getProfile(online.method_5667()));
        }
        // Adds the recipient's own profile even when the online list returned above does not
        // include them.
        onlineProfiles.putIfAbsent(recipient.method_5667(), state.getProfile(recipient.method_5667()));
        buffer.method_10804(onlineProfiles.size());
        onlineProfiles.forEach((uuid, profile) -> writeProfile(buffer, uuid, profile));
        ServerPlayNetworking.send(recipient, SYNC_ALL, buffer);
    }

    /** Asks a client to open the local editor, or tells the player the mod is required on the client. */
    public static void sendOpenEditor(class_3222 player) {
        if (ServerPlayNetworking.canSend(player, OPEN_EDITOR)) {
            ServerPlayNetworking.send(player, OPEN_EDITOR, PacketByteBufs.empty());
        } else {
            player.method_7353(class_2561.method_43471("message.generated_mod.client_required"), false);
        }
    }

    /** Broadcasts one profile to every compatible online client. */
    public static void broadcastProfile(MinecraftServer server, UUID playerId) {
        TitleProfile profile = TitleState.get(server).getProfile(playerId);
        for (class_3222 recipient : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(recipient, SYNC_ONE)) {
                class_2540 buffer = PacketByteBufs.create();
                writeProfile(buffer, playerId, profile);
                ServerPlayNetworking.send(recipient, SYNC_ONE, buffer);
            }
        }
    }

    /** Sends a fresh snapshot to every online player. */
    public static void broadcastSnapshots(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            sendSnapshot(player);
        }
    }

    /**
     * Checks run in a fixed order: global switch, then lock, then cooldown, then validation. A
     * rejection at an earlier stage leaves the cooldown timestamp untouched.
     */
    private static void applyPlayerEdit(MinecraftServer server, class_3222 player, String title,
                                        String shortTag, String colorId, boolean visible) {
        TitleState state = TitleState.get(server);
        TitleProfile current = state.getProfile(player.method_5667());
        if (!state.isPlayerEditingEnabled()) {
            reject(player, "message.generated_mod.editing_disabled");
            return;
        }
        if (current.locked()) {
            reject(player, "message.generated_mod.profile_locked");
            return;
        }
        long now = class_156.method_658();
        // A missing entry defaults to 0, so a player's first edit always clears the cooldown.
        long previous = LAST_EDIT_AT.getOrDefault(player.method_5667(), 0L);
        // Example: an edit at 10000 ms followed by one at 10300 ms gives a gap of 300, which is
        // under 500, so the second edit is rejected and the stored time stays at 10000.
        if (now - previous < EDIT_COOLDOWN_MS) {
            reject(player, "message.generated_mod.edit_too_fast");
            return;
        }
        // Stored before validation, so an edit that fails validation still starts a new cooldown.
        LAST_EDIT_AT.put(player.method_5667(), now);
        try {
            // Locked is passed as false, which matches the stored profile because locked profiles
            // were already rejected above.
            TitleProfile updated = TitleProfile.create(title, shortTag, colorId, visible, false);
            state.setProfile(player.method_5667(), updated);
            broadcastProfile(server, player.method_5667());
            player.method_7353(class_2561.method_43471("message.generated_mod.saved"), false);
        } catch (IllegalArgumentException exception) {
            reject(player, validationKey(exception));
        }
    }

    private static void reject(class_3222 player, String translationKey) {
        player.method_7353(class_2561.method_43471(translationKey), false);
        MinecraftServer server = player.method_5682();
        // Resends the snapshot so the client's copy goes back to the values stored on the server.
        if (server != null) sendSnapshot(player);
    }

    /** Maps a validation error message to its translation key. */
    public static String validationKey(IllegalArgumentException exception) {
        // A null message becomes "", so it falls through to the generic key, as does any message
        // not listed here.
        return switch (exception.getMessage() == null ? "" : exception.getMessage()) {
            case "too_long" -> "message.generated_mod.too_long";
            case "forbidden_character" -> "message.generated_mod.forbidden_character";
            case "invalid_color" -> "message.generated_mod.invalid_color";
            default -> "message.generated_mod.invalid_input";
        };
    }

    /** Writes one profile payload. Strings remain length limited. */
    public static void writeProfile(class_2540 buffer, UUID uuid, TitleProfile profile) {
        buffer.method_10797(uuid);
        buffer.method_10788(profile.title(), 64);
        buffer.method_10788(profile.shortTag(), 32);
        buffer.method_10788(profile.color().id(), 32);
        buffer.writeBoolean(profile.visible());
        buffer.writeBoolean(profile.locked());
    }

    /** Reads one profile payload and revalidates it. */
    public static TitleProfile readProfile(class_2540 buffer) {
        // Reads the same fields in the same order as writeProfile, except the UUID; callers must
        // read that first. The values are then checked again by TitleProfile.create, which can
        // throw IllegalArgumentException.
        return TitleProfile.create(buffer.method_10800(64), buffer.method_10800(32), buffer.method_10800(32),
                buffer.readBoolean(), buffer.readBoolean());
    }

    private static class_2960 id(String path) {
        // All four packet ids share the "generated_mod" namespace.
        return new class_2960("generated_mod", path);
    }
}
