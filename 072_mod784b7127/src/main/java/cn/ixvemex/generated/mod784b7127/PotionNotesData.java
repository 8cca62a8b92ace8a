/*
 * Keeps the potion notes as saved data under the name potion_notes, mapping each player UUID to an
 * insertion-ordered map from effect id to Record. load and the save override mirror one NBT
 * layout: players, then the UUID string, then effects, then the effect id, then pool and acquired.
 * addRecord and deleteRecord flag the data as changed themselves. Code that edits a Record's
 * fields directly must flag it on its own.
 */
package cn.ixvemex.generated.mod784b7127;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World saved record of potion notes. Each player keeps, per mob effect, a banked pool
 * of duration in seconds and the time the effect was first recorded.
 */
public class PotionNotesData extends SavedData {

    public static PotionNotesData get(ServerLevel level) {
        // Passes load to read stored data and the constructor to create an empty instance when
        // nothing is stored under this name.
        return level.m_8895_().m_164861_(
            PotionNotesData::load, PotionNotesData::new, "potion_notes");
    }

    /**
     * Players sit in a HashMap with no set order. Each player's records are a LinkedHashMap, so
     * new discoveries keep the order in which they are added, and sync follows that order.
     */
    private final Map<UUID, Map<String, Record>> players = new HashMap<>();

    public static class Record {
        /**
         * Banked seconds, which NotesService changes in place.
         */
        public int poolSeconds;
        /**
         * Set from System.currentTimeMillis when the effect is first recorded.
         */
        public long acquiredAt;

        public Record(int poolSeconds, long acquiredAt) {
            this.poolSeconds = poolSeconds;
            this.acquiredAt = acquiredAt;
        }
    }

    public static PotionNotesData load(CompoundTag tag) {
        PotionNotesData data = new PotionNotesData();
        CompoundTag players = tag.m_128469_("players");
        for (String uuidStr : players.m_128431_()) {
            UUID uuid;
            try {
                // Player keys that are not valid UUIDs are skipped instead of failing the whole
                // load.
                uuid = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException ex) {
                continue;
            }
            CompoundTag playerTag = players.m_128469_(uuidStr);
            CompoundTag effects = playerTag.m_128469_("effects");
            Map<String, Record> records = new LinkedHashMap<>();
            for (String effectId : effects.m_128431_()) {
                CompoundTag rec = effects.m_128469_(effectId);
                // pool is read as an int and acquired as a long, matching how the save override
                // writes them.
                records.put(effectId, new Record(rec.m_128451_("pool"), rec.m_128454_("acquired")));
            }
            data.players.put(uuid, records);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        for (Map.Entry<UUID, Map<String, Record>> playerEntry : this.players.entrySet()) {
            CompoundTag effects = new CompoundTag();
            for (Map.Entry<String, Record> entry : playerEntry.getValue().entrySet()) {
                CompoundTag rec = new CompoundTag();
                rec.m_128405_("pool", entry.getValue().poolSeconds);
                rec.m_128356_("acquired", entry.getValue().acquiredAt);
                effects.m_128365_(entry.getKey(), rec);
            }
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128365_("effects", effects);
            // Players with no records are still written, with an empty effects tag.
            players.m_128365_(playerEntry.getKey().toString(), playerTag);
        }
        tag.m_128365_("players", players);
        return tag;
    }

    public Map<String, Record> recordsOf(UUID uuid) {
        // Creates and keeps an empty map even on a read, but does not flag the data as changed for
        // it.
        return players.computeIfAbsent(uuid, k -> new LinkedHashMap<>());
    }

    public Record record(UUID uuid, String effectId) {
        return recordsOf(uuid).get(effectId);
    }

    /** Adds a fresh record if absent. Returns true when a new effect was discovered. */
    public boolean addRecord(UUID uuid, String effectId) {
        Map<String, Record> records = recordsOf(uuid);
        if (records.containsKey(effectId)) {
            return false;
        }
        // A new record starts with an empty pool.
        records.put(effectId, new Record(0, System.currentTimeMillis()));
        m_77762_();
        return true;
    }

    public void deleteRecord(UUID uuid, String effectId) {
        // The data is flagged only when something was removed, so deleting an id that is not there
        // is a no-op.
        if (recordsOf(uuid).remove(effectId) != null) {
            m_77762_();
        }
    }
}
