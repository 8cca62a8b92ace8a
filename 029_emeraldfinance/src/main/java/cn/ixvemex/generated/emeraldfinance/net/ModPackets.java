/*
 * Registers both payload channels under protocol version "1". Trade requests are handled by
 * TradeHandler on the server, and snapshots are handled by ClientMarket.apply on the client.
 */
package cn.ixvemex.generated.emeraldfinance.net;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the trade payload (client→server) and the market snapshot payload (server→client).
 */
public final class ModPackets {
    private ModPackets() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToServer(
                TradePayload.TYPE, TradePayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    // Players that are not ServerPlayer instances are ignored; enqueueWork runs
                    // the handler on the main thread, so wallet and inventory edits happen off the
                    // network thread.
                    if (player instanceof ServerPlayer serverPlayer)
                        context.enqueueWork(() -> TradeHandler.handle(serverPlayer, payload));
                });

        registrar.playToClient(
                MarketSnapshotPayload.TYPE, MarketSnapshotPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientMarket.apply(payload)));
    }
}
