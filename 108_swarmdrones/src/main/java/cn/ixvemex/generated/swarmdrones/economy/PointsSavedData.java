/*
 * Holds point balances keyed by player UUID as server-wide saved data, written as a "Points"
 * compound with UUID strings as keys.
 */
package cn.ixvemex.generated.swarmdrones.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class PointsSavedData extends SavedData {
    public static final String NAME = "swarm_drones_points";

    private final Map<UUID, Integer> points = new HashMap<>();

    /**
     * Returns the shared instance stored under NAME, built by load from saved data or created
     * empty through the constructor.
     */
    public static PointsSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                PointsSavedData::load, PointsSavedData::new, NAME);
    }

    public int get(UUID id) {
        return points.getOrDefault(id, 0);
    }

    public void set(UUID id, int value) {
        int v = Math.max(0, value);
        // Zero balances are dropped rather than stored, and get reports 0 for absent ids, so both
        // read alike.
        if (v == 0) {
            points.remove(id);
        } else {
            points.put(id, v);
        }
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag all = new CompoundTag();
        points.forEach((id, value) -> all.m_128405_(id.toString(), value));
        tag.m_128365_("Points", all);
        return tag;
    }

    public static PointsSavedData load(CompoundTag tag) {
        PointsSavedData data = new PointsSavedData();
        CompoundTag all = tag.m_128469_("Points");
        for (String key : all.m_128431_()) {
            try {
                // Keys that are not valid UUIDs are skipped; stored values are taken as they are,
                // without the clamp that set applies.
                data.points.put(UUID.fromString(key), all.m_128451_(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }
}
