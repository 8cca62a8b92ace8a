/*
 * Builds the mod's single network channel, maid_better_gap:main, and registers four packet types
 * on it: one sent to the client and three sent to the server. Each type gets an encoder, a decoder
 * and a handler that runs on the main thread. Packet ids come from a static counter in
 * registration order, so client and server must run init with the same order to agree on them.
 * sendToPlayer and sendToServer are thin wrappers over the channel.
 */
package cn.ixvemex.generated.maidbettergap.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 网络通道
 *
 * 【类设计】
 * - 单一 SimpleChannel，注册 4 个包：
 *   TerminalSnapshotPacket  (S→C)
 *   GapActionPacket         (C→S)
 *   OpenTerminalPacket      (C→S)
 *   SlotLocksPacket         (C→S)
 *
 * 【注意】
 * - protocol version "1"：客户端/服务端不匹配就拒绝加入
 */
public final class ModNetwork {

    /**
     * The same string is both reported as this side's version and checked by the client and server
     * acceptance predicates. A peer reporting any other version fails on either side.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("maid_better_gap", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * This is the running id counter. Each registration takes the current value and then
     * increments it, which gives ids 0 to 3 in the order shown. A second init call would continue
     * from 4.
     */
    private static int index = 0;

    private ModNetwork() {
    }

    public static void init() {
        // This is id 0, sent from server to client. Because of consumerMainThread, the handler
        // runs on the receiving side's main thread rather than the network thread, and that
        // matters here because the handler changes the open screen.
        CHANNEL.messageBuilder(TerminalSnapshotPacket.class, index++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(TerminalSnapshotPacket::encode)
                .decoder(TerminalSnapshotPacket::new)
                .consumerMainThread(TerminalSnapshotPacket::handle)
                .add();

        // This is id 1. Moving these blocks around changes every later id.
        CHANNEL.messageBuilder(GapActionPacket.class, index++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(GapActionPacket::encode)
                .decoder(GapActionPacket::new)
                .consumerMainThread(GapActionPacket::handle)
                .add();

        // 终端打开请求（C→S）
        CHANNEL.messageBuilder(OpenTerminalPacket.class, index++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(OpenTerminalPacket::encode)
                .decoder(OpenTerminalPacket::new)
                .consumerMainThread(OpenTerminalPacket::handle)
                .add();

        // 槽位锁定同步（C→S）
        CHANNEL.messageBuilder(SlotLocksPacket.class, index++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SlotLocksPacket::encode)
                .decoder(SlotLocksPacket::new)
                .consumerMainThread(SlotLocksPacket::handle)
                .add();
    }

    /**
     * Sends only to the given player's connection.
     */
    public static void sendToPlayer(ServerPlayer player, Object packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * Sends the packet over this side's connection to the server.
     */
    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }
}
