/*
 * Keeps the set of player UUIDs that have already seen the tower credit as saved data, obtained
 * through get and written as a list of compound entries under ShownPlayers.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class EhuntaCreditData extends SavedData {
    private final Set<UUID> shown = new HashSet<>();

    // 数据统一存放在主世界
    public static EhuntaCreditData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                EhuntaCreditData::load, EhuntaCreditData::new,
                "twilight_forest_reviving_ancient_buildings_ehunta_credit");
    }

    public static EhuntaCreditData load(CompoundTag tag) {
        EhuntaCreditData data = new EhuntaCreditData();
        // Entries without a Player key are skipped instead of failing the load.
        ListTag players = tag.m_128437_("ShownPlayers", 10);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag entry = players.m_128728_(i);
            if (entry.m_128403_("Player")) data.shown.add(entry.m_128342_("Player"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        // Sorting the ids keeps the order of the saved list the same from one save to the next.
        shown.stream().sorted().forEach(id -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", id);
            players.add(entry);
        });
        tag.m_128365_("ShownPlayers", players);
        return tag;
    }

    public boolean hasShown(UUID player) {
        return shown.contains(player);
    }

    /**
     * Calls m_77762_ only when the id is new; a duplicate returns false and changes nothing.
     */
    public boolean markShown(UUID player) {
        if (!shown.add(player)) return false;
        m_77762_();
        return true;
    }
}
