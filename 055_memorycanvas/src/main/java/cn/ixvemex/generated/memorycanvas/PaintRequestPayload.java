/*
 * Network payload registered under memory_canvas:paint_request. It carries a key, a width and
 * height, a pixel array, a block id and a faceMode flag, encoded by the private write and read
 * pair that CODEC wraps.
 */
package cn.ixvemex.generated.memorycanvas;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PaintRequestPayload(String key, int width, int height, int[] pixels, String blockId, boolean faceMode) implements class_8710 {
    public static final class_8710.class_9154<PaintRequestPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("memory_canvas", "paint_request"));
    public static final class_9139<class_9129, PaintRequestPayload> CODEC = class_9139.method_56438(PaintRequestPayload::write, PaintRequestPayload::read);

    /**
     * The shorter constructors fill the omitted trailing fields with an empty blockId and faceMode
     * false, so callers can leave them out.
     */
    public PaintRequestPayload(String key, int width, int height, int[] pixels) { this(key, width, height, pixels, "", false); }
    public PaintRequestPayload(String key, int width, int height, int[] pixels, String blockId) { this(key, width, height, pixels, blockId, false); }

    /**
     * The write order must match read exactly: key, width, height, pixels, blockId, faceMode.
     * Width and height are written separately from pixels and are not checked against its length
     * here.
     */
    private static void write(PaintRequestPayload payload, class_9129 buf) {
        buf.method_10814(payload.key);
        buf.method_10804(payload.width);
        buf.method_10804(payload.height);
        buf.method_10806(payload.pixels);
        // A null blockId is sent as an empty string, so a decoded payload carries "" instead of
        // null.
        buf.method_10814(payload.blockId == null ? "" : payload.blockId);
        buf.method_52964(payload.faceMode);
    }

    private static PaintRequestPayload read(class_9129 buf) {
        String key = buf.method_19772();
        int w = buf.method_10816();
        int h = buf.method_10816();
        int[] px = buf.method_10787();
        String blockId = buf.method_19772();
        boolean faceMode = buf.readBoolean();
        return new PaintRequestPayload(key, w, h, px, blockId, faceMode);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
