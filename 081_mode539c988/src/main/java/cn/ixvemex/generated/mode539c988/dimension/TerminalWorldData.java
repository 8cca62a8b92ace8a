/*
 * Keeps one dimension's lasting state in Minecraft's saved-data storage. This covers sets of
 * packed cell keys (cells generated, railed, normalized or decorated), flags for one-time builds
 * and boss progress, a list of rail sites, and a home position for each player. get loads or
 * creates the single instance under a fixed key, read rebuilds it from NBT, and save writes each
 * field back under the same tag name. The fields are package-private, so other code in the package
 * changes them directly. The game only writes this data once setDirty has been called, and this
 * class never calls it.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class TerminalWorldData extends SavedData {
    /**
     * Stored in the Rails list under the tags X, Z, AlongZ and Half, and rebuilt in the same list
     * order.
     */
    public record RailSite(int x, int z, boolean alongZ, int halfLength) {
    }

    /**
     * A position plus facing, kept in homes for each player UUID and saved under the Homes list.
     */
    public record Home(double x, double y, double z, float yaw, float pitch) {
    }

    /**
     * This key is also the name of the saved-data file, so renaming it would load a fresh empty
     * instance and leave earlier state unread.
     */
    private static final String KEY = "mod_e539c988_terminal_v1";

    /**
     * Each of these sets holds longs packed by cellKey, so callers must pack x and z the same way
     * when they test or add membership.
     */
    final Set<Long> generatedCells = new HashSet<>();
    final Set<Long> railCells = new HashSet<>();
    final Set<Long> normalizedRailCells = new HashSet<>();
    final Set<Long> decoratedRailCells = new HashSet<>();
    final Set<Long> decoratedRailSites = new HashSet<>();
    boolean bossDefeated;
    boolean bossArenaBuilt;
    /**
     * Stays null until set, and save writes BossId only when it is non-null.
     */
    UUID bossId;
    final List<RailSite> railSites = new ArrayList<>();
    final Map<UUID, Home> homes = new HashMap<>();
    boolean lobbyBuilt;
    boolean returnPortalBuilt;

    /**
     * computeIfAbsent returns the cached instance, or else loads it from disk through read, or
     * else builds an empty one. The null third argument means no data-fixer type is applied on
     * load.
     */
    public static TerminalWorldData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TerminalWorldData::new, TerminalWorldData::read, null), KEY);
    }

    // Packs cell coordinates into one long: x in the high 32 bits, z in the low 32 bits.
    static long cellKey(int x, int z) {
        // The mask stops a negative z from sign-extending over the x bits. For example, cellKey(1,
        // -1) is 0x0000000100000000 | 0x00000000FFFFFFFF, which gives 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /**
     * NBT getters return false or an empty array for absent keys, so a save that lacks any of
     * these tags loads with that field at its default.
     */
    private static TerminalWorldData read(CompoundTag tag, HolderLookup.Provider registries) {
        TerminalWorldData data = new TerminalWorldData();
        data.lobbyBuilt = tag.getBoolean("LobbyBuilt");
        data.bossDefeated = tag.getBoolean("BossDefeated");
        data.bossArenaBuilt = tag.getBoolean("BossArenaBuilt");
        if (tag.hasUUID("BossId")) data.bossId = tag.getUUID("BossId");
        for (long key : tag.getLongArray("RailCells")) data.railCells.add(key);
        for (long key : tag.getLongArray("NormalizedRailCells")) data.normalizedRailCells.add(key);
        for (long key : tag.getLongArray("DecoratedRailCells")) data.decoratedRailCells.add(key);
        for (long key : tag.getLongArray("DecoratedRailSites")) data.decoratedRailSites.add(key);
        data.returnPortalBuilt = tag.getBoolean("ReturnPortalBuilt");
        for (long key : tag.getLongArray("GeneratedCells")) data.generatedCells.add(key);
        // 10 is the NBT compound type id, so only a list of compounds is read here; a list of any
        // other type comes back empty.
        ListTag rails = tag.getList("Rails", 10);
        for (int i = 0; i < rails.size(); i++) {
            CompoundTag r = rails.getCompound(i);
            data.railSites.add(new RailSite(r.getInt("X"), r.getInt("Z"), r.getBoolean("AlongZ"), r.getInt("Half")));
        }
        ListTag homes = tag.getList("Homes", 10);
        for (int i = 0; i < homes.size(); i++) {
            CompoundTag h = homes.getCompound(i);
            // A home entry without a Player UUID is dropped rather than stored under a null key.
            if (h.hasUUID("Player")) {
                data.homes.put(h.getUUID("Player"), new Home(h.getDouble("X"), h.getDouble("Y"), h.getDouble("Z"), h.getFloat("Yaw"), h.getFloat("Pitch")));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("LobbyBuilt", lobbyBuilt);
        tag.putBoolean("BossDefeated", bossDefeated);
        tag.putBoolean("BossArenaBuilt", bossArenaBuilt);
        if (bossId != null) tag.putUUID("BossId", bossId);
        // HashSet iteration order decides the array order, and read does not depend on it.
        tag.putLongArray("RailCells", railCells.stream().mapToLong(Long::longValue).toArray());
        tag.putLongArray("NormalizedRailCells", normalizedRailCells.stream().mapToLong(Long::longValue).toArray());
        tag.putLongArray("DecoratedRailCells", decoratedRailCells.stream().mapToLong(Long::longValue).toArray());
        tag.putLongArray("DecoratedRailSites", decoratedRailSites.stream().mapToLong(Long::longValue).toArray());
        tag.putBoolean("ReturnPortalBuilt", returnPortalBuilt);
        tag.putLongArray("GeneratedCells", generatedCells.stream().mapToLong(Long::longValue).toArray());
        ListTag rails = new ListTag();
        for (RailSite r : railSites) {
            CompoundTag entry = new CompoundTag();
            // These tag names must match the ones read uses, or the sites reload with zeros and
            // false.
            entry.putInt("X", r.x()); entry.putInt("Z", r.z()); entry.putBoolean("AlongZ", r.alongZ()); entry.putInt("Half", r.halfLength());
            rails.add(entry);
        }
        tag.put("Rails", rails);
        ListTag homes = new ListTag();
        for (Map.Entry<UUID, Home> e : this.homes.entrySet()) {
            CompoundTag h = new CompoundTag();
            h.putUUID("Player", e.getKey());
            Home p = e.getValue();
            // The yaw and pitch floats are kept as floats, so they round-trip exactly.
            h.putDouble("X", p.x()); h.putDouble("Y", p.y()); h.putDouble("Z", p.z()); h.putFloat("Yaw", p.yaw()); h.putFloat("Pitch", p.pitch());
            homes.add(h);
        }
        tag.put("Homes", homes);
        return tag;
    }
}
