package cn.ixvemex.generated.generatedmod.title;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.server.MinecraftServer;

/** Overworld saved data that maps player UUIDs to immutable title profiles. */
public final class TitleState extends class_18 {
    private static final String STATE_ID = "generated_mod_titles";
    private final Map<UUID, TitleProfile> profiles = new HashMap<>();
    private boolean playerEditingEnabled = true;

    /** Gets the single custom-title state for the server's overworld. */
    public static TitleState get(MinecraftServer server) {
        // Every dimension shares one state because it always lives in the overworld's persistent
        // storage.
        return server.method_30002().method_17983()
                .method_17924(TitleState::fromNbt, TitleState::new, STATE_ID);
    }

    /** Returns the stored profile, or an empty one when none exists. */
    public TitleProfile getProfile(UUID playerId) {
        return profiles.getOrDefault(playerId, TitleProfile.empty());
    }

    /** Returns an immutable copy of all profiles. */
    public Map<UUID, TitleProfile> profiles() {
        // The copy keeps callers from mutating the map, which would skip the dirty flag.
        return Map.copyOf(profiles);
    }

    /** Stores one profile and marks the save as dirty. */
    public void setProfile(UUID playerId, TitleProfile profile) {
        profiles.put(playerId, profile);
        // Marking dirty is required, or the change is not saved on the next world save.
        method_80();
    }

    /** Removes a player profile, marking the save dirty only if one existed. */
    public void clearProfile(UUID playerId) {
        if (profiles.remove(playerId) != null) method_80();
    }

    /** Indicates whether ordinary players may submit title edits. */
    public boolean isPlayerEditingEnabled() {
        return playerEditingEnabled;
    }

    /** Updates the operator switch for future player mutations. */
    public void setPlayerEditingEnabled(boolean enabled) {
        // The dirty flag is set only on a real change, which avoids needless saves.
        if (playerEditingEnabled != enabled) {
            playerEditingEnabled = enabled;
            method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt) {
        nbt.method_10556("PlayerEditingEnabled", playerEditingEnabled);
        class_2499 list = new class_2499();
        profiles.forEach((uuid, profile) -> {
            class_2487 entry = profile.toNbt();
            entry.method_25927("Uuid", uuid);
            list.add(entry);
        });
        nbt.method_10566("Profiles", list);
        return nbt;
    }

    private static TitleState fromNbt(class_2487 nbt) {
        TitleState state = new TitleState();
        // Worlds saved without this key default to editing enabled.
        state.playerEditingEnabled = !nbt.method_10545("PlayerEditingEnabled") || nbt.method_10577("PlayerEditingEnabled");
        // Type 10 selects compound entries; if the key is missing or holds another type, the list
        // is empty.
        class_2499 list = nbt.method_10554("Profiles", 10);
        for (int index = 0; index < list.size(); index++) {
            class_2487 entry = list.method_10602(index);
            // Entries without a UUID are skipped silently; broken fields inside an entry become an
            // empty profile instead.
            if (entry.method_25928("Uuid")) {
                state.profiles.put(entry.method_25926("Uuid"), TitleProfile.fromNbt(entry));
            }
        }
        return state;
    }
}
