/*
 * Persists, for each player UUID, the game tick at which that player's ward ends, as a SavedData
 * under one file ID. Player calls reach it through the overworld's data storage via of, creating
 * it through FACTORY on first access; prune uses whatever level it is given. grant keeps the later
 * end tick, clear removes one entry, and prune removes entries whose end tick has passed. save
 * writes the map as a compound of UUID strings to longs, and load reads it back.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 终焉护佑登记簿——世界级 SavedData：玩家 UUID -> 护佑截止的游戏刻。
 * <p>
 * 玩家侧的存取统一走主世界的数据存储；过期条目由 {@link #prune} 清掉，档案恒小。
 */
public final class EschatonWardData extends SavedData {


    private static final String FILE_ID = "eschaton_ward";
    private static final String KEY_UNTIL = "until";

    public static final Factory<EschatonWardData> FACTORY = new Factory<>(
            EschatonWardData::new,
            EschatonWardData::load);

    /**
     * A concurrent map, so prune's removeIf and the per-player updates run on a thread-safe map.
     */
    private final Map<UUID, Long> until = new ConcurrentHashMap<>();

    private EschatonWardData() {}

    private static EschatonWardData load(CompoundTag tag, HolderLookup.Provider provider) {
        EschatonWardData data = new EschatonWardData();
        // Keys that are not valid UUIDs are dropped, so one bad entry does not lose the others.
        CompoundTag list = tag.getCompound(KEY_UNTIL);
        for (String key : list.getAllKeys()) {
            try {
                data.until.put(UUID.fromString(key), list.getLong(key));
            } catch (IllegalArgumentException ignored) { /* 脏键：跳过不拖垮加载 */ }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag list = new CompoundTag();
        until.forEach((uuid, life) -> list.putLong(uuid.toString(), life));
        tag.put(KEY_UNTIL, list);
        return tag;
    }

    /** 该玩家护佑的截止刻（0 = 无护佑）。 */
    public static long untilOf(Player player) {
        EschatonWardData data = of(player);
        // Returns 0 when there is no server, such as a client-side player, or when the player has
        // no entry.
        return data == null ? 0L : data.until.getOrDefault(player.getUUID(), 0L);
    }

    /** 记入护佑契——取大：并存护佑只延长，不覆写。 */
    public static void grant(Player player, long untilTick) {
        EschatonWardData data = of(player);
        if (data == null) return;
        // Keeps the larger value: with 1200 stored, granting 800 leaves 1200, while granting 1500
        // stores 1500.
        data.until.merge(player.getUUID(), untilTick, Math::max);
        data.setDirty();
    }

    /** 了结该玩家的护佑契。 */
    public static void clear(Player player) {
        EschatonWardData data = of(player);
        if (data != null && data.until.remove(player.getUUID()) != null) data.setDirty();
    }

    /** 清掉已到期的条目——登记簿只装生效中的。 */
    public static void prune(ServerLevel level, long now) {
        EschatonWardData data = level.getDataStorage().computeIfAbsent(FACTORY, FILE_ID);
        // An end tick equal to now already counts as expired; the data is marked dirty only when
        // something was removed.
        if (data.until.entrySet().removeIf(entry -> entry.getValue() <= now)) data.setDirty();
    }

    private static EschatonWardData of(Player player) {
        // Players without a server yield null, which the callers treat as having no ward.
        if (player == null || player.getServer() == null) return null;
        return player.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, FILE_ID);
    }
}
