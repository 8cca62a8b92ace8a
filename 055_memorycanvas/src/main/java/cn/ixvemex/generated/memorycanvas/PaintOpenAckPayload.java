/*
 * Network payload registered under the memory_canvas:paint_open_ack id. It carries a key, an
 * allowed flag and an owner name, and it is encoded by the private write and read pair that CODEC
 * wraps.
 */
package cn.ixvemex.generated.memorycanvas;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PaintOpenAckPayload(String key, boolean allowed, String owner) implements class_8710 {
    public static final class_8710.class_9154<PaintOpenAckPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("memory_canvas", "paint_open_ack"));
    public static final class_9139<class_9129, PaintOpenAckPayload> CODEC = class_9139.method_56438(PaintOpenAckPayload::write, PaintOpenAckPayload::read);
    private static void write(PaintOpenAckPayload payload, class_9129 buf) {
        // Fields go out in the order key, allowed, owner, which is the order read consumes them. A
        // null owner is sent as an empty string, so the receiving side reads "" in its place.
        buf.method_10814(payload.key); buf.method_52964(payload.allowed); buf.method_10814(payload.owner == null ? "" : payload.owner);
    }
    private static PaintOpenAckPayload read(class_9129 buf) { return new PaintOpenAckPayload(buf.method_19772(), buf.readBoolean(), buf.method_19772()); }
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
