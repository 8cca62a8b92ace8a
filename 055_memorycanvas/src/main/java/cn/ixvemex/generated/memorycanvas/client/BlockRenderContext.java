/*
 * Carries per-thread state between begin and end: whether the position is not painted according to
 * MemoryCanvasClient.isPainted, and, for some blocks, the id string taken from the state's block.
 * shouldWhiten and currentTag read this state on the same thread.
 */
package cn.ixvemex.generated.memorycanvas.client;

/**
 * 方块渲染上下文 —— 用 ThreadLocal 在编译某块期间传递「是否刷白」与生物群系着色标签。
 * <ul>
 *   <li>{@code begin} —— 编译某块前调用。</li>
 *   <li>{@code end} —— 清理。</li>
 * </ul>
 */
public final class BlockRenderContext {

    private static final ThreadLocal<Boolean> WHITEN = ThreadLocal.withInitial(() -> false);
    /** 当前块的方块 id 路径（仅生物群系着色类方块），其余为 null。 */
    private static final ThreadLocal<String> TAG = new ThreadLocal<>();

    private BlockRenderContext() {
    }

    /** 编译某块前调用（无方块状态）。 */
    public static void begin(net.minecraft.class_2338 pos) {
        begin(pos, null);
    }

    public static void begin(net.minecraft.class_2338 pos, net.minecraft.class_2680 state) {
        WHITEN.set(!MemoryCanvasClient.isPainted(pos));
        // 草、树叶、蕨、水、藤、睡莲等生物群系着色方块：记下其 id 路径
        if (state != null) {
            String id = net.minecraft.class_7923.field_41175.method_10221(state.method_26204()).method_12832();
            // This is a substring match, so ids such as tall_grass or seagrass also match; a null
            // state or an unmatched id clears any earlier tag.
            if (id.contains("grass") || id.contains("leaves") || id.contains("fern")
                    || id.contains("water") || id.contains("vine") || id.contains("lily")) {
                TAG.set(id);
                return;
            }
        }
        TAG.remove();
    }

    public static void end() {
        // After remove, shouldWhiten falls back to the initial false and currentTag returns null.
        WHITEN.remove();
        TAG.remove();
    }

    /** 当前编译的块未被涂画时为 true。 */
    public static boolean shouldWhiten() {
        return WHITEN.get();
    }

    /** 当前块的生物群系着色标签（方块 id 路径），无则 null。 */
    public static String currentTag() {
        return TAG.get();
    }
}
