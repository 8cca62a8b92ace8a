/*
 * Stores a per-item canvas on the stack itself through three registered data components: a boolean
 * mark, a lazily created UUID key, and a 256-int pixel array. Only marked stacks get a key or
 * accept pixels. keyOf and textureKey may write a new key into the stack, while existingKey and
 * existingTextureKey only read. Pixels come from the own component first and fall back to a legacy
 * array stored under "MemoryPixels" in custom data. putPixels removes that legacy entry once it
 * writes the new component.
 */
package cn.ixvemex.generated.memorycanvas;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

/**
 * 物品自带画布的数据组件：标记、画布 key 与像素都存进物品实例本身。
 */
public final class ItemPaint {

    private ItemPaint() {}

    /** 空方法：调用它即触发类加载，从而注册下列数据组件。 */
    public static void register() {
    }

    /** 本物品是否启用自有画布。 */
    public static final class_9331<Boolean> MEMORY_MARK = class_2378.method_10230(
        class_7923.field_49658,
        class_2960.method_60655("memory_canvas", "memory_mark"),
        class_9331.<Boolean>method_57873().method_57881(Codec.BOOL).method_57880());

    /** 惰性生成的 per-item 画布 key（UUID）。贴图 id = {@code memory_canvas:peritem/<key>}。 */
    public static final class_9331<String> MEMORY_KEY = class_2378.method_10230(
        class_7923.field_49658,
        class_2960.method_60655("memory_canvas", "memory_key"),
        class_9331.<String>method_57873().method_57881(Codec.STRING).method_57880());

    /** 本物品自有画布像素（256 个 int）。 */
    public static final class_9331<int[]> MEMORY_PIXELS = class_2378.method_10230(
        class_7923.field_49658,
        class_2960.method_60655("memory_canvas", "memory_pixels"),
        class_9331.<int[]>method_57873().method_57881(pixelsCodec()).method_57880());

    /** 旧档 custom_data 中存像素的键。 */
    private static final String LEGACY_KEY = "MemoryPixels";

    /** int[] 的 Codec：以 INT_STREAM 编码，读取时要求长度恰为 256。 */
    private static Codec<int[]> pixelsCodec() {
        // Decoding turns the int stream into an array and returns an error result for any length
        // other than 256. Encoding just streams the array back, with no length check on that side.
        return Codec.INT_STREAM.comapFlatMap(
            s -> { int[] a = s.toArray();
                return a.length == 256
                    ? DataResult.success(a)
                    : DataResult.<int[]>error(() -> "绘忆画面长度必须是 256，实际 " + a.length); },
            java.util.Arrays::stream);
    }

    /**
     * True only for a non-empty stack whose mark is exactly Boolean.TRUE. A missing or false mark
     * counts as unmarked.
     */
    public static boolean isMarked(class_1799 stack) {
        return stack != null && !stack.method_7960()
            && Boolean.TRUE.equals(stack.method_58694(MEMORY_MARK));
    }

    /**
     * 返回本物品的画布 key。惰性分配：若缺失则生成一个随机 UUID 并写入物品。
     * 未标记的物品返回 null。
     */
    public static String keyOf(class_1799 stack) {
        if (!isMarked(stack)) return null;
        String key = stack.method_58694(MEMORY_KEY);
        // An empty string counts as missing too. The fresh UUID is written back, so later calls on
        // the same stack return the same key.
        if (key == null || key.isEmpty()) {
            key = UUID.randomUUID().toString();
            stack.method_57379(MEMORY_KEY, key);
        }
        return key;
    }

    /** 本物品的画布贴图 id，非目标返回 null。含惰性分配副作用。 */
    public static String textureKey(class_1799 stack) {
        // The key is prefixed with "memory_canvas:peritem/". Unmarked stacks give null because
        // keyOf does.
        String k = keyOf(stack);
        return k == null ? null : "memory_canvas:peritem/" + k;
    }

    /**
     * 只读查询（不分配、不写物品）。返回已有的画布 key，没有则 null。
     */
    public static String existingKey(class_1799 stack) {
        // Same checks as keyOf, but a missing or empty key is reported as null instead of being
        // created.
        if (!isMarked(stack)) return null;
        String key = stack.method_58694(MEMORY_KEY);
        return (key == null || key.isEmpty()) ? null : key;
    }

    /** 仅在已有 {@link #MEMORY_KEY} 时返回对应贴图 id，否则 null。 */
    public static String existingTextureKey(class_1799 stack) {
        String k = existingKey(stack);
        return k == null ? null : "memory_canvas:peritem/" + k;
    }

    /**
     * 画布像素：优先读 {@link #MEMORY_PIXELS}；没有则回读 custom_data 中的旧档键。
     */
    public static int[] pixels(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        // The own component wins even when legacy data is also present on the stack.
        int[] own = stack.method_58694(MEMORY_PIXELS);
        if (own != null) return own;
        class_9279 data = stack.method_58694(class_9334.field_49628);
        // A stack with custom data but no legacy entry also yields null.
        return data == null ? null
            : data.method_57461().method_10561(LEGACY_KEY).orElse(null);
    }

    /**
     * 保存像素到 {@link #MEMORY_PIXELS}：长度不为 256 或物品未标记时忽略；
     * 与现有内容相同时跳过；否则写入逐像素规范化后的副本，并移除 custom_data 中的旧档键。
     */
    public static void putPixels(class_1799 stack, int[] px) {
        if (stack == null || stack.method_7960()) return;
        // The guards run in order: empty stack, then wrong length or null array, then unmarked
        // stack. An unmarked stack is left untouched even if it holds legacy pixels.
        if (px == null || px.length != 256) return;
        if (!isMarked(stack)) return;
        int[] current = pixels(stack);
        // The comparison is against pixels(), which may be legacy data. So writing pixels
        // identical to the legacy array returns early and leaves the legacy key in place.
        if (current != null && current.length == px.length
                && java.util.Arrays.equals(current, px)) return;
        int[] clean = new int[px.length];
        // Each value passes through PaletteTextures.canonical into a new array, so the caller's
        // array is never the one stored.
        for (int i = 0; i < px.length; i++) clean[i] = PaletteTextures.canonical(px[i]);
        stack.method_57379(MEMORY_PIXELS, clean);
        // 移除旧档 custom_data 像素键，其余键保留
        if (stack.method_58694(class_9334.field_49628) != null) {
            class_9279.method_57452(class_9334.field_49628, stack, nbt -> nbt.method_10551(LEGACY_KEY));
        }
    }

}
