/*
 * Follows which players are casting divine descent on every server tick, mirrors that to all
 * clients with cast packets, and applies rules to casters. Casting state comes from
 * DivineDescentCastAccess. The CASTING set holds the players that clients were last told are
 * casting, so start and stop packets go out only on changes, plus a resend every 20 ticks. While
 * DivineDescent.activeOwner returns an owner, any other player found casting has the cast
 * cancelled and put on cooldown. Casters are grounded and slowed; non-casters have the slow
 * removed.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "eschaton_dragon")
public final class DivineDescentCastTracker {
    // Players currently known to be casting; players who left are pruned on each refresh.
    private static final Set<UUID> CASTING = new HashSet<>();
    // The charge costs 70% movement speed.
    private static final ResourceLocation SLOW_ID = ResourceLocation.fromNamespaceAndPath("eschaton_dragon",
            "divine_descent_cast_slow");
    /**
     * ADD_MULTIPLIED_TOTAL multiplies the final speed by 1 + (-0.7); for example, 0.1 becomes
     * 0.03.
     */
    private static final double SLOW_AMOUNT = -0.7D;

    private static int tick;

    private DivineDescentCastTracker() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        tick++;
        // Every 20th tick, active casters are announced again, so clients, which drop an entry
        // after 3 s without an update, keep showing them.
        boolean refresh = tick % 20 == 0;
        ServerPlayer owner = DivineDescent.activeOwner(server);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            boolean casting = DivineDescentCastAccess.isCastingDivineDescent(player);
            boolean known = CASTING.contains(player.getUUID());

            // This applies only while another player holds the active descent; the owner's own
            // cast is left alone.
            if (owner != null && player != owner && casting) {
                DivineDescentCastAccess.cancelCasting(player);
                // A cancelled cast still goes on cooldown (6000 ticks).
                DivineDescentCastAccess.applyCooldown(player, 6000);
                // A stop packet is sent only if clients were told this player was casting.
                if (known) {
                    CASTING.remove(player.getUUID());
                    PacketDistributor.sendToAllPlayers(new DivineDescentCastPayload(player.getId(), false));
                }
                clearSlow(player);
                continue;
            }

            // First detection or a periodic refresh sends a start packet; add does nothing extra
            // if the UUID is already in the set.
            if (casting && (!known || refresh)) {
                CASTING.add(player.getUUID());
                PacketDistributor.sendToAllPlayers(new DivineDescentCastPayload(player.getId(), true));
            } else if (!casting && known) {
                CASTING.remove(player.getUUID());
                PacketDistributor.sendToAllPlayers(new DivineDescentCastPayload(player.getId(), false));
            }

            if (casting) {
                // Keeps the caster grounded while charging.
                GenesisNoFly.ground(player, player.level().getGameTime());
                applySlow(player);
            } else {
                clearSlow(player);
            }
        }

        if (refresh) {
            // Removes UUIDs of players who disconnected while marked, so a rejoining caster counts
            // as new and is announced again.
            CASTING.removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
        }
    }

    private static void applySlow(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // Adding only when absent lets this run every tick while leaving a single modifier in
        // place.
        if (speed != null && !speed.hasModifier(SLOW_ID)) {
            speed.addTransientModifier(new AttributeModifier(SLOW_ID, SLOW_AMOUNT,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void clearSlow(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);

        if (speed != null) {
            // Removing a modifier that is not present changes nothing, so this runs every tick for
            // non-casters.
            speed.removeModifier(SLOW_ID);
        }
    }
}
