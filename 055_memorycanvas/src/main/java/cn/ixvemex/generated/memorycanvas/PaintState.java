package cn.ixvemex.generated.memorycanvas;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import com.mojang.serialization.Codec;

import net.minecraft.class_10741;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * 画作状态：记录被画过的方块、实体与贴图像素，随世界存档保存。
 */
public final class PaintState extends class_18 {

    private static final String ID = "memory_canvas_paint";
    private static final String BLOCKS = "painted_blocks";
    private static final String ENTITIES = "painted_entities";
    private static final String DRAWN = "drawn_textures";

    private static final Codec<PaintState> CODEC = class_2487.field_25128.xmap(PaintState::fromNbt, PaintState::toNbt);
    private static final class_10741<PaintState> TYPE = new class_10741<>(ID, PaintState::new, CODEC, class_4284.field_45077);

    /** 被画过的方块位置（BlockPos.asLong）。 */
    private final Set<Long> paintedBlocks = new HashSet<>();
    /** 被画过的实体 UUID。 */
    private final Set<UUID> paintedEntities = new HashSet<>();
    /** 整块被画过的方块 id 路径。 */
    private final Set<String> paintedBlockIds = new HashSet<>();
    /** 被画过的贴图：textureKey -> 像素。 */
    private final Map<String, int[]> drawn = new HashMap<>();
    /** 作者 -> 累计作品数（画过的独立贴图种类数；同一张只算一次）。 */
    private final Map<String, Integer> authorCounts = new HashMap<>();
    /** 已计入作品数的贴图键（避免重复计数）。 */
    private final Set<String> countedKinds = new HashSet<>();
    /** drawnBlockIds 缓存（按 drawn 内容重算 stem 集合）。 */
    private transient Set<String> drawnBlockIdsCache;

    public static void register() {
        // TYPE 已持有；首次 get() 时自动加载。
    }

    /**
     * Only server worlds own persistent state, so a client world throws instead of returning an
     * empty state. Each dimension gets its own instance through its own storage.
     */
    public static PaintState get(class_1937 world) {
        if (!(world instanceof class_3218 serverWorld)) {
            throw new IllegalStateException("PaintState is server-only");
        }
        return serverWorld.method_17983().method_17924(TYPE);
    }

    /** 该方块是否已被画过（客户端恒为 true）。 */
    public static boolean isPainted(class_1937 world, class_2338 pos) {
        // On the client this short-circuits before get(), which would throw there.
        return world.method_8608() || get(world).paintedBlocks.contains(pos.method_10063());
    }

    /** 该实体是否已被画过（客户端恒为 true）。 */
    public static boolean isPainted(class_1297 entity) {
        class_1937 world = entity.method_73183();
        if (world.method_8608()) {
            return true;
        }
        if (world instanceof class_3218 serverWorld) {
            return get(serverWorld).paintedEntities.contains(entity.method_5667());
        }
        // A world that is neither client nor server-level is treated as unpainted.
        return false;
    }

    /** 标记一个方块已被画过；返回是否为新增。 */
    public static boolean paintBlock(class_1937 world, class_2338 pos) {
        PaintState state = get(world);
        if (state.paintedBlocks.add(pos.method_10063())) {
            state.method_80();
            return true;
        }
        return false;
    }

    /** 标记一个实体已被画过；服务端返回是否为新增。 */
    public static boolean paintEntity(class_1297 entity) {
        if (entity.method_73183() instanceof class_3218 serverWorld) {
            PaintState state = get(serverWorld);
            if (state.paintedEntities.add(entity.method_5667())) {
                state.method_80();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * These accessors return the live sets, not copies. A caller that mutates them must also mark
     * the state dirty, or the change may not be saved.
     */
    public Set<Long> paintedBlocks() {
        return paintedBlocks;
    }

    public Set<UUID> paintedEntities() {
        return paintedEntities;
    }

    /** 记录一份贴图像素（按 textureKey 覆盖）。 */
    public static void putDrawn(class_1937 world, String key, int[] pixels) {
        putDrawn(world, key, pixels, null);
    }

    /** 同上，但带作者：首次为该贴图计入该作者作品数。 */
    public static void putDrawn(class_1937 world, String key, int[] pixels, String author) {
        // fresh has to be computed before put. After the put, containsKey is always true.
        PaintState state = get(world);
        boolean fresh = !state.drawn.containsKey(key);
        state.drawn.put(key, pixels);
        // Bumping the revision invalidates the drawnBlockIds cache.
        state.drawnRevision++;
        // 每个新键只计一次作品数。
        if (fresh && state.countedKinds.add(key)) {
            if (author != null && !author.isEmpty()) {
                state.authorCounts.merge(author, 1, Integer::sum);
            }
        }
        state.method_80();
    }

    /** 不计数的像素写入；像素未变时不做任何事。 */
    public static void putDrawnNoCount(class_1937 world, String key, int[] pixels) {
        PaintState state = get(world);
        int[] old = state.drawn.get(key);
        // Skipping identical pixels avoids needless dirty marks and cache rebuilds when the same
        // texture is synced to every dimension.
        if (old == null || !Arrays.equals(old, pixels)) {
            state.drawn.put(key, pixels);
            state.drawnRevision++;
            state.method_80();
        }
    }

    /**
     * 在 origin 维度写入并计数；其他已加载维度只同步像素、不计数。
     */
    public static void putDrawnAcross(MinecraftServer server, class_1937 origin, String key, int[] pixels, String author) {
        // Only the origin dimension credits the author. The others get pixels only, so one drawing
        // is counted once server-wide.
        for (class_3218 w : server.method_3738()) {
            if (w == origin) {
                putDrawn(w, key, pixels, author);
            } else {
                putDrawnNoCount(w, key, pixels);
            }
        }
    }

    /** 向所有已加载维度同步像素（不计数）。 */
    public static void putDrawnNoCountAcross(MinecraftServer server, String key, int[] pixels) {
        for (class_3218 w : server.method_3738()) {
            putDrawnNoCount(w, key, pixels);
        }
    }

    /** 将整块画登记到 paintedBlockIds。 */
    public static void putDrawnBlock(class_1937 world, String blockId) {
        if (blockId == null || blockId.isEmpty()) return;
        PaintState state = get(world);
        if (state.paintedBlockIds.add(blockId)) {
            state.drawnRevision++;
            state.method_80();
        }
    }

    /** 写到所有加载维度。 */
    public static void putDrawnBlockAcross(MinecraftServer server, String blockId) {
        for (class_3218 w : server.method_3738()) {
            putDrawnBlock(w, blockId);
        }
    }

    /**
     * 把其他加载维度的 drawn 合并到本维度。
     * 只补本维度缺失/像素不同的键；不动 countedKinds / authorCounts。
     */
    public static void mergeFromOthers(class_3218 target) {
        // drawn() of another dimension is read live, and arrays are shared by reference, not
        // copied. A later in-place edit of a shared array would show up in both dimensions.
        PaintState targetState = get(target);
        for (class_3218 other : target.method_8503().method_3738()) {
            if (other == target) continue;
            for (Map.Entry<String, int[]> e : get(other).drawn().entrySet()) {
                int[] old = targetState.drawn.get(e.getKey());
                if (old != null && Arrays.equals(old, e.getValue())) continue;
                targetState.drawn.put(e.getKey(), e.getValue());
                targetState.drawnRevision++;
                // This is marked dirty per changed key rather than once at the end. It has the
                // same effect, just repeated calls.
                targetState.method_80();
            }
        }
    }

    /** 各作者累计作品数。 */
    public static Map<String, Integer> authorCounts(class_1937 world) {
        return get(world).authorCounts;
    }

    public static boolean isDrawn(class_1937 world, String key) {
        return get(world).drawn.containsKey(key);
    }

    /**
     * blockPath 是否属于已涂装的种类：整块登记命中，或 drawn 中有贴图的 stem 为它。
     */
    public static boolean isDrawnBase(class_1937 world, String blockPath) {
        if (blockPath == null || blockPath.isEmpty()) return false;
        PaintState state = get(world);
        // A whole-block registration wins first. Otherwise the block is matched against stems
        // derived from drawn texture keys.
        if (state.paintedBlockIds.contains(blockPath)) return true;
        if (state.drawnBlockIds().contains(blockPath)) {
            return true;
        }
        return false;
    }

    /** drawnBlockIds 缓存版本戳；drawn 或 paintedBlockIds 变动时递增。 */
    private transient int drawnBlockIdsRevision = -1;
    private transient int drawnRevision = 0;

    /** 贴图名末尾可剥去的部件后缀。 */
    private static final String[] TEXTURE_PART_SUFFIXES = new String[] {
        "_top", "_bottom", "_side", "_front", "_back", "_inner", "_outer",
        "_on", "_off", "_sticky", "_still", "_flow", "_overlay", "_open",
        "_up", "_down", "_north", "_south", "_east", "_west",
        "_top_on", "_top_off", "_side_on", "_side_off", "_front_on", "_front_off",
        "_end", "_head", "_foot", "_single", "_left", "_right", "_lit", "_powered",
        "_snow", "_stage",
    };

    /**
     * 从方块贴图键（minecraft:textures/block/&lt;name&gt;.png）逐层剥去部件后缀，
     * 返回最后一个命中已注册方块的名字；无法识别返回 null。
     */
    public static String blockTextureStem(String key) {
        if (key == null || !key.startsWith("minecraft:textures/block/") || !key.endsWith(".png")) {
            return null;
        }
        // Strips the "minecraft:textures/block/" prefix and the 4-char ".png". For example,
        // minecraft:textures/block/furnace_front_on.png gives furnace_front_on.
        String cur = key.substring("minecraft:textures/block/".length(), key.length() - 4);
        String lastHit = null;
        // Peels one suffix per pass, recording each registered name. Because lastHit keeps being
        // overwritten, the shortest registered prefix wins. For example, furnace_front_on becomes
        // furnace_front, then furnace, and returns "furnace". The loop ends once no suffix
        // matches.
        for (;;) {
            // Single-character names are never accepted as a stem.
            if (cur.length() > 1 && isRegisteredBlock(cur)) {
                lastHit = cur;
            }
            int cut = lastPartSuffix(cur);
            if (cut < 0) {
                break;
            }
            cur = cur.substring(0, cut);
        }
        return lastHit;
    }

    /** 当前 drawn 中全部 stem（按版本戳缓存）。 */
    Set<String> drawnBlockIds() {
        if (this.drawnBlockIdsCache != null && this.drawnBlockIdsRevision == this.drawnRevision) {
            return this.drawnBlockIdsCache;
        }
        Set<String> out = new HashSet<>();
        for (String key : this.drawn.keySet()) {
            String stem = blockTextureStem(key);
            if (stem != null) out.add(stem);
        }
        this.drawnBlockIdsCache = out;
        this.drawnBlockIdsRevision = this.drawnRevision;
        return out;
    }

    /** 若 cur 以部件后缀结尾返回它的起始下标（待继续剥），否则 -1。 */
    private static int lastPartSuffix(String cur) {
        for (String suf : TEXTURE_PART_SUFFIXES) {
            // The suffix must be strictly shorter than cur, so stripping never leaves an empty
            // string. Array order decides which suffix is removed. "_on" is listed before
            // "_top_on", so the compound entries only match when no shorter one does.
            if (cur.length() > suf.length() && cur.endsWith(suf)) {
                return cur.length() - suf.length();
            }
        }
        return -1;
    }

    // 注册表查询结果缓存。
    private static final Map<String, Boolean> BLOCK_ID_CACHE = new HashMap<>();

    /** path 是否为已注册的 minecraft 方块。 */
    private static boolean isRegisteredBlock(String path) {
        Boolean cached = BLOCK_ID_CACHE.get(path);
        if (cached != null) return cached;
        boolean ok;
        try {
            // 非法路径会抛异常，视为未注册。
            ok = class_7923.field_41175.method_17966(class_2960.method_60655("minecraft", path)).isPresent();
        } catch (Throwable t) { ok = false; }
        BLOCK_ID_CACHE.put(path, ok);
        return ok;
    }

    /** 取已画贴图的像素（无则 null）。 */
    public static int[] drawnPixels(class_1937 world, String key) {
        return get(world).drawn.get(key);
    }

    /** 调试：当前已涂装的 drawn 方块种类集合，与 isDrawnBase 同一来源。 */
    public static Set<String> debugBlockIds(class_1937 world) {
        try {
            return new TreeSet<>(get(world).drawnBlockIds());
        } catch (Throwable t) { return Set.of("<err:" + t.getClass().getSimpleName() + ">"); }
    }

    /** 当前已画独立贴图数。 */
    public static int drawnCount(class_1937 world) {
        // 优先作品数（独立贴图种类）；countedKinds 为空时回退到键数。
        PaintState state = get(world);
        // Worlds saved before counting existed have an empty countedKinds, so the count falls back
        // to the number of drawn keys.
        return state.countedKinds.isEmpty() ? state.drawn.size() : state.countedKinds.size();
    }

    public Map<String, int[]> drawn() {
        return drawn;
    }

    public Map<String, Integer> authorCounts() {
        return authorCounts;
    }

    // --- NBT 持久化 ---

    private static PaintState fromNbt(class_2487 nbt) {
        PaintState state = new PaintState();
        nbt.method_10565(BLOCKS).ifPresent(values -> {
            for (long value : values) {
                state.paintedBlocks.add(value);
            }
        });
        // Entity UUIDs are stored as one newline-joined string. Blank lines and malformed UUIDs
        // are dropped silently.
        nbt.method_68564(ENTITIES, "")
            .lines()
            .filter(value -> !value.isEmpty())
            .forEach(value -> {
                try {
                    state.paintedEntities.add(UUID.fromString(value));
                } catch (IllegalArgumentException ignored) {
                }
            });
        class_2487 drawnNbt = nbt.method_10562(DRAWN).orElse(new class_2487());
        if (!drawnNbt.method_33133()) {
            for (String key : drawnNbt.method_10541()) {
                drawnNbt.method_10561(key).ifPresent(pixels -> {
                    // Empty pixel arrays are not restored, so isDrawn is false for them after a
                    // reload.
                    if (pixels.length > 0) {
                        state.drawn.put(key, pixels);
                    }
                });
            }
        }
        class_2487 counts = nbt.method_10562("authors").orElse(new class_2487());
        for (String name : counts.method_10541()) {
            state.authorCounts.put(name, counts.method_10550(name));
        }
        // The counted kinds and block ids are also newline-joined. This assumes keys and ids never
        // contain '\n'.
        nbt.method_68564("counted_kinds", "").lines().filter(v -> !v.isEmpty()).forEach(state.countedKinds::add);
        nbt.method_68564("painted_block_ids", "").lines().filter(v -> !v.isEmpty()).forEach(state.paintedBlockIds::add);
        return state;
    }

    private static class_2487 toNbt(PaintState state) {
        class_2487 nbt = new class_2487();
        nbt.method_10564(BLOCKS, state.paintedBlocks.stream().mapToLong(Long::longValue).toArray());
        nbt.method_10582(
            ENTITIES,
            state.paintedEntities.stream().map(UUID::toString).reduce("", (a, b) -> a.isEmpty() ? b : a + "\n" + b)
        );
        // drawn_textures：textureKey -> 像素。
        class_2487 drawnNbt = new class_2487();
        for (Map.Entry<String, int[]> entry : state.drawn.entrySet()) {
            drawnNbt.method_10539(entry.getKey(), entry.getValue());
        }
        nbt.method_10566(DRAWN, drawnNbt);
        class_2487 counts = new class_2487();
        for (Map.Entry<String, Integer> e : state.authorCounts.entrySet()) {
            counts.method_10569(e.getKey(), e.getValue());
        }
        nbt.method_10566("authors", counts);
        nbt.method_10582("counted_kinds", String.join("\n", state.countedKinds));
        nbt.method_10582("painted_block_ids", String.join("\n", state.paintedBlockIds));
        return nbt;
    }

    private PaintState() {
    }

    // --- 保存 ---
    public void writeData(class_11372 view) {
        view.putLongArray(BLOCKS, paintedBlocks.stream().mapToLong(Long::longValue).toArray());
        view.method_71469(
            ENTITIES,
            paintedEntities.stream().map(UUID::toString).reduce("", (a, b) -> a.isEmpty() ? b : a + "\n" + b)
        );
    }

    // --- 读取 ---
    public static PaintState readData(class_11368 view) {
        PaintState state = new PaintState();
        for (long value : view.getOptionalLongArray(BLOCKS).orElse(new long[0])) {
            state.paintedBlocks.add(value);
        }
        view.method_71441(ENTITIES)
            .orElse("")
            .lines()
            .filter(value -> !value.isEmpty())
            .forEach(value -> {
                try {
                    state.paintedEntities.add(UUID.fromString(value));
                } catch (IllegalArgumentException ignored) {
                }
            });
        return state;
    }

}
