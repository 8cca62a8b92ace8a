// Stand-in for NeoForge's IPayloadContext: who sent a payload; work is run on the game thread
// (here at once, as the stand-in has one thread).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Sends a payload back the way this one came: to the sending player from the server, else to the server. */
    default void reply(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        if (player() instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(serverPlayer, payload);
        } else {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(payload);
        }
    }

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        // A throwing task throws here rather than failing the future.
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
