/*
 * Persists per-level nest states keyed by a packed long origin, plus a set of origins marked as
 * holding lava. The get method fetches or creates one instance per level under a fixed storage
 * key. load rebuilds both the map and the set from the "Nests" list, while m_7176_ writes only the
 * map.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class InfernalNestData extends SavedData {
    /**
     * Insertion order is kept, so the saved list follows the order in which origins were first
     * requested.
     */
    private final Map<Long, CompoundTag> nests=new LinkedHashMap<>();
    private final Set<Long> heldLava=new HashSet<>();
    public boolean holdsLava(long origin){return heldLava.contains(origin);}
    public void holdLava(long origin){heldLava.add(origin);}
    public void releaseLava(long origin){heldLava.remove(origin);}

    public static InfernalNestData get(ServerLevel level){
        return level.m_8895_().m_164861_(InfernalNestData::load,InfernalNestData::new,"twilight_forest_reviving_ancient_buildings_infernal_nests");
    }
    /**
     * Returns the live tag for callers to edit in place; m_77762_ runs only when a new empty tag
     * is created.
     */
    public CompoundTag nest(long origin){return nests.computeIfAbsent(origin,k->{m_77762_();return new CompoundTag();});}

    public static InfernalNestData load(CompoundTag t){
        InfernalNestData result=new InfernalNestData();
        // Type 10 selects compound-tag entries.
        ListTag l=t.m_128437_("Nests",10);
        // held lava positions are rebuilt from each nest's "Restoration" keys
        for(int i=0;i<l.size();i++){CompoundTag n=l.m_128728_(i);CompoundTag s=n.m_128469_("State");result.nests.put(n.m_128454_("Origin"),s);for(String p:s.m_128469_("Restoration").m_128431_())result.heldLava.add(Long.parseLong(p));}
        return result;
    }
    public CompoundTag m_7176_(CompoundTag t){
        ListTag l=new ListTag();
        // Each state is written as a copy through m_6426_ rather than as the stored tag itself.
        nests.forEach((o,s)->{CompoundTag n=new CompoundTag();n.m_128356_("Origin",o);n.m_128365_("State",s.m_6426_());l.add(n);});
        t.m_128365_("Nests",l);
        return t;
    }
}
