/*
 * Sets up the memory canvas mod on the server: it registers the brush, memory block, rack, wrapped
 * block and template, declares the paint payload types, and installs event handlers that allow
 * block and entity interaction only once that kind of block or entity has been painted in the
 * current world. Client paint reports go to registerPaintReceiver. It either writes per-item or
 * per-block pixels directly, or takes a PaintLock, stores the key in PaintState across worlds,
 * copies it to related texture keys and broadcasts what changed. Locks are keyed by texture or
 * entity key and owned by player name, so the open, paint, close and disconnect handlers must all
 * use the same name string. A tick handler keeps exactly one brush per player and assigns item
 * paint keys.
 */
package cn.ixvemex.generated.memorycanvas;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1510;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记忆画布模组入口：注册物品/方块、网络收包、交互拦截与导出命令。
 */
public final class GeneratedMod implements ModInitializer {

    /**
     * Namespace for every registry id below, and also the logger name used by every diag line in
     * this class.
     */
    public static final String MOD_ID = "memory_canvas";

    /** 诊断开关：记录记忆命中/拒绝的原因。 */
    public static final boolean DIAG = true;

    /** 记忆笔（画笔容器）的注册键与实例。 */
    public static final class_5321<class_1792> BRUSH_KEY =
            class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(MOD_ID, "memory_brush"));
    /**
     * The brush is registered with a maximum stack size of one; dedupeBrushes also forces any
     * brush stack it keeps back to a count of one.
     */
    public static final class_1792 MEMORY_BRUSH =
            class_2378.method_39197(class_7923.field_41178, BRUSH_KEY,
                    new MemoryBrushItem(new class_1792.class_1793()
                            .method_63686(BRUSH_KEY).method_7889(1).method_7895(0)));

    /** 记忆方块。 */
    public static final class_5321<class_2248> MEMORY_BLOCK_KEY =
            class_5321.method_29179(class_7924.field_41254, class_2960.method_60655(MOD_ID, "memory_block"));
    /**
     * Static field order matters here: MEMORY_BLOCK_ITEM and the shared block entity type both
     * read MEMORY_BLOCK while they initialise, so this field must stay above them or they would
     * receive null.
     */
    public static final class_2248 MEMORY_BLOCK =
            class_2378.method_39197(class_7923.field_41175, MEMORY_BLOCK_KEY,
                    new MemoryCanvasBlock(class_4970.class_2251.method_9637()
                            .method_63500(MEMORY_BLOCK_KEY)
                            .method_9632(0.8f).method_9626(class_2498.field_11543)));

    /** 记忆方块物品。 */
    public static final class_5321<class_1792> MEMORY_BLOCK_ITEM_KEY =
            class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(MOD_ID, "memory_block"));
    /**
     * Block item that places MEMORY_BLOCK; it reuses the same id path as the block under the item
     * registry.
     */
    public static final class_1792 MEMORY_BLOCK_ITEM =
            class_2378.method_39197(class_7923.field_41178, MEMORY_BLOCK_ITEM_KEY,
                    new class_1747(MEMORY_BLOCK, new class_1792.class_1793()
                            .method_63686(MEMORY_BLOCK_ITEM_KEY).method_63685()));

    /** 记忆支架方块。 */
    public static final class_5321<class_2248> MEMORY_RACK_KEY =
            class_5321.method_29179(class_7924.field_41254, class_2960.method_60655(MOD_ID, "memory_rack"));
    /**
     * The rack is a MemoryRackBlock and is not one of the blocks handed to PAINTED_BLOCK_ENTITY,
     * so a rack position never holds a PaintedBlockEntity from that type.
     */
    public static final class_2248 MEMORY_RACK =
            class_2378.method_39197(class_7923.field_41175, MEMORY_RACK_KEY,
                    new MemoryRackBlock(class_4970.class_2251.method_9637()
                            .method_63500(MEMORY_RACK_KEY)
                            .method_9632(0.8f).method_9626(class_2498.field_11543)));

    /** 记忆支架物品：潜行右击已画过种类的方块 -> 原位换成包装方块并记住原方块。 */
    public static final class_5321<class_1792> MEMORY_RACK_ITEM_KEY =
            class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(MOD_ID, "memory_rack"));
    public static final class_1792 MEMORY_RACK_ITEM =
            class_2378.method_39197(class_7923.field_41178, MEMORY_RACK_ITEM_KEY,
                    new class_1747(MEMORY_RACK, new class_1792.class_1793()
                            .method_63686(MEMORY_RACK_ITEM_KEY).method_63685()));

    /** 记忆包装方块：承载被替换的原方块。 */
    public static final class_5321<class_2248> MEMORY_WRAPPED_KEY =
            class_5321.method_29179(class_7924.field_41254, class_2960.method_60655(MOD_ID, "memory_wrapped"));
    /**
     * The wrapped block uses the MemoryCanvasBlock class like MEMORY_BLOCK, so blockKindDrawn
     * counts it as drawn and convertToMemoryBlock ignores it. It also shares the block entity type
     * below, which stores the replaced origin state.
     */
    public static final class_2248 MEMORY_WRAPPED =
            class_2378.method_39197(class_7923.field_41175, MEMORY_WRAPPED_KEY,
                    new MemoryCanvasBlock(class_4970.class_2251.method_9637()
                            .method_63500(MEMORY_WRAPPED_KEY)
                            .method_9632(0.8f).method_9626(class_2498.field_11543)));

    /** 涂饰方块的方块实体（记忆方块与包装方块共用）。 */
    public static final class_2591<PaintedBlockEntity> PAINTED_BLOCK_ENTITY =
            class_2378.method_10230(class_7923.field_41181,
                    class_2960.method_60655(MOD_ID, "painted"),
                    FabricBlockEntityTypeBuilder.create(PaintedBlockEntity::new,
                            MEMORY_BLOCK, MEMORY_WRAPPED).build());

    /** 记忆模板物品。 */
    public static final class_5321<class_1792> MEMORY_TEMPLATE_KEY =
            class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(MOD_ID, "memory_template"));
    /**
     * Templates stack to 16, unlike the single brush.
     */
    public static final class_1792 MEMORY_TEMPLATE =
            class_2378.method_39197(class_7923.field_41178, MEMORY_TEMPLATE_KEY,
                    new MemoryTemplateItem(new class_1792.class_1793()
                            .method_63686(MEMORY_TEMPLATE_KEY).method_7889(16)));

    /**
     * Both denial texts are translatable keys resolved on the client; deny sends them as
     * action-bar messages.
     */
    public static final class_2561 FORGET_BLOCK = class_2561.method_43471("memory_canvas.deny.block");
    public static final class_2561 FORGET_ENTITY = class_2561.method_43471("memory_canvas.deny.entity");

    /**
     * Payload types must be registered in PayloadTypeRegistry before any receiver for them is
     * registered or any packet is sent. That is why the five register calls come before
     * registerPaintReceiver and registerOpenLockReceiver. Sync and open-ack go server to client;
     * request, open and close go client to server.
     */
    @Override
    public void onInitialize() {
        ItemPaint.register();
        PayloadTypeRegistry.playS2C().register(PaintSyncPayload.ID, PaintSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PaintOpenAckPayload.ID, PaintOpenAckPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PaintRequestPayload.ID, PaintRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PaintOpenPayload.ID, PaintOpenPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PaintClosePayload.ID, PaintClosePayload.CODEC);
        PaintState.register();
        PaintNetworking.registerServer();
        registerEvents();
        registerCommands();
        registerPaintReceiver();
        registerOpenLockReceiver();
        // 玩家下线：释放这个人名下的所有锁。
        // 用玩家名，与加锁时同一来源，key 必然对得上。
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                PaintLock.releaseAllFor(handler.method_32311().method_5477().getString()));
    }

    /**
     * 服务端接收客户端的"画完一笔"上报。
     * 先处理逐物品/逐方块键；其余键需抢到锁后写入 PaintState，同步关联键，并广播变化。
     */
    private static void registerPaintReceiver() {
        ServerPlayNetworking.registerGlobalReceiver(PaintRequestPayload.ID, (payload, context) -> {
            // Receivers run on the network thread; execute moves the work onto the server thread
            // so PaintState, world and lock access happen in tick order.
            context.server().execute(() -> {
                class_3222 player = context.player();
                if (player == null) return;
                String key = payload.key();
                // The player name is the lock owner string, taken from the same source as in the
                // open/close receivers and the disconnect release.
                String pname = player.method_5477().getString();

                // 逐物品键 memory_canvas:peritem/<id>、逐方块键 memory_canvas:perblock/<pos>_<face>
                if (handlePerItemPaint(player, key, payload.pixels())) return;
                // Both handlers return true for any key carrying their prefix, even when they
                // reject the data. A malformed per-item or per-block report is therefore consumed
                // here, never takes a lock and never reaches the texture-key branches.
                if (handlePerBlockPaint(player, key, payload.pixels())) return;

                // 方块键：记录画过的方块 id
                String paintedBlockId = payload.blockId();
                // The drawn block id is recorded before the lock check and independently of it; a
                // null or empty id records nothing.
                if (paintedBlockId != null && !paintedBlockId.isEmpty())
                    PaintState.putDrawnBlockAcross(context.server(), paintedBlockId);
                // On failure nothing is written; the player sees the current owner's name, or "?"
                // when currentOwner returns null.
                if (!PaintLock.tryAcquire(key, pname, 10_000L)) {
                    String owner = PaintLock.currentOwner(key);
                    player.method_7353(class_2561.method_43469(
                            "memory_canvas.msg.painting", owner == null ? "?" : owner), true);
                    return;
                }
                int[] px = payload.pixels();
                // 记下画前快照，再写入玩家所在世界并跨世界同步
                Map<String, int[]> before = new HashMap<>(PaintState.get(player.method_51469()).drawn());
                // This is the only write that carries the player name and is counted. Every alias
                // write below uses the NoCount variant, so one stroke advances progress once
                // however many keys it fans out to.
                PaintState.putDrawnAcross(context.server(), player.method_51469(), key, px, player.method_5477().getString());
                // 多状态方块：同组贴图键一并写入，不计进度
                if (key.startsWith("minecraft:textures/block/") && key.endsWith(".png")) {
                    // For example, painting redstone_dust_line0.png returns the dot, line0, line1
                    // and overlay keys, and the loop writes the three that differ. A key outside
                    // any group yields only itself, so the loop writes nothing.
                    for (String gk : stateGroupKeys(key)) {
                        if (gk.equals(key)) continue; // 本键已写入
                        PaintState.putDrawnNoCountAcross(context.server(), gk, px);
                    }
                    // 同家族覆盖(台阶↔木板等变形共用一张画)，不重复计进度
                    String famBlock = paintedBlockId; // blockId 随上报带来
                    // Family keys come from the reported block id, not from the texture key, so
                    // the same texture reported with a different block id can reach a different
                    // family.
                    for (String famKey : BlockFamilies.textureKeysForBlock(famBlock)) {
                        if (famKey.equals(key)) continue; // 本键已写入
                        PaintState.putDrawnNoCountAcross(context.server(), famKey, px);
                    }
                    // 草块侧面叠加层：写草块侧面键即同步 overlay 层
                    if (key.equals("minecraft:textures/block/grass_block_side.png"))
                        PaintState.putDrawnNoCountAcross(context.server(),
                                "minecraft:textures/block/grass_block_side_overlay.png", px);
                    // 写入诊断：统计透明/不透明/非白像素，逐笔定位
                    int nonDefault = 0; int opaque = 0; int transparent = 0;
                    // First pixel, or 0 for an empty array, logged in upper-case hex.
                    int sample = px.length > 0 ? px[0] : 0;
                    for (int v : px) {
                        // Alpha is the top byte. Alpha 0 counts as transparent and anything else
                        // as opaque; opaque pixels other than 0xFFFFFFFF count as non-white. For
                        // example, 0x80FF0000 has alpha 0x80, so it is opaque and non-white.
                        int a = (v >>> 24) & 0xFF;
                        if (a == 0) transparent++;
                        else {
                            opaque++;
                            if (v != 0xFFFFFFFF) nonDefault++;
                        }
                    }
                    org.slf4j.LoggerFactory.getLogger(MOD_ID).info(
                            "[diag] 写入 key={} blockId={} 像素数={} 不透明={} 透明={} 非白={} 首像素=0x{}",
                            key, paintedBlockId, px.length, opaque, transparent, nonDefault, Integer.toHexString(sample).toUpperCase());
                } else if (key.startsWith("minecraft:textures/item/") && key.endsWith(".png")) {
                    // 画了物品图标 → 同步实体纹理 entity/<kind>.png
                    String id = key.substring("minecraft:textures/item/".length(), key.length()-4);
                    // For example, minecraft:textures/item/egg.png gives id "egg" (the last four
                    // characters, ".png", are cut), and the pixels are also written to
                    // minecraft:textures/entity/egg.png.
                    String entityTex = "minecraft:textures/entity/" + id + ".png";
                    PaintState.putDrawnNoCountAcross(context.server(), entityTex, px);
                } else if (key.startsWith("minecraft:textures/entity/") && key.endsWith(".png")) {
                    // 画了实体纹理 → 同步多级路径别名（entity/cow/cow.png ↔ entity/cow.png）
                    String p = key.substring("minecraft:textures/entity/".length(), key.length()-4);
                    String[] parts = p.split("/");
                    // Only the last path segment is kept. For entity/pig/pig.png, p is "pig/pig"
                    // and name is "pig"; alt1 equals the key and is skipped, and alt2
                    // entity/pig.png is written. A deeper path such as entity/a/b/c.png uses only
                    // "c".
                    String name = parts[parts.length-1];
                    // 用最后一级名：entity/cow/cow.png → entity/cow.png；entity/cow.png 保持
                    String alt1 = "minecraft:textures/entity/" + name + "/" + name + ".png";
                    String alt2 = "minecraft:textures/entity/" + name + ".png";
                    for (String alt : new String[]{alt1, alt2}) {
                        if (alt.equals(key)) continue;
                        PaintState.putDrawnNoCountAcross(context.server(), alt, px);
                    }
                }
                // 箱子家族：写单层或大箱子左/右任一键，即同步该家族的全部三张纹理。
                // 仅对有大箱子的家族这么做（末影箱无 left/right）。
                if (key.startsWith("minecraft:textures/entity/chest/") && key.endsWith(".png")) {
                    String prefix = "minecraft:textures/entity/chest/";
                    // For example, copper_exposed_left.png gives stem "copper_exposed_left", which
                    // is trimmed to "copper_exposed". chestHasDouble accepts it, so
                    // copper_exposed.png and copper_exposed_right.png are written as well.
                    String stem = key.substring(prefix.length(), key.length() - 4);
                    // 去掉 _left / _right 后缀，归一到家族名
                    if (stem.endsWith("_left")) stem = stem.substring(0, stem.length() - "_left".length());
                    else if (stem.endsWith("_right")) stem = stem.substring(0, stem.length() - "_right".length());
                    // Families rejected here, such as ender, get no extra writes from this block.
                    if (chestHasDouble(stem)) {
                        for (String suffix : new String[]{"", "_left", "_right"}) {
                            String alt = prefix + stem + suffix + ".png";
                            if (alt.equals(key)) continue;
                            PaintState.putDrawnNoCountAcross(context.server(), alt, px);
                        }
                    }
                }
                // 水：still/flow/overlay 同步；熔岩：still/flow 同步
                if (key.startsWith("minecraft:textures/block/water_")) {
                    // Any key starting with water_ triggers this, with no .png check, and the
                    // matching key itself is skipped among still, flow and overlay.
                    for (String s : new String[]{"still","flow","overlay"}) {
                        String alt = "minecraft:textures/block/water_" + s + ".png";
                        if (alt.equals(key)) continue;
                        PaintState.putDrawnNoCountAcross(context.server(), alt, px);
                    }
                } else if (key.startsWith("minecraft:textures/block/lava_")) {
                    for (String s : new String[]{"still","flow"}) {
                        String alt = "minecraft:textures/block/lava_" + s + ".png";
                        if (alt.equals(key)) continue;
                        PaintState.putDrawnNoCountAcross(context.server(), alt, px);
                    }
                }
                // 月相：画任一相即八相同步
                if (key.startsWith("minecraft:textures/environment/celestial/moon/")) {
                    // Any key under the moon folder triggers this; all eight phase keys are
                    // written, skipping only one equal to the key itself.
                    String[] phases = {"new_moon","waxing_crescent","first_quarter","waxing_gibbous",
                                       "full_moon","waning_gibbous","third_quarter","waning_crescent"};
                    for (String s : phases) {
                        String alt = "minecraft:textures/environment/celestial/moon/" + s + ".png";
                        if (alt.equals(key)) continue;
                        PaintState.putDrawnNoCountAcross(context.server(), alt, px);
                    }
                }
                // 画了实体纹理 → 同种已被关闭 AI 的生物恢复 AI
                if (key.startsWith("minecraft:textures/entity/") && key.endsWith(".png")) {
                    // The last segment is compared with entity type registry paths.
                    // entity/pig/pig.png yields "pig". A chest key such as entity/chest/normal.png
                    // yields "normal", which matches only if some entity type has that path.
                    String rel = key.substring("minecraft:textures/entity/".length(), key.length()-4);
                    String[] parts = rel.split("/");
                    restoreAiForKind(context.server(), parts[parts.length-1]);
                }
                // 广播：比较画前后，内容变了就广播——含"重画回全白"这种擦除
                Set<String> changed = new HashSet<>();
                // Only keys in the map after writing are checked. A key counts as changed when it
                // is absent from the snapshot or its array differs element by element, so keys
                // missing after the write are never reported.
                for (var e : PaintState.get(player.method_51469()).drawn().entrySet()) {
                    int[] oldPx = before.get(e.getKey());
                    if (oldPx != null && Arrays.equals(oldPx, e.getValue())) continue;
                    changed.add(e.getKey());
                }
                PaintNetworking.broadcastDrawnKeys(player, changed);

                // 画完释放本人持有的锁
                if (pname.equals(PaintLock.currentOwner(key))) PaintLock.release(key);
                // The done message is reached only on the locked texture path; the per-item and
                // per-block handlers return earlier without it.
                player.method_7353(class_2561.method_43471("memory_canvas.msg.done"), true);
            });
        });
    }

    /**
     * 某种类的实体纹理画完后，恢复各世界中该种类已被关闭 AI 的生物（末影龙除外）。
     */
    private static void restoreAiForKind(MinecraftServer server, String kindPath) {
        // kindPath is an entity type path without namespace, for example "pig".
        if (kindPath == null || kindPath.isEmpty()) return;
        int restored = 0;
        // Scans every loaded entity in every server world, so cost grows with the total entity
        // count; it runs once per texture-key stroke on an entity texture.
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                // Only class_1308 instances are touched, and class_1510 is skipped; the
                // ENTITY_LOAD handler never flags class_1510 either.
                if (!(entity instanceof class_1308 mob) || entity instanceof class_1510) continue;
                // Only the path is compared, so entity types from different namespaces that share
                // a path are all restored.
                String path = class_7923.field_41177.method_10221(entity.method_5864()).method_12832();
                if (!path.equals(kindPath)) continue;
                // method_5987 reads the flag that ENTITY_LOAD sets; only flagged mobs are cleared
                // and counted.
                if (!mob.method_5987()) continue; // AI 本就开着
                mob.method_5977(false);
                restored++;
            }
        }
        // Logged only when at least one mob was restored.
        if (restored > 0)
            org.slf4j.LoggerFactory.getLogger(MOD_ID).info(
                    "[diag] 种类 {} 绘制完成，恢复 {} 个生物的 AI", kindPath, restored);
    }

    /**
     * 逐物品笔刷：key = memory_canvas:peritem/<id>。
     * 在玩家主背包与双手中找带此 id 的物品，写入其像素。
     * 返回 true 表示这是逐物品键（已处理，不走方块/实体分支）。
     */
    private static boolean handlePerItemPaint(class_3222 player, String key, int[] pixels) {
        final String prefix = "memory_canvas:peritem/";
        if (key == null || !key.startsWith(prefix)) return false;
        // Exactly 256 ints are required; any other length, or null, is consumed and dropped.
        if (pixels == null || pixels.length != 256) return true;
        String id = key.substring(prefix.length());
        class_1799 target = null;
        // Search order: first match in the main inventory list, then the offhand stack
        // (method_6079), then the main-hand stack (method_6047).
        for (class_1799 st : player.method_31548().method_67533()) {
            if (id.equals(st.method_58694(ItemPaint.MEMORY_KEY))) { target = st; break; }
        }
        if (target == null && id.equals(player.method_6079().method_58694(ItemPaint.MEMORY_KEY)))
            target = player.method_6079();
        if (target == null && id.equals(player.method_6047().method_58694(ItemPaint.MEMORY_KEY)))
            target = player.method_6047();
        if (target == null) return true; // 找不到这件物品：丢弃
        // Pixels go straight onto the found stack; this path takes no lock and does no broadcast.
        ItemPaint.putPixels(target, pixels);
        org.slf4j.LoggerFactory.getLogger(MOD_ID).info(
                "[diag] 逐物品写入 item={} key={} {}", target.method_7909(), id, PaletteTextures.pixelStats(pixels));
        return true;
    }

    /**
     * 逐方块笔刷：改单个方块某一面的像素。key = memory_canvas:perblock/<posKey>_<face>。
     * 服务端校验该位置是带 BE 的记忆方块、面号与像素合法，写入并通知客户端。
     * 返回 true 表示这是逐方块键（已处理，不走后续分支）。
     */
    private static boolean handlePerBlockPaint(class_3222 player, String key, int[] pixels) {
        final String prefix = "memory_canvas:perblock/";
        if (key == null || !key.startsWith(prefix)) return false;
        if (pixels == null || pixels.length != 256) return true;
        String rest = key.substring(prefix.length());
        // For example, memory_canvas:perblock/-4611686018427387904_3 leaves rest
        // "-4611686018427387904_3". The last '_' splits it into packed position
        // -4611686018427387904 and face 3; a leading minus sign parses fine because only '_'
        // separates the parts.
        int sep = rest.lastIndexOf('_');
        // No '_' at all (-1), or one at index 0 with no position before it, is rejected.
        if (sep <= 0) return true;
        long packed;
        int face;
        try { packed = Long.parseLong(rest.substring(0, sep)); face = Integer.parseInt(rest.substring(sep + 1)); }
        catch (NumberFormatException e) { return true; }
        // Six face indices, 0 to 5, are accepted.
        if (face < 0 || face >= 6) return true;
        // The long is unpacked into a block position by method_10092.
        class_2338 pos = class_2338.method_10092(packed);
        class_3218 world = player.method_51469();
        if (!world.method_22340(pos)) return true; // 区块未加载：丢弃
        // Both the block entity and the block class must match. A PaintedBlockEntity under another
        // block, or a MemoryCanvasBlock without one, is rejected.
        if (!(world.method_8321(pos) instanceof PaintedBlockEntity be)) return true;
        if (!(world.method_8320(pos).method_26204() instanceof MemoryCanvasBlock)) return true;
        org.slf4j.LoggerFactory.getLogger(MOD_ID).info(
                "[diag] 逐方块写入 pos={} 面={} {}", pos.method_23854(), face, PaletteTextures.pixelStats(pixels));
        // The block entity is marked dirty and the position queued for resend to clients
        // (method_14128) only when put returns true.
        if (be.put(face, pixels)) {
            world.method_8524(pos);
            world.method_14178().method_14128(pos);
        }
        return true;
    }

    /** 玩家打开/关闭画布：抢/释放锁（独占编辑），并回传打开结果。 */
    private static void registerOpenLockReceiver() {
        ServerPlayNetworking.registerGlobalReceiver(PaintOpenPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                if (player == null) return;
                String key = payload.key();
                String pname = player.method_5477().getString();
                // currentOwner is read before acquiring, so the open is refused only when another
                // player holds the key.
                String owner = PaintLock.currentOwner(key);
                if (owner != null && !owner.equals(pname)) {
                    ServerPlayNetworking.send(player, new PaintOpenAckPayload(key, false, owner));
                    player.method_7353(class_2561.method_43469("memory_canvas.msg.painting", owner), true);
                } else {
                    // The open lock uses a 300_000 duration, against 10_000 per stroke and 60_000
                    // for entities; the ack reports the open as accepted.
                    PaintLock.tryAcquire(key, pname, 300_000L);
                    ServerPlayNetworking.send(player, new PaintOpenAckPayload(key, true, null));
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(PaintClosePayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                if (player == null) return;
                String key = payload.key();
                String pname = player.method_5477().getString();
                // Close releases the key only when the caller owns it, so a stray close cannot
                // drop another player's lock.
                if (pname.equals(PaintLock.currentOwner(key))) PaintLock.release(key);
            });
        });
    }

    private static void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(class_2170.method_9247("zphoto")
                .then(class_2170.method_9247("export")
                    .executes(ctx -> {
                        try {
                            Path gameDir = FabricLoader.getInstance().getGameDir();
                            // Exports the drawn map of the command source's world, so running it
                            // in another dimension exports that dimension's paintings.
                            java.util.Map<String, int[]> drawn = PaintState.get(ctx.getSource().method_9225()).drawn();
                            if (drawn == null || drawn.isEmpty()) {
                                ctx.getSource().method_9226(() -> class_2561.method_43471("memory_canvas.cmd.none"), false);
                                return 0;
                            }
                            // The output path is always
                            // gameDir/resourcepacks/memory_canvas_export.zip.
                            Path out = gameDir.resolve("resourcepacks").resolve("memory_canvas_export.zip");
                            ZipUtil.zipPixels(drawn, out);
                            ctx.getSource().method_9226(() -> class_2561.method_43469(
                                    "memory_canvas.cmd.exported", drawn.size(), out.toAbsolutePath().toString()), false);
                            // Returns 1 on export and 0 when there is nothing to export or the
                            // export failed.
                            return 1;
                        } catch (Exception e) {
                            // Any exception from resolving the path or writing the zip is reported
                            // to the command source with its message.
                            ctx.getSource().method_9226(() -> class_2561.method_43469("memory_canvas.cmd.failed", e.getMessage()), false);
                            return 0;
                        }
                    })))
        );
    }

    private static void registerEvents() {
        // ---- 生命周期：始终保证持有记忆笔 ----
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            giveBrush(player);
            // The full snapshot is sent on join; later strokes arrive as per-key broadcasts.
            PaintNetworking.sendSnapshot(player); // 上线把已有画作一次性下发
        });
        // After respawn the player object is new, so the brush check and snapshot are repeated on
        // it.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            giveBrush(newPlayer);
            PaintNetworking.sendSnapshot(newPlayer); // 重生后重发
        });
        // COPY_FROM only checks the brush; the snapshot is left to AFTER_RESPAWN.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> giveBrush(newPlayer));
        // 换世界：画作按世界存，重发快照
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> {
            giveBrush(player);
            PaintNetworking.sendSnapshot(player);
        });

        // 实体加载：掉落的记忆笔直接清除；种类未画过的生物关闭 AI（末影龙除外）
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof class_1542 item && MemoryBrushItem.isBrush(item.method_6983())) {
                // Dropped brush entities are discarded as soon as they load, and the next tick's
                // dedupeBrushes gives the owner a new one if none is left.
                item.method_31472();
            } else if (entity instanceof class_1308 mob
                    && !(entity instanceof class_1510) && !entityKindPainted(world, entity)) {
                // Mobs of unpainted kinds are flagged on every load. paintEntity clears the flag
                // for one mob, and restoreAiForKind clears it for a whole kind.
                mob.method_5977(true);
            }
        });
        // 实体卸载：种类未画过的生物恢复 AI 标记
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (entity instanceof class_1308 mob
                    && !(entity instanceof class_1510) && !entityKindPainted(world, entity)) {
                // Unload clears the flag for kinds that are still unpainted, so the flag is only
                // set while the mob is loaded and is set again on its next load.
                mob.method_5977(false);
            }
        });

        // 每 tick 去重记忆笔并校双手；每 KEY_SCAN_PERIOD_TICKS tick 全扫主背包
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // method_3780 is the server tick counter. With a period of 10, ticks 0, 10, 20 and so
            // on also scan the main inventory; other ticks check only the hands.
            boolean fullScan = server.method_3780() % KEY_SCAN_PERIOD_TICKS == 0;
            for (class_3222 player : server.method_3760().method_14571()) {
                // Runs every tick for every online player; this is also how a player without a
                // brush gets one.
                dedupeBrushes(player);
                ensureItemPaintKeys(player, fullScan); // 为已标记但无记忆键的物品领键
            }
        });

        // ---- 方块点击 ----
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // On the client, or for non-server players, the callback passes (field_5811) and lets
            // normal handling continue; denial is decided only on the server.
            if (world.method_8608() || !(player instanceof class_3222 sp)) {
                return class_1269.field_5811;
            }
            // Holding the brush skips the painted check entirely.
            if (MemoryBrushItem.isBrush(player.method_5998(hand))) {
                return class_1269.field_5811;
            }
            // Wrapped positions are always allowed, whatever block they carry.
            if (MemoryCanvasBlock.isWrapped(world, pos)) return class_1269.field_5811;
            if (blockKindDrawn(world, world.method_8320(pos))) return class_1269.field_5811;
            diagDeny(world, world.method_8320(pos));
            // deny shows the message and returns field_5814, cancelling the attack.
            return deny(sp, FORGET_BLOCK);
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // 潜行 + 手持记忆支架物品：右击把这一格就地换成包装方块(记住被覆盖的原方块)。
            if (player instanceof class_3222 sp
                    && sp.method_5715() && sp.method_5998(hand).method_31574(MEMORY_RACK_ITEM)) {
                // Conversion runs before the side check. On the client the player is not a
                // class_3222, so it only happens on the server. null (memory block or air) falls
                // through to the normal check; a refusal returns field_5814 from deny.
                class_1269 r = convertToMemoryBlock(sp, hand, hit.method_17777());
                if (r != null) return r;
            }
            if (world.method_8608() || !(player instanceof class_3222 sp)) {
                return class_1269.field_5811;
            }
            if (MemoryBrushItem.isBrush(player.method_5998(hand))) {
                return class_1269.field_5811;
            }
            if (MemoryCanvasBlock.isWrapped(world, hit.method_17777())) return class_1269.field_5811;
            // Use of a block follows the same order as attacking it: brush, then wrapped, then
            // painted kind, then deny.
            if (blockKindDrawn(world, world.method_8320(hit.method_17777()))) return class_1269.field_5811;
            diagDeny(world, world.method_8320(hit.method_17777()));
            return deny(sp, FORGET_BLOCK); // 没画过 -> 拒绝
        });

        // ---- 实体点击 ----
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Brush attacks return before the side check, so they apply on both sides: exempt
            // entities get field_5814 and all others field_5812.
            if (MemoryBrushItem.isBrush(player.method_5998(hand))) {
                // 拿刷子攻击：豁免实体拒绝，其余视为已处理
                if (isEntityAlwaysNormal(entity)) return class_1269.field_5814;
                return class_1269.field_5812;
            }
            // 非刷子：服务端查验
            if (world.method_8608() || !(player instanceof class_3222 sp)) {
                return class_1269.field_5811;
            }
            // 豁免实体、种类已画过的实体、玩家自身放行
            if (isEntityAlwaysNormal(entity) || entityKindPainted(world, entity) || entity == player) return class_1269.field_5811;
            return deny(sp, FORGET_ENTITY); // 认不出 -> 拒绝
        });
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Every brush use on an entity is logged, on both sides.
            if (MemoryBrushItem.isBrush(player.method_5998(hand))) {
                org.slf4j.LoggerFactory.getLogger(MOD_ID).info(
                    "[diag] UseEntityCallback isClient={} 豁免={} 实体={}",
                    world.method_8608(), isEntityAlwaysNormal(entity),
                    class_7923.field_41177.method_10221(entity.method_5864()).method_12832());
                if (isEntityAlwaysNormal(entity)) return class_1269.field_5814;
                // On the client the entity canvas opens and the result is PASS, so the interaction
                // still reaches the server, where paintEntity runs.
                if (world.method_8608()) {
                    // 客户端：打开实体画布，PASS 让请求继续到服务端
                    MemoryBrushItem.openEntityCanvas(entity);
                    return class_1269.field_5811;
                }
                // 服务端：记住实体外观
                if (player instanceof class_3222 sp) {
                    // field_5812 is returned only when paintEntity stored the entity; a held lock
                    // or a refused entity gives PASS.
                    if (paintEntity(sp, entity)) return class_1269.field_5812;
                    return class_1269.field_5811;
                }
                return class_1269.field_5811;
            }
            // 非刷子：服务端查验，豁免、种类已画过、玩家自身放行
            if (world.method_8608() || !(player instanceof class_3222 sp)) {
                return class_1269.field_5811;
            }
            // Same allow rules as attacking: exempt, painted kind or self.
            if (isEntityAlwaysNormal(entity) || entityKindPainted(world, entity) || entity == player) return class_1269.field_5811;
            return deny(sp, FORGET_ENTITY);
        });

    }

    // ---- 辅助 ----

    /** 全背包扫描领取物品画笔键的周期(tick)。 */
    private static final int KEY_SCAN_PERIOD_TICKS = 10;

    /** 方块 path -> 箱子贴图家族（先去掉 waxed_ 前缀）；非箱子返回 null。 */
    public static String chestTextureFamily(String blockPath) {
        // For example, waxed_oxidized_copper_chest loses its six-character "waxed_" prefix and
        // maps to "copper_oxidized".
        if (blockPath == null) return null;
        String p = blockPath.startsWith("waxed_") ? blockPath.substring(6) : blockPath;
        if (p.equals("chest")) return "normal";
        if (p.equals("trapped_chest")) return "trapped";
        if (p.equals("ender_chest")) return "ender";
        if (p.equals("copper_chest")) return "copper";
        if (p.equals("exposed_copper_chest")) return "copper_exposed";
        if (p.equals("weathered_copper_chest")) return "copper_weathered";
        if (p.equals("oxidized_copper_chest")) return "copper_oxidized";
        return null;
    }

    /** 潜影盒对应的实体贴图路径。null=非潜影盒。 */
    public static String shulkerEntityTexture(String blockPath) {
        if (blockPath == null) return null;
        String p = blockPath;
        // For example, red_shulker_box gives color "red" and entity/shulker/shulker_red; plain
        // shulker_box gives entity/shulker/shulker.
        if (!p.equals("shulker_box") && !p.endsWith("_shulker_box")) return null;
        if (p.equals("shulker_box")) return "entity/shulker/shulker";
        String color = p.substring(0, p.length() - "_shulker_box".length());
        return "entity/shulker/shulker_" + color;
    }

    public static boolean chestHasDouble(String family) {
        // This takes stems trimmed from texture keys, so it accepts "christmas", which
        // chestTextureFamily never returns; any stem starting with "copper" counts, including the
        // weathering stages.
        return family != null && (family.equals("normal") || family.equals("trapped")
                || family.startsWith("copper") || family.equals("christmas"));
    }

    // 多状态方块：blockPath -> 可独立画的贴图 {名称, key}。
    private static final Map<String, String[][]> MULTI_STATE_BLOCKS = Map.of(
        "redstone_wire", new String[][]{
            {"点状",    "minecraft:textures/block/redstone_dust_dot.png"},
            {"连接线",  "minecraft:textures/block/redstone_dust_line0.png"},
            {"连接线2", "minecraft:textures/block/redstone_dust_line1.png"},
            {"覆盖层",  "minecraft:textures/block/redstone_dust_overlay.png"}
        }
    );
    // 贴图 key -> 所在的多状态组。
    private static final Map<String, String[][]> KEY_TO_STATE_GROUP = buildKeyToStateGroup();

    // 木系家族：材质 × 部件
    private static final String[] WOOD_MATERIALS = {"oak","spruce","birch","jungle","acacia","dark_oak","pale_oak","mangrove","cherry","bamboo","crimson","warped"};
    /**
     * Rows of WOOD_FAMILIES are built from these arrays during class initialisation, so they must
     * be declared above WOOD_FAMILIES. The same holds for MULTI_STATE_BLOCKS above
     * KEY_TO_STATE_GROUP; otherwise the builders would read null.
     */
    private static final String[] FAMILY_SUFFIXES = {"planks","button","pressure_plate","fence","fence_gate","stairs","slab"};
    private static final String[][] WOOD_FAMILIES = buildWoodFamilies();

    /**
     * 12 materials by 7 suffixes give 12 rows of 7 block paths each, for example
     * "cherry_fence_gate".
     */
    private static String[][] buildWoodFamilies() {
        String[][] families = new String[WOOD_MATERIALS.length][];
        for (int i = 0; i < WOOD_MATERIALS.length; i++) {
            String w = WOOD_MATERIALS[i];
            String[] members = new String[FAMILY_SUFFIXES.length];
            for (int s = 0; s < FAMILY_SUFFIXES.length; s++) members[s] = w + "_" + FAMILY_SUFFIXES[s];
            families[i] = members;
        }
        return families;
    }

    /** 方块的多状态贴图组：null=非多状态方块；否则返回所有可独立画的 {名称, key} 表。 */
    public static String[][] multiStateTextures(String blockPath) {
        // The null check is needed because a map from Map.of throws on get(null).
        return blockPath == null ? null : MULTI_STATE_BLOCKS.get(blockPath);
    }

    /**
     * Every texture key points at its whole group array, so any member leads to all members.
     */
    private static Map<String, String[][]> buildKeyToStateGroup() {
        Map<String, String[][]> m = new HashMap<>();
        for (String[][] group : MULTI_STATE_BLOCKS.values())
            for (String[] s : group) m.put(s[1], group);
        return m;
    }

    /** 多状态组里该 key 的同组 key 列表(含自身)，供同步写入批量覆盖。无则仅返回自身。 */
    public static List<String> stateGroupKeys(String textureKey) {
        String[][] group = KEY_TO_STATE_GROUP.get(textureKey);
        // A key outside every group returns an immutable single-element list.
        if (group == null) return List.of(textureKey);
        List<String> out = new ArrayList<>(group.length);
        for (String[] s : group) out.add(s[1]);
        return out;
    }

    /**
     * 刷子对其不起作用、也不拦截交互的实体：玩家、末影龙、末影水晶、浮漂。
     */
    public static boolean isEntityAlwaysNormal(class_1297 entity) {
        // Player and class_1510 instances are exempt by type; end crystals and fishing bobbers by
        // registry path.
        if (entity instanceof class_1657 || entity instanceof class_1510) return true;
        String path = class_7923.field_41177.method_10221(entity.method_5864()).method_12832();
        return path.equals("end_crystal") || path.equals("fishing_bobber");
    }

    /** 方块自身的画作键：minecraft:textures/block/<path>.png。 */
    public static String blockTextureKey(class_2680 state) {
        // Only the registry path is used, so stone maps to minecraft:textures/block/stone.png
        // whatever its namespace.
        return "minecraft:textures/block/"
                + class_7923.field_41175.method_10221(state.method_26204()).method_12832() + ".png";
    }

    /** 方块是否以【种类】画过：记忆方块本身、该方块本体或其家族已画、箱子家族贴图已画，或所在木系家族任一件已画。 */
    public static boolean blockKindDrawn(class_1937 world, class_2680 state) {
        // Any MemoryCanvasBlock, which includes the wrapped block, always counts as drawn.
        if (state.method_26204() instanceof MemoryCanvasBlock) return true;
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        if (PaintState.isDrawnBase(world, path)) return true;
        // 经 BlockFamilies 查该方块对应的 key 是否被画过
        if (BlockFamilies.familyDrawn(path, k -> PaintState.isDrawn(world, k))) return true;
        // 箱子：只看本家族的单层/左/右贴图
        String chestFamily = chestTextureFamily(path);
        // Chests are decided by their own three texture keys alone and never reach the wood check.
        if (chestFamily != null) {
            if (PaintState.isDrawn(world, "minecraft:textures/entity/chest/" + chestFamily + ".png")) return true;
            if (PaintState.isDrawn(world, "minecraft:textures/entity/chest/" + chestFamily + "_left.png")) return true;
            if (PaintState.isDrawn(world, "minecraft:textures/entity/chest/" + chestFamily + "_right.png")) return true;
            return false;
        }
        // 木系：path 属于某木系家族时，该家族任一件画过即放行
        for (String[] family : WOOD_FAMILIES) {
            boolean member = false, anyDrawn = false;
            for (String name : family) {
                if (name.equals(path)) member = true;
                if (PaintState.isDrawnBase(world, name)) anyDrawn = true;
            }
            if (member) return anyDrawn;
        }
        return false;
    }

    /** 实体种类的画作键：minecraft:textures/entity/<path>.png。 */
    public static String entityKindKey(class_1297 entity) {
        // For example, the pig type gives minecraft:textures/entity/pig.png. This flat form is why
        // the paint receiver also writes the flat alias when a nested entity texture is painted.
        return "minecraft:textures/entity/"
                + class_7923.field_41177.method_10221(entity.method_5864()).method_12832() + ".png";
    }

    /** 实体是否以【种类】被画过。 */
    public static boolean entityKindPainted(class_1937 world, class_1297 entity) {
        return PaintState.isDrawn(world, entityKindKey(entity));
    }

    /** 在实体身上画：玩家与末影龙不可画；其余实体按种类记住，生物恢复 AI，并广播。 */
    public static boolean paintEntity(class_3222 painter, class_1297 entity) {
        // Players and class_1510 are refused before any lock is taken.
        if (entity instanceof class_1657) return false;
        if (entity instanceof class_1510) return false;
        // The lock is per entity UUID, separate from texture-key locks, so painting a kind's
        // texture does not block painting a single entity.
        String key = "entity:" + String.valueOf(entity.method_5667());
        if (!PaintLock.tryAcquire(key, painter.method_5477().getString(), 60_000L)) {
            painter.method_7353(class_2561.method_43469("memory_canvas.msg.painting", ownerOf(key)), true);
            return false;
        }
        // The finally block releases the lock on every path once acquired, including when
        // PaintState.paintEntity refuses.
        try {
            if (!PaintState.paintEntity(entity)) return false;
            // Only this mob's flag is cleared here; other mobs of the kind are not scanned.
            if (entity instanceof class_1308 mob) mob.method_5977(false);
            PaintNetworking.broadcastEntity(painter, entity); // 画实体：增量广播
            painter.method_7353(class_2561.method_43471("memory_canvas.remember.entity"), true);
            return true;
        } finally {
            PaintLock.release(key);
        }
    }

    private static String ownerOf(String key) {
        return PaintLock.currentOwner(key);
    }

    /**
     * Always returns field_5814 after an action-bar message.
     */
    private static class_1269 deny(class_3222 player, class_2561 message) {
        player.method_7353(message, true);
        return class_1269.field_5814;
    }

    /**
     * 手持记忆支架物品潜行右击方块：原位换成 MEMORY_WRAPPED，其 BE 记住原方块状态。
     * 原方块带方块实体或种类未画过则拒绝。返回 null 表示不处理。
     */
    private static class_1269 convertToMemoryBlock(class_3222 player, class_1268 hand, class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        // 已是记忆方块：不处理
        if (state.method_26204() instanceof MemoryCanvasBlock) return null;
        // 空气：不处理
        if (state.method_26215()) return null;
        // 原方块自带方块实体：拒绝
        if (state.method_31709()) {
            return deny(player, class_2561.method_43469("memory_canvas.msg.rack.has_be",
                    state.method_26204().method_9518()));
        }
        // 种类未画过：拒绝
        if (!blockKindDrawn(world, state)) return deny(player, FORGET_BLOCK);
        // 原位换成包装方块，BE 记住原状态
        class_2680 origin = state;
        // The wrapped block faces the opposite of the player's horizontal facing, so its front
        // faces the player.
        world.method_8501(pos, MEMORY_WRAPPED.method_9564()
                .method_11657(MemoryCanvasBlock.FACING, player.method_5735().method_10153()));
        // The origin is set before the block entity is marked dirty and the position queued for
        // resend, so clients receive it in the same update.
        if (world.method_8321(pos) instanceof PaintedBlockEntity be) {
            be.setOrigin(origin);
            world.method_8524(pos);
            world.method_14178().method_14128(pos);
            // One rack item is consumed unless the player's abilities have field_7477 set.
            if (!player.method_31549().field_7477) player.method_5998(hand).method_7934(1);
            player.method_7353(class_2561.method_43469("memory_canvas.msg.rack.converted",
                    origin.method_26204().method_9518()), true);
            return class_1269.field_5812;
        }
        // 未拿到 BE：还原，防吞方块
        world.method_8501(pos, origin);
        // Reached only when no PaintedBlockEntity appeared; the original state has just been put
        // back, so the block is not lost.
        return deny(player, FORGET_BLOCK);
    }

    /**
     * Catches Throwable so that logging, including the PaintState and BlockFamilies lookups, can
     * never change the callback's result.
     */
    private static void diagDeny(class_1937 world, class_2680 state) {
        try {
            String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
            Logger log = LoggerFactory.getLogger(MOD_ID);
            log.info("[diag] 拒绝交互 block={} 索引块集={} 家族={}", path,
                    PaintState.debugBlockIds(world), BlockFamilies.familyOfBlock(path));
        } catch (Throwable ignored) { /* diag 不能影响主流程 */ }
    }

    /** 保证玩家持有唯一一支记忆笔。 */
    public static void giveBrush(class_1657 player) {
        // dedupeBrushes also inserts a brush when none is found, so delegating to it covers both
        // duplicates and the missing case.
        dedupeBrushes(player);
    }

    /** 为已标记但无记忆键的物品领取键。fullScan=同时扫主背包，否则只校双手。 */
    private static void ensureItemPaintKeys(class_3222 player, boolean fullScan) {
        // Throwable is caught so that one player's failure does not stop the tick loop from
        // reaching the remaining players.
        try {
            claimPaintKey(player.method_6047());
            claimPaintKey(player.method_6079());
            if (!fullScan) return;
            for (class_1799 st : player.method_31548().method_67533()) claimPaintKey(st);
        } catch (Throwable ignored) { /* 不能影响主循环 */ }
    }

    private static void claimPaintKey(class_1799 stack) {
        if (stack == null || stack.method_7960()) return;
        // Only marked stacks that still lack a memory key are touched; keyOf is called for its
        // side effect of assigning the key.
        if (!ItemPaint.isMarked(stack) || stack.method_58694(ItemPaint.MEMORY_KEY) != null) return;
        ItemPaint.keyOf(stack); // 通过 keyOf 领取记忆键
    }

    /** 只留第一支刷子，多余的清空；一支都没有则补一支。 */
    public static void dedupeBrushes(class_1657 player) {
        class_1661 inv = player.method_31548();
        class_1799 keep = class_1799.field_8037;
        // Only the first brush in the main inventory list is kept, set to count one; later brush
        // stacks are set to count zero, which empties them.
        for (class_1799 stack : inv.method_67533()) {
            if (!MemoryBrushItem.isBrush(stack)) continue;
            if (keep.method_7960()) {
                keep = stack;
                if (stack.method_7947() != 1) stack.method_7939(1);
            } else {
                stack.method_7939(0);
            }
        }
        class_1799 off = player.method_6079();
        // The offhand brush is kept only when the main inventory had none; otherwise slot 40 is
        // cleared.
        if (MemoryBrushItem.isBrush(off)) {
            if (keep.method_7960()) {
                keep = off;
                if (off.method_7947() != 1) off.method_7939(1);
            } else {
                inv.method_5447(40, class_1799.field_8037); // 副手槽
            }
        }
        // With no brush anywhere, a fresh single brush is inserted into the inventory.
        if (keep.method_7960()) {
            class_1799 stack = new class_1799(MEMORY_BRUSH);
            stack.method_7939(1);
            inv.method_7394(stack);
        }
    }

    public static boolean hasBrush(class_1657 player) {
        // Checks the main inventory list, then the offhand and main-hand stacks, without changing
        // anything.
        for (class_1799 stack : player.method_31548().method_67533()) {
            if (MemoryBrushItem.isBrush(stack)) return true;
        }
        return MemoryBrushItem.isBrush(player.method_6079()) || MemoryBrushItem.isBrush(player.method_6047());
    }
}
