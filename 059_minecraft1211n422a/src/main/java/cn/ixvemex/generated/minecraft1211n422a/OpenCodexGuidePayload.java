/*
 * Server-to-client packet with one boolean that tells the client to open the codex guide. The
 * codec writes and reads only that boolean. The handler defers work to the main thread and, on the
 * physical client only, passes the payload to ClientCodexPayloadHandler.openGuide.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record OpenCodexGuidePayload(boolean open) implements CustomPacketPayload {
    public static final Type<OpenCodexGuidePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "open_codex_guide"));
    public static final StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, OpenCodexGuidePayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> buf.writeBoolean(payload.open()), buf -> new OpenCodexGuidePayload(buf.readBoolean()));

    public static void register(RegisterPayloadHandlersEvent event) {
        // Registered under protocol version "1"; enqueueWork moves handling off the network thread
        // onto the main game thread.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> {
            // The dist check keeps client-only handler code from running on a dedicated server.
            if (FMLEnvironment.dist == Dist.CLIENT) ClientCodexPayloadHandler.openGuide(payload);
        }));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
