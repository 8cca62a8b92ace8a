/*
 * Turns a brush use into a texture key and asks the server for permission before opening the
 * painting screen. The use can target a block, an entity, the offhand item or the sky. Each entry
 * point works out a key and a display name, then calls requestOpen. requestOpen throttles repeats,
 * applies the repaint/sneak rule, parks the name, block path and face list in three pending maps
 * keyed by texture key, and sends PaintOpenPayload. onOpenAck later drains those maps for the
 * acknowledged key and either opens PixelPainterScreen through openCanvas or reports who holds the
 * canvas. EXISTING_FACES holds preloaded pixels from memory blocks and marked items, and
 * existingPixelsOf uses them to seed the screen.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.GeneratedMod;
import cn.ixvemex.generated.memorycanvas.ItemPaint;
import cn.ixvemex.generated.memorycanvas.MemoryBrushItem;
import cn.ixvemex.generated.memorycanvas.MemoryCanvasBlock;
import cn.ixvemex.generated.memorycanvas.PaintOpenAckPayload;
import cn.ixvemex.generated.memorycanvas.PaintOpenPayload;
import cn.ixvemex.generated.memorycanvas.PaintedBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1058;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.slf4j.LoggerFactory;

/**
 * 记忆笔的使用逻辑（客户端）。
 *
 * 先向服务端请求打开某张纹理的画布，等 ack 允许后才打开画布；被占用时提示占用者。
 * 已画过的纹理需潜行才能重画。
 */
public final class MemoryBrushClient {
    private MemoryBrushClient() {
    }

    /** key -> 画布名称（等 ack 允许后再打开画布）。 */
    private static final Map<String, class_2561> PENDING_OPEN = new HashMap<>();
    /** key -> 方块路径（空串表示无）。 */
    private static final Map<String, String> PENDING_BLOCK = new HashMap<>();
    /** key -> 各面纹理列表（为 null 表示单张画布）。 */
    private static final Map<String, List<String[]>> PENDING_FACES = new HashMap<>();

    /**
     * Looked up on every call rather than cached, so each use sees the current player and resource
     * manager.
     */
    private static class_310 mc() {
        return class_310.method_1551();
    }

    /** 纹理键 -> 已有像素，打开画布时优先作为初稿。 */
    private static final Map<String, int[]> EXISTING_FACES = new HashMap<>();

    /** 同一 key 500ms 内不重复请求。 */
    private static String lastOpenKey = "";
    /**
     * Paired with lastOpenKey as a 500 ms debounce. Both are updated before the drawn check, so a
     * request refused locally still blocks an identical retry inside the window.
     */
    private static long lastOpenAt = 0L;

    /**
     * Used when there is no block path and no face list. The empty blockId is what the pending map
     * stores to mean no block.
     */
    private static boolean requestOpen(String key, class_2561 name) {
        return requestOpen(key, name, "", null);
    }

    private static boolean requestOpen(String key, class_2561 name, String blockId) {
        return requestOpen(key, name, blockId, null);
    }

    /**
     * 向服务端询问该纹理是否可画，允许后才真正打开（见 {@link #openCanvas}）。
     * 若已画过（见 {@link MemoryCanvasClient#isDrawn}）且不在潜行，则只在本地提示，不发请求。
     */
    private static boolean requestOpen(String key, class_2561 name, String blockId, List<String[]> faces) {
        // A repeat of the same key is dropped before anything else. Example: key K at t=1000 runs,
        // K at t=1400 is refused because 400 < 500, and K at t=1600 runs. A null key never equals
        // lastOpenKey, so it is never debounced.
        long now = System.currentTimeMillis();
        if (key != null && key.equals(lastOpenKey) && now - lastOpenAt < 500) return false;
        lastOpenKey = key;
        lastOpenAt = now;
        // Checking drawn and not sneaking here avoids a pointless network round trip. openCanvas
        // repeats the check after the ack arrives.
        boolean drawn = MemoryCanvasClient.isDrawn(key);
        class_746 player = mc().field_1724;
        boolean sneak = player != null && player.method_5715();
        if (drawn && !sneak) {
            if (player != null) {
                player.method_7353(class_2561.method_43471("memory_canvas.msg.repaint"), true);
            }
            return false;
        }
        // All three maps share the texture key. A second request for the same key before its ack
        // overwrites the first one's name, block and faces. A null faces value means a single
        // canvas.
        PENDING_OPEN.put(key, name);
        PENDING_BLOCK.put(key, blockId == null ? "" : blockId);
        PENDING_FACES.put(key, faces);
        // Returning true only means the request was sent. The screen opens later, in onOpenAck.
        ClientPlayNetworking.send(new PaintOpenPayload(key));
        return true;
    }

    /** 取该纹理的已有像素：优先 EXISTING_FACES，否则取已画像素。 */
    public static int[] existingPixelsOf(String textureKey) {
        // In this class EXISTING_FACES entries are only ever added. Once a key is preloaded, its
        // stored pixels take precedence over MemoryCanvasClient's drawn pixels on every later
        // open.
        int[] px = EXISTING_FACES.get(textureKey);
        return px != null ? px : MemoryCanvasClient.drawnPixels(textureKey);
    }

    /** 服务端回报该纹理是否可画：可画则打开画布，否则提示占用者。 */
    public static void onOpenAck(PaintOpenAckPayload ack) {
        // All three entries are removed before the null check, so any ack clears its key. An ack
        // with no pending name, such as a duplicate, does nothing further.
        class_2561 name = PENDING_OPEN.remove(ack.key());
        String blockId = PENDING_BLOCK.remove(ack.key());
        List<String[]> faces = PENDING_FACES.remove(ack.key());
        if (name == null) return;
        if (ack.allowed()) {
            openCanvas(ack.key(), name, blockId, faces);
        } else {
            class_746 player = mc().field_1724;
            if (player != null) {
                // A null or empty owner is shown as "?" in the message.
                String owner = (ack.owner() == null || ack.owner().isEmpty()) ? "?" : ack.owner();
                player.method_7353(
                        class_2561.method_43469("memory_canvas.msg.painting", owner), true);
            }
        }
    }

    /** 服务端允许后打开画布；已画过且不在潜行时只提示。 */
    private static boolean openCanvas(String key, class_2561 name, String blockId, List<String[]> faces) {
        // The same drawn/sneak test as in requestOpen is repeated here, because the answer arrives
        // later and the drawn or sneak state can differ by then.
        boolean drawn = MemoryCanvasClient.isDrawn(key);
        class_746 player = mc().field_1724;
        boolean sneak = player != null && player.method_5715();
        if (drawn && !sneak) {
            if (player != null) {
                player.method_7353(class_2561.method_43471("memory_canvas.msg.repaint"), true);
            }
            return false;
        }
        // The screen is seeded from existingPixelsOf. The face list (null, empty or several
        // entries) is handed to it unchanged.
        PixelPainterScreen screen = new PixelPainterScreen(key, name, existingPixelsOf(key), blockId);
        screen.memoryCanvas$setFaces(faces);
        mc().method_1507(screen);
        return true;
    }
    /** 纹理资源是否存在于资源管理器中。 */
    public static boolean hasResource(String textureKey) {
        try {
            // Splits at the first colon. For example, "minecraft:textures/block/stone.png" gives
            // namespace "minecraft" and path "textures/block/stone.png". A missing colon, or a
            // colon at index 0, returns false. Any exception, such as a null key or an identifier
            // the parser rejects, also returns false.
            int colon = textureKey.indexOf(':');
            if (colon <= 0) return false;
            class_2960 id = class_2960.method_60655(
                    textureKey.substring(0, colon), textureKey.substring(colon + 1));
            return mc().method_1478().method_14486(id).isPresent();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 箱子类方块的画布 key：从方块路径取箱子实体纹理族；
     * 非箱子或该纹理不存在时返回 null。
     */
    private static String chestCanvasKey(String blockPath) {
        // The family name from GeneratedMod becomes a file under textures/entity/chest. A family
        // "x" gives "minecraft:textures/entity/chest/x.png", and it is returned only if that
        // resource exists.
        String family = GeneratedMod.chestTextureFamily(blockPath);
        if (family == null) return null;
        String key = "minecraft:textures/entity/chest/" + family + ".png";
        return hasResource(key) ? key : null;
    }

    /**
     * 潜影盒系列：取对应颜色的实体纹理。
     * 非潜影盒方块或该纹理不存在时返回 null。
     */
    private static String shulkerCanvasKey(String blockPath) {
        // The relative path is taken as sitting under textures/. For example,
        // "entity/shulker/shulker_red" becomes
        // "minecraft:textures/entity/shulker/shulker_red.png".
        String rel = GeneratedMod.shulkerEntityTexture(blockPath);
        if (rel == null) return null;
        String key = "minecraft:textures/" + rel + ".png";
        return hasResource(key) ? key : null;
    }

    /** 挑选方块纹理：按 无后缀→_top→_side→_front→_bottom 取第一个存在的资源，否则用 baseKey。
     *  grindstone 优先用 grindstone_round。 */
    private static String pickBlockTexture(String baseKey, String path) {
        class_310 client = mc();
        // The first existing candidate wins, so the order matters. For path "furnace",
        // textures/block/furnace.png is tried first, then furnace_top, furnace_side, furnace_front
        // and furnace_bottom. A hit is returned with a "minecraft:" prefix.
        String[] suffixes = {"", "_top", "_side", "_front", "_bottom"};
        // Without a client or resource manager nothing can be probed, so baseKey comes back
        // unchanged.
        if (client == null || client.method_1478() == null) return baseKey;
        if ("grindstone".equals(path)) {
            String round = "textures/block/grindstone_round.png";
            if (client.method_1478().method_14486(class_2960.method_60654(round)).isPresent()) {
                return "minecraft:" + round;
            }
        }
        for (String s : suffixes) {
            String candidate = "textures/block/" + path + s + ".png";
            if (client.method_1478().method_14486(
                    class_2960.method_60654(candidate)).isPresent()) {
                return "minecraft:" + candidate;
            }
        }
        return baseKey;
    }

    /**
     * 从方块模型的粒子贴图取纹理键；仅限 minecraft 命名空间的 block 贴图。
     * 取不到返回 null。
     */
    private static String modelParticleKey(class_2680 state) {
        try {
            // The sprite id is rebuilt as a texture file path. For example,
            // "minecraft:block/stone" becomes "minecraft:textures/block/stone.png". Other
            // namespaces, non-block sprites and any exception all give null.
            class_1058 sprite = mc().method_1541().method_3349(state).method_68511();
            if (sprite == null || sprite.method_45851() == null) return null;
            class_2960 sid = sprite.method_45851().method_45816();
            if (!sid.method_12836().equals("minecraft") || !sid.method_12832().startsWith("block/")) return null;
            return "minecraft:textures/" + sid.method_12832() + ".png";
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 方块的可画面列表，每项为 {按钮名, 纹理键}：
     * 记忆方块为固定 6 面；多状态方块取有资源的状态纹理（至少 2 个才用）；
     * 其它方块按后缀候选收集存在的纹理。不足 2 面时返回空列表。
     */
    public static List<String[]> blockFaceTextures(class_2680 state) {
        // Memory blocks always get the six fixed faces with labels like "1·正面". Their resources
        // are not checked, and the two-face minimum below is skipped.
        if (state.method_26204() instanceof MemoryCanvasBlock) {
            List<String[]> mem = new ArrayList<>();
            for (int i = 0; i < MEMORY_BLOCK_FACES.length; i++) {
                String label = (i + 1) + "·" + (i < MEMORY_BLOCK_FACE_NAMES.length
                        ? MEMORY_BLOCK_FACE_NAMES[i] : ("面" + (i + 1)));
                mem.add(new String[]{label, MEMORY_BLOCK_FACES[i]});
            }
            return mem;
        }
        List<String[]> out = new ArrayList<>();
        try {
            String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
            // Each entry is a {label, key} pair. Only pairs whose resource exists are kept, and
            // the list is returned only if at least two survive. Otherwise the suffix candidates
            // below are tried.
            String[][] states = GeneratedMod.multiStateTextures(path);
            if (states != null) {
                List<String[]> list = new ArrayList<>();
                for (String[] s : states) {
                    if (hasResource(s[1])) {
                        list.add(new String[]{s[0], s[1]});
                    }
                }
                if (list.size() >= 2) {
                    return list;
                }
            }
            String base = "minecraft:textures/block/" + path;
            String[][] cand = {{"", "全部"}, {"_top", "顶面"}, {"_side", "侧面"},
                    {"_front", "正面"}, {"_end", "端面"}, {"_bottom", "底面"},
                    {"_inner", "内侧"}, {"_on", "激活"}, {"_off", "未激活"}};
            Set<String> seen = new LinkedHashSet<>();
            List<String[]> base0 = new ArrayList<>();
            List<String[]> rest = new ArrayList<>();
            for (String[] c : cand) {
                // The unsuffixed candidate is included only when base.png exists. seen stops any
                // key appearing twice. For "furnace" with _top, _side and _front present, the
                // result is those three, in candidate order.
                if (!c[0].isEmpty() || hasResource(base + ".png")) {
                    String key = base + c[0] + ".png";
                    if (hasResource(key) && seen.add(key)) {
                        (c[0].isEmpty() ? base0 : rest).add(new String[]{c[1], key});
                    }
                }
            }
            // The unsuffixed "全部" entry is placed ahead of all suffixed faces.
            out.addAll(base0);
            out.addAll(rest);
        } catch (Throwable t) {
            // A failure is logged at debug level. Whatever was collected before it still counts
            // toward the result.
            LoggerFactory.getLogger("memory_canvas").debug("blockFaceTextures failed", t);
        }
        if (out.size() >= 2) {
            StringBuilder sb = new StringBuilder();
            for (String[] f : out) {
                sb.append(f[0]).append("=").append(f[1]).append("  ");
            }
            LoggerFactory.getLogger("memory_canvas")
                    .info("[diag] blockFaceTextures 共 {} 面: {}", out.size(), sb.toString().trim());
        }
        // With fewer than two faces, callers get an empty immutable list, never null.
        return out.size() >= 2 ? out : List.of();
    }

    /**
     * 液体的画布 key：水/岩浆用 still 贴图；其它液体返回 null。
     */
    private static String fluidKeyOf(class_3610 fluid) {
        // Only water and lava have a canvas. A null or empty fluid state, or any other fluid,
        // yields null.
        if (fluid == null || fluid.method_15769()) return null;
        if (fluid.method_15767(class_3486.field_15517)) return "minecraft:textures/block/water_still.png";
        if (fluid.method_15767(class_3486.field_15518)) return "minecraft:textures/block/lava_still.png";
        return null;
    }

    /**
     * 天空画布：仅主世界或末地、仰视超过 60°、且本地玩家头顶露天。
     * 末地画 end_flash；主世界白天画太阳，夜晚（一天中 ≥13000）画满月。
     */
    private static String skyCanvasKey(class_1937 world, class_1657 user) {
        // Only the two dimension keys compared here are accepted. Every other dimension returns
        // null at once.
        if (world.method_27983() != class_1937.field_25179
                && world.method_27983() != class_1937.field_25181) return null;
        // The pitch must be at most -60 to continue. For example, -75 passes and -45 returns null.
        if (user.method_36455() > -60.0F) return null;
        if (user instanceof class_746) {
            class_2338 top = world.method_8598(
                    class_2902.class_2903.field_13197, user.method_24515());
            // The heightmap top at the player's column may be at most the player's Y + 1. For
            // example, with Y = 64, a top of 65 passes and a top of 70 counts as covered.
            if (top.method_10264() > user.method_31478() + 1) return null; // 头顶有遮挡
            if (world.method_27983() == class_1937.field_25181) {
                return "minecraft:textures/environment/celestial/end_flash.png";
            }
            // floorMod keeps the time in 0..23999, even for negative values. For example, 37000
            // maps to 13000, which gives the moon, and 12999 gives the sun.
            long tod = Math.floorMod(world.method_8532(), 24000L);
            return tod >= 13000L ? "minecraft:textures/environment/celestial/moon/full_moon.png"
                    : "minecraft:textures/environment/celestial/sun.png";
        }
        // A user that is not the local client player never gets a sky canvas.
        return null;
    }

    /**
     * 右键方块：记忆方块走每面画布；点击面相邻处是水/岩浆则画液体；
     * 箱子/潜影盒画实体纹理；其它方块挑选方块纹理，并附带可画面列表。
     */
    public static void onUseOnBlock(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2680 state = world.method_8320(context.method_8037());
        if (state.method_26204() instanceof MemoryCanvasBlock) {
            openMemoryBlockCanvas(world, context.method_8037(), state);
            return;
        }
        // 点击面相邻处是液体时画液体。
        String fluidKey = fluidKeyOf(world.method_8316(context.method_8037().method_10093(context.method_8038())));
        if (fluidKey != null) {
            class_2561 name = fluidKey.contains("lava_still")
                    ? class_2561.method_43471("memory_canvas.fluid.lava")
                    : class_2561.method_43471("memory_canvas.fluid.water");
            requestOpen(fluidKey, name);
            return;
        }
        String baseKey = GeneratedMod.blockTextureKey(state);
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        // 箱子类：画对应的箱子实体纹理。
        String chestKey = chestCanvasKey(path);
        if (chestKey != null) {
            requestOpen(chestKey, state.method_26204().method_9518(), path);
            return;
        }
        // 潜影盒系列：画对应颜色的实体纹理。
        String shulkerKey = shulkerCanvasKey(path);
        if (shulkerKey != null) {
            requestOpen(shulkerKey, state.method_26204().method_9518(), path);
            return;
        }
        String key = pickBlockTexture(baseKey, path);
        // 取不到常规面纹理时改用模型粒子贴图。
        if (!hasResource(key)) {
            String alt = modelParticleKey(state);
            if (alt != null) key = alt;
        }
        // The face list may be empty. That differs from the null passed by the shorter overloads.
        requestOpen(key, state.method_26204().method_9518(), path, blockFaceTextures(state));
    }

    /** 记忆方块：每面一张独立画布。打开前把方块实体已存的各面像素放入 {@link #EXISTING_FACES}。 */
    private static void openMemoryBlockCanvas(class_1937 world,
                                              class_2338 pos,
                                              class_2680 state) {
        List<String[]> faceList = new ArrayList<>();
        Map<String, int[]> existing = new HashMap<>();
        // Each face key embeds the position's method_10063 value and the face index, so every
        // placed memory block has its own six canvases.
        for (int f = 0; f < 6; f++) {
            String label = (f + 1) + "·" + (f < MEMORY_BLOCK_FACE_NAMES.length
                    ? MEMORY_BLOCK_FACE_NAMES[f] : ("面" + (f + 1)));
            String key = "memory_canvas:perblock/" + pos.method_10063() + "_" + f;
            faceList.add(new String[]{label, key});
        }
        try {
            // Stored pixels go into EXISTING_FACES under be.faceKey(f). Any error is swallowed,
            // and the canvas then opens without preloaded faces.
            if (world.method_8321(pos) instanceof PaintedBlockEntity be) {
                for (int f = 0; f < 6; f++) {
                    int[] px = be.facePixels(f);
                    if (px != null) existing.put(be.faceKey(f), px);
                }
            }
        } catch (Throwable ignored) { }
        EXISTING_FACES.putAll(existing);
        // The request, the debounce and the pending entries all use the first face's key, with
        // "perblock" as the block path.
        requestOpen(faceList.get(0)[1], state.method_26204().method_9518(), "perblock", faceList);
    }

    /** 记忆方块 6 面纹理。 */
    private static final String[] MEMORY_BLOCK_FACES = {
            "memory_canvas:textures/block/memory_block_front.png",
            "memory_canvas:textures/block/memory_block_back.png",
            "memory_canvas:textures/block/memory_block_left.png",
            "memory_canvas:textures/block/memory_block_right.png",
            "memory_canvas:textures/block/memory_block_top.png",
            "memory_canvas:textures/block/memory_block_bottom.png"
    };
    /**
     * Both arrays have six entries and the loops stop at six, so the "面N" fallback label is not
     * reached.
     */
    private static final String[] MEMORY_BLOCK_FACE_NAMES = {"正面", "背面", "左面", "右面", "顶面", "底面"};

    /**
     * Priority order: a marked offhand item, then a minecraft-namespace offhand item, then the
     * sky. An empty offhand or a brush in the offhand goes straight to the sky check.
     */
    public static void onUse(class_1937 world, class_1657 user) {
        class_1799 offhand = user.method_6079();
        // 副手拿着非记忆笔的物品时画该物品；否则尝试画天空。
        if (!offhand.method_7960() && !MemoryBrushItem.isBrush(offhand)) {
            // 已标记的物品：画它自己的纹理。
            if (ItemPaint.isMarked(offhand)) {
                String perItem = ItemPaint.existingTextureKey(offhand);
                // If the item has no key yet, only the pending message is shown and no request is
                // sent.
                if (perItem == null) {
                    // 该物品的纹理 key 尚未就绪。
                    class_746 player = mc().field_1724;
                    if (player != null) player.method_7353(
                            class_2561.method_43471(
                                    "memory_canvas.msg.item.key_pending"), true);
                } else {
                    // 已有像素作为初稿。
                    int[] existing = ItemPaint.pixels(offhand);
                    // The item's pixels are preloaded before the request, so openCanvas seeds the
                    // screen with them.
                    if (existing != null) EXISTING_FACES.put(perItem, existing);
                    requestOpen(perItem, offhand.method_7964());
                }
                return;
            }
            class_2960 itemId =
                    class_7923.field_41178.method_10221(offhand.method_7909());
            // Items from other namespaces skip this block and fall through to the sky check.
            if (itemId.method_12836().equals("minecraft")) {
                String itemPath = itemId.method_12832();
                String itemKey = "minecraft:textures/item/" + itemPath + ".png";
                if (hasResource(itemKey)) {
                    requestOpen(itemKey, offhand.method_7964());
                    return;
                }
                // 没有物品纹理的方块物品：改用方块纹理。
                if (offhand.method_7909() instanceof class_1747 bi) {
                    class_2680 bs = bi.method_7711().method_9564();
                    // 箱子类物品：画箱子实体纹理。
                    String chestKey = chestCanvasKey(itemPath);
                    if (chestKey != null) { requestOpen(chestKey, offhand.method_7964()); return; }
                    String baseKey = GeneratedMod.blockTextureKey(bs);
                    String key = pickBlockTexture(baseKey, itemPath);
                    if (!hasResource(key)) {
                        String alt = modelParticleKey(bs);
                        if (alt != null) key = alt;
                    }
                    requestOpen(key, offhand.method_7964());
                } else {
                    // Non-block items request the item key even though hasResource just reported
                    // it missing.
                    requestOpen(itemKey, offhand.method_7964());
                }
                return;
            }
            // 非 minecraft 命名空间的物品继续走天空判断。
        }
        String skyKey = skyCanvasKey(world, user);
        if (skyKey != null) {
            class_2561 name;
            // The display name is chosen by matching substrings of the resolved key.
            if (skyKey.contains("end_flash")) name = class_2561.method_43471("memory_canvas.sky.end_flash");
            else if (skyKey.contains("celestial/sun")) name = class_2561.method_43471("memory_canvas.sky.sun");
            else name = class_2561.method_43471("memory_canvas.sky.moon");
            requestOpen(skyKey, name);
        }
    }

    /** 右键实体：画实体纹理（textures/entity/&lt;kind&gt;.png）。 */
    public static void onUseOnEntity(class_1297 entity) {
        String path = class_7923.field_41177
                .method_10221(entity.method_5864()).method_12832();
        // The key is built straight from the entity type's path without checking for a resource.
        // For example, "pig" gives "minecraft:textures/entity/pig.png".
        String key = "minecraft:textures/entity/" + path + ".png";
        // Logs at info level on every entity use, with the drawn and sneak state captured before
        // the request.
        LoggerFactory.getLogger("memory_canvas").info(
                "[diag] 右键实体 kind={} key={} 已画过={} 潜行={}",
                path, key, MemoryCanvasClient.isDrawn(key),
                mc().field_1724 != null && mc().field_1724.method_5715());
        requestOpen(key, entity.method_5864().method_5897());
    }
}
