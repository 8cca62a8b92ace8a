/*
 * A server-to-client message about a display: an event name, the packed block position, a mode id,
 * the current URL and a short message. encode and decode use one fixed field order.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DisplayStatePayload(String event, long pos, int mode, String url, String message)
        implements CustomPacketPayload {
    public static final Type<DisplayStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(GeneratedMod.MOD_ID, "display_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayStatePayload> STREAM_CODEC =
            StreamCodec.ofMember(DisplayStatePayload::encode, DisplayStatePayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        // Input events pack all their fields and typed text into the event string.
        buffer.writeUtf(event);
        buffer.writeLong(pos);
        buffer.writeVarInt(mode);
        // The URL cap of 2048 matches the block entity's limit, and messages are capped at 160
        // characters.
        buffer.writeUtf(url, 2048);
        buffer.writeUtf(message, 160);
    }

    private static DisplayStatePayload decode(RegistryFriendlyByteBuf buffer) {
        return new DisplayStatePayload(
                buffer.readUtf(),
                buffer.readLong(),
                buffer.readVarInt(),
                buffer.readUtf(2048),
                buffer.readUtf(160));
    }

    @Override
    public Type<DisplayStatePayload> type() {
        return TYPE;
    }
}
