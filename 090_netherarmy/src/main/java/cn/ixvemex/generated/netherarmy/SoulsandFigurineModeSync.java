/*
 * Registers the handler for the mode-switch packet, which advances a figurine's mode on the server
 * once its checks pass.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 营养舱模式切换包注册/分发 — 客户端面板[切换模式]后上行，服务端轮换模式。
 *
 * <p>服务端校验：目标实体存在、调用者有配置权且在8格内，再轮换模式。
 */
public final class SoulsandFigurineModeSync {
    private SoulsandFigurineModeSync() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Protocol version string for this registrar's payloads.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(SoulsandFigurineModePayload.TYPE, SoulsandFigurineModePayload.STREAM_CODEC, (payload, context) -> {
            // Runs the checks and the change on the main server thread rather than the network
            // thread.
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player
                        && player.level().getEntity(payload.entityId()) instanceof SoulsandFigurine figurine
                        && figurine.canConfigure(player)
                        && player.canInteractWithEntity(figurine, 8.0)) {
                    // The mode is read and advanced on the server, so each accepted packet steps
                    // one mode further.
                    figurine.setMode(figurine.getMode().next());
                }
            });
        });
    }
}
