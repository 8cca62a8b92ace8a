/*
 * Carries one client action on a display block to the server: an action name, the block position
 * packed as a long, pointer coordinates, key data and free text. The codec writes and reads the
 * fields in one fixed order, so encode and decode must always change together.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DisplayActionPayload(
        String action,
        long pos,
        int x,
        int y,
        int button,
        int keyCode,
        long scanCode,
        int modifiers,
        String text) implements CustomPacketPayload {
    public static final Type<DisplayActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(GeneratedMod.MOD_ID, "display_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayActionPayload> STREAM_CODEC =
            StreamCodec.ofMember(DisplayActionPayload::encode, DisplayActionPayload::decode);

    /**
     * Field order here must match decode exactly. The action is capped at 24 characters and the
     * text at 2048, which is the same cap the block entity applies to URLs.
     */
    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(action, 24);
        buffer.writeLong(pos);
        buffer.writeVarInt(x);
        buffer.writeVarInt(y);
        buffer.writeVarInt(button);
        buffer.writeVarInt(keyCode);
        buffer.writeLong(scanCode);
        buffer.writeVarInt(modifiers);
        buffer.writeUtf(text, 2048);
    }

    private static DisplayActionPayload decode(RegistryFriendlyByteBuf buffer) {
        // Arguments are read in constructor order, which is also the order encode writes them.
        return new DisplayActionPayload(
                buffer.readUtf(24),
                buffer.readLong(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readLong(),
                buffer.readVarInt(),
                buffer.readUtf(2048));
    }

    @Override
    public Type<DisplayActionPayload> type() {
        return TYPE;
    }
}
