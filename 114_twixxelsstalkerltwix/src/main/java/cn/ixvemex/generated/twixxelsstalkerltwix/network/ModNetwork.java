/*
 * Builds the one channel what_is_that:main and registers the three message types on it with fixed
 * ids and directions. Call register before any send; sendToPlayer is the server's path to a single
 * client.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 网络通道。使用 Forge 的 SimpleChannel + 显式编解码。协议版本不匹配的客户端将被拒绝。
 */
public final class ModNetwork {
    /**
     * Both sides advertise this string and accept only an exact match, so peers whose message
     * layouts differ are refused when this value differs.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
                    new ResourceLocation("what_is_that", "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(version -> PROTOCOL.equals(version))
            .serverAcceptedVersions(version -> PROTOCOL.equals(version))
            .simpleChannel();

    private ModNetwork() {
    }

    /**
     * Ids 0, 1 and 2 identify packets on the wire, so renumbering breaks peers sharing the same
     * PROTOCOL; consumerMainThread runs each handle on the receiving side's main thread.
     */
    public static void register() {
        CHANNEL.messageBuilder(HideStateMessage.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(HideStateMessage::encode)
                .decoder(HideStateMessage::decode)
                .consumerMainThread(HideStateMessage::handle)
                .add();
        CHANNEL.messageBuilder(HideExitMessage.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(HideExitMessage::encode)
                .decoder(HideExitMessage::decode)
                .consumerMainThread(HideExitMessage::handle)
                .add();
        CHANNEL.messageBuilder(DespairSyncMessage.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DespairSyncMessage::encode)
                .decoder(DespairSyncMessage::decode)
                .consumerMainThread(DespairSyncMessage::handle)
                .add();
    }

    /** 服务端 -> 单个客户端。 */
    public static <T> void sendToPlayer(ServerPlayer player, T message) {
        // PacketDistributor.PLAYER sends only to the given player's connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
