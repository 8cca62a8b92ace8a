/*
 * Stores per-player nuke permit counts as world saved data, fetched through the server's
 * saved-data storage under NAME and created empty when absent. grant and consume change a count
 * and mark the data dirty so it gets written. Only positive counts are kept, so a missing entry
 * means zero.
 */
package cn.ixvemex.generated.swarmdrones.killstreak;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 核弹许可（SavedData）：许可按玩家 UUID 记账。
 */
public class NukePermits extends SavedData {
    /**
     * Storage key; renaming it would leave permits already saved under the old name unread.
     */
    public static final String NAME = "swarm_drones_nuke_permits";

    private final Map<UUID, Integer> permits = new HashMap<>();

    public static NukePermits get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(NukePermits::load, NukePermits::new, NAME);
    }

    public int count(UUID id) {
        return id == null ? 0 : permits.getOrDefault(id, 0);
    }

    public void grant(UUID id, int amount) {
        if (id == null || amount <= 0) {
            return;
        }
        permits.put(id, count(id) + amount);
        m_77762_();
    }

    /** 扣减一张；无许可返回 false */
    public boolean consume(UUID id) {
        if (id == null) {
            return false;
        }
        int current = count(id);
        if (current <= 0) {
            return false;
        }
        // The entry is removed at one rather than stored as zero, so the map holds only positive
        // counts.
        if (current == 1) {
            permits.remove(id);
        } else {
            permits.put(id, current - 1);
        }
        m_77762_();
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag all = new CompoundTag();
        // Each UUID is written as its string form under a nested "Permits" tag, which is why load
        // parses keys back with UUID.fromString.
        permits.forEach((id, value) -> all.m_128405_(id.toString(), value));
        tag.m_128365_("Permits", all);
        return tag;
    }

    public static NukePermits load(CompoundTag tag) {
        NukePermits data = new NukePermits();
        CompoundTag all = tag.m_128469_("Permits");
        for (String key : all.m_128431_()) {
            try {
                int value = all.m_128451_(key);
                // Zero or negative stored values are dropped on load.
                if (value > 0) {
                    data.permits.put(UUID.fromString(key), value);
                }
            } catch (IllegalArgumentException ignored) {
                // 损坏条目跳过，不阻塞世界加载
            }
        }
        return data;
    }
}
