/*
 * Carries the plate value and event code from server to client, identified by an ID built from
 * MOD_ID and "plate_sync". The codec writes the float then the byte and rebuilds the record
 * through its constructor.
 */
package cn.ixvemex.generated.mod28daf3d7;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PlateSyncPayload(float plateValue, byte eventType) implements class_8710 {
    public static final class_8710.class_9154<PlateSyncPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655(GeneratedMod.MOD_ID, "plate_sync"));

    public static final class_9139<class_9129, PlateSyncPayload> CODEC = class_9139.method_56435(
        class_9135.field_48552, PlateSyncPayload::plateValue,
        class_9135.field_48548, PlateSyncPayload::eventType,
        PlateSyncPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
