package cn.ixvemex.generated.unlockchunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class ChunkRegistry {

    /** Chunks within this Chebyshev radius of the spawn chunk are free. */
    public static final int FREE_RADIUS = 2;
    /** Default base price for chunks beyond FREE_RADIUS. */
    public static final int BASE_PRICE = 200;
    /** Default extra cost per chunk of distance beyond FREE_RADIUS. */
    public static final int DISTANCE_STEP = 100;
    /** Default coins added per chunk the player already owns. */
    public static final int PER_UNLOCK_INCREMENT = 50;

    private ChunkRegistry() {
    }

    /**
     * Persists who owns which chunks, server-wide.
     */
    public static final class Store extends SavedData {

        private static final String DATA_NAME = "unlockchunk_unlocks";

        /** player -> their unlocked (claimed) chunks. */
        private final Map<UUID, Set<Long>> byPlayer = new HashMap<>();
        /** chunk -> owner. A chunk is purchasable only when it's not a key here. */
        private final Map<Long, UUID> owners = new HashMap<>();
        /**
         * Special-feature reward flags per chunk (ChunkSpecials bit set),
         * detected at purchase time or lazily and cached here.
         */
        private final Map<Long, Integer> specials = new HashMap<>();

        public static Store get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Store::new, Store::load), DATA_NAME);
        }

        public static Store load(CompoundTag tag, HolderLookup.Provider registries) {
            Store store = new Store();
            for (String key : tag.getAllKeys()) {
                // Only keys with the "p_" prefix hold ownership; the "specials" array and any
                // other keys are skipped here.
                if (!key.startsWith("p_")) {
                    continue;
                }
                try {
                    UUID owner = UUID.fromString(key.substring(2));
                    long[] packed = tag.getLongArray(key);
                    Set<Long> set = new HashSet<>();
                    for (long l : packed) {
                        set.add(l);
                        // If two players list the same chunk, the owner read last wins in owners,
                        // while both sets still contain it.
                        store.owners.put(l, owner);
                    }
                    store.byPlayer.put(owner, set);
                } catch (IllegalArgumentException ignored) {
                    // Malformed key — skip it.
                }
            }
            // Specials map: flat [packedChunk, flags] pairs. Tag absent = no
            // reward flags known yet.
            long[] sp = tag.getLongArray("specials");
            // The bound i + 1 < length drops a trailing unpaired value, so an odd-length array
            // loads without error.
            for (int i = 0; i + 1 < sp.length; i += 2) {
                store.specials.put(sp[i], (int) sp[i + 1]);
            }
            return store;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            byPlayer.forEach((owner, set) -> {
                long[] packed = new long[set.size()];
                int i = 0;
                for (long l : set) {
                    packed[i++] = l;
                }
                // Keys are "p_" plus the UUID string, the exact form load strips with substring(2)
                // and parses back.
                tag.putLongArray("p_" + owner, packed);
            });
            if (!specials.isEmpty()) {
                long[] sp = new long[specials.size() * 2];
                int i = 0;
                // Flags are widened to long here and narrowed back with an int cast on load, so
                // all 32 bits survive.
                for (java.util.Map.Entry<Long, Integer> e : specials.entrySet()) {
                    sp[i++] = e.getKey();
                    sp[i++] = e.getValue();
                }
                tag.putLongArray("specials", sp);
            }
            return tag;
        }

        public boolean isUnlocked(UUID player, long packedChunk) {
            Set<Long> set = byPlayer.get(player);
            return set != null && set.contains(packedChunk);
        }

        /** True when anyone owns this chunk — it can't be bought again. */
        public boolean isOwned(long packedChunk) {
            return owners.containsKey(packedChunk);
        }

        public UUID ownerOf(long packedChunk) {
            return owners.get(packedChunk);
        }

        public int unlockedCount(UUID player) {
            Set<Long> set = byPlayer.get(player);
            return set == null ? 0 : set.size();
        }

        /**
         * Does not check for an existing owner; callers must test isOwned first or the owner map
         * is overwritten.
         */
        public void unlock(UUID player, long packedChunk) {
            byPlayer.computeIfAbsent(player, k -> new HashSet<>()).add(packedChunk);
            owners.put(packedChunk, player);
            setDirty();
        }

        /** True once specials detection has run for this chunk. */
        public boolean knowsSpecials(long packedChunk) {
            return specials.containsKey(packedChunk);
        }

        /** ChunkSpecials flags for a chunk (0 when unknown/none). */
        public int specialsOf(long packedChunk) {
            Integer v = specials.get(packedChunk);
            return v == null ? 0 : v;
        }

        /** Records detected reward flags for a chunk. */
        public void setSpecials(long packedChunk, int flags) {
            specials.put(packedChunk, flags);
            setDirty();
        }

        /** Raw packed unlocked-chunk array (used by the reward scan). */
        public long[] unlockedArray(UUID player) {
            Set<Long> set = byPlayer.get(player);
            if (set == null) {
                // Always returns a fresh array, so callers may iterate while the store changes.
                return new long[0];
            }
            long[] out = new long[set.size()];
            int i = 0;
            for (long l : set) {
                out[i++] = l;
            }
            return out;
        }

        /** Raw packed array of EVERY owned chunk server-wide. */
        public long[] ownedArray() {
            long[] out = new long[owners.size()];
            int i = 0;
            for (long l : owners.keySet()) {
                out[i++] = l;
            }
            return out;
        }
    }

    public static ChunkPos spawnChunk(MinecraftServer server) {
        return new ChunkPos(server.overworld().getSharedSpawnPos());
    }

    public static int distanceToSpawn(MinecraftServer server, ChunkPos chunk) {
        ChunkPos spawn = spawnChunk(server);
        // Chebyshev distance in chunks: spawn chunk (0,0) and chunk (3,-5) give max(3,5) = 5.
        return Math.max(Math.abs(chunk.x - spawn.x), Math.abs(chunk.z - spawn.z));
    }

    public static boolean isFreeZone(MinecraftServer server, ChunkPos chunk) {
        return distanceToSpawn(server, chunk) <= FREE_RADIUS;
    }

    /** Spawn-area chunks are accessible to everyone; outside, any chunk someone has bought. */
    public static boolean isAccessible(MinecraftServer server, UUID player, ChunkPos chunk) {
        return isFreeZone(server, chunk) || Store.get(server).isOwned(chunk.toLong());
    }

    public static int priceFor(MinecraftServer server, UUID player, ChunkPos chunk) {
        int ring = distanceToSpawn(server, chunk);
        // Matches isFreeZone, so free chunks are priced 0 and never reach the wallet.
        if (ring <= FREE_RADIUS) {
            return 0;
        }
        // With the defaults, ring 5 with 2 owned chunks costs 200 + 3*100 + 2*50 = 700. Values
        // come from AdminConfig, not the constants here.
        int base = AdminConfig.basePrice() + (ring - FREE_RADIUS) * AdminConfig.distanceStep();
        // Counts every chunk the player owns wherever it is, so each purchase raises the next
        // price.
        return base + Store.get(server).unlockedCount(player) * AdminConfig.perUnlockIncrement();
    }

    public static Component nameOf(MinecraftServer server, UUID id) {
        // Prefer the live name for online players, else the offline profile cache.
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) {
            return online.getDisplayName();
        }
        return server.getProfileCache().get(id)
                .map(p -> Component.literal(p.getName()))
                .orElse(Component.translatable("msg.unlockchunk.unknown_player"));
    }

    public static ChunkPos chunkOf(BlockPos pos) {
        return new ChunkPos(pos);
    }
}
