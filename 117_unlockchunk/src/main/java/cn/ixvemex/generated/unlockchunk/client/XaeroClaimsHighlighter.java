/*
 * Feeds claimed-chunk highlights to Xaero's map through its ChunkHighlighter API, in the overworld
 * only. Per-chunk queries read ClientUnlocks directly. Region queries use a static cache of which
 * 32×32-chunk regions hold claims, with a hash per region; it is rebuilt under CACHE_LOCK whenever
 * ClientUnlocks.version() changes. Colors separate the player's own chunks from others', and a
 * side gets the edge color when the neighbor is unclaimed or owned the other way.
 */
package cn.ixvemex.generated.unlockchunk.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import xaero.map.highlight.ChunkHighlighter;

/**
 * Xaero 地图的区块高亮器：把已购区块画在 Xaero 的世界地图和小地图上。
 * 对每个已购区块返回填充颜色与四条边的颜色。
 */
public final class XaeroClaimsHighlighter extends ChunkHighlighter {

    /**
     * Each edge value shares its first three bytes with the matching fill and differs only in the
     * last.
     */
    private static final int MINE_FILL = 0x22C55E66;
    private static final int MINE_EDGE = 0x22C55ECC;
    private static final int OTHER_FILL = 0x2E9E5A40;
    private static final int OTHER_EDGE = 0x2E9E5A99;

    /** 每个区域的边长（区块数）。 */
    private static final int REGION_CHUNKS = 32;

    public XaeroClaimsHighlighter() {
        super(false);
    }

    @Override
    public boolean regionHasHighlights(ResourceKey<Level> dim, int regionX, int regionZ) {
        // Answers from the region cache, so any claim in the region, own or other, counts.
        if (!isOverworld(dim)) return false;
        ensureCache();
        synchronized (CACHE_LOCK) {
            return claimedRegions.contains(regionKey(regionX, regionZ));
        }
    }

    @Override
    public boolean chunkIsHighlit(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        if (!isOverworld(dim)) return false;
        return ClientUnlocks.isClaimed(ChunkPos.asLong(chunkX, chunkZ));
    }

    @Override
    protected int[] getColors(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        if (!isOverworld(dim)) return null;
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (!ClientUnlocks.isClaimed(key)) return null;

        // Ownership picks the pair; sameClaim compares neighbors with this same flag.
        boolean mine = ClientUnlocks.isMine(key);
        int fill = mine ? MINE_FILL : OTHER_FILL;
        int edge = mine ? MINE_EDGE : OTHER_EDGE;

        // 边缘 4 个元素：北、东、南、西。领地内边缘颜色 == 填充色；
        // 外边缘使用更不透明的"边缘"色，这样相邻已购区块合并成连续的
        // 外层轮廓而不是画网格。
        return new int[]{
                fill,
                sameClaim(chunkX, chunkZ - 1, mine) ? fill : edge,
                sameClaim(chunkX + 1, chunkZ, mine) ? fill : edge,
                sameClaim(chunkX, chunkZ + 1, mine) ? fill : edge,
                sameClaim(chunkX - 1, chunkZ, mine) ? fill : edge
        };
    }

    /**
     * Returns 0 for other dimensions and for regions without claims. Otherwise it is the cached
     * hash, which changes when the region's claimed chunks or their ownership change, barring
     * collisions.
     */
    @Override
    public int calculateRegionHash(ResourceKey<Level> dim, int regionX, int regionZ) {
        if (!isOverworld(dim)) return 0;
        ensureCache();
        synchronized (CACHE_LOCK) {
            Integer h = regionHashes.get(regionKey(regionX, regionZ));
            return h == null ? 0 : h;
        }
    }

    @Override
    public Component getChunkHighlightSubtleTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        // Both tooltips return null for unclaimed chunks and other dimensions, and differ only in
        // whether the coordinates are included.
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (!isOverworld(dim) || !ClientUnlocks.isClaimed(key)) return null;
        return Component.literal(ClientUnlocks.isMine(key) ? "我的领地" : "其他玩家的领地");
    }

    @Override
    public Component getChunkHighlightBluntTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (!isOverworld(dim) || !ClientUnlocks.isClaimed(key)) return null;
        String who = ClientUnlocks.isMine(key) ? "我的领地" : "其他玩家的领地";
        return Component.literal("已购区块 (" + chunkX + ", " + chunkZ + ") · " + who);
    }

    @Override
    public void addMinimapBlockHighlightTooltips(List<Component> tooltips, ResourceKey<Level> dim, int blockX, int blockY, int blockZ) {
        // Shifting right by 4 turns block coordinates into chunk coordinates, flooring, e.g. block
        // -1 gives chunk -1 and block 17 gives chunk 1.
        long key = ChunkPos.asLong(blockX >> 4, blockZ >> 4);
        if (!isOverworld(dim) || !ClientUnlocks.isClaimed(key)) return;
        tooltips.add(Component.literal(ClientUnlocks.isMine(key) ? "我的领地" : "其他玩家的领地"));
    }

    // ---- 辅助 ---- //

    private static boolean isOverworld(ResourceKey<Level> dim) {
        return dim != null && Level.OVERWORLD.equals(dim); // 只高亮主世界
    }

    /**
     * An unclaimed neighbor, or one with the other ownership, counts as different and gets the
     * edge color.
     */
    private static boolean sameClaim(int chunkX, int chunkZ, boolean mine) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (!ClientUnlocks.isClaimed(key)) return false;
        return ClientUnlocks.isMine(key) == mine;
    }

    /**
     * Reuses ChunkPos packing for region coordinates, giving one long per region.
     */
    private static long regionKey(int regionX, int regionZ) {
        return ChunkPos.asLong(regionX, regionZ); // 便捷打包
    }

    // 缓存的区域结构（在版本更改时重建）。
    private static final Object CACHE_LOCK = new Object();
    /**
     * Both structures are guarded by CACHE_LOCK, and ensureCache rebuilds them wholesale.
     */
    private static final Set<Long> claimedRegions = new HashSet<>();
    private static final Map<Long, Integer> regionHashes = new HashMap<>();
    /**
     * Starts at Long.MIN_VALUE, so the first call rebuilds unless version() itself returns that
     * value.
     */
    private static volatile long cachedVersion = Long.MIN_VALUE;

    /**
     * Double-checked rebuild: a volatile read skips the lock when current, and the version is
     * checked again inside the lock. cachedVersion is written last, after the sets are refilled.
     */
    private static void ensureCache() {
        long v = ClientUnlocks.version();
        if (v == cachedVersion) return;
        synchronized (CACHE_LOCK) {
            if (v == cachedVersion) return;
            Set<Long> all = ClientUnlocks.snapshotAll();
            Set<Long> mine = ClientUnlocks.snapshotMine();
            claimedRegions.clear();
            regionHashes.clear();
            for (long packed : all) {
                account(packed, mine.contains(packed));
            }
            // Chunks listed as mine but absent from the full set are still counted, as owned.
            for (long packed : mine) {
                if (!all.contains(packed)) account(packed, true);
            }
            cachedVersion = v;
        }
    }

    private static void account(long packedChunk, boolean mine) {
        ChunkPos pos = new ChunkPos(packedChunk);
        // Shifting right by 5 divides by 32, flooring, e.g. chunk -1 goes to region -1 and chunk
        // 40 to region 1.
        long rk = regionKey(pos.x >> 5, pos.z >> 5); // 区块 -> 32x32 区域
        claimedRegions.add(rk);
        int hash = regionHashes.getOrDefault(rk, 0x9E3779B9);
        // Each chunk folds its packed-position hash into the region hash, plus a constant when
        // owned, so ownership changes alter the result.
        hash = hash * 31 + Long.hashCode(packedChunk) + (mine ? 0x5BD1E995 : 0);
        regionHashes.put(rk, hash);
    }
}
