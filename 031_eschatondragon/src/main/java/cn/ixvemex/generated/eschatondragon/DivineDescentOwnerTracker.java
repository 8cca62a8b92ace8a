/*
 * Broadcasts the current descent owner from the server on any tick when the owner changes and on
 * every 10th tick otherwise. It sends one clearing packet when the owner disappears. lastOwnerId
 * holds the entity id announced last, with -1 meaning none. Active updates go only to the owner
 * and to players in the same level within view distance, while the clearing packet goes to every
 * player.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "eschaton_dragon")
public final class DivineDescentOwnerTracker {
    private static int tick;
    private static int lastOwnerId = -1;

    private DivineDescentOwnerTracker() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        tick++;
        ServerPlayer owner = DivineDescent.activeOwner(server);

        if (owner != null) {
            // Resending every 10 ticks keeps the health values current and stays well within the
            // client's 3 s expiry.
            if (owner.getId() != lastOwnerId || tick % 10 == 0) {
                broadcastActive(server, owner);
            }
            lastOwnerId = owner.getId();
            return;
        }

        // Sent once each time the owner is lost; later ticks with no owner send nothing.
        if (lastOwnerId != -1) {
            lastOwnerId = -1;
            PacketDistributor.sendToAllPlayers(
                    new DivineDescentOwnerPayload(-1, "", 0.0F, 1.0F, false));
        }
    }

    private static void broadcastActive(MinecraftServer server, ServerPlayer owner) {
        // View distance is counted in chunks of 16 blocks, so 10 chunks gives 160 blocks; the
        // check compares squared distances to skip a square root.
        double range = server.getPlayerList().getViewDistance() * 16.0D;
        double rangeSqr = range * range;
        DivineDescentOwnerPayload payload = new DivineDescentOwnerPayload(
                owner.getId(),
                owner.getName().getString(),
                owner.getHealth(),
                Math.max(1.0F, owner.getMaxHealth()),
                true
        );

        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            boolean visible = target == owner
                    || (target.level() == owner.level() && target.distanceToSqr(owner) <= rangeSqr);

            // Players who move out of range stop getting updates and rely on the client timeout to
            // clear the owner.
            if (visible) {
                PacketDistributor.sendToPlayer(target, payload);
            }
        }
    }
}
