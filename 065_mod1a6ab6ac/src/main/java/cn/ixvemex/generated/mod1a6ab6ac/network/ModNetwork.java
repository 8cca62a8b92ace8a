/*
 * Registers eight custom payloads with NeoForge and routes each decoded packet to the code that
 * acts on it. Five are client-to-server requests (knife action, release toggle, burst toggle,
 * gaster cast, gaster mode), and each handler calls the matching ability method for the sending
 * server player. Three are server-to-client syncs whose handlers write into the client-side state
 * holders. Every handler defers its work with enqueueWork, so it runs on the main game thread
 * rather than the network thread.
 */
package cn.ixvemex.generated.mod1a6ab6ac.network;

import cn.ixvemex.generated.mod1a6ab6ac.ability.BurstMode;
import cn.ixvemex.generated.mod1a6ab6ac.ability.GasterBlaster;
import cn.ixvemex.generated.mod1a6ab6ac.ability.KnifeAbilities;
import cn.ixvemex.generated.mod1a6ab6ac.ability.ReleaseMode;
import cn.ixvemex.generated.mod1a6ab6ac.client.BurstState;
import cn.ixvemex.generated.mod1a6ab6ac.client.GasterState;
import cn.ixvemex.generated.mod1a6ab6ac.client.ReleaseState;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {
    private ModNetwork() {}

    /**
     * Runs when NeoForge fires RegisterPayloadHandlersEvent. Each TYPE is bound here to its codec
     * and handler, and playToServer or playToClient fixes the direction it may travel.
     */
    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // All these payloads share the channel version string "1", which NeoForge compares between
        // client and server when they connect.
        PayloadRegistrar r = event.registrar("1");
        r.playToServer(KnifeActionPayload.TYPE, KnifeActionPayload.STREAM_CODEC, ModNetwork::handleKnifeAction);
        r.playToServer(ReleaseTogglePayload.TYPE, ReleaseTogglePayload.STREAM_CODEC, ModNetwork::handleReleaseToggle);
        r.playToClient(ReleaseStatePayload.TYPE, ReleaseStatePayload.STREAM_CODEC, ModNetwork::handleReleaseState);
        r.playToServer(BurstTogglePayload.TYPE, BurstTogglePayload.STREAM_CODEC, ModNetwork::handleBurstToggle);
        r.playToClient(BurstStatePayload.TYPE, BurstStatePayload.STREAM_CODEC, ModNetwork::handleBurstState);
        r.playToServer(GasterCastPayload.TYPE, GasterCastPayload.STREAM_CODEC, ModNetwork::handleGasterCast);
        r.playToServer(GasterModePayload.TYPE, GasterModePayload.STREAM_CODEC, ModNetwork::handleGasterMode);
        r.playToClient(GasterSyncPayload.TYPE, GasterSyncPayload.STREAM_CODEC, ModNetwork::handleGasterSync);
    }

    /**
     * Wraps PacketDistributor so callers can send any registered payload to one player without
     * importing NeoForge networking.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload p) {
        PacketDistributor.sendToPlayer(player, p);
    }

    private static void handleKnifeAction(KnifeActionPayload p, IPayloadContext ctx) {
        // Queued so that KnifeAbilities.handle runs on the server thread, where world and player
        // state may be changed.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // The queued task acts only on a ServerPlayer and silently drops any other Player from
            // the context. ctx.player() is the player whose connection sent the packet.
            if (player instanceof ServerPlayer sp) KnifeAbilities.handle(sp, p.action(), p.style());
        });
    }

    private static void handleReleaseToggle(ReleaseTogglePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // ReleaseMode.toggle takes no client-supplied value, so the server decides the new
            // state itself.
            if (player instanceof ServerPlayer sp) ReleaseMode.toggle(sp);
        });
    }

    private static void handleReleaseState(ReleaseStatePayload p, IPayloadContext ctx) {
        // Runs on the client thread and stores the server's flag, making ReleaseState follow
        // whatever the server last sent.
        ctx.enqueueWork(() -> ReleaseState.set(p.on()));
    }

    private static void handleBurstToggle(BurstTogglePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // As with release, the payload is empty and BurstMode.toggle works out the new state
            // on the server.
            if (player instanceof ServerPlayer sp) BurstMode.toggle(sp);
        });
    }

    private static void handleBurstState(BurstStatePayload p, IPayloadContext ctx) {
        // Stores the server's burst flag in BurstState on the client thread.
        ctx.enqueueWork(() -> BurstState.set(p.on()));
    }

    private static void handleGasterCast(GasterCastPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // The empty payload only signals the cast; all the cast's inputs come from the
            // server-side player.
            if (player instanceof ServerPlayer sp) GasterBlaster.cast(sp);
        });
    }

    private static void handleGasterMode(GasterModePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // Each packet advances the mode by one step through GasterBlaster.cycleMode, so two
            // packets mean two advances.
            if (player instanceof ServerPlayer sp) GasterBlaster.cycleMode(sp);
        });
    }

    private static void handleGasterSync(GasterSyncPayload p, IPayloadContext ctx) {
        // Passes all five synced fields to GasterState in a single call on the client thread.
        ctx.enqueueWork(() -> GasterState.set(p.lv(), p.stage(), p.mode(), p.karma(), p.cooldownSeconds()));
    }
}
