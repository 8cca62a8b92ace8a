/*
 * Keeps the client's record of painted blocks and entities, hand-drawn pixels per texture key, and
 * per-author counts. PaintSync packets feed this record, and renderers, mixins and the HUD read
 * it. Each sync runs on the client thread. A snapshot resets the block, entity, dedupe and author
 * state, then merges the packet's lists. Only pixels that differ from the last applied copy are
 * pushed through PaintedTextureManager and LiveSpriteUpdater. On disconnect the caches are cleared
 * and a flag is set; the end-of-tick handler then whitens this session's keys, and it re-applies
 * every drawn pixel whenever the block atlas reference changes.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.PaintOpenAckPayload;
import cn.ixvemex.generated.memorycanvas.PaintSyncPayload;
import cn.ixvemex.generated.memorycanvas.RenderStatePainted;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10017;
import net.minecraft.class_1059;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1510;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * 客户端入口:接收服务端的 PaintSync / PaintOpenAck,维护已画方块、实体与手绘像素缓存,
 * 并把手绘像素写回图集;同时注册 HUD 与每 tick 的图集监视。
 */
public final class MemoryCanvasClient implements ClientModInitializer {

    /**
     * Every atlas write in this class ends with this call, so cached GUI icons are rebuilt from
     * the new sprites.
     */
    public static void scheduleIconRefresh() {
        GuiIconCache.request();
    }

    /** 本会话画亮过、退世界时恢复为白色的 key 池。 */
    private static final Set<String> SESSION_PAINTED = new HashSet<>();

    /** 退世界时回写的纯白像素(16×16)。 */
    private static final int[] WHITE_PIXELS = new int[16 * 16];
    static { java.util.Arrays.fill(WHITE_PIXELS, 0xFFFFFFFF); }

    /** 断开连接时只置标志;白化在 client tick 中执行。 */
    private static volatile boolean pendingWhiteRestore = false;

    /**
     * The count is taken before the pool is cleared so the log can report it; clearing means the
     * next restore only whitens keys painted after this one.
     */
    private static void restoreWhiteSession() {
        int n = SESSION_PAINTED.size();
        for (String key : SESSION_PAINTED) LiveSpriteUpdater.apply(key, WHITE_PIXELS);
        SESSION_PAINTED.clear();
        scheduleIconRefresh();
        if (n > 0) org.slf4j.LoggerFactory.getLogger("memory_canvas")
            .info("MemoryCanvas: restored {} painted key(s) to white (world switch)", n);
    }

    /**
     * The flag is volatile, so the tick handler sees the write whatever thread the disconnect
     * callback runs on.
     */
    private static void scheduleWhiteRestore() { pendingWhiteRestore = true; }


    // ── 权威缓存 ─────────────────
    private static final Set<Long> PAINTED_BLOCKS = new HashSet<>();
    /**
     * Keyed by the UUID from method_5667, while the block set above holds the long from
     * class_2338.method_10063.
     */
    private static final Set<UUID> PAINTED_ENTITIES = new HashSet<>();
    /** 作者 → 作品数(来自 PaintSync 的 authors/authorCounts),供 {@link ProgressHud} 显示。 */
    private static final Map<String, Integer> AUTHORS = new HashMap<>();

    /** 服务端下发的"这个世界里已画过多少件"(PaintSync.counted),HUD「已记住」的来源。 */
    private static int WORLD_COUNTED = 0;

    /** key → 手绘像素。 */
    private static final Map<String, int[]> DRAWN = new HashMap<>();

    /** key → 上次已应用的像素副本,用于 PaintSync 去重:像素未变就不重新写入图集。 */
    private static final Map<String, int[]> LAST_APPLIED = new HashMap<>();

    /** 上次见到的方块图集;引用变化(图集重载)时全量重新应用手绘像素。 */
    private static class_1059 lastBlockAtlas;

    /**
     * Registration order: block renderer, HUD, tick watcher, the two packet receivers, then the
     * disconnect hook.
     */
    public void onInitializeClient() {
        BlockEntityRendererRegistry.register(
                cn.ixvemex.generated.memorycanvas.GeneratedMod.PAINTED_BLOCK_ENTITY,
                MemoryBlockRenderer::new);

        // 进度看板:屏幕角落显示已记住份数与作者统计
        HudRenderCallback.EVENT.register((ctx, tickCounter) -> ProgressHud.render(ctx));

        registerAtlasReloadWatcher();

        ClientPlayNetworking.registerGlobalReceiver(PaintSyncPayload.ID, (p, c) ->
            c.client().execute(() -> {
                if (p.snapshot()) {
                    PAINTED_BLOCKS.clear();
                    PAINTED_ENTITIES.clear();
                    // DRAWN is not cleared on a snapshot, so earlier pixels stay available;
                    // emptying LAST_APPLIED makes every key in this snapshot count as changed, so
                    // each is rewritten.
                    LAST_APPLIED.clear();
                    AUTHORS.clear();
                    WORLD_COUNTED = p.counted();   // 快照:直接采用服务端计数
                } else if (p.counted() > 0 || !p.drawnKeys().isEmpty()) {
                    // 增量:有计数或有新画时才更新计数
                    WORLD_COUNTED = p.counted();
                }
                // Blocks and entities are only added, never removed, by an incremental sync;
                // duplicate entries collapse in the sets.
                PAINTED_BLOCKS.addAll(p.blocks());
                PAINTED_ENTITIES.addAll(p.entities());

                // drawnKeys and drawnPixels are parallel lists read by the same index, so they
                // must have equal length.
                for (int idx = 0; idx < p.drawnKeys().size(); idx++) {
                    String key = p.drawnKeys().get(idx);
                    int[] px = p.drawnPixels().get(idx);

                    // 不论是否变化都登记到 DRAWN;只有像素变化时才重新写入图集
                    boolean changed = !java.util.Arrays.equals(LAST_APPLIED.get(key), px);
                    // DRAWN keeps the packet's array, and LAST_APPLIED keeps a clone, so a later
                    // change made through putDrawn or drawnPixels cannot hide a real difference. A
                    // key seen for the first time has no previous copy: Arrays.equals(null, px) is
                    // false for a non-null px, so it counts as changed.
                    DRAWN.put(key, px);
                    LAST_APPLIED.put(key, px.clone());
                    if (changed) {
                        SESSION_PAINTED.add(key);   // 记录本会话画亮过的 key,退世界时白化

                        // The dynamic texture is registered, with its own hash dedupe, before the
                        // live sprite is patched, so both hold the new pixels.
                        PaintedTextureManager.getOrRegister(key, px);
                        LiveSpriteUpdater.apply(key, px);

                        // 物品贴图同时应用到同家族的物品
                        if (key.contains("textures/item/")) {
                            LiveSpriteUpdater.applyItemFamily(key, px);
                        }
                        scheduleIconRefresh();
                    }
                }

                // 作者作品数,供 ProgressHud
                for (int idx = 0; idx < p.authors().size(); idx++) {
                    // authors and authorCounts are parallel lists. put overwrites an existing
                    // author's count; an incremental sync only adds or replaces authors.
                    AUTHORS.put(p.authors().get(idx), p.authorCounts().get(idx));
                }
            }));

        // 服务端确认打开画布
        ClientPlayNetworking.registerGlobalReceiver(PaintOpenAckPayload.ID,
                (p, c) -> c.client().execute(() -> MemoryBrushClient.onOpenAck(p)));

        // 退服/切世界:安排白化本会话画亮过的 key,并清空数据缓存、纹理池与方块面缓存。
        // 回调不在 tick 中执行,因此只置标志,白化留到 tick 里做。
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            scheduleWhiteRestore();
            PAINTED_BLOCKS.clear(); PAINTED_ENTITIES.clear(); DRAWN.clear();
            LAST_APPLIED.clear();
            PaintedTextureManager.clear();
            // Nulling lastBlockAtlas makes the first tick with a world and an atlas treat that
            // atlas as new and call reapplyAll.
            MemoryFaceAtlas.clear(); lastBlockAtlas = null;
        });
    }

    /**
     * 每 tick:
     *   1) 执行待处理的白化;
     *   2) 图集引用变化 → 全量重新应用手绘像素。
     */
    private static void registerAtlasReloadWatcher() {
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            if (pendingWhiteRestore) {
                pendingWhiteRestore = false;
                // The flag is cleared before the call, so a throw is logged once and the restore
                // is not retried.
                try { restoreWhiteSession(); }
                catch (Throwable t) {
                    org.slf4j.LoggerFactory.getLogger("memory_canvas")
                        .warn("restoreWhiteSession failed", t);
                }
            }
            // This runs on every tick, even with no world loaded.
            ItemVoxel.beginFrame();
            // With no world, the remembered atlas is dropped so that rejoining triggers a full
            // reapply.
            if (c.field_1687 == null) { lastBlockAtlas = null; return; }

            class_1059 cur = currentBlockAtlas(c);
            if (cur == null) return;

            // Reporting and sweeping only run while both a world and a block atlas exist.
            MemoryFaceAtlas.reportOnce();
            MemoryFaceAtlas.sweep();                            // 回收 TTL 过期的槽位

            // This is a reference comparison, so any new atlas object (a join or a reload)
            // triggers reapplyAll and the one-time probe.
            if (cur != lastBlockAtlas) {
                lastBlockAtlas = cur;
                reapplyAll();
                probeAtlasOnce();
            }
        });
    }

    // 启动探针:只执行一次。
    private static boolean probed = false;
    private static void probeAtlasOnce() {
        // probed is never reset, so the probe runs once per client run, on the first atlas seen.
        if (probed) return;
        probed = true;
        String[] loose = {
            "minecraft:textures/block/grass_block_top.png",
            "minecraft:textures/block/grass_block_side.png",
            "minecraft:textures/block/oak_leaves.png",
            "minecraft:textures/block/stone.png",
            "minecraft:textures/block/dirt.png",
            "minecraft:textures/item/stick.png",
        };
        for (String k : loose) LiveSpriteUpdater.probeAtlas(k);
    }

    /**
     * 当前方块图集:优先用 {@link LiveSpriteUpdater#blockAtlas()},
     * 否则向客户端查询方块图集;查询失败返回 null。
     */
    private static class_1059 currentBlockAtlas(class_310 c) {
        // The LiveSpriteUpdater atlas takes priority. The client lookup is only a fallback, and a
        // throw there becomes null, so the tick does nothing that round.
        class_1059 a = LiveSpriteUpdater.blockAtlas();
        if (a != null) return a;
        try {
            return c.method_72703().method_73025(class_1059.field_5275);
        } catch (Throwable t) { return null; }
    }

    /**
     * 图集重建后重新应用所有已记录的手绘像素。
     */
    public static void reapplyAll() {
        // Every entry is rewritten, not only changed ones, and SESSION_PAINTED is left untouched.
        for (var e : DRAWN.entrySet()) LiveSpriteUpdater.apply(e.getKey(), e.getValue());
        scheduleIconRefresh();
    }



    /* ── 供 mixin / renderer 查询 ────────────────────────────────────────── */
    public static boolean isPainted(class_2338 pos) { return PAINTED_BLOCKS.contains(pos.method_10063()); }
    public static boolean isPainted(class_1297 e) {
        // 末影龙与玩家恒视为已画
        if (e instanceof class_1510
                || e instanceof class_1657) return true;
        // Any other entity counts as painted only if a sync listed its UUID.
        return PAINTED_ENTITIES.contains(e.method_5667());
    }

    /** 此 {@code key} 是否有手绘像素。 */
    public static boolean isDrawn(String key) { return DRAWN.containsKey(key); }

    /** {@code key} 的手绘像素(不拷贝);没有则为 null。调用处只读。 */
    public static int[] drawnPixels(String key) { return DRAWN.get(key); }

    /** 已记录的手绘像素条数(= DRAWN.size)。 */
    public static int drawnCount() { return DRAWN.size(); }

    /** 缓存一张手绘像素。 */
    public static void putDrawn(String key, int[] pixels) { DRAWN.put(key, pixels); }

    /** 服务端下发的"这个世界里已画过多少件"(随 {@code PaintSync.counted} 更新)。 */
    public static int worldCounted() { return WORLD_COUNTED; }

    /** 作者作品数,供 {@link ProgressHud} 作者统计。 */
    public static Map<String, Integer> authors() { return AUTHORS; }

    /**
     * 物品图标家族回退:沿下划线逐段去掉名字末尾,返回第一个已画的祖先 key 的像素,
     * 例如 {@code item/camera_x1} 回退到 {@code item/camera}。找不到则返回 null。
     */
    public static int[] drawnFamilyPixels(String key) {
        // 只处理物品贴图键(minecraft:textures/item/x.png)
        if (key == null || !key.startsWith("minecraft:textures/item/") || !key.endsWith(".png")) return null;
        // For example, "minecraft:textures/item/camera_x1.png" gives the stem "camera_x1". The
        // loop cuts at the last underscore, giving "camera", and looks that key up. If "camera" is
        // not drawn, the next lastIndexOf returns -1 and the method returns null. The full key
        // itself is never looked up, and cut <= 0 stops before an empty stem.
        String stem = key.substring("minecraft:textures/item/".length(), key.length() - ".png".length());
        while (true) {
            int cut = stem.lastIndexOf('_');
            if (cut <= 0) return null;
            stem = stem.substring(0, cut);
            int[] px = DRAWN.get("minecraft:textures/item/" + stem + ".png");
            if (px != null) return px;
        }
    }

    /** 不染白的实体种类:玩家、末影龙、末地水晶、浮漂。 */
    public static boolean exemptKind(String kindKey) {
        // A null kind returns false, so only the four exact names are exempt.
        return kindKey != null && (kindKey.equals("player") || kindKey.equals("ender_dragon")
                || kindKey.equals("end_crystal") || kindKey.equals("fishing_bobber"));
    }

    /** 实体是否染白:末影龙、玩家与豁免种类保持原色;其余未画实体染白。 */
    public static boolean shouldWhiten(class_1297 entity) {
        if (entity instanceof class_1510) return false;
        if (entity instanceof class_1657) return false;
        // This kind string is what exemptKind compares against the four names.
        String kind = class_7923.field_41177
            .method_10221(entity.method_5864()).method_12832();
        if (exemptKind(kind)) return false;
        // At this point, isPainted's own instanceof checks can no longer match, so only the UUID
        // lookup decides.
        return !isPainted(entity);   // 已画实体保持原色
    }

    /** 渲染态版本:豁免种类、玩家、末影龙与已有实体贴图手绘的种类不染白。 */
    public static boolean shouldWhiten(class_10017 state) {
        // The render state carries no UUID, so this overload decides per kind, not per entity, and
        // never consults PAINTED_ENTITIES.
        if (state.field_58171 == class_1299.field_6097
                || state.field_58171 == class_1299.field_6116) return false;
        if (state instanceof RenderStatePainted rs && exemptKind(rs.memoryCanvas$getKindKey())) return false;
        if (state instanceof RenderStatePainted rs && rs.memoryCanvas$getKindKey() != null) {
            // For example, the kind "pig" checks "minecraft:textures/entity/pig.png" in DRAWN.
            if (isDrawn("minecraft:textures/entity/" + rs.memoryCanvas$getKindKey() + ".png")) return false;   // 已有手绘实体贴图,保持原纹理
        }
        // States that are not RenderStatePainted, or that carry a null kind, always fall through
        // to whitening.
        return true;
    }
}
