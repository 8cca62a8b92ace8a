/*
 * Connects one advancement to the player's browser. The payload is registered as a
 * server-to-client packet, the advancement listener sends it to the player who earned the
 * advancement, and the client handler opens the fixed video address when the packet arrives.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class BadAppleUrlSync {
    public static final String BAD_APPLE_VIDEO_URL = "https://www.bilibili.com/video/BV1xx411c79H/?spm_id_from=333.337.search-card.all.click";

    private BadAppleUrlSync() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Network version "1" is the protocol version for this mod's payloads, and both sides must
        // register the same value. This registration must happen before any send in
        // onAdvancementEarned.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(
            BadAppleUrlPayload.TYPE,
            BadAppleUrlPayload.STREAM_CODEC,
            BadAppleUrlSync::handleClient
        );
    }

    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        // A packet can only be sent to a ServerPlayer, so earn events for any other kind of entity
        // are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ResourceLocation advancementId = event.getAdvancement().id();
        // Only the netherarmy:bad_apple advancement triggers the packet; every other advancement
        // returns here.
        if (!ResourceLocation.fromNamespaceAndPath("netherarmy", "bad_apple").equals(advancementId)) {
            return;
        }

        PacketDistributor.sendToPlayer(player, new BadAppleUrlPayload());
    }

    private static void handleClient(BadAppleUrlPayload payload, IPayloadContext context) {
        // enqueueWork runs the URI open on the client's main thread instead of in the packet
        // handler itself.
        context.enqueueWork(() -> Util.getPlatform().openUri(BAD_APPLE_VIDEO_URL));
    }
}
