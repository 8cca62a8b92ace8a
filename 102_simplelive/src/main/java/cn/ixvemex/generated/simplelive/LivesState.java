/*
 * Stores per-player lives data, keyed by player UUID, in one world's storage on the server. get
 * loads the data through fromNbt or creates it empty, and method_75 writes it back as a Players
 * list. Every change goes through getOrCreate and the setters, which clamp lives and call
 * method_80 only when a value actually changes. PlayerData holds the count, the HUD flag and the
 * restriction flag; anyone can read them, but only this class changes them.
 */
package cn.ixvemex.generated.simplelive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.server.MinecraftServer;

public final class LivesState extends class_18 {
    private static final String DATA_KEY = "simplelive_player_lives";
    private final Map<UUID, PlayerData> players = new HashMap<>();

    /**
     * Always resolved from the method_30002 world's storage under DATA_KEY, so players in every
     * dimension share one instance.
     */
    public static LivesState get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(LivesState::fromNbt, LivesState::new, DATA_KEY);
    }

    /**
     * Loaded counts are clamped to the current maximumLives, so lowering the maximum in the config
     * caps saved counts. Entries without a Uuid are dropped, and a missing HudVisible falls back
     * to the config default.
     */
    public static LivesState fromNbt(class_2487 nbt) {
        LivesState state = new LivesState();
        // 10 is the compound tag type
        class_2499 list = nbt.method_10554("Players", 10);
        for (int index = 0; index < list.size(); index++) {
            class_2487 entry = list.method_10602(index);
            if (!entry.method_25928("Uuid")) {
                continue;
            }
            UUID uuid = entry.method_25926("Uuid");
            int lives = clampLives(entry.method_10550("Lives"));
            boolean hudVisible = entry.method_10545("HudVisible")
                ? entry.method_10577("HudVisible")
                : GeneratedMod.CONFIG.hudVisibleByDefault;
            boolean restricted = entry.method_10577("RestrictedBySimpleLive");
            state.players.put(uuid, new PlayerData(lives, hudVisible, restricted));
        }
        return state;
    }

    @Override
    public class_2487 method_75(class_2487 nbt) {
        class_2499 list = new class_2499();
        for (Map.Entry<UUID, PlayerData> playerEntry : players.entrySet()) {
            class_2487 entry = new class_2487();
            entry.method_25927("Uuid", playerEntry.getKey());
            entry.method_10569("Lives", playerEntry.getValue().lives);
            entry.method_10556("HudVisible", playerEntry.getValue().hudVisible);
            entry.method_10556("RestrictedBySimpleLive", playerEntry.getValue().restrictedBySimpleLive);
            list.add(entry);
        }
        nbt.method_10566("Players", list);
        return nbt;
    }

    /**
     * New entries get defaultLives clamped to the maximum, the config HUD default and no
     * restriction. Creating one calls method_80 because the new entry must be saved.
     */
    public PlayerData getOrCreate(UUID uuid) {
        PlayerData existing = players.get(uuid);
        if (existing != null) {
            return existing;
        }
        PlayerData created = new PlayerData(
            clampLives(GeneratedMod.CONFIG.defaultLives),
            GeneratedMod.CONFIG.hudVisibleByDefault,
            false
        );
        players.put(uuid, created);
        method_80();
        return created;
    }

    /**
     * Returns a copy, so callers can iterate over it while entries are added.
     */
    public Set<UUID> getKnownPlayerIds() {
        return new HashSet<>(players.keySet());
    }

    /**
     * Clamping here keeps stored lives within 0..maximumLives whatever the caller passes; for
     * example, -3 stores 0. method_80 is skipped when the value does not change.
     */
    public void setLives(UUID uuid, int lives) {
        PlayerData data = getOrCreate(uuid);
        int clamped = clampLives(lives);
        if (data.lives != clamped) {
            data.lives = clamped;
            method_80();
        }
    }

    public void setHudVisible(UUID uuid, boolean visible) {
        PlayerData data = getOrCreate(uuid);
        if (data.hudVisible != visible) {
            data.hudVisible = visible;
            method_80();
        }
    }

    public void setRestrictedBySimpleLive(UUID uuid, boolean restricted) {
        PlayerData data = getOrCreate(uuid);
        if (data.restrictedBySimpleLive != restricted) {
            data.restrictedBySimpleLive = restricted;
            method_80();
        }
    }

    /**
     * Works on int, unlike addClamped, so callers must pass values that are already in int range.
     */
    private static int clampLives(int lives) {
        return Math.max(0, Math.min(GeneratedMod.CONFIG.maximumLives, lives));
    }

    /**
     * The fields are private and are set only by LivesState, which can reach them because it is
     * the enclosing class.
     */
    public static final class PlayerData {
        private int lives;
        private boolean hudVisible;
        private boolean restrictedBySimpleLive;

        private PlayerData(int lives, boolean hudVisible, boolean restrictedBySimpleLive) {
            this.lives = lives;
            this.hudVisible = hudVisible;
            this.restrictedBySimpleLive = restrictedBySimpleLive;
        }

        public int lives() {
            return lives;
        }

        public boolean hudVisible() {
            return hudVisible;
        }

        public boolean restrictedBySimpleLive() {
            return restrictedBySimpleLive;
        }
    }
}
