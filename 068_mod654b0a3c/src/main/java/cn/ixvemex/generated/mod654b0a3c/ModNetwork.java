/*
 * Registers the mod's four payload types, all under protocol "1", once init has hooked the
 * registration event onto the mod bus. It also wraps PacketDistributor for sending. For config
 * sync it remembers the last JSON sent, so repeated syncs with unchanged settings put nothing on
 * the wire until the cache is cleared.
 */
package cn.ixvemex.generated.mod654b0a3c;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 网络层入口：注册 payload 通道并提供发包方法。
 */
public final class ModNetwork {

    /**
     * Version string passed to the registrar for every payload registered here.
     */
    private static final String PROTOCOL = "1";

    /** 上次发送给服务端的配置 JSON，避免重复发相同数据。 */
    private static String lastSentJson;

    private ModNetwork() {
    }

    /**
     * 在 MOD 总线上注册 payload 处理器监听。
     */
    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(ModNetwork::onRegisterPayloads);
    }

    /**
     * payload 注册表。
     */
    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        // Config sync flows both ways, and the handler is chosen by the direction the packet
        // arrived from.
        registrar.playBidirectional(ConfigSyncPacket.TYPE, ConfigSyncPacket.STREAM_CODEC,
                new DirectionalPayloadHandler<>(ConfigSyncPacket::handleFromServer, ConfigSyncPacket::handleFromClient));
        // GiveItemPacket and TempChainPacket are accepted only from clients, and ChainResultPacket
        // only from the server.
        registrar.playToServer(GiveItemPacket.TYPE, GiveItemPacket.STREAM_CODEC,
                (payload, ctx) -> GiveItemPacket.handle(payload, ctx));
        registrar.playToServer(TempChainPacket.TYPE, TempChainPacket.STREAM_CODEC,
                (payload, ctx) -> TempChainPacket.handle(payload, ctx));
        registrar.playToClient(ChainResultPacket.TYPE, ChainResultPacket.STREAM_CODEC,
                (payload, ctx) -> ChainResultPacket.handle(payload, ctx));
    }

    /** 客户端 -> 服务端发包。 */
    public static void sendToServer(CustomPacketPayload message) {
        PacketDistributor.sendToServer(message);
    }

    /** 服务端 -> 指定玩家发包。 */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload message) {
        PacketDistributor.sendToPlayer(player, message);
    }

    /** 客户端 → 服务端：同步配置（跳过重复内容）。 */
    public static void syncToServer(ConfigData data) {
        String json = data.toJson();
        // This is an exact string comparison. It is reliable because toJson writes the keys in a
        // fixed order, so calling twice with unchanged data sends once.
        if (json.equals(lastSentJson)) return;
        try {
            sendToServer(new ConfigSyncPacket(json));
            // The cache is updated only after the send returns. On an exception it is cleared, so
            // the next call retries even with identical JSON.
            lastSentJson = json;
        } catch (Exception e) {
            lastSentJson = null;
        }
    }

    /** 清空上次发送缓存。 */
    public static void resetSentCache() {
        // After this, the next syncToServer sends even if its JSON matches the last one sent.
        lastSentJson = null;
    }
}
