/*
 * Registers every vehicle message on one Forge channel and offers two send helpers. init wires
 * thirteen client-to-server messages to VehicleManager calls and three server-to-client messages
 * to VehicleClientNetworking handlers. toServer and toClient share the static messageIndex
 * counter, so each registration takes the next id in call order. Callers then use sendToServer on
 * the client or sendToPlayer on the server, passing a VehiclePayloads record whose class was
 * registered here.
 */
package cn.ixvemex.generated.enterbackspacecapslock.network;

import cn.ixvemex.generated.enterbackspacecapslock.client.VehicleClientNetworking;
import cn.ixvemex.generated.enterbackspacecapslock.vehicle.VehicleManager;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class VehicleNetworking {

    /**
     * Version string exchanged for the channel; both acceptance predicates below compare the
     * peer's version to it exactly, so a peer reporting anything other than "1" is not accepted.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("enter_backspace_capslock", "main"),
            () -> PROTOCOL,
            version -> PROTOCOL.equals(version),
            version -> PROTOCOL.equals(version));

    /**
     * Next discriminator to hand out. It starts at 0, and each toServer or toClient call takes the
     * current value and then increments it, so Bind gets 0, RevokeMember 12, SharePrompt 13 and
     * SyncStore 15. Both sides must register in the same order, or one id maps to different
     * classes on each side.
     */
    private static int messageIndex;

    private VehicleNetworking() {
    }

    /**
     * Must run on both sides before any message is sent. The order of the calls below fixes each
     * message's id, so inserting a message anywhere but the end renumbers every message after it.
     */
    public static void init() {
        toServer(VehiclePayloads.Bind.class, VehiclePayloads.Bind::encode, VehiclePayloads.Bind::decode,
                (player, message) -> VehicleManager.bind(player, message.entityId()));
        toServer(VehiclePayloads.Unbind.class, VehiclePayloads.Unbind::encode, VehiclePayloads.Unbind::decode,
                (player, message) -> VehicleManager.unbind(player, message.entityId()));
        toServer(VehiclePayloads.CancelBinding.class, VehiclePayloads.CancelBinding::encode,
                VehiclePayloads.CancelBinding::decode, (player, message) -> VehicleManager.cancelBinding(player, message.bindingId()));
        toServer(VehiclePayloads.Favorite.class, VehiclePayloads.Favorite::encode, VehiclePayloads.Favorite::decode,
                (player, message) -> VehicleManager.favorite(player, message.bindingId()));
        toServer(VehiclePayloads.Summon.class, VehiclePayloads.Summon::encode, VehiclePayloads.Summon::decode,
                (player, message) -> VehicleManager.summon(player, message.bindingId()));
        toServer(VehiclePayloads.Retract.class, VehiclePayloads.Retract::encode, VehiclePayloads.Retract::decode,
                (player, message) -> VehicleManager.retract(player, message.bindingId()));
        toServer(VehiclePayloads.SummonPassengers.class, VehiclePayloads.SummonPassengers::encode,
                VehiclePayloads.SummonPassengers::decode, (player, message) -> VehicleManager.summonPassengers(player, message.bindingId()));
        toServer(VehiclePayloads.RetractPassengers.class, VehiclePayloads.RetractPassengers::encode,
                VehiclePayloads.RetractPassengers::decode, (player, message) -> VehicleManager.retractPassengers(player, message.bindingId()));
        // The request carries no fields; the sending player alone decides whose cooldowns
        // VehicleManager sends back.
        toServer(VehiclePayloads.CooldownRequest.class, VehiclePayloads.CooldownRequest::encode,
                VehiclePayloads.CooldownRequest::decode, (player, message) -> VehicleManager.sendCooldowns(player));
        toServer(VehiclePayloads.Rename.class, VehiclePayloads.Rename::encode, VehiclePayloads.Rename::decode,
                (player, message) -> VehicleManager.rename(player, message.bindingId(), message.name()));
        toServer(VehiclePayloads.ShareRequest.class, VehiclePayloads.ShareRequest::encode,
                VehiclePayloads.ShareRequest::decode, (player, message) -> VehicleManager.requestShare(player, message.sharedId()));
        toServer(VehiclePayloads.ShareDecision.class, VehiclePayloads.ShareDecision::encode,
                VehiclePayloads.ShareDecision::decode, (player, message) -> VehicleManager.decideShare(player, message.requestId(), message.accepted()));
        toServer(VehiclePayloads.RevokeMember.class, VehiclePayloads.RevokeMember::encode,
                VehiclePayloads.RevokeMember::decode, (player, message) -> VehicleManager.revokeMember(player, message.bindingId(), message.memberId()));

        // Client-bound messages are registered after the thirteen server-bound ones, so they take
        // ids 13 to 15.
        toClient(VehiclePayloads.SharePrompt.class, VehiclePayloads.SharePrompt::encode,
                VehiclePayloads.SharePrompt::decode, VehicleClientNetworking::onSharePrompt);
        toClient(VehiclePayloads.CooldownStatus.class, VehiclePayloads.CooldownStatus::encode,
                VehiclePayloads.CooldownStatus::decode, VehicleClientNetworking::onCooldownStatus);
        toClient(VehiclePayloads.SyncStore.class, VehiclePayloads.SyncStore::encode,
                VehiclePayloads.SyncStore::decode, VehicleClientNetworking::onSyncStore);
    }

    /**
     * Registers a client-to-server message. The decoded message and its sending player are passed
     * to action inside enqueueWork, so the action runs on the main thread rather than on the
     * network thread that calls this handler.
     */
    private static <M> void toServer(Class<M> type, BiConsumer<M, FriendlyByteBuf> writer,
                                     Function<FriendlyByteBuf, M> reader,
                                     BiConsumer<ServerPlayer, M> action) {
        CHANNEL.registerMessage(messageIndex++, type, writer, reader, (message, contextSupplier) -> {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer sender = context.getSender();
                // getSender is null when the packet did not come from a player connection, for
                // example when it is received on the client; the action is then skipped silently.
                if (sender != null) {
                    action.accept(sender, message);
                }
            });
            // Set outside the queued work, so the packet counts as handled at once, even when the
            // sender check later skips the action.
            context.setPacketHandled(true);
        });
    }

    /**
     * Registers a server-to-client message; unlike toServer, the handler receives only the
     * message, with no player.
     */
    private static <M> void toClient(Class<M> type, BiConsumer<M, FriendlyByteBuf> writer,
                                     Function<FriendlyByteBuf, M> reader, Consumer<M> handler) {
        CHANNEL.registerMessage(messageIndex++, type, writer, reader, (message, contextSupplier) -> {
            NetworkEvent.Context context = contextSupplier.get();
            // Only a packet arriving on the client side reaches the handler. One that arrives on
            // the server is dropped but still marked handled, so the client-only handlers never
            // run there.
            if (context.getDirection().getReceptionSide().isClient()) {
                context.enqueueWork(() -> handler.accept(message));
            }
            context.setPacketHandled(true);
        });
    }

    /**
     * Client-side helper; message should be one of the record classes registered in init.
     */
    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }

    public static void sendToPlayer(ServerPlayer player, Object message) {
        // The PLAYER distributor targets only the one given player.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
