/*
 * Carries five integers from server to client for the gaster display. ModNetwork decodes them and
 * passes all five to GasterState.set on the client thread.
 */
package cn.ixvemex.generated.mod1a6ab6ac.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S->C：同步 GasterState 客户端数据。 */
public record GasterSyncPayload(int lv, int stage, int mode, int karma, int cooldownSeconds) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "gaster_sync");
    public static final Type<GasterSyncPayload> TYPE = new Type<>(ID);
    /**
     * Writes each field as a VAR_INT in this fixed order: lv, stage, mode, karma, cooldownSeconds.
     * The decoder reads in the same order into the constructor, so moving one field breaks both
     * sides. Values 0 to 127 take one byte each, so a typical body is five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GasterSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GasterSyncPayload::lv,
            ByteBufCodecs.VAR_INT, GasterSyncPayload::stage,
            ByteBufCodecs.VAR_INT, GasterSyncPayload::mode,
            ByteBufCodecs.VAR_INT, GasterSyncPayload::karma,
            ByteBufCodecs.VAR_INT, GasterSyncPayload::cooldownSeconds,
            GasterSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
