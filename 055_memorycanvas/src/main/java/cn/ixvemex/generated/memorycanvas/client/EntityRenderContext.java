package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.RenderStatePainted;

import net.minecraft.class_10017;
import net.minecraft.class_2960;

/**
 * Per-entity render context, set by {@link #begin} and cleared by {@link #end} around an entity draw.
 * <p>
 * Holds whether the current entity should be whitened and, for painted non-exempt kinds, the painted
 * dynamic texture to bind instead of the entity's own texture.
 */
public final class EntityRenderContext {

    /**
     * ThreadLocal so state for one entity cannot leak into draws on another thread.
     */
    private static final ThreadLocal<Boolean> WHITEN = ThreadLocal.withInitial(() -> false);
    /** When non-null, the painted dynamic texture to use for the current entity. */
    private static final ThreadLocal<class_2960> PAINTED_DYN = new ThreadLocal<>();

    private EntityRenderContext() {}

    /** Called before an entity is rendered. */
    public static void begin(class_10017 state) {
        // Whitening is decided for every state, painted or not.
        WHITEN.set(MemoryCanvasClient.shouldWhiten(state));
        // Resolve the painted texture once per entity; exempt kinds and undrawn textures keep it null.
        class_2960 dyn = null;
        if (state instanceof RenderStatePainted tag && tag.memoryCanvas$getKindKey() != null) {
            String kind = tag.memoryCanvas$getKindKey();
            if (!MemoryCanvasClient.exemptKind(kind)) {
                String texKey = "minecraft:textures/entity/" + kind + ".png";
                // A drawn texture may still have no dynamic texture yet, in which case get may
                // leave dyn null.
                if (MemoryCanvasClient.isDrawn(texKey)) dyn = PaintedTextureManager.get(texKey);
            }
        }
        PAINTED_DYN.set(dyn);
    }

    /**
     * remove rather than set(false/null), so the thread-local slots are freed; callers must pair
     * every begin with end.
     */
    public static void end() { WHITEN.remove(); PAINTED_DYN.remove(); }

    /** Whether the entity currently being rendered should be whitened. */
    public static boolean shouldWhiten() { return WHITEN.get(); }

    /** The painted dynamic texture for the entity currently being rendered, or null. */
    public static class_2960 paintedDynamicTexture() { return PAINTED_DYN.get(); }

}
