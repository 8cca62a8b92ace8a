/*
 * Maps string keys onto a fixed number of numbered slots, replaces each slot's image in place
 * through LiveSpriteUpdater.apply, and returns the slot's sprite and four UV floats. acquire
 * drives the whole flow: it notices a new object from atlasGetter, runs the cached probe, and
 * skips the upload when the slot's stored hash equals Arrays.hashCode of the pixels. Otherwise it
 * allocates a slot, taking a free one first and else the least recently used, and uploads. The
 * per-slot arrays and keyToSlot must agree: keyToSlot maps key to slot, and owner maps slot back
 * to key.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.PaletteTextures;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_1059;

/**
 * 图集槽位池：把画作像素烤入图集里预置的占位槽位，并缓存其 sprite 与 UV。
 *
 * <p>职责：键 → 槽位占用表、LRU 驱逐、TTL 空闲回收、图集换代时的缓存作废、
 * 内容未变时不重传（按像素哈希去重）、就绪探针。
 *
 * <p>参数：label 为日志名；atlasGetter 取当前图集，返回的对象变了即视为换代；
 * keyFmt 为槽位 → 更新用纹理名；idFmt 为槽位 → 图集贴图 id；slots 为槽位总数；
 * ttlMs 为空闲回收时长；onContentChanged 为槽位内容变化后的回调；flatten 表示入槽前先合成到白底。
 */
final class AtlasSlotPool {

    /** 白胚体：回收槽位时写入的全白不透明像素。 */
    private static final int[] WHITE = new int[256];

    static {
        Arrays.fill(WHITE, 0xFFFFFFFF);
    }

    private final String label;
    private final Supplier<class_1059> atlasGetter;
    private final Runnable onContentChanged;
    private final String keyFmt;
    private final String idFmt;
    private final int slots;
    private final long ttlMs;
    /** 是否把像素先合成到白底（{@link PaletteTextures#flattenOverWhite}）再入槽。 */
    private final boolean flatten;
    private final Map<String, Integer> keyToSlot = new HashMap<>();
    private final String[] owner;          // 槽位 → 当前占用者 key
    private final int[] rawHash;           // 槽位 → 上次烤入的画作哈希
    private final boolean[] rawValid;      // rawHash 是否有效
    private final boolean[] dirty;         // 槽位内容须重传
    /**
     * Holds the last acquire time per slot and starts at 0; sweep compares it with ttlMs, and
     * allocate picks the smallest value as the slot to evict.
     */
    private final long[] lastMs;
    private final float[][] uv;            // 槽位 UV 缓存（解析过即留）
    private final net.minecraft.class_1058[] spriteCache; // 槽位 → sprite 句柄缓存
    /**
     * Compared by reference, so any different object returned by atlasGetter resets every slot
     * cache.
     */
    private class_1059 atlasStamp;             // 换代检测
    /**
     * null means not yet probed; it is reset together with atlasStamp, so the probe runs again
     * after a change or a clear.
     */
    private Boolean probeOk;
    private long lastSweepMs;

    AtlasSlotPool(String label, Supplier<class_1059> atlasGetter, String keyFmt, String idFmt, int slots,
                  long ttlMs, Runnable onContentChanged, boolean flatten) {
        this.label = label;
        this.atlasGetter = atlasGetter;
        this.keyFmt = keyFmt;
        this.idFmt = idFmt;
        this.slots = slots;
        this.ttlMs = ttlMs;
        this.onContentChanged = onContentChanged;
        this.flatten = flatten;
        this.owner = new String[slots];
        this.rawHash = new int[slots];
        this.rawValid = new boolean[slots];
        this.dirty = new boolean[slots];
        this.lastMs = new long[slots];
        this.uv = new float[slots][];
        this.spriteCache = new net.minecraft.class_1058[slots];
    }

    String label() {
        return label;
    }

    int capacity() {
        return slots;
    }

    int used() {
        int n = 0;
        for (int i = 0; i < slots; i++) {
            if (owner[i] != null) {
                n++;
            }
        }
        return n;
    }

    /** 获取画作在图集里的槽位 UV（首次烤入、已占则复用 + 内容变即重传），失败 null。 */
    float[] acquire(String key, int[] pixels) {
        if (key == null || pixels == null) {
            return null;
        }
        class_1059 atlas = atlasGetter.get();
        if (atlas == null) {
            return null;
        }
        // Marking every slot dirty with an invalid hash forces the next acquire of each key to
        // upload again, even when its pixels are the same.
        if (atlas != atlasStamp) {
            atlasStamp = atlas;
            probeOk = null;
            for (int i = 0; i < slots; i++) {   // 图集换代：作废缓存、强制重烤
                uv[i] = null;
                spriteCache[i] = null;
                dirty[i] = true;
                rawValid[i] = false;
            }
        }
        // A false probe result stays cached, so every acquire returns null until the atlas object
        // changes or clear runs.
        if (!probe(atlas)) {
            return null;
        }
        // The hash is taken from the raw input, not the flattened copy, so the fast path never
        // pays for flattening.
        int raw = java.util.Arrays.hashCode(pixels);
        // 已烤入且内容未变：只续期，不重传
        Integer existing = keyToSlot.get(key);
        // Fast path: the key still owns its slot, the slot is not dirty and the hash matches, so
        // only the timestamp moves. If resolve fails, control falls to the code below, which
        // uploads nothing and may return null.
        if (existing != null && owner[existing] != null && !dirty[existing] && rawValid[existing] && rawHash[existing] == raw) {
            int s = existing;
            lastMs[s] = System.currentTimeMillis();
            if (resolve(atlas, s)) {
                return uv[s];
            }
        }
        int[] flat = flatten ? PaletteTextures.flattenOverWhite(pixels) : pixels;
        Integer slot = keyToSlot.get(key);
        if (slot == null) {
            // allocate may evict another key and drop that key's mapping, so the evicted key's
            // next acquire starts over.
            slot = allocate(key);
            if (slot == null) {
                return null;
            }
            if (!LiveSpriteUpdater.apply(String.format(keyFmt, slot), flat)) {
                // After a failed upload, the slot and the mapping are released so that a later
                // call allocates again; a key evicted for this slot stays evicted.
                owner[slot] = null;
                rawValid[slot] = false;
                keyToSlot.remove(key);
                return null;
            }
            rawHash[slot] = raw;
            rawValid[slot] = true;
            dirty[slot] = false;
            notifyChanged();
        } else if (dirty[slot] || !rawValid[slot] || rawHash[slot] != raw) {
            if (!LiveSpriteUpdater.apply(String.format(keyFmt, slot), flat)) {
                return null;
            }
            rawHash[slot] = raw;
            rawValid[slot] = true;
            dirty[slot] = false;
            notifyChanged();
        }
        int s = slot;
        lastMs[s] = System.currentTimeMillis();
        // The resolve result is ignored, so uv[s] can be null here even after a successful upload.
        resolve(atlas, s);
        return uv[s];
    }

    /** 同 {@link #acquire} 但返回槽位的 Sprite。 */
    net.minecraft.class_1058 acquireSprite(String key, int[] pixels) {
        if (acquire(key, pixels) == null) {
            return null;
        }
        return spriteFor(key);
    }

    /** key 已占槽位的 Sprite，未命中 null。 */
    net.minecraft.class_1058 spriteFor(String key) {
        if (key == null) {
            return null;
        }
        Integer slot = keyToSlot.get(key);
        if (slot == null || owner[slot] == null) {
            return null;
        }
        if (spriteCache[slot] != null) {
            return spriteCache[slot];
        }
        class_1059 atlas = atlasGetter.get();
        return (atlas != null && resolve(atlas, slot)) ? spriteCache[slot] : null;
    }

    /** 槽位 → uv + spriteCache，已缓存则直接返回 true。 */
    private boolean resolve(class_1059 atlas, int slot) {
        // Both caches are filled together and cleared together, so if either one is null a fresh
        // lookup runs.
        if (spriteCache[slot] != null && uv[slot] != null) {
            return true;
        }
        net.minecraft.class_1058 sp = spriteOf(atlas, slot);
        if (sp == null) {
            return false;
        }
        spriteCache[slot] = sp;
        uv[slot] = new float[]{sp.method_4594(), sp.method_4577(), sp.method_4593(), sp.method_4575()};
        return true;
    }

    /** TTL 回收（最多 5s 扫一次）—— 空闲槽抹成白胚体 + 重置去重态。 */
    void sweep() {
        long now = System.currentTimeMillis();
        if (now - lastSweepMs < 5000) {
            return;
        }
        lastSweepMs = now;
        class_1059 atlas = atlasGetter.get();
        int freed = 0;
        for (int i = 0; i < slots; i++) {
            String o = owner[i];
            // Only acquire refreshes lastMs, so a key used only through spriteFor still expires
            // after ttlMs.
            if (o != null && now - lastMs[i] > ttlMs) {
                if (atlas != null) {
                    // With no atlas the white overwrite is skipped, but the slot is still freed;
                    // setting dirty to true makes the next occupant upload.
                    LiveSpriteUpdater.apply(String.format(keyFmt, i), WHITE);
                }
                keyToSlot.remove(o);
                owner[i] = null;
                rawValid[i] = false;
                dirty[i] = true;
                uv[i] = null;
                spriteCache[i] = null;
                freed++;
            }
        }
        if (freed > 0) {
            org.slf4j.LoggerFactory.getLogger("memory_canvas")
                    .info("MemoryFaceAtlas: [{}] 回收了 {} 个闲置槽位（已用 {}/{}）",
                            label, freed, used(), slots);
        }
    }

    /** 清空所有占用与缓存，下次 acquire 从零烤入。 */
    void clear() {
        keyToSlot.clear();
        for (int i = 0; i < slots; i++) {
            owner[i] = null;
            uv[i] = null;
            spriteCache[i] = null;
            dirty[i] = true;
            rawValid[i] = false;
        }
        // With atlasStamp cleared, the next acquire treats any atlas as new and marks every slot
        // dirty; lastMs and rawHash keep their values.
        atlasStamp = null;
        probeOk = null;
    }

    /**
     * 探针：当前图集里槽位 0 的贴图能否取到真 sprite（结果缓存到换代或 clear 为止）。
     */
    boolean probeOnce() {
        class_1059 atlas = atlasGetter.get();
        if (atlas == null) {
            return false;
        }
        return probe(atlas);
    }

    /**
     * 就绪查询：当前图集里槽位 0 的贴图可取到真 sprite（不缓存、不打日志）。
     */
    boolean ready() {
        // Unlike probeOnce, this looks up the sprite on every call and never touches probeOk; a
        // null atlas gives false.
        return spriteOf(atlasGetter.get(), 0) != null;
    }

    /** 就绪探针（结果缓存，只打一次日志）：槽位 0 能否取到真 sprite。 */
    private boolean probe(class_1059 atlas) {
        if (probeOk != null) {
            return probeOk;
        }
        net.minecraft.class_1058 first = spriteOf(atlas, 0);
        probeOk = first != null;
        if (probeOk) {
            org.slf4j.LoggerFactory.getLogger("memory_canvas").info(
                    "MemoryFaceAtlas: [{}] 已启用 —— 走图集槽位、与普通内容同一管线（{} 个槽位）", label, slots);
        } else {
            org.slf4j.LoggerFactory.getLogger("memory_canvas").warn(
                    "MemoryFaceAtlas: [{}] 图集里找不到 {} —— "
                            + "**回退到动态纹理路径**（会略暗）。检查对应的占位贴图是否在资源包/图集里",
                    label, String.format(idFmt, 0));
        }
        return probeOk;
    }

    /** 槽位 → 图集里的 Sprite；取到的是 missing 贴图时返回 null。 */
    private net.minecraft.class_1058 spriteOf(class_1059 atlas, int slot) {
        if (atlas == null) {
            return null;
        }
        // The namespace is always minecraft, and idFmt receives the slot number; the probe uses
        // slot 0.
        net.minecraft.class_1058 sp = atlas.method_4608(net.minecraft.class_2960.method_60655("minecraft", String.format(idFmt, slot)));
        return (sp == null || sp == atlas.method_73023()) ? null : sp;
    }

    private void notifyChanged() {
        if (onContentChanged == null) {
            return;
        }
        try {
            // Exceptions are swallowed so that acquire still returns the UV after an upload whose
            // state has already been recorded.
            onContentChanged.run();
        } catch (Throwable ignored) {
            // 忽略回调异常
        }
    }

    /** LRU 分配：空槽优先，否则驱逐最久未用。 */
    private Integer allocate(String key) {
        for (int i = 0; i < slots; i++) {
            if (owner[i] == null) {
                owner[i] = key;
                keyToSlot.put(key, i);
                return i;
            }
        }
        // With no free slot, the smallest lastMs is chosen and ties go to the lowest index. For
        // example, times {500, 200, 200} evict slot 1.
        int lru = 0;
        long best = Long.MAX_VALUE;
        for (int i = 0; i < slots; i++) {
            if (lastMs[i] < best) {
                best = lastMs[i];
                lru = i;
            }
        }
        String old = owner[lru];
        if (old != null) {
            keyToSlot.remove(old);
        }
        owner[lru] = key;
        // Clearing rawValid keeps the previous owner's hash from matching the new key's pixels;
        // acquire uploads right after this.
        rawValid[lru] = false;
        keyToSlot.put(key, lru);
        return lru;
    }
}
