package cn.ixvemex.generated.swarmdrones.upgrade;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player upgrade state, stored as overworld {@link SavedData} and
 * created lazily through {@link #get(MinecraftServer)}.
 */
public class UpgradeStore extends SavedData {
    public static final String NAME = "swarm_drones_upgrades";

    private final Map<UUID, PlayerUpgrades> players = new HashMap<>();

    public static UpgradeStore get(MinecraftServer server) {
        // The data always lives on the overworld's storage, so upgrades are shared across
        // dimensions; load is used for existing files and new for first creation.
        return server.m_129783_().m_8895_().m_164861_(
                UpgradeStore::load, UpgradeStore::new, NAME);
    }

    /** The player's upgrades, created empty on first touch. */
    public PlayerUpgrades get(UUID id) {
        // Any UUID creates a record, but it is written to disk only once something calls
        // markDirty.
        return players.computeIfAbsent(id, k -> new PlayerUpgrades());
    }

    /** Call after mutating one of the player's records returned by {@link #get}. */
    public void markDirty() {
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag all = new CompoundTag();
        // Players are keyed by UUID string; load parses these back with UUID.fromString.
        players.forEach((id, u) -> all.m_128365_(id.toString(), u.save()));
        tag.m_128365_("Players", all);
        return tag;
    }

    public static UpgradeStore load(CompoundTag tag) {
        UpgradeStore data = new UpgradeStore();
        // A missing "Players" tag reads as empty, so an old or new file loads with no players.
        CompoundTag all = tag.m_128469_("Players");
        for (String key : all.m_128431_()) {
            // Only a bad UUID key is skipped. Exceptions thrown by PlayerUpgrades.load other than
            // IllegalArgumentException are not caught here.
            try {
                data.players.put(UUID.fromString(key),
                        PlayerUpgrades.load(all.m_128469_(key)));
            } catch (IllegalArgumentException ignored) {
                // Corrupt key — skip just this player.
            }
        }
        return data;
    }
}
