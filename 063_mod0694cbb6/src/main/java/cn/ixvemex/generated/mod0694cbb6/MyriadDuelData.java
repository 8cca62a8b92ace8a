/*
 * Stores, in world saved data under one fixed name, a per-owner count of deaths that callers read
 * as an epoch. get loads or creates the shared instance, died raises an owner's count, and m_7176_
 * and load turn the map into a Deaths list of Owner/Epoch compounds and back.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class MyriadDuelData extends SavedData {
    private final Map<UUID, Long> deaths = new HashMap<>();

    public static MyriadDuelData get(ServerLevel level) {
        // Passes load for existing data and the no-argument constructor for a new, empty instance.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(MyriadDuelData::load, MyriadDuelData::new, "brainhole_myriad_duels");
    }

    public long epoch(UUID owner) {
        return deaths.getOrDefault(owner, 0L);
    }

    public void died(UUID owner) {
        // An unknown owner reads as 0, so its first death stores 1.
        deaths.put(owner, epoch(owner) + 1L);
        m_77762_();
    }

    private static MyriadDuelData load(CompoundTag tag) {
        MyriadDuelData out = new MyriadDuelData();
        // 10 is the NBT compound tag type, so only compound entries are read from the list.
        ListTag list = tag.m_128437_("Deaths", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries without an Owner UUID are skipped, not loaded with a default key.
            if (entry.m_128403_("Owner"))
                out.deaths.put(entry.m_128342_("Owner"), entry.m_128454_("Epoch"));
        }
        return out;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        deaths.forEach((owner, epoch) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Owner", owner);
            entry.m_128356_("Epoch", epoch);
            list.add(entry);
        });
        tag.m_128365_("Deaths", list);
        return tag;
    }
}
