/*
 * Persists every player's SentryProgress in the server's saved data under NAME. Each entry is
 * written as a tag keyed by the UUID string inside a Players compound and read back the same way.
 */
package cn.ixvemex.generated.swarmdrones.sentry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server saved data holding each player's sentry upgrade progress, keyed by player UUID.
 */
public class SentryStore extends SavedData {
    public static final String NAME = "swarm_drones_sentry";

    private final Map<UUID, SentryProgress> players = new HashMap<>();

    public static SentryStore get(MinecraftServer server) {
        // Reads the saved copy through load when one exists and otherwise starts from an empty
        // store.
        return server.m_129783_().m_8895_()
                .m_164861_(SentryStore::load, SentryStore::new, NAME);
    }

    public SentryProgress get(UUID id) {
        // A first lookup creates and keeps an empty progress without flagging the store, so it is
        // only written once markDirty is called.
        return players.computeIfAbsent(id, k -> new SentryProgress());
    }

    public void markDirty() {
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag all = new CompoundTag();
        players.forEach((id, progress) -> all.m_128365_(id.toString(), progress.save()));
        tag.m_128365_("Players", all);
        return tag;
    }

    public static SentryStore load(CompoundTag tag) {
        SentryStore data = new SentryStore();
        CompoundTag all = tag.m_128469_("Players");
        for (String key : all.m_128431_()) {
            try {
                // Each entry is clamped by SentryProgress.load as it is read.
                data.players.put(UUID.fromString(key), SentryProgress.load(all.m_128469_(key)));
            } catch (IllegalArgumentException ignored) {
                // entries whose key is not a valid UUID are skipped
            }
        }
        return data;
    }
}
