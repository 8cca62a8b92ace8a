package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.client.mixin.GuiRendererInvoker;

import net.minecraft.class_11228;

/**
 * On-demand invalidation of the GUI renderer's item icon cache.
 *
 * <p>A flush is requested via {@link #request()} and performed once at the start of the
 * next render frame ({@link #onRenderFrameStart()}) by notifying the registered GUI
 * renderer that the item atlas changed.
 */
public final class GuiIconCache {

    private GuiIconCache() {}

    /**
     * Plain statics, not volatile, so request and flush are expected on the same thread.
     */
    private static class_11228 current;
    private static boolean pending = false;

    public static void register(class_11228 guiRenderer) { current = guiRenderer; }

    /** Ask for a flush on the next render frame. */
    public static void request() { pending = true; }

    /** Call at the start of each render frame. */
    public static void onRenderFrameStart() {
        if (!pending) return;
        // Cleared before the call, so a failing notification is not retried on every frame.
        pending = false;
        class_11228 g = current;
        // Does nothing when no renderer has been registered or it lacks the invoker mixin; the
        // request is still consumed.
        if (g instanceof GuiRendererInvoker invoker) {
            try { invoker.memoryCanvas$onItemAtlasChanged(); } catch (Throwable t) { /* best-effort */ }
        }
    }
}
