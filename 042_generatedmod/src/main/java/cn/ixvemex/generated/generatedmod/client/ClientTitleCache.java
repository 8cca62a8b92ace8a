/*
 * Keeps the client's copy of each player's title profile by player id, plus the local player's id
 * and the server's editing flag. A full sync replaces all three at once, single updates overwrite
 * one entry, and clear resets them to defaults. Unknown ids, or a missing local id, give an empty
 * profile rather than null.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.title.TitleProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ClientTitleCache {
    private static final Map<UUID, TitleProfile> PROFILES = new HashMap<>();
    private static UUID localPlayerId;
    private static boolean playerEditingEnabled = true;

    private ClientTitleCache() {
    }

    public static TitleProfile get(UUID playerId) {
        return PROFILES.getOrDefault(playerId, TitleProfile.empty());
    }

    public static TitleProfile getLocalProfile() {
        return localPlayerId == null ? TitleProfile.empty() : get(localPlayerId);
    }

    /**
     * putAll copies the entries, so later changes to the caller's map do not reach the cache.
     */
    public static void replace(Map<UUID, TitleProfile> profiles, UUID playerId, boolean editingEnabled) {
        PROFILES.clear();
        PROFILES.putAll(profiles);
        localPlayerId = playerId;
        playerEditingEnabled = editingEnabled;
    }

    public static void put(UUID playerId, TitleProfile profile) {
        PROFILES.put(playerId, profile);
    }

    public static boolean isPlayerEditingEnabled() {
        return playerEditingEnabled;
    }

    public static boolean canEditLocalProfile() {
        return playerEditingEnabled && !getLocalProfile().locked();
    }

    public static void clear() {
        PROFILES.clear();
        localPlayerId = null;
        // Same default as a fresh start, so editing counts as allowed until the next full sync
        // says otherwise.
        playerEditingEnabled = true;
    }
}
