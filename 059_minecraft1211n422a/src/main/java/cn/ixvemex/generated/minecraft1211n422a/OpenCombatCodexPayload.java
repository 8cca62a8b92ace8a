/*
 * Server-to-client packet with one boolean that asks the client to open the combat codex. Its
 * codec writes and reads just that flag. The handler runs on the main thread and reaches
 * ClientCodexPayloadHandler.openCombatCodex only when running on the physical client.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record OpenCombatCodexPayload(boolean open) implements CustomPacketPayload {
    public static final Type<OpenCombatCodexPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "open_combat_codex"));
    public static final StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, OpenCombatCodexPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> buf.writeBoolean(payload.open()), buf -> new OpenCombatCodexPayload(buf.readBoolean()));

    public static void register(RegisterPayloadHandlersEvent event) {
        // Protocol version "1"; enqueueWork puts the handler on the main thread rather than the
        // network thread.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> {
            // Guarded by dist so the client screen code is never called on a dedicated server.
            if (FMLEnvironment.dist == Dist.CLIENT) ClientCodexPayloadHandler.openCombatCodex(payload);
        }));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
