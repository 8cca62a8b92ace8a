/*
 * Stores one owning player's UUID and name as saved data, read from and written to a tag under
 * fixed keys. get looks the data up once per server instance and reuses that object until a
 * different server is seen. bind overwrites the owner and then calls m_77762_.
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists which player the Lord's set is bound to on this world.
 * Stored as SavedData of the overworld.
 */
public class LordSetRegistry extends SavedData {
    private static final String KEY = "monster_gear_lord_set";

    private UUID owner;
    private String ownerName = "";

    public static LordSetRegistry load(CompoundTag tag) {
        LordSetRegistry reg = new LordSetRegistry();
        if (tag.m_128403_("Owner")) {
            reg.owner = tag.m_128342_("Owner");
        }
        // This is read even when no Owner entry exists, because m_7176_ writes the name only
        // together with the UUID.
        reg.ownerName = tag.m_128461_("OwnerName");
        return reg;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // With no owner nothing is written, so an unbound registry saves an empty tag.
        if (owner != null) {
            tag.m_128362_("Owner", owner);
            tag.m_128359_("OwnerName", ownerName);
        }
        return tag;
    }

    private static LordSetRegistry cached;
    private static net.minecraft.server.MinecraftServer cachedServer;

    public static LordSetRegistry get(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        if (cached != null && cachedServer == server) {
            return cached;
        }
        // Always looks up the level returned by m_129783_, whatever level was passed in, so every
        // dimension shares one registry.
        LordSetRegistry reg = server.m_129783_().m_8895_()
            .m_164861_(LordSetRegistry::load, LordSetRegistry::new, KEY);
        cached = reg;
        cachedServer = server;
        return reg;
    }

    public boolean hasOwner() {
        return owner != null;
    }

    public boolean isOwner(Player player) {
        return owner != null && owner.equals(player.m_20148_());
    }

    public String ownerName() {
        return ownerName.isEmpty() ? "???" : ownerName;
    }

    public void bind(Player player) {
        owner = player.m_20148_();
        ownerName = player.m_36316_().getName();
        m_77762_();
    }
}
