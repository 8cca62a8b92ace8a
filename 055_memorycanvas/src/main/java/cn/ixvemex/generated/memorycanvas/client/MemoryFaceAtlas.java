/*
 * Wraps two AtlasSlotPool instances: 1024 slots over the block atlas and 256 over the items atlas.
 * Each addresses its slot sprites by a zero-padded index format. Only the item pool schedules an
 * icon refresh when its slots change. The client tick calls reportOnce and sweep while a world and
 * a block atlas exist, and the disconnect hook calls clear. reportOnce posts a single chat status
 * line for each block atlas it sees.
 */
package cn.ixvemex.generated.memorycanvas.client;

import net.minecraft.class_1058;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * 图集槽位:方块面与物品图标各占一个 {@link AtlasSlotPool},
 * 把手绘像素写进预留的图集槽位供渲染使用,过期槽位按 TTL 回收。
 */
public final class MemoryFaceAtlas {

    private MemoryFaceAtlas() {}

    /** 构建标识,显示在状态消息中。 */
    public static final String BUILD = "A5";

    public static final int BLOCK_SLOTS = 1024;
    public static final int ITEM_SLOTS  = 256;
    /**
     * SLOTS is an alias for the block pool's size.
     */
    public static final int SLOTS = BLOCK_SLOTS;

    /** 方块槽位贴图 key,例如 "minecraft:textures/block/memory_slot_0007.png" */
    private static final String BLOCK_KEY_FMT = "minecraft:textures/block/memory_slot_%04d.png";
    /** 方块槽位 sprite id(无 .png),例如 "block/memory_slot_0007" */
    private static final String BLOCK_ID_FMT  = "block/memory_slot_%04d";
    /**
     * These mirror the block formats; for example, index 7 gives "item/memory_item_slot_0007".
     */
    private static final String ITEM_KEY_FMT  = "minecraft:textures/item/memory_item_slot_%04d.png";
    private static final String ITEM_ID_FMT   = "item/memory_item_slot_%04d";

    /** 槽位闲置回收时间(毫秒)。 */
    private static final long TTL_MS = 30_000L;

    /** 方块侧:方块图集中的 1024 个槽位。 */
    private static final AtlasSlotPool BLOCK_POOL = new AtlasSlotPool("方块",
        LiveSpriteUpdater::blockAtlas, BLOCK_KEY_FMT, BLOCK_ID_FMT, BLOCK_SLOTS, TTL_MS, null,
        true);

    /** 物品侧:物品图集中的 256 个槽位,变化时刷新图标。 */
    private static final AtlasSlotPool ITEM_POOL = new AtlasSlotPool("物品",
        LiveSpriteUpdater::itemsAtlas, ITEM_KEY_FMT, ITEM_ID_FMT, ITEM_SLOTS, TTL_MS,
        () -> MemoryCanvasClient.scheduleIconRefresh(), false);

    // ── 公共接口 ──────────────────────────────────────────────────────────

    /** 为方块面申请槽位。见 {@link AtlasSlotPool#acquire}. */
    public static float[] acquire(String faceKey, int[] px) { return BLOCK_POOL.acquire(faceKey, px); }

    /** 方块面当前所在槽位的 sprite。见 {@link AtlasSlotPool#spriteFor}. */
    public static class_1058 blockSpriteFor(String fixKey) { return BLOCK_POOL.spriteFor(fixKey); }

    /** 为物品图标申请槽位并返回 sprite。见 {@link AtlasSlotPool#acquireSprite}。 */
    public static class_1058 acquireItemSprite(String key, int[] px) { return ITEM_POOL.acquireSprite(key, px); }

    /** 回收过期槽位。 */
    public static void sweep() { BLOCK_POOL.sweep(); ITEM_POOL.sweep(); }

    /** 清空两个槽位池并重置状态报告。 */
    public static void clear() { BLOCK_POOL.clear(); ITEM_POOL.clear(); reportedFor = null; missTicks = 0; }

    public static int used() { return BLOCK_POOL.used(); }       // 方块槽用量
    public static int usedItems() { return ITEM_POOL.used(); }    // 物品槽用量


    // ── 状态报告 ───────────────────────────────────────────────────────────

    // 每个方块图集报告一次:槽位池就绪后延迟一段时间再探测;迟迟未就绪则报告不可用。
    private static boolean reported = false;
    private static int missTicks = 0;
    private static final int MISS_TICKS_BEFORE_FAIL = 60;   // 未就绪多少 tick 后报告不可用
    private static int readyTicks = 0;
    private static final int REPORT_DELAY_TICKS = 40;   // ≈2s
    private static Object reportedFor = null;            // 已报告过的方块图集

    /**
     * Trace: with both pools ready from the start, the 40th call per atlas runs the probes. If
     * either pool is not ready, the 60th not-ready call reports failure. The two counters advance
     * independently within one atlas.
     */
    public static void reportOnce() {
        var currentBlocks = LiveSpriteUpdater.blockAtlas();
        if (currentBlocks == null) return;
        // A different atlas object resets all counters, so each atlas gets its own report.
        if (reportedFor != currentBlocks) { reportedFor = currentBlocks; reported = false; missTicks = 0; readyTicks = 0; }
        if (reported) return;

        boolean ok;
        if (BLOCK_POOL.ready() && ITEM_POOL.ready()) {
            if (++readyTicks < REPORT_DELAY_TICKS) return;
            // A non-short-circuit & makes both probeOnce calls run even when the first one fails.
            ok = BLOCK_POOL.probeOnce() & ITEM_POOL.probeOnce();   // 两个池都要探测
        } else {
            if (++missTicks < MISS_TICKS_BEFORE_FAIL) return;
            ok = false;
        }
        // reported is set before the player check, so with no player the message is dropped and
        // not retried for this atlas.
        reported = true;
        var p = class_310.method_1551().field_1724;
        if (p == null) return;
        p.method_7353(ok
            ? class_2561.method_43470("§a[绘忆] 图集槽位已启用 §7· 方块 " + BLOCK_POOL.used() + "/" + BLOCK_SLOTS
                + " · 物品 " + ITEM_POOL.used() + "/" + ITEM_SLOTS + " · build " + BUILD)
            : class_2561.method_43470("§c[绘忆] 槽位不可用，已回退(会略暗) §7· build " + BUILD + " §7· 请把这行发给开发者"),
            false);
    }
}
