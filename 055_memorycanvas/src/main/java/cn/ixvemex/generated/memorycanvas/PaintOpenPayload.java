/*
 * Network payload registered under the memory_canvas:paint_open id that carries only a string key.
 * CODEC wraps the private write and read pair, which handle that single field, and method_56479
 * reports the shared ID constant.
 */
package cn.ixvemex.generated.memorycanvas;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PaintOpenPayload(String key) implements class_8710 {
    public static final class_8710.class_9154<PaintOpenPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("memory_canvas", "paint_open"));
    public static final class_9139<class_9129, PaintOpenPayload> CODEC = class_9139.method_56438(PaintOpenPayload::write, PaintOpenPayload::read);
    private static void write(PaintOpenPayload payload, class_9129 buf) { buf.method_10814(payload.key); }
    private static PaintOpenPayload read(class_9129 buf) { return new PaintOpenPayload(buf.method_19772()); }
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
