package cn.ixvemex.generated.slashbladecasket.net;

import cn.ixvemex.generated.slashbladecasket.client.CabinetWorldRenderer;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent to clients so they can draw a player's cabinet. The cabinet may be an empty stack, which
 * the optional codec allows.
 */
public record CabinetVisualPayload(UUID owner, ItemStack cabinet, boolean open, boolean worn)
        implements CustomPacketPayload {
    public static final Type<CabinetVisualPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slashblade_casket", "cabinet_visual"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CabinetVisualPayload> CODEC =
            new StreamCodec<>() {
                @Override public CabinetVisualPayload decode(RegistryFriendlyByteBuf buf) {
                    return new CabinetVisualPayload(buf.readUUID(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                            buf.readBoolean(), buf.readBoolean());
                }
                @Override public void encode(RegistryFriendlyByteBuf buf, CabinetVisualPayload p) {
                    buf.writeUUID(p.owner);
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.cabinet);
                    buf.writeBoolean(p.open);
                    buf.writeBoolean(p.worn);
                }
            };

    @Override public Type<CabinetVisualPayload> type() { return TYPE; }

    /**
     * Registers both client-bound payloads under version "4". Each is handed to the renderer on
     * the main thread.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("4").playToClient(TYPE, CODEC, (packet, context) ->
                context.enqueueWork(() -> CabinetWorldRenderer.receive(packet)));
        event.registrar("4").playToClient(SummonedBladesPayload.TYPE, SummonedBladesPayload.CODEC,
                (packet, context) -> context.enqueueWork(() -> CabinetWorldRenderer.receive(packet)));
    }
}
