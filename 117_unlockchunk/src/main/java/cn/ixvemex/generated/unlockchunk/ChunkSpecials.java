package cn.ixvemex.generated.unlockchunk;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Unlockable-chunk special-feature rewards.
 * Detects whether a purchased chunk contains a village, a dungeon (spawner),
 * or a mineshaft, caches that per-chunk in {@link ChunkRegistry.Store}, and
 * aggregates a per-player bonus from the player's unlocked chunks.
 */
public final class ChunkSpecials {

    /**
     * Bit flags, combined with OR; a chunk with a village and a mineshaft stores 5.
     */
    public static final int VILLAGE  = 1;
    public static final int DUNGEON  = 2;
    public static final int MINESHAFT = 4;

    private ChunkSpecials() {
    }

    /** Per-player bonus counts derived from their unlocked chunks. */
    public record Bonus(int food, int drops, int ores) {
        public static final Bonus NONE = new Bonus(0, 0, 0);

        public boolean any() {
            return food > 0 || drops > 0 || ores > 0;
        }
    }

    private static String key(String path) {
        return "msg.unlockchunk." + path;
    }

    /**
     * Detects which special features a chunk contains; returns 0 if that
     * fails. Stateless — does not read or write the Store.
     */
    public static int detect(ServerLevel level, ChunkPos chunk) {
        try {
            // getChunk may load or generate the chunk; any runtime failure gives 0 instead of
            // aborting the purchase.
            LevelChunk lc = level.getChunk(chunk.x, chunk.z);
            return detectFromChunk(level, lc);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Detection given an already-loaded chunk. */
    private static int detectFromChunk(ServerLevel level, LevelChunk lc) {
        int flags = 0;

        // Loaded chunks keep references to nearby structure starts.
        Map<Structure, LongSet> refs = lc.getAllReferences();
        if (!refs.isEmpty()) {
            Registry<Structure> reg = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
            for (Structure s : refs.keySet()) {
                Holder<Structure> holder = reg.wrapAsHolder(s);
                // Tag and id-path checks overlap on purpose; either match sets the flag, and
                // setting a bit twice is harmless.
                if (holder.is(StructureTags.VILLAGE)) {
                    flags |= VILLAGE;
                }
                if (holder.is(StructureTags.MINESHAFT)) {
                    flags |= MINESHAFT;
                }
                // Fallback by registry id path.
                ResourceLocation id = reg.getKey(s);
                if (id != null) {
                    String p = id.getPath();
                    if (p.startsWith("village_")) {
                        flags |= VILLAGE;
                    }
                    if (p.startsWith("mineshaft")) {
                        flags |= MINESHAFT;
                    }
                }
            }
        }

        // Dungeon: a spawner block possibly present in any section.
        outer:
        for (var section : lc.getSections()) {
            if (section == null) {
                continue;
            }
            // maybeHas checks the section palette, so it can report a spawner that is not placed,
            // and it never scans blocks one by one.
            if (section.maybeHas(state -> state.is(Blocks.SPAWNER))) {
                flags |= DUNGEON;
                // One spawner is enough for the flag, so the rest of the sections are skipped.
                break outer;
            }
        }
        return flags;
    }

    /**
     * Aggregates a player's unlocked-chunk rewards from the cached Store flags.
     * Chunks not yet scanned are scanned lazily only if their chunk happens to
     * be loaded — otherwise they count as none for now.
     */
    public static Bonus bonusOf(ServerLevel level, UUID player) {
        if (player == null || level == null) {
            return Bonus.NONE;
        }
        ChunkRegistry.Store store = ChunkRegistry.Store.get(level.getServer());
        int villages = 0, dungeons = 0, mineshafts = 0;
        for (long packed : store.unlockedArray(player)) {
            // Known flags come from the cache; unknown chunks are scanned only when already loaded
            // and are cached then.
            int f = store.knowsSpecials(packed) ? store.specialsOf(packed) : lazyDetect(level, store, packed);
            if ((f & VILLAGE) != 0) {
                villages++;
            }
            if ((f & DUNGEON) != 0) {
                dungeons++;
            }
            if ((f & MINESHAFT) != 0) {
                mineshafts++;
            }
        }
        return new Bonus(villages, dungeons, mineshafts);
    }

    /** Scans a not-yet-known, currently-loaded chunk and caches it. */
    private static int lazyDetect(ServerLevel level, ChunkRegistry.Store store, long packed) {
        // getChunkNow never loads a chunk; an unloaded one returns null and counts as 0 without
        // being cached, so it is tried again later.
        LevelChunk lc = level.getChunkSource().getChunkNow(ChunkPos.getX(packed), ChunkPos.getZ(packed));
        if (lc == null) {
            return 0;
        }
        int f = detectFromChunk(level, lc);
        // Caching a 0 here marks the chunk as scanned, so it is not scanned again.
        store.setSpecials(packed, f);
        return f;
    }

    /**
     * Scans one of the player's unlocked chunks for specials and caches the
     * result, if it is loaded and has not been scanned before. Returns true if
     * it was scanned now.
     */
    public static boolean detectIfUnknown(ServerLevel level, UUID player, ChunkPos c) {
        ChunkRegistry.Store store = ChunkRegistry.Store.get(level.getServer());
        long packed = c.toLong();
        // Skips chunks the player does not own, and chunks whose flags are already cached.
        if (store.isUnlocked(player, packed) && !store.knowsSpecials(packed)) {
            LevelChunk lc = level.getChunkSource().getChunkNow(c.x, c.z);
            if (lc == null) {
                return false;
            }
            store.setSpecials(packed, detectFromChunk(level, lc));
            return true;
        }
        return false;
    }

    /** Human-readable feature list for a flags bitset. */
    public static Component describe(int flags) {
        // Flags of 0 give an empty component; separators go only between items that are present.
        MutableComponent out = Component.empty();
        boolean any = false;
        if ((flags & VILLAGE) != 0) {
            out.append(Component.translatable(key("special.village")));
            any = true;
        }
        if ((flags & DUNGEON) != 0) {
            if (any) {
                out.append(Component.translatable(key("special.separator")));
            }
            out.append(Component.translatable(key("special.dungeon")));
            any = true;
        }
        if ((flags & MINESHAFT) != 0) {
            if (any) {
                out.append(Component.translatable(key("special.separator")));
            }
            out.append(Component.translatable(key("special.mineshaft")));
        }
        return out;
    }
}
