/*
 * A payload with no fields: one shared INSTANCE is sent by the client, and the codec is built from
 * that same instance.
 */
package cn.ixvemex.generated.quickreboot;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record QuickRebootPayload() implements class_8710 {
    public static final QuickRebootPayload INSTANCE = new QuickRebootPayload();
    public static final class_8710.class_9154<QuickRebootPayload> ID =
            new class_8710.class_9154(class_2960.method_60655(GeneratedMod.MOD_ID, "quick_reboot"));
    public static final class_9139<class_9129, QuickRebootPayload> CODEC = class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
