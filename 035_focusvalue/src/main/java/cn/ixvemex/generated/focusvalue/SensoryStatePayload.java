/*
 * Carries one boolean from client to server, the slowdown's on/off state, under the id
 * focus_value:sensory_state. The codec writes and reads exactly that one boolean, so its writer
 * and reader must stay symmetric.
 */
package cn.ixvemex.generated.focusvalue;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SensoryStatePayload(boolean active) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SensoryStatePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(FocusValueMod.MOD_ID, "sensory_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SensoryStatePayload> STREAM_CODEC =
            StreamCodec.ofMember(
                    (payload, buffer) -> buffer.writeBoolean(payload.active()),
                    buffer -> new SensoryStatePayload(buffer.readBoolean()));

    @Override
    public CustomPacketPayload.Type<SensoryStatePayload> type() {
        return TYPE;
    }
}
