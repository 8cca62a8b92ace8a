// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: adds or changes entries of the client's player
// list. Read from the buffer layout the game writes: the actions as a bit set, the entry count, then per
// entry its profile id and each action's fields in action order (ADD_PLAYER: name and properties,
// UPDATE_LISTED: a boolean, ...).
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {
    private final EnumSet<Action> actions;
    private final List<Entry> entries = new ArrayList<>();

    public ClientboundPlayerInfoUpdatePacket(FriendlyByteBuf buffer) {
        actions = buffer.readEnumSet(Action.class);
        int count = buffer.readVarInt();
        for (int i = 0; i < count; i++) {
            UUID id = buffer.readUUID();
            GameProfile profile = new GameProfile(id, "");
            boolean listed = false;
            int latency = 0;
            int gameMode = 0;
            for (Action action : actions) {
                switch (action) {
                    case ADD_PLAYER -> {
                        profile = new GameProfile(id, buffer.readUtf(16));
                        profile.getProperties().putAll(buffer.readGameProfileProperties());
                    }
                    case INITIALIZE_CHAT -> {
                        if (buffer.readBoolean()) {
                            throw new IllegalArgumentException("chat sessions are not read by the stand-in");
                        }
                    }
                    case UPDATE_GAME_MODE -> gameMode = buffer.readVarInt();
                    case UPDATE_LISTED -> listed = buffer.readBoolean();
                    case UPDATE_LATENCY -> latency = buffer.readVarInt();
                    case UPDATE_DISPLAY_NAME -> {
                        if (buffer.readBoolean()) {
                            // The display name is skipped and not kept, unlike Minecraft's entry,
                            // which holds it.
                            buffer.readUtf();
                        }
                    }
                }
            }
            entries.add(new Entry(id, profile, listed, latency, gameMode));
        }
    }

    public EnumSet<Action> actions() {
        return actions;
    }

    public List<Entry> entries() {
        return entries;
    }

    public enum Action {
        ADD_PLAYER,
        INITIALIZE_CHAT,
        UPDATE_GAME_MODE,
        UPDATE_LISTED,
        UPDATE_LATENCY,
        UPDATE_DISPLAY_NAME
    }

    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, int gameMode) {
    }
}
