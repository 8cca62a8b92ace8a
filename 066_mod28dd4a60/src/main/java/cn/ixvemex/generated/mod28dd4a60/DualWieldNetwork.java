/*
 * Builds the mod's one SimpleChannel and registers three message types on it, each handled on the
 * receiving side's main thread. The client's offhand attack request goes to ServerCombat, and the
 * two server-to-client syncs go to their client appliers. register() has to run before any message
 * is sent.
 */
package cn.ixvemex.generated.mod28dd4a60;

import cn.ixvemex.generated.mod28dd4a60.client.MainhandChargeSyncClient;
import cn.ixvemex.generated.mod28dd4a60.client.OffhandDelaySyncClient;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's channel: the offhand attack request and the two charge syncs. */
public final class DualWieldNetwork {
    private static final String PROTOCOL = "1";

    /**
     * Both sides accept only the matching protocol string, so a peer with a different PROTOCOL
     * value is refused at connection time.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("mod_28dd4a60", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private DualWieldNetwork() {}

    public static void register() {
        // The ids 0, 1 and 2 are part of the wire format; if they differ between two sides, each
        // side decodes the wrong message type.
        CHANNEL.messageBuilder(OffhandAttackC2S.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(OffhandAttackC2S::encode).decoder(OffhandAttackC2S::decode)
                .consumerMainThread((msg, ctx) -> ServerCombat.performOffhandAttack(ctx.get().getSender(), msg.entityId()))
                .add();
        CHANNEL.messageBuilder(MainhandChargeSyncS2C.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MainhandChargeSyncS2C::encode).decoder(MainhandChargeSyncS2C::decode)
                .consumerMainThread((msg, ctx) -> MainhandChargeSyncClient.apply(msg.scale()))
                .add();
        CHANNEL.messageBuilder(OffhandDelaySyncS2C.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OffhandDelaySyncS2C::encode).decoder(OffhandDelaySyncS2C::decode)
                .consumerMainThread((msg, ctx) -> OffhandDelaySyncClient.apply(msg.delayTicks()))
                .add();
    }
}
