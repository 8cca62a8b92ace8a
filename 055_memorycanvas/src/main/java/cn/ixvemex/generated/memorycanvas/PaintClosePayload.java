/*
 * A one-field record carrying the key of the canvas being closed. Its codec writes the key as a
 * string and reads it back the same way, and method_56479 returns the fixed id
 * memory_canvas:paint_close.
 */
package cn.ixvemex.generated.memorycanvas;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * 客→服：关闭画布界面，携带画布 key。
 */
public record PaintClosePayload(String key) implements class_8710 {

    public static final class_8710.class_9154<PaintClosePayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("memory_canvas", "paint_close"));

    public static final class_9139<class_9129, PaintClosePayload> CODEC =
        class_9139.<class_9129, PaintClosePayload>method_56438(
            (p, buf) -> buf.method_10814(p.key),
            buf -> new PaintClosePayload(buf.method_19772()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
