/*
 * Per-world saved counts of how many times each player bought each custom shop entry. The store's
 * buy reads a count with bought() and records the purchase with add(). Deleting an entry calls
 * clearEntry(), and counts() feeds the catalog sync. Only calls that actually change the map call
 * `m_77762_()`. Saving and loading both skip empty ids, null players and non-positive counts, so
 * the map never holds zeros.
 */
package cn.ixvemex.generated.swarmdrones.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 自定义商店的每人已购次数（限购跟踪），存于世界 SavedData，跟随每个世界存档。
 *
 * <p>按条目 ID 分组存每人次数；条目被删除时由 {@link #clearEntry(String)} 清掉对应记录。
 */
public class CustomShopPurchases extends SavedData {

    public static final String NAME = "swarm_drones_custom_shop_purchases";

    /** 条目 ID → (玩家 UUID → 已购次数)。字典里从不存零值。 */
    private final Map<String, Map<UUID, Integer>> bought = new HashMap<>();

    /** 世界 SavedData 读取入口（不存在则新建）。 */
    public static CustomShopPurchases get(MinecraftServer server) {
        // Without a server, a fresh, unregistered instance is returned, and changes to it are kept
        // in no world.
        if (server == null) return new CustomShopPurchases();
        // `load` is passed as the reader and the constructor as the factory, under the key NAME.
        return server.m_129783_().m_8895_()
                .m_164861_(CustomShopPurchases::load, CustomShopPurchases::new, NAME);
    }

    /** 某人对某条目的已购次数（从没买过为 0）。 */
    public int bought(UUID player, String entryId) {
        if (player == null || entryId == null || entryId.isEmpty()) return 0;
        Map<UUID, Integer> perPlayer = bought.get(entryId);
        if (perPlayer == null) return 0;
        // Never returns a negative value.
        return Math.max(0, perPlayer.getOrDefault(player, 0));
    }

    /** 给某人对某条目的已购次数加上 amount。 */
    public void add(UUID player, String entryId, int amount) {
        if (player == null || entryId == null || entryId.isEmpty() || amount <= 0) return;
        Map<UUID, Integer> perPlayer = bought.get(entryId);
        if (perPlayer == null) {
            perPlayer = new HashMap<>();
            bought.put(entryId, perPlayer);
        }
        // Goes through bought(), so an existing 2 plus an amount of 1 stores 3.
        perPlayer.put(player, bought(player, entryId) + amount);
        // Called only after a real change, as in clearEntry and clearAll.
        m_77762_();
    }

    /** 清掉某条目的全部购买记录（条目被删除时调）。 */
    public void clearEntry(String entryId) {
        if (entryId == null || entryId.isEmpty()) return;
        // Marked only when a record was actually removed.
        if (bought.remove(entryId) != null) m_77762_();
    }

    /** 清空全部购买记录。 */
    public void clearAll() {
        // Returning early skips `m_77762_()` when there is nothing to clear.
        if (bought.isEmpty()) return;
        bought.clear();
        m_77762_();
    }

    /** 批量快照：按 entries 顺序返回该人对每条条目的已购次数，下发目录时用。 */
    public int[] counts(UUID player, List<CustomShopEntry> entries) {
        if (entries == null || entries.isEmpty()) return new int[0];
        int[] out = new int[entries.size()];
        for (int i = 0; i < out.length; i++) {
            CustomShopEntry e = entries.get(i);
            // Indexes line up with `entries`: for [A, B] with A bought twice, the result is [2,
            // 0]. A null entry counts 0.
            out[i] = e == null ? 0 : bought(player, e.id);
        }
        return out;
    }

    // ==================== 持久化 ====================

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        bought.forEach((entryId, perPlayer) -> {
            // Empty ids and empty per-player maps are not written.
            if (entryId == null || entryId.isEmpty() || perPlayer == null || perPlayer.isEmpty()) {
                return;
            }
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("Entry", entryId);
            ListTag rows = new ListTag();
            perPlayer.forEach((player, count) -> {
                // Rows with a null player or a count of 0 or below are skipped, which keeps the
                // no-zero rule.
                if (player == null || count == null || count <= 0) return;
                CompoundTag row = new CompoundTag();
                row.m_128362_("Player", player);
                row.m_128405_("Count", count);
                rows.add(row);
            });
            // An entry whose rows were all skipped is left out entirely.
            if (!rows.isEmpty()) {
                entryTag.m_128365_("Rows", rows);
                list.add(entryTag);
            }
        });
        // "Purchases" is written even when the list is empty.
        tag.m_128365_("Purchases", list);
        return tag;
    }

    public static CustomShopPurchases load(CompoundTag tag) {
        CustomShopPurchases data = new CustomShopPurchases();
        // Element type 10 selects compound tags.
        ListTag list = tag.m_128437_("Purchases", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.m_128728_(i);
            String entryId = entryTag.m_128461_("Entry");
            if (entryId == null || entryId.isEmpty()) continue;
            ListTag rows = entryTag.m_128437_("Rows", 10);
            if (rows.isEmpty()) continue;
            Map<UUID, Integer> perPlayer = new HashMap<>();
            for (int r = 0; r < rows.size(); r++) {
                CompoundTag row = rows.m_128728_(r);
                // Rows that fail `m_128403_("Player")` are skipped.
                if (!row.m_128403_("Player")) continue;
                int count = row.m_128451_("Count");
                // Non-positive counts are dropped; if a player appears twice, the later row
                // overwrites the earlier one.
                if (count > 0) perPlayer.put(row.m_128342_("Player"), count);
            }
            // Entries left with no valid rows are not restored.
            if (!perPlayer.isEmpty()) data.bought.put(entryId, perPlayer);
        }
        return data;
    }
}
